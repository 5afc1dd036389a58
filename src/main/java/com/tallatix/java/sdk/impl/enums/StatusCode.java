package com.tallatix.java.sdk.impl.enums;

/**
 * ENUM of valid status codes to be encountered when interfacing with the AHA API
 */
public class StatusCode {
    /**
     * <b><em>MUST BE 0</em></b><br/>
     * The function succeeded without an error condition.
     */
    public static final StatusCode STATUS_CODE_OK = new StatusCode(0);
    
    /**
     * <b><em>MUST BE 2</em></b><br/>
     * There was an unexpected server condition such as server maintenance.
     */
    public static final StatusCode STATUS_CODE_SERVER_MAINTAINANCE = new StatusCode(2);
    
    /**
     * <b><em>MUST BE 501</em></b><br/>
     * The current session identifier has expired and cannot be used.
     */
    public static final StatusCode STATUS_CODE_SESSION_EXPIRED = new StatusCode(501);
    
    /**
     * <b><em>MUST BE 504</em></b><br/>
     * User has entered an incorrect email and/or password in the Login dialog.
     */
    public static final StatusCode STATUS_CODE_LOGIN_FAILED = new StatusCode(504);
    
    /**
     * <b><em>MUST BE 505</em></b><br/>
     * User has tried to register using an email address but that
     * email address has already been registered.<br/>
     */
    public static final StatusCode STATUS_CODE_EMAIL_ALREADY_REGISTERED = new StatusCode(505);
    
    /**
     * <b><em>MUST BE 1001</em></b><br/>
     * The current session is not yet validated by email.
     */
    public static final StatusCode STATUS_CODE_EMAIL_REQUIRES_VALIDATION = new StatusCode(1001);
    
    /**
     * <b><em>MUST BE 9000</em></b><br/>
     * An internal server error occurred during processing on the server side.
     */
    public static final StatusCode STATUS_CODE_INTERNAL_SERVER_ERROR = new StatusCode(9000);
    
    /**
     * <b><em>MUST BE 9001</em></b><br/>
     * Network error occurred due to a dropped connection along the way.
     */
    public static final StatusCode STATUS_CODE_NETWORK_ERROR = new StatusCode(9001);
    
    /**
     * <b><em>MUST BE 10115</em></b><br/>
     * The station is inactive.
     */
    public static final StatusCode STATUS_CODE_STATION_IS_INACTIVE = new StatusCode(10115);
    
    /**
     * <b><em>MUST BE 20999</em></b><br/>
     * The session has exceeded its allowed number of requests.
     */
    public static final StatusCode STATUS_CODE_SESSION_REQUESTS_EXCEEDED = new StatusCode(20999);

	private final int statusCode;

	/**
	 * The constructor is private, so valueOf results can be compared with == against the
	 * constants.
	 */
	private StatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Every constant needs a matching case here. A constant without a case is never returned, and
	 * its number maps to STATUS_CODE_OK instead.
	 */
	public static StatusCode valueOf(int value) {
		switch (value) {
		case 0:
			return STATUS_CODE_OK;
		case 2:
			return STATUS_CODE_SERVER_MAINTAINANCE;
		case 501:
			return STATUS_CODE_SESSION_EXPIRED;
		case 504:
			return STATUS_CODE_LOGIN_FAILED;
		case 505:
			return STATUS_CODE_EMAIL_ALREADY_REGISTERED;
		case 1001:
			return STATUS_CODE_EMAIL_REQUIRES_VALIDATION;
		case 9000:
			return STATUS_CODE_INTERNAL_SERVER_ERROR;
		case 9001:
			return STATUS_CODE_NETWORK_ERROR;
		case 10115:
			return STATUS_CODE_STATION_IS_INACTIVE;
		case 20999:
			return STATUS_CODE_SESSION_REQUESTS_EXCEEDED;
		// Any unlisted value, including negatives and new server codes, maps to STATUS_CODE_OK. So
		// valueOf(3).getStatusCode() returns 0, not 3.
		default:
			return STATUS_CODE_OK;
		}
	}

}

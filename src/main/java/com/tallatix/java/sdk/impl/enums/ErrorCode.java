package com.tallatix.java.sdk.impl.enums;

/**
 * ENUM that lists the various error codes available. This can be returned when handling exceptions or when
 * processing conditional logic for better UI/UX.
 * <p/>
 */
public class ErrorCode  {

    /**
     * <b><em>MUST BE 0</em></b><br/>
     * The function succeeded without an error condition.
     */
    public static final ErrorCode ERR_OK = new ErrorCode(0);

    /** The SDK is already initialized and capable of handling method calls. */
    public static final ErrorCode ERR_ALREADY_INITIALIZED = new ErrorCode(1);

    /**
     * This error is returned when an unexpected response object is encountered,
     * in a way that is inconsistent with the documented specifications.
     */
    public static final ErrorCode ERR_UNEXPECTED_RESPONSE_FORMAT = new ErrorCode(12);

    /**
     * The connection attempted by the device resulted in a time-out
     * from the remote server.
     */
    public static final ErrorCode ERR_SERVER_TIMEOUT = new ErrorCode(31);

    /**
     * The remote server could not be contacted due to the device not being
     * connected to the Internet.
     */
    public static final ErrorCode ERR_NO_NETWORK_CONNECTIVITY = new ErrorCode(32);

    /** The remote server is down for maintenance. */
    public static final ErrorCode ERR_SERVER_DOWN_FOR_MAINTENANCE = new ErrorCode(33);

    /** No reply to a control request (beacon) came back within the allowed time. */
    public static final ErrorCode ERR_CONTROLREQUEST_TIMEOUT = new ErrorCode(34);

    /**
     * Unable to login with the given user credentials.
     */
    public static final ErrorCode ERR_BAD_LOGIN_CREDENTIALS = new ErrorCode(504);

    /**
     * Attempt to register using email address and password, but the email has already been registered.
     */
    public static final ErrorCode ERR_EMAIL_ALREADY_REGISTERED = new ErrorCode(505);

    /**
     * The client session has expired and cannot be utilized any longer.
     */
    public static final ErrorCode ERR_SESSION_EXPIRED = new ErrorCode((501));

    /**
     * Sent by the AHA Cloud services to denote that a Facebook UserID
     * is not recognized for login
     */
    public static final ErrorCode ERR_UNRECOGNIZED_FBUID = new ErrorCode(102);

    /**
     * The current session's account is not yet validated by email.
     */
    public static final ErrorCode ERR_EMAIL_REQUIRES_VALIDATION = new ErrorCode(1001);

    /**
     * The entity info in the SDK is out of date.
     */
    public static final ErrorCode ERR_USER_INFO_OUT_OF_DATE = new ErrorCode(104);

    /** Status code indicating the client needs to be updated. */
    public static final ErrorCode ERR_UPDATE_REQUIRED = new ErrorCode(105);

    /** Status code indicating the session object supplied is already in use. */
    public static final ErrorCode ERR_SESSION_OBJECT_IN_USE = new ErrorCode(106);

    /**
     * The operation was terminated by request.
     */
    public static final ErrorCode ERR_TERMINATED_BY_REQUEST = new ErrorCode(201);

    private final int errorCode;

    /**
     * The constructor is private, so the constants above are the only instances and can be
     * compared with ==. There is no valueOf, so an int cannot be turned back into a constant here.
     * The values 501, 504, 505 and 1001 match the StatusCode constants with the same meaning.
     */
    private ErrorCode(int errorCode){
        this.errorCode = errorCode;
    }

    /**
     * Returns the raw number, e.g. 504 for ERR_BAD_LOGIN_CREDENTIALS.
     */
    public int getErrorCode(){
        return this.errorCode;
    }
}

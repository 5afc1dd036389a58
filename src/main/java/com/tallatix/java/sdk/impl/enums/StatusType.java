package com.tallatix.java.sdk.impl.enums;

/**
 * Enumeration that lists out various states when the client app can encounter a value as part of the interpretation of the error response.
 */
public class StatusType {
    public static final StatusType STATUS_TYPE_OK = new StatusType(0);
    public static final StatusType STATUS_TYPE_WARN = new StatusType(1);
    public static final StatusType STATUS_TYPE_ERROR = new StatusType(2);

    private final int statusType;

	private StatusType(int statusType) {
		this.statusType = statusType;
	}

	public int getStatusType() {
		return statusType;
	}

	/**
	 * Any value other than 0, 1 or 2 maps to STATUS_TYPE_OK. For example,
	 * valueOf(5).getStatusType() returns 0.
	 */
	public static StatusType valueOf(int value) {
		switch (value) {
		case 0:
			return STATUS_TYPE_OK;
		case 1:
			return STATUS_TYPE_WARN;
		case 2:
			return STATUS_TYPE_ERROR;
		default:
			return STATUS_TYPE_OK;
		}
	}
}

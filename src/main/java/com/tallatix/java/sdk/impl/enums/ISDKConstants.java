package com.tallatix.java.sdk.impl.enums;

/**
 * Static constant values used by this implementation of the AHASDK.
 */
public interface ISDKConstants {

	/**
	 * The multiplier used to find a corresponding content ID for a proprietary
	 * station ID of a third party station.
	 */
	long THIRD_PARTY_CONTENT_ID_MULTIPLIER = 1000000L;

	/** Common property key used to look up the shout record time. */
	String SHOUT_RECORD_TIME_KEY = "SHOUT_RECORD_TIME";

	/** Default shout record time. */
	int DEFAULT_SHOUT_RECORD_TIME = 15;

	/** Constant returned by VRecog indicating that it was NOT understood */
	String VR_NOT_UNDERSTOOD = "NotUnderstood";

	/** Constant returned by VRecog indicating that it WAS understood */
	String VR_UNDERSTOOD = "Understood";
	
	//TODO this needs to be pulled out into properties file...
	String HONDA_BRAND = "FTEN";
	/**
	 * These are compile-time constants of an interface, so any class reading them inlines the
	 * literal. Changing one requires recompiling every class that uses it.
	 */
	String HONDA_MODEL = "14A-DA";
	String HONDA_BUILD_DEVICE = "e1853";
	String HONDA_MANUFACTURER = "FUJITSU";
	
    /** The constant ENCODING_UTF_8. */
    String ENCODING_UTF_8 = "UTF-8";
    
    /** The constant ENCODING_UTF_16. */
    String ENCODING_UTF_16 = "UTF-16";
    
    /** The constant ENCODING_UTF_32. */
    String ENCODING_UTF_32 = "UTF-32";
    
    /** The constant ENCODING_ISO_8859. */
    String ENCODING_ISO_8859 = "ISO-8859-1";
    
    /**
     * The invalid preset index value. I.e. this is not a valid preset index.
     */
    int INVALID_PRESET_INDEX = Integer.MAX_VALUE;

}

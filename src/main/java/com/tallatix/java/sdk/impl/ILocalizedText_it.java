/*
 * Holds relative-age phrases as implicitly public static final Strings; the compiler turns their
 * Unicode escapes into characters before parsing, so the fields hold no backslashes.
 */
package com.tallatix.java.sdk.impl;

public interface ILocalizedText_it {
	/**
	 * Localized strings for Italian
	 */
	String JUST_IN = "Novit\u00c3\u00a0";
	String MINUTE_AGO = "{0}\u0020\u006d\u0069n\u0075\u0074o fa";
	String MINUTES_AGO = "{\u0030\u007d\u0020\u006d\u0069n\u0075t\u0069\u0020\u0066a";
	String HOURS_AGO = "{\u0030\u007d\u0020o\u0072\u0065\u0020f\u0061";
	String HOUR_AGO = "{\u0030\u007d\u0020\u006f\u0072\u0061\u0020f\u0061";
	String MONTH_AGO = "{0} mese fa";
	String MONTHS_AGO = "{0}\u0020mesi f\u0061";
	String DAY_AGO = "{0}\u0020g\u0069\u006f\u0072no\u0020fa";
	String DAYS_AGO = "\u007b\u0030\u007d\u0020g\u0069or\u006ei\u0020\u0066a";
}

/*
 * Supplies relative-age phrase constants under the same nine field names as the other
 * ILocalizedText_ interfaces.
 */
package com.tallatix.java.sdk.impl;

public interface ILocalizedText_ja {
	/**
	 * Localized strings for Japanese
	 */
	String JUST_IN = "\u00e3\ufffd\u2122\u00e3\ufffd\ufffd\u00e3\ufffd\u00ab";
	String MINUTE_AGO = "{0} \u00e5\u02c6\u2020\u00e5\u2030\ufffd";
	/**
	 * Its literal matches MINUTE_AGO's exactly, and every plural here repeats its singular, so
	 * either choice yields the same text.
	 */
	String MINUTES_AGO = "{0} \u00e5\u02c6\u2020\u00e5\u2030\ufffd";
	String HOURS_AGO = "{0} \u00e6\u2122\u201a\u00e9\u2013\u201c\u00e5\u2030\ufffd";
	String HOUR_AGO = "{0} \u00e6\u2122\u201a\u00e9\u2013\u201c\u00e5\u2030\ufffd";
	String MONTH_AGO = "{0} \u00e3\u0192\u00b6\u00e6\u0153\u02c6\u00e5\u2030\ufffd";
	String MONTHS_AGO = "{0} \u00e3\u0192\u00b6\u00e6\u0153\u02c6\u00e5\u2030\ufffd";
	String DAY_AGO = "{0} \u00e6\u2014\u00a5\u00e5\u2030\ufffd";
	String DAYS_AGO = "{0} \u00e6\u2014\u00a5\u00e5\u2030\ufffd";
}

/*
 * Declares relative-age phrase texts as interface constants, implicitly public, static and final,
 * with singular and plural kept in separate fields so that the caller chooses the form.
 */
package com.tallatix.java.sdk.impl;

public interface ILocalizedText_es {
	/**
	 * Localized strings for spanish
	 */
	String JUST_IN = "\u00c3\u0161ltima hora";
	String MINUTE_AGO = "{0}\u0020\u006di\u006e\u0075t\u006f\u0020a\u006e\u0074\u0065\u0073";
	String MINUTES_AGO = "{0} minutos antes";
	String HOURS_AGO = "{\u0030\u007d\u0020h\u006f\u0072\u0061s\u0020\u0061nt\u0065s";
	String HOUR_AGO = "{\u0030\u007d\u0020hor\u0061\u0020\u0061ntes";
	String MONTH_AGO = "{0} mes atr\u00c3\u00a1s";
	String MONTHS_AGO = "{0} meses atr\u00c3\u00a1s";
	String DAY_AGO = "{0} d\u00c3\u00ada antes";
	String DAYS_AGO = "{0} d\u00c3\u00adas antes";
}

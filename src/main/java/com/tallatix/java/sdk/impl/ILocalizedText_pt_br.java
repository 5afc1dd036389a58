/*
 * Provides relative-age phrase constants as implicitly static final Strings, with the same nine
 * field names as the other ILocalizedText_ interfaces and plural and singular kept apart.
 */
package com.tallatix.java.sdk.impl;

public interface ILocalizedText_pt_br {
	/**
	 * Localized strings for Brazilian Portuguese
	 */
	String JUST_IN = "\u004e\u006fv\u0069\u0064\u0061d\u0065";
	String MINUTE_AGO = "{0} minuto atr\u00c3\u00a1s";
	String MINUTES_AGO = "{0} minutos atr\u00c3\u00a1s";
	String HOURS_AGO = "{0} horas atr\u00c3\u00a1s";
	String HOUR_AGO = "{0} hora atr\u00c3\u00a1s";
	String MONTH_AGO = "{0} m\u00c3\u00aas atr\u00c3\u00a1s";
	String MONTHS_AGO = "{0} meses atr\u00c3\u00a1s";
	String DAY_AGO = "{0} dia atr\u00c3\u00a1s";
	String DAYS_AGO = "{0} dias atr\u00c3\u00a1s";
}

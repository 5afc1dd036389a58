package com.ralvivia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record in the HIRLog files: time, level, tag (HIRLog passes it as the source
 * class) and message.
 */
public class HIRLogFormatter extends Formatter {

	private final SimpleDateFormat m_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	@Override
	public synchronized String format(LogRecord record) {
		return m_dateFormat.format(new Date(record.getMillis())) + " " + record.getLevel() + " "
				+ record.getSourceClassName() + ": " + formatMessage(record) + "\n";
	}
}

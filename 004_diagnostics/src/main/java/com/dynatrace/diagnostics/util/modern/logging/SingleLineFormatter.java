package com.dynatrace.diagnostics.util.modern.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats each record on one line: time, level, logger name, message; a thrown exception follows
 * with its stack trace.
 */
public class SingleLineFormatter extends Formatter {

	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder(128);
		synchronized (dateFormat) {
			sb.append(dateFormat.format(new Date(record.getMillis())));
		}
		sb.append(' ').append(record.getLevel().getName());
		sb.append(" [").append(getLoggerName(record));
		addPrefix(sb);
		sb.append("] ");
		sb.append(formatMessage(record));
		sb.append(LINE_SEPARATOR);
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			record.getThrown().printStackTrace(pw);
			pw.flush();
			sb.append(sw);
		}
		return sb.toString();
	}

	/**
	 * Appends to the prefix of each line, after the logger name; adds nothing here.
	 */
	public void addPrefix(StringBuilder stringBuilder) {
	}

	/**
	 * @return the name shown for the record's logger: its last part
	 */
	protected String getLoggerName(LogRecord record) {
		String name = record.getLoggerName();
		if (name == null) {
			return "";
		}
		int idx = name.lastIndexOf('.');
		return idx >= 0 ? name.substring(idx + 1) : name;
	}
}

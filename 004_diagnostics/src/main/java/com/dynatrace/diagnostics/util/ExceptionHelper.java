package com.dynatrace.diagnostics.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns exceptions and stack traces into text for log messages.
 */
public final class ExceptionHelper {

	private ExceptionHelper() {
	}

	/**
	 * @return the class name of the throwable, followed by its message if it has one
	 */
	public static String getMessage(Throwable t) {
		if (t == null) {
			return "null";
		}
		String message = t.getLocalizedMessage();
		return message == null ? t.getClass().getName() : t.getClass().getName() + ": " + message;
	}

	/**
	 * @return the full stack trace of the throwable, causes included
	 */
	public static String stackTraceToString(Throwable t) {
		if (t == null) {
			return "null";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * @return one line per stack frame
	 */
	public static String stackTraceToString(StackTraceElement[] stackTrace) {
		if (stackTrace == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : stackTrace) {
			sb.append("\tat ").append(element).append('\n');
		}
		return sb.toString();
	}
}

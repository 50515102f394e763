package com.dynatrace.diagnostics.agent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text forms of a throwable for the agent log.
 */
public class ExceptionHelper {

	/**
	 * The class name of the throwable, followed by ": " and its message when it has one.
	 */
	public static String getMessage(Throwable t) {
		String message = t.getMessage();
		return message == null ? t.getClass().getName() : t.getClass().getName() + ": " + message;
	}

	/**
	 * The full stack trace, causes included, as printStackTrace writes it.
	 */
	public static String stackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}

package com.dynatrace.diagnostics.util.modern.logging;

import java.util.logging.Logger;

/**
 * Creates a logger named after the class that calls it.
 */
public final class LoggerFactory {

	private LoggerFactory() {
	}

	/**
	 * @return the logger named after the calling class
	 */
	public static Logger make() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		return Logger.getLogger(stack.length > 1 ? stack[1].getClassName() : LoggerFactory.class.getName());
	}

	/**
	 * @return the logger named after the first class on the call stack that is neither this class nor one of the given ones
	 */
	public static Logger makeWhileIgnoring(Class<?>... ignored) {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		outer: for (StackTraceElement element : stack) {
			String name = element.getClassName();
			if (name.equals(LoggerFactory.class.getName())) {
				continue;
			}
			for (Class<?> c : ignored) {
				if (name.equals(c.getName())) {
					continue outer;
				}
			}
			return Logger.getLogger(name);
		}
		return Logger.getLogger(LoggerFactory.class.getName());
	}
}

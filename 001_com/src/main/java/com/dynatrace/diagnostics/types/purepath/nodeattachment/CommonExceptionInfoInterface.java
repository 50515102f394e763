package com.dynatrace.diagnostics.types.purepath.nodeattachment;

/**
 * The throwable class and message of an exception, as configured in rules or recorded on a node.
 */
public interface CommonExceptionInfoInterface {

	String getThrowableClass();

	/**
	 * @return the message, null if there is none
	 */
	String getMessage();
}

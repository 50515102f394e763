package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * This event is generated when an exception is thrown within the instrumented application.
 * It additionally carries an error type.
 */
public class ExceptionExtWithErrorTypeEventRecord extends ExceptionExtEventRecord {

	/**
	 * The error type, -1 if not set.
	 */
	public int errorType = -1;

	@Override
	public void reset() {
		// Calls super.reset first so the inherited fields are cleared, then restores errorType to
		// -1.
		super.reset();		
		errorType = -1;
	}	

}

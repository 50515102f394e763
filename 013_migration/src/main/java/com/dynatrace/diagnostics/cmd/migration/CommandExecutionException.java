package com.dynatrace.diagnostics.cmd.migration;

/**
 * This runtime exception is used to indicate problems which arise when executing
 * any command after it was parsed with the ArgumentParser.
 */
public class CommandExecutionException extends RuntimeException {
	
	/**
	 * Constructor
	 * @param cause Throwable
	 */
	public CommandExecutionException(final Throwable cause) {
		super(cause);
	}
	
	/**
	 * Constructor
	 * @param reason String
     * @param cause Throwable
	 */
	public CommandExecutionException(final String reason, final Throwable cause) {
		super(reason, cause);
	}
	
	/**
	 * Constructor
	 * @param reason String
	 */
	public CommandExecutionException(final String reason) {
		super(reason);
	}
	
	/**
	 * full message
	 * @return String
	 */
	@Override
	public String getMessage() {
		// The message starts with "Command Execution Failure: " and then appends each cause in
		// turn. For example, reason "copy" with an IOException "denied" as cause gives "Command
		// Execution Failure: copy caused by: java.io.IOException: denied".
		final StringBuffer sb = new StringBuffer();
		sb.append("Command Execution Failure");
		sb.append(": ");
		sb.append(super.getMessage());
		
		Throwable currentCause = this;
		while (true) {
			// The walk stops at the first cause that is null or that refers to itself, so a
			// self-referencing chain cannot loop forever.
			if (currentCause.getCause() == null || currentCause.getCause() == currentCause) {
				break;
			}
			currentCause = currentCause.getCause();
			sb.append(" caused by: ");
			sb.append(currentCause.getClass().getName());
			sb.append(": ");
			sb.append(currentCause.getMessage());
		}
		
		return sb.toString();
	}
	
	private static final long serialVersionUID = 1L;

}

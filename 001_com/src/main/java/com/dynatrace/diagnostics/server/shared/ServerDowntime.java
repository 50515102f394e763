package com.dynatrace.diagnostics.server.shared;

/**
 * A time the server was down: from when it stopped (or was last seen running) to when it started
 * again, whether it went down unexpectedly, and the message it left when stopping, if any.
 */
public class ServerDowntime {

	private final long from;
	private final long to;
	private final boolean unexpectedDown;
	private final String message;

	public ServerDowntime(long from, long to, boolean unexpectedDown, String message) {
		this.from = from;
		this.to = to;
		this.unexpectedDown = unexpectedDown;
		this.message = message;
	}

	public long getFrom() {
		return from;
	}

	public long getTo() {
		return to;
	}

	public boolean isUnexpectedDown() {
		return unexpectedDown;
	}

	/**
	 * @return the message left when stopping, null if none
	 */
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "ServerDowntime [from=" + from + ", to=" + to + ", unexpectedDown=" + unexpectedDown + ", message=" + message + "]";
	}
}

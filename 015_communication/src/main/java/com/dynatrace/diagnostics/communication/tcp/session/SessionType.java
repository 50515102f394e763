package com.dynatrace.diagnostics.communication.tcp.session;

/**
 * Session types.
 */
public enum SessionType {

	/**
	 * Collector session. (establishing a transaction connection is needed)
	 */
	Collector,

	/**
	 * Client session.
	 */
	Client,

	/**
	 * Remote Session Update Ant task.
	 */
	RemoteSudAntTask,

	/**
	 * Remote Session Update singleton session.
	 */
	RemoteSudAvailability,

	/**
	 * Remote Session Update execution session. (Executing the update process.)
	 */
	RemoteSudExecution,

	/**
	 * Session of a frontend server to its backend server; it carries the requests of the
	 * frontend's clients, so it is a meta session.
	 */
	FrontendLink(true),

	/**
	 * Session to the out-of-process analysis server.
	 */
	OOPCalculator;

	private final boolean metaSession;

	private SessionType() {
		this(false);
	}

	private SessionType(boolean metaSession) {
		this.metaSession = metaSession;
	}

	/**
	 * @return true if the session carries requests of other endpoints' sessions
	 */
	public boolean isMetaSession() {
		return metaSession;
	}
}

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

}

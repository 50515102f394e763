package com.dynatrace.diagnostics.server.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisher;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJob;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJobListener;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;

import java.util.UUID;

/**
 * This class is used to create a {@link ConnectionEstablisherJob} and execute it.
 *
 */
public final class ClientConnectionEstablisher {

	/**
	 * Both fields are fixed at construction, so every job from this instance targets the same
	 * backend config.
	 */
	private final ConnectionEstablisher connectionEstablisher;
	private final ConnectionConfig connectionConfig;

	/**
	 * Creates the ClientConnectionEstablisher.
	 *
	 * @param connectionEstablisher the connection establisher of the backend
	 * @param connectionConfig the connection config of the backend
	 */
	public ClientConnectionEstablisher(ConnectionEstablisher connectionEstablisher, ConnectionConfig connectionConfig) {
		this.connectionEstablisher = connectionEstablisher;
		this.connectionConfig = connectionConfig;
	}

	/**
	 * Creates a {@link ConnectionEstablisherJob} and sets the specified cancelable and listener. Three static
	 * outbound connections sharing one new session id are added to the job, which is then executed.
	 *
	 * @param listener the listener of the job
	 * @param cancelable a cancelable which can be used to cancel the job
	 */
	public void execute(/* Nullable */ConnectionEstablisherJobListener listener, /* Nullable */Cancelable cancelable) {
		// Each call uses a fresh session id, so jobs from separate calls never share a session.
		UUID sessionId = UUID.randomUUID();
		ConnectionEstablisherJob job = connectionEstablisher.createJob(sessionId, false);
		// Cancelable and listener may be null. They are set before the job is handed to execute,
		// so they already apply when it runs.
		job.setCancelable(cancelable);
		job.setListener(listener);
		// try to establish three outbound connections to the connection config
		job.add(connectionConfig, sessionId, Direction.Outbound, Durability.Static);
		// These repeated adds are intended: each one asks for another connection, and removing one
		// lowers the count for the session.
		job.add(connectionConfig, sessionId, Direction.Outbound, Durability.Static);
		job.add(connectionConfig, sessionId, Direction.Outbound, Durability.Static);
		// execute the job at the establisher
		connectionEstablisher.execute(job);
	}
}

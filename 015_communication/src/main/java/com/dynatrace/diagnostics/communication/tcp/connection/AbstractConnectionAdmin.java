/*
 * Shared helpers for connection administrators. They mark a connection as fetched by or released
 * from the current thread, and they log a closed connection at a level chosen by whether the close
 * was deliberate. They also add the byte counters of each closed connection to one running IoStats
 * total. Ownership changes apply only to ManagedConnection instances, and other Connection types
 * are left as they are.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.sdk.io.IoStats;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractConnectionAdmin implements ConnectionAdmin {

	//
	// Members
	//

	private final IoStatsImpl closedConnectionIoStats = new IoStatsImpl();

	//
	// Protected Methods
	//

	protected void setConnectionStateToFetched(Connection connection) {
		if (connection instanceof ManagedConnection) {
			ManagedConnection managedConnection = (ManagedConnection) connection;
			// The owner becomes the calling thread, so this must run on the thread that will use
			// the connection.
			managedConnection.setOwner(Thread.currentThread(), true);
		}
	}

	protected void setConnectionStateToReleased(Connection connection, boolean updateConnectionStatistics) {
		if (connection instanceof ManagedConnection) {
			ManagedConnection managedConnection = (ManagedConnection) connection;
			// A null owner marks the connection as free; the caller decides whether connection
			// statistics are updated.
			managedConnection.setOwner(null, updateConnectionStatistics);
		}
	}

	protected void logConnectionClosedMessage(
		Logger logger,
		Connection connection,
		boolean deliberately,
		String reason,
		Throwable t
	) {
		// A deliberate close logs at INFO and an unexpected loss at WARNING; the message is built
		// only when that level is enabled.
		Level logLevel = deliberately ? Level.INFO : Level.WARNING;
		if (logger.isLoggable(logLevel)) {
			StringBuilder sb = new StringBuilder();
			sb.append("connection ");
			sb.append(connection);
			sb.append(" has been ");
			sb.append(deliberately ? "closed" : "lost");
			sb.append(" in ");
			sb.append(Thread.currentThread().getName());
			// Example message: connection C has been lost in worker-1 - reason was 'timeout':
			// Connection reset.
			if (reason != null) {
				sb.append(" - reason was '");
				sb.append(reason);
				sb.append("'");
			}
			if (t != null) {
				sb.append(": ");
				sb.append(t.getMessage());
			}
			logger.log(logLevel, sb.toString(), t);
		}
	}

	protected void addToClosedConnectionIoStats(Connection connection) {
		// Each of the four counters is read and then written back with this connection's value
		// added; calling this twice for one connection counts its bytes twice.
		IoStats thisConnectionIoStats = connection.getDataSocket().getIoStats();
		this.closedConnectionIoStats.setBytesRead(
			this.closedConnectionIoStats.getBytesRead() + thisConnectionIoStats.getBytesRead()
		);
		this.closedConnectionIoStats.setBytesReadCompressed(
			this.closedConnectionIoStats.getBytesReadCompressed() + thisConnectionIoStats.getBytesReadCompressed()
		);
		this.closedConnectionIoStats.setBytesWritten(
			this.closedConnectionIoStats.getBytesWritten() + thisConnectionIoStats.getBytesWritten()
		);
		this.closedConnectionIoStats.setBytesWrittenCompressed(
			this.closedConnectionIoStats.getBytesWrittenCompressed() + thisConnectionIoStats.getBytesWrittenCompressed()
		);
	}

	protected IoStats getClosedConnectionIoStats() {
		// Returns the accumulating object itself, so later additions show through a reference
		// obtained earlier.
		return this.closedConnectionIoStats;
	}

}

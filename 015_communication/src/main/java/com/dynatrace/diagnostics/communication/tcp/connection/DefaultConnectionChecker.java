/*
 * Checks every connection that a ConnectionAdmin iterates. A dynamic connection idle beyond its
 * own maximum is closed at once. Any other connection is pinged if it has been idle longer than
 * the checker's threshold or if the check is forced, and it is closed with an error when that ping
 * fails. Each connection the iteration yields is released afterwards in a finally block, even when
 * checking throws. The timer task is only stored and returned here.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.Checker;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default connection checker implementation.
 */
public class DefaultConnectionChecker implements Checker {

	private static final Logger logger = Logger.getLogger(DefaultConnectionChecker.class.getName());

	private final ConnectionAdmin connectionAdmin;
	private final long connectionCheckerIdleTime;
	private TimerTask timerTask;

	/**
	 * Creates a connection checker with given connection pool.
	 * 
	 * @param connectionAdmin The connection admin is used to retrieve Connection instances for checking
	 *                        the state of a connection
	 * @param connectionCheckerIdleTime If a connection has been idle <b>longer</b> than this value,
	 *                                  the connection will be checked with a ping type operation;
	 *                                  the value is in milliseconds
	 */
	public DefaultConnectionChecker(ConnectionAdmin connectionAdmin, long connectionCheckerIdleTime) {
		this.connectionAdmin = connectionAdmin;
		this.connectionCheckerIdleTime = connectionCheckerIdleTime;
	}

	/**
	 * @see Checker#getName()
	 */
	@Override
	public String getName() {
		return "ConnectionChecker"; //$NON-NLS-1$
	}

	/**
	 * @see Checker#check(boolean)
	 */
	@Override
	public void check(boolean forcePing) {
		// A null admin turns every check into a no-op instead of failing.
		if (connectionAdmin == null) {
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "checking idleness on " + connectionAdmin.getNrOfIdleConnections() + " connections...");
		}
		// The iteration may yield null entries; they are skipped, and the finally block still
		// runs, where releaseConnection ignores null.
		for (Connection connection : connectionAdmin) {
			try {
				if (connection == null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "iterator connection is null - connection was fetched after creating iterator"); //$NON-NLS-1$
					}
					continue;
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "checking connection[" + connection + "]...");
				}
				checkConnection(connection, forcePing);
			} finally {
				// always hand the iterated connection back after checking it
				releaseConnection(connection);
			}
		}
	}

	@Override
	public void setTimerTask(TimerTask timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public TimerTask getTimerTask() {
		return timerTask;
	}

	/**
	 * The close test comes first, so even a forced check never pings a dynamic connection past its
	 * maximum. For example, with idle 120000 and max 60000, a Dynamic connection is closed, while
	 * a non-dynamic one goes on to the ping test.
	 */
	private void checkConnection(Connection connection, boolean force) {
		// dynamic connections idle for too long are closed right away instead of being pinged
		if (isIdleForTooLong(connection) && connection.getConnectionCreationInformation().getDurability() == Durability.Dynamic) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "connection was idle for too long - closing connection[" + connection + "]...");
			}
			connection.close();
		} else if (shouldBeChecked(connection) || force) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "connection should be checked - executing ping on connection[" + connection + "]...");
			}
			checkWithPing(connection);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "connection has been used recently - leaving connection[" + connection + "] as is");
			}
		}
	}

	private void checkWithPing(Connection connection) {
		try {
			// The argument evaluates to 300000. Any exception, including one from the cast, leads
			// to closing the connection with that error.
			long pingtime = ((ManagedConnection)connection).ping(5*60*1000);

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "ping time is " + pingtime + "ms on connection[" + connection + "]");
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "cannot ping remote side - closing connection[" + connection + "]...", e);
			}
			closeConnectionWithError(connection, e);
		}
	}

	private boolean shouldBeChecked(Connection connection) {
		// The comparison is strict: with a threshold of 30000, an idle time of 45000 triggers a
		// ping, but exactly 30000 does not.
		return connection.getConnectionStatistics().getIdleTime() > connectionCheckerIdleTime;
	}

	private boolean isIdleForTooLong(Connection connection) {
		// A maximum idle time of -1 turns the limit off, so such a connection is never closed for
		// idleness.
		return !hasInfiniteIdleTime(connection) && (connection.getConnectionStatistics().getIdleTime() > connection.getMaxIdleTime());
	}

	private boolean hasInfiniteIdleTime(Connection connection) {
		return connection.getMaxIdleTime() == -1L;
	}

	private void closeConnectionWithError(Connection connection, Exception e) {
		// A connection that is not a ManagedConnection is left open here.
		if (connection instanceof ManagedConnection) {
			((ManagedConnection)connection).close(false, false, true, null, e);
		}
	}

	private void releaseConnection(Connection connection) {
		try {
			// Connections that are already closed, such as ones checkConnection just closed, are
			// not released. Release errors are logged only at FINE level, so the loop goes on with
			// the next connection.
			if ((connection != null) && !connection.isClosed()) {
				((ManagedConnection)connection).releaseByConnectionChecker();
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "error while releasing connection: " + e.getMessage(), e);
			}
		}
	}
}

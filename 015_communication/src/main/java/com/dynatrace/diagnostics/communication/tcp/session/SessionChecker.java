/*
 * Periodic Checker that closes sessions which have stayed disconnected for longer than a timeout.
 * Each check takes the SessionManager's current sessions, records per session id either -1 for
 * connected or the time it was first seen disconnected, and closes those past the limit. Entries
 * for sessions that are no longer listed are dropped, so the map holds only ids seen on the last
 * check.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.core.Checker;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionChecker implements Checker {

	private static final Logger logger = Logger.getLogger(SessionChecker.class.getName());
	private static final Level CLASS_LOG_LEVEL = Level.FINE;

	private final SessionManager sessionManager;
	/**
	 * Holds -1 for a connected session and otherwise the epoch millis when it was first seen
	 * unavailable; the map is synchronized.
	 */
	private final Map<UUID, Long> unavailableSince = Collections.synchronizedMap(new HashMap<UUID, Long>(0));

	private TimerTask timerTask;
	/**
	 * Defaults to 300000 ms, which is five minutes.
	 */
	private long sessionTimeoutInMs = 300000;

	public SessionChecker(SessionManager sessionManager) {
		if (sessionManager == null) {
			throw new IllegalArgumentException("sessionManager must not be null");
		}
		this.sessionManager = sessionManager;
	}

	/**
	 * No validation: with 0, a disconnected session is closed on the first later check where at
	 * least 1 ms has passed since it was first seen unavailable.
	 */
	public void setSessionTimeoutInMs(long sessionTimeoutInMs) {
		this.sessionTimeoutInMs = sessionTimeoutInMs;
	}

	@Override
	public String getName() {
		return "SessionChecker";
	}

	@Override
	public void setTimerTask(TimerTask timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public TimerTask getTimerTask() {
		return timerTask;
	}

	@Override
	public void check(boolean forcePing) {
		Collection<Session> sessions = sessionManager.getSessions();
		// With no sessions, all tracked state is discarded, so a session seen again later starts
		// with a fresh clock.
		if ((sessions == null) || sessions.isEmpty()) {
			unavailableSince.clear();
			return;
		}

		if (logger.isLoggable(CLASS_LOG_LEVEL)) {
			logger.log(CLASS_LOG_LEVEL, "checking session availability on " + sessions.size() + " sessions...");
		}
		Set<UUID> sessionIds = new HashSet<UUID>();
		for (Session session : sessions) {
			sessionIds.add(session.getSessionId());
			// Must run before closeIfNecessary, which unboxes the map entry and would throw
			// NullPointerException if no entry existed yet.
			createOrUpdateAvailabilityInfo(session);
			closeIfNecessary(session);
		}
		// Drops ids of sessions the manager no longer returns, which keeps the map from growing.
		unavailableSince.keySet().retainAll(sessionIds);
	}

	private void createOrUpdateAvailabilityInfo(Session session) {
		if (logger.isLoggable(CLASS_LOG_LEVEL)) {
			logger.log(CLASS_LOG_LEVEL, "checking session " + session + "...");
		}
		if (session.getSessionStatus() == SessionStatus.Connected) {
			if (logger.isLoggable(CLASS_LOG_LEVEL)) {
				logger.log(CLASS_LOG_LEVEL, "session " + session + " is connected...");
			}
			// Overwrites any timestamp, so a session that reconnects resets its clock to zero.
			unavailableSince.put(session.getSessionId(), -1l);
		} else {
			if (logger.isLoggable(CLASS_LOG_LEVEL)) {
				logger.log(CLASS_LOG_LEVEL, "session " + session + " is disconnected...");
			}
			Long unavailableSince = this.unavailableSince.get(session.getSessionId());
			// An existing positive timestamp is kept, so the clock runs from the first check that
			// saw the session down, not from the latest one.
			if ((unavailableSince == null) || (unavailableSince <= 0)) {
				this.unavailableSince.put(session.getSessionId(), System.currentTimeMillis());
			}
		}
	}

	private void closeIfNecessary(Session session) {
		// This unboxing relies on createOrUpdateAvailabilityInfo having put an entry for this id
		// during the same loop pass.
		long unavailableSince = this.unavailableSince.get(session.getSessionId());
		boolean isDisconnected = unavailableSince > 0;
		if (isDisconnected) {
			// Example: unavailable since 1,000,000 and now 1,301,000 gives 301000, which is more
			// than 300000, so the session is closed. Exactly 300000 would be kept.
			long unavailableFor = System.currentTimeMillis() - unavailableSince;
			boolean isDisconnectedForTooLong = unavailableFor > sessionTimeoutInMs;
			if (isDisconnectedForTooLong) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "...session " + session + " was unavailable for " + (unavailableFor / 1000) + "s - closing session");
				}
				// The entry is not removed here, so if the session is still listed and not
				// connected on the next check, close is called again.
				closeSession(session);
			} else {
				if (logger.isLoggable(CLASS_LOG_LEVEL)) {
					logger.log(CLASS_LOG_LEVEL, "...session " + session + " is disconnected but ok - leaving as is");
				}
			}
		} else {
			if (logger.isLoggable(CLASS_LOG_LEVEL)) {
				logger.log(CLASS_LOG_LEVEL, "...session " + session + " is connected and ok - leaving as is");
			}
		}
	}

	private void closeSession(Session session) {
		try {
			// An IOException is logged at INFO and swallowed, so one failing session does not stop
			// the check of the others.
			session.close();
		} catch (IOException e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "error while closing session " + session + ": " + e.getMessage(), e);
			}
		}
	}
}

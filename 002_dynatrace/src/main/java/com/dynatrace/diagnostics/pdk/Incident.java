/*
 * Read-only view of one incident: the rule that fired, its violations and PurePaths, its message,
 * server and recorded session, its start and end times, and its severity and state.
 */
package com.dynatrace.diagnostics.pdk;

import java.util.Collection;

/**
 * An incident: a rule whose conditions were violated, with its violations and times.
 */
public interface Incident {

	enum Severity {
		/**
		 * The codes are 0, 1 and 2 in declaration order, rising with seriousness.
		 */
		Informational(0), Warning(1), Error(2);

		private final int code;

		Severity(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	enum State {
		Open, Closed
	}

	Key getKey();

	IncidentRule getIncidentRule();

	Collection<Violation> getViolations();

	Collection<PurePath> getPurePaths();

	String getMessage();

	String getServerName();

	String getRecordedSessionId();

	String getRecordedSessionName();

	Timestamp getStartTime();

	Timestamp getEndTime();

	Duration getDuration();

	Severity getSeverity();

	State getState();

	boolean isOpen();

	boolean isClosed();
}

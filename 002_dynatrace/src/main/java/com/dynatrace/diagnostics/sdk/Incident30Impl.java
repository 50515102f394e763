/*
 * A read-only view of an incident for action plugins, holding its key, rule, violations, agent
 * sources, recorded session, time span, severity and PurePaths. The state, the open and closed
 * checks and the duration all follow from the two timestamps through one rule: a timestamp counts
 * as set only if it is present and non-negative. The incident is closed exactly when its end time
 * is set, and it has a duration only when both ends are set.
 */
package com.dynatrace.diagnostics.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import com.dynatrace.diagnostics.pdk.AgentSource;
import com.dynatrace.diagnostics.pdk.Duration;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.IncidentRule;
import com.dynatrace.diagnostics.pdk.Key;
import com.dynatrace.diagnostics.pdk.PurePath;
import com.dynatrace.diagnostics.pdk.Timestamp;
import com.dynatrace.diagnostics.pdk.Violation;

/**
 * An incident as action plugins get it. It is open while its end time is unset (negative).
 */
public class Incident30Impl implements Incident {

	private final Key key;
	private final int id;
	private final String message;
	private final String serverName;
	private final IncidentRule incidentRule;
	private final Collection<Violation> violations;
	private final Collection<AgentSource> agentSources;
	private final String recordedSessionId;
	private final String recordedSessionName;
	private final Timestamp startTime;
	private final Timestamp endTime;
	private final Severity severity;
	private final Collection<PurePath> purePaths;

	public Incident30Impl(Key key, int id, String message, String serverName, IncidentRule incidentRule, Collection<Violation> violations,
			String recordedSessionId, String recordedSessionName, Timestamp startTime, Timestamp endTime, Severity severity,
			Collection<? extends PurePath> purePaths) {
		// Fills the agent sources with an empty immutable list, so this constructor gives an
		// incident with no agent sources instead of null.
		this(key, id, message, serverName, incidentRule, violations, Collections.<AgentSource> emptyList(), recordedSessionId, recordedSessionName,
				startTime, endTime, severity, purePaths);
	}

	public Incident30Impl(Key key, int id, String message, String serverName, IncidentRule incidentRule, Collection<Violation> violations,
			Collection<AgentSource> agentSources, String recordedSessionId, String recordedSessionName, Timestamp startTime, Timestamp endTime,
			Severity severity, Collection<? extends PurePath> purePaths) {
		this.key = key;
		this.id = id;
		this.message = message;
		this.serverName = serverName;
		this.incidentRule = incidentRule;
		this.violations = violations;
		this.agentSources = agentSources;
		this.recordedSessionId = recordedSessionId;
		this.recordedSessionName = recordedSessionName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.severity = severity;
		// Copies the PurePaths into a new list, which also widens the element type from ? extends
		// PurePath to PurePath; later changes to the caller's collection do not show here. A null
		// collection throws NullPointerException.
		this.purePaths = new ArrayList<PurePath>(purePaths);
	}

	@Override
	public Key getKey() {
		return key;
	}

	public int getId() {
		return id;
	}

	@Override
	public IncidentRule getIncidentRule() {
		return incidentRule;
	}

	@Override
	public Collection<Violation> getViolations() {
		return violations;
	}

	public Collection<AgentSource> getAgentSources() {
		return agentSources;
	}

	@Override
	public Collection<PurePath> getPurePaths() {
		return purePaths;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getServerName() {
		return serverName;
	}

	@Override
	public String getRecordedSessionId() {
		return recordedSessionId;
	}

	@Override
	public String getRecordedSessionName() {
		return recordedSessionName;
	}

	@Override
	public Timestamp getStartTime() {
		return startTime;
	}

	@Override
	public Timestamp getEndTime() {
		return endTime;
	}

	/** From start to end; unset while either is. */
	@Override
	public Duration getDuration() {
		if (isSet(startTime) && isSet(endTime)) {
			// The difference is in milliseconds; for example, a start of 1000 and an end of 4500
			// give a duration of 3500.
			return new Duration30Impl(endTime.getTimestampInMs() - startTime.getTimestampInMs());
		}
		// Returned instead of null while the incident is open or its start is missing.
		return new Duration30Impl();
	}

	@Override
	public Severity getSeverity() {
		return severity;
	}

	@Override
	public State getState() {
		// A null end time or one of -1 means open, while an end of 0 already counts as closed.
		return isSet(endTime) ? State.Closed : State.Open;
	}

	@Override
	public boolean isOpen() {
		return getState() == State.Open;
	}

	@Override
	public boolean isClosed() {
		return getState() == State.Closed;
	}

	private static boolean isSet(Timestamp timestamp) {
		// The null check comes first, so a missing timestamp counts as unset instead of throwing.
		return timestamp != null && timestamp.getTimestampInMs() >= 0;
	}

	@Override
	public String toString() {
		return message;
	}
}

/*
 * Describes one host health incident for a ticker as an immutable value: type, host, start and end
 * time, and session. createEvent derives these from an incident record. An end time of zero or
 * less marks the event as pending, in which case its event time is the start time. Sorting orders
 * events newest first by event time, while equals and hashCode compare all five fields.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.Date;
import java.util.Set;

public final class HostHealthTickerEvent implements Comparable<HostHealthTickerEvent> {

	public static enum TickerEventType {
		availability, cpu, mem, disk, net, process;

		/**
		 * Maps exact incident rule ids to ticker types. Any other id, including null, yields null.
		 */
		public static TickerEventType fromIncidentRuleId(String incidentRuleId) {
			TickerEventType result = null;

			if ("Host CPU Unhealthy".equals(incidentRuleId)) {
				result = cpu;
			} else if ("Host Memory Unhealthy".equals(incidentRuleId)) {
				result = mem;
			} else if ("Host Disk Unhealthy".equals(incidentRuleId)) {
				result = disk;
			} else if ("Host Network Unhealthy".equals(incidentRuleId)) {
				result = net;
			} else if ("Host Availability".equals(incidentRuleId)) {
				result = availability;
			} else if ("Process Threshold Violation".equals(incidentRuleId)) {
				result = process;
			}

			return result;
		}
	}

	private final String host;
	private final long startTime;
	private final long endTime;
	private final TickerEventType type;
	private final SessionReference sessionReference;

	/**
	 * Passing withEndTime as false stores -1 as the end time, which makes the event pending
	 * regardless of the incident's real end.
	 */
	public static HostHealthTickerEvent createEvent(IncidentRecord incident, boolean withEndTime) {
		return new HostHealthTickerEvent(
				TickerEventType.fromIncidentRuleId(incident.getRuleConfigReference().getKeyId()),
				getAgentHost(incident),
				incident.getStartTime(),
				withEndTime ? incident.getEndTime() : -1,
				incident.getKey().getSessionReference()
		);
	}

	/**
	 * Takes the host of whichever agent the set's iterator returns first. An incident without
	 * agents gives a null host.
	 */
	private static String getAgentHost(IncidentRecord incident) {
		String res = null;
		Set<AgentReference> agents = incident.getAgents();
		if (!agents.isEmpty()) {
			res = agents.iterator().next().getHost();
		}
		return res;
	}

	public HostHealthTickerEvent(TickerEventType type, String host, long startTime, long endTime, SessionReference sessionReference) {
		this.type = type;
		this.host = host;
		this.startTime = startTime;
		this.endTime = endTime;
		this.sessionReference = sessionReference;
	}

	/**
	 * Any end time of zero or below counts as pending, which covers the -1 set by createEvent.
	 */
	public boolean isPending() {
		return endTime <= 0;
	}

	/**
	 * A pending event is placed at its start; a finished one at its end.
	 */
	public long getEventTime() {
		if (isPending()) {
			return startTime;
		} else {
			return endTime;
		}
	}

	public TickerEventType getType() {
		return type;
	}

	public String getHost() {
		return host;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndtime() {
		return endTime;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	@Override
	public String toString() {
		return "HostHealthTickerEvent [host=" + host + ", startTime=" + new Date(startTime) + ", endTime=" + new Date(endTime) + ", type=" + type
				+ ", sessionReference=" + sessionReference + "]";
	}

	/**
	 * Renders a pending event as "notOk" at its start time and a finished one as "ok" at its end
	 * time.
	 */
	public String toShortString() {
		return host + " " + type + ": "	+ ((isPending()) ? "notOk" : "ok") + " " + new Date(getEventTime());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Long fields are folded to int by XOR-ing the upper and lower 32 bits.
		result = prime * result + (int) (endTime ^ (endTime >>> 32));
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + ((sessionReference == null) ? 0 : sessionReference.hashCode());
		result = prime * result + (int) (startTime ^ (startTime >>> 32));
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HostHealthTickerEvent other = (HostHealthTickerEvent) obj;
		if (endTime != other.endTime)
			return false;
		if (host == null) {
			if (other.host != null)
				return false;
		} else if (!host.equals(other.host))
			return false;
		if (sessionReference == null) {
			if (other.sessionReference != null)
				return false;
		} else if (!sessionReference.equals(other.sessionReference))
			return false;
		if (startTime != other.startTime)
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	/**
	 * The negation sorts descending, so the latest event comes first. Two events with the same
	 * event time compare as 0 even when equals returns false.
	 */
	@Override
	public int compareTo(HostHealthTickerEvent o) {
		return -CompareUtils.compareLong(this.getEventTime(), o.getEventTime());
	}
}

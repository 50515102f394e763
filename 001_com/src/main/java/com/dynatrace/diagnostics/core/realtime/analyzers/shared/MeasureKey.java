/*
 * Identifies a measure by source agent group, agent, host, collector id, application, optional tag
 * map and optional id, and serves as a hash key through value-based equals and a cached hashCode.
 * The constructor and setters replace null strings and a null group with defaults (empty string,
 * "<all-applications>", ALL_AGENT_GROUPS). Those fields are therefore never null, and equals and
 * hashCode compare them without null checks. Every setter resets the cached hash so the next
 * hashCode call recomputes it.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.core.realtime.analyzers.MeasureKeyBuilder;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;

import java.util.Map;
import java.util.Map.Entry;

public class MeasureKey {

	private AgentGroupReference sourceGroupId;
	private String agent;
	private String host;
	private String collectorId;
	private String application;
	private Map<String, Object> tags;
	private Object optionalId;

	/**
	 * Zero means not yet computed; a key whose real hash is zero is recomputed on each call, which
	 * still gives the right value. The field is volatile so a value written by one thread is seen
	 * by others.
	 */
	private volatile int cachedHash = 0;

	public MeasureKey(AgentGroupReference agentGroupId, String agent, String host, String collectorId, String application, Map<String, Object> tags,
			Object optionalId) {
		// The map is kept by reference and its contents feed hashCode and equals. It must
		// therefore not change while the key sits in a hash-based collection or after its hash is
		// cached, since only setTags clears the cache.
		this.tags = tags; // ok to be null
		this.application = application == null ? "<all-applications>" : application;
		this.sourceGroupId = agentGroupId == null ? ClientServerConstants.ALL_AGENT_GROUPS : agentGroupId;
		this.agent = agent == null ? "" : agent;
		this.host = host == null ? "" : host;
		this.collectorId = collectorId == null ? "" : collectorId;
		this.optionalId = optionalId; // could be null
	}

	public MeasureKey(AgentGroupReference agentGroupId) {
		this(agentGroupId, null, null, null, null, null, null);
	}

	public final AgentGroupReference getSourceGroupId() {
		return sourceGroupId;
	}

	public final void setSourceGroupId(AgentGroupReference sourceGroupId) {
		this.sourceGroupId = sourceGroupId == null ? ClientServerConstants.ALL_AGENT_GROUPS : sourceGroupId;
		this.cachedHash = 0;
	}

	public final String getAgent() {
		return agent;
	}

	public final void setAgent(String agent) {
		this.agent = agent == null ? "" : agent;
		this.cachedHash = 0;
	}

	public final String getHost() {
		return host;
	}

	public final void setHost(String host) {
		this.host = host == null ? "" : host;
		this.cachedHash = 0;
	}

	public final String getCollectorId() {
		return collectorId;
	}

	public final void setCollectorId(String collectorId) {
		this.collectorId = collectorId == null ? "" : collectorId;
		this.cachedHash = 0;
	}

	public final String getApplication() {
		return application;
	}

	public final void setApplication(String application) {
		this.application = application == null ? "<all-applications>" : application;
		this.cachedHash = 0;
	}

	public final void setTags(Map<String, Object> tags) {
		this.tags = tags;
		this.cachedHash = 0;
	}

	public final Map<String, Object> getTags() {
		return this.tags;
	}

	public final Object getOptionalId() {
		return this.optionalId;
	}

	public final void setOptionalId(Object optionalId) {
		this.optionalId = optionalId;
		cachedHash = 0;
	}

	@Override
	public final int hashCode() {
		if (cachedHash != 0) {
			return cachedHash;
		}
		// computed locally so that other threads never see a partial hash
		int result = 1;
		result = 31 * result + agent.hashCode();
		result = 31 * result + collectorId.hashCode();
		result = 31 * result + host.hashCode();
		result = 31 * result + sourceGroupId.getRuntimeId();
		result = 31 * result + application.hashCode();
		result = 31 * result + (optionalId == null ? 0 : optionalId.hashCode());
		result = 31 * result + (tags == null ? 0 : tags.hashCode());
		cachedHash = result;
		return cachedHash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!isSameKeyClass(obj)) {
			return false;
		}
		MeasureKey other = (MeasureKey) obj;
		if (!agent.equals(other.agent)) {
			return false;
		}
		if (!collectorId.equals(other.collectorId)) {
			return false;
		}
		if (!host.equals(other.host)) {
			return false;
		}
		if (!sourceGroupId.equals(other.sourceGroupId)) {
			return false;
		}
		if (!application.equals(other.application)) {
			return false;
		}
		if (optionalId == null) {
			if (other.optionalId != null) {
				return false;
			}
		} else if (!optionalId.equals(other.optionalId)) {
			return false;
		}
		if (tags == null) {
			if (other.tags != null) {
				return false;
			}
		} else if (!tags.equals(other.tags)) {
			return false;
		}
		return true;
	}

	private boolean isSameKeyClass(Object other) {
		// Only objects whose runtime class is exactly MeasureKey or MeasureKeyBuilder can compare
		// equal; any other subclass is rejected even with identical fields. Because hashCode is
		// final, a builder and a key with equal fields also hash alike.
		return other.getClass() == MeasureKey.class || other.getClass() == MeasureKeyBuilder.class;
	}

	/**
	 * Example: collector "c1", group ALL_AGENT_GROUPS, agent "a", host "h" and the default
	 * application give "[c1] a@h application: <all-applications>". The host is shown only after a
	 * non-empty agent, and trim drops the leading space when no collector id is present.
	 */
	public final String stringify() {
		final StringBuilder sbuf = new StringBuilder();
		if (getCollectorId().length() > 0) {
			sbuf.append('[').append(getCollectorId()).append(']');
		}
		if (!getSourceGroupId().equals(ClientServerConstants.ALL_AGENT_GROUPS)) {
			sbuf.append(" source group: ");
			sbuf.append(getSourceGroupId().getDisplayName());
		}
		if (getAgent().length() > 0) {
			sbuf.append(' ').append(getAgent());
			if (getHost().length() > 0) {
				sbuf.append('@').append(getHost());
			}
		}
		if (getApplication().length() > 0) {
			sbuf.append(" application: ");
			sbuf.append(getApplication());
		}
		if (getOptionalId() != null) {
			sbuf.append(" optional id: ");
			sbuf.append(getOptionalId());
		}
		if (getTags() != null && !getTags().isEmpty()) {
			sbuf.append(" tags: ");
			for (Entry<String, Object> entry : getTags().entrySet()) {
				sbuf.append(entry.getKey()).append("->").append(entry.getValue()).append(';');
			}
		}
		return sbuf.toString().trim();
	}

	@Override
	public String toString() {
		return "MeasureKey [sourceGroupId=" + sourceGroupId.getDisplayName() + ", agent=" + agent + ", host=" + host + ", collectorId=" + collectorId
				+ ", application=" + application + ", tags=" + tags + ", optionalId=" + optionalId + "]";
	}
}

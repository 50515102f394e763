/*
 * Identifies a metric together with the source it came from: agent name, host, agent group,
 * collector and optional tags. The fuller constructors chain to the four-argument one. That
 * constructor turns a null name or host into ALL and a null group into ALL_AGENT_GROUPS. Equality
 * and hashing cover name, host, collector, metric reference and tags, but not the agent group, so
 * two instances that differ only in group are equal and hash alike. stringify gives a one-line
 * text form of all of these.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.Map;

public class QualifiedMetric {

	/**
	 * Field default, kept only by the metric-only constructors; the others overwrite it.
	 */
	private String sourceName = "";

	private String sourceHost = "";

	/**
	 * Field default, and also the value getSourceGroup falls back to.
	 */
	private AgentGroupReference sourceGroup = ClientServerConstants.ALL_AGENT_GROUPS;

	private MetricReferenceInterface metricReference;

	private String sourceCollector = "";

	public static final String ALL = "";

	// optional tags to identify this instance
	volatile Map<String, Object> tags = null;

	public QualifiedMetric(String sourceName, String sourceHost, AgentGroupReference agentGroup, MetricReferenceInterface metricReference) {
		super();
		// Null name and host are normalised to ALL, so passing null and passing ALL produce equal
		// keys.
		this.sourceName = sourceName == null ? ALL : sourceName;
		this.sourceHost = sourceHost == null ? ALL : sourceHost;
		this.sourceGroup = agentGroup == null ? ClientServerConstants.ALL_AGENT_GROUPS : agentGroup;
		this.metricReference = metricReference;
	}

	public QualifiedMetric(final String sourceName, final String sourceHost, final AgentGroupReference agentGroup,
			final MetricReferenceInterface metricReference, final String collectorName) {
		// Unlike name and host, collectorName is stored as given, so a null collector stays null;
		// equals and hashCode handle that null explicitly.
		this(sourceName, sourceHost, agentGroup, metricReference);
		this.sourceCollector = collectorName;
	}

	/**
	 * Leaves name, host, collector and group at their field defaults, and tags null.
	 */
	public QualifiedMetric(MetricReferenceInterface metricReference) {
		this.metricReference = metricReference;
	}

	public QualifiedMetric(MetricReferenceInterface metricReference, final Map<String, Object> tags) {
		this(metricReference);
		// The map is kept by reference, not copied, so changing it later changes this instance's
		// hashCode and equals.
		this.tags = tags;
	}

	public QualifiedMetric(final String sourceName, final String sourceHost, final AgentGroupReference agentGroup, final MetricReferenceInterface metricReference, final String collectorName,
			final Map<String, Object> tags) {
		this(sourceName, sourceHost, agentGroup, metricReference, collectorName);
		this.tags = tags;
	}

	/**
	 * Get a map of tags
	 */
	public Map<String, Object> getTags() {
		return tags;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sourceHost == null) ? 0 : sourceHost.hashCode());
		result = prime * result + ((metricReference == null) ? 0 : metricReference.hashCode());
		result = prime * result + ((sourceName == null) ? 0 : sourceName.hashCode());
		result = prime * result + ((sourceCollector == null) ? 0 : sourceCollector.hashCode());
		result = prime * result + ((tags == null) ? 0 : tags.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		QualifiedMetric other = (QualifiedMetric) obj;
		// Each field is compared null-safely; sourceGroup is not compared at all.
		if (sourceHost == null) {
			if (other.sourceHost != null) {
				return false;
			}
		} else if (!sourceHost.equals(other.sourceHost)) {
			return false;
		}
		if (metricReference == null) {
			if (other.metricReference != null) {
				return false;
			}
		} else if (!metricReference.equals(other.metricReference)) {
			return false;
		}
		if (sourceName == null) {
			if (other.sourceName != null) {
				return false;
			}
		} else if (!sourceName.equals(other.sourceName)) {
			return false;
		}
		if (sourceCollector == null) {
			if (other.sourceCollector != null) {
				return false;
			}
		} else if (!sourceCollector.equals(other.sourceCollector)) {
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

	public String getSourceName() {
		return sourceName;
	}

	public String getSourceHost() {
		return sourceHost;
	}

	public MetricReferenceInterface getMetricReference() {
		return metricReference;
	}

	public String getSourceCollector() {
		return sourceCollector;
	}

	public AgentGroupReference getSourceGroup() {
		return sourceGroup == null ? ClientServerConstants.ALL_AGENT_GROUPS : sourceGroup;
	}

	public String stringify() {
		StringBuilder sb = new StringBuilder();
		sb.append("name:").append(getSourceName());
		sb.append(" host:").append(getSourceHost());
		sb.append(" collector: ").append(getSourceCollector());
		// Relies on getSourceGroup returning a non-null group, which its fallback provides.
		sb.append(" source:").append(getSourceGroup().getKeyId());
		// A missing metric reference prints as "-" instead of "null".
		sb.append(" metric: ").append(metricReference == null ? "-" : metricReference.toString());
		return sb.toString();
	}
}

/*
 * Converts between host series identifiers and unique measure identifiers of host performance
 * measures. A host series identifier holds a host name, an agent name, a key id and at most one
 * tag. The unique measure identifiers all use the fixed host profile name. The forward direction
 * looks the key id up in the host performance metric group and yields null when no metric matches.
 * The backward direction reads the fields from the identifier's measure reference. Static helpers
 * classify profile names and measure types as host ones.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.HostPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

class HostTimeSeriesTranslator {
	public static final String HOST_PROFILE_NAME = ".*Infrastructure";

	private static final Logger logger =
			ThrottledLogger.builder(HostTimeSeriesTranslator.class.getName())
			.maxSize(10).logInterval(10, TimeUnit.MINUTES)
			.onlyThrottledLogLevels().build();

	/**
	 * Resolves key ids to metric references in toUniqueMeasureIdentifier.
	 */
	private final MetricGroupReferenceInterface metricGroup =
			MetricGroupFactory.instance().createHostPerformanceMetricGroup();
	/**
	 * Holds one HostPerformanceMeasure per metric of the host group, built at construction and
	 * wrapped read-only.
	 */
	private final Map<MetricReferenceInterface, HostPerformanceMeasure> measures =
			Collections.unmodifiableMap(createMeasureMap());

	private static final UUID NIL_UUID = new UUID(0, 0);

	/**
	 * Returns an UniqueMeasureIdentifier of a HostPerformanceMeasure by the given key.
	 * @param hostTimeSeriesIdentifier the host time series identifier.
	 * @return an UniqueMeasureIdentifier or <code>null</code> if HostTimeSeriesIdentifier does not match a metric id.
	 */
	UniqueMeasureIdentifierInterface toUniqueMeasureIdentifier(final HostTimeSeriesIdentifier hostTimeSeriesIdentifier) {
		assert hostTimeSeriesIdentifier != null : "key must not be null";
		MetricReferenceInterface mri = metricGroup.get(hostTimeSeriesIdentifier.getKeyId());
		UniqueMeasureIdentifier result = null;
		// An unknown key id leaves result null; the notifier then logs instead of calling
		// listeners.
		if(mri != null) {
			MeasureReference measureReference = new MeasureReference<HostPerformanceMeasure>(mri, measures.get(mri));
			measureReference.setAgentHost(hostTimeSeriesIdentifier.getHostName());
			measureReference.setAgentName(hostTimeSeriesIdentifier.getAgentName());
			// The tag is set only when a tag key is present; a null key yields a reference with no
			// tag.
			if (hostTimeSeriesIdentifier.getTagKey() != null) {
				measureReference.setTag(hostTimeSeriesIdentifier.getTagKey(), hostTimeSeriesIdentifier.getTagValue());
			}

			// Every identifier made here gets the same profile name, the one isHostProfileName
			// tests for.
			result = new UniqueMeasureIdentifier(HOST_PROFILE_NAME, measureReference);
		}
		return result;
	}

	/**
	 * Returns a HostTimeSeriesIdentifier by the given UniqueMeasureIdentifier.
	 * @param uniqueMeasureIdentifierInterface a measure identifier with a HostPerformanceMeasure.
	 * @return a HostTimeSeriesIdentifier. Never null.
	 */
	HostTimeSeriesIdentifier toHostTimeSeriesIdentifier(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface) {
		assert uniqueMeasureIdentifierInterface != null : "umi must not be null";

		// This is checked only with assertions enabled; otherwise a non-host identifier is read as
		// if it were one.
		assert isHostMeasure(uniqueMeasureIdentifierInterface): "umi must be host measure: " +
				uniqueMeasureIdentifierInterface.getMeasure().getMeasureType() + ", " + uniqueMeasureIdentifierInterface;

		MeasureReferenceInterface measureReferenceInterface = uniqueMeasureIdentifierInterface.getMeasureReference();
		String hostName = measureReferenceInterface.getAgentHost();
		String agentName = measureReferenceInterface.getAgentName();
		String keyId = measureReferenceInterface.getKeyId();
		String optionalTagKey = null;
		String optionalTagValue = null;
		@SuppressWarnings("unchecked")
		Map<String, Object> tags = measureReferenceInterface.getTags();

		// retrieve an optional tag
		if(tags != null) {
			// Example: tags {a=b} give tag key a and value b. Two or more tags are reported, and
			// the identifier is built with no tag, as it is for an empty or null map.
			if (tags.size() == 1) {
				// only 1 tag is supported
				optionalTagKey = tags.keySet().iterator().next();
				// The cast throws ClassCastException if the tag value is not a String.
				optionalTagValue = (String) tags.get(optionalTagKey);
			} else if(1 < tags.size()) {
				// report the unsupported tags
				reportMultipleTags(uniqueMeasureIdentifierInterface, tags);
			}
		}

		return new HostTimeSeriesIdentifier(hostName, agentName, keyId, optionalTagKey, optionalTagValue);
	}

	/**
	 * Report host measures with multiple tags, which are not supported.
	 * @param uniqueMeasureIdentifierInterface the host measure
	 * @param tags a map which contains the host measure's tags. Never <code>null</code> and number of tags > 1.
	 */
	private void reportMultipleTags(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface, Map<String, Object> tags) {
		assert uniqueMeasureIdentifierInterface != null : "umi must not be null";
		assert tags != null : "map must not be null";

		StringBuffer message = new StringBuffer();

		MeasureType measureType = uniqueMeasureIdentifierInterface.getMeasure().getMeasureType();
		message.append("measure type ").append(measureType);

		message.append(", umi ").append(uniqueMeasureIdentifierInterface).append(" has more than 1 tag: ");

		for (Map.Entry<String, Object> entry : tags.entrySet()) {
			message.append('(').append(entry.getKey()).append(", ").append(entry.getValue()).append(')');
		}

		String text = message.toString();
		logger.severe(text);
		// With assertions enabled this throws an AssertionError with the message; otherwise the
		// caller carries on without a tag.
		assert false : text;
	}

	UniqueMeasureIdentifierInterface toUniqueMeasureIdentifier(String hostName, String agentName, String keyId, String tagKey, String tagValue) {
		final HostTimeSeriesIdentifier id =
				new HostTimeSeriesIdentifier(hostName, agentName, keyId, tagKey, tagValue);
		// Returns null under the same rule as the identifier-based overload.
		return toUniqueMeasureIdentifier(id);
	}

	UniqueMeasureIdentifierInterface toUniqueMeasureIdentifier(String hostName, String agentName, String keyId) {
		// Untagged variant: passes a null tag key and value, so no tag is set.
		return toUniqueMeasureIdentifier(hostName, agentName, keyId, null, null);
	}

	List<HostTimeSeriesIdentifier> toHostTimeSeriesIdentifiers(List<UniqueMeasureIdentifierInterface> umis) {
		assert umis != null : "umis must not be null";

		List<HostTimeSeriesIdentifier> result = new ArrayList<HostTimeSeriesIdentifier>();

		for (UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface : umis) {
			// Produces one identifier per input, in input order; an empty list yields an empty
			// list.
			result.add(toHostTimeSeriesIdentifier(uniqueMeasureIdentifierInterface));
		}

		return result;
	}

	static boolean isHostProfileName(String profileName) {
		assert profileName != null : "profile name must not be null";
		// Exact string comparison with the constant, not a pattern match.
		return HOST_PROFILE_NAME.equals(profileName);
	}

	static boolean isHostMeasureType(MeasureType measureType) {
		return measureType == MeasureType.HostPerformanceMeasure;
	}

	static boolean isHostMeasure(UniqueMeasureIdentifierInterface umi) {
		// getMeasure() must return non-null here, or this line throws NullPointerException.
		MeasureType measureType = umi.getMeasure().getMeasureType();
		return isHostMeasureType(measureType);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Map<MetricReferenceInterface, HostPerformanceMeasure> createMeasureMap() {
		Map<MetricReferenceInterface, HostPerformanceMeasure> map = new HashMap<MetricReferenceInterface, HostPerformanceMeasure>();

		MetricGroupReferenceInterface metricGroup = MetricGroupFactory.instance().createHostPerformanceMetricGroup();
		// The cast through the raw Collection lets the group's values be iterated as metric
		// references without generic checks.
		for (MetricReferenceInterface mri: (Collection<MetricReferenceInterface>) (Collection) metricGroup.values()) {
			map.put(mri, new HostPerformanceMeasure(mri));
		}

		return map;
	}
}

/*
 * Turns each frontend health snapshot into measure values. aggregateHealthData walks the
 * configured measures and sends each known key id to its own handler. Any other key id goes to the
 * snapshot's generic values with that key id. Cumulative readings such as CPU time, GC counts and
 * GC time, and transported bytes, are booked as the result of one shared DeltaGeneratorSupport. It
 * keeps state across calls, keyed by metric reference and, where present, a tag string or user
 * name. Analyzer activity and session bytes are booked as read, once per analyzer type. The
 * Map-based analyze entry point is unsupported, so data only arrives through aggregateHealthData.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.datacenter.events.FrontendHealthData;
import com.dynatrace.diagnostics.core.datacenter.events.FrontendIOStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.realtime.measures.TimestampObject;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.counter.SimpleCounter;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.io.IoStats;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.modern.MiniMap;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

public class FrontendProcessStatsAnalyzer extends BaseRealtimeAnalyzer {
	/**
	 * Read on every pass of aggregateClientBackendBytes and off by default. When on, each user's
	 * per-interval and total compressed bytes are logged.
	 */
	private static final DebugFlag logBytesTransportedFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.server.logFrontendBytesTransportedByUser", false);
	/**
	 * Static, so all instances share one throttle for the unknown-metric warning.
	 */
	private static final AtomicLong errorThrottleCounter = new AtomicLong(0);

	/**
	 * Group against which every metric reference used as a delta key is resolved.
	 */
	private final MetricGroupReferenceInterface frontendMetricGroup = MetricGroupFactory.instance().createDtdFrontendMetricGroup();

	/**
	 * The one delta store for every diff call in this class. Its keys are a resolved metric
	 * reference, optionally with a tag string, or a "reference@user" string.
	 */
	private final DeltaGeneratorSupport deltaGenerator = new DeltaGeneratorSupport(1, 1);

	public FrontendProcessStatsAnalyzer(MetricGroupContext mgContext) {
		super(mgContext, "dynaTrace Frontend Process Statistics");
	}

	@Override
	public void analyze(Map<QualifiedMetric, TimestampObject> data) {
		// Frontend data never comes through this generic path; callers must use
		// aggregateHealthData.
		throw new UnsupportedOperationException();
	}

	public void aggregateHealthData(FrontendHealthData healthData) {
		List<MeasureReferenceInterface<?>> measures = measureLookUpKeySet();

		// A multimap because one key id can arrive several times with different tag sets, and the
		// default case must book each of them.
		Multimap<String, Entry<QualifiedMetric, TimestampObject>> qualifeidMetricsByKeyId = MultimapBuilder.hashKeys().arrayListValues().build();
		for (Entry<QualifiedMetric, TimestampObject> qualifiedMetricEntry : healthData.getGenericValues().entrySet()) {
			qualifeidMetricsByKeyId.put(qualifiedMetricEntry.getKey().getMetricReference().getKeyId(), qualifiedMetricEntry);
		}

		for (MeasureReferenceInterface<?> m : measures) {
			switch (m.getMetricKeyId()) {
			case "CPU Utilization":
				aggregateCpuUtilization(m, healthData);
				break;
			case "Total Used Memory":
				// absolute value, no delta
				aggregator.aggregate(getOrCreateMeasureIdentifier(m), healthData.getUsedMemory(), healthData.getTimeStamp());
				break;
			case "Garbage Collection Activations":
				aggregateGcActivations(m, healthData);
				break;
			case "Garbage Collection Time":
				aggregateGcTime(m, healthData);
				break;
			case "Frontend Analyzer Activity":
				aggregateAnalyzerActivity(m, healthData);
				break;
			case "Frontend Link Bytes Transported":
				aggregateLinkBytes(m, healthData);
				break;
			// Both byte measures share one handler, which picks the client or backend side by the
			// measure's key id.
			case "Frontend-Client Bytes Transported":
			case "Frontend-Backend Bytes Transported":
				aggregateClientBackendBytes(m, healthData);
				break;
			case "Session Bytes Read by Analyzer":
				aggregateSessionBytesRead(m, healthData);
				break;

			default:
				// A configured measure with no matching generic value only produces a throttled
				// warning; nothing is booked for it.
				Collection<Entry<QualifiedMetric, TimestampObject>> genericQualifiedMetricEntries = qualifeidMetricsByKeyId.get(m.getMetricKeyId());
				if (genericQualifiedMetricEntries.isEmpty()) {
					LogUtil.logThrottledErrorMessage(log, Level.WARNING, errorThrottleCounter, "unknown frontend health-metric: " + m.getMetricKeyId());
				} else {
					for (Entry<QualifiedMetric, TimestampObject> e : genericQualifiedMetricEntries) {
						aggregateGenericValue(m, e);
					}
				}
				break;
			}
		}
	}

	/**
	 * Non-numeric and negative values are dropped before any delta state is touched. The delta key
	 * adds the tag map's string form, so each tag combination keeps its own series, while untagged
	 * values share the null key. Untagged values go to the plain measure, tagged ones to
	 * aggregateTagged.
	 */
	private void aggregateGenericValue(MeasureReferenceInterface<?> measureReference, Entry<QualifiedMetric, TimestampObject> qualifiedMetricEntry) {
		if (!(qualifiedMetricEntry.getValue().obj instanceof Number)) {
			return;
		}
		final double value = ((Number) qualifiedMetricEntry.getValue().obj).doubleValue();
		if (value < 0) {
			return;
		}
		@SuppressWarnings("unchecked")
		final Map<String, Object> tagMap = qualifiedMetricEntry.getKey().getTags();
		// get the deltas
		MetricReferenceInterface ref = MetricReference.resolveMetricReference(frontendMetricGroup, measureReference.getMetricKeyId());
		final double delta = deltaGenerator.diff(ref, tagMap == null ? null : tagMap.toString(), value);
		final long timeStamp = qualifiedMetricEntry.getValue().timestamp;

		if (tagMap == null) {
			this.aggregateMeasure(measureReference, qualifiedMetricEntry.getKey(), delta, timeStamp);
		} else {
			this.aggregateTagged(tagMap, measureReference, qualifiedMetricEntry.getKey(), delta, timeStamp);
		}
	}

	/**
	 * A non-dynamic measure only takes the value when it has no tags or its tags equal the
	 * incoming map. A dynamic measure's own identifier takes every value. A dynamic measure also
	 * gets a per-host, per-tag-set, per-group measure under "<all-agents>", created on first use.
	 */
	private void aggregateTagged(final Map<String, Object> tagMap, final MeasureReferenceInterface<?> m, QualifiedMetric qualifiedMetric, final double delta, long timeStamp) {
		final UniqueMeasureIdentifierInterface measureId = getOrCreateMeasureIdentifier(m);
		if (measureId != null) {
			if (!m.isDynamicConfig()) {
				Map<String, Object> myTags = m.getTags();
				if (myTags == null || myTags.equals(tagMap)) {
					aggregator.aggregate(measureId, delta, timeStamp);
				}
			} else {
				aggregator.aggregate(measureId, delta, timeStamp);
			}
		}

		if (m.isDynamicConfig()) {
			UniqueMeasureIdentifierInterface dynMeasureId = getOrCreateDynamicMeasure(null, m, "<all-agents>", qualifiedMetric.getSourceHost(), tagMap,
					qualifiedMetric.getSourceGroup(), false);
			if (dynMeasureId != null) {
				aggregator.aggregate(dynMeasureId, delta, timeStamp);
			}
		}
	}

	private void aggregateMeasure(MeasureReferenceInterface<?> m, QualifiedMetric qualifiedMetric, double delta, long timeStamp) {
		final UniqueMeasureIdentifierInterface measureId = getOrCreateMeasureIdentifier(m);
		aggregator.aggregate(measureId, delta, timeStamp);
	}

	private void aggregateCpuUtilization(MeasureReferenceInterface<?> m, FrontendHealthData healthData) {
		// Nanoseconds to milliseconds by integer division, so 2,500,000 ns becomes 2. A negative
		// reading skips the measure for this snapshot.
		long cpuTime = healthData.getCpuTimeNanos() / 1000 / 1000;
		if (cpuTime >= 0) {
			MetricReferenceInterface ref = MetricReference.resolveMetricReference(frontendMetricGroup, m.getMetricKeyId());
			final double cpuTimeDelta = deltaGenerator.diff(ref, cpuTime);
			// A percentage of the collection interval: a delta of 500 with an interval of 1000
			// gives 50.0.
			final double cpuLoadOverTime = cpuTimeDelta * 100 / FrontendHealthData.getCollectionInterval();
			final UniqueMeasureIdentifierInterface measureId = getOrCreateMeasureIdentifier(m);
			aggregator.aggregate(measureId, cpuLoadOverTime, healthData.getTimeStamp());
		}
	}

	private void aggregateGcActivations(MeasureReferenceInterface<?> m, FrontendHealthData healthData) {
		MetricReferenceInterface ref = MetricReference.resolveMetricReference(frontendMetricGroup, m.getMetricKeyId());
		final double deltaGcCount = deltaGenerator.diff(ref, healthData.getGcCount());

		final UniqueMeasureIdentifierInterface measureId = getOrCreateMeasureIdentifier(m);
		aggregator.aggregate(measureId, deltaGcCount, healthData.getTimeStamp());
	}

	private void aggregateGcTime(MeasureReferenceInterface<?> m, FrontendHealthData healthData) {
		MetricReferenceInterface ref = MetricReference.resolveMetricReference(frontendMetricGroup, m.getMetricKeyId());
		final double deltaGcTime = deltaGenerator.diff(ref, healthData.getGcTime());

		final UniqueMeasureIdentifierInterface measureId = getOrCreateMeasureIdentifier(m);
		aggregator.aggregate(measureId, deltaGcTime, healthData.getTimeStamp());
	}

	private void aggregateLinkBytes(MeasureReferenceInterface<?> m, FrontendHealthData healthData) {
		MetricReferenceInterface ref = MetricReference.resolveMetricReference(frontendMetricGroup, m.getMetricKeyId());
		// Compressed byte count of the link, booked as its delta.
		final double tmpTransported = deltaGenerator.diff(ref, healthData.getLinkStats().getBytesTransportedCompressed());
		final UniqueMeasureIdentifierInterface measureId = getOrCreateMeasureIdentifier(m);
		aggregator.aggregate(measureId, tmpTransported, healthData.getTimeStamp());
	}

	/**
	 * First sums the chosen side's compressed bytes over every user. For example, users at 100 and
	 * 200 give 300, and one diff of that sum is booked. Per-user diffs for logging use their own
	 * "reference@user" keys, so they leave the state of the summed series alone. A null user map
	 * still books a diff of 0.
	 */
	private void aggregateClientBackendBytes(MeasureReferenceInterface<?> m, FrontendHealthData healthData) {
		MetricReferenceInterface ref = MetricReference.resolveMetricReference(frontendMetricGroup, m.getMetricKeyId());
		Map<String, FrontendIOStats.FrontendIOStatsEntry> targetMap = healthData.getUserSessionCommunicationStats().getStats();
		long totalDelta = 0;
		if (targetMap != null) {
			for (Map.Entry<String, FrontendIOStats.FrontendIOStatsEntry> entry : targetMap.entrySet()) {
				String loginUserName = entry.getKey();
				IoStats stats = null;
				if ("Frontend-Client Bytes Transported".equals(m.getKeyId())) {
					stats = entry.getValue().getClienSideStats();
				} else if ("Frontend-Backend Bytes Transported".equals(m.getKeyId())) {
					stats = entry.getValue().getBackendSideStats();
				} else {
					// Without assertions enabled this branch leaves stats null, and the user is
					// skipped.
					assert false : "invalid measure-key while booking Frontend Bytes Transported: " + m.getKeyId();
				}
				if (stats != null) {
					// This collects cumulative readings, not deltas; the delta is taken once on
					// the sum below.
					totalDelta += stats.getBytesTransportedCompressed();
					if (logBytesTransportedFlag.getValue()) {
						double auxTransported = deltaGenerator.diff(ref + "@" + loginUserName, stats.getBytesTransportedCompressed());
						log.info(m.getKeyId() + ", user = " + loginUserName + ", bytes this interval: " + (auxTransported / 1024) + "kb, total: " + (stats.getBytesTransportedCompressed() / 1024) + "kb.");
					}
				}
			}
		}

		final double tmpTransported = deltaGenerator.diff(ref, totalDelta);
		final UniqueMeasureIdentifierInterface measureId = getOrCreateMeasureIdentifier(m);
		aggregator.aggregate(measureId, tmpTransported, healthData.getTimeStamp());
	}

	/**
	 * Keeps the text after the last dot of the analyzer id, so "a.b.Foo" becomes "Foo". An id with
	 * no dot is returned whole, and a null type gives "".
	 */
	private String toAnalyzerShortName(AnalyzerType type) {
		if (type == null)
			return "";
		String longStr = type.getAnalyzerID();
		int posLastDot = longStr.lastIndexOf(".");
		if (posLastDot == -1)
			return longStr;
		return longStr.substring(posLastDot + 1);
	}

	/**
	 * Activity sums are booked as read, with no delta, once per analyzer type; null entries and
	 * negative sums are skipped. The static identifier takes every value when the measure is
	 * dynamic, otherwise only when it has no AnalyzerType tag or the tag equals the short name.
	 * Dynamic measures also get one measure per short name under all agents, hosts and agent
	 * groups.
	 */
	private void aggregateAnalyzerActivity(MeasureReferenceInterface<?> m, FrontendHealthData healthData) {
		Map<AnalyzerType, SimpleCounter> targetMap = healthData.getAnalyzerActivity().getStatsByAnalyzerType();
		for (Map.Entry<AnalyzerType, SimpleCounter> entry : targetMap.entrySet()) {
			if (entry == null || entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			final double value = entry.getValue().getSum();
			if (value < 0)
				continue;

			long timeStamp = healthData.getTimeStamp();
			String analyzerName = toAnalyzerShortName(entry.getKey());

			final UniqueMeasureIdentifierInterface measureId = getOrCreateMeasureIdentifier(m);
			if (measureId != null) {
				if (m.isDynamicConfig()) {
					aggregator.aggregate(measureId, value, timeStamp);
				} else {
					Object myTag = m.getTag("AnalyzerType");
					if (myTag == null || myTag.equals(analyzerName)) {
						aggregator.aggregate(measureId, value, timeStamp);
					}
				}
			}

			if (m.isDynamicConfig()) {
				Map<String, Object> tagMap = new MiniMap<>(1);
				tagMap.put("AnalyzerType", analyzerName);
				UniqueMeasureIdentifierInterface dynMeasureId = getOrCreateDynamicMeasure(null, m, "<all-agents>", "<all-hosts>", tagMap,
						ClientServerConstants.ALL_AGENT_GROUPS, false);
				if (dynMeasureId != null) {
					aggregator.aggregate(dynMeasureId, value, timeStamp);
				}
			}
		}
	}
	/**
	 * Same booking rules as aggregateAnalyzerActivity, applied to bytes read per analyzer type
	 * instead of activity sums.
	 */
	private void aggregateSessionBytesRead(MeasureReferenceInterface<?> m, FrontendHealthData healthData) {
		Map<AnalyzerType, SessionReadingStats> targetMap = healthData.getSessionReadingStats();
		for (Map.Entry<AnalyzerType, SessionReadingStats> entry : targetMap.entrySet()) {
			if (entry == null || entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			final double value = entry.getValue().getBytesRead();
			if (value < 0)
				continue;

			long timeStamp = healthData.getTimeStamp();
			String analyzerName = toAnalyzerShortName(entry.getKey());

			final UniqueMeasureIdentifierInterface measureId = getOrCreateMeasureIdentifier(m);
			if (measureId != null) {
				if (m.isDynamicConfig()) {
					aggregator.aggregate(measureId, value, timeStamp);
				} else {
					Object myTag = m.getTag("AnalyzerType");
					if (myTag == null || analyzerName.equals(myTag)) {
						aggregator.aggregate(measureId, value, timeStamp);
					}
				}
			}

			if (m.isDynamicConfig()) {
				Map<String, Object> tagMap = new MiniMap<>(1);
				tagMap.put("AnalyzerType", analyzerName);
				UniqueMeasureIdentifierInterface dynMeasureId = getOrCreateDynamicMeasure(null, m, "<all-agents>", "<all-hosts>", tagMap,
						ClientServerConstants.ALL_AGENT_GROUPS, false);
				if (dynMeasureId != null) {
					aggregator.aggregate(dynMeasureId, value, timeStamp);
				}
			}
		}
	}

}

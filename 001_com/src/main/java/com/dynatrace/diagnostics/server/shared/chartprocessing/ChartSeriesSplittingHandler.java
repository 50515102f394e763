/*
 * Post-processes chart series in place: it walks a series collection, recursing into all-API
 * children and business transaction measure and violation series, and handles each UMI-backed
 * series. Such a series either has profile-only children removed or has its children regrouped
 * into one new child per combination of its one or two grouping tag values. Children can then be
 * narrowed to a single grouping value. For plain measures, the parent's records are rebuilt from
 * the children, aggregated per timestamp, and either replace or merge with the existing records
 * depending on the active filter. Children are finally dropped unless the source fetches all
 * attached dynamic measures.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource.ChartSourceState;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo.SourceInfo;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.MultiMap;
import com.dynatrace.diagnostics.util.modern.MultiMap.MapFactory;
import com.dynatrace.diagnostics.util.modern.MultiMap.ValueCollectionFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ChartSeriesSplittingHandler {

	/**
	 * Splits an "AgentOrMonitor" grouping value at its first '@' into agent name and agent host.
	 */
	private static final Pattern atPattern = Pattern.compile("@");

	/**
	 * Entry point; series are changed in place and the top level is never treated as an all-API
	 * result.
	 */
	public void splitAndFilter(Collection<ChartSeries<?>> allSeries, FilterConfigInterface filterConfig) {
		splitSeries(allSeries, filterConfig, false);
	}

	/**
	 * isAllApi is true only for the children of an AllApiMeasuresChartSource series; business
	 * transaction sub-series are processed with false again.
	 */
	private void splitSeries(Collection<? extends ChartSeries<?>> allSeries, FilterConfigInterface filterConfig, boolean isAllApi) {
		// A null filter config counts as no filter; timeframe criteria alone never count as an
		// active filter.
		boolean hasFilter = filterConfig != null && hasActiveFilter(filterConfig);

		//process all umi series
		for (ChartSeries<?> series : allSeries) {
			if (series.getSource() instanceof AllApiMeasuresChartSource) {
				splitSeries(series.getChildren(), filterConfig, true);
			} else if (series.getSource() instanceof UmiChartSource) {
				ChartSeries<Double> umiSeries = (ChartSeries<Double>) series;
				UmiChartSource u = (UmiChartSource) umiSeries.getSource();
				List<ChartSeries<Double>> children = umiSeries.getChildren();

				// Regrouping happens only when there are children and at least one grouping
				// criterion; otherwise the children are kept apart from profile-only series.
				if (!umiSeries.hasChildren() || (!u.hasGrouping1() && !u.hasGrouping2())) {
					removeProfileOnlySeries(series, children);
				} else {
					List<ChartSeries<Double>> groups = groupSeries(umiSeries, children);
					// remove the existing group series objects and add the newly created ones
					umiSeries.getChildren().clear();
					umiSeries.getChildren().addAll(groups);
				}

				// Keeps only children whose criterion-1 tag equals the grouping value; a child
				// with no such tag is removed, since equals(null) is false.
				if (u.hasGroupingValue() && u.hasGrouping1()) { // only remains series with the value specified in the group value criterion
					Iterator<ChartSeries<Double>> it = children.iterator();
					for (; it.hasNext(); ) {
						ChartSeries<Double> withTag = it.next();
						UmiChartSource s = (UmiChartSource) withTag.getSource();
						Object tag = s.getTag(u.getGroupingCriterion1());
						if (!u.getGroupingValue().equals(tag)) {
							it.remove();
						}
					}
				}
				// Only plain measures get a record sequence rebuilt from their children.
				if (isPlainMeasure(u)) {
					// -- build aggregated sequence
					ChartRecordSequence<Double> aggregated = buildAggregatedSequence(umiSeries, children);
					boolean isEmpty = aggregated.isEmpty();
					// if no values exist at all and the current measure is a series resulting from
					// an AllUnitsAPI call, an active filter does not replace the existing values.
					if ((hasFilter && (!isAllApi || !isEmpty)) || umiSeries.getRecords().isEmpty() || u.hasGroupingValue()) {
						umiSeries.setChartRecordSequence(aggregated);
					} else if (!isEmpty) {
						umiSeries.setChartRecordSequence(mergeSequences(umiSeries.getRecords(), aggregated));
					}
				}

				// don't keep series for all measures
				if (!u.fetchAllAttachedDynamicMeasures()) {
					umiSeries.getChildren().clear();
				}
			} else if (series.getSource() instanceof BusinessTransactionChartSource) {
				// The cast assumes every series with a business transaction source is a
				// BusinessTransactionChartSeries.
				BusinessTransactionChartSeries btSeries = (BusinessTransactionChartSeries) series;
				splitSeries(btSeries.getMeasureSeries(), filterConfig, false);
				splitSeries(btSeries.getViolationSeriesMap().values(), filterConfig, false);
			}
		}
	}

	/**
	 * Returns true at the first active criterion. An empty criteria list yields false. The exact
	 * class comparison skips only TimeframeFilterCriterion itself, not subclasses of it.
	 */
	private boolean hasActiveFilter(FilterConfigInterface filterConfig) {
		for (AbstractFilterCriterion crit : (Collection<AbstractFilterCriterion>) (Collection) filterConfig.getAllCriteria()) {
			if (crit.getClass() == TimeframeFilterCriterion.class) {
				continue;
			}
			if (crit.isActive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Acts only for the two business transaction count metrics: from the given list it removes
	 * children whose tags consist of exactly one entry, "Profile Name".
	 */
	private void removeProfileOnlySeries(ChartSeries series, List<ChartSeries<Double>> children) {
		String metricKeyId = ((UmiChartSource) series.getSource()).getLightweightUniqueMeasureIdentifier().getMetricKeyId();
		if ("Business Transaction Measure Count".equals(metricKeyId) || "Non Business Transaction Measure Count".equals(metricKeyId)) {
			Iterator<ChartSeries<Double>> it = children.iterator();
			for (; it.hasNext(); ) {
				ChartSeries<Double> child = it.next();
				ChartSource source = child.getSource();
				if (source instanceof UmiChartSource) {
					Map<String, Object> tags = ((UmiChartSource) source).getLightweightUniqueMeasureIdentifier().getTags();
					if (tags != null && tags.size() == 1 && tags.containsKey("Profile Name")) {
						it.remove();
					}
				}
			}
		}
	}

	/**
	 * Checks if a UMI represents a 'plain' measure value.
	 * A plain measure aggregation is not of percentile aggregation type, is not dynamic and does not have a dynatrace-system-performance
	 * or an availability measure as metric group. Monitor measures are always plain.
	 * @param source The chart source representing the umi
	 * @return <code>true</code> if the measure is plain, <code>false</code> otherwise
	 */
	private boolean isPlainMeasure(final UmiChartSource source) {
		if (source.getMeasureType().equals(MeasureType.MonitorMeasure))
			return true;

		final Aggregation aggregation = source.getAggregationType().getAggregation();
		// isAggregation is true only for the two percentile aggregations, Pct and Pct100.
		final boolean isAggregation = (Aggregation.Pct == aggregation || Aggregation.Pct100 == aggregation);
		boolean isSP = false;
		boolean isAvailability = false;
		final String mgId = source.getLightweightUniqueMeasureIdentifier().getMetricGroupKeyId();
		if ("dynaTrace System Performance".equals(mgId)) {
			isSP = true;
		}
		if ("Availability".equals(mgId)) {
			isAvailability = true;
		}
		boolean isDynamicMeasure = source.getLightweightUniqueMeasureIdentifier().isDynamicMeasure() ||
				source.getLightweightUniqueMeasureIdentifier().isDynamicMonitorMeasure();

		return !isAggregation && !isSP && !isAvailability && !isDynamicMeasure;
	}

	/**
	 * Builds a record map keyed by x, inserting updates after base so updates win on equal
	 * timestamps. Example: base at x=1,2 and updates at x=2,3 give x=1 from base, and x=2 and x=3
	 * from updates.
	 */
	private ChartRecordSequence<Double> mergeSequences(ChartRecordSequence<Double> base, ChartRecordSequence<Double> updates) {
		Map<Long, ChartRecord<Double>> merge = New.HashMap(Math.max(base.size(), updates.size()));
		for (ChartRecord<Double> rec : base.getAll()) {
			merge.put(rec.getX(), rec);
		}
		for (ChartRecord<Double> rec : updates.getAll()) {
			merge.put(rec.getX(), rec);
		}

		DefaultChartRecordSequence<Double> result = new DefaultChartRecordSequence<Double>();
		result.getAll().addAll(merge.values());
		// Sorting is needed because the HashMap returns its values in no defined order.
		result.sort();
		return result;
	}

	/**
	 * @param tag    tag to be retrieved from the UmiChartSource
	 * @param source chart source to read the tag from
	 * @return null if the source contains no value for the specified tag
	 */
	private String getTagValue(String tag, UmiChartSource source) {
		// Non-string tag values are turned into text with toString so they can serve as grouping
		// keys.
		Object value = source.getTag(tag);
		return value != null ? value.toString() : null;
	}

	/**
	 * A null or empty dimension or value does nothing. AgentGroup is checked by its own if, apart
	 * from the else-if chain over the other dimensions.
	 */
	private void applyGroupingTag(final UmiChartSource groupSource, final String dimension, final String value) {
		if (TextUtils.isNullOrEmpty(dimension) || TextUtils.isNullOrEmpty(value)) {
			return;
		}
		if ("AgentGroup".equals(dimension)) {
			groupSource.getDisplayAgentInfo().putSourceInfo(SourceInfo.AgentGroup, value);
		}
		if ("Application".equals(dimension)) {
			groupSource.getLightweightUniqueMeasureIdentifier().setApplication(value);
		} else if ("AgentOrMonitor".equals(dimension)) {
			if (value != null) {
				// With a limit of 2, "a@b@c" yields name "a" and host "b@c"; a value without '@'
				// gives one element and sets nothing.
				String[] agentIdentifier = atPattern.split(value, 2);
				if (agentIdentifier.length == 2) {
					final String agentName = agentIdentifier[0];
					final String agentHost = agentIdentifier[1];
					groupSource.getLightweightUniqueMeasureIdentifier().setAgentName(agentName);
					groupSource.getLightweightUniqueMeasureIdentifier().setAgentHost(agentHost);
					groupSource.getDisplayAgentInfo().putSourceInfo(SourceInfo.AgentName, agentName);
					groupSource.getDisplayAgentInfo().putSourceInfo(SourceInfo.AgentHost, agentHost);
				}
			}
		} else if ("AgentName".equals(dimension)) {
			groupSource.getLightweightUniqueMeasureIdentifier().setAgentName(value);
			groupSource.getDisplayAgentInfo().putSourceInfo(SourceInfo.AgentName, value);
		} else if ("AgentHost".equals(dimension)) {
			groupSource.getLightweightUniqueMeasureIdentifier().setAgentHost(value);
			groupSource.getDisplayAgentInfo().putSourceInfo(SourceInfo.AgentHost, value);
		}
	}


	/**
	 * Value key for a pair of nullable tag values; two nulls compare equal, so series lacking the
	 * same tags fall into the same group.
	 */
	private static class GroupingKey {
		private final String key1, key2;

		private GroupingKey(String key1, String key2) {
			this.key1 = key1;
			this.key2 = key2;
		}

		static GroupingKey of(String key1, String key2) {
			return new GroupingKey(key1, key2);
		}

		public String getKey1() {
			return key1;
		}

		public String getKey2() {
			return key2;
		}

		@Override
		public int hashCode() {
			// Uses the same fields and null handling as equals, as hashed map keys require.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((key1 == null) ? 0 : key1.hashCode());
			result = prime * result + ((key2 == null) ? 0 : key2.hashCode());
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
			GroupingKey other = (GroupingKey) obj;
			if (key1 == null) {
				if (other.key1 != null)
					return false;
			} else if (!key1.equals(other.key1))
				return false;
			if (key2 == null) {
				if (other.key2 != null)
					return false;
			} else if (!key2.equals(other.key2))
				return false;
			return true;
		}

	}

	/**
	 * Groups series by one or two grouping values.
	 * @param series       series containing the grouping parameters and new series.
	 * @param allSeries    all series.
	 * @return             a list of series; one series for each combination of group tag values.
	 */
	private List<ChartSeries<Double>> groupSeries(ChartSeries<Double> series, List<ChartSeries<Double>> allSeries) {
		UmiChartSource u = (UmiChartSource) series.getSource();
		String g1 = u.getGroupingCriterion1();
		String g2 = u.getGroupingCriterion2();

		//Assign each series to a pair of tagValues map to avoid multi-dimension array usage
		MultiMap<GroupingKey, ChartSeries<Double>> groups = MultiMap.createLinkedListMultiMap();
		for (ChartSeries<Double> s : allSeries) {
			UmiChartSource umi = (UmiChartSource) s.getSource();
			String tag1 = getTagValue(g1, umi), tag2 = getTagValue(g2, umi);
			// A monitor measure child with both tags null joins no group; for other measure types,
			// null/null forms its own group.
			if (u.getMeasureType().equals(MeasureType.MonitorMeasure) && (tag1 == null && tag2 == null)) {
				// in case of monitor measures, tag values can legitimately be null
			} else {
				groups.put(GroupingKey.of(tag1, tag2), s);
			}
		}

		// Conflict removal can empty a group; such a group still yields a grouped series, with an
		// empty aggregated sequence and no state set.
		if (u.getMetricKeyId().equals("Business Transaction Measure Count") || u.getMetricKeyId().equals("Non Business Transaction Measure Count")) {
			// remove conflicts between "only profile measures" and other group series
			removeProfileConflicts(g1, g2, groups);
		}

		List<ChartSeries<Double>> newSeries = New.ArrayList(groups.size());

		for (Map.Entry<GroupingKey, Collection<ChartSeries<Double>>> e : groups.entrySet()) {
			Collection<ChartSeries<Double>> group = e.getValue();
			GroupingKey key = e.getKey();
			LightweightUniqueMeasureIdentifier lwumi = null;
			UmiChartSource groupedURS = null;
			// Each group gets its own clone of the parent source, so changing agent, tags, state
			// and display info does not touch the parent or other groups.
			groupedURS = u.clone();
			lwumi = groupedURS.getLightweightUniqueMeasureIdentifier();
			DefaultChartSeries<Double> groupedSeries = new DefaultChartSeries<Double>(groupedURS);
			groupedSeries.setParent(series);
			// The parent series is passed because its source supplies the aggregation type used
			// for every group.
			groupedSeries.setChartRecordSequence(buildAggregatedSequence(series, group));
			groupedSeries.setThresholds(series.getThresholds());
			// A baseline is adopted only when the group holds exactly one series; merged groups
			// get none.
			if (group.size() == 1) { // for single value copy baseline from this series
				groupedSeries.setBaseLineChartingMeasurements(e.getValue().iterator().next().getBaselineMeasurements());
			}

			// reset the agent identity; the grouping tags set it again where they apply
			lwumi.setAgentName("-");
			lwumi.setAgentHost("-");
			// Criterion 1 is applied before criterion 2, so if both set the same field the
			// criterion-2 value remains.
			applyGroupingTag(groupedURS, g1, key.getKey1());
			applyGroupingTag(groupedURS, g2, key.getKey2());

			// Collects only the values of the two grouping tags from the group members; tags
			// already on the clone are added on top later and override these.
			Map<String, Object> groupingTags = New.HashMap();
			Set<ChartSourceState> states = New.HashSet(group.size());

			// A hash-set multimap collapses equal values, so one value under a key means every
			// member that reported that key agreed.
			MultiMap<SourceInfo, String> mergedInfo = MultiMap.createDefaultHashSetMultiMap();
			for (ChartSeries<Double> s : group) {
				UmiChartSource uSource = (UmiChartSource) s.getSource();
				for (Map.Entry<SourceInfo, String> sourceInfo : uSource.getDisplayAgentInfo().getData().entrySet()) {
					mergedInfo.put(sourceInfo.getKey(), sourceInfo.getValue());
				}

				Map<String, Object> tags = uSource.getTags();
				if (tags != null) {
					for (Map.Entry<String, Object> tag : tags.entrySet()) {
						if (tag.getKey().equals(g1) || tag.getKey().equals(g2)) {
							groupingTags.put(tag.getKey(), tag.getValue());
						}
					}
				}
				states.add(uSource.getState());
			}

			// adopt the chart source state only if states of all series in the group are equal,
			// otherwise the state is undefined.
			if (states.size() == 1) {
				groupedURS.setState(states.iterator().next());
			}

			if (lwumi.getTags() != null) {
				// The clone's own tags take precedence over the collected grouping tags for the
				// same key.
				groupingTags.putAll(lwumi.getTags());
			}
			lwumi.setTags(groupingTags);

			// agent info from previous identification is overwritten with the agent name from grouping
			if (!mergedInfo.isEmpty()) {
				// The fresh info object also drops any entries that applyGroupingTag stored above.
				// A key is kept only when all reporting members give one distinct value, with
				// baseline alerting state as the exception.
				groupedURS.setDisplayAgentInfo(new DisplaySourceInfo());
				for (Iterator<Map.Entry<SourceInfo, Collection<String>>> it = mergedInfo.iterator(); it.hasNext(); ) {
					Map.Entry<SourceInfo, Collection<String>> sourceInfo = (it.next());
					// When a single state is present, both branches store the same value, which is
					// harmless.
					if (sourceInfo.getKey() == SourceInfo.BaselineAlertingState && sourceInfo.getValue().size() >= 1) {
						// for Baseline Alerting charts the first state is taken even if they differ
						groupedURS.getDisplayAgentInfo().putSourceInfo(sourceInfo.getKey(), sourceInfo.getValue().iterator().next());
					}
					if (sourceInfo.getValue().size() == 1) {
						groupedURS.getDisplayAgentInfo().putSourceInfo(sourceInfo.getKey(), sourceInfo.getValue().iterator().next());
					}
				}
			}
			newSeries.add(groupedSeries);
		}
		return newSeries;
	}

	/**
	 * The decision depends only on g1 and g2, so every group is filtered by the same rule. It
	 * mutates the group collections in place.
	 */
	private void removeProfileConflicts(String g1, String g2, MultiMap<GroupingKey, ChartSeries<Double>> groups) {
		for (Map.Entry<GroupingKey, Collection<ChartSeries<Double>>> e : groups.entrySet()) {
			Collection<ChartSeries<Double>> group = e.getValue();
			// Grouping by profile name alone drops series tagged with both a BT name and a profile
			// name. Any other grouping drops profile-tagged series that lack a BT name or a topic.
			if (("Profile Name".equals(g1) && g2 == null) || ("Profile Name".equals(g2) && g1 == null)) {
				Iterator<ChartSeries<Double>> it = group.iterator();
				while (it.hasNext()) {
					UmiChartSource umi = (UmiChartSource) it.next().getSource();
					if (umi.getTag("BT Name") != null && umi.getTag("Profile Name") != null) {
						it.remove(); // remove every series who belongs to a concrete BT
					}
				}
			} else {
				Iterator<ChartSeries<Double>> it = group.iterator();
				while (it.hasNext()) {
					UmiChartSource umi = (UmiChartSource) it.next().getSource();
					if (umi.getTag("Profile Name") != null && (umi.getTag("BT Name") == null || umi.getTag("Topic") == null)) {
						it.remove(); // remove every series that belongs to a profile
					}
				}
			}
		}
	}


	/**
	 * A TreeMap makes the per-timestamp aggregation run in ascending timestamp order.
	 */
	private static final MapFactory<Long, ChartRecord<Double>> treeMapFactory = new MapFactory<Long, ChartRecord<Double>>() {
		@Override
		public Map<Long, Collection<ChartRecord<Double>>> createMap() {
			return New.TreeMap();
		}
	};

	/**
	 * A list per timestamp keeps every record at that timestamp, including records from different
	 * series with equal values.
	 */
	private static final ValueCollectionFactory<Long, ChartRecord<Double>> linkedListFactory = new ValueCollectionFactory<Long, ChartRecord<Double>>() {
		@Override
		public Collection<ChartRecord<Double>> createValueCollection(Long ignore) {
			return New.LinkedList();
		}
	};

	/**
	 * With one input, its records are returned as is, without aggregation; with no input, an empty
	 * sequence is returned.
	 */
	private ChartRecordSequence<Double> buildAggregatedSequence(ChartSeries<Double> seriesWithAggregationType, Collection<ChartSeries<Double>> inputSeries) {
		if (inputSeries.size() == 1) {
			return inputSeries.iterator().next().getRecords();
		}

		DefaultChartRecordSequence<Double> result = new DefaultChartRecordSequence<Double>();
		if (inputSeries.size() > 0) {
			// Collects the records of all input series by x so that each timestamp is aggregated
			// once.
			MultiMap<Long, ChartRecord<Double>> timestamps = MultiMap.create(treeMapFactory, linkedListFactory);
			for (ChartSeries<Double> s : inputSeries) {
				for (ChartRecord<Double> r : s.getRecords().getAll()) {
					timestamps.put(r.getX(), r);
				}
			}
			UmiChartSource source = (UmiChartSource) seriesWithAggregationType.getSource();
			for (Map.Entry<Long, Collection<ChartRecord<Double>>> e : timestamps.entrySet()) {
				Long x = e.getKey();
				ChartRecord<Double> nr = null;
				double min = Double.POSITIVE_INFINITY;
				double max = Double.NEGATIVE_INFINITY;
				double sum = 0;
				long count = 0;
				int defaultIdx = 0;
				boolean hasStatRecord = false;
				double y = Double.NaN;
				switch (source.getAggregationType().getAggregation()) {
					case Pct:
					case Pct100:
						// For percentile aggregations the median of all records at the timestamp
						// is used; hasStatRecord stays false, so a plain record holding the median
						// is produced.
						double val = ChartSeriesUtils.computeMedian(e.getValue());
						y = min = max = sum = val;
						break;
					default:
						// only count from statistical records gets summed up
						for (ChartRecord<Double> rec : e.getValue()) {
							if (rec instanceof StatisticalChartRecord) {
								StatisticalChartRecord sRec = (StatisticalChartRecord) rec;
								min = Math.min(sRec.getMin(), min);
								max = Math.max(sRec.getMax(), max);
								sum += sRec.getSum();
								count += sRec.getCount();
								defaultIdx = sRec.getDefaultIdx();
								hasStatRecord = true;
							}
						}
						if (!hasStatRecord) {
							// With no statistical record, the configured aggregation is applied
							// over an unbounded timeframe to the records at this timestamp.
							y = ChartSeriesUtils.getValueForAggregationType(source.getAggregationType(), e.getValue(), Timeframes.createCustom(0L, Long.MAX_VALUE), 0, true);
						}
				}
				if (hasStatRecord) {
					// The mean is the total sum over the total count. Example: (sum 10, count 2)
					// and (sum 6, count 1) give 16/3, about 5.33. Math.max avoids dividing by a
					// zero count.
					nr = new StatisticalChartRecord(x, sum / Math.max(1, count), min, max, sum, count, defaultIdx);
				} else {
					nr = new DefaultChartRecord<Double>(x, y);
				}
				result.addChartRecord(nr, false);
			}
		}
		return result;
	}

}

/*
 * Builds a percentage series for a rate measure by dividing, x value by x value, the chart series
 * of its dividend measure by the series of its divisor measure. getRequiredSourceUmis names the
 * two source measures from the RateMeasure behind the requested UMI. The caller fetches their
 * series and passes them to createResultSeries, which finds them again by measure reference. The
 * parent records are divided first. Then each divisor child is paired with the dividend child of
 * the same application, agent and tags through a nested index, and each pair yields a child of the
 * result, using the statistic named by the requested source's aggregation.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.RateMeasure;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.MiniMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RateOfflineProcessingHandler implements OfflineChartProcessingHandler {
	/**
	 * Names the debug flag that debugLogger below is tied to; every debugLogFormat call in this
	 * class goes through that logger.
	 */
	final static String DEBUG_HANDLER_CLASS_NAME = "com.dynatrace.diagnostics.server.shared.chartprocessing.DebugRateOfflineProcessingHandler";
	private final static DebugLogger debugLogger = DebugLogger.useLoggerOfThisClass().addDebugPrefixToAllLogOutput()
			.logIfAnyDebugFlagIsActive(DEBUG_HANDLER_CLASS_NAME);

	/**
	 * Created per instance from getClass(), so a subclass logs under its own class name rather
	 * than this one.
	 */
	protected Logger log = Logger.getLogger(getClass().getName());

	@Override
	public List<UniqueMeasureIdentifierInterface> getRequiredSourceUmis(UniqueMeasureIdentifierInterface requestedUmi) {
		debugLogger.debugLogFormat(Level.INFO, "getRequiredSourceUmis(): requestedUmi=%s", requestedUmi);

		MeasureReferenceInterface<?> mr = requestedUmi.getMeasureReference();

		// A UMI without a measure reference, or whose reference has no data object, needs no
		// sources, so an empty list is returned instead of failing.
		if (mr == null) {
			return Collections.emptyList();
		}

		// The data object must be a RateMeasure; any other type fails this cast with a
		// ClassCastException.
		RateMeasure rm = (RateMeasure) mr.getDataObjectReadOnly();

		if (rm == null) {
			return Collections.emptyList();
		}

		List<UniqueMeasureIdentifierInterface> result = new ArrayList<UniqueMeasureIdentifierInterface>();

		// Both source UMIs keep the system id of the requested UMI, and the list always holds the
		// dividend first and the divisor second.
		result.add(new UniqueMeasureIdentifier(requestedUmi.getSystemId(), rm.getDividend()));
		result.add(new UniqueMeasureIdentifier(requestedUmi.getSystemId(), rm.getDivisor()));

		return result;
	}

	/**
	 * Unlike getRequiredSourceUmis this has no null handling beyond asserts: it expects a
	 * RateMeasure data object, so a missing data object fails with a NullPointerException.
	 */
	private static MeasureReferenceInterface<?> getDividendReference(MeasureReferenceInterface<?> measureRef) {
		assert measureRef != null;
		RateMeasure rateMeasure = (RateMeasure) measureRef.getDataObjectReadOnly();
		MeasureReferenceInterface<?> r = rateMeasure.getDividend();
		assert r != null;
		return r;
	}

	/**
	 * Mirror of getDividendReference for the divisor side, with the same assumptions.
	 */
	private static MeasureReferenceInterface<?> getDivisorReference(MeasureReferenceInterface<?> measureRef) {
		assert measureRef != null;
		RateMeasure rateMeasure = (RateMeasure) measureRef.getDataObjectReadOnly();
		MeasureReferenceInterface<?> r = rateMeasure.getDivisor();
		assert r != null;
		return r;
	}

	@Override
	public ChartSeries<Double> createResultSeries(Map<UniqueMeasureIdentifierInterface, ChartSeries<?>> aggregatedSourceSeries,
			UmiChartSource requestedSource, UniqueMeasureIdentifierInterface requestedUmi) {
		debugLogger.debugLogFormat(Level.INFO, "createResultSeries(): requestedSource=%s", requestedSource);

		// A null map or one with more than two entries yields null; an empty map passes this check
		// but returns null below, since neither series is found.
		if (aggregatedSourceSeries != null && aggregatedSourceSeries.size() <= 2) {

			// One entry is enough only when dividend and divisor share the same measure reference,
			// so that the single key is matched as both.
			assert aggregatedSourceSeries.size() == 1 || aggregatedSourceSeries.size() == 2;

			DefaultChartSeries<Double> result = new DefaultChartSeries<Double>(requestedSource);

			debugLogger.debugLogFormat(Level.INFO, "aggregatedSourceSeries.size()=%s", aggregatedSourceSeries.size());
			// The references are read again from the rate measure so that keys of the source map
			// are matched by measure reference rather than by position.
			MeasureReferenceInterface<?> dividendRef = getDividendReference(requestedUmi.getMeasureReference());
			MeasureReferenceInterface<?> divisorRef = getDivisorReference(requestedUmi.getMeasureReference());

			ChartSeries<Double> dividendSeries = null;
			ChartSeries<Double> divisorSeries = null;

			for (UniqueMeasureIdentifierInterface umi : aggregatedSourceSeries.keySet()) {
				MeasureReferenceInterface<?> current = umi.getMeasureReference();

				// Both checks run for every key, so a key equal to both references fills both
				// series; if several keys match one reference, the last one visited wins.
				if (current.equals(dividendRef)) {
					dividendSeries = (ChartSeries<Double>) aggregatedSourceSeries.get(umi);
				}

				if (current.equals(divisorRef)) {
					divisorSeries = (ChartSeries<Double>) aggregatedSourceSeries.get(umi);
				}
			}

			// With assertions enabled a missing side fails here; otherwise null is returned rather
			// than a partial series.
			if (dividendSeries == null || divisorSeries == null) {
				assert false;
				return null;
			}

			ChartRecordSequence<Double> parentRecordSequence = createRecordSequence2(dividendSeries, divisorSeries, requestedSource
					.getAggregationType().getAggregation());
			result.setChartRecordSequence(parentRecordSequence);

			// Children are paired only when both sides have them; otherwise the result holds just
			// the parent sequence.
			if (dividendSeries.hasChildren() && divisorSeries.hasChildren()) {

				// index children of dividend series by their identifier
				Map<String, Map<String, Map<Map<String, Object>, ChartSeries<Double>>>> indexed = indexChildrenByIdentifier(dividendSeries);

				// foreach child series of "divisorSeries" search for a corresponding child series of "dividendSeries" and
				// compute child series of result
				for (ChartSeries<Double> divisorChild : divisorSeries.getChildren()) {
					// Children whose source is not a UmiChartSource have no identifier to match on
					// and add nothing to the result.
					if (divisorChild.getSource() instanceof UmiChartSource) {
						// find child of dividend

						LightweightUniqueMeasureIdentifier lwumi = getLightweightIdentifier(divisorChild);
						// Looked up by application key, agent key and tags in the index built from
						// the dividend children; a divisor child without a partner is dropped.
						ChartSeries<Double> dividendChild = findMatchingChild(indexed, lwumi);

						if (dividendChild != null) {
							assert identifiersMatch(lwumi, getLightweightIdentifier(dividendChild));

							// compute chart record sequence
							ChartRecordSequence<Double> recordSequence = createRecordSequence2(dividendChild, divisorChild, requestedSource
									.getAggregationType().getAggregation());
							// create source
							UmiChartSource source = requestedSource.clone();

							// copy identifier infos of the divisor child source
							source.getLightweightUniqueMeasureIdentifier().setAgentHost(lwumi.getAgentHost());
							// Together with the host above and the application and tags below,
							// these make the child source identify the divisor child instead of
							// the parent request.
							source.getLightweightUniqueMeasureIdentifier().setAgentName(lwumi.getAgentName());
							source.getLightweightUniqueMeasureIdentifier().setApplication(lwumi.getApplication());

							source.getLightweightUniqueMeasureIdentifier().setTags(lwumi.getTags());

							source.setFetchAllAttachedDynamicMeasures(false);

							// merge infos from requestedSource and divisorChild source
							try {
								// Entries of the divisor child's display info are put into a clone
								// of the requested source's display info, after the requested
								// source's own entries.
								DisplaySourceInfo info = requestedSource.getDisplayAgentInfo().clone();

								for (Map.Entry<DisplaySourceInfo.SourceInfo, String> e : ((UmiChartSource) divisorChild.getSource())
										.getDisplayAgentInfo().getData().entrySet()) {
									info.putSourceInfo(e.getKey(), e.getValue());
								}
								source.setDisplayAgentInfo(info);
							} catch (CloneNotSupportedException e) {
								// If cloning fails the display info is not replaced and only a
								// warning is logged; the child series is still built and added.
								log.log(Level.WARNING, "error cloning DisplaySourceInfo", e);
							}

							ChartSeries<Double> resultSeries = new DefaultChartSeries<Double>(source);
							resultSeries.setChartRecordSequence(recordSequence);
							// The link is set both ways: the child points to result, and result
							// lists the child.
							resultSeries.setParent(result);

							result.addChild(resultSeries);
						} else {
							// This assertion always holds: dividendChild is null here,
							// getLightweightIdentifier returns null for it, and identifiersMatch
							// is false whenever either side is null.
							assert !identifiersMatch(lwumi, getLightweightIdentifier(dividendChild));
						}
					}
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Returns null for a null series; a non-null series must have a UmiChartSource or the cast
	 * fails.
	 */
	private static LightweightUniqueMeasureIdentifier getLightweightIdentifier(ChartSeries<Double> series) {
		LightweightUniqueMeasureIdentifier result = null;

		if (series != null) {
			result = ((UmiChartSource) series.getSource()).getLightweightUniqueMeasureIdentifier();
		}

		return result;
	}

	/**
	 * Builds a three-level index from application key to agent key to tags to child series over
	 * the children that have a UmiChartSource; findMatchingChild reads it with the same keys.
	 */
	private Map<String, Map<String, Map<Map<String, Object>, ChartSeries<Double>>>> indexChildrenByIdentifier(
			ChartSeries<Double> series) {
		Map<String, Map<String, Map<Map<String, Object>, ChartSeries<Double>>>> result = new HashMap<String, Map<String, Map<Map<String, Object>, ChartSeries<Double>>>>();

		for (ChartSeries<Double> c : series.getChildren()) {
			if (c.getSource() instanceof UmiChartSource) {
				LightweightUniqueMeasureIdentifier lumi = ((UmiChartSource) c.getSource()).getLightweightUniqueMeasureIdentifier();

				String appKey = getApplicationKey(lumi);
				Map<String, Map<Map<String, Object>, ChartSeries<Double>>> appMap = result.get(appKey);

				if (appMap == null) {
					appMap = new HashMap<String, Map<Map<String, Object>, ChartSeries<Double>>>();
					result.put(appKey, appMap);
				}

				String agentKey = getAgentKey(lumi);
				Map<Map<String, Object>, ChartSeries<Double>> agentMap = appMap.get(agentKey);

				if (agentMap == null) {
					agentMap = new HashMap<Map<String, Object>, ChartSeries<Double>>();
					appMap.put(agentKey, agentMap);
				}

				// Null tags are replaced by an empty MiniMap, as findMatchingChild does, so both
				// sides form the tag key the same way.
				Map<String, Object> tagsKey = lumi.getTags();
				if (tagsKey == null) {
					tagsKey = new MiniMap<String, Object>();
				}

				// Children with the same application, agent and tags overwrite each other; the
				// last one in getChildren() order stays.
				agentMap.put(tagsKey, c);
			}
		}

		return result;
	}

	private ChartSeries<Double> findMatchingChild(Map<String, Map<String, Map<Map<String, Object>, ChartSeries<Double>>>> m,
			LightweightUniqueMeasureIdentifier lumi) {
		// Each level returns null as soon as its key is absent, so a miss at any level yields
		// null.
		Map<String, Map<Map<String, Object>, ChartSeries<Double>>> appMap = m.get(getApplicationKey(lumi));

		if (appMap != null) {

			Map<Map<String, Object>, ChartSeries<Double>> agentMap = appMap.get(getAgentKey(lumi));

			if (agentMap != null) {
				Map<String, Object> tagsKey = lumi.getTags();
				if (tagsKey == null) {
					tagsKey = new MiniMap<String, Object>();
				}

				return agentMap.get(tagsKey);
			}
		}

		return null;
	}

	/**
	 * Two identifiers match only if both are non-null, their applications are equal (null only
	 * equals null), agent name and host match under stringsMatch, and tags match under tagsMatch;
	 * checking stops at the first mismatch.
	 */
	private static boolean identifiersMatch(LightweightUniqueMeasureIdentifier lumi1, LightweightUniqueMeasureIdentifier lumi2) {
		boolean result = lumi2 != null && lumi1 != null;

		if (result) {
			result = lumi2.getApplication() == null ? lumi1.getApplication() == null : lumi2.getApplication().equals(
					lumi1.getApplication());
		}
		if (result) {
			result = stringsMatch(lumi2.getAgentName(), lumi1.getAgentName());
		}
		if (result) {
			result = stringsMatch(lumi2.getAgentHost(), lumi1.getAgentHost());
		}
		if (result) {
			result = tagsMatch(lumi2.getTags(), lumi1.getTags());
		}

		return result;

	}

	/**
	 * Null matches only null, so a null map and an empty map do not match; otherwise Map.equals
	 * decides.
	 */
	static boolean tagsMatch(Map<String, Object> tags1, Map<String, Object> tags2) {
		boolean result = false;

		if (tags1 == null) {
			result = tags2 == null;
		} else {
			if (tags2 != null) {
				result = tags1.equals(tags2);
			}
		}

		return result;
	}

	static boolean stringsMatch(String s1, String s2) {
		boolean result; // null and empty string are treated as equal
		if (s1 == null) {
			result = s2 == null || s2.isEmpty();
		} else {
			if (s2 == null) {
				result = s1.isEmpty();
			} else {
				result = s1.equals(s2);
			}
		}

		return result;
	}

	private String getApplicationKey(LightweightUniqueMeasureIdentifier lumi) {
		String result = lumi.getApplication();

		if (result == null) {
			result = "_NoApp_";
		}

		return result;
	}

	private String getAgentKey(LightweightUniqueMeasureIdentifier lumi) {
		String agentName = lumi.getAgentName();
		String agentHost = lumi.getAgentHost();

		if (agentName == null || agentName.isEmpty()) {
			agentName = "-";
		}
		if (agentHost == null || agentHost.isEmpty()) {
			agentHost = "-";
		}

		return agentName + "@" + agentHost;
	}

	/**
	 * s1 is the dividend series and s2 the divisor; records are joined on their x value.
	 */
	private ChartRecordSequence<Double> createRecordSequence2(ChartSeries<Double> s1, ChartSeries<Double> s2,
			Aggregation aggregation) {

		debugLogger.debugLogFormat(Level.INFO, "createRecordSequence(): dividendSeries=%s, divisorSeries=%s, aggr=%s", s1, s2, aggregation);

		assert identifiersMatch(getLightweightIdentifier(s1), getLightweightIdentifier(s2));

		Map<Long, ChartRecord<Double>> map1 = toRecordMap(s1);
		Map<Long, ChartRecord<Double>> map2 = toRecordMap(s2);
		ChartRecordSequence<Double> result = new DefaultChartRecordSequence<Double>();

		// The result follows the divisor's x values: a divisor point with no dividend record at
		// that x becomes 0.0, and dividend points without a divisor point are dropped.
		for (Map.Entry<Long, ChartRecord<Double>> e : map2.entrySet()) {

			ChartRecord<Double> dividendRecord = map1.get(e.getKey());

			if (dividendRecord == null) {
				result.addChartRecord(new DefaultChartRecord<Double>(e.getKey(), 0.0), false);
			} else {
				// Both records are cast to StatisticalChartRecord, so both source series must hold
				// statistical records.
				double r = computeRatio((StatisticalChartRecord) dividendRecord, (StatisticalChartRecord) e.getValue(), aggregation);
				result.addChartRecord(new DefaultChartRecord<Double>(e.getKey(), r), false);
			}
		}

		// HashMap iteration has no order, so the records are sorted once all of them are added.
		result.sort();

		return result;
	}

	/**
	 * Takes the same statistic from both records and returns it as a percentage, e.g. Avg with
	 * dividend avg 5 and divisor avg 20 gives 100 * 5 / 20 = 25.0.
	 */
	private double computeRatio(StatisticalChartRecord dividendRecord, StatisticalChartRecord divisorRecord, Aggregation a) {
		double result = 0;

		double divisor = 0d;
		double dividend = 0d;

		switch (a) {
		case Avg:
			divisor = divisorRecord.getAvg();
			dividend = dividendRecord.getAvg();
			break;
		case Max:
			divisor = divisorRecord.getMax();
			dividend = dividendRecord.getMax();
			break;
		case Min:
			divisor = divisorRecord.getMin();
			dividend = dividendRecord.getMin();
			break;
		case Count:
			divisor = divisorRecord.getCount();
			dividend = dividendRecord.getCount();
			break;
		case Sum:
			divisor = divisorRecord.getSum();
			dividend = dividendRecord.getSum();
			break;
		// Other aggregations leave both values at 0, so the ratio is 0.
		default:
			break;
		}

		// A zero divisor yields 0 rather than infinity or NaN.
		if (divisor != 0) {
			result = 100 * dividend / divisor;
		}

		return result;
	}

	/**
	 * Keys records by x; if two records share an x, the later one in getAll() order replaces the
	 * earlier one.
	 */
	private Map<Long, ChartRecord<Double>> toRecordMap(ChartSeries<Double> series) {
		debugLogger.debugLogFormat(Level.INFO, "toMap(): series=%s, series", series);
		debugLogger.debugLogFormat(Level.INFO, "series.getRecords().size()=%s", series.getRecords().size());

		Map<Long, ChartRecord<Double>> result = new HashMap<Long, ChartRecord<Double>>();

		for (ChartRecord<Double> r : series.getRecords().getAll()) {
			debugLogger.debugLogFormat(Level.INFO, "record.getX()=%s, record=%s", r.getX(), r);
			result.put(r.getX(), r);
		}

		return result;
	}

	/**
	 * Checks whether the given collection contains a {@link UniqueMeasureIdentifierInterface} matching the given one
	 * based on application, agent name, agent host and tags.
	 * 
	 * @param lookFor UMI to find a match for.
	 * @return {@code lookFor} if a matching candidate was found, {@code null} otherwise.
	 */
	public static UniqueMeasureIdentifierInterface findMatch(UniqueMeasureIdentifierInterface lookFor,
			Collection<UniqueMeasureIdentifierInterface> candidates) {
		assert lookFor != null;
		assert candidates != null;

		UniqueMeasureIdentifierInterface result = null;

		// Compares by application, agent name, agent host and tags only; the loop stops at the
		// first matching candidate and returns lookFor itself, not that candidate.
		LightweightUniqueMeasureIdentifier lookForLumi = new LightweightUniqueMeasureIdentifier(lookFor);

		Iterator<UniqueMeasureIdentifierInterface> candidatesIter = candidates.iterator();

		while (result == null && candidatesIter.hasNext()) {
			LightweightUniqueMeasureIdentifier lumi = new LightweightUniqueMeasureIdentifier(candidatesIter.next());

			if (identifiersMatch(lookForLumi, lumi)) {
				result = lookFor;
			}
		}

		return result;
	}

	/**
	 * Wraps each entry in parentheses inside an outer pair, e.g. tags {a=1} give "((a=1))", while
	 * null or empty tags give "()".
	 */
	private static String tagsToString(Map<String, Object> tags) {
		StringBuilder result = new StringBuilder();

		result.append('(');

		if (tags != null) {
			for (Map.Entry<String, Object> e : tags.entrySet()) {
				result.append('(').append(e.getKey()).append('=').append(e.getValue()).append(')');
			}
		}

		result.append(')');

		return result.toString();
	}

	private static String formatIdentifier(String application, String agentName, String agentHost, Map<String, Object> tags) {
		return String.format("(%s, %s, %s, %s)", application, agentName, agentHost, tagsToString(tags));
	}

	private String describeIdentifier(LightweightUniqueMeasureIdentifier lumi) {
		return formatIdentifier(lumi.getApplication(), lumi.getAgentName(), lumi.getAgentHost(), lumi.getTags());
	}
}

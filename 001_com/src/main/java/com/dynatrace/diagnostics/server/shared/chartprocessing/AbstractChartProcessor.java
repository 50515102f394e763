/*
 * Answers three kinds of query from chart data: one aggregated value per measure, one value per
 * dynamic measure, and incident lists. Each query builds a chart request at 10-second resolution
 * in the JVM default time zone with a single source. It passes the request to getChartResponse and
 * works only on the first series of the response. For measure queries the source asks for all
 * attached dynamic measures, so the root series has one child per dynamic measure. Those children
 * can be pruned by tags, and records inside the timeframe are folded into one
 * DefaultTimeSeriesRecord. Incident queries use a single incident-rule source and unwrap the Y
 * value of each record.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/** abstract implementation that simplify access to statistical records */
public abstract class AbstractChartProcessor implements ChartProcessorInterface
{

	/**
	 * Fixed UUID with all 128 bits set (both halves are -1L), passed as the third constructor
	 * argument of every DefaultIncidentRuleChartSource built by fetchIncidentRecords.
	 */
	private static final UUID NIL_UUID = new UUID(-1L, -1L);

	/*
	 * Interface
	 */
	@Override
	public StatisticalRecord getValue(LightweightUniqueMeasureIdentifier lumi, SessionReference session,
			LocationIndependentTimeframe timeframe)
	{
		// Only the root series' own records are aggregated; child series for dynamic measures are
		// not read here.
		ChartSeries<Double> series = fetchSeries(lumi, session, timeframe, null, null, null);
		return aggregateRecords(series.getRecords().getAll(), timeframe);
	}

	@Override
	public Map<LightweightUniqueMeasureIdentifier, StatisticalRecord> getDynamicValues(LightweightUniqueMeasureIdentifier lumi,
			SessionReference session, LocationIndependentTimeframe timeframe)
	{
		// Delegates with no grouping criteria and null tags, so no child series is filtered out.
		return getDynamicValues(lumi, session, timeframe, null, null, null);
	}

	@Override
	public Map<LightweightUniqueMeasureIdentifier, StatisticalRecord> getDynamicValues(LightweightUniqueMeasureIdentifier lumi,
			SessionReference session, LocationIndependentTimeframe timeframe, String groupingCriterion1, String groupingCriterion2,
			Map<String, String> tags)
	{
		// After fetchSeries each remaining child is one dynamic measure, already pruned by tags,
		// and becomes one map entry.
		ChartSeries<Double> series = fetchSeries(lumi, session, timeframe, groupingCriterion1, groupingCriterion2, tags);
		List<ChartSeries<Double>> measureSeries = series.getChildren();
		Map<LightweightUniqueMeasureIdentifier, StatisticalRecord> result = New.HashMap();
		for (ChartSeries<Double> measure : measureSeries)
		{
			// The key is the child's own identifier, read by casting its source to UmiChartSource;
			// two children with equal identifiers leave only the later one in the map.
			result.put(((UmiChartSource) measure.getSource()).getLightweightUniqueMeasureIdentifier(), aggregateRecords(measure
					.getRecords().getAll(), timeframe));
		}
		return result;
	}

	/*
	 * Implementation
	 */
	private ChartSeries<Double> fetchSeries(LightweightUniqueMeasureIdentifier lumi, SessionReference session,
			LocationIndependentTimeframe timeframe, String groupingCriterion1, String groupingCriterion2, Map<String, String> tags)
	{
		// The cast of the first response series to Double values depends on this request carrying
		// exactly one measure source.
		DefaultChartRequest request = new DefaultChartRequest();
		request.setChartResolution(ChartResolutions.CHART_RESOLUTION_10S);
		request.setTimeZone(TimeZone.getDefault());
		request.setTimeframe(timeframe);
		request.setSources(Collections.singletonList(createSource(lumi, session, groupingCriterion1, groupingCriterion2)));
		ServerChartResponse response = getChartResponse(request);
		@SuppressWarnings("unchecked")
		ChartSeries<Double> result = (ChartSeries<Double>) response.getChartSeries().get(0);
		// Removes children from the returned series itself, so callers see only children that
		// match every tag.
		filterChildren(tags, result);
		return result;
	}

	/**
	 * removes all children from the given root series if they do not have the given tags
	 * 
	 * @param tags
	 *            Tags that the children must have
	 * @param root
	 *            The root series, will be changed when children get removed
	 */
	@SuppressWarnings("unchecked")
	private void filterChildren(Map<String, String> tags, ChartSeries root)
	{
		// Null or empty tags mean no filtering, and a series without children has nothing to
		// remove.
		if ((tags == null) || tags.isEmpty() || !root.hasChildren())
		{
			return;
		}
		Set<Entry<String, String>> entrySet = tags.entrySet();
		// An explicit Iterator lets children be removed during the loop; for example, tags {a=1,
		// b=2} against child tags {a=1, b=3} remove the child when b is checked.
		for (Iterator<ChartSeries> iterator = root.getChildren().iterator(); iterator.hasNext();)
		{
			ChartSeries child = iterator.next();
			UmiChartSource childSource = (UmiChartSource) child.getSource();
			for (Entry<String, String> entry : entrySet)
			{
				Object childTagValue = childSource.getTag(entry.getKey());
				if (!CompareUtils.areEqual(entry.getValue(), childTagValue))
				{
					iterator.remove();
					// Leaves the tag loop right after removal, since a second iterator.remove()
					// for the same element would throw IllegalStateException.
					break;
				}
			}
		}
	}

	/**
	 * return the aggregated statistical record of the given records within the timeframe, a zeroed record if no
	 * record contributes a count
	 * 
	 * @param records
	 *            the chart records
	 * @param timeframe
	 *            the timeframe the records must lie in
	 * @return the aggregated statistical record
	 */
	private StatisticalRecord aggregateRecords(List<ChartRecord<Double>> records, LocationIndependentTimeframe timeframe)
	{

		// min starts at the largest float and max at its negative, so the first counted record
		// replaces both; all sums are kept as float.
		int cnt = 0;
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE, sum = 0f;
		long lastTS = 0;

		for (int i = 0; i < records.size(); i++)
		{
			ChartRecord<Double> r = records.get(i);
			// The start is inclusive and the end exclusive, so a record at exactly getEndTime() is
			// ignored.
			if (r.getX() >= timeframe.getStartTime() && r.getX() < timeframe.getEndTime())
			{
				// A record that is not a StatisticalChartRecord passes the time check but adds
				// nothing to count, min, max or sum.
				if (r instanceof StatisticalChartRecord)
				{
					StatisticalChartRecord sr = (StatisticalChartRecord) r;

					cnt += sr.getCount();
					min = (float) Math.min(min, sr.getMin());
					max = (float) Math.max(max, sr.getMax());
					sum += sr.getSum();
				}
				// lastTS is set only when the list's final record lies inside the timeframe;
				// otherwise it stays 0.
				if (i == records.size() - 1)
				{
					lastTS = r.getX();
				}
			}
		}
		// With nothing counted, min and max still hold their starting extremes, so a zeroed record
		// with timestamp 0 is returned instead; in-range records that all have count 0 also end
		// here.
		if (cnt == 0)
		{
			return new DefaultTimeSeriesRecord(0f, 0f, 0f, 0, 0);
		}
		// Example: in-range records (count 2, min 1, max 4, sum 6) and a last one (count 1, min 3,
		// max 9, sum 9) give min 1, max 9, sum 15, count 3 and the last record's x.
		return new DefaultTimeSeriesRecord(min, max, sum, cnt, lastTS);

	}

	@SuppressWarnings("rawtypes")
	private ChartSource createSource(LightweightUniqueMeasureIdentifier lumi, SessionReference session, String groupingCriterion1,
			String groupingCriterion2)
	{
		// The identifier's system id must equal the session's unique id; a null system id on the
		// identifier also fails this check and throws.
		if (!(session.getUniqueSessionId().equals(lumi.getSystemId())))
		{
			throw new IllegalArgumentException("'systemid' of 'lumi' does not match 'session'");
		}
		// The source is built with count unit, 10s display rate and COUNT aggregation. The
		// fetch-all-dynamic-measures flag set below asks for the child series that
		// getDynamicValues walks.
		UmiChartSource result = new UmiChartSource(lumi, lumi.getKeyId(), RgbColors.BLACK, Unit.count, DisplayRates.RATE_10S, false,
				AggregationTypes.COUNT, session, MeasureType.Measure);
		result.setGroupingCriterion1(groupingCriterion1);
		result.setGroupingCriterion2(groupingCriterion2);
		result.setFetchAllAttachedDynamicMeasures(true);
		return result;
	}

	@Override
	public List<IncidentRecord> getIncidents(SessionReference session, String ruleConfig, LocationIndependentTimeframe timeframe)
	{
		// The result keeps the records' order in the series, one IncidentRecord per chart record.
		List<ChartRecord<IncidentRecord>> incidentRecords = fetchIncidentRecords(session, ruleConfig, timeframe);
		List<IncidentRecord> result = New.ArrayList(incidentRecords.size());
		for (ChartRecord<IncidentRecord> incidentRecord : incidentRecords)
		{
			result.add(incidentRecord.getY());
		}
		return result;
	}

	/** returns last incident or null if there is no */
	public IncidentRecord getLatestIncident(SessionReference session, String ruleConfig, LocationIndependentTimeframe timeframe)
	{
		List<ChartRecord<IncidentRecord>> incidentRecords = fetchIncidentRecords(session, ruleConfig, timeframe);
		// The record at the end of the series order is taken as the latest; an empty series gives
		// null.
		if (incidentRecords.size() > 0)
		{
			return incidentRecords.get(incidentRecords.size() - 1).getY();
		}
		return null;
	}

	/**
	 * Fetches the incident records for the given timeframe
	 */
	@SuppressWarnings("unchecked")
	private List<ChartRecord<IncidentRecord>> fetchIncidentRecords(SessionReference session, String ruleConfig,
			LocationIndependentTimeframe timeframe)
	{

		// The request is set up like fetchSeries, but its single source is an incident-rule source
		// built from the rule config name, with null as the second RuleConfigReference argument.
		DefaultChartRequest request = new DefaultChartRequest();
		request.setChartResolution(ChartResolutions.CHART_RESOLUTION_10S);
		request.setTimeZone(TimeZone.getDefault());
		request.setTimeframe(timeframe);
		List<ChartSource> sources = New.ArrayList(1);
		sources.add(new DefaultIncidentRuleChartSource(new RuleConfigReference(ruleConfig, null), session, NIL_UUID));
		request.setSources(sources);

		ServerChartResponse response = getChartResponse(request);

		@SuppressWarnings("unchecked")
		ChartSeries<IncidentRecord> series = (ChartSeries<IncidentRecord>) response.getChartSeries().get(0);
		return series.getRecords().getAll();

	}
}

/*
 * Runs DefaultChartProcessor against two dynamic proxies: a measure provider that knows one CPU
 * measure and its two host measures, and a time series provider that serves records from the
 * stored map, filtered to the requested time range. One test charts the CPU measure at one-minute
 * resolution and checks count, min, max, sum and average per bucket. The other asks for dynamic
 * values and checks one aggregated record per host measure. Each test fills stored before calling
 * processor(), and the proxies read the map only when the processor calls them.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.timeseries.DefaultStatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.interfaces.MeasureProvider;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.ui.RgbColors;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Chart processing over time series records that a test provider hands out.
 */
class DefaultChartProcessorTest {

	private static final String SYSTEM = "profile1";
	/** a full minute, so the 1min buckets start here */
	private static final long T0 = 1_700_000_040_000L;

	/**
	 * The base measure has no host; the two host measures below are what the measure provider
	 * proxy attaches to it as dynamic measures.
	 */
	private final UniqueMeasureIdentifierInterface cpu = umi("CPU", "");
	private final UniqueMeasureIdentifierInterface cpuHostA = umi("CPU@hostA", "hostA");
	private final UniqueMeasureIdentifierInterface cpuHostB = umi("CPU@hostB", "hostB");
	/**
	 * Records per measure that the time series proxy serves; JUnit creates a new instance for each
	 * test, so each test starts with an empty map.
	 */
	private final Map<UniqueMeasureIdentifierInterface, List<StatisticalRecord>> stored = new HashMap<>();
	private final SessionReference session = SessionReference.createSessionReference(SessionType.live, SYSTEM);

	@Test
	void measureSourceIsAggregatedPerResolutionBucket() {
		// Records are min, max, sum, count, timestamp: the first two fall in [T0, T0 + 60s) and
		// give count 3 + 2 = 5, min 1, max 8, sum 9 + 10 = 19; the third alone forms the second
		// bucket.
		stored.put(cpu, Arrays.<StatisticalRecord> asList(
				new DefaultTimeSeriesRecord(1f, 5f, 9f, 3, T0 + 10_000),
				new DefaultTimeSeriesRecord(2f, 8f, 10f, 2, T0 + 20_000),
				new DefaultTimeSeriesRecord(4f, 4f, 4f, 1, T0 + 70_000)));

		UmiChartSource source = new UmiChartSource(new LightweightUniqueMeasureIdentifier(cpu), "CPU", RgbColors.BLACK, Unit.count,
				DisplayRates.RATE_10S, false, AggregationTypes.AVG, session, MeasureType.Measure);
		DefaultChartRequest request = new DefaultChartRequest();
		// The timeframe spans two full minutes from T0, so one-minute resolution yields exactly
		// two buckets.
		request.setTimeframe(new CustomTimeframe(T0, T0 + 120_000));
		request.setChartResolution(ChartResolutions.CHART_RESOLUTION_1MIN);
		request.setTimeZone(TimeZone.getTimeZone("UTC"));
		request.setSources(Collections.<ChartSource> singletonList(source));

		ServerChartResponse response = processor().getChartResponse(request);

		assertEquals(1, response.getChartSeries().size());
		List<?> records = response.getChartSeries().get(0).getRecords().getAll();
		assertEquals(2, records.size());
		StatisticalChartRecord first = (StatisticalChartRecord) records.get(0);
		assertEquals(T0, first.getX());
		assertEquals(5, first.getCount());
		assertEquals(1.0, first.getMin(), 1e-9);
		assertEquals(8.0, first.getMax(), 1e-9);
		assertEquals(19.0, first.getSum(), 1e-9);
		// The average is sum over count, 19 / 5 = 3.8, not the mean 4 of the two records' own
		// averages 3 and 5.
		assertEquals(19.0 / 5, first.getY(), 1e-9);
		StatisticalChartRecord second = (StatisticalChartRecord) records.get(1);
		assertEquals(T0 + 60_000, second.getX());
		assertEquals(1, second.getCount());
		assertEquals(4.0, second.getSum(), 1e-9);
	}

	@Test
	void dynamicValuesAreAggregatedPerAttachedDynamicMeasure() {
		// hostA has records at T0 and T0 + 10s, giving count 2 + 1 = 3, min 1, max 5, sum 4 + 5 =
		// 9; hostB has one record at T0 + 20s with count 2 and sum 16; all lie inside [T0, T0 +
		// 30s).
		stored.put(cpuHostA, Arrays.<StatisticalRecord> asList(
				new DefaultTimeSeriesRecord(1f, 3f, 4f, 2, T0),
				new DefaultTimeSeriesRecord(5f, 5f, 5f, 1, T0 + 10_000)));
		stored.put(cpuHostB, Collections.<StatisticalRecord> singletonList(new DefaultTimeSeriesRecord(7f, 9f, 16f, 2, T0 + 20_000)));

		// Only the base cpu identifier is passed; the result is expected to be keyed by the
		// lightweight identifiers of the two host measures the measure provider lists for it.
		Map<LightweightUniqueMeasureIdentifier, StatisticalRecord> values = processor().getDynamicValues(new LightweightUniqueMeasureIdentifier(cpu),
				session, new CustomTimeframe(T0, T0 + 30_000));

		assertEquals(2, values.size());
		StatisticalRecord hostA = values.get(new LightweightUniqueMeasureIdentifier(cpuHostA));
		assertEquals(3, hostA.getCount());
		assertEquals(1f, hostA.getMin());
		assertEquals(5f, hostA.getMax());
		assertEquals(9f, hostA.getSum());
		StatisticalRecord hostB = values.get(new LightweightUniqueMeasureIdentifier(cpuHostB));
		assertEquals(2, hostB.getCount());
		assertEquals(16f, hostB.getSum());
	}

	/**
	 * Builds a measure identifier in the fixed profile; the host-less base measure gets an empty
	 * string in the field where host measures get CPU, and the host string is passed through as
	 * given.
	 */
	private static UniqueMeasureIdentifierInterface umi(String keyId, String host) {
		return new UniqueMeasureIdentifier(SYSTEM, new MeasureReference<Object>(keyId, host.isEmpty() ? "" : "CPU", "CPU", "Host", host, "", "", "",
				null));
	}

	private DefaultChartProcessor processor() {
		MeasureProvider measures = proxy(MeasureProvider.class, (method, args) -> {
			switch (method) {
			case "getMeasure":
				// Only the lightweight identifier of the base cpu measure resolves; any other
				// identifier gets null.
				return new LightweightUniqueMeasureIdentifier(cpu).equals(args[0]) ? cpu : null;
			// Every call returns cpu mapped to its two host measures, whatever the arguments.
			case "getDynamicMeasuresForMeasure":
				Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> dynamic = new HashMap<>();
				dynamic.put(cpu, Arrays.asList(cpuHostA, cpuHostB));
				return dynamic;
			default:
				throw new UnsupportedOperationException(method);
			}
		});
		TimeSeriesRecordProvider timeSeries = proxy(TimeSeriesRecordProvider.class, (method, args) -> {
			// Only the five-argument getTimeSeriesRecordSequences is answered; any other call
			// throws, so the test fails if the processor asks for data another way.
			if (!"getTimeSeriesRecordSequences".equals(method) || args.length != 5) {
				throw new UnsupportedOperationException(method);
			}
			// Argument 0 holds the requested identifiers, and arguments 1 and 2 the start and end
			// of the range.
			@SuppressWarnings("unchecked")
			List<UniqueMeasureIdentifierInterface> umis = (List<UniqueMeasureIdentifierInterface>) args[0];
			long start = (Long) args[1];
			long end = (Long) args[2];
			Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> result = new HashMap<>();
			for (UniqueMeasureIdentifierInterface umi : umis) {
				List<StatisticalRecord> inRange = new ArrayList<>();
				for (StatisticalRecord r : stored.getOrDefault(umi, Collections.<StatisticalRecord> emptyList())) {
					// The range is half-open, start included and end excluded, so a record exactly
					// at end is left out of this query.
					if (r.getTimestamp() >= start && r.getTimestamp() < end) {
						inRange.add(r);
					}
				}
				// Every requested identifier gets a sequence, which is empty when nothing is
				// stored or nothing falls in range.
				result.put(umi, new DefaultStatisticalRecordSequence(inRange));
			}
			return result;
		});
		// The first argument supplies the current time as T0 + 300000, five minutes after T0, so
		// both timeframes lie in the past; every collaborator other than the two proxies is passed
		// as null.
		return new DefaultChartProcessor(() -> T0 + 300_000, timeSeries, null, null, null, measures, null, null, null, null, null, null, null);
	}

	/**
	 * Answers a call on a proxied interface from the method name and the arguments alone.
	 */
	private interface Answer {
		Object answer(String method, Object[] args);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Answer answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if (m.getDeclaringClass() == Object.class) {
				return "equals".equals(m.getName()) ? p == args[0] : "hashCode".equals(m.getName()) ? System.identityHashCode(p) : type.getSimpleName();
			}
			return answer.answer(m.getName(), args);
		});
	}
}

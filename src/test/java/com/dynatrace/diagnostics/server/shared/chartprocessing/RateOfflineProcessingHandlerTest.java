/*
 * Checks that RateOfflineProcessingHandler, given the dividend and divisor series of a rate
 * measure, builds a result whose per-host child carries the agent group set on the divisor's
 * child. The test puts the RateMeasure behind two reflection proxies: the requested identifier
 * answers only getMeasureReference, and that reference answers only getDataObjectReadOnly. Each
 * series gets one record. The map of inputs is keyed by identifiers built from the same profile
 * name that the helpers give each chart source.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.RateMeasure;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.ui.RgbColors;

class RateOfflineProcessingHandlerTest {

	/**
	 * The same profile name goes into the map keys and into the identifier of every chart source
	 * the helpers build.
	 */
	private static final String SYSTEM = "profile1";
	private static final SessionReference SESSION = SessionReference.createSessionReference(SessionType.live, SYSTEM);

	@Test
	void aResultChildCarriesTheDivisorChildsDisplayInfo() {
		MeasureReference<Object> dividend = ref("Failed", "");
		MeasureReference<Object> divisor = ref("Count", "");
		RateMeasure rate = new RateMeasure();
		rate.setDividend(dividend);
		rate.setDivisor(divisor);
		// Any call other than getDataObjectReadOnly throws UnsupportedOperationException, so the
		// test fails if the handler reads anything else from this reference.
		MeasureReferenceInterface<?> rateRef = proxy(MeasureReferenceInterface.class, "getDataObjectReadOnly", rate);
		UniqueMeasureIdentifierInterface requestedUmi = proxy(UniqueMeasureIdentifierInterface.class, "getMeasureReference", rateRef);

		DefaultChartSeries<Double> dividendSeries = series(dividend);
		// The dividend's child at hostA is given no display info.
		dividendSeries.addChild(series(ref("Failed@hostA", "hostA")));
		DefaultChartSeries<Double> divisorSeries = series(divisor);
		// Only this divisor child gets an agent group, so the final assertion shows which side's
		// display info reaches the result child.
		DefaultChartSeries<Double> divisorChild = series(ref("Count@hostA", "hostA"));
		((UmiChartSource) divisorChild.getSource()).getDisplayAgentInfo().putSourceInfo(DisplaySourceInfo.SourceInfo.AgentGroup, "group1");
		divisorSeries.addChild(divisorChild);
		Map<UniqueMeasureIdentifierInterface, ChartSeries<?>> sources = new HashMap<>();
		sources.put(new UniqueMeasureIdentifier(SYSTEM, dividend), dividendSeries);
		sources.put(new UniqueMeasureIdentifier(SYSTEM, divisor), divisorSeries);

		// The result's own source is a separate "Rate" reference with no host, built like the
		// inputs' sources.
		ChartSeries<Double> result = new RateOfflineProcessingHandler().createResultSeries(sources, source(ref("Rate", "")), requestedUmi);

		// Each input series has exactly one child, both at hostA, so the result is expected to
		// have exactly one child.
		assertEquals(1, result.getChildren().size());
		UmiChartSource childSource = (UmiChartSource) result.getChildren().get(0).getSource();
		assertEquals("group1", childSource.getDisplayAgentInfo().getSourceInfo(DisplaySourceInfo.SourceInfo.AgentGroup));
	}

	/**
	 * For a non-empty host, the second argument is the key before the '@': "Failed@hostA" gives
	 * "Failed". A key without '@' would make indexOf return -1, and substring would then throw
	 * StringIndexOutOfBoundsException; an empty host passes "" instead.
	 */
	private static MeasureReference<Object> ref(String keyId, String host) {
		return new MeasureReference<Object>(keyId, host.isEmpty() ? "" : keyId.substring(0, keyId.indexOf('@')), "M", "G", host, "", "", "", null);
	}

	/**
	 * The source is named by the reference's key ID. Colour, unit, rate, AVG aggregation and
	 * SESSION are fixed, so chart sources differ only in their reference.
	 */
	private static UmiChartSource source(MeasureReference<Object> ref) {
		return new UmiChartSource(new LightweightUniqueMeasureIdentifier(new UniqueMeasureIdentifier(SYSTEM, ref)), ref.getKeyId(),
				RgbColors.BLACK, Unit.count, DisplayRates.RATE_10S, false, AggregationTypes.AVG, SESSION, MeasureType.Measure);
	}

	/**
	 * Every series holds a single statistical record at timestamp 1000 with all values 2.0 and
	 * count 1.
	 */
	private static DefaultChartSeries<Double> series(MeasureReference<Object> ref) {
		DefaultChartSeries<Double> series = new DefaultChartSeries<Double>(source(ref));
		DefaultChartRecordSequence<Double> records = new DefaultChartRecordSequence<Double>();
		records.addChartRecord(new StatisticalChartRecord(1000L, 2.0, 2.0, 2.0, 2.0, 1, AggregationTypes.AVG.getAggregation()), false);
		series.setChartRecordSequence(records);
		return series;
	}

	/**
	 * The handler returns the value for every method whose name equals the given one, whatever the
	 * arguments. Every other method throws UnsupportedOperationException naming it, and that
	 * includes equals, hashCode and toString, which Proxy also routes through the handler.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, String method, Object value) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if (m.getName().equals(method)) {
				return value;
			}
			throw new UnsupportedOperationException(m.getName());
		});
	}
}

package com.dynatrace.diagnostics.core.incidents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.aggregators.OfflineBaselinesAnalyzer;
import com.dynatrace.diagnostics.core.aggregators.OfflineBaselinesCenter;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.access.BaseSessionReaderInterface;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureCenter;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.timeseries.DefaultStatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.infrastructure.InfrastructureSystemProfileProvider;
import com.dynatrace.diagnostics.sdk.UserPluginManager;
import com.dynatrace.diagnostics.sdk.communication.NotCancelable;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConfigCenter;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenter;
import com.dynatrace.diagnostics.util.modern.timeline.SimulatedTimeline;

class BaselineIncidentProcessorTest {

	private static final long MINUTE = 60000L;

	/**
	 * Stands in for an interface handed in from outside this path: the server, which the code does
	 * not hold, and the session's stored time series, which the code reads from session files on
	 * disk. Every call answers the given value where its type fits, else null, false or 0.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T fromHost(Class<T> type, Object answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Class<?> r = method.getReturnType();
			if (answer != null && r.isInstance(answer)) return answer;
			if (r == boolean.class) return false;
			if (r == int.class) return 0;
			if (r == long.class) return 0L;
			if (r == double.class) return 0.0;
			return null;
		});
	}

	@Test
	void failureRateViolationOpensAnIncidentAndItsEndClosesIt() throws Exception {
		// the post analyzer's timeline: one week, one minute per periodic check
		long t0 = 604800000L;
		SimulatedTimeline timeline = new SimulatedTimeline(t0, 1, false);
		String systemId = "stored session 1";
		SessionReference session = new StoredSessionReference(systemId);

		// the failure count of one split of a business transaction, baselined as the transaction
		// configuration sets it
		ErrorDetectionMeasure failures = new ErrorDetectionMeasure(new MetricReference("Failed Transaction Count", null, null));
		failures.setCalculateBaselines(true);
		MeasureReference<?> failedCount = new MeasureReference<>("Failed Transaction Count - checkout", failures,
				"Failed Transaction Count", "", "", "Failed Transaction Count", null, "", null, Collections.emptyMap());
		UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier(systemId, failedCount);

		// history of the session: 10 of 1000 transactions failed (1%)
		StatisticalRecord history = new DefaultTimeSeriesRecord(0f, 1f, 10f, 1000, t0 - 60 * MINUTE);
		TimeSeriesRecordProvider timeSeries = fromHost(TimeSeriesRecordProvider.class,
				Collections.singletonMap(umi, new DefaultStatisticalRecordSequence(Collections.singletonList(history))));
		OfflineBaselinesCenter baselines = new OfflineBaselinesCenter(timeline, timeSeries,
				fromHost(PercentilesProvider.class, null), new MeasureCenter(false));

		// as the post analyzer does: the profile gets the system rules, among them the baseline ones
		ApplicationConfig config = new ApplicationConfig();
		ServerIncidentRuleFactory.synchronizeSystemProfileRules(config);

		IncidentCenter incidents = new IncidentCenter(InfrastructureSystemProfileProvider.NIL);
		ServerInterface server = fromHost(ServerInterface.class, null);
		InfrastructureConfigCenter infrastructure = InfrastructureConfigCenter.createInMemoryConfigCenter();
		ServerIncidentFactory factory = new ServerIncidentFactoryImpl(incidents, new UserPluginManager(null, 0, null, null, null, null),
				server, infrastructure, new IncidentMailSender(server), new AvailabilityCenter(), infrastructure);

		// the session file reader of a stored session, of which the processor only asks the session
		BaseSessionReaderInterface<?> reader = new BaseSessionReaderInterface() {
			@Override
			public void close() throws IOException {
			}

			@Override
			public SessionReference getSessionReference() {
				return session;
			}
		};
		BaselineIncidentProcessor processor = new BaselineIncidentProcessor(timeline, baselines, config, reader, incidents,
				() -> systemId, factory);
		new OfflineBaselinesAnalyzer(timeline, baselines, processor);

		// 100 of 200 transactions fail in each of the next two minutes
		baselines.aggregate(umi, 0, 1, 200, 100, t0 + MINUTE / 2);
		timeline.advanceTo(t0 + MINUTE);
		assertTrue(incidents.getPendingRecords(r -> true).isEmpty(), "one violating minute raises nothing yet");

		baselines.aggregate(umi, 0, 1, 200, 100, t0 + 3 * MINUTE / 2);
		timeline.advanceTo(t0 + 2 * MINUTE);
		Collection<IncidentRecord> pending = incidents.getPendingRecords(r -> true);
		assertEquals(1, pending.size());
		IncidentRecord incident = pending.iterator().next();
		assertEquals(IncidentType.Baseline, incident.getIncidentType());
		assertEquals("Failure rate too high", incident.getRuleConfigReference().getKeyId());
		assertEquals(failedCount, incident.getFirstMeasure());
		assertEquals(t0, incident.getStartTime());
		assertTrue(incident.isPending());

		// a third failing minute updates the same incident
		baselines.aggregate(umi, 0, 1, 200, 100, t0 + 5 * MINUTE / 2);
		timeline.advanceTo(t0 + 3 * MINUTE);
		pending = incidents.getPendingRecords(r -> true);
		assertEquals(1, pending.size());
		assertSame(incident, pending.iterator().next());

		// the next minute fails no transaction: the violation ends and the incident is closed
		baselines.aggregate(umi, 0, 0, 1000, 0, t0 + 7 * MINUTE / 2);
		timeline.advanceTo(t0 + 4 * MINUTE);
		assertTrue(incidents.getPendingRecords(r -> true).isEmpty());
		List<IncidentRecord> all = List.copyOf(incidents.getIncidentRecords(NotCancelable.getInstance(), r -> true));
		assertEquals(1, all.size());
		assertSame(incident, all.get(0));
		assertEquals(t0, incident.getStartTime());
		assertEquals(t0 + 4 * MINUTE, incident.getEndTime());
	}
}

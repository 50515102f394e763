package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import com.dynatrace.diagnostics.sdk.units.ChartResolution;

import java.io.File;
import java.util.List;

public final class ChartProcessorUtil {

	private ChartProcessorUtil() {}

	/**
	 * Creates an empty ChartSeries for the given source. The state of the source is set to removed.
	 * @param source
	 * @return a new ChartSeries with a state set to removed.
	 */
	@SuppressWarnings("unchecked")
	public static <T> ChartSeries<T> createRemovedEmptySeries(ChartSource source) {
		return createEmptySeries(source, ChartSource.ChartSourceState.removed);
	}

	/**
	 * Creates an empty ChartSeries for the given source. The state of the source is set to error.
	 * @param source
	 * @return a new ChartSeries with a state set to error.
	 */
	@SuppressWarnings("unchecked")
	public static <T> ChartSeries<T> createErrorEmptySeries(ChartSource source) {
		return createEmptySeries(source, ChartSource.ChartSourceState.error);
	}

	/**
	 * Creates an empty ChartSeries for the given source. The state of the source is set to noPermission.
	 * @param source
	 * @return a new ChartSeries with a state set to noPermission.
	 */
	@SuppressWarnings("unchecked")
	public static <T> ChartSeries<T> createNoPermissionEmptySeries(ChartSource source) {
		return createEmptySeries(source, ChartSource.ChartSourceState.noPermission);
	}

	/**
	 * The source itself is mutated. Only UmiChartSource and DefaultIncidentRuleChartSource carry a
	 * state, so other source types keep theirs. The source must have a non-null session reference.
	 */
	public static <T> ChartSeries<T> createEmptySeries(ChartSource source, ChartSource.ChartSourceState state) {
		DefaultChartSeries<T> series = new DefaultChartSeries<T>(source);

		if (source instanceof UmiChartSource) {
			((UmiChartSource)source).setState(state);
		} else if (source instanceof DefaultIncidentRuleChartSource) {
			((DefaultIncidentRuleChartSource)source).setState(state);
		}

		// set a fake session metadata in case of stored session type.
		if (SessionType.stored == source.getSessionReference().getType()) {
			// Stored sessions without metadata get placeholder metadata with an unknown origin and
			// "<unknown>" names. Existing metadata is kept.
			StoredSessionReference storedSessionRef = (StoredSessionReference) source.getSessionReference();
			if (storedSessionRef.getSessionMetaData() == null) {
				storedSessionRef.setSessionMetaData(new PurePathSessionInfo(PurePathSessionInfo.SessionOrigin.unknown,
				                                                            new File("<unknown>"),
				                                                            null,
				                                                            storedSessionRef.getUniqueSessionId(),
				                                                            "<unknown>",
				                                                            ""));
			}
		}

		return series;
	}

	/**
	 * Merges the last record of each series into the record before it when both lie within one
	 * interval of the given resolution, so bar and step charts draw one bar for that interval.
	 */
	public static void mergeLastSeriesRecord(List<ChartSeries<Double>> series, ChartResolution resolution) {
		if (resolution == null || resolution.getIntervalDurationInMillis() <= 0) {
			return;
		}
		for (ChartSeries<Double> s : series) {
			List<ChartRecord<Double>> records = s.getRecords().getAll();
			int size = records.size();
			if (size < 2) {
				continue;
			}
			ChartRecord<Double> previous = records.get(size - 2);
			ChartRecord<Double> last = records.get(size - 1);
			if (last.getX() - previous.getX() < resolution.getIntervalDurationInMillis()
					&& previous instanceof StatisticalChartRecord && last instanceof StatisticalChartRecord) {
				records.remove(size - 1);
				records.set(size - 2, ((StatisticalChartRecord) previous).merge((StatisticalChartRecord) last));
			}
		}
	}
}

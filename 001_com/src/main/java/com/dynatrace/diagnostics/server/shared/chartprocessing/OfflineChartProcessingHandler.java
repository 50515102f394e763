package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;

/**
 * A processing handler that computes a result series offline from the series of other measures.
 */
public interface OfflineChartProcessingHandler {
	/**
	 * Returns a list of {@link UniqueMeasureIdentifierInterface}s this handler needs in order to
	 * process the requested UMI. Their series are given to
	 * {@link #createResultSeries(Map, UmiChartSource, UniqueMeasureIdentifierInterface)}
	 *
	 * @param requestedUmi
	 *            A non-null {@code UniqueMeasureIdentifierInterface}.
	 * @return A list of {@link UniqueMeasureIdentifierInterface}s that this handler needs in order to process the
	 *         requested UMI.
	 */
	public List<UniqueMeasureIdentifierInterface> getRequiredSourceUmis(UniqueMeasureIdentifierInterface requestedUmi);

	/**
	 * Creates the resulting {@link ChartSeries} for the requested UMI, using the fetched preliminary
	 * {@link ChartSeries series}.
	 *
	 * @return A ChartSeries for the requested UMI, based on the fetched preliminary series.
	 */
	public ChartSeries<Double> createResultSeries(Map<UniqueMeasureIdentifierInterface, ChartSeries<?>> aggregatedSourceSeries,
			UmiChartSource requestedSource, UniqueMeasureIdentifierInterface requestedUmi);

}

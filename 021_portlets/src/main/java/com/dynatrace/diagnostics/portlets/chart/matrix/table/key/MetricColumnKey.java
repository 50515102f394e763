package com.dynatrace.diagnostics.portlets.chart.matrix.table.key;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.List;

/**
 * A metric column is a measure column with outsourced parent measure
 * information. That means that these keys only hold child measure information.
 * Which is important for the matrix table, since it is capable of a rolling-up
 * {@link com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixTableConfig.ColumnMode}
 */
public class MetricColumnKey extends MeasureColumnKey {

	/**
	 * Constructs a new metric column key and initializes it with the minimum
	 * information, which is parsed out of the given configuration object.
	 * 
	 * @param config
	 *            the config, must not be <code>null</code>
	 */
	protected MetricColumnKey(ChartSourceConfiguration config) {
		super(config);
		MeasureChartSource source = (MeasureChartSource) config.getChartSource();

		// The super constructor already set the source name. This call replaces it with the metric
		// key id.
		setDisplayName(source.getLightweightUniqueMeasureIdentifier().getMetricKeyId());
	}

	/**
	 * Constructs a new metric column key and initializes it with the minimum
	 * information, which is parsed out of the given configuration objects.
	 * 
	 * @param configs
	 *            the chart source configurations, must not be <code>null</code>
	 */
	protected MetricColumnKey(List<ChartSourceConfiguration> configs) {
		super(configs);
		// The title comes from the first config only. An empty list gets "<unknown>", and super
		// leaves lumi null.
		if (!configs.isEmpty()) {
			ChartSourceConfiguration config = configs.iterator().next();
			MeasureChartSource source = (MeasureChartSource) config.getChartSource();
			setDisplayName(source.getLightweightUniqueMeasureIdentifier().getMetricKeyId());
		} else {
			setDisplayName("<unknown>");
		}
	}

	/**
	 * The metric key keeps only the child information of a lumi.
	 * 
	 * @see com.dynatrace.diagnostics.portlets.chart.matrix.table.key.MeasureColumnKey#createKey(com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier)
	 */
	@Override
	protected LightweightUniqueMeasureIdentifier createKey(LightweightUniqueMeasureIdentifier lumi) {
		// Only the metric key id and metric group key id survive, and every other field is fixed.
		// Metrics of different parent measures with the same ids therefore form one column, which
		// is what rolling up relies on.
		return new LightweightUniqueMeasureIdentifier("", "", "", "", lumi.getMetricKeyId(),
				lumi.getMetricGroupKeyId(), "", "");
	}
}

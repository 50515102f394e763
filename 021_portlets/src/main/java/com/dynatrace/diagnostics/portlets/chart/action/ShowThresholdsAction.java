/*
 * Check-box action that toggles whether measure-based chart series fetch their threshold values.
 * The constructor reads the first selected series: a measure source sets the check mark from its
 * fetch flag and disables the action for a dynamic measure. apply() and checked() are the
 * per-series hooks of the base selection action and both read the flag through a measure source
 * cast.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;

import java.util.List;
import java.util.UUID;

public class ShowThresholdsAction extends AbstractSelectionAction<Void> {

	public ShowThresholdsAction(ChartConfiguration config, SelectionAware selection, Runnable trigger) {
		super(null, config, selection, trigger);
		setText("Show Thresholds");
		
		boolean checked = false;
		// With no selection the action is disabled; a selected non-measure series leaves it
		// enabled but unchecked.
		boolean enabled = selection.hasSelection();
		if (selection.hasSelection()) {
			UUID first = selection.getSelectedFirst();
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, first);
			if(sourceConfiguration != null){
				ChartSource chartSource = sourceConfiguration.getChartSource();
				if (ChartSourceType.MEASURE == chartSource.getChartSourceType()) {
					UmiChartSource umiSource = (UmiChartSource) chartSource;
					checked = umiSource.fetchThreshold();
					enabled = !umiSource.getLightweightUniqueMeasureIdentifier().isDynamicMeasure();
				}
			}
		}
		
		setChecked(checked);
		setEnabled(enabled);
	}

	@Override
	protected void apply(ChartSourceConfiguration config, Void prop) {
		ChartType chartType = getConfig().getChartType();
		UUID first = getSelectionAware().getSelectedFirst();
		ChartSourceConfiguration selectedFirstSuorceConfig = DatasetUtils.getChartSourceConfiguration(getConfig(),
				first);
		// The new value is the inverse of the first selected series' flag as read at this call.
		boolean fetchThreshold = !((MeasureChartSource) selectedFirstSuorceConfig.getChartSource()).fetchThreshold();
		// On a meter chart every series passed in is changed; on any other type only the first
		// selected series itself.
		if (ChartTypes.METER_CHART.equals(chartType) || config.getUuid().equals(first)) {
			((UmiChartSource)config.getChartSource()).setFetchThreshold(fetchThreshold);
		}
	}

	@Override
	protected boolean checked(Void prop, List<ChartSourceConfiguration> selection) {
		// An empty list gives an unchecked state instead of an index error.
		if(selection.isEmpty()){
			return false;
		}
		ChartSourceConfiguration sourceConfiguration = selection.get(0);
		return ((MeasureChartSource) sourceConfiguration.getChartSource()).fetchThreshold();
	}
}

/*
 * Check-box menu action that puts one Scale on the selected chart series and on their direct child
 * series. The constructor disables it without a selection and checks it only when the first
 * selected series already uses this scale. run() first indexes each series under its parent, then
 * changes every series whose chart source's parent configuration id is selected, plus that series'
 * children, and calls the trigger once at the end.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.util.modern.MultiMap;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.action.Action;

public class SetScaleAction extends Action {

	private SelectionAware selectionAware;

	private ChartConfiguration config;

	private Scale scale;

	private Runnable trigger;

	public SetScaleAction(Runnable trigger, Scale scale, SelectionAware selectionAware, ChartConfiguration config) {
		super(scale.getName(), Action.AS_CHECK_BOX);
		this.selectionAware = selectionAware;
		this.config = config;
		this.scale = scale;
		this.trigger = trigger;

		setEnabled(selectionAware.hasSelection());
		setChecked(false);

		// Only the first selected id decides the check mark, even when several series with
		// different scales are selected.
		if (selectionAware.hasSelection()) {
			UUID uuid = selectionAware.getSelectedFirst();
			ChartSourceConfiguration csc = DatasetUtils.getChartSourceConfiguration(config, uuid);
			if (csc != null && scale.equals(csc.getScale())) {
				setChecked(true);
			}
		}
	}

	@Override
	public void run() {
		if (selectionAware.hasSelection()) {
			List<ChartSourceConfiguration> chartSourceConfigurations = config.getChartSourceConfigurations().getOrderedByPosition();

			// Parent-to-children index built before the update loop; only one level is followed,
			// so a grandchild changes only if its own id is selected.
			MultiMap<ChartSourceConfiguration, ChartSourceConfiguration> mmap = MultiMap.createDefaultHashSetMultiMap();

			for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations) {
				if (chartSourceConfiguration.getParent() != null) {
					mmap.put(chartSourceConfiguration.getParent(), chartSourceConfiguration);
				}
			}

			for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations) {
				ChartSource chartSource = chartSourceConfiguration.getChartSource();
				UUID chartSourceId = chartSource.getParentConfigurationId();
				if (selectionAware.contains(chartSourceId)) {
					setScaleForSource(chartSourceConfiguration);

					Collection<ChartSourceConfiguration> children = mmap.get(chartSourceConfiguration);
					if (children != null) {
						for (ChartSourceConfiguration child : children) {
							setScaleForSource(child);
						}
					}

				}
			}
			// Runs once after all series are changed, and not at all when nothing is selected.
			trigger.run();
		}
	}

	private void setScaleForSource(ChartSourceConfiguration chartSourceConfiguration) {
		// Autoscale is true only when the chosen scale equals Scales.getAuto() and false for any
		// fixed scale; the override flag marks the series as carrying its own setting.
		chartSourceConfiguration.setAutoscale(Scales.getAuto().equals(scale));
		chartSourceConfiguration.setScale(scale);
		chartSourceConfiguration.setOverrideSource(true);
	}
}

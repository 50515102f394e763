/*
 * Check-box menu action that gives one DisplayableUnit to the selected chart series and their
 * direct child series. The constructor disables it without a selection and checks it only when the
 * first selected series has automatic unit turned off and already uses this unit. run() indexes
 * each series under its parent, changes every series whose chart source's parent configuration id
 * is selected together with its children, then calls the trigger once.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.util.modern.MultiMap;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.action.Action;

public class SetUnitAction  extends Action {
	
	private SelectionAware selectionAware;

	private ChartConfiguration chartConfiguration;

	private Runnable trigger;

	private DisplayableUnit unit;

	public SetUnitAction(Runnable trigger, DisplayableUnit unit, SelectionAware selectionAware, ChartConfiguration chartConfiguration ) {
		super( unit.getShortName(), Action.AS_CHECK_BOX);
		this.selectionAware = selectionAware;
		this.chartConfiguration = chartConfiguration;
		this.unit = unit;
		this.trigger = trigger;
		setEnabled(selectionAware.hasSelection());
		setChecked(false);

		// A series on automatic unit leaves every unit entry unchecked, even if its current unit
		// matches.
		if (selectionAware.hasSelection()) {
			UUID uuid = selectionAware.getSelectedFirst();
			ChartSourceConfiguration csc = DatasetUtils.getChartSourceConfiguration(chartConfiguration, uuid);
			if (csc != null) {
				if (!csc.isAutoUnit() && csc.getUnit().equals(unit)) {
					setChecked(true);
				}
			}
		}
	}
	
	@Override
	public void run() {
		if (selectionAware.hasSelection()) {
			List<ChartSourceConfiguration> chartSourceConfigurations = chartConfiguration.getChartSourceConfigurations().getOrderedByPosition();

			// Parent-to-children index so each selected series reaches its children without
			// rescanning; grandchildren are not followed unless selected themselves.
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
					setUnitForSource(chartSourceConfiguration);

					Collection<ChartSourceConfiguration> children = mmap.get(chartSourceConfiguration);
					if (children != null) {
						for (ChartSourceConfiguration child : children) {
							setUnitForSource(child);
						}
					}

				}
			}
			// Called once after the whole update, and skipped when nothing is selected.
			trigger.run();
		}
	}

	private void setUnitForSource(ChartSourceConfiguration chartSourceConfiguration) {
		chartSourceConfiguration.setUnit(unit);
		// Picking any unit always turns automatic unit selection off, and the override flag marks
		// the series as carrying its own unit.
		chartSourceConfiguration.setAutoUnit(false);
		chartSourceConfiguration.setOverrideSource(true);
	}
}

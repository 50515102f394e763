/*
 * Builds a checkbox menu action that applies a property value of type T to the chart sources
 * currently selected in a chart. The constructor takes one snapshot of the selection, resolves
 * each selected UUID against the chart configuration, and asks the subclass through checked
 * whether the check mark should show. Running the action passes the value to every snapshotted
 * source through applyToAll and apply. It then calls the trigger callback so the chart can react.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.action.IAction;

public abstract class AbstractSelectionAction<T> extends AbstractAction {

	private SelectionAware selectionAware;
	private ChartConfiguration config;
	private Runnable trigger;
	private T prop;
	/**
	 * Stays null when nothing was selected at construction. UUIDs with no matching source in the
	 * configuration are left out, so this list can be shorter than the selection.
	 */
	private ArrayList<ChartSourceConfiguration> selectedConfigs;

	public AbstractSelectionAction(T prop, ChartConfiguration config, SelectionAware selectionAware, Runnable trigger) {
		super("", IAction.AS_CHECK_BOX);
		this.selectionAware = selectionAware;
		this.config = config;
		this.trigger = trigger;
		this.prop = prop;

		setEnabled(selectionAware.hasSelection());
		setChecked(false);

		if (selectionAware.hasSelection()) {
			List<UUID> selectionUUIDs = selectionAware.getSelection();
			selectedConfigs = new ArrayList<ChartSourceConfiguration>(selectionUUIDs.size());

			for (UUID uuid : selectionUUIDs) {
				ChartSourceConfiguration chartSourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, uuid);
				if (chartSourceConfiguration != null) {
					selectedConfigs.add(chartSourceConfiguration);
				}
			}
			// The check state is computed once here and is not refreshed if the selection changes
			// later.
			setChecked(checked(prop,selectedConfigs));
		}
	}

	protected SelectionAware getSelectionAware() {
		return selectionAware;
	}

	protected ChartConfiguration getConfig() {
		return config;
	}

	/**
	 * Decides the initial check mark from the resolved selection. It is only called when a
	 * selection existed at construction.
	 */
	protected abstract boolean checked(T prop, List<ChartSourceConfiguration> selection);

	/**
	 * Does nothing here. A subclass overrides this, or applyToAll, to write prop into one source.
	 */
	protected void apply(ChartSourceConfiguration config, T prop) {

	}

	protected void applyToAll(ChartConfiguration config, List<ChartSourceConfiguration> selection, T prop) {
		for (ChartSourceConfiguration sourceConfig : selection) {
			apply(sourceConfig, prop);
		}
	}

	@Override
	public void run() {
		// With no resolved selection the action does nothing, and the trigger is not fired.
		if (selectedConfigs != null && !selectedConfigs.isEmpty()) {
			applyToAll(getConfig(), selectedConfigs, prop);
			trigger.run();
		}
	}
}

/*
 * Radio-button action that selects one display option in the sash settings: chart, table, or both.
 * One instance is made per option, and it starts checked when the configuration's current option
 * equals its own.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig.DisplayOption;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.jface.action.IAction;

public class DisplayAction extends AbstractAction {

	private SashSettingsConfig config;
	private DisplayOption option;

	private static String getNameForOption(DisplayOption option) {
		switch (option) {
			case CHART:
				return "Chart";
			case CHART_AND_TABLE:
				return "Chart + Table";
			case TABLE:
				return "Table";
			// Any option not listed here gets empty action text.
			default:
				return "";
		}

	}

	public DisplayAction(DisplayOption option, SashSettingsConfig config) {
		super(getNameForOption(option), IAction.AS_RADIO_BUTTON);

		this.config = config;
		this.option = option;

		if (config.getDisplayOption() == option) {
			setChecked(true);
		}
	}

	/**
	 * Re-syncs the check mark with the configuration, for use after the option has changed outside
	 * this action.
	 */
	public void checkSelectionState() {
		setChecked(config.getDisplayOption() == option);
	}

	@Override
	public void run() {
		// Only the configuration is updated here; no callback is run.
		config.setDisplayOption(option);
	}
}

package com.dynatrace.diagnostics.sdk.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;

/**
 * One value of a user option of an analyzer, as a radio item of the option's menu: it is checked
 * while the parameters hold the value, and running it sets the value.
 */
public class AnalyzerAction extends Action {

	private final String optionName;
	private final String optionValue;
	private AnalyzerParameters analyzerParameters;

	public AnalyzerAction(String optionName, String optionValue) {
		super(optionValue, IAction.AS_RADIO_BUTTON);
		this.optionName = optionName;
		this.optionValue = optionValue;
	}

	/** Checks the item when the parameters hold its value; running it then sets the value in them. */
	public void checkSelectionState(AnalyzerParameters analyzerParameters) {
		this.analyzerParameters = analyzerParameters;
		setChecked(analyzerParameters != null && optionValue != null && optionValue.equals(analyzerParameters.getUserOption(optionName)));
	}

	@Override
	public void run() {
		if (analyzerParameters != null && isChecked()) {
			analyzerParameters.setUserOption(optionName, optionValue);
		}
	}
}

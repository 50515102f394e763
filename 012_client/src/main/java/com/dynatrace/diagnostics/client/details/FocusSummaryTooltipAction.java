/*
 * A single lazily created action whose id and action definition id are both the class name;
 * running it calls SummaryTooltip.f2FocusTooltip.
 */
package com.dynatrace.diagnostics.client.details;

import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;

public class FocusSummaryTooltipAction extends AbstractAction{
	
	private static FocusSummaryTooltipAction instance = null;
	
	/**
	 * Creates the instance on first call and returns that same one afterwards.
	 */
	public static FocusSummaryTooltipAction instance() {
		if(instance == null) {
			instance =  new FocusSummaryTooltipAction();
		}		
		return instance;
	}
	
	private FocusSummaryTooltipAction() {
		super("Focus Tooltip");
		setId(this.getClass().getName());
		setActionDefinitionId(this.getClass().getName());
		
	}

	@Override
	public void run() {
		SummaryTooltip.f2FocusTooltip();
	}
}

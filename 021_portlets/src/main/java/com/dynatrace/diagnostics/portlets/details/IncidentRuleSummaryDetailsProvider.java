package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import org.eclipse.swt.widgets.Composite;

/**
 * Provides functionality to display the created summary incident details in some viewer or other visual component.
 *
 */
public class IncidentRuleSummaryDetailsProvider extends IncidentsSummaryDetailsProvider {

	/**
	 * The font flag is set through a static call before any cell is created. The method always
	 * returns true.
	 */
	public boolean createTooltipContent(Composite parent, final RuleConfigReference ruleConfigReference, boolean useLargeFonts) {

		// render the rule details directly into the given parent
		SummaryDetailsProvider.setUseLargeFonts(useLargeFonts);

		// 8 columns fit the rule rows' header cell plus their 7-column data cell.
		Composite table = createTable(parent, 8);
		
		createIndicentRuleDetails(table, ruleConfigReference);

		return true;
	}

}

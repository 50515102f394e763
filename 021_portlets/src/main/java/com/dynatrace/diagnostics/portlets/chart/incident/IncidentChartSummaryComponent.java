/*
 * Supplies the summary content for an incident table row, both as a tooltip and in a separate
 * details window. The details path creates a SummaryDetailsWindow and fills it through the tooltip
 * path with large fonts. It opens the window only when content was produced and closes it
 * otherwise. The tooltip path chooses by row kind: an incident row shows its first incident. A
 * rule row shows its pending incident if it has one; otherwise it shows the rule summary followed
 * by a status hint. The static status helper is also called by IncidentChartTooltip.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.portlets.details.IncidentRuleSummaryDetailsProvider;
import com.dynatrace.diagnostics.portlets.details.IncidentsSummaryDetailsProvider;
import com.dynatrace.diagnostics.portlets.diagnostics.incident.IncidentTableConfig;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsWindow;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource.ChartSourceState;

import org.eclipse.swt.widgets.Composite;

public final class IncidentChartSummaryComponent extends SummaryDetailsProvider<IncidentTableRow> {

	/**
	 * One table config per component instance, handed to every incident summary this component
	 * creates.
	 */
	private IncidentTableConfig incidentTableConfig = new IncidentTableConfig();
	
	@Override
	public boolean createDetailsContent(Composite parent, IncidentTableRow record, TableConfiguration<IncidentTableRow> tableConfig) {
		return createDetailsContent(parent, record);
	}

	public boolean createDetailsContent(Composite parent, IncidentTableRow record) {
		SummaryDetailsWindow detailsWindow = new SummaryDetailsWindow(parent.getDisplay().getActiveShell());
        // create() must run before getShell(), because the shell is the parent for the content
        // built next.
        detailsWindow.create();
        
        Composite detailsParent = detailsWindow.getShell();
        Composite content = createContent(detailsParent);
        
        // Passes no column group and requests large fonts. The window is opened only when the
        // tooltip path reports content, otherwise it is closed.
        if(createTooltipContent(content, record, null, true)) {
        	detailsWindow.open();
        } else {
        	detailsWindow.close();
        }
        
		// Returns true whether or not the window was opened.
		return true;
	}

	@Override
	public boolean createTooltipContent(Composite parent, IncidentTableRow record, TableConfiguration<IncidentTableRow> tableConfig, TableColumnGroup columnGroup) {
		// Tooltips use normal font size, unlike the details window.
		return createTooltipContent(parent, record, columnGroup, false);
	}

	public boolean createTooltipContent(Composite parent, IncidentTableRow record, TableColumnGroup columnGroup, boolean largeFonts) {
		final IncidentsSummaryDetailsProvider incidentSummaryComponent = new IncidentsSummaryDetailsProvider();
		
		// Only the first incident of the row is summarized, even when the row holds several.
		if(record.isIncidentRecord() && record.hasIncidents()) {
			IncidentRecord incidentRecord = record.getIncidents().get(0);
			return incidentSummaryComponent.createTooltipContent(parent, incidentRecord, incidentTableConfig, null );
		} else if(record.isIncidentRule()) {
			
			final RuleConfigReference ruleReference = record.getRuleReference();
			
			boolean show = false;
			// A pending incident takes precedence over the rule summary. The status hint is added
			// only in the rule branch, and the returned flag reflects the rule summary alone, not
			// the hint.
			if(record.hasPendingIncident()) {
				show = incidentSummaryComponent.createTooltipContent(parent, record.getPendingIncident(), incidentTableConfig, null);
			} else if (ruleReference != null) {
				final IncidentRuleSummaryDetailsProvider incidentRuleSummaryComponent = new IncidentRuleSummaryDetailsProvider();
				show = incidentRuleSummaryComponent.createTooltipContent(parent, ruleReference, largeFonts);
				createIncidentRuleStatusSummary(parent, record.getConfig().getChartSource().getState(), this);
			}
			
			return show;
		}
		
		// Rows that are neither incident records with incidents nor rules produce no tooltip.
		return false;
	}
	
	/**
	 * Adds a "Status" section with one "Hint" row when the state is removed, error, removedAndDb
	 * or db. It builds the section through the given provider's helper methods, so the caller's
	 * provider determines how the section is drawn.
	 */
	public static void createIncidentRuleStatusSummary(Composite parent, ChartSourceState chartSourceState, SummaryDetailsProvider<?> detailsProvider) {
		if(ChartSourceState.ok != chartSourceState) {
			String theHint = "";
			switch (chartSourceState) {
			case removed:
			case error:
				theHint = "Referenced Incident Rule does not exist in System Profile";
				break;
			case removedAndDb:
			case db:
				theHint = "Incident Rule data was retrieved from Repository.";
				break;
			default:
				break;
			}
			// States other than the four listed fall to default and leave the hint empty, so no
			// section is added.
			if (!theHint.isEmpty()) {
		    	detailsProvider.createHorizontalSpacer(parent);
		    	detailsProvider.createHeadline(parent, "Status");
				final Composite table = detailsProvider.createTable(parent, 2);
				detailsProvider.createTableRowHeaderCell(table, "Hint");
				detailsProvider.createTableDataCell(table, theHint);
			}
		}
	}
	
}

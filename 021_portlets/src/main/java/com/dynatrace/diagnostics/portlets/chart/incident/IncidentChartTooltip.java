/*
 * Fills the tooltip for a traffic light in the incident chart. Content is shown only when exactly
 * one entity is hovered and it is a TrafficLightEntity whose IncidentChartDataset has series. The
 * tooltip shows the pending incident of series 0 if there is one. Otherwise it shows the rule
 * summary plus the status hint from IncidentChartSummaryComponent.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.portlets.chart.core.TrafficLightEntity;
import com.dynatrace.diagnostics.portlets.chart.dataset.IncidentChartDataset;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.EmbeddedAreaChartTooltip;
import com.dynatrace.diagnostics.portlets.details.IncidentRuleSummaryDetailsProvider;
import com.dynatrace.diagnostics.portlets.details.IncidentsSummaryDetailsProvider;
import com.dynatrace.diagnostics.portlets.diagnostics.incident.IncidentTableConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource.ChartSourceState;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.entity.ChartEntity;

public class IncidentChartTooltip extends EmbeddedAreaChartTooltip {

	/**
	 * Both summary providers are static, so every tooltip instance shares them.
	 */
	private static final IncidentRuleSummaryDetailsProvider summary = new IncidentRuleSummaryDetailsProvider();
	private static final IncidentsSummaryDetailsProvider incidentSummary = new IncidentsSummaryDetailsProvider();
	private IncidentTableConfig incidentTableConfig = null;

	public IncidentChartTooltip() {
		this.incidentTableConfig = new IncidentTableConfig();
	}
	
	@Override
	protected boolean createTooltip(Composite main, List<ChartEntity> entities) {
		if(entities.size() == 1) {
			ChartEntity entity = entities.get(0);
			if(entity instanceof TrafficLightEntity) {
				TrafficLightEntity tlEntity = (TrafficLightEntity) entity;
				// The entity's dataset is cast to IncidentChartDataset; any other dataset type
				// throws here.
				IncidentChartDataset dataset = (IncidentChartDataset) tlEntity.getDataset();
				if(!dataset.getChartSeries().isEmpty()) {
					// Only series index 0 is consulted, whatever the number of series.
					RuleConfigReference ruleReference = dataset.getRuleReference(0);
					IncidentRecord pendingIncident = dataset.getPendingIncident(0);

					boolean show = false;
					if (null != pendingIncident) {
						show  = incidentSummary.createTooltipContent(main, pendingIncident, incidentTableConfig, null);
					} else if (ruleReference != null) {
						show = summary.createTooltipContent(main, ruleReference, false);
						ChartSourceState chartSourceState = dataset.getChartSourceState(0);
						IncidentChartSummaryComponent.createIncidentRuleStatusSummary(main, chartSourceState, getSummaryComponent());
					}
					
					// True only when a summary was created; the status hint does not affect the
					// result.
					return show;
				}
			}
		}
		return false;
	}
	
}

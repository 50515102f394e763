package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

/**
 * The header of a dashlet in a report: its name, filter summary and description, the table of its
 * chart and the links to drill down from it, and the anchors that point to it.
 */
public class ReportDashletComponent extends AbstractReportLayoutComponent {

	private final String name;
	private final String filterSummary;
	private final String description;
	private final DataTableInterface chartTable;
	private final Map<String, String> drillDown;
	private final PortletConfig<?> portletConfig;
	private final List<ReportLayoutComponentInterface.Anchor> anchors = new ArrayList<ReportLayoutComponentInterface.Anchor>();

	public ReportDashletComponent(String name, String filterSummary, String description) {
		this(name, filterSummary, description, null, null, null);
	}

	/**
	 * @param chartTable the data of the dashlet's chart as a table; null for none
	 * @param drillDown the links to drill down, by name; null for none
	 */
	public ReportDashletComponent(String name, String filterSummary, String description, DataTableInterface chartTable,
			Map<String, String> drillDown, PortletConfig<?> portletConfig) {
		this.name = name;
		this.filterSummary = filterSummary;
		this.description = description;
		this.chartTable = chartTable;
		this.drillDown = drillDown;
		this.portletConfig = portletConfig;
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.DASHLET;
	}

	public String getName() {
		return name;
	}

	public String getFilterSummary() {
		return filterSummary;
	}

	public String getDescription() {
		return description;
	}

	public DataTableInterface getChartTable() {
		return chartTable;
	}

	public Map<String, String> getDrillDown() {
		return drillDown;
	}

	/** The dashlet's settings; null for a header of no dashlet. */
	public PortletConfig<?> getPortletConfig() {
		return portletConfig;
	}

	public void addAnchors(Collection<ReportLayoutComponentInterface.Anchor> newAnchors) {
		anchors.addAll(newAnchors);
	}

	public List<ReportLayoutComponentInterface.Anchor> getAnchors() {
		return anchors;
	}

}

/*
 * Tree node for one chart. Its predefined charting type chooses the label and icon at construction
 * time and also forms the last segment of its identifier. It carries a chart configuration,
 * substituting a new empty one when none is given. It provides the name and image used for the
 * portlet opened from it, naming custom charts "Chart".
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartConfigurationUtils;

public class ChartingTreeNode extends DiagnosticsTreeNode {
	/**
	 * Icons are static, so they are looked up once and shared by every charting node.
	 */
	private static final ImageReference defaultChartImage = BaseImageManager.instance().getImageReference("chart.gif");
	private static final ImageReference customChartImage = BaseImageManager.instance().getImageReference("chart_cust.png");
	private static final ImageReference memoryChartImage = BaseImageManager.instance().getImageReference("chart_mem.gif");
	private static final ImageReference cpuChartImage = BaseImageManager.instance().getImageReference("chart_cpu.gif");

	private ChartConfigurationUtils.PredefinedChartingType predefinedChartingType;
	private ChartConfiguration chartConfiguration;
	ChartingTreeNode(ChartConfigurationUtils.PredefinedChartingType predefinedChartingType, ChartConfiguration chartConfiguration) {
		super(getNodeName(predefinedChartingType), getNodeImage(predefinedChartingType));
		this.predefinedChartingType = predefinedChartingType;
		this.chartConfiguration = chartConfiguration;
		// A null configuration is replaced here, so getChartConfiguration never returns null.
		if (this.chartConfiguration == null) {
			this.chartConfiguration = new ChartConfiguration();
		}
	}
	private static String getNodeName(ChartConfigurationUtils.PredefinedChartingType predefinedChartingType) {
		String nodeName = "Unknown";
		// The type must not be null, since switching on a null enum throws NullPointerException. A
		// type not listed below keeps the label "Unknown"; SystemPerformance, for example, is
		// labelled "PurePath Time".
		switch(predefinedChartingType) {
			case Custom:
				nodeName = "Custom";
				break;
			case VMMemoryUsage:
				nodeName = "JVM Memory Usage";
				break;
			case CLRMemoryUsage:
				nodeName = "CLR Memory Usage";
				break;
			case CPUUsage:
				nodeName = "CPU Usage";
				break;
			case Classes:
				nodeName = "Classes";
				break;
			case SystemPerformance:
				nodeName = "PurePath Time";
				break;
			case Threads:
				nodeName = "Threads";
				break;
			case WebPerformanceTime:
				nodeName = "Web Request Time";
				break;
			case WebPerformanceCount:
				nodeName = "Web Request Count";
				break;
			case DatabaseTime:
				nodeName = "Database Time";
				break;
			case DatabaseCount:
				nodeName = "Database Count";
				break;
			default:
				break;
		}
		return nodeName;
	}
	private static ImageReference getNodeImage(ChartConfigurationUtils.PredefinedChartingType predefinedChartingType) {
		// Both memory types share one icon; every type except Custom, the two memory types and
		// CPUUsage gets the generic chart icon.
		switch(predefinedChartingType) {
			case Custom:
				return customChartImage;
			case VMMemoryUsage:
				return memoryChartImage;
			case CLRMemoryUsage:
				return memoryChartImage;
			case CPUUsage:
				return cpuChartImage;
			default:
				return defaultChartImage;
		}
	}
	ChartConfigurationUtils.PredefinedChartingType getPredefinedChartingType() {
		return predefinedChartingType;
	}
	ChartConfiguration getChartConfiguration() {
		return chartConfiguration;
	}
	String getPortletName() {
		// Custom charts give their portlet the generic name "Chart" instead of the node label
		// "Custom"; every other type reuses its node label.
		if (predefinedChartingType == ChartConfigurationUtils.PredefinedChartingType.Custom) {
			return "Chart";
		}
		return getName();
	}
	ImageReference getPortletImage() {
		return getImage();
	}
	@Override
	public String getUniqueIdentifier() {
		// Uses the type's toString rather than its display label, so two charts of the same type
		// under one parent produce the same identifier.
		return getParentCockpitTreeNode().getUniqueIdentifier() + ":" + predefinedChartingType.toString();
	}
}

package com.dynatrace.diagnostics.pde;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * A group of metrics a monitor of the plug-in (or of another plug-in) delivers, named by the
 * monitor's id.
 */
public class MonitorMetricGroupExtension extends PdeMetricGroupExtension {

	static final String MONITOR_ID = "monitorid";

	/** the metrics by their elements, so an edited metric stays the same object */
	private final List<MonitorMetric> metrics = new ArrayList<MonitorMetric>();

	public MonitorMetricGroupExtension(Element element) {
		super(element);
		for (Object child : getGroupElement().getChildren(MonitorMetric.METRIC)) {
			metrics.add(new MonitorMetric((Element) child));
		}
	}

	public MonitorMetricGroupExtension() {
		super(PluginConstants.POINT_MONITOR_METRIC_GROUP);
	}

	public String getMonitorId() {
		return getGroupElement().getAttributeValue(MONITOR_ID);
	}

	public void setMonitorId(String monitorId) {
		setAttribute(getGroupElement(), MONITOR_ID, monitorId);
	}

	@Override
	public List<MonitorMetric> getMetrics() {
		return metrics;
	}

	@Override
	public void addMetric(PdeMetric metric) {
		super.addMetric(metric);
		metrics.add((MonitorMetric) metric);
	}

	@Override
	public void removeMetric(PdeMetric metric) {
		super.removeMetric(metric);
		metrics.remove(metric);
	}
}

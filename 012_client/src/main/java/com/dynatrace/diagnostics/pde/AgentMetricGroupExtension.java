/*
 * Keeps an agent metric group's metrics as typed objects. The constructor reads the group
 * element's children into a list, making a JmxMetric, PmiMetric or PerfMonMetric by element name.
 * addMetric and removeMetric change the element (through the superclass) and the list together, so
 * the two stay in step.
 */
package com.dynatrace.diagnostics.pde;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * A group of metrics agents read themselves: MBean attributes, application server performance
 * data and Windows performance counters.
 */
public class AgentMetricGroupExtension extends PdeMetricGroupExtension {

	private final List<PdeMetric> metrics = new ArrayList<PdeMetric>();

	public AgentMetricGroupExtension(Element element) {
		super(element);
		// Children with any other name are skipped: they stay in the XML but do not appear in
		// getMetrics.
		for (Object child : getGroupElement().getChildren()) {
			Element metric = (Element) child;
			if (JmxMetric.MBEAN.equals(metric.getName())) {
				metrics.add(new JmxMetric(metric));
			} else if (PmiMetric.PMI_MODULE.equals(metric.getName())) {
				metrics.add(new PmiMetric(metric));
			} else if (PerfMonMetric.PERFMON_COUNTER.equals(metric.getName())) {
				metrics.add(new PerfMonMetric(metric));
			}
		}
	}

	public AgentMetricGroupExtension() {
		super(PluginConstants.POINT_AGENT_METRIC_GROUP);
	}

	@Override
	public List<PdeMetric> getMetrics() {
		return metrics;
	}

	@Override
	public void addMetric(PdeMetric metric) {
		super.addMetric(metric);
		metrics.add(metric);
	}

	@Override
	public void removeMetric(PdeMetric metric) {
		super.removeMetric(metric);
		metrics.remove(metric);
	}
}

package com.dynatrace.diagnostics.pde;

import org.jdom.Element;

import com.dynatrace.diagnostics.global.PerfMonMeasureConfig;

/**
 * A metric read from a Windows performance counter: performance object, counter and instance.
 * Made from a monitor metric it edits that metric's element (a performance counter monitor).
 */
public class PerfMonMetric extends PdeMetric {

	static final String PERFMON_COUNTER = "perfmonperformancecounter";
	static final String OBJECT = "object";
	static final String COUNTER = "counter";
	static final String INSTANCE = "instance";

	public PerfMonMetric(Element element) {
		super(element);
	}

	public PerfMonMetric() {
		this(new Element(PERFMON_COUNTER));
	}

	/** A view of the monitor metric as a performance counter metric. */
	public PerfMonMetric(MonitorMetric metric) {
		this(metric.getElement());
	}

	/** Fills the measure settings from the metric. */
	public void updateMeasureConfig(PerfMonMeasureConfig config) {
		config.setPerformanceObject(element.getAttributeValue(OBJECT));
		config.setPerformanceCounter(element.getAttributeValue(COUNTER));
		config.setInstance(element.getAttributeValue(INSTANCE));
	}

	/** Takes the measure settings into the metric. */
	public void updateFromMeasureConfig(PerfMonMeasureConfig config) {
		Extension.setAttribute(element, OBJECT, config.getPerformanceObject());
		Extension.setAttribute(element, COUNTER, config.getPerformanceCounter());
		Extension.setAttribute(element, INSTANCE, config.getInstance());
	}

	@Override
	public boolean isValid() {
		return super.isValid() && element.getAttributeValue(OBJECT) != null && element.getAttributeValue(COUNTER) != null;
	}
}

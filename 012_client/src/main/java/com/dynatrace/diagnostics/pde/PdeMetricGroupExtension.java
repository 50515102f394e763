package com.dynatrace.diagnostics.pde;

import java.util.List;

import org.jdom.Element;

/**
 * A metric group a plugin.xml declares: the extension holds one metric group element whose
 * children are the metrics.
 */
public abstract class PdeMetricGroupExtension extends Extension {

	static final String METRIC_GROUP = "metricgroup";
	static final String ICON_NAME = "metricgroupiconname";

	protected PdeMetricGroupExtension(Element element) {
		super(element);
	}

	protected PdeMetricGroupExtension(String point) {
		super(point);
		element.addContent(new Element(METRIC_GROUP));
	}

	/** @return the element that holds the metrics */
	protected Element getGroupElement() {
		return child(element, METRIC_GROUP);
	}

	public String getIconName() {
		return getGroupElement().getAttributeValue(ICON_NAME);
	}

	/** @return the metrics of the group, in their order */
	public abstract List<? extends PdeMetric> getMetrics();

	public void addMetric(PdeMetric metric) {
		metric.updateElement();
		getGroupElement().addContent(metric.getElement());
	}

	public void removeMetric(PdeMetric metric) {
		getGroupElement().removeContent(metric.getElement());
	}

	/** Writes the settings the metrics hold apart into their elements. */
	void updateElement() {
		for (PdeMetric metric : getMetrics()) {
			metric.updateElement();
		}
	}
}

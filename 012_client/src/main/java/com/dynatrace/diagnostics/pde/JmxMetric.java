/*
 * Maps an mbean metric element to and from a JmxMeasureConfig. updateMeasureConfig reads the
 * domain, attribute, path, aggregation and keyproperty children into the config.
 * updateFromMeasureConfig writes them back, and a null value removes its attribute.
 */
package com.dynatrace.diagnostics.pde;

import java.util.List;

import org.jdom.Element;

import com.dynatrace.diagnostics.global.JmxMeasureConfig;
import com.dynatrace.diagnostics.global.JmxMeasureConfig.KeyValuePair;

/**
 * A metric an agent reads from an MBean attribute: the MBean's domain and key properties, the
 * attribute and the path into its value.
 */
public class JmxMetric extends PdeMetric {

	static final String MBEAN = "mbean";
	static final String DOMAIN = "domain";
	static final String ATTRIBUTE = "attribute";
	static final String PATH = "path";
	static final String AGGREGATION = "aggregation";
	static final String KEY_PROPERTY = "keyproperty";
	static final String KEY = "key";
	static final String VALUE = "value";
	static final String EXCLUDE = "exclude";

	public JmxMetric(Element element) {
		super(element);
	}

	public JmxMetric() {
		this(new Element(MBEAN));
	}

	/** Fills the measure settings from the metric. */
	@SuppressWarnings("unchecked")
	public void updateMeasureConfig(JmxMeasureConfig config) {
		config.setDomain(element.getAttributeValue(DOMAIN));
		config.setAttributeName(element.getAttributeValue(ATTRIBUTE));
		config.setPathExpression(element.getAttributeValue(PATH));
		// Without an aggregation attribute, the config keeps the aggregation type it already had.
		// valueOf needs the exact constant name that updateFromMeasureConfig writes with name().
		String aggregation = element.getAttributeValue(AGGREGATION);
		if (aggregation != null) {
			config.setAggregationType(com.dynatrace.diagnostics.sdk.units.AggrType.valueOf(aggregation));
		}
		// Clearing first leaves the config with exactly the element's keyproperty children, in
		// document order, with no earlier pairs mixed in.
		config.getKeyProperties().clear();
		for (Element property : (List<Element>) element.getChildren(KEY_PROPERTY)) {
			// A missing exclude attribute, or any value other than "true" (case-insensitive),
			// parses as false.
			config.getKeyProperties().add(new KeyValuePair(property.getAttributeValue(KEY), property.getAttributeValue(VALUE),
					Boolean.parseBoolean(property.getAttributeValue(EXCLUDE))));
		}
	}

	/** Takes the measure settings into the metric. */
	public void updateFromMeasureConfig(JmxMeasureConfig config) {
		Extension.setAttribute(element, DOMAIN, config.getDomain());
		Extension.setAttribute(element, ATTRIBUTE, config.getAttributeName());
		Extension.setAttribute(element, PATH, config.getPathExpression());
		Extension.setAttribute(element, AGGREGATION, config.getAggregationType() == null ? null : config.getAggregationType().name());
		// All keyproperty children are rebuilt from the config's list, so their order follows the
		// config. Exclude is always written, e.g. exclude="false".
		element.removeChildren(KEY_PROPERTY);
		for (KeyValuePair pair : config.getKeyProperties()) {
			Element property = new Element(KEY_PROPERTY);
			Extension.setAttribute(property, KEY, pair.getKey());
			Extension.setAttribute(property, VALUE, pair.getValue());
			property.setAttribute(EXCLUDE, String.valueOf(pair.isExclude()));
			element.addContent(property);
		}
	}

	@Override
	public boolean isValid() {
		// Besides a name, the metric needs a domain and an attribute; the path may be absent.
		return super.isValid() && element.getAttributeValue(DOMAIN) != null && element.getAttributeValue(ATTRIBUTE) != null;
	}
}

package com.dynatrace.diagnostics.pde;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import com.dynatrace.diagnostics.global.MonitorMeasureConfig.ConfigurationItem;
import com.dynatrace.diagnostics.sdk.units.Rate;

/**
 * A metric a monitor delivers: besides name, unit and description, its default rate and the
 * key/value items its measures are configured with.
 */
public class MonitorMetric extends PdeMetric {

	static final String METRIC = "metric";
	static final String DEFAULT_RATE = "defaultrate";
	static final String PROPERTY = "property";
	static final String KEY = "key";
	static final String VALUE = "value";
	static final String OPTIONAL = "optional";

	private List<ConfigurationItem> configurationItems;

	public MonitorMetric(Element element) {
		super(element);
		elementChanged();
	}

	public MonitorMetric() {
		this(new Element(METRIC));
	}

	/** @return the configuration items; changes are written to the element by {@link #updateElement()} */
	public List<ConfigurationItem> getConfigurationItems() {
		return configurationItems;
	}

	/** @return the rate the metric's measures start with; per 10 seconds if none or none known is named */
	public Rate getDefaultRate() {
		String rate = element.getAttributeValue(DEFAULT_RATE);
		if (rate != null) {
			try {
				return Rate.valueOf(rate);
			} catch (IllegalArgumentException e) {
				// not a rate: the default below
			}
		}
		return Rate.purepath;
	}

	@Override
	public void updateElement() {
		element.removeChildren(PROPERTY);
		for (ConfigurationItem item : configurationItems) {
			Element property = new Element(PROPERTY);
			Extension.setAttribute(property, KEY, item.getKey());
			Extension.setAttribute(property, VALUE, item.getValue());
			property.setAttribute(OPTIONAL, String.valueOf(item.isOptional()));
			element.addContent(property);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void elementChanged() {
		configurationItems = new ArrayList<ConfigurationItem>();
		for (Element property : (List<Element>) element.getChildren(PROPERTY)) {
			configurationItems.add(new ConfigurationItem(property.getAttributeValue(KEY), property.getAttributeValue(VALUE),
					Boolean.parseBoolean(property.getAttributeValue(OPTIONAL))));
		}
	}
}

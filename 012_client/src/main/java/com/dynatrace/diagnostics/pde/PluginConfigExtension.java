/*
 * Reads and writes a plug-in configuration kept in a JDOM element. The description, category and
 * licence live under its information child, and the properties under its configuration child.
 * getProperties turns each property element into a PluginPropertyTypeConfig whose value type
 * follows the type attribute. setProperties rebuilds those elements from such objects, so the two
 * methods form a round trip.
 */
package com.dynatrace.diagnostics.pde;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.sdk.types.BooleanType;
import com.dynatrace.diagnostics.sdk.types.DateType;
import com.dynatrace.diagnostics.sdk.types.ListType;
import com.dynatrace.diagnostics.sdk.types.LongType;
import com.dynatrace.diagnostics.sdk.types.StringType;

/**
 * The configuration of a plug-in: its description, category and licence file, and the
 * properties its tasks, actions and monitors are configured with.
 */
public class PluginConfigExtension extends Extension {

	static final String INFORMATION = "information";
	static final String CATEGORY = "category";
	static final String DESCRIPTION = "description";
	static final String LICENSE = "license";
	static final String CONFIGURATION = "configuration";
	static final String PROPERTY = "property";
	static final String KEY = "key";
	static final String LABEL = "label";
	static final String TYPE = "type";
	static final String DEFAULT = "default";
	static final String ITEM = "item";

	public PluginConfigExtension(Element element) {
		super(element);
	}

	public PluginConfigExtension() {
		super(PluginConstants.POINT_PLUGINCONFIG);
	}

	public String getDescription() {
		return childValue(element.getChild(INFORMATION), DESCRIPTION);
	}

	public void setDescription(String description) {
		setChildValue(child(element, INFORMATION), DESCRIPTION, description);
	}

	public String getCategory() {
		return childValue(element.getChild(INFORMATION), CATEGORY);
	}

	public void setCategory(String category) {
		setChildValue(child(element, INFORMATION), CATEGORY, category);
	}

	public String getLicense() {
		return childValue(element.getChild(INFORMATION), LICENSE);
	}

	public void setLicense(String license) {
		setChildValue(child(element, INFORMATION), LICENSE, license);
	}

	/** @return the declared properties, in their order */
	@SuppressWarnings("unchecked")
	public List<PluginPropertyTypeConfig> getProperties() {
		List<PluginPropertyTypeConfig> properties = new ArrayList<PluginPropertyTypeConfig>();
		Element configuration = element.getChild(CONFIGURATION);
		// With no configuration child the result is an empty list, never null.
		if (configuration == null) {
			return properties;
		}
		// Counts properties in document order from zero, so the third property element gets
		// display order 2.
		int order = 0;
		for (Element property : (List<Element>) configuration.getChildren(PROPERTY)) {
			String type = property.getAttributeValue(TYPE);
			String defaultValue = property.getAttributeValue(DEFAULT);
			Object valueType;
			// Any other type, or none at all, falls through to StringType; for example
			// type="password" yields a StringType whose type id is still set to "password" below.
			if ("list".equals(type)) {
				List<String> items = new ArrayList<String>();
				for (Element item : (List<Element>) property.getChildren(ITEM)) {
					items.add(item.getAttributeValue(VALUE));
				}
				// The default attribute fills both value arguments, and the items keep the order
				// of their item elements.
				valueType = new ListType(defaultValue, defaultValue, items, null);
			} else if ("boolean".equals(type)) {
				valueType = new BooleanType();
			} else if ("long".equals(type)) {
				valueType = new LongType();
			} else if ("date".equals(type)) {
				valueType = new DateType();
			} else {
				valueType = new StringType();
			}
			PluginPropertyTypeConfig config = new PluginPropertyTypeConfig(property.getAttributeValue(KEY),
					property.getAttributeValue(LABEL), property.getAttributeValue(DESCRIPTION), valueType);
			// Without a type attribute the config keeps whatever type id its constructor gave it.
			if (type != null) {
				config.setType(type);
			}
			config.setDefaultValue(defaultValue);
			// The value starts out equal to the default, so the property shows its default until
			// it is changed.
			config.setValue(defaultValue);
			config.setDisplayOrderNumber(order++);
			properties.add(config);
		}
		return properties;
	}

	/** Replaces the declared properties by the given ones. */
	public void setProperties(List<PluginPropertyTypeConfig> properties) {
		Element configuration = child(element, CONFIGURATION);
		// Old property elements go first, so repeated calls do not pile up duplicates; other
		// children of configuration stay.
		configuration.removeChildren(PROPERTY);
		for (PluginPropertyTypeConfig config : properties) {
			Element property = new Element(PROPERTY);
			setAttribute(property, KEY, config.getKey());
			setAttribute(property, LABEL, config.getLabel());
			setAttribute(property, TYPE, config.getTypeId());
			setAttribute(property, DESCRIPTION, config.getDescription());
			// List types take their default from the ListType itself and write one item element
			// per item; all others take the config's default.
			if (config.getValueType() instanceof ListType) {
				ListType listType = (ListType) config.getValueType();
				setAttribute(property, DEFAULT, listType.getDefaultValue());
				for (String item : listType.getItems()) {
					property.addContent(new Element(ITEM).setAttribute(VALUE, item));
				}
			} else {
				setAttribute(property, DEFAULT, config.getDefaultValue());
			}
			configuration.addContent(property);
		}
	}
}

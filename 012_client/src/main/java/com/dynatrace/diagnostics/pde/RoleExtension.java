package com.dynatrace.diagnostics.pde;

import org.jdom.Element;

/**
 * A task, action or monitor the plug-in holds: its extension names the configuration it uses and
 * the class that implements it.
 */
public class RoleExtension extends Extension {

	static final String PLUGIN = "plugin";
	static final String CONFIG_ID = "configid";
	static final String CLASS = "class";

	public RoleExtension(Element element) {
		super(element);
	}

	public RoleExtension() {
		super((String) null);
	}

	public String getConfigId() {
		Element plugin = element.getChild(PLUGIN);
		return plugin == null ? null : plugin.getAttributeValue(CONFIG_ID);
	}

	public void setConfigId(String configId) {
		setAttribute(child(element, PLUGIN), CONFIG_ID, configId);
	}

	public String getPluginClass() {
		Element plugin = element.getChild(PLUGIN);
		return plugin == null ? null : plugin.getAttributeValue(CLASS);
	}

	public void setPluginClass(String pluginClass) {
		setAttribute(child(element, PLUGIN), CLASS, pluginClass);
	}
}

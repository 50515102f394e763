package com.dynatrace.diagnostics.pde;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The plugin.xml of a plug-in project: the plug-in's configuration, its roles (tasks, actions,
 * monitors) and the metric groups it declares. A new document holds one empty configuration.
 */
public class PluginXmlDocument {

	static final String PLUGIN = "plugin";

	private Element root;
	private final List<PluginConfigExtension> pluginConfigs = new ArrayList<PluginConfigExtension>();
	private final List<RoleExtension> roles = new ArrayList<RoleExtension>();
	private final List<MonitorMetricGroupExtension> monitorMetricGroups = new ArrayList<MonitorMetricGroupExtension>();
	private final List<AgentMetricGroupExtension> agentMetricGroups = new ArrayList<AgentMetricGroupExtension>();

	public PluginXmlDocument() {
		root = new Element(PLUGIN);
		PluginConfigExtension config = new PluginConfigExtension();
		root.addContent(config.getElement());
		pluginConfigs.add(config);
	}

	/**
	 * Reads the extensions of the document; extensions of other points are kept as they are.
	 */
	public void load(Document document) {
		Element newRoot = document.getRootElement();
		pluginConfigs.clear();
		roles.clear();
		monitorMetricGroups.clear();
		agentMetricGroups.clear();
		for (Object child : newRoot.getChildren(Extension.EXTENSION)) {
			Element element = (Element) child;
			String point = element.getAttributeValue(Extension.POINT);
			if (PluginConstants.POINT_PLUGINCONFIG.equals(point)) {
				pluginConfigs.add(new PluginConfigExtension(element));
			} else if (PluginConstants.POINT_TASK.equals(point) || PluginConstants.POINT_ACTION.equals(point)
					|| PluginConstants.POINT_MONITOR.equals(point)) {
				roles.add(new RoleExtension(element));
			} else if (PluginConstants.POINT_MONITOR_METRIC_GROUP.equals(point)) {
				monitorMetricGroups.add(new MonitorMetricGroupExtension(element));
			} else if (PluginConstants.POINT_AGENT_METRIC_GROUP.equals(point)) {
				agentMetricGroups.add(new AgentMetricGroupExtension(element));
			}
		}
		root = newRoot;
	}

	/** @return a document of the current content, to be written out */
	public Document toDocument() {
		for (PdeMetricGroupExtension group : monitorMetricGroups) {
			group.updateElement();
		}
		for (PdeMetricGroupExtension group : agentMetricGroups) {
			group.updateElement();
		}
		Element copy = (Element) root.clone();
		return new Document(copy);
	}

	/** @return the first plug-in configuration, or null */
	public PluginConfigExtension getPluginConfig() {
		return pluginConfigs.isEmpty() ? null : pluginConfigs.get(0);
	}

	public List<PluginConfigExtension> getPluginConfigs() {
		return pluginConfigs;
	}

	/** Makes the configuration the plug-in's first one. */
	public void setPluginConfig(PluginConfigExtension config) {
		PluginConfigExtension old = getPluginConfig();
		if (old == config) {
			return;
		}
		if (old != null) {
			root.removeContent(old.getElement());
			pluginConfigs.remove(0);
		}
		root.addContent(0, config.getElement());
		pluginConfigs.add(0, config);
	}

	public String getId() {
		PluginConfigExtension config = getPluginConfig();
		return config == null ? null : config.getId();
	}

	public void setId(String id) {
		PluginConfigExtension config = getPluginConfig();
		if (config != null) {
			config.setId(id);
		}
	}

	public String getName() {
		PluginConfigExtension config = getPluginConfig();
		return config == null ? null : config.getName();
	}

	public void setName(String name) {
		PluginConfigExtension config = getPluginConfig();
		if (config != null) {
			config.setName(name);
		}
	}

	public String getDescription() {
		PluginConfigExtension config = getPluginConfig();
		return config == null ? null : config.getDescription();
	}

	public void setDescription(String description) {
		PluginConfigExtension config = getPluginConfig();
		if (config != null) {
			config.setDescription(description);
		}
	}

	/** The roles follow a new id of the plug-in's configuration. */
	public void updatePluginIds(String configId) {
		for (RoleExtension role : roles) {
			role.setConfigId(configId);
		}
	}

	/** The monitor metric groups of the monitor role follow its new id. */
	public void updateRolePluginIds(RoleExtension role, String newId) {
		String oldId = role.getId();
		for (MonitorMetricGroupExtension group : monitorMetricGroups) {
			if (oldId != null && oldId.equals(group.getMonitorId())) {
				group.setMonitorId(newId);
			}
		}
	}

	public List<RoleExtension> getRoles() {
		return roles;
	}

	public boolean hasRole(String point) {
		for (RoleExtension role : roles) {
			if (point.equals(role.getPoint())) {
				return true;
			}
		}
		return false;
	}

	public void addRole(RoleExtension role) {
		root.addContent(role.getElement());
		roles.add(role);
	}

	/** Removes the roles of the extension point. */
	public void removeRoles(String point) {
		for (RoleExtension role : new ArrayList<RoleExtension>(roles)) {
			if (point.equals(role.getPoint())) {
				root.removeContent(role.getElement());
				roles.remove(role);
			}
		}
	}

	public void removeAllRoles() {
		for (RoleExtension role : roles) {
			root.removeContent(role.getElement());
		}
		roles.clear();
	}

	public List<MonitorMetricGroupExtension> getMonitorMetricGroupExtensions() {
		return monitorMetricGroups;
	}

	public void addMonitorMetricGroup(MonitorMetricGroupExtension group) {
		root.addContent(group.getElement());
		monitorMetricGroups.add(group);
	}

	public void removeMonitorMetricGroup(MonitorMetricGroupExtension group) {
		root.removeContent(group.getElement());
		monitorMetricGroups.remove(group);
	}

	public List<AgentMetricGroupExtension> getAgentMetricGroupExtensions() {
		return agentMetricGroups;
	}

	public void addAgentMetricGroup(AgentMetricGroupExtension group) {
		root.addContent(group.getElement());
		agentMetricGroups.add(group);
	}

	public void removeAgentMetricGroup(AgentMetricGroupExtension group) {
		root.removeContent(group.getElement());
		agentMetricGroups.remove(group);
	}

	/** @return the first monitor metric group, or null */
	public MonitorMetricGroupExtension getRepresentingMonitorMetricGroupExtension() {
		return monitorMetricGroups.isEmpty() ? null : monitorMetricGroups.get(0);
	}

	/** @return the metric group that stands for a metric group plug-in: the first agent, else the first monitor metric group; null if none */
	public Extension getRepresentingMetricGroupExtension() {
		if (!agentMetricGroups.isEmpty()) {
			return agentMetricGroups.get(0);
		}
		return getRepresentingMonitorMetricGroupExtension();
	}
}

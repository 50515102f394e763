/*
 * Turns the picker's filtered items into a tree where each chartable measure sits under a
 * top-level group node. Monitor measures are grouped by the host of their monitor schedule. Other
 * measures go under each agent group they come from. Dynamic measures are nested one level deeper,
 * under the agent mapping that matches their agent name and host. Two maps that live only for one
 * build call make sure each group node and each agent node is created once. Typed group nodes and
 * host lookup need setApplicationConfig to have been called; without it, group nodes are built
 * from the plain id and monitor hosts are null.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.types.ItemType;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MeasurePickerAgentsTreeStructureBuilder extends AbstractTreeStructureBuilder<Object> {
    /**
     * Columns 1 and 2 of the tree are hidden for this view.
     */
    private static final int[] columnIndicesToHide = new int[] {1, 2};

	private static final Logger logger = Logger.getLogger(MeasurePickerAgentsTreeStructureBuilder.class.toString());

	/**
	 * Null until setApplicationConfig is called; both getOrCreateSourceGroupTreeNode and getHost
	 * change behaviour when it is null.
	 */
	private SystemProfilePreferencesSet systemProfilePreferencesSet;

	public void setApplicationConfig(SystemProfilePreferencesSet applicationConfig) {
		this.systemProfilePreferencesSet = applicationConfig;
	}

	public String getLabel() {
		return "Hierarchical by Agents";
	}

	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("hierarchy.gif");
	}

	@Override
	@SuppressWarnings("unchecked")
	public void build(Collection<Object> all, Collection<Object> filtered, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
		// Keyed by host string for monitor groups or by agent group key id for other groups, so
		// measures that share a key share one top-level node.
		Map<String, TreeNodeInterface> sourceGroupTreeNodes = new HashMap<String, TreeNodeInterface>();
		Map<String, TreeNodeInterface> sourceTreeNodes = new HashMap<String, TreeNodeInterface>();

		for (Object o : filtered) {
			if (o instanceof MeasureReference) {
				MeasureReference<?> measure = (MeasureReference<?>) o;
				Measure<?> m = (Measure<?>) (Object) measure.getDataObjectReadOnly();

				// Measures with no data object or that are not chartable are skipped without a log
				// entry.
				if (m != null && m.isChartable()) {
					if (m.getMeasureType().equals(MeasureType.MonitorMeasure)) {
						//monitor measures are grouped by the host they monitor
						String uniqueId = getHost((MonitorMeasureConfig) m.getConfig());
						String sourceGroupId = uniqueId;

						TreeNodeInterface monitorHostNode = getOrCreateSourceGroupTreeNode(root, treeNodeFactory, sourceGroupTreeNodes, sourceGroupId, new ItemEntry(uniqueId, ItemType.MONITOR));

						if (monitorHostNode == null) {
							continue;
						}

						monitorHostNode.addChild(treeNodeFactory.createNode(measure));
					} else {
						// A measure with several source groups is added once under each of them.
						Set<AgentGroupReference> sourceGroupIds = m.getSourceGroupReferences();

						for (AgentGroupReference sourceGroupId : sourceGroupIds) {
							TreeNodeInterface sourceGroupTreeNode = getOrCreateSourceGroupTreeNode(root, treeNodeFactory, sourceGroupTreeNodes, sourceGroupId.getKeyId(), new ItemEntry(measure, ItemType.MEASURE));

							if (sourceGroupTreeNode == null) {
								continue;
							}

							// A dynamic measure is placed under every mapping in the group whose
							// agent name and host both equal the measure's, so it can appear more
							// than once.
							if (measure.isDynamic()) {
								if (sourceGroupTreeNode.getData() instanceof AgentGroupReference) {
									AgentGroupReference agentGroup = (AgentGroupReference) sourceGroupTreeNode.getData();
									boolean added = false;
									Collection<AgentMappingReference> agentMappings = ((AgentGroupConfig) (Object) agentGroup.getDataObjectReadOnly()).getAgentMappings();
									for (AgentMappingReference agentMapping : agentMappings) {
										if (((AgentInstanceConfig) (Object) agentMapping.getDataObjectReadOnly()).getAgentName().equals(measure.getAgentName()) &&
												((AgentInstanceConfig) (Object) agentMapping.getDataObjectReadOnly()).getHostName().equals(measure.getAgentHost())) {
											// Group key plus mapping key, e.g. group "G" and
											// mapping "M" give "GM", so the same mapping under two
											// groups yields two separate agent nodes.
											String uniqueId = agentGroup.getKeyId() + agentMapping.getKeyId();
											TreeNodeInterface sourceTreeNode = sourceTreeNodes.get(uniqueId);
											if (sourceTreeNode == null) {
												sourceTreeNode = treeNodeFactory.createNode(agentMapping);
												sourceTreeNodes.put(uniqueId, sourceTreeNode);
												sourceGroupTreeNode.addChild(sourceTreeNode);
											}

											sourceTreeNode.addChild(treeNodeFactory.createNode(measure));
											added = true;
										}
									}

									// No mapping matched, so the measure is attached directly to
									// the group node.
									if(!added) {
										sourceGroupTreeNode.addChild(treeNodeFactory.createNode(measure));
									}
								} else {
									// The group node holds something other than an
									// AgentGroupReference (such as a plain id when no preferences
									// are set), so there are no mappings to match against.
									sourceGroupTreeNode.addChild(treeNodeFactory.createNode(measure));
								}
							} else {
								sourceGroupTreeNode.addChild(treeNodeFactory.createNode(measure));
							}
						}
					}
				}
			} else {
				// Anything that is not a MeasureReference is logged and left out of the tree.
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("No appropriate node found for " + o.getClass().toString());
				}
			}
		}
	}

	private TreeNodeInterface getOrCreateSourceGroupTreeNode(TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory, Map<String, TreeNodeInterface> sourceGroupTreeNodes, String sourceGroupId, ItemEntry itemEntry) {
		// On a cache miss, the node is created according to the item type, registered under the id
		// and appended to root. Measure groups are resolved from the profile's agent groups,
		// falling back to the measure's first source group. Monitor and incident groups wrap the
		// ItemEntry itself.
		TreeNodeInterface sourceGroupTreeNode = sourceGroupTreeNodes.get(sourceGroupId);
		if (sourceGroupTreeNode == null) {
			if (systemProfilePreferencesSet == null) {
				sourceGroupTreeNode = treeNodeFactory.createNode(sourceGroupId);
			} else if (itemEntry.getItemType().equals(ItemType.MEASURE)) {
				AgentGroupReference agentGroup = systemProfilePreferencesSet.getApplicationConfig().getAgentGroups().get(sourceGroupId);
				if (agentGroup != null) {
					sourceGroupTreeNode = treeNodeFactory.createNode(agentGroup);
				} else {
					MeasureReference<?> measure = (MeasureReference<?>)itemEntry.getItem();
					Measure<?> dataObjectReadOnly = (Measure<?>) (Object) measure.getDataObjectReadOnly();
					if (dataObjectReadOnly == null) {
						// Returning before the map put means nothing is cached, so a later measure
						// with the same group id tries the lookup again.
						return null;
					}
					agentGroup = dataObjectReadOnly.getFirstSourceGroupId();
					if (agentGroup == null) {
						return null;
					}
					sourceGroupTreeNode = treeNodeFactory.createNode(agentGroup);
				}
			} else if (itemEntry.getItemType().equals(ItemType.MONITOR)) {
				sourceGroupTreeNode = treeNodeFactory.createNode(itemEntry);
			} else if (itemEntry.getItemType().equals(ItemType.INCIDENT)) {
				sourceGroupTreeNode = treeNodeFactory.createNode(itemEntry);
			}

			sourceGroupTreeNodes.put(sourceGroupId, sourceGroupTreeNode);
			root.addChild(sourceGroupTreeNode);
		}
		return sourceGroupTreeNode;
	}

	//host from the "host" plugin property of the monitor's schedule, falling back to the schedule target
	private String getHost(MonitorMeasureConfig config) {
		// Returns null without preferences, or when no schedule matches the monitor's schedule id.
		if (systemProfilePreferencesSet == null) {
			return null;
		}
		TaskScheduleContainer taskScheduleContainer = systemProfilePreferencesSet.getApplicationConfig().getTaskScheduleContainer();

		String host = null;

		// Scans schedules in container order and stops at the first one whose key id equals the
		// monitor's schedule id.
		for (TaskScheduleReference<?, ?> taskScheduleReference : taskScheduleContainer) {
			TaskSchedule<?, ?> taskSchedule = (TaskSchedule<?, ?>) taskScheduleReference.getDataObjectReadOnly();
			String scheduleId = taskScheduleReference.getKeyId();

			if (scheduleId.equals(config.getMonitorScheduleId())) {
				MonitorPluginScheduleConfig monitorScheduleConfig = (MonitorPluginScheduleConfig)taskSchedule.getParam();
				if (monitorScheduleConfig != null) {
					PluginInstanceConfig pluginConfig = monitorScheduleConfig.getPluginConfig();
					Collection<PluginPropertyInstanceConfig> pluginPropertyConfigs = pluginConfig.getPluginPropertyConfigs();
					for (PluginPropertyInstanceConfig pluginPropertyInstanceConfig : pluginPropertyConfigs) {
						// The first plugin property with type id "host" wins.
						if (pluginPropertyInstanceConfig.getTypeId().equals("host")) {
							host = pluginPropertyInstanceConfig.getValue();
							break;
						}
					}
				}

				// An absent or empty host property, or a schedule without a monitor config, falls
				// back to the schedule target.
				if (host == null || host.length() == 0) {
					host = taskSchedule.getTarget();
				}

				break;
			}
		}

		return host;
	}

	public int[] getColumnIndicesToHide() {
		return columnIndicesToHide;
	}
}

/*
 * Supplies the cell text, background colors, icons and sort order for a measure picker table whose
 * rows may be metric groups, measures, agent groups, agent mappings, item entries, UUIDs, strings
 * or rule configs. getValueForColumn picks a helper by the row's runtime type, and each helper
 * picks its text by column index. compare sorts on that same text. The system profile preferences
 * set is the only shared state and is used to look up agent groups and task schedules. It must
 * therefore be set through sytemProfilePreferencesSet before agent mapping rows or monitor
 * measures are rendered in the agent/host or agentgroup/monitor columns.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.util.MetricImageResolver;
import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.types.ItemType;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColorAware;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MeasurePickerTableConfiguration extends TableConfiguration<Object> {

	/**
	 * Placeholder shown for thresholds that are inactive or undefined, for item entries without an
	 * item, and for rule configs in columns that have no rule text.
	 */
	private static final String MINUS_STRING = "-";
	/**
	 * Column indices shared by getColumnName, the cell helpers, getBackgroundColor and
	 * getImageReferenceForColumnUntyped; INDEX_COLOR is the narrow column that only carries a
	 * background color.
	 */
	public static final int INDEX_GROUP_AND_MEASURE = 0;
	public static final int INDEX_GROUP = 1;
	public static final int INDEX_MEASURE_INCIDENT = 2;
	public static final int INDEX_COLOR = 3;
	public static final int INDEX_AGENT_HOST = 4;
	public static final int INDEX_AGENTGROUP_MONITOR = 5;
	public static final int INDEX_LOWER_SEVERE = 6;
	public static final int INDEX_LOWER_WARNING = 7;
	public static final int INDEX_UPPER_WARNING = 8;
	public static final int INDEX_UPPER_SEVERE = 9;

	/**
	 * Rule row colors chosen by getBackgroundColor: green when no rule action is warning or
	 * severe, orange when one is warning, and red when one is severe.
	 */
	private static final RgbColor GREEN = new RgbColor(0, 255, 0);
	private static final RgbColor RED = new RgbColor(255, 0, 0);
	private static final RgbColor ORANGE = new RgbColor(150, 150, 0);

	/**
	 * Icons resolved once when the class loads; in the group columns, agent groups get AGENT_ICON
	 * and monitor item entries get MONITOR_ICON.
	 */
	private static final ImageReference AGENT_ICON = ImageManager.instance().getImageReference("agent.gif");
	private static final ImageReference MONITOR_ICON = ImageManager.instance().getImageReference("dtdmetric.gif");

	/**
	 * Read when agent mapping rows and monitor measures are rendered; while it is null, measure
	 * rows list their agent groups in the agent/host column instead.
	 */
	private SystemProfilePreferencesSet systemProfilePreferencesSet;

	/**
	 * The configuration needs a system profile to resolve the item
	 * names
	 * @param systemProfilePreferencesSet system profile used to resolve names
	 */
	public void sytemProfilePreferencesSet(SystemProfilePreferencesSet systemProfilePreferencesSet) {
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
	}

	protected void initializeTable() {
		// The table is set up under the name returned by getInternalTablename, which a subclass
		// may override to get its own name.
		this.setTableParameters(getInternalTablename(), 0);
	}

	protected String getInternalTablename() {
		return "MeasurePicker";
	}

	@Override
	protected void initializeColumns() {
		this.setColumn(getColumnName(INDEX_GROUP_AND_MEASURE), 250, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		this.setColumn(getColumnName(INDEX_GROUP), 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		this.setColumn(getColumnName(INDEX_MEASURE_INCIDENT), 250, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		// The color column has no header text; getColumnName has no case for INDEX_COLOR and would
		// also return the empty string.
		this.setColumn("", 20, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		this.setColumn(getColumnName(INDEX_AGENT_HOST), 250, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		this.setColumn(getColumnName(INDEX_AGENTGROUP_MONITOR), 250, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		this.setColumn(getColumnName(INDEX_LOWER_WARNING), 50, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.Decimal);
		this.setColumn(getColumnName(INDEX_LOWER_SEVERE), 50, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.Decimal);
		this.setColumn(getColumnName(INDEX_UPPER_WARNING), 50, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.Decimal);
		this.setColumn(getColumnName(INDEX_UPPER_SEVERE), 50, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.Decimal);
	}

	/**
	 * Maps a column index to its header text; any index without a case, such as INDEX_COLOR or a
	 * value outside 0 to 9, yields the empty string.
	 */
	public String getColumnName(int index) {
		switch (index) {
		case INDEX_GROUP_AND_MEASURE:
			return "Group/Measure";
		case INDEX_GROUP:
			return "Group";
		case INDEX_MEASURE_INCIDENT:
			return "Measure";
		case INDEX_AGENT_HOST:
			return "Agent/Host";
		case INDEX_AGENTGROUP_MONITOR:
			return "Agentgroup/Monitor";
		case INDEX_LOWER_SEVERE:
			return "Lower Severe";
		case INDEX_LOWER_WARNING:
			return "Lower Warning";
		case INDEX_UPPER_WARNING:
			return "Upper Warning";
		case INDEX_UPPER_SEVERE:
			return "Upper Severe";

		default:
			return "";
		}
	}

	/**
	 * Returns the right value for a certain cell:
	 * {@link #INDEX_GROUP_AND_MEASURE}: display name<br>
	 * {@link #INDEX_MEASURE_INCIDENT}: display name<br>
	 * {@link #INDEX_AGENTGROUP_MONITOR}: needs a SystemProfile<br>
	 * {@link #INDEX_GROUP}: metric group KeyId<br>
	 * 
	 * @param record the row object
	 * @param columnIndex the column index
	 * @return the cell value
	 */
	@Override
	public Object getValueForColumn(Object record, int columnIndex) {

		// Rows of any other type show their simple class name in brackets, for example
		// "[Integer]", and a null row shows "[null]".
		Object value;
		if (record instanceof MetricGroupReference) {
			value = getValueForMetricGroup((MetricGroupReference) record, columnIndex);
		} else if (record instanceof MeasureReference<?>) {
			value = getValueForMeasure((MeasureReference<?>) record, columnIndex);
		} else if (record instanceof AgentGroupReference) {
			value = getValueForAgentGroupConfig((AgentGroupReference) record, columnIndex);
		} else if (record instanceof AgentMappingReference) {
			value = getValueForAgentInstanceConfig((AgentMappingReference) record, columnIndex);
		} else if (record instanceof ItemEntry) {
			value = getValueForItemEntry((ItemEntry) record, columnIndex);
		} else if (record instanceof UUID) {
			value = getValueForUUID((UUID) record, columnIndex);
		} else if (record instanceof String) {
			value = getValueForString((String) record, columnIndex);
		} else if (record instanceof RuleConfigReference) {
			value = getValueForRuleConfig((RuleConfigReference) record, columnIndex);
		} else {
			if (record != null) {
				value = "[" + record.getClass().getSimpleName() + "]";
			} else {
				value = "[null]";
			}
		}

		return value;
	}

	/**
	 * Returns the string representation for a combination of rule
	 * config reference and column index
	 * 
	 * @param record rule config reference
	 * @param columnIndex the column index
	 * @return string representation of the rule
	 */
	private String getValueForRuleConfig(RuleConfigReference record, int columnIndex) {
		final StringBuilder sb = new StringBuilder();

		RuleConfig ruleConfig = record.getDataObjectReadOnly();
		// A rule config whose data object cannot be read renders as an empty string in every
		// column.
		if (ruleConfig == null) {
			return sb.toString();
		}

		// Both group columns show the rule key id, the measure and agent/host columns show its
		// description, and every other column shows a minus.
		switch (columnIndex) {
		case INDEX_GROUP:
		case INDEX_GROUP_AND_MEASURE:
			sb.append(record.getKeyId());
			break;
		case INDEX_MEASURE_INCIDENT:
		case INDEX_AGENT_HOST:
			sb.append(ruleConfig.getDescription());
			break;
		default:
			sb.append("-");
			break;
		}
		return sb.toString();
	}

	/**
	 * Returns the string representation for a combination of UUID type
	 * agentID and column index
	 * 
	 * @param record agentID
	 * @param columnIndex the column index
	 * @return string representation of agentID
	 */
	private String getValueForUUID(UUID record, int columnIndex) {
		StringBuilder sb = new StringBuilder();
		// A UUID row stands for all agents: only the two group columns show "<all-agents>", and
		// every other column is empty.
		if (columnIndex == INDEX_GROUP || columnIndex == INDEX_GROUP_AND_MEASURE) {
			sb.append("<all-agents>");
		}

		return sb.toString();
	}
	
	/**
	 * Returns the string representation for a combination of String
	 * agentID and column index
	 * 
	 * @param record agentID
	 * @param columnIndex the column index
	 * @return string representation of agentID
	 */
	private String getValueForString(String record, int columnIndex) {
		StringBuilder sb = new StringBuilder();
		// String rows render exactly like UUID rows, whatever the string contains.
		if (columnIndex == INDEX_GROUP || columnIndex == INDEX_GROUP_AND_MEASURE) {
			sb.append("<all-agents>");
		}

		return sb.toString();
	}

	/**
	 * Returns the string representation of the first column 
	 * which is the description of monitors
	 * @param record ItemEntry which contains the description
	 * @param columnIndex the column index
	 * @return description of monitor or statichosts
	 */
	private String getValueForItemEntry(ItemEntry record, int columnIndex) {
		StringBuilder sb = new StringBuilder();
		// Only the group columns carry text: the item's toString, or a minus when the entry holds
		// no item.
		if (columnIndex == INDEX_GROUP || columnIndex == INDEX_GROUP_AND_MEASURE) {
			Object item = record.getItem();
			if (item != null) {
				sb.append(item.toString());
			} else {
				sb.append(MINUS_STRING);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the string representation of the first
	 * colum which is the agentgoup name
	 * 
	 * @param agentGroupConfig the agent group reference
	 * @param columnIndex the column index
	 * @return agentgroup name
	 */
	private String getValueForAgentGroupConfig(AgentGroupReference agentGroupConfig, int columnIndex) {

		StringBuilder sb = new StringBuilder();

		if (columnIndex == INDEX_GROUP || columnIndex == INDEX_GROUP_AND_MEASURE) {
			// Agent group rows show their key id in the group columns and nothing elsewhere.
			sb.append(agentGroupConfig.getKeyId());
		}

		return sb.toString();
	}

	/**
	 * Returns the name of:<br>
	 * <li>the agent instance name including the host name to the first colum
	 * <li>the assigned agent group to the agent/host colum
	 * @param agentMappingReference the agent mapping reference
	 * @param columnIndex the column index
	 * @return see description
	 */
	private String getValueForAgentInstanceConfig(AgentMappingReference agentMappingReference, int columnIndex) {

		StringBuilder sb = new StringBuilder();

		if (columnIndex == INDEX_GROUP || columnIndex == INDEX_GROUP_AND_MEASURE) {
			// Agent and host are joined with "@", so agent "web1" on host "srv" shows as
			// "web1@srv".
			sb.append(agentMappingReference.getDataObjectReadOnly().getAgentName());
			sb.append("@");
			sb.append(agentMappingReference.getDataObjectReadOnly().getHostName());
		} else if (columnIndex == INDEX_AGENT_HOST) {
			// The mapping's key id is used as the key into the profile's agent group map, and the
			// key id of the group found there is shown; this reads the profile field, so the
			// profile must already be set.
			AgentGroupReference agentGroupConfig = systemProfilePreferencesSet.getApplicationConfig().getAgentGroups()
					.get(agentMappingReference.getKeyId());
			sb.append(agentGroupConfig.getKeyId());
		}
		return sb.toString();
	}

	/**
	 * Extracts the text of the given column for a measure.
	 * 
	 * @param measureReference the measure reference
	 * @param columnIndex the column index
	 * @return string representation
	 */
	private String getValueForMeasure(MeasureReference<?> measureReference, int columnIndex) {

		StringBuilder sb = new StringBuilder();

		// The group column always shows the metric group key id, whatever kind of measure this is.
		if (columnIndex == INDEX_GROUP) {
			sb.append(measureReference.getMetricGroupKeyId());
		} else if (columnIndex == INDEX_GROUP_AND_MEASURE || columnIndex == INDEX_MEASURE_INCIDENT) {
			// Dynamic transaction measures keep their display name, dynamic measures in the
			// "Server Performance" group use getDisplayName(1), other dynamic measures show their
			// parent key id, and static measures show their display name.
			if (measureReference.isDynamic() && measureReference.getMeasure() != null && measureReference.getMeasure().getMeasureType().equals(MeasureType.TransactionMeasure)) {
				sb.append(measureReference.getDisplayName());
			} else if (measureReference.isDynamic() && measureReference.getMetricGroupKeyId().equals("Server Performance")) {
				sb.append(measureReference.getDisplayName(1));
			} else if (measureReference.isDynamic()) {
				sb.append(measureReference.getParentKeyId());
			} else {
				sb.append(measureReference.getDisplayName());
			}
		} else if (columnIndex == INDEX_AGENT_HOST) {
			Measure<?> measure = measureReference.getDataObjectReadOnly();
			if (measure != null) {
				Set<AgentGroupReference> sourceGroupIds = measure.getSourceGroupReferences();
				
				// if there is no system profile in the table configuration
				// instance we have no agent names or host names - so show
				// the used agentgroups
				if (systemProfilePreferencesSet == null) {
					// Without a profile, the group key ids are joined with ", " in the set's
					// iteration order, unsorted, for example "groupA, groupB".
					Iterator<AgentGroupReference> it = sourceGroupIds.iterator();
					while (it.hasNext()) {
						AgentGroupReference sourceGroupId = it.next();
						sb.append(sourceGroupId.getKeyId());
						if (it.hasNext()) {
							sb.append(", ");
						}
					}
				} else if (measureReference.isDynamic()) {
					// Dynamic measures show "agent@host" when both agent name and host are
					// non-empty, and otherwise the collector id alone.
					if (!measureReference.getAgentName().equals("") && !measureReference.getAgentHost().equals("")) {
						sb.append(measureReference.getAgentName());
						sb.append("@");
						sb.append(measureReference.getAgentHost());
					} else {
						sb.append(measureReference.getCollectorId());
					}
				} else {
					// Static monitor measures show the host of their monitor schedule, as found by
					// getHost; nothing is appended when the measure has no config.
					if (measure.getMeasureType().equals(MeasureType.MonitorMeasure)) {
						MonitorMeasure monitorMeasure = (MonitorMeasure)measure;
						MonitorMeasureConfig config = monitorMeasure.getConfig();
						if (config != null) {
							String host = getHost(config);
							sb.append(host);
						}
					} else {
						List<String> agentGroupNames = new ArrayList<>();
						// for static measures list the names of all
						// assigned agent groups
						for (AgentGroupReference agentGroup : sourceGroupIds) {
							if (agentGroup != null) {
								agentGroupNames.add(agentGroup.getKeyId());
							} else {
								agentGroupNames.add("<all-agents>");
							}
						}
						// A null group reference was listed as "<all-agents>". Because '<'
						// precedes every letter, it sorts first, so the groups {"web", null,
						// "app"} become "<all-agents>, app, web".
						Collections.sort(agentGroupNames);
						Iterator<String> it = agentGroupNames.iterator();
						while (it.hasNext()) {
							String agentGroupName = it.next();
							sb.append(agentGroupName);
							if (it.hasNext()) {
								sb.append(", ");
							}
						}
					}
				}
			}
		} else if (columnIndex == INDEX_AGENTGROUP_MONITOR) {
			Measure<?> measure = measureReference.getDataObjectReadOnly();
			if (measure != null) {
				if (measure.getMeasureType().equals(MeasureType.MonitorMeasure)) {
					MonitorMeasure monitorMeasure = (MonitorMeasure)measure;
					MonitorMeasureConfig config = monitorMeasure.getConfig();
					// This default is kept when the measure has no config or when no schedule key
					// id matches the config's monitor schedule id; on a match, the schedule's key
					// id itself is shown.
					String scheduleName = "No name for the monitor found";
					if (config != null) {
						String taskScheduleKeyId;
						TaskScheduleContainer taskScheduleContainer = systemProfilePreferencesSet.getApplicationConfig().getTaskScheduleContainer();
						for (TaskScheduleReference<?, ?> taskScheduleReference : taskScheduleContainer ) {
							taskScheduleKeyId = taskScheduleReference.getKeyId();
							if (taskScheduleKeyId.equals(config.getMonitorScheduleId())) {
								scheduleName = taskScheduleReference.getKeyId();
								break;
							}
						}
					}
					sb.append(scheduleName);
				} else {
					// Non-monitor measures list their source agent groups sorted, with null
					// references shown as "<all-agents>", the same way the static branch of the
					// agent/host column does.
					List<String> agentGroupNames = new ArrayList<>();
					Set<AgentGroupReference> sourceGroupIds = measure.getSourceGroupReferences();
					for (AgentGroupReference agentGroupConfig : sourceGroupIds) {
	
						if (agentGroupConfig != null) {
							agentGroupNames.add(agentGroupConfig.getKeyId());
						} else {
							agentGroupNames.add("<all-agents>");
						}
					}
					Collections.sort(agentGroupNames);
					Iterator<String> it = agentGroupNames.iterator();
					while (it.hasNext()) {
						String agentGroupName = it.next();
						sb.append(agentGroupName);
						if (it.hasNext()) {
							sb.append(", ");
						}
					}
				}
			}
		} else if (columnIndex == INDEX_LOWER_SEVERE) {
			Measure<?> measure = measureReference.getDataObjectReadOnly();
			if (measure != null) {
				// Each threshold column shows a minus when the measure's thresholds are inactive
				// or the value counts as undefined per Thresholds.isThresholdUndef, and otherwise
				// the number as StringBuilder appends it; a measure that cannot be read leaves the
				// cell empty.
				if (!measure.isThresholdActive() || Thresholds.isThresholdUndef(measure.getThresholdLowerSevere())) {
					sb.append(MINUS_STRING);
				} else {
					sb.append(measure.getThresholdLowerSevere());
				}
			}
		} else if (columnIndex == INDEX_LOWER_WARNING) {
			Measure<?> measure = measureReference.getDataObjectReadOnly();
			if (measure != null) {
				if (!measure.isThresholdActive() || Thresholds.isThresholdUndef(measure.getThresholdLowerWarning())) {
					sb.append(MINUS_STRING);
				} else {
					sb.append(measure.getThresholdLowerWarning());
				}
			}
		} else if (columnIndex == INDEX_UPPER_WARNING) {
			Measure<?> measure = measureReference.getDataObjectReadOnly();
			if (measure != null) {
				if (!measure.isThresholdActive() || Thresholds.isThresholdUndef(measure.getThresholdUpperWarning())) {
					sb.append(MINUS_STRING);
				} else {
					sb.append(measure.getThresholdUpperWarning());
				}
			}
		} else if (columnIndex == INDEX_UPPER_SEVERE) {
			Measure<?> measure = measureReference.getDataObjectReadOnly();
			if (measure != null) {
				if (!measure.isThresholdActive() || Thresholds.isThresholdUndef(measure.getThresholdUpperSevere())) {
					sb.append(MINUS_STRING);
				} else {
					sb.append(measure.getThresholdUpperSevere());
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Finds the schedule whose key id equals the config's monitor schedule id and returns the
	 * value of its plugin property with type id "host". If that schedule has no parameters or no
	 * such property, the schedule target is used instead. Returns null when no schedule matches.
	 */
	private String getHost(MonitorMeasureConfig config) {
		String host = null;
		String taskScheduleKeyId;
		TaskScheduleContainer taskScheduleContainer = systemProfilePreferencesSet.getApplicationConfig().getTaskScheduleContainer();
		for (TaskScheduleReference<?, ?> taskScheduleReference : taskScheduleContainer) {
			// The generic cast is unchecked and erased, so it does not verify the parameter type;
			// only the matching schedule's parameter is read as a monitor plugin config.
			@SuppressWarnings("unchecked")
			TaskSchedule<MonitorPluginScheduleConfig, ?> taskSchedule = (TaskSchedule<MonitorPluginScheduleConfig, ?>) taskScheduleReference.getDataObjectReadOnly();
			taskScheduleKeyId = taskScheduleReference.getKeyId();
			if (taskScheduleKeyId.equals(config.getMonitorScheduleId())) {
				MonitorPluginScheduleConfig monitorScheduleConfig = taskSchedule.getParam();
				if (monitorScheduleConfig != null) {
					PluginInstanceConfig pluginConfig = monitorScheduleConfig.getPluginConfig();
					Collection<PluginPropertyInstanceConfig> pluginPropertyConfigs = pluginConfig
							.getPluginPropertyConfigs();
					for (PluginPropertyInstanceConfig pluginPropertyInstanceConfig : pluginPropertyConfigs) {
						if (pluginPropertyInstanceConfig.getTypeId().equals("host")) {
							host =  pluginPropertyInstanceConfig.getValue();
							// The first "host" property wins, and any later ones are ignored.
							break;
						}
					}
				}
				if (host == null) {
					host = taskSchedule.getTarget();
				}
				// The search stops at the first schedule with a matching key id.
				break;
			}
		}
		return host;
	}

	/**
	 * Extracts the metric group key for the group columns.
	 * 
	 * @param metricGroup the metric group reference
	 * @param columnIndex the column index
	 * @return metric group information
	 */
	private Object getValueForMetricGroup(MetricGroupReference metricGroup, int columnIndex) {
		Object value;

		// Metric groups show their key id in both group columns and the empty string elsewhere.
		switch (columnIndex) {
		case INDEX_GROUP_AND_MEASURE:
		case INDEX_GROUP:
			value = metricGroup.getKeyId();
			break;

		default:
			value = "";
			break;
		}

		return value;
	}

	public RgbColor getBackgroundColor(Object obj, int columnIndex) {

		// Only the color column gets a background; all other columns and row types return null.
		switch (columnIndex) {
		case INDEX_COLOR:
			if (obj instanceof MeasureReference) {
				MeasureReference<?> reference = (MeasureReference) obj;
				CoreMeasure<?> dataObjectReadOnly = reference.getDataObjectReadOnly();
				if (dataObjectReadOnly != null) {
					// Measure rows use the measure's own color, read by casting the data object to
					// RgbColorAware; a measure that cannot be read gets null.
					return ((RgbColorAware)dataObjectReadOnly).getRgbColor();
				}
			} else if (obj instanceof RuleConfigReference) {
				RuleConfigReference config = (RuleConfigReference) obj;
				RuleConfig dataObjectReadOnly = config.getDataObjectReadOnly();
				if (dataObjectReadOnly == null) {
					return null;
				}
				Collection<RuleActionConfig> ruleActionConfigs = dataObjectReadOnly.getRuleActionConfigs();
				RgbColor color = GREEN;
				// A severe action returns RED at once, while a warning only sets the result to
				// ORANGE and the loop continues. So actions [warning, severe] give RED, [warning]
				// gives ORANGE, and a rule with no actions stays GREEN.
				for (RuleActionConfig ruleActionConfig : ruleActionConfigs) {
					ClientServerConstants.Severity severity = ruleActionConfig.getSeverity();
					if (severity.equals(ClientServerConstants.Severity.severe)) {
						return RED;
					} else if (severity.equals(ClientServerConstants.Severity.warning)) {
						color = ORANGE;
					}
				}
				return color;
			}
			break;
		default:
			break;
		}

		return null;
	}

	public ImageReference getImageReferenceForColumnUntyped(Object obj, int columnIndex) {
		ImageReference value = null;

		if (obj == null) {
			return null;
		}

		// Icons appear only in the two group columns: agent groups get the agent icon, metric
		// groups their resolved group icon, measures the icon of their metric's group, and item
		// entries of type MONITOR the monitor icon; everything else gets null.
		switch (columnIndex) {
		case INDEX_GROUP_AND_MEASURE:
		case INDEX_GROUP:
			if (obj instanceof AgentGroupReference) {
				value = AGENT_ICON;
			} else if (obj instanceof  MetricGroupReference) {
				value = MetricImageResolver.getImageForMetricGroup(obj);
			} else if (obj instanceof MeasureReference) {
				MeasureReference<?> measure = (MeasureReference<?>) obj;
				// A measure without a loaded measure or metric reference gets no icon.
				if (measure.getMeasure() != null) {
					final MetricReference metricReference = measure.getMeasure().getMetricReference();
					if (metricReference != null) {
						final MetricGroupReference metricGroupReference = metricReference.getMetricGroupReference();
						value = MetricImageResolver.getImageForMetricGroup(metricGroupReference);
					}
				}
			} else if (obj instanceof ItemEntry) {
				ItemEntry entry = (ItemEntry) obj;
				if (entry.getItemType().equals(ItemType.MONITOR)) {
					value = MONITOR_ICON;
				} else {
					value = null;
				}
			}
			break;

		default:
			value = null;
			break;
		}
		return value;
	}
	
	public int compare(Object e1, Object e2, int columnIndex) {
		// incidents and unknown metric groups are always sorted to the end/bottom
		String v1 = (String)getValueForColumn(e1, columnIndex);
		String v2 = (String)getValueForColumn(e2, columnIndex);
		// The check on v1 comes first, so when both rows are such special entries the result is 1.
		// Ordinary rows compare with the case-sensitive String.compareTo, so "Zeta" sorts before
		// "alpha".
		if ((v1.equals("All Incidents")) || (v1.equals("Incidentrules")) || (v1.equals("Unknown metric group"))) {
			return 1;
		} else if ((v2.equals("All Incidents")) || (v2.equals("Incidentrules")) || (v2.equals("Unknown metric group"))) {
			return -1;
		} else {
			return v1.compareTo(v2);
		}
	}
}

/*
 * Defines the incident overview table: thirteen columns, how each column's value is derived from
 * an IncidentManagementRecord, how rows are compared per column, and how the first nine columns
 * form one described column group. Simple columns read the wrapped IncidentRecord, while
 * sensitivity, conditions, thresholds and actions come from the RuleConfig behind the record's
 * rule config reference. Most resolvers return null or an empty string when their input is
 * missing, and sorting for the first nine columns compares the same strings that are displayed.
 */
package com.dynatrace.diagnostics.portlets.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.portlets.details.IncidentsSummaryDetailsProvider;
import com.dynatrace.diagnostics.portlets.diagnostics.incident.IncidentTableConfig;
import com.dynatrace.diagnostics.portlets.diagnostics.incident.IncidentUiUtils;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.ArrayList;
import java.util.Collection;

public class IncidentManagementTableConfig extends TableConfiguration<IncidentManagementRecord> {

	/**
	 * Column indices must match the order of the setColumn calls in initializeColumns, and
	 * createColumnGroups also looks columns up by these positions; inserting or reordering a
	 * column means updating all three places.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_STATE = 1;
	private static final int COLUMN_START_TIME = 2;
	private static final int COLUMN_DURATION = 3;
	private static final int COLUMN_END_TIME = 4;
	private static final int COLUMN_SOURCE = 5;
	private static final int COLUMN_RECORDED_SESSION = 6;
	private static final int COLUMN_CONFIRMEDBY = 7;
	private static final int COLUMN_CONFIRMMESSAGE = 8;
	public static final int COLUMN_SENSITIVITY = 9;
	private static final int COLUMN_CONDITIONS = 10;
	private static final int COLUMN_THRESHOLDS = 11;
	public static final int COLUMN_TRIGGERED_ACTIONS = 12;

	protected void initializeTable() {
		this.setTableParameters("GlobalIncidents", 2);
	}

	protected void initializeColumns() {
		this.setColumn("Name", 300, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, false, "name");
		this.setColumn("State", 120, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, false, "state");
		// Start Time is the only column given a sort direction (Down); all others use None.
		this.setColumn("Start Time", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.Down, false, "start");
		this.setColumn("Duration", 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, false, "duration");
		this.setColumn("End Time", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, false, "end");
		this.setColumn("Source", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, false, "source");
		this.setColumn("Recorded Session", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, false, "session");
		this.setColumn("Confirmed By", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, false, "confirmed_by");

		String confirmationMessageLabel = "Confirmation Message";

		this.setColumn(confirmationMessageLabel, 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, true, "confirmation_message");
		this.setColumn("Sensitivity", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, true, "sensitivity");
		this.setColumn("Conditions", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, true, "conditions");
		this.setColumn("Thresholds", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, true, "thresholds");
		this.setColumn("Actions", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, true, "actions");
	}

	@Override
	public String getTableXmlTagName() {
		return "incidentoverviews";
	}

	@Override
	public String getRecordXmlTagName() {
		return "incidentoverview";
	}

	@Override
	public Object getValueForColumn(IncidentManagementRecord incidentManagementRecord, int columnIndex) {
		Object value;
		IncidentRecord record = incidentManagementRecord.getIncidentRecord();
		switch (columnIndex) {
		case COLUMN_NAME:
			value = resolveName(incidentManagementRecord);
			break;
		case COLUMN_STATE:
			value = resolveIncidentState(record);
			break;
		case COLUMN_START_TIME:
			value = resolveStartTime(record);
			break;
		case COLUMN_DURATION:
			value = resolveDuration(record);
			break;
		case COLUMN_END_TIME:
			value = resolveEndTime(record);
			break;
		case COLUMN_SOURCE:
			value = resolveSource(record);
			break;
		case COLUMN_RECORDED_SESSION:
			value = resolveRecordedSession(record);
			break;
		case COLUMN_CONFIRMEDBY:
			value = resolveConfirmedBy(record);
			break;
		case COLUMN_CONFIRMMESSAGE:
			value = resolveConfirmMessage(record);
			break;
		case COLUMN_SENSITIVITY:
			value = resolveSensitivity(incidentManagementRecord);
			break;
		case COLUMN_CONDITIONS:
			value = resolveConditions(incidentManagementRecord);
			break;
		case COLUMN_THRESHOLDS:
			value = resolveThresholds(incidentManagementRecord);
			break;
		case COLUMN_TRIGGERED_ACTIONS:
			value = resolveActions(incidentManagementRecord);
			break;
		default:
			value = "unknown column";
		}
		return value;
	}

	/**
	 * Builds "alias: keyId: message", appending each later part only if something was already
	 * written; with no session reference the result is empty, and an empty or null message leaves
	 * e.g. "alias: keyId".
	 */
	private static String resolveName(IncidentManagementRecord incidentManagementRecord) {
		if (incidentManagementRecord == null)
			return "";

		SessionReference sessionReference = incidentManagementRecord.getSessionReference();
		RuleConfigReference ruleConfigReference = incidentManagementRecord.getRuleConfigReference();
		IncidentRecord incidentRecord = incidentManagementRecord.getIncidentRecord();

		StringBuilder buf = new StringBuilder();
		if (sessionReference != null) {
			buf.append(sessionReference.getAlias());
		}
		if (buf.length() > 0 && ruleConfigReference != null) {
			buf.append(": ").append(ruleConfigReference.getKeyId());
		}
		if (buf.length() > 0 && incidentRecord != null && incidentRecord.getMessage() != null && !incidentRecord.getMessage().isEmpty()) {
			buf.append(": ").append(incidentRecord.getMessage());
		}
		return buf.toString();
	}

	/**
	 * Emits one " [..]" block per rule condition, each with a leading space, so two conditions
	 * give " [a, b, c, d] [e, f, g, h]"; no rule config gives an empty string.
	 */
	private static String resolveThresholds(IncidentManagementRecord record) {
		RuleConfig ruleConfig = extractRuleConfig(record);
		StringBuilder sb = new StringBuilder();
		if (ruleConfig != null) {
			Collection<RuleConditionConfig> ruleConditionConfigs = ruleConfig.getRuleConditionConfigs();
			for (RuleConditionConfig ruleConditionConfig : ruleConditionConfigs) {
				Thresholds thresholds = ruleConditionConfig.getMeasure().getThresholds();
				sb.append(" ");
				sb.append("[");
				sb.append(formatThresholds(thresholds));
				sb.append("]");
			}
		}
		return sb.toString();
	}

	/**
	 * Fixed order inside each block: lower warning, lower severe, upper warning, upper severe, so
	 * a condition with only upper limits renders as "-, -, x, y".
	 */
	private static String formatThresholds(Thresholds thresholds) {
		StringBuilder sb = new StringBuilder();
		sb.append(formatThreshold(thresholds.getLowerWarning()));
		sb.append(", ");
		sb.append(formatThreshold(thresholds.getLowerSevere()));
		sb.append(", ");
		sb.append(formatThreshold(thresholds.getUpperWarning()));
		sb.append(", ");
		sb.append(formatThreshold(thresholds.getUpperSevere()));

		return sb.toString();
	}

	/**
	 * Undefined thresholds print as "-", all others through the internal decimal format.
	 */
	private static String formatThreshold(double lowerSevere) {
		if (Thresholds.isThresholdUndef(lowerSevere)) {
			return "-";
		}
		return ClientConstants.FORMAT_INTERNAL_DECIMAL.format(lowerSevere);
	}

	/**
	 * Null when the record has no resolvable rule config, so the cell is empty rather than an
	 * empty string.
	 */
	private static String resolveActions(IncidentManagementRecord record) {
		RuleConfig ruleConfig = extractRuleConfig(record);
		if (ruleConfig != null) {
			return IncidentsSummaryDetailsProvider.resolveActionConfigsString(ruleConfig);
		}
		return null;
	}

	private static String resolveConditions(IncidentManagementRecord record) {
		RuleConfig ruleConfig = extractRuleConfig(record);
		if (ruleConfig != null) {
			return ruleConfig.getRuleConditionConfigsAsString();
		}
		return null;
	}

	private static String resolveSensitivity(IncidentManagementRecord record) {
		RuleConfig ruleConfig = extractRuleConfig(record);
		// Both the rule config and its interval config must be present; otherwise null.
		if (ruleConfig != null && ruleConfig.getRuleIntervalConfig() != null) {
			RuleIntervalConfig.SensitivityType sensitivityType = ruleConfig.getRuleIntervalConfig().getSensitivityType();
			return IncidentsSummaryDetailsProvider.resolveSensitivityString(sensitivityType);
		}
		return null;
	}

	/**
	 * Shared by the four rule-based columns: null record or null reference gives null, else the
	 * read-only data object of the reference.
	 */
	private static RuleConfig extractRuleConfig(IncidentManagementRecord record) {
		if (record != null) {
			RuleConfigReference ruleConfigReference = record.getRuleConfigReference();
			if (ruleConfigReference != null) {
				return ruleConfigReference.getDataObjectReadOnly();
			}
		}
		return null;
	}

	private String resolveConfirmMessage(IncidentRecord record) {
		return record == null ? null : record.getConfirmMessage();
	}

	private String resolveConfirmedBy(IncidentRecord record) {
		return record == null ? null : record.getConfirmedBy();
	}

	private String resolveRecordedSession(IncidentRecord record) {
		return record == null ? null : IncidentUiUtils.getRecordedSessionName(record);
	}

	private String resolveSource(IncidentRecord record) {
		return record == null ? null : IncidentTableConfig.translateIncidentSource(record);
	}

	private String resolveDuration(IncidentRecord record) {
		return record == null ? null : IncidentUiUtils.getDurationAsString(record);
	}

	private String resolveEndTime(IncidentRecord record) {
		return record == null ? null : IncidentTableConfig.translateIncidentEndTime(record);
	}

	private String resolveStartTime(IncidentRecord record) {
		return record == null ? null : BaseConstants.FORMAT_INTERNAL_DATE.format(record.getStartTime());
	}

	/**
	 * Maps Created to "New" and the two other named states to their labels; any other state falls
	 * back to the enum's toString, and a null record gives an empty string.
	 */
	private String resolveIncidentState(IncidentRecord record) {
		if (record == null)
			return "";
		switch (record.getIncidentState()) {
		case Confirmed:
			return "Confirmed";
		case Created:
			return "New";
		case InProgress:
			return "In Progress";
		default:
			return record.getIncidentState().toString();
		}
	}

	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return getValueForColumn((IncidentManagementRecord) obj, columnIndex);
	}

	@Override
	public int compare(IncidentManagementRecord e1, IncidentManagementRecord e2, int columnIndex) {
		IncidentRecord record1 = e1.getIncidentRecord();
		IncidentRecord record2 = e2.getIncidentRecord();
		switch (columnIndex) {
		case COLUMN_NAME:
			return CompareUtils.compareString(resolveName(e1), resolveName(e2));
		case COLUMN_STATE:
			return CompareUtils.compareString(resolveIncidentState(record1), resolveIncidentState(record2));
		case COLUMN_START_TIME:
			return CompareUtils.compareString(resolveStartTime(record1), resolveStartTime(record2));
		case COLUMN_DURATION:
			return CompareUtils.compareString(resolveDuration(record1), resolveDuration(record2));
		case COLUMN_END_TIME:
			return CompareUtils.compareString(resolveEndTime(record1), resolveEndTime(record2));
		case COLUMN_SOURCE:
			return CompareUtils.compareString(resolveSource(record1), resolveSource(record2));
		case COLUMN_RECORDED_SESSION:
			return CompareUtils.compareString(resolveRecordedSession(record1), resolveRecordedSession(record2));
		case COLUMN_CONFIRMEDBY:
			return CompareUtils.compareString(resolveConfirmedBy(record1), resolveConfirmedBy(record2));
		case COLUMN_CONFIRMMESSAGE:
			return CompareUtils.compareString(resolveConfirmMessage(record1), resolveConfirmMessage(record2));
		}
		return super.compare(e1, e2, columnIndex);
	}

	@Override
	public String getTableName() {
		return "Incidents Overview";
	}

	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		// main incident details: name, state, start time, end time, duration, source, recorded session, confirmed by, message
		TableColumnGroup groupMain = new TableColumnGroup("main", "Incident Overview Details");
		groupMain.addToList(this.columns.get(0), "The System Profile for this Incident.");
		groupMain.addToList(this.columns.get(1), "The Incident State for this Incident.");
		groupMain.addToList(this.columns.get(2), "Start time of the interval in which the Incident occurred.");
		// End Time (index 4) is added before Duration (index 3), so the group lists them in a
		// different order from the table columns.
		groupMain.addToList(this.columns.get(4), "End time of the interval in which the Incident occurred.");
		groupMain.addToList(this.columns.get(3),
				"Duration the state of the monitored system violated the Incident Rule that caused this particular Incident.");
		groupMain.addToList(this.columns.get(5), "Represents the category of the raised Incident.");
		groupMain.addToList(this.columns.get(6), "The recorded Session for this Incident");
		groupMain.addToList(this.columns.get(7), "The user who confirmed this incident.");
		groupMain.addToList(this.columns.get(8), "The entered confirmation message.");

		groups.add(groupMain);
	}
}

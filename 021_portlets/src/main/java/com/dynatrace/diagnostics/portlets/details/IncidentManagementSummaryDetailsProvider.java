/*
 * Fills the details panel for a row of the incident management table, where a record may carry a
 * session reference, a rule reference and an incident record in various combinations. It overrides
 * hooks of SummaryDetailsProvider. addToEndOfMainDetails appends incident rows (recorded session,
 * type, status, debug-only path list). createAdditionalDetails adds confirmation details, the rule
 * description and the involved measures. hideColumnInDetails chooses which columns appear for the
 * record's kind. addMeasureInfoToTable and valueToString format measure thresholds and trigger
 * values in the measure's display unit, and createIndicentRuleDetails is protected so subclasses
 * can render rule rows into their own table.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentState;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.portlets.diagnostics.incident.IncidentUiUtils;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;

/**
 * Provides a details view for the common incident management table model. It displays incidents, profiles, or rules as table rows
 * and provides details for/around the row element's model element.
 * 
 */
public class IncidentManagementSummaryDetailsProvider extends SummaryDetailsProvider<IncidentManagementRecord> {

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider#addToEndOfMainDetails(java.lang.Object,
	 * org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void addToEndOfMainDetails(IncidentManagementRecord incidentManagementRecord, Composite table) {
		// no tooltip if no element to display
		if (incidentManagementRecord == null) {
			return;
		}

		// Both the record and its incident must be present, so rows without an incident record get
		// none of the rows below.
		IncidentRecord incidentRecord = incidentManagementRecord.getIncidentRecord();
		if (incidentRecord == null) {
			return;
		}

		// Every row below pairs a header cell with a data cell given 7. A missing value still
		// produces the row, with a null data cell, so each incident shows the same set of rows.
		SessionReference recordedSessionRef = incidentRecord.getRecordedSessionReference();
		createTableRowHeaderCell(table, "Recorded Session ID");
		if (recordedSessionRef != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(recordedSessionRef.getUniqueSessionId()), 7);
		} else {
			createTableDataCell(table, null, 7);
		}

		createTableRowHeaderCell(table, "Type");
		// Only the listed incident types get a label; any other enum value leaves typeStr null and
		// gets the same null cell as a missing type.
		if (incidentRecord.getIncidentType() != null) {
			String typeStr = null;
			switch (incidentRecord.getIncidentType()) {
				case AgentConnect:
					typeStr = "Agent Connected";
					break;

				case AgentShutdown:
					typeStr = "Agent Disconnected";
					break;

				case AgentsAvailable:
					typeStr = "Agents Available";
					break;

				case License:
					typeStr = "License Information";
					break;

				case Protocol:
					typeStr = "Protocol Problem";
					break;

				case Server:
					typeStr = "Server";
					break;

				case SystemProfileChanged:
					typeStr = "System Profile Changed";
					break;

				case Threshold:
					typeStr = "Threshold Violation";
					break;
			}
			createTableDataCell(table, typeStr, 7);
		} else {
			createTableDataCell(table, null, 7);
		}

		createTableRowHeaderCell(table, "Status");
		// Closed takes priority over a positive start time. An incident that is neither closed nor
		// has a start time above 0 gets a null status cell.
		if (incidentRecord.isClosed()) {
			createTableDataCell(table, "Closed (Violation ended)", 7);
		} else if (incidentRecord.getStartTime() > 0) {
			createTableDataCell(table, "Open (Violation pending)", 7);
		} else {
			createTableDataCell(table, null, 7);
		}

		// display the purepaths only in debug mode
		if (ClientUtils.isDebugMode()) {
			createTableRowHeaderCell(table, "PurePaths");
			StringBuilder builder = new StringBuilder();
			// Each non-null path identifier is resolved to text and followed by "; ", so two paths
			// give "p1; p2; " with a trailing separator. No paths give an empty string.
			if (incidentRecord.getExecPathsSize() > 0) {
				for (ExtendedPathIdentifier purePathInfo : incidentRecord.getExecPathInfos()) {
					if (purePathInfo == null) {
						continue;
					}
					String purePathString = incidentRecord.resolvePurePathString(purePathInfo);
					builder.append(purePathString).append("; ");
				}
			}
			createTableDataCell(table, builder.toString(), 7);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider#createAdditionalDetails(java.lang.Object
	 * , org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createAdditionalDetails(IncidentManagementRecord incidentManagementRecord, Composite parent) {
		// no tooltip if no element to display
		if (incidentManagementRecord == null) {
			return;
		}

		// Without a rule reference nothing further is added, not even the confirmation section.
		RuleConfigReference ruleConfigRef = incidentManagementRecord.getRuleConfigReference();
		if (ruleConfigRef == null) {
			return;
		}

		// no tooltip if no rule reference available
		ruleConfigRef = incidentManagementRecord.getRuleConfigReference();
		if (ruleConfigRef == null) {
			return;
		}

		// handle confirmation details
		if (incidentManagementRecord.getIncidentRecord() != null && incidentManagementRecord.getIncidentRecord().getIncidentState() != null
				&& IncidentState.Confirmed == incidentManagementRecord.getIncidentRecord().getIncidentState()) {
			
			// Shown only when the incident state is Confirmed. It uses its own 2-column table,
			// placed before the 8-column table. These cells are the only place the confirmer and
			// message appear, since hideColumnInDetails hides those columns for every record.
			createHorizontalSpacer(parent);
			createHeadline(parent, "Confirmation Details");
			Composite confirmTable = createTable(parent, 2);
			createTableRowHeaderCell(confirmTable, "Confirmed By");
			createTableDataCell(confirmTable, incidentManagementRecord.getIncidentRecord().getConfirmedBy());
			createTableRowHeaderCell(confirmTable, "Confirmation Message");
			createTableDataCell(confirmTable, incidentManagementRecord.getIncidentRecord().getConfirmMessage());
		}

		// Eight columns fit the rows built by createIndicentRuleDetails and addMeasureInfoToTable,
		// each of which is one header cell plus a data cell given 7.
		Composite table = createTable(parent, 8);

		// add row containing information about the selected rule

		createHorizontalSpacer(table);
		createIndicentRuleDetails(table, ruleConfigRef);

		// add measure details of all measures that were involved when the incident record was created
		IncidentRecord incidentRecord = incidentManagementRecord.getIncidentRecord();
		// A record without an incident stops after the rule details, so no measure section is
		// added.
		if (incidentRecord != null) {

			// add a dummy spacing row on the top
			createHorizontalSpacer(table);

			// add tooltip content
			createHeadline(table, "Involved Measures", 8);

			// The raw Map cast retypes the helper's result so that each key is a parent measure
			// with its trigger value and each value holds that parent's child entries, matching
			// addMeasureInfoToTable's parameters.
			Map<Entry<MeasureReference<?>, Double>, Collection<Entry<MeasureReference<?>, Double>>> parentMeasureToDynamicMeasureMap = (Map) IncidentUiUtils
					.extractParentChildMeasureRelationships(incidentRecord);
			for (Entry<Entry<MeasureReference<?>, Double>, Collection<Entry<MeasureReference<?>, Double>>> measuresRelationship : parentMeasureToDynamicMeasureMap.entrySet()) {
				addMeasureInfoToTable(measuresRelationship.getKey(), measuresRelationship.getValue(), table);
			}
		}
	}

	/**
	 * Writes a headline and five rows (name, description, sensitivity, conditions, triggered
	 * actions) into an 8-column table. The name comes from the reference key alone. The other rows
	 * need the RuleConfig resolved through the viewer and fall back to null or empty cells when it
	 * cannot be resolved.
	 */
	protected void createIndicentRuleDetails(Composite table, RuleConfigReference ruleConfigRef) {
		// add tooltip content
		createHeadline(table, "Incident Rule", 8);

		// name
		createTableRowHeaderCell(table, "Name");
		createTableDataCell(table, ruleConfigRef.getKeyId(), 7);

		// resolve wrapped config object
		RuleConfig ruleConfig = IncidentUiUtils.resolveRuleConfig(ruleConfigRef, getViewer());

		// description
		createTableRowHeaderCell(table, "Description");
		if (ruleConfig != null) {
			String descriptionStr = ruleConfig.getDescription();
			createTableDataCell(table, UiUtils.replaceEmpty(descriptionStr), 7);
		} else {
			createTableDataCell(table, null, 7);
		}

		// Sensitivity
		createTableRowHeaderCell(table, "Sensitivity");
		if (ruleConfig != null) {
			RuleIntervalConfig ruleIntervalConfig = ruleConfig.getRuleIntervalConfig();
			// A rule config without an interval config still gets the Sensitivity row, with a null
			// cell.
			if (ruleIntervalConfig != null) {
				String sensitivityStr = null;

				RuleIntervalConfig.SensitivityType sensitivityType = ruleIntervalConfig.getSensitivityType();
				// Maps each sensitivity value to its label, e.g. after60s becomes "Sustained",
				// immediate becomes "Instant" and userdefined becomes "Custom".
				switch (sensitivityType) {
					case after60s:
						sensitivityStr = "Sustained";
						break;

					case low:
						sensitivityStr = "Low";
						break;

					case medium:
						sensitivityStr = "Medium";
						break;

					case perViolation:
						sensitivityStr = "Per Violation";
						break;

					case immediate:
						sensitivityStr = "Instant";
						break;

					case userdefined:
						sensitivityStr = "Custom";
						break;
				}

				createTableDataCell(table, UiUtils.replaceEmpty(sensitivityStr), 7);
			} else {
				createTableDataCell(table, null, 7);
			}
		} else {
			createTableDataCell(table, null, 7);
		}

		// Conditions
		createTableRowHeaderCell(table, "Conditions");
		if (ruleConfig != null) {
			String conditions = ruleConfig.getRuleConditionConfigsAsString();

			// Null conditions text gets a null cell; any other text goes through replaceEmpty.
			if (conditions != null) {
				createTableDataCell(table, UiUtils.replaceEmpty(conditions), 7);
			} else {
				createTableDataCell(table, null, 7);
			}
		} else {
			createTableDataCell(table, null, 7);
		}

		// triggered actions
		createTableRowHeaderCell(table, "Triggered actions");
		// Built even when there is no rule config, so the row always appears and an empty string
		// is passed through replaceEmpty.
		StringBuilder actionsStr = new StringBuilder();
		if (ruleConfig != null) {

			Collection<RuleActionConfig> ruleActions = ruleConfig.getRuleActionConfigsSorted();

			// Action keys are joined in the sorted order with ", " and no trailing separator, e.g.
			// "a, b". The explicit iterator is used so hasNext tells whether another key follows.
			for (Iterator<RuleActionConfig> iterator = ruleActions.iterator(); iterator.hasNext();) {
				RuleActionConfig ac = iterator.next();

				actionsStr.append(ac.getKey());
				if (iterator.hasNext()) {
					actionsStr.append(", ");
				}
			}
		}
		createTableDataCell(table, UiUtils.replaceEmpty(actionsStr.toString()), 7);

	}

	/**
	 * Adds one block per parent measure: name, description, the four thresholds right-aligned, a
	 * trigger values row for the parent, then one indented row per child measure. The parent's
	 * display unit formats the child values as well.
	 */
	private void addMeasureInfoToTable(Entry<MeasureReference<?>, Double> parentMeasureEntry,
			Collection<Entry<MeasureReference<?>, Double>> children, Composite table) {
		// add measure name
		MeasureReference<?> parentMeasureReference = parentMeasureEntry.getKey();
		Measure<? extends MeasureConfig> parentMeasure = parentMeasureReference.getMeasure();

		// The unit comes from the parent metric's display unit and is used for every value in this
		// block, thresholds and child values alike.
		DisplayableUnit parentMeasureUnit = DisplayableUnits.getDisplayableUnit(parentMeasure.getMetric().getDisplayUnit());

		// name
		createTableRowHeaderCell(table, "Name");
		createTableDataCell(table, UiUtils.replaceEmpty(parentMeasureReference.getDisplayName()), 7);

		// description
		createTableRowHeaderCell(table, "Description");
		createTableDataCell(table, UiUtils.replaceEmpty(parentMeasure.getDescription()), 7);

		// upper severe
		createTableRowHeaderCell(table, "Upper Severe");
		// Thresholds that are not set are NaN and appear as "-" through valueToString.
		createTableDataCellWithAlign(table, valueToString(parentMeasure.getThresholdUpperSevere(), parentMeasureUnit),
				7, TableColumnComponent.ColumnAlign.Right);

		// upper warning
		createTableRowHeaderCell(table, "Upper Warning");
		createTableDataCellWithAlign(table, valueToString(parentMeasure.getThresholdUpperWarning(), parentMeasureUnit),
				7, TableColumnComponent.ColumnAlign.Right);

		// lower warning
		createTableRowHeaderCell(table, "Lower Warning");
		createTableDataCellWithAlign(table, valueToString(parentMeasure.getThresholdLowerWarning(), parentMeasureUnit),
				7, TableColumnComponent.ColumnAlign.Right);

		// lower severe
		createTableRowHeaderCell(table, "Lower Severe");
		createTableDataCellWithAlign(table, valueToString(parentMeasure.getThresholdLowerSevere(), parentMeasureUnit),
				7, TableColumnComponent.ColumnAlign.Right);

		// trigger values
		createTableRowHeaderCell(table, "Trigger Values");
		StringBuilder parentMeasureTriggerValueAsString = new StringBuilder();

		// list the source agent groups of the measure
		Set<AgentGroupReference> sourceGroupReferences = parentMeasure.getSourceGroupReferences();
		// Source agent group keys are joined with ", ", then ": " and the parent's trigger value
		// follow. For example, groups G1 and G2 with a NaN value give "G1, G2: -".
		for (Iterator<AgentGroupReference> iterator = sourceGroupReferences.iterator(); iterator.hasNext();) {
			AgentGroupReference sourceGroupReference = iterator.next();
			parentMeasureTriggerValueAsString.append(sourceGroupReference.getKeyId());
			if (iterator.hasNext()) {
				parentMeasureTriggerValueAsString.append(", ");
			}

		}
		parentMeasureTriggerValueAsString.append(": ");
		parentMeasureTriggerValueAsString.append(valueToString(parentMeasureEntry.getValue(), parentMeasureUnit));

		createTableDataCell(table, UiUtils.replaceEmpty(parentMeasureTriggerValueAsString.toString()), 7);

		// now add all the children measure trigger value information
		for (Entry<MeasureReference<?>, Double> child : children) {
			// Each child row reads "agentName@agentHost: value".
			StringBuilder childMeasureTriggerValueAsString = new StringBuilder();
			childMeasureTriggerValueAsString.append(child.getKey().getAgentName()).append("@").append(child.getKey().getAgentHost());
			childMeasureTriggerValueAsString.append(": ");
			childMeasureTriggerValueAsString.append(valueToString(child.getValue(), parentMeasureUnit));

			// The one-cell spacer takes the header column's place, so the child's data cell lines
			// up under the parent's trigger values.
			createHorizontalSpacer(table, 1);
			createTableDataCell(table, UiUtils.replaceEmpty(childMeasureTriggerValueAsString.toString()), 7);
		}
	}

	/**
	 * Returns "-" for NaN and the formatted number alone for the plain number unit. For any other
	 * unit it returns the formatted number directly followed by the unit's short name, with no
	 * space.
	 */
	private String valueToString(double value, DisplayableUnit unit) {
		// not a number is used as the "not set" value. A displayable "not set" value is shown as "-".
		if (Double.isNaN(value)) {
			return "-";
		}

		String valueStr = BaseConstants.FORMAT_INTERNAL_DECIMAL.format(Double.valueOf(value));
		if (unit.equals(DisplayableUnits.DISPLAYABLE_UNIT_NUMBER)) {
			return UiUtils.replaceEmpty(valueStr);
		} else {
			return UiUtils.replaceEmpty(valueStr + unit.getShortName());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider#hideColumnInDetails(java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	protected boolean hideColumnInDetails(String columnName, IncidentManagementRecord incidentManagementRecord) {
		// hide all columns if no element selected
		if (incidentManagementRecord == null) {
			return true;
		}

		// These three references classify the record, and only the three combinations below count.
		// A record with a rule or incident but no session reference matches none of them, so Name
		// and every incident and rule column listed below are hidden.
		boolean isProfileRef = incidentManagementRecord.getSessionReference() != null;
		boolean isRuleRef = incidentManagementRecord.getRuleConfigReference() != null;
		boolean isIncidentRef = incidentManagementRecord.getIncidentRecord() != null;

		boolean isProfileIncident = (isProfileRef && !isRuleRef && !isIncidentRef);
		boolean isRuleIncident = (isProfileRef && isRuleRef && !isIncidentRef);
		// Example: a record with a session and a rule but no incident is a rule row. Name,
		// Sensitivity, Conditions, Thresholds and Actions stay visible, while State, Start Time,
		// Duration, End Time, Source and Recorded Session are hidden.
		boolean isRealIncident = (isProfileRef && isRuleRef && isIncidentRef);

		String confirmedByAsString = "Confirmation Message";
		// Column names are matched exactly. Names not listed here fall through to the base class
		// decision.
		if (columnName.equals("Name")) {
			return (!isProfileIncident && !isRuleIncident && !isRealIncident);
		} else if (columnName.equals("State")) {
			return !isRealIncident;
		} else if (columnName.equals("Start Time")) {
			return !isRealIncident;
		} else if (columnName.equals("Duration")) {
			return !isRealIncident;
		} else if (columnName.equals("End Time")) {
			return !isRealIncident;
		} else if (columnName.equals("Source")) {
			return !isRealIncident;
		} else if (columnName.equals("Recorded Session")) {
			return !isRealIncident;
		} else if (columnName.equals("Confirmed By")) {
			// Both confirmation columns are hidden for every record; createAdditionalDetails shows
			// this data in its Confirmation Details section for confirmed incidents instead.
			return true;
		} else if (columnName.equals(confirmedByAsString)) {
			return true;
		} else if (columnName.equals("Sensitivity")) {
			return !isRealIncident && !isRuleIncident;
		} else if (columnName.equals("Conditions")) {
			return !isRealIncident && !isRuleIncident;
		} else if (columnName.equals("Thresholds")) {
			return !isRealIncident && !isRuleIncident;
		} else if (columnName.equals("Actions")) {
			return !isRealIncident && !isRuleIncident;
		}

		// default method
		return super.hideColumnInDetails(columnName, incidentManagementRecord);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider#isColumnGroupVisible(com.dynatrace
	 * .diagnostics.sdk.ui.components.table.TableColumnGroup, java.lang.Object)
	 */
	@Override
	protected boolean isColumnGroupVisible(TableColumnGroup columnGroup, IncidentManagementRecord incidentManagementRecord) {
		// default method
		return super.isColumnGroupVisible(columnGroup, incidentManagementRecord);
	}

}

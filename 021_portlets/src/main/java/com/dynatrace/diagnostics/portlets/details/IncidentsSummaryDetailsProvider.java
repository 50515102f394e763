/*
 * Fills the summary details panel for an incident record in two stages. First it appends rows to
 * the main details: recorded session, a readable type label, description, status and, in debug
 * mode, the PurePath list. Then, only when the record references a rule, it builds a separate
 * eight-column table with the rule's settings and the involved measures. The rule settings come
 * from a configuration resolved through the viewer, and unresolved parts fall back to empty cells.
 * Measures arrive from IncidentUiUtils grouped as parent measures with their per-agent child
 * values, and every value in a group is formatted in the parent's display unit.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig.SensitivityType;
import com.dynatrace.diagnostics.portlets.diagnostics.incident.IncidentUiUtils;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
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

public class IncidentsSummaryDetailsProvider extends SummaryDetailsProvider<IncidentRecord> {

	@Override
	protected void addToEndOfMainDetails(IncidentRecord object, Composite c) {
		// The session reference can be null, and then the data cell is created with null content
		// instead of an ID.
		SessionReference recordedSessionReference = object.getRecordedSessionReference();

		createTableRowHeaderCell(c, "Recorded Session ID");
		if (recordedSessionReference != null) {
			createTableDataCell(c, UiUtils.replaceEmpty(recordedSessionReference.getUniqueSessionId()), 7);
		} else {
			createTableDataCell(c, null, 7);
		}

		createTableRowHeaderCell(c, "Type");
		// The type stays null for any incident type not listed in the switch, so such records get
		// a null data cell just like a missing type.
		String type = null;
		if (object.getIncidentType() != null) {
			switch (object.getIncidentType()) {
			case AgentConnect:
				type = "Agent Connected";
				break;
			case AgentShutdown:
				type = "Agent Disconnected";
				break;
			case AgentsAvailable:
				type = "Agents Available";
				break;
			case License:
				type = "License Information";
				break;
			case Protocol:
				type = "Protocol Problem";
				break;
			case Server:
				type = "Server";
				break;
			case SystemProfileChanged:
				type = "System Profile Changed";
				break;
			case Threshold:
				type = "Threshold Violation";
				break;
			}
			createTableDataCell(c, type, 7);
		} else {
			createTableDataCell(c, null, 7);
		}

		// This test compares against the display label set above, so renaming that label changes
		// whether the description row appears. A null or unlisted type still shows the
		// description.
		if ("Threshold Violation".equals(type) == false) {
			createTableRowHeaderCell(c, "Description");
			if (object.getDescription() != null && !object.getDescription().isEmpty()) {
				createTableDataCell(c, UiUtils.replaceEmpty(object.getDescription()), 7);
			} else {
				createTableDataCell(c, null, 7);
			}
		}

		createTableRowHeaderCell(c, "Status");
		if (object.isClosed()) {
			createTableDataCell(c, "Closed (Violation ended)", 7);
		}
		else {
			// An open record whose start time is zero or negative gets no status text.
			if (object.getStartTime() > 0) {
				createTableDataCell(c, "Open (Violation pending)", 7);
			} else {
				createTableDataCell(c, null, 7);
			}
		}

		// Each non-null path identifier is resolved and followed by "; ", so the text keeps a
		// trailing separator. With no paths the cell is the empty string.
		if (ClientUtils.isDebugMode()) {
			createTableRowHeaderCell(c, "PurePaths");
			String buf = "";
			if (object.getExecPathsSize() > 0) {
				for (ExtendedPathIdentifier pathId : object.getExecPathInfos()) {
					if (pathId == null) {
						continue;
					}
					buf += object.resolvePurePathString(pathId);
					buf += "; ";
				}
			}
			createTableDataCell(c, buf, 7);
		}
		
	}

	/**
	 * Nothing is added when the record has no rule reference, so incidents without a rule show no
	 * rule or measure section.
	 */
	@Override
	protected void createAdditionalDetails(IncidentRecord object, Composite c) {
		RuleConfigReference ruleConfigRef = object.getRuleConfigReference();
		if (ruleConfigRef != null) {
			// The parameter is replaced by the new eight-column table, so every following row goes
			// into that table rather than the passed composite.
			c = createTable(c, 8);
			createHorizontalSpacer(c);
			createIndicentRuleDetails(c, ruleConfigRef);
			createHorizontalSpacer(c);
			createHeadline(c, "Involved Measures", 8);
			// create mapping of parent to child measures to print them pair-wise in the incident detail view
			Map<Entry<MeasureReferenceInterface<?>, Double>, Collection<Entry<MeasureReferenceInterface<?>, Double>>> parentMeasureToDynamicMeasureMap
				= IncidentUiUtils.extractParentChildMeasureRelationships(object);
			// Each key pairs a parent measure with its trigger value, and each value holds that
			// parent's child measures with their own values.
			for (Entry<Entry<MeasureReferenceInterface<?>, Double>, Collection<Entry<MeasureReferenceInterface<?>, Double>>> entry : parentMeasureToDynamicMeasureMap.entrySet()) {
				addMeasureInfoToTable(entry.getKey(), entry.getValue(), c);
			}
		}
		
	}

	/**
	 * The name comes from the reference's key ID and is shown even when the configuration cannot
	 * be resolved. If resolution returns null, description, sensitivity and conditions get null
	 * cells and actions get the replaced empty string.
	 */
	protected void createIndicentRuleDetails(Composite c, RuleConfigReference ruleConfigRef) {
		createHeadline(c, "Incident Rule", 8);
		createTableRowHeaderCell(c, "Name");
		createTableDataCell(c, ruleConfigRef.getKeyId(), 7);

		RuleConfig ruleConfig = IncidentUiUtils.resolveRuleConfig(ruleConfigRef, getViewer());
		createTableRowHeaderCell(c, "Description");
		if (ruleConfig != null) {
			String description = ruleConfig.getDescription();
			createTableDataCell(c, UiUtils.replaceEmpty(description), 7);
		} else {
			createTableDataCell(c, null, 7);
		}

		createTableRowHeaderCell(c, "Sensitivity");
		if (ruleConfig != null) {
			RuleIntervalConfig ruleIntervalConfig = ruleConfig.getRuleIntervalConfig();
			if (ruleIntervalConfig != null) {
				SensitivityType sensitivityType = ruleIntervalConfig.getSensitivityType();
				String sensitivityAsString = resolveSensitivityString(sensitivityType);
				createTableDataCell(c, UiUtils.replaceEmpty(sensitivityAsString), 7);	
			} else {
				createTableDataCell(c, null, 7);
			}
		} else {
			createTableDataCell(c, null, 7);
		}

		createTableRowHeaderCell(c, "Conditions");
		if (ruleConfig != null) {
			String ruleConditionConfigsAsString = ruleConfig.getRuleConditionConfigsAsString();
			if (ruleConditionConfigsAsString != null) {
				createTableDataCell(c, UiUtils.replaceEmpty(ruleConditionConfigsAsString), 7);
			} else {
				createTableDataCell(c, null, 7);
			}
		} else {
			createTableDataCell(c, null, 7);
		}

		createTableRowHeaderCell(c, "Triggered actions");
		String actionConfigsString = "";
		if (ruleConfig != null) {
			actionConfigsString = resolveActionConfigsString(ruleConfig);
		}
		createTableDataCell(c, UiUtils.replaceEmpty(actionConfigsString), 7);
	}

	/**
	 * Joins the action keys with ", " in the order getRuleActionConfigsSorted returns them. The
	 * hasNext check leaves no trailing separator, so keys A, B, C give "A, B, C", and an empty
	 * collection gives "".
	 */
	public static String resolveActionConfigsString(RuleConfig ruleConfig) {
		Collection<RuleActionConfig> ruleActionConfigs = ruleConfig.getRuleActionConfigsSorted();
		StringBuilder tmpActionConfig = new StringBuilder();
		
		for (Iterator<RuleActionConfig> iterator = ruleActionConfigs.iterator(); iterator.hasNext();)
		{
			RuleActionConfig ruleActionConfig = iterator.next();
			tmpActionConfig.append(ruleActionConfig.getKey());
			if (iterator.hasNext()) { 
				tmpActionConfig.append(", ");
			}
        }
		return tmpActionConfig.toString();
	}

	/**
	 * Maps a sensitivity type to its UI label; an unlisted constant returns null. The argument
	 * must not be null, because switching on a null enum throws NullPointerException.
	 */
	public static String resolveSensitivityString(SensitivityType sensitivityType) {
		String sensitivityAsString = null;
		switch (sensitivityType) {
		case immediate:
			sensitivityAsString = "Instant";
			break;
		case low:
			sensitivityAsString = "Low";
			break;
		case medium:
			sensitivityAsString = "Medium";
			break;
		case userdefined:
			sensitivityAsString = "Custom";
			break;
		case perViolation:
			sensitivityAsString = "Per Violation";
			break;
		case after60s:
			sensitivityAsString = "Sustained";
			break;
		}
		return sensitivityAsString;
	}

	/**
	 * Writes one block per parent measure: name, description, four thresholds, then trigger
	 * values. The parent's display unit is used for the thresholds and also for every child value.
	 */
	private void addMeasureInfoToTable(Entry<MeasureReferenceInterface<?>, Double> parentMeasureEntry,
			Collection<Entry<MeasureReferenceInterface<?>, Double>> childMeasureEntries, Composite c) {
		MeasureReferenceInterface<?> parentMeasureReference = parentMeasureEntry.getKey();
		MeasureInterface<?> parentMeasure = parentMeasureReference.getMeasure();
		DisplayableUnit parentMeasureUnit = DisplayableUnits.getDisplayableUnit(parentMeasure.getMetric().getDisplayUnit());

		createTableRowHeaderCell(c, "Name");
		createTableDataCell(c, UiUtils.replaceEmpty(parentMeasureReference.getDisplayName()), 7);

		createTableRowHeaderCell(c, "Description");
		createTableDataCell(c, UiUtils.replaceEmpty(parentMeasure.getDescription()), 7);

		createTableRowHeaderCell(c, "Upper Severe");
		// Threshold values are right-aligned, while the other cells use the default alignment.
		createTableDataCellWithAlign(c, valueToString(parentMeasure.getThresholdUpperSevere(), parentMeasureUnit), 
				7, TableColumnComponent.ColumnAlign.Right);
		
		createTableRowHeaderCell(c, "Upper Warning");
		createTableDataCellWithAlign(c, valueToString(parentMeasure.getThresholdUpperWarning(), parentMeasureUnit), 
				7, TableColumnComponent.ColumnAlign.Right);
		
		createTableRowHeaderCell(c, "Lower Warning");
		createTableDataCellWithAlign(c, valueToString(parentMeasure.getThresholdLowerWarning(), parentMeasureUnit),
				7, TableColumnComponent.ColumnAlign.Right);
		
		createTableRowHeaderCell(c, "Lower Severe");
		createTableDataCellWithAlign(c, valueToString(parentMeasure.getThresholdLowerSevere(), parentMeasureUnit), 
				7, TableColumnComponent.ColumnAlign.Right);

		createTableRowHeaderCell(c, "Trigger Values");

		// Builds the trigger text from the source agent group key IDs joined by ", ", then ": "
		// and the parent's formatted value. For example, groups G1 and G2 give "G1, G2: " plus the
		// value; with no groups the text starts with ": ".
		StringBuilder parentMeasureText = new StringBuilder();
		Set<AgentGroupReference> sourceGroupReferences = parentMeasure.getSourceGroupReferences();
		
		for (Iterator<AgentGroupReference> iterator = sourceGroupReferences.iterator(); iterator.hasNext();)
		{
			AgentGroupReference sourceGroupReference = iterator.next();
			parentMeasureText.append(sourceGroupReference.getKeyId());
			if (iterator.hasNext()) { 
				parentMeasureText.append(", ");
			}
        }
		parentMeasureText.append(": ");
		parentMeasureText.append(valueToString(parentMeasureEntry.getValue(), parentMeasureUnit));
		createTableDataCell(c, UiUtils.replaceEmpty(parentMeasureText.toString()), 7);

		// Each child gets its own row as agentName@agentHost: value. The one-column spacer stands
		// in for a header cell, so child lines sit under the trigger value cell.
		for (Entry<MeasureReferenceInterface<?>, Double> childMeasureEntry : childMeasureEntries) {
			StringBuilder childMeasureText = new StringBuilder();
			childMeasureText.append(childMeasureEntry.getKey().getAgentName());
			childMeasureText.append("@");
			childMeasureText.append(childMeasureEntry.getKey().getAgentHost());
			childMeasureText.append(": ");
			childMeasureText.append(valueToString(childMeasureEntry.getValue(), parentMeasureUnit));
			createHorizontalSpacer(c, 1);
			createTableDataCell(c, UiUtils.replaceEmpty(childMeasureText.toString()), 7);
		}
	}

	/**
	 * NaN is rendered as "-". Other values go through the shared decimal format, and the unit's
	 * short name is appended directly, with no space, unless the unit is the plain-number unit.
	 */
	private String valueToString(double threshold, DisplayableUnit unit) {
		if (Double.isNaN(threshold)) {
			return "-";
		}
		String thresholdAsString = BaseConstants.FORMAT_INTERNAL_DECIMAL.format(Double.valueOf(threshold));
		if (unit.equals(DisplayableUnits.DISPLAYABLE_UNIT_NUMBER)) {
			return UiUtils.replaceEmpty(thresholdAsString);
		} else {
			return UiUtils.replaceEmpty(thresholdAsString + unit.getShortName());
		}
	}
}

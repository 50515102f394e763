package com.dynatrace.diagnostics.client.util;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Helper class for working with incidents.
 */
public class IncidentRuleUtils {

	/**
	 * Names longer than 93 characters are cut before the "#nnnn" suffix is added, so a generated
	 * key id is at most 93 + 5 = 98 characters.
	 */
	private static final int MAX_LEN = 93;
	private static final String SEP = "#";
	/**
	 * Pads the counter to four digits, so 7 becomes "0007" and the key id ends in "#0007".
	 */
	private static final DecimalFormat FORMAT_NUMBER = new DecimalFormat("0000"); //$NON-NLS-1$
	private static final int MAX_NUMBER = 9999;

	private IncidentRuleUtils() {

	}

	/**
	 * Generates a new incident rule for the application with rule condition with
	 * given severity.
	 * 
	 * @param config
	 * @param measureReference
	 * @param severity
	 * @param newName
	 * @return generated incident rule
	 */
	private static RuleConfigReference generateIncidentRule(ApplicationConfig config,
			MeasureReference<?> measureReference, ClientServerConstants.Severity severity, String newName) {

		StringBuilder buf = new StringBuilder();

		// The key id is used unless the measure is loaded; then its id is used instead.
		String measureId = measureReference.getKeyId();
		Measure<?> m = measureReference.getDataObjectReadOnly();
		if (m != null) {
			measureId = measureReference.getId();
		}
		// A caller-supplied name takes precedence over the measure id in the rule name.
		buf.append("IncidentRule (").append(newName != null ? newName : measureId).append(") - ").append(severity); //$NON-NLS-1$ //$NON-NLS-2$

		String name = buf.toString();
		if (name.length() > MAX_LEN) {
			name = name.substring(0, MAX_LEN);
		}

		// Create RuleConditionConfig that references the Measure and check for
		// severity
		final RuleConditionConfig ruleConditionConfig = new RuleConditionConfig();
		ruleConditionConfig.setMeasureReference(measureReference);
		ruleConditionConfig.setConcatenator(ConcatenatorType.and);
		// The severity is mapped by its constant name; a severity with no matching
		// ThresholdSeverityType makes valueOf throw, and the condition falls back to noThreshold.
		try {
			ruleConditionConfig.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.valueOf(severity
					.toString()));
		} catch (Exception e) {
			ruleConditionConfig.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.noThreshold);
		}

		String nameToCheck = null;
		// Tries suffixes #0000, #0001, ... and stops at the first one that no existing incident
		// rule uses; nameToCheck then holds that key id.
		for (int number = 0; number < MAX_NUMBER; number++) {

			nameToCheck = name + SEP + FORMAT_NUMBER.format(number);

			boolean found = false;

			// try to find rule
			for (RuleConfigReference r : config.getIncidentRuleConfigs()) {
				// Null entries in the rule list are skipped.
				if (r != null && r.getKeyId().equals(nameToCheck)) {
					found = true;
					// found incident rule
					if (number != MAX_NUMBER - 1)
						break;

					// reached max number: reuse this rule
					RuleConfig ruleConfig = r.getDataObjectReadOnly();
					if (ruleConfig != null) {
						// overwrite rule condition
						ruleConfig.getRuleConditionConfigs().clear();
						ruleConfig.getRuleConditionConfigs().add(ruleConditionConfig);
						return r;
					}
				}
			}
			if (!found)
				break;
		}

		// create incident rule
		RuleConfig incidentRuleConfig = new RuleConfig();
		// The new rule is returned but not added to the application config.
		RuleConfigReference incidentRule = new RuleConfigReference(incidentRuleConfig);

		// set remaining values in rule config
		incidentRuleConfig.getRuleConditionConfigs().add(ruleConditionConfig);
		incidentRuleConfig.setRuleIntervalConfig(new RuleIntervalConfig());

		final RuleActionConfig ruleActionConfig = new RuleActionConfig();
		ruleActionConfig.setSeverity(severity);

		// Both the role key and the key are taken from the action's name.
		ruleActionConfig.setRoleKey(ruleActionConfig.getName());
		ruleActionConfig.setKey(ruleActionConfig.getName());

		incidentRuleConfig.getRuleActionConfigs().add(ruleActionConfig);

		incidentRule.setKeyId(nameToCheck);
		incidentRuleConfig.setDescription("auto generated incident rule"); //$NON-NLS-1$
		return incidentRule;
	}

	/**
	 * creates an IncidentRule for the given measure
	 * 
	 * @param config the application
	 * @param measureReference the reference to the measure
	 * @return a collection of new incident rule references (not yet added to
	 *         application)
	 */
	public static Collection<RuleConfigReference> generateIncidentRules(ApplicationConfig config,
			MeasureReference<?> measureReference, String name) {

		// Returns an empty list when the config is null or the measure is not loaded.
		Collection<RuleConfigReference> ruleConfigs = new ArrayList<RuleConfigReference>(0);
		if (config == null) {
			return ruleConfigs;
		}

		RuleConfigReference ruleConfigReference = null;

		Measure<?> measure = measureReference.getDataObjectReadOnly();
		if (measure == null) {
			return ruleConfigs;
		}

		// A severe rule is created if either severe bound is defined, and it is added before any
		// warning rule.
		if (!Thresholds.isThresholdUndef(measure.getThresholdLowerSevere())
				|| !Thresholds.isThresholdUndef(measure.getThresholdUpperSevere())) {
			// severe
			ruleConfigReference = generateIncidentRule(config, measureReference, ClientServerConstants.Severity.severe, name);
			ruleConfigs.add(ruleConfigReference);
		}

		if (!Thresholds.isThresholdUndef(measure.getThresholdLowerWarning())
				|| !Thresholds.isThresholdUndef(measure.getThresholdUpperWarning())) {
			// warning
			ruleConfigReference = generateIncidentRule(config, measureReference, ClientServerConstants.Severity.warning, name);
			ruleConfigs.add(ruleConfigReference);
		}

		return ruleConfigs;
	}

}

/*
 * Applies user-defined custom tier rules to communication attachments and builds a tier key from
 * the rule the evaluator matches. The instance name is either the rule's pattern with its
 * variables replaced by the attachment's criteria or, when the rule has no pattern, the
 * attachment's value for the rule's criterion type. The rule's vendor type selects the TierType.
 * The method returns null when there is no evaluator or no matching rule, or when the attachment
 * is not the server side; in that last case the rule lookup and name resolution still run first.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKeyFactory;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;
import com.dynatrace.diagnostics.global.customexternalcalls.CapturedMethodFormatterFactory;
import com.dynatrace.diagnostics.global.customexternalcalls.VariableReplacer;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRule;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRuleEvaluator;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRuleMatcher;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;
import com.google.common.base.Strings;

import java.util.Objects;

import javax.annotation.Nullable;

public class CustomTierDetectorHelper {

    /**
     * Tier name used when the rule has no group name; in that case the group itself stays empty.
     */
    private static final String DEFAULT_OBSERVED_GROUP_NAME = "OBSERVEDTIER";

    private final CustomTierRuleEvaluator ruleEvaluator;
    private final VariableReplacer variableReplacer = CapturedMethodFormatterFactory.getDefaultVariableReplacer();

    private final TierKeyFactory tierKeyFactory;

    /**
     * A null evaluator disables custom tier detection, and detectTier then always returns null.
     */
    public CustomTierDetectorHelper(@Nullable CustomTierRuleEvaluator ruleEvaluator, TierKeyFactory tierKeyFactory) {
        this.ruleEvaluator = ruleEvaluator;
        this.tierKeyFactory = Objects.requireNonNull(tierKeyFactory);
    }

    public TierKey detectTier(CommunicationSideAttachment communicationSideAttachment) {

        if (ruleEvaluator == null) {
            return null;
        }

        CustomTierRule rule = ruleEvaluator.findMatchingRule(communicationSideAttachment);
        if (rule == null) {
            return null;
        }

        String instanceName = rule.getInstanceName();
        if (!Strings.isNullOrEmpty(instanceName)) {
            try {
                // If replacement throws, instanceName keeps the unresolved pattern from the rule.
                instanceName = replaceVariables(instanceName, communicationSideAttachment);
            } catch (Exception e) {
                // fall back to the unresolved instance name
            }
        } else {
            // With no pattern, the attachment's own value for the rule's criterion type becomes
            // the instance name.
            instanceName = communicationSideAttachment.getCriterion(rule.getCriterionType());
        }

        String groupName = "";
        String tierName = DEFAULT_OBSERVED_GROUP_NAME;
        // Unlike the instance name check above, this requires the rule's group name to be
        // non-null.
        if (!rule.getGroupName().isEmpty()) {
            groupName = tierName = rule.getGroupName();
        }

        // only the server side of the communication creates a tier
        if (communicationSideAttachment.getCommunicationSide() == 0)
            return tierKeyFactory.createTierKey(groupName, tierName, instanceName,
                    vendorTypeToTierType(rule.getVendorType()));
        else return null;
    }



    /**
     * Maps the four known vendors to their custom tier types, and any other vendor becomes
     * CUSTOMTIER_UNKNOWN; a null vendor type throws NullPointerException in the switch.
     */
    private TierType vendorTypeToTierType(CustomTierRule.VendorType vendorType) {
        switch (vendorType) {
            case F5:
                return TierType.CUSTOMTIER_F5;
            case IBM:
                return TierType.CUSTOMTIER_IBM;
            case TIBCO:
                return TierType.CUSTOMTIER_TIBCO;
            case WEBSPHERE:
                return TierType.CUSTOMTIER_WEBSPHERE;
            default:
                return TierType.CUSTOMTIER_UNKNOWN;
        }
    }

    /**
     * Each token in the pattern is looked up as a criterion internal name. An unknown token
     * returns null to the replacer, and a known one is resolved through the matcher, which here is
     * the communication attachment itself.
     */
    private String replaceVariables(String instanceName, final CustomTierRuleMatcher matcher) {
        return variableReplacer.replaceVariables(instanceName, new VariableReplacer.Callback() {
            @Nullable
            @Override
            public String replaceToken(String token) {
                CustomTierRule.CriterionType criterionType = CustomTierRule.CriterionType.fromInternalName(token);
                if (criterionType == null) {
                    return null;
                }
                return matcher.getCriterion(criterionType);
            }
        });
    }

}

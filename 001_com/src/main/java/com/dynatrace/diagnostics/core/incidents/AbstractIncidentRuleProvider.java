/*
 * Finds the incident rules of an application that watch a given measure. The session of the chart
 * source selects an application config through the subclass hook getApplicationConfig. Each of
 * that config's incident rules is kept if any of its conditions refers to the chart's measure. A
 * measure matches only when all six identifying fields are equal.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public abstract class AbstractIncidentRuleProvider implements IncidentRuleProvider {
	
	@Override
	public Collection<RuleConfigReference> getMeasureIncidentRules(final MeasureChartSource chartSource) {
		// A null source is rejected at once with IllegalArgumentException, before the subclass is
		// consulted.
		if (chartSource == null) {
			throw new IllegalArgumentException("'chartSource' is null.");
		}
		
		final SessionReference sessionRef = chartSource.getSessionReference();
		final ApplicationConfig appConfig = this.getApplicationConfig(sessionRef);
		   
		// With no application config for the session, the immutable empty list is returned.
		// Callers must not try to add to the result.
		Collection<RuleConfigReference> referencedRuleConfigs = Collections.emptyList();
		
		if (appConfig != null) {		
			// A HashSet drops repeated rule references according to their equals, and its
			// iteration order is not that of the config.
			referencedRuleConfigs = new HashSet<>();
			
			for (RuleConfigReference ruleConfigRef : appConfig.getIncidentRuleConfigs()) {
			    if (matchesRuleConfig(ruleConfigRef, chartSource.getLightweightUniqueMeasureIdentifier())) {
			    	referencedRuleConfigs.add(ruleConfigRef);
			    }
			}
		}

		return referencedRuleConfigs;
	}
	
	protected abstract ApplicationConfig getApplicationConfig(SessionReference sessionReference);
	 
	/**
     * Check if the given rule config's condition configs reference the given measure.
     *
     * @param ruleConfigRef    The rule config reference.
     * @param measureIdentifier The measure identifier.
     *
     * @return True if the rule config's condition configs reference the given measure.
     */
	private static boolean matchesRuleConfig(final RuleConfigReference ruleConfigRef, final LightweightUniqueMeasureIdentifier measureIdentifier) {
        // The condition configs are read from the rule's read-only data object. A single matching
        // condition is enough to accept the rule.
        final RuleConfig ruleConfig = ruleConfigRef.getDataObjectReadOnly();
        
        for (final RuleConditionConfig conditionConfig: ruleConfig.getRuleConditionConfigs()) {
			final MeasureReferenceInterface<?> measureRef = conditionConfig.getMeasureReference();
			
			if (matchesMeasure(measureRef, measureIdentifier)) {
				return true;
			}
		}
		
		return false;
	}
	
	private static boolean matchesMeasure(final MeasureReferenceInterface<?> measureRef, final LightweightUniqueMeasureIdentifier measureIdentifier) {
        // All six comparisons are computed before they are combined, and each one calls equals on
        // the rule's value. For example, a measure that matches in everything except the metric
        // key gives false.
        final boolean matchesAgentHost   = measureRef.getAgentHost().equals(measureIdentifier.getAgentHost());
        final boolean matchesAgentName   = measureRef.getAgentName().equals(measureIdentifier.getAgentName());
        final boolean matchesCollectorId = measureRef.getCollectorId().equals(measureIdentifier.getCollectorId());
        final boolean matchesKeyId       = measureRef.getKeyId().equals(measureIdentifier.getKeyId());
        final boolean matchesMGKeyId     = measureRef.getMetricGroupKeyId().equals(measureIdentifier.getMetricGroupKeyId());
        final boolean matchesMetricKeyId = measureRef.getMetricKeyId().equals(measureIdentifier.getMetricKeyId());

        return matchesAgentHost &&
               matchesAgentName &&
               matchesCollectorId &&
               matchesKeyId &&
               matchesMGKeyId &&
               matchesMetricKeyId;
    }

}

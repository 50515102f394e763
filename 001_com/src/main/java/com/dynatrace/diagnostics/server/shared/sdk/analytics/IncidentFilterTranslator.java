/*
 * Translates incident filters between text strings of the form "if:TYPE?value" and
 * IncidentFilterCriterion objects, where TYPE is RULE, SEVERITY or STATE. createFilterCriterion
 * parses one string part into a criterion supplied by the inherited provideFilterCriterion, based
 * on the passed criteria set. createFilterStrings goes the other way and emits one string per
 * selected rule, severity or state. The three static formatters build the exact text that the
 * parser reads back.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.incidents.IncidentState;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterTranslator;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class  IncidentFilterTranslator extends AbstractFilterTranslator<IncidentFilterCriterion> {
	
	/** The filter key "if" for "Incident Filter". */
	public static final String FILTER_INCIDENT = "if"; //$NON-NLS-1$

	/** The filter type key for incident rules. */
	private static final String RULE_TYPE_KEY = "RULE"; //$NON-NLS-1$
    
    /** The filter type key for incident severities. */
	private static final String SEVERITY_TYPE_KEY = "SEVERITY"; //$NON-NLS-1$

	/** The filter type key for incident states. */
	private static final String STATE_TYPE_KEY = "STATE"; //$NON-NLS-1$
	
    @Override
	public IncidentFilterCriterion createFilterCriterion(String filterType, String filterPart2,
    		String filterValue, Set<AbstractFilterCriterion> filterCriteriaSet) { 
    	
    	// A blank type key yields null rather than an exception, so no criterion is provided or
    	// changed for such input.
    	if (StringUtils.isBlank(filterPart2)) {
    		return null;
    	}
    	
        IncidentFilterCriterion result = provideFilterCriterion(
        		IncidentFilterCriterion.class, filterCriteriaSet);
        
        // Type keys are compared ignoring case, so "rule" and "RULE" both match, but the
        // formatters always write the upper-case constants.
        if (filterPart2.equalsIgnoreCase(RULE_TYPE_KEY)) {
			result.setRulesMode(IncidentFilterCriterion.RulesMode.selected);
			// The raw filterValue goes into the reference with an empty RuleConfig;
			// createFilterStringForRule later writes back only getKeyId, so just that key survives
			// a round trip.
			RuleConfigReference rcr = new RuleConfigReference(filterValue, new RuleConfig());
			result.getRules().add(rcr);            
        } else if (filterPart2.equalsIgnoreCase(SEVERITY_TYPE_KEY)) {
        	// the severity is stored by its "ExternalID"
			ClientServerConstants.Severity severity = ClientServerConstants.Severity.fromExternalId(filterValue);
			// fromExternalId returns null for an unrecognised id, and this turns that into an
			// exception whose message lists every Severity value.
			if (severity == null) {
				throw new IllegalArgumentException("Could not convert the specified severity-filter"
						+ " for incidents, probably an unknown filter-string was used."
						+ " Provided: " + filterValue + "."
						+ " Possible items are: " + Arrays.asList(ClientServerConstants.Severity.values()));
			}
			
			// Switching the mode to selected is what makes createFilterStrings emit the severities
			// again; entries added under another mode would be skipped there.
			result.setSeveritiesMode(IncidentFilterCriterion.SeveritiesMode.selected);
			result.getSeverities().add(severity);
        } else if (filterPart2.equalsIgnoreCase(STATE_TYPE_KEY)) {
            // the state is stored by its "ExternalID"
            IncidentState state = IncidentState.fromExternalId(filterValue);
            if (state == null) {
                throw new IllegalArgumentException("Could not convert the specified state-filter"
                        + " for incidents, probably an unknown filter-string was used."
                        + " Provided: " + filterValue + "."
                        + " Possible items are: " + Arrays.asList(IncidentState.values()));
            }
            
            result.setStatesMode(IncidentFilterCriterion.StatesMode.selected);
            result.getStates().add(state);
		} else {
			// Any type key other than the three known ones fails loudly instead of being ignored.
			throw new IllegalArgumentException(
					"Unexpected type of incident filter encountered: " + filterPart2);
		}
        
        return result;
    }
    
    @Override
	public Collection<String> createFilterStrings(IncidentFilterCriterion filter) {
    	
    	// An inactive criterion returns null, not an empty list, so callers must check for null.
    	if (!filter.isActive()) {
    		return null;
    	}
    	
    	List<String> result = new ArrayList<String>();
        
        // Each group is emitted only when its mode is selected, and null entries are skipped. For
        // example, selected rules with key "R1" plus selected severities holding one severity give
        // two strings, "if:RULE?R1" and "if:SEVERITY?" followed by that severity's external id.
        if (IncidentFilterCriterion.RulesMode.selected == filter.getRulesMode()) { 
        	for (RuleConfigReference rcr : filter.getRules()) {
        		if (rcr != null) {
        			result.add(createFilterStringForRule(rcr));
        		}
        	}
        }
        
        if (IncidentFilterCriterion.SeveritiesMode.selected == filter.getSeveritiesMode()) {
        	for (ClientServerConstants.Severity severity : filter.getSeverities()) {
        		if (severity != null) {
        			result.add(formatSeverityFilter(severity));
        		}
        	}
        }
        
        if (IncidentFilterCriterion.StatesMode.selected == filter.getStatesMode()) {
            for (IncidentState state : filter.getStates()) {
                if (state != null) {
                    result.add(formatStateFilter(state));
                }
            }
        }
        
        return result;
    }
    
    /**
     * Creates the filter string for rule.
     *
     * @param ruleConfigReference the rule reference
     * @return the string
     */
    public static String createFilterStringForRule(RuleConfigReference ruleConfigReference) {
        // Builds "if:RULE?" plus the key id; this is the one formatter that is public.
        StringBuilder builder = new StringBuilder();
        builder.append(FILTER_INCIDENT);
        builder.append(":");
        builder.append(RULE_TYPE_KEY);
        builder.append("?");
        builder.append(ruleConfigReference.getKeyId());
        return builder.toString();
    }
    
    /**
     * Format severity filter.
     *
     * @param severity the severity
     * @return the string
     */
    private static String formatSeverityFilter(ClientServerConstants.Severity severity) {
        StringBuilder builder = new StringBuilder();
        builder.append(FILTER_INCIDENT);
        builder.append(":");
        builder.append(SEVERITY_TYPE_KEY);
        builder.append("?");
        // the severity is stored by its "ExternalID"
        builder.append(severity.getExternalId());
        return builder.toString();
    }

    /**
     * Format the incident-state-value.
     *
     * @param state the state
     * @return the string
     */
    private static String formatStateFilter(IncidentState state) {
        StringBuilder builder = new StringBuilder();
        builder.append(FILTER_INCIDENT);
        builder.append(":");
        builder.append(STATE_TYPE_KEY);
        builder.append("?");
        // the state is stored by its "ExternalID"
        builder.append(state.getExternalId());
        return builder.toString();
    }

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterTranslator#createFilterCriterionInstance()
	 */
	@Override
	protected IncidentFilterCriterion createFilterCriterionInstance() {
		// Factory hook that lets the base translator obtain a fresh, empty
		// IncidentFilterCriterion.
		return new IncidentFilterCriterion();
	}
    
}

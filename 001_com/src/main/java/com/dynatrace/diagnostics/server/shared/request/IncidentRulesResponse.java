/*
 * Reply holding a map from each session reference to a collection of rule configuration
 * references. The map is null until setRules is called and is stored as given.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;
import java.util.Map;

public class IncidentRulesResponse extends InternalPortletResponse
{
	private Map<SessionReference, Collection<RuleConfigReference>> rules;
	
	/**
	 * The identifier passed here goes to the base class unchanged.
	 */
	public IncidentRulesResponse(InternalRequestResponseIdentifier identifier)
	{
		super(identifier);
	}

	/**
	 * @return the rules
	 */
	public Map<SessionReference, Collection<RuleConfigReference>> getRules()
	{
		return rules;
	}

	/**
	 * @param rules the rules to set
	 */
	public void setRules(Map<SessionReference, Collection<RuleConfigReference>> rules)
	{
		this.rules = rules;
	}
	
	
}

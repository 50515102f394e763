/*
 * Holds one mutable agent group name, which starts as an empty string; JsonIncident keeps a list
 * of these for each incident.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

public class JsonAgentGroupSource implements JsonSource, ActionConstants
{
	private String AGENT_GROUP_NAME;

	public JsonAgentGroupSource()
	{
		this.AGENT_GROUP_NAME = "";
	}
	
	public String getAGENT_GROUP_NAME()
	{
		return AGENT_GROUP_NAME;
	}

	public void setAGENT_GROUP_NAME(String aGENT_GROUP_NAME)
	{
		AGENT_GROUP_NAME = aGENT_GROUP_NAME;
	}
}

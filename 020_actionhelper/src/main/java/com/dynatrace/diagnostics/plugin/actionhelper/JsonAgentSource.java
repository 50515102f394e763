/*
 * Holds an agent's name, host and host IP address as three independent mutable strings that start
 * empty, not null; JsonIncident collects these in its AGENTS list.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

public class JsonAgentSource implements JsonSource, ActionConstants
{
	private String AGENT_NAME;
	private String AGENT_HOST;
	private String AGENT_HOST_IP_ADDRESS;

	public JsonAgentSource()
	{
		this.AGENT_NAME = "";
		this.AGENT_HOST = "";
		this.AGENT_HOST_IP_ADDRESS = "";
	}
	
	public String getAGENT_NAME()
	{
		return AGENT_NAME;
	}

	public void setAGENT_NAME(String aGENT_NAME)
	{
		AGENT_NAME = aGENT_NAME;
	}

	public String getAGENT_HOST()
	{
		return AGENT_HOST;
	}

	public void setAGENT_HOST(String aGENT_HOST)
	{
		AGENT_HOST = aGENT_HOST;
	}

	public String getAGENT_HOST_IP_ADDRESS()
	{
		return AGENT_HOST_IP_ADDRESS;
	}

	/**
	 * No format check happens here, so any string, or null, is stored as given.
	 */
	public void setAGENT_HOST_IP_ADDRESS(String aGENT_HOST_IP_ADDRESS)
	{
		AGENT_HOST_IP_ADDRESS = aGENT_HOST_IP_ADDRESS;
	}
}

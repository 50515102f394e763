/*
 * Holds a server's name and host IP address as two mutable strings that start empty; unlike the
 * agent, collector and monitor sources, it has no host name field.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

public class JsonServerSource implements JsonSource, ActionConstants
{
	private String SERVER_NAME;
	private String SERVER_HOST_IP_ADDRESS;

	public JsonServerSource()
	{
		this.SERVER_NAME = "";
		this.SERVER_HOST_IP_ADDRESS = "";
	}
	
	public String getSERVER_NAME()
	{
		return SERVER_NAME;
	}

	public void setSERVER_NAME(String sERVER_NAME)
	{
		SERVER_NAME = sERVER_NAME;
	}

	public String getSERVER_HOST_IP_ADDRESS()
	{
		return SERVER_HOST_IP_ADDRESS;
	}

	public void setSERVER_HOST_IP_ADDRESS(String sERVER_HOST_IP_ADDRESS)
	{
		SERVER_HOST_IP_ADDRESS = sERVER_HOST_IP_ADDRESS;
	}
}

/*
 * Holds a monitor's name, host and host IP address as three mutable strings that start empty;
 * JsonIncident keeps these in its MONITORS list.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

public class JsonMonitorSource implements JsonSource, ActionConstants
{
	private String MONITOR_NAME;
	private String MONITOR_HOST;
	private String MONITOR_HOST_IP_ADDRESS;

	public JsonMonitorSource()
	{
		this.MONITOR_NAME = "";
		this.MONITOR_HOST = "";
		this.MONITOR_HOST_IP_ADDRESS = "";
	}
	
	public String getMONITOR_NAME()
	{
		return MONITOR_NAME;
	}

	public void setMONITOR_NAME(String mONITOR_NAME)
	{
		MONITOR_NAME = mONITOR_NAME;
	}

	public String getMONITOR_HOST()
	{
		return MONITOR_HOST;
	}

	public void setMONITOR_HOST(String mONITOR_HOST)
	{
		MONITOR_HOST = mONITOR_HOST;
	}

	public String getMONITOR_HOST_IP_ADDRESS()
	{
		return MONITOR_HOST_IP_ADDRESS;
	}

	/**
	 * Stored as given, with no address parsing or null check, so any string may end up here.
	 */
	public void setMONITOR_HOST_IP_ADDRESS(String mONITOR_HOST_IP_ADDRESS)
	{
		MONITOR_HOST_IP_ADDRESS = mONITOR_HOST_IP_ADDRESS;
	}
}

/*
 * Holds a collector's name, host and host IP address as three mutable strings, each starting empty
 * rather than null; JsonIncident gathers these in its COLLECTORS list.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

public class JsonCollectorSource implements JsonSource, ActionConstants
{
	private String COLLECTOR_NAME;
	private String COLLECTOR_HOST;
	private String COLLECTOR_HOST_IP_ADDRESS;

	/**
	 * Empty defaults let a partly filled source be read without null checks on fields that were
	 * never set.
	 */
	public JsonCollectorSource()
	{
		this.COLLECTOR_NAME = "";
		this.COLLECTOR_HOST = "";
		this.COLLECTOR_HOST_IP_ADDRESS = "";
	}
	
	public String getCOLLECTOR_NAME()
	{
		return COLLECTOR_NAME;
	}

	public void setCOLLECTOR_NAME(String cOLLECTOR_NAME)
	{
		COLLECTOR_NAME = cOLLECTOR_NAME;
	}

	public String getCOLLECTOR_HOST()
	{
		return COLLECTOR_HOST;
	}

	public void setCOLLECTOR_HOST(String cOLLECTOR_HOST)
	{
		COLLECTOR_HOST = cOLLECTOR_HOST;
	}

	public String getCOLLECTOR_HOST_IP_ADDRESS()
	{
		return COLLECTOR_HOST_IP_ADDRESS;
	}

	public void setCOLLECTOR_HOST_IP_ADDRESS(String cOLLECTOR_HOST_IP_ADDRESS)
	{
		COLLECTOR_HOST_IP_ADDRESS = cOLLECTOR_HOST_IP_ADDRESS;
	}
}

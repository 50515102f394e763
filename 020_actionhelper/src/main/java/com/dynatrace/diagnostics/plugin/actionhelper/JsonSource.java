package com.dynatrace.diagnostics.plugin.actionhelper;

/**
 * Marker with no methods. It only groups the source classes under one type.
 */
public interface JsonSource 
{
	//implemented by: JsonAgentSource, JsonAgentGroupSource, JsonMonitorSource, JsonCollectorSource, JsonServerSource
}

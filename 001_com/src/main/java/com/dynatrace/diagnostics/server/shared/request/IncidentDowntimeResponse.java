package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.incidents.IncidentDowntimeRecord;

import java.util.Collection;

/**
 * Reply to IncidentDowntimeRequest. It carries the mode it answers and, when set, the downtime
 * records.
 */
public class IncidentDowntimeResponse extends InternalPortletResponse
{
	public static final byte FETCH			= 0;	// fetch downtimes for incident configs
	public static final byte DELETE			= 1;	// delete downtimes for incident configs
	
	/**
	 * Starts at 0, which equals FETCH. The record collection stays null until setIncidentDowntimes
	 * is called.
	 */
	private byte 							mode 					= 0;
	private Collection<IncidentDowntimeRecord> 	incidentDowntimes 		= null;

	
	public IncidentDowntimeResponse()
	{
		super(InternalRequestResponseIdentifier.IncidentDowntime);
	}
	
	
	/**
	 * Sets the mode of this response.
	 */
	public void setMode(byte mode)
	{
		this.mode = mode;
	}
	
	
	/**
	 * Returns the mode of this response.
	 */
	public byte getMode()
	{
		return mode;
	}
	
	
	/**
	 * Sets the incident downtime records.
	 */
	public void setIncidentDowntimes(Collection<IncidentDowntimeRecord> incidentDowntimes)
	{
		this.incidentDowntimes = incidentDowntimes;
	}
	
	
	/**
	 * Returns the incident downtime records.
	 */
	public Collection<IncidentDowntimeRecord> getIncidentDowntimes()
	{
		return incidentDowntimes;
	}
}

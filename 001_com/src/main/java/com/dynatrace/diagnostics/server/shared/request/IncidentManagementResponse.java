/*
 * Server reply to an incident management request. It holds a mode byte and a collection of
 * incident management records. Both are null or 0 until set, and the records are stored as passed.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;

import java.util.Collection;

public class IncidentManagementResponse extends InternalPortletResponse
{
	/**
	 * Each mode code shares its number with the matching request mode. For example, RULE_DELETED
	 * and DELETE_RULE are both 1, and RECORDS and FETCH are both 0.
	 */
	public static final byte							RECORDS	= 0;
	public static final byte							RULE_DELETED	= 1;
	public static final byte							RULE_ENABLED_DISABLED	= 2;
	public static final byte							RULES_ENABLED	= 3;
	public static final byte							RULES_DISABLED	= 4;

	/**
	 * Reads as 0, which is RECORDS, until setMode is called.
	 */
	private byte										mode		= 0;
	private Collection<IncidentManagementRecord>	incidentManagementRecords	= null;

	/**
	 * The no-argument form always uses IncidentManagement as the identifier; the other form
	 * forwards whatever identifier it is given.
	 */
	public IncidentManagementResponse()
	{
		super(InternalRequestResponseIdentifier.IncidentManagement);
	}
	
	public IncidentManagementResponse(InternalRequestResponseIdentifier itentifier)
	{
		super(itentifier);
	}

	/**
	 * Sets the incident management records.
	 */
	public void setIncidentManagementRecords(Collection<IncidentManagementRecord> incidentManagementRecords)
	{
		this.incidentManagementRecords = incidentManagementRecords;
	}

	/**
	 * Returns the incident management records.
	 */
	public Collection<IncidentManagementRecord> getIncidentManagementRecords()
	{
		return incidentManagementRecords;
	}

	/**
	 * Returns the mode of the response.
	 */
	public byte getMode()
	{
		return mode;
	}

	/**
	 * Sets the mode of the response.
	 */
	public void setMode(byte mode)
	{
		this.mode = mode;
	}
}

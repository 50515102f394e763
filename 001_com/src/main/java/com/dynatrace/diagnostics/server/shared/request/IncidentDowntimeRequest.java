package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Set;
import java.util.UUID;

/**
 * Internal request to fetch or delete the downtimes of incident configurations, chosen by key id.
 * The mode field selects which of the two.
 */
public class IncidentDowntimeRequest extends InternalPortletRequest
{
	/**
	 * IncidentDowntimeResponse declares the same two values, 0 and 1.
	 */
	public static final byte	FETCH			= 0;	// fetch downtimes for incident configs
	public static final byte	DELETE			= 1;	// delete downtimes for incident configs
	
	/**
	 * A new request starts in FETCH mode. setMode accepts any byte and does not check it against
	 * these constants.
	 */
	private byte				mode 							= FETCH;
	/**
	 * Null until set. The setter keeps the caller's set itself, without copying it.
	 */
	private Set<String>			incidentConfigReferenceKeyIds	= null;	// identifier of incident configurations
	private SessionReference 	sessionReference				= null;	// session reference which should be included or excluded
	private GenericFilterConfig	filter							= null;	// filter
	
	
	public IncidentDowntimeRequest(UUID uniqueRequestId) 
	{
		super(uniqueRequestId, InternalRequestResponseIdentifier.IncidentDowntime);
	}
	
	
	/**
	 * Returns the mode of this request.
	 */
	public byte getMode()
	{
		return mode;
	}
	
	
	/**
	 * Sets the mode of this request.
	 */
	public void setMode(byte mode)
	{
		this.mode = mode;
	}
	
	
	/**
	 * Sets the identifier of incident configurations.
	 */
	public void setIncidentConfigReferenceKeyIds(Set<String> incidentConfigReferenceKeyIds)
	{
		this.incidentConfigReferenceKeyIds = incidentConfigReferenceKeyIds;
	}
	
	
	/**
	 * Returns the identifier of incident configurations.
	 */
	public Set<String> getIncidentConfigReferenceKeyIds()
	{
		return incidentConfigReferenceKeyIds;
	}
	
	
	/**
	 * Returns the session reference which should be included or excluded.
	 */
	public SessionReference getSessionReference()
	{
		return sessionReference;
	}
	
				
	/**
	 * Sets the session reference which should be included or excluded.
	 */
	public void setSessionReference(SessionReference sessionReference)
	{
		this.sessionReference = sessionReference;
	}
	
	
	/**
	 * Returns the filter.
	 */
	public GenericFilterConfig getFilter()
	{
		return filter;
	}
	
	
	/**
	 * Sets the filter.
	 */
	public void setFilter(GenericFilterConfig filter)
	{
		this.filter = filter;
	}
}

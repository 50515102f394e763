package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.IncidentFilterCriterion;

import java.util.Collection;
import java.util.UUID;

/**
 * Internal request to list, delete or toggle incident management records. The caller passes the
 * identifier, so the request is not tied to one.
 */
public class IncidentManagementRequest extends InternalPortletRequest
{
	/**
	 * These mode codes 0 to 4 match the IncidentManagementResponse constants in order: RECORDS,
	 * RULE_DELETED, RULE_ENABLED_DISABLED, RULES_ENABLED, RULES_DISABLED.
	 */
	public static final byte							FETCH	= 0;	// fetches incident management records
	public static final byte							DELETE_RULE	= 1;	// just deletes the given incident management rule
	public static final byte							ENABLEDISABLE_RULE	= 2;	// flips the enabled flag of the given incident management rule
	public static final byte							ENABLE_RULES	= 3;	// enables the given incident rules
	public static final byte							DISABLE_RULES	= 4;	// disables the given incident rules

	/**
	 * A new request starts in FETCH mode. setMode accepts any byte without checking it.
	 */
	private byte										mode		= FETCH;
	private Collection<SessionReference>			sessionReferences	= null;	// used to filter by sessions
	private Collection<IncidentManagementRecord>	incidentManagementRecords	= null;	// records to delete or to flip
	private TimeframeFilterCriterion				timeframeFilterCriterion	= null;	// timeframe to filter for
	private PurePathFilterCriterion					purePathFilterCriterion	= null;	// PurePaths to filter for
	private IncidentFilterCriterion					incidentFilterCriterion	= null;	// Incidents to filter for
	/**
	 * Defaults to true, so the confirmation dialog is shown unless a caller turns it off.
	 */
	private boolean									showConfirmDialog	= true;	// shows the confirm dialog

	public IncidentManagementRequest(UUID uniqueRequestId,
			InternalRequestResponseIdentifier identifier)
	{
		super(uniqueRequestId, identifier);
	}

	/**
	 * Returns all session reference used to filter for.
	 */
	public Collection<SessionReference> getSessionReferences()
	{
		return sessionReferences;
	}

	/**
	 * Sets the session references used to filter for.
	 */
	public void setSessionReferences(Collection<SessionReference> sessionReferences)
	{
		this.sessionReferences = sessionReferences;
	}

	/**
	 * Returns a flag whether the client should show deletion confirm dialog to
	 * the user or not.
	 */
	public boolean isShowConfirmDialog()
	{
		return showConfirmDialog;
	}

	/**
	 * Sets a flag whether the client should show deletion confirm dialog to the
	 * user or not.
	 */
	public void setShowConfirmDialog(boolean showConfirmDialog)
	{
		this.showConfirmDialog = showConfirmDialog;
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
	 * Returns the first session reference.
	 */
	public SessionReference getFirstSessionReference()
	{
		// Returns null when the collection is null or empty. Otherwise it returns the first
		// element in the collection's own iteration order, which need not be stable for a
		// hash-based set.
		if (sessionReferences != null && !sessionReferences.isEmpty() && sessionReferences.iterator() != null)
			return sessionReferences.iterator().next();

		return null;
	}

	/**
	 * Returns the records to delete or to flip.
	 */
	public Collection<IncidentManagementRecord> getIncidentManagementRecords()
	{
		return incidentManagementRecords;
	}

	/**
	 * Sets the records to delete or to flip.
	 */
	public void setIncidentManagementRecords(Collection<IncidentManagementRecord> incidentManagementRecords)
	{
		this.incidentManagementRecords = incidentManagementRecords;
	}

	/**
	 * Returns the start timestamp.
	 */
	public long getFromTimeStamp()
	{
		// With no timeframe criterion the range is open, from Long.MIN_VALUE to Long.MAX_VALUE, so
		// every timestamp falls inside it.
		if (timeframeFilterCriterion != null)
		{
			// The criterion must hold a timeframe. If getTimeframe() returns null, this line
			// throws.
			return timeframeFilterCriterion.getTimeframe().getStartTime();
		}

		return Long.MIN_VALUE;
	}

	/**
	 * Returns the end timestamp.
	 */
	public long getToTimeStamp()
	{
		if (timeframeFilterCriterion != null)
		{
			return timeframeFilterCriterion.getTimeframe().getEndTime();
		}

		return Long.MAX_VALUE;
	}

	/**
	 * Returns the timeframe filter criterion.
	 */
	public TimeframeFilterCriterion getTimeframeFilterCriterion()
	{
		return timeframeFilterCriterion;
	}

	/**
	 * Sets a timeframe filter criterion to just delete the incident records in
	 * it.
	 */
	public void setTimeframeFilterCriterion(TimeframeFilterCriterion timeframeFilterCriterion)
	{
		this.timeframeFilterCriterion = timeframeFilterCriterion;
	}
	
	/**
	 * Returns the PurePath filter criterion.
	 * @return the purePathFilterCriterion
	 */
	public PurePathFilterCriterion getPurePathFilterCriterion() {
		return purePathFilterCriterion;
	}
	
	/**
	 * Sets a  PurePath  filter criterion to just delete the incident records in
	 * it.
	 * @param purePathFilterCriterion the purePathFilterCriterion to set
	 */
	public void setPurePathFilterCriterion(PurePathFilterCriterion purePathFilterCriterion) {
		this.purePathFilterCriterion = purePathFilterCriterion;
	}

	/**
	 * Null until set. Like the other criteria, it is stored without being copied.
	 */
	public IncidentFilterCriterion getIncidentFilterCriterion()
	{
		return incidentFilterCriterion;
	}

	public void setIncidentFilterCriterion(IncidentFilterCriterion incidentFilterCriterion)
	{
		this.incidentFilterCriterion = incidentFilterCriterion;
	}

}

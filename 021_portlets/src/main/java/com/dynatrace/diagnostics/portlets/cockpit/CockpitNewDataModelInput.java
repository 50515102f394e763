package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.sdk.sessions.AssertingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Input for the CockpitNewDataModel: the available session references,
 * the stored session permission and the incident statistic.
 *
 */
public class CockpitNewDataModelInput {

	private List<SessionReference> sessionReferences = new ArrayList<>();
	private boolean hasPermissionForStoredSessions = false;
	private IncidentStatistic incidentStatistic;

	/**
	 * Creates an empty input.
	 */
	CockpitNewDataModelInput() {
	}

	/**
	 * Creates the input from the passed session references.
	 * 
	 * @param sessionReferences
	 *            Available session references, may be null.
	 * @param hasPermissionForStoredSessions
	 * 
	 * @param incidentStatistic
	 */
	CockpitNewDataModelInput(List<SessionReference> sessionReferences, boolean hasPermissionForStoredSessions,
			IncidentStatistic incidentStatistic) {
		// A null list yields an empty input rather than an error.
		if (sessionReferences != null) {
			for (SessionReference reference : sessionReferences) {
				if (reference instanceof StoredSessionReference) {
					StoredSessionReference storedReference = (StoredSessionReference) reference;
					// Metadata is requested for each stored reference so imports still running can
					// be left out.
					BlockingSessionMetaDataReceiver receiver = new AssertingSessionMetaDataReceiver();
					storedReference.receiveSessionMetaData(receiver);
					// Only stored sessions in progress are dropped; every other reference is kept
					// as given.
					if (receiver.getReceivedSessionMetaData().getState() == SessionMetaDataInterface.State.inprogress) {
						// stored import running - skip it
						continue;
					}
				}
				this.sessionReferences.add(reference);
			}
		}
		this.hasPermissionForStoredSessions = hasPermissionForStoredSessions;
		this.incidentStatistic = incidentStatistic;
	}

	/**
	 * Fetch the data model input.
	 * 
	 * <strong>Do not alter the returned list.</strong>
	 * 
	 * @return List with all session references, which the data model input created from.
	 */
	List<SessionReference> getSessionReferences() {
		// Returns the internal list itself, which clear() also empties.
		return sessionReferences;
	}
	
	/**
	 * Get the session references based on the passed type.
	 * 
	 * @param type Type of session references to be fetched.
	 * @return List of all session references with the passed type.
	 */
	List<SessionReference> getSessionReferences(SessionType type) {
		if ( type == null ) {
			// A null type means no filtering and returns the internal list, not a copy.
			return getSessionReferences();
		}
		// Always a new list; null references and references without a type are skipped.
		ArrayList<SessionReference> resultReferences = new ArrayList<SessionReference>(sessionReferences.size());
		for ( SessionReference sessionReference : sessionReferences ) {
			if ( sessionReference == null ) {
				continue;
			}
			if ( sessionReference.getType() == null ) {
				continue;
			}
			if ( sessionReference.getType() != type ) {
				continue;
			}
			resultReferences.add( sessionReference);
		}
		return resultReferences;
	}

	/**
	 * Empties only the references; the permission flag and statistic stay.
	 */
	void clear() {
		sessionReferences.clear();
	}

	int size() {
		return sessionReferences.size();
	}

	boolean hasPermissionForStoredSessions() {
		return hasPermissionForStoredSessions;
	}
	
	public IncidentStatistic getIncidentStatistic() {
		return incidentStatistic;
	}

}

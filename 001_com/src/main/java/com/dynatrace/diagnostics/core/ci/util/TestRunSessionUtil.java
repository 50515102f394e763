/*
 * Links a test run to the newest in-progress, non-continuous PurePath session of the run's system
 * profile by copying that session's id and alias onto the DTO. If no session qualifies, the DTO is
 * left unchanged. A null DTO returns at once, before the manager is queried.
 */
package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.core.ci.dto.TestRunDTO;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collections;
import java.util.List;

/**
 * Utility class for storing and getting session data.
 *  
 */
public final class TestRunSessionUtil {

	private TestRunSessionUtil() {
		// utility class
	}

	public static void setSessionData(StoredSessionManagerInterface manager, final TestRunDTO testRunDTO) {
		if (testRunDTO == null) {
			return;
		}
		Predicate<StoredSessionMetaData> sessionFilter = new Predicate<StoredSessionMetaData>() {

			@Override
			public boolean eval(StoredSessionMetaData element) {
				// The run's system profile name is compared with the session's system profile id.
				return element.getState() == SessionMetaDataInterface.State.inprogress
						&& !element.isContinuousRecordingSession()
						&& testRunDTO.getSystemProfileName().equals(element.getSystemProfileId());
			}
		};
		List<? extends StoredSessionMetaData> availableSessions = manager.getAvailableSessions(
				SessionMetaDataInterface.StoredSessionType.purepath, Collections.singleton(sessionFilter));

		// An empty result list gives null, and the DTO then keeps whatever session data it already
		// had.
		StoredSessionMetaData session = selectLatestSession(availableSessions);
		if (session != null) {
			StoredSessionReference sessionReference = session.getSessionReference();
			testRunDTO.setSessionId(sessionReference.getUniqueSessionId());
			testRunDTO.setSessionName(sessionReference.getAlias());
		}
	}

	private static StoredSessionMetaData selectLatestSession(List<? extends StoredSessionMetaData> metaDatas) {
		StoredSessionMetaData selectedSession = null;
		for (StoredSessionMetaData metaData : metaDatas) {
			// The strict comparison keeps the first of several sessions with the same begin
			// timestamp.
			if (selectedSession == null || selectedSession.getBeginTimestamp() < metaData.getBeginTimestamp()) {
				selectedSession = metaData;
			}
		}
		return selectedSession;
	}
}

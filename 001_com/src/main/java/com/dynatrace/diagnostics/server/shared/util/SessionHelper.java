/*
 * Static helpers that turn stored session metadata into references, select a system profile's
 * in-progress sessions, and work out time ranges from session metadata. Both profile lookups pass
 * an application filter to StoredSessionAccessor.getAvailableSessions. The CSR variant also adds
 * the continuous-session filter. Each then keeps only results in the inprogress state, cast to
 * PurePathSessionInfo. The SessionReference overloads first resolve a profile name through
 * getSystemProfileName. The timeframe and interval helpers treat a data start or end of -1 as not
 * set.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.FileBasedSessionManager;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.util.LongIntervalSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SessionHelper {

	/**
	 * A null input gives null rather than an empty collection. Otherwise it returns one reference
	 * per entry, in iteration order, with duplicates kept.
	 */
	public static Collection<StoredSessionReference> sessionMetaData2SessionRefs(Collection<? extends StoredSessionMetaData> metaData) {
		if (metaData == null) {
			return null;
		}

		List<StoredSessionReference> result = new ArrayList<StoredSessionReference>(metaData.size());
		for (StoredSessionMetaData md : metaData) {
			result.add(md.getSessionReference());
		}

		return result;
	}

	/**
	 * Collects the continuous sessions whose id starts with the part of this session's id up to and
	 * including the last underscore. The given session is returned only if it passes that same test.
	 */
	public static Collection<StoredSessionMetaData> getAllContinuousSessionStartedAtSameTimestamp(StoredSessionMetaData sessionMetaData,
			Collection<? extends StoredSessionMetaData> allSessions) {
		List<StoredSessionMetaData> sessionsList = new ArrayList<StoredSessionMetaData>();
		String uniqueSessionId = sessionMetaData.getSessionReference().getUniqueSessionId();
		int indexOfLastUnderdash = uniqueSessionId.lastIndexOf('_');
		// eg. system_1323347346567
		if (indexOfLastUnderdash < 0) {
			sessionsList.add(sessionMetaData);
			return sessionsList;
		}

		// system_
		String sessionNameWithoutTimestamp = uniqueSessionId.substring(0, indexOfLastUnderdash + 1);
		// The prefix keeps the underscore, so for "a_b_123" it is "a_b_". That matches "a_b_456"
		// but not "a_bc_456". allSessions must be non-null here, and only continuous recordings
		// are kept.
		for (StoredSessionMetaData storedSession : allSessions) {
			if (storedSession.isContinuousRecordingSession() && storedSession.getSessionReference().getUniqueSessionId().startsWith(sessionNameWithoutTimestamp)) {
				sessionsList.add(storedSession);
			}
		}
		return sessionsList;
	}

	/**
	 * Results keep the order of getAvailableSessions. The cast to PurePathSessionInfo relies on a
	 * purepath-type query returning such instances.
	 */
	public static Collection<PurePathSessionInfo> getCSRProcessingSessionsOfSystemProfile(
			StoredSessionAccessor sessionAccessor, String systemProfile) {
		ArrayList<PurePathSessionInfo> csrSessions = new ArrayList<PurePathSessionInfo>();

		Collection filter = new ArrayList(1);
		filter.add(new FileBasedSessionManager.StoredSessionFilterByApplication(systemProfile, true));
		filter.add(FileBasedSessionManager.FILTER_CONTINUOUS_SESSIONS);

		Collection<?> foundSessionsMD = sessionAccessor.getAvailableSessions(SessionMetaDataInterface.StoredSessionType.purepath, filter);
		for (Object foundSession : foundSessionsMD) {
			StoredSessionMetaData storedSessionMetaData = (StoredSessionMetaData) foundSession;
			// Sessions in other states are dropped, so an empty result means no matching session
			// is currently in progress.
			if (SessionMetaDataInterface.State.inprogress == storedSessionMetaData.getState()) {
				csrSessions.add((PurePathSessionInfo) storedSessionMetaData);
			}
		}

		return csrSessions;
	}

	/**
	 * Unlike the CSR variant, no continuous-session filter is added, so in-progress sessions that
	 * are not continuous recordings are returned too.
	 */
	public static Collection<PurePathSessionInfo> getAllProcessingSessionsOfSystemProfile(
			StoredSessionAccessor sessionAccessor, String systemProfile) {
		ArrayList<PurePathSessionInfo> processingSessions = new ArrayList<PurePathSessionInfo>();

		Collection filter = new ArrayList(1);
		filter.add(new FileBasedSessionManager.StoredSessionFilterByApplication(systemProfile, true));

		Collection<?> foundSessionsMD = sessionAccessor.getAvailableSessions(SessionMetaDataInterface.StoredSessionType.purepath, filter);
		for (Object foundSession : foundSessionsMD) {
			StoredSessionMetaData storedSessionMetaData = (StoredSessionMetaData) foundSession;
			if (SessionMetaDataInterface.State.inprogress == storedSessionMetaData.getState()) {
				processingSessions.add((PurePathSessionInfo) storedSessionMetaData);
			}
		}

		return processingSessions;
	}

	public static Collection<PurePathSessionInfo> getCSRProcessingSessionsOfSystemProfile(
			StoredSessionAccessor sessionAccessor, SessionReference sessionReference) {
		return getCSRProcessingSessionsOfSystemProfile(sessionAccessor, getSystemProfileName(sessionReference));
	}

	public static Collection<PurePathSessionInfo> getAllProcessingSessionsOfSystemprofile(
			StoredSessionAccessor sessionAccessor, SessionReference sessionReference) {
		return getAllProcessingSessionsOfSystemProfile(sessionAccessor, getSystemProfileName(sessionReference));
	}

	/**
	 * A stored reference yields its recorded profile name. Any other reference yields its unique
	 * session id, which is then used as the profile name by callers such as the two overloads
	 * above.
	 */
	public static String getSystemProfileName(SessionReference sessionReference) {
		if (sessionReference instanceof StoredSessionReference) {
			return ((StoredSessionReference) sessionReference).getSystemProfileName();
		} else {
			return sessionReference.getUniqueSessionId();
		}
	}

	/**
	 * Missing metadata yields a custom timeframe from 0 to 0. Otherwise the range runs from the
	 * earlier of begin and data start to the later of end and data end.
	 */
	public static LocationIndependentTimeframe getSessionTimeframe(StoredSessionReference sessionRef) {
		StoredSessionMetaData sessionMetaData = sessionRef.getSessionMetaData();
		long timeStart = 0;
		long timeStop = 0;
		if (sessionMetaData != null) {
			long dataStart = sessionMetaData.getDataStartTime();
			long dataEnd = sessionMetaData.getDataEndTime();

			// A data start of -1 means not set, so only the begin timestamp is used. For example,
			// begin 1000 with data start 900 gives 900.
			timeStart = dataStart != -1L ? Math.min(sessionMetaData.getBeginTimestamp(), dataStart) : sessionMetaData.getBeginTimestamp();
			// Data end is not checked for -1. Max still picks the end timestamp whenever that is
			// at least -1; for example, end 2000 with data end 2100 gives 2100.
			timeStop = Math.max(sessionMetaData.getEndTimestamp(), dataEnd);
		}
		return Timeframes.createCustom(timeStart, timeStop);
	}

	/**
	 * Builds the parts of [timeStart, timeEnd] covered by the profile's session data, reading
	 * session files forward through that timeframe. A null file list gives an empty set.
	 */
	public static LongIntervalSet getSessionIntervalSet(StoredSessionAccessor sessionAccessor, long timeStart, long timeEnd, String systemProfile) {
		List<?> files = sessionAccessor.getPurePathSessions(
				Timeframes.createCustom(timeStart, timeEnd),
				new FileBasedSessionManager.StoredSessionFilterByApplication(systemProfile, true),
				SessionReadDirection.Forward);
		if (files == null) {
			return new LongIntervalSet();
		}
		LongIntervalSet intervalSet = new LongIntervalSet();
		for (Object dataSessionFile : files) {
			PurePathSessionInfo infos = ((PurePathFileSession) dataSessionFile).getSessionMetaData();
			if (infos == null) {
				continue;
			}
			long startTime = infos.getDataStartTime();
			long endTime = infos.getDataEndTime();
			// A file is skipped when either data bound is -1 or its data lies wholly outside the
			// request. For a request of 100..200, data 50..150 adds 100..150, and data 250..300
			// adds nothing.
			if (startTime != -1L
					&& endTime != -1L
					&& endTime >= timeStart
					&& startTime <= timeEnd) {
				// clip the session's data interval to the requested timeframe
				intervalSet.add(Math.max(startTime, timeStart), Math.min(endTime, timeEnd));
			}
		}
		return intervalSet;
	}

}

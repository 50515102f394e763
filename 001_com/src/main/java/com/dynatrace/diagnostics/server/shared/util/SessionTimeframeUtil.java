/*
 * Works out begin and end timestamps for sessions and wraps them in CustomTimeframe objects, with
 * -1 marking an undefined timestamp. calculateTimestamps is the base step: it gets the stored
 * metadata through a BlockingSessionMetaDataReceiver. For purepath sessions it prefers the data
 * start and end times when both are positive. Non-stored references get undefined timestamps or a
 * null timeframe. The list variant spans the earliest begin to the latest end of the sessions it
 * can resolve.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.List;

public class SessionTimeframeUtil {

	public static final long TIMESTAMP_UNDEFINED = -1L;

	/**
	 * Returns a two-element array, begin then end. Both stay -1 when the receiver hands back no
	 * metadata.
	 */
	public static long[] calculateTimestamps(StoredSessionReference sessionReference) {
		long[] timestamps = new long[] { TIMESTAMP_UNDEFINED, TIMESTAMP_UNDEFINED };
		BlockingSessionMetaDataReceiver metaDataReceiver = new BlockingSessionMetaDataReceiver();
		// The receiver is passed to the reference and then read back for the metadata it
		// collected, so the two calls must stay in this order.
		sessionReference.receiveSessionMetaData(metaDataReceiver);
		StoredSessionMetaData metaData = metaDataReceiver.getReceivedSessionMetaData();

		if (metaData != null) {
			long beginTimestamp = metaData.getBeginTimestamp();
			long endTimestamp = metaData.getEndTimestamp();

			if (metaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath) {
				PurePathSessionInfo purePathSessionInfo = (PurePathSessionInfo) metaData;

				// Both data times must be positive, otherwise the session's own begin and end are
				// kept. For example, data start 500 with data end 0 keeps the begin and end
				// timestamps.
				if (purePathSessionInfo.getDataStartTime() > 0 && purePathSessionInfo.getDataEndTime() > 0) {
					beginTimestamp = purePathSessionInfo.getDataStartTime();
					endTimestamp = purePathSessionInfo.getDataEndTime();
				}
			}

			timestamps[0] = beginTimestamp;
			timestamps[1] = endTimestamp;
		}

		return timestamps;
	}

	public static long[] calculateTimestamps(SessionReference sessionReference) {
		if (SessionType.stored == sessionReference.getType()) {
			return calculateTimestamps((StoredSessionReference) sessionReference);
		} else {
			return new long[] { TIMESTAMP_UNDEFINED, TIMESTAMP_UNDEFINED };
		}
	}

	public static LocationIndependentTimeframe calculateTimeframe(SessionReference sessionReference) {
		if (SessionType.stored == sessionReference.getType()) {
			return calculateTimeframe((StoredSessionReference) sessionReference);
		} else {
			return null;
		}
	}

	public static LocationIndependentTimeframe calculateTimeframe(StoredSessionReference sessionReference) {
		long timestamps[] = calculateTimestamps(sessionReference);
		if (!isUndefined(timestamps)) {
			return new CustomTimeframe(timestamps[0], timestamps[1]);
		} else {
			return null;
		}
	}

	/**
	 * Sessions with an undefined bound are skipped, and an empty or fully undefined list returns
	 * null. For example, 100..300 and 50..200 give 50..300.
	 */
	public static LocationIndependentTimeframe calculateTimeframe(List<StoredSessionReference> sessions) {
		long earliestBeginTimestamp = TIMESTAMP_UNDEFINED;
		long latestEndTimestamp = TIMESTAMP_UNDEFINED;

		for (StoredSessionReference sessionReference : sessions) {
			long[] timestamps = calculateTimestamps(sessionReference);
			if (!isUndefined(timestamps)) {
				// The begin needs the explicit undefined check, because min with the initial -1
				// would always return -1. The end can use plain max, since -1 loses to any defined
				// end.
				earliestBeginTimestamp = isUndefined(earliestBeginTimestamp)
						? timestamps[0]
						: Math.min(earliestBeginTimestamp, timestamps[0]);
				latestEndTimestamp = Math.max(latestEndTimestamp, timestamps[1]);
			}
		}

		if (!isUndefined(earliestBeginTimestamp) && !isUndefined(latestEndTimestamp)) {
			return new CustomTimeframe(earliestBeginTimestamp, latestEndTimestamp);
		} else {
			return null;
		}
	}

	/**
	 * Either element being -1 makes the pair undefined. The array needs at least two elements.
	 */
	public static boolean isUndefined(long[] timestamps) {
		return timestamps[0] == TIMESTAMP_UNDEFINED || timestamps[1] == TIMESTAMP_UNDEFINED;
	}

	public static boolean isUndefined(long timestamp) {
		return timestamp == TIMESTAMP_UNDEFINED;
	}

}

package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathFileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for fallback values of a timeframe.
 */
public class AutoTimeframeGenerator {
	
	private static final Logger LOG = Logger.getLogger(AutoTimeframeGenerator.class.getName());

	/**
	 * Get timeframe for a pure path session - if the session is not a file session, return the Timeframes.AUTO instance.
	 * @param purePathSession a PurePathSessionInterface
	 * @return valid timeframe
	 */
	public static LocationIndependentTimeframe getAutoTimeframe(PurePathSessionInterface purePathSession) {
		// Live, non-file sessions always get AUTO.
		LocationIndependentTimeframe timeframe = Timeframes.AUTO;
		if (purePathSession instanceof PurePathFileSessionInterface) {
			// This cast assumes file sessions always report PurePathSessionInfo metadata.
			PurePathSessionInfo metaData = (PurePathSessionInfo) purePathSession.getSessionMetaData();
			timeframe = createTimeframe(metaData);
		}
		return timeframe;
	}

	/**
	 * Create a fallback default timeframe for a session.
	 * If we could not determine start and end time, set last 30 minutes.
	 * 
	 * @param session session in question
	 * @return a fallback timeframe
	 */
	public static LocationIndependentTimeframe getDefaultTimeframe(StoredSessionReference session) {
		BlockingSessionMetaDataReceiver sessionMDReceiver = new BlockingSessionMetaDataReceiver();
		session.receiveSessionMetaData(sessionMDReceiver);
		StoredSessionMetaData metaData = sessionMDReceiver.getReceivedSessionMetaData();
		// If no metadata is received, the method falls back to the last 30 minutes.
		if (metaData != null) {
			return createTimeframe(metaData);
		}

		if (LOG.isLoggable(Level.SEVERE)) {
			LOG.log(Level.SEVERE, "Could not determine start and end time of stored session " + session.getAlias());
		}
		return Timeframes.LAST_30_MIN;
	}

	private static LocationIndependentTimeframe createTimeframe(StoredSessionMetaData metaData) {
		Objects.requireNonNull(metaData);
		long startTime = metaData.getBeginTimestamp();
		long endTime = metaData.getEndTimestamp();
		// Only purepath sessions merge in data timestamps; other session types use begin and end
		// as stored.
		if (metaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath) {
			PurePathSessionInfo pureMetaData = (PurePathSessionInfo) metaData;
			// check for the timestamps of the data
			if (startTime == -1) {
				// -1 marks an unknown begin, so the data start is taken even if it is not
				// positive.
				startTime = pureMetaData.getDataStartTime();
			} else {
				// if timestamps are there, also use them and take the lower of all
				if (pureMetaData.getDataStartTime() > 0) {
					// Takes the earlier of the two, e.g. begin 1000 and data start 800 give 800; a
					// data start of 0 or less is ignored.
					startTime = Math.min(startTime, pureMetaData.getDataStartTime());
				}
			}
			if (metaData.getState() == SessionMetaDataInterface.State.inprogress) {
				// A session still recording ends now, whatever end timestamp is stored.
				endTime = System.currentTimeMillis();
			} else {
				if (endTime == -1) {
					endTime = pureMetaData.getDataEndTime();
				} else {
					if (pureMetaData.getDataEndTime() > 0) {
						endTime = Math.max(endTime, pureMetaData.getDataEndTime());
					}
				}
			}
		}
		// If either bound is 0 or less (including -1), the result is LAST_30_MIN rather than a
		// partial frame, e.g. start 1000 with end -1.
		if (startTime > 0 && endTime > 0) {
			return new CustomTimeframe(startTime, endTime);
		}

		return Timeframes.LAST_30_MIN;
	}

}

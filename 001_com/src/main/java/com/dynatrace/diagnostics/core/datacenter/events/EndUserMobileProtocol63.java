/*
 * Adapts one mobile beacon request (URL, query string, remote IP, tick count and optional crash
 * report bytes) to EndUserMobileProtocolInterface. The constructor stores these values and parses
 * the query at once: a query starting with "info" or "crash" becomes a MobileBeaconData, and any
 * other query only logs a warning and leaves the beacon data null. Most per-event getters take an
 * index into the beacon's custom-information list through customInformationAt and fall back to "",
 * -1, 0, false or null when there is no beacon or the index is out of range. Device and session
 * getters read the first common, basic or verbose information entry. Event timestamps are offsets
 * added to the session start time from the first verbose entry, and several getters choose between
 * an older layout (segmentVersion < 0) and a newer one.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBeaconData;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBeaconData.BasicInformation;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBeaconData.CommonInformation;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBeaconData.CustomInformation;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBeaconData.VerboseInformation;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileDeviceModelIdTranslator;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.QueryTokenizer;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.core.datacenter.events.GpsLocation;
import com.dynatrace.diagnostics.core.datacenter.shared.EuMobileNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.ToStringHelper;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public class EndUserMobileProtocol63 implements EndUserMobileProtocolInterface {


	/**
	 * Used only to report beacons whose query matches neither prefix.
	 */
	private static final Logger logger = LoggerFactory.make();

	/**
	 * parseQuery compares the start of the query against these prefixes; only a "crash" query
	 * passes the crash report bytes on to MobileBeaconData.
	 */
	private static final String infoPrefix = "info";
	private static final String crashPrefix = "crash";


	private String url;

	private String query;

	private String applicationName;

	private long tickCount;

	private String remoteIp;


	/**
	 * Kept as received; getCrashReport() and getCrashReportLength() return it even for "info"
	 * beacons, where it is never parsed.
	 */
	private int crashReportVersion;

	private byte[] crashReport;

	/**
	 * Stays null when the query has an unknown prefix, so every accessor checks it before use.
	 */
	private MobileBeaconData beaconData = null;

	/**
	 * Instantiates the protocol from the visit, data and crash parts
	 * 
	 * @throws {@link IllegalArgumentException} Thrown when the query parameters cannot be parsed.
	 */
	public EndUserMobileProtocol63(String url, String query, String applicationName, String remoteIp, long tickCount,
			int crashReportVersion, byte[] crashReport) {
		this.url = url;
		this.query = query;
		this.tickCount = tickCount;
		this.remoteIp = remoteIp;
		this.crashReportVersion = crashReportVersion;
		this.crashReport = crashReport;

		this.applicationName = applicationName;
		// Null and empty names both fall back to the fixed default.
		if (this.applicationName == null || this.applicationName.isEmpty()) {
			this.applicationName = "Default Application";
		}

		// Parsing runs inside the constructor, so the object is complete once it exists; the
		// checked encoding error is rethrown unchecked as IllegalArgumentException.
		try {
			parseQuery();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @return beacon data
	 */
	public MobileBeaconData getQ() {
		return beaconData;
	}

	private void parseQuery() throws UnsupportedEncodingException {
		// The query must not be null here, because startsWith on null throws NullPointerException.
		// Info beacons get a null report and version 0, so crash bytes passed to the constructor
		// are ignored for them.
		if (query.startsWith(infoPrefix)) {
			createBeaconData(new QueryTokenizer(query), null, 0);
		} else if (query.startsWith(crashPrefix)) {
			createBeaconData(new QueryTokenizer(query), crashReport, crashReportVersion);
		} else {
			// beaconData stays null, so the object reports zero events and default values instead
			// of failing.
			logger.warning("Received unknown beacon " +  url + "?" + query);
		}
	}

	private void createBeaconData(QueryTokenizer query, byte[] crashReport, int crashReportVersion)
			throws UnsupportedEncodingException {
		beaconData = new MobileBeaconData(query, crashReport, crashReportVersion);
	}

	/**
	 * Returns null when there is no beacon or the list is empty; each caller maps null to its own
	 * default.
	 */
	private CommonInformation firstCommonInformation() {
		if (beaconData == null || beaconData.getCommonInformation().size() <= 0) {
			return null;
		}

		return beaconData.getCommonInformation().get(0);
	}

	private CustomInformation customInformationAt(int i) {
		// The bounds check makes an out-of-range index yield null rather than an
		// IndexOutOfBoundsException from get(i).
		if (beaconData == null || i < 0 || i >= beaconData.getCustomInformation().size()) {
			return null;
		}
		return beaconData.getCustomInformation().get(i);
	}

	/**
	 * getSendTimestamp uses the last entry's capture time as its fallback.
	 */
	private CustomInformation lastCustomInformation() {
		if (beaconData == null || beaconData.getCustomInformation().size() <= 0) {
			return null;
		}
		return beaconData.getCustomInformation().get(beaconData.getCustomInformation().size() - 1);
	}

	private BasicInformation firstBasicInformation() {
		if (beaconData == null || beaconData.getBasicInformation().size() <= 0) {
			return null;
		}
		return beaconData.getBasicInformation().get(0);
	}

	private VerboseInformation firstVerboseInformation() {
		if (beaconData == null || beaconData.getVerboseInformation().size() <= 0) {
			return null;
		}
		return beaconData.getVerboseInformation().get(0);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		ToStringHelper.start(s);
		ToStringHelper.param("q", this.beaconData, s);
		ToStringHelper.stop(s);

		return s.toString();
	}

	@Override
	public String getUEMApplicationName() {
		return applicationName;
	}

	@Override
	public int getEventCount() {
		// Valid event indexes for the per-event getters run from 0 to this count minus one.
		return beaconData != null ? beaconData.getCustomInformation().size() : 0;
	}

	@Override
	public String getEventName(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return "";
		} else {
			// Web requests get a name built by getWebRequestName, visit ends get a fixed name, and
			// every other event uses its own name field.
			if (e.lifecycleEventType == 30) { // web request
				return getWebRequestName(i);
			} else if (e.lifecycleEventType == 9) { // visit end
				return "VisitEnd";
			}
		}
		return e.name;
	}

	@Override
	public int getLifecycleSequenceNumberStep1(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return -1;
		} else {
			return e.lifecycleSequenceNumberStep1;
		}
	}

	@Override
	public int getLifecycleSequenceNumberStep2(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return -1;
		} else {
			return e.lifecycleSequenceNumberStep2;
		}
	}

	@Override
	public int getLifecycleSequenceNumberStep3(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return -1;
		} else {
			return e.lifecycleSequenceNumberStep3;
		}
	}

	@Override
	public String getMobileApplicationName() {
		CommonInformation cI = firstCommonInformation();
		if (cI == null) {
			return "";
		} else {
			return cI.appName;
		}
	}

	@Override
	public String getApplicationId() {
		CommonInformation cI = firstCommonInformation();
		if (cI == null) {
			return "";
		} else {
			return cI.appId;
		}
	}

	@Override
	public String getMobileApplicationVersion() {
		BasicInformation info = firstBasicInformation();
		if (info == null) {
			return "";
		}

		return info.appVersion;
	}

	@Override
	public String getCarrierName() {
		BasicInformation cI = firstBasicInformation();
		if (cI == null) {
			return "";
		} else {
			return cI.deviceCarrier;
		}
	}

	@Override
	public String getMobileApplicationBuildVersion() {
		BasicInformation cI = firstBasicInformation();
		if (cI == null) {
			return "";
		} else {
			return cI.appBuildVersion;
		}
	}

	@Override
	public String getMobileAdkVersion() {
		BasicInformation cI = firstBasicInformation();
		if (cI == null) {
			return "";
		} else {
			return cI.agentApiVersion;
		}
	}

	@Override
	public String getVisitorId() {
		CommonInformation cI = firstCommonInformation();
		if (cI == null) {
			return "";
		} else {
			return cI.visitorId;
		}
	}

	@Override
	public String getSessionId() {
		CommonInformation cI = firstCommonInformation();
		if (cI == null) {
			return "";
		} else {
			return cI.sessionId;
		}
	}

	@Override
	public boolean isActionEvent(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		// An event with eventType 5 counts as an action when its lifecycle type is 11; in the
		// older layout every eventType 5 counts, because lifecycle types are not used there.
		return ((e.eventType == 5) && (e.lifecycleEventType == 11))
				|| ((e.segmentVersion < 0) && (e.eventType == 5));
	}

	@Override
	public boolean isWebRequestEvent(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		return ((e.eventType == 6) && (e.lifecycleEventType == 30));
	}

	@Override
	public boolean isEndVisit(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		return (e.eventType == 6) && (e.lifecycleEventType == 9);
	}

	@Override
	public boolean isLifecycleActionEvent(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		// These four lifecycle types match the AppStart, Display, Redisplay and Hide names in
		// getEventType.
		return (e.eventType == 5)
				&& ((e.lifecycleEventType == 5) || (e.lifecycleEventType == 6)
						|| (e.lifecycleEventType == 26) || (e.lifecycleEventType == 7));
	}

	@Override
	public boolean isNamedEvent(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		return (e.eventType == 4);
	}

	@Override
	public boolean isCustomValueEvent(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		// Any eventType 6 matches, so web request and visit-end entries also count as custom value
		// events.
		return (e.eventType == 6);
	}

	@Override
	public boolean isIntValueEvent(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		// In the older layout every eventType 6 entry is an int value; in the newer one only
		// lifecycle type 12 is.
		return (e.lifecycleEventType == 12)
				|| ((e.segmentVersion < 0) && (e.eventType == 6));
	}

	@Override
	public boolean isDoubleValueEvent(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		return (e.lifecycleEventType == 27);
	}

	@Override
	public boolean isStringValueEvent(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		return (e.lifecycleEventType == 25);
	}

	@Override
	public boolean isErrorCodeEvent(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		return (e.lifecycleEventType == 1);
	}

	@Override
	public boolean isErrorEvent(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		return (e.lifecycleEventType == 28);
	}

	@Override
	public boolean isCrashEvent(int i) {
		if (beaconData == null) {
			return false;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return false;
		}
		return (e.lifecycleEventType == 3);
	}

	@Override
	public String getEventType(int i) {
		if (beaconData == null) {
			return "<unknown>";
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return "<unknown>";
		} else {
			// Chooses the name by eventType first, then returns the older-layout name when
			// segmentVersion is negative, then switches on lifecycleEventType. Unmatched pairs
			// break out to "<unknown>": eventType 6, segmentVersion 1 and lifecycle 30 give
			// "WebRequest", while eventType 4 with lifecycle 7 gives "<unknown>".
			switch (e.eventType) {
			case 4:
				if (e.segmentVersion < 0) { // segmentVersion doesn't exist yet
					return "NamedEvent";
				}
				switch (e.lifecycleEventType) {
				case 1025:
					return "LifecycleTimingEvent";
				case 10:
					return "NamedEvent";
				}
				break;
			case 5:
				if (e.segmentVersion < 0) {
					return "ActionEvent";
				}
				switch (e.lifecycleEventType) {
				case 5:
					return "AppStart";
				case 26:
					return "Redisplay";
				case 6:
					return "Display";
				case 7:
					return "Hide";
				case 11:
					return "ActionEvent";
				}
				break;
			case 6:
				if (e.segmentVersion < 0) {
					return "IntValue";
				}
				switch (e.lifecycleEventType) {
				case 1:
					return "ErrorCode";
				case 28:
					return "Error";
				case 3:
					return "Crash";
				case 12:
					return "IntValue";
				case 27:
					return "DoubleValue";
				case 25:
					return "StringValue";
				case 30:
					return "WebRequest";
				case 9:
					return "_endVisit_";
				}
				break;
			}
		}

		return "<unknown>";
	}

	@Override
	public int getActionTypeId(int i) {
		if (beaconData == null) {
			return -1;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return -1;
		}

		return (e.actionTypeId);
	}

	@Override
	public int getEventTypeId(int i) {
		if (beaconData == null) {
			return 0;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return 0;
		}

		return (e.eventType);
	}

	@Override
	public int getLifecycleEventTypeId(int i) {
		if (beaconData == null) {
			return 0;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return 0;
		}
		// Older-layout entries report 0 even when their lifecycleEventType field holds a value.
		if (e.segmentVersion < 0) {
			return 0;
		}

		return (e.lifecycleEventType);
	}

	@Override
	public String getRemoteIP() {
		return remoteIp == null || remoteIp.length() == 0 ? "0.0.0.0" : remoteIp;
	}

	@Override
	public long getStartTimestamp(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return -1;
		}
		// Value events other than web requests use endTime in the older layout, or
		// lifecycleTimestamp in the newer one; all other events use startTime_customValue. With a
		// session start of 1000 and startTime_customValue 250, the result is 1250.
		if (e.eventType == 6 && e.lifecycleEventType != 30) {
			if (e.segmentVersion < 0) {
				// A negative endTime means no relative time, so the absolute capture time is
				// returned as is.
				if (e.endTime < 0) {
					return e.captureTime;
				}
				return getSessionStartTime() + e.endTime;
			}
			return getSessionStartTime() + e.lifecycleTimestamp;
		}
		return getSessionStartTime() + e.startTime_customValue;
	}

	@Override
	public long getSendTimestamp() {
		CommonInformation cI = firstCommonInformation();
		// The send timestamp from common info is used only in the newer layout and only when it is
		// positive; otherwise the last event's capture time is used, and -1 when there are no
		// events.
		if (cI != null && cI.segmentVersion >= 0 && cI.signalSendTimestamp > 0) {
			return cI.signalSendTimestamp;
		}
		CustomInformation sI = lastCustomInformation();
		if (sI != null) {
			return sI.captureTime;
		}
		return -1;
	}

	@Override
	public long getEndTimestamp(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return -1;
		}
		// In the older layout, actions and entries with a non-negative endTime are offset from
		// session start; the rest return their absolute capture time.
		if (e.segmentVersion < 0) {
			if (e.eventType == 5 || e.endTime >= 0) {
				return getSessionStartTime() + e.endTime;
			}
			return e.captureTime;
		}
		// In the newer layout, actions and web requests end at endTime and other value events at
		// lifecycleTimestamp, while any other event type gets -1. Session start 1000 with endTime
		// 400 gives 1400.
		if (e.eventType == 5 || e.lifecycleEventType == 30) {
			return getSessionStartTime() + e.endTime;
		}
		if (e.eventType == 6) {
			return getSessionStartTime() + e.lifecycleTimestamp;
		}
		return -1;
	}

	@Override
	public String getViewName(int i) {
		CustomInformation e = customInformationAt(i);
		// View names exist only in the newer layout; older entries and missing events give "".
		if (e == null || e.segmentVersion < 0) {
			return "";
		}
		return e.viewName;
	}

	@Override
	public long getLifecycleTimestamp(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null || e.segmentVersion < 0) {
			return -1;
		}
		// Offset from the session start; older-layout entries have no lifecycle timestamp and
		// return -1.
		return getSessionStartTime() + e.lifecycleTimestamp;
	}

	@Override
	public long getLifecycleDisplayTimestamp(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null || e.segmentVersion < 0) {
			return -1;
		}
		return getSessionStartTime() + e.lifecycleDisplayTimestamp;
	}

	@Override
	public byte[] getCrashReport(int i) {
		CustomInformation e = customInformationAt(i);
		// Crash bytes per event come from the parsed entry, not from the raw crashReport field.
		if (e == null || e.segmentVersion < 0) {
			return null;
		}
		return e.crashReport;
	}

	@Override
	public String getBasicCrashInfo(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null || e.segmentVersion < 0) {
			return "";
		}

		String stacktrace[] = e.stacktrace;
		if (stacktrace == null || stacktrace.length <= 0) {
			return "";
		}

		// Joins the non-empty lines with "\n", skipping null and empty lines without adding a
		// separator, so ["a", "", "b"] gives "a\nb".
		StringBuilder crashInfo = new StringBuilder();
		boolean first = true;
		for (String line : stacktrace) {
			if (line != null && line.length() != 0) {
				if (first) {
					first = false;
				} else {
					crashInfo.append("\n");
				}
				crashInfo.append(line);
			}
		}

		return crashInfo.toString();
	}

	@Override
	public String getCachedCrashSessionId(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null || e.segmentVersion < 0) {
			return "";
		}

		// Error code and error events keep this identifier in dataKey, so it is read from there
		// and null becomes "".
		if (isErrorCodeEvent(i) || this.isErrorEvent(i)) {
			return e.dataKey == null ? "" : e.dataKey;
		}

		return e.cachedCrashSessionId;
	}

	@Override
	public long getCachedCrashTimestamp(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null || e.segmentVersion < 0) {
			return -1;
		}

		return e.cachedCrashTimestamp;
	}

	@Override
	public String getWebRequestName(int i) {
		String webStatus = getWebRequestResponseStatus(i);
		String webURL = getWebRequestURL(i);
		if (webStatus != null && webStatus.length() == 3) {
			if (!TextUtils.isNullOrEmpty(webURL)) {
				return "(" + webStatus + ") " + "'" + webURL + "'";
			} else {
				return "(" + webStatus + ") " + "'" + "WebRequest" + "'";
			}
		}
		if (webStatus != null && webStatus.length() > 3) {
			String reason = getReason(i);
			if (!reason.isEmpty()) {
				return "WebRequest" + " '" + reason + "'";
			}
		} else {
			if (!TextUtils.isNullOrEmpty(webURL) && !"WebRequest".equals(webURL)) {
				return "'" + webURL + "'";
			}
		}
		return "WebRequest";
	}

	@Override
	public String getWebRequestURL(int i) {
		CustomInformation e = customInformationAt(i);
		// URL and status are read only from segment version 2 onward; earlier entries give "".
		if (e == null || e.segmentVersion < 2) {
			return "";
		}

		return e.dataValue == null ? "" : e.dataValue.toString();
	}

	@Override
	public String getWebRequestResponseStatus(int i) {
		CustomInformation e = customInformationAt(i);
		if (e == null || e.segmentVersion < 2) {
			return "";
		}

		return e.dataKey == null ? "" : e.dataKey;
	}

	@Override
	public String getMobileTag(int i) {
		final CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			final CustomInformation csI = customInformationAt(i);
			// A missing event defaults tag, thread and segment version to 0. The sequence number
			// is passed only when segmentVersion is positive, otherwise -1.
			int tagId = csI != null ? csI.currentTagId : 0;
			int threadId = csI != null ? csI.threadId : 0;
			int segmentVersion = csI != null ? csI.segmentVersion : 0;
			int lifeCycleSequenzNumberStep1 = (segmentVersion > 0) && (csI != null) ? csI.lifecycleSequenceNumberStep1
					: -1;
			return EuMobileNodeAttachment.construct(segmentVersion, cI.visitorId, cI.sessionId, cI.appId, tagId,
					threadId, lifeCycleSequenzNumberStep1);
		} else {
			return "";
		}
	}

	@Override
	public String getParentTag(int i) {
		final CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			final CustomInformation csI = customInformationAt(i);
			int parentTagId = csI != null ? csI.parentTagId : 0;
			int segmentVersion = csI != null ? csI.segmentVersion : 0;
			// A parent tag is built only for a positive parent id, with thread and sequence number
			// set to 0.
			if (parentTagId > 0) {
				return EuMobileNodeAttachment.construct(segmentVersion, cI.visitorId, cI.sessionId, cI.appId, parentTagId,
						0, 0);
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	@Override
	public int getTagId(int i) {
		// Returns 0 when there is no common info, even if the event itself exists; the parent and
		// thread getters below follow the same rule.
		int actTagId = 0;
		final CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			final CustomInformation csI = customInformationAt(i);
			actTagId = csI != null ? csI.currentTagId : 0;
		}
		return actTagId;
	}

	@Override
	public int getParentTagId(int i) {
		int parentId = 0;
		final CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			final CustomInformation csI = customInformationAt(i);
			parentId = csI != null ? csI.parentTagId : 0;
		}
		return parentId;

	}

	@Override
	public int getThreadId(int i) {
		int actThreadId = 0;
		final CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			final CustomInformation csI = customInformationAt(i);
			actThreadId = csI != null ? csI.threadId : 0;
		}
		return actThreadId;
	}

	@Override
	public Object getDataValue(int i) {
		if (beaconData == null) {
			return null;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return null;
		}
		return e.dataValue;
	}

	@Override
	public String getViewAtStart(int i) {
		if (beaconData == null) {
			return null;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return null;
		}
		return e.viewAtStart;
	}

	@Override
	public String getViewAtEnd(int i) {
		if (beaconData == null) {
			return null;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return null;
		}
		return e.viewAtEnd;
	}

	@Override
	public long getViewDuration(int i) {
		if (beaconData == null) {
			return 0;
		}
		CustomInformation e = customInformationAt(i);
		if (e == null) {
			return 0;
		}
		return e.viewDuration;
	}

	@Override
	public String getOs() {
		CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			return cI.os == null ? "" : cI.os;
		}
		return "";
	}

	@Override
	public String getConnectionType() {
		CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			return cI.connectionType == null ? "" : cI.connectionType;
		}
		return "";
	}

	@Override
	public String getNetworkTechnology() {
		CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			return cI.networkProtocol == null ? "" : cI.networkProtocol;
		}
		return "";
	}

	@Override
	public String getDeviceType() {
		CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			// The raw model id is turned into a device name by MobileDeviceModelIdTranslator; a
			// null id gives "".
			return cI.modelId == null ? "" : MobileDeviceModelIdTranslator.getMobileDeviceName(cI.modelId);
		}
		return "";
	}

	@Override
	public boolean isPortraitOrientation() {
		CommonInformation cI = firstCommonInformation();
		// Defaults to portrait when there is no common info.
		return cI != null ? cI.isPortraitOrientation : true;
	}

	@Override
	public boolean isRooted() {
		BasicInformation bI = firstBasicInformation();
		return bI != null ? bI.isRooted : false;
	}

	@Override
	public String getCpuInfo() {
		CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			return cI.cpuInfo == null ? "" : cI.cpuInfo;
		}
		return "";
	}

	@Override
	public String getReason(int i) {
		CustomInformation e = customInformationAt(i);
		if (e != null) {
			// Crash events use dataKey, and error code or error events use the text of dataValue.
			// Web requests use dataKey only when it is not three characters long, since a
			// three-character key is read as a status code. All other events use dataKey.
			String dataKey = e.dataKey == null ? "" : e.dataKey;

			if (isCrashEvent(i)) {
				return dataKey;
			} else if (isErrorCodeEvent(i) || isErrorEvent(i)) {
				return e.dataValue == null ? "" : e.dataValue.toString();
			} else if (isWebRequestEvent(i)) {
				return (e.dataKey != null && e.dataKey.length() != 3 ? e.dataKey : "");
			}
			return dataKey;
		}
		return "";
	}

	@Override
	public String getModelId() {
		CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			return cI.modelId == null ? "" : cI.modelId;
		}
		return "";
	}

	@Override
	public boolean isSynthetic() {
		CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			return cI.isSynthetic;
		}
		return false;
	}

	/**
	 * Fixed zero; getResolution builds the screen size from common info instead.
	 */
	@Override
	public int getScreenWidth() {
		return 0;
	}

	@Override
	public int getScreenHeight() {
		return 0;
	}

	@Override
	public int getScreenDensity() {
		return 0;
	}

	@Override
	public String getDeviceManufacturer() {
		CommonInformation cI = firstCommonInformation();
		VerboseInformation vI = firstVerboseInformation();
		// The older layout keeps the manufacturer on the common entry, and the newer one keeps it
		// on the verbose entry.
		if (cI != null && cI.segmentVersion < 0) {
			return cI.manufacturer42 == null ? "" : cI.manufacturer42;
		} else if (vI != null && vI.segmentVersion >= 0) {
			return vI.manufacturer == null ? "" : vI.manufacturer;
		}
		return "";
	}

	@Override
	public String getResolution() {
		CommonInformation cI = firstCommonInformation();
		// Both sides must be positive, for example 1080 and 1920 give "1080x1920"; otherwise "".
		if (cI != null && cI.screenWidth > 0 && cI.screenHeight > 0) {
			return cI.screenWidth + "x" + cI.screenHeight;
		}
		return "";
	}

	@Override
	public int getSignalStrength() {
		CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			try {
				// The strength is stored as text; null or non-numeric text makes parseInt throw
				// NumberFormatException, which is mapped to 0.
				return Integer.parseInt(cI.networkSignalStrength);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	@Override
	public long getSessionStartTime() {
		// Base for every relative timestamp in this class; -1 when there is no verbose entry.
		VerboseInformation info = firstVerboseInformation();
		if (info != null) {
			return info.sessionStartTime;
		}
		return -1;
	}

	@Override
	public boolean isNewUser() {
		return false;
	}

	@Override
	public float getBatteryPercentage() {
		VerboseInformation vI = firstVerboseInformation();
		// The older layout stores battery level on the verbose entry and the newer one on the
		// common entry; -1 when neither layout matches.
		if (vI != null && vI.segmentVersion < 0) {
			return vI.batteryStrength42;
		}
		CommonInformation cI = firstCommonInformation();
		if (cI != null && cI.segmentVersion >= 0) {
			return cI.batteryStrength;
		}
		return -1;
	}

	@Override
	public int getPhysicalMemory() {
		VerboseInformation vI = firstVerboseInformation();
		if (vI != null) {
			return vI.physicalMemory;
		}
		return -1;
	}

	@Override
	public float getMemoryFreePercentage() {
		VerboseInformation vI = firstVerboseInformation();
		if (vI != null && vI.segmentVersion < 0) {
			// Older layout: free divided by total, times 100, so 512 of 2048 gives 25.0. Newer
			// layout: the stored value is divided by 100, so 2500 gives 25.0.
			return ((float) vI.physicalMemoryFree42 / vI.physicalMemory) * 100;
		} else {
			CommonInformation cI = firstCommonInformation();
			if (cI != null && cI.segmentVersion >= 0) {
				return (float) cI.memoryFreePercentage / 100;
			}
		}
		return -1;
	}

	@Override
	public int getRunningProcessesCount() {
		VerboseInformation vI = firstVerboseInformation();
		// The older layout reads the verbose entry and the newer one the common entry, with -1
		// when neither applies.
		if (vI != null && vI.segmentVersion < 0) {
			return vI.runningProcesses42;
		} else {
			CommonInformation cI = firstCommonInformation();
			if (cI != null && cI.segmentVersion >= 0) {
				return cI.runningProcesses;
			}
		}
		return -1;
	}

	@Override
	public short getProtocolVersion() {
		// Fixed values, whatever the beacon holds; the same holds for the package, action id,
		// language, response and byte-count getters below.
		return 0;
	}

	@Override
	public String getAppPackage() {
		return "";
	}

	@Override
	public int getCurrentActionId(int i) {
		return -1;
	}

	@Override
	public int getParentActionId(int i) {
		return 0;
	}

	@Override
	public GpsLocation getGpsLocation() {
		CommonInformation cI = firstCommonInformation();
		if (cI != null) {
			// Parsing of the coordinate text is left to GpsLocation.locationFromString.
			return GpsLocation.locationFromString(cI.gpsCoordinates);
		}
		return null;
	}

	@Override
	public String getUserLanguage() {
		return "";
	}

	@Override
	public String getResponse(int i) {
		return "";
	}

	@Override
	public long getBytesSent(int i) {
		return 0;
	}

	@Override
	public long getBytesReceived(int i) {
		return 0;
	}

	@Override
	public String getQuery() {
		return query;
	}

	@Override
	public int getQueryLength() {
		// Length is 0 for a null query.
		return query != null ? query.length() : 0;
	}

	@Override
	public long getTickCount() {
		return tickCount;
	}

	@Override
	public byte[] getCrashReport() {
		return crashReport;
	}

	@Override
	public int getCrashReportLength() {
		// Length is 0 when no crash report was given.
		return crashReport != null ? crashReport.length : 0;
	}

	@Override
	public String getURL() {
		return url;
	}

}

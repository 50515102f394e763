/*
 * Turns one mobile beacon request into a list of events and answers per-event and per-device
 * queries about it. The constructor does all parsing: it reads the server id and app name from the
 * query, gunzips the body (splitting off a trailing crash archive when the query asks for it), and
 * parses the text before the first "&et" as shared device and session data. It then cuts each
 * later "&et" segment into a wrapper that holds an event's base, correlation and basic-info
 * attachments. After construction the object is only read: getters pick a wrapper by index and map
 * its event type to names, ids, timestamps and tags.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.Location;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBaseEventAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBaseEventAttachment.EventType;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBasicInfoAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBasicInfoAttachment.Orientation;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileCorrelationEventAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileCrashAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileDeviceModelIdTranslator;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileErrorAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileValueAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileWebRequestAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.core.datacenter.events.GpsLocation;
import com.dynatrace.diagnostics.core.datacenter.shared.EuMobileNodeAttachment;
import com.google.common.io.ByteStreams;
import com.google.common.primitives.Bytes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

/**
 * Built once per beacon; the full constructor fills every field, so an instance made with the
 * no-argument constructor has no basic info and no events. Index-taking getters expect 0 <= idx;
 * indices at or past eventCount are logged and answered with a default, while a negative index
 * reaches List.get.
 */
public class EndUserMobileProtocol65 implements EndUserMobileProtocolInterface {
	private static final Logger logger = Logger.getLogger(EndUserMobileProtocol65.class.getName());
	/**
	 * Event segments are found by plain substring search, so each occurrence of these three
	 * characters in the decoded payload starts a new segment.
	 */
	private static final String eventDelimiter = "&et";
	/**
	 * Searched for anywhere in the raw query string, including its leading '&', so the flag is
	 * only seen when it follows another parameter.
	 */
	private static final String zipMarker = "&zip=c";
	private static final String appStartPrefix = "AppStart ";
	private static final String displayPrefix = "Display ";
	private static final String redisplayPrefix = "Redisplay ";
	private static final String utf8Charset = "UTF-8";
	private static final String unknownType = "<unknown>";

	private static final String paramSeparator = "&";
	private static final String keyValueSeparator = "=";

	/**
	 * Never null after the full constructor, because a null or empty argument is replaced with a
	 * fixed default name.
	 */
	private String uemApplicationName;
	/**
	 * Set only as a side effect of extractCrashReport during payload decoding, and read by the
	 * event parser, so it must be filled before events are parsed.
	 */
	private byte[] zippedCrashData = null;

	/**
	 * Basic info parsed from the payload's leading segment; used by the device-level getters,
	 * while some per-event getters read the copy held in each wrapper instead.
	 */
	private MobileBasicInfoAttachment basicInfo;
	private String query;
	private String remoteIp;
	private long tickCount;
	private String url;
	/**
	 * Stays empty when there is no body or decoding fails, which leaves basic info parsed from an
	 * empty string and no events.
	 */
	private String payload = "";
	/**
	 * Stays 0 unless the query carries a "srvid" parameter; it is written into every tag built by
	 * getMobileTag and getParentTag.
	 */
	private int serverId = 0;
	private String appName = "";
	/**
	 * One wrapper per "&et" segment, in payload order; the index used by every per-event getter is
	 * a position in this list.
	 */
	List<MobileBaseEventAttachmentCorrelationWrapper> correlationWrappers = new ArrayList<>();
	/**
	 * Copied from the list size at the end of construction and used as the upper bound in
	 * isValidEventIndex.
	 */
	int eventCount = 0;

	/**
	 * Raised only by extractCrashReport; decodePayload catches it along with every other
	 * exception, so it never leaves the constructor.
	 */
	class ZipDataExtractionException extends Exception {
		private static final long serialVersionUID = 1690741008492376996L;

		public ZipDataExtractionException(String cause) {
			super("extractCrashReport function Failure: " + cause);
		}
	}

	public EndUserMobileProtocol65() {

	}

	/**
	 * The steps run in a fixed order: query parameters first, then payload decoding (which may set
	 * zippedCrashData), then basic info, then events, which receive both basic info and the crash
	 * bytes. queryIn must not be null, since parseQueryParams splits it at once. A bad "srvid"
	 * value throws NumberFormatException out of this constructor, while any decoding failure is
	 * only logged.
	 */
	public EndUserMobileProtocol65(String urlIn, String queryIn, String uemApplicationNameIn, String remoteIpIn, long tickCountIn, byte[] payloadIn) {
		url = urlIn;
		query = queryIn;
		tickCount = tickCountIn;
		remoteIp = remoteIpIn;
		uemApplicationName = uemApplicationNameIn;
		if (uemApplicationName == null || uemApplicationName.isEmpty()) {
			uemApplicationName = "Default Application"; 
		}
		parseQueryParams(queryIn);
		decodePayload(queryIn, payloadIn);

		// Only the text before the first delimiter is basic info; with no delimiter the whole
		// payload is basic info and the event loop below never runs.
		String leftOver = payload;
		int firstEvent = leftOver.indexOf(eventDelimiter);
		if (firstEvent != -1) {
			leftOver = leftOver.substring(0, firstEvent);
		}
		basicInfo = MobileBeaconParser.parseBasicData(leftOver);

		// Find remaining "&et" (event delimiters)
		leftOver = payload;
		firstEvent = leftOver.indexOf(eventDelimiter);
		// Example: payload "a=1&et=2&x=1&et=5" finds "&et" at 3, rest is "et=2&x=1&et=5", the next
		// "&et" is at 8, so the first event is "et=2&x=1" and leftOver becomes "&et=5"; the second
		// pass yields "et=5" and leftOver "", which ends the loop.
		while (firstEvent != -1) {
			String rest = leftOver.substring(firstEvent + 1); // "+1" skips the '&'
			String eventPayload;
			int nextEvent = rest.indexOf(eventDelimiter);
			if (nextEvent != -1) {
				eventPayload = rest.substring(0, nextEvent);
				// leftOver keeps its leading '&' here so that the next indexOf finds the delimiter
				// at position 0.
				leftOver = rest.substring(nextEvent);
			} else {
				eventPayload = rest;
				leftOver = "";
			}
			// The parser's result is added as is; a null wrapper still counts as an event, and the
			// attachment helpers check for it.
			MobileBaseEventAttachmentCorrelationWrapper wrapper = MobileBeaconParser.parseEventData(eventPayload, basicInfo, zippedCrashData);
			correlationWrappers.add(wrapper);

			firstEvent = leftOver.indexOf(eventDelimiter);
		}
		eventCount = correlationWrappers.size();
	}

	/**
	 * Decodes the gzip zipped beacon payload.
	 * If the query contains "&zip=c" the unzipped content is separated from the zipped crash report,
	 * otherwise it is stored as a UTF-8 string.
	 *  
	 * @param query beacon query string
	 * @param zipPayload gzip zipped payload from the beacon request
	 */
	private void decodePayload(String query, byte[] zipPayload) {
		// With a null body nothing is decoded and payload stays empty. The buffer starts at twice
		// the compressed size only as a sizing guess; ByteArrayOutputStream grows as needed.
		if (zipPayload != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream(zipPayload.length * 2);
				try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(zipPayload))) {
					ByteStreams.copy(gis, out);
					// The stream has been fully copied before this check, so the split into text
					// and crash archive works on the whole decompressed body.
					if (query.indexOf(zipMarker) != -1) {
						payload = extractCrashReport(out.toByteArray());
					} else {
						payload = new String(out.toByteArray(), utf8Charset);
					}
				}
				out.close();
			} catch (Exception e) {
				logger.severe("Error during decoding beacon payload: " + e.getMessage());
			}
		}
	}

	/**
	 * Only checks the upper bound: idx 3 with eventCount 3 logs the calling method's name and
	 * returns false, and a negative idx returns true.
	 */
	private boolean isValidEventIndex(int idx, String functionName) {
		if (idx >= eventCount) {
			logger.info("Invalid eventCount in " + functionName);
			return false;
		}
		return true;
	}

	/**
	 * Linear search that returns the first wrapper whose current action id equals actionId,
	 * skipping wrappers without a correlation attachment; it returns null when nothing matches.
	 */
	private MobileBaseEventAttachmentCorrelationWrapper findWrapperByActionId(int actionId) {
		for (MobileBaseEventAttachmentCorrelationWrapper wrapper : correlationWrappers) {
			MobileCorrelationEventAttachment correlation = wrapper.getMobileCorrelationAttachment();
			if (correlation != null) {
				if (actionId == correlation.getCurrentActionId()) {
					return wrapper;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the basic info stored inside the wrapper rather than the shared field; it returns null
	 * for a null wrapper and throws for an out-of-range idx, so callers check the index first.
	 */
	private MobileBasicInfoAttachment getBasicInfoAttachment(int idx) {
		MobileBasicInfoAttachment basicInfoAttachment = null;
		MobileBaseEventAttachmentCorrelationWrapper wrapper = correlationWrappers.get(idx);
		if (wrapper != null) {
			basicInfoAttachment = wrapper.getMobileBasicInfoAttachment();
		}
		return basicInfoAttachment;
	}

	private MobileBaseEventAttachment getBaseEventAttachment(int idx) {
		MobileBaseEventAttachment baseEventAttachment = null;
		MobileBaseEventAttachmentCorrelationWrapper wrapper = correlationWrappers.get(idx);
		if (wrapper != null) {
			baseEventAttachment = wrapper.getMobileBaseEventAttachment();
		}
		return baseEventAttachment;
	}

	private MobileCorrelationEventAttachment getCorrelationAttachment(int idx) {
		MobileCorrelationEventAttachment correlationAttachment = null;
		MobileBaseEventAttachmentCorrelationWrapper wrapper = correlationWrappers.get(idx);
		if (wrapper != null) {
			correlationAttachment = wrapper.getMobileCorrelationAttachment();
		}
		return correlationAttachment;
	}

	/**
	 * Returns false for a bad index, a null wrapper or attachment, or a null type, so callers get
	 * a plain boolean without their own null checks.
	 */
	private boolean isEventOfType(int idx, MobileBaseEventAttachment.EventType eventType) {
		if (isValidEventIndex(idx, "isEventByType")) {
			MobileBaseEventAttachmentCorrelationWrapper wrapper = correlationWrappers.get(idx);
			if (wrapper != null) {
				MobileBaseEventAttachment baseEventAttachment = wrapper.getMobileBaseEventAttachment();
				if (baseEventAttachment != null) {
					MobileBaseEventAttachment.EventType type = baseEventAttachment.getEventType();
					if (type != null) {
						return (type == eventType);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Split on "&" and then "=": "srvid=3&app=My%20App" sets serverId to 3 and appName to "My
	 * App". A pair such as "k=" or "a=b=c" does not split into exactly two parts and is skipped.
	 * When a key repeats, the last value wins.
	 */
	private void parseQueryParams(String query2) {
		String[] params = query2.split(paramSeparator);
		for (String p : params) {

			// each param is in the format of key=value
			String[] kv = p.split(keyValueSeparator);

			// Only "srvid" and "app" are used, other fields are ignored
			if (kv.length == 2) {

				try {
					// When decoding fails the warning is logged and the raw, still-encoded value
					// is used below.
					kv[1] = URLDecoder.decode(kv[1], utf8Charset);
				} catch (Exception e) {
					logger.warning("could not URLDecode '" + kv[1] + "' for key '" + kv[0] + "': ");
				}

				if (kv[0].compareTo("srvid") == 0) {
					// Integer.valueOf throws on a non-numeric value, and nothing here catches it.
					serverId = Integer.valueOf(kv[1]);
				} else if (kv[0].compareTo("app") == 0) {
					appName = kv[1];
				}
			}
		}
	}

	private void traceCall(String location) {
	}

	/**
	 * Splits the decompressed body at the first copy of the four-byte marker. Example: a 500-byte
	 * body with the marker at offset 120 gives bytes 0..119 as the UTF-8 text it returns, and
	 * stores bytes 120..499 (380 bytes, marker included) in zippedCrashData. A marker at offset 0
	 * gives an empty string. Throws when no marker is present. The method is public and writes
	 * instance state, so a call after construction replaces the stored crash bytes.
	 */
	public String extractCrashReport(byte[] fullZipDataIn) throws ZipDataExtractionException {
		String stackData = "";
		// bytes in hex: '50,4b,03,04' (i.e. ASCII 'P','K',3,4) mark the START of zipped data.
		byte[] zipMarkerStart = { 0x50, 0x4b, 0x03, 0x04 };
		int startOfZipData = Bytes.indexOf(fullZipDataIn, zipMarkerStart);
		if (startOfZipData == -1) {
			throw new ZipDataExtractionException("Missing four character 'START of zipped data' bytes '50,4b,03,04' ");
		}

		// Convert begining of the byte array to a string.
		byte[] begining = Arrays.copyOfRange(fullZipDataIn, 0, startOfZipData);
		try {
			stackData = new String(begining, utf8Charset);
		} catch (UnsupportedEncodingException ue) {
			throw new ZipDataExtractionException("Failed to convert begining of String to UTF-8 ");
		}

		// Extract the zipped crash report bytes
		zippedCrashData = Arrays.copyOfRange(fullZipDataIn, startOfZipData, fullZipDataIn.length);

		return stackData;
	}

	/**
	 * Starts from the undefined action type id. Auto and manual action events map straight to
	 * their ids. Named and value events take the id of their parent action: the parent action id
	 * is looked up among the current action ids of all events, and the first match decides. Every
	 * other type, or a parent that is missing or not an action, keeps the undefined id.
	 */
	@Override
	public int getActionTypeId(int idx) {
		int actionType = EuActionNodeAttachment.MobileActionType.getId(EuActionNodeAttachment.MobileActionType.undefined);
		if (isValidEventIndex(idx, "getActionTypeId")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment == null) {
				return actionType;
			}

			EventType eventType = baseEventAttachment.getEventType();
			switch (eventType) {
			case DISPLAY:
				break;
			case REDISPLAY:
				break;
			case APP_START:
				break;
			case WEBREQUEST:
				break;
			case ACTION_AUTO:
				actionType = EuActionNodeAttachment.MobileActionType.getId(EuActionNodeAttachment.MobileActionType.autoUserAction);
				break;
			case ACTION_MANUAL:
				actionType = EuActionNodeAttachment.MobileActionType.getId(EuActionNodeAttachment.MobileActionType.manual);
				break;
			case ERROR_CODE:
				break;
			case NS_ERROR:
				break;
			case CRASH:
				break;
			case CRASH_REPEATED:
				break;
			case SESSION_START:
				break;
			case NAMED_EVENT:
			case VALUE_STRING:
			case VALUE_INT:
			case VALUE_DOUBLE:
				MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
				if (correlationAttachment == null) {
					return actionType;
				}
				// The parent is searched for in this beacon only, so a parent action sent in
				// another beacon leaves the result undefined.
				int parentActionId = correlationAttachment.getParentActionId();
				MobileBaseEventAttachmentCorrelationWrapper wrapper = findWrapperByActionId(parentActionId);
				if (wrapper != null) {
					baseEventAttachment = wrapper.getMobileBaseEventAttachment();
					if (baseEventAttachment == null) {
						return actionType;
					}
					eventType = baseEventAttachment.getEventType();
					switch (eventType) {
					case ACTION_AUTO:
						return EuActionNodeAttachment.MobileActionType.getId(EuActionNodeAttachment.MobileActionType.autoUserAction);
					case ACTION_MANUAL:
						return EuActionNodeAttachment.MobileActionType.getId(EuActionNodeAttachment.MobileActionType.manual);
					}
				}
				break;
			case ERROR_STRING:
				break;
			case EXCEPTION:
				break;
			case SESSION_END:
				break;
			case UNKNOWN:
				break;
			}
		}
		return actionType;
	}

	@Override
	public String getApplicationId() {
		String ret = "";
		if (basicInfo != null) {
			ret = basicInfo.getAppId();
		}
		return ret;
	}

	/**
	 * Returns the stack trace for error and crash attachments and "" otherwise. It does not check
	 * the index, so an idx at or past eventCount throws from List.get.
	 */
	@Override
	public String getBasicCrashInfo(int idx) {
		String ret = "";
		MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
		if (baseEventAttachment != null) {
			if (baseEventAttachment instanceof MobileErrorAttachment) {
				MobileErrorAttachment errorAttachment = (MobileErrorAttachment)baseEventAttachment;
				ret = errorAttachment.getStacktrace();
			} else if (baseEventAttachment instanceof MobileCrashAttachment) {
				MobileCrashAttachment crashAttachment = (MobileCrashAttachment)baseEventAttachment;
				ret = crashAttachment.getStacktrace();
			}
		}
		return ret;
	}

	/**
	 * Returns a 0 to 1 fraction rather than a percent: a level of 85 gives 0.85. It returns -1
	 * when no basic info was parsed.
	 */
	@Override
	public float getBatteryPercentage() {
		float ret = -1.0f;
		if (basicInfo != null) {
			ret = basicInfo.getBatteryLevel() / 100.0f;
		}
		return ret;
	}

	/**
	 * For error attachments, joins the reason and the error description with a newline, leaving
	 * out parts that are empty or "-". Example: reason "Timeout" and description "-" give
	 * "Timeout", and reason "Timeout" with description "Socket closed" gives "Timeout\nSocket
	 * closed". Other event types give "", and the index is not checked.
	 */
	@Override
	public String getCachedCrashSessionId(int idx) {
		String ret = "";
		MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
		if (baseEventAttachment != null) {
			if (baseEventAttachment instanceof MobileErrorAttachment) {
				MobileErrorAttachment errorAttachment = (MobileErrorAttachment)baseEventAttachment;
				StringBuffer sb = new StringBuffer();
				String reason = errorAttachment.getReason();
				if (reason.compareTo("-") !=0 && !reason.isEmpty()){
					sb.append(reason);
				}

				String errorDesctiption = errorAttachment.getErrorDescription();
				if (errorDesctiption.compareTo("-") != 0 && !errorDesctiption.isEmpty()) {
					if (sb.length() > 0) {
						sb.append("\n");
					}
					sb.append(errorDesctiption);
				}

				ret = sb.toString();
			} 
		}
		return ret;
	}

	/**
	 * Returns -1 on every call.
	 */
	@Override
	public long getCachedCrashTimestamp(int idx) { 
		long ret = -1L;
		return ret;
	}

	@Override
	public String getCarrierName() {
		String ret = "";
		if (basicInfo != null) {
			ret = basicInfo.getCarrier();
		}
		return ret;
	}

	/**
	 * Calls toString on the connection type enum, so basic info whose connection type is null
	 * throws here.
	 */
	@Override
	public String getConnectionType() {
		String ret = "";
		if (basicInfo != null) {
			ret = basicInfo.getConnectionType().toString();
		}
		return ret;
	}

	@Override
	public byte[] getCrashReport() {
		// Always null; crash data is provided per event by getCrashReport(int)
		return null;
	}

	/**
	 * Returns the archive bytes held by a crash attachment, or null for any other event type. The
	 * index is not checked.
	 */
	@Override
	public byte[] getCrashReport(int idx) {

		byte[] ret = null;
		MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
		if (baseEventAttachment != null) {
			if (baseEventAttachment instanceof MobileCrashAttachment) {
				MobileCrashAttachment crashAttachment = (MobileCrashAttachment)baseEventAttachment;
				byte[] zippedCrash = crashAttachment.getZippedCrash();
				if (zippedCrash != null) {
					ret = zippedCrash;
				}
			} 
		}
		return ret;
	}

	/**
	 * Returns 0 on every call, whatever crash data was stored.
	 */
	@Override
	public int getCrashReportLength() {
		// Always 0
		return 0;
	}

	@Override
	public String getCpuInfo() {
		String ret = "";
		if (basicInfo != null) {
			ret = basicInfo.getCpu();
		}
		return ret;
	}

	/**
	 * The result type depends on the event type: error codes, exceptions and NS errors give the
	 * error value, string errors give the description, value events give whatever getValue holds,
	 * and web requests give the URL from getWebRequestURL. Every other type, or a mismatched
	 * attachment class, returns the empty string.
	 */
	@Override
	public Object getDataValue(int idx) {
		Object ret = "";
		if (isValidEventIndex(idx, "getDataValue")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment == null) {
				return ret;
			}
			EventType eventType = baseEventAttachment.getEventType();
			if (eventType == null) {
				return ret;
			}
			switch (eventType) {
			case ACTION_AUTO:
				break;
			case ACTION_MANUAL:
				break;
			case APP_START:
				break;
			case ERROR_CODE:
			case EXCEPTION:
			case NS_ERROR:
				if (baseEventAttachment instanceof MobileErrorAttachment) {
					MobileErrorAttachment errorAttachment = (MobileErrorAttachment)baseEventAttachment;
					ret = errorAttachment.getErrorValue();
				}
				break;
			case ERROR_STRING:
				if (baseEventAttachment instanceof MobileErrorAttachment) {
					MobileErrorAttachment errorAttachment = (MobileErrorAttachment)baseEventAttachment;
					ret = errorAttachment.getErrorDescription();
				}
				break;
			case VALUE_STRING:
			case VALUE_INT:
			case VALUE_DOUBLE:
				if (baseEventAttachment instanceof MobileValueAttachment) {
					MobileValueAttachment values = (MobileValueAttachment)baseEventAttachment;
					ret = values.getValue();
				}
				break;
			case WEBREQUEST:
				ret = getWebRequestURL(idx);
				break;
			case CRASH:
				break;
			case CRASH_REPEATED:
				break;
			case DISPLAY:
				break;
			case NAMED_EVENT:
				break;
			case REDISPLAY:
				break;
			case SESSION_END:
				break;
			case SESSION_START:
				break;
			case UNKNOWN:
				break;

			}
		}
		return ret;
	}

	@Override
	public String getDeviceManufacturer() {
		String ret = "";
		if (basicInfo != null) {
			ret = basicInfo.getManufacturer();
		}
		return ret;
	}

	/**
	 * Translates the raw model id through MobileDeviceModelIdTranslator; it returns "" when there
	 * is no basic info or no model id.
	 */
	@Override
	public String getDeviceType() {
		String ret = "";
		if (basicInfo != null) {
			String model = basicInfo.getModelId();
			if (model != null) {
				ret = MobileDeviceModelIdTranslator.getMobileDeviceName(model);
			}
		}
		return ret;
	}

	/**
	 * Adds the session start, the event's start offset and an end offset. Display and redisplay
	 * events use time3, and every other type uses time1. Example: session start 1000000, start 200
	 * and time1 50 give 1000250. Any negative session start, start offset or end offset yields -1,
	 * as does a missing attachment.
	 */
	@Override
	public long getEndTimestamp(int idx) {
		long endTimeStamp = -1L;
		if (isValidEventIndex(idx, "getEndTimestamp")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (correlationAttachment == null || basicInfo == null || baseEventAttachment == null) {
				return endTimeStamp;
			}

			EventType eventType = baseEventAttachment.getEventType();

			long sessionStartTime = basicInfo.getSessionStartTime();
			long startTime = correlationAttachment.getTime0_start();
			long time1 = correlationAttachment.getTime1();
			long time3 = correlationAttachment.getTime3();

			if (sessionStartTime >= 0L && startTime >= 0L) {
				long eventTime = 0;
				switch (eventType) {
				case ACTION_AUTO:
					eventTime = time1;
					break;
				case ACTION_MANUAL:
					eventTime = time1;
					break;
				case APP_START:
					eventTime = time1;
					break;
				case DISPLAY:
					eventTime = time3;
					break;
				case ERROR_CODE:
					eventTime = time1;
					break;
				case ERROR_STRING:
					eventTime = time1;
					break;
				case EXCEPTION:
					eventTime = time1;
					break;
				case NAMED_EVENT:
					eventTime = time1;
					break;
				case NS_ERROR:
					eventTime = time1;
					break;
				case REDISPLAY:
					eventTime = time3;
					break;
				case SESSION_END:
					eventTime = time1;
					break;
				case SESSION_START:
					eventTime = time1;
					break;
				case VALUE_DOUBLE:
					eventTime = time1;
					break;
				case VALUE_INT:
					eventTime = time1;
					break;
				case VALUE_STRING:
					eventTime = time1;
					break;
				case WEBREQUEST:
					eventTime = time1;
					break;
				case CRASH:
					eventTime = time1;
					break;
				case CRASH_REPEATED:
					eventTime = time1;
					break;
				case UNKNOWN:
				default:
					eventTime = time1;
					break;
				}
				if (eventTime >= 0L) {
					endTimeStamp = sessionStartTime + startTime + eventTime;
				}
			}
		}

		return endTimeStamp;
	}

	@Override
	public int getEventCount() {
		return eventCount;
	}

	/**
	 * Returns null rather than "" when the index is bad or an attachment is missing. It uses the
	 * wrapper's own basic info for the app id. Most types return the correlation name unchanged.
	 * App start gives "AppStart com.x (Loading)" for app id "com.x" and name "Loading"; display
	 * and redisplay add their prefix, and web requests are named by getWebRequestName.
	 */
	@Override
	public String getEventName(int idx) {
		String retStr = null;
		if (isValidEventIndex(idx, "getEventName")) {
			MobileBasicInfoAttachment basicAttachment = getBasicInfoAttachment(idx);
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (basicAttachment == null || baseEventAttachment == null || correlationAttachment == null) {
				return retStr;
			}
			String appId = basicAttachment.getAppId();
			EventType eventType = baseEventAttachment.getEventType();
			String eventName = correlationAttachment.getName();
			switch (eventType) {

			case ACTION_AUTO:
				retStr = eventName;
				break;
			case ACTION_MANUAL:
				retStr = eventName;
				break;
			case APP_START:
				retStr = appStartPrefix + appId + " " + "(" + eventName + ")";
				break;
			case DISPLAY:
				retStr = displayPrefix + eventName;
				break;
			case ERROR_CODE:
				retStr = eventName;
				break;
			case ERROR_STRING:
				retStr = eventName;
				break;
			case EXCEPTION:
				retStr = eventName;
				break;
			case NAMED_EVENT:
				retStr = eventName;
				break;
			case NS_ERROR:
				retStr = eventName;
				break;
			case REDISPLAY:
				retStr = redisplayPrefix + eventName;
				break;
			case SESSION_END:
				retStr = eventName;
				break;
			case VALUE_DOUBLE:
				retStr = eventName;
				break;
			case VALUE_INT:
				retStr = eventName;
				break;
			case VALUE_STRING:
				retStr = eventName;
				break;
			case WEBREQUEST:
				retStr = getWebRequestName(idx);
				break;
			case CRASH:
				retStr = eventName;
				break;
			case CRASH_REPEATED:
				retStr = eventName;
				break;
			case SESSION_START:
				retStr = eventName;
				break;
			case UNKNOWN:
			default:
				retStr = eventName;
				break;
			}
		}
		return retStr;
	}

	/**
	 * Maps event types to label strings, with auto and manual actions sharing "ActionEvent" and
	 * error strings and exceptions sharing "Error". Repeated crashes and session starts are logged
	 * and, like UNKNOWN, return "<unknown>".
	 */
	@Override
	public String getEventType(int idx) {
		String eventType = unknownType;
		if (isValidEventIndex(idx, "getEventType")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment == null) {
				return eventType;
			}
			EventType type = baseEventAttachment.getEventType();
			switch (type) {
			case ACTION_AUTO:
				eventType = "ActionEvent";
				break;
			case ACTION_MANUAL:
				eventType = "ActionEvent";
				break;
			case APP_START:
				eventType = "AppStart";
				break;
			case DISPLAY:
				eventType = "Display";
				break;
			case ERROR_CODE:
				eventType = "ErrorCode";
				break;
			case ERROR_STRING:
				eventType = "Error";
				break;
			case EXCEPTION:
				eventType = "Error";
				break;
			case NAMED_EVENT:
				eventType = "NamedEvent";
				break;
			case NS_ERROR:
				eventType = "ErrorCode";
				break;
			case REDISPLAY:
				eventType = "Redisplay";
				break;
			case SESSION_END:
				eventType = "_endVisit_";
				break;
			case VALUE_DOUBLE:
				eventType = "DoubleValue";
				break;
			case VALUE_INT:
				eventType = "IntValue";
				break;
			case VALUE_STRING:
				eventType = "StringValue";
				break;
			case WEBREQUEST:
				eventType = "WebRequest";
				break;
			case CRASH:
				eventType = "Crash";
				break;
			case CRASH_REPEATED:
				logger.info("getEventType unhandled event type CRASH_REPEAT");
				break;
			case SESSION_START:
				logger.info("getEventType unhandled event type SESSION_START");
				break;
			case UNKNOWN:
				break;
			}
		}
		return eventType;
	}

	/**
	 * Sorts event types into three local codes: named events get 4, session end and the three
	 * value types get 6, and every other known type gets 5. UNKNOWN, a bad index and a missing
	 * attachment give UNKNOWN_TYPE_ID.
	 */
	@Override
	public int getEventTypeId(int idx) {

		final int WEBREQUEST = 5;
		final int VALUEEVENT = 6;
		final int NAMEDEVENT = 4;

		int typeId = UNKNOWN_TYPE_ID;
		if (isValidEventIndex(idx, "getEventTypeId")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment == null) {
				return typeId;
			}
			EventType eventType = baseEventAttachment.getEventType();
			switch (eventType) {
			case ACTION_AUTO:
				typeId = WEBREQUEST;
				break;
			case ACTION_MANUAL:
				typeId = WEBREQUEST;
				break;
			case APP_START:
				typeId = WEBREQUEST;
				break;
			case DISPLAY:
				typeId = WEBREQUEST;
				break;
			case ERROR_CODE:
				typeId = WEBREQUEST;
				break;
			case ERROR_STRING:
				typeId = WEBREQUEST;
				break;
			case EXCEPTION:
				typeId = WEBREQUEST;
				break;
			case NAMED_EVENT:
				typeId = NAMEDEVENT;
				break;
			case NS_ERROR:
				typeId = WEBREQUEST;
				break;
			case REDISPLAY:
				typeId = WEBREQUEST;
				break;
			case SESSION_END:
				typeId = VALUEEVENT;
				break;
			case VALUE_DOUBLE:
				typeId = VALUEEVENT;
				break;
			case VALUE_INT:
				typeId = VALUEEVENT;
				break;
			case VALUE_STRING:
				typeId = VALUEEVENT;
				break;
			case WEBREQUEST:
				typeId = WEBREQUEST;
				break;
			case CRASH:
				typeId = WEBREQUEST;
				break;
			case CRASH_REPEATED:
				typeId = WEBREQUEST;
				break;
			case SESSION_START:
				typeId = WEBREQUEST;
				break;
			case UNKNOWN:
				break;
			}
		}
		return typeId;
	}

	/**
	 * Returned by both type-id mappers when no mapping applies; as a static constant it can be
	 * declared after the methods that use it.
	 */
	private static final int UNKNOWN_TYPE_ID = 0;

	/**
	 * Builds a new GpsLocation on each call from the basic info's latitude and longitude; it
	 * returns null when there is no basic info or no location.
	 */
	@Override
	public GpsLocation getGpsLocation() {
		GpsLocation gps = null;
		if (basicInfo != null) {
			Location loc = basicInfo.getLocation();
			if (loc != null) {
				gps = new GpsLocation(loc.getLatitude(), loc.getLongitude());
			}
		}
		return gps;
	}

	/**
	 * Only display events get a value: session start plus time0 plus time2. Example: 1000000 + 300
	 * + 1200 gives 1001300. A negative part, any other type or a missing attachment gives -1.
	 */
	@Override
	public long getLifecycleDisplayTimestamp(int idx) { 
		long displayStamp = -1L;
		if (isValidEventIndex(idx, "getLifecycleDisplayTimestamp")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (baseEventAttachment == null || correlationAttachment == null || basicInfo == null) {
				return displayStamp;
			}
			long sessionStartTime = basicInfo.getSessionStartTime();
			EventType eventType = baseEventAttachment.getEventType();
			long time0Start = correlationAttachment.getTime0_start();
			long duration = correlationAttachment.getTime2();
			switch (eventType) {
			case ACTION_AUTO:
				break;
			case ACTION_MANUAL:
				break;
			case APP_START:
				break;
			case DISPLAY:
				if (sessionStartTime >= 0L && time0Start >= 0L && duration >= 0L) {
					displayStamp = sessionStartTime + time0Start + duration; //start timestamp for sessionStartTime + ts[0] + ts[2]
				}
				break;
			case REDISPLAY:
				break;
			case ERROR_CODE:
				break;
			case ERROR_STRING:
				break;
			case EXCEPTION:
				break;
			case NAMED_EVENT:
				break;
			case NS_ERROR:
				break;
			case SESSION_END:
				break;
			case VALUE_DOUBLE:
				break;
			case VALUE_INT:
				break;
			case VALUE_STRING:
				break;
			case WEBREQUEST:
				break;
			case CRASH:
				break;
			case CRASH_REPEATED:
				break;
			case SESSION_START:
				break;
			case UNKNOWN:
				break;
			}

		}
		return displayStamp;
	}

	/**
	 * App start and session start both map to 5, because two local constants share that value, and
	 * crash and repeated crash both map to 3. UNKNOWN, a bad index and a missing attachment give
	 * UNKNOWN_TYPE_ID.
	 */
	@Override
	public int getLifecycleEventTypeId(int idx) {

		final int NAMEDEVENT = 10;
		final int ERRORCODE = 1;
		final int APPLICATION = 11;
		final int INT = 12;
		final int ERROR = 28;
		final int APPVIEWEVENT = 6;
		final int APPREDISPLAYEVENT = 26;
		final int LIFECYCLEEVENT = 5;
		final int CRASH = 3;
		final int ENDVISIT = 9;
		final int STARTVISIT = 5;
		final int WEBREQUEST = 30;

		final int STRING = 25;
		final int DOUBLE = 27;

		int typeId = UNKNOWN_TYPE_ID;
		if (isValidEventIndex(idx, "getEventTypeId")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment == null) {
				return typeId;
			}
			EventType eventType = baseEventAttachment.getEventType();
			switch (eventType) {
			case ACTION_AUTO:
				typeId = APPLICATION;
				break;
			case ACTION_MANUAL:
				typeId = APPLICATION;
				break;
			case APP_START:
				typeId = LIFECYCLEEVENT;
				break;
			case DISPLAY:
				typeId = APPVIEWEVENT;
				break;
			case REDISPLAY:
				typeId = APPREDISPLAYEVENT;
				break;
			case ERROR_CODE:
				typeId = ERRORCODE;
				break;
			case ERROR_STRING:
				typeId = ERROR;
				break;
			case EXCEPTION:
				typeId = ERROR;
				break;
			case NAMED_EVENT:
				typeId = NAMEDEVENT;
				break;
			case NS_ERROR:
				typeId = ERRORCODE;
				break;
			case SESSION_END:
				typeId = ENDVISIT;
				break;
			case VALUE_DOUBLE:
				typeId = DOUBLE;
				break;
			case VALUE_INT:
				typeId = INT;
				break;
			case VALUE_STRING:
				typeId = STRING;
				break;
			case WEBREQUEST:
				typeId = WEBREQUEST;
				break;
			case CRASH:
				typeId = CRASH;
				break;
			case CRASH_REPEATED:
				typeId = CRASH;
				break;
			case SESSION_START:
				typeId = STARTVISIT;
				break;
			case UNKNOWN:
				break;
			}
		}
		return typeId;
	}

	/**
	 * The three step methods return sequence numbers 0, 1 and 2 of the correlation attachment, and
	 * -1 when the index is bad or the attachment is missing.
	 */
	@Override
	public int getLifecycleSequenceNumberStep1(int idx) {
		int stepSequenceNumber = -1;
		if (isValidEventIndex(idx, "getLifecycleSequenceNumberStep1")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				stepSequenceNumber = correlationAttachment.getSequenceNumber0_start();
			}
		}
		return stepSequenceNumber;
	}

	@Override
	public int getLifecycleSequenceNumberStep2(int idx) {
		int stepSequenceNumber = -1;
		if (isValidEventIndex(idx, "getLifecycleSequenceNumberStep2")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				stepSequenceNumber = correlationAttachment.getSequenceNumber1();
			}
		}
		return stepSequenceNumber;
	}

	@Override
	public int getLifecycleSequenceNumberStep3(int idx) {
		int stepSequenceNumber = -1;
		if (isValidEventIndex(idx, "getLifecycleSequenceNumberStep3")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				stepSequenceNumber = correlationAttachment.getSequenceNumber2();
			}
		}
		return stepSequenceNumber;
	}

	/**
	 * Unlike getEndTimestamp, inputs equal to exactly -1 count as 0 instead of cancelling the
	 * result, so a missing session start gives a time relative to the session. Display and web
	 * request events add time1, redisplay adds time2, and the remaining handled types add nothing.
	 * Example: session 1000000, start 300, time1 -1 gives 1000300 for a display event. Actions,
	 * named events, session start and UNKNOWN return -1.
	 */
	@Override
	public long getLifecycleTimestamp(int idx) {
		long stamp = -1L;
		if (isValidEventIndex(idx, "getLifecycleTimestamp")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (baseEventAttachment == null || correlationAttachment == null || basicInfo == null) {
				return stamp;
			}

			long sessionStartTime = basicInfo.getSessionStartTime();
			EventType eventType = baseEventAttachment.getEventType();
			long startTime = correlationAttachment.getTime0_start();
			long viewAtStart = correlationAttachment.getTime1();
			long duration = correlationAttachment.getTime2();
			long eventTime = 0;

			// Only the exact value -1 is replaced; other negative values are added as they are.
			if (sessionStartTime == -1) {
				sessionStartTime = 0;
			}
			if (startTime == -1) {
				startTime = 0;
			}
			if (viewAtStart == -1) {
				viewAtStart = 0;
			}
			if (duration == -1) {
				duration = 0;
			}

			switch (eventType) {
			case ACTION_AUTO:
				return stamp;
			case ACTION_MANUAL:
				return stamp;
			case APP_START:
				eventTime = 0;
				break;
			case DISPLAY:
				eventTime = viewAtStart;
				break;
			case ERROR_CODE:
				eventTime = 0;
				break;
			case ERROR_STRING:
				eventTime = 0;
				break;
			case EXCEPTION:
				eventTime = 0;
				break;
			case NAMED_EVENT:
				return stamp;
			case NS_ERROR:
				eventTime = 0;
				break;
			case REDISPLAY:
				eventTime = duration;
				break;
			case SESSION_END:
				eventTime = 0;
				break;
			case VALUE_DOUBLE:
				eventTime = 0;
				break;
			case VALUE_INT:
				eventTime = 0;
				break;
			case VALUE_STRING:
				eventTime = 0;
				break;
			case WEBREQUEST:
				eventTime = viewAtStart;
				break;
			case CRASH:
				eventTime = 0;
				break;
			case CRASH_REPEATED:
				eventTime = 0;
				break;
			case SESSION_START:
				return stamp;
			case UNKNOWN:
			default:
				return stamp;
			}
			stamp = (sessionStartTime) + (startTime + eventTime);
		}
		return stamp;
	}

	/**
	 * Returns free memory as a fraction of total memory: 512 free of 2048 gives 0.25. A total of 0
	 * gives 0 instead of dividing by zero, and missing basic info gives -1.
	 */
	@Override
	public float getMemoryFreePercentage() {
		float memoryPercent = -1.0f;
		if (basicInfo != null) {
			int totalMem = basicInfo.getMemory();
			if (totalMem == 0) {
				memoryPercent = 0.0f;
			} else {
				memoryPercent = ((float)basicInfo.getFreeMemory())/totalMem;
			}
		}
		return memoryPercent;
	}

	@Override
	public String getMobileAdkVersion() {
		String ver = "";
		if (basicInfo != null) {
			ver = basicInfo.getAgentVersion();
		}
		return ver;
	}

	@Override
	public String getMobileApplicationBuildVersion() {
		String ver = "";
		if (basicInfo != null) {
			ver = basicInfo.getAppVersionBuild();
		}
		return ver;
	}

	@Override
	public String getMobileApplicationName() {
		String name = "";
		if (basicInfo != null) {
			name = basicInfo.getAppName();
		}
		return name;
	}

	@Override
	public String getMobileApplicationVersion() {
		String name = "";
		if (basicInfo != null) {
			name = basicInfo.getAppVersionName();
		}
		return name;
	}

	/**
	 * Builds the tag from fixed type 3, serverId from the query, the visitor id, the session
	 * number as text, the app id, the current action id, the thread id and the first sequence
	 * number. The local basicInfo hides the field, so the values come from this event's wrapper.
	 */
	@Override
	public String getMobileTag(int idx) {
		String tag = "";
		if (!isValidEventIndex(idx, "getMobileTag")) {
			return tag;
		}
		MobileBasicInfoAttachment basicInfo = getBasicInfoAttachment(idx);
		MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);

		if (basicInfo == null || correlationAttachment == null) {
			return tag; 
		}

		int actionId = correlationAttachment.getCurrentActionId();
		int threadId = correlationAttachment.getThreadId();
		int type = 3;
		int seq = correlationAttachment.getSequenceNumber0_start();

		String visitorId = basicInfo.getVisitorId(); 
		String visitNumber = Integer.toString(basicInfo.getSessionNumber());
		String appId = basicInfo.getAppId();

		tag = EuMobileNodeAttachment.construct(type, serverId, visitorId, visitNumber, appId, actionId, threadId, seq);

		return tag;
	}

	@Override
	public String getModelId() {
		String ret = "";
		if (basicInfo != null) {
			ret = basicInfo.getModelId();
		}
		return ret;
	}

	@Override
	public String getNetworkTechnology() {
		String ret = "";
		if (basicInfo != null) {
			ret = basicInfo.getNetworkTechnology();
		}
		return ret;
	}

	@Override
	public String getOs() {
		String ret = "";
		if (basicInfo != null) {
			ret = basicInfo.getOperatingSystem();
		}
		return ret;
	}

	/**
	 * Built like getMobileTag, but from the parent action id with thread id and sequence fixed at
	 * 0, so it matches the tag of a parent whose own thread id and first sequence number are 0.
	 */
	@Override
	public String getParentTag(int idx) {
		String tag = "";
		if (isValidEventIndex(idx, "getParentTag")) {
			MobileBasicInfoAttachment basicInfo = getBasicInfoAttachment(idx);
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);

			if (basicInfo == null || correlationAttachment == null) {
				return tag; 
			}

			int actionId = correlationAttachment.getParentActionId();
			int threadId = 0;
			int type = 3;
			int seq = 0;

			String visitorId = basicInfo.getVisitorId(); 
			String visitNumber = Integer.toString(basicInfo.getSessionNumber()); 
			String appId = basicInfo.getAppId();

			tag = EuMobileNodeAttachment.construct(type, serverId, visitorId, visitNumber, appId, actionId, threadId, seq);
		}

		return tag;
	}

	/**
	 * Returns 0 when the index is bad or the attachment is missing, while getCurrentActionId uses
	 * -1 in that case.
	 */
	@Override
	public int getParentTagId(int idx) {
		int tagId = 0;
		if (isValidEventIndex(idx, "getParentTagId")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				tagId = correlationAttachment.getParentActionId();
			}
		}
		return tagId;
	}

	@Override
	public int getPhysicalMemory() {
		int mem = -1;
		if (basicInfo != null) {
			mem = basicInfo.getMemory();
		}
		return mem;
	}

	@Override
	public String getQuery() {
		return query;
	}

	/**
	 * Assumes the query passed to the constructor was not null.
	 */
	@Override
	public int getQueryLength() {
		return query.length();
	}

	/**
	 * Returns the field that best explains each event type: the error value for error codes,
	 * exceptions and NS errors, the reason for string errors and crashes, the value name for value
	 * events and the response for web requests. Every other type, or an attachment of an
	 * unexpected class, returns "".
	 */
	@Override
	public String getReason(int idx) {
		String reason = "";
		if (isValidEventIndex(idx, "getReason")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment != null) {
				EventType eventType = baseEventAttachment.getEventType();
				switch (eventType) {
				case ACTION_AUTO:
					break;
				case ACTION_MANUAL:
					break;
				case APP_START:
					break;
				case DISPLAY:
					break;
				case ERROR_CODE:
					if (baseEventAttachment instanceof MobileErrorAttachment) {
						MobileErrorAttachment errorAttachment = (MobileErrorAttachment)baseEventAttachment;
						reason = errorAttachment.getErrorValue();
					}
					break;
				case ERROR_STRING:
					if (baseEventAttachment instanceof MobileErrorAttachment) {
						MobileErrorAttachment errorAttachment = (MobileErrorAttachment)baseEventAttachment;
						reason = errorAttachment.getReason();
					}
					break;
				case EXCEPTION:
					if (baseEventAttachment instanceof MobileErrorAttachment) {
						MobileErrorAttachment errorAttachment = (MobileErrorAttachment)baseEventAttachment;
						reason = errorAttachment.getErrorValue();
					}
					break;
				case NAMED_EVENT:
					break;
				case NS_ERROR:
					if (baseEventAttachment instanceof MobileErrorAttachment) {
						MobileErrorAttachment errorAttachment = (MobileErrorAttachment)baseEventAttachment;
						reason = errorAttachment.getErrorValue();
					}
					break;
				case VALUE_DOUBLE:    // fall through
				case VALUE_INT:       // fall through
				case VALUE_STRING:
					if (baseEventAttachment instanceof MobileValueAttachment) {
						MobileValueAttachment valueAttachment = (MobileValueAttachment)baseEventAttachment;
						reason = valueAttachment.getValueName();
					}
					break;
				case CRASH:     // fall through
				case CRASH_REPEATED:
					if (baseEventAttachment instanceof MobileCrashAttachment) {
						MobileCrashAttachment crashAttachment = (MobileCrashAttachment)baseEventAttachment;
						reason = crashAttachment.getReason();
					}
					break;
				case WEBREQUEST:
					if (baseEventAttachment instanceof MobileWebRequestAttachment) {
						MobileWebRequestAttachment webAttachment = (MobileWebRequestAttachment)baseEventAttachment;
						reason = webAttachment.getResponse();
					}
					break;
				case SESSION_END:
					break;
				case SESSION_START:
					break;
				case UNKNOWN:
					break;
				}
			}
		}
		return reason;
	}

	@Override
	public String getRemoteIP() {
		String ip = "0.0.0.0";
		if (remoteIp != null && remoteIp.length() != 0) {
			ip = remoteIp;
		}
		return ip;
	}

	/**
	 * Formats as width then height: a width of 1080 and a height of 1920 give "1080x1920". Returns
	 * "" unless both values are positive.
	 */
	@Override
	public String getResolution() {
		String res = "";
		if (basicInfo != null) {
			int height = basicInfo.getScreenHeight();
			int width = basicInfo.getScreenWidth();
			if (height > 0 && width > 0) {
				String h = Integer.toString(basicInfo.getScreenHeight());
				String w = Integer.toString(basicInfo.getScreenWidth());
				res = w + "x" + h;
			}
		}
		return res;
	}

	@Override
	public int getRunningProcessesCount() {
		int count = -1;
		if (basicInfo != null) {
			count = basicInfo.getRunningApps();
		}
		return count;
	}

	@Override
	public long getSendTimestamp() {
		long timeStamp = -1;
		if (basicInfo != null) {
			timeStamp = basicInfo.getTransmissionTime();
		}
		return timeStamp;
	}

	/**
	 * Returns the session number as decimal text, or "" without basic info.
	 */
	@Override
	public String getSessionId() { 
		String sessionId = "";
		if (basicInfo != null) {
			int session = basicInfo.getSessionNumber(); 
			sessionId = Integer.toString(session); 
		}
		return sessionId;
	}

	@Override
	public int getSignalStrength() {
		int strength = 0;
		if (basicInfo != null) {
			strength = basicInfo.getSignalStrength();
		}
		return strength;
	}

	/**
	 * Session start plus the event's start offset, read from this event's own basic info: 1000000
	 * + 200 gives 1000200. Either value negative gives -1.
	 */
	@Override
	public long getStartTimestamp(int idx) {
		long startTimestamp = -1L;
		if (isValidEventIndex(idx, "getStartTimestamp")) {
			MobileBasicInfoAttachment basicInfo = getBasicInfoAttachment(idx);
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (basicInfo == null || correlationAttachment == null) {
				return startTimestamp;
			}
			long sessionStartTime = basicInfo.getSessionStartTime();
			long startTime = correlationAttachment.getTime0_start();

			if (sessionStartTime >= 0L && startTime >= 0L) {
				startTimestamp = sessionStartTime + startTime;
			}
		}
		return startTimestamp;
	}

	@Override
	public int getTagId(int idx) {
		int tagId = 0;
		if (isValidEventIndex(idx, "getTagId")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				tagId = correlationAttachment.getCurrentActionId();
			}
		}
		return tagId;
	}

	@Override
	public int getThreadId(int idx) {
		int id = 0;
		if (isValidEventIndex(idx, "getThreadId")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				id = correlationAttachment.getThreadId();
			}
		}
		return id;
	}

	@Override
	public long getTickCount() {
		return tickCount;
	}

	@Override
	public String getUEMApplicationName() {
		return uemApplicationName;
	}

	@Override
	public String getURL() {
		return url;
	}

	@Override
	public String getViewAtStart(int idx) {
		String startString = null;
		if (isValidEventIndex(idx, "getViewAtStart")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				startString = correlationAttachment.getViewAtStart();
			}
		}
		return startString;
	}

	@Override
	public String getViewAtEnd(int idx) {
		String endString = null;
		if (isValidEventIndex(idx, "getViewAtEnd")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				endString = correlationAttachment.getViewAtEnd();
			}
		}
		return endString;
	}

	/**
	 * Returns time2 only when it is positive; 0 and negative values, like a missing attachment,
	 * give -1.
	 */
	@Override
	public long getViewDuration(int idx) {
		long duration = -1;
		if (isValidEventIndex(idx, "getViewDuration")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				long time2 = correlationAttachment.getTime2();
				if (time2 > 0) {
					duration = time2;
				}
			}
		}
		return duration;
	}

	@Override
	public String getViewName(int idx) {
		String name = "";
		if (isValidEventIndex(idx, "getViewName")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				name = correlationAttachment.getName();
			}
		}
		return name;
	}

	@Override
	public String getVisitorId() {
		String ret = "";
		if (basicInfo != null) {
			ret = basicInfo.getVisitorId();
		}
		return ret;
	}

	/**
	 * Picks a name from the response and the URL. A three-character response gives "(200)
	 * 'https-url'", or "(200) 'WebRequest'" without a URL. A longer response gives "WebRequest
	 * 'reason'", and for a web request event getReason returns that same response text. With no
	 * usable response, a URL other than the literal "WebRequest" gives "'url'", and anything else
	 * gives "WebRequest". Like the two getters it calls, it does not check the index.
	 */
	@Override
	public String getWebRequestName(int idx) {

		String response = getWebRequestResponseStatus(idx);
		String url = getWebRequestURL(idx);
		String retStr = "";

		// getWebRequestResponseStatus returns "" for events that are not web requests, so those
		// events skip both response branches.
		if (response != null && response.length() == 3) {
			if (TextUtils.isNullOrEmpty(url)) {
				retStr = "(" + response + ") " + "'" + "WebRequest" + "'";
			} else {
				retStr = "(" + response + ") " + "'" + url + "'";
			}
		} else if (response != null && response.length() > 3) {
			String reason = getReason(idx);
			if (!reason.isEmpty()) {
				retStr = "WebRequest" + " " + "'" + reason + "'";
			} else {
				retStr = "WebRequest";
			}
		} else if (!TextUtils.isNullOrEmpty(url) && !"WebRequest".equals(url)){
			retStr = "'" + url + "'";
		} else {
			retStr = "WebRequest";
		}
		return retStr;
	}

	/**
	 * Returns the response only when the attachment is a web request attachment, and "" otherwise.
	 * The index is not checked; getResponse does the same with a check.
	 */
	@Override
	public String getWebRequestResponseStatus(int idx) {
		String status = "";
		MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
		if (baseEventAttachment != null) {
			if (baseEventAttachment instanceof MobileWebRequestAttachment) {
				MobileWebRequestAttachment webRequestAttachment = (MobileWebRequestAttachment)baseEventAttachment;
				status = webRequestAttachment.getResponse();
			}
		}
		return status;
	}

	/**
	 * Reads the correlation name, so for events that are not web requests it returns their event
	 * name. The index is not checked.
	 */
	@Override
	public String getWebRequestURL(int idx) {
		String desc = "";
		MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
		if (correlationAttachment != null) {
			desc = correlationAttachment.getName();
		}
		return desc;
	}

	@Override
	public boolean isActionEvent(int idx) {
		boolean isActionEvent = false;
		if (isValidEventIndex(idx, "isActionEvent")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment != null) {
				EventType eventType = baseEventAttachment.getEventType();
				isActionEvent = (eventType == MobileBaseEventAttachment.EventType.ACTION_AUTO 
						|| eventType == MobileBaseEventAttachment.EventType.ACTION_MANUAL);
			}
		}
		return isActionEvent;
	}

	/**
	 * Matches only CRASH, so repeated crashes return false.
	 */
	@Override
	public boolean isCrashEvent(int idx) {
		return isEventOfType(idx, MobileBaseEventAttachment.EventType.CRASH);
	}

	/**
	 * Covers more than the three value types: error codes, error strings, NS errors, exceptions,
	 * web requests and session end also count as custom value events.
	 */
	@Override
	public boolean isCustomValueEvent(int idx) {
		boolean isValueEvent = false;
		if (isValidEventIndex(idx, "isCustomValueEvent")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment != null) {
				EventType eventType = baseEventAttachment.getEventType();
				isValueEvent = (   eventType == MobileBaseEventAttachment.EventType.VALUE_INT
						|| eventType == MobileBaseEventAttachment.EventType.VALUE_DOUBLE
						|| eventType == MobileBaseEventAttachment.EventType.VALUE_STRING
						|| eventType == MobileBaseEventAttachment.EventType.ERROR_CODE
						|| eventType == MobileBaseEventAttachment.EventType.ERROR_STRING
						|| eventType == MobileBaseEventAttachment.EventType.NS_ERROR 
						|| eventType == MobileBaseEventAttachment.EventType.EXCEPTION
						|| eventType == MobileBaseEventAttachment.EventType.WEBREQUEST 
						|| eventType == MobileBaseEventAttachment.EventType.SESSION_END
						);
			}
		}
		return isValueEvent;
	}

	@Override
	public boolean isDoubleValueEvent(int idx) {
		return isEventOfType(idx, MobileBaseEventAttachment.EventType.VALUE_DOUBLE);
	}

	@Override
	public boolean isEndVisit(int idx) {
		boolean isEndVisitEvent = false;
		if (isValidEventIndex(idx, "isEndVisit")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment != null) {
				EventType eventType = baseEventAttachment.getEventType();
				isEndVisitEvent = (eventType == MobileBaseEventAttachment.EventType.SESSION_END);
			}
		}
		return isEndVisitEvent;
	}

	@Override
	public boolean isErrorCodeEvent(int idx) {
		boolean isErrorCode = false;
		if (isValidEventIndex(idx, "isErrorCodeEvent")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment != null) {
				EventType eventType = baseEventAttachment.getEventType();
				isErrorCode = (   eventType == MobileBaseEventAttachment.EventType.ERROR_CODE
						|| eventType == MobileBaseEventAttachment.EventType.NS_ERROR );
			}
		}
		return isErrorCode;
	}

	@Override
	public boolean isErrorEvent(int idx) {
		boolean ret = false;
		if (isValidEventIndex(idx, "isErrorEvent")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment != null) {
				EventType eventType = baseEventAttachment.getEventType();
				ret = (   (eventType == MobileBaseEventAttachment.EventType.ERROR_CODE) 
						|| (eventType == MobileBaseEventAttachment.EventType.ERROR_STRING)
						|| (eventType == MobileBaseEventAttachment.EventType.NS_ERROR)
						|| (eventType == MobileBaseEventAttachment.EventType.EXCEPTION)
						);
			}
		}
		return ret;
	}

	@Override
	public boolean isIntValueEvent(int idx) {
		return isEventOfType(idx, MobileBaseEventAttachment.EventType.VALUE_INT);
	}

	@Override
	public boolean isLifecycleActionEvent(int idx) {
		boolean isLifecycle = false;
		if (isValidEventIndex(idx, "isLifecycleActionEvent")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment != null) {
				EventType eventType = baseEventAttachment.getEventType();
				isLifecycle = (   eventType == MobileBaseEventAttachment.EventType.APP_START
						|| eventType == MobileBaseEventAttachment.EventType.DISPLAY
						|| eventType == MobileBaseEventAttachment.EventType.REDISPLAY );
			}
		}
		return isLifecycle;
	}

	@Override
	public boolean isNamedEvent(int idx) {
		return isEventOfType(idx, MobileBaseEventAttachment.EventType.NAMED_EVENT);
	}

	/**
	 * Defaults to true when there is no basic info, and also counts an UNKNOWN orientation as
	 * portrait.
	 */
	@Override
	public boolean isPortraitOrientation() { 
		boolean isPortrait = true;
		if (basicInfo != null) {
			isPortrait = ( basicInfo.getOrientation() == Orientation.PORTRAIT || basicInfo.getOrientation() == Orientation.UNKNOWN );
		}
		return isPortrait;
	}

	@Override
	public boolean isRooted() {
		boolean isRooted = false;
		if (basicInfo != null) {
			isRooted = basicInfo.getSoftwareState() == MobileBasicInfoAttachment.SoftwareState.ROOTED;
		}
		return isRooted;
	}

	@Override
	public boolean isStringValueEvent(int idx) {
		return isEventOfType(idx, MobileBaseEventAttachment.EventType.VALUE_STRING);
	}

	/**
	 * Returns false on every call.
	 */
	@Override
	public boolean isSynthetic() {
		traceCall("isSynthetic");
		boolean isSynthetic = false;
		return isSynthetic;
	}

	@Override
	public boolean isWebRequestEvent(int idx) {
		return isEventOfType(idx, MobileBaseEventAttachment.EventType.WEBREQUEST);
	}

	@Override
	public String getAppPackage() {
		String appPackage = "";
		if (basicInfo != null) {
			appPackage = basicInfo.getAppPackage();
		}
		return appPackage;
	}

	/**
	 * Returns 0 for a bad index or for any event whose attachment is not a web request attachment;
	 * getBytesReceived follows the same rule.
	 */
	@Override
	public long getBytesSent(int idx) {
		long bytes = 0;
		if (isValidEventIndex(idx, "getBytesSent")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment != null) {
				if (baseEventAttachment instanceof MobileWebRequestAttachment) {
					MobileWebRequestAttachment webRequestAttachment = (MobileWebRequestAttachment)baseEventAttachment;
					bytes = webRequestAttachment.getBytesSent();
				}
			}
		}
		return bytes;
	}

	@Override
	public long getBytesReceived(int idx) {
		long received = 0;
		if (isValidEventIndex(idx, "getBytesReceived")) {
			MobileBaseEventAttachment baseEventAttachment = getBaseEventAttachment(idx);
			if (baseEventAttachment != null) {
				if (baseEventAttachment instanceof MobileWebRequestAttachment) {
					MobileWebRequestAttachment webRequestAttachment = (MobileWebRequestAttachment)baseEventAttachment;
					received = webRequestAttachment.getBytesReceived();
				}
			}
		}
		return received;
	}

	/**
	 * The default is -1 here, but 0 in getParentActionId, getTagId and getParentTagId.
	 */
	@Override
	public int getCurrentActionId(int idx) {
		int actionId = -1;
		if (isValidEventIndex(idx, "getCurrentActionId")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				actionId = correlationAttachment.getCurrentActionId();
			}
		}
		return actionId;
	}

	@Override
	public int getParentActionId(int idx) {
		int actionId = 0;
		if (isValidEventIndex(idx, "getParentActionId")) {
			MobileCorrelationEventAttachment correlationAttachment = getCorrelationAttachment(idx);
			if (correlationAttachment != null) {
				actionId = correlationAttachment.getParentActionId();
			}
		}
		return actionId;
	}

	/**
	 * Returns 0 when no basic info was parsed.
	 */
	@Override
	public short getProtocolVersion() {
		short version = 0;
		if (basicInfo != null) {
			version = basicInfo.getProtocolVersion();
		}
		return version;
	}

	/**
	 * The variable holds the base event attachment despite its name; only web request attachments
	 * give a non-empty response.
	 */
	@Override
	public String getResponse(int idx) {
		String response = "";
		if (isValidEventIndex(idx, "getResponse")) {
			MobileBaseEventAttachment correlationAttachment = getBaseEventAttachment(idx);
			if (correlationAttachment != null) {
				if (correlationAttachment instanceof MobileWebRequestAttachment) {
					MobileWebRequestAttachment webAttachment = (MobileWebRequestAttachment)correlationAttachment;
					response = webAttachment.getResponse();
				}
			}
		}
		return response;
	}

	@Override
	public int getScreenWidth() {
		int screenWidth = 0;
		if (basicInfo != null) {
			screenWidth = basicInfo.getScreenWidth();
		}
		return screenWidth;
	}

	@Override
	public int getScreenHeight() {
		int screenHeight = 0;
		if (basicInfo != null) {
			screenHeight = basicInfo.getScreenHeight();
		}
		return screenHeight;
	}

	@Override
	public int getScreenDensity() {
		int screenDensity = 0;
		if (basicInfo != null) {
			screenDensity = basicInfo.getScreenDensity();
		}
		return screenDensity;
	}

	/**
	 * Returns -1 without basic info, the same marker that the timestamp getters check for.
	 */
	@Override
	public long getSessionStartTime() {
		long sessionStartTime = -1L;
		if (basicInfo != null) {
			sessionStartTime = basicInfo.getSessionStartTime();
		}
		return sessionStartTime;
	}

	@Override
	public String getUserLanguage() { 
		String lang = "";
		if (basicInfo != null) {
			lang = basicInfo.getUserLanguage();
		}
		return lang;
	}

	@Override
	public boolean isNewUser() {
		boolean flag = false;
		if (basicInfo != null) {
			flag = basicInfo.isNewUser();
		}
		return flag;
	}

	/**
	 * Returns the bytes from the crash marker to the end of the decompressed body, marker
	 * included, or null when the query had no crash flag or the split failed.
	 */
	public byte[] getZippedCrashReport() {
		return zippedCrashData;
	}
}

/*
 * Turns mobile beacon query strings into attachment objects: parseBasicData builds the device and
 * session info, and parseEventData builds one event's correlation data and a type-specific event
 * attachment and wraps both with a basic-info attachment the caller supplies. Both first turn the
 * query into a key-to-value map with parseQueryString, then look up each short key and set a field
 * only when the key is present, so absent keys leave the attachment's own defaults. Numbers are
 * parsed without catching errors, so a malformed number makes either call throw
 * NumberFormatException. Each built attachment is marked COMPLETE before it is returned.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.CompletenessState;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.Location;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBaseEventAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBasicInfoAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileCorrelationEventAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileCrashAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileErrorAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileValueAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileWebRequestAttachment;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.logging.Logger;

public class MobileBeaconParser {
	private static final Logger LOG = Logger.getLogger(MobileBeaconParser.class.getName());

	/**
	 * Charset name handed to URLDecoder for every value.
	 */
	private static final String CHARSET_UTF8 = "UTF-8";
	/**
	 * Both separators go to String.split, which treats them as regular expressions; neither
	 * character has a special meaning there.
	 */
	private static final String PARAM_SEPARATOR = "&";
	private static final String KEY_VALUE_SEPARATOR = "=";

	/**
	 * Keys read by parseBasicData for app, device and session data.
	 */
	private static final String PROTOCOL_VERSION_KEY = "vv";
	private static final String AGENT_VERSION_KEY = "va";
	private static final String APP_ID_KEY = "ap";
	private static final String APP_NAME_KEY = "an";
	private static final String APP_PACKAGE_KEY = "ai";
	private static final String APP_VERSION_NAME_KEY = "vn";
	private static final String APP_VERSION_BUILD_KEY = "vb";

	private static final String SESSION_START_TIME_KEY = "tv";
	private static final String VISITOR_ID_KEY = "vi";
	private static final String SESSION_NUMBER_KEY = "sn";
	private static final String MEMORY_KEY = "rm";
	private static final String CPU_KEY = "cp";
	private static final String OPERATING_SYSTEM_KEY = "os";
	private static final String MANUFACTURER_KEY = "mf";
	private static final String MODEL_ID_KEY = "md";
	private static final String SOFTWARE_STATE_KEY = "rj";
	private static final String USER_LANGUAGE_KEY = "ul";
	private static final String SCREEN_WIDTH_KEY = "sw";
	private static final String SCREEN_HEIGHT_KEY = "sh";
	private static final String SCREEN_DENSITY_KEY = "sd";
	private static final String ORIENTATION_KEY = "so";
	private static final String TIMESYNC_TIME_KEY = "ts";
	private static final String TRANSMISSION_TIME_KEY = "tx";
	private static final String BATTERY_LEVEL_KEY = "bl";
	private static final String RUNNING_APPS_KEY = "ra";
	private static final String FREE_MEMORY_KEY = "fm";
	private static final String CARRIER_KEY = "cr";
	private static final String CONNECTION_TYPE_KEY = "ct";
	private static final String NETWORK_TECHNOLOGY_KEY = "np";
	private static final String SIGNAL_STRENGTH_KEY = "ss";
	private static final String LOCATION_KEY = "lx";
	private static final String NEW_USER_KEY = "nu";

	/**
	 * Keys read by parseEventData; that method also reads SESSION_NUMBER_KEY for repeated crashes.
	 */
	private static final String EVENT_TYPE_KEY = "et";
	private static final String NAME_KEY = "na";
	private static final String THREAD_ID_KEY = "it";
	private static final String CURRENT_ACTION_ID_KEY = "ca";
	private static final String PARENT_ACTION_ID_KEY = "pa";
	private static final String SEQUENCE_NUMBER0_KEY = "s0";
	private static final String TIME0_KEY = "t0";
	private static final String SEQUENCE_NUMBER1_KEY = "s1";
	private static final String TIME1_KEY = "t1";
	private static final String SEQUENCE_NUMBER2_KEY = "s2";
	private static final String TIME2_KEY = "t2";
	private static final String SEQUENCE_NUMBER3_KEY = "s3";
	private static final String TIME3_KEY = "t3";
	private static final String VIEW_AT_START_KEY = "p1";
	private static final String VIEW_AT_END_KEY = "p2";
	private static final String VIEW_DURATION_KEY = "p3";
	private static final String VALUE_NAME_KEY = "vk";
	private static final String VALUE_KEY = "vl";
	private static final String RESPONSE_KEY = "rc";
	private static final String BYTES_SENT_KEY = "bs";
	private static final String BYTES_RECEIVED_KEY = "br";
	private static final String REASON_KEY = "rs";
	private static final String ERROR_VALUE_KEY = "ev";
	private static final String ERROR_DESCRIPTION_KEY = "ed";
	private static final String STACKTRACE_KEY = "st";
	private static final String ZIPPED_CRASH_KEY = "zc";
	private static final String SIGNAL_NUMBER_KEY = "sg";

	/**
	 * Value that parseQueryString stores for a bare zc key; parseEventData compares against it to
	 * decide whether to attach the caller's zipped crash bytes.
	 */
	private static final String ZIPPED_CRASH_EXISTS_VALUE = "ZIPPED_CRASH_EXISTS";

	/**
	 * Builds a new basic-info attachment from one query string, setting each field whose key
	 * appears and parsing numeric fields to their declared width.
	 */
	public static MobileBasicInfoAttachment parseBasicData(String requestParams) {
		HashMap<String, String> jsonMap = parseQueryString(requestParams);

		String protocolVersion = jsonMap.get(PROTOCOL_VERSION_KEY);
		String agentVersion = jsonMap.get(AGENT_VERSION_KEY);
		String appId = jsonMap.get(APP_ID_KEY);
		String appName = jsonMap.get(APP_NAME_KEY);
		String appPackage = jsonMap.get(APP_PACKAGE_KEY);
		String appVersionName = jsonMap.get(APP_VERSION_NAME_KEY);
		String appVersionBuild = jsonMap.get(APP_VERSION_BUILD_KEY);

		String sessionStartTime = jsonMap.get(SESSION_START_TIME_KEY);
		String timesyncTime = jsonMap.get(TIMESYNC_TIME_KEY);
		String transmissionTime = jsonMap.get(TRANSMISSION_TIME_KEY);
		String visitorId = jsonMap.get(VISITOR_ID_KEY);
		String sessionNumber = jsonMap.get(SESSION_NUMBER_KEY);
		String memory = jsonMap.get(MEMORY_KEY);
		String cpu = jsonMap.get(CPU_KEY);
		String operatingSystem = jsonMap.get(OPERATING_SYSTEM_KEY);
		String manufacturer = jsonMap.get(MANUFACTURER_KEY);
		String modelId = jsonMap.get(MODEL_ID_KEY);
		String softwareState = jsonMap.get(SOFTWARE_STATE_KEY);
		String userLanguage = jsonMap.get(USER_LANGUAGE_KEY);
		String screenWidth = jsonMap.get(SCREEN_WIDTH_KEY);
		String screenHeight = jsonMap.get(SCREEN_HEIGHT_KEY);
		String screenDensity = jsonMap.get(SCREEN_DENSITY_KEY);
		String orientation = jsonMap.get(ORIENTATION_KEY);
		String batteryLevel = jsonMap.get(BATTERY_LEVEL_KEY);
		String runningApps = jsonMap.get(RUNNING_APPS_KEY);
		String freeMemory = jsonMap.get(FREE_MEMORY_KEY);
		String carrier = jsonMap.get(CARRIER_KEY);
		String connectionType = jsonMap.get(CONNECTION_TYPE_KEY);
		String networkTechnology = jsonMap.get(NETWORK_TECHNOLOGY_KEY);
		String signalStrength = jsonMap.get(SIGNAL_STRENGTH_KEY);
		String location = jsonMap.get(LOCATION_KEY);
		String newUser = jsonMap.get(NEW_USER_KEY);

		MobileBasicInfoAttachment mobileBasicInfoAttachment = new MobileBasicInfoAttachment();
		// Short.parseShort throws on non-numeric text or values outside the short range, e.g.
		// "40000".
		if (protocolVersion != null) {
			mobileBasicInfoAttachment.setProtocolVersion(Short.parseShort(protocolVersion));
		}
		if (agentVersion != null) {
			mobileBasicInfoAttachment.setAgentVersion(agentVersion);
		}
		if (appId != null) {
			mobileBasicInfoAttachment.setAppId(appId);
		}
		if (appName != null) {
			mobileBasicInfoAttachment.setAppName(appName);
		}
		if (appPackage != null) {
			mobileBasicInfoAttachment.setAppPackage(appPackage);
		}
		if (appVersionName != null) {
			mobileBasicInfoAttachment.setAppVersionName(appVersionName);
		}
		if (appVersionBuild != null) {
			mobileBasicInfoAttachment.setAppVersionBuild(appVersionBuild);
		}
		if (timesyncTime != null) {
			mobileBasicInfoAttachment.setTimesyncTime(Long.parseLong(timesyncTime));
		}
		if (transmissionTime != null) {
			mobileBasicInfoAttachment.setTransmissionTime(Long.parseLong(transmissionTime));
		}

		// The session start time doubles as timesync time when ts is absent, e.g. tv=1000 with no
		// ts sets both to 1000; an explicit ts, already applied above, is kept.
		if (sessionStartTime != null) {
			mobileBasicInfoAttachment.setSessionStartTime(Long.parseLong(sessionStartTime));
			if (timesyncTime == null) {
				mobileBasicInfoAttachment.setTimesyncTime(mobileBasicInfoAttachment.getSessionStartTime());
			}
		}
		if (visitorId != null) {
			mobileBasicInfoAttachment.setVisitorId(visitorId);
		}
		if (sessionNumber != null) {
			mobileBasicInfoAttachment.setSessionNumber(Integer.parseInt(sessionNumber));
		}
		if (memory != null) {
			mobileBasicInfoAttachment.setMemory(Integer.parseInt(memory));
		}
		if (cpu != null) {
			mobileBasicInfoAttachment.setCpu(cpu);
		}
		if (operatingSystem != null) {
			mobileBasicInfoAttachment.setOperatingSystem(operatingSystem);
			// Software state is decoded relative to the operating system, so rj is only applied
			// when os is present and an rj without os is ignored; only its first character is
			// used.
			if (softwareState != null) {
				mobileBasicInfoAttachment.setSoftwareState(MobileBasicInfoAttachment.SoftwareState.enumFromProtocolValue(softwareState.charAt(0), operatingSystem));
			}
		}
		if (manufacturer != null) {
			mobileBasicInfoAttachment.setManufacturer(manufacturer);
		}
		if (modelId != null) {
			mobileBasicInfoAttachment.setModelId(modelId);
		}
		if (userLanguage != null) {
			mobileBasicInfoAttachment.setUserLanguage(userLanguage);
		}
		if (screenWidth != null) {
			mobileBasicInfoAttachment.setScreenWidth(Integer.parseInt(screenWidth));
		}
		if (screenHeight != null) {
			mobileBasicInfoAttachment.setScreenHeight(Integer.parseInt(screenHeight));
		}
		if (screenDensity != null) {
			mobileBasicInfoAttachment.setScreenDensity(Integer.parseInt(screenDensity));
		}
		if (orientation != null) {
			// Only the first character of the value is passed to the enum lookup.
			mobileBasicInfoAttachment.setOrientation(MobileBasicInfoAttachment.Orientation.enumFromProtocolValue(orientation.charAt(0)));
		}
		if (batteryLevel != null) {
			// Parsed as a signed byte, so values above 127 throw.
			mobileBasicInfoAttachment.setBatteryLevel(Byte.parseByte(batteryLevel));
		}
		if (runningApps != null) {
			mobileBasicInfoAttachment.setRunningApps(Integer.parseInt(runningApps));
		}
		if (freeMemory != null) {
			mobileBasicInfoAttachment.setFreeMemory(Integer.parseInt(freeMemory));
		}
		if (carrier != null) {
			mobileBasicInfoAttachment.setCarrier(carrier);
		}
		if (connectionType != null) {
			// As with orientation, only the first character decides the connection type.
			mobileBasicInfoAttachment.setConnectionType(com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBasicInfoAttachment.ConnectionType.enumFromProtocolValue(connectionType
					.charAt(0)));
		}
		if (networkTechnology != null) {
			mobileBasicInfoAttachment.setNetworkTechnology(networkTechnology);
		}
		if (signalStrength != null) {
			mobileBasicInfoAttachment.setSignalStrength(Integer.parseInt(signalStrength));
		}
		if (location != null) {
			// The whole value is handed to Location.createFromString for decoding.
			mobileBasicInfoAttachment.setLocation(Location.createFromString(location));
		}
		if (newUser != null) {
			// Only the exact string "1" counts as a new user; "0", "true" or any other value sets
			// false.
			mobileBasicInfoAttachment.setNewUser(newUser.equals("1") ? true : false);
		}
		// Marked complete unconditionally, even if the query held none of the known keys.
		mobileBasicInfoAttachment.setState(CompletenessState.State.COMPLETE);

		return mobileBasicInfoAttachment;
	}

	/**
	 * Requires an et key with a known event type; zippedCrash is only used for crash events whose
	 * query carries the zc marker, and basicInfo is only passed into the returned wrapper.
	 */
	public static MobileBaseEventAttachmentCorrelationWrapper parseEventData(String requestParams, MobileBasicInfoAttachment basicInfo, byte[] zippedCrash) {
		HashMap<String, String> jsonMap = parseQueryString(requestParams);

		String eventTypeStr = jsonMap.get(EVENT_TYPE_KEY);

		MobileCorrelationEventAttachment mobileCorrelationEventAttachment = new MobileCorrelationEventAttachment();
		MobileBaseEventAttachment mobileBaseEventAttachment = null;

		// A missing et reaches Short.valueOf as null and, like non-numeric text, throws
		// NumberFormatException before anything else is read.
		MobileBaseEventAttachment.EventType eventType = MobileBaseEventAttachment.EventType.enumFromProtocolValue(Short.valueOf(eventTypeStr));
		// Unknown types are logged and rejected before any attachment is filled, so the caller
		// gets the exception instead of a partial result.
		if (eventType == MobileBaseEventAttachment.EventType.UNKNOWN) {
			LOG.info("EventData Unknown Event - eventType [" + eventTypeStr + "]");
			throw new IllegalArgumentException("EventType '" + eventTypeStr + "' not supported");
		}

		String name = jsonMap.get(NAME_KEY);
		String threadIdStr = jsonMap.get(THREAD_ID_KEY);
		String currentActionIdStr = jsonMap.get(CURRENT_ACTION_ID_KEY);
		String parentActionIdStr = jsonMap.get(PARENT_ACTION_ID_KEY);

		String sequenceNumber0Str = jsonMap.get(SEQUENCE_NUMBER0_KEY);
		String timestamp0Str = jsonMap.get(TIME0_KEY);
		String sequenceNumber1Str = jsonMap.get(SEQUENCE_NUMBER1_KEY);
		String timestamp1Str = jsonMap.get(TIME1_KEY);
		String sequenceNumber2Str = jsonMap.get(SEQUENCE_NUMBER2_KEY);
		String timestamp2Str = jsonMap.get(TIME2_KEY);
		String sequenceNumber3Str = jsonMap.get(SEQUENCE_NUMBER3_KEY);
		String timestamp3Str = jsonMap.get(TIME3_KEY);

		String viewAtStartStr = jsonMap.get(VIEW_AT_START_KEY);
		String viewAtEndStr = jsonMap.get(VIEW_AT_END_KEY);
		String viewDurationStr = jsonMap.get(VIEW_DURATION_KEY);

		// Correlation fields are filled the same way for every event type, before the switch picks
		// the event-specific attachment.
		if (name != null) {
			mobileCorrelationEventAttachment.setName(name);
		}
		if (threadIdStr != null) {
			mobileCorrelationEventAttachment.setThreadId(Integer.parseInt(threadIdStr));
		}
		if (currentActionIdStr != null) {
			mobileCorrelationEventAttachment.setCurrentActionId(Integer.parseInt(currentActionIdStr));
		}
		if (parentActionIdStr != null) {
			mobileCorrelationEventAttachment.setParentActionId(Integer.parseInt(parentActionIdStr));
		}
		// Sequence number and time 0 go to the start setters; pairs 1 to 3 map to their numbered
		// setters.
		if (sequenceNumber0Str != null) {
			mobileCorrelationEventAttachment.setSequenceNumber0_start(Integer.parseInt(sequenceNumber0Str));
		}
		if (timestamp0Str != null) {
			mobileCorrelationEventAttachment.setTime0_start(Long.parseLong(timestamp0Str));
		}
		if (sequenceNumber1Str != null) {
			mobileCorrelationEventAttachment.setSequenceNumber1(Integer.parseInt(sequenceNumber1Str));
		}
		if (timestamp1Str != null) {
			mobileCorrelationEventAttachment.setTime1(Long.parseLong(timestamp1Str));
		}
		if (sequenceNumber2Str != null) {
			mobileCorrelationEventAttachment.setSequenceNumber2(Integer.parseInt(sequenceNumber2Str));
		}
		if (timestamp2Str != null) {
			mobileCorrelationEventAttachment.setTime2(Long.parseLong(timestamp2Str));
		}
		if (sequenceNumber3Str != null) {
			mobileCorrelationEventAttachment.setSequenceNumber3(Integer.parseInt(sequenceNumber3Str));
		}
		if (timestamp3Str != null) {
			mobileCorrelationEventAttachment.setTime3(Long.parseLong(timestamp3Str));
		}
		if (viewAtStartStr != null) {
			mobileCorrelationEventAttachment.setViewAtStart(viewAtStartStr);
		}
		if (viewAtEndStr != null) {
			mobileCorrelationEventAttachment.setViewAtEnd(viewAtEndStr);
		}
		if (viewDurationStr != null) {
			// Unlike the two view names, the duration is parsed as a long.
			mobileCorrelationEventAttachment.setViewDuration(Long.parseLong(viewDurationStr));
		}

		mobileCorrelationEventAttachment.setState(CompletenessState.State.COMPLETE);

		// Each branch assigns mobileBaseEventAttachment, choosing a subclass for value, error,
		// crash and web request events and a plain attachment otherwise.
		switch (eventType) {
		case SESSION_START:
		case SESSION_END:
			mobileBaseEventAttachment = new MobileBaseEventAttachment();
			mobileBaseEventAttachment.setEventType(eventType);
			break;

		case NAMED_EVENT:
			mobileBaseEventAttachment = new MobileBaseEventAttachment();
			mobileBaseEventAttachment.setEventType(eventType);
			break;

		// The value is stored as received text for all three value types; no int or double parsing
		// happens here.
		case VALUE_INT:
		case VALUE_DOUBLE:
		case VALUE_STRING:
			MobileValueAttachment mobileValueAttachment = new MobileValueAttachment();
			mobileValueAttachment.setEventType(eventType);

			String valueName = jsonMap.get(VALUE_NAME_KEY);
			String value = jsonMap.get(VALUE_KEY);

			if (valueName != null) {
				mobileValueAttachment.setValueName(valueName);
			}
			if (value != null) {
				mobileValueAttachment.setValue(value);
			}

			mobileBaseEventAttachment = mobileValueAttachment;
			break;

		// Error keys are copied as strings with no parsing, so these four types cannot fail on
		// malformed input beyond the shared fields.
		case ERROR_STRING:
		case EXCEPTION:
		case NS_ERROR:
		case ERROR_CODE:
			MobileErrorAttachment mobileErrorAttachment = new MobileErrorAttachment();
			mobileErrorAttachment.setEventType(eventType);

			String reason = jsonMap.get(REASON_KEY);
			String errorValue = jsonMap.get(ERROR_VALUE_KEY);
			String errorDescription = jsonMap.get(ERROR_DESCRIPTION_KEY);
			String stacktrace = jsonMap.get(STACKTRACE_KEY);

			if (reason != null) {
				mobileErrorAttachment.setReason(reason);
			}
			if (errorValue != null) {
				mobileErrorAttachment.setErrorValue(errorValue);
			}
			if (errorDescription != null) {
				mobileErrorAttachment.setErrorDescription(errorDescription);
			}
			if (stacktrace != null) {
				mobileErrorAttachment.setStacktrace(stacktrace);
			}

			mobileBaseEventAttachment = mobileErrorAttachment;
			break;

		case CRASH_REPEATED:
		case CRASH:
			MobileCrashAttachment mobileCrashAttachment = new MobileCrashAttachment();
			mobileCrashAttachment.setEventType(eventType);

			reason = jsonMap.get(REASON_KEY);
			stacktrace = jsonMap.get(STACKTRACE_KEY);
			String zipCrashExists = jsonMap.get(ZIPPED_CRASH_KEY);
			String signalNumber = jsonMap.get(SIGNAL_NUMBER_KEY);

			if (reason != null) {
				mobileCrashAttachment.setReason(reason);
			}
			// A zc marker takes precedence: the zipped bytes are attached as given, even if null,
			// and any st stack trace is then ignored.
			if (zipCrashExists != null && zipCrashExists.compareTo(ZIPPED_CRASH_EXISTS_VALUE) == 0) {
				mobileCrashAttachment.setZippedCrash(zippedCrash);
			} else if (stacktrace != null) {
				mobileCrashAttachment.setStacktrace(stacktrace);
			}
			if (signalNumber != null) {
				mobileCrashAttachment.setSignalNumber(Byte.parseByte(signalNumber));
			}
			// Only repeated crashes carry their own session number; for a plain crash an sn key is
			// not read.
			if (eventType == MobileBaseEventAttachment.EventType.CRASH_REPEATED) {
				String sessionNumber = jsonMap.get(SESSION_NUMBER_KEY);
				if (sessionNumber != null) {
					mobileCrashAttachment.setSessionNumber(Integer.parseInt(sessionNumber));
				}
			}

			mobileBaseEventAttachment = mobileCrashAttachment;
			break;

		case WEBREQUEST:
			MobileWebRequestAttachment mobileWebRequest = new MobileWebRequestAttachment();
			String response = jsonMap.get(RESPONSE_KEY);
			String bytesSend = jsonMap.get(BYTES_SENT_KEY);
			String bytesReceived = jsonMap.get(BYTES_RECEIVED_KEY);

			if (response != null) {
				mobileWebRequest.setResponse(response);
			}
			if (bytesSend != null) {
				// Byte counts are parsed as long, so negative numbers are accepted as given.
				mobileWebRequest.setBytesSent(Long.parseLong(bytesSend));
			}
			if (bytesReceived != null) {
				mobileWebRequest.setBytesReceived(Long.parseLong(bytesReceived));
			}
			mobileBaseEventAttachment = mobileWebRequest;
			break;

		// These listed types and any other known type not handled above share the plain
		// attachment.
		case APP_START:
		case ACTION_AUTO:
		case ACTION_MANUAL:
		case DISPLAY:
		case REDISPLAY:
		default:
			mobileBaseEventAttachment = new MobileBaseEventAttachment();
			mobileBaseEventAttachment.setEventType(eventType);
			break;
		}

		// Safe to dereference, since every switch branch, including default, assigns an
		// attachment.
		mobileBaseEventAttachment.setState(CompletenessState.State.COMPLETE);

		return new MobileBaseEventAttachmentCorrelationWrapper(mobileBaseEventAttachment, basicInfo, mobileCorrelationEventAttachment);
	}

	/**
	 * Splits the query on "&", then each part on "=", URL-decodes values and returns them keyed by
	 * their raw key. A pair such as "na=Login" is stored; a part without "=" is dropped unless it
	 * is exactly "zc", and a part that splits into more than two pieces, e.g. "a=b=c", is dropped
	 * too.
	 */
	private static HashMap<String, String> parseQueryString(String queryString) {
		// An empty query yields one empty part, which produces no entry, so the returned map is
		// empty.
		String[] encodedKeyValuePairs = queryString.split(PARAM_SEPARATOR);
		// Capacity equals the number of parts with load factor 1, so the map never resizes while
		// filling.
		HashMap<String, String> keyValuePairs = new HashMap<>(encodedKeyValuePairs.length, 1f);
		for (String encodedKeyValuePair : encodedKeyValuePairs) {
			// String.split drops trailing empty strings, so "k=" yields just ["k"] and is handled
			// like a bare key.
			String[] keyValuePair = encodedKeyValuePair.split(KEY_VALUE_SEPARATOR);
			if (keyValuePair.length == 2) {
				try {
					// Decoding turns "+" and "%20" into spaces; if it throws, e.g. on a malformed
					// escape such as "%zz", the warning is logged and the raw value is stored
					// instead.
					keyValuePair[1] = URLDecoder.decode(keyValuePair[1], CHARSET_UTF8);
				} catch (Exception e) {
					LOG.warning("could not URLDecode '" + keyValuePair[1] + "' for key '" + keyValuePair[0] + "': ");
				}
				// A repeated key overwrites the earlier value, so the last occurrence wins.
				keyValuePairs.put(keyValuePair[0], keyValuePair[1]);
			} else if (ZIPPED_CRASH_KEY.equals(keyValuePair[0])) {
				// a zipped crash key without value marks an attached crash payload
				keyValuePairs.put(keyValuePair[0], ZIPPED_CRASH_EXISTS_VALUE);
			}
		}

		return keyValuePairs;
	}
}

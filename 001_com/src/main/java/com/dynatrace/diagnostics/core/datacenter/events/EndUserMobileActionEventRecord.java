/*
 * Wraps one mobile user-experience beacon as an event record by handing its query to a protocol
 * object and forwarding nearly every getter to it. init chooses the parser. A query that starts
 * with the version-65 marker has that header stripped and goes to FACTORY_65, and any other query
 * goes whole to FACTORY_63; the chosen factory builds the protocol and later the time converter.
 * init must run exactly once, through the five-argument constructor or after the no-argument one,
 * before any getter or createTimeConverter is used. Most getters pass their result through a
 * per-type trace helper that can log it before returning it unchanged.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileAgentToServerTimeConverterInterface;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileCorrelationFactoryInterface;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.QueryTokenizer;
import com.dynatrace.diagnostics.eventprotocol.uem.UemCorrelationEvent;
import com.dynatrace.diagnostics.global.AgentTimeCalculator;
import com.dynatrace.diagnostics.core.datacenter.events.GpsLocation;
import com.dynatrace.diagnostics.util.TimeProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Logger;

public class EndUserMobileActionEventRecord extends EventRecord implements EndUserMobileProtocolInterface, UemCorrelationEvent {
	
	/**
	 * Shared by all instances; it receives the protocol-65 warning from init and any trace output.
	 */
	private static final Logger logger = Logger.getLogger(EndUserMobileActionEventRecord.class.getName());
	
	public static final  String MOBILE_EVENT_NAMED_EVENT				= "NamedEvent";
	public static final String MOBILE_EVENT_ACTION					= "ActionEvent";
	public static final String MOBILE_EVENT_ACTION_42				= "IntervalEvent"; // new name of MOBILE_EVENT_ACTION 
	public static final String MOBILE_EVENT_CUSTOM_VALUE_INT 		= "IntValue";
	public static final String MOBILE_EVENT_CUSTOM_VALUE_INT_42 	= "CustomValue"; // new name of MOBILE_EVENT_CUSTOM_VALUE_INT
	public static final String MOBILE_EVENT_CUSTOM_VALUE_DOUBLE 	= "DoubleValue";
	public static final String MOBILE_EVENT_CUSTOM_VALUE_STRING 	= "StringValue";
	public static final String MOBILE_EVENT_ERROR_CODE 				= "ErrorCode";
	public static final String MOBILE_EVENT_ERROR					= "Error";
	public static final String MOBILE_EVENT_CRASH 					= "Crash";
	public static final String MOBILE_EVENT_WEB_REQUEST 				= "WebRequest";
	public static final String MOBILE_EVENT_VISIT_END 				= "VisitEnd";
	
	public static final String MOBILE_LIFECYCLE_EVENT_APPSTART		= "AppStart";
	public static final String MOBILE_LIFECYCLE_EVENT_DISPLAY		= "Display";
	public static final String MOBILE_LIFECYCLE_EVENT_REDISPLAY		= "Redisplay";
	public static final String MOBILE_LIFECYCLE_EVENT_HIDE		= "Hide";
	
	public static final String MOBILE_LIFECYCLE_TIMEING_EVENT		= "LifecycleTimingEvent";
	
	/**
	 * Prefix of a version-65 beacon. init removes everything up to and including the first '&', so
	 * "type=m&a=1&b=2" reaches the factory as "a=1&b=2".
	 */
	public static final String MOBILE_BEACON_65		= "type=m&";

	/**
	 * Set only after the protocol has been built. An init whose factory call throws leaves this
	 * false, so init can be called again.
	 */
	private boolean initialized;
		
	/**
	 *  one agent <code>true</code> or classics <code>false</code> 
	 */
	private boolean oneAgentEvent = false;
	
	/**
	 * Per-type switches for the trace helpers. Each starts false and nothing in this class sets
	 * them, so by default every traced getter returns its value without logging.
	 */
	private boolean stringTracing = false;
	private boolean intTracing = false;
 	private boolean booleanTracing = false;
 	private boolean longTracing = false;
 	private boolean floatTracing = false;
 	
 	/**
 	 * Chosen in init from the protocol version and kept for createTimeConverter, so the converter
 	 * comes from the same factory as the protocol.
 	 */
 	private MobileCorrelationFactoryInterface correlationFactory;
 	
	/**
	 * Null until init completes. The getters dereference it, so calling them on an uninitialized
	 * record throws NullPointerException.
	 */
	private EndUserMobileProtocolInterface protocol;	
	/**
	 * Captured when the instance is created, through TimeProvider rather than the system clock
	 * directly, and independent of any timestamp in the beacon.
	 */
	private final long constructionTime = TimeProvider.currentTimeMillis();
	
	/**
	 * Returns null before init.
	 */
	public EndUserMobileProtocolInterface getProtocol() {
		return protocol;
	}
			
    /**
     * Leaves the record uninitialized; the caller must call init before using any getter.
     */
    public EndUserMobileActionEventRecord() {
    	super();
    }
    
    
	/**
	 * Creates and initializes in one step, with a query length of 0 and no crash report.
	 */
	public EndUserMobileActionEventRecord(String theName, String query, String remoteip, String certificate, long defaultTimestamp) {
				
		this();
			
		init(theName, query, remoteip, certificate, defaultTimestamp, 0, null);
	}
    
	/**
	 * Selects the protocol version from the query prefix, builds the protocol through the matching
	 * factory and marks the record initialized. A second call throws IllegalStateException, so a
	 * record cannot be re-parsed with a different query. A null query fails at startsWith.
	 */
	public void init(String theName, String query, String remoteip, String certificate, long defaultTimestamp, 
			int queryLength, byte[] crashReport){
		
		if (initialized)
			throw new IllegalStateException("the event record has already been initialized before");
		
		// Sets the inherited event type to this record kind's fixed code on every successful path
		// through init.
		super.eventType = 74;
		// Cleared here, so markAsOneAgentEvent only sticks if it is called after init.
		oneAgentEvent = false;
		
		String queryWithoutHeader = query;
		
		// The check is case-sensitive and anchored at the start. "TYPE=m&..." or a query with the
		// marker further in takes the default version-63 path with the whole query.
		if (query.startsWith(MOBILE_BEACON_65)){
			// 65: content version separator becomes a first entry
		
			final int separator = queryWithoutHeader.indexOf("&");
			if (separator != -1){
				// separator+1 skips the '&' itself. For "type=m&" with nothing after it, the
				// remaining query is empty.
				queryWithoutHeader = queryWithoutHeader.substring( separator+1);
				correlationFactory = MobileCorrelationFactoryInterface.FACTORY_65;
			} else {
				logger.warning("protocol version 65 missing data on the query");
			}
		
		} else {
			// default
			correlationFactory = MobileCorrelationFactoryInterface.FACTORY_63;
		}
			
		// Parsing happens here, once. queryLength and crashReport are handed over as received, and
		// the header-stripped query replaces the original.
		protocol = correlationFactory.createProtocol( theName, queryWithoutHeader, remoteip, certificate, defaultTimestamp, queryLength, crashReport);
		// Set last, so the flag only claims success once a protocol exists.
		initialized = true;
		
	}
	
	/**
	 * Pre-check the query against a provided parameter name
	 */
	private boolean hasQueryParameter(String query, final String paramName) {
		String decodedQuery = null;
		try {
			// Decodes the whole query before tokenizing, so an encoded separator becomes a real
			// one. "a=x%26b%3D1" decodes to "a=x&b=1", which then reports b as present; '+' also
			// decodes to a space.
			decodedQuery = URLDecoder.decode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this wrap is not expected to
			// be reached.
			throw new IllegalArgumentException(e);
		}
		QueryTokenizer tokenizer = new QueryTokenizer(decodedQuery);

		while (tokenizer.hasNext()) {
			// Keys are compared exactly and case-sensitively, and the first match ends the scan.
			if (tokenizer.next().getKey().equals(paramName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Throws a NullPointerException with a descriptive message when init has not run. Only
	 * getUEMApplicationName calls it; the other getters fail on the bare dereference instead.
	 */
	private void requireProtocol(String msg){
		if (protocol == null){
			throw new NullPointerException(msg);
		}
	}
	
	/**
	 * Returns result unchanged. retVal is the getter's name and serves only as the log label, e.g.
	 * "EndUserMobileActionEventRecord.getOs returns = [value]" when stringTracing is on.
	 */
	private String traceStringReturn(String result, String retVal){
		if (stringTracing) 	logger.info("EndUserMobileActionEventRecord." + retVal + " returns = [" + result + "]");
		return result;
	}

	/**
	 * Same contract as traceStringReturn, for int results and gated by intTracing. The boolean,
	 * long and float variants below differ only in type and flag.
	 */
	private int traceIntReturn(int result, String retVal){
		if (intTracing) logger.info("EndUserMobileActionEventRecord." + retVal + " returns = [" + result + "]");
		return result;
	}
	
	private boolean traceBooleanReturn(boolean result, String retVal){
		if (booleanTracing) logger.info("EndUserMobileActionEventRecord." + retVal + " returns = [" + result + "]");
		return result;
	}
	
	private long traceLongReturn(long result, String retVal){
		if (longTracing) logger.info("EndUserMobileActionEventRecord." + retVal + " returns = [" + result + "]");
		return result;
	}
	
	private float traceFloatReturn(float result, String retVal){
		if (floatTracing) logger.info("EndUserMobileActionEventRecord." + retVal + " returns = [" + result + "]");
		return result;
	}
	
	@Override
	public String getUEMApplicationName() { 
		// Checked explicitly so that a missing init is reported with a message instead of a bare
		// NullPointerException.
		requireProtocol("getUEMApplicationName() - protocol is null, this indicates that the EndUserMobileActionEventRecord has not been initialized with init()");
		return traceStringReturn(protocol.getUEMApplicationName(), "getUEMApplicationName");
	}

	/**
	 * Number of events in the beacon. The per-event getters take an eventIndex whose valid range,
	 * and whose behavior out of range, the protocol implementation decides.
	 */
	@Override
	public int getEventCount() { return traceIntReturn(protocol.getEventCount(), "getEventCount"); }
    @Override
	public String getEventName(final int eventIndex) { return traceStringReturn(protocol.getEventName(eventIndex), "getEventName"); }
    
    /**
     * The three step numbers come straight from the protocol for the indexed lifecycle event and
     * are only traced here.
     */
    public int getLifecycleSequenceNumberStep1(final int eventIndex) { return traceIntReturn(protocol.getLifecycleSequenceNumberStep1(eventIndex), "getLifecycleSequenceNumberStep1");}
    public int getLifecycleSequenceNumberStep2(final int eventIndex) { return traceIntReturn(protocol.getLifecycleSequenceNumberStep2(eventIndex), "getLifecycleSequenceNumberStep2");}
    public int getLifecycleSequenceNumberStep3(final int eventIndex) { return traceIntReturn(protocol.getLifecycleSequenceNumberStep3(eventIndex), "getLifecycleSequenceNumberStep3");}
    
	@Override
	public String getMobileApplicationName() { return traceStringReturn(protocol.getMobileApplicationName(), "getMobileApplicationName"); }
	@Override
	public String getApplicationId() { return traceStringReturn(protocol.getApplicationId(), "getApplicationId"); }
	@Override
	public String getMobileApplicationVersion() { return traceStringReturn(protocol.getMobileApplicationVersion(), "getMobileApplicationVersion"); }
	@Override
	public String getCarrierName() { return traceStringReturn(protocol.getCarrierName(), "getCarrierName"); }
	@Override
	public String getMobileApplicationBuildVersion() { return traceStringReturn(protocol.getMobileApplicationBuildVersion(), "getMobileApplicationBuildVersion"); }
	@Override
	public String getMobileAdkVersion() { return traceStringReturn(protocol.getMobileAdkVersion(), "getMobileAdkVersion"); }
	@Override
	public String getVisitorId() { return traceStringReturn(protocol.getVisitorId(), "getVisitorId"); }
	@Override
	public String getSessionId() { return traceStringReturn(protocol.getSessionId(), "getSessionId"); }

	/**
	 * Each is* predicate classifies the event at eventIndex; the protocol answers it, and the
	 * answer is logged only when booleanTracing is on.
	 */
	public boolean isActionEvent(final int eventIndex) { return traceBooleanReturn(protocol.isActionEvent(eventIndex), "isActionEvent"); }

	public boolean isWebRequestEvent(final int eventIndex) { return traceBooleanReturn(protocol.isWebRequestEvent(eventIndex), "isWebRequestEvent"); }

	public boolean isEndVisit(final int eventIndex) { return traceBooleanReturn(protocol.isEndVisit(eventIndex), "isEndVisit"); }

	public boolean isLifecycleActionEvent(final int eventIndex) { return traceBooleanReturn(protocol.isLifecycleActionEvent(eventIndex), "isLifecycleActionEvent"); }

	public boolean isNamedEvent(final int eventIndex) {  return traceBooleanReturn(protocol.isNamedEvent(eventIndex), "isNamedEvent"); }

	public boolean isCustomValueEvent(final int eventIndex) {  return traceBooleanReturn(protocol.isCustomValueEvent(eventIndex), "isCustomValueEvent"); };

	public boolean isIntValueEvent(final int eventIndex) { return traceBooleanReturn(protocol.isIntValueEvent(eventIndex), "isIntValueEvent"); }

	public boolean isDoubleValueEvent(final int eventIndex) { return traceBooleanReturn(protocol.isDoubleValueEvent(eventIndex), "isDoubleValueEvent"); }

	public boolean isStringValueEvent(final int eventIndex) { return traceBooleanReturn(protocol.isStringValueEvent(eventIndex), "isStringValueEvent"); }

	public boolean isErrorCodeEvent(final int eventIndex) { return traceBooleanReturn(protocol.isErrorCodeEvent(eventIndex), "isErrorCodeEvent"); }

	public boolean isErrorEvent(final int eventIndex) { return traceBooleanReturn(protocol.isErrorEvent(eventIndex), "isErrorEvent"); }

	public boolean isCrashEvent(final int eventIndex) { return traceBooleanReturn(protocol.isCrashEvent(eventIndex), "isCrashEvent"); }
	
	public String getEventType(final int eventIndex) { return traceStringReturn(protocol.getEventType(eventIndex), "getEventType"); }
	
	public int getActionTypeId(final int eventIndex) { return traceIntReturn(protocol.getActionTypeId(eventIndex), "getActionTypeId"); }
	public int getEventTypeId(final int eventIndex) { return traceIntReturn(protocol.getEventTypeId(eventIndex), "getEventTypeId"); }
	public int getLifecycleEventTypeId(final int eventIndex) { return traceIntReturn(protocol.getLifecycleEventTypeId(eventIndex), "getLifecycleEventTypeId"); }
	
	public String getRemoteIP() { return traceStringReturn(protocol.getRemoteIP(), "getRemoteIP"); }
	
	@Override
	public long getStartTimestamp(final int eventIndex) { return traceLongReturn(protocol.getStartTimestamp(eventIndex), "getStartTimestamp"); }
	
	@Override
	public long getSendTimestamp() { return traceLongReturn(protocol.getSendTimestamp(), "getSendTimestamp"); }
	@Override
	public long getEndTimestamp(final int eventIndex) { return traceLongReturn(protocol.getEndTimestamp(eventIndex), "getEndTimestamp  "); }
	
	
	@Override
	public String getViewName(final int eventIndex) {
		return traceStringReturn(protocol.getViewName(eventIndex), "getViewName");
	}

	public long getLifecycleTimestamp(final int eventIndex) {
		return traceLongReturn(protocol.getLifecycleTimestamp(eventIndex), "getLifecycleTimestamp");
	}

	public long getLifecycleDisplayTimestamp(final int eventIndex) { return traceLongReturn(protocol.getLifecycleDisplayTimestamp(eventIndex), "getLifecycleDisplayTimestamp"); }

	/**
	 * Returned without tracing, since there is no trace helper for byte arrays.
	 */
	public byte[] getCrashReport(final int eventIndex) {
		return protocol.getCrashReport(eventIndex);
	}

	public String getBasicCrashInfo(final int eventIndex) { return traceStringReturn(protocol.getBasicCrashInfo(eventIndex), "getBasicCrashInfo"); }

	public String getCachedCrashSessionId(final int eventIndex) { return traceStringReturn(protocol.getCachedCrashSessionId(eventIndex), "getCachedCrashSessionId"); }

	/**
	 * Untraced, unlike the other long getters.
	 */
	public long getCachedCrashTimestamp(final int eventIndex) { return protocol.getCachedCrashTimestamp(eventIndex); }

	public String getWebRequestName(final int eventIndex) { return traceStringReturn(protocol.getWebRequestName(eventIndex), "getWebRequestName"); }
	public String getWebRequestURL(final int eventIndex) { return traceStringReturn(protocol.getWebRequestURL(eventIndex), "getWebRequestURL"); }
	public String getWebRequestResponseStatus(final int eventIndex) { return traceStringReturn(protocol.getWebRequestResponseStatus(eventIndex), "getWebRequestResponseStatus"); }

	@Override
	public String getMobileTag(final int eventIndex) { return traceStringReturn(protocol.getMobileTag(eventIndex), "getMobileTag"); }
	
	@Override
	public String getParentTag(final int eventIndex) { return traceStringReturn(protocol.getParentTag(eventIndex), "getParentTag"); }
	
	@Override
	public int getTagId(final int eventIndex) { return traceIntReturn(protocol.getTagId(eventIndex), "getTagId"); }
	
	@Override
	public int getParentTagId(final int eventIndex) { return traceIntReturn(protocol.getParentTagId(eventIndex), "getParentTagId"); }
	
	@Override
	public int getThreadId(final int eventIndex) { return traceIntReturn(protocol.getThreadId(eventIndex), "getThreadId"); }
	
	/**
	 * Returned as Object without tracing; its runtime type depends on what the protocol holds for
	 * that event.
	 */
	public Object getDataValue(final int eventIndex) {  return protocol.getDataValue(eventIndex); }
	
	public String getViewAtStart(final int eventIndex) { return traceStringReturn(protocol.getViewAtStart(eventIndex), "getViewAtStart"); }

	public String getViewAtEnd(final int eventIndex) { return traceStringReturn(protocol.getViewAtEnd(eventIndex), "getViewAtEnd"); }

	public long getViewDuration(final int eventIndex) { return traceLongReturn(protocol.getViewDuration(eventIndex), "getViewDuration"); }

	public String getOs() { return traceStringReturn(protocol.getOs(), "getOs"); }
	public String getConnectionType() {  return traceStringReturn(protocol.getConnectionType(), "getConnectionType"); }
	public String getNetworkTechnology() { return traceStringReturn(protocol.getNetworkTechnology(), "getNetworkTechnology"); }
	public String getDeviceType() {  return traceStringReturn(protocol.getDeviceType(), "getDeviceType"); }
	public boolean isPortraitOrientation() {  return traceBooleanReturn(protocol.isPortraitOrientation(), "isPortraitOrientation"); }
	public boolean isRooted() { return traceBooleanReturn(protocol.isRooted(), "isRooted"); }
	public String getCpuInfo() { return traceStringReturn(protocol.getCpuInfo(), "getCpuInfo"); }
	public String getReason(final int eventIndex) { return traceStringReturn(protocol.getReason(eventIndex), "getReason"); }
	public String getModelId() { return traceStringReturn(protocol.getModelId(), "getModelId"); }
	public boolean isSynthetic() { return traceBooleanReturn(protocol.isSynthetic(), "isSynthetic"); }
	public String getDeviceManufacturer() { return traceStringReturn(protocol.getDeviceManufacturer(), "getDeviceManufacturer"); }
	public String getResolution() { return traceStringReturn(protocol.getResolution(), "getResolution"); }
	public int getSignalStrength() { return traceIntReturn(protocol.getSignalStrength(), "getSignalStrength"); }
	public float getBatteryPercentage() { return traceFloatReturn(protocol.getBatteryPercentage(), "getBatteryPercentage"); }
	public int getPhysicalMemory() { return traceIntReturn(protocol.getPhysicalMemory(), "getPhysicalMemory"); }
	public float getMemoryFreePercentage() { return traceFloatReturn(protocol.getMemoryFreePercentage(), "getMemoryFreePercentage"); }
	public int getRunningProcessesCount() { return traceIntReturn(protocol.getRunningProcessesCount(), "getRunningProcessesCount"); }
	/**
	 * Untraced; the location object comes directly from the protocol.
	 */
	public GpsLocation getGpsLocation(){return protocol.getGpsLocation();}

	/** short description for a crash report state */
	public static String crashReportStateDescription(int crashReportState) {
		// Maps a crash report state code to a message text. 0, 1 and 2 are the ordinary states and
		// -1 to -4 are failure states; any other value, such as 3 or -5, falls to the unknown
		// message.
		switch (crashReportState) {
		case 0:
				// not yet sent over to the tool
			return Messages.EndUserMobileActionEventRecord_NOT_SENT;
		case 1:
				// regular report
			return Messages.EndUserMobileActionEventRecord_REGULAR;
		case 2:
				// not loaded
			return Messages.EndUserMobileActionEventRecord_NOT_YET_LOADED;
		case -1:
				// report oversize
			return Messages.EndUserMobileActionEventRecord_OVERSIZE;
		case -2:
				// error reading the report
			return Messages.EndUserMobileActionEventRecord_ERROR_READING;
		case -3:
				// not supported
			return Messages.EndUserMobileActionEventRecord_NOT_SUPPORTED;
		case -4:
				// crash report count limit reached
			return Messages.EndUserMobileActionEventRecord_COUNT_LIMIT;
		default:
				// unexpected type
			return Messages.EndUserMobileActionEventRecord_UNKNOWN;
		}
	}	

	/**
	 * Time this object was created, not when it was initialized or when the beacon was sent.
	 */
	public long getConstructionTime() {
		return constructionTime;
	}

	/**
	 * 
	 * @return <code>true</code> is OneAgent event or <code>false</code> otherwise
	 */
	public boolean isOneAgentEvent() {
		return oneAgentEvent;
	}

	/**
	 * Must follow init, which resets the flag to false. Nothing else in this class clears it.
	 */
	public void markAsOneAgentEvent() {
		oneAgentEvent = true;
	}
	
	/**
	 * Query and length are whatever the protocol kept from init. For a record built with the
	 * five-argument constructor, the length passed in was 0.
	 */
	public String getQuery() { return traceStringReturn(protocol.getQuery(), "getQuery"); }
	public int getQueryLength() { return traceIntReturn(protocol.getQueryLength(), "getQueryLength"); }
	public long getTickCount() { return traceLongReturn(protocol.getTickCount(), "getTickCount"); }
	
		
	/**
	 * Record-level crash report from the protocol, untraced. The indexed overload above returns
	 * the report for a single event.
	 */
	public byte[] getCrashReport() {
		return protocol.getCrashReport();
	}
	
	public int getCrashReportLength() { return traceIntReturn(protocol.getCrashReportLength(), "getCrashReportLength"); }
	
	
	public String getURL() { return traceStringReturn(protocol.getURL(), "getURL"); }
	public String getUserLanguage() { return traceStringReturn(protocol.getUserLanguage(), "getUserLanguage"); }
	public int getScreenWidth() { return traceIntReturn(protocol.getScreenWidth(), "getScreenWidth"); }
	public int getScreenHeight() { return traceIntReturn(protocol.getScreenHeight(), "getScreenHeight"); }
	public int getScreenDensity() { return traceIntReturn(protocol.getScreenDensity(), "getScreenDensity"); }
	public boolean isNewUser() { return traceBooleanReturn(protocol.isNewUser(), "isNewUser"); }	
	/**
	 * These getters, and the action and byte getters below, forward without tracing, so turning on
	 * a trace flag does not log them.
	 */
	public short getProtocolVersion() { return protocol.getProtocolVersion(); }
	public long getSessionStartTime() { return protocol.getSessionStartTime(); }
	public String getAppPackage() { return protocol.getAppPackage(); }
	
	public int getCurrentActionId(final int eventIndex) { return protocol.getCurrentActionId(eventIndex); }
	public int getParentActionId(final int eventIndex) { return protocol.getParentActionId(eventIndex); }
	public String getResponse(final int eventIndex) { return protocol.getResponse(eventIndex); }
	public long getBytesSent(final int eventIndex){ return protocol.getBytesSent(eventIndex); }
	public long getBytesReceived(final int eventIndex){ return protocol.getBytesReceived(eventIndex); }
	
	/**
	 * Uses the factory chosen in init, so it fails with NullPointerException on an uninitialized
	 * record. The converter is built from this record.
	 */
	public MobileAgentToServerTimeConverterInterface createTimeConverter() {
		return correlationFactory.createTimeConverter(this);
	}
	
	/**
	 * Always null in this class; callers have to handle the absence of a tick count provider.
	 */
	public TickCountProvider getTickCountProvider() {
		return null;
	}
	
	/**
	 * The inherited agent record serves as the time calculator.
	 */
	public AgentTimeCalculator getTimeCalculator() {
		return getAgentRecord();
	}

}

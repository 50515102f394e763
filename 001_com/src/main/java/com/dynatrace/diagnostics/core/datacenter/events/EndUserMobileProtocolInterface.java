/*
 * Declares what a parsed mobile beacon must expose: beacon-wide values such as application,
 * device, session and network data, and per-event values looked up by an eventIndex.
 * EndUserMobileActionEventRecord implements it and also holds one implementation, created by a
 * version-specific correlation factory, to which it forwards each call. Every method added here
 * must therefore also be implemented in that record.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.events.GpsLocation;

public interface EndUserMobileProtocolInterface {
	
	/**
	 * Bounds the events addressed by every eventIndex parameter below. Behavior for an index
	 * outside that set is left to each implementation.
	 */
	public int getEventCount();
	
	public String getUEMApplicationName();
	public String getEventName(final int eventIndex);
	
    public int getLifecycleSequenceNumberStep1(final int eventIndex);
    public int getLifecycleSequenceNumberStep2(final int eventIndex);
    public int getLifecycleSequenceNumberStep3(final int eventIndex);
    
	public String getMobileApplicationName();
	public String getApplicationId();
	public String getMobileApplicationVersion();
	public String getCarrierName();
	public String getMobileApplicationBuildVersion();
	public String getMobileAdkVersion();

	public String getVisitorId();
	public String getSessionId();

	/**
	 * Which predicates may hold together for one event is up to the implementation; the record
	 * forwards each answer unchanged.
	 */
	public boolean isActionEvent(final int eventIndex);
	public boolean isWebRequestEvent(final int eventIndex);
	public boolean isEndVisit(final int eventIndex);
	public boolean isLifecycleActionEvent(final int eventIndex);
	public boolean isNamedEvent(final int eventIndex);
	public boolean isCustomValueEvent(final int eventIndex);
	public boolean isIntValueEvent(final int eventIndex);
	public boolean isDoubleValueEvent(final int eventIndex);
	public boolean isStringValueEvent(final int eventIndex);
	public boolean isErrorCodeEvent(final int eventIndex);
	public boolean isErrorEvent(final int eventIndex);
	public boolean isCrashEvent(final int eventIndex); 
	
	public String getEventType(final int eventIndex);
	public int getActionTypeId(final int eventIndex);
	public int getEventTypeId(final int eventIndex);
	public int getLifecycleEventTypeId(final int eventIndex);

	public String getRemoteIP();

	/**
	 * getSendTimestamp takes no index because it belongs to the beacon as a whole, while start and
	 * end are read per event.
	 */
	public long getStartTimestamp(final int eventIndex);
	public long getSendTimestamp();
	public long getEndTimestamp(final int eventIndex);

	public String getViewName(final int eventIndex);
	
	public long getLifecycleTimestamp(final int eventIndex);
	public long getLifecycleDisplayTimestamp(final int eventIndex);
	
	/**
	 * There are two crash report accessors: this one is per event, and the no-argument one below
	 * is for the beacon and pairs with getCrashReportLength.
	 */
	public byte[] getCrashReport(final int eventIndex);
	public String getBasicCrashInfo(final int eventIndex);

	public String getCachedCrashSessionId(final int eventIndex);
	public long getCachedCrashTimestamp(final int eventIndex);

	public String getWebRequestName(final int eventIndex);
	public String getWebRequestURL(final int eventIndex);
	public String getWebRequestResponseStatus(final int eventIndex);

	public String getMobileTag(final int eventIndex);
	public String getParentTag(final int eventIndex);
	public int getTagId(final int eventIndex);
	public int getParentTagId(final int eventIndex);
	public int getThreadId(final int eventIndex);
	
	/**
	 * Declared as Object, so callers must check the runtime type before casting.
	 */
	public Object getDataValue(final int eventIndex);

	public String getViewAtStart(final int eventIndex);
	public String getViewAtEnd(final int eventIndex);
	public long getViewDuration(final int eventIndex);

	public String getOs();
	public String getConnectionType();
	public String getNetworkTechnology();
	public String getDeviceType();
	public boolean isPortraitOrientation();
	public boolean isRooted();
	public String getCpuInfo();
	public String getReason(final int eventIndex); 
	public String getModelId();

	public String getURL();
	public String getUserLanguage();
	public boolean isSynthetic();
	public String getDeviceManufacturer();
	public String getResolution();
	public int getScreenWidth();
	public int getScreenHeight();
	public int getScreenDensity();
	public int getSignalStrength();
	public boolean isNewUser();
	public float getBatteryPercentage();
	public int getPhysicalMemory();
	public float getMemoryFreePercentage();
	public int getRunningProcessesCount();
	public GpsLocation getGpsLocation();
	
	/**
	 * The record supplies the query with any version-65 header removed. The length is as given to
	 * init, which is 0 when the five-argument constructor was used.
	 */
	public String getQuery();	
	public int getQueryLength();	
	public long getTickCount();
	
	public byte[] getCrashReport();
	public int getCrashReportLength();
	
	/**
	 * Returned as a short; the record forwards it without tracing.
	 */
	public short getProtocolVersion();	
	public long getSessionStartTime();
	public String getAppPackage();

	/**
	 * Per-event action ids and transfer sizes; the record forwards these without tracing.
	 */
	public int getCurrentActionId(final int eventIndex);	
	public int getParentActionId(final int eventIndex);	
	public String getResponse(final int eventIndex);
	public long getBytesSent(final int eventIndex);
	public long getBytesReceived(final int eventIndex);
}

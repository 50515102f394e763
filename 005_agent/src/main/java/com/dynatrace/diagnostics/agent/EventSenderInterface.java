package com.dynatrace.diagnostics.agent;

/**
 * Contract for emitting trace events. Where documented, a null tag means the dirty tag.
 */
public interface EventSenderInterface {

	/////////////////////////////////////////////////////////////////////////////
	// Method non-exit event and tag related
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Add a method entry event.
	 * @param tag TraceTag to write this event to or null (for dirty tag)
	 * @param methodId the method id
	 */
	public boolean addMethodEntryEvent(int methodId, TraceTag tag, int serialNo, long tickCount, long cpuTime, boolean delayedEvent);

	/**
	 * Add a method non-exception exit event.
	 * @param tag TraceTag to write this event to or null (for dirty tag)
	 */
	public void addMethodExitEvent(int eventSerialNo, long tickCount, long cpuTime, TraceTag tag, boolean delayedEvent);

	/**
	 * Add a method exception-exit event.
	 * @param tag TraceTag to write this event to or null (for dirty tag)
	 */
	public void addMethodExceptionEvent(int eventSerialNo, long tickCount, long cpuTime, TraceTag tag, boolean delayedEvent);

	/**
	 * Overload of addMethodEntryEvent that also takes the proxyEvent flag.
	 */
	public boolean addMethodEntryEvent(int methodId, TraceTag tag, int serialNo, long tickCount, long cpuTime, boolean delayedEvent, boolean proxyEvent);

	/**
	 * Add a method non-exception exit event.
	 * @param tag TraceTag to write this event to or null (for dirty tag)
	 */
	public void addMethodExitEvent(int eventSerialNo, long tickCount, long cpuTime, TraceTag tag, boolean delayedEvent, boolean proxyEvent);

	/**
	 * Add a method exception-exit event.
	 * @param tag TraceTag to write this event to or null (for dirty tag)
	 */
	public void addMethodExceptionEvent(int eventSerialNo, long tickCount, long cpuTime, TraceTag tag, boolean delayedEvent, boolean proxyEvent);

	/**
	 * Adds a start entry point event to the Dynatrace server
	 * @param tag TraceTag to write this event to or null (for dirty tag)
	 */
	public void addStartRootPathEvent(TraceTag tag);

	/**
	 * Adds a start entry point event to the Dynatrace server
	 * @param tag TraceTag to write this event to or null (for dirty tag)
	 */
	public void addStartPathEvent(TraceTag tag);

	/**
	 * Adds a heap event to the Dynatrace server
	 * @param lineNumber the line number of the allocation, or -1 when it is not known
	 */
	public void addHeapEvent(int methodId, long tickCount, TraceTag tag, boolean isDeserialize, String allocClassName, String allocMethodName, String fileName, int lineNumber);

	/**
	 * Adds an exception event to the Dynatrace server.
	 */
	public void addExceptionEvent(
			int methodId,
			long tickCount,
			TraceTag tag,
			String message,
			String throwableClass,
			StackTraceElement[] stackTraceElements,
			int stackTraceSize);

	/**
	 * Adds a log event to the Dynatrace server.
	 */
	public void addLogEvent(int methodId, long tickCount, TraceTag tag, Object message, int level, String loggerName);

	/**
	 * Adds an InsertLink event to the Dynatrace server.
	 * @param linkEventType the link event type (37 for an asynchronous link)
	 */
	public void addInsertLinkEvent(TraceTag tag, int linkEventType);

	/**
	 * Stores a calibration time in the sender. Separate from addOverheadCalibrationEvent, which
	 * takes no arguments.
	 */
	public void setOverheadCalibrationTime(long referenceCpuTime);

	public void addOverheadCalibrationEvent();

	/**
	 * latency and timeStamp are passed through as given. The string arguments are not checked for
	 * null here.
	 */
	public void addEndUserActionEvent(TraceTag tag, String queryString, String sessionCookie, String userAgent, String remoteIP, int latency, long timeStamp);

	/**
	 * shuts down this sender.
	 */
	public void shutdown();
}

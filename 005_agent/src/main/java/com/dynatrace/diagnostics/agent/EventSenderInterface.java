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
	public boolean addMethodEntryEvent(int sensorId, TraceTag tag, int methodId, long bcidAndParam, long cpuTime, boolean dippable);

	/**
	 * Add a method non-exception exit event.
	 * @param tag TraceTag to write this event to or null (for dirty tag)
	 */
	public void addMethodExitEvent(int sensorId, long returnValue, long cpuTime, TraceTag tag, boolean disable);

	/**
	 * Add a method exception-exit event.
	 * @param tag TraceTag to write this event to or null (for dirty tag)
	 */
	public void addMethodExceptionEvent(int sensorId, long exceptionObj, long cpuTime, TraceTag tag, boolean disable);

	/**
	 * Overload of addMethodEntryEvent that also takes the disable flag.
	 */
	public boolean addMethodEntryEvent(int sensorId, TraceTag tag, int methodId, long bcidAndParam, long cpuTime, boolean dippable, boolean disable);

	/**
	 * Add a method non-exception exit event.
	 * @param tag TraceTag to write this event to or null (for dirty tag)
	 */
	public void addMethodExitEvent(int sensorId, long returnValue, long cpuTime, TraceTag tag, boolean disable, boolean dippable);

	/**
	 * Add a method exception-exit event.
	 * @param tag TraceTag to write this event to or null (for dirty tag)
	 */
	public void addMethodExceptionEvent(int sensorId, long exceptionObj, long cpuTime, TraceTag tag, boolean disable, boolean dippable);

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
	 * @param parentId The parent object id for references or the classId for static fields and -1 otherwise
	 */
	public void addHeapEvent(int sensorId, long cpuTime, TraceTag tag, boolean isLink, String name, String content, String classLoader, int parentId);

	/**
	 * Adds an exception event to the Dynatrace server.
	 */
	public void addExceptionEvent(
			int sensorId,
			long exceptionId,
			TraceTag tag,
			String className,
			String exceptionMsg,
			StackTraceElement[] trace,
			int caughtThroughDepth);

	/**
	 * Adds a log event to the Dynatrace server.
	 */
	public void addLogEvent(int sensorId, long nTime, TraceTag tag, Object level, int thrownAt, String message);

	/**
	 * Adds an InsertLink event to the Dynatrace server.
	 * @param id an unique id
	 */
	public void addInsertLinkEvent(TraceTag tag, int id);

	/**
	 * Stores a calibration time in the sender. Separate from addOverheadCalibrationEvent, which
	 * takes no arguments.
	 */
	public void setOverheadCalibrationTime(long nCalibrationTime);

	public void addOverheadCalibrationEvent();

	/**
	 * errorCount and cpuTime are passed through as given. The string arguments are not checked for
	 * null here.
	 */
	public void addEndUserActionEvent(TraceTag tag, String url, String postdata, String loginName, String testId, int errorCount, long cpuTime);

	/**
	 * shuts down this sender.
	 */
	public void shutdown();
}

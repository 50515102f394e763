/*
 * Builds monitoring events and sends them either through a native call or through a typed event
 * provider that writes into a buffer. Each public add method either calls a native fast path with
 * the tag's path id and hop count, or loads the matching provider's context (mostly via
 * tag.context) and goes through addEvent. addEvent asks the provider to init, gets a buffer from
 * BufferManager for the provider's event type, writes into it, then releases or reverts it. Failed
 * sends raise a native per-type skip counter and the tag's skippedEvents count, except path start
 * events, which clear the tag. JVM metric events share static flags, read once from system
 * properties, that can disable them or delay them by a number of attempts.
 */
package com.dynatrace.diagnostics.agent;

import com.dynatrace.diagnostics.agent.event.EndUserActionEventProvider;
import com.dynatrace.diagnostics.agent.event.EventProvider;
import com.dynatrace.diagnostics.agent.event.ExceptionEventProvider;
import com.dynatrace.diagnostics.agent.event.ExtendedJmxMetricEventProvider;
import com.dynatrace.diagnostics.agent.event.GarbageCollectorDataPerCollectorEventProvider;
import com.dynatrace.diagnostics.agent.event.HeapAllocEventProvider;
import com.dynatrace.diagnostics.agent.event.HeapDeserializeEventProvider;
import com.dynatrace.diagnostics.agent.event.JvmMetricEventProvider;
import com.dynatrace.diagnostics.agent.event.LogEventProvider;
import com.dynatrace.diagnostics.agent.event.MemoryPoolEventProvider;
import com.dynatrace.diagnostics.agent.event.MethodEntryEventProvider;
import com.dynatrace.diagnostics.agent.event.MethodExceptionEventProvider;
import com.dynatrace.diagnostics.agent.event.MethodExitEventProvider;
import com.dynatrace.diagnostics.agent.event.OverheadCalibrationProvider;
import com.dynatrace.diagnostics.agent.event.StartPathEventProvider;
import com.dynatrace.diagnostics.agent.event.StartRootPathEventProvider;
import com.dynatrace.diagnostics.agent.introspection.Tools;
import com.dynatrace.diagnostics.agent.introspection.jmx.JMXIntrospection;

import java.security.Permission;

public class EventSender implements EventSenderInterface {

	public static final boolean debug = DebugFlags.debugEventSenderJava;

	/**
	 * Each provider below is a single static instance shared by every EventSender and thread. The
	 * heap, exception, log, method and end-user providers receive their per-call data through the
	 * tag's context, set just before addEvent.
	 */
	private static final JvmMetricEventProvider jvmMetricProvider = new JvmMetricEventProvider();

	private static final MemoryPoolEventProvider memoryPoolProvider = new MemoryPoolEventProvider();

	private static final GarbageCollectorDataPerCollectorEventProvider garbageCollectorDataPerCollectorProvider = new GarbageCollectorDataPerCollectorEventProvider();

	private static final ExtendedJmxMetricEventProvider extendedJmxMetricProvider = new ExtendedJmxMetricEventProvider();

	private static final OverheadCalibrationProvider overheadCalibrationProvider = new OverheadCalibrationProvider();

	private static final MethodEntryEventProvider methodEntryEventProvider = new MethodEntryEventProvider();

	private static final MethodExitEventProvider methodExitProvider = new MethodExitEventProvider();

	private static final MethodExceptionEventProvider methodExceptionProvider = new MethodExceptionEventProvider();

	private static final StartRootPathEventProvider startRootPathEventProvider = new StartRootPathEventProvider();

	private static final StartPathEventProvider startPathEventProvider = new StartPathEventProvider();

	private static final HeapAllocEventProvider heapAllocEventProvider = new HeapAllocEventProvider();

	/**
	 * Used by addHeapEvent when isDeserialize is true; heapAllocEventProvider handles the other
	 * case.
	 */
	private static final HeapDeserializeEventProvider heapDerserializeEventProvider = new HeapDeserializeEventProvider();

	private static final ExceptionEventProvider exceptionEventProvider = new ExceptionEventProvider();

	private static final LogEventProvider logEventProvider = new LogEventProvider();

	private static final EndUserActionEventProvider endUserActionEventProvider = new EndUserActionEventProvider();

	// flags used to control sending of JVM metric events
	private static boolean jvmEventSendingControlFlagsSet = false;

	/**
	 * Read once from the boolean system property in initJvmEventSendingControlFlags; when true, no
	 * JVM metric, memory pool, garbage collector or extended JMX event is sent.
	 */
	private static boolean disableJvmMetrics = false;

	/**
	 * Number of skipped addJvmMetricEvent calls before JVM events may be sent; the log message
	 * treats each unit as 10 seconds.
	 */
	private static int jvmMetricsDelay = 0;

	/**
	 * Raised only by addJvmMetricEvent while sending is blocked, so that call acts as the clock
	 * for the delay that also gates the other JVM event kinds.
	 */
	private static int jvmMetricSendAttempts = 0;

	static {
		// Only logs any missing permissions at level 5, one line each; class loading goes on
		// either way.
		Permission[] missingPermissions = Tools
				.checkPermissions(getPermissionsNeeded());
		if (missingPermissions.length > 0) {
			Logger.getInstance().log(5,
					"Unsatisfied Permissions - EventSender might not work");

			for (int i = 0; i < missingPermissions.length; i++) {
				Logger.getInstance().log(5,
						"  " + missingPermissions[i]);
			}
		}
	}

	/**
	 * Volatile, so a value set through setInConnect by one thread is seen by other threads calling
	 * isInConnect.
	 */
	private volatile boolean isConnect = false;

	public static int nextSerialNo() {
		return Function.nextSerialNo();
	}

	/**
	 * Creates a "reference" from an object: its identity hash code, which is
	 * 0 when the object is "null".
	 * 
	 * @param obj
	 * @return object reference (identity hash code) as int
	 */
	public final static int makeRef(Object obj) {
		// Identity hash codes can collide, so equal refs do not prove the same object.
		return System.identityHashCode(obj);
	}

	/**
	 * "This" or thisRef is a special case, as it is set to -1 if its a static
	 * method. Use "makeRef" in all other cases.
	 * 
	 * @see #makeRef(Object)
	 */
	public final static int makeThisRef(Object obj) {
		return (obj == null) ? -1 /* static method */
				: System.identityHashCode(obj);
	}

	private final static int SHORT_SIZE = 2; // size of a 16 bit length prefix

	/**
	 * Counts each char as one byte plus the 2-byte length prefix: "abc" gives 5, null gives 2.
	 */
	final static int calcUTF8Len(String s) {
		return (s == null) ? SHORT_SIZE /* length as 16 bit integer */
				: (SHORT_SIZE + s.length());
	}

	/**
	 * Only writes the two level-2 log messages when that level is loggable.
	 */
	public void shutdown() {
		if (Logger.getInstance().isLoggable(2)) {
			Logger.getInstance().log(2,
					"EventSender.shutdown: waiting for empty buffers");
		}

		if (Logger.getInstance().isLoggable(2)) {
			Logger.getInstance().log(2,
					"EventSender.shutdown: ending sender thread");
		}
	}

	void setInConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}

	boolean isInConnect() {
		return isConnect;
	}

	/**
	 * Returns true only when init succeeds, a buffer is obtained, the write completes and the
	 * buffer is released. A failed init returns false without counting a skipped event.
	 */
	private boolean addEvent(EventProvider provider, TraceTag tag) {
		if (!provider.init(tag))
			return false;

		// The buffer is a long handle; 0 means none is available for this event type.
		long buffer = BufferManager.requestBuffer(provider.getEventType());
		if (buffer == 0) {
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance()
						.log(2,
								"(EventType: "
										+ provider.getEventType()
										+ ") No Buffer available - discarding Message");
			}
			incrementSkippedEvents0(provider.getEventType(), tag);
			return false;
		}

		try {
			provider.write(buffer, tag);
		} catch (BufferOverflowException e) {
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance()
						.log(2,
								"(EventType: "
										+ provider.getEventType()
										+ ") No Buffer available - discarding Message");
			}
			incrementSkippedEvents0(provider.getEventType(), tag);
			BufferManager.revertBuffer(buffer);
			return false;
		}

		BufferManager.releaseBuffer(buffer);
		return true;
	}

	/**
	 * The native per-type counter is always raised. Only the per-tag handling differs: path start
	 * events clear the tag, and all others add to tag.pathState.skippedEvents.
	 */
	private static void incrementSkippedEvents0(int eventType, TraceTag tag) {
		incrementSkippedEvents(eventType);
		// If a path start event (types 38 and 39) was skipped, the tag of
		// the thread is cleared instead of counting the skipped event.
		if (eventType == 38
				|| eventType == 39) {
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance()
						.log(2,
								"Clearing tag of thread because the startPath event was skipped.");
			}
			tag.clearTag(false);
		} else {
			handleNativeSendEventResult(tag, false);
		}
	}

	/**
	 * Passes isSendSuccessful through unchanged, so callers can return it directly. A null tag, as
	 * with the JVM metric events, just skips the per-path count.
	 */
	private static boolean handleNativeSendEventResult(TraceTag tag,
			boolean isSendSuccessful) {
		if (!isSendSuccessful && tag != null)
			tag.pathState.skippedEvents++;
		return isSendSuccessful;
	}

	public static native void incrementSkippedEvents(int eventType);

	private native static boolean addInsertLinkEvent(int tagId, int tagHopCount);

	private native static boolean addInsertAsyncLinkEvent(int tagId,
			int tagHopCount);

	public native static boolean addEndPathEvent(int threadId, int serialNo);

	/**
	 * Unlike the instance method addInsertLinkEvent(TraceTag, int), this static variant records a
	 * failed native send on the tag.
	 */
	public static void addInsertLinkEvent(TraceTag tag) {
		handleNativeSendEventResult(tag,
				addInsertLinkEvent(tag.pathState.tagId,
						tag.pathState.tagHopCount));
	}

	public static void addInsertAsyncLinkEvent(TraceTag tag) {
		handleNativeSendEventResult(tag,
				addInsertAsyncLinkEvent(tag.pathState.tagId,
						tag.pathState.tagHopCount));
	}

	public void addInsertLinkEvent(TraceTag tag, int linkEventType) {
		// link event type 37 is the asynchronous link
		if (linkEventType == 37) {
			addInsertAsyncLinkEvent(tag.pathState.tagId,
					tag.pathState.tagHopCount);
			return;
		}

		// Any type other than 37 is sent as a synchronous link. The native result is not checked
		// here.
		addInsertLinkEvent(tag.pathState.tagId, tag.pathState.tagHopCount);
	}

	public void addStartRootPathEvent(TraceTag tag) {
		addEvent(startRootPathEventProvider, tag);
	}

	public void addStartPathEvent(TraceTag tag) {
		addEvent(startPathEventProvider, tag);
	}

	/**
	 * Example with a delay of 3: calls one to three are blocked and raise attempts to 1, 2 and 3.
	 * The fourth call sees 3 > 3 as false and sends. The memory pool and garbage collector events
	 * stay blocked until then as well.
	 */
	public static void addJvmMetricEvent() {
		initJvmEventSendingControlFlags();
		if (jvmEventSendingAllowed()) {
			((EventSender) Agent.getInstance().getEventSender())
					.addEvent(jvmMetricProvider, null);
		} else {
			incJvmSendAttempts();
		}
	}

	public static void addMemoryPoolEvent() {
		initJvmEventSendingControlFlags();
		if (jvmEventSendingAllowed()) {
			((EventSender) Agent.getInstance().getEventSender())
					.addEvent(memoryPoolProvider, null);
		}
	}

	public static void addGarbageCollectorDataPerCollectorEvent() {
		initJvmEventSendingControlFlags();
		if (jvmEventSendingAllowed()) {
			((EventSender) Agent.getInstance().getEventSender())
					.addEvent(garbageCollectorDataPerCollectorProvider, null);
		}
	}

	public static void addExtendedJmxMetricEvent() {
		initJvmEventSendingControlFlags();
		if (jvmEventSendingAllowed()) {
			// Fresh JMX measurements are captured and set on the shared provider before addEvent
			// writes it.
			JMXIntrospection.capture();
			extendedJmxMetricProvider.setList(JMXIntrospection
					.getMeasurements());
			((EventSender) Agent.getInstance().getEventSender())
					.addEvent(extendedJmxMetricProvider, null);
		}
	}

	public void addHeapEvent(int methodId, long tickCount, TraceTag tag,
			boolean isDeserialize, String allocClassName, String allocMethodName,
			String fileName, int lineNumber) {
		// The context is stored in tag.context, where the chosen provider reads it during init and
		// write.
		HeapAllocEventProvider.HeapContext.setContext(tag.context, methodId, tickCount, isDeserialize,
				allocClassName, allocMethodName, fileName, lineNumber);
		if (isDeserialize) {
			addEvent(heapDerserializeEventProvider, tag);
		} else {
			addEvent(heapAllocEventProvider, tag);
		}
	}

	public void addExceptionEvent(int methodId, long tickCount, TraceTag tag,
			String message, String throwableClass,
			StackTraceElement[] stackTraceElements, int stackTraceSize) {
		ExceptionEventProvider.ExceptionContext.setContext(tag.context, methodId, tickCount,
				message, throwableClass, stackTraceElements, stackTraceSize);
		addEvent(exceptionEventProvider, tag);
	}

	public void addLogEvent(int methodId, long tickCount, TraceTag tag,
			Object message, int level, String loggerName) {
		LogEventProvider.LogContext.setContext(tag.context, methodId, tickCount, message, level,
				loggerName);
		addEvent(logEventProvider, tag);
	}

	private native boolean addMethodEntryEventNative(int methodId,
			int serialNo, long tickCount, long cpuTime, int tagId,
			int tagHopCount);

	public boolean addMethodEntryEvent(int methodId, TraceTag tag,
			int serialNo, long tickCount, long cpuTime, boolean delayedEvent) {
		return addMethodEntryEvent(methodId, tag, serialNo, tickCount,
				cpuTime, delayedEvent, false);
	}

	public boolean addMethodEntryEvent(int methodId, TraceTag tag,
			int serialNo, long tickCount, long cpuTime, boolean delayedEvent,
			boolean proxyEvent) {
		// Fast path: the event is not delayed, the tag has no attachments, and the low byte of
		// captureCount is zero. For example, 0x100 takes this path and 0x101 does not. The event
		// then goes straight to native code with the tag's path id and hop count, bypassing
		// provider and buffer.
		if (!delayedEvent && !tag.hasAttachments() && (tag.methodState.captureCount&0xff) == 0) {
			return handleNativeSendEventResult(tag, addMethodEntryEventNative(
					methodId, serialNo, tickCount, cpuTime,
					tag.pathState.tagId, tag.pathState.tagHopCount));
		}

		// Unlike addMethodExitEvent, proxyEvent does not force this provider path; it only reaches
		// the context when another condition already did.
		MethodEntryEventProvider.MethodEntryContext.setContext(tag.context, methodId, serialNo,
				tickCount, cpuTime, delayedEvent, proxyEvent);
		return addEvent(methodEntryEventProvider, tag);
	}

	public void addMethodExceptionEvent(int eventSerialNo, long tickCount,
			long cpuTime, TraceTag tag, boolean delayedEvent) {
		addMethodExceptionEvent(eventSerialNo, tickCount, cpuTime, tag, delayedEvent, false);
	}

	public void addMethodExceptionEvent(int eventSerialNo, long tickCount,
			long cpuTime, TraceTag tag, boolean delayedEvent, boolean proxyEvent) {
		// Method exceptions reuse the exit context type but are written by
		// methodExceptionProvider, and they have no native fast path.
		MethodExitEventProvider.MethodExitContext.setContext(tag.context, eventSerialNo, tickCount, cpuTime,
				delayedEvent, proxyEvent);
		addEvent(methodExceptionProvider, tag);
	}

	private native boolean addMethodExitNative(int eventSerialNo, long tickCount,
			long cpuTime, int tagHopCount);

	public void addMethodExitEvent(int eventSerialNo, long tickCount, long cpuTime,
			TraceTag tag, boolean delayedEvent) {
		addMethodExitEvent(eventSerialNo, tickCount, cpuTime, tag, delayedEvent, false);
	}

	public void addMethodExitEvent(int eventSerialNo, long tickCount, long cpuTime,
			TraceTag tag, boolean delayedEvent, boolean proxyEvent) {
		// The same fast-path test as method entry, plus proxyEvent must be false. The native exit
		// call gets only the hop count, not the tag id.
		if (!delayedEvent && !proxyEvent && !tag.hasAttachments() && (tag.methodState.captureCount&0xff) == 0) {
			handleNativeSendEventResult(
					tag,
					addMethodExitNative(eventSerialNo, tickCount, cpuTime,
							tag.pathState.tagHopCount));
			return;
		}

		MethodExitEventProvider.MethodExitContext.setContext(tag.context, eventSerialNo, tickCount, cpuTime,
				delayedEvent, proxyEvent);
		addEvent(methodExitProvider, tag);
	}

	public void setOverheadCalibrationTime(long referenceCpuTime) {
		// Stored on the shared provider that addOverheadCalibrationEvent later writes.
		overheadCalibrationProvider.setReferenceCpuTime(referenceCpuTime);
	}

	public void addOverheadCalibrationEvent() {
		// Sent with a null tag, so a failure updates only the native per-type counter.
		addEvent(overheadCalibrationProvider, null);
	}

	public void addEndUserActionEvent(TraceTag tag, String queryString,
			String sessionCookie, String userAgent, String remoteIP,
			int latency, long timeStamp) {
		EndUserActionEventProvider.EndUserActionContext.setContext(tag.context, queryString, sessionCookie,
				userAgent, remoteIP, latency, timeStamp);
		addEvent(endUserActionEventProvider, tag);
	}

	/**
	 * Runs its body once per class load, since the flag is set first. If Agent.getInstance() is
	 * not an Agent (including null), the defaults false and 0 remain.
	 */
	private static void initJvmEventSendingControlFlags() {
		if (!jvmEventSendingControlFlagsSet) {
			jvmEventSendingControlFlagsSet = true;

			if (Agent.getInstance() instanceof Agent) {
				disableJvmMetrics = ((Agent) Agent.getInstance())
						.getBooleanSystemProperty("com.dynatrace.diagnostics.disablejvmmetrics");
			}
			if (disableJvmMetrics && Logger.getInstance().isLoggable(4)) {
				Logger.getInstance().log(4,
						"JVM metrics are disabled");
			}

			if (Agent.getInstance() instanceof Agent) {
				jvmMetricsDelay = ((Agent) Agent.getInstance())
						.getIntegerSystemProperty("com.dynatrace.diagnostics.delayjvmmetrics");
			}
			// The logged time is the delay times 10; for example, a value of 6 logs 60 seconds.
			if (jvmMetricsDelay != 0 && Logger.getInstance().isLoggable(4)) {
				Logger.getInstance()
						.log(4,
								"Capture start of JVM metrics is delayed for "
										+ (jvmMetricsDelay * 10) + " seconds.");
			}
		}
	}

	/**
	 * Allowed when metrics are not disabled and attempts have reached the delay. A delay of 0 or
	 * less allows sending from the first call.
	 */
	private static boolean jvmEventSendingAllowed() {
		if (disableJvmMetrics) {
			return false;
		} else {
			if (jvmMetricsDelay > jvmMetricSendAttempts) {
				return false;
			}
		}
		return true;
	}

	private static void incJvmSendAttempts() {
		jvmMetricSendAttempts++;
	}

	/**
	 * Returns an empty array, so the static initializer's permission check has nothing to check.
	 */
	public static Permission[] getPermissionsNeeded() {
		return new Permission[] {

		};
	}

}

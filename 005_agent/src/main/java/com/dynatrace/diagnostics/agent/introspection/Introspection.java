package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.AgentInterface;
import com.dynatrace.diagnostics.agent.AgentNative;
import com.dynatrace.diagnostics.agent.BootstrapAgent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.ThreadLocalTag;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.lang.reflect.Method;

/**
 * Hooks shared by all sensors: the thread's trace tag, the generic method entry sensor, argument
 * capture and the HTTP forwarding tag.
 */
public class Introspection {

	private static final Class[] ARGS_ONE_STRING = new Class[] { String.class };

	/**
	 * The trace tag of the current thread, created on first use; null while the agent is not
	 * running or the thread is already inside a sensor, so sensors never trace themselves.
	 */
	public static TraceTag checkTag() {
		if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)) {
			return null;
		}
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag.isIntrospecting()) {
			return null;
		}
		return tag;
	}

	/**
	 * Method entry sensor. A sensor whose bits in sensorBitMask are all off in the agent's
	 * capture bits, or a method whose rule id is on the capture blacklist, records nothing. On an
	 * untagged thread a method of an entry point sensor type, or one whose rule id is on the entry
	 * point whitelist, starts a new path that ends with the exit of serialNo. Then the entry event
	 * is sent and its tick count returned; 0 when nothing was recorded.
	 */
	public static long MethodEnter(TraceTag tag, int sensorId, long sensorBitMask, int methodId, short methodRuleId, int serialNo,
			short delegationGroupId) {
		if (tag == null || tag.isIntrospecting()) {
			return 0;
		}
		if (DebugFlags.debugIntrospectionJava) {
			Logger.getInstance().log(7, "MethodEnter sensor " + sensorId + ", method " + methodId + ", rule " + methodRuleId + ", serialNo " + serialNo);
		}
		AgentInterface agent = Agent.getInstance();
		if ((agent.getCaptureBitSet() & sensorBitMask) == 0 || agent.matchesMethodCaptureBlackList(methodRuleId)) {
			return 0;
		}
		if (!tag.isTag() && agent.isCaptureAndLicenseOk()
				&& ((agent.getEntryPointBitSet() & sensorBitMask) != 0 || agent.matchesMethodEntryPointWhiteList(methodRuleId))) {
			agent.checkBlockNewExecPath(tag);
			tag.setTag(true);
			tag.methodState.entrySerialNo = serialNo;
		}
		if (!tag.beginMethodEnterIntrospection()) {
			return 0;
		}
		try {
			tag.setDelegationGroupId(delegationGroupId);
			long tickCount = AgentNative.getInstance().tickCount();
			long cpuTime = agent.isCaptureCPUTimes() ? agent.lazyGetCurrentThreadCpuTime(tag, tickCount) : 0;
			tag.enter();
			agent.getEventSender().addMethodEntryEvent(methodId, tag, serialNo, tickCount, cpuTime, false);
			return tickCount;
		} finally {
			tag.endIntrospection();
		}
	}

	/**
	 * Captures the object's text as the next argument of the tag's current method (type 9, a
	 * string cut to the string capture length when written); ignored when the argument slots are
	 * full.
	 */
	public static void captureObject(Object object, TraceTag tag) {
		if (tag == null || object == null) {
			return;
		}
		TraceTag.MethodState state = tag.methodState;
		int argCount = state.captureCount & 0xFF;
		int objectCount = (state.captureCount >> 24) & 0xFF;
		if (argCount >= state.captureTypes.length || objectCount >= state.objectValues.length) {
			return;
		}
		state.captureObject(object, (byte) 9);
	}

	/**
	 * The forwarding tag in the request's tag header, or null when it has none or the request has
	 * no getHeader(String).
	 */
	public static String getHTTPForwardingTagFromHTTPRequest(Object request) {
		if (request == null) {
			return null;
		}
		try {
			Method m = request.getClass().getMethod("getHeader", ARGS_ONE_STRING);
			Object value = m.invoke(request, new Object[] { Agent.TAGHEADER });
			return value == null ? null : value.toString();
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, "getHTTPForwardingTagFromHTTPRequest: " + ExceptionHelper.getMessage(e));
			}
			return null;
		}
	}

	/**
	 * Continues the path named by a forwarding tag ("FW;...") on this thread: the tag's values
	 * become the previous tag and a new tag id is taken.
	 */
	public static void setHTTPForwardingTag(String httpTag, TraceTag tag) {
		if (httpTag == null || tag == null) {
			return;
		}
		tag.readAndSetFromString(httpTag);
	}
}

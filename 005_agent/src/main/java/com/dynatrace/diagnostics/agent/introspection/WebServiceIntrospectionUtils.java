package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.AgentInterface;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

/**
 * Steps shared by the web service hooks: getting the thread's tag, recording endpoint and
 * operation, sending the link to the called service and finishing. The boolean of the getters and
 * of finalizeTraceTag says whether the hook runs inside beginIntrospection/endIntrospection.
 */
public class WebServiceIntrospectionUtils {

	private static final boolean debug = DebugFlags.debugWebserviceIntrospectionJava;

	/**
	 * Link event type of a synchronous call.
	 */
	private static final int SYNC_LINK_EVENT = 36;

	private static volatile boolean captureBytesEnabled = false;

	public static void setCaptureBytesEnabled(boolean enabled) {
		captureBytesEnabled = enabled;
	}

	/**
	 * Web service capture is on and licensed.
	 */
	public static boolean webserviceCaptureEnabled() {
		AgentInterface agent = Agent.getInstance();
		return agent.isCaptureAndLicenseOk() && agent.isCaptureWebservice();
	}

	/**
	 * The thread's tag for a hook that may start a path: an untagged thread starts one when web
	 * services are entry points, ending with the exit of serialNo. Null when the thread is not
	 * (or no longer) on a path or web service capture is off.
	 */
	public static TraceTag getEntryPointTag(int serialNo, String hookName, boolean introspect) {
		if (debug) Logger.getInstance().log(7, hookName);
		TraceTag tag = Introspection.checkTag();
		if (tag == null || !webserviceCaptureEnabled()) {
			return null;
		}
		if (!tag.isTag() && Agent.getInstance().isEntryPointWebservice()) {
			Agent.getInstance().checkBlockNewExecPath(tag);
			tag.setTag(true);
			tag.methodState.entrySerialNo = serialNo;
		}
		return begin(tag, introspect);
	}

	public static TraceTag getEntryPointTag(String hookName, boolean introspect) {
		return getEntryPointTag(-1, hookName, introspect);
	}

	/**
	 * The thread's tag when it is on a path and web service capture is on, else null.
	 */
	public static TraceTag getCheckedTraceTag(int serialNo, String hookName, boolean introspect) {
		return getCheckedTraceTag(hookName, introspect);
	}

	public static TraceTag getCheckedTraceTag(String hookName, boolean introspect) {
		if (debug) Logger.getInstance().log(7, hookName);
		TraceTag tag = Introspection.checkTag();
		if (tag == null || !webserviceCaptureEnabled()) {
			return null;
		}
		return begin(tag, introspect);
	}

	private static TraceTag begin(TraceTag tag, boolean introspect) {
		if (!tag.isTag()) {
			return null;
		}
		if (introspect) {
			tag.beginIntrospection();
		}
		return tag;
	}

	public static void finalizeTraceTag(TraceTag tag, String hookName, boolean introspect) {
		if (introspect) {
			tag.endIntrospection();
		}
		if (debug) Logger.getInstance().log(7, hookName);
	}

	public static void setWebServiceEndPointName(TraceTag tag, String endPointName, int serialNo) {
		setWebServiceEndPointName(tag, endPointName);
	}

	public static void setWebServiceEndPointName(TraceTag tag, String endPointName) {
		tag.getWebServiceState().webserviceEndpoint = endPointName;
	}

	/**
	 * Records the operation as "name(type, type, ...)": the types of the parameter values, or
	 * the names when the parameters are classes; the bare name without parameters.
	 */
	public static void setWebServiceOperationName(TraceTag tag, String operationName, Object parameters) {
		if (!(parameters instanceof Object[])) {
			tag.getWebServiceState().webserviceOperationName = operationName;
			return;
		}
		Object[] params = (Object[]) parameters;
		StringBuffer buf = new StringBuffer().append(operationName).append('(');
		for (int i = 0; i < params.length; i++) {
			if (i > 0) buf.append(", ");
			Object p = params[i];
			buf.append(p == null ? "null" : p instanceof Class ? ((Class) p).getName() : p.getClass().getName());
		}
		tag.getWebServiceState().webserviceOperationName = buf.append(')').toString();
	}

	/**
	 * Sends the synchronous link from this path to the called service.
	 */
	public static void sendLinkEvent(TraceTag tag, String hookName) {
		if (debug) Logger.getInstance().log(7, "sendLinkEvent " + hookName);
		Agent.getInstance().getEventSender().addInsertLinkEvent(tag, SYNC_LINK_EVENT);
	}

	public static void startSocketCapture(int serialNo, String hookName) {
		if (debug) Logger.getInstance().log(7, hookName);
		if (captureBytesEnabled) {
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}
}

package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.ThreadLocalTag;
import com.dynatrace.diagnostics.agent.TraceTag;

/**
 * Hooks for the RMI introspection.
 */
public class RMIIntrospection {

	// debug flag
	public final static boolean debug = DebugFlags.debugRMIIntrospectionJava;

	/**
	 * Client side. Hook method for the method that is called when the client
	 * method start to send the request and is blocked.
	 */
	public static void stubEnter(int serialNo) {
		if (serialNo < 0) {
			return;
		}
		if (!mayCapture()) {
			return;
		}
		// in any case, we have to have a tag here; checking is done if stub
		// exit is called
		TraceTag trace = Introspection.checkTag();
		if (trace == null) {
			return;
		}

		checkForEntryPoint(trace);

		// Only the outermost stub call is captured. While captureRMIClient is set, nested
		// stubEnter calls leave the recorded serial number alone.
		if (!trace.getRmiState().captureRMIClient) {
			if (debug) {
				Logger.getInstance().log(
						7,
						"rmi: stub enter (serialNo: "
								+ serialNo
								+ ", tagId: "
								+ trace.pathState.tagId
								+ ", hop: "
								+ trace.pathState.tagHopCount
								+ ")");
			}
			// clear client attachment
			trace.getRmiState().initClientSerializationValues();
			SocketIntrospection.startSocketCapture(serialNo);
			// These fields are set after the clear, so they keep their values whatever the clear
			// resets.
			trace.getRmiState().isRMIClient = true;
			trace.getRmiState().rmiClientSerialNo = serialNo;
			trace.getRmiState().captureRMIClient = true;
		}
	}

	/**
	 * Client side. Hook method for the method that is called when the client
	 * received the reply and method exits.
	 */
	public static void stubExit(int serialNo) {
		if (serialNo < 0) {
			return;
		}
		if (!mayCapture()) {
			return;
		}
		// in any case, we have to have a tag here; checking is done if stub
		// exit is called
		TraceTag trace = Introspection.checkTag();
		if (trace == null) {
			return;
		}
		// The capture is closed only by the matching stubEnter. A nested stub call with a
		// different serial number leaves the state as it is.
		if (trace.getRmiState().captureRMIClient
				&& serialNo == trace.getRmiState().rmiClientSerialNo
				&& trace.getRmiState().isRMIClient) {
			// the serial no matches and we come NOT from a local rmi => the
			// stub call has finished properly.
			if (debug) {
				Logger.getInstance().log(
						7,
						"rmi: stub exit  (serialNo: "
								+ serialNo
								+ ", tagId: "
								+ trace.pathState.tagId
								+ ", hop: "
								+ trace.pathState.tagHopCount
								+ ")");
			}
			trace.getRmiState().captureRMIClient = false;
			trace.addAttachment(4);
		} else if (!trace.getRmiState().captureRMIClient) {
			// otherwise we're a local rmi call and we have cleared the client
			// states
			if (debug) {
				Logger.getInstance().log(
						7,
						"rmi: stub exit - we're a local rmi call  (serialNo: "
								+ serialNo
								+ ", tagId: "
								+ trace.pathState.tagId
								+ ", hop: "
								+ trace.pathState.tagHopCount
								+ ")");
			}
			trace.getRmiState().rmiClientSerialNo = -1;
		}
	}

	/**
	 * Server side. Hook method for the method that is called when the
	 * dispatcher starts to handle the request and then calls the
	 * implementation.
	 */
	public static void dispatchEnter(int serialNo) {
		if (serialNo < 0) {
			return;
		}
		// The no-argument variant has no serial number check, so negative numbers are filtered
		// only here.
		dispatchEnter();
	}

	/**
	 * Server side. Hook method for the method that is called when the
	 * dispatcher started to handle the request and then calls the
	 * implementation.
	 */
	public static void dispatchEnter() {
		if (!mayCapture()) {
			return;
		}
		// checking the tag is done in dispatchExit
		TraceTag trace = Introspection.checkTag();
		if (trace == null) {
			return;
		}
		if (!trace.getRmiState().captureRMIServer) {
			// if there is no other dispatchEnter in the current exec path up to
			// now.
			if (debug) {
				Logger.getInstance().log(
						7,
						"rmi: dispatch enter  (tagId: "
								+ trace.pathState.tagId + ", hop: "
								+ trace.pathState.tagHopCount + ")");
			}
			trace.getRmiState().initServerSerializationValues();
			trace.getRmiState().captureRMIServer = true;
			// in dispatch exit it is irrelevant whether we come from a nested
			// exec path or
			// not
			trace.getRmiState().rmiServerSerialNo = -1;
			trace.getRmiState().rmiImplClassName = null;
			trace.getRmiState().rmiImplMethodName = null;
			trace.getRmiState().rmiFinalImplReached = false;
		} else {
			// there was a previous dispatchEnter in the current exec path, we
			// have a nested exec path
			// we just keep the parameter values which were gathered during the
			// previous dispatchEnter
			if (debug) {
				Logger.getInstance().log(
						7,
						"rmi: dispatch enter - nested  (tagId: "
								+ trace.pathState.tagId + ", hop: "
								+ trace.pathState.tagHopCount + ")");
			}
		}
		// set event send mode for server exit state [prevent event sending]
		trace.methodState.eventSendMode = 0;
	}

	/**
	 * Server side. Hook method for the method that is called when the
	 * dispatcher finished the request handling.
	 */
	public static void dispatchExit(int serialNo) {
		if (serialNo < 0) {
			return;
		}
		dispatchExit();
	}

	/**
	 * Server side. Hook method for the method that is called when the
	 * dispatcher finished handling the request.
	 */
	public static void dispatchExit() {
		if (!mayCapture()) {
			return;
		}
		// in any case, we have to have a tag here. checking is done in
		// dispatchEnter.
		TraceTag trace = Introspection.checkTag();
		if (trace == null) {
			return;
		}
		// Reset on every exit. It is raised to 2 only on the outer exit that saw an implementation
		// call.
		trace.methodState.eventSendMode = 0;
		if (trace.getRmiState().captureRMIServer) {
			// we are capturing and we can check, if we have processed the last
			// (outer)
			// dispatchExit (this is only the case if the serial no has been
			// set)
			trace.getRmiState().captureRMIServer = false;
			// If it is still -1, no implEnter matched during this dispatch, so nothing is
			// attached.
			if (trace.getRmiState().rmiServerSerialNo != -1) {
				// we have processed the last dispatchExit
				if (debug) {
					Logger.getInstance().log(
							7,
							"rmi: dispatch exit  (hop: "
									+ trace.pathState.tagHopCount + ")");
				}
				trace.getRmiState().rmiServerSerialNo = -1;
				trace.addAttachment(4);
				trace.methodState.eventSendMode = 2;
			} else {
				if (debug) {
					Logger.getInstance().log(
							7,
							"rmi: dispatch exit, but event send prohibit  (tagId: "
									+ trace.pathState.tagId + ", hop: "
									+ trace.pathState.tagHopCount + ")");
				}
				// reset capturing state and do not attach anything to the
				// (serialized) tag. this is the case if we are a in a nested
				// exec path.
			}

		}
	}

	/**
	 * [Weblogic] The Stub.forward method used by WebLogic is called (by the
	 * main exec path of the application) at the end. If captureRMIClient
	 * (captureRMIServer) has been set to true (this happens in
	 * stubEnter/dispatchEnter), these flags would never be set to false
	 * (in stubExit/implExit).
	 * Since it is no guarantee that some server received a request for an
	 * RMI call, we clear the stub (client) portion here.
	 */
	public static void clearClient() {
		if (!mayCapture()) {
			return;
		}
		TraceTag trace = Introspection.checkTag();
		if (trace == null) {
			return;
		}
		// Nothing is cleared when no client capture is open.
		if (trace.getRmiState().captureRMIClient) {
			if (debug) {
				Logger.getInstance().log(
						7,
						"rmi: weblogic - we're a local rmi call, we clear the client!");
			}
			trace.getRmiState().initClientSerializationValues();
		}
	}

	/**
	 * Server side. Hook method for the method that is called when the final
	 * implementation is going to be called.
	 */
	public static void implEnter(int serialNo) {
		if (serialNo < 0) {
			return;
		}
		if (!mayCapture()) {
			return;
		}
		// in any case, we have to have a tag here; checking is done in
		// implExit.
		TraceTag trace = Introspection.checkTag();
		if (trace == null) {
			return;
		}

		checkForEntryPoint(trace);

		// rmiServerSerialNo is -1 from dispatchEnter until the first implEnter. Only that first
		// implementation call is recorded, and its number is what implExit0 and dispatchExit test.
		if (trace.getRmiState().captureRMIServer
				&& trace.getRmiState().rmiServerSerialNo == -1) {
			// we are capturing and the serial no is not set yet, so we take
			// only the first impl enter which is reached.
			if (debug) {
				Logger.getInstance().log(
						7,
						"rmi: implementation enter  (serialNo: " + serialNo
								+ ", tagId: " + trace.pathState.tagId
								+ ", hop: " + trace.pathState.tagHopCount
								+ ")");
			}
			trace.getRmiState().rmiServerSerialNo = serialNo;
			trace.getRmiState().isRMIServer = true;
		} else if (trace.getRmiState().captureRMIServer) {
			// [Weblogic] a further impl enter while the server serial no is
			// already set: we're a local rmi call, so we reset the client
			// values such that local rmi calls are not processed falsely.
			if (debug) {
				Logger
						.getInstance()
						.log(
								7,
								"rmi: implementation - we're a local rmi call, we clear the client too!  (serialNo: "
										+ serialNo
										+ ", tagId: "
										+ trace.pathState.tagId
										+ ", hop: "
										+ trace.pathState.tagHopCount + ")");
			}
			trace.getRmiState().initClientSerializationValues(); // clear
			// client data
			// just in case
			return;
		}

	}

	/**
	 * Server side. Hook method for the method that is called after the final
	 * implementation finished.
	 */
	public static void implExit(int serialNo) {
		// The result is dropped. Callers that need to know whether the exit event is sent use
		// implExit0.
		implExit0(serialNo);
	}

	/**
	 * Server side. Hook method for the method that is called after the final
	 * implementation finished.
	 * 
	 * @return <code>true</code> if the implExit event will be sent
	 */
	public static boolean implExit0(int serialNo) {
		if (serialNo < 0) {
			return false;
		}
		if (!mayCapture()) {
			return false;
		}
		// checking is done in the implEnter.
		TraceTag trace = Introspection.checkTag();
		if (trace == null) {
			return false;
		}
		// The serial number is not reset here. dispatchExit resets it after using it to decide on
		// the attachment.
		if (trace.getRmiState().captureRMIServer
				&& serialNo == trace.getRmiState().rmiServerSerialNo) {
			// we reached the final impl exit, we should catch the exit event
			if (debug) {
				Logger.getInstance().log(
						7,
						"rmi: implementation exit  (serialNo: " + serialNo
								+ ", tagId: " + trace.pathState.tagId
								+ ", hop: " + trace.pathState.tagHopCount
								+ ")");
			}
			// This is the only path that returns true.
			trace.methodState.eventSendMode = 4;
			return true;
		}
		return false;
	}

	/**
	 * sets the wire protocol type.
	 * @param wireProtocolType
	 */
	public static void setWireProtocolType(byte wireProtocolType) {
		if (!mayCapture()) {
			return;
		}
		// Unlike the other hooks, this one creates a tag if none exists, so no null check follows.
		TraceTag trace = ThreadLocalTag.getOrCreateTraceTag();
		trace.getRmiState().rmiWireProtocolType = wireProtocolType;
		if (debug) {
			Logger.getInstance().log(7,
					"rmi: wire protocol type is " + wireProtocolType);
		}
	}

	/**
	 * @return true, if RMI capturing is enabled
	 */
	public static boolean mayCapture() {
		// Both the RMI setting and the general capture/license check must pass.
		return Agent.getInstance().isCaptureRmi()
				&& Agent.getInstance().isCaptureAndLicenseOk();
	}

	/**
	 * This checks if we have a new entry point for our PurePath.
	 * 
	 * @param trace
	 *            the active trace tag
	 */
	public static void checkForEntryPoint(final TraceTag trace) {
		if (!Agent.getInstance().isEntryPointRmi()
				|| !Agent.getInstance().isCaptureAndLicenseOk()) {
			return;
		}
		// A trace that is already a tag is left unchanged, so each path gets at most one entry
		// point.
		if (trace.isTag()) {
			return;
		}
		// Runs before setTag, while the trace is not yet marked as a tag.
		Agent.getInstance().checkBlockNewExecPath(trace);
		trace.setTag(true);
	}
}

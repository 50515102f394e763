/*
 * Client-side CORBA interceptor that attaches the current thread's trace tag to each outgoing
 * request. send_request returns early unless the agent is running, RMI tagging capture and the
 * license allow it, and a thread tag exists. It then records an insert-link event for the call and
 * passes the tag to send. send serializes the tag into a byte array and adds it to the request
 * under service context id 1234, the id RMIIIOPServerInterceptor reads back. The reply and poll
 * hooks do nothing.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.BootstrapAgent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import org.omg.CORBA.LocalObject;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;

public class RMIIIOPClientInterceptor extends LocalObject implements ClientRequestInterceptor {

	private static final long serialVersionUID = 3904957573210715442L;

	private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

	public RMIIIOPClientInterceptor() {}

	@Override
	public String name() {
		return "Interceptor";
	}

	@Override
	public void destroy() {}


	@Override
	public void send_request(ClientRequestInfo ri)	{
		if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)) {
			return;
		}

		// Both the RMI tagging setting and the general capture/license state must be on.
		if (!mayCapture()) {
			return;
		}

		if (ri == null) {
			return;
		}

		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}
		try {
			// The finally block calls endIntrospection on every exit path, including this early
			// return.
			if (!tag.beginIntrospection()) {
				return;
			}

			// The link event is recorded only when beginSingleEventIntrospection allows it. The
			// tag is sent either way.
			if(tag.beginSingleEventIntrospection()) {
				tag.enter();
				// Bit 4 set in modePathBlocked suppresses the event. For example, 5 (binary 101)
				// has it and 3 (binary 011) does not.
				if ((tag.pathState.modePathBlocked & 4) != 4) {
					if(debugPathCorrelation) {
						Logger.getInstance().log(7, "INSERT LINK - RMIIIOPClientInterceptor - send_request (agentId:" + tag.pathState.agentId +
							", tagId:" + tag.pathState.tagId + ", hopCount:" + tag.pathState.tagHopCount + ")");
					}
					EventSender.addInsertLinkEvent(tag);
				}
			}

			try {
				// Failures are logged at level 6 and swallowed, so the remote call proceeds
				// untagged instead of failing.
				send(ri, tag);
			}	catch (Throwable t) {
				if(Logger.getInstance().isLoggable(6)) {
					Logger.getInstance().log(6, "Unable to send_request: " + ExceptionHelper.getMessage(t));
				}
			}
		} finally {
			tag.endIntrospection();
		}
	}

	@Override
	public void send_poll(ClientRequestInfo ri) {}
	@Override
	public void receive_reply(ClientRequestInfo ri) {}
	@Override
	public void receive_exception(ClientRequestInfo ri) {}
	@Override
	public void receive_other(ClientRequestInfo ri) {}


	private void send(ClientRequestInfo ri, TraceTag tag) {
		try {
			// write tag (24 bytes)
			byte[] contextData = new byte[TraceTag.TRACETAG_SIZE];
			tag.getTraceTag(contextData);

			// Service context with ID 1234, that has a byte array as data
			ServiceContext sc = new ServiceContext(1234, contextData);

			// Add the service context and tag
			ri.add_request_service_context(sc, false);
		}	catch (Exception e) {
			// A short message is logged at level 5, and the full stack trace only at level 2.
			if(Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, " send: " + ExceptionHelper.getMessage(e));
			}
			if(Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		}
	}

	private static boolean mayCapture() {
		return Agent.getInstance().isCaptureRMITagging() && Agent.getInstance().isCaptureAndLicenseOk();
	}
}

package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.BootstrapAgent;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * Reads the tag in receive_request_service_contexts and clears isRmiServerInfoSet on every
 * outgoing outcome: reply, exception or other.
 */
public class RMIIIOPServerInterceptor extends LocalObject implements ServerRequestInterceptor {

	private static final long serialVersionUID = 3904957573210715442L;

    public RMIIIOPServerInterceptor() {}

	@Override
	public String name() {
		return "Interceptor";
	}

	@Override
	public void destroy() {}

	@Override
	public void receive_request(ServerRequestInfo ri) {}

	@Override
	public void send_exception(ServerRequestInfo ri) {
		resetIsServerInfoSet();
	}

	@Override
	public void send_other(ServerRequestInfo ri) {
		resetIsServerInfoSet();
	}

	@Override
	public void send_reply(ServerRequestInfo ri) {
		resetIsServerInfoSet();
	}

	@Override
	public void receive_request_service_contexts(ServerRequestInfo ri)	{

		if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)) {
			return;
		}

		if (!mayCapture()) {
			return;
		}

		if (ri == null) {
			return;
		}

		// The request context is parsed before the thread tag is fetched, so a request without the
		// context returns without touching the thread.
		TraceTag forwardTag = receive(ri);
		if (forwardTag == null) {
			// The request doesn't contain the tag or it cannot be retrieved
   			return;
   		}

        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        try {
			if (!tag.beginIntrospection()) {
				return;
			}
            // in case we are the last server: Don't take over our own tag
            if ((forwardTag.pathState.agentId == tag.pathState.agentId) && (forwardTag.pathState.tagId == tag.pathState.tagId)) {
                return;
            }

            // A context that parsed but holds no tag is ignored.
            if (!forwardTag.isTag()) {
            	return;
            }

            // isRmiServerInfoSet becomes true only after a remote tag is taken over. The send_*
            // hooks reset it.
            tag.readRemoteTag(forwardTag);
            tag.getRmiState().isRmiServerInfoSet = true;
        } finally {
            tag.endIntrospection();
        }
}

	private TraceTag receive(ServerRequestInfo ri) {

		TraceTag tag = null;
		try {
			// Extract the service context carrying the tag
			ServiceContext sc = ri.get_request_service_context(1234);

			// A TraceTag is created only once the context exists. If setTraceTag throws, that
			// object is still returned, and the caller's isTag check decides whether it is used.
			tag = new TraceTag();
			tag.setTraceTag(sc.context_data);
		} catch (BAD_PARAM bp) {
			// BAD_PARAM is thrown when the service context id is not
			// present in the request, so we fall through and return null.
		} catch (Exception e) {
			if(Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, " receive: " + ExceptionHelper.getMessage(e));
			}
			if(Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		}
		return tag;
	}

	/**
	 * Mark RMI server info as not set once the reply, exception or other outcome is sent
	 */
	private void resetIsServerInfoSet() {
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        // This runs without beginIntrospection and resets the flag even when no remote tag was
        // read.
        tag.getRmiState().isRmiServerInfoSet = false;
	}

	private static boolean mayCapture() {
		return Agent.getInstance().isCaptureRMITagging() && Agent.getInstance().isCaptureAndLicenseOk();
	}
}

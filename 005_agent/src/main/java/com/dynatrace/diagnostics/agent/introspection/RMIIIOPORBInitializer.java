/*
 * ORB initializer that, once the ORB is set up, registers the RMI-IIOP tagging interceptors: one
 * server-side and one client-side. pre_init does nothing.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;

import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;

public class RMIIIOPORBInitializer extends LocalObject implements ORBInitializer {

	private static final long serialVersionUID = 3904957573210715442L;

	public RMIIIOPORBInitializer() {}

	@Override
    public void pre_init(ORBInitInfo info) {
		// Here is a good place to register a Codec for your type of contextData
	}

	@Override
	public void post_init(ORBInitInfo info) {
		try {
			// Registration errors are logged, not rethrown, so ORB startup continues. If the
			// server registration throws, the client interceptor is not added.
			info.add_server_request_interceptor(new RMIIIOPServerInterceptor());
			info.add_client_request_interceptor(new RMIIIOPClientInterceptor());
		}	catch (Exception e) {
			if(Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, " post_init: " + ExceptionHelper.getMessage(e));
			}
			if(Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		}
	}
}

/*
 * Abstract no-op implementation of ServiceListener, so a subclass overrides only the stages it
 * cares about.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

public abstract class ServiceListenerAdapter implements ServiceListener {

	@Override
	public void notifyPreRequest(Connection connection, Service service) {
		// empty implementation
	}

	/**
	 * Does nothing and never throws, although the signature allows an IOException.
	 */
	@Override
	public void notifyRequest(Connection connection, SessionRequestDetails sessionRequestDetails, Service service) throws IOException {
		// empty implementation
	}

	@Override
	public void notifyPostRequest(Connection connection, Service service) {
		// empty implementation
	}

}

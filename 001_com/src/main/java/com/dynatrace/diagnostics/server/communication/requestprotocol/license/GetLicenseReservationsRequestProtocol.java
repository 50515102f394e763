/*
 * Fetches the license reservation configuration under request code 405, sending no request
 * payload. The server writes the LicenseReservationConfig through the emitter's stateful-object
 * path. The client creates an empty config and restores its state from the memento the resolver
 * reads.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.global.configuration.LicenseReservationConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Get License Reservations request protocol.
 */
public class GetLicenseReservationsRequestProtocol implements ClientServerRequestProtocol<Void, LicenseReservationConfig> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRequestCode() {
		return 405;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeRequest(final Void request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ProgressInfoInterface progress) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Void readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress,
			final ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeResponse(final LicenseReservationConfig response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ClientServerRequestHandlerContext context) throws IOException {
		// The config's fields are not laid out in this class; readResponse must consume the same
		// data as a memento to keep the stream aligned.
		emitter.emitStatefulObject(dataOutput, response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LicenseReservationConfig readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress)
			throws IOException {
		// A new empty config receives the state that resolveMemento reads. That read must consume
		// exactly what emitStatefulObject wrote.
		final LicenseReservationConfig config = new LicenseReservationConfig();
		config.restoreState(resolver.resolveMemento(dataInput));
		return config;
	}

}

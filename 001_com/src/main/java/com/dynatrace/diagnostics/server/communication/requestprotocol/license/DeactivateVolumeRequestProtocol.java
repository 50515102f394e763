/*
 * Sends a force flag plus an optional collection of UUIDs from client to server and returns a
 * LicenseResult, under request code 1555. writeRequest and readRequest mirror each other: a
 * boolean, then an int count, then that many UUIDs. A count of -1 stands for a null collection.
 * The result is serialized through the emitter's and resolver's LicenseResult handlers.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class DeactivateVolumeRequestProtocol implements ClientServerRequestProtocol<Tuple<Boolean, Collection<UUID>>, LicenseResult> {

	@Override
	public int getRequestCode() {
		return 1555;
	}

	/**
	 * Read request
	 */
	@Override
	public Tuple<Boolean, Collection<UUID>> readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver,
			final ProgressInfoInterface progress, final ClientServerRequestHandlerContext context) throws IOException {
		final boolean forceFlag = dataInput.readBoolean();
		final int size = dataInput.readInt();
		final Collection<UUID> technologies;
		// Any negative count reads as null, so the -1 written for a null collection comes back as
		// null, while 0 yields an empty list; a count of 2 reads exactly two UUIDs.
		if (size >= 0) {
			technologies = new ArrayList<>();
			for (int b = 0; b < size; ++b) {
				// UUIDs are added in wire order, so the list keeps the sender's iteration order.
				technologies.add(resolver.resolveUUID(dataInput));
			}
		} else {
			technologies = null;
		}
		return new Tuple<>(forceFlag, technologies);
	}

	@Override
	public void writeResponse(final LicenseResult response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitLicenseResult(dataOutput, response);
	}

	@Override
	public LicenseResult readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveLicenseResult(dataInput);
	}

	@Override
	public void writeRequest(final Tuple<Boolean, Collection<UUID>> request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ProgressInfoInterface progress) throws IOException {
		final Boolean forceFlag = request.getValue1();
		final Collection<UUID> technologies = request.getValue2();
		// The Boolean is unboxed here, so the tuple's first value must be set or a
		// NullPointerException is thrown.
		dataOutput.writeBoolean(forceFlag);
		if (technologies == null) {
			dataOutput.writeInt(-1);
		} else {
			dataOutput.writeInt(technologies.size());
			for (UUID id : technologies) {
				emitter.emitUUID(dataOutput, id);
			}
		}
	}

}

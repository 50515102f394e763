/*
 * Carries a LicenseReservationConfig under request code 406 and answers with a WriteConfigResult.
 * The request is emitted as a stateful object. The receiving side rebuilds it by restoring a fresh
 * config from the memento the resolver reads. The response is a single int, the result's id. Each
 * write method must produce exactly what its matching read method consumes, so both halves of a
 * pair have to change together.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.global.configuration.LicenseReservationConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.WriteConfigResult;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class SetLicenseReservationsRequestProtocol implements ClientServerRequestProtocol<LicenseReservationConfig, WriteConfigResult> {

    @Override
    public int getRequestCode() {
        return 406;
    }

    @Override
    public void writeRequest(LicenseReservationConfig request, DataOutputInterface output, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
        // The whole config goes out as a stateful object, but readRequest below reads it back as a
        // memento rather than as a stateful object.
        emitter.emitStatefulObject(output, request);
    }

    @Override
    public LicenseReservationConfig readRequest(DataInputInterface input, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext handlerContext) throws IOException {
        // A new, empty config is built first and then given the decoded state through
        // restoreState, so the returned object holds the state read from the stream.
        LicenseReservationConfig config = new LicenseReservationConfig();
        config.restoreState(resolver.resolveMemento(input));
        return config;
    }

    @Override
    public void writeResponse(WriteConfigResult response, DataOutputInterface output, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext handlerContext) throws IOException {
        // The response is only the result's int id. readResponse turns it back into a result with
        // WriteConfigResult.byId, so any id written here must be one that byId knows.
        output.writeInt(response.id());
    }

    @Override
    public WriteConfigResult readResponse(DataInputInterface input, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
        return WriteConfigResult.byId(input.readInt());
    }

}

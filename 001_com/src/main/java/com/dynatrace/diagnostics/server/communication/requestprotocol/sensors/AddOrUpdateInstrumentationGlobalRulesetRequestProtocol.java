/*
 * Carries one Sensor from client to server and a Boolean back. The client's writeRequest hands the
 * sensor to the emitter, and the server's readRequest rebuilds it through the resolver. The
 * server's answer goes out through writeResponse as one boolean and is read back by readResponse.
 * Each write method and its read counterpart must stay in step, because the stream holds no field
 * markers.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sensors;

import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class AddOrUpdateInstrumentationGlobalRulesetRequestProtocol implements ClientServerRequestProtocol<Sensor, Boolean> {
    @Override
    public int getRequestCode() {
        // Code identifying this protocol; the sibling protocols in this package return 411 through
        // 415, so the six codes are distinct.
        return 416;
    }
    @Override
    public void writeRequest(Sensor request, DataOutputInterface dest, ClientServerEmitterInterface clientServerEmitter, ProgressInfoInterface progress) throws IOException {
        clientServerEmitter.emitSensor(dest, request);
    }
    @Override
    public Sensor readRequest(DataInputInterface source, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
        return clientServerResolver.resolveSensor(source);
    }
    @Override
    public void writeResponse(Boolean response, DataOutputInterface dest, ClientServerEmitterInterface clientServerEmitter, ClientServerRequestHandlerContext context) throws IOException {
        // Unboxes the Boolean, so a null response throws NullPointerException before anything is
        // written.
        dest.writeBoolean(response);
    }
    @Override
    public Boolean readResponse(DataInputInterface source, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progress) throws IOException {
        return source.readBoolean();
    }
}

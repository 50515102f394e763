/*
 * Sends a single string and returns a Boolean answer. The string goes out through the emitter's
 * emitString and is rebuilt on the other side by resolveString. The answer is written and read as
 * one raw boolean, so the client and server halves must use the same order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sensors;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class DeleteSensorTypeRequestProtocol implements ClientServerRequestProtocol<String, Boolean> {
    @Override
    public int getRequestCode() {
        return 414;
    }
    @Override
    public void writeRequest(String request, DataOutputInterface dest, ClientServerEmitterInterface clientServerEmitter, ProgressInfoInterface progress) throws IOException {
        // The string's encoding is left to the emitter; readRequest must read it with the matching
        // resolver call.
        clientServerEmitter.emitString(dest, request);
    }
    @Override
    public String readRequest(DataInputInterface source, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
        return clientServerResolver.resolveString(source);
    }
    @Override
    public void writeResponse(Boolean response, DataOutputInterface dest, ClientServerEmitterInterface clientServerEmitter, ClientServerRequestHandlerContext context) throws IOException {
        // A null response throws NullPointerException when unboxed for writeBoolean.
        dest.writeBoolean(response);
    }
    @Override
    public Boolean readResponse(DataInputInterface source, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progress) throws IOException {
        return source.readBoolean();
    }
}

/*
 * Describes an embedded-collector start request that carries no payload. writeRequest emits
 * nothing and readRequest consumes nothing, returning null as the Void value. Only the response
 * travels on the wire, as a single boolean.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class StartEmbeddedCollectorRequestProtocol implements ClientServerRequestProtocol<Void, Boolean>  {

    @Override
    public int getRequestCode() {
        // Request code 153, which sender and receiver must share.
        return 153;
    }

    @Override
    public void writeRequest(Void request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
    }

    @Override
    public Void readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
        // Returns null without reading, to mirror the empty writeRequest; any read here would take
        // bytes that writeRequest never wrote.
        return null;
    }

    /**
     * The response argument is never read, so a null Boolean does not throw here as it does in the
     * stop and restart protocols.
     */
    @Override
    public void writeResponse(Boolean response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
        // always true
        dataOutput.writeBoolean(true);
    }

    @Override
    public Boolean readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
        // The primitive read is autoboxed into the Boolean return value.
        return dataInput.readBoolean();
    }

}

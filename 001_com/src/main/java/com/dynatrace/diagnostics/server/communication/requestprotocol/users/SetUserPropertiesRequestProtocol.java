/*
 * Sends a full user property map from client to server and gets a single int reply. The map goes
 * out in the request with the same encoding the get protocol uses for its reply, so the shared
 * base class keeps both compatible.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.users;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SetUserPropertiesRequestProtocol extends UserPropertiesRequestProtocol implements ClientServerRequestProtocol<Map<String, List<String>>, Integer> {


    /**
     * Request code between 1710 for fetching and 1712 for editing properties in this package.
     */
    public int getRequestCode() {
        return 1711;
    }

    public void writeRequest(Map<String, List<String>> object, DataOutputInterface out, ClientServerEmitterInterface cs, ProgressInfoInterface pi) throws IOException {
        writeUserProperties(object, out, cs);
    }

    /**
     * The shared reader rejects a negative count in the stream with an IOException.
     */
    public Map<String, List<String>> readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi, ClientServerRequestHandlerContext ctx) throws IOException {
        return readUserProperties(in, resolver);
    }

    /**
     * Unboxes the Integer, so the handler must supply a non-null result.
     */
    public void writeResponse(Integer object, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
        out.writeInt(object);
    }

    public Integer readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi) throws IOException {
        return in.readInt();
    }
}

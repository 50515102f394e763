/*
 * Serializes a request that pairs an agent id string with a transaction config reference; the
 * response carries no data. The key is written with DataIOUtil while the value goes through the
 * emitter, and readRequest reads them back in that order. Both response methods are empty: nothing
 * is written, and the reader returns null without touching the stream.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class RemoveMeasuresFromPWHRequestProtocol implements ClientServerRequestProtocol<KeyValuePair<String, TransactionConfigReference>, Void> {
    @Override
    public int getRequestCode() {
        return 1820;
    }

    @Override
    public void writeRequest(KeyValuePair<String, TransactionConfigReference> request, DataOutputInterface dataOutput,
                             ClientServerEmitterInterface emitter, ProgressInfoInterface progressListener) throws IOException {
        // The key travels as a plain DataIOUtil string, not through the emitter, so readRequest
        // must use DataIOUtil.readString for it.
        DataIOUtil.writeString(dataOutput, request.getKey());
        emitter.emitTransactionConfigReference(dataOutput, request.getValue(), true);
    }

    @Override
    public KeyValuePair<String, TransactionConfigReference> readRequest(DataInputInterface dataInput,
            ClientServerResolverInterface resolver, ProgressInfoInterface progressListener, ClientServerRequestHandlerContext ctx)
            throws IOException {
        String agentId = DataIOUtil.readString(dataInput);
        // Decoding the reference needs a MeasureContext built on the MetricGroupFactory instance.
        final TransactionConfigReference tcr = resolver.resolveTransactionConfigReference(dataInput, new MeasureContext(MetricGroupFactory.instance()));
        return new KeyValuePair<>(agentId, tcr);
    }

    /**
     * Writes nothing because the Void response has no payload, and readResponse reads nothing to
     * match; adding bytes here would require reading them there too.
     */
    @Override
    public void writeResponse(Void res, DataOutputInterface dataOutput,
                              ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
    }

    @Override
    public Void readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver,
                             ProgressInfoInterface progressListener) throws IOException {
        // Returns null without reading, matching the empty writeResponse.
        return null;
    }
}

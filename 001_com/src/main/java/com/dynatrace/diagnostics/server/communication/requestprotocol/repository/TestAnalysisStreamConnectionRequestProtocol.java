/*
 * Serializes a request that tests an analysis stream connection with a given configuration, and a
 * response that reports connection state, message and code. The request is emitted as a stateful
 * object and resolved into a new ClientAnalysisStreamConfig on the receiving side. The response
 * writes the state's serialization id, the message and an int code, and readResponse reads them in
 * that order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.AbstractAnalysisStreamConfig;
import com.dynatrace.diagnostics.server.shared.util.ClientAnalysisStreamConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class TestAnalysisStreamConnectionRequestProtocol implements ClientServerRequestProtocol<AbstractAnalysisStreamConfig, ConnectionStatusResponse> {
    /**
     * Negative response code values defined for exception outcomes, with a separate value for the
     * SSL case; writeResponse sends whatever code the response holds.
     */
    public static final int RESPONSE_CODE_EXCEPTION = -1;
    public static final int RESPONSE_CODE_EXCEPTION_SSL = -2;

    @Override
    public int getRequestCode() {
        return 2402;
    }

    @Override
    public void writeRequest(AbstractAnalysisStreamConfig request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressListener) throws IOException {
        emitter.emitStatefulObject(dataOutput, request);
    }

    @Override
    public AbstractAnalysisStreamConfig readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener, ClientServerRequestHandlerContext ctx) throws IOException {
        // The resolved object is cast to AbstractAnalysisStreamConfig, so the resolver must hand
        // back an instance of that type.
        return (AbstractAnalysisStreamConfig) resolver.resolveStatefulObject(dataInput, new ClientAnalysisStreamConfig());
    }

    @Override
    public void writeResponse(ConnectionStatusResponse res, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
        // The state travels as its serialization id string rather than as an ordinal, and
        // readResponse maps it back with getEnumFromSerializationId.
        emitter.emitString(dataOutput, res.getReponse().getSerializationId());
        emitter.emitString(dataOutput, res.getResponseMsg());
        dataOutput.writeInt(res.getResponseCode());
    }

    @Override
    public ConnectionStatusResponse readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener) throws IOException {
        ConnectionStatusResponse.ConnectionState reponse = ConnectionStatusResponse.ConnectionState.getEnumFromSerializationId(resolver.resolveString(dataInput));
        String responseMsg = resolver.resolveString(dataInput);
        // The code is read last, after the message, mirroring the order in writeResponse.
        int responseCode = dataInput.readInt();
        return new ConnectionStatusResponse(reponse, responseMsg, responseCode);
    }
}

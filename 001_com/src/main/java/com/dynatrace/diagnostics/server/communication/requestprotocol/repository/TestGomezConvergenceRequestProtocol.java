/*
 * Serializes a request that carries a convergence configuration, with an int result. The
 * configuration is emitted as a stateful object and resolved on the receiving side into a fresh
 * client-side config instance, which is then cast back to the base config type. The response is a
 * bare int.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.global.configuration.ClientGomezConvergenceConfig;
import com.dynatrace.diagnostics.global.configuration.GomezConvergenceConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class TestGomezConvergenceRequestProtocol implements ClientServerRequestProtocol<GomezConvergenceConfig, Integer> {
    @Override
    public int getRequestCode() {
        return 1800;
    }

    @Override
    public void writeRequest(GomezConvergenceConfig request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressListener) throws IOException {
        // The request object is emitted directly while the reader rebuilds it into a client-side
        // config instance, so the two need compatible stateful encodings.
        emitter.emitStatefulObject(dataOutput, request);
    }

    @Override
    public GomezConvergenceConfig readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener, ClientServerRequestHandlerContext ctx) throws IOException {
        // The resolver's result is cast to the base config type, which throws ClassCastException
        // if the resolver returns something else.
        return (GomezConvergenceConfig) resolver.resolveStatefulObject(dataInput, new ClientGomezConvergenceConfig());
    }

    @Override
    public void writeResponse(Integer res, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
        // The Integer result is unboxed and written as a single int, which readResponse reads back
        // with readInt.
        dataOutput.writeInt(res);
    }

    @Override
    public Integer readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener) throws IOException {
        return dataInput.readInt();
    }
}

/*
 * Serializes a measure probe request and a string response. Both the probe and the reply are
 * written and read entirely through the emitter and resolver, so their encoding lives there. The
 * write and read methods here only pair each emit call with its matching resolve call.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.global.browse.MeasureProbe;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class ProbeMeasureRequestProtocol implements ClientServerRequestProtocol<MeasureProbe, String> {
    @Override
    public int getRequestCode() {
        return 921;
    }

    @Override
    public void writeRequest(MeasureProbe request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressListener) throws IOException {
        // The whole probe is encoded by emitMeasureProbe, and readRequest must use
        // resolveMeasureProbe to decode it.
        emitter.emitMeasureProbe(dataOutput, request);
    }

    @Override
    public MeasureProbe readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener, ClientServerRequestHandlerContext ctx) throws IOException {
        return resolver.resolveMeasureProbe(dataInput);
    }

    @Override
    public void writeResponse(String res, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
        // The reply string goes through emitString, which matches resolveString in readResponse.
        emitter.emitString(dataOutput, res);
    }

    @Override
    public String readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener) throws IOException {
        return resolver.resolveString(dataInput);
    }
}

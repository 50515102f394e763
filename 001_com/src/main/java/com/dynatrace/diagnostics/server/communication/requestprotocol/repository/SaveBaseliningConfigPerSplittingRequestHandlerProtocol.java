/*
 * Serializes a list of splitting records, each holding a failure rate identifier, a response time
 * identifier and a per-splitting baseline configuration, with an int response. The list goes out
 * as a count followed by three stateful objects per record in fixed order. readRequest rebuilds
 * each record from three resolved objects in that same order, so a mismatch in order or count
 * would misalign every following field.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfigurationPerSplitting;
import com.dynatrace.diagnostics.server.shared.baseline.SplittingLumiConfigRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SaveBaseliningConfigPerSplittingRequestHandlerProtocol implements ClientServerRequestProtocol<List<SplittingLumiConfigRecord>, Integer> {
    @Override
    public int getRequestCode() {
        return 1681;
    }

    @Override
    public void writeRequest(List<SplittingLumiConfigRecord> request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressListener) throws IOException {
        // The count comes first so the reader knows how many triples follow; an empty list writes
        // just 0.
        dataOutput.writeInt(request.size());
        for(SplittingLumiConfigRecord aRequest : request) {
            // Failure rate, then response time, then baseline config: readRequest resolves them in
            // this exact order.
            emitter.emitStatefulObject(dataOutput, aRequest.getFailureRateLUMI());
            emitter.emitStatefulObject(dataOutput, aRequest.getResponseTimeLUMI());
            emitter.emitStatefulObject(dataOutput, aRequest.getBaselineConfig());
        }
    }

    @Override
    public List<SplittingLumiConfigRecord> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener, ClientServerRequestHandlerContext ctx) throws IOException {
        int size = dataInput.readInt();
        // Negative counts are rejected before any resolving; a count of 0 returns an empty list.
        if (size < 0) {
            throw new IOException("received illegal record count: " + size);
        }
        List<SplittingLumiConfigRecord> result = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            // Each field is resolved into a new instance and typed by it, which assumes the sender
            // emitted objects of these exact kinds.
            LightweightUniqueMeasureIdentifier failureRateLumi = resolver.resolveStatefulObject(dataInput, new LightweightUniqueMeasureIdentifier());
            LightweightUniqueMeasureIdentifier responseTimeLumi = resolver.resolveStatefulObject(dataInput, new LightweightUniqueMeasureIdentifier());
            BaseliningConfigurationPerSplitting config = resolver.resolveStatefulObject(dataInput, new BaseliningConfigurationPerSplitting());
            // Fields are passed to the record constructor in failure rate, response time, config
            // order, the same order they were read.
            SplittingLumiConfigRecord record = new SplittingLumiConfigRecord(failureRateLumi, responseTimeLumi, config);
            result.add(record);
        }
        return result;
    }

    @Override
    public void writeResponse(Integer res, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
        // The Integer result is written as a plain int and read back by readResponse with readInt.
        dataOutput.writeInt(res);
    }

    @Override
    public Integer readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressListener) throws IOException {
        return dataInput.readInt();
    }
}

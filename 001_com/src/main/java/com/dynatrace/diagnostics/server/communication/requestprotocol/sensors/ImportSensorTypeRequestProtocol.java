/*
 * Sends a byte array together with a boolean flag and gets a Boolean result. writeRequest writes
 * the bytes with DataIOUtil.writeByteArray and then the flag. readRequest reads them in the same
 * order and packs them back into a Tuple. The response is a single boolean.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sensors;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class ImportSensorTypeRequestProtocol implements ClientServerRequestProtocol<Tuple<byte[], Boolean>, Boolean> {
    @Override
    public int getRequestCode() {
        return 413;
    }
    @Override
    public void writeRequest(Tuple<byte[], Boolean> request, DataOutputInterface dest, ClientServerEmitterInterface clientServerEmitter, ProgressInfoInterface progress) throws IOException {
        // The array goes first and the flag second; readRequest depends on this order, and
        // swapping either side would misread the stream.
        DataIOUtil.writeByteArray(dest, request.getValue1());
        // A null second tuple value throws NullPointerException when unboxed.
        dest.writeBoolean(request.getValue2());
    }
    @Override
    public Tuple<byte[], Boolean> readRequest(DataInputInterface source, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
        final byte[] bytes = DataIOUtil.readByteArray(source);
        // The flag is read into a primitive and boxed again when the Tuple is built, so the server
        // never sees a null flag.
        final boolean overwriteExistingSensorType = source.readBoolean();
        return new Tuple<byte[], Boolean>(bytes, overwriteExistingSensorType);
    }
    @Override
    public void writeResponse(Boolean response, DataOutputInterface dest, ClientServerEmitterInterface clientServerEmitter, ClientServerRequestHandlerContext context) throws IOException {
        dest.writeBoolean(response);
    }
    @Override
    public Boolean readResponse(DataInputInterface source, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progress) throws IOException {
        return source.readBoolean();
    }
}

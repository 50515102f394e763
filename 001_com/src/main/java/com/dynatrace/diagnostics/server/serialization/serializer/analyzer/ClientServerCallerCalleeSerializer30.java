/*
 * Writes and reads a caller/callee record as its method-call record fields, which the emitter and
 * resolver handle, followed by the record's type as one int. The three-argument read allocates a
 * new record and fills it through the four-argument overload, so both read paths share that field
 * order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.CallerCalleeRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerCallerCalleeSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<CallerCalleeRecord, EmitterType, ResolverType> {


    public ClientServerCallerCalleeSerializer30(Version currentVersion) {
        super(currentVersion);
    }

    @Override
    public ClientServerCallerCalleeSerializer30<EmitterType, ResolverType>
	newInstance(Version newVersion) {
	    return new ClientServerCallerCalleeSerializer30<EmitterType, ResolverType>(newVersion);
    }

    @Override
    public CallerCalleeRecord deserialize(DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface resolutionContext) throws IOException {
        CallerCalleeRecord tmp = new CallerCalleeRecord();
	    deserialize(tmp, dataInput, resolver, resolutionContext);
        return tmp;
    }

    @Override
    public void deserialize(CallerCalleeRecord toFill, DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface resolutionContext) throws IOException {
        // The resolver fills the method-call fields first, so the int read next is the type that
        // serialize writes last.
        resolver.resolveMethodCallRecordStatically(dataInput, toFill, resolutionContext);
        toFill.type = CallerCalleeRecord.Type.fromIntValue(dataInput.readInt());
    }

    @Override
    public void serialize(CallerCalleeRecord toSerialize, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
        emitter.emitMethodCallRecordStatically(dataOutput, toSerialize);
        // intValue here and fromIntValue on read must stay inverses, since the int is the only
        // thing stored for the type.
        dataOutput.writeInt(toSerialize.type.intValue());
    }

}

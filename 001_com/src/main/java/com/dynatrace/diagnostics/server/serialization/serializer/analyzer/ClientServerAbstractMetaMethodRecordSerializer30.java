/*
 * Writes and reads the shared part of records that carry a meta method. The base record fields
 * come first and the meta method second, in both directions. Because the record type may be
 * abstract, this serializer can only fill a record that already exists. Its creating deserialize
 * always throws, so the caller must construct the concrete record and pass it to the filling
 * overload.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.AbstractMetaMethodRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAbstractMetaMethodRecordSerializer30<RecordType extends AbstractMetaMethodRecord,
                                                              EmitterType extends ClientServerEmitterInterface,
                                                              ResolverType extends ClientServerResolverInterface>
    extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

    public ClientServerAbstractMetaMethodRecordSerializer30(Version version){
        super(version);
    }

    @Override
    public ClientServerAbstractMetaMethodRecordSerializer30<RecordType, EmitterType, ResolverType> newInstance(Version version) {
        // The new instance keeps the same record, emitter and resolver types and only the version
        // differs.
        return new ClientServerAbstractMetaMethodRecordSerializer30<RecordType, EmitterType, ResolverType>(version);
    }

    @Override
    public RecordType deserialize(DataInputInterface d, ResolverType context, MemoryManagerInterface memoryManager) throws IOException {
        // Always throws, whatever is in the stream. Nothing is read before the throw, so the input
        // is left where it was.
        throw new UnsupportedOperationException("Unable to instantiate abstract class AbstractMetaMethodRecord. Use the deserialize method that fills an existing object.");
    }

    @Override
    public void deserialize(RecordType recordType, DataInputInterface d, ResolverType context, MemoryManagerInterface memoryManager) throws IOException {
        // Base record data is read before the meta method, matching serialize. Swapping these two
        // calls would read the meta method bytes as base record data.
        context.resolveBaseRecordStatically(d, recordType, memoryManager);
        // Sets the meta method on the record passed in, so the caller's object is changed in place
        // and no new record is returned.
        recordType.setMetaMethod( context.resolveMetaMethod(d) );
    }

    @Override
    public void serialize(RecordType recordType, DataOutputInterface d, EmitterType context) throws IOException {
        // The order here must match deserialize: base record first, then the meta method.
        context.emitBaseRecordStatically(d, recordType);
        context.emitMetaMethod(d, recordType.getMetaMethod());
    }
}

/*
 * Encodes a DumpTaskAgentInfo as one byte holding the ordinal of its schedule mode, followed by
 * the global agent identifier written by the emitter. The one-argument deserialize creates an
 * empty instance and hands it to the filling overload, so both read paths share one field order.
 * That order mirrors serialize.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.TaskParams;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDumpTaskAgentInfoSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultSerializer<DumpTaskAgentInfo, EmitterType, ResolverType> {

    public ClientServerDumpTaskAgentInfoSerializer35(final Version serializationVersion) {
        super(serializationVersion);
    }

    @Override
    public DumpTaskAgentInfo deserialize(final DataInputInterface data, final ResolverType resolver) throws IOException {
        // A fresh instance lets callers get a new object without supplying one, unlike serializers
        // that only fill an existing target.
        final DumpTaskAgentInfo obj = new DumpTaskAgentInfo();
        deserialize(obj, data, resolver);
        return obj;
    }

    @Override
    public void deserialize(final DumpTaskAgentInfo obj, final DataInputInterface data, final ResolverType resolver) throws IOException {
        // ScheduleMode.fromOrd turns the byte back into a mode, so the order of the enum constants
        // is part of the wire format; reordering them would change what stored data decodes to.
        obj.setMode(DumpTaskAgentInfo.ScheduleMode.fromOrd(data.readByte()));
        obj.setGlobalAgentIdentifier(resolver.resolveGlobalAgentIdentifier(data));
    }

    @Override
    public void serialize(final DumpTaskAgentInfo obj, final DataOutputInterface data, final EmitterType emitter) throws IOException {
        // The mode is written first because the reader decodes it before the identifier; for
        // example, a mode with ordinal 2 goes out as the single byte 2.
        data.writeByte((byte) obj.getMode().ordinal());
        emitter.emitGlobalAgentIdentifier(data, obj.getGlobalAgentIdentifier());
    }

    @Override
    public DefaultSerializer<DumpTaskAgentInfo, EmitterType, ResolverType> newInstance(final Version serializerVersion) {
        return new ClientServerDumpTaskAgentInfoSerializer35<EmitterType, ResolverType>(serializerVersion);
    }

}

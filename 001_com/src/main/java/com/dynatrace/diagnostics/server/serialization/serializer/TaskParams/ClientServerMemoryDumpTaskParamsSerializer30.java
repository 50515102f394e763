/*
 * Extends the dump parameter encoding with memory-dump options. After the base fields comes a
 * second flags byte for forcing garbage collection and for auto post-processing. Then come the
 * dump type ordinal as a byte and two booleans for string and primitive extraction. Both
 * directions call the base class first, so these fields always follow the base layout.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.TaskParams;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerMemoryDumpTaskParamsSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerDumpTaskParamsSerializer30<MemoryDumpTaskParams, EmitterType, ResolverType> {

	// flags for optional fields
	private static final int forceGcFlag = 0;
	/**
	 * These flag identifiers apply to a flags byte of their own, separate from the base class's
	 * byte, so sharing values with the base flags causes no clash.
	 */
	private static final int autoPostProcessFlag = 1;
	
	public ClientServerMemoryDumpTaskParamsSerializer30(final Version serializationVersion) {
		super(serializationVersion);
	}

	@Override
	public MemoryDumpTaskParams deserialize(final DataInputInterface data, final ResolverType resolver) throws IOException {
		// Unlike the base class, this override can build a concrete MemoryDumpTaskParams, then
		// fills it through the overload below.
		MemoryDumpTaskParams obj = new MemoryDumpTaskParams();
		deserialize(obj, data, resolver);
		return obj;
	}

	@Override
	public void deserialize(final MemoryDumpTaskParams obj, final DataInputInterface data, final ResolverType resolver) throws IOException {
		super.deserialize(obj, data, resolver);
		byte flags = data.readByte();
		obj.setForceGC(isFlagSet(flags, forceGcFlag));
		obj.setAutoPostProcess(isFlagSet(flags, autoPostProcessFlag));
		// MemoryDumpType.fromOrd reverses the ordinal written in serialize, so reordering that
		// enum's constants would change how stored dump types decode.
		obj.setType(MemoryDumpType.fromOrd(data.readByte()));
		obj.setExtractStrings(data.readBoolean());
		obj.setExtractPrimitives(data.readBoolean());
	}

	@Override
	public void serialize(final MemoryDumpTaskParams obj, final DataOutputInterface data, final EmitterType emitter) throws IOException {
		// The base fields must come first, because deserialize calls super before reading this
		// second flags byte.
		super.serialize(obj, data, emitter);

		byte flags = 0;
		if (obj.isForceGC())
			flags = setFlag(flags, forceGcFlag);
		if (obj.isAutoPostProcess())
			flags = setFlag(flags, autoPostProcessFlag);

		data.writeByte(flags);
		data.writeByte((byte) obj.getType().ordinal());
		data.writeBoolean(obj.isExtractStrings());
		data.writeBoolean(obj.isExtractPrimitives());
	}

	@Override
	public DefaultSerializer<MemoryDumpTaskParams, EmitterType, ResolverType> newInstance(final Version serializationVersion) {
		return new ClientServerMemoryDumpTaskParamsSerializer30<EmitterType, ResolverType>(serializationVersion);
	}

}

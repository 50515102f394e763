/*
 * Stores a single Long as a plain 8-byte value, without using the emitter or the resolver, so
 * every entry has the fixed width that entrySize reports.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class MemoryDumpLongSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultLogicalOffsetSerializer<Long, EmitterType, ResolverType> {
	public MemoryDumpLongSerializer35(Version version) {
		super(version);
	}

	public Serializer<Long, Long, EmitterType, ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new MemoryDumpLongSerializer35<EmitterType, ResolverType>(version);
	}

	public Long deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		return dataInput.readLong();
	}

	/**
	 * The Long is unboxed for writeLong, so a null instance throws NullPointerException before
	 * anything is written.
	 */
	public void serialize(Long instance, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		dataOutput.writeLong(instance);
	}

	/**
	 * Matches the 8 bytes that writeLong and readLong move for each entry.
	 */
	public int entrySize() {
		return 8;
	}

}

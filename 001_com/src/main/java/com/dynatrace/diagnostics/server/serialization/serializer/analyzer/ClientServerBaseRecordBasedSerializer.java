/*
 * Abstract base for serializers whose input and output are the same record type; they write
 * without any context and read with a MemoryManagerInterface as the resolution context. Subclasses
 * supply the three-argument serialize, and the context-taking overload drops its NoContext
 * argument and forwards to it. Filling an existing object is rejected by default, so a subclass
 * that can read must override that deserialize.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.datacenter.serapi.ResolutionException;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.ClientServerBaseRecordBasedSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * A serializer which serializes only in one direction 
 * since the serialized data on client side is only readable by the original class implementing 
 * the serialized output (e.g. contains fixed objects of a class or writes out all members of a class)
 */
public abstract class ClientServerBaseRecordBasedSerializer<InputOutput, EmitterType extends EmitterInterface, ResolverType extends ResolverInterface>
	extends AbstractSerializer<InputOutput, InputOutput, EmitterType, ResolverType, NoContext, MemoryManagerInterface>
	implements ClientServerBaseRecordBasedSerializerInterface<InputOutput, EmitterType, ResolverType> {


	protected ClientServerBaseRecordBasedSerializer(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public abstract void serialize(InputOutput toSerialize, DataOutputInterface dataOutput, EmitterType emitter) throws IOException;

	@Override
    public void serialize(InputOutput toSerialize, DataOutputInterface dataOutput, EmitterType emitter, NoContext ctx) throws IOException {
		serialize(toSerialize, dataOutput, emitter);
    }

	@Override
	public void deserialize(InputOutput toFill, DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface resolutionContext) throws IOException {
        // A subclass that does not override this fails every fill-style read with a
        // ResolutionException.
        throw new ResolutionException("Deserializing to a new object not supported");
	}

	/**
	 * These two methods tell callers which context type each direction expects: none for writing,
	 * a memory manager for reading.
	 */
	public Class<NoContext> getWriteContext() {
		return NoContext.class;
	}

	public Class<MemoryManagerInterface> getReadContext() {
		return MemoryManagerInterface.class;
	}
}

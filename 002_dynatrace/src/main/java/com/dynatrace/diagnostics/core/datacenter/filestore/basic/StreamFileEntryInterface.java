package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;

import java.io.IOException;

/**
 * Interface for all classes which have version dependent data objects 
 * (e.g. StreamFileEntry and classes which have serialization)
 *
 * @param <T> the data Object which is represented.
 */
public interface StreamFileEntryInterface<T> {
	public int getMajorVersion();
	public int getMinorVersion();
	
	/**
	 * Version read from the data. StreamFileEntry treats a negative value as "nothing read".
	 */
	public int getReadMinorVersion();
	
	/**
	 * Minor versions this entry can deserialize. A read version outside this range is rejected at
	 * construction.
	 */
	public Range<Integer> acceptsMinorVersions();
	
	public T deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver, DeserializationOptions options) throws IOException;

	public void serialize(T serialization, BufferDispenserInterface<WriteableBufferInterface> serializationBufferDispenser, PrimitiveEmitterInterface primitives) throws IOException;
}

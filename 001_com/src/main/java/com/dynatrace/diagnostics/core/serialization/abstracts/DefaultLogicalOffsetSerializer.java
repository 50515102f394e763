package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.core.serialization.serializer.LogicalOffsetSerializer;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A {@link DefaultSerializer} of records addressed by their logical offset, like a
 * {@link LogicalOffsetSerializer}: a serializer whose records all have the same length reports it
 * in {@link #entrySize()}.
 */
public abstract class DefaultLogicalOffsetSerializer<Type, EmitterType, ResolverType> extends DefaultSerializer<Type, EmitterType, ResolverType> {

	public DefaultLogicalOffsetSerializer(Version version) {
		super(version);
	}

	/**
	 * The number of bytes every record takes, or {@link LogicalOffsetSerializer#VARIABLE_ENTRY_SIZE}
	 * when the records vary in length. Serializers of fixed-length records override this.
	 */
	public int entrySize() {
		return LogicalOffsetSerializer.VARIABLE_ENTRY_SIZE;
	}

	/**
	 * Writes the parts of an already written record that are only known later to the buffer,
	 * and returns the offset in the record at which they stand (-1 if nothing was written).
	 * Only serializers of records with such parts override this.
	 */
	public int performFixup(Type entry, BufferManagerInterface<ByteBuffer> bufferManager) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " writes no record parts to fix up");
	}
}

package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Serializer of records that are addressed by their logical offset, the index of the record in
 * its file. A serializer whose records all have the same length reports that length in
 * {@link #entrySize()}, so the byte position of a record is its index times the entry size.
 */
public abstract class LogicalOffsetSerializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext>
		extends AbstractSerializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext> {

	/** Returned by {@link #entrySize()} when the records vary in length. */
	public static final int VARIABLE_ENTRY_SIZE = -1;

	public LogicalOffsetSerializer(Version version) {
		super(version);
	}

	/**
	 * The number of bytes every record takes, or {@link #VARIABLE_ENTRY_SIZE} when the records
	 * vary in length. Serializers of fixed-length records override this.
	 */
	public int entrySize() {
		return VARIABLE_ENTRY_SIZE;
	}

	/**
	 * Rewrites the parts of an already written record that are only known later, at the
	 * position of the buffer, and returns the number of bytes of the record up to the end of
	 * what was rewritten. Only serializers of records with such parts override this.
	 */
	public int performFixup(SerializedType entry, BufferManagerInterface<ByteBuffer> bufferManager) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " writes no record parts to fix up");
	}
}

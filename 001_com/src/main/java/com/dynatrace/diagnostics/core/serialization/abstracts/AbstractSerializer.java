package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Base of the serializers: holds the version of the stream format the instance reads and writes.
 */
public abstract class AbstractSerializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext>
		implements Serializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext> {

	/** Count written in place of a collection size when the collection is null. */
	public static final short NULL_SHORT = -1;

	/** The stream format version this instance reads and writes; null on a registered prototype. */
	protected final Version currentVersion;

	public AbstractSerializer(Version version) {
		this.currentVersion = version;
	}

	public Version getVersion() {
		return currentVersion;
	}

	/**
	 * Reads into an existing object. Only serializers whose objects can be filled in place
	 * override this.
	 */
	public void deserialize(DeserializedType target, DataInputInterface input, ResolverType resolver, ResolveContext context) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " cannot read into an existing object");
	}
}

/*
 * Serializes an API string store as a presence flag, then a short count and that many strings. The
 * reader passes the array it rebuilds straight to setApis. Only the fill-in deserialize works, on
 * a store the caller already holds.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.AtomicApiStringStoreInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Writes only the API string array, without the encoded API string and the most significant API.
 */
public class ClientServerAtomicApiStringStoreSerializer31<RecordType extends AtomicApiStringStoreInterface, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
		DefaultSerializer<RecordType, EmitterType, ResolverType> {

	public ClientServerAtomicApiStringStoreSerializer31(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<RecordType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerAtomicApiStringStoreSerializer31<RecordType, EmitterType, ResolverType>(version);
	}

	/**
	 * No instance can be built here, so the three-argument deserialize must be used with an
	 * existing store.
	 */
	@Override
	public RecordType deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		throw new UnsupportedOperationException("Unable to instantiate an AtomicApiStringStore directly. Use the deserialize method that fills an existing object.");
	}

	@Override
	public void deserialize(RecordType atomicApiStringStore, DataInputInterface in, ResolverType resolver) throws IOException {
		// When false, no count or strings follow, and the store is not modified.
		boolean hasApis = in.readBoolean();

		if (hasApis) {
			// The count comes as a short, matching the cast in serialize. For example, a count of
			// 3 reads three strings.
			short apiLength = in.readShort();
			String[] serializedApis = new String[apiLength];
			for (short i = 0; i < apiLength; i++) {
				serializedApis[i] = resolver.resolveString(in);
			}

			// Unlike the 30 variant, the array read from the stream is set directly, with no
			// encoded string involved.
			atomicApiStringStore.setApis(serializedApis);
		}
	}

	@Override
	public void serialize(RecordType atomicApiStringStore, DataOutputInterface out, EmitterType emitter) throws IOException {
		// Null is written as a single false. An empty array becomes true followed by a zero count,
		// which the reader turns into an empty array rather than leaving the store untouched.
		if (atomicApiStringStore.getApiStrings() == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeShort((short) atomicApiStringStore.getApiStrings().length);
			for (String api : atomicApiStringStore.getApiStrings()) {
				emitter.emitString(out, api);
			}
		}
	}

}

/*
 * Writes an API string store as a presence flag. When present, this is followed by a short count,
 * that many API strings, the encoded API string and the most significant API. On read, all of
 * these are consumed, but the store's APIs are rebuilt only from the encoded string via
 * ApiUtils.extractApiStrings. The store must already exist, because only the fill-in deserialize
 * is supported.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.ApiUtils;
import com.dynatrace.diagnostics.util.modern.AtomicApiStringStoreInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAtomicApiStringStoreSerializer30<RecordType extends AtomicApiStringStoreInterface, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
        DefaultSerializer<RecordType, EmitterType, ResolverType> {

    public ClientServerAtomicApiStringStoreSerializer30(Version version) {
        super(version);
    }

    @Override
    public DefaultSerializer<RecordType, EmitterType, ResolverType> newInstance(Version version) {
        return new ClientServerAtomicApiStringStoreSerializer30<RecordType, EmitterType, ResolverType>(version);
    }

    /**
     * The standalone form cannot create a store, so callers must pass an existing object to the
     * three-argument deserialize.
     */
    @Override
    public RecordType deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
        throw new UnsupportedOperationException("Unable to instantiate an AtomicApiStringStore directly. Use the deserialize method that fills an existing object.");
    }

    @Override
    public void deserialize(RecordType atomicApiStringStore, DataInputInterface in, ResolverType resolver) throws IOException {
        // When false, nothing else follows, and the store is left as it was.
        boolean hasApis = in.readBoolean();

        if (hasApis) {
            // The count comes as a short, matching the writeShort cast in serialize.
            short apiLength = in.readShort();
            String[] serializedApis = new String[apiLength];
            for (short i = 0; i < apiLength; i++) {
                serializedApis[i] = resolver.resolveString(in);
            }
            
            // apis are built from the encoded string, the string array is not used
            String encodedApis = resolver.resolveString(in);

            // most significant API is read but ignored
            resolver.resolveString(in);

            // Only the encoded string determines the APIs set on the store. For example, a stream
            // with count 2 yields two array entries plus two more strings, and only the first of
            // those two is used.
            atomicApiStringStore.setApis(ApiUtils.extractApiStrings(encodedApis));
        }
    }

    @Override
    public void serialize(RecordType atomicApiStringStore, DataOutputInterface out, EmitterType emitter) throws IOException {
        // A null array writes a single false. An empty array writes true, a zero count, and then
        // both trailing strings.
        if (atomicApiStringStore.getApiStrings() == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeShort((short) atomicApiStringStore.getApiStrings().length);
            for (String api : atomicApiStringStore.getApiStrings()) {
                emitter.emitString(out, api);
            }
            
            emitter.emitString(out, atomicApiStringStore.getEncodedApisString());

            // most significant API
            emitter.emitString(out, atomicApiStringStore.getMostSignificantApi());
        }
    }

}

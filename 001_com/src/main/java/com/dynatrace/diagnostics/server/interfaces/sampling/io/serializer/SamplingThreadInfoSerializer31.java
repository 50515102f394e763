/*
 * Reads and writes one thread description: an int id taken from the thread info's hash code, then
 * the thread name and the thread group name as strings. On write the strings go through the
 * emitter. On read they go through the resolver, or through StringSerializer30 directly when the
 * resolver is null, and the results pass through the global string cache. Both methods must keep
 * this field order.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.serializer.StringSerializer30;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingThreadInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.StringCache;
import com.dynatrace.diagnostics.util.modern.StringCacheFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class SamplingThreadInfoSerializer31<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultLogicalOffsetSerializer<SamplingThreadInfo, EmitterType, ResolverType> {
	public SamplingThreadInfoSerializer31(Version version) {
		super(version);
		stringSerializer = new StringSerializer30<EmitterType, ResolverType>(version);
		stringCache = StringCacheFactory.GLOBAL_CACHE;
	}

	@Override
	public SamplingThreadInfo deserialize(final DataInputInterface dii, final ResolverType collectable) throws IOException {
		// This is the same getHashCode value that SamplingSerializer31 writes for each thread
		// sample and uses as the key of its thread map.
		final int id = dii.readInt();
		// The name is read before the group, matching serialize.
		final String threadName = stringCache.cache(readString(dii, collectable));
		final String threadGroup = stringCache.cache(readString(dii, collectable));
		return new SamplingThreadInfo(threadName, threadGroup, id);
	}

	@Override
	public void serialize(final SamplingThreadInfo collectable, final DataOutputInterface doi, final EmitterType emitter) throws IOException {
		doi.writeInt(collectable.getHashCode());
		emitter.emitString(doi, collectable.getThreadName());
		emitter.emitString(doi, collectable.getThreadGroupName());
	}

	@Override
	public DefaultSerializer<SamplingThreadInfo, EmitterType, ResolverType> newInstance(Version newVersion) {
		return new SamplingThreadInfoSerializer31<EmitterType, ResolverType>(newVersion);
	}

	/**
	 * The null check lets this serializer work without a resolver; the plain string reader is then
	 * given a null resolver too.
	 */
	private String readString(final DataInputInterface dii, final ResolverType dri) throws IOException {
		if (dri == null) {// no resolver available, read the string directly
			return stringSerializer.deserialize(dii, null);
		} else {
			return dri.resolveString(dii);
		}
	}

	private StringSerializer30<EmitterType, ResolverType> stringSerializer;
	private final StringCache stringCache;
}

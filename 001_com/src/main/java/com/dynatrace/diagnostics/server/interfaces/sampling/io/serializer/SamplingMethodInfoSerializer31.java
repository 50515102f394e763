/*
 * Reads and writes one sampled-method description: a long method id, the method name and class
 * name as strings, an access-flags byte for newer streams, a flags byte, and an optional 16-byte
 * MD5 digest. On write the strings go through the emitter; on read they go through the resolver,
 * or a plain string deserializer when none is given, and the names are then passed through a
 * shared string cache. serialize and deserialize must keep the same field order and the same
 * version gate.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.serializer.StringSerializer30;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.ClassNameUtil;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.StringCache;
import com.dynatrace.diagnostics.util.modern.StringCacheFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SamplingMethodInfoSerializer31<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultLogicalOffsetSerializer<SamplingMethodInfo, EmitterType, ResolverType> {
	private static final Logger LOGGER = Logger.getLogger(SamplingMethodInfoSerializer31.class.getName());

	public SamplingMethodInfoSerializer31(final Version version) {
		super(version);
		stringSerializer = new StringSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public SamplingMethodInfo deserialize(final DataInputInterface dii, final ResolverType collectable) throws IOException {
		final long methodId = dii.readLong();
		final String methodName = methodNameCache.cache(readString(dii, collectable));
		final String className = classNameCache.cache(readString(dii, collectable));
		final byte accessFlags;
		// Streams older than VERSION_ACCESS_FLAGS have no flags byte, so nothing is read and a
		// fixed default value is substituted.
		if (currentVersion.isVersionGreaterOrEqual(VERSION_ACCESS_FLAGS)) {
			accessFlags = dii.readByte();
		} else {
			accessFlags = (byte) 7;
		}
		// Bit 0 marks the method as instrumented and bit 1 announces that a digest follows; other
		// bits are ignored.
		final byte timingInfo = dii.readByte();
		final boolean instrumented = ((timingInfo & 0x1) != 0);
		final boolean readMd5Sum = ((timingInfo & 0x2) != 0);
		byte[] md5Sum = null;
		if (readMd5Sum) {
			// An MD5 digest is 16 bytes, so the array size is fixed rather than read from the
			// stream.
			md5Sum = new byte[16];
			dii.read(md5Sum);
		}
		return new SamplingMethodInfo(methodId, methodName, className, accessFlags, instrumented, md5Sum);
	}

	@Override
	public void serialize(final SamplingMethodInfo methodInfo, final DataOutputInterface doi, final EmitterType emitter) throws IOException {
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST, "serializing method: " + methodInfo.getMethodId() + "/" + ClassNameUtil.getFullName(methodInfo.getClassName(), methodInfo.getMethodName()));
		}
		doi.writeLong(methodInfo.getMethodId());
		emitter.emitString(doi, methodInfo.getMethodName());
		emitter.emitString(doi, methodInfo.getClassName());
		if (currentVersion.isVersionGreaterOrEqual(VERSION_ACCESS_FLAGS)) {
			doi.writeByte(methodInfo.getAccessFlags());
		}
		// Example: an instrumented method with a digest gives 1 | 2 = 3, while an uninstrumented
		// one without a digest gives 0; the digest bytes follow only when bit 1 is set, which is
		// what deserialize checks.
		final byte timingInfo = (byte)((byte)(0 | (methodInfo.isInstrumented() ? 1 : 0)) | (methodInfo.getMd5Sum() != null ? 2 : 0));
		doi.writeByte(timingInfo);
		if (methodInfo.getMd5Sum() != null) {
			doi.write(methodInfo.getMd5Sum());
		}
	}

	@Override
	public DefaultSerializer<SamplingMethodInfo, EmitterType, ResolverType> newInstance(final Version newVersion) {
		return new SamplingMethodInfoSerializer31<EmitterType, ResolverType>(newVersion);
	}

	/**
	 * With a null resolver the string is decoded by StringSerializer30 directly; otherwise
	 * decoding is delegated to the resolver's resolveString.
	 */
	private String readString(final DataInputInterface dii, final ResolverType dri) throws IOException {
		if (dri == null) {// no resolver available, read the string directly
			return stringSerializer.deserialize(dii, null);
		} else {
			return dri.resolveString(dii);
		}
	}

	private StringSerializer30<EmitterType, ResolverType> stringSerializer;

	/**
	 * Both fields refer to the same global cache, shared by all instances of this class.
	 */
	private static final StringCache classNameCache = StringCacheFactory.GLOBAL_CACHE;
	private static final StringCache methodNameCache = StringCacheFactory.GLOBAL_CACHE;

	public static final Version VERSION_ACCESS_FLAGS = new Version(3, 5, 0, 2099);
}

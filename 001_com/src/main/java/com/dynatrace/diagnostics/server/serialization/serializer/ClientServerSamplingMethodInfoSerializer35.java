/*
 * Reads and writes SamplingMethodInfo records as a method id, a flags byte, an access-flags byte,
 * the method and class names, and an optional 16-byte MD5 checksum. Bit 0 of the flags byte holds
 * the instrumented state. Bit 1 tells whether the checksum follows, so deserialize knows whether
 * to consume it. Names read back pass through a shared string cache so that equal names can share
 * one String instance.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.StringCache;
import com.dynatrace.diagnostics.util.modern.StringCacheFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerSamplingMethodInfoSerializer35<
										DumpRecordType extends SamplingMethodInfo,
										EmitterType extends ClientServerEmitterInterface,
										ResolverType extends ClientServerResolverInterface>
			extends DefaultSerializer<DumpRecordType, EmitterType, ResolverType> {
	/**
	 * Both caches are the same global instance; the two fields differ only by name.
	 */
	private static final StringCache methodNameCache = StringCacheFactory.GLOBAL_CACHE;
	private static final StringCache classNameCache = StringCacheFactory.GLOBAL_CACHE;

	public ClientServerSamplingMethodInfoSerializer35(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<DumpRecordType, DumpRecordType, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext>
	newInstance(Version version) {
		return new ClientServerSamplingMethodInfoSerializer35<DumpRecordType, EmitterType, ResolverType>(version);
	}
	
	@Override
	public DumpRecordType deserialize(final DataInputInterface dii,
			ResolverType csri) throws IOException {
		long methodId = dii.readLong();
		byte bitfield = dii.readByte();
		byte accessFlags = dii.readByte(); 
		String methodName = methodNameCache.cache(csri.resolveString(dii));
		String className = classNameCache.cache(csri.resolveString(dii));
		
		// For example, a flags byte of 3 means instrumented with a checksum present. A flags byte
		// of 1 means instrumented without a checksum, so no further bytes are read.
		boolean instrumented = (bitfield & 1) != 0;
		boolean md5Present = (bitfield & 2) != 0;
		byte[] md5Sum = null;
		if (md5Present) {
			// The reader always takes 16 bytes, so a checksum written by emitMethodInfo must be
			// exactly that long for the stream to stay aligned.
			md5Sum = new byte[16];
			dii.read(md5Sum);
		}
		
		// The result is always a plain SamplingMethodInfo, cast to DumpRecordType whatever that
		// type parameter is.
		return (DumpRecordType)new SamplingMethodInfo(methodId, methodName, className, accessFlags, instrumented, md5Sum);
	}

	@Override
	public void serialize(DumpRecordType samplingMethodInfo,
			DataOutputInterface doi, EmitterType csei)
			throws IOException {
		emitMethodInfo(samplingMethodInfo, doi, csei);
	}
	
	private void emitMethodInfo(SamplingMethodInfo mi,
			final DataOutputInterface doi, EmitterType csei) throws IOException {
		doi.writeLong(mi.getMethodId());
		byte bitfield = 0;
		bitfield |= mi.isInstrumented() ? 1 : 0; // instrumented is set at bit 0
		bitfield |= mi.getMd5Sum() != null ? 2 : 0; // md5Present is set at bit 1
		// The flags go out before the names, so the reader learns up front whether the checksum,
		// written last, follows.
		doi.writeByte(bitfield);
		doi.writeByte(mi.getAccessFlags());
		csei.emitString(doi, mi.getMethodName());
		csei.emitString(doi, mi.getClassName());
		byte[] md5Sum = mi.getMd5Sum();
		if (md5Sum != null) {
			doi.write(md5Sum);
		}
	}
}

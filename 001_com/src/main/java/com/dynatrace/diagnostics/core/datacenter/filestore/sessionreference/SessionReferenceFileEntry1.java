/*
 * Major version 1 entry format for the session reference pool. Each entry is a fixed 8-byte slot
 * holding the long that the emitter returns for a string, and reading turns that long back into
 * the string through the resolver. Only minor version 0 exists, and entries are addressed by Short
 * offsets through the base class.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.sessionreference;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedShortOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class  SessionReferenceFileEntry1 extends FixedShortOffsetPoolFileEntry<String> {
	
	@Override
	public int getMajorVersion() {
		return 1;
	}


	@Override
	public int getMinorVersion() {
		return SessionReferenceFileEntry1.maxMinorVersion;
	}
	

	/**
	 * Both bounds are 0, so the range handed to the base class spans only minor version 0; raising
	 * maxMinorVersion also raises what getMinorVersion reports.
	 */
	static final int minMinorVersion = 0;
	
	static final int maxMinorVersion = 0;
	
	
	public SessionReferenceFileEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range(minMinorVersion, maxMinorVersion), minorVersion);
	}

	@Override
	public String deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver, DeserializationOptions options) throws IOException {
		String ret = null;
		// A minor version this switch does not know is rejected with UnsupportedVersionException
		// instead of reading an entry of unknown layout.
		switch(getEffectiveMinorVersion()){
			case 0:
				ret = resolver.resolveString(bufferDispenser.nextBuffer(8).getLong());
				break;
			default:
				// unknown minor version
				throw new UnsupportedVersionException("Minor version " +  getEffectiveMinorVersion() + " not supported");
		}
		return ret;
	}

	@Override
	public void serialize(String value, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface emitter) throws IOException {
		// The string itself is not written here; only the 8-byte long from emitString is stored,
		// matching the 8 bytes deserialize consumes.
		bufferDispenser.nextBuffer(8).putLong(emitter.emitString(value));
	}

	/**
	 * Must stay equal to the buffer size used in serialize and deserialize, since each entry is
	 * one 8-byte long.
	 */
	public int entrySize() {
		return 8;
	}

	
	/**
	 * <p>
	 * Shortcut to create a {@link PoolFileEntryInterface} for a given minor version. This will create a corresponding {@link PoolFileEntryInterface}
	 * supporting <i>upward compatibility</i>.
	 * </p>
	 * 
	 * @param minorVersion The version of the file to read
	 * @return A corresponding {@link PoolFileEntryInterface}
	 * @throws UnsupportedVersionException If reading the specified minor version is not <i>directly</i> supported by this implementation
	 */
	public static PoolFileEntryInterface<String, Short> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		return new SessionReferenceFileEntry1(minorVersion);
	}


	/**
	 * Delegates to the factory, which gives sessionreferences plus the pool file suffix, so the
	 * entry and its factory agree on one name.
	 */
	public String defaultFileName() {
		return SesssionReferencePoolEntryFactory.getInstance().defaultFileName();
	}
	
}

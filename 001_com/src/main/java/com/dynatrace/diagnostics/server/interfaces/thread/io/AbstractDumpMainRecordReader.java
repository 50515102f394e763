/*
 * Reads the one main record of a dump session directory: it opens the main file read-only, checks
 * the header against a signature the subclass supplies, stores the header's version, and
 * deserializes the record with the serializer chosen for that version. Subclasses set the record
 * type through the generic argument, which getRecordClass recovers by reflection. getWriteVersion
 * returns the version of the last header read, or null before any read.
 */
package com.dynatrace.diagnostics.server.interfaces.thread.io;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.read.RandomAccessReadFileBufferManager;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpMainRecordReader;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpFileAccess;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.ParameterizedType;
import java.nio.channels.FileChannel;

/**
 * @see DumpMainRecordReader
 */
public abstract class AbstractDumpMainRecordReader<T extends DumpMainRecord> implements DumpMainRecordReader<T> {
	
	/** Version taken from the {@link FileHeader#getVersion()} of the last read main file. */
	private Version writeVersion;
	

	/**
	 * Reads the main record from the main file of the given directory.
	 * The file is opened with a {@link RandomAccessReadFileBufferManager} created here
	 * and its header must carry the given signature.
	 * 
	 * @see DumpMainRecordReader#readMainRecord(java.io.File)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected T readMainRecord(File sessionLocation, FileHeader.FileSignature signature) throws IOException {
		RandomAccessFile raFile = null;
		FileChannel fc = null;
		try {
			raFile = new RandomAccessFile(ResourceDumpFileAccess.getMainFile(sessionLocation), "r");
			fc = raFile.getChannel();
			// Reads go forward through the file with a 1024 buffer size, and their statistics are
			// counted under the ResourceDump type.
			AbstractRandomAccessByteBufferManager reader = new RandomAccessReadFileBufferManager(fc, AbstractRandomAccessByteBufferManager.BufferCachingType.forward, 1024, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump));
			// The header must be fully buffered before readHeader parses it.
			reader.ensureBuffer(FileHeader.getSize());
			FileHeader header = FileHeader.readHeader(reader, signature);
			// Stored before deserialization, so the version is kept even if the record itself
			// fails to deserialize.
			this.writeVersion = header.getVersion();
			CommonSerializationFactory serializationFactory = DumpSerializationFactory.getInstance();
			// The same header version picks both the serializer and the resolver, so both decode
			// the record in the format it was written in.
			DumpMainRecord mainRecord = (DumpMainRecord) serializationFactory.getSerializer(this.getRecordClass(), header.getVersion())
					.deserialize(reader, serializationFactory.getCachedSerializerHandler(header.getVersion()).getResolver(), null);
			mainRecord.setDirectory(sessionLocation);
			return (T) mainRecord;
		} finally {
			// The channel is closed before its file, and both are closed even when the header
			// check or deserialization throws.
			if (fc != null) fc.close();
			if (raFile != null) raFile.close();
		}
	}
	
	
	/**
	 * @return The class that corresponds with the generic type of this class. 
	 */
	private Class<T> getRecordClass() {
		// Works only for a class that directly extends this one with a concrete type argument, for
		// example ThreadDumpMainRecordReader, which yields ThreadDumpMainRecord.
		ParameterizedType thisType = (ParameterizedType)this.getClass().getGenericSuperclass();
		@SuppressWarnings("unchecked")
		Class<T> recordClass = (Class<T>)thisType.getActualTypeArguments()[0];
		return recordClass;
	}
	
	
	/** @see DumpMainRecordReader#getWriteVersion() */
	@Override
	public Version getWriteVersion() {
		return this.writeVersion;
	}
	
}

/*
 * Writes a dump main record to the main file of the record's directory. A file header built from
 * the requested version and the subclass's signature goes first, followed by the record as
 * serialized by the factory's serializer for the subclass's record type. Both are gathered in one
 * growable buffer and written with a single channel write from offset 0. getFactory can be
 * overridden to supply a different serialization factory.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.core.serialization.buffer.GrowableBufferManager;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpMainRecordWriter;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpFileAccess;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public abstract class AbstractDumpMainRecordWriter implements
		DumpMainRecordWriter {

	protected abstract FileHeader.FileSignature getFileSignature();

	protected abstract Class<? extends DumpMainRecord> getMainRecordType();

	public void writeMainRecord(DumpMainRecord mr, Version writeVersion)
			throws IOException {
		RandomAccessFile raf = null;
		FileChannel fc = null;
		try {
			raf = new RandomAccessFile(ResourceDumpFileAccess.getMainFile(mr
					.getDirectory()), "rw");
			fc = raf.getChannel();

			GrowableBufferManager bufferManager = new GrowableBufferManager();
			// Reserves room for the header before it is written into the buffer.
			bufferManager.ensureBuffer(FileHeader.getSize());

			/* create file header */
			FileHeader fileHeader = new FileHeader(writeVersion,
					getFileSignature());
			fileHeader.writeHeader(bufferManager);

			// The cast is unchecked because getFactory only promises wildcard emitter and resolver
			// types, while the serializer and emitter below are used with the concrete dump
			// interfaces.
			@SuppressWarnings("unchecked")
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> cf = (CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface>) this
					.getFactory();
			Serializer<DumpMainRecord, DumpMainRecord, DumpEmitterInterface, DumpResolverInterface, Object, Object> srl = cf
					.getSerializer(getMainRecordType(), fileHeader
							.getVersion());

			DumpEmitterInterface emitter = cf.getCachedSerializerHandler(
					fileHeader.getVersion()).getEmitter();
			// The record is serialized without a context object.
			Object tuple = AbstractSerializer.NO_CONTEXT;

			srl.serialize(mr, bufferManager, emitter, tuple);

			// Flip switches the buffer from filling to draining, so the write covers exactly the
			// bytes put in so far.
			bufferManager.flip();
			fc.position(0);
			fc.write(bufferManager.getBuffer());
		} finally {

			// Channel and file are closed even when serialization or writing throws; the null
			// checks cover a failure while opening.
			if (fc != null) {
				fc.close();
			}
			if (raf != null) {
				raf.close();
			}

		}
	}

	public CommonSerializationFactory<? extends DumpEmitterInterface, ? extends DumpResolverInterface> getFactory() {
		return DumpSerializationFactory.getInstance();
	}
}

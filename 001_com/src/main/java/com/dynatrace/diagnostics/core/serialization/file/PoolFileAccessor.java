package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.buffer.read.RandomAccessReadFileBufferManager;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;

/**
 * A pool file that is written and read at once: records are written as by
 * {@link PoolFileWriterSimple} (an existing file is continued) and read back, also right after
 * their writing, as by {@link PoolFileReader}. Writing a record again under its reference
 * replaces it for the reads that follow.
 */
public class PoolFileAccessor<Input> implements ConstantEmitterInterface<Input, FileReference>, PoolReadingInterface<Input> {

	private final PoolFileWriterSimple<Input> writer;

	private final PoolFileReader<Input> reader;

	public PoolFileAccessor(Version version, CommonSerializationFactory<?, ?> factory, ExternalSerializerAvailableListener writeListener,
			ExternalSerializerAvailableListener readListener, Class<Input> type, File file, FileHeader.FileSignature fileSignature)
			throws IllegalArgumentException, IllegalStateException {
		this(version, factory, writeListener, readListener, type, file, fileSignature, false);
	}

	public PoolFileAccessor(Version version, CommonSerializationFactory<?, ?> factory, ExternalSerializerAvailableListener writeListener,
			ExternalSerializerAvailableListener readListener, Class<Input> type, File file, FileHeader.FileSignature fileSignature,
			SessionReadingStats stats) throws IllegalArgumentException, IllegalStateException {
		this(version, factory, writeListener, readListener, type, file, fileSignature, false, RandomAccessReadFileBufferManager.DEFAULT_BUFFER_SIZE, 1, stats);
	}

	public PoolFileAccessor(Version version, CommonSerializationFactory<?, ?> factory, ExternalSerializerAvailableListener writeListener,
			ExternalSerializerAvailableListener readListener, Class<Input> type, File file, FileHeader.FileSignature fileSignature, boolean cached)
			throws IllegalArgumentException, IllegalStateException {
		this(version, factory, writeListener, readListener, type, file, fileSignature, cached, RandomAccessReadFileBufferManager.DEFAULT_BUFFER_SIZE, 1, null);
	}

	public PoolFileAccessor(Version version, CommonSerializationFactory<?, ?> factory, ExternalSerializerAvailableListener writeListener,
			ExternalSerializerAvailableListener readListener, Class<Input> type, File file, FileHeader.FileSignature fileSignature, int bufferSize,
			int bufferCount) throws IllegalArgumentException, IllegalStateException {
		this(version, factory, writeListener, readListener, type, file, fileSignature, false, bufferSize, bufferCount, null);
	}

	public PoolFileAccessor(Version version, CommonSerializationFactory<?, ?> factory, ExternalSerializerAvailableListener writeListener,
			ExternalSerializerAvailableListener readListener, Class<Input> type, File file, FileHeader.FileSignature fileSignature, int bufferSize,
			int bufferCount, SessionReadingStats stats) throws IllegalArgumentException, IllegalStateException {
		this(version, factory, writeListener, readListener, type, file, fileSignature, false, bufferSize, bufferCount, stats);
	}

	public PoolFileAccessor(Version version, CommonSerializationFactory<?, ?> factory, ExternalSerializerAvailableListener writeListener,
			ExternalSerializerAvailableListener readListener, Class<Input> type, File file, FileHeader.FileSignature fileSignature, boolean cached,
			int bufferSize, int bufferCount) throws IllegalArgumentException, IllegalStateException {
		this(version, factory, writeListener, readListener, type, file, fileSignature, cached, bufferSize, bufferCount, null);
	}

	/**
	 * @param cached whether an object equal to one written before is written only once (see {@link PoolFileWriterSimple})
	 * @param bufferSize bytes the reading holds of the file at a time
	 * @param bufferCount the number of buffers the reading may hold
	 */
	public PoolFileAccessor(Version version, CommonSerializationFactory<?, ?> factory, ExternalSerializerAvailableListener writeListener,
			ExternalSerializerAvailableListener readListener, Class<Input> type, File file, FileHeader.FileSignature fileSignature, boolean cached,
			int bufferSize, int bufferCount, SessionReadingStats stats) throws IllegalArgumentException, IllegalStateException {
		this.writer = new PoolFileWriterSimple<Input>(version, factory, type, file, fileSignature, writeListener, cached);
		this.reader = new PoolFileReader<Input>(factory, type, type, file, fileSignature, readListener, bufferSize, bufferCount, false, stats);
	}

	@Override
	public FileReference emit(Input object) throws IOException {
		FileReference reference = writer.emit(object);
		reader.recordsAdded();
		return reference;
	}

	/** Writes an object under the given reference; the reads that follow get this one for it. */
	public void emitAt(Input object, FileReference reference) throws IOException {
		writer.emitAt(object, reference);
		reader.recordsAdded();
	}

	/** Rewrites the parts of the record under the reference that the serializer's fixup writes. */
	public void performFixup(Input object, FileReference reference) throws IOException {
		writer.performFixup(object, reference);
		reader.recordsAdded();
	}

	@Override
	public Input resolve(FileReference reference) throws IOException {
		return reader.resolve(reference);
	}

	/** Reads the record stored under the reference into the given object. */
	public void resolve(FileReference reference, Input target) throws IOException {
		reader.resolve(reference, target);
	}

	@Override
	public Iterable<Input> resolveAll() throws IOException {
		return reader.resolveAll();
	}

	@Override
	public Iterable<FileEntry<Input>> resolveAllEntries() throws IOException {
		return reader.resolveAllEntries();
	}

	@Override
	public Class<Input> getType() {
		return writer.getType();
	}

	@Override
	public File getFile() {
		return writer.getFile();
	}

	@Override
	public FileHeader.FileSignature getFileSignature() {
		return writer.getFileSignature();
	}

	@Override
	public Version getVersion() {
		return writer.getVersion();
	}

	@Override
	public void flush() throws IOException {
		writer.flush();
	}

	@Override
	public boolean isClosed() {
		return writer.isClosed();
	}

	@Override
	public void close() throws IOException {
		try {
			writer.close();
		} finally {
			reader.close();
		}
	}
}

package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.core.serialization.buffer.GrowableBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the objects of one type to a pool file. The file starts with a {@link FileHeader}; the
 * records follow as the bytes their serializer wrote. Where the serializer writes records of one
 * length ({@link DefaultLogicalOffsetSerializer#entrySize()}), reference n names the n-th record
 * of that length after the header; else it is the position of the record after the header plus 1.
 * Reference 1 is thus the record right after the header; 0 stands for null. A record written
 * under a reference ({@link #emitAt}) stands in its place, replacing what stood there.
 * An existing file is continued, in the version its header names.
 * A cached pool writes an object that equals one written before only once and hands out the
 * reference of the first.
 */
public class PoolFileWriterSimple<Input> implements ConstantEmitterInterface<Input, FileReference> {

	private final Class<Input> type;

	private final File file;

	private final FileHeader.FileSignature fileSignature;

	private final Version version;

	private final AbstractCachedSerializers<?, ?> serializers;

	private final SerializerInterface<Object, Object, Object, Object, Object, Object> serializer;

	private final Map<Input, FileReference> writeCache;

	/** Bytes of each record, or 1 where records differ in length (references are positions). */
	private final int entrySize;

	private final RandomAccessFile out;

	private final ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();

	private final DataOutputStreamWrapper recordOutput = new DataOutputStreamWrapper(new DataOutputStream(recordBytes));

	private boolean closed;

	public PoolFileWriterSimple(Version version, CommonSerializationFactory<?, ?> factory, Class<Input> type, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, boolean cached) throws IllegalArgumentException, IllegalStateException {
		this(version, factory, type, type, file, fileSignature, listener, cached);
	}

	/**
	 * @param outputType the class a reader gets back (the serializer is looked up for type and outputType)
	 * @throws IllegalArgumentException if no serializer is registered for the types in the version
	 * @throws IllegalStateException if the file cannot be opened or holds another kind of file
	 */
	@SuppressWarnings("unchecked")
	public PoolFileWriterSimple(Version version, CommonSerializationFactory<?, ?> factory, Class<Input> type, Class<?> outputType, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, boolean cached) throws IllegalArgumentException, IllegalStateException {
		this.type = type;
		this.file = file;
		this.fileSignature = fileSignature;
		this.writeCache = cached ? new HashMap<Input, FileReference>() : null;
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			this.out = new RandomAccessFile(file, "rw");
			if (out.length() < FileHeader.getSize()) {
				out.setLength(0);
				ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
				DataOutputStreamWrapper headerOutput = new DataOutputStreamWrapper(new DataOutputStream(headerBytes));
				FileHeader.writeHeader(headerOutput, fileSignature, version);
				headerOutput.flush();
				out.write(headerBytes.toByteArray());
				this.version = version;
			} else {
				try {
					this.version = readHeader(out, fileSignature).getVersion();
				} catch (IOException | RuntimeException e) {
					try {
						out.close();
					} catch (IOException closeFailure) {
						e.addSuppressed(closeFailure);
					}
					throw e;
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot open pool file " + file.getAbsolutePath(), e);
		}
		this.serializers = factory.getCachedSerializerHandler(this.version);
		try {
			this.serializer = type == String.class ? null
					: (SerializerInterface<Object, Object, Object, Object, Object, Object>) (Serializer<?, ?, ?, ?, ?, ?>) factory.getSerializer(type, (Class<Object>) outputType, this.version, NoContext.class, NoContext.class);
		} catch (IllegalArgumentException e) {
			try {
				out.close();
			} catch (IOException closeFailure) {
				e.addSuppressed(closeFailure);
			}
			throw e;
		}
		this.entrySize = entrySize(serializer);
		if (listener != null) {
			listener.externalSerializerAvailable(serializers, fileSignature, this.version);
		}
	}

	static FileHeader readHeader(RandomAccessFile raf, FileHeader.FileSignature expected) throws IOException {
		byte[] header = new byte[FileHeader.getSize()];
		raf.seek(0);
		raf.readFully(header);
		return FileHeader.readHeader(new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(header))), expected);
	}

	/** Bytes of each record the serializer writes, or 1 where they differ in length. */
	static int entrySize(Object serializer) {
		return serializer instanceof DefaultLogicalOffsetSerializer ? Math.max(1, ((DefaultLogicalOffsetSerializer<?, ?, ?>) serializer).entrySize()) : 1;
	}

	/**
	 * Writes an object and returns its reference; a cached pool returns the reference of an equal
	 * object written before without writing again. A null object is not written: its reference is 0.
	 */
	public synchronized FileReference emit(Input object) throws IOException {
		if (object == null) {
			return new FileReference(0);
		}
		if (writeCache != null) {
			FileReference reference = writeCache.get(object);
			if (reference != null) {
				return reference;
			}
		}
		FileReference reference = new FileReference((out.length() - FileHeader.getSize()) / entrySize + 1);
		writeRecord(reference.asLong(), object);
		if (writeCache != null) {
			writeCache.put(object, reference);
		}
		return reference;
	}

	/**
	 * Writes an object under the given reference; a reader then gets this one for it. Reference 0
	 * names no record (it stands for null), so nothing is written under it.
	 */
	public synchronized void emitAt(Input object, FileReference reference) throws IOException {
		if (reference.asLong() > 0) {
			writeRecord(reference.asLong(), object);
		}
	}

	private void checkOpen() throws IOException {
		if (closed) {
			throw new IOException("pool file " + file.getAbsolutePath() + " is closed");
		}
	}

	/** Position of the record under the reference, from the start of the file. */
	private long positionOf(long reference) {
		return FileHeader.getSize() + (reference - 1) * entrySize;
	}

	private void writeRecord(long reference, Input object) throws IOException {
		checkOpen();
		recordBytes.reset();
		if (serializer == null) {
			DataIOUtil.writeString(recordOutput, (String) object);
		} else {
			serializer.serialize(object, recordOutput, serializers.getEmitter(), Serializer.NO_CONTEXT);
		}
		recordOutput.flush();
		out.seek(positionOf(reference));
		out.write(recordBytes.toByteArray());
	}

	/** Takes an object that stands in the file already, so that it is not written again. */
	public synchronized void putIntoWriteCache(Input object, FileReference reference) {
		if (writeCache != null) {
			writeCache.put(object, reference);
		}
	}

	/**
	 * Rewrites the parts of the record under the reference that the serializer's
	 * {@link DefaultLogicalOffsetSerializer#performFixup} writes, at the offset in the record it returns.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void performFixup(Input object, FileReference reference) throws IOException {
		checkOpen();
		GrowableBufferManager fixup = new GrowableBufferManager();
		int offset = ((DefaultLogicalOffsetSerializer<Input, ?, ?>) (Object) serializer).performFixup(object, fixup);
		if (offset >= 0) {
			fixup.flip();
			ByteBuffer bytes = fixup.getBuffer();
			out.seek(positionOf(reference.asLong()) + offset);
			out.write(bytes.array(), 0, bytes.limit());
		}
	}

	/** Drops every record of the file: the pool starts again at reference 1. */
	public synchronized void clear() throws IOException {
		checkOpen();
		out.setLength(FileHeader.getSize());
		out.seek(FileHeader.getSize());
		if (writeCache != null) {
			writeCache.clear();
		}
	}

	/** Continues writing at the end of the file. */
	public synchronized void moveToEnd() throws IOException {
		out.seek(out.length());
	}

	/** Records go to the file as they are written, so there is nothing left to hand over. */
	public synchronized void flush() throws IOException {
	}

	public synchronized void close() throws IOException {
		if (!closed) {
			closed = true;
			out.close();
		}
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	public Class<Input> getType() {
		return type;
	}

	public File getFile() {
		return file;
	}

	public FileHeader.FileSignature getFileSignature() {
		return fileSignature;
	}

	public Version getVersion() {
		return version;
	}
}

package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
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
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the objects of one type to a pool file. The file starts with a {@link FileHeader}; each
 * object follows as a record of its reference (int), the length of its bytes (int) and the bytes
 * its serializer wrote. References are numbered from 1 in the order of writing; 0 stands for null.
 * A record written again under a reference that was used before ({@link #emitAt}) replaces the
 * earlier one for the reader. An existing file is continued, in the version its header names.
 * A cached pool writes an object that equals one written before only once and hands out the
 * reference of the first.
 */
public class PoolFileWriterSimple<Input> implements ConstantEmitterInterface<Input, FileReference> {

	/** Bytes before the data of a record: reference and length. */
	static final int RECORD_HEADER_SIZE = 8;

	private final Class<Input> type;

	private final File file;

	private final FileHeader.FileSignature fileSignature;

	private final Version version;

	private final AbstractCachedSerializers<?, ?> serializers;

	private final SerializerInterface<Object, Object, Object, Object, Object, Object> serializer;

	private final Map<Input, FileReference> writeCache;

	private final RandomAccessFile out;

	private final ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();

	private final DataOutputStreamWrapper recordOutput = new DataOutputStreamWrapper(new DataOutputStream(recordBytes));

	private int nextReference = 1;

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
				this.version = readHeader(out, fileSignature).getVersion();
				this.nextReference = scanReferences(out) + 1;
			}
			out.seek(out.length());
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

	/** The highest reference of the records in the file. */
	private static int scanReferences(RandomAccessFile raf) throws IOException {
		int max = 0;
		long position = FileHeader.getSize();
		long length = raf.length();
		while (position + RECORD_HEADER_SIZE <= length) {
			raf.seek(position);
			int reference = raf.readInt();
			int size = raf.readInt();
			max = Math.max(max, reference);
			position += RECORD_HEADER_SIZE + size;
		}
		return max;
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
		FileReference reference = new FileReference(nextReference);
		writeRecord(nextReference, object);
		nextReference++;
		if (writeCache != null) {
			writeCache.put(object, reference);
		}
		return reference;
	}

	/** Writes an object under the given reference; a reader then gets this one for it. */
	public synchronized void emitAt(Input object, FileReference reference) throws IOException {
		writeRecord(reference.asInt(), object);
		nextReference = Math.max(nextReference, reference.asInt() + 1);
	}

	private void checkOpen() throws IOException {
		if (closed) {
			throw new IOException("pool file " + file.getAbsolutePath() + " is closed");
		}
	}

	private void writeRecord(int reference, Input object) throws IOException {
		checkOpen();
		recordBytes.reset();
		if (serializer == null) {
			DataIOUtil.writeString(recordOutput, (String) object);
		} else {
			serializer.serialize(object, recordOutput, serializers.getEmitter(), Serializer.NO_CONTEXT);
		}
		recordOutput.flush();
		out.writeInt(reference);
		out.writeInt(recordBytes.size());
		out.write(recordBytes.toByteArray());
	}

	/** Takes an object that stands in the file already, so that it is not written again. */
	public synchronized void putIntoWriteCache(Input object, FileReference reference) {
		if (writeCache != null) {
			writeCache.put(object, reference);
		}
		nextReference = Math.max(nextReference, reference.asInt() + 1);
	}

	/**
	 * Writes an object again under the reference it was written under before; a reader then gets
	 * this one for it.
	 */
	public synchronized void performFixup(Input object, FileReference reference) throws IOException {
		emitAt(object, reference);
	}

	/** Drops every record of the file: the pool starts again at reference 1. */
	public synchronized void clear() throws IOException {
		checkOpen();
		out.setLength(FileHeader.getSize());
		out.seek(FileHeader.getSize());
		nextReference = 1;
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

package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.core.serialization.buffer.read.RandomAccessReadFileBufferManager;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a pool file that {@link PoolFileWriterSimple} wrote, in the version its header names. An
 * existing file of another kind, or of a version without serializer, is refused at construction;
 * the file is opened, and the listener told of the reader's serializers, at the first read, so
 * that the listener may rely on what its owner read before. A cached reader keeps the objects
 * it read.
 * The bytes are read through a buffer manager over {@link #fileChannel} that
 * {@link #createNewBufferManager(SessionReadingStats)} makes; subclasses choose another one there.
 * A record is read at the position its reference names (see {@link PoolFileWriterSimple}).
 */
public class PoolFileReader<Output> implements PoolReadingInterface<Output> {

	private final CommonSerializationFactory<?, ?> factory;

	private final Class<?> inputType;

	private final Class<Output> outputType;

	private final File file;

	private final FileHeader.FileSignature fileSignature;

	private final ExternalSerializerAvailableListener listener;

	private final SessionReadingStats stats;

	private final Map<Integer, Output> readCache;

	private RandomAccessFile in;

	/** The channel of the open file; null before the file is opened and after closing. */
	protected FileChannel fileChannel;

	/** Bytes a buffer manager holds of the file at a time. */
	protected int bufferSize;

	/** The number of buffers a manager may hold; the default manager holds one. */
	protected final int bufferCount;

	private AbstractRandomAccessByteBufferManager bufferManager;

	private Version version;

	private AbstractCachedSerializers<?, ?> serializers;

	private SerializerInterface<Object, Object, Object, Object, Object, Object> serializer;

	/** Bytes of each record, or 1 where records differ in length (see {@link PoolFileWriterSimple}). */
	private int entrySize;

	private boolean closed;

	public PoolFileReader(CommonSerializationFactory<?, ?> factory, Class<?> inputType, Class<Output> outputType, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, boolean cached)
			throws IllegalArgumentException, IllegalStateException {
		this(factory, inputType, outputType, file, fileSignature, listener, cached, null);
	}

	public PoolFileReader(CommonSerializationFactory<?, ?> factory, Class<?> inputType, Class<Output> outputType, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, SessionReadingStats stats)
			throws IllegalArgumentException, IllegalStateException {
		this(factory, inputType, outputType, file, fileSignature, listener, false, stats);
	}

	public PoolFileReader(CommonSerializationFactory<?, ?> factory, Class<?> inputType, Class<Output> outputType, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, boolean cached, SessionReadingStats stats)
			throws IllegalArgumentException, IllegalStateException {
		this(factory, inputType, outputType, file, fileSignature, listener, RandomAccessReadFileBufferManager.DEFAULT_BUFFER_SIZE, 1, cached, stats);
	}

	public PoolFileReader(CommonSerializationFactory<?, ?> factory, Class<?> inputType, Class<Output> outputType, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, int bufferSize, int bufferCount, boolean cached)
			throws IllegalArgumentException, IllegalStateException {
		this(factory, inputType, outputType, file, fileSignature, listener, bufferSize, bufferCount, cached, null);
	}

	/**
	 * @param bufferSize bytes a buffer manager holds of the file at a time
	 * @param bufferCount the number of buffers a manager may hold (0: as the manager sees fit)
	 */
	public PoolFileReader(CommonSerializationFactory<?, ?> factory, Class<?> inputType, Class<Output> outputType, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, int bufferSize, int bufferCount, boolean cached,
			SessionReadingStats stats) throws IllegalArgumentException, IllegalStateException {
		this.bufferSize = bufferSize;
		this.bufferCount = bufferCount;
		this.factory = factory;
		this.inputType = inputType;
		this.outputType = outputType;
		this.file = file;
		this.fileSignature = fileSignature;
		this.listener = listener;
		this.stats = stats;
		this.readCache = cached ? new HashMap<Integer, Output>() : null;
		if (file.exists()) {
			// a file of another kind or of a version without serializer is refused at once
			try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
				serializerFor(PoolFileWriterSimple.readHeader(raf, fileSignature).getVersion());
			} catch (IOException e) {
				throw new IllegalStateException("cannot open pool file " + file.getAbsolutePath(), e);
			}
		}
	}

	/** The serializer of the records in the version, null for strings and raw bytes. */
	@SuppressWarnings("unchecked")
	private SerializerInterface<Object, Object, Object, Object, Object, Object> serializerFor(Version version) {
		return outputType == String.class || outputType == Void.class ? null
				: (SerializerInterface<Object, Object, Object, Object, Object, Object>) (Serializer<?, ?, ?, ?, ?, ?>) factory.getSerializer(inputType, outputType, version, NoContext.class, NoContext.class);
	}

	private synchronized void open() throws IOException {
		if (closed) {
			throw new IOException("pool file " + file.getAbsolutePath() + " is closed");
		}
		if (in != null) {
			return;
		}
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			version = PoolFileWriterSimple.readHeader(raf, fileSignature).getVersion();
		} catch (IOException e) {
			raf.close();
			throw e;
		}
		in = raf;
		fileChannel = raf.getChannel();
		if (stats != null) {
			stats.addFileAccessCount(1);
		}
		serializers = factory.getCachedSerializerHandler(version);
		serializer = serializerFor(version);
		entrySize = PoolFileWriterSimple.entrySize(serializer);
		if (listener != null) {
			listener.externalSerializerAvailable(serializers, fileSignature, version);
		}
	}

	/** How the window of the default buffer manager is placed: forward unless a subclass says otherwise. */
	protected AbstractRandomAccessByteBufferManager.BufferCachingType getRandomAccessBufferCachingType() {
		return AbstractRandomAccessByteBufferManager.BufferCachingType.forward;
	}

	/**
	 * Makes the buffer manager the file is read through: by default one window of
	 * {@link #bufferSize} bytes, placed as {@link #getRandomAccessBufferCachingType()} says.
	 */
	protected AbstractRandomAccessByteBufferManager createNewBufferManager(SessionReadingStats stats) throws IOException {
		return createNewBufferManager(getRandomAccessBufferCachingType(), stats);
	}

	/** Makes a buffer manager whose window is placed as the caching type says. */
	protected AbstractRandomAccessByteBufferManager createNewBufferManager(AbstractRandomAccessByteBufferManager.BufferCachingType requestedType,
			SessionReadingStats stats) throws IOException {
		return new RandomAccessReadFileBufferManager(fileChannel, requestedType, bufferSize, stats);
	}

	/** The buffer manager over the open file, made at the first use. */
	protected synchronized AbstractRandomAccessByteBufferManager getBufferManager() throws IOException {
		open();
		if (bufferManager == null) {
			bufferManager = createNewBufferManager(stats);
		}
		return bufferManager;
	}

	/**
	 * Reads the bytes at a position after the header.
	 *
	 * @return the buffer, positioned at the first of the size bytes
	 */
	protected synchronized ByteBuffer readAt(long dataPosition, int size) throws IOException {
		return getBufferManager().moveTo(FileHeader.getSize() + dataPosition, size);
	}

	/** Makes the next reads see the records written to the file since the last one. */
	synchronized void recordsAdded() {
		if (readCache != null) {
			readCache.clear();
		}
		// a new manager reloads what the old one held (closing it would close the channel)
		bufferManager = null;
	}

	@Override
	public synchronized Output resolve(FileReference reference) throws IOException {
		int ref = reference.asInt();
		if (ref == 0) {
			return null;
		}
		Integer key = Integer.valueOf(ref);
		if (readCache != null) {
			Output cachedObject = readCache.get(key);
			if (cachedObject != null) {
				return cachedObject;
			}
		}
		Output object = read(input(reference));
		if (readCache != null) {
			readCache.put(key, object);
		}
		return object;
	}

	/**
	 * Reads the record stored under the reference into the given object.
	 *
	 * @throws IOException if the file ends before the record
	 */
	public synchronized void resolve(FileReference reference, Output target) throws IOException {
		DataInputInterface input = input(reference);
		serializer.deserialize(target, input, serializers.getResolver(), Serializer.NO_CONTEXT);
	}

	@SuppressWarnings("unchecked")
	private Output read(DataInputInterface input) throws IOException {
		if (serializer == null) {
			return (Output) DataIOUtil.readString(input);
		}
		return (Output) serializer.deserialize(input, serializers.getResolver(), Serializer.NO_CONTEXT);
	}

	/** The buffer manager, moved to the record under the reference. */
	private DataInputInterface input(FileReference reference) throws IOException {
		// the buffer manager adds the bytes it loads to the reading statistics
		AbstractRandomAccessByteBufferManager manager = getBufferManager();
		manager.moveTo(FileHeader.getSize() + (reference.asLong() - 1) * entrySize, 0);
		return manager;
	}

	@Override
	public synchronized Iterable<Output> resolveAll() throws IOException {
		List<Output> all = new ArrayList<Output>();
		for (FileEntry<Output> entry : resolveAllEntries()) {
			all.add(entry.getEntry());
		}
		return all;
	}

	@Override
	public synchronized Iterable<FileEntry<Output>> resolveAllEntries() throws IOException {
		List<FileEntry<Output>> all = new ArrayList<FileEntry<Output>>();
		AbstractRandomAccessByteBufferManager manager = getBufferManager();
		for (long offset = 0; FileHeader.getSize() + offset < fileChannel.size();) {
			FileReference fileReference = new FileReference(offset / entrySize + 1);
			all.add(new FileEntry<Output>(read(input(fileReference)), fileReference));
			offset = entrySize > 1 ? offset + entrySize : manager.position() - FileHeader.getSize();
		}
		return all;
	}

	@Override
	public Class<Output> getType() {
		return outputType;
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public FileHeader.FileSignature getFileSignature() {
		return fileSignature;
	}

	@Override
	public synchronized Version getVersion() throws IOException {
		open();
		return version;
	}

	@Override
	public synchronized boolean isClosed() {
		return closed;
	}

	@Override
	public synchronized void close() throws IOException {
		closed = true;
		if (bufferManager != null) {
			bufferManager.close();
			bufferManager = null;
		}
		if (in != null) {
			in.close();
			in = null;
			fileChannel = null;
		}
	}
}

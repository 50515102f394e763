package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionConstants;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.serapi.SessionClosedException;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerFactory.AccessPattern;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the entries of one pool file written by a {@link PoolFileWriter}, by the logical offsets
 * the writer returned. The header, read on first use, gives the version of the entry format; the
 * entries read are kept in a cache of the given number of entries.
 */
public class PoolFileReader<DataType, OffsetType> implements ConstantResolverInterface<DataType, OffsetType>, Disposable {

	/** The order a reader walks through a file in. */
	public enum Direction {
		FORWARD,
		BACKWARD
	}

	public static final IntegerDebugProperty DEFAULT_BUFFER_SIZE = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.filestore.poolReaderBufferSize", 64 * 1024);

	public static final IntegerDebugProperty DEFAULT_BUFFER_COUNT = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.filestore.poolReaderBufferCount", 4);

	public static final IntegerDebugProperty DEFAULT_RANDOM_ACCESS_BUFFER_SIZE = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.filestore.poolReaderRandomAccessBufferSize", 4 * 1024);

	public static final IntegerDebugProperty DEFAULT_RANDOM_ACCESS_BUFFER_COUNT = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.filestore.poolReaderRandomAccessBufferCount", 16);

	/** Size of the default header, as the writer writes it. */
	private static final int DEFAULT_HEADER_SIZE = 24;

	private static final int DEFAULT_CACHE_SIZE = 128;

	protected final PoolFileEntryFactory<DataType, OffsetType> entryFactory;

	protected final File file;

	protected final PrimitiveResolverInterface resolver;

	protected final boolean fileReferencesCompressed;

	protected Direction direction;

	private long cacheHits;

	private long cacheMisses;

	protected final SessionReadingStats readingStats;

	private final int bufferSize;

	private final int cacheSize;

	private final CacheSizeManager cacheSizeManager;

	private RandomAccessFile randomAccessFile;

	private FileChannel channel;

	private ManagedCache<OffsetType, DataType> cache;

	private PoolFileEntryInterface<DataType, OffsetType> entry;

	/** Version of the entries, from the header. */
	protected int majorVersion;

	protected int minorVersion;

	private boolean closed;

	public PoolFileReader(PoolFileEntryFactory<DataType, OffsetType> entryFactory, File file, PrimitiveResolverInterface resolver, Class<OffsetType> offsetType,
			boolean fileReferencesCompressed, CacheSizeManager cacheSizeManager, Direction direction, SessionReadingStats readingStats) {
		this(entryFactory, file, resolver, DEFAULT_BUFFER_SIZE.getValue(), DEFAULT_BUFFER_COUNT.getValue(), DEFAULT_CACHE_SIZE, offsetType,
				fileReferencesCompressed, cacheSizeManager, AccessPattern.Sequential, direction, readingStats);
	}

	public PoolFileReader(PoolFileEntryFactory<DataType, OffsetType> entryFactory, File file, PrimitiveResolverInterface resolver, int bufferSize, int bufferCount,
			int cacheSize, Class<OffsetType> offsetType, boolean fileReferencesCompressed, CacheSizeManager cacheSizeManager, AccessPattern accessPattern,
			Direction direction, SessionReadingStats readingStats) {
		this.entryFactory = entryFactory;
		this.file = file;
		this.resolver = resolver;
		this.bufferSize = Math.max(bufferSize, 64);
		this.cacheSize = cacheSize;
		this.fileReferencesCompressed = fileReferencesCompressed;
		this.cacheSizeManager = cacheSizeManager;
		this.direction = direction;
		this.readingStats = readingStats;
	}

	/** The cache of the entries read; a least-recently-used cache of cacheSize entries. */
	protected ManagedCache<OffsetType, DataType> createCache(final int cacheSize, final CacheSizeManager cacheLimiter) {
		if (cacheSize <= 0) {
			return NoOpManagedCache.create();
		}
		return new ManagedCache<OffsetType, DataType>() {
			private final Map<OffsetType, DataType> entries = new LinkedHashMap<OffsetType, DataType>(16, 0.75f, true) {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<OffsetType, DataType> eldest) {
					return size() > cacheSize;
				}
			};

			@Override
			public DataType get(OffsetType key) {
				return entries.get(key);
			}

			@Override
			public void put(OffsetType key, DataType value) {
				entries.put(key, value);
			}

			@Override
			public void clear() {
				entries.clear();
			}
		};
	}

	public int getHeaderSize() {
		return DEFAULT_HEADER_SIZE;
	}

	/** Reads the header of the file: the default one holds the magic and the entry version. */
	protected void readHeader(ByteBuffer buffer) throws IOException {
		long magic = buffer.getLong();
		if (magic != SessionConstants.MAGIC_BYTES) {
			throw new SerializationException("Session Magic does not match! Got : " + Long.toHexString(magic) + " in " + file);
		}
		majorVersion = buffer.getInt();
		minorVersion = buffer.getInt();
	}

	public String getFileName() {
		return file.getName();
	}

	/** Opens the file and reads its header, on first use. */
	private void open() throws IOException {
		if (closed) {
			throw new SessionClosedException("Pool file reader of " + file + " is already closed");
		}
		if (channel != null) {
			return;
		}
		randomAccessFile = new RandomAccessFile(file, "r");
		channel = randomAccessFile.getChannel();
		boolean opened = false;
		try {
			ByteBuffer header = ByteBuffer.allocate(getHeaderSize());
			read(header, 0);
			header.flip();
			readHeader(header);
			entry = entryFactory.getFileEntryFor(majorVersion, minorVersion);
			cache = createCache(cacheSize, cacheSizeManager);
			opened = true;
		} finally {
			if (!opened) {
				channel = null;
				randomAccessFile.close();
			}
		}
	}

	private void read(ByteBuffer buffer, long position) throws IOException {
		int count = 0;
		while (buffer.hasRemaining()) {
			int read = channel.read(buffer, position + count);
			if (read < 0) {
				break;
			}
			count += read;
		}
		if (readingStats != null) {
			readingStats.addBytesRead(count);
		}
	}

	/** The entry format of the file. */
	protected synchronized PoolFileEntryInterface<DataType, OffsetType> getEntry() throws IOException {
		open();
		return entry;
	}

	/** The number of bytes of the entries in the file. */
	protected synchronized long getDataSize() throws IOException {
		open();
		return Math.max(channel.size() - getHeaderSize(), 0);
	}

	/** The entry at the logical offset; null for the null offset. */
	@Override
	public synchronized DataType resolve(OffsetType offset) throws IOException {
		open();
		if (offset == null || offset.equals(entry.nullOffset())) {
			return null;
		}
		DataType value = cache.get(offset);
		if (value != null) {
			cacheHits++;
			return value;
		}
		cacheMisses++;
		FileDispenser dispenser = new FileDispenser(getHeaderSize() + entry.logicalToPhysicalOffset(offset));
		value = entry.deserialize(dispenser, resolver, null);
		cache.put(offset, value);
		return value;
	}

	/**
	 * Reads the entry at the logical offset into the given object and returns it; null for the
	 * null offset.
	 *
	 * @param keepOutOfCache true: the object belongs to the caller alone and is not kept for
	 *            later look-ups
	 */
	public DataType resolve(OffsetType offset, DataType target, boolean keepOutOfCache) throws IOException {
		return resolve(offset, null, target, keepOutOfCache);
	}

	/** As {@link #resolve(Object, Object, boolean)}, reading with the given options. */
	public synchronized DataType resolve(OffsetType offset, DeserializationOptions options, DataType target, boolean keepOutOfCache) throws IOException {
		open();
		if (offset == null || offset.equals(entry.nullOffset())) {
			return null;
		}
		FileDispenser dispenser = new FileDispenser(getHeaderSize() + entry.logicalToPhysicalOffset(offset));
		entry.deserialize(target, dispenser, resolver, options);
		if (!keepOutOfCache) {
			cache.put(offset, target);
		}
		return target;
	}

	/** As {@link #resolve(Object)}, reading with the given options; what is read this way is not cached. */
	public synchronized DataType resolve(OffsetType offset, DeserializationOptions options) throws IOException {
		open();
		if (offset == null || offset.equals(entry.nullOffset())) {
			return null;
		}
		FileDispenser dispenser = new FileDispenser(getHeaderSize() + entry.logicalToPhysicalOffset(offset));
		return entry.deserialize(dispenser, resolver, options);
	}

	/** Reads the entry at the logical offset into the given object, which is not cached. */
	public DataType resolve(OffsetType offset, DataType target) throws IOException {
		return resolve(offset, null, target, true);
	}

	/** How often {@link #resolve(Object)} found the entry in the cache. */
	public synchronized long getCacheHits() {
		return cacheHits;
	}

	/** How often {@link #resolve(Object)} read the entry from the file. */
	public synchronized long getCacheMisses() {
		return cacheMisses;
	}

	/** The buffer managers reads went through; none, as this reader reads the file's channel itself. */
	public Collection<? extends AbstractRandomAccessByteBufferManager> getUsedBufferManagers() {
		return Collections.<AbstractRandomAccessByteBufferManager> emptyList();
	}

	/** The direction later reads of the file mostly go in. */
	public synchronized void updateReadDirection(Direction direction) {
		this.direction = direction;
	}

	/**
	 * The entries read by one {@link PoolFileReader#resolveMultiple}: the first count elements of
	 * the list, and the logical offset of the entry after them.
	 */
	public static class Result<DataType, OffsetType> {

		public final List<DataType> elements;

		public final int count;

		public final OffsetType nextElementPositionAfterResult;

		Result(List<DataType> elements, int count, OffsetType nextElementPositionAfterResult) {
			this.elements = elements;
			this.count = count;
			this.nextElementPositionAfterResult = nextElementPositionAfterResult;
		}
	}

	/**
	 * Reads up to maxCount entries one after the other, starting at the given logical offset, into
	 * the buffer, which is emptied first. Only {@link Direction#FORWARD} is supported: entries
	 * differ in size.
	 */
	public synchronized Result<DataType, OffsetType> resolveMultiple(OffsetType start, List<DataType> buffer, int maxCount, Direction readDirection)
			throws IOException {
		if (readDirection == Direction.BACKWARD) {
			throw new IllegalArgumentException("Unable to read backward over a file with dynamically sized entries");
		}
		open();
		buffer.clear();
		long end = channel.size();
		FileDispenser dispenser = new FileDispenser(getHeaderSize() + entry.logicalToPhysicalOffset(start));
		while (buffer.size() < maxCount && dispenser.getPosition() < end) {
			buffer.add(entry.deserialize(dispenser, resolver, null));
		}
		return new Result<DataType, OffsetType>(buffer, buffer.size(), entry.physicalToLogicalOffset(dispenser.getPosition() - getHeaderSize()));
	}

	/** The number of bytes of the entries in the file. */
	public long getSize() throws IOException {
		return getDataSize();
	}

	/** Whether the file holds no entry. */
	public boolean isEmpty() throws IOException {
		return getDataSize() == 0;
	}

	/** Every entry of the file, in the order they were written. */
	public synchronized List<DataType> resolveAll() throws IOException {
		open();
		List<DataType> result = new ArrayList<DataType>();
		long end = channel.size();
		FileDispenser dispenser = new FileDispenser(getHeaderSize());
		while (dispenser.getPosition() < end) {
			result.add(entry.deserialize(dispenser, resolver, null));
		}
		return result;
	}

	/**
	 * @return whether the offset lies at or behind the end of the entries the file holds
	 */
	public synchronized boolean isEOF(OffsetType offset) throws IOException {
		return getEntry().logicalToPhysicalOffset(offset) >= getDataSize();
	}

	@Override
	public synchronized boolean isClosed() {
		return closed;
	}

	@Override
	public synchronized void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		if (cache != null) {
			cache.clear();
		}
		if (randomAccessFile != null) {
			randomAccessFile.close();
		}
	}

	@Override
	public void dispose() throws Exception {
		close();
	}

	/**
	 * Hands out a window of the file from the current position on, read anew when a part asked
	 * for does not lie in it any more.
	 */
	private class FileDispenser implements BufferDispenserInterface<ReadableBufferInterface> {

		/** Position in the file of the first byte of the window. */
		private long windowStart;

		private ByteBuffer window = ByteBuffer.allocate(0);

		private final ReadableBuffer buffer = new ReadableBuffer(window, fileReferencesCompressed);

		FileDispenser(long position) {
			this.windowStart = position;
		}

		@Override
		public ReadableBufferInterface getBuffer() {
			return buffer;
		}

		@Override
		public ReadableBufferInterface nextBuffer(int atLeast) throws IOException {
			if (window.remaining() < atLeast) {
				windowStart += window.position();
				window = ByteBuffer.allocate(Math.max(atLeast, bufferSize));
				read(window, windowStart);
				window.flip();
				if (window.remaining() < atLeast && !fileReferencesCompressed) {
					throw new SerializationException("Unexpected end of " + file + " at " + windowStart + ": " + atLeast + " bytes asked for, "
							+ window.remaining() + " left");
				}
				buffer.setBuffer(window);
			}
			return buffer;
		}

		@Override
		public long getPosition() {
			return windowStart + window.position();
		}
	}
}

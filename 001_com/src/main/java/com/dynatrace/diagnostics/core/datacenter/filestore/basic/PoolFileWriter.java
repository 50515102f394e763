package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionConstants;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Writes the entries of one pool file of a session. The file starts with a header (by default
 * the session magic, the major and minor version of the entry format and the size of the
 * entries); each entry is written once and referenced by the logical offset {@link #emit}
 * returns. Entries are collected in a buffer of the given size and written when it is full or on
 * {@link #flush()}; with {@link WriterFlags#DEFFERED_FLUSH} the buffer grows instead and is only
 * written on flush.
 */
public class PoolFileWriter<DataType, OffsetType> implements ConstantEmitterInterface<DataType, OffsetType>, Disposable {

	public enum WriterFlags {
		DEFFERED_FLUSH,
		FLUSH_ON_OVERFLOW
	}

	/** Size of the default header: magic, major and minor version, size of the entries. */
	private static final int DEFAULT_HEADER_SIZE = 24;

	private static final int DEFAULT_BUFFER_SIZE = 24 * 1024;

	protected final PoolFileEntryFactory<DataType, OffsetType> entryFactory;

	protected final PoolFileEntryInterface<DataType, OffsetType> entry;

	protected final File file;

	protected final PrimitiveEmitterInterface emitter;

	private final EnumSet<WriterFlags> flags;

	private final boolean fileReferencesCompressed;

	private final RandomAccessFile randomAccessFile;

	private final FileChannel channel;

	private final Map<DataType, OffsetType> cache;

	/** Entries not yet written to the file. */
	private ByteBuffer pending;

	/** Position in the file of the first pending byte. */
	private long filePosition;

	private boolean closed;

	public PoolFileWriter(PoolFileEntryFactory<DataType, OffsetType> entryFactory, File file, PrimitiveEmitterInterface emitter, EnumSet<WriterFlags> flags,
			boolean fileReferencesCompressed) throws IOException {
		this(entryFactory, file, emitter, flags, DEFAULT_BUFFER_SIZE, fileReferencesCompressed);
	}

	@SuppressWarnings("deprecation")
	public PoolFileWriter(PoolFileEntryFactory<DataType, OffsetType> entryFactory, File file, PrimitiveEmitterInterface emitter, EnumSet<WriterFlags> flags,
			int bufferSize, boolean fileReferencesCompressed) throws IOException {
		this.entryFactory = entryFactory;
		this.entry = entryFactory.getFileEntryForWriting();
		this.file = file;
		this.emitter = emitter;
		this.flags = flags == null ? EnumSet.noneOf(WriterFlags.class) : flags;
		this.fileReferencesCompressed = fileReferencesCompressed;
		this.pending = ByteBuffer.allocate(Math.max(bufferSize, 64));
		this.cache = createCache();
		this.randomAccessFile = new RandomAccessFile(file, "rw");
		this.channel = randomAccessFile.getChannel();
		this.filePosition = -1;
	}

	/**
	 * Writes the header into a new file, on first use rather than in the constructor so that
	 * subclasses that write their own header have their fields set.
	 */
	private void ensureHeader() throws IOException {
		if (filePosition >= 0) {
			return;
		}
		if (channel.size() < getHeaderSize()) {
			channel.truncate(0);
			ByteBuffer header = emitHeader();
			header.flip();
			long position = 0;
			while (header.hasRemaining()) {
				position += channel.write(header, position);
			}
		}
		filePosition = getHeaderSize();
	}

	/**
	 * The map of the entries written so far to their logical offsets, so an entry equal to one
	 * written before is not written again. Writers of entries that are never repeated return a map
	 * that keeps nothing.
	 */
	@Deprecated
	protected Map<DataType, OffsetType> createCache() {
		return new HashMap<DataType, OffsetType>();
	}

	/** The header of a new file, filled up to {@link #getHeaderSize()} and not yet flipped. */
	protected ByteBuffer emitHeader() throws IOException {
		ByteBuffer header = ByteBuffer.allocate(getHeaderSize());
		header.putLong(SessionConstants.MAGIC_BYTES);
		header.putInt(entry.getMajorVersion());
		header.putInt(entry.getMinorVersion());
		header.putLong(0L);
		return header;
	}

	public int getHeaderSize() {
		return DEFAULT_HEADER_SIZE;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Writes the object unless an equal one was written before, and returns its logical offset;
	 * the null offset of the entry format for null.
	 */
	@Override
	public synchronized OffsetType emit(DataType object) throws IOException {
		if (object == null) {
			return entry.nullOffset();
		}
		OffsetType offset = cache.get(object);
		if (offset != null) {
			return offset;
		}
		checkOpen();
		ensureHeader();
		long physicalOffset = filePosition + pending.position() - getHeaderSize();
		entry.serialize(object, new PendingDispenser(), emitter);
		offset = entry.physicalToLogicalOffset(physicalOffset);
		cache.put(object, offset);
		if (pending.position() >= pending.capacity() && !flags.contains(WriterFlags.DEFFERED_FLUSH)) {
			flush();
		}
		return offset;
	}

	/**
	 * Like {@link #emit(Object)}; sets existed to whether an equal object was written before.
	 */
	public synchronized OffsetType emit(DataType object, AtomicBoolean existed) throws IOException {
		existed.set(object != null && cache.containsKey(object));
		return emit(object);
	}

	/**
	 * Rewrites parts of an entry written before, in place; the entries of the writers given are
	 * written to their files first.
	 */
	public synchronized int performFixup(DataType object, OffsetType offset, PoolFileWriter<?, ?>[] writersToFlush,
			PoolFileEntryInterface.PoolFileEntryFixupType fixupType) throws IOException {
		if (writersToFlush != null) {
			for (PoolFileWriter<?, ?> writer : writersToFlush) {
				if (writer != null) {
					writer.flush();
				}
			}
		}
		ensureHeader();
		flush();
		long position = getHeaderSize() + entry.logicalToPhysicalOffset(offset);
		FixupDispenser dispenser = new FixupDispenser(position);
		int offsetInEntry = entry.performFixup(object, dispenser, emitter, fixupType);
		dispenser.write(offsetInEntry);
		return offsetInEntry;
	}

	/** Appends after the entries the file holds already. */
	public synchronized void moveToEnd() throws IOException {
		ensureHeader();
		flush();
		filePosition = Math.max(channel.size(), getHeaderSize());
	}

	/** Writes the pending entries to the file. */
	@Override
	public synchronized void flush() throws IOException {
		if (closed) {
			return;
		}
		ensureHeader();
		if (pending.position() == 0) {
			return;
		}
		pending.flip();
		while (pending.hasRemaining()) {
			filePosition += channel.write(pending, filePosition);
		}
		pending.clear();
		if (getHeaderSize() == DEFAULT_HEADER_SIZE) {
			ByteBuffer size = ByteBuffer.allocate(8);
			size.putLong(0, filePosition - getHeaderSize());
			channel.write(size, SessionConstants.POOL_FILE_SIZE_OFFSET);
		}
	}

	/** Writes the pending entries; with sync also forces them from the system's cache to the disk. */
	public synchronized void flush(boolean sync) throws IOException {
		flush();
		if (sync && !closed) {
			channel.force(false);
		}
	}

	@Override
	public synchronized void close() throws IOException {
		if (closed) {
			return;
		}
		try {
			flush();
		} finally {
			closed = true;
			randomAccessFile.close();
		}
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void dispose() throws Exception {
		close();
	}

	private void checkOpen() throws IOException {
		if (closed) {
			throw new IOException("Pool file " + file + " is already closed");
		}
	}

	/** Makes room for at least the given number of bytes in the pending buffer. */
	private void ensurePending(int atLeast) throws IOException {
		if (pending.remaining() >= atLeast) {
			return;
		}
		if (!flags.contains(WriterFlags.DEFFERED_FLUSH)) {
			flush();
			if (pending.remaining() >= atLeast) {
				return;
			}
		}
		ByteBuffer larger = ByteBuffer.allocate(Math.max(pending.capacity() * 2, pending.position() + atLeast));
		pending.flip();
		larger.put(pending);
		pending = larger;
	}

	/** Hands out the pending buffer, with room for the next part of the entry written. */
	private class PendingDispenser implements BufferDispenserInterface<WriteableBufferInterface> {

		private final WriteableBuffer buffer = new WriteableBuffer(fileReferencesCompressed);

		@Override
		public WriteableBufferInterface getBuffer() {
			buffer.setBuffer(pending);
			return buffer;
		}

		@Override
		public WriteableBufferInterface nextBuffer(int atLeast) throws IOException {
			// Compressed references take at most 10 bytes, 2 more than uncompressed ones.
			ensurePending(fileReferencesCompressed ? atLeast + atLeast / 4 + 2 : atLeast);
			buffer.setBuffer(pending);
			return buffer;
		}

		@Override
		public long getPosition() {
			return filePosition + pending.position();
		}
	}

	/** Collects the bytes a fixup rewrites and writes them to the place of the entry. */
	private class FixupDispenser implements BufferDispenserInterface<WriteableBufferInterface> {

		private final long start;

		private ByteBuffer bytes = ByteBuffer.allocate(256);

		private final WriteableBuffer buffer = new WriteableBuffer(fileReferencesCompressed);

		FixupDispenser(long start) {
			this.start = start;
			buffer.setBuffer(bytes);
		}

		@Override
		public WriteableBufferInterface getBuffer() {
			return buffer;
		}

		@Override
		public WriteableBufferInterface nextBuffer(int atLeast) {
			if (bytes.remaining() < atLeast + 10) {
				ByteBuffer larger = ByteBuffer.allocate(bytes.capacity() * 2 + atLeast);
				bytes.flip();
				larger.put(bytes);
				bytes = larger;
				buffer.setBuffer(bytes);
			}
			return buffer;
		}

		@Override
		public long getPosition() {
			return start + bytes.position();
		}

		void write(int offsetInEntry) throws IOException {
			bytes.flip();
			long position = start + offsetInEntry;
			while (bytes.hasRemaining()) {
				position += channel.write(bytes, position);
			}
		}
	}
}

package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a pool file that {@link PoolFileWriterSimple} wrote, in the version its header names. The
 * file is opened, and the listener told of the reader's serializers, when it exists at
 * construction or else at the first read. A cached reader keeps the objects it read.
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

	private Version version;

	private AbstractCachedSerializers<?, ?> serializers;

	private SerializerInterface<Object, Object, Object, Object, Object, Object> serializer;

	/** reference -> position of the record's data and its length */
	private Map<Integer, long[]> index;

	private boolean closed;

	public PoolFileReader(CommonSerializationFactory<?, ?> factory, Class<?> inputType, Class<Output> outputType, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, boolean cached, SessionReadingStats stats)
			throws IllegalArgumentException, IllegalStateException {
		this.factory = factory;
		this.inputType = inputType;
		this.outputType = outputType;
		this.file = file;
		this.fileSignature = fileSignature;
		this.listener = listener;
		this.stats = stats;
		this.readCache = cached ? new HashMap<Integer, Output>() : null;
		if (file.exists()) {
			try {
				open();
			} catch (IOException e) {
				throw new IllegalStateException("cannot open pool file " + file.getAbsolutePath(), e);
			}
		}
	}

	@SuppressWarnings("unchecked")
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
			index = new LinkedHashMap<Integer, long[]>();
			long position = FileHeader.getSize();
			long length = raf.length();
			while (position + PoolFileWriterSimple.RECORD_HEADER_SIZE <= length) {
				raf.seek(position);
				int reference = raf.readInt();
				int size = raf.readInt();
				if (position + PoolFileWriterSimple.RECORD_HEADER_SIZE + size > length) {
					break; // a record whose writing did not end
				}
				index.put(Integer.valueOf(reference), new long[] { position + PoolFileWriterSimple.RECORD_HEADER_SIZE, size });
				position += PoolFileWriterSimple.RECORD_HEADER_SIZE + size;
			}
		} catch (IOException e) {
			raf.close();
			throw e;
		}
		in = raf;
		if (stats != null) {
			stats.addFileAccessCount(1);
		}
		serializers = factory.getCachedSerializerHandler(version);
		serializer = outputType == String.class ? null
				: (SerializerInterface<Object, Object, Object, Object, Object, Object>) (Serializer<?, ?, ?, ?, ?, ?>) factory.getSerializer(inputType, outputType, version, NoContext.class, NoContext.class);
		if (listener != null) {
			listener.externalSerializerAvailable(serializers, fileSignature, version);
		}
	}

	@Override
	public synchronized Output resolve(FileReference reference) throws IOException {
		open();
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
		long[] record = index.get(key);
		if (record == null) {
			throw new IOException("no entry " + ref + " in pool file " + file.getAbsolutePath());
		}
		Output object = read(record);
		if (readCache != null) {
			readCache.put(key, object);
		}
		return object;
	}

	@SuppressWarnings("unchecked")
	private Output read(long[] record) throws IOException {
		long start = System.nanoTime();
		byte[] bytes = new byte[(int) record[1]];
		in.seek(record[0]);
		in.readFully(bytes);
		if (stats != null) {
			stats.add(bytes.length, System.nanoTime() - start);
		}
		DataInputInterface input = new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes)));
		if (serializer == null) {
			return (Output) DataIOUtil.readString(input);
		}
		return (Output) serializer.deserialize(input, serializers.getResolver(), Serializer.NO_CONTEXT);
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
		open();
		List<FileEntry<Output>> all = new ArrayList<FileEntry<Output>>(index.size());
		for (Integer reference : index.keySet()) {
			FileReference fileReference = new FileReference(reference.intValue());
			all.add(new FileEntry<Output>(resolve(fileReference), fileReference));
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
		if (in != null) {
			in.close();
			in = null;
		}
	}
}

/*
 * Reads a memory dump stored as a directory of pool files (strings, main record, inheritance map,
 * classes, index, objects and three linked-list files) and answers lookups of classes, objects,
 * instances of a class, referrers and referees. The constructor opens every pool except the object
 * pool and adds each one to readPools, so close can release them all. initialize runs lazily from
 * most lookups: it reads the main record and only then opens the object pool, because the object
 * record type depends on the dump's version and type. Lookups by id go through the index pool,
 * which maps an id to an element type and an offset in the class or object file, and list queries
 * return iterators that walk chained entries in a linked-list file. Many lookups share the scratch
 * fields tempReference and tempIndexRecord, so each lookup finishes with them before the next one
 * starts.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager.BufferCachingType;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache.ReferenceType;
import com.dynatrace.diagnostics.core.serialization.file.ExternalSerializerAvailableListener;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader.FileSignature;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileAccessor;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileReader;
import com.dynatrace.diagnostics.core.serialization.file.PoolReadingInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpDuplicateStringRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileBasedLinkedListEntry;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord.ElementType;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpRootReferenceRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MemoryDumpReader extends MemoryDumpFileAccess implements ExternalSerializerAvailableListener,
		MemoryDumpReaderInterface {

	/**
	 * Logs initialization failures, close failures and ids whose class or object type cannot be
	 * determined.
	 */
	private static Logger logger = Logger.getLogger(MemoryDumpReader.class.getName());

	/**
	 * Every pool file is located from this directory, and initialize also attaches it to the main
	 * record.
	 */
	private File directory = null;

	// list of all read pools
	protected ArrayList<ConstantResolverInterface<?, ?>> readPools = new ArrayList<ConstantResolverInterface<?, ?>>(10);

	/**
	 * initialize reads the main record from reference 1 of this pool.
	 */
	private PoolReadingInterface<MemoryDumpMainRecord> mainPool;
	private PoolReadingInterface<MemoryDumpClassRecord> classPool;
	/**
	 * Stays null until initialize runs, since its record class depends on the main record.
	 */
	private PoolReadingInterface<MemoryDumpObjectRecord> objectPool;
	/**
	 * Maps an element id to an index record holding the element type, the offset in the class or
	 * object file, and the heads of its instance, referrer and referee lists.
	 */
	private PoolFileAccessor<MemoryDumpFileIndexRecord> indexPool;
	/**
	 * The three linked-list files share one entry format: instance lists are walked by
	 * getObjectsOfClass, and referrer and referee lists by getReferrers and getReferees.
	 */
	private PoolFileAccessor<MemoryDumpFileBasedLinkedListEntry> linkedListInstancePool;
	private PoolFileAccessor<MemoryDumpFileBasedLinkedListEntry> linkedListReferrerPool;
	private PoolFileAccessor<MemoryDumpFileBasedLinkedListEntry> linkedListRefereePool;
	/**
	 * Registered with external serializers through externalSerializerAvailable, keyed by int
	 * references.
	 */
	private PoolReadingInterface<String> stringPool;
	private PoolReadingInterface<InheritanceMap> inheritanceMapPool;

	/**
	 * Set to an id or offset right before each resolve and overwritten by the next lookup, so its
	 * value is never handed out or kept.
	 */
	private FileReference tempReference = new FileReference(0L); // !!!!! do not share this reference
	/**
	 * Filled in place by index lookups, including those inside ListIterator.next; it is reset
	 * before each use so fields from an earlier lookup do not carry over.
	 */
	private MemoryDumpFileIndexRecord tempIndexRecord = new MemoryDumpFileIndexRecord();

	private CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory;

	/**
	 * Null until initialize reads it, and also acts as the flag that initialization has run.
	 */
	private MemoryDumpMainRecord mainRecord = null;

	/**
	 * Returned by getCacheStatistics; this class never adds to it.
	 */
	private MemoryDumpReaderCacheStatistics cacheStatistics = new MemoryDumpReaderCacheStatistics();

	protected PoolReadingInterface<MemoryDumpClassRecord> createClassPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory, File directory) {
		// Class pool reader with buffer size 32768 (2*16*1024) and block size 8192 (2*4*1024),
		// caching buffers backward.
		return createSizedCachedReader(serializationFactory, MemoryDumpClassRecord.class,
				getClassesFile(directory), FileSignature.MemoryDump_Class, 2 * 16 * 1024, 2 * 4 * 1024,
				BufferCachingType.backward);
	}

	@SuppressWarnings("unchecked")
	protected PoolReadingInterface<MemoryDumpObjectRecord> createObjectPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory, File directory,
			PoolReadingInterface<MemoryDumpMainRecord> mainPool, MemoryDumpMainRecord mainRecord) throws IOException {
		PoolReadingInterface<MemoryDumpObjectRecord> objectPool;
		// For dumps of version 3.0.1 or later whose main record decodes to the selective type, the
		// objects file is decoded as MemoryDumpWeakRefRecord entries and the reader is cast to the
		// object pool type. Every other dump, including any older selective dump, decodes
		// MemoryDumpObjectRecord entries.
		if (mainPool.getVersion().isVersionGreaterOrEqual(Version.version_3_0_1_release)) {
			if (mainRecord.getDecodedType() == DumpMainRecord.TYPE_SELECTIVE) {
				objectPool = (PoolReadingInterface) createCachedReader(
						serializationFactory, MemoryDumpWeakRefRecord.class, getObjectsFile(directory),
						FileSignature.MemoryDump_Object, BufferCachingType.backward);
			} else
				objectPool = createCachedReader(serializationFactory,
						MemoryDumpObjectRecord.class, getObjectsFile(directory), FileSignature.MemoryDump_Object,
						BufferCachingType.backward);
		} else {
			objectPool = createCachedReader(serializationFactory,
					MemoryDumpObjectRecord.class, getObjectsFile(directory), FileSignature.MemoryDump_Object,
					BufferCachingType.backward);
		}
		// Like every pool made by the create methods, this one was added to readPools, so close
		// releases it too.
		return objectPool;
	}

	MemoryDumpReader(File directory) {
		this.directory = directory;
		// stringPool is assigned before any other reader is created, so a listener callback made
		// while a later reader opens already sees it.
		try {
			serializationFactory = MemoryDumpSerializationFactory.getInstance();
			stringPool = createCachedReader(serializationFactory, String.class, getStringFile(directory),
					FileSignature.MemoryDump_String, BufferCachingType.backward);
			mainPool = createReader(serializationFactory, MemoryDumpMainRecord.class, getMainFile(directory),
					FileSignature.MemoryDump_Main);
			inheritanceMapPool = createReader(serializationFactory, InheritanceMap.class,
					getIMapFile(directory), FileSignature.MemoryDump_IMap);
			classPool = createClassPool(serializationFactory, directory);
			// The index pool and the three linked-list pools use buffer size 4096 and block length
			// 2048.
			indexPool = createSizedAccessPool(serializationFactory, MemoryDumpFileIndexRecord.class,
					getIndexFile(directory), FileSignature.MemoryDump_Index, 4 * 1024, 2 * 1024);
			linkedListInstancePool = createSizedAccessPool(serializationFactory,
					MemoryDumpFileBasedLinkedListEntry.class, MemoryDumpFileAccess
							.getLinkedListInstanceFile(directory), FileSignature.MemoryDump_LinkedList, 4 * 1024,
					2 * 1024);
			linkedListReferrerPool = createSizedAccessPool(serializationFactory,
					MemoryDumpFileBasedLinkedListEntry.class, MemoryDumpFileAccess
							.getLinkedListReferrerFile(directory), FileSignature.MemoryDump_LinkedList, 4 * 1024,
					2 * 1024);
			linkedListRefereePool = createSizedAccessPool(serializationFactory,
					MemoryDumpFileBasedLinkedListEntry.class, MemoryDumpFileAccess
							.getLinkedListRefereeFile(directory), FileSignature.MemoryDump_LinkedList, 4 * 1024,
					2 * 1024);
		} catch (Exception e) {
			// A failure is logged, the readers opened so far are closed, and the failure is
			// rethrown so that no reader with missing pools is handed out.
			logger.log(Level.SEVERE, "Failed to initialize memory dump reader", e);
			// Only pools already added to readPools get closed; a pool whose constructor threw was
			// never added.
			close();
			throw new IllegalStateException("Failed to initialize memory dump reader", e);
		}
	}

	/**
	 * Opens a PoolFileAccessor with default sizing for the current version, with this reader as
	 * listener, and tracks it in readPools so close releases it.
	 */
	public final <Input, OffsetType> PoolFileAccessor<Input> createAccessPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory,
			Class<Input> targetClass, File file, FileSignature signature) throws IllegalArgumentException,
			IllegalStateException {
		PoolFileAccessor<Input> result = new PoolFileAccessor<Input>(Version.current, serializationFactory, null,
				this, targetClass, file, signature);
		readPools.add(result);
		return result;
	}

	private <Input, OffsetType> PoolFileAccessor<Input> createSizedAccessPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory,
			Class<Input> targetClass, File file, FileSignature signature, int bufferSize, int blockLength)
			throws IllegalArgumentException, IllegalStateException {
		PoolFileAccessor<Input> result = new PoolFileAccessor<Input>(Version.current, serializationFactory, null,
				this, targetClass, file, signature, bufferSize, blockLength);
		readPools.add(result);
		return result;
	}

	/**
	 * Opens a PoolFileReader with caching off (last argument false) and tracks it in readPools.
	 */
	private <Output> PoolReadingInterface<Output> createReader(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory,
			Class<Output> targetClass, File file, FileSignature signature) throws IllegalArgumentException,
			IllegalStateException {
		PoolFileReader<Output> result = new PoolFileReader<Output>(serializationFactory, targetClass, targetClass,
				file, signature, this, false);
		readPools.add(result);
		return result;
	}

	/**
	 * Opens a cached PoolFileReader whose anonymous subclass returns the given caching type from
	 * getRandomAccessBufferCachingType; the parameter is final so the subclass can capture it.
	 */
	private <Output> PoolReadingInterface<Output> createCachedReader(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory,
			Class<Output> targetClass, File file, FileSignature signature, final BufferCachingType cachingType)
			throws IllegalArgumentException, IllegalStateException {
		PoolFileReader<Output> result = new PoolFileReader<Output>(serializationFactory, targetClass, targetClass,
				file, signature, this, true) {
			@Override
			protected BufferCachingType getRandomAccessBufferCachingType() {
				return cachingType;
			}
		};
		readPools.add(result);
		return result;
	}

	/**
	 * Same as createCachedReader but with explicit buffer and block sizes; the class pool is
	 * opened this way.
	 */
	private <Output> PoolReadingInterface<Output> createSizedCachedReader(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory,
			Class<Output> targetClass, File file, FileSignature signature, int bufferSize, int blockSize,
			final BufferCachingType cachingType) throws IllegalArgumentException, IllegalStateException {
		PoolFileReader<Output> result = new PoolFileReader<Output>(serializationFactory, targetClass, targetClass,
				file, signature, this, bufferSize, blockSize, true) {
			@Override
			protected BufferCachingType getRandomAccessBufferCachingType() {
				return cachingType;
			}
		};
		readPools.add(result);
		return result;
	}

	/**
	 * Runs its body once, because the non-null mainRecord makes later calls return at once. The
	 * object pool is opened only after the main record is read, since createObjectPool needs its
	 * decoded type. If mainPool.resolve throws, mainRecord stays null and the next call repeats
	 * the read.
	 */
	protected void initialize() throws IOException {
		if (mainRecord != null)
			return;
		tempReference.setInt(1);
		mainRecord = mainPool.resolve(tempReference);
		objectPool = createObjectPool(serializationFactory, directory, mainPool, mainRecord);
		mainRecord.setDirectory(directory);
	}

	public MemoryDumpMainRecord getMainRecord() throws IOException {
		initialize();
		return mainRecord;
	}

	public Iterable<MemoryDumpClassRecord> getClassRecords() throws IOException {
		initialize();
		return classPool.resolveAll();
	}

	public Iterable<MemoryDumpObjectRecord> getObjectRecords() throws IOException {
		initialize();
		return objectPool.resolveAll();
	}

	/**
	 * Two-step lookup: the id is resolved in the index pool, which yields an element type and an
	 * offset into the classes file, and the class pool then reads the record at that offset. For
	 * example, id 42 whose index entry is Class at offset 1000 reads the class record at 1000,
	 * while an Object entry for 42 raises an IOException.
	 */
	public MemoryDumpClassRecord getClassRecord(int id) throws IOException {
		initialize();
		tempIndexRecord.reset();
		tempReference.setInt(id);
		indexPool.resolve(tempReference, tempIndexRecord);
		// checkIndexEntry rejects an Unknown entry before the more specific type test below.
		checkIndexEntry(tempReference, tempIndexRecord);
		if (tempIndexRecord.getElementType() != ElementType.Class) {
			throw new IOException("No class with id " + id + " can be found");
		}
		tempReference.setInt(tempIndexRecord.getOffset());
		return classPool.resolve(tempReference);
	}

	/**
	 * A null objectInfo is ignored; an unknown class id propagates the IOException from
	 * getClassRecord.
	 */
	public void resolveClassname(DumpObjectInfo objectInfo) throws IOException {
		if (objectInfo == null) {
			return;
		}
		objectInfo.setClassName(getClassRecord(objectInfo.getClassID()).getClassName());
	}

	private HashMap<String, MemoryDumpClassRecord> classNameCache = null;

	/**
	 * The name cache is built from every class record on the first call and never rebuilt. When
	 * two classes share a name, the one read later wins, and an unknown name returns null.
	 */
	public MemoryDumpClassRecord getClassByName(String name) throws IOException {
		if (classNameCache == null) {
			classNameCache = new HashMap<String, MemoryDumpClassRecord>();
			for (MemoryDumpClassRecord rec : getClassRecords()) {
				classNameCache.put(rec.getClassName(), rec);
			}
		}
		return classNameCache.get(name);
	}

	/**
	 * Only the Unknown type is rejected here; each caller checks for the specific type it needs.
	 */
	private void checkIndexEntry(FileReference reference, MemoryDumpFileIndexRecord record) throws IOException {
		if (record.getElementType() == ElementType.Unknown) {
			throw new IOException("Unable to find index entry at position " + reference);
		}
	}

	/**
	 * Same index-then-pool lookup as getClassRecord, but it requires an Object entry and reads
	 * from the object pool, which initialize has opened by this point.
	 */
	public MemoryDumpObjectRecord getObjectRecord(int id) throws IOException {
		initialize();
		tempIndexRecord.reset();
		tempReference.setInt(id);
		indexPool.resolve(tempReference, tempIndexRecord);
		checkIndexEntry(tempReference, tempIndexRecord);
		if (tempIndexRecord.getElementType() != ElementType.Object) {
			throw new IOException("No object with id " + id + " can be found");
		}
		tempReference.setInt(tempIndexRecord.getOffset());
		return objectPool.resolve(tempReference);
	}

	/**
	 * The instance list head is copied from the class's index entry into the iterator at
	 * construction, so later lookups that reuse tempIndexRecord do not move where this walk
	 * begins.
	 */
	public Iterable<MemoryDumpObjectRecord> getObjectsOfClass(int classId) throws IOException {
		initialize();
		tempIndexRecord.reset();
		tempReference.setInt(classId);
		indexPool.resolve(tempReference, tempIndexRecord);
		checkIndexEntry(tempReference, tempIndexRecord);
		if (tempIndexRecord.getElementType() != ElementType.Class) {
			throw new IOException("No class with id " + classId + " can be found");
		}
		return new MemoryDumpReader.ObjectListIterator(linkedListInstancePool, tempIndexRecord
				.getObjectListStart());
	}

	/**
	 * Accepts class and object ids alike, since only Unknown entries are rejected; the walk starts
	 * at the referrer list head of the index entry.
	 */
	public Iterable<MemoryDumpBaseRecord> getReferrers(int id, MemoryDumpReferenceKindFilter filter, boolean weak)
			throws IOException {
		initialize();
		tempIndexRecord.reset();
		tempReference.setInt(id);
		indexPool.resolve(tempReference, tempIndexRecord);
		checkIndexEntry(tempReference, tempIndexRecord);
		return new MemoryDumpReader.ListIterator(linkedListReferrerPool, tempIndexRecord.getReferrerListStart());
	}

	/**
	 * Mirror of getReferrers, using the referee list head and the referee pool.
	 */
	public Iterable<MemoryDumpBaseRecord> getReferees(int id, MemoryDumpReferenceKindFilter filter, boolean weak)
			throws IOException {
		initialize();
		tempIndexRecord.reset();
		tempReference.setInt(id);
		indexPool.resolve(tempReference, tempIndexRecord);
		checkIndexEntry(tempReference, tempIndexRecord);
		return new MemoryDumpReader.ListIterator(linkedListRefereePool, tempIndexRecord.getRefereeListStart());
	}

	/**
	 * Closes each tracked pool that is not already closed; an IOException from one pool is logged
	 * and the loop goes on with the rest.
	 */
	public void close() {
		for (ConstantResolverInterface<?, ?> p : readPools) {
			if (!p.isClosed()) {
				try {
					p.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, "Failed to close file", e);
				}
			}
		}
	}

	/**
	 * Walks a chain in a linked-list file. entry holds the last entry read, and its next pointer
	 * is both the loop condition and the next read position; 0 ends the chain, so a head of 0
	 * gives an empty list. The object is its own Iterable and Iterator, so it can be walked only
	 * once.
	 */
	private class ListIterator implements Iterable<MemoryDumpBaseRecord>, Iterator<MemoryDumpBaseRecord> {

		MemoryDumpFileBasedLinkedListEntry entry = new MemoryDumpFileBasedLinkedListEntry();
		PoolFileAccessor<MemoryDumpFileBasedLinkedListEntry> pool;
		FileReference position = new FileReference(0L);

		public ListIterator(PoolFileAccessor<MemoryDumpFileBasedLinkedListEntry> linkedListPool, int start) {
			// Seeds the next pointer with the list head so the first next() reads the head entry.
			entry.setNextListElement(start);
			pool = linkedListPool;
		}

		public boolean hasNext() {
			return entry.getNextListElement() != 0;
		}

		/**
		 * Reads the entry at the current next pointer, overwriting entry and its next pointer,
		 * then resolves the record that entry names. An entry typed Unknown holds an id rather
		 * than a file offset, so the index pool converts it: id 7 whose index record is Object at
		 * offset 500 makes the object pool read offset 500. Any other entry carries its type and
		 * offset directly.
		 */
		public MemoryDumpBaseRecord next() {
			try {
				position.setInt(entry.getNextListElement());
				pool.resolve(position, entry);
				ElementType refType = null;
				if (entry.getElementType() == ElementType.Unknown) {
					// entry points into the index file, resolve the actual offset from there
					tempIndexRecord.reset();
					position.setInt(entry.getOffset());
					indexPool.resolve(position, tempIndexRecord);
					position.setInt(tempIndexRecord.getOffset());
					refType = tempIndexRecord.getElementType();
				} else {
					position.setInt(entry.getOffset());
					refType = entry.getElementType();
				}

				// A target that is neither Class nor Object yields a placeholder record typed
				// Unknown, so the walk goes on instead of failing.
				if (refType == ElementType.Class) {
					return classPool.resolve(position);
				} else if (refType == ElementType.Object) {
					return objectPool.resolve(position);
				} else {
					return new MemoryDumpObjectRecord(ElementType.Unknown);
				}
			} catch (IOException e) {
				// Iterator.next cannot throw checked exceptions, so a read failure surfaces as a
				// RuntimeException naming the position that failed.
				throw new RuntimeException("Unable to resolve memory dump list entry, pos=" + position.asInt(), e);
			}
		}

		public void remove() {
			throw new UnsupportedOperationException("Removing of data is not supported by the MemoryDumpReader");
		}

		public Iterator<MemoryDumpBaseRecord> iterator() {
			return this;
		}
	}

	/**
	 * Narrows a list walk to object records. Object and WeakRef entries are returned as
	 * MemoryDumpObjectRecord, and any other entry, such as a class, becomes an Unknown
	 * placeholder, so the count of elements matches the underlying list.
	 */
	private class ObjectListIterator implements Iterable<MemoryDumpObjectRecord>, Iterator<MemoryDumpObjectRecord> {

		ListIterator listIterator;

		public ObjectListIterator(PoolFileAccessor<MemoryDumpFileBasedLinkedListEntry> linkedListPool, int start) {
			listIterator = new ListIterator(linkedListPool, start);
		}

		public boolean hasNext() {
			return listIterator.hasNext();
		}

		public MemoryDumpObjectRecord next() {
			MemoryDumpBaseRecord rec = listIterator.next();
			if (rec.getElementType() == ElementType.Object || rec.getElementType() == ElementType.WeakRef) {
				return (MemoryDumpObjectRecord) rec;
			}
			return new MemoryDumpObjectRecord(ElementType.Unknown);
		}

		public void remove() {
			throw new UnsupportedOperationException("Removing of data is not supported by the MemoryDumpReader");
		}

		public Iterator<MemoryDumpObjectRecord> iterator() {
			return this;
		}

	}

	/**
	 * These accessors run initialize first, so the main record is loaded and the object pool
	 * exists before any pool is handed out.
	 */
	PoolReadingInterface<MemoryDumpClassRecord> getClassPool() throws IOException {
		initialize();
		return classPool;
	}

	PoolReadingInterface<MemoryDumpObjectRecord> getObjectPool() throws IOException {
		initialize();
		return objectPool;
	}

	PoolFileAccessor<MemoryDumpFileIndexRecord> getIndexPool() throws IOException {
		initialize();
		return indexPool;
	}

	public PoolFileAccessor<MemoryDumpFileBasedLinkedListEntry> getLinkedListInstancePool() throws IOException {
		initialize();
		return linkedListInstancePool;
	}

	public PoolFileAccessor<MemoryDumpFileBasedLinkedListEntry> getLinkedListReferrerPool() throws IOException {
		initialize();
		return linkedListReferrerPool;
	}

	public PoolFileAccessor<MemoryDumpFileBasedLinkedListEntry> getLinkedListRefereePool() throws IOException {
		initialize();
		return linkedListRefereePool;
	}

	/**
	 * The inheritance map is resolved at reference 1 of its pool on each call.
	 */
	public InheritanceMap getInheritanceMap() throws IOException {
		initialize();
		tempReference.setInt(1);
		return inheritanceMapPool.resolve(tempReference);
	}

	public File getDirectory() {
		return directory;
	}

	/**
	 * Listener callback that registers the string pool as a file cache reader keyed by int
	 * references. The null check lets a callback that arrives before stringPool is assigned,
	 * including one during the string pool's own construction, pass without registering.
	 */
	public void externalSerializerAvailable(
			AbstractCachedSerializers<? extends EmitterInterface, ? extends ResolverInterface> cachedSerializers,
			FileSignature fileSignature, Version version) {
		if (stringPool != null) {
			cachedSerializers.registerFileCacheReader(stringPool, ReferenceType.INT);
		}
	}

	public boolean isClosed() {
		throw new UnsupportedOperationException();
	}

	public void updateParamsForNextInit(MemoryDumpWriterInput dumpParams) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The reference's int value is treated as an object id and goes through the index lookup, not
	 * used as a file offset.
	 */
	public MemoryDumpObjectRecord getObjectRecord(FileReference objectFileReference) throws IOException {
		return getObjectRecord(objectFileReference.asInt());
	}

	/**
	 * obj is ignored; the result comes from getObjectRecord(int).
	 */
	public MemoryDumpObjectRecord getObjectRecord(int objectId, MemoryDumpObjectRecord obj) throws IOException {
		return getObjectRecord(objectId);
	}

	public MemoryDumpObjectRecord getObjectRecord(FileReference objectFileReference, MemoryDumpObjectRecord obj)
			throws IOException {
		return getObjectRecord(objectFileReference);
	}

	/**
	 * obj is ignored; every object record of the pool is returned.
	 */
	public Iterable<MemoryDumpObjectRecord> getObjectRecords(MemoryDumpObjectRecord obj) throws IOException {
		return getObjectRecords();
	}

	public Iterable<MemoryDumpObjectRecord> getObjectsOfClass(int id, MemoryDumpObjectRecord obj) throws IOException {
		return getObjectsOfClass(id);
	}

	/**
	 * Dispatches on record kind: object records use their object id, and any other record is cast
	 * to MemoryDumpClassRecord and uses its class id. substituteReferences is passed on as the
	 * weak flag.
	 */
	public Iterable<MemoryDumpBaseRecord> getReferees(MemoryDumpBaseRecord rec,
			MemoryDumpObjectRecord src, MemoryDumpReferenceKindFilter filter,
			boolean substituteReferences) throws IOException {

		if (rec instanceof MemoryDumpObjectRecord) {
			return getReferees(((MemoryDumpObjectRecord) rec).getObjectID(), filter, substituteReferences);
		} else {
			return getReferees(((MemoryDumpClassRecord) rec).getClassID(), filter, substituteReferences);
		}
	}

	/**
	 * Same dispatch as the matching getReferees, applied to the referrer list.
	 */
	public Iterable<MemoryDumpBaseRecord> getReferrers(MemoryDumpBaseRecord rec,
			MemoryDumpObjectRecord src, MemoryDumpReferenceKindFilter filter,
			boolean substituteReferences) throws IOException {
		if (rec instanceof MemoryDumpObjectRecord) {
			return getReferrers(((MemoryDumpObjectRecord) rec).getObjectID(), filter, substituteReferences);
		} else {
			return getReferrers(((MemoryDumpClassRecord) rec).getClassID(), filter, substituteReferences);
		}
	}

	public Iterable<MemoryDumpBaseRecord> getReferees(int id, MemoryDumpObjectRecord obj,
			MemoryDumpReferenceKindFilter filter, boolean substituteReferences) throws IOException {
		return getReferees(id, filter, substituteReferences);
	}

	public Iterable<MemoryDumpBaseRecord> getReferrers(int id, MemoryDumpObjectRecord obj,
			MemoryDumpReferenceKindFilter filter, boolean substituteReferences) throws IOException {
		return getReferrers(id, filter, substituteReferences);
	}

	/**
	 * retval is ignored; the call delegates to the four-argument form.
	 */
	public Iterable<MemoryDumpBaseRecord> getReferees(MemoryDumpBaseRecord rec,
			MemoryDumpObjectRecord dump, Iterable<MemoryDumpBaseRecord> retval,
			MemoryDumpReferenceKindFilter filter, boolean substituteReferences)
			throws IOException {
		return getReferees(rec, dump, filter, substituteReferences);
	}

	public Iterable<MemoryDumpBaseRecord> getReferrers(MemoryDumpBaseRecord rec,
			MemoryDumpObjectRecord dump, Iterable<MemoryDumpBaseRecord> retval,
			MemoryDumpReferenceKindFilter filter, boolean substituteReferences)
			throws IOException {
		return getReferrers(rec, dump, filter, substituteReferences);
	}

	/**
	 * Tries the object lookup first and falls back to the class lookup when it throws IOException,
	 * so an id that is neither ends with the class lookup's IOException. Only id is used, which
	 * lets isClass pass nulls for fileReference and rec.
	 */
	public MemoryDumpBaseRecord getClassOrObjectRecord(int id, FileReference fileReference, MemoryDumpObjectRecord rec)
			throws IOException {
		try {
			return getObjectRecord(id);
		} catch (IOException e) {
			return getClassRecord(id);
		}
	}

	public MemoryDumpBaseRecord getClassOrObjectRecord(int id) throws IOException {
		return getClassOrObjectRecord(id, new FileReference(id), new MemoryDumpObjectRecord());
	}

	/**
	 * Returns true only for a Class record. A read failure is logged, and it ends, like any type
	 * other than Class or Object, in a warning and false.
	 */
	public boolean isClass(int classId) {
		try {
			MemoryDumpBaseRecord ret = getClassOrObjectRecord(classId, null, null);
			if (ret.getElementType() == ElementType.Class) {
				return true;
			} else if (ret.getElementType() == ElementType.Object) {
				return false;
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "Exception while reading ClassOrObjectRecord", e);
		}
		logger.warning("could not determine if id " + classId + "+ is a class or object");

		return false;
	}

	public Iterable<MemoryDumpClassFieldRecord> getFieldsOfClass(MemoryDumpClassRecord classRecord, boolean full) {
		// no field information available, always empty
		return new Iterable<MemoryDumpClassFieldRecord>() {
			// A new empty iterator is made on each iterator() call, so this iterable can be
			// iterated repeatedly, unlike a NullIterator.
			public Iterator<MemoryDumpClassFieldRecord> iterator() {
				return new Iterator<MemoryDumpClassFieldRecord>() {
					public boolean hasNext() {
						return false;
					}

					public MemoryDumpClassFieldRecord next() {
						return null;
					}

					public void remove() {
					}
				};
			}
		};
	}

	public MemoryDumpClassFieldRecord resolveField(MemoryDumpBaseRecord target, int fieldIndex) throws IOException {
		return null;
	}

	/**
	 * Returns an empty iterable without consulting its arguments.
	 */
	public Iterable<MemoryDumpFieldValueRecord> getFieldValues(int objectID, boolean full) throws IOException {
		return new NullIterator<MemoryDumpFieldValueRecord>();
	}

	public Iterable<MemoryDumpClassRecord> getClassHierachy(int classId, boolean full) {
		return new NullIterator<MemoryDumpClassRecord>();
	}

	public Iterable<MemoryDumpClassRecord> getClassHierachy(MemoryDumpClassRecord classRecord, boolean full) {
		return new NullIterator<MemoryDumpClassRecord>();
	}

	/**
	 * Reference ids come from the matching record walk mapped through ReferenceEntryIterator; src
	 * and lastDestination are ignored, and a new object record is passed as the source.
	 */
	public Iterable<ReferenceEntry> getRefereesIDs(MemoryDumpBaseRecord rec, ReferenceEntry src,
			Iterable<ReferenceEntry> lastDestination, MemoryDumpReferenceKindFilter filter) throws IOException {
		Iterable<MemoryDumpBaseRecord> it = getReferees(rec, new MemoryDumpObjectRecord(), filter, false);
		return new ReferenceEntryIterator(it.iterator());
	}

	public Iterable<ReferenceEntry> getReferrerIDs(MemoryDumpBaseRecord rec, ReferenceEntry src,
			Iterable<ReferenceEntry> lastDestination, MemoryDumpReferenceKindFilter filter) throws IOException {
		Iterable<MemoryDumpBaseRecord> it = getReferrers(rec, new MemoryDumpObjectRecord(), filter, false);
		return new ReferenceEntryIterator(it.iterator());
	}

	public Iterable<ReferenceEntry> getRefereesIDs(int id, ReferenceEntry src,
			Iterable<ReferenceEntry> lastDestination, MemoryDumpReferenceKindFilter filter) throws IOException {
		Iterable<MemoryDumpBaseRecord> it = getReferees(id, new MemoryDumpObjectRecord(), filter, false);
		return new ReferenceEntryIterator(it.iterator());
	}
	
	public Iterable<ReferenceEntry> getReferrerIDs(int id, ReferenceEntry src,
			Iterable<ReferenceEntry> lastDestination, MemoryDumpReferenceKindFilter filter) throws IOException {
		Iterable<MemoryDumpBaseRecord> it = getReferrers(id, new MemoryDumpObjectRecord(), filter, false);
		return new ReferenceEntryIterator(it.iterator());
	}

	/**
	 * Maps each record to its dump record id. next returns the same ReferenceEntry every time with
	 * its id overwritten, so a caller keeps the id, not the entry, before calling next again.
	 */
	private class ReferenceEntryIterator implements Iterable<ReferenceEntry>, Iterator<ReferenceEntry> {

		private ReferenceEntry entry;
		private Iterator<MemoryDumpBaseRecord> ref;

		public ReferenceEntryIterator(Iterator<MemoryDumpBaseRecord> ref) {
			this.ref = ref;
			this.entry = new ReferenceEntry();
		}

		public boolean hasNext() {
			return ref.hasNext();
		}

		public ReferenceEntry next() {

			MemoryDumpBaseRecord next = ref.next();
			entry.id = next.getDumpRecordInfo().getId();
			return entry;
		}

		/**
		 * Delegates to the wrapped iterator; for list walks from this class that throws
		 * UnsupportedOperationException.
		 */
		public void remove() {
			ref.remove();
		}

		public Iterator<ReferenceEntry> iterator() {
			return this;
		}
	}

	/**
	 * Roots are not read here, so the result is empty whatever the filter.
	 */
	public Iterable<MemoryDumpRootReferenceRecord> getRoots(MemoryDumpReferenceKindFilter filter) throws IOException {
		return new NullIterator<MemoryDumpRootReferenceRecord>();
	}

	public Iterable<ReferenceEntry> getRootsAsReferenceEntry(MemoryDumpReferenceKindFilter filter) throws IOException {
		return new NullIterator<ReferenceEntry>();
	}

	/**
	 * Both getDominatedIDs forms return an empty iterable.
	 */
	public Iterable<IntegerWrapper> getDominatedIDs(int id, IntegerWrapper lastDomId, Iterable<IntegerWrapper> domIds)
			throws IOException {
		return new NullIterator<IntegerWrapper>();
	}

	public Iterable<IntegerWrapper> getDominatedIDs(MemoryDumpBaseRecord rec, IntegerWrapper lastDomId,
			Iterable<IntegerWrapper> domIds) throws IOException {
		return new NullIterator<IntegerWrapper>();
	}

	/**
	 * Empty Iterable and Iterator in one object: hasNext is always false and remove throws.
	 */
	private class NullIterator<T> implements Iterable<T>, Iterator<T> {

		public Iterator<T> iterator() {
			return this;
		}

		public boolean hasNext() {
			return false;
		}

		public T next() {
			return null;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public void clearCacheStatistics() {
		// nothing, this is readonly anyway
	}

	/**
	 * Returns the statistics object created with the reader, unchanged by any method here.
	 */
	public MemoryDumpReaderCacheStatistics getCacheStatistics() {
		return this.cacheStatistics;
	}

	public void notifyClassRecordUpdate(MemoryDumpClassRecord classRecord) throws IOException {
		// nothing, this is readonly anyway
	}

	public void notifyObjectRecordUpdate(MemoryDumpObjectRecord objectRecord) throws IOException {
		// nothing, this is readonly anyway
	}

	/**
	 * This method and every method below it throw UnsupportedOperationException on each call.
	 */
	public void setExternalReferenceStartIndexProvider(
			MemoryDumpExternalStartIndexProvider externalReferenceStartIndexProvider) {
		throw new UnsupportedOperationException();
	}

	public Iterable<MemoryDumpBaseRecord> getAllDominatedRefereesDFS(MemoryDumpBaseRecord objectRecord,
			MemoryDumpObjectRecord srcObjectRec) throws IOException {
		throw new UnsupportedOperationException();
	}

	public Iterable<MemoryDumpBaseRecord> getDominatedRecords(MemoryDumpBaseRecord rec) {
		throw new UnsupportedOperationException();
	}

	public Iterable<MemoryDumpBaseRecord> getDominatorRecordAsIterable(MemoryDumpBaseRecord objRec) {
		throw new UnsupportedOperationException();
	}

	public Iterable<ReferenceEntry> getRefereeIDsFromDfsRefereeFile(int nodeId, ReferenceEntry src,
			Iterable<ReferenceEntry> lastDestination, MemoryDumpReferenceKindFilter filter) throws IOException {
		throw new UnsupportedOperationException();
	}

	public Iterable<ReferenceEntry> getReferrerIDsFromDomReferrerFile(int nodeId, ReferenceEntry src,
			Iterable<ReferenceEntry> lastDestination, MemoryDumpReferenceKindFilter filter) throws IOException {
		throw new UnsupportedOperationException();
	}

	public Iterable<MemoryDumpDuplicateStringRecord> getDuplicateStrings(boolean includeObsolete) throws IOException {
		throw new UnsupportedOperationException();
	}

	public int[] getIdsOfDuplicateStringRecord(int id) throws IOException {
		throw new UnsupportedOperationException();
	}

	public int[] getIdsOfDuplicateStringRecord(MemoryDumpDuplicateStringRecord rec) throws IOException {
		throw new UnsupportedOperationException();
	}

}

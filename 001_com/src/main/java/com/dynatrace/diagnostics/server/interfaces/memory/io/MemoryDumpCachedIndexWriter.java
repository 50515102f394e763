package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.core.memory.MemoryDumpEndRecord;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.file.ExternalSerializerAvailableListener;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileAccessor;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileWriterSimple;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileBasedLinkedListEntry;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpPrimitiveArrayRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpReferenceRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpReferrerRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.compatible.Strings;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.caching.FixedSizeLRUCacheInterface;
import com.dynatrace.diagnostics.util.modern.caching.MapBasedFixedSizeLRUCache;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes a memory dump into several pool files. Per-id index records are kept in a fixed-size LRU
 * cache together with the linked list entries they collect, and are merged into the index file
 * when evicted, when the entry buffer runs dry, or when the main record is closed. Scratch objects
 * such as lookup, tmpFileReference and the internal record buffers are shared fields, so calls
 * must not run concurrently. Order of calls as the code needs it: setMemoryDumpEndRecord before
 * writeMainRecord, writeMainRecord before any object record, the inheritance map before class
 * records if collection/map flags are wanted, and closeMainRecord before close.
 */
@Deprecated
public class MemoryDumpCachedIndexWriter implements MemoryDumpWriterInterface, ExternalSerializerAvailableListener {
  /** Home component logger */
  private static Logger log = Logger.getLogger(MemoryDumpCachedIndexWriter.class.getName());

  /** number format */
  private static final NumberFormat numberFormat = NumberFormat.getInstance();

  /**
   * This class keeps statistics info of the writer.
   */
  private MemoryDumpWriterStatistics memDumpWriterInfo = new MemoryDumpWriterStatistics();

  /** Map (which stores a copy of just all class-id -> returned by writeClassRecord) */
  private Map<String, Integer> classIdMap;

  /** Map (which keeps element class ids with their associated object array class ids) */
  private Map<IntegerWrapper, IntegerWrapper> objectArrayClasses;

  /** latest class id */
  private int latestClassId;

  /** start time of memory dump */
  private long memDumpStartTime;

  /**
   * A string constant refering to the supertype of every Java Collection, e.g., the JDK has Set
   * and List as specific types, but they all have the super type java.util.Collection. The same
   * goes for .NET, where we have IEnumerable.
   */
  private static final String collectionClassName = Collection.class.getName();
  private static final String mapClassName = Map.class.getName();
  private static final String dotNetCollectionSuperInterface = "System.Collections.IEnumerable";

  protected File directory = null;
  private MemoryDumpClassRecord classRecordBuffer;
  private MemoryDumpClassRecord internalClassRecordBuffer = new MemoryDumpClassRecord();
  private MemoryDumpObjectRecord objectRecordBuffer;
  private MemoryDumpObjectRecord internalObjectRecordBuffer = new MemoryDumpObjectRecord();
  private MemoryDumpReferrerRecord referrerRecordBuffer;
  private MemoryDumpPrimitiveArrayRecord primitiveArrayRecordBuffer;
  private MemoryDumpWeakRefRecord weakRefRecordBuffer;
  // ========================================================================================
  // some data structures that are needed, have on-disk backends
  // mainPool, classPool, objectPool, stringPool, indexPool, refereePool, refererPool,
  // instancePool
  private ArrayList<ConstantEmitterInterface<?, ?>> writePools;
  private PoolFileWriterSimple<MemoryDumpMainRecord> mainPool;
  private PoolFileWriterSimple<MemoryDumpClassRecord> classPool;
  private PoolFileWriterSimple<MemoryDumpObjectRecord> objectPool;
  private PoolFileAccessor<MemoryDumpFileIndexRecord> indexPool;
  private PoolFileWriterSimple<MemoryDumpFileBasedLinkedListEntry> linkedListReferrerPool;
  private PoolFileWriterSimple<MemoryDumpFileBasedLinkedListEntry> linkedListRefereePool;
  private PoolFileWriterSimple<MemoryDumpFileBasedLinkedListEntry> linkedListInstancePool;
  private PoolFileWriterSimple<String> stringPool;
  private PoolFileWriterSimple<InheritanceMap> inheritanceMapPool;
  // cache
  private FixedSizeLRUCacheInterface<MemoryDumpFileIndexRecord> indexCache;
  // pool of linked list entries; when empty, the index record with the most load is written out
  private LinkedListEntryBuffer linkedListEntryBuffer;
  private MemoryDumpFileIndexRecord indexRecordWithMostLoad;
  // keep some index elements to help with looking up objects in the cache
  private MemoryDumpFileIndexRecord indexRecord1 = new MemoryDumpFileIndexRecord();
  private MemoryDumpFileIndexRecord indexRecord2 = new MemoryDumpFileIndexRecord();
  private FileReference tmpFileReference = new FileReference(0L);
  private FileReference tmpFileReference1 = new FileReference(0L);
  private FileReference tmpFileReference4 = new FileReference(0L);
  // ========================================================================================
  /** main record */
  private MemoryDumpMainRecord mainRecord = null;
  /** end record */
  private MemoryDumpEndRecord memDumpEndRecord;
  /**
   * Reused lookup key for objectArrayClasses. It is never stored in the map.
   */
  private IntegerWrapper tmpInteger = new IntegerWrapper(0);
  /** Listener that receives event notifications */
  private ProgressInfoInterface progressInfoInterface;
  private InheritanceMap inheritanceMap;

  /** Class record cache */
  private Map<FileReference, MemoryDumpClassRecord> classRecordCache;
  // flags whether inheritance map already has been written to file
  private boolean inheritanceMapWritten;
  private CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> factory;

  /**
   * Last record evicted from the index cache, reused by getOrCreateIndexRecord on the next miss.
   */
  private MemoryDumpFileIndexRecord bufferedIndexRecord;

  /** class constructor */
  public MemoryDumpCachedIndexWriter(final File directory, final MemoryDumpWriterInput input) throws IOException {
    // Pools are created in the order they are flushed and closed. The object pool is added later
    // by writeMainRecord.
    classIdMap = new HashMap<String, Integer>();
    objectArrayClasses = new HashMap<IntegerWrapper, IntegerWrapper>();
    latestClassId = 0;
    classRecordBuffer = new MemoryDumpClassRecord();
    objectRecordBuffer = new MemoryDumpObjectRecord();
    referrerRecordBuffer = new MemoryDumpReferrerRecord();
    primitiveArrayRecordBuffer = new MemoryDumpPrimitiveArrayRecord();
    weakRefRecordBuffer = new MemoryDumpWeakRefRecord();
    writePools = new ArrayList<>(10);
    indexRecord1 = new MemoryDumpFileIndexRecord();
    indexRecord2 = new MemoryDumpFileIndexRecord();
    tmpFileReference = new FileReference(0L);
    tmpFileReference1 = new FileReference(0L);
    tmpFileReference4 = new FileReference(0L);

    this.directory = directory;

    classRecordCache = new HashMap<FileReference, MemoryDumpClassRecord>();

    factory = MemoryDumpSerializationFactory.getInstance();

    // create pools ===============================================================================
    stringPool = this.createUncachedWritePool(factory, String.class, MemoryDumpFileAccess.getStringFile(directory),
        FileHeader.FileSignature.MemoryDump_String);
    mainPool = this.createUncachedWritePool(factory, MemoryDumpMainRecord.class, MemoryDumpFileAccess.getMainFile(directory),
        FileHeader.FileSignature.MemoryDump_Main);
    inheritanceMapPool = this.createUncachedWritePool(factory, InheritanceMap.class, MemoryDumpFileAccess.getIMapFile(directory),
        FileHeader.FileSignature.MemoryDump_IMap);
    classPool = this.createUncachedWritePool(factory, MemoryDumpClassRecord.class, MemoryDumpFileAccess.getClassesFile(directory),
        FileHeader.FileSignature.MemoryDump_Class);

    // Below 10 slots the value is raised to 10. Negative cache sizes fall back to 22000 index
    // entries and 88000 linked list entries, while zero is kept as given.
    int usedSlots = input.usedSlots;
    if (usedSlots < 10) {
      // at least 10 file buffer slots are used
      usedSlots = 10;
    }

    int usedIndexCacheEntrySize = input.usedIndexCacheEntrySize;
    if (usedIndexCacheEntrySize < 0) {
      usedIndexCacheEntrySize = 22000;
    }

    int usedLinkedListEntryBufferSize = input.usedLinkedListEntryBufferSize;
    if (usedLinkedListEntryBufferSize < 0) {
      usedLinkedListEntryBufferSize = 88000;
    }

    // estimated memory usage in bytes
    long fileBuffer = 32768 * usedSlots;
    // Estimate assuming 88 bytes per index cache entry and 24 per linked list entry. Defaults with
    // 10 slots: 327,680 + 1,936,000 + 2,112,000 = 4,375,680 bytes.
    long cache = usedIndexCacheEntrySize * 88 + usedLinkedListEntryBufferSize * 24;
    long overall = fileBuffer + cache;

    log.log(Level.INFO, "Using file buffer slots:     " + numberFormat.format(usedSlots));
    log.log(Level.INFO, "Using index cache size:      " + numberFormat.format(usedIndexCacheEntrySize));
    log.log(Level.INFO, "Using entry buffere size:    " + numberFormat.format(usedLinkedListEntryBufferSize));
    log.log(Level.INFO, "Used file buffer memory:     " + numberFormat.format(fileBuffer));
    log.log(Level.INFO, "Used index cache memory:     " + numberFormat.format(cache));
    log.log(Level.INFO, "Used overall memory:         " + numberFormat.format(overall));

    // The index pool is the only readable pool, because updateIndexRecord reads records back and
    // rewrites them. It gets half of the slots, 5 with the minimum of 10.
    indexPool = this.createAccessPool(factory, MemoryDumpFileIndexRecord.class,
        MemoryDumpFileAccess.getIndexFile(directory), FileHeader.FileSignature.MemoryDump_Index, 32768,
        usedSlots / 2);
    linkedListReferrerPool = this.createUncachedWritePool(factory, MemoryDumpFileBasedLinkedListEntry.class,
        MemoryDumpFileAccess.getLinkedListReferrerFile(directory), FileHeader.FileSignature.MemoryDump_LinkedList);
    linkedListRefereePool = this.createUncachedWritePool(factory, MemoryDumpFileBasedLinkedListEntry.class,
        MemoryDumpFileAccess.getLinkedListRefereeFile(directory), FileHeader.FileSignature.MemoryDump_LinkedList);
    linkedListInstancePool = this.createUncachedWritePool(factory, MemoryDumpFileBasedLinkedListEntry.class,
        MemoryDumpFileAccess.getLinkedListInstanceFile(directory), FileHeader.FileSignature.MemoryDump_LinkedList);
    // ========================================================================================
    this.createCaches(usedIndexCacheEntrySize, usedLinkedListEntryBufferSize);
  }

  /**
   * initalize and setup caches
   *
   * @param indexCacheEntrySize num of index entries
   * @param linkedListEntryBufferSize num of entry buffers
   */
  private void createCaches(int indexCacheEntrySize, int linkedListEntryBufferSize) {
    indexCache = (FixedSizeLRUCacheInterface) new MapBasedFixedSizeLRUCache(indexCacheEntrySize);
    // An evicted record is written out at once and kept as bufferedIndexRecord, so the next cache
    // miss reuses that object instead of allocating a new one.
    indexCache.addListener(new FixedSizeLRUCacheInterface.FixedSizeLRUCacheListener<MemoryDumpFileIndexRecord>() {
      @Override
      public void entryDropped(MemoryDumpFileIndexRecord dropped, MemoryDumpFileIndexRecord droppedBy) {
        // The record is kept before updateIndexRecord resets it. getOrCreateIndexRecord resets it
        // again before reuse.
        bufferedIndexRecord = dropped;
        try {
          updateIndexRecord(dropped);
        } catch (IOException e) {
          log.log(Level.WARNING, "Failed to update index record on entry dropped notification");
        }
      }
    });
    linkedListEntryBuffer = new LinkedListEntryBuffer(linkedListEntryBufferSize);
  }

  /**
   * Creates a new accessible pool for writing and reading data.
   *
   */
  public <Input, OffsetType> PoolFileAccessor<Input> createAccessPool(
      CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> factory, Class<Input> clazz, File file,
      FileHeader.FileSignature fileSignature) throws IllegalArgumentException, IllegalStateException {
    PoolFileAccessor<Input> pool = new PoolFileAccessor<Input>(Version.current, factory, this, null, clazz, file, fileSignature, true);
    writePools.add(pool);
    return pool;
  }

  /**
   * Creates a new accessible pool for writing and reading data.
   *
   */
  public <Input, OffsetType> PoolFileAccessor<Input> createAccessPool(
      CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> factory, Class<Input> clazz, File file,
      FileHeader.FileSignature fileSignature, int bufferSize, int slots) throws IllegalArgumentException, IllegalStateException {
    PoolFileAccessor<Input> pool = new PoolFileAccessor<Input>(Version.current, factory, this, null, clazz, file, fileSignature,
        true, bufferSize, slots);
    writePools.add(pool);
    return pool;
  }

  /**
   * Creates a new write-pool. Only the closed state of the pool must be handled and the enqueueing
   * of write operations
   *
   */
  public <Input, OffsetType> PoolFileWriterSimple<Input> createWritePool(
      CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> factory, Class<Input> clazz, File file,
      FileHeader.FileSignature fileSignature) throws UnsupportedVersionException, IllegalArgumentException, IllegalStateException,
          IOException {
    PoolFileWriterSimple<Input> pool = new PoolFileWriterSimple<Input>(Version.current, factory, clazz, file, fileSignature, this,
        true);
    writePools.add(pool);
    return pool;
  }

  /**
   * Creates a new write-pool. Only the closed state of the pool must be handled and the enqueueing
   * of write operations
   * @param factory To create a new serializers
   * @param clazz The class represents a pool
   * @param file Holds the parent directory holding the pool's file
   * @param fileSignature The file signature of the pool
   * @return New write-pool with no auto accessible functionality
   * @throws UnsupportedVersionException
   * @throws IllegalArgumentException
   * @throws IllegalStateException
   * @throws IOException
   */
  public <Input, OffsetType> PoolFileWriterSimple<Input> createUncachedWritePool(
      CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> factory, Class<Input> clazz, File file,
      FileHeader.FileSignature fileSignature) throws UnsupportedVersionException, IllegalArgumentException, IllegalStateException,
          IOException {
    PoolFileWriterSimple<Input> pool = new PoolFileWriterSimple<Input>(Version.current, factory, clazz, file, fileSignature, this,
        false);
    writePools.add(pool);
    return pool;
  }

  /**
   * get memory dump writer statistics
   */
  @Override
  public MemoryDumpWriterStatistics getStatistics() {
    return memDumpWriterInfo;
  }

  /**
   * Sets an object that receives progress communication from this class.
   *
   */
  @Override
  public void setProgressInfoInterface(ProgressInfoInterface progressInfoInterface) {
    this.progressInfoInterface = progressInfoInterface;
  }

  /**
   * This method writes a main record.
   *
   */
  @Override
  public boolean writeMainRecord(MemoryDumpMainRecord mainRecord) {

    // Must follow setMemoryDumpEndRecord, whose event count is read below. It must precede object
    // records, because the object pool is created here.
    notifyEventHandled();
    // record start time
    try {
      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        memDumpStartTime = System.currentTimeMillis();
      }

      // object pool ============================================================================
      // decoded type 3: weak reference dump
      if (mainRecord.getDecodedType() == DumpMainRecord.TYPE_SELECTIVE) {
        // Decoded type 3 makes the object pool hold weak-ref records. The raw cast is needed
        // because the pool is declared for object records.
        objectPool = (PoolFileWriterSimple) createUncachedWritePool(factory, MemoryDumpWeakRefRecord.class,
            MemoryDumpFileAccess.getObjectsFile(directory), FileHeader.FileSignature.MemoryDump_Object);
      } else {
        objectPool = createUncachedWritePool(factory, MemoryDumpObjectRecord.class,
            MemoryDumpFileAccess.getObjectsFile(directory), FileHeader.FileSignature.MemoryDump_Object);
      }
      // ========================================================================================
      mainPool.clear();
      // The main pool is cleared first, so this is the only main record. closeInternalMainRecord
      // rewrites it in place at reference 1.
      mainPool.emit(mainRecord);
      mainPool.flush();

      this.mainRecord = mainRecord;
      // copy over missing attributes since they were not available initially
      this.mainRecord.setEventCount(memDumpEndRecord.memDumpEventCount);
      // Event count and statistics are set only on the in-memory record, after it was emitted.
      // They reach the file through the rewrite at close.
      this.mainRecord.setStatisticsInfo(memDumpWriterInfo.statisticsInfo);

      String vmVendor = mainRecord.getVmVendor();
      // Vendor test is case-insensitive. These flags steer class and array handling, so they must
      // be set before class records arrive.
      if (vmVendor != null
          && (vmVendor.toUpperCase().contains("BEA") || vmVendor.toUpperCase().contains("ORACLE"))) {
        isBeaVM = true;
      }
      isTotal = mainRecord.getDumpInfo().getMemoryDumpType() == MemoryDumpType.TotalWithReferences;
      isJava14 = mainRecord.getVMVersion() == DumpMainRecord.VM_VERSION_JAVA14;

      return true;
    } catch (IOException e) {
      log.log(Level.SEVERE, "Unable to write main record of " + this.directory.getAbsolutePath(), e);
    }

    return false;
  }

  /**
   * determine class types (collection/map)
   *
   * @param classRecord the classrecord that is being checked
   */
  private void checkClassTypes(final MemoryDumpClassRecord classRecord) {

    // Without an inheritance map the collection and map flags are left unchanged.
    if (inheritanceMap == null) {
      return;
    }

    ClassInheritance classInheritance = inheritanceMap.getClassInheritance(classRecord.getClassName());

    if (classInheritance != null) {

      // A class counts as a collection if it is a subtype of java.util.Collection or of the .NET
      // IEnumerable interface.
      boolean isJavaCollection = classInheritance.isSubTypeOf(collectionClassName, true);
      boolean isDotNetCollection = classInheritance.isSubTypeOf(dotNetCollectionSuperInterface,
          true);
      classRecord.getDumpClassInfo().setCollectionType(isJavaCollection || isDotNetCollection);

      boolean isMap = classInheritance.isSubTypeOf(mapClassName, true);
      classRecord.getDumpClassInfo().setMapType(isMap);

    }
  }

  /**
   * Type names tested by isOneDimPrimitiveArray, including void.
   */
  static List<String> primitives = new ArrayList<String>();

  static {
    primitives.add("int");
    primitives.add("byte");
    primitives.add("char");
    primitives.add("double");
    primitives.add("float");
    primitives.add("long");
    primitives.add("short");
    primitives.add("boolean");
    primitives.add("void");
  }

  /**
   * Checks the class name if it is a primitive 1-dimensional array
   * <p> eg. int[]
   *
   * @param className name of the class
   * @return true if this is a primitive array
   */
  private static boolean isOneDimPrimitiveArray(String className) {
    // The name must start with a primitive name followed by "[" and contain exactly one "[]":
    // "int[]" is true, while "int[][]" and "int" are false. The first matching prefix decides the result.
    for (String cur : primitives) {
      if (className.startsWith(cur + "[")) {
        int idx = className.indexOf("[]");
        if (idx == -1) {
          return false;
        }
        idx = className.indexOf("[]", idx + 1);
        if (idx != -1) {
          return false;
        }
        return true;
      }
    }

    return false;
  }

  /**
   * This method writes a class record.
   *
   */
  @Override
  public boolean writeClassRecord(MemoryDumpClassRecord classRecord) {

    return this.internalWriteClassRecord(classRecord, true);
  }

  /**
   * This method writes a class record.
   *
   */
  private boolean internalWriteClassRecord(MemoryDumpClassRecord classRecord, boolean comingFromOutside) {

    // Early returns above skip the index entry, the class id map and the class pool for skipped or
    // deferred classes.
    notifyEventHandled();

    // classRecord contains a reference to the class name String
    // use intern() so that equal class names share one instance

    String className = classRecord.getClassName();
    // Interned so that equal class names share one String instance across records and maps.
    className = Strings.formatSignature(className).intern();

    // primitive arrays contain Signatures like "[C" but in the
    // classRecord only their type is stored (with java 1.4)
    if (isJava14 && isOneDimPrimitiveArray(className)) {
      // Java 1.4 primitive array classes are written once per unformatted name, and repeats are
      // skipped. The map is keyed by that name, and writePrimitiveArrayRecord looks it up by
      // signature.
      if (writtenPrimitiveArrays.get(classRecord.getClassName()) != null) {
        return true;
      } else {
        writtenPrimitiveArrays.put(classRecord.getClassName(), classRecord.getClassID());
      }
    } else if (isTotal && isJava14 && !isBeaVM && className.contains("[]")) {
      // Java 1.4 total dumps from non-BEA VMs: object array classes passed in from outside are
      // deferred and never written here. Only a copy of their id and name is kept for lookup in
      // closeMainRecord. Array classes generated internally are recorded by formatted name and
      // then written normally.
      MemoryDumpClassRecord newRec = new MemoryDumpClassRecord();
      newRec.setClassID(classRecord.getClassID());
      newRec.setClassName(classRecord.getClassName());

      if (comingFromOutside) {
        nonWrittenObjectArrayClasses.put(classRecord.getClassID(), newRec);
        return true;
      } else {
        generatedObjectArrayClasses.put(className, newRec);
      }

    }
    //
    // where do we store the class now?
    //
    MemoryDumpFileIndexRecord indexElement = getOrCreateIndexRecord(classRecord.getClassID());

    try {
      classRecord.setClassName(className);

      // ensure class types (collection, map) are complete
      checkClassTypes(classRecord);

      // remember the class id of this class name
      classIdMap.put(className, classRecord.getClassID());

      // performance statistics
      long start = 0;
      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        start = System.currentTimeMillis();
      }

      // Objects may arrive before their class. The cached record then already holds counts, and
      // putClassRecord only fills in the name.
      putClassRecord(classRecord);

      // class pool ===========================================================================
      FileReference classPos = classPool.emit(classRecord);
      // ======================================================================================
      // update the index
      indexElement.setElementType(classRecord);
      indexElement.setOffset(classPos);
      indexElement.setFixupType(MemoryDumpFileIndexRecord.FixupType.MainData);

      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        memDumpWriterInfo.statisticsInfo.classRecordCount += 1;
        memDumpWriterInfo.getClassRecordCounter().add(System.currentTimeMillis() - start);
      }

      return true;
    } catch (IOException e) {
      log.log(Level.SEVERE, "Unable to write class record of " + this.directory.getAbsolutePath(), e);
    }

    return false;
  }

  /**
   * This method writes a object record.
   *
   */
  @Override
  public boolean writeObjectRecord(MemoryDumpObjectRecord objectRecord) {

    notifyEventHandled();
    MemoryDumpClassRecord classRecord = null;
    try {
      // The object is emitted first so its file offset can be stored in its own index entry and in
      // the entry prepended to its class's object list.
      long start = 0;
      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        start = System.currentTimeMillis();
      }

      // object pool ============================================================================
      FileReference objectPos = objectPool.emit(objectRecord);
      // ========================================================================================

      // update the index
      // ========================================================================================
      MemoryDumpFileIndexRecord objectIndexElement = getOrCreateIndexRecord(objectRecord.getObjectID());
      // ========================================================================================
      objectIndexElement.setElementType(objectRecord);
      objectIndexElement.setOffset(objectPos);
      objectIndexElement.setFixupType(MemoryDumpFileIndexRecord.FixupType.MainData);

      // update the index of the object's class
      MemoryDumpFileIndexRecord classIndexElement = getOrCreateIndexRecord(objectRecord.getClassID());
      // create a new linked list entry
      MemoryDumpFileBasedLinkedListEntry linkedListEntry = getLinkedListEntry(classIndexElement,
          MemoryDumpFileIndexRecord.ElementType.Object, objectPos.asInt(), 0);
      // prepend element to list
      classIndexElement.getObjectList().add(linkedListEntry);

      // increase instance count of appropriate class-record and add shallow size
      classRecord = getOrCreateClassRecord(objectRecord.getClassID());
      // The class record may still be a placeholder. Counts collect in the cache and are written
      // by processClassRecord at close.
      classRecord.incrementInstanceCount();
      classRecord.incrementShallowSize(objectRecord.getShallowSize());

      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        memDumpWriterInfo.statisticsInfo.objectRecordCount += 1;
        memDumpWriterInfo.getObjectRecordCounter().add(System.currentTimeMillis() - start);
      }

      return true;
    } catch (IOException e) {
      log.log(Level.SEVERE, "Unable to write object record of " + this.directory.getAbsolutePath(), e);
    }
    return false;
  }

  /**
   * Shared probe record for cache lookups by index id. Its id is valid only until the next lookup.
   */
  private MemoryDumpFileIndexRecord lookup = new MemoryDumpFileIndexRecord(0);

  private MemoryDumpFileIndexRecord getOrCreateIndexRecord(int id) {
    if (memDumpWriterInfo.isPerformanceDataAvailable()) {
      memDumpWriterInfo.indexCacheAccess++;
    }
    lookup.setIndexId(id);
    MemoryDumpFileIndexRecord record = indexCache.get(lookup);
    if (record == null) {
      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        memDumpWriterInfo.indexCacheMisses++;
      }
      // Reuses the last evicted record. The put below may itself evict another record and replace
      // bufferedIndexRecord.
      if (bufferedIndexRecord != null) {
        record = bufferedIndexRecord;
        record.reset();
        record.setIndexId(id);
      } else {
        record = new MemoryDumpFileIndexRecord(id);
      }
      indexCache.put(record);
    } else {
      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        memDumpWriterInfo.indexCacheHits++;
      }
    }
    return record;
  }

  private void putClassRecord(MemoryDumpClassRecord classRecord) {
    int classId = classRecord.getClassID();
    tmpFileReference4.setInt(classId);
    MemoryDumpClassRecord record = classRecordCache.get(tmpFileReference4);
    // A new cache entry copies id, name, counts and sizes. An existing entry keeps its accumulated
    // counts and only takes the name.
    if (record == null) {
      record = new MemoryDumpClassRecord(classId, null);
      FileReference reference = new FileReference(classId);
      classRecordCache.put(reference, record);
      record.setValues(classId, classRecord.getClassName(), classRecord.getInstanceCount(), classRecord.getSize(),
          classRecord.getDynamicSize(), classRecord.getGCSize());
    } else {
      record.setClassName(classRecord.getClassName());
    }
  }

  /**
   * Creates a placeholder with a null name when objects of a class arrive before its class record.
   */
  private MemoryDumpClassRecord getOrCreateClassRecord(int classID) {
    tmpFileReference4.setInt(classID);
    MemoryDumpClassRecord record = classRecordCache.get(tmpFileReference4);
    // A new FileReference is used as key because tmpFileReference4 is mutated on every lookup.
    if (record == null) {
      record = new MemoryDumpClassRecord(classID, null);
      FileReference reference = new FileReference(classID);
      classRecordCache.put(reference, record);
    }
    return record;
  }

  /**
   * This method writes a object record of a object array.
   *
   */
  @Override
  public boolean writeObjectArrayRecord(MemoryDumpObjectRecord objectRecord) {

    // copy over given information
    internalObjectRecordBuffer.resetValues();
    // internalObjectRecordBuffer is reused by every array record, so it is valid only until the
    // next array or primitive array record.
    internalObjectRecordBuffer.setObjectID(objectRecord.getObjectID());
    internalObjectRecordBuffer.setShallowSize(objectRecord.getShallowSize());

    // Non-BEA: one synthetic array class id per element class id, taken from latestClassId. With
    // maxClassObjectId 5000, the first array class gets 5001 and the next new element class 5002.
    if (!this.isBeaVM) {
      // generate a class ID for the array type per element class
      // tmpInteger is used for request
      tmpInteger.setInt(objectRecord.getClassID());
      // The element id is copied into a new key because tmpInteger is reused, and a mutated key
      // would corrupt the map.
      IntegerWrapper arrayTypeClassId = objectArrayClasses.get(tmpInteger);
      if (arrayTypeClassId == null) {
        // generate next class ID for array
        arrayTypeClassId = new IntegerWrapper(++latestClassId);
        // store a copy of the element class id as key
        objectArrayClasses.put(new IntegerWrapper(tmpInteger.getValue()), arrayTypeClassId);
      }
      internalObjectRecordBuffer.setClassID(arrayTypeClassId.getValue());
    } else {
      // bea case: all the ObjRec's point directly to their ClassRecord,
      // no additional stuff (no dynamic generated ObjArrClassRec) is needed here
      internalObjectRecordBuffer.setClassID(objectRecord.getClassID());
    }

    // then just use internal object record writer
    writeObjectRecord(internalObjectRecordBuffer);

    // writeObjectRecord counted this record as an object. It is moved to the array counter so the
    // two totals still add up.
    if (memDumpWriterInfo.isPerformanceDataAvailable()) {
      // for objectarrayrecords we award an explicit own counter for easier report visualization
      // (which is reduced from the regular objectrecord counter, so that sums are still aligned)
      memDumpWriterInfo.statisticsInfo.objectArrayRecordCount += 1;
      memDumpWriterInfo.statisticsInfo.objectRecordCount -= 1;
    }

    return true;
  }

  @Override
  public boolean writePrimitiveArrayRecord(MemoryDumpPrimitiveArrayRecord primitiveArrayRecord) {

    // first get the id of the class from the class map (See refreneces from classes) to the objects.
    Integer primitiveClassId = classIdMap.get(primitiveArrayRecord.getSignature());
    // The class id comes from the class id map, then from Java 1.4 primitive array classes already
    // written. Failing both, a new id and a class record named after the signature are created.
    if (primitiveClassId == null) {
      Integer id = writtenPrimitiveArrays.get(primitiveArrayRecord.getSignature());
      if (id == null) {
        // generate next class ID for primitive array
        primitiveClassId = new Integer(++latestClassId);
        classIdMap.put(primitiveArrayRecord.getSignature(), primitiveClassId);
        // since this primitive array type was not handled as a regular object typed class (e.g. java.util.Date)
        // we need to explicitly add an own class record for this primitive type
        internalClassRecordBuffer.resetValues();
        internalClassRecordBuffer.setClassID(primitiveClassId);
        internalClassRecordBuffer.setClassName(primitiveArrayRecord.getSignature());

        // write class record
        internalWriteClassRecord(internalClassRecordBuffer, false);
      } else {
        primitiveClassId = id.intValue();
      }
    }

    // Copy values to our buffer object
    internalObjectRecordBuffer.resetValues();
    internalObjectRecordBuffer.setObjectID(primitiveArrayRecord.getObjectID());
    internalObjectRecordBuffer.setClassID(primitiveClassId);
    internalObjectRecordBuffer.setShallowSize(primitiveArrayRecord.getShallowSize());

    // pass it on to our data structure with all the logic
    writeObjectRecord(internalObjectRecordBuffer);

    // Unlike object arrays, objectRecordCount is not lowered here, so it includes primitive
    // arrays.
    if (memDumpWriterInfo.isPerformanceDataAvailable()) {
      // we award an explicit own counter for primitivearrayrecords for easier report visualization
      memDumpWriterInfo.statisticsInfo.primitiveArrayRecordCount += 1;
    }
    return true;
  }

  boolean refWritten = false;

  /**
   * This method writes a referrer record.
   *
   */
  // referrer objects of the form: referrerID=objectID ---> referenceID=refererID
  // we don't know sizes and offsets at this point, but can use the
  // index ids to look up the index record in the index cache and then use referrerList,
  // referreeList or objectList to append new entries there
  @Override
  public boolean writeReferrerRecord(final MemoryDumpReferrerRecord referrerRecord) {
    // The write-index and load counters are reset at the first referrer record, so their stats
    // cover only the reference phase.
    if (! refWritten) {
      refWritten=true;
      memDumpWriterInfo.getWriteIndexRecordCounter().reset();
      memDumpWriterInfo.getIndexRecordLoadCounter().reset();
    }
    notifyEventHandled();
    long start = 0;
    if (memDumpWriterInfo.isPerformanceDataAvailable()) {
      start = System.currentTimeMillis();
    }

    writeInternalReferenceRecord(referrerRecord, true);

    if (memDumpWriterInfo.isPerformanceDataAvailable()) {
      memDumpWriterInfo.statisticsInfo.referenceRecordCount += 1;
      memDumpWriterInfo.getReferenceRecordCounter().add(System.currentTimeMillis() - start);
    }

    return true;
  }


  /**
   * This method writes a weak reference record to the memory dump file.
   *
   */
  @Override
  public boolean writeWeakRefRecord(MemoryDumpWeakRefRecord weakRefRecord) {
    long start = 0;

    if (memDumpWriterInfo.isPerformanceDataAvailable()) {
      start = System.currentTimeMillis();
    }
    // The class name is formatted but not interned, unlike in internalWriteClassRecord.
    String className = weakRefRecord.getClassName();
    className = Strings.formatSignature(className);
    weakRefRecord.setClassName(className);
    Integer classId = classIdMap.get(className);

    // if classID is "null" we need to create a new classRecord
    // and write it to the file.
    if (classId == null) {
      // Goes through the public writeClassRecord, so the Java 1.4 deferral rules apply to this
      // class too.
      classId = new Integer(++latestClassId);
      internalClassRecordBuffer.resetValues();
      internalClassRecordBuffer.setClassID(classId);
      internalClassRecordBuffer.setClassName(className);

      // write class record
      writeClassRecord(internalClassRecordBuffer);

      classIdMap.put(className, classId);
    }

    className = weakRefRecord.getAllocClassName();
    className = Strings.formatSignature(className);
    weakRefRecord.setAllocClassName(className);
    weakRefRecord.setClassID(classId);
    // Weak-ref objects get ids from the same counter as generated classes. With latestClassId 100
    // and a new class, the class gets 101 and the object 102.
    weakRefRecord.setObjectID(++latestClassId);
    // writeObjectRecord adds another entry to the indexpool for referrers pointing to this dummy obj
    writeObjectRecord(weakRefRecord);

    if (memDumpWriterInfo.isPerformanceDataAvailable()) {
      memDumpWriterInfo.statisticsInfo.weakRefRecordCount += 1;
      memDumpWriterInfo.getWeakRefRecordCounter().add(System.currentTimeMillis() - start);
    }

    return true;
  }

  /**
   * Closes the main record if this record is currently open.
   *
   */
  @Override
  public boolean closeMainRecord(final byte completionStatus, final byte rawStatus, final boolean updateCounters) {
    try {
      internalFlush();

      // ====================================================================================
      // now we need to generate proper array class records for our object and referrer records
      // ====================================================================================
      // there are possibly lots of different array classes (int[], java.util.Dates[], etc) so lets
      // get this done in an efficient way
      // get each key-value pair from the hashmap mapping
      if (objectArrayClasses.size() > 0) {
        // Every synthetic array class id generated in writeObjectArrayRecord gets its class record
        // here. The record is built from its element class's record, with the name prefixed by
        // "[".
        for (Map.Entry<IntegerWrapper, IntegerWrapper> entry : objectArrayClasses.entrySet()) {

          // we need both the elementClassId of the corresponding element-type-class-record
          int elementClassId = entry.getKey().getValue();
          // and the id we generated for the creation of the objectarrayclass-record
          int arrayClassId = entry.getValue().getValue();

          // request the element-type-class record from the cache via the fileReference
          tmpFileReference.setInt(elementClassId);
          // For Java 1.4 total dumps the element id may belong to a deferred array class. That one
          // is mapped by formatted name to the class record generated internally, and the
          // generated record's cached class is used instead.
          MemoryDumpClassRecord classRecord = classRecordCache.get(tmpFileReference);
          // we check if null to be able to output debug log... otherwise a simple get is enough usually
          if (!this.isBeaVM && classRecord == null) {
            // if not found in cache, the ID might belong to generated array one from java 1.4
            // try to find ID in original records
            classRecord = nonWrittenObjectArrayClasses.get(elementClassId);

            // found a record for this elementClassId?
            // then this is a generated array one! We need to get the original (if any was created)
            if (classRecord != null) {
              // Deferred records keep the unformatted name, while generatedObjectArrayClasses is
              // keyed by the formatted one.
              String clsName = Strings.formatSignature(classRecord.getClassName());
              MemoryDumpClassRecord genRec = generatedObjectArrayClasses.get(clsName);

              // found a corresponding original on? get the element class first...
              if (genRec != null) {
                tmpFileReference.setInt(genRec.getClassID());
                classRecord = classRecordCache.get(tmpFileReference);
              }
            }

          }

          // If no element record is found, nothing is written for this array class id. Objects
          // already linked to the id then have no class record.
          if (classRecord != null) {
            // we got the element-type-class record - create pointerarray class signature
            // e.g. "java.lang.Double" => "[java.lang.Double"
            String elementClassName = classRecord.getClassName();
            String arrayClassName = "[" + elementClassName;

            // now lets temporarily tamper with that elementtype-class record:
            // change its class name and id, write it again to the file, then restore them
            // the rest of the info stays all equal (this also holds for the dumpClassInfo)
            int elementRecordId = classRecord.getClassID();
            classRecord.setClassID(arrayClassId);
            classRecord.setClassName(arrayClassName);

            // internalWriteClassRecord, since we want to flow back the class to our logic
            // flowing back also means lookups in the classIdMap to update to our new objectarrayclass-ID
            internalWriteClassRecord(classRecord, false);
            classRecord.setClassID(elementRecordId);
            classRecord.setClassName(elementClassName);
            continue;
          }
          log.severe("could not find element-type-class record for array-class with element-class-id=" + elementClassId);
        }
      }

      // Drain: with LRU off, every cached index record is written out and removed. getEntries may
      // contain null slots, which are skipped.
      indexCache.enableLRU(false);
      Object entries[] = indexCache.getEntries();
      for (int i = 0; i < entries.length; i++) {
        MemoryDumpFileIndexRecord memoryDumpFileIndexRecord = (MemoryDumpFileIndexRecord) entries[i];
        if (memoryDumpFileIndexRecord != null) {
          updateIndexRecord(memoryDumpFileIndexRecord);
          indexCache.remove(memoryDumpFileIndexRecord);
        }
      }
      log.log(Level.INFO, "index cache size:  " + indexCache.size());
      log.log(Level.INFO, "entry buffer size: " + this.linkedListEntryBuffer.size());
      // After the drain the cache must be empty and every linked list entry back in the buffer.
      // Otherwise the index is incomplete and close fails.
      if (!indexCache.isEmpty() || !this.linkedListEntryBuffer.isFull()) {
        throw new IOException("Clearing index cache failed");
      }
      // get all class records from the cache and fix them up (i.e. update instance count, shallow size)
      for (Map.Entry<FileReference, MemoryDumpClassRecord> entry : classRecordCache.entrySet()) {
        // Runs after the index drain because processClassRecord reads each class's offset from the
        // index file. The accumulated instance counts and shallow sizes are then written over the
        // class records in the class pool.
        processClassRecord(entry.getKey(), entry.getValue());
      }

      internalFlush();

      closeInternalMainRecord(completionStatus, rawStatus, updateCounters);
      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        memDumpWriterInfo.getTotalCounter().add(System.currentTimeMillis() - memDumpStartTime);
      }
      return true;
    } catch (IOException e) {
      log.log(Level.SEVERE, "Unable to close main record of " + this.directory.getAbsolutePath(), e);
    }
    return false;

  }

  /**
   * A record with a zero object id or zero reference id is dropped without any entry.
   */
  private void writeInternalReferenceRecord(final MemoryDumpReferenceRecord referrerRecord, final boolean writeReferree) {
    // this is not a correct referrer record, dump went wrong at this position
    // however, we can simply handle this record (even though it should never appear theoretically)
    if ((referrerRecord.getObjectID() == 0) || (referrerRecord.getReferenceID() == 0)) {
      return;
    }

    int referrerId;
    int refereeId;

    // The roles are swapped relative to the field names: the reference id is taken as the referrer
    // and the object id as the referee. Each reference adds two entries, one on the referee's
    // referrer list and one on the referrer's referee list.
    referrerId = referrerRecord.getReferenceID();
    refereeId = referrerRecord.getObjectID();


    // create/get an index record; if not cached, its going to be written to the index file later on
    MemoryDumpFileIndexRecord referrerIndexElement = getOrCreateIndexRecord(referrerId);
    MemoryDumpFileIndexRecord refereeIndexElement = getOrCreateIndexRecord(refereeId);

    // A cache miss yields a fresh Unknown record even for an element written earlier whose record
    // was evicted, so Unknown does not mean "not yet written". Such entries store the raw id and
    // are resolved by fixElementType when written out.
    if (referrerIndexElement.getElementType() == MemoryDumpFileIndexRecord.ElementType.Unknown) {
      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        memDumpWriterInfo.indirectLinkedListEntryCount++;
      }
      // refers to an unknown object, create indirect link, hold onto the ID (can then later be corrected)
      // we will put this as a referrer
      MemoryDumpFileBasedLinkedListEntry linkedListEntry = getLinkedListEntry(refereeIndexElement,
          MemoryDumpFileIndexRecord.ElementType.Unknown, referrerId, 0);
      refereeIndexElement.getReferrerList().add(linkedListEntry);
    }
    else {
      // some element was already cached in cache. since it is cached, we also know its type and offset
      // and can thus store a direct link to the target of our new linked list entry

      MemoryDumpFileBasedLinkedListEntry linkedListEntry = getLinkedListEntry(refereeIndexElement,
          referrerIndexElement.getElementType(), referrerIndexElement.getOffset(), 0);
      refereeIndexElement.getReferrerList().add(linkedListEntry);
    }

    if (memDumpWriterInfo.isPerformanceDataAvailable()) {
      memDumpWriterInfo.totalLinkedListEntryCount++;
    }
    if (refereeIndexElement.getElementType() == MemoryDumpFileIndexRecord.ElementType.Unknown) {
      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        memDumpWriterInfo.indirectLinkedListEntryCount++;
      }
      // refers to an unknown object, create indirect link, hold onto the ID (can then later be corrected)
      // we will put this as a referee
      MemoryDumpFileBasedLinkedListEntry linkedListEntry = getLinkedListEntry(referrerIndexElement,
          MemoryDumpFileIndexRecord.ElementType.Unknown, refereeId, 0);
      referrerIndexElement.getRefereeList().add(linkedListEntry);
    }
    else {
      // some element was already cached in cache. since it is cached, we also know its type and offset
      // and can thus store a direct link to the target of our new linked list entry
      MemoryDumpFileBasedLinkedListEntry linkedListEntry = getLinkedListEntry(referrerIndexElement,
          refereeIndexElement.getElementType(), refereeIndexElement.getOffset(), 0);
      referrerIndexElement.getRefereeList().add(linkedListEntry);
    }

    if (memDumpWriterInfo.isPerformanceDataAvailable()) {
      memDumpWriterInfo.totalLinkedListEntryCount++;
    }
  }

  /**
   * close the main record
   *
   */
  private void closeInternalMainRecord(byte completionStatus, byte rawStatus, boolean updateCounters) throws IOException {
    // With updateCounters and an end record present, the end record's counts replace the counts
    // taken while writing.
    if (updateCounters && (null != memDumpEndRecord) && (mainRecord != null)) {
      // transfer the counted units otherwise unknown to end record ===========================
      mainRecord.getStatisticsInfo().classRecordCount = memDumpEndRecord.classCount;
      mainRecord.getStatisticsInfo().primitiveArrayRecordCount = memDumpEndRecord.primitiveArrayCount;
      mainRecord.getStatisticsInfo().objectRecordCount = memDumpEndRecord.objCount;
      mainRecord.getStatisticsInfo().referenceRecordCount = memDumpEndRecord.refCount;
    }

    if (mainRecord != null) {

      // completion status
      mainRecord.setCompletionStatus(completionStatus);
      // raw status
      mainRecord.setRawStatus(rawStatus);

      // Records whether writeInheritanceMap was called before close.
      mainRecord.setInhertianceInfoAvailable(inheritanceMapWritten);

      // rewrite the main record in place
      mainPool.performFixup(mainRecord, new FileReference(1L));
      // The rewrite happens after all other pools were flushed by closeMainRecord, so it comes
      // last.
      internalFlush();
    }
  }


  /** {@inheritDoc} */
  @Override
  public void printClassesAndObjectsToFile() throws IOException {
    log.log(Level.INFO, "[DEBUG] writing text files for classes and objects...");
    // Reads back through MemoryDumpReader, so the dump files must already be written.
    MemoryDumpReader memoryDumpReader = new MemoryDumpReader(directory);

    File classfile = new File(directory, "classes.txt");
    FileOutputStream cfo = new FileOutputStream(classfile);
    byte[] cr = "\n".getBytes();

    try {
      for (MemoryDumpClassRecord memoryDumpClassRecord : memoryDumpReader.getClassRecords()) {

        cfo.write(memoryDumpClassRecord.print(false).getBytes());
        cfo.write(cr);

      }
      cfo.flush();
    } finally {
      cfo.close();
    }

    File objectfile = new File(directory, "objects.txt");
    FileOutputStream ofo = new FileOutputStream(objectfile);

    try {
      for (MemoryDumpObjectRecord memoryDumpObjectRecord : memoryDumpReader.getObjectRecords()) {
        ofo.write(memoryDumpObjectRecord.print(false).getBytes());
        ofo.write(cr);
      }
      ofo.flush();
    } finally {
      ofo.close();
    }

    log.log(Level.INFO, "[DEBUG] ...done!");
  }

  @Override
  public void flush() {
    try {
      internalFlush();
    } catch (IOException e) {
      log.log(Level.SEVERE, "Unable to flush all memory dump files.", e);
    }
  }


  private void internalFlush() throws IOException {
    // Flushes every pool in the order created. Used twice by closeMainRecord, before array class
    // generation and before the main record rewrite.
    for (ConstantEmitterInterface<?, ?> poolWriter : writePools) {
      poolWriter.flush();
    }
  }


  @Override
  public void addAbortDependency(Abortable depend) {
    // we do not need this one for memory dumps
  }


  @Override
  public void close() throws IOException {
    // Pools already closed are skipped, so close can be called again.
    ConstantEmitterInterface.closeAll(writePools);

  }

  @Override
  public File getDirectory() {
    return this.directory;
  }


  @Override
  public MemoryDumpClassRecord getClassRecordBuffer() {
    return classRecordBuffer;
  }


  @Override
  public MemoryDumpObjectRecord getObjectRecordBuffer() {
    return objectRecordBuffer;
  }


  @Override
  public MemoryDumpReferrerRecord getReferrerRecordBuffer() {
    return referrerRecordBuffer;
  }


  @Override
  public MemoryDumpPrimitiveArrayRecord getPrimitiveArrayRecordBuffer() {
    return primitiveArrayRecordBuffer;
  }


  @Override
  public MemoryDumpWeakRefRecord getWeakRefRecordBuffer() {
    return weakRefRecordBuffer;
  }


  @Override
  public void setMemoryDumpEndRecord(final MemoryDumpEndRecord memDumpEndRecord) {
    this.memDumpEndRecord = memDumpEndRecord;
    // Ids generated for array classes, primitive array classes, weak-ref classes and weak-ref
    // objects continue from maxClassObjectId. This must be set before any such record is written.
    this.latestClassId = this.memDumpEndRecord.maxClassObjectId;
  }

  @Override
  public void writeInheritanceMap(InheritanceMap inheritanceMap) throws SerializationException, IOException {
    // The map is set before it is emitted, so class records written afterwards get collection and
    // map flags even if the emit fails.
    setInheritanceMap(inheritanceMap);
    inheritanceMapPool.emit(inheritanceMap);
    inheritanceMapWritten = true;
  }

  @Override
  public void setInheritanceMap(InheritanceMap inheritanceMap) {
    this.inheritanceMap = inheritanceMap;
  }

  public void externalSerializerAvailable(
      AbstractCachedSerializers<? extends EmitterInterface, ? extends ResolverInterface> externalSerializers, Version v) {
    // This writer is handed to each pool's constructor, so the callback may come before stringPool
    // is assigned.
    if (this.stringPool != null) {
      externalSerializers.registerFileCacheWriter(this.stringPool, SerializationCache.ReferenceType.INT);
    }

  }

  /**
   * notify the listener of a progress event
   */
  private void notifyEventHandled() {
    // One progress unit per record handled.
    if (this.progressInfoInterface != null) {
      progressInfoInterface.setProgress(1);
    }
  }


  /**
   * The key is the class id, which is also the index position. Ids whose index entry is not a
   * class are skipped. An example is a placeholder created by getOrCreateClassRecord when no class
   * record was ever written.
   */
  private void processClassRecord(FileReference classIndexReference, MemoryDumpClassRecord classRecord) throws IOException {
    // we need to update the class record's instance count and shallow size
    // to do so we simply need to find out the index list + offset and fixup the appropriate area
    // easy to do with the help of the index
    if (this.memDumpWriterInfo.isPerformanceDataAvailable()) {
      this.memDumpWriterInfo.requiredClassFileFixups++;
    }
    indexRecord1.reset();
    indexPool.resolve(classIndexReference, indexRecord1);
    if (indexRecord1.getElementType() != MemoryDumpFileIndexRecord.ElementType.Class) {
      return;
    }
    tmpFileReference.setInt(indexRecord1.getOffset());
    classPool.performFixup(classRecord, tmpFileReference);
  }


  @Override
  public Map<String, Integer> getClassIdMap() {
    return classIdMap;
  }

  @Override
  public void clearClassIdMap() {
    classIdMap = null;
  }

  /**
   * Also tracks the record that asked for entries with the highest load, using its load before
   * this entry is added. With "<=" a tie moves the choice to the most recent record.
   */
  private MemoryDumpFileBasedLinkedListEntry getLinkedListEntry(
      MemoryDumpFileIndexRecord indexRecord,
      MemoryDumpFileIndexRecord.ElementType elementType,
      int offset,
      int nextPointer) {
    // This may write out another index record, or even this one, before the entry is returned.
    MemoryDumpFileBasedLinkedListEntry entry = linkedListEntryBuffer.acquireEntry();
    entry.setValues(elementType, offset, nextPointer);
    if (indexRecordWithMostLoad != null) {
      if (indexRecordWithMostLoad.getLinkedListEntryLoad() <= indexRecord.getLinkedListEntryLoad()) {
        indexRecordWithMostLoad = indexRecord;
      }
    }
    else {
      indexRecordWithMostLoad = indexRecord;
    }
    return entry;
  }

  private void updateIndexRecord(MemoryDumpFileIndexRecord indexRecord) throws IOException {
    long start = 0;
    if (memDumpWriterInfo.isPerformanceDataAvailable()) {
      start = System.currentTimeMillis();
      memDumpWriterInfo.getIndexRecordLoadCounter().add(indexRecord.getLinkedListEntryLoad());
    }
    // The index file is addressed by element id: the record for id 42 is read from and rewritten
    // at reference 42.
    tmpFileReference.setLong(indexRecord.getIndexId());
    // Merges the cached record into the on-disk one. Type and offset are taken over only for
    // MainData fixups. List entries are prepended to the lists already on disk.
    MemoryDumpFileIndexRecord fileIndexRecord = indexPool.resolve(tmpFileReference);

    if (indexRecord.getFixupType() == MemoryDumpFileIndexRecord.FixupType.MainData) {
      fileIndexRecord.setElementType(indexRecord.getElementType());
      fileIndexRecord.setOffset(indexRecord.getOffset());
    }

    List<MemoryDumpFileBasedLinkedListEntry> objectList = indexRecord.getObjectList();
    // process object list
    if (objectList != null && objectList.size() > 0) {
      for (MemoryDumpFileBasedLinkedListEntry newObjectListEntry : objectList) {
        writeObjectLinkedListEntry(this.linkedListInstancePool, fileIndexRecord, newObjectListEntry);
      }
    }

    List<MemoryDumpFileBasedLinkedListEntry> referrerList = indexRecord.getReferrerList();
    // process referrer list
    if (referrerList != null && referrerList.size() > 0) {
      for (MemoryDumpFileBasedLinkedListEntry newReferrerListEntry : referrerList) {
        writeReferrerLinkedListEntry(this.linkedListReferrerPool, fileIndexRecord, newReferrerListEntry);
      }
    }

    List<MemoryDumpFileBasedLinkedListEntry> refereeList = indexRecord.getRefereeList();
    // process referee list
    if (refereeList != null && refereeList.size() > 0) {
      for (MemoryDumpFileBasedLinkedListEntry newRefereeListEntry : refereeList) {
        writeRefereeLinkedListEntry(this.linkedListRefereePool, fileIndexRecord, newRefereeListEntry);
      }
    }
    // write index record to index file
    tmpFileReference.setLong(indexRecord.getIndexId());
    // tmpFileReference is set again just above because fixElementType, called for each list entry,
    // overwrites it with the target id. Without that reset the index record would be written at
    // the wrong position.
    indexPool.emitAt(fileIndexRecord, tmpFileReference);
    // hand the linked list entries back to the buffer
    List<MemoryDumpFileBasedLinkedListEntry> list = null;
    // Entries go back to the buffer only after they were emitted. Then the cached record is reset,
    // so it keeps no entries and its load drops to zero.
    list = indexRecord.getObjectList();
    for (MemoryDumpFileBasedLinkedListEntry entry : list) {
      linkedListEntryBuffer.returnEntry(entry);
    }
    list = indexRecord.getReferrerList();
    for (MemoryDumpFileBasedLinkedListEntry entry : list) {
      linkedListEntryBuffer.returnEntry(entry);
    }
    list = indexRecord.getRefereeList();
    for (MemoryDumpFileBasedLinkedListEntry entry : list) {
      linkedListEntryBuffer.returnEntry(entry);
    }
    indexRecord.reset();
    if (memDumpWriterInfo.isPerformanceDataAvailable()) {
      memDumpWriterInfo.statisticsInfo.writeIndexRecordCount += 1;
      memDumpWriterInfo.getWriteIndexRecordCounter().add(System.currentTimeMillis() - start);
    }
  }

  private void writeObjectLinkedListEntry(
      PoolFileWriterSimple<MemoryDumpFileBasedLinkedListEntry> pool,
      MemoryDumpFileIndexRecord indexRecord,
      MemoryDumpFileBasedLinkedListEntry linkedListEntry) throws SerializationException, IOException {
    // Prepends to the on-disk list. A head of 0 means the list is empty, and the new entry becomes
    // the head. Writing A then B gives head=B, B.next=A, A.next=0, so lists read back in reverse
    // order of writing.
    int existingObjectListStart = indexRecord.getObjectListStart();
    if (existingObjectListStart > 0) {
      tmpFileReference1.setInt(existingObjectListStart);
    }
    else {
      tmpFileReference1.setInt(0);
    }
    linkedListEntry.setNextListElement(tmpFileReference1);
    // Resolved before emitting, because the entry is serialized by emit and cannot be corrected
    // afterwards.
    fixElementType(linkedListEntry);
    FileReference newLinkedListHead = pool.emit(linkedListEntry);
    indexRecord.setObjectListStart(newLinkedListHead);
  }

  private void writeReferrerLinkedListEntry(
      PoolFileWriterSimple<MemoryDumpFileBasedLinkedListEntry> pool,
      MemoryDumpFileIndexRecord indexRecord,
      MemoryDumpFileBasedLinkedListEntry linkedListEntry) throws SerializationException, IOException {
    int existingReferrerListStart = indexRecord.getReferrerListStart();
    if (existingReferrerListStart > 0) {
      tmpFileReference1.setInt(existingReferrerListStart);
    }
    else {
      tmpFileReference1.setInt(0);
    }
    linkedListEntry.setNextListElement(tmpFileReference1);
    fixElementType(linkedListEntry);
    FileReference newLinkedListHead = pool.emit(linkedListEntry);
    indexRecord.setReferrerListStart(newLinkedListHead);
  }

  private void writeRefereeLinkedListEntry(
      PoolFileWriterSimple<MemoryDumpFileBasedLinkedListEntry> pool,
      MemoryDumpFileIndexRecord indexRecord,
      MemoryDumpFileBasedLinkedListEntry linkedListEntry) throws SerializationException, IOException {
    int existingRefereeListStart = indexRecord.getRefereeListStart();
    if (existingRefereeListStart > 0) {
      tmpFileReference1.setInt(existingRefereeListStart);
    }
    else {
      tmpFileReference1.setInt(0);
    }
    linkedListEntry.setNextListElement(tmpFileReference1);
    fixElementType(linkedListEntry);
    FileReference newLinkedListHead = pool.emit(linkedListEntry);
    indexRecord.setRefereeListStart(newLinkedListHead);
  }

  /**
   * For an Unknown entry the offset field holds the target's index id, not a file offset. The
   * cached record is tried first. If it is missing or still Unknown, the index file is read. If
   * the target is still unknown there, the entry keeps the raw id and stays Unknown.
   */
  private void fixElementType(MemoryDumpFileBasedLinkedListEntry linkedListEntry) throws IOException {
    if (linkedListEntry.getElementType() == MemoryDumpFileIndexRecord.ElementType.Unknown) {
      lookup.setIndexId(linkedListEntry.getOffset());
      MemoryDumpFileIndexRecord otherIndexRecord = this.indexCache.get(lookup);
      // indexRecord1 is a reset scratch record. Being Unknown, it always leads to the file lookup
      // below.
      if (otherIndexRecord == null) {
        otherIndexRecord = this.indexRecord1;
        otherIndexRecord.reset();
      }
      if (otherIndexRecord.getElementType() == MemoryDumpFileIndexRecord.ElementType.Unknown) {
        this.indexRecord2.reset();
        tmpFileReference.setInt(linkedListEntry.getOffset());
        indexPool.resolve(tmpFileReference, indexRecord2);
        if (indexRecord2.getElementType() != MemoryDumpFileIndexRecord.ElementType.Unknown) {
          // The resolved type and offset are also copied into the cached record, so later entries
          // aimed at the same id skip the file read.
          otherIndexRecord.setElementType(indexRecord2.getElementType());
          otherIndexRecord.setOffset(indexRecord2.getOffset());
        }
      }
      if (otherIndexRecord.getElementType() != MemoryDumpFileIndexRecord.ElementType.Unknown) {
        linkedListEntry.setElementType(otherIndexRecord.getElementType());
        linkedListEntry.setOffset(otherIndexRecord.getOffset());
      }
    }
  }

  /**
   * Fixed pool of reusable linked list entries, sized once from the constructor input. Reference
   * and object writes take entries from here. Writing an index record returns its entries.
   */
  public class LinkedListEntryBuffer {
    private int index = 0;
    private int capacity = 0;
    private MemoryDumpFileBasedLinkedListEntry buffer[];

    public LinkedListEntryBuffer() {
    }

    public LinkedListEntryBuffer(int capacity) {
      createBuffer(capacity);
    }

    public void createBuffer(int capacity) {
      this.capacity = capacity;
      buffer = new MemoryDumpFileBasedLinkedListEntry[capacity];
      for (int i = 0; i < capacity; i++) {
        buffer[i] = createEntry();
      }
      index = capacity;
    }

    /**
     * Recreates all entries and discards any that are handed out. Index records still holding old
     * entries keep them, but those entries no longer belong to the buffer.
     */
    public void clear() {
      createBuffer(this.capacity);
    }


    /**
     * Chooses one index record to write out. The tracked record with the most load is used if it
     * is still cached and holds entries. Otherwise the cache is scanned from its first entry index
     * down to slot 0, then from the last slot down to the first entry index, and the first record
     * with load > 0 is taken.
     */
    public void notifyBufferEmpty() {
      long start = 0;
      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        start = System.currentTimeMillis();
      }
      if (indexRecordWithMostLoad != null && indexRecordWithMostLoad.isCached() &&
          indexRecordWithMostLoad.getLinkedListEntryLoad() != 0) {
        // we have already found an index record that releases some entries
      }
      else {
        // we have to find an index record that holds linked list entries
        // freeing entries is checked from the bottom of the LRU list up.
        Object entries[] = indexCache.getEntries();
        int firstEntryIndex = indexCache.getFirstEntryIndex();
        indexRecordWithMostLoad = (MemoryDumpFileIndexRecord) entries[firstEntryIndex];
        int mostLoad = indexRecordWithMostLoad.getLinkedListEntryLoad();
        if (mostLoad < 1) {
          boolean found = false;
          for (int i = firstEntryIndex; i >= 0; i--) {
            MemoryDumpFileIndexRecord indexRecord = (MemoryDumpFileIndexRecord) entries[i];
            if (indexRecord != null && indexRecord.getLinkedListEntryLoad() > 0) {
              indexRecordWithMostLoad = indexRecord;
              found = true;
              break;
            }
          }
          if (!found) {
            found = false;
            for (int i = entries.length - 1; i >= firstEntryIndex; i--) {
              MemoryDumpFileIndexRecord indexRecord = (MemoryDumpFileIndexRecord) entries[i];
              if (indexRecord != null && indexRecord.getLinkedListEntryLoad() > 0) {
                indexRecordWithMostLoad = indexRecord;
                found = true;
                break;
              }
            }
            if (!found) {
              log.log(Level.WARNING, "Unable to get index record with load > 0");
            }
          }
        }
      }
      if (memDumpWriterInfo.isPerformanceDataAvailable()) {
        memDumpWriterInfo.statisticsInfo.updateIndexRecordCount += 1;
        memDumpWriterInfo.getUpdateIndexRecordCounter().add(System.currentTimeMillis() - start);
      }
      try {
        // If no loaded record was found, this writes a record that frees nothing, and acquireEntry
        // then returns null.
        updateIndexRecord(indexRecordWithMostLoad);
      } catch (IOException e) {
        log.log(Level.WARNING, "Failed to update index record on buffer full notification");
        throw new IllegalStateException("Failed to update index record on buffer full notification", e);
      }
      // Cleared so that getLinkedListEntry starts tracking the heaviest record afresh.
      indexRecordWithMostLoad = null;
    }

    private MemoryDumpFileBasedLinkedListEntry createEntry() {
      return new MemoryDumpFileBasedLinkedListEntry();
    }

    /**
     * Entries are taken from the top of a stack, and index counts the free ones. When none are
     * free, one cached index record is written out to free some. If that frees nothing, null is
     * returned.
     */
    public MemoryDumpFileBasedLinkedListEntry acquireEntry() {
      if (!ensureFilledBuffer()) {
        return null;
      }
      // The slot is cleared so the buffer keeps no reference to an entry that is handed out.
      MemoryDumpFileBasedLinkedListEntry entry = buffer[--index];
      buffer[index] = null;
      return entry;
    }

    /**
     * There is no capacity check: every entry returned must be one that was acquired, otherwise
     * index passes capacity.
     */
    public void returnEntry(MemoryDumpFileBasedLinkedListEntry entry) {
      buffer[index++] = entry;
    }

    private boolean ensureFilledBuffer() {
      if (index == 0) {
        // important: do not re-set the buffer! otherwise we will overwrite old linked list entry objects and garbage the cache!

        // the linked list entry buffer got empty - we need to dump one index record from the index cache
        notifyBufferEmpty();

        if (index == 0) {
          return false;
        }
      }
      return true;
    }

    private int size() {
      return index;
    }

    /**
     * True only when every acquired entry has been handed back. closeMainRecord relies on this
     * after draining the cache.
     */
    private boolean isFull() {
      return (index == capacity);
    }
  }

  @Override
  public OpenBitSet getLeafBitSet() {
    return null;
  }

  @Override
  public OpenBitSet getRootBitSet() {
    return null;
  }

  /**
   * Set by writeMainRecord and read by the class and array record writers.
   */
  boolean isBeaVM = false;
  boolean isTotal = false;
  boolean isJava14 = false;

  // keeps a list of written prim arrays
  HashMap<String, Integer> writtenPrimitiveArrays = new HashMap<String, Integer>();

  // stores object array classes passed in from outside that were not written yet
  HashMap<Integer, MemoryDumpClassRecord> nonWrittenObjectArrayClasses = new HashMap<Integer, MemoryDumpClassRecord>();
  // stores object array classes generated internally (java 1.4), keyed by class name
  HashMap<String, MemoryDumpClassRecord> generatedObjectArrayClasses = new HashMap<String, MemoryDumpClassRecord>();
}

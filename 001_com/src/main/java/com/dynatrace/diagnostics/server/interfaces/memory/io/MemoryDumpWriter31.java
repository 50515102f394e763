package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.LongDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.ResourceDumpFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.core.memory.MemoryDumpEndRecord;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.cache.ClassInheritanceCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.file.ExternalSerializerAvailableListener;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader.FileSignature;
import com.dynatrace.diagnostics.core.serialization.file.IDListPoolFileWriter;
import com.dynatrace.diagnostics.core.serialization.file.LongPoolFileWriter;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileAccessor;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileWriterSimple;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.resources.global.GlobalMessageConstants;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecordWarning;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpPrimitiveArrayRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpReferrerRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpRootReferenceRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainStatisticsInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.compatible.Strings;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes one memory dump into the pool files of its directory. Class records stay in memory until
 * flush(), object records are written at a position derived from their id, and references become
 * linked lists whose per-object heads are kept in a write-back cache.
 */
public class MemoryDumpWriter31 extends ResourceDumpFileWriter<MemoryDumpSessionInfo> implements ExternalSerializerAvailableListener, MemoryDumpWriterInterface {
	private static final int bytesPerCacheEntry = 30; //estimated number of bytes needed per entry of the reference write cache
	private static boolean buildDomAndDfsIndex = true; //switch to disable dom / dfs reference lookup generation
	private static final String DISCARD_VALUES_PROPERTY = "com.dynatrace.diagnostics.memdumpDiscardStringsAndPrimitives";
	
	// max total length of all String values for one memory dump
	// default limit: 1.5 billion characters
	// if set to 0, no limit will be applied
	private final LongDebugProperty stringValueLimitProperty = DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.memdump.stringValueLimit", 1500 * 1000 * 1000);
	
	//warning flags
	private boolean classAfterEndWarned = false;
	private boolean duplicateClassWarned = false;
	private boolean classNotFoundWarned = false;
	private boolean objectAfterEndWarned = false;
	private boolean objectClassNotFoundWarned = false;
	private boolean invalidRefKindWarned = false;
	private boolean invalidReferrerWarned = false;
	private boolean selectiveClassErrorWarned = false;
	private boolean unknownTypeWarned = false;

	private static final String COLLECTION_CLASS_NAME = Collection.class.getName();
	private static final String MAP_CLASS_NAME = Map.class.getName();

	private static final String NET_COLLECTION_NAME = "System.Collections.ICollection"; 
	private static final String NET_DICTIONARY_NAME = "System.Collections.IDictionary";

	/**
	 * Order matters. Array names come first. IDictionary is checked before the collection
	 * interfaces so .NET dictionaries get both flags. Then come Collection, Map and the weak-ref
	 * check. Without an inheritance map, or for a type not in it, the name heuristics and the
	 * fixed weak-ref names decide.
	 */
	private TypeFlag classify(String typeName) {
		if (typeName == null) {
			return TypeFlag.Normal;
		}
		
		// determine WeakRef class
		if (weakRefInheritance == null && inheritanceMap != null) {
			// The weak-ref base class is looked up once an inheritance map exists, by a name
			// chosen from vmVersionThree. If the map lacks it, the lookup is repeated on each call
			// and the fixed name set is used.
			Object o = null;
			String name = null;
			if( this.vmVersionThree ) {
				name = "System.WeakReference";
			} else {
				name = Reference.class.getName();
			}
			weakRefInheritance = inheritanceMap.getClassInheritance(name);
		}

		if (typeName.endsWith("[]")) {
			return TypeFlag.Array;
		}
		
		// only handle the most common class inheritances (java/cli), no generic stuff
		if (inheritanceMap == null) {
			if (MemoryDumpInheritanceHelper.isMap(typeName)) {
				return TypeFlag.Map;
			} else if (MemoryDumpInheritanceHelper.isCollection(typeName)) {
				return TypeFlag.Collection;
			} else if (weakRefClassNames.contains(typeName)) {
				return TypeFlag.WeakRef;
			}
		} else {
			ClassInheritance inheritance = inheritanceMap.getClassInheritance(typeName);
			if (inheritance != null) {
				if (inheritance.isSubTypeOf(NET_DICTIONARY_NAME, true)) {
					return TypeFlag.NETCollectionAndMap;
				}
				
				boolean isCollection = inheritance.isSubTypeOf(COLLECTION_CLASS_NAME, true);
				boolean isNetCollection = inheritance.isSubTypeOf(NET_COLLECTION_NAME, true);
				if (isCollection || isNetCollection) {
					return TypeFlag.Collection;
				} else if (inheritance.isSubTypeOf(MAP_CLASS_NAME, true)) {
					return TypeFlag.Map;
				} else {
					//without a known weak reference base class fall back to the known weakRef names
					boolean isWeakRef = false;
					if (weakRefInheritance == null) {
						isWeakRef = weakRefClassNames.contains(typeName);
					} else {
						isWeakRef = inheritance.isSubTypeOf(weakRefInheritance);
					}
					if (isWeakRef) {
						return TypeFlag.WeakRef;
					}
				}
			} else {
				// fallback routine if the type is not contained in the inheritance map
				if (MemoryDumpInheritanceHelper.isMap(typeName)) {
					return TypeFlag.Map;
				} else if (MemoryDumpInheritanceHelper.isCollection(typeName)) {
					return TypeFlag.Collection;
				} else if (weakRefClassNames.contains(typeName)) {
					return TypeFlag.WeakRef;
				}
			}
		}
		
		return TypeFlag.Normal;
	}

	// internal stuff
	private static final HashSet<String> weakRefClassNames = new HashSet<String>();
	private OpenBitSet weakRefObjects = null;	// bitset with a bit set if the corresponding objid refers to a instance of a WeakRef,Soft,Phanthom and any .NET-"descendant"
	private static final Logger logger = Logger.getLogger(MemoryDumpWriter31.class.getName());

	private final MemoryDumpWriterStatistics31 statistics = new MemoryDumpWriterStatistics31();

	// allocated here to save memory
	private final MemoryDumpClassRecord classRecordBuffer = new MemoryDumpClassRecord();
	private final MemoryDumpClassFieldRecord classFieldRecordBuffer = new MemoryDumpClassFieldRecord();
	private final MemoryDumpObjectRecord objectRecordBuffer = new MemoryDumpObjectRecord();
	private final MemoryDumpReferrerRecord referrerRecordBuffer = new MemoryDumpReferrerRecord();
	private final MemoryDumpPrimitiveArrayRecord primitiveArrayRecordBuffer = new MemoryDumpPrimitiveArrayRecord();
	private final MemoryDumpWeakRefRecord weakRefRecordBuffer = new MemoryDumpWeakRefRecord();
	private final MemoryDumpFieldValueRecord fieldValueRecordBuffer = new MemoryDumpFieldValueRecord();
	private final MemoryDumpRootReferenceRecord rootReferenceRecord = new MemoryDumpRootReferenceRecord();
	private final MemoryDumpObjectRecord fixupObjectRecord = new MemoryDumpObjectRecord();

	// memory dump access
	private final File directory;

	// class data
	private final ArrayList<ConstantEmitterInterface<?, ?>> pools = new ArrayList<ConstantEmitterInterface<?, ?>>(10);
	private PoolFileWriterSimple<MemoryDumpMainRecord> mainPool;
	private PoolFileWriterSimple<String> stringPool;
	private PoolFileWriterSimple<InheritanceMap> inheritanceMapPool;
	private PoolFileWriterSimple<MemoryDumpClassRecord> classPool;
	private PoolFileAccessor<MemoryDumpObjectRecord> objectAccessor;
	private IDListPoolFileWriter referrerListPool;
	private IDListPoolFileWriter refereeListPool;
	private IDListPoolFileWriter instanceListPool;
	private PoolFileWriterSimple<MemoryDumpRootReferenceRecord> rootPool;
	private PoolFileWriterSimple<MemoryDumpClassFieldRecord> fieldPool;
	private PoolFileAccessor<Long> valuesIndexPool;	// index of linked-list start points for value-pool
	private PoolFileWriterSimple<MemoryDumpFieldValueRecord> fieldValuePool;
	private IDListPoolFileWriter dfsRefereeIndexPool;
	private IDListPoolFileWriter dfsRefereePool;
	private IDListPoolFileWriter domReferrerIndexPool;
	private IDListPoolFileWriter domReferrerPool;

	/**
	 * class lookup, maps the formatted class signature to its classId
	 */
	private final Map<String, Integer> classIdMap = new HashMap<String, Integer>();
	
	private final CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory;

	// session data
	private ProgressInfoInterface progressInfo;
	private final List<Abortable> abortDependencies = new ArrayList<Abortable>();
	private MemoryDumpMainRecord mainRecord;

	// class record cache
	private OptimizeClassRecordInMemory[] classCache; //class record cache

	private long[] classGcSizes;	// summed collection/map sizes per class, collected from weak-ref records

	// parser state
	private int maxClassId = 0;
	private int lowestObjectId = -1;
	private int highestObjectId = -1;

	// will be set as soon we detect inheritance information to throw out the
	// independent heuristic
	private InheritanceMap inheritanceMap;
	private ClassInheritanceCache classInheritanceCache;
	/** activates if we detect inheritance information inside the dump file */
	private boolean inheritanceInfoAvailable;

	/**
	 * end record is needed to build correct overall statistics at the end,
	 * otherwise we can lose records if we stop collecting in the middle of
	 * dump-writing
	 */
	private MemoryDumpEndRecord endRecord;

	/** timing stats: if we start to receive objects this is set to false */
	private boolean firstObject = true;
	/** timing stats: if we start to receive references this is set to false first to initiate correct timings & creation of cache etc */
	private boolean firstReferrer = true;
	/** timing stats: currently handling class-records */
	private long classStartTime = -1;
	/** timing stats: currently handling objects */
	private long objectStartTime = -1;
	/** timing stats: currently handling references */
	private long referenceStartTime = -1;
	/** timing stats: time stats */
	private long classTime = 0;
	/** timing stats: time stats */
	private long objectTime = 0;
	/** timing stats: time stats */
	private long referenceTime = 0;
	/** timing stats: time stats */
	private long flushTime = 0;
	
	//reference write cached size
	private int referenceCacheSize = 0;

	//referenceLists that are cached until all class and object records are written
	private int[] cachedObjectIds = null;
	//for memory dumps >= 2^31 bytes
	private int[] cachedStartReferrersLow = null;
	private byte[] cachedStartReferrersHigh = null;
	private int[] cachedStartRefereesLow = null;
	private byte[] cachedStartRefereesHigh = null;
	//reference kind (single element)
	private byte[] cachedReferrerKind = null;
	private byte[] cachedRefereeKind = null;
	private short[] cachedReferrerIdx = null;
	private short[] cachedRefereeIdx = null;
	//these are written down at the end to the file
	//for memory dumps >= 2^31 bytes
	private int[] dfsRefereeStartsLow = null;
	private byte[] dfsRefereeStartsHigh = null;
	private int[] domReferrerStartsLow = null;
	private byte[] domReferrerStartsHigh = null;
	
	

	//cache statistics
	private int referenceCacheHitCount = 0;
	private int referenceCacheMissCount = 0;
	
	//temp filereference for fixups
	private final FileReference rootRef = new FileReference(0);
	//temp filereference for write positions
	private final FileReference writeRef = new FileReference(0);
	//temp filereference for value usage
	private final FileReference vrefRef = new FileReference(0);
	

	//counters for new classes/objects equal to the agent when it creates classids for create-weakref records
	private int classCounter = 0;
	private int objectCounter = 0;

	//scratch class-record buffer for creation of weak-refs
	private final MemoryDumpClassRecord scratchClassRecord = new MemoryDumpClassRecord();
	
	// injected factory
	private MemoryDumpIOFactoryInterface ioFactory = null;
	private boolean classCountUnknown = false;
	
	private int classRecordCount = 0;
	private int objectRecordCount = 0;
	private int referenceRecordCount = 0;
	
	//heapRoot handling for dumps before 3.5
	private boolean rootsAsObjects = false; //set for type 2 dumps of agents before 3.5 or VM version 1: objects not referenced by others are treated as roots
	private OpenBitSet heapRootBits = new OpenBitSet();  //bits of classes/objects which are not referenced yet, used as root candidates if rootsAsObjects is set
	
	private long weakRefBitsLimit = -1; //if oid is below this we use fastGet/Set on heapRootBits, otherwise the normal one
	private long objectIdLimit = 0; //if oid is below this we use fastGet/Set on weakRefObjects, otherwise the normal one

	//value writing
	private int lastPrimitiveObjectId = 0;
	private long lastPrimitiveValueRef = 0;
	
	
	//referer writing
	private int lastReferrerObjectId = -1;
	private int lastRefereeReferrerId = -1;
	private int lastDfsReferrerId = -1;
	private int lastDomObjectId = -1;
	
	// set with the first referrer-record, afterwards no more object records are accepted
	private boolean objectRecordsStarted = false; 
	// initially false, set to true with the first received object
	private boolean classRecordsDone = false; 
	private boolean rootsPresent = false;
	//highest id of any object seen during processing
	private int highestSeenObjectId = -1;
	private int heapRootId = -1;
	private int nonReachableRootId = -1;
	private double cacheHitPercent = 0.0;

	// top 10 classes by shallow size
	private OptimizeClassRecordInMemory[] topXClasses = null;

	private boolean discardStringsAndPrimitives = false;	//flag set through boolean system property to discard strings & primitive values
	private long sumShallowSize = 0;
	private OpenBitSet nonReachableBits = null;
	private int numNonReachableObjects = 0;
	private boolean vmVersionOne = false;
	private boolean collectorOlderThan35 = false;
	private boolean vmVersionThree = false;
	private boolean containsStringValues = false;
	private boolean containsPrimitiveValues = false;
	private ClassInheritance weakRefInheritance = null;
	private final OpenBitSet classloaderIdBits = new OpenBitSet();
	private int maxClassloaderId = 0;
	private final long stringValueLimit;
	private long stringValueTotalSize = 0;
	private int stringValueCount = 0;
	private boolean stringValueLimitWarned = false;

	MemoryDumpWriter31(MemoryDumpIOFactoryInterface ioFactory, final MemoryDumpMainRecord mainRecord, StoredSessionManagerInterface ssmi) throws IOException {
		super(ssmi, mainRecord.getDumpInfo());
		directory = mainRecord.getDirectory();
		this.ioFactory = ioFactory;
		
		this.serializationFactory = MemoryDumpSerializationFactory.getInstance();

		checkWritingAllowed();
		
		stringValueLimit = stringValueLimitProperty.getValue();

		// The set is static and shared by all writers; adding the same names again leaves it
		// unchanged.
		weakRefClassNames.add("java.lang.ref.WeakReference");
		weakRefClassNames.add("java.lang.ref.SoftReference");
		weakRefClassNames.add("java.lang.ref.PhantomReference");
		weakRefClassNames.add("System.WeakReference");
		
		/* string values and primitives are discarded if the system property is set */
		String v = System.getProperty(DISCARD_VALUES_PROPERTY);
		// Only the exact values "true" or "yes" turn discarding on.
		if (v != null && (v.equals("true") || v.equals("yes"))) {
			discardStringsAndPrimitives = true;
		}
	}
	
	/**
	 * A reference-cache entry per object plus the two virtual roots, plus the minimum, plus 20%.
	 * With 1,000,002 objects and a highest id of 1,000,005: (30,000,060 + 62,428,860) * 1.2 =
	 * 110,914,704 bytes.
	 */
	public static long getOptimumNeededMemory(MemoryDumpMainRecord mainRecord) {
		//120% of the reference cache for all objects plus the 'minimum needed memory'
		return (long) (((mainRecord.getStatisticsInfo().objectRecordCount + 2) * bytesPerCacheEntry + getMinimumNeededMemory(mainRecord)) * 1.2); 
	}
	
	/**
	 * returns the minimum number of bytes this writer needs for internal caches etc
	 */
	public static long getMinimumNeededMemory(MemoryDumpMainRecord mainRecord) {
		// 50 MB for fixed caches plus 10 bytes per object id, matching the DOM/DFS start arrays. A
		// highest id of 1,000,005 gives 52,428,800 + 10,000,060 = 62,428,860.
		return (50L * 1024 * 1024) + ((int)mainRecord.getStatisticsInfo().highestObjectID + 1L) * 10;
	}
	
	private void checkWritingAllowed() {
		mainPool = createSimplePool(this.serializationFactory, MemoryDumpMainRecord.class, MemoryDumpFileAccess.getMainFile(this.directory), FileSignature.MemoryDump_Main);
		stringPool = createFlushedPool(this.serializationFactory, String.class, MemoryDumpFileAccess.getStringFile(this.directory), FileSignature.MemoryDump_String);
		classPool = createSimplePool(this.serializationFactory, MemoryDumpClassRecord.class, MemoryDumpFileAccess.getClassesFile(this.directory), FileSignature.MemoryDump_Class);
		
		referrerListPool = createIdListPool(this.serializationFactory, Void.class, MemoryDumpFileAccess.getLinkedListReferrerFile(this.directory), FileSignature.MemoryDump_LinkedList, true);
		refereeListPool = createIdListPool(this.serializationFactory, Void.class, MemoryDumpFileAccess.getLinkedListRefereeFile(this.directory), FileSignature.MemoryDump_LinkedList, true);
		instanceListPool = createIdListPool(this.serializationFactory, Void.class, MemoryDumpFileAccess.getLinkedListInstanceFile(this.directory), FileSignature.MemoryDump_LinkedList, true);
		
		rootPool = createSimplePool(this.serializationFactory, MemoryDumpRootReferenceRecord.class, MemoryDumpFileAccess.getRootsFile(this.directory), FileSignature.MemoryDump_LinkedList);  
		fieldPool = createSimplePool(this.serializationFactory, MemoryDumpClassFieldRecord.class, MemoryDumpFileAccess.getFieldsFile(this.directory), FileSignature.MemoryDump_Field);
		

		valuesIndexPool = createPoolAccessor(this.serializationFactory, Long.class, MemoryDumpFileAccess.getValuesIndexFile(this.directory), FileSignature.MemoryDump_ValuesIndex);
		fieldValuePool = createSimplePool(this.serializationFactory, MemoryDumpFieldValueRecord.class, MemoryDumpFileAccess.getFieldValuesFile(this.directory), FileSignature.MemoryDump_Values);
		
		inheritanceMapPool = createSimplePool(this.serializationFactory, InheritanceMap.class, MemoryDumpFileAccess.getIMapFile(this.directory), FileSignature.MemoryDump_IMap);
		
		dfsRefereeIndexPool = createIdListPool(this.serializationFactory, Void.class, MemoryDumpFileAccess.getDFSRefereeIndexFile(this.directory), FileSignature.MemoryDump_LinkedList, true );
		dfsRefereePool = createIdListPool(this.serializationFactory, Void.class, MemoryDumpFileAccess.getDFSRefereeFile(this.directory), FileSignature.MemoryDump_LinkedList, true );
		
		domReferrerIndexPool = createIdListPool(this.serializationFactory, Void.class, MemoryDumpFileAccess.getDOMReferrerIndexFile(this.directory), FileSignature.MemoryDump_LinkedList, true );
		domReferrerPool = createIdListPool(this.serializationFactory, Void.class, MemoryDumpFileAccess.getDOMReferrerFile(this.directory), FileSignature.MemoryDump_LinkedList, true );
	}
	
	@Override
	protected void closeInternal() throws IOException {
		// Only pools not yet closed are closed; the class cache is dropped as well.
		for (ConstantEmitterInterface<?, ?> cei : this.pools) {
			if (!cei.isClosed()) {
				cei.close();
			}
		}
		
		this.classCache = null;
	}

	@Override
	public void addAbortDependency(Abortable abort) {
		abortDependencies.add(abort);
	}
	
	@Override
	public void abort() {
		try {
			// Dependencies are aborted before this writer closes its pools.
			for(Abortable abortable : abortDependencies) {
				abortable.abort();
			}
			this.close();
		} catch (IOException e) {
			logger.log(Level.WARNING, "Exception while aborting writing", e);
		}
	}

	@Override
	public boolean closeMainRecord(byte completionStatus, byte rawStatus, boolean hasEndRecord) {
 		try {
 			/*
 			 * close main record:
 			 * add the class and object counts retrieved from end record
 			 * add agent timestamps retrieved from end record
 			 * calculate overview memory information if not provided from end record
 			 * set end record-status from incoming parameters
 			 * set eventCount from end record
 			 * set flag if classroot-records are available 
 			 * create topX class statistics, save them, flush pools..
 			 */
 			this.vmVersionOne = this.mainRecord.getVMVersion() == DumpMainRecord.VM_VERSION_JAVA14;
 			this.vmVersionThree = this.mainRecord.getVMVersion() == DumpMainRecord.VM_VERSION_DOTNET;
 			this.collectorOlderThan35 = this.mainRecord.getCollectorVersion().isVersionLess(Version.version_3_5_0_release);
 			boolean jvmDump = this.mainRecord.getDecodedType() == DumpMainRecord.TYPE_SIMPLE;
 			boolean netDump = this.mainRecord.getDecodedType() == DumpMainRecord.TYPE_EXTENDED;
 			
 			this.mainRecord.getStatisticsInfo().lowestObjectID = this.lowestObjectId;
 			this.mainRecord.getStatisticsInfo().highestObjectID = this.highestObjectId;
 			
 			if ((this.endRecord != null) && hasEndRecord) {
 				// With no class records received, the counts come from the end record alone.
 				if (this.classRecordCount <= 0) {
	 				this.mainRecord.getStatisticsInfo().classRecordCount = this.endRecord.classCount;
	 				if (jvmDump) {
	 					this.mainRecord.getStatisticsInfo().objectRecordCount = 0;	//the object count of the end record is not used for this type
	 				} else {
	 					this.mainRecord.getStatisticsInfo().objectRecordCount = this.endRecord.objCount;
	 				}
	 				this.mainRecord.getStatisticsInfo().primitiveArrayRecordCount = this.endRecord.primitiveArrayCount;
	 				this.mainRecord.getStatisticsInfo().referenceRecordCount = this.endRecord.refCount;
	 				this.mainRecord.setAgentTimeAtDumpStart(this.endRecord.agentTimeAtDumpStart);
	 				this.mainRecord.setAgentTimeAtDumpEnd(this.endRecord.agentTimeAtDumpEnd);
	 				if (netDump)  {
	 					this.mainRecord.getStatisticsInfo().highestObjectID = (this.endRecord.classCount + this.endRecord.objCount + this.endRecord.primitiveArrayCount + 4);
	 				} else {
	 					this.mainRecord.getStatisticsInfo().highestObjectID =  0;
	 				}
 				} else {
 					//class records were received: use the own counts & try to calculate overview infos
 					this.mainRecord.getStatisticsInfo().classRecordCount = this.classRecordCount;
 					this.mainRecord.getStatisticsInfo().objectRecordCount = this.objectRecordCount;
 					this.mainRecord.getStatisticsInfo().primitiveArrayRecordCount = 0;
 					// References were counted once per direction.
 					this.mainRecord.getStatisticsInfo().referenceRecordCount = this.referenceRecordCount / 2;
 					this.mainRecord.getStatisticsInfo().sumShallowSize = this.sumShallowSize;
 					
	 				if (this.vmVersionOne || (this.mainRecord.getDecodedType() == DumpMainRecord.TYPE_SELECTIVE)) {
	 					this.mainRecord.getOverviewInfo().setNumberClasses(this.classRecordCount);
	 					this.mainRecord.getOverviewInfo().setNumberObjects(this.objectRecordCount);
	 				}
	 				
	 				this.mainRecord.setContainsPrimitiveValues(this.containsPrimitiveValues);
	 				this.mainRecord.setContainsStringValues(this.containsStringValues);
	 				
	 				// detect and fix broken reported size values by comparing the sum of all shallowSizes of
	 				// all reported objects to the reported used heap size prior to the dump;
	 				// the free size is corrected if the difference is greater than 1KB
	 				if (this.mainRecord.getDecodedType() != DumpMainRecord.TYPE_SELECTIVE) {
	 					
	 					long heapMax = this.mainRecord.getOverviewInfo().getHeapMaxSizeBeforeDump();
	 					long heapTotal = this.mainRecord.getOverviewInfo().getHeapTotalSizeBeforeDump();
	 					long heapFree = this.mainRecord.getOverviewInfo().getHeapFreeSizeBeforeDump();
	 					// heapMax - (heapFree + heapMax - heapTotal) equals heapTotal - heapFree.
	 					// A total of 800,000 with 300,000 free gives 500,000 used.
	 					long usedSize = heapMax - (heapFree +  (heapMax - heapTotal));
	 					
	 					long diff = sumShallowSize - usedSize;
	 					// If usedSize is 0, a nonzero diff yields Infinity and warns, while a zero
	 					// diff yields NaN and goes to the else branch. Example: shallow sum
	 					// 510,000 against 500,000 used is 2%. The diff of 10,000 exceeds 1024, so
	 					// with agent technology 1 the free size becomes 290,000; results below 0
	 					// clamp to 0.
	 					if (Math.abs((double)diff / usedSize) > 0.1) { // difference is > 10%
	 						if( !vmVersionThree ) {
	 							mainRecord.addWarning(new DumpMainRecordWarning(DumpMainRecordWarning.CODE_MEMDUMP_NOT_ALL_RECORDS_REPORTED_BY_VM, "The VM did not report all contained objects, the reported 'usedMemory' will differ from the sum of contained objects", null));
	 						}
	 					} else {
	 						long diffToFree = heapFree - diff;
		 					if (Math.abs(diff) > 1024) {
		 						if (diffToFree < 0) {
		 							diffToFree = 0;
		 						}
		 						if (mainRecord.getAgentInfo().getAgentTechnology() == 1) {
		 							mainRecord.getOverviewInfo().setHeapFreeSizeBeforeDump(diffToFree);
		 						} else if (mainRecord.getAgentInfo().getAgentTechnology() == 2) {
		 							mainRecord.getOverviewInfo().setHeapFreeSizeBeforeDump(sumShallowSize);
		 						}
		 						NumberFormat format = NumberFormat.getInstance();
		 						MemoryDumpWriter31.logger.fine("corrected free heapsize (inaccurate reported size) from "+format.format(heapFree/1024)+" KB to "+format.format(diffToFree/1024)+" KB.");
		 					}
	 					}
	 				}

	 				if (this.mainRecord.getAgentTimeAtDumpStart() <= 0) {
	 					MemoryDumpWriter31.logger.warning("Agent-Time while dump-creation not set, this is normal for < 3.5 Memory Dumps. Using server-time instead.");
	 					this.mainRecord.setAgentTimeAtDumpStart(this.mainRecord.getTimeStamp());
	 					this.mainRecord.setAgentTimeAtDumpEnd(this.mainRecord.getTimeStamp());
	 				}
 				}
 				
 				// This runs after the size check above, so the end record's heap values override
 				// any corrected free size.
 				if (this.endRecord.heapMax > 0) {
 					this.mainRecord.getOverviewInfo().setHeapMaxSizeBeforeDump(this.endRecord.heapMax);
 					this.mainRecord.getOverviewInfo().setHeapTotalSizeBeforeDump(this.endRecord.heapTotal);
 					this.mainRecord.getOverviewInfo().setHeapFreeSizeBeforeDump(this.endRecord.heapFree);

 					this.mainRecord.getOverviewInfo().setNumberClasses(this.endRecord.classCount);
 					this.mainRecord.getOverviewInfo().setNumberObjects(this.endRecord.objCount);
 					this.mainRecord.getOverviewInfo().setNumberReferences(this.endRecord.refCount);
 					
 					this.mainRecord.getOverviewInfo().setProcessMemory(this.endRecord.processMemory);
 				}
 				this.mainRecord.setEventCount(this.endRecord.memDumpEventCount);
 			}

 			this.mainRecord.setGCRootObjectId(this.heapRootId);
 			this.mainRecord.setNonReachableRootObjId(this.nonReachableRootId);
 			this.mainRecord.setNumNonReachableObjects(this.numNonReachableObjects);
 			
 			this.mainRecord.setRootsAvailable((this.rootsPresent) || (this.rootsAsObjects));
 			this.mainRecord.setContainsVMReportedRoots(this.rootsPresent);
 			
 			if (this.topXClasses != null) {
 				// Slots without a class stay 0.
 				int[] topPlaceIds = new int[10];
 				String[] topNames = new String[10];
 				long[] topSizes = new long[10];
 				int topCount = 0;
 				//classes sorted descending
 				for (int i = 0; (i < topPlaceIds.length) && (i < this.topXClasses.length); i++) {
 					if (this.topXClasses[i] != null) {
 						topNames[topCount] = Strings.formatSignature(this.topXClasses[i].className);
 						topSizes[topCount] = this.topXClasses[i].getShallowSize();
 						topPlaceIds[topCount++] = this.topXClasses[i].getClassId();
 					}
 				}
 				this.mainRecord.setTopXClassIds(topPlaceIds);
 				this.mainRecord.getOverviewInfo().setTopClassesByShallowSize(topNames);
 				this.mainRecord.getOverviewInfo().setTopClassSizes(topSizes);
 				this.classPool.flush();
 				this.stringPool.flush();
 			}

 			this.mainRecord.setCompletionStatus(completionStatus);
 			this.mainRecord.setRawStatus(rawStatus);

 			if (this.endRecord != null) {
 				this.mainRecord.setErrorCode(this.endRecord.errorCode);
 			}
 			
 			this.mainRecord.setInhertianceInfoAvailable(this.inheritanceInfoAvailable);
 			
 			// Rewrites the main record at position 1 with the final values.
 			this.mainPool.emitAt(this.mainRecord, new FileReference(1));
 			this.mainPool.flush();
 			
 			super.finishSession(mainRecord.getDumpInfo());
 			
 			return true;
 		} catch (IOException e) {
 			logger.log(Level.SEVERE, "Unable to close main record of " + this.directory.getAbsolutePath(), e);
 			return false;
 		}
	}

	@Override
	public void makeFinishedDataAvailable(boolean success) throws IOException, SerializationException {
		this.flush();
	}

	@Override
	public void flush() {
		/*
		 * flushes all pool data:
		 * 
		 * detect and add non reachable objects as referee to non reachable virtual root
		 * flush the data of the class cache and write the class records (incl. top 10 classes)
		 * write heap root references for root candidates of old dumps
		 * write the inheritance map
		 * write the cached reference lists (only for type 2 dumps)
		 * write value index entries for the last value object, heaproot, nonreachableroot and their classes
		 * flush all pooldata (iterating over pool list)
		 */
		
		if (this.progressInfo != null && this.progressInfo.isCanceled()) {
			return;
		}
		
		if (this.progressInfo != null) {
			this.progressInfo.setProgressMessage("Step 1 of 4: Flushing class cache");
		}

		try {
			
 			//attach all objects which were never referenced to the non-reachable root
 			if ( (DumpMainRecord.TYPE_EXTENDED == this.mainRecord.getDecodedType()) && 
 					(this.nonReachableBits != null) && !this.vmVersionOne && !this.collectorOlderThan35) {
	 			// Set bits from id 4 upward are objects never referenced; each is attached to the
	 			// non-reachable root. The loop ends, rather than skips, at the first set bit equal
	 			// to heapRootId or not below highestObjectId. These writes go through the
	 			// reference cache, so they must run before flushReferenceCache below.
	 			int min = this.nonReachableBits.nextSetBit(4);
	 			while (min > 0 && min != this.heapRootId && min < this.highestObjectId) {
 					MemoryDumpReferrerRecord rref = this.getReferrerRecordBuffer();
 					rref.resetValues();
 					rref.setKind((byte)24); //not-reachable
 					rref.setObjectID(min);
 					rref.setReferrerID(this.nonReachableRootId);
 					this.writeReferrerRecord(rref);
 					
 					min = this.nonReachableBits.nextSetBit(min+1);
 					this.numNonReachableObjects++;
 				}
 			}
 			
			long t = System.currentTimeMillis();
			this.referenceTime = (t - this.referenceStartTime);
			//write out all class records still in cache
			this.topXClasses = new OptimizeClassRecordInMemory[10];	// only holds top 10 biggest classes
			if ((this.classCache != null) && (this.classPool != null) && !this.classPool.isClosed()) {
				MemoryDumpClassRecord cr = new MemoryDumpClassRecord();
				FileReference referee = new FileReference(0);
				// Each class record is written at position classId (i + 1), matching the id - 1
				// indexing of getClassRecord.
				for (int i = 0; i <= this.maxClassId && i < this.classCache.length; i++) {
					if (this.classCache[i] != null)  {
						// The instance list is flushed before fillClassRecord reads the instance
						// start offsets.
						this.classCache[i].flushInstanceList();
						fillClassRecord(this.classCache[i], cr);
	
						//emit reference to first field
						if (this.classCache[i].classField != null) {
							// Only the head of the field chain is emitted here. Older fields were
							// emitted as they were replaced in writeClassFieldRecord, and the
							// head's next leads to them.
							int ref = this.fieldPool.emit(this.classCache[i].classField).asInt();
							cr.setFieldsStartPosition(ref);
						} else {
							cr.setFieldsStartPosition(0);
						}
	
						long cs = this.classCache[i].getShallowSize();
						cr.setSize(cs);
						this.sumShallowSize += cs;
						
						//sorting..
						if ((this.topXClasses[9] == null) || (this.topXClasses[9].getShallowSize() < cs)) {
							// A class enters only if it is larger than the current tenth entry. It
							// is placed at index 9 and swapped toward index 0 past smaller or
							// empty entries, keeping the array in descending order. On equal size
							// the class seen first keeps its place.
							this.topXClasses[9] = this.classCache[i];
							boolean sorted = false;
							for (int topPos = 8; !sorted && (topPos >= 0); topPos--) {
								if (this.topXClasses[topPos] == null) {
									this.topXClasses[topPos] = this.topXClasses[topPos + 1];
									this.topXClasses[topPos + 1] = null;
								} else if (this.topXClasses[topPos].getShallowSize() < cs) {
									OptimizeClassRecordInMemory xc = this.topXClasses[topPos];
									this.topXClasses[topPos] = this.topXClasses[topPos + 1];
									this.topXClasses[topPos + 1] = xc;
								} else {
									sorted = true;
								}
							}
						}
						
						//add collected collection sizes to the class-records
						if ((this.classGcSizes != null) && (this.classGcSizes.length > i) && (this.classGcSizes[i] > 0)) {
							cr.setGCSize(this.classGcSizes[i]);
						}
						
						referee.setInt(i+1);
						this.classPool.emitAt(cr, referee);
					}
				}
			}
			
			// For old dumps, every class or object id never referenced is left in heapRootBits and
			// attached to the heap root. Id 1, the heap root class, and the heap root object
			// itself are excluded. These writes also go through the reference cache, so they
			// precede flushReferenceCache.
			if (this.rootsAsObjects && (this.mainRecord.getDecodedType() == DumpMainRecord.TYPE_EXTENDED)) {
				int min = this.heapRootBits.nextSetBit(0);
				while (min >= 0) {
		 			if ((min != this.heapRootId) && (min != 1)) {
		 				MemoryDumpReferrerRecord rref = this.getReferrerRecordBuffer();
		 				rref.resetValues();
						//probably a root-reference!
	 					rref.setKind((byte) 32);
	 					rref.setObjectID(min);

	 					this.writeHeapRootReference(rref);
		 			}
					min = this.heapRootBits.nextSetBit(min+1);
				}
			}
			
			//write out inheritance map
			this.writeInheritanceMap(this.inheritanceMap);
			
			// The cached list heads and the DOM/DFS indices reach the files only for type 2 dumps.
			if (this.mainRecord.getDecodedType() == DumpMainRecord.TYPE_EXTENDED) {
				this.flushReferenceCache();
			}

			// store last field value ref as start for next
			if (this.lastPrimitiveObjectId != 0) {
				// The chain of the last object with values is indexed here. writeValueRecord
				// indexes an object only when the next object's values begin.
				this.vrefRef.setInt(this.lastPrimitiveObjectId);
				this.valuesIndexPool.emitAt(this.lastPrimitiveValueRef, this.vrefRef);
			}
			
			//store heapRoot-id ref as start for next objectid
			this.vrefRef.setInt(this.heapRootId);
			// The virtual roots and their classes 1 and 2 get index entries of 0, an empty value
			// chain.
			this.valuesIndexPool.emitAt(0L, this.vrefRef);

			//store non-reachable-root-id ref as start for next objectid
			this.vrefRef.setInt(this.nonReachableRootId);
			this.valuesIndexPool.emitAt(0L, this.vrefRef);

			//store heapRoot-class-id ref as start for next objectid
			this.vrefRef.setInt(1);
			this.valuesIndexPool.emitAt(0L, this.vrefRef);

			//store non-reachable-root-class-id ref as start for next objectid
			this.vrefRef.setInt(2);
			this.valuesIndexPool.emitAt(0L, this.vrefRef);
			
			//flush all pools
			for (Iterator<ConstantEmitterInterface<?, ?>> poolIter = this.pools.iterator(); poolIter.hasNext();) {
				ConstantEmitterInterface<?, ?> cei = poolIter.next();
				cei.flush();
			}

			this.flushTime = (System.currentTimeMillis() - t);

		} catch (IOException e) {
			logger.log(Level.SEVERE, "error while flushing pools", e);
		}
	}

	private void fillClassRecord(OptimizeClassRecordInMemory crim, MemoryDumpClassRecord cr) {
		/*
		 * fully initialize a new classRecord by getting information from the OptimizeClassRecord:
		 * 
		 * reset values 
		 * set classname, classid
		 * set instancecount
		 * set first  entry offset
		 * set start referrers, refere
		 * set referer-idx
		 * set class-info flags
		 * set classloaderid
		 */
		cr.resetValues();
		cr.setClassName(Strings.formatSignature(crim.className));
		cr.setClassID(crim.getClassId());
		cr.setInstanceCount(crim.instanceCount);
		cr.setStartInstances(crim.firstEntryOffsetLow, crim.firstEntryOffsetHigh);
		cr.setStartReferees(crim.firstRefereeId, crim.refereePointerHigh);
		cr.setStartReferrers(crim.firstReferrerId, crim.referrerPointerHigh);
		cr.setSingleRefereeKind(getReferenceKind(crim.firstRefereeContext));
		cr.setSingleRefereeFieldIdx(getReferenceIdx(crim.firstRefereeContext));
		cr.setSingleReferrerKind(getReferenceKind(crim.firstReferrerContext));
		cr.setSingleReferrerFieldIdx(getReferenceIdx(crim.firstReferrerContext));
		cr.getDumpClassInfo().setFlags(crim.typeFlags);
		cr.setClassloaderID(crim.loaderID);
	}
	
	@Override
	public File getDirectory() {
		return this.directory;
	}

	@Override
	public void setInheritanceMap(InheritanceMap imap) {
		this.inheritanceMap = imap;
	}

	@Override
	public void writeInheritanceMap(InheritanceMap imap) throws SerializationException, IOException {
		this.inheritanceMap = imap;
		if (imap != null) {
			this.inheritanceMapPool.emit(imap);
			this.inheritanceInfoAvailable = true;
			if (this.classInheritanceCache != null) {
				this.classInheritanceCache.clear();
			}
		}
	}

	@Override
	public void setMemoryDumpEndRecord(MemoryDumpEndRecord endRecord) {
		this.endRecord = endRecord;
	}

	@Override
	public MemoryDumpClassRecord getClassRecordBuffer() {
		this.classRecordBuffer.resetValues();
		return this.classRecordBuffer;
	}

	@Override
	public MemoryDumpClassFieldRecord getClassFieldRecordBuffer() {
		return this.classFieldRecordBuffer;
	}

	@Override
	public MemoryDumpObjectRecord getObjectRecordBuffer() {
		this.objectRecordBuffer.resetValues();
		return this.objectRecordBuffer;
	}

	@Override
	public MemoryDumpPrimitiveArrayRecord getPrimitiveArrayRecordBuffer() {
		return this.primitiveArrayRecordBuffer;
	}

	@Override
	public MemoryDumpReferrerRecord getReferrerRecordBuffer() {
		return this.referrerRecordBuffer;
	}

	@Override
	public MemoryDumpWeakRefRecord getWeakRefRecordBuffer() {
		return this.weakRefRecordBuffer;
	}

	@Override
	public MemoryDumpFieldValueRecord getPrimitiveValueRecordBuffer() {
		return this.fieldValueRecordBuffer;
	}

	@Override
	public boolean writeMainRecord(MemoryDumpMainRecord mainRecord) {
		//set mainrecord ref and do some sanity checks for further handling of legacy dumps
		this.mainRecord = mainRecord;
		this.vmVersionOne = this.mainRecord.getVMVersion() == DumpMainRecord.VM_VERSION_JAVA14;
		this.vmVersionThree = this.mainRecord.getVMVersion() == DumpMainRecord.VM_VERSION_DOTNET;
		this.collectorOlderThan35 = this.mainRecord.getCollectorVersion().isVersionLess(Version.version_3_5_0_release);
		
		// Type 3 dumps store weak-ref records in the object file, hence the raw-typed accessor.
		if (mainRecord.getDecodedType() == DumpMainRecord.TYPE_SELECTIVE) {
			this.objectAccessor = (PoolFileAccessor) createPoolAccessor(this.serializationFactory, MemoryDumpWeakRefRecord.class, MemoryDumpFileAccess.getObjectsFile(this.directory), FileSignature.MemoryDump_Object);
		} else {
			this.objectAccessor = createPoolAccessor(this.serializationFactory, MemoryDumpObjectRecord.class, MemoryDumpFileAccess.getObjectsFile(this.directory), FileSignature.MemoryDump_Object);
		}
		
		//take over the lowest object id if it is known in advance
		if (mainRecord.getStatisticsInfo().lowestObjectID > 0) {
			// Taken over only when positive; otherwise it is derived from the class count at the
			// first object.
			this.lowestObjectId = (int)mainRecord.getStatisticsInfo().lowestObjectID;
		}
		
		//write main to disk
		try {
			this.mainPool.clear();
			this.mainPool.emit(mainRecord);
			this.mainPool.flush();
		} catch (IOException e) {
			logger.log(Level.SEVERE, "error while writing main-record", e);
		}
		
		return true;
	}

	@Override
	public boolean writeClassRecord(MemoryDumpClassRecord classRecord) {
		/*
		 * classRecord will be cached now and written outside writeClassRecord()!
		 * 
		 * if we got a class-record after object record writing started report it (once).
		 * if this is the first received class record, create virtual class records (like the heap root etc).
		 * 	- heaproot (id=1)
		 * 	- non-reachable-objects (id=2)
		 * 	- <invalid> (id=3)
		 * 
		 * add classname to mapping
		 * add class record to the class cache
		 */

		reportProgress();
		
		if (classRecordsDone) {
			if (!this.classAfterEndWarned) {
				MemoryDumpWriter31.logger.warning("got a class record although no more class record assumed, its likely that there is a problem with this dump.");
				this.classAfterEndWarned = true;
			}
			return false;
		}

		// classStartTime is set before the recursive calls below so they skip this block. The
		// virtual classes 1 to 3 are therefore stored before the incoming class.
		if (this.classStartTime <= 0) {
			this.classStartTime = System.currentTimeMillis();
			
			//create virtual classrecords
			if (this.mainRecord.getDecodedType() == DumpMainRecord.TYPE_EXTENDED) {
				MemoryDumpWriter31.logger.fine("writing virtual HeapRoot class (id = 1)");
				MemoryDumpClassRecord vrec = new MemoryDumpClassRecord();
				vrec.resetValues();
				vrec.setClassID(1);
				vrec.setClassloaderID(0);
				vrec.setClassName(GlobalMessageConstants.HEAP_GCROOT_CLASSNAME);
				this.writeClassRecord(vrec);

				MemoryDumpWriter31.logger.fine("writing virutal NonReachableObjects class (id = 2)");
				vrec.resetValues();
				vrec.setClassID(2);
				vrec.setClassloaderID(0);
				vrec.setClassName(GlobalMessageConstants.HEAP_NON_REACHABLE_ROOT_CLASSNAME);
				this.writeClassRecord(vrec);

				MemoryDumpWriter31.logger.fine("writing <invalid> class (id = 3)");
				vrec.resetValues();
				vrec.setClassID(3);
				vrec.setClassloaderID(0);
				vrec.setClassName(GlobalMessageConstants.MEMORY_DUMP_INVALID_CLASSNAME);
				this.writeClassRecord(vrec);
			}
			
			// For agents before 3.5 or VM version 1, roots are derived from ids never referenced.
			// The bit set is sized from the reported counts plus a margin; fastSet is used only
			// below that size.
			if(this.mainRecord.getAgentVersion().isVersionLess(Version.version_3_5_0_release) || (this.mainRecord.getVMVersion() == DumpMainRecord.VM_VERSION_JAVA14)) {
				//roots are derived from objects that are never referenced
				if (this.mainRecord.getDecodedType() == DumpMainRecord.TYPE_EXTENDED)
					this.rootsAsObjects = true;
				
				MemoryDumpMainStatisticsInfo statistics = this.mainRecord.getStatisticsInfo();
				if (statistics.objectRecordCount > 0) {
					//the heapRootBits fast access is only valid up to this limit, else we switch to normal set/get
					long ilimit = 1; //cls-id range has +1
					ilimit += statistics.lowestObjectID;
					ilimit += statistics.objectRecordCount;
					ilimit += statistics.objectArrayRecordCount;
					ilimit += statistics.primitiveArrayRecordCount;
					ilimit += statistics.objectArrayRecordCount;
					ilimit += statistics.classRecordCount;
					ilimit += 6;			
					this.weakRefBitsLimit = ilimit;
					
					this.heapRootBits = new OpenBitSet(weakRefBitsLimit);
				} else {
					this.heapRootBits = new OpenBitSet();
				}
			}
			
			IntBuffer.IntBufferFlushs = 0;

			if (this.progressInfo != null) {
				this.progressInfo.setProgressMessage("Step 1 of 4: Optimizing classes");
			}
		}
		
		if (this.classCache == null) {
			this.createClassCache();
		}
		
		if (this.rootsAsObjects) {
			//we always set the bit for class ids. referenced ones will be cleared later in writeReferrerRecord
			this.heapRootBits.set(classRecord.getClassID());
		}
		
		//create mapping id -> name
		if (this.getClassRecord(classRecord.getClassID()) != null) {
			if (!this.duplicateClassWarned) {
				MemoryDumpWriter31.logger.severe("tried to write an already written class: " + classRecord.getClassName()
						+ ", id=" + classRecord.getClassID());
				this.duplicateClassWarned = true;
			}
			return true;
		}
		OptimizeClassRecordInMemory testClass = new OptimizeClassRecordInMemory(this, classRecord);
		storeClassRecord(classRecord.getClassID(), testClass);
		String classname = Strings.formatSignature(classRecord.getClassName());
		this.classIdMap.put(classname, classRecord.getClassID());
		
		int clId = classRecord.getClassloaderID();
		// Ids 0 to 3 are skipped. Higher loader ids are collected so loaders never reported as
		// objects can be generated at the first referrer record.
		if ((clId > 3)) {
			this.classloaderIdBits.set(clId);
			if (this.maxClassloaderId < clId) {
				this.maxClassloaderId = clId;
			}
		}
		
		/* decide here which classes are map/collection */
		TypeFlag tf = classify(classname);

		if (tf == TypeFlag.WeakRef) {
			testClass.setWeakRef(true);
		} else if (tf == TypeFlag.NETCollectionAndMap) {
			testClass.setCollection(true);
			testClass.setMap(true);
		} else if (tf == TypeFlag.Collection) {
			testClass.setCollection(true);
		} else if (tf == TypeFlag.Map) {
			testClass.setMap(true);
		} else if ((tf == TypeFlag.Array)) {
			testClass.setArray(true);
		}
		
		testClass.setIsInterface(classRecord.isInterface());
		
		this.classRecordCount++;
		return true;
	}

	/**
	 * handles a new single classfield-record
	 */
	@Override
	public boolean writeClassFieldRecord(MemoryDumpClassFieldRecord cfieldRecord) throws IOException {
		reportProgress();
		
		// The incoming record may be the shared buffer from getClassFieldRecordBuffer, so a copy
		// is kept instead.
		MemoryDumpClassFieldRecord cpy = new MemoryDumpClassFieldRecord(cfieldRecord);
		OptimizeClassRecordInMemory cr = this.getClassRecord(cfieldRecord.getClassId());
		if (cr == null) { //should never happen
			if (!this.classNotFoundWarned) {
				logger.warning("class not found while receiving class-field record: "
						+ cfieldRecord.getClassId() + ", length of classcache: " + this.classCache.length);
				this.classNotFoundWarned = true;
			}
			return true;
		}
		// Fields of a class form a chain. The newest stays in memory, and each older one is
		// emitted to the field pool with its offset becoming the newer field's next. For fields A,
		// B, C: C is held, C.next points at B, B.next at A, and A.next is 0.
		if (cr.classField == null) {
			cr.classField = cpy;
			cr.classField.next = 0;
		} else {
			cpy.next = this.fieldPool.emit(cr.classField).asInt();
			cr.classField = cpy;
		}
		
		return true;
	}

	@Override
	public boolean writeObjectArrayRecord(MemoryDumpObjectRecord objectArrayRecord) {
		//object-array-records are not expected by this writer, we log this and return false (this call will be ignored completely)
		MemoryDumpWriter31.logger.severe("must not happen: object array record for MemoryDumpWriter31, internal error: classID="
						+ objectArrayRecord.getClassID() + ", objID=" + objectArrayRecord.getObjectID());
		assert(false);
		
		return false;
	}

	@Override
	public boolean writeObjectRecord(MemoryDumpObjectRecord objectRecord) throws IOException {
		reportProgress();
		
		if (this.objectRecordsStarted) {
			if (!this.objectAfterEndWarned) {
				MemoryDumpWriter31.logger.warning("got an object record although no futher object record assumed, its likely that there is a problem with this dump.");
				this.objectAfterEndWarned = true;
			}
			return false;
		}
		
		// The first object ends the class phase; class records arriving after it are rejected.
		if (this.firstObject) {
			this.classRecordsDone = true;
			this.firstObject = false;
			this.objectStartTime = System.currentTimeMillis();
			this.classTime = (this.objectStartTime - this.classStartTime);
			
			if (this.progressInfo != null) {
				this.progressInfo.setProgressMessage("Step 1 of 4: Optimizing objects");
			}

			// Without a known lowest id, objects are taken to follow the classes: with 500 classes
			// the first object id is 501.
			if (this.lowestObjectId < 0) {
				//no starting id available, objects start after the classes
				this.lowestObjectId = (this.classRecordCount + 1); 
			}
			
			MemoryDumpMainStatisticsInfo statistics = this.mainRecord.getStatisticsInfo();
			
			// Same margin as for heapRootBits. Below this limit weakRefObjects uses fastSet. With
			// no reported object count the limit stays 0 and every access uses the checked
			// set/get.
			long ilimit = 0;
			if (statistics.objectRecordCount > 0) {
				//the weakRefObjects fast access is only valid up to this limit, else we switch to normal set/get
				 ilimit = 1; //cls-id range has +1
						ilimit += statistics.lowestObjectID;
						ilimit += statistics.objectRecordCount;
						ilimit += statistics.objectArrayRecordCount;
						ilimit += statistics.primitiveArrayRecordCount;
						ilimit += statistics.objectArrayRecordCount;
						ilimit += statistics.classRecordCount;
						ilimit += 3;
			}
			this.objectIdLimit = ilimit;

			this.weakRefObjects = new OpenBitSet(this.objectIdLimit);
		}
		
		final int objId = objectRecord.getObjectID();
		if (objId > this.highestSeenObjectId) {
			this.highestSeenObjectId = objId;
		}
		
		// fastClear stays in range because classloaderIdBits was grown by set() up to
		// maxClassloaderId.
		if ((objId <= this.maxClassloaderId) && (this.maxClassloaderId > 0)) {
			this.classloaderIdBits.fastClear(objId);
		}
		
		OptimizeClassRecordInMemory crim = this.getClassRecord(objectRecord.getClassID());
		if (crim == null) {
			if (!this.objectClassNotFoundWarned) {
				MemoryDumpWriter31.logger.severe("could not find classRecord with ID=" + objectRecord.getClassID());
				this.objectClassNotFoundWarned = true;
			}
			return false;
		}

		// Only the first matching kind is marked, in the order array, collection, map, weak ref.
		// Only weak-ref objects go into weakRefObjects, which writeReferrerRecord uses to rewrite
		// reference kinds.
		if (crim.isArray()) {
			objectRecord.getDumpObjectInfo().setArray(true);
		} else if (crim.isCollection()) {
			objectRecord.getDumpObjectInfo().setCollection(true);
		} else if (crim.isMap()) {
			objectRecord.getDumpObjectInfo().setMap(true);
		} else if (crim.isWeakRef()) {
			if (objId < this.objectIdLimit) {
				this.weakRefObjects.fastSet(objId); // required for referee-strength fix
			} else {
				this.weakRefObjects.set(objId);
			}
		}
		
		// Negative sizes are clamped to 0 so they cannot shrink the class shallow size.
		if (objectRecord.getShallowSize() < 0) {
			MemoryDumpWriter31.logger.warning("negative shallow-size reported by VM for object " 
					+ objectRecord.getObjectID() + ": " + objectRecord.getShallowSize());
			objectRecord.setShallowSize(0);
		}

		// Records sit at position objId - lowestObjectId + 1, so with lowest id 501 object 501 is
		// written at 1. loadCacheEntry and flushReferenceCache use the same formula.
		this.writeRef.setInt(objId - this.lowestObjectId + 1);
		assert this.writeRef.getValue() >= 0 : "Invalid write-position for object: oid=" + objId + ", lowObjId=" + this.lowestObjectId;
		this.objectAccessor.emitAt(objectRecord, this.writeRef);

		// Every object starts as a root candidate; writeReferrerRecord clears the referenced ones.
		if (this.rootsAsObjects) {
			//mark every incoming object, referenced ones are cleared later. the ones left over are root candidates
			if (this.weakRefBitsLimit > objId) {
				this.heapRootBits.fastSet(objId);
			} else {
				this.heapRootBits.set(objId);
			}
		}
		
		if (objectRecord.getObjectID() > this.highestObjectId) {
			this.highestObjectId =  objId;
		}
		
		crim.addInstance(objId);
		// The shallow size is cast to int before it is added to the class total.
		crim.incShallowSize((int)objectRecord.getShallowSize());

		this.objectRecordCount++;
		return true;
	}

	@Override
	public boolean writePrimitiveArrayRecord(MemoryDumpPrimitiveArrayRecord primitiveArrayRecord) {
		MemoryDumpWriter31.logger.severe("must not happen: primitive array record for MemoryDumpWriter31, clsName="
						+ primitiveArrayRecord.getSignature() + ", internal error");
		assert(false);
		
		return false;
	}
	
	/**
	 * Only the low 8 bits of the context, the kind packed by encodeRefKind.
	 */
	public static byte getReferenceKind(int referenceContext) {
		return (byte)(referenceContext);
	}

	/**
	 * The arithmetic shift keeps a negative index: context -256 (index -1, kind 0) yields -1.
	 */
	public static short getReferenceIdx(int referenceContext) {
		return (short) (referenceContext >> 8);
	}
	
	/**
	 * Splits a pool file offset into its low 31 bits and the bits above them, so offsets past 2^31
	 * fit the int/byte array pairs. For 0x180000005 the low int is 5 and the high byte is 3. The
	 * high byte stays non-negative only for offsets below 2^38, as the asserts check.
	 */
	public static int getLowIntOfFileReference(long fileReference) {
		int retVal = (int)(fileReference & 0x7FFFFFFF);
		assert(retVal >= 0);
		return retVal;
	}
	
	/**
	 * Takes the bits from bit 31 upward, so together with the low int nothing is lost or counted
	 * twice.
	 */
	public static byte getHighByteOfFileReference(long fileReference) {
		byte retVal = (byte)(fileReference >> 31); 
		assert(retVal >= 0);
		return retVal;
	}
	
	/**
	 * Inverse of the split: high 3 and low 5 give (3 << 31) | 5 = 0x180000005. Both parts must be
	 * non-negative.
	 */
	public static long combineLowIntAndHighByteOfFileReference(int low, byte high) {
		assert(low >= 0);
		assert(high >= 0);
		long retVal = (((long)high) << 31) | low;
		assert(retVal >= 0);
		return retVal;
	}
	
	/**
	 * Packs the field index above the kind: kind 5 and index 3 give 0x305 = 773, and
	 * getReferenceKind/getReferenceIdx return 5 and 3. A negative kind is set to 0 first; as an
	 * int its sign bits would otherwise overwrite the index bits in the OR.
	 */
	private int encodeRefKind(byte refKind, short refIdx) {
		if (refKind < 0) {
			refKind = 0;
			if (!this.invalidRefKindWarned) {
				MemoryDumpWriter31.logger.warning("received invalid reference-kind: "
									+ refKind	+ ", setting to undefined");
				this.invalidRefKindWarned = true;
			}
		}
		return ((refIdx << 8) | (refKind));
	}
	
	@Override
	public boolean writeReferrerRecord(MemoryDumpReferrerRecord referrerRecord) throws IOException {
		/*
		 * handles referencing for java+native dumps
		 * 
		 * if first do necessary preparation: create virtual roots, classloader objects, create reference cache
		 * 
		 * get both record ids and our reference stuff
		 * if roots are derived from objects: unset refereeId if referenced
		 * nonreachable root detection (fill bitset): object doesnt have a nonreachable root if referenced 
		 * determine if referrer is weakref and set reference kind to no-strong-ref if referrer is weakref 
		 * 
		 * if objectId >= lowestObjid
		 * 	 write refence by setting this referrer&reference kind+idx as first-referrer:
		 * 		get possible existing referrer/referee from reference-cache for this objid
		 * 		if exists: store referrer&reference type+idx
		 * 		if not existing store referer as first-relation&referencetype+idx for this objid
		 * else store reference directly in class lookup	
		 * 
		 * same code for referrer->referee as for referee->referrer
		 * 
		 * in any way increment statics reference record count
		 */
		
		if (this.firstReferrer) {
			// Runs once, before objectRecordsStarted is set below. This lets the virtual roots and
			// generated classloader objects still pass the object-record guard in
			// writeObjectRecord.
			this.firstReferrer = false;
			this.referenceStartTime = System.currentTimeMillis();
			this.objectTime = (this.referenceStartTime- this.objectStartTime);

			//create virtual root objects if not done yet
			if (this.heapRootId < 0) {
				createVirtualRoots();
			}
			
			//generate object records for classloaders which were not reported as objects
			long clCount = this.classloaderIdBits.cardinality();
			// Classloader ids above 3 from class records stay set until an object with that id
			// arrives. Each leftover gets an empty object record of class 3 so references to it
			// can resolve.
			if (clCount > 0) {
				MemoryDumpWriter31.logger.warning("found " + clCount
								+ " classloader instances not reported by the VM, generating such instances to ensure consistency");

				MemoryDumpObjectRecord dumpObjectRecord = new MemoryDumpObjectRecord();
				for (int clId = this.classloaderIdBits.nextSetBit(4); clId != -1; clId = this.classloaderIdBits.nextSetBit(clId + 1)) {
					dumpObjectRecord.resetValues();
					dumpObjectRecord.setObjectID(clId);
					dumpObjectRecord.setClassID(3);
					dumpObjectRecord.setShallowSize(0);
					this.writeObjectRecord(dumpObjectRecord);
				}
			}
			
			// Two slots beyond the reported object count, for the two virtual root objects.
			this.createReferenceCache( (int)this.mainRecord.getStatisticsInfo().objectRecordCount+2);
			
			if (this.progressInfo != null) {
				this.progressInfo.setProgressMessage("Step 1 of 4: Optimizing references (" + NumberFormat.getInstance().format(this.cacheHitPercent) + "% cached)");
			}
			
			MemoryDumpWriter31.logger.fine("start writing references, highest object-id="+this.highestObjectId);
		}

		this.objectRecordsStarted = true;

		reportProgress();
		
		int objId = referrerRecord.getObjectID();
		int referrerId = referrerRecord.getReferrerID();

		byte rKind = referrerRecord.getKind();
		short rIdx = referrerRecord.getReferrerFieldIdx();

		// Ids beyond highestObjectId are dropped with a single warning. Returning true lets the
		// caller keep going.
		if (objId > this.highestObjectId) {
			if (!this.invalidReferrerWarned) {
				MemoryDumpWriter31.logger.warning("invalid object-id while writing referrer record: "
							+ objId + ", highestObjectID = "
							+ this.highestObjectId + ", referrerID=" + referrerId
							+ ", referenceKind=" + rKind + ", referenceIdx="
							+ rIdx);

				this.invalidReferrerWarned = true;
			}
			return true;
		}
		
		if (referrerId > this.highestObjectId) {
			if (!this.invalidReferrerWarned) {
				MemoryDumpWriter31.logger.warning("invalid referrer-id while writing referrer record: "
							+ referrerId + ", highestObjectID = "
							+ this.highestObjectId + ", objID=" + objId
							+ ", referenceKind=" + rKind + ", referenceIdx="
							+ rIdx);

				this.invalidReferrerWarned = true;
			}
			return true;
		}

		//note: if we got invalid id, the whole stuff above will return before any root-checking code gets executed
		if (this.rootsAsObjects) {
			//unset the found referencee for each incoming ref, so we know the ones left over
			if (objId > this.highestObjectId) {
				this.heapRootBits.ensureCapacity(objId+1);
			}
			this.heapRootBits.fastClear(objId);
		}

		// nonReachableBits starts with every id up to highestObjectId set, and each referenced id
		// is cleared. Bits still set at flush() are objects nothing points to.
		if (!this.vmVersionOne && !this.collectorOlderThan35) {
			//here init the bits from the initial reference id range
			if (this.nonReachableBits == null) {
				this.nonReachableBits = new OpenBitSet(this.highestObjectId + 1);
				this.nonReachableBits.invert();	//set all bits
			}

			if (objId > this.highestObjectId) {
				this.nonReachableBits.ensureCapacity(objId+1);
			}
			
			this.nonReachableBits.fastClear(objId);
		}
		
		//if the referrer points to a weakref-obj we change the type to no-strong ref to a weakref
		boolean put = false;
		// fastGet is used only below the size weakRefObjects was created with; higher ids use the
		// checked get.
		if (referrerId < this.objectIdLimit) {
			put = this.weakRefObjects.fastGet(referrerId);
		} else {
			put = this.weakRefObjects.get(referrerId);
		}
		
		// A reference whose referrer is a weak-reference object gets kind 48, the no-strong-ref
		// kind. For VM versions 1 and 3 this applies to every such reference; otherwise only to
		// field index 0.
		if (this.vmVersionOne || this.vmVersionThree) {
			if (put) {
				rKind = 48;
			}
		} else {
			if (put && (rIdx == 0)) {
				rKind = 48;
			}
		}
		
		//cur objid -> referrerid
		if (objId >= this.lowestObjectId) {
			// Ids below lowestObjectId are class ids and go to the in-memory class record (else
			// branch). For objects the cache is direct-mapped: slot = (objId - lowestObjectId) %
			// referenceCacheSize. With lowest id 10 and size 1000, ids 15 and 1015 share slot 5
			// and evict each other.
			int cacheIdx = (objId - this.lowestObjectId) % this.referenceCacheSize;
			// True means a miss: the evicted object's list heads were written back and this
			// object's heads were loaded from the object file.
			if (this.loadCacheEntry(cacheIdx, objId)) {
				this.referenceCacheMissCount++;
			} else {
				this.referenceCacheHitCount++;
			}
			
			int newReferrerPointerLow = this.cachedStartReferrersLow[cacheIdx];
			byte newReferrerPointerHigh = this.cachedStartReferrersHigh[cacheIdx];
			byte origKind = this.cachedReferrerKind[cacheIdx];
			short origIdx = this.cachedReferrerIdx[cacheIdx];
			
			// Meaning of a referrer slot. Low and high both 0 means no referrer yet. A positive
			// low is a single referrer id, with its kind and index in the side arrays. A negative
			// low is the negated offset of the last int written to the referrer list pool for this
			// object.
			if (newReferrerPointerLow == 0 && newReferrerPointerHigh == 0) {
				this.cachedStartReferrersLow[cacheIdx] = referrerId;
				this.cachedReferrerKind[cacheIdx] = rKind;
				this.cachedReferrerIdx[cacheIdx] = rIdx;
			} else if (newReferrerPointerLow > 0) { //single elem direct ref stored
				//replace pointer (chunk -> multi-elemet) and store orig & new value
				referrerListPool.emitInt(0);
				referrerListPool.emitInt(0);
				// After the two zero ints, the chunk holds both referrers as (encoded kind, id)
				// pairs, the stored one first. The head then points at the last id written.
				referrerListPool.emitInt(this.encodeRefKind(origKind, origIdx));
				referrerListPool.emitInt(newReferrerPointerLow);
				referrerListPool.emitInt(this.encodeRefKind(rKind, rIdx));
				long fileRef = referrerListPool.emitInt(referrerId);
				// Negating the low int marks the slot as a list pointer rather than a direct id.
				// The low part is at most 2^31 - 1, so the negation always fits.
				this.cachedStartReferrersLow[cacheIdx] = 0 - getLowIntOfFileReference(fileRef);
				this.cachedStartReferrersHigh[cacheIdx] = getHighByteOfFileReference(fileRef);
			} else { //multi-reference available, pointer availble
				// A pointer to the previous head is written only when the previous record was for
				// another object. Back-to-back records for the same object just extend the chunk
				// written last.
				if (this.lastReferrerObjectId != objId) {
					referrerListPool.emitPointer(newReferrerPointerLow, newReferrerPointerHigh);
				}
				referrerListPool.emitInt(this.encodeRefKind(rKind, rIdx));
				long fileRef = referrerListPool.emitInt(referrerId);
				this.cachedStartReferrersLow[cacheIdx] = 0 - getLowIntOfFileReference(fileRef);
				this.cachedStartReferrersHigh[cacheIdx] = getHighByteOfFileReference(fileRef);
			}
			
			//dom-build caches, only for reference kinds accepted by the DOM filter
			if (buildDomAndDfsIndex && MemoryDumpReferenceKindFilter.UsedByDOM.accept(rKind)) {
				// The DOM index is keyed by the raw object id and never evicted. Its arrays were
				// sized highestObjectId + 1 when the cache was created.
				int idx = objId;
				if ((this.domReferrerStartsLow[idx] == 0) && (this.domReferrerStartsHigh[idx] == 0)) {
					this.domReferrerStartsLow[idx] = referrerId;
				} else if (this.domReferrerStartsLow[idx] > 0) {
					//place pointer here to start, old value and new referrer 
					domReferrerPool.emitInt(0);
					domReferrerPool.emitInt(0);
					domReferrerPool.emitInt(this.domReferrerStartsLow[idx]);
					long fileRef = domReferrerPool.emitInt(referrerId);
					this.domReferrerStartsLow[idx] = 0 - getLowIntOfFileReference(fileRef);
					this.domReferrerStartsHigh[idx] = getHighByteOfFileReference(fileRef);
				} else {
					if (this.lastDomObjectId != objId) {
						domReferrerPool.emitPointer(this.domReferrerStartsLow[idx], this.domReferrerStartsHigh[idx]);
					}
					long fileRef = domReferrerPool.emitInt(referrerId);
					this.domReferrerStartsLow[idx] = 0 - getLowIntOfFileReference(fileRef);
					this.domReferrerStartsHigh[idx] = getHighByteOfFileReference(fileRef);
				}
				this.lastDomObjectId = objId;
			}
			
		} else {
			this.getClassRecord(objId).addReferrer(referrerId, this.encodeRefKind(rKind, rIdx));
		}
		this.lastReferrerObjectId = objId;
		
		//referrerId -> cur objid
		if (referrerId >= this.lowestObjectId) {
			int cacheIdx = (referrerId - this.lowestObjectId) % this.referenceCacheSize;
			if (this.loadCacheEntry(cacheIdx, referrerId)) {
				this.referenceCacheMissCount++;
			} else {
				this.referenceCacheHitCount++;
			}
			
			int newRefereePointerLow = this.cachedStartRefereesLow[cacheIdx];
			byte newRefereePointerHigh = this.cachedStartRefereesHigh[cacheIdx];

			byte origKind = this.cachedRefereeKind[cacheIdx];
			short origIdx = this.cachedRefereeIdx[cacheIdx];
			// Emptiness here depends on the low int alone. A positive low counts as a direct id
			// only while the high byte is 0.
			if (newRefereePointerLow == 0) {
				this.cachedStartRefereesLow[cacheIdx] = objId;
				this.cachedRefereeKind[cacheIdx] = rKind;
				this.cachedRefereeIdx[cacheIdx] = rIdx;
			} else if ((newRefereePointerLow > 0) && (this.cachedStartRefereesHigh[cacheIdx] == 0)){ //single elem direct ref stored
				//replace pointer (chunk -> multi-elemet) and store orig & new value
				refereeListPool.emitInt(0);
				refereeListPool.emitInt(0);

				refereeListPool.emitInt(encodeRefKind(origKind, origIdx));
				refereeListPool.emitInt(newRefereePointerLow);
				refereeListPool.emitInt(encodeRefKind(rKind, rIdx));
				long fileRef = refereeListPool.emitInt(objId);
				this.cachedStartRefereesLow[cacheIdx] = 0 - getLowIntOfFileReference(fileRef);
				this.cachedStartRefereesHigh[cacheIdx] = getHighByteOfFileReference(fileRef);
			} else { //multi-reference available, pointer availble
				if (this.lastRefereeReferrerId != referrerId) {
					refereeListPool.emitPointer(newRefereePointerLow, newRefereePointerHigh);
				}
				this.refereeListPool.emitInt(this.encodeRefKind(rKind, rIdx));
				long fileRef = refereeListPool.emitInt(objId);
				this.cachedStartRefereesLow[cacheIdx] = 0 - getLowIntOfFileReference(fileRef);
				this.cachedStartRefereesHigh[cacheIdx] = getHighByteOfFileReference(fileRef);
			}
			
			//dfs-index build, only for reference kinds accepted by the DFS filter
			boolean dfsUsedRk = MemoryDumpReferenceKindFilter.UsedByDFS.accept(rKind);
			
			if (buildDomAndDfsIndex && dfsUsedRk) {
				int idx = referrerId;
				if ((this.dfsRefereeStartsLow[idx] == 0) && (this.dfsRefereeStartsHigh[idx] == 0)){
					this.dfsRefereeStartsLow[idx] = objId;
				} else if (this.dfsRefereeStartsLow[idx] > 0) {
					//place pointer here to start, old value and new referee 
					dfsRefereePool.emitInt(0);
					dfsRefereePool.emitInt(0);
					dfsRefereePool.emitInt(this.dfsRefereeStartsLow[idx]);
					long fileRef = dfsRefereePool.emitInt(objId);
					this.dfsRefereeStartsLow[idx] = 0 - getLowIntOfFileReference(fileRef);
					this.dfsRefereeStartsHigh[idx] = getHighByteOfFileReference(fileRef);
				} else {
					if (this.lastDfsReferrerId != referrerId) {
						dfsRefereePool.emitPointer(this.dfsRefereeStartsLow[idx], this.dfsRefereeStartsHigh[idx]);
					}
					long fileRef = dfsRefereePool.emitInt(objId);
					this.dfsRefereeStartsLow[idx] = 0 - getLowIntOfFileReference(fileRef);
					this.dfsRefereeStartsHigh[idx] = getHighByteOfFileReference(fileRef);
				}
				this.lastDfsReferrerId = referrerId;
			}

		} else {
			this.getClassRecord(referrerId).addReferee(objId, encodeRefKind(rKind, rIdx));
		}
		this.lastRefereeReferrerId = referrerId;
		
		// Counted twice per record, once per direction; closeMainRecord halves it.
		this.referenceRecordCount += 2;
		return true;
	}

	@Override
	public boolean writeWeakRefRecord(MemoryDumpWeakRefRecord weakRefRecord) throws IOException {
		reportProgress();

		String className = Strings.formatSignature(weakRefRecord.getClassName());
		weakRefRecord.setClassName(className);
		String allocClassName = Strings.formatSignature(weakRefRecord.getAllocClassName());
		weakRefRecord.setAllocClassName(allocClassName);
		
		// A class not seen before gets the next id from classCounter, so class ids on this path
		// run 1, 2, 3 and so on.
		Integer objClassId = this.classIdMap.get(className);

		//if we do not have a class yet, just inject a fake-class and go on
		if (objClassId == null) {
			classCounter++;
			objClassId = classCounter;
			
			// Setting classStartTime here also makes writeClassRecord skip its one-time setup
			// (virtual classes, root bits) for classes created on this path.
			if (this.classStartTime < 0) {	//class cache and timing are initialized here, too
				this.classStartTime = System.currentTimeMillis();
			}

			// The cache is grown here because storeClassRecord grows it only when the class count
			// is unknown, and createClassCache does nothing once the cache exists. This keeps a
			// free slot at maxClassId + 1 for the new class.
			if (this.classCache == null) {
				this.classCache = new OptimizeClassRecordInMemory[100];
			} else if ((this.maxClassId + 1) >= this.classCache.length) {
				OptimizeClassRecordInMemory[] tmp = new OptimizeClassRecordInMemory[this.classCache.length + 100];
				System.arraycopy(this.classCache, 0, tmp, 0, this.classCache.length);
				this.classCache = tmp;
			}

			// classGcSizes is kept at least as long as the class cache and is indexed by classId -
			// 1.
			if (this.classGcSizes == null) {
				this.classGcSizes = new long[100];
			} else if ((this.maxClassId >= this.classGcSizes.length)
					|| (this.classCache.length >= this.classGcSizes.length)) {
				long[] tmp = new long[this.classGcSizes.length + 100];
				System.arraycopy(this.classGcSizes, 0, tmp, 0, this.classGcSizes.length);
				this.classGcSizes = tmp;
			}

			this.scratchClassRecord.resetValues();
			this.scratchClassRecord.setClassName(className);
			this.scratchClassRecord.setClassID(objClassId.intValue());
			if (!this.writeClassRecord(this.scratchClassRecord)) {
				if (!this.selectiveClassErrorWarned) {
					MemoryDumpWriter31.logger.warning("error while writing class of selective memory dump");
					this.selectiveClassErrorWarned = true;
				}
				return false;
			}
			this.mainRecord.getStatisticsInfo().classRecordCount = (this.mainRecord.getStatisticsInfo().classRecordCount + 1);
		}

		weakRefRecord.setAllocClassName(weakRefRecord.getAllocClassName());
		weakRefRecord.setClassID(objClassId.intValue());
		// Objects on this path are numbered 1, 2, 3 and so on by objectCounter and written at that
		// position.
		this.writeRef.setInt(++this.objectCounter);
		this.objectAccessor.emitAt(weakRefRecord, this.writeRef);
		this.objectRecordCount++;
		if (this.objectCounter > this.highestObjectId) {
			this.highestObjectId = this.objectCounter;
		}
		OptimizeClassRecordInMemory ocrim = this.getClassRecord(objClassId.intValue());
		
		ocrim.addInstance(this.objectCounter);
		
		this.scratchClassRecord.resetValues();
		this.scratchClassRecord.setClassName(ocrim.className);
		TypeFlag tf = classify(ocrim.className);
		if (tf == TypeFlag.NETCollectionAndMap) {
			this.scratchClassRecord.getDumpClassInfo().setMapType(true);
			this.scratchClassRecord.getDumpClassInfo().setCollectionType(true);
		} else if (tf == TypeFlag.Map) {
			this.scratchClassRecord.getDumpClassInfo().setMapType(true);
		} else if (tf == TypeFlag.Collection) {
			this.scratchClassRecord.getDumpClassInfo().setCollectionType(true);
		} else if (tf == TypeFlag.Array) {
			scratchClassRecord.getDumpClassInfo().setArrayType(true);
		}
		
		// Only map or collection classes add the record's collection size to their class total.
		// flush() stores that total as the class GC size.
		if (this.scratchClassRecord.getDumpClassInfo().isMapType()
				|| this.scratchClassRecord.getDumpClassInfo().isCollectionType()) {
			// sum up the collection sizes per class
			this.classGcSizes[objClassId.intValue() - 1] += weakRefRecord.getCollectionSize(); 
		}
		
		return true;
	}
	
	@Override
	public boolean writeStringValue(int objectID, String value) throws IOException {
		// The total counts every string, including ignored ones, and is updated before the discard
		// switch in writeValueRecord. Once the limit is passed, all later strings are skipped, yet
		// true is returned so parsing goes on. A limit of 0 or less disables the check.
		this.stringValueTotalSize += value.length();
		this.stringValueCount++;

		if (this.stringValueLimit > 0 && this.stringValueTotalSize > this.stringValueLimit) {
			if (!this.stringValueLimitWarned) {
				logger.warning("ignoring further string-values after size: " + NumberFormat.getInstance().format(this.stringValueTotalSize) + ", numValues: " + NumberFormat.getInstance().format(this.stringValueCount));
				this.stringValueLimitWarned = true;
			}
			return true;
		}
		
		MemoryDumpFieldValueRecord pvr = this.getPrimitiveValueRecordBuffer();
		
		pvr.setFieldIdx(-1);
		pvr.setObjId(objectID);
		pvr.setRefKind((byte) 0);
		pvr.setType(MemoryDumpFieldValueRecord.TYPE_STRING);
		pvr.setValue(value);
		
		return writeValueRecord(pvr, true);
	}
	
	@Override
	public boolean writePrimitiveValue(MemoryDumpFieldValueRecord primitiveValueRecord) throws IOException {
		return this.writeValueRecord(primitiveValueRecord, false);
	}

	private boolean writeValueRecord(MemoryDumpFieldValueRecord primitiveValueRecord, boolean string) throws IOException {
		// Discarded values still report success to the caller.
		if (this.discardStringsAndPrimitives) {
			return true;
		}

		if (string) {
			this.containsStringValues = true;
		} else {
			this.containsPrimitiveValues = true;
		}
		
		int currentObjId = primitiveValueRecord.getObjId();
		// Values of one object are chained: each record's next is the previous record's offset.
		// Only when a new object id begins is the previous object's chain head written to the
		// values index at its id. Example: object 7 has v1 at r1 and v2 at r2, so v2.next = r1;
		// when object 9 starts, index[7] = r2. This relies on all values of an object arriving in
		// one run.
		long nextRef = 0;
		//values of the same object are chained, otherwise the chain start of the previous object is written to the index
		if (this.lastPrimitiveObjectId == currentObjId) {
			nextRef = this.lastPrimitiveValueRef;
		} else {
			// On the first value lastPrimitiveObjectId is 0, so an entry of 0 is written at index
			// position 0.
			vrefRef.setInt(this.lastPrimitiveObjectId);
			this.valuesIndexPool.emitAt(this.lastPrimitiveValueRef, vrefRef); //set reference to current values
		}
		primitiveValueRecord.setNext(nextRef);
		primitiveValueRecord.setType(this.validateValueType(primitiveValueRecord.getType()));
		FileReference srcRef = this.fieldValuePool.emit(primitiveValueRecord);
		this.lastPrimitiveObjectId = currentObjId;
		this.lastPrimitiveValueRef = srcRef.asLong();
		
		return true;
	}
	
	private byte validateValueType(byte rawValue) {
		switch (rawValue) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		case 6:
			return 6;
		case 7:
			return 7;
		case 8:
			return 8;
		case 9:
			return 9;
		default:
			if (!this.unknownTypeWarned) {
				logger.warning("unknown type while writing primitive-value: "+rawValue);
				this.unknownTypeWarned = true;
			}
			return 0;
		}
	}
	
	@Override
	public boolean writeStackRootReference(MemoryDumpReferrerRecord stackRootRef) throws IOException {
		/*
		 * write stack-root: insert the referrer-record into the linked lists and store it as root record
		 */

		if (this.heapRootId < 0) {
			createVirtualRoots();
		}

		// The referrer id of a stack root also becomes the thread id of the stored root record.
		this.writeReferrerRecord(stackRootRef);
		
		this.rootReferenceRecord.setObjectID(stackRootRef.getObjectID());
		this.rootReferenceRecord.setRootKind(stackRootRef.getKind());
		this.rootReferenceRecord.setStackThreadId(stackRootRef.getReferrerID());
		
		this.rootPool.emit(this.rootReferenceRecord);
		
		this.rootsPresent = true;

		return true;
	}

	@Override
	public boolean writeHeapRootReference(MemoryDumpReferrerRecord heapRootRef) throws IOException {
		/* 
		 * heaproot: the referrer-record is manipulated to reference the heaproot-id...
		 */
		if (this.heapRootId < 0) {
			createVirtualRoots();
		}
		
		// GC roots hang off the virtual heap root because their referrer id is replaced with its
		// id.
		heapRootRef.setReferrerID(this.heapRootId);
		this.writeReferrerRecord(heapRootRef);
		
		this.rootReferenceRecord.setStackThreadId(0);
		this.rootReferenceRecord.setObjectID(heapRootRef.getObjectID());
		this.rootReferenceRecord.setRootKind(heapRootRef.getKind());
		
		this.rootPool.emit(this.rootReferenceRecord);
		this.rootsPresent = true;

		return true;
	}

	private void createVirtualRoots() throws IOException {
		/*
		 * creates the two virtual root objects as target records for GC-roots and nonreachable-roots
		 *   
		 * add HeapRoot (class id = 1) record
		 * add NonreachableRoot (class id = 2) record
		 */

		MemoryDumpObjectRecord oir = new MemoryDumpObjectRecord();
		oir.resetValues();
		oir.setClassID(1);
		oir.setShallowSize(0);

		// The virtual roots take the two ids after the highest object seen, or after the class ids
		// if no object came yet. A highest id of 9999 gives 10000 and 10001.
		if (this.highestSeenObjectId < 0) {
			this.heapRootId = (this.classRecordCount+1);
		} else {
			this.heapRootId = (this.highestSeenObjectId + 1);
		}
		oir.setObjectID(this.heapRootId);
		oir.getDumpObjectInfo().setIsVirtualRecord(true);
		
		if (MemoryDumpWriter31.logger.isLoggable(Level.FINE)) {
			MemoryDumpWriter31.logger.fine("creating virutal HeapRoot object, id=" + this.heapRootId
					+ ", clsId=" + oir.getClassID());
		}
		// If these are the first objects, writeObjectRecord also runs its first-object setup here.
		this.writeObjectRecord(oir);
		
		oir.resetValues();
		oir.setClassID(2);
		oir.setShallowSize(0);
		this.nonReachableRootId = (this.heapRootId + 1);
		oir.setObjectID(this.nonReachableRootId);
		oir.getDumpObjectInfo().setIsVirtualRecord(true);

		if (MemoryDumpWriter31.logger.isLoggable(Level.FINE)) {
			MemoryDumpWriter31.logger.fine("creating virutal NonReachableObjectRoot object, id=" + oir.getObjectID()
					+ ", clsId=" + oir.getClassID());
		}
		this.writeObjectRecord(oir);
	}

	@Override
	public void clearClassIdMap() {
		this.classIdMap.clear();
	}

	@Override
	public Map<String, Integer> getClassIdMap() {
		return this.classIdMap;
	}

	@Override
	public MemoryDumpWriterStatisticsInterface getStatistics() {
		/*
		 * fill the statistics providing information about data storing
		 */
		this.statistics.numClasses = this.mainRecord.getStatisticsInfo().classRecordCount;
		this.statistics.numObjects = this.mainRecord.getStatisticsInfo().objectRecordCount;
		this.statistics.numRefs = this.mainRecord.getStatisticsInfo().referenceRecordCount;
		this.statistics.lenObjReferenceCacheSize = this.referenceCacheSize;
		this.statistics.objReferenceCacheHitCount = this.referenceCacheHitCount;
		this.statistics.objReferenceCacheMissCount = this.referenceCacheMissCount;
		this.statistics.timeForClasses = this.classTime;		
		this.statistics.timeForObjects = this.objectTime;
		// Reference time is reported only once references have started.
		if (this.referenceStartTime > 0) {
			this.statistics.timeForRefs = this.referenceTime;
		}
		this.statistics.flushTime = this.flushTime;
		if (this.classStartTime > 0) {
			this.statistics.totalTime = (System.currentTimeMillis() - this.classStartTime);
		} else {
			this.statistics.totalTime = -1;
		}
		this.statistics.numIntBufferFlushs = IntBuffer.IntBufferFlushs;

		return this.statistics;
	}

	@Override
	public void printClassesAndObjectsToFile() throws IOException {
	}

	@Override
	public void setProgressInfoInterface(ProgressInfoInterface progressInfo) {
		this.progressInfo = progressInfo;
	}
	

	public void externalSerializerAvailable(AbstractCachedSerializers<? extends EmitterInterface, ? extends ResolverInterface> serializers, FileSignature fileSignature, Version version) {
		//init class & string cache if they are ready
		if (this.stringPool != null) {
			// For the inheritance-map file signature a class inheritance cache is registered; for
			// any other signature the string pool is registered as file cache writer.
			if (fileSignature != FileSignature.MemoryDump_IMap) {
				serializers.registerFileCacheWriter(this.stringPool, SerializationCache.ReferenceType.INT);
			} else {
				this.classInheritanceCache = new ClassInheritanceCache(SerializationCache.ReferenceType.INT);
				serializers.registerCache(this.classInheritanceCache);
			}
		}
	}
	
	public IDListPoolFileWriter getReferrerPool() {
		return this.referrerListPool;
	}
	
	public IDListPoolFileWriter getRefereePool() {
		return this.refereeListPool;
	}
	
	public IDListPoolFileWriter getInstancePool() {
		return this.instanceListPool;
	}
	
	//
	//cache for writing references
	//
	
	/**
	 * this method creates the references cache for all objectId->refid entries,
	 * sized by the usable memory and the number of objects.
	 */
	private void createReferenceCache(int objectCount) {
		// Example: 300,000,000 usable bytes / 30 gives 10,000,000 slots. With 4,000,002 objects
		// the cache shrinks to that count, and each object has its own slot (100%).
		long availableMem = this.ioFactory.getWriterInputParams(true).getUseableMemory();
		this.referenceCacheSize = (int)(availableMem / bytesPerCacheEntry); 
		
		this.cacheHitPercent = ((double)this.referenceCacheSize / objectCount) * 100.0;
		MemoryDumpWriter31.logger.fine("memory usable for reference write cache: "
				+ NumberFormat.getInstance().format(availableMem)
				+ " bytes, maximum reference cache size: "
				+ NumberFormat.getInstance().format(this.referenceCacheSize)
				+ " elements, numObjects = " + objectCount);
		
		if (objectCount > 0) {
			if (objectCount < this.referenceCacheSize) {
				//number of available objects is small enough to use the cache without restrictions
				this.referenceCacheSize = objectCount;
				this.cacheHitPercent = ((double)this.referenceCacheSize / objectCount) * 100.0;
			} else {
				//report which amount of the objects we can cache and how much memory a full cache would need
				int memSize = (objectCount - this.referenceCacheSize) * bytesPerCacheEntry;
				MemoryDumpWriter31.logger.info( "createReferenceWritingCache: " 
						+ NumberFormat.getInstance().format((int)this.cacheHitPercent) 
						+ "% cached, could use "
						+ NumberFormat.getInstance().format(memSize) 
						+ " bytes for larger cache while writing references");
			}
		}

		// At least one slot, so the modulo in writeReferrerRecord never divides by zero.
		if (this.referenceCacheSize <= 0) {
			this.referenceCacheSize = 1;
		}
		
		//initialize cache & type arrays (referrerPointers + refereePointers + refereeTypes + referrerTypes)
		//all set to 0.. 
		this.cachedObjectIds = new int[this.referenceCacheSize+1];

		this.cachedStartReferrersLow = new int[this.referenceCacheSize+1];
		this.cachedStartReferrersHigh = new byte[this.referenceCacheSize+1];
		this.cachedStartRefereesLow = new int[this.referenceCacheSize+1];
		this.cachedStartRefereesHigh = new byte[this.referenceCacheSize+1];
		this.cachedRefereeKind = new byte[this.referenceCacheSize+1];
		this.cachedReferrerKind = new byte[this.referenceCacheSize+1];
		this.cachedRefereeIdx = new short[this.referenceCacheSize+1];
		this.cachedReferrerIdx = new short[this.referenceCacheSize+1];
		
		// These arrays are indexed by raw object id, 0 to highestObjectId, not by cache slot. At
		// 10 bytes per id (two int and two byte arrays) they match the per-id term of
		// getMinimumNeededMemory.
		if (MemoryDumpWriter31.buildDomAndDfsIndex) {
			this.dfsRefereeStartsLow = new int[this.highestObjectId + 1];
			this.dfsRefereeStartsHigh = new byte[this.highestObjectId + 1];
			this.domReferrerStartsLow = new int[this.highestObjectId + 1];
			this.domReferrerStartsHigh = new byte[this.highestObjectId + 1];
		}
		
		MemoryDumpWriter31.logger.fine("cache size for reference writing: "
				+ NumberFormat.getInstance().format(this.referenceCacheSize)
				+ " of " + NumberFormat.getInstance().format(objectCount)
				+ " elements");
	}
	
	/**
	 * checks of cacheIdx contains objectId, there are 3 possible solutions:
	 * 1. cacheIdx contains objectId
	 * 2. cacheIdx is empty / has no objectId
	 * 3. cacheIdx contains a different objectId, must be written down to file
	 * 
	 * @param cacheIdx
	 * @param objectId
	 * @return returns true if the cache-entry was overwritten and the original data at cacheIdx should be stored
	 * @throws IOException
	 */
	private boolean loadCacheEntry(int cacheIdx, int objectId) throws IOException {
		// An id of 0 marks an empty slot, so object id 0 cannot be cached.
		if (this.cachedObjectIds[cacheIdx] == objectId) {
			return false;
		} else if (this.cachedObjectIds[cacheIdx] == 0) {
			this.cachedObjectIds[cacheIdx] = objectId;
			return false;
		} else {
			//overwrite the current cached entry
			//1. write down current data, 
			this.rootRef.setInt(this.cachedObjectIds[cacheIdx] - this.lowestObjectId + 1);
			this.fixupObjectRecord.resetValues();

			this.fixupObjectRecord.setStartReferrers(this.cachedStartReferrersLow[cacheIdx], this.cachedStartReferrersHigh[cacheIdx]);
			this.fixupObjectRecord.setStartReferees(this.cachedStartRefereesLow[cacheIdx], this.cachedStartRefereesHigh[cacheIdx]);
			// Kind and field index are kept only for a single direct id (positive low). List heads
			// get kind 0 and index -1.
			if(this.fixupObjectRecord.getStartReferrersLowInt() > 0) {
				this.fixupObjectRecord.setSingleReferrerKind(this.cachedReferrerKind[cacheIdx]);
				this.fixupObjectRecord.setSingleReferrerFieldIdx(this.cachedReferrerIdx[cacheIdx]);
			} else {
				this.fixupObjectRecord.setSingleReferrerKind((byte)0);
				this.fixupObjectRecord.setSingleReferrerFieldIdx((short)-1);
			}
			if(this.fixupObjectRecord.getStartRefereesLowInt() > 0) {
				this.fixupObjectRecord.setSingleRefereeKind(this.cachedRefereeKind[cacheIdx]);
				this.fixupObjectRecord.setSingleRefereeFieldIdx(this.cachedRefereeIdx[cacheIdx]);
			} else {
				this.fixupObjectRecord.setSingleRefereeKind((byte)0);
				this.fixupObjectRecord.setSingleRefereeFieldIdx((short)-1);
			}
			this.fixupObjectRecord.fixupType = MemoryDumpBaseRecord.FixupType.ReferenceList;
			
			this.objectAccessor.performFixup(this.fixupObjectRecord, this.rootRef);
			
			//2. now load new data from file into cache
			this.rootRef.setInt(objectId - this.lowestObjectId + 1);
			// The slot is refilled from the object file, so an object evicted earlier continues
			// its lists where it stopped.
			MemoryDumpObjectRecord record = this.objectAccessor.resolve(this.rootRef);
			this.cachedStartReferrersLow[cacheIdx] = record.getStartReferrersLowInt();
			this.cachedStartReferrersHigh[cacheIdx] = record.getStartReferrersHighByte();
			this.cachedReferrerKind[cacheIdx] = record.getSingleReferrerKind();
			this.cachedReferrerIdx[cacheIdx] = record.getSingleReferrerFieldIdx();
			this.cachedStartRefereesLow[cacheIdx] = record.getStartRefereesLowInt();
			this.cachedStartRefereesHigh[cacheIdx] = record.getStartRefereesHighByte();
			this.cachedRefereeKind[cacheIdx] = record.getSingleRefereeKind();
			this.cachedRefereeIdx[cacheIdx] = record.getSingleRefereeFieldIdx();
			
			this.cachedObjectIds[cacheIdx] = objectId;
			
			return true;
		}
	}
	
	/**
	 * called from flush(), all cachedObjectIds + startReferrers + startReferees arrays are written to their record ids.
	 * afterwards the dom/dfs indices are written
	 */
	private void flushReferenceCache() throws IOException {
		if (this.cachedObjectIds != null) {
			MemoryDumpWriter31.logger.fine("flushing reference-cache, length = "
					+ NumberFormat.getInstance().format(this.cachedObjectIds.length));			
			// Sorting by object id puts the fixups in ascending file position. Empty slots (id 0)
			// sort to the front and are skipped below.
			this.sortReferenceCache();
			
			//write down the objectrecords
			int cPer = -1;
			for (int i = 0; i < this.cachedObjectIds.length; i++) {
				if (this.cachedObjectIds[i] != 0) {
					//progress stat
					int nPer = (int) (((double) i / this.cachedObjectIds.length) * 100.0);
					if ((this.progressInfo != null) && (nPer != cPer)) {
						if (this.progressInfo.isCanceled()) {
							MemoryDumpWriter31.logger.info("optimization canceled, abort flushing reference cache");
							return;
						}
						cPer = nPer;
						this.progressInfo.setProgressMessage("Step 1 of 4: Flushing reference cache ("+ nPer + "%)");
					}

					this.rootRef.setInt(this.cachedObjectIds[i] - this.lowestObjectId + 1);
					this.fixupObjectRecord.resetValues();
					this.fixupObjectRecord.setStartReferrers(cachedStartReferrersLow[i], cachedStartReferrersHigh[i]);
					this.fixupObjectRecord.setStartReferees(cachedStartRefereesLow[i], cachedStartRefereesHigh[i]);
					this.fixupObjectRecord.setSingleRefereeKind(this.cachedRefereeKind[i]);
					this.fixupObjectRecord.setSingleReferrerKind(this.cachedReferrerKind[i]);
					this.fixupObjectRecord.setSingleRefereeFieldIdx(this.cachedRefereeIdx[i]);
					this.fixupObjectRecord.setSingleReferrerFieldIdx(this.cachedReferrerIdx[i]);
					this.fixupObjectRecord.fixupType = MemoryDumpBaseRecord.FixupType.ReferenceList;
					this.objectAccessor.performFixup(this.fixupObjectRecord, this.rootRef);
				}
			}
		}

		// Only the id and low arrays are released here.
		this.cachedObjectIds = null;
		this.cachedStartReferrersLow = null;
		this.cachedStartRefereesLow = null;
		
		//write the dom/dfs indices
		if (buildDomAndDfsIndex) {
			// One pointer per object id from 0 to highestObjectId, so a position in these index
			// files equals the object id.
			for (int i = 0; (this.dfsRefereeStartsLow != null) && (i < this.dfsRefereeStartsLow.length); i++) {
				this.dfsRefereeIndexPool.emitPointer(this.dfsRefereeStartsLow[i], this.dfsRefereeStartsHigh[i]);
			}
			
			for (int i = 0; (this.domReferrerStartsLow != null) && (i < this.domReferrerStartsLow.length); i++) {
				this.domReferrerIndexPool.emitPointer(this.domReferrerStartsLow[i], this.domReferrerStartsHigh[i]);
			}
		}
	}
	
	@Override
	public int[] getRefereeStartsLowIntForDFS() {
		return this.dfsRefereeStartsLow;
	}
	
	@Override
	public byte[] getRefereeStartsHighByteForDFS() {
		return this.dfsRefereeStartsHigh;
	}
	
	private void sortReferenceCache() {
		this.sortCacheRange(this.cachedObjectIds, 0, cachedObjectIds.length);
	}
	
	/**
	 * Three-way partition quicksort. Entries equal to the pivot are swapped to both ends and then
	 * moved to the middle, so runs of equal ids are not sorted again. Every swap goes through
	 * swapCacheEntries to keep the parallel arrays aligned with cachedObjectIds.
	 */
	private void sortCacheRange(int[] intArray, int fromIdx, int length) {
		//recursive quicksort
		
		/*
		 * ranges shorter than 7 are insertion-sorted,
		 * longer ones are quicksorted with a median-of-three pivot (pseudo-median of nine above 40 elements)
		 */
		
		final int QUICKSORT_TRESHOLD = 7;
		int fromIndex = fromIdx;
		int len = length;
		if(len < QUICKSORT_TRESHOLD) {
			//insertsort
			for(int i=fromIndex; i<len+fromIndex; i++) {
				int l=i;
				while(l>fromIndex && intArray[l-1]>intArray[l]) {
					this.swapCacheEntries(intArray, l, l-1);
					l--;
				}
			}
			return;
		}

		int m=fromIndex+(len>>1);
		if(len>QUICKSORT_TRESHOLD) {
			int l=fromIndex, n=fromIndex+len-1;
			if(len>40) {
				int s=len/8;
				l = medianOfThree(intArray, l, l+s, l+2*s);
				m = medianOfThree(intArray, m-s,  m, m+s);
				n = medianOfThree(intArray, n-2*s, n-s, n);
			}
			m = medianOfThree(intArray, l, m, n);
		}
		int v = intArray[m];
		int a = fromIndex, b = a, c = fromIndex+len-1, d = c;
		for(;;) {
			while(b <= c && intArray[b] <= v) {
				if(intArray[b] == v) {
					this.swapCacheEntries(intArray, a++, b);
				}
				b++;
			}
			while(c >= b && intArray[c] >= v) {
				if(intArray[c] == v) {
					this.swapCacheEntries(intArray, c, d--);
				}
				c--;
			}
			if(b>c) break;
			this.swapCacheEntries(intArray, b++, c--);
		}
	 
		int s;
		int n = fromIndex+len;
		s = Math.min(a-fromIndex, b-a  );  this.swapRanges(intArray, fromIndex, b-s, s);
		s = Math.min(d-c,   n-d-1);  this.swapRanges(intArray, b,   n-s, s);
	 
		if((s = b-a) > 1)
			this.sortCacheRange(intArray, fromIdx, s);
		if((s = d-c) > 1)
			this.sortCacheRange(intArray, n-s, s);
	}

	/**
	 * Every per-slot array must be swapped here. Leaving one out would attach one object's list
	 * heads or kinds to another object.
	 */
	private void swapCacheEntries(int[] intArray, int i, int j) {
		//swap class array
		int tmp = intArray[i];
		intArray[i] = intArray[j];
		intArray[j] = tmp;

		//swap pointer arrays
		byte btmp = this.cachedStartRefereesHigh[i];
		int ftmp = this.cachedStartRefereesLow[i];
		this.cachedStartRefereesLow[i] = this.cachedStartRefereesLow[j];
		this.cachedStartRefereesHigh[i] = this.cachedStartRefereesHigh[j];
		this.cachedStartRefereesLow[j] = ftmp;
		this.cachedStartRefereesHigh[j] = btmp;
		
		btmp = this.cachedStartReferrersHigh[i];
		ftmp = this.cachedStartReferrersLow[i];
		this.cachedStartReferrersLow[i] = this.cachedStartReferrersLow[j];
		this.cachedStartReferrersHigh[i] = this.cachedStartReferrersHigh[j];
		this.cachedStartReferrersLow[j] = ftmp;
		this.cachedStartReferrersHigh[j] = btmp;
		
		//swap type/ref arrays
		btmp = this.cachedRefereeKind[i];
		this.cachedRefereeKind[i] = this.cachedRefereeKind[j];
		this.cachedRefereeKind[j] = btmp;
		
		btmp = this.cachedReferrerKind[i];
		this.cachedReferrerKind[i] = this.cachedReferrerKind[j];
		this.cachedReferrerKind[j] = btmp;
		
		short rtmp = this.cachedRefereeIdx[i];
		this.cachedRefereeIdx[i] = this.cachedRefereeIdx[j];
		this.cachedRefereeIdx[j] = rtmp;
		
		rtmp = this.cachedReferrerIdx[i];
		this.cachedReferrerIdx[i] = this.cachedReferrerIdx[j];
		this.cachedReferrerIdx[j] = rtmp;
	}
	
	private void swapRanges(int[] intArray, int a, int b, int n) {
		for (int i = 0; i < n; i++, a++, b++) {
			this.swapCacheEntries(intArray, a, b);
		}
	}
	
	/**
	 * Returns the index of the median entry, not its value.
	 */
	private int medianOfThree(int[] intArray, int i1, int i2, int i3) {
		return (intArray[i1] < intArray[i2] ? (intArray[i2] < intArray[i3] ? i2: intArray[i1] < intArray[i3] ? i3 : i1): 
			(intArray[i2] > intArray[i3] ? i2 : intArray[i1] > intArray[i3] ? i3 : i1));
	}

	
	/**
	 * Each incoming record counts as one unit of progress.
	 */
	private void reportProgress() {
		if (this.progressInfo != null) {
			this.progressInfo.setProgress(1);
		}
	}
	
	//creates a simple pool which only writes its pooldata to a stream
	private <Input, OffsetType> PoolFileWriterSimple<Input> createSimplePool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory,
			Class<Input> inputType, File indexFile, FileSignature signature)
			throws IllegalArgumentException, IllegalStateException {
		PoolFileWriterSimple<Input> pool = new PoolFileWriterSimple<Input>(Version.current, serializationFactory, inputType, indexFile, signature, this, false);
		this.pools.add(pool);
		return pool;
	}
	
	private <Input, OffsetType> PoolFileWriterSimple<Input> createFlushedPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory,
			Class<Input> inputType, File indexFile, FileSignature signature)
			throws IllegalArgumentException, IllegalStateException {
		PoolFileWriterSimple<Input> pool = new PoolFileWriterSimple<Input>(Version.current, serializationFactory, inputType, indexFile, signature, this, true);
		this.pools.add(pool);
		return pool;
	}
	
	private IDListPoolFileWriter createIdListPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory,
			Class<Void> inputType, File indexFile, FileSignature signature, boolean enableCache)
			throws IllegalArgumentException, IllegalStateException {

		IDListPoolFileWriter pool = new IDListPoolFileWriter(Version.current, serializationFactory, inputType, inputType, indexFile, signature, this, enableCache);
		this.pools.add(pool);
		return pool;
	}
	
	@SuppressWarnings("unused")
	private LongPoolFileWriter createLongListPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory,
			Class<Void> inputType, File indexFile, FileSignature signature, boolean enableCache)
			throws IllegalArgumentException, IllegalStateException {
		
		LongPoolFileWriter pool = new LongPoolFileWriter(Version.current, serializationFactory, inputType, inputType, indexFile, signature, this, enableCache);
		this.pools.add(pool);
		return pool;
	}
	
	private <Input, OffsetType> PoolFileAccessor<Input> createPoolAccessor(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory, 
			Class<Input> inputType,	File valueFile, FileSignature signature)
			throws IllegalArgumentException, IllegalStateException {
		PoolFileAccessor<Input> resolver = new PoolFileAccessor<Input>(Version.current, serializationFactory, this, null, inputType, valueFile, signature, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump));
		this.pools.add(resolver);
		return resolver;
	}
	
	private void createClassCache() {
		/*
		 * creates the in-memory class cache
		 * cache is created with a size of classCount + 3
		 * if the count is <= 0 the cache is resized on demand
		 */
		
		if (this.classCache != null) {
			return;
		}

		// The reported class count plus 3 slots for the virtual classes 1 to 3. An unknown count
		// starts at 20000 and grows in storeClassRecord.
		int i = (int)this.mainRecord.getStatisticsInfo().classRecordCount;
		this.maxClassId = i;
		if (this.maxClassId <= 0){
			this.maxClassId = 0;
			this.classCountUnknown = true;
			this.classCache = new OptimizeClassRecordInMemory[20000];
			MemoryDumpWriter31.logger.warning("unknown number of classes, resizing class-cache on demand");
		} else {
			this.classCache = new OptimizeClassRecordInMemory[(int)this.mainRecord.getStatisticsInfo().classRecordCount+3]; 
			MemoryDumpWriter31.logger.fine("creating class-cache, size=" + NumberFormat.getInstance().format(this.classCache.length) + ", classCount=" + i);
		}
	}

	/**
	 * Class ids start at 1; an id of 0 would index -1. Ids past the cache return null.
	 */
	private OptimizeClassRecordInMemory getClassRecord(int id) {
		//class ids start at 1, the cache at index 0
		if (id - 1 >= this.classCache.length) {
			return null;
		} else {
			return this.classCache[id - 1];
		}
	}

	private void storeClassRecord(int id, OptimizeClassRecordInMemory ocr) {
		//class ids start at 1, the cache at index 0
		if (this.classCountUnknown) {
			// Grows by 1000 only when the class count was unknown. Otherwise the cache must
			// already fit id - 1.
			if (id - 1 >= this.classCache.length) {	//resize cache by 1000 elements
				OptimizeClassRecordInMemory[] tmp = new OptimizeClassRecordInMemory[this.classCache.length + 1000];
				System.arraycopy(this.classCache, 0, tmp, 0, this.classCache.length);
				this.classCache = tmp;
			}
			
			//additionally if we do not know the number of classes, keep track of the highest class index
			if (id - 1 > this.maxClassId) {
				this.maxClassId = id - 1;
			}
		}
		
		this.classCache[id - 1] = ocr;
		
		if (this.maxClassId < id - 1) {
			this.maxClassId = id - 1;
		}
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}
	
	private static enum TypeFlag {
		Normal, Map, Collection, NETCollectionAndMap, Array, WeakRef
	}
}

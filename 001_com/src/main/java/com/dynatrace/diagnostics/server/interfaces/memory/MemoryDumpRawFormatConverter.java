/*
 * Converts a raw memory dump file into an intermediate format with dense integer ids by reading it
 * several times through a heap-dump collector protocol that calls back into this class's write
 * methods for each record. In pass 1 the callbacks only count records and collect raw class ids,
 * class names and array signatures. In pass 2 they give each id a new number (classes from 1,
 * objects from firstObjectId) and write classes, objects and references to three temp files, which
 * are merged into one file. In pass 3 that merged file is reread: array classes are created,
 * references to unreported ids are dropped, id gaps are filled with placeholder records, and the
 * result replaces the raw file. The `pass` field decides what each callback does, so the callbacks
 * are only meaningful in the order convert drives them.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.core.memory.MemoryDumpEndRecord;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.read.RandomAccessReadFileBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.write.NotifyingBufferManager;
import com.dynatrace.diagnostics.core.serialization.interfaces.StringEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.util.FullBufferListener;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpPrimitiveArrayRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpReferrerRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainStatisticsInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.Abortable;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpRawFormatConverterInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpWriterStatistics;
import com.dynatrace.diagnostics.server.protocol.HeapDumpCollectorProtocol;
import com.dynatrace.diagnostics.server.protocol.HeapDumpCollectorProtocol30;
import com.dynatrace.diagnostics.server.protocol.OOPAnalyzerProtocol35;
import com.dynatrace.diagnostics.server.protocol.ResourceDumpProtocolFactory;
import com.dynatrace.diagnostics.util.Long2IntMap;
import com.dynatrace.diagnostics.util.collections.Int2IntMap;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.ChannelUtils;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MemoryDumpRawFormatConverter implements MemoryDumpRawFormatConverterInterface {

	private static final Logger logger = Logger.getLogger(MemoryDumpRawFormatConverter.class.getName());

	private static final String PASS1_MESSAGE = "Step 1 of 4: Converting Dump format, Pass 1: counting classes, objects and arrays";

	private static final String PASS2_MESSAGE = "Step 1 of 4: Converting Dump format, Pass 2: reorganizing classes, objects and references";

	private static final String PASS3_MESSAGE = "Step 1 of 4: Converting Dump format, Pass 3: handling primitive and object arrays";

	private static final String MERGE_MESSAGE = "Step 1 of 4: Merging intermediary files";

	private static final String CLASSES_TMP_FILE = "classes.tmp";

	private static final String OBJECTS_TMP_FILE = "objects.tmp";

	private static final String REFERENCES_TMP_FILE = "references.tmp";

	/**
	 * Same value as the literal chunk size used by appendChannel.
	 */
	private static final int COPY_BUFFER_SIZE = 5 * 1024 * 1024;

	public static final int CACHE_ENTRY_SIZE = 8;

	private final String classesTmpPath;

	private final String objectsTmpPath;

	private final String referencesTmpPath;

	private final String destTmpPath;

	private final MemoryDumpMainRecord mainRecord;

	/**
	 * Counted in pass 1. In pass 3 it is also incremented to hand out the ids reserved for array
	 * classes created there.
	 */
	private int classCount = 0;

	private int objectCount = 0;

	private int primitiveArrayCount = 0;

	private int objectArrayCount = 0;

	/**
	 * Largest new object id handed out in pass 2; sizes writtenObjectIds when pass 3 writes its
	 * first object.
	 */
	private int highestMappedObjectId = Integer.MIN_VALUE;

	/**
	 * Tracked by writeObjectTo in pass 3 only; together with lowestObjectId it bounds the
	 * hole-filling loop and the object count in the statistics.
	 */
	private int highestObjectId = Integer.MIN_VALUE;

	private int lowestObjectId = Integer.MAX_VALUE;

	/**
	 * Tracked by writeClassRecordTo in pass 3 only; used for the class count in the statistics and
	 * to detect the gap before firstObjectId.
	 */
	private int highestClassId = Integer.MIN_VALUE;

	private int lowestClassId = Integer.MAX_VALUE;

	/**
	 * Set of new object ids already written in pass 3; created on the first object written there
	 * and grown as needed.
	 */
	private OpenBitSet writtenObjectIds = null;

	/**
	 * Filled in pass 3 from the class records of the merged file so array records can find or
	 * create their "[]" class; cleared before passes 2 and 3.
	 */
	private final Map<String, Integer> classIdsByName = new HashMap<String, Integer>();

	private final Map<Integer, String> classNamesById = new HashMap<Integer, String>();

	/**
	 * Raw int class ids seen in pass 1. Pass 2 uses it to decide whether an id in a reference or
	 * root record is renumbered with the class counter or the object counter.
	 */
	private final IntSet classIds = new IntSet();

	private final LongSet longClassIds = new LongSet();

	/**
	 * First new object id. All ids below it are for classes, including those reserved for array
	 * classes made in pass 3.
	 */
	private int firstObjectId = 0;

	private int pass = 0;

	/**
	 * Next new class id. It starts at 1 and increases only when an unseen raw class id is mapped.
	 */
	private int nextClassId = 1;

	private int nextObjectId = 0;

	/**
	 * Obtained at the start of pass 2; every string written to the temp files goes through it.
	 */
	private StringEmitterInterface stringEmitter;

	private FileChannel classesChannel;

	private FileChannel objectsChannel;

	private FileChannel referencesChannel;

	private FileChannel destChannel;

	/**
	 * Each of the three buffers collects one temp file's records and, when full, writes them to
	 * its channel through the listener installed in openTempFiles.
	 */
	private NotifyingBufferManager classesBuffer;

	private File rawFile;

	private NotifyingBufferManager objectsBuffer;

	private NotifyingBufferManager referencesBuffer;

	/**
	 * Record buffers handed to the protocol through the getters and reused for every record, so
	 * their contents are only valid during one callback.
	 */
	private final MemoryDumpClassRecord classRecordBuffer = new MemoryDumpClassRecord();

	private final MemoryDumpClassFieldRecord classFieldRecordBuffer = new MemoryDumpClassFieldRecord();

	private final MemoryDumpObjectRecord objectRecordBuffer = new MemoryDumpObjectRecord();

	private final MemoryDumpReferrerRecord referrerRecordBuffer = new MemoryDumpReferrerRecord();

	private final MemoryDumpPrimitiveArrayRecord primitiveArrayRecordBuffer = new MemoryDumpPrimitiveArrayRecord();

	private final MemoryDumpWeakRefRecord weakRefRecordBuffer = new MemoryDumpWeakRefRecord();

	private final MemoryDumpFieldValueRecord fieldValueRecordBuffer = new MemoryDumpFieldValueRecord();

	/**
	 * Total records counted in pass 1; the progress percentage in passes 2 and 3 is the event
	 * number divided by this value.
	 */
	private int recordCount;

	/**
	 * Distinct primitive-array signatures from pass 1. For some VM kinds each one reserves a class
	 * id, because pass 3 turns each signature into a class record.
	 */
	private final HashSet<String> primitiveArraySignatures;

	/**
	 * Bit per raw class id that appeared as the element class of an object-array record in pass 1.
	 */
	private final OpenBitSet objectArrayElementClassIds;

	/**
	 * New ids of every class and object written in pass 2. Pass 3 writes a reference only if both
	 * of its ids are set here.
	 */
	private OpenBitSet knownIds;

	private final HashMap<Integer, String> classNamesByIntId;

	private final HashMap<Long, String> classNamesByLongId;

	/**
	 * Array class names already present in the dump; an array class found here needs no reserved
	 * id.
	 */
	private final HashSet<String> arrayClassNames;

	private boolean sunVm;

	private boolean beaVm;

	private boolean ibmVm;

	private boolean legacyUnknownVm;

	private boolean longIds;

	/**
	 * Raw-to-new id map for int ids. It holds class and object ids together, so a raw id once
	 * mapped keeps that new id whichever map method later asks for it.
	 */
	private Int2IntMap intIdMap;

	private Long2IntMap longIdMap;

	/**
	 * Shared out-parameter of every map lookup. Each map method reads it right after the lookup,
	 * so the methods must not be interleaved.
	 */
	private final IntegerWrapper lookupResult;

	/**
	 * When set, the id map sizes are logged at INFO instead of FINER.
	 */
	private boolean runningAsOOPAnalyzer;

	/**
	 * Only fixes the temp file paths and reads the runtime mode; no file is opened until convert
	 * runs.
	 */
	public MemoryDumpRawFormatConverter(MemoryDumpMainRecord mainRecord) {
		this.recordCount = 0;
		this.primitiveArraySignatures = new HashSet<String>();
		this.objectArrayElementClassIds = new OpenBitSet();
		this.knownIds = null;
		this.classNamesByIntId = new HashMap<Integer, String>();
		this.classNamesByLongId = new HashMap<Long, String>();
		this.arrayClassNames = new HashSet<String>();
		this.sunVm = false;
		this.beaVm = false;
		this.ibmVm = false;
		this.legacyUnknownVm = false;
		this.longIds = false;
		this.intIdMap = null;
		this.longIdMap = null;
		this.lookupResult = new IntegerWrapper(0);
		this.runningAsOOPAnalyzer = false;
		this.mainRecord = mainRecord;
		// All temp files live in the dump's own directory next to the raw file. The separator char
		// and the separator string give the same path.
		this.classesTmpPath = mainRecord.getDirectory().getAbsolutePath() + File.separatorChar + CLASSES_TMP_FILE;
		this.objectsTmpPath = mainRecord.getDirectory().getAbsolutePath() + File.separator + OBJECTS_TMP_FILE;
		this.referencesTmpPath = mainRecord.getDirectory().getAbsolutePath() + File.separator + REFERENCES_TMP_FILE;
		this.destTmpPath = mainRecord.getDirectory().getAbsolutePath() + File.separator + "convertDestFile.tmp";

		this.runningAsOOPAnalyzer = OOPAnalyzerProtocol35.getIsRunningAsOOPAnalyzer();
	}

	/**
	 * Runs the three passes and returns true only when pass 3 finishes without cancellation.
	 * Cancellation at any stage returns false, and the temp files are deleted in every case. IO
	 * failures from the protocol or the files are thrown to the caller.
	 */
	public boolean convert(ProgressInfoInterface progressInfo, ProgressInfoInterface cancelInfo) throws IOException {
		long startTime = System.currentTimeMillis();

		this.pass = 1;
		AgentInfo agentInfo = this.mainRecord.getAgentInfo();
		String systemId = this.mainRecord.getSystemId();
		String serverId = this.mainRecord.getServerId();
		long timeStamp = this.mainRecord.getTimeStamp();
		Version collectorVersion = this.mainRecord.getCollectorVersion();
		Version agentVersion = this.mainRecord.getAgentVersion();

		// The raw input is expected at <dir>/<dir name>.raw; the file is replaced by the converted
		// output at the end of a successful run.
		this.rawFile = new File(this.mainRecord.getDirectory(), this.mainRecord.getDirectory().getName() + ".raw");
		RandomAccessFile input = new RandomAccessFile(this.rawFile, "r");
		FileChannel channel = input.getChannel();
		AbstractRandomAccessByteBufferManager manager = new RandomAccessReadFileBufferManager(channel, AbstractRandomAccessByteBufferManager.BufferCachingType.forward, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump));

		String vmVendor = this.mainRecord.getVmVendor();

		// Checks the lowercase vendor string in order and takes the first match. If no vendor
		// matches, a dump from an agent older than 3.0.2 is marked legacy. A newer one is treated
		// as the sunVm kind only when the agent technology is 1; otherwise all four flags stay
		// false, so pass 2 reserves no extra class ids.
		if (vmVendor.toLowerCase().contains("ibm")) {
			this.ibmVm = true;
			logger.info("IBM VM detected");
		} else if ((vmVendor.toLowerCase().contains("sun")) || vmVendor.toLowerCase().contains("fujitsu") || vmVendor.toLowerCase().contains("oracle")) {
			this.sunVm = true;
			logger.info("Sun / Fujitsu VM detected");
		} else if (vmVendor.toLowerCase().contains("hewlett-packard")) {
			this.sunVm = true;
			logger.info("Hewlett-Packard (Sun) VM detected");
		} else if (vmVendor.toLowerCase().contains("bea")) {
			this.beaVm = true;
			logger.info("Bea VM detected");
		} else if (this.mainRecord.getAgentVersion().isVersionLess(Version.version_3_0_2_release)) {
			this.legacyUnknownVm = true;
			logger.info("Detected 3.0 Memory Dump with unknown vm-vendor");
		} else {
			if (this.mainRecord.getAgentInfo().getAgentTechnology() == 1) {
				logger.warning("Unknown vm-vendor detected: '" + vmVendor + "', assuming Sun/Oracle");
				this.sunVm = true;
			}
		}

		// Long ids need all three conditions together; then raw ids arrive through the
		// writeLongId* callbacks and long class ids are stored as addresses.
		if ((this.mainRecord.getAgentInfo().getAgentTechnology() == 2) && (this.mainRecord.getCollectorVersion().isVersionGreaterOrEqual(Version.version_3_5_1_release)) && (this.mainRecord.getDecodedType() == 2)) {
			this.longIds = true;
			this.longClassIds.setValuesAreAddresses(true);
		}

		// The protocol object is reused in all passes. Only its input manager and the long-id
		// setting change between passes.
		HeapDumpCollectorProtocol heapDumpCollectorProtocol = ResourceDumpProtocolFactory.getHeapDumpCollectorProtocol(collectorVersion, agentVersion);
		heapDumpCollectorProtocol.setRequiresLongIdConversion(this.longIds, this);
		heapDumpCollectorProtocol.setIDShift(0);
		heapDumpCollectorProtocol.setInput(manager);

		// Pass 1: only count records and collect class information
		logger.fine(PASS1_MESSAGE);
		progressInfo.startProgress(105);
		progressInfo.setProgressMessage(PASS1_MESSAGE);

		boolean success = false;
		boolean pass1Completed = false;
		try {
			// Each pass must read the start event before any record event, otherwise the whole
			// conversion fails with an exception.
			if (heapDumpCollectorProtocol.readStartEvent(agentInfo, serverId, systemId, timeStamp) == null) {
				throw new IllegalStateException("Unable to read memory dump start event from temporary file");
			}

			long lastReport = -1L;
			int event = 0;
			// processEvent handles one record through the write callbacks and returns true once
			// the end is reached. The progress message is updated at most once per second, and
			// only on every 10,000th event.
			while ((!success) && (!cancelInfo.isCanceled())) {
				success = heapDumpCollectorProtocol.processEvent(agentInfo, serverId, systemId, timeStamp, this);
				event++;
				if ((event % 10000 != 0) || (System.currentTimeMillis() - lastReport <= 1000L))
					continue;
				progressInfo.setProgressMessage(PASS1_MESSAGE + ": " + NumberFormat.getInstance().format(event) + " records");
				lastReport = System.currentTimeMillis();
			}
			pass1Completed = true;
		} finally {
			// Only the buffer manager is closed on normal completion; the file channel stays open
			// because pass 2 rereads it from position 0.
			manager.close();
			// On an exception or cancel path the file is closed here. On success it stays open and
			// is released later through channel.close().
			if (!pass1Completed) {
				input.close();
			}
		}
		FileChannel rawTmpFileChannel = null;
		try {
			if (success) {
				// Emptied so that pass 3 can refill them only from the renumbered class records of
				// the merged file.
				this.classNamesById.clear();
				this.classIdsByName.clear();
				progressInfo.setProgress(5);
				logger.fine(PASS2_MESSAGE);

				// Pass 2: remap ids and write the intermediary files
				this.pass = 2;

				progressInfo.setProgressMessage(PASS2_MESSAGE);
				// Removes leftovers of an earlier run. Opening a file in "rw" mode does not
				// truncate it, so old bytes would otherwise remain after the new records.
				deleteTempFiles();
				this.nextClassId = 1;
				// Class ids occupy 1..classCount and objects start right after them. For example,
				// 40 classes give firstObjectId 41 before any ids are reserved for arrays.
				this.firstObjectId = (1 + this.classCount);

				int arrayClassCount = 0;

				// reserve ids for array classes that will be created in pass 3
				for (int index = this.objectArrayElementClassIds.nextSetBit(0); index > 0; index = this.objectArrayElementClassIds.nextSetBit(index + 1)) {
					String componentName;
					if (this.longIds)
						componentName = this.classNamesByLongId.get(Long.valueOf(index));
					else {
						componentName = this.classNamesByIntId.get(Integer.valueOf(index));
					}
					String arrayName = componentName + "[]";

					if (!this.arrayClassNames.contains(arrayName))
						arrayClassCount++;
				}
				// The number of reserved ids depends on the VM kind. With 40 classes, 3 missing
				// array classes and 5 primitive signatures, the ibm kind gives firstObjectId 44,
				// the sun and legacy kinds give 49, and all other kinds give 41.
				if (this.ibmVm) {
					this.firstObjectId += arrayClassCount;
				} else if (this.sunVm) {
					this.firstObjectId += arrayClassCount;
					this.firstObjectId += this.primitiveArraySignatures.size();
				} else if ((!this.beaVm) && (this.legacyUnknownVm)) {
					this.firstObjectId += arrayClassCount;
					this.firstObjectId += this.primitiveArraySignatures.size();
				}

				this.nextObjectId = this.firstObjectId;

				// This total sizes the id map and knownIds. It is raised to 1 so that an empty
				// dump still gets a non-zero capacity.
				int totalNumObjects = this.classCount + this.objectCount + this.objectArrayCount + this.primitiveArrayCount;

				if (totalNumObjects <= 0) {
					totalNumObjects = 1;
				}

				Level infoLevel = Level.FINER;
				if (this.runningAsOOPAnalyzer) {
					infoLevel = Level.INFO;
				}

				if (!this.longIds) {
					logger.log(infoLevel, "creating Int2Int conversion map for " + NumberFormat.getInstance().format(totalNumObjects) + " ids");
					this.intIdMap = new Int2IntMap(totalNumObjects);
				} else {
					// Integer division, so fewer than 1024 ids passes 0 arrays. For example,
					// 2,000,000 ids give 1953.
					int numArrays = totalNumObjects / 1024;
					logger.log(infoLevel, "created Long2IntMap with " + numArrays + " arrays, totalNumObjects=" + totalNumObjects);
					this.longIdMap = new Long2IntMap(numArrays, 4);
					this.longIdMap.setIncreaseFactor(4.0F);
					this.longIdMap.setKeysAreAddresses(true);
				}

				// Initial size only; every write in pass 2 grows the set with ensureCapacity when
				// a new id reaches its capacity.
				this.knownIds = new OpenBitSet(totalNumObjects + 2);

				this.stringEmitter = ((StringEmitterInterface) DumpSerializationFactory.getInstance().getCachedSerializerHandler(collectorVersion).getEmitter());

				openTempFiles();

				// The pass 1 manager is closed, so pass 2 rewinds the still-open channel and wraps
				// it in a new manager.
				channel.position(0L);
				manager = new RandomAccessReadFileBufferManager(channel, AbstractRandomAccessByteBufferManager.BufferCachingType.forward, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump));
				heapDumpCollectorProtocol.setInput(manager);

				success = false;
				if (heapDumpCollectorProtocol.readStartEvent(agentInfo, serverId, systemId, timeStamp) == null) {
					throw new IllegalStateException("Unable to read memory dump start event from temporary file");
				}
				int event = 0;
				int lastPercent = -1;
				long last = 0L;
				int newPercent;
				while ((!success) && (!cancelInfo.isCanceled())) {
					success = heapDumpCollectorProtocol.processEvent(agentInfo, serverId, systemId, timeStamp, this);
					event++;

					// Example: with 1,000,000 records, event 250,000 gives 25 percent and progress
					// 5 + 12 = 17. The record text is also refreshed every 500,000 events if more
					// than 2 seconds have passed since the last percentage change.
					newPercent = (int) ((float) event / this.recordCount * 100.0F);
					if (lastPercent != newPercent) {
						progressInfo.setProgress(5 + newPercent / 2);
						lastPercent = newPercent;
						progressInfo.setProgressMessage(PASS2_MESSAGE + ": " + NumberFormat.getInstance().format(event) + " records");
						last = System.currentTimeMillis();
					}

					if ((event % 500000 != 0) || (System.currentTimeMillis() - last <= 2000L))
						continue;
					progressInfo.setProgressMessage(PASS2_MESSAGE + ": " + NumberFormat.getInstance().format(event) + " records");
				}

				if (!cancelInfo.isCanceled()) {
					progressInfo.setProgressMessage(MERGE_MESSAGE);

					// Writes the merged file and closes the three temp channels. The raw input is
					// then no longer needed.
					File rawFormatTmpFile = mergeTempFiles(progressInfo);

					manager.close();
					channel.close();

					// Pass 3 reads ids that are already renumbered, so the mapping is cleared to
					// free its memory.
					if (this.longIds)
						this.longIdMap.clear();
					else {
						this.intIdMap.clear();
					}
					progressInfo.setProgressMessage(PASS3_MESSAGE);
					logger.fine(PASS3_MESSAGE);

					// Pass 3: read the merged file again and resolve array classes
					this.pass = 3;

					this.classIdsByName.clear();
					// The merged file holds only int ids, so the long-id callbacks are switched
					// off for pass 3.
					heapDumpCollectorProtocol.setRequiresLongIdConversion(false, null);

					RandomAccessFile rawTmpFileRAF = new RandomAccessFile(rawFormatTmpFile, "rw");
					rawTmpFileChannel = rawTmpFileRAF.getChannel();

					AbstractRandomAccessByteBufferManager rawFormatManager = new RandomAccessReadFileBufferManager(rawTmpFileChannel, AbstractRandomAccessByteBufferManager.BufferCachingType.forward, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump));
					heapDumpCollectorProtocol.setInput(rawFormatManager);

					// The merged content is now in the destination temp file, so the three temp
					// files can be recreated empty for pass 3's output.
					deleteTempFiles();
					openTempFiles();

					success = false;
					if (heapDumpCollectorProtocol.readStartEvent(agentInfo, serverId, systemId, timeStamp) == null) {
						throw new IllegalStateException("Unable to read memory dump start event from temporary file");
					}
					event = 0;

					while ((!success) && (!cancelInfo.isCanceled())) {
						success = heapDumpCollectorProtocol.processEvent(agentInfo, serverId, systemId, timeStamp, this);

						event++;

						// Same percentage formula as pass 2, shifted so that pass 3 reports from
						// 60 upward.
						newPercent = (int) ((float) event / this.recordCount * 100.0F);
						if (lastPercent != newPercent) {
							progressInfo.setProgress(60 + newPercent / 2);
							lastPercent = newPercent;
							progressInfo.setProgressMessage(PASS3_MESSAGE + ": " + NumberFormat.getInstance().format(event) + " records");
						}
					}

					// One placeholder object, with class id 3 and size 0, is reused for every
					// missing id written below.
					MemoryDumpObjectRecord smallOArrayRecord = new MemoryDumpObjectRecord();
					smallOArrayRecord.setClassID(3);
					smallOArrayRecord.setShallowSize(0L);

					// fill the gap between the highest class id and the first object id
					if ((this.highestClassId + 1 < this.firstObjectId)) {
						event = 0;
						int minimumPossibleClassID = Math.max(this.highestClassId + 1, 1);
						logger.warning("incorrect lowest-objectID, filling id's from highest class (" + minimumPossibleClassID + ") to lowest objectId (" + this.firstObjectId + ") with dummy-records");
						for (int id = minimumPossibleClassID; id < this.firstObjectId; id++) {
							smallOArrayRecord.setObjectID(id);

							writeObjectTo(smallOArrayRecord, this.objectsBuffer);
							event++;
						}

						logger.warning("emitted " + event + " dummy record(s) due to JVMPI compatibility");
					}

					// fill holes in the object id range
					event = 0;
					// Every id in the object range that no record used gets a placeholder. The
					// highest id is excluded because it was written by definition. When no object
					// was written, lowest stays above highest and the loop does nothing.
					for (int id = this.lowestObjectId; id < this.highestObjectId; id++)
						if (!this.writtenObjectIds.fastGet(id)) {
							smallOArrayRecord.setObjectID(id);

							writeObjectTo(smallOArrayRecord, this.objectsBuffer);
							event++;
						}
					if (event > 0) {
						logger.warning("found " + event + " missing object records, " + "emitted dummy record(s) to ensure record consistency");
					}

					if (!cancelInfo.isCanceled()) {
						progressInfo.setProgressMessage(MERGE_MESSAGE);

						rawFormatTmpFile = mergeTempFiles(progressInfo);

						rawFormatManager.close();
						rawTmpFileChannel.close();

						manager.close();
						channel.close();
						// The raw file is deleted before the merged file is renamed onto its path.
						// A failure at either step is only logged.
						if (!this.rawFile.delete()) {
							logger.severe("error deleting file: " + this.rawFile.getAbsolutePath());
						}
						if (!rawFormatTmpFile.renameTo(this.rawFile)) {
							logger.severe("error renaming file: " + rawFormatTmpFile.getAbsolutePath());
						}
					}
					// The counts come from the id ranges, which include the placeholders; arrays
					// now count as objects, so their counts are zero. Example: class ids 1..48
					// give a class count of 48.
					MemoryDumpMainStatisticsInfo mainStats = this.mainRecord.getStatisticsInfo();
					mainStats.classRecordCount = (this.highestClassId - this.lowestClassId + 1);
					mainStats.objectRecordCount = (this.highestObjectId - this.lowestObjectId + 1);
					mainStats.objectArrayRecordCount = 0L;
					mainStats.primitiveArrayRecordCount = 0L;
					mainStats.lowestObjectID = -1L;
					mainStats.highestObjectID = -1L;

					if (cancelInfo.isCanceled()) {
						logger.info("Canceled converting of raw-memdump file: " + this.rawFile.getAbsolutePath());
						return false;
					}
					logger.info("Finished converting raw-memdump in " + NumberFormat.getInstance().format(System.currentTimeMillis() - startTime) + " ms.");
					return true;
				}

				// Reached when pass 2 was canceled before any merge.
				logger.info("Canceled converting of raw-memdump file: " + this.rawFile.getAbsolutePath());
				return false;
			}

			// Pass 1 ended without reaching the end of the dump.
			if (cancelInfo.isCanceled()) {
				logger.info("Canceled converting of raw-memdump file: " + this.rawFile.getAbsolutePath());
				return false;
			}

			logger.warning("Unknown error while conversion of raw-memdump: " + this.rawFile.getAbsolutePath());
			return false;
		} finally {
			// Runs on every exit. Channels that an earlier step already closed are closed again,
			// and the three temp files are always removed; the merged destination file is renamed
			// on success and is not deleted here.
			if (this.classesChannel != null) {
				this.classesChannel.close();
			}
			if (this.objectsChannel != null) {
				this.objectsChannel.close();
			}
			if (this.referencesChannel != null) {
				this.referencesChannel.close();
			}
			manager.close();
			if ((channel != null) && (channel.isOpen())) {
				channel.close();
			}
			if (this.destChannel != null)
				this.destChannel.close();
			if (rawTmpFileChannel != null) {
				rawTmpFileChannel.close();
			}
			deleteTempFiles();
		}
	}

	/**
	 * Must run before any pass 2 or pass 3 write, because the callbacks write into these buffers.
	 * Each buffer holds 2 MiB; its listener flips a full buffer and writes it to the channel
	 * currently stored in the field.
	 */
	private void openTempFiles() throws IOException {
		this.classesChannel = new RandomAccessFile(new File(this.classesTmpPath), "rw").getChannel();
		this.objectsChannel = new RandomAccessFile(new File(this.objectsTmpPath), "rw").getChannel();
		this.referencesChannel = new RandomAccessFile(new File(this.referencesTmpPath), "rw").getChannel();

		this.classesBuffer = new NotifyingBufferManager(2097152, true);
		this.classesBuffer.addFullBufferListener(new FullBufferListener() {
			public void onFullBuffer(ByteBuffer byteBuffer) throws IOException {
				byteBuffer.flip();
				MemoryDumpRawFormatConverter.this.classesChannel.write(byteBuffer);
			}
		});
		this.objectsBuffer = new NotifyingBufferManager(2097152, true);
		this.objectsBuffer.addFullBufferListener(new FullBufferListener() {
			public void onFullBuffer(ByteBuffer byteBuffer) throws IOException {
				byteBuffer.flip();
				MemoryDumpRawFormatConverter.this.objectsChannel.write(byteBuffer);
			}
		});
		this.referencesBuffer = new NotifyingBufferManager(2097152, true);
		this.referencesBuffer.addFullBufferListener(new FullBufferListener() {
			public void onFullBuffer(ByteBuffer byteBuffer) throws IOException {
				byteBuffer.flip();
				MemoryDumpRawFormatConverter.this.referencesChannel.write(byteBuffer);
			}
		});
	}

	/**
	 * Flushes the three buffers and writes the output file: two header bytes (1 and the decoded
	 * type), then the classes, objects and references files in that order, then a single byte 2.
	 * Classes must come first so that pass 3 knows every class name before it resolves array
	 * records. All channels are closed afterwards, so openTempFiles is needed before more writes.
	 */
	private File mergeTempFiles(ProgressInfoInterface progressInfo) throws IOException {
		this.classesBuffer.flush();
		this.objectsBuffer.flush();
		this.referencesBuffer.flush();

		File tmpFile = new File(this.destTmpPath);
		this.destChannel = new RandomAccessFile(tmpFile, "rw").getChannel();

		// The buffer has room for 8 bytes, but flip limits each write to the bytes actually put: 2
		// for the header, 1 for the trailer.
		ByteBuffer mtc = ByteBuffer.allocate(8);
		mtc.put((byte) 1);
		mtc.put(this.mainRecord.getDecodedType());
		mtc.flip();
		this.destChannel.write(mtc);

		appendChannel(this.destChannel, this.classesChannel, progressInfo, 1, 3);
		appendChannel(this.destChannel, this.objectsChannel, progressInfo, 2, 3);
		appendChannel(this.destChannel, this.referencesChannel, progressInfo, 3, 3);

		mtc.clear();

		mtc.put((byte) 2);
		mtc.flip();
		this.destChannel.write(mtc);

		this.classesChannel.close();
		this.objectsChannel.close();
		this.referencesChannel.close();
		this.destChannel.close();

		return tmpFile;
	}

	private void deleteTempFiles() {
		File classesTmpFile = new File(this.classesTmpPath);
		if ((classesTmpFile.exists()) && (!classesTmpFile.delete())) {
			logger.warning("error deleting file: " + classesTmpFile.getAbsolutePath());
		}
		File objectsTmpFile = new File(this.objectsTmpPath);
		if ((objectsTmpFile.exists()) && (!objectsTmpFile.delete())) {
			logger.warning("error deleting file: " + objectsTmpFile.getAbsolutePath());
		}
		File referencesTmpFile = new File(this.referencesTmpPath);
		if ((referencesTmpFile.exists()) && (!referencesTmpFile.delete()))
			logger.warning("error deleting file: " + referencesTmpFile.getAbsolutePath());
	}

	/**
	 * Copies the whole source from position 0 in chunks of up to 5 MiB. Absolute reads leave the
	 * channel position alone, so sources that were just written need no rewind. Example: a 12 MiB
	 * file is copied as 5, 5 and 2 MiB. A short read or a partial write throws, and the
	 * destination is forced to disk at the end.
	 */
	private void appendChannel(FileChannel dstFileChannel, FileChannel srcFileChannel, ProgressInfoInterface progressInfo, int currPass, int maxPass) throws IOException {
		long srcFileSize = srcFileChannel.size();
		long readBytes = 0L;
		ByteBuffer buffer = ByteBuffer.allocate(5242880);
		while (readBytes < srcFileSize) {
			int readCount;
			if (srcFileSize - readBytes > 5242880L)
				readCount = 5242880;
			else {
				readCount = (int) (srcFileSize - readBytes);
			}
			readCount = srcFileChannel.read(buffer, readBytes);
			if (readCount <= 0) {
				throw new IOException("reached end of input while concatinating files, position=" + srcFileChannel.position() + ", size=" + srcFileChannel.size());
			}

			buffer.flip();
			int writtenBytes = ChannelUtils.writeFully(dstFileChannel, buffer);
			if (readCount != writtenBytes) {
				throw new IOException("error while concatinating files, number of readBytes != number of writtenBytes while copy: " + readCount + " vs " + writtenBytes);
			}

			buffer.clear();
			readBytes += writtenBytes;
			progressInfo.setProgressMessage(MERGE_MESSAGE + "(" + currPass + "/" + maxPass + ")" + ": " + NumberFormat.getInstance().format(readBytes / 1024L) + " KB merged");
		}

		dstFileChannel.force(true);
	}

	private boolean tryGetIntMapping(int key, IntegerWrapper res) {
		return this.intIdMap.get(key, res);
	}

	private void putIntMapping(int key, int value) {
		this.intIdMap.put(key, value);
	}

	private boolean tryGetLongMapping(long key, IntegerWrapper res) {
		return this.longIdMap.get(key, res);
	}

	private void putLongMapping(long key, int value) {
		this.longIdMap.put(key, value);
	}

	/**
	 * An unseen raw id gets the next object id, and a seen one returns its stored id. Example: raw
	 * ids 900, 17, 900 with nextObjectId 49 give 49, 50, 49.
	 */
	private int mapObjectId(int id) {
		if (!tryGetIntMapping(id, this.lookupResult)) {
			int mapped = this.nextObjectId++;
			putIntMapping(id, mapped);
			return mapped;
		}
		return this.lookupResult.getValue();
	}

	/**
	 * Same as mapObjectId but takes a new number from the class counter, which starts at 1 in pass
	 * 2.
	 */
	private int mapClassId(int id) {
		if (!tryGetIntMapping(id, this.lookupResult)) {
			int mapped = this.nextClassId++;
			putIntMapping(id, mapped);
			return mapped;
		}
		return this.lookupResult.getValue();
	}

	/**
	 * Long-id version of mapObjectId, using the long map and the same object counter.
	 */
	private int mapLongObjectId(long id) {
		if (!tryGetLongMapping(id, this.lookupResult)) {
			int mapped = this.nextObjectId++;
			putLongMapping(id, mapped);
			return mapped;
		}
		return this.lookupResult.getValue();
	}

	/**
	 * Long-id version of mapClassId, using the long map and the same class counter.
	 */
	private int mapLongClassId(long id) {
		if (!tryGetLongMapping(id, this.lookupResult)) {
			int mapped = this.nextClassId++;
			putLongMapping(id, mapped);
			return mapped;
		}
		return this.lookupResult.getValue();
	}

	@Override
	public MemoryDumpWeakRefRecord getWeakRefRecordBuffer() {
		return this.weakRefRecordBuffer;
	}

	@Override
	public MemoryDumpClassRecord getClassRecordBuffer() {
		return this.classRecordBuffer;
	}

	@Override
	public MemoryDumpClassFieldRecord getClassFieldRecordBuffer() {
		return this.classFieldRecordBuffer;
	}

	@Override
	public MemoryDumpObjectRecord getObjectRecordBuffer() {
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
	public MemoryDumpFieldValueRecord getPrimitiveValueRecordBuffer() {
		return this.fieldValueRecordBuffer;
	}

	@Override
	public boolean writeClassRecord(MemoryDumpClassRecord classRecord) throws IOException {
		if (this.pass == 1) {
			this.classCount += 1;
			this.recordCount += 1;

			this.classNamesByIntId.put(Integer.valueOf(classRecord.getClassID()), classRecord.getClassName());

			this.classIds.add(classRecord.getClassID());
			if (classRecord.getClassName().endsWith("[]")) {
				this.arrayClassNames.add(classRecord.getClassName());
			}
			return true;
		}
		if (this.pass == 2) {
			int oldClassID = classRecord.getClassID();
			int newClassID = mapClassId(oldClassID);
			classRecord.setClassID(newClassID);

			// knownIds grows on demand because a new id can exceed the initial size.
			if (this.knownIds.capacity() <= newClassID) {
				this.knownIds.ensureCapacity(newClassID + 1);
			}
			this.knownIds.fastSet(newClassID);

			writeClassRecordTo(classRecord, this.classesBuffer);
		} else {
			String className = classRecord.getClassName();
			this.classIdsByName.put(className, Integer.valueOf(classRecord.getClassID()));
			this.classNamesById.put(Integer.valueOf(classRecord.getClassID()), className);
			try {
				writeClassRecordTo(classRecord, this.classesBuffer);
			} catch (IOException e) {
				logger.log(Level.WARNING, "exception while converting raw memdump", e);
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean writeLongIdClassRecord(long classID, boolean isInterface, int classloaderID, String className) throws IOException {
		if (this.pass == 1) {
			this.classCount += 1;
			this.recordCount += 1;

			this.classNamesByLongId.put(Long.valueOf(classID), className);

			this.longClassIds.add(classID);
			if (className.endsWith("[]")) {
				this.arrayClassNames.add(className);
			}
			return true;
		}
		if (this.pass == 2) {
			MemoryDumpClassRecord classRecord = getClassRecordBuffer();
			classRecord.setIsInterface(isInterface);
			classRecord.setClassloaderID(classloaderID);
			classRecord.setClassName(className);

			int newClassID = mapLongClassId(classID);
			classRecord.setClassID(newClassID);

			if (this.knownIds.capacity() <= newClassID) {
				this.knownIds.ensureCapacity(newClassID + 1);
			}
			this.knownIds.fastSet(newClassID);

			writeClassRecordTo(classRecord, this.classesBuffer);
			return true;
		}
		assert (false) : "writeLongIDClassRecord must not be called after Pass 2";
		return true;
	}

	@Override
	public boolean writeClassFieldRecord(MemoryDumpClassFieldRecord classFieldRecord) throws IOException {
		if (this.pass == 1)
			return true;
		if (this.pass == 2) {
			int oldClassID = classFieldRecord.getClassId();
			int newClassID = mapClassId(oldClassID);
			classFieldRecord.setClassId(newClassID);

			if (this.knownIds.capacity() <= newClassID) {
				this.knownIds.ensureCapacity(newClassID + 1);
			}
			this.knownIds.fastSet(newClassID);
		}
		writeClassFieldTo(classFieldRecord.getClassId(), classFieldRecord.getFieldIdx(), classFieldRecord.getFieldName(), classFieldRecord.getFieldSignature(), classFieldRecord.getGenericSignature(), classFieldRecord.getFieldModifier());

		return true;
	}

	@Override
	public boolean writeLongIdClassFieldRecord(long classID, int fieldIdx, String fieldName, String fieldSignature, String genericSignature, int fieldModifier) throws IOException {
		if (this.pass == 1) {
			return true;
		}
		if (this.pass == 2) {
			int newClassID = mapLongClassId(classID);

			if (this.knownIds.capacity() <= newClassID) {
				this.knownIds.ensureCapacity(newClassID + 1);
			}
			this.knownIds.fastSet(newClassID);

			writeClassFieldTo(newClassID, fieldIdx, fieldName, fieldSignature, genericSignature, fieldModifier);
			return true;
		}
		assert (false) : "writeLongIdClassFieldRecord must not be called after Pass 2";
		return true;
	}

	/**
	 * A field record goes to the classes file as a tag byte, class id, field index, three strings
	 * and the modifier int.
	 */
	private void writeClassFieldTo(int classID, int fieldIdx, String fieldName, String fieldSignature, String genericSignature, int fieldModifier) throws IOException {
		this.classesBuffer.writeByte((byte) 32);
		this.classesBuffer.writeInt(classID);
		this.classesBuffer.writeInt(fieldIdx);
		this.stringEmitter.emitString(this.classesBuffer, fieldName);
		this.stringEmitter.emitString(this.classesBuffer, fieldSignature);
		this.stringEmitter.emitString(this.classesBuffer, genericSignature);
		this.classesBuffer.writeInt(fieldModifier);
	}

	/**
	 * In pass 3 it first widens the class id range. The layout then depends on the decoded type:
	 * type 2 writes tag, id, an isInterface flag and a classloader id (each only for new enough
	 * collector versions) and the name; type 1 writes tag, name, size and instance count; any
	 * other type is only logged and writes nothing.
	 */
	private void writeClassRecordTo(MemoryDumpClassRecord classRecord, NotifyingBufferManager buffer) throws IOException {
		if (this.pass == 3) {
			if (classRecord.getClassID() < this.lowestClassId)
				this.lowestClassId = classRecord.getClassID();
			if (classRecord.getClassID() > this.highestClassId) {
				this.highestClassId = classRecord.getClassID();
			}
		}

		byte type = this.mainRecord.getDecodedType();
		if (type == 2) {
			buffer.writeByte((byte) 9);
			buffer.writeInt(classRecord.getClassID());
			if (this.mainRecord.getCollectorVersion().isVersionGreaterOrEqual(HeapDumpCollectorProtocol30.versionWithIsInterfaceForClasses)) {
				buffer.writeBoolean(classRecord.isInterface());
			}
			if (this.mainRecord.getCollectorVersion().isVersionGreaterOrEqual(Version.version_3_5_0_release)) {
				buffer.writeInt(classRecord.getClassloaderID());
			}

			this.stringEmitter.emitString(this.classesBuffer, classRecord.getClassName());
		}
		else if (type == 1) {
			buffer.writeByte((byte) 14);
			this.stringEmitter.emitString(this.classesBuffer, classRecord.getClassName());
			buffer.writeLong(classRecord.getSize());
			buffer.writeInt(classRecord.getInstanceCount());
		} else {
			logger.severe("unknown or selective dump-type while converting raw memdump: type: " + type);
		}
	}

	@Override
	public boolean writeObjectRecord(MemoryDumpObjectRecord objRecord) throws IOException {
		if (this.pass == 1) {
			this.objectCount += 1;
			this.recordCount += 1;
			return true;
		}
		if (this.pass == 2) {
			remapObjectIds(objRecord);

			int mappedId = objRecord.getObjectID();
			if (this.knownIds.capacity() <= mappedId) {
				this.knownIds.ensureCapacity(mappedId + 1);
			}
			this.knownIds.fastSet(mappedId);

			if (mappedId > this.highestMappedObjectId) {
				this.highestMappedObjectId = mappedId;
			}
		}
		writeObjectTo(objRecord, this.objectsBuffer);
		return true;
	}

	@Override
	public boolean writeLongIdObjectRecord(long classID, long objectID, int shallowSize) throws IOException {
		if (this.pass == 1) {
			this.objectCount += 1;
			this.recordCount += 1;
			return true;
		}
		if (this.pass == 2) {
			MemoryDumpObjectRecord obj = getObjectRecordBuffer();
			int mappedObjectID = mapLongObjectId(objectID);
			obj.setClassID(mapLongClassId(classID));
			obj.setObjectID(mappedObjectID);
			obj.setShallowSize(shallowSize);

			if (this.knownIds.capacity() <= mappedObjectID) {
				this.knownIds.ensureCapacity(mappedObjectID + 1);
			}
			this.knownIds.fastSet(mappedObjectID);

			if (mappedObjectID > this.highestMappedObjectId) {
				this.highestMappedObjectId = mappedObjectID;
			}
			writeObjectTo(obj, this.objectsBuffer);
			return true;
		}
		assert (false) : "writeLongIdObjectRecord must not be called after Pass 2";
		return true;
	}

	/**
	 * In pass 3 it records the id range and the written ids that the hole filling needs. Only
	 * decoded type 2 has an object layout: tag, class id, object id and the shallow size cast to
	 * int. Any other type throws an IOException.
	 */
	private void writeObjectTo(MemoryDumpObjectRecord objRecord, NotifyingBufferManager buffer) throws IOException {
		if (this.pass == 3) {
			if (objRecord.getObjectID() < this.lowestObjectId)
				this.lowestObjectId = objRecord.getObjectID();
			if (objRecord.getObjectID() > this.highestObjectId) {
				this.highestObjectId = objRecord.getObjectID();
			}
			if (this.writtenObjectIds == null) {
				this.writtenObjectIds = new OpenBitSet(this.highestMappedObjectId + 1);
			} else {
				this.writtenObjectIds.ensureCapacity(objRecord.getObjectID() + 1);
			}
			this.writtenObjectIds.fastSet(objRecord.getObjectID());
		}
		byte type = this.mainRecord.getDecodedType();
		if (type == 2) {
			buffer.writeByte((byte) 10);
			buffer.writeInt(objRecord.getClassID());
			buffer.writeInt(objRecord.getObjectID());
			buffer.writeInt((int) objRecord.getShallowSize());
		} else {
			throw new IOException("Selective, simple or unknown dump-type while converting raw memdump:" + type);
		}
	}

	/**
	 * An unseen object id takes the next object id, and an unseen class id takes the next class
	 * id, from the shared map.
	 */
	private void remapObjectIds(MemoryDumpObjectRecord objRecord) {
		int oldObjectID = objRecord.getObjectID();
		int oldClassID = objRecord.getClassID();

		objRecord.setObjectID(mapObjectId(oldObjectID));
		objRecord.setClassID(mapClassId(oldClassID));
	}

	@Override
	public boolean writeObjectArrayRecord(MemoryDumpObjectRecord objRecord) throws IOException {
		if (this.pass == 1) {
			this.recordCount += 1;
			this.objectArrayCount += 1;

			int classID = objRecord.getClassID();
			this.objectArrayElementClassIds.set(classID);
			return true;
		}
		if (this.pass == 2) {
			int mappedID = mapObjectId(objRecord.getObjectID());

			objRecord.setObjectID(mappedID);
			if (this.knownIds.capacity() <= mappedID) {
				this.knownIds.ensureCapacity(mappedID + 1);
			}
			this.knownIds.fastSet(mappedID);

			objRecord.setClassID(mapClassId(objRecord.getClassID()));

			this.objectsBuffer.writeByte((byte) 12);
			this.objectsBuffer.writeInt(objRecord.getClassID());
			this.objectsBuffer.writeInt(objRecord.getObjectID());
			this.objectsBuffer.writeInt((int) objRecord.getShallowSize());
			return true;
		}
		int elementClassID = objRecord.getClassID();

		// For the bea kind no array class ids were reserved, so the array stays an object of its
		// element class.
		if (this.beaVm) {
			writeObjectRecord(objRecord);
			return true;
		}

		// The element class must already have appeared among the class records of the merged file;
		// otherwise the record is dropped and false is returned.
		String elementName = this.classNamesById.get(Integer.valueOf(elementClassID));
		if (elementName == null) {
			logger.severe("error while converting raw MemoryDump : elementClass " + elementClassID + " of ObjectArray unknown");
			return false;
		}

		int arrayClassID = -1;

		String className = elementName + "[]";
		Integer idx = this.classIdsByName.get(className);
		// A missing array class takes the next id after all classes counted in pass 1, which is
		// one of the ids reserved in pass 2. Example: with classCount 40 the first "Foo[]" gets
		// 41. writeClassRecord also stores it by name, so later arrays of Foo reuse it.
		if (idx == null) {
			MemoryDumpClassRecord arrayClass = new MemoryDumpClassRecord();
			arrayClassID = ++this.classCount;
			arrayClass.setClassID(arrayClassID);
			arrayClass.setClassName(className);
			writeClassRecord(arrayClass);
		} else {
			arrayClassID = idx.intValue();
		}
		objRecord.setClassID(arrayClassID);
		writeObjectRecord(objRecord);
		return true;
	}

	@Override
	public boolean writePrimitiveArrayRecord(MemoryDumpPrimitiveArrayRecord primitiveArrayRecord) throws IOException {
		if (this.pass == 1) {
			this.recordCount += 1;
			this.primitiveArrayCount += 1;

			this.primitiveArraySignatures.add(primitiveArrayRecord.getSignature());
			return true;
		}
		if (this.pass == 2) {
			int mappedObjectID = mapObjectId(primitiveArrayRecord.getObjectID());

			if (this.knownIds.capacity() <= mappedObjectID) {
				this.knownIds.ensureCapacity(mappedObjectID + 1);
			}
			this.knownIds.fastSet(mappedObjectID);

			writePrimitiveArrayTo(mappedObjectID, (int) primitiveArrayRecord.getShallowSize(), primitiveArrayRecord.getSignature());
			return true;
		}
		Integer classIdL = this.classIdsByName.get(primitiveArrayRecord.getSignature());
		int classId;
		if (classIdL == null) {
			classIdL = Integer.valueOf(classId = ++this.classCount);
			// resetValues clears fields left over from the previous record in the shared buffers
			// before only some of them are set.
			this.classRecordBuffer.resetValues();
			this.classRecordBuffer.setClassID(classId);
			this.classRecordBuffer.setClassName(primitiveArrayRecord.getSignature());
			writeClassRecord(this.classRecordBuffer);
		} else {
			classId = classIdL.intValue();
		}
		this.objectRecordBuffer.resetValues();
		this.objectRecordBuffer.setObjectID(primitiveArrayRecord.getObjectID());
		this.objectRecordBuffer.setClassID(classId);
		this.objectRecordBuffer.setShallowSize(primitiveArrayRecord.getShallowSize());
		writeObjectRecord(this.objectRecordBuffer);
		return true;
	}

	@Override
	public boolean writeLongIdPrimitiveArray(long objectID, String signature, int size) throws IOException {
		if (this.pass == 1) {
			this.recordCount += 1;
			this.primitiveArrayCount += 1;

			this.primitiveArraySignatures.add(signature);
			return true;
		}
		if (this.pass == 2) {
			int mappedObjectID = mapLongObjectId(objectID);

			if (this.knownIds.capacity() <= mappedObjectID) {
				this.knownIds.ensureCapacity(mappedObjectID + 1);
			}
			this.knownIds.fastSet(mappedObjectID);

			writePrimitiveArrayTo(mappedObjectID, size, signature);
			return true;
		}
		assert (false) : "writeLongIdPrimitiveArray must not be called after Pass 2";
		return true;
	}

	/**
	 * Layout: tag byte, object id, shallow size, then the signature string, written to the objects
	 * file.
	 */
	private void writePrimitiveArrayTo(int objectID, int shallowSize, String signature) throws IOException {
		this.objectsBuffer.writeByte((byte) 13);
		this.objectsBuffer.writeInt(objectID);
		this.objectsBuffer.writeInt(shallowSize);
		this.stringEmitter.emitString(this.objectsBuffer, signature);
	}

	@Override
	public boolean writeWeakRefRecord(MemoryDumpWeakRefRecord weakRefRecord) {
		assert (false);
		return false;
	}

	@Override
	public boolean writeReferrerRecord(MemoryDumpReferrerRecord referrerRecord) throws IOException {
		if (this.pass == 1) {
			this.recordCount += 1;
			return true;
		}
		if (this.pass == 2) {
			int newObjID = referrerRecord.getObjectID();
			if (this.classIds.contains(newObjID))
				newObjID = mapClassId(newObjID);
			else {
				newObjID = mapObjectId(newObjID);
			}
			int newReferrerID = referrerRecord.getReferrerID();
			if (this.classIds.contains(newReferrerID))
				newReferrerID = mapClassId(newReferrerID);
			else {
				newReferrerID = mapObjectId(newReferrerID);
			}
			referrerRecord.setObjectID(newObjID);
			referrerRecord.setReferrerID(newReferrerID);

			writeReferrerTo(referrerRecord.getKind(), referrerRecord.getObjectID(), referrerRecord.getReferrerID(), referrerRecord.getReferrerFieldIdx());
			return true;
		}

		boolean objectIsPresent = (referrerRecord.getObjectID() < this.knownIds.capacity()) && this.knownIds.fastGet(referrerRecord.getObjectID());
		boolean referrerIsPresent = (referrerRecord.getReferrerID() < this.knownIds.capacity()) && this.knownIds.fastGet(referrerRecord.getReferrerID());

		if ((objectIsPresent) && (referrerIsPresent)) {
			writeReferrerTo(referrerRecord.getKind(), referrerRecord.getObjectID(), referrerRecord.getReferrerID(), referrerRecord.getReferrerFieldIdx());
		} else {
			if (!objectIsPresent) {
				logger.warning("skipping reference to not reported object/class with id=" + referrerRecord.getObjectID());
			}
			if (!referrerIsPresent) {
				logger.warning("skipping reference from not reported object/class with id=" + referrerRecord.getReferrerID());
			}
		}
		return true;
	}

	@Override
	public boolean writeLongIdReferrer(byte referrerKind, long objectID, long referrerID, short fieldIdx) throws IOException {
		if (this.pass == 1) {
			this.recordCount += 1;
			return true;
		}
		if (this.pass == 2) {
			int mappedObjectID;
			if (this.longClassIds.contains(objectID))
				mappedObjectID = mapLongClassId(objectID);
			else {
				mappedObjectID = mapLongObjectId(objectID);
			}
			int mappedReferrerID;
			if (this.longClassIds.contains(referrerID))
				mappedReferrerID = mapLongClassId(referrerID);
			else {
				mappedReferrerID = mapLongObjectId(referrerID);
			}
			writeReferrerTo(referrerKind, mappedObjectID, mappedReferrerID, fieldIdx);
			return true;
		}

		assert (false) : "writeLongIdReferrer must not be called after Pass 2";
		return true;
	}

	/**
	 * The kind byte and the field index are written only for collector versions from 3.5.0 on,
	 * matching the class record layout gates.
	 */
	private void writeReferrerTo(byte kind, int objectID, int referrerID, short fieldIdx) throws IOException {
		this.referencesBuffer.writeByte((byte) 11);
		if (this.mainRecord.getCollectorVersion().isVersionGreaterOrEqual(Version.version_3_5_0_release)) {
			this.referencesBuffer.writeByte(kind);
		}
		this.referencesBuffer.writeInt(objectID);
		this.referencesBuffer.writeInt(referrerID);
		if (this.mainRecord.getCollectorVersion().isVersionGreaterOrEqual(Version.version_3_5_0_release))
			this.referencesBuffer.writeShort(fieldIdx);
	}

	@Override
	public boolean writeStringValue(int objectID, String content) {
		if (this.pass == 1) {
			return true;
		}
		if (this.pass == 2) {
			objectID = mapObjectId(objectID);
		}
		try {
			writeStringValueTo(objectID, content);
			return true;
		} catch (IOException e) {
			logger.log(Level.WARNING, "exception while converting raw memdump", e);
		}
		return false;
	}

	@Override
	public boolean writeLongIdStringValue(long objectID, String content) throws IOException {
		if (this.pass == 1) {
			return true;
		}
		if (this.pass == 2) {
			int mappedObjectID = mapLongObjectId(objectID);
			writeStringValueTo(mappedObjectID, content);
			return true;
		}

		assert (false) : "writeLongIdStringValue must not be called after Pass 2";
		return true;
	}

	private void writeStringValueTo(int objectID, String content) throws IOException {
		this.classesBuffer.writeByte((byte) 33);
		this.classesBuffer.writeInt(objectID);
		this.stringEmitter.emitString(this.classesBuffer, content);
	}

	@Override
	public boolean writePrimitiveValue(MemoryDumpFieldValueRecord fieldValue) throws IOException {
		if (this.pass == 1) {
			return true;
		}
		if (this.pass == 2)
			fieldValue.setObjId(mapObjectId(fieldValue.getObjId()));
		writePrimitiveFieldValueTo(fieldValue.getRefKind(), fieldValue.getObjId(), (short) fieldValue.getFieldIdx(), fieldValue.getType(), fieldValue.getValue());

		return true;
	}

	@Override
	public boolean writeLongIdPrimitiveFieldValue(byte refKind, long objectID, short fieldOrArrayIdx, byte valueType, Object value) throws IOException {
		if (this.pass == 1) {
			return true;
		}
		if (this.pass == 2) {
			int mappedObjectID = mapLongObjectId(objectID);
			writePrimitiveFieldValueTo(refKind, mappedObjectID, fieldOrArrayIdx, valueType, value);
			return true;
		}

		assert (false) : "writeLongIdPrimitiveFieldValue must not be called after Pass 2";
		return true;
	}

	/**
	 * Layout: tag, reference kind, object id, short index, value type byte, then the value whose
	 * width follows the type.
	 */
	private void writePrimitiveFieldValueTo(byte refKind, int objectID, short fieldOrArrayIdx, byte valueType, Object value) throws IOException {
		this.classesBuffer.writeByte((byte) 34);
		this.classesBuffer.writeByte(refKind);
		this.classesBuffer.writeInt(objectID);
		this.classesBuffer.writeShort(fieldOrArrayIdx);
		this.classesBuffer.writeByte(valueType);
		writeValueTo(valueType, value);
	}

	/**
	 * The boxed value must match the type code; for example, 5 expects an Integer and writes 4
	 * bytes. For an unknown type only a warning is logged and no value bytes follow.
	 */
	private void writeValueTo(int valueType, Object value) throws IOException {
		switch (valueType) {
		case 1:
			this.classesBuffer.writeBoolean(((Boolean) value).booleanValue());
			break;
		case 8:
			this.classesBuffer.writeDouble(((Double) value).doubleValue());
			break;
		case 7:
			this.classesBuffer.writeFloat(((Float) value).floatValue());
			break;
		case 6:
			this.classesBuffer.writeLong(((Long) value).longValue());
			break;
		case 5:
			this.classesBuffer.writeInt(((Integer) value).intValue());
			break;
		case 4:
			this.classesBuffer.writeShort(((Short) value).shortValue());
			break;
		case 2:
			this.classesBuffer.writeByte(((Byte) value).byteValue());
			break;
		case 3:
			this.classesBuffer.writeChar(((Character) value).charValue());
			break;
		default:
			logger.warning("invalid valueType while reading primitive value, protocol error: " + valueType);
		}
	}

	@Override
	public boolean writeHeapRootReference(MemoryDumpReferrerRecord heapRoot) throws IOException {
		if (this.pass == 1) {
			this.recordCount += 1;
			return true;
		}
		if (this.pass == 2) {
			int objID = heapRoot.getObjectID();
			if (this.classIds.contains(objID))
				objID = mapClassId(objID);
			else {
				objID = mapObjectId(objID);
			}
			heapRoot.setObjectID(objID);
		}
		writeHeapRootTo(heapRoot.getKind(), heapRoot.getObjectID());
		return true;
	}

	@Override
	public boolean writeLongHeapRootReference(byte kind, long objectID) throws IOException {
		if (this.pass == 1) {
			this.recordCount += 1;
			return true;
		}
		if (this.pass == 2) {
			int mappedObjID;
			if (this.longClassIds.contains(objectID))
				mappedObjID = mapLongClassId(objectID);
			else {
				mappedObjID = mapLongObjectId(objectID);
			}

			writeHeapRootTo(kind, mappedObjID);
			return true;
		}

		assert (false) : "writeLongHeapRootReference must not be called after Pass 2";
		return true;
	}

	/**
	 * A heap root is a tag byte, the root kind and one id, written to the references file.
	 */
	private void writeHeapRootTo(byte kind, int objectID) throws IOException {
		this.referencesBuffer.writeByte((byte) 35);
		this.referencesBuffer.writeByte(kind);
		this.referencesBuffer.writeInt(objectID);
	}

	@Override
	public boolean writeStackRootReference(MemoryDumpReferrerRecord stackRoot) {
		if (this.pass == 1) {
			this.recordCount += 1;
			return true;
		}
		if (this.pass == 2) {
			int objID = stackRoot.getObjectID();
			if (this.classIds.contains(objID))
				objID = mapClassId(objID);
			else {
				objID = mapObjectId(objID);
			}
			int referrerID = stackRoot.getReferrerID();
			if (this.classIds.contains(referrerID))
				referrerID = mapClassId(referrerID);
			else {
				referrerID = mapObjectId(referrerID);
			}
			stackRoot.setObjectID(objID);
			stackRoot.setReferrerID(referrerID);
		}
		try {
			writeStackRootTo(stackRoot.getKind(), stackRoot.getObjectID(), stackRoot.getReferrerID());
			return true;
		} catch (IOException e) {
			logger.log(Level.WARNING, "exception while converting raw-memdump", e);
		}
		return false;
	}

	@Override
	public boolean writeLongIdStackRootReference(byte kind, long objectID, long referrerID) throws IOException {
		if (this.pass == 1) {
			this.recordCount += 1;
			return true;
		}
		if (this.pass == 2) {
			int mappedObjectID;
			if (this.longClassIds.contains(objectID))
				mappedObjectID = mapLongClassId(objectID);
			else {
				mappedObjectID = mapLongObjectId(objectID);
			}
			int mappedReferrerID;
			if (this.longClassIds.contains(referrerID))
				mappedReferrerID = mapLongClassId(referrerID);
			else {
				mappedReferrerID = mapLongObjectId(referrerID);
			}
			writeStackRootTo(kind, mappedObjectID, mappedReferrerID);
			return true;
		}

		assert (false) : "writeLongIdStackRootReference must not be called after Pass 2";
		return true;
	}

	/**
	 * A stack root is a tag byte, the kind and two ids, written to the references file.
	 */
	private void writeStackRootTo(byte kind, int objectID, int referrerID) throws IOException {
		this.referencesBuffer.writeByte((byte) 36);
		this.referencesBuffer.writeByte(kind);
		this.referencesBuffer.writeInt(objectID);
		this.referencesBuffer.writeInt(referrerID);
	}

	@Override
	public byte[] getRefereeStartsHighByteForDFS() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int[] getRefereeStartsLowIntForDFS() {
		throw new UnsupportedOperationException();
	}

	public MemoryDumpMainRecord getMainRecord() {
		return this.mainRecord;
	}

	/**
	 * Conversion does not use the remaining writer-interface members: they do nothing and return
	 * true or null.
	 */
	@Override
	public void flush() {
	}

	@Override
	public void clearClassIdMap() {
	}

	@Override
	public boolean closeMainRecord(byte defaultDateFormat, byte charToUse, boolean withClassCache) {
		return true;
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public boolean writeMainRecord(MemoryDumpMainRecord values) {
		return true;
	}

	@Override
	public void setInheritanceMap(InheritanceMap inheritanceMap) {
	}

	@Override
	public void addAbortDependency(Abortable dependency) {
	}

	@Override
	public void setProgressInfoInterface(ProgressInfoInterface progressInfo) {
	}

	@Override
	public void setMemoryDumpEndRecord(MemoryDumpEndRecord values) {
	}

	@Override
	public Map<String, Integer> getClassIdMap() {
		return null;
	}

	@Override
	public MemoryDumpWriterStatistics getStatistics() {
		return null;
	}

	@Override
	public void writeInheritanceMap(InheritanceMap inheritanceMap) throws SerializationException, IOException {
	}

	@Override
	public void printClassesAndObjectsToFile() throws IOException {
	}

	@Override
	public File getDirectory() {
		return null;
	}
}

/*
 * Reads a memory dump's main record from a dump folder. For non-raw dumps of version 3.5.0 or
 * later, it also resolves the record's TopX id arrays (classes, instances, collections and HTTP
 * sessions) into info records by looking them up in separate string, class and object pool files.
 * readMainRecord deserializes the main record with the serializer chosen by the file header's
 * version, and it stores that version for getWriteVersion. The pool readers it opens call back
 * into externalSerializerAvailable, which registers the shared string pool with their serializers.
 * Ids below the dump's lowest object id are looked up in the class pool, and all other ids in the
 * object pool at an offset. Every file and pool it opens is closed before it returns, including on
 * failure.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.read.RandomAccessReadFileBufferManager;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.file.ExternalSerializerAvailableListener;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileReader;
import com.dynatrace.diagnostics.core.serialization.file.PoolReadingInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpMainRecordReader;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class MemoryDumpMainRecordReader implements ExternalSerializerAvailableListener, DumpMainRecordReader<MemoryDumpMainRecord> {
	
	/**
	 * Kept as a field rather than a local so that externalSerializerAvailable can register it when
	 * the class and object pool readers call back. It is reassigned on each readMainRecord call
	 * that reaches the pool stage.
	 */
	private PoolReadingInterface<String> stringPool;
	/**
	 * Set from the main file header before the early return, so getWriteVersion reports the
	 * version even for raw or older dumps.
	 */
	private Version version;
	
	@Override
	public MemoryDumpMainRecord readMainRecord(File folder)
			throws IOException {
		RandomAccessFile randomAccessFile = null;
		FileChannel fileChannel = null;
		MemoryDumpMainRecord mainRecord = null;

		try {
			// Opened read-only. Both this file and its channel are closed in the outer finally on
			// every exit path.
			randomAccessFile = new RandomAccessFile(MemoryDumpFileAccess.getMainFile(folder), "r");
			fileChannel = randomAccessFile.getChannel();
			RandomAccessReadFileBufferManager manager = new RandomAccessReadFileBufferManager(fileChannel,
					AbstractRandomAccessByteBufferManager.BufferCachingType.forward, 1024,
					SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump));
	
			// The whole header must be buffered before readHeader parses it and checks it against
			// the main-file signature.
			manager.ensureBuffer(FileHeader.getSize());
			FileHeader header = FileHeader.readHeader(manager, FileHeader.FileSignature.MemoryDump_Main);
	
			CommonSerializationFactory factory = MemoryDumpSerializationFactory.getInstance();
	
			// The serializer and its resolver are both chosen by the header's version, so each
			// dump is read with the format it was written in.
			mainRecord = (MemoryDumpMainRecord) factory.getSerializer(MemoryDumpMainRecord.class, header.getVersion())
					.deserialize(manager, factory.getCachedSerializerHandler(header.getVersion()).getResolver(), null);
			mainRecord.setDirectory(folder);
			// A negative total marks the value as invalid. In that case every percentage
			// calculation below is skipped.
			long totalGCMemory = mainRecord.getUsedManagedMemory();
	
			// raw or older records -> just return the minimal main record
			version = header.getVersion();
			// Raw dumps and dumps older than 3.5.0 are returned as deserialized, without resolving
			// any TopX ids.
			if (mainRecord.isRawStatus() || !version.isVersionGreaterOrEqual(Version.version_3_5_0_release)) {
				return mainRecord;					
			}
	
			File stringFile = MemoryDumpFileAccess.getStringFile(folder);
			File classFile = MemoryDumpFileAccess.getClassesFile(folder);
			File objectFile = MemoryDumpFileAccess.getObjectsFile(folder);
	
			// If either the string file or the class file is missing, no TopX ids are resolved and
			// the record is returned as read.
			if (stringFile.exists() && classFile.exists()) {
				PoolReadingInterface<MemoryDumpClassRecord> classPool = null;
				PoolReadingInterface<MemoryDumpObjectRecord> objectPool = null;
	
				try {
					// The string pool is created first and stored in the field. When the class and
					// object readers below call externalSerializerAvailable on this object, the
					// string pool is registered as an int-referenced cache reader.
					stringPool = new PoolFileReader<String>(factory, String.class,
							String.class, stringFile, FileHeader.FileSignature.MemoryDump_String, this, 1024, 0, false, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump));
					classPool = new PoolFileReader<MemoryDumpClassRecord>(
							factory, MemoryDumpClassRecord.class,
							MemoryDumpClassRecord.class, classFile,
							FileHeader.FileSignature.MemoryDump_Class, this, false, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump));
					/* Fill in class references for TopX Classes. */
					int[] classesId = mainRecord.getTopXClassIds();
					// Non-positive ids are skipped and the kept entries are packed to the front,
					// so the array may end in nulls. For example, ids {5, 0, 7} give [class 5,
					// class 7, null].
					if (classesId != null && classesId.length > 0) {
						DumpClassInfo[] topXClasses = new DumpClassInfo[classesId.length];
						// One reference is reused for every lookup; each iteration overwrites its
						// int value before calling resolve.
						FileReference classReference = new FileReference(0);
	
						int classIndex = 0;
						for (int i = 0; i < classesId.length; i++) {
							if (classesId[i] > 0) {
								classReference.setInt(classesId[i]);
								MemoryDumpClassRecord classRecord = classPool.resolve(classReference);
								// The lookup id is stored on the resolved record before its info
								// is taken.
								classRecord.setClassID(classesId[i]);
								topXClasses[classIndex++] = classRecord.getDumpClassInfo();
							}
						}
	
						mainRecord.setTopXClassRecords(topXClasses);
					}
	
					if (objectFile.exists()) {
						// The object pool is opened only when dominators were calculated and there
						// are TopX instance or collection ids. HTTP session ids are also resolved
						// only inside this branch.
						if (mainRecord.isDominatorsCalculated()
								&& ((mainRecord.getTopXInstanceIds() != null && mainRecord
										.getTopXInstanceIds().length > 0) || (mainRecord
										.getTopXCollectionIds() != null && mainRecord
										.getTopXCollectionIds().length > 0))) { // only open the file when we have to
	
							objectPool = new PoolFileReader<MemoryDumpObjectRecord>(
									factory, MemoryDumpObjectRecord.class,
									MemoryDumpObjectRecord.class, objectFile,
									FileHeader.FileSignature.MemoryDump_Object,
									this, false, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump));
	
							// Ids below this value are resolved in the class pool. Ids from this
							// value upward are object ids, stored in the object pool starting at
							// position 1.
							int lowestObjectID = (int) mainRecord
									.getStatisticsInfo().lowestObjectID;
	
							FileReference instanceReference = new FileReference(0);
							int[] topXInstances;
							// TopX Instances
							topXInstances = mainRecord.getTopXInstanceIds();
							if (topXInstances != null
									&& topXInstances.length > 0) {
								// Unlike the TopX classes, entries keep their original index, so a
								// skipped id leaves a null at that same position.
								DumpRecordInfo[] topXObjects = new DumpRecordInfo[topXInstances.length];
	
								for (int i = 0; i < topXInstances.length; i++) {
	
									if (topXInstances[i] > 0) {
										if (topXInstances[i] < lowestObjectID) { // Static
																					// Class
											instanceReference
													.setInt(topXInstances[i]);
											MemoryDumpClassRecord objectRecord = classPool
													.resolve(instanceReference);
											objectRecord
													.setClassID(topXInstances[i]);
											topXObjects[i] = objectRecord
													.getDumpClassInfo();
	
										} else {
	
											// Maps the object id to its object pool position. With
											// lowestObjectID 1000, id 1000 becomes 1 and id 1005
											// becomes 6.
											instanceReference
													.setInt(topXInstances[i]
															- lowestObjectID
															+ 1);
											MemoryDumpObjectRecord objectRecord = objectPool
													.resolve(instanceReference);
											objectRecord
													.setObjectID(topXInstances[i]);
	
											fillClassName(objectRecord, classPool);
	
											/* Calculate relative result if not invalid. */
											if (totalGCMemory >= 0) { 
												// The share of the total in whole percent, truncated
												// by the cast. For example, a GC size of 250 with a
												// total of 1000 gives 25.
												byte percentage = (byte) ((double) objectRecord
														.getDumpObjectInfo()
														.getGCSize()
														/ (double) totalGCMemory * 100.0d);
												objectRecord
														.getDumpObjectInfo()
														.setPercentageOfGCSize(
																percentage);
											}
	
											topXObjects[i] = objectRecord
													.getDumpObjectInfo();
										}
									}
								}
	
								mainRecord.setTopXInstancRecords(topXObjects);
							}
	
							// TopX Collections
							int[] topXCollections = mainRecord
									.getTopXCollectionIds();
							if (topXCollections != null
									&& topXCollections.length > 0) {
								// Built the same way as the TopX instances: entries keep their
								// index, ids below lowestObjectID are looked up in the class pool,
								// and all other ids are looked up in the object pool at an offset.
								DumpRecordInfo[] topXObjects = new DumpRecordInfo[topXCollections.length];
	
								for (int i = 0; i < topXCollections.length; i++) {
									if (topXCollections[i] > 0) {
										if ((topXCollections[i] < lowestObjectID)
												&& (topXCollections[i] > 0)) { // Static
																						// Class
											instanceReference
													.setInt(topXCollections[i]);
											MemoryDumpClassRecord objectRecord = classPool
													.resolve(instanceReference);
											objectRecord
													.setClassID(topXCollections[i]);
											topXObjects[i] = objectRecord
													.getDumpClassInfo();
	
										} else {
											instanceReference
													.setInt(topXCollections[i]
															- lowestObjectID
															+ 1);
											MemoryDumpObjectRecord objectRecord = objectPool
													.resolve(instanceReference);
											objectRecord
													.setObjectID(topXCollections[i]);
	
											fillClassName(objectRecord, classPool);
	
											/* Calculate relative result if not invalid. */
											if (totalGCMemory >= 0) {
												byte percentage = (byte) ((double) objectRecord
														.getDumpObjectInfo()
														.getGCSize()
														/ (double) totalGCMemory * 100.0d);
												objectRecord
														.getDumpObjectInfo()
														.setPercentageOfGCSize(
																percentage);
											}
	
	
											topXObjects[i] = objectRecord
													.getDumpObjectInfo();
										}
									}
								}
	
								mainRecord.setTopXCollectionRecords(topXObjects);
							}
	
							// Top X Http Session Ids
							int[] topXHttpSessionIds = mainRecord.getTopXHttpSessionIds();
							if (topXHttpSessionIds != null
									&& topXHttpSessionIds.length > 0) {
								DumpObjectInfo[] topXObjects = new DumpObjectInfo[topXHttpSessionIds.length];
	
								for (int i = 0; i < topXHttpSessionIds.length; i++) {
	
									// Only object ids are resolved here, and any id below
									// lowestObjectID leaves a null entry. That includes zero or
									// negative ids whenever lowestObjectID is positive.
									if (topXHttpSessionIds[i] >= lowestObjectID) {
										instanceReference
												.setInt(topXHttpSessionIds[i]
														- lowestObjectID + 1);
										MemoryDumpObjectRecord objectRecord = objectPool
												.resolve(instanceReference);
										objectRecord
												.setObjectID(topXHttpSessionIds[i]);
	
										fillClassName(objectRecord, classPool);
	
										/* Calculate relative result if not invalid. */
										if (totalGCMemory >= 0) {
											byte percentage = (byte) ((double) objectRecord
													.getDumpObjectInfo()
													.getGCSize()
													/ (double) totalGCMemory * 100.0d);
											objectRecord.getDumpObjectInfo().setPercentageOfGCSize(percentage);
										}
	
										topXObjects[i] = objectRecord.getDumpObjectInfo();
									}
								}
	
								mainRecord.setTopXHttpSessionRecords(topXObjects);
							}
	
						}	
					}
				} finally {
					// Runs whether or not resolution failed. It closes each pool that was actually
					// opened, before the main file is closed.
					if (stringPool != null) {
						stringPool.close();
					}
					if (classPool != null) {
						classPool.close();
					}
					if (objectPool != null) {
						objectPool.close();
					}
				}
			}
		} finally {
			// Closes the channel and then its file on every exit path, including the early return
			// for raw or older dumps.
			if (fileChannel != null)
				fileChannel.close();
			if (randomAccessFile != null)
				randomAccessFile.close();
		}

		return mainRecord;
	}

	/**
	 * Looks up the object's class by its class id in the class pool and copies the class name onto
	 * the object's info. The class pool must still be open when this is called.
	 */
	private void fillClassName(MemoryDumpObjectRecord objectRecord,
			PoolReadingInterface<MemoryDumpClassRecord> classPool) throws IOException {
		FileReference classReference = new FileReference(0);
		classReference.setInt(objectRecord.getClassID());
		MemoryDumpClassRecord c = classPool.resolve(classReference);
		objectRecord.getDumpObjectInfo().setClassName(c.getClassName());
	}
	
	/**
	 * This function returns the version of the read data. Note that at least one
	 * call to readMainRecord() has to be made prior to calling this fct., as this
	 * is what actually sets the version.
	 * @see com.dynatrace.diagnostics.server.interfaces.dump.DumpMainRecordReader#getWriteVersion()
	 */
	@Override
	public Version getWriteVersion() {
		return version;
	}

	/**
	 * Ignores the signature and version. If a string pool has been opened, it registers that pool
	 * with the given serializers as an int-referenced file cache reader.
	 */
	public void externalSerializerAvailable(
			AbstractCachedSerializers<? extends EmitterInterface, ? extends ResolverInterface> cachedSerializers,
			FileHeader.FileSignature fileSig, Version readFileVersion) {
		if (stringPool != null) {
			cachedSerializers.registerFileCacheReader(stringPool, SerializationCache.ReferenceType.INT);
		}		
	}
}

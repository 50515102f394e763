/*
 * Extends the memory dump reader so that object and class records already in the dump files can be
 * patched in place. Object-file access depends on the main record's decoded type. Selective dumps
 * get a reader pool with backward caching, and all other types get a buffered accessor sized from
 * the writer input. Each update calls initialize, tags the record with its fixup type, notifies
 * the reader listeners, runs performFixup at a position derived from the record ID, and then
 * copies the changed fields into the high-level cache when that cache is on. The public update
 * methods are synchronized, so fixups on one instance run one after another.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats.SessionReadingStatType;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager.BufferCachingType;
import com.dynatrace.diagnostics.core.serialization.buffer.read.RandomAccessReadFileBufferManager;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader.FileSignature;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileAccessor;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileReader;
import com.dynatrace.diagnostics.core.serialization.file.PoolReadingInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord.FixupType;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord.ElementType;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

public class MemoryDumpUpdater31 extends MemoryDumpReader31
implements MemoryDumpUpdaterInterface {

	private static final Logger LOGGER = Logger.getLogger(MemoryDumpUpdater31.class.getName());
	
	/**
	 * Supplies the object pool's slot count and block size; it is also passed to the superclass
	 * constructor.
	 */
	private MemoryDumpWriterInput writerInput = null;
	/**
	 * Each listener is told about a record before its fixup is performed; a null list skips
	 * notification.
	 */
	private List<MemoryDumpReaderInterface> readerListeners = null;


	MemoryDumpUpdater31(File dumpFolder, MemoryDumpWriterInput writerInput, boolean useClassCache, boolean useObjectCache, boolean useStringCache, List<MemoryDumpReaderInterface> readerListeners) {
		// The decloaker factory always comes from BaseMemoryDumpIOFactory's default, so callers
		// cannot choose it.
		super(dumpFolder, writerInput, useClassCache, useObjectCache, useStringCache, BaseMemoryDumpIOFactory.getDefaultDecloakerFactory());
		this.writerInput = writerInput;
		this.readerListeners = readerListeners;
	}

	@Override
	protected PoolReadingInterface<MemoryDumpObjectRecord> createObjectPool(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> factory, File storageFolder,
			PoolReadingInterface<MemoryDumpMainRecord> mainPool, MemoryDumpMainRecord mainRec) {
		int bufferSlots, bufferSize;
		PoolReadingInterface<MemoryDumpObjectRecord> objectPool;
		
		// depending on decoded dump-Type choose which ObjectPool to take
		if(mainRec.getDecodedType() == DumpMainRecord.TYPE_SELECTIVE) {
			// The raw cast lets a pool typed for MemoryDumpWeakRefRecord be returned as an
			// object-record pool.
			objectPool = (PoolReadingInterface) createReaderPool(factory, MemoryDumpWeakRefRecord.class, MemoryDumpFileAccess.getObjectsFile(storageFolder), FileSignature.MemoryDump_Object, 
				BufferCachingType.backward
				);
		} else {
			// Any slot count below 1 is raised to 1, e.g. 0 or -5 becomes 1.
			bufferSlots = writerInput.getObjPoolBufferSlots();
			if(bufferSlots <= 0) {
				bufferSlots = 1;
			}

			// Block sizes under 1024 bytes are raised to 1024, e.g. 512 becomes 1024, while the
			// writer input default of 32768 passes through unchanged.
			bufferSize = writerInput.getObjPoolBufferBlockSize();
			if(bufferSize < 1024) {
				bufferSize = 1024;
			}
			objectPool = createBufferedAccessor(factory, MemoryDumpObjectRecord.class, MemoryDumpFileAccess.getObjectsFile(storageFolder), FileSignature.MemoryDump_Object, bufferSize, bufferSlots
				);
		}
		return objectPool;
	}

	@Override
	protected PoolReadingInterface<MemoryDumpClassRecord> createClassPool(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> factory, File storageFolder) {
		return createAccessor(factory, MemoryDumpClassRecord.class, MemoryDumpFileAccess.getClassesFile(storageFolder), FileSignature.MemoryDump_Class);
	}
	
	
	/**
	 * Builds a PoolFileReader whose buffer managers read through the pool's fileChannel with its
	 * bufferSize, and registers it in readPools like the other pools created here.
	 */
	private <Output> PoolReadingInterface<Output> createReaderPool(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> factory, Class<Output> outputClass, File file,
		FileSignature signature, BufferCachingType cacheInstructionen
		) throws IllegalArgumentException, IllegalStateException {

		PoolFileReader<Output> accessor = new PoolFileReader<Output>(factory, outputClass, outputClass, file ,signature,this ,false,
			SessionReadingStats.getStats(SessionReadingStatType.ResourceDump)) {
			
			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(SessionReadingStats stats)
					throws IOException {
				// Uses the caching type captured from createReaderPool's argument.
				return new RandomAccessReadFileBufferManager(fileChannel, cacheInstructionen, bufferSize, stats);
			}
			
			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(BufferCachingType cachingType,
				SessionReadingStats stats) throws IOException {
				// Uses the caching type given by the caller of this overload, not the captured
				// one.
				return new RandomAccessReadFileBufferManager(fileChannel, cachingType, bufferSize, stats);
			}
			
		};
		readPools.add(accessor);
		return accessor;
	}
	@Override
	public synchronized void updateObjectRecord(MemoryDumpObjectRecord dumpRec, FixupType fixupType
			)
			throws IOException {
		this.initialize();
		PoolFileAccessor<MemoryDumpObjectRecord> cacheFixupRecord = (PoolFileAccessor<MemoryDumpObjectRecord>) getObjectPool();
		long offset;
		
		// Object IDs are shifted so the lowest object maps to position 1, e.g. lowestObjectID 1000
		// gives 1 for ID 1000 and 6 for ID 1005.
		offset = dumpRec.getObjectID() - lowestObjectID +1;
		
		final FileReference indexRec = new FileReference(offset);
		
		dumpRec.fixupType = fixupType; // to tell clients which Record sent the message
		// inform all listeners before
		if (readerListeners != null) {
			for (MemoryDumpReaderInterface reader : readerListeners) {
				reader.notifyObjectRecordUpdate(dumpRec);
			}
		}
		
		cacheFixupRecord.performFixup(dumpRec, indexRec);
		
		// The cache copy is fetched through the superclass, patched per fixup type, and stored
		// back with putObjectRecordIntoCache.
		if(useHighLevelObjectCache) {
			//try to get record from Cache
			MemoryDumpObjectRecord cacheRec = super.getObjectRecord(dumpRec.getObjectID());
			
			// depending on fixupType fixup the cached fields
			switch(fixupType) {
				case ReferenceList:
					// Start positions are carried as a low int plus a high byte, and both parts
					// are copied for referees and referrers.
					cacheRec.setStartReferees(dumpRec.getStartRefereesLowInt(), dumpRec.getStartRefereesHighByte());
					cacheRec.setStartReferrers(dumpRec.getStartReferrersLowInt(), dumpRec.getStartReferrersHighByte());
					break;
				case SizesAndFlags:
					cacheRec.setFlags(dumpRec.getFlags());
					cacheRec.setGCSize(dumpRec.getGCSize());
					break;
				case GCSize:
					cacheRec.setGCSize(dumpRec.getGCSize());
					break;
				case Dominators:
					cacheRec.setDominatorID(dumpRec.getDominatorID());
					cacheRec.setStartDominatedIDs(dumpRec.getStartDominatedIDsLowInt(), dumpRec.getStartDominatedIDsHighByte());
					break;
					
					
				// These two types are only logged for objects; performFixup has already run, and
				// the cached record is stored back without changes.
				case SumGCSize:
				case AllButClassName:
					LOGGER.warning("invalif fixup-type for object: " + fixupType +", ignored");
					break;
			}
			super.putObjectRecordIntoCache(dumpRec.getObjectID(), cacheRec.getDumpObjectInfo());;
		}
	
	}
	@Override
	public synchronized void updateClassRecord(MemoryDumpClassRecord dumpRec, FixupType fixupType
			)
			throws IOException {

		this.initialize();
		PoolFileAccessor<MemoryDumpClassRecord> cacheFixupRecord = (PoolFileAccessor<MemoryDumpClassRecord>) getClassPool();
		long offset;
		
		// Unlike objects, the class ID is used directly as the position with no shift, e.g. class
		// ID 7 gives 7.
		offset = dumpRec.getClassID();
		
		final FileReference indexRec = new FileReference(offset);
		
		dumpRec.fixupType = fixupType; // to tell clients which Record sent the message
		// inform all listeners before
		if (readerListeners != null) {
			for (MemoryDumpReaderInterface reader : readerListeners) {
				reader.notifyClassRecordUpdate(dumpRec);
			}
		}
		
		cacheFixupRecord.performFixup(dumpRec, indexRec);
		
		if(useHighLevelClassCache) {
			//try to get record from Cache
			MemoryDumpClassRecord cacheRec = this.classCache.get(dumpRec.getClassID());
			// On a cache miss, the incoming record itself becomes the cache entry instead of being
			// merged into an existing one.
			if(cacheRec == null) {
				this.classCache.put(dumpRec.getClassID(), dumpRec);
			} else {
				// depending on fixupType fixup the cached fields
				switch(fixupType) {
					case ReferenceList:
						cacheRec.setStartReferees(dumpRec.getStartRefereesLowInt(), dumpRec.getStartRefereesHighByte());
						cacheRec.setStartReferrers(dumpRec.getStartReferrersLowInt(), dumpRec.getStartReferrersHighByte());
						break;
					case SizesAndFlags:
						cacheRec.setFlags(dumpRec.getFlags());
						cacheRec.setGCSize(dumpRec.getGCSize());
						break;
					case GCSize:
						cacheRec.setGCSize(dumpRec.getGCSize());
						break;
					case Dominators:
						cacheRec.setDominatorID(dumpRec.getDominatorID());
						cacheRec.setStartDominatedIDs(dumpRec.getStartDominatedIDsLowInt(), dumpRec.getStartDominatedIDsHighByte());
						break;
					// SumGCSize is applied only to classes; the object path ignores it with a
					// warning.
					case SumGCSize:
						cacheRec.setSumGCSizeInstances(dumpRec.getSumGCSizeInstances());
						break;
					// AllButClassName swaps the whole cache entry for the incoming record instead
					// of patching single fields.
					case AllButClassName:
						//replace the cached class with the updated record
						this.classCache.put(dumpRec.getClassID(), dumpRec);
						break;
						
							
				}
			}
		}
	
	}
	
	@Override
	public synchronized void updateRecord(final MemoryDumpBaseRecord dumpRec, FixupType fixupType) throws IOException {
		final MemoryDumpFileIndexRecord.ElementType type = dumpRec.elementType;
		
		if(type == ElementType.Class)
			updateClassRecord((MemoryDumpClassRecord) dumpRec, fixupType);
		else if(type == ElementType.Object || type == ElementType.WeakRef) 
			updateObjectRecord((MemoryDumpObjectRecord) dumpRec, fixupType);
		else {
			LOGGER.severe("unknown elementType while updating MemoryDump Record, not updated");
		}		
	}
	
	/**
	 * Creates an unbuffered accessor for the current Version and adds it to readPools.
	 */
	private <Input, OffsetType> PoolFileAccessor<Input> createAccessor(
		CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> factory, Class<Input> inputClass,
		File inputFile, FileHeader.FileSignature expectedSignature
		)
	throws IllegalArgumentException, IllegalStateException {

		PoolFileAccessor<Input> accessor = new PoolFileAccessor<Input>(Version.current, factory, null, this, inputClass, inputFile, expectedSignature, 
			SessionReadingStats.getStats(SessionReadingStatType.ResourceDump));
		readPools.add(accessor);
		return accessor;
	}

	/**
	 * Same as createAccessor, but the accessor gets slots buffers of singleBufferSizeInByte bytes
	 * each.
	 */
	private <Input, OffsetType> PoolFileAccessor<Input> createBufferedAccessor(
		CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> factory, Class<Input> inputClass,
		File inputFile, FileHeader.FileSignature expectedSignature, int singleBufferSizeInByte, int slots
		)
	throws IllegalArgumentException, IllegalStateException {

		PoolFileAccessor<Input> accessor = new PoolFileAccessor<Input>(Version.current, factory, null, this, inputClass, inputFile, expectedSignature, 
			singleBufferSizeInByte, slots, SessionReadingStats.getStats(SessionReadingStatType.ResourceDump));
		readPools.add(accessor);
		return accessor;
	}


}

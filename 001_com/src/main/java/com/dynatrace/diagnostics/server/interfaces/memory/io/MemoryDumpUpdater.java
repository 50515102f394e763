/*
 * Reopens the class and object files of a stored memory dump through PoolFileAccessor pools, so
 * records already written can be rewritten in place. Each update looks up an ID in the index pool
 * to get the record's file offset, then hands performFixup a record carrying the new values and a
 * fixup type at that offset. The fileReference, fileIndexRecord and objectRecord fields are
 * scratch objects shared by all updates and overwritten on every call, and each update first calls
 * the inherited initialize(). Object updates support only the SizesAndFlags fixup, which writes
 * the GC size.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileAccessor;
import com.dynatrace.diagnostics.core.serialization.file.PoolReadingInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class MemoryDumpUpdater extends MemoryDumpReader implements MemoryDumpUpdaterInterface {

	/**
	 * Reused first as the ID key for the index lookup and then, overwritten, as the file offset
	 * for the write, so the order of the setInt calls matters.
	 */
	private FileReference fileReference = new FileReference(0L);
	private MemoryDumpFileIndexRecord fileIndexRecord = new MemoryDumpFileIndexRecord();
	/**
	 * Reused buffer for GC size writes; its values are reset before each use so nothing from an
	 * earlier object is carried into the fixup.
	 */
	private MemoryDumpObjectRecord objectRecord = new MemoryDumpObjectRecord();
	

	private final static Logger logger = Logger.getLogger(MemoryDumpUpdater.class.getName());

	MemoryDumpUpdater(File dumpFileDirectory) {
		super(dumpFileDirectory);
	}

	/**
	 * @see com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReader#createClassPool(com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory, java.io.File)
	 */
	@Override
	protected PoolReadingInterface<MemoryDumpClassRecord> createClassPool(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> commonSerializationFactory,
			final File dumpFileDirectory) {
		final File absolutePath = MemoryDumpFileAccess.getClassesFile(dumpFileDirectory);
		return createAccessPool(commonSerializationFactory, MemoryDumpClassRecord.class, absolutePath, FileHeader.FileSignature.MemoryDump_Class);
	}
	
	/**
	 * @see com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReader#createObjectPool(com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory, java.io.File, com.dynatrace.diagnostics.core.serialization.file.PoolReadingInterface, com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord)
	 */
	@Override
	protected PoolReadingInterface<MemoryDumpObjectRecord> createObjectPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> commonSerializationFactory,
			File dumpFileDirectory,
			PoolReadingInterface<MemoryDumpMainRecord> mainPool,
			MemoryDumpMainRecord mainRecord) throws IOException {
		PoolFileAccessor ret;
		// From version 3.0.1 on, the pool for a selective dump is typed with
		// MemoryDumpWeakRefRecord; every other case uses MemoryDumpObjectRecord, always with the
		// same objects file and signature.
		if (mainPool.getVersion().isVersionGreaterOrEqual(Version.version_3_0_1_release)) {
			if (mainRecord.getDecodedType() == DumpMainRecord.TYPE_SELECTIVE) {
				ret = (PoolFileAccessor) createAccessPool(commonSerializationFactory, MemoryDumpWeakRefRecord.class, MemoryDumpFileAccess.getObjectsFile(dumpFileDirectory), FileHeader.FileSignature.MemoryDump_Object);
			} else {
				ret = createAccessPool(commonSerializationFactory, MemoryDumpObjectRecord.class, MemoryDumpFileAccess.getObjectsFile(dumpFileDirectory), FileHeader.FileSignature.MemoryDump_Object);
			}
		} else {
			ret = createAccessPool(commonSerializationFactory, MemoryDumpObjectRecord.class, MemoryDumpFileAccess.getObjectsFile(dumpFileDirectory), FileHeader.FileSignature.MemoryDump_Object);
		}
		return ret;
	}

	/*
	 * @see com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpUpdaterInterface#updateObjectRecord(com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord,
	 *      com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord.FixupType)
	 */
	@Override
	public void updateObjectRecord(MemoryDumpObjectRecord objectRecord, MemoryDumpBaseRecord.FixupType fixupType) throws IOException {
		// The passed record is only read for its object info; the parameter shadows the
		// objectRecord field, and the write is done with that field in fixupObjectGCSize.
		initialize();
		fixupObjectInfo(objectRecord.getDumpObjectInfo(), fixupType);
	}

	@Override
	public void updateClassRecord(MemoryDumpClassRecord classRecord, MemoryDumpBaseRecord.FixupType fixupType) throws IOException {
		initialize();
		// The class ID is the index key; the resolved index record supplies the offset that
		// replaces it before the write.
		fileReference.setInt(classRecord.getClassID());
		getIndexPool().resolve(fileReference, fileIndexRecord);
		// The record carries its own fixup type into performFixup.
		classRecord.fixupType = fixupType;
		fileReference.setInt(fileIndexRecord.getOffset());
		((PoolFileAccessor) getClassPool()).performFixup(classRecord, fileReference);
	}

	@Override
	public void updateRecord(MemoryDumpBaseRecord record, MemoryDumpBaseRecord.FixupType fixupType) throws IOException {
		// Object and WeakRef records share the object path; any other element type is only logged
		// as severe, and the call returns without throwing or writing.
		if (record.elementType == MemoryDumpFileIndexRecord.ElementType.Class) {
			updateClassRecord((MemoryDumpClassRecord) record, fixupType);
		} else if (record.elementType == MemoryDumpFileIndexRecord.ElementType.Object || record.elementType == MemoryDumpFileIndexRecord.ElementType.WeakRef) {
			updateObjectRecord((MemoryDumpObjectRecord) record, fixupType);
		} else {
			logger.severe("unknown elementType while updating MemoryDump Record, not updated");
		}
	}
	
	

	private void fixupObjectGCSize(int objectID, long gcSize) throws IOException {
		initialize();
		fileReference.setInt(objectID);
		getIndexPool().resolve(fileReference, fileIndexRecord);
		// The scratch record is marked as an Object with SizesAndFlags even when the ID came from
		// a WeakRef record, and only the GC size is set after the reset.
		objectRecord.fixupType = MemoryDumpBaseRecord.FixupType.SizesAndFlags;
		objectRecord.resetValues();
		objectRecord.setElementType(MemoryDumpFileIndexRecord.ElementType.Object);
		objectRecord.setGCSize(gcSize);
		fileReference.setInt(fileIndexRecord.getOffset());
		((PoolFileAccessor) getObjectPool()).performFixup(objectRecord, fileReference);
	}
	
	/**
	 * @param dumpObjectInfo
	 * @param fixupType
	 * @throws IOException if the fixup type is not supported
	 */
	private void fixupObjectInfo(DumpObjectInfo dumpObjectInfo, MemoryDumpBaseRecord.FixupType fixupType) throws IOException {
		initialize();
		// Only SizesAndFlags is handled; any other fixup type makes the call fail with an
		// IOException naming that type.
		switch (fixupType) {
		case SizesAndFlags:
			fixupObjectGCSize(dumpObjectInfo.getObjectID(), dumpObjectInfo.getGCSize());
			break;
		
		default:
			throw new IOException("fixup of type " + fixupType + " not supported for 3.0.x memory dumps");
		}
	}

}

package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpDuplicateStringRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpRootReferenceRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.io.IOException;

/**
 * Common Interface for Java Dump Readers.
 */
public interface MemoryDumpReaderInterface extends ResourceDumpReaderInterface
{
	/**
	 * @return main information record read from disk
	 * @throws java.io.IOException
	 */
	public abstract MemoryDumpMainRecord getMainRecord() throws IOException;

	/**
	 * @return an Iterable over all read ClassRecord
	 * @throws java.io.IOException
	 */
	public abstract Iterable<MemoryDumpClassRecord> getClassRecords() throws IOException;

	/**
	 * Gets an Iterable over all fields of a given class.
	 *
	 * @param classRecord       - class for which we ask
	 * @param includeInherited  - include inherited fields
	 * @return an Iterable over the MemoryDumpClassFieldRecord objects for the given class
	 */
	public abstract Iterable<MemoryDumpClassFieldRecord> getFieldsOfClass(MemoryDumpClassRecord classRecord, boolean includeInherited) throws IOException;

	/**
	 * Get the ClassFieldRecord corresponding to a fieldindex
	 * @param classRecord
	 * @param fieldindex
	 * @return
	 * @throws IOException
	 */
	public abstract MemoryDumpClassFieldRecord resolveField(MemoryDumpBaseRecord classRecord, int fieldindex) throws IOException;

	/**
	 * Gets an Iterable over all field values of a specified ClassOrObjectRecord.
	 * The value field are returned in the ordering of the class fields.
	 *
	 * @param id  - class or object record index
	 * @param includeInherited  - include field of super classes (meaningful for objects only, ignored for class records)
	 * @return an Iterable over the MemoryDumpFieldValueRecords
	 */
	public abstract Iterable<MemoryDumpFieldValueRecord> getFieldValues(int id, boolean includeInherited) throws IOException;

	/**
	 * Get a class by its id.
	 *
	 * @param id
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract MemoryDumpClassRecord getClassRecord(int id) throws IOException;

	/**
	 * Get an Iterable over all ObjectRecords.
	 *
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<MemoryDumpObjectRecord> getObjectRecords() throws IOException;

	/**
	 * Get a ClassRecord by its name.
	 *
	 * @param name
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract MemoryDumpClassRecord getClassByName(String name) throws IOException;

	/**
	 * resolve the classname of an entry
	 * <p/>
	 * This fills the internal name (if necessary), the package name, the class name and the signature
	 *
	 * @param objectEntry
	 * @throws IOException
	 */
	public abstract void resolveClassname(DumpObjectInfo objectEntry) throws IOException;

	/**
	 * Get an Iterable over MemoryDumpObjectRecords (starting from the given record)
	 * @return
	 */
	public abstract Iterable<MemoryDumpObjectRecord> getObjectRecords(MemoryDumpObjectRecord startRecord) throws IOException;


	/**
	 * Get the MemoryDumpObjectRecord for an id.
	 *
	 * @param id
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract MemoryDumpObjectRecord getObjectRecord(int id) throws IOException;

	/**
	 * Get the MemoryDumpObjectRecord for an id.
	 * @param id
	 * @param startRecord
	 * @return
	 * @throws IOException
	 */
	public abstract MemoryDumpObjectRecord getObjectRecord(int id, MemoryDumpObjectRecord startRecord) throws IOException;


	/**
	 * get the MemoryDumpObjectRecord from the FileReference
	 *
	 * @param fileref
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract MemoryDumpObjectRecord getObjectRecord(FileReference fileref) throws IOException;

	/**
	 * Get the MemoryDumpObjectRecord by fileref, startindex is given by startRecord
	 * @param fileref
	 * @return
	 * @throws IOException
	 */
	public abstract MemoryDumpObjectRecord getObjectRecord(FileReference fileref, MemoryDumpObjectRecord startRecord) throws IOException;

	/**
	 * Returns the base record type because an id may name either a class or an object. fileRef and
	 * startObjectRecord give a file position and a starting record, as in the getObjectRecord
	 * overloads above. isClass(id) tells which kind to expect.
	 */
	public abstract MemoryDumpBaseRecord getClassOrObjectRecord(int id, FileReference fileRef, MemoryDumpObjectRecord startObjectRecord) throws IOException;

	/**
	 * Id-only form of the lookup above. The result may be a class record or an object record.
	 */
	public abstract MemoryDumpBaseRecord getClassOrObjectRecord(int id) throws IOException;

	/**
	 * Lets callers choose between class and object handling for an id without casting the result
	 * of getClassOrObjectRecord.
	 */
	public abstract boolean isClass(int id) throws IOException;

	/**
	 * get the MemoryDumpClassRecord of a class hierachy, from bottom to top.
	 *
	 * @param classId
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<MemoryDumpClassRecord> getClassHierachy(int classId, boolean includeSelf) throws IOException;

	/**
	 * Get the ClassRecord hierarchy for a ClassRecord.
	 *
	 * @param classRecord
	 * @param includeSelf
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<MemoryDumpClassRecord> getClassHierachy(MemoryDumpClassRecord classRecord, boolean includeSelf) throws IOException;

	/**
	 * Get the objects of class.
	 *
	 * @param classId
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<MemoryDumpObjectRecord> getObjectsOfClass(int classId) throws IOException;
	/**
	 * Same as getObjectsOfClass(int), with startObjectRecord giving the record to start from, as
	 * in getObjectRecords(MemoryDumpObjectRecord).
	 */
	public abstract Iterable<MemoryDumpObjectRecord> getObjectsOfClass(int classId, MemoryDumpObjectRecord startObjectRecord) throws IOException;

	/**
	 * Get the objects referrers (returns object and class ids and Root References)
	 *
	 * @param id
	 * @param kindFilter  - the kind filter which references we want to include - @see MemoryDumpReferenceKindFilter
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<MemoryDumpBaseRecord> getReferrers(int id, MemoryDumpReferenceKindFilter kindFilter, boolean includeSelf) throws IOException;
	/**
	 * Overload of getReferrers that also takes objectRecord as the starting record. kindFilter and
	 * includeSelf keep the meaning documented above.
	 */
	public abstract Iterable<MemoryDumpBaseRecord> getReferrers(int id, MemoryDumpObjectRecord objectRecord, MemoryDumpReferenceKindFilter kindFilter, boolean includeSelf) throws IOException;
	/**
	 * Record-based form: currentRecord replaces the id, so the referrers of a class or an object
	 * record can be requested directly.
	 */
	public abstract Iterable<MemoryDumpBaseRecord> getReferrers(MemoryDumpBaseRecord currentRecord, MemoryDumpObjectRecord objectRecord, MemoryDumpReferenceKindFilter kindFilter, boolean includeSelf) throws IOException;


	/**
	 * Get the objects referees (returns object and class ids)
	 *
	 * @param id
	 * @param kindFilter  - the kind filter which references we want to include - @see MemoryDumpReferenceKindFilter
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<MemoryDumpBaseRecord> getReferees(int id, MemoryDumpReferenceKindFilter kindFilter, boolean includeSelf) throws IOException;
	/**
	 * Overload of getReferees with objectRecord as the starting record. The filter and includeSelf
	 * work as documented above.
	 */
	public abstract Iterable<MemoryDumpBaseRecord> getReferees(int id, MemoryDumpObjectRecord objectRecord, MemoryDumpReferenceKindFilter kindFilter, boolean includeSelf) throws IOException;

	/**
	 * Returns records, not ids. startIndex is an object record used as the starting position, like
	 * startRecord in the other overloads.
	 */
	public abstract Iterable<MemoryDumpBaseRecord> getAllDominatedRefereesDFS(MemoryDumpBaseRecord referenceSource, MemoryDumpObjectRecord startIndex) throws IOException;
	/**
	 * Record-based form of getReferees(int, ...), taking currentRecord in place of an id.
	 */
	public abstract Iterable<MemoryDumpBaseRecord> getReferees(MemoryDumpBaseRecord currentRecord, MemoryDumpObjectRecord objectRecord, MemoryDumpReferenceKindFilter kindFilter, boolean includeSelf) throws IOException;

	/**
	 * Get the MemoryDumpBaseRecord referees of a record but don't follow entries (follow the graph starting
	 * from record's direct referees
	 *
	 * @param referrerRecord
	 * @param excludedRecords
	 * @return
	 * @throws IOException
	 */
	public abstract Iterable<MemoryDumpBaseRecord> getReferees(MemoryDumpBaseRecord referrerRecord, MemoryDumpObjectRecord startRecord, Iterable<MemoryDumpBaseRecord> excludedRecords, MemoryDumpReferenceKindFilter kindFilter, boolean thisEntryOptional) throws IOException;
	/**
	 * Referrer counterpart of the getReferees overload above: records in excludedRecords are not
	 * followed, and thisEntryOptional is passed with the same meaning.
	 */
	public abstract Iterable<MemoryDumpBaseRecord> getReferrers(MemoryDumpBaseRecord referenceSource, MemoryDumpObjectRecord objectRecord, Iterable<MemoryDumpBaseRecord> excludedRecords, MemoryDumpReferenceKindFilter kindFilter, boolean thisEntryOptional) throws IOException;

	/**
	 * Get the IDs of the referees of an entry but don't follow entries (ONLY IDs, NO RECORDS - follow the graph starting
	 * from record's direct referees
	 *
	 * :!: Will return dominated referees if the dominator-records are already calculated
	 *
	 * @param startID
	 * @param record
	 * @param excludedIds
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<ReferenceEntry> getRefereesIDs(MemoryDumpBaseRecord startRecord, ReferenceEntry record, Iterable<ReferenceEntry> excludedIds, MemoryDumpReferenceKindFilter kindFilter) throws IOException;
	/**
	 * Int-id form of getRefereesIDs. As noted above, once dominator records exist the result holds
	 * dominated referees, and it is to be merged with getRefereeIDsFromDfsRefereeFile.
	 */
	public abstract Iterable<ReferenceEntry> getRefereesIDs(int startID, ReferenceEntry record, Iterable<ReferenceEntry> excludedIds, MemoryDumpReferenceKindFilter kindFilter) throws IOException;

	/**
	 * get the IDs of the referees but ONLY directly dominated ones (to be merged with the result of getRefereesIDs when domrecords are present)
	 *
	 * :!: will return nothing if domrecords arent calculated yet
	 * @param startID
	 * @param record
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<ReferenceEntry> getRefereeIDsFromDfsRefereeFile(int startID, ReferenceEntry record, Iterable<ReferenceEntry> excludedIds, MemoryDumpReferenceKindFilter kindFilter) throws IOException;


	/**
	 * Get the IDs of the referrers of an entry (ONLY IDs, NO RECORDS AME AS
	 * getRefereesIDs)
	 *
	 * :!: Will return dominating-referrers if the dominator-records are already calculated
	 *
	 * @param startID
	 * @param record
	 * @param excludedIds
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<ReferenceEntry> getReferrerIDs(MemoryDumpBaseRecord startRecord, ReferenceEntry record, Iterable<ReferenceEntry> excludedIds, MemoryDumpReferenceKindFilter kindFilter) throws IOException;
	/**
	 * Int-id form of getReferrerIDs. Once dominator records exist it yields dominating referrers,
	 * and getReferrerIDsFromDomReferrerFile supplies the direct ones.
	 */
	public abstract Iterable<ReferenceEntry> getReferrerIDs(int startID, ReferenceEntry record, Iterable<ReferenceEntry> excludedIds, MemoryDumpReferenceKindFilter kindFilter) throws IOException;

	/**
	 * get the direct dominating referrers (to be used when domrecords are present)
	 *
	 * :!: Will return nothing if the domrecords arent generated yet
	 * @param startID
	 * @param record
	 * @param excludedIds
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<ReferenceEntry> getReferrerIDsFromDomReferrerFile(int startID, ReferenceEntry record, Iterable<ReferenceEntry> excludedIds, MemoryDumpReferenceKindFilter kindFilter) throws IOException;

	/**
	 * return a list of all the IDs dominated by an object
	 *
	 * @param domId
	 * @param startIndex
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<IntegerWrapper> getDominatedIDs(int domId, IntegerWrapper startIndex, Iterable<IntegerWrapper> excludedIds) throws IOException;
	/**
	 * Record form of getDominatedIDs, with startIndex and excludedIds as in the id form. Ids come
	 * back wrapped in IntegerWrapper rather than as int.
	 */
	public abstract Iterable<IntegerWrapper> getDominatedIDs(MemoryDumpBaseRecord rec, IntegerWrapper startIndex, Iterable<IntegerWrapper> excludedIds) throws IOException;

	/**
	 * Returns all dominated records (objects or classes) for an object id
	 *
	 * @param domRec
	 * @return
	 * @throws java.io.IOException
	 */
	public Iterable<MemoryDumpBaseRecord> getDominatedRecords(MemoryDumpBaseRecord domRec) throws IOException;

	/**
	 * return a list of the dominator of an object
	 *
	 * @param objId
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<MemoryDumpBaseRecord> getDominatorRecordAsIterable(MemoryDumpBaseRecord objId) throws IOException;

	/**
	 * get the list of Roots
	 *
	 * @param kindFilter  - the kind filter which references (root references) we want to include - @see MemoryDumpReferenceKindFilter
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<MemoryDumpRootReferenceRecord> getRoots(MemoryDumpReferenceKindFilter kindFilter) throws IOException;

	/**
	 * get the list of ids of the roots
	 * @return
	 * @throws IOException
	 */
	public abstract Iterable<ReferenceEntry> getRootsAsReferenceEntry(MemoryDumpReferenceKindFilter kindFilter) throws IOException;

	/**
	 * Get the record for the duplicate strings
	 *
	 * @param onlyEntriesWithStringId - enable this flag to get only the items that store the string
	 * @return
	 * @throws java.io.IOException
	 */
	public abstract Iterable<MemoryDumpDuplicateStringRecord> getDuplicateStrings(boolean onlyEntriesWithStringId) throws IOException;

	/**
	 * Get the recordids of the duplicate string with the stringid
	 *
	 * @param stringId  - stringid for which we want to get the id
	 * @return
	 */
	public abstract int[] getIdsOfDuplicateStringRecord(int stringId) throws IOException;

	/**
	 * Get the IDs for the duplicate string record
	 *
	 * @param dupStringRecord
	 * @return
	 */
	public abstract int[] getIdsOfDuplicateStringRecord(MemoryDumpDuplicateStringRecord dupStringRecord) throws IOException;

	/**
	 * check if the reader is closed
	 *
	 * @return
	 */
	public abstract boolean isClosed();

	/**
	 * @param params
	 */
	public abstract void updateParamsForNextInit(MemoryDumpWriterInput params);

	/**
	 * Counters from the reader's caches. Pair this with clearCacheStatistics to measure a single
	 * phase.
	 */
	public abstract MemoryDumpReaderCacheStatistics getCacheStatistics();

	public abstract void clearCacheStatistics();

	/**
	 * Tells the reader that an object record was changed. It is declared with IOException, so
	 * handling the update may touch the dump files.
	 */
	public abstract void notifyObjectRecordUpdate(MemoryDumpObjectRecord updatedObjectRecord) throws IOException;

	/**
	 * Class-record counterpart of notifyObjectRecordUpdate.
	 */
	public abstract void notifyClassRecordUpdate(MemoryDumpClassRecord updatedClassRecord) throws IOException;

	/**
	 * Sets the external reference start index provider.
	 * @param provider
	 */
	public abstract void setExternalReferenceStartIndexProvider(MemoryDumpExternalStartIndexProvider provider);
}

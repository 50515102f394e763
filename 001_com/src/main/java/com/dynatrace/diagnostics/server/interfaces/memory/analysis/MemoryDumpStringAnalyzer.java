package com.dynatrace.diagnostics.server.interfaces.memory.analysis;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats.SessionReadingStatType;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache.ReferenceType;
import com.dynatrace.diagnostics.core.serialization.file.ExternalSerializerAvailableListener;
import com.dynatrace.diagnostics.core.serialization.file.FileEntry;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader.FileSignature;
import com.dynatrace.diagnostics.core.serialization.file.IDListPoolFileWriter;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileReader;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileWriterSimple;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryStatusAccess;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpDuplicateStringRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpStringAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.IntStack;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpFileAccess;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpMainRecordWriter;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.util.collections.TopXList;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.logging.Logger;

/**
 * Analyzes the duplicate Strings of a memory dump and writes the results into the memory dump files.
 */
public class MemoryDumpStringAnalyzer implements ExternalSerializerAvailableListener {

	private static final Logger logger = Logger.getLogger(MemoryDumpStringAnalyzer.class.getName());
	/**
	 * Progress is reported after every 1000 written duplicate entries.
	 */
	private static final int stepSize = 1000;
	/**
	 * Used both as a record-count modulus and as a time span in milliseconds.
	 */
	private static final int reportInterval = 1000;
	private static final String analyzingMessage = "Step 4 of 4: Analyzing Strings, {0} records remaining";
	private static final String writingMessage = "Step 4 of 4: Writing String Duplicates";

	/**
	 * With a null status, the memory check during analysis is skipped.
	 */
	private ServerMemoryStatusAccess memoryStatus = null;
	
	/**
	 * String writer, registered as file cache writer once the duplicate-string serializers are available
	 */
	private PoolFileWriterSimple<String> stringWriter = null;
	
	/**
	 * @param memoryStatus if a status is given, the analysis is aborted when the memory status is no longer ok.
	 */
	public MemoryDumpStringAnalyzer(ServerMemoryStatusAccess memoryStatus) {
		this.memoryStatus = memoryStatus;
	}
	
	/** helper class for duplicate String management */
	private static class DupStringRecord {
		private IntStack ids = null;
		long stringLength = 0;
		long sumInstancesSize = 0;
		long maxSingleInstanceSize = 0;
		
		public DupStringRecord(long length) {
			ids = new IntStack(10, 10, 2, 1000);
			this.stringLength = length;
		}
		public void incSumSize(long value) {
			this.sumInstancesSize += value;
			// The largest single size is kept because one copy must stay; only the rest counts as
			// saving.
			if (value > this.maxSingleInstanceSize) { this.maxSingleInstanceSize = value; }
		}
		public long getStringLength() { return this.stringLength; }
		public long getSumInstancesSize() { return this.sumInstancesSize; }
		public long getMaxSingleInstanceSize() { return this.maxSingleInstanceSize; }
		public void addId(int id) { ids.push(id); }
		public int getIdCount() { return ids.size(); }
		public int[] getIds() { return ids.asArray(); }
	}
	
	/**
	 * Returns a new updated MainRecord with the written values
	 */
	public MemoryDumpMainRecord writeTopXStringDuplicates(MemoryDumpMainRecord mainRecord, MemoryDumpStringAnalysisResult stringAnalysis) throws IOException {
		
		// For analysis entries, GCSize holds the saving potential, so this orders duplicates by
		// how much they could save.
		Comparator<ExtendedDumpClassInfo> comp = new Comparator<ExtendedDumpClassInfo>() {
			/** Compares to ExtendedDumpClassInfo object based on their GCSize */
			@Override
			public int compare(ExtendedDumpClassInfo ci1, ExtendedDumpClassInfo ci2) {
				return CompareUtils.compareLong(ci1.getGCSize(), ci2.getGCSize());
			}
		};
		TopXList<ExtendedDumpClassInfo> tmpList = new TopXList<ExtendedDumpClassInfo>(10, comp);
		
		for (ExtendedDumpClassInfo edci : stringAnalysis.getStrings()) {
			// Only values held by more than one object are candidates for the top list.
			if (edci.getInstanceCount() > 1) {
				tmpList.add(edci);
			}
		}
		
		// The arrays are sized to the actual count, which can be below 10 or zero.
		int listLength = tmpList.size();
		String[] topXDupStringValues = new String[listLength];
		int[] topXDupStringCounts = new int[listLength];
		long[] topXDupStringSavings = new long[listLength];
		
		int i = 0;
		for (ExtendedDumpClassInfo edci : tmpList) {
			// The class name carries the string value itself.
			topXDupStringValues[i] = edci.getClassName();
			topXDupStringCounts[i] = edci.getInstanceCount();
			topXDupStringSavings[i] = edci.getGCSize();
			++i;
		}

		mainRecord.setTopXDupStringValues(topXDupStringValues);
		mainRecord.setTopXDupStringCounts(topXDupStringCounts);
		mainRecord.setTopXDupStringSavings(topXDupStringSavings);
		mainRecord.setTotalDupStringSavingsPotential(stringAnalysis.getTotalSavingPotential());
		mainRecord.setTotalStringSize(stringAnalysis.getTotalSizeOfStrings());
		
		MemoryDumpMainRecordWriter mrw = new MemoryDumpMainRecordWriter();
		// The passed-in record is modified, written with the current version and returned.
		mrw.writeMainRecord(mainRecord, Version.current);
		
		return mainRecord;
	}

	/** Returns the name of the String class, depending on the used technology */
	public static String getNameOfStringClass(MemoryDumpMainRecord mainRecord) {
		
		String result = "unknown";
		int techType = mainRecord.getAgentInfo().getAgentTechnology();
		
		if (techType == 2) {
			result = "System.String";
		} else if (techType == 1) {
			result = String.class.getName();
		} else {
			// unknown?
			logger.warning("unknown techtype: " + techType);
			return result;
		}
		
		return result;		
	}
	
	/**
	 * Gets the reader for the memory-dump file and queries the technology id from the main record.
	 * <p>
	 * Returns the id of the String class
	 */
	public static int getIdOfStringClass(MemoryDumpReaderInterface reader) throws IOException {
		MemoryDumpMainRecord mainRecord = reader.getMainRecord();
		String clsName = getNameOfStringClass(mainRecord);
		MemoryDumpClassRecord clazz = reader.getClassByName(clsName);
		if (clazz == null) {
			// When the lookup returns null, a fixed fallback id is returned instead of an error.
			return 3; // String class was not found, so id is not given
		}
		return clazz.getClassID();
	}

	
	/**
	 * Analyzes the given string duplicates for the provided reader
	 * 
	 * @param progress	Progressmonitor for this operation
	 * @param countOnly	Only add Strings that occur more than once
	 */
	public MemoryDumpStringAnalysisResult analyzeStringDuplicates(MemoryDumpReaderInterface reader, boolean countOnly, ProgressInfoInterface progress) throws IOException {
		
		MemoryDumpStringAnalysisResult result = new MemoryDumpStringAnalysisResult();
		
		MemoryDumpMainRecord mainRecord = reader.getMainRecord();

		boolean containsStringValues = mainRecord.isContainsStringValues();
		// Without captured values there is nothing to compare, so this returns before any object
		// is read.
		if (!containsStringValues) {
			result.setErrorCode(30);
			result.setErrorMessage("String values are not captured in this memory dump");
			return result;
		}
		
		// TODO: does not work for other techTypes!
		String nameStringCls = getNameOfStringClass(mainRecord);
		result.setNameOfStringClass(nameStringCls);
		int idStringClass = getIdOfStringClass(reader);
		result.setIdOfStringClass(idStringClass);
		
		HashMap<String, DupStringRecord> dupMap = new HashMap<String, DupStringRecord>();
		DupStringRecord rec = null;
		long potentialSavings = 0;
		
		MemoryDumpClassRecord stringClass = reader.getClassByName(nameStringCls);

		// Without a String class, the totals stay unset and the result holds no strings and a
		// saving of 0.
		if (stringClass != null) {
			Iterator<MemoryDumpObjectRecord> iter = reader.getObjectsOfClass(stringClass.getClassID()).iterator();
			
			int totalNumberOfStrings = stringClass.getInstanceCount();
			int totalNumberOfStringsProcessed = 0;
			long totalSizeOfStrings = 0;
			
			if (progress != null) {
				progress.startProgress(100);
			}
				
			// report values
			int currentProgress = 0;
			long lastProgressSet = 0;
			int i = 0;
			
			while (iter.hasNext()) {
				
				++i;
				// Cancel, progress and memory checks run only every 5000 objects, to keep their
				// cost off the main loop.
				if (i % 5000 == 0) {
					
					// the percent-progress to display
					int percentDone = (int)((float)totalNumberOfStringsProcessed / (float)totalNumberOfStrings * 100.0f);
					
					if (progress != null) {
						
						// report canceled to caller
						if (progress.isCanceled()) {
							result.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
							result.setErrorMessage("Duplicate String analysis canceled.");
							return result;
						}
						
						// new progress-step
						boolean newProcess = (percentDone != currentProgress);
						// same progress-step, but refresh the message periodically
						boolean sameProcess = (((totalNumberOfStringsProcessed % reportInterval) == 0) && ((System.currentTimeMillis() - lastProgressSet) > reportInterval));
		
						// report progress to caller
						if (newProcess || sameProcess) {
							int stringsFound = totalNumberOfStrings - totalNumberOfStringsProcessed;
							
							// Prepare progress message
							String message = TextUtils.merge(analyzingMessage, new Object[]{ NumberFormat.getInstance().format(stringsFound) });
							
							progress.setProgress(percentDone, message);
							
							lastProgressSet = System.currentTimeMillis();
							currentProgress = percentDone;
						}
					}
					// The memory check starts only after the first 20,000 objects; aborting
					// returns no strings and no totals.
					if ((i >= 20000) && (memoryStatus != null) && (!memoryStatus.isMemoryStatusOk())) {
						result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
						result.setErrorMessage("Reached memory limit while analyzing duplicate Strings");
						return result;
					}
				}
				
				MemoryDumpObjectRecord objRecord = iter.next();
				
				// increase size of strings before any filtering is done, to get max-values later on
				totalSizeOfStrings += objRecord.getGCSize();
				++totalNumberOfStringsProcessed;
				
				// Now update the duplicate-info-map
				for (MemoryDumpFieldValueRecord mdfvr : reader.getFieldValues(objRecord.getObjectID(), false)) {
					if (mdfvr.getType() == 9) {
						String value = (String)mdfvr.getValue();
						
						rec = dupMap.get(value);
						if (rec == null) {
							rec = new DupStringRecord(value.length());
							dupMap.put(value, rec);
						}
						// Objects are grouped by equal value, so the id count is the number of
						// copies.
						rec.addId(objRecord.getObjectID());
						rec.incSumSize(objRecord.getGCSize());
					}
				}
			}
			
			// did not update the result all the time, build the result from the temp-vars at the end
			result.setTotalNumberOfStrings(totalNumberOfStringsProcessed);
			result.setTotalSizeOfStrings(totalSizeOfStrings);
		}
		
		// Synthetic ids run -1, -2, ..., so they cannot collide with real ids;
		// writeDuplicateString turns them into keys 1, 2, ...
		int currentObjectID = -1; // synthetic ids count down from -1
		// we set the duplicate string class-name and the duplicate objectids as synthetic 
		// extendedClassInfo-objects.
		for (Entry<String, DupStringRecord> duplicateRecord : dupMap.entrySet() ) {
			DupStringRecord sr = duplicateRecord.getValue();

			// With countOnly, single-use values are dropped; otherwise they are kept and
			// contribute a saving of 0, since the sum equals the max.
			if (countOnly) {
				// add only if we have more than one instance of this name!
				if (sr.getIdCount() > 1) {
					// add a synthetic ExtendedDumpClassInfo object to store the values in
					ExtendedDumpClassInfo edci = new ExtendedDumpClassInfo();
					// extended classes starting with -1 as ID 
					edci.setId(currentObjectID--);
					edci.setClassName(duplicateRecord.getKey());
					edci.setObjectIds(sr.getIds()); // might be null
					edci.setInstanceCount(sr.getIdCount());
					edci.setShallowSize(sr.getStringLength());
					edci.setSumGCSizeInstances(sr.getSumInstancesSize());
					
					long spMaxSingleInstanceSize = sr.getMaxSingleInstanceSize();
					long spSumInstances = sr.getSumInstancesSize();
					// E.g. copies of 40, 40 and 48 bytes: the sum is 128, the max is 48, so the
					// saving is 80.
					long singleSavingPotential = spSumInstances - spMaxSingleInstanceSize;
					
					edci.setGCSize(singleSavingPotential);
					
					// increase potentialSavings
					potentialSavings += singleSavingPotential;
					result.addString(edci);
				}
			} else {
				// add a synthetic ExtendedDumpClassInfo object to store the values in
				ExtendedDumpClassInfo edci = new ExtendedDumpClassInfo();
				// extended classes starting with -1 as ID 
				edci.setId(currentObjectID--);
				edci.setClassName(duplicateRecord.getKey());
				edci.setObjectIds(sr.getIds()); // might be null
				edci.setInstanceCount(sr.getIdCount());
				edci.setShallowSize(sr.getStringLength());
				edci.setSumGCSizeInstances(sr.getSumInstancesSize());
				
				long spMaxSingleInstanceSize = sr.getMaxSingleInstanceSize();
				long spSumInstances = sr.getSumInstancesSize();
				long singleSavingPotential = spSumInstances - spMaxSingleInstanceSize;
				
				edci.setGCSize(singleSavingPotential);			
				
				// increase potentialSavings
				potentialSavings += singleSavingPotential;
				result.addString(edci);
			}
		}
		// The total covers only the entries added to the result.
		result.setTotalSavingPotential(potentialSavings);
		
		return result;
	}
	

	/**
	 * Triggers the writing of the StringDuplicates (@see ExtendedDumpClassInfo) into the
	 * according files
	 * 
	 * @param mainRecord	mainRecord of the opened memory-dump
	 * @param progress		progressinfo to report back to, can be null
	 */
	public void writeStringDuplicateAnalysisResult(MemoryDumpMainRecord mainRecord, MemoryDumpStringAnalysisResult analysisResult, ProgressInfoInterface progress) throws IOException {
		
		// if the analysis was not successful, just do nothing
		if ((analysisResult == null) || (!analysisResult.isWasSuccessful())) {
			logger.info("not writing duplicate strings as analysis-result was not successful");
			return;
		}
		
		CommonSerializationFactory memoryDumpFactory = MemoryDumpSerializationFactory.getInstance();

		// read the strings already stored in the string file, so they can be put into the write cache
		PoolFileReader<String> stringReader = new PoolFileReader<String>(
				memoryDumpFactory,
				String.class, String.class, 
				MemoryDumpFileAccess.getStringFile(mainRecord.getDirectory()),
				FileSignature.MemoryDump_String, this,
				SessionReadingStats.getStats(SessionReadingStatType.ResourceDump));
		try {
		
		// Must be assigned before the duplicate-record writer is created, because
		// externalSerializerAvailable registers this field when that writer's serializer becomes
		// available.
		stringWriter = new PoolFileWriterSimple<String>(Version.current, memoryDumpFactory,
				String.class, MemoryDumpFileAccess.getStringFile(mainRecord.getDirectory()),
				FileSignature.MemoryDump_String, this, true);
		
		// jump to end of file!
		stringWriter.moveToEnd();
		for (FileEntry<String> fe : stringReader.resolveAllEntries()) {
			// The offset is narrowed to int, matching the INT reference type used when this writer
			// is registered.
			int val = fe.getOffset().asInt();  
			// register the existing string at its current offset
			stringWriter.putIntoWriteCache(fe.getEntry(), new FileReference(val));
		}
		} finally {
			stringReader.close();
		}
		
		// Initialize the MemoryDump DuplicateString Record writer
		PoolFileWriterSimple<MemoryDumpDuplicateStringRecord> dupRecordWriter = new PoolFileWriterSimple<MemoryDumpDuplicateStringRecord>(
				Version.current, memoryDumpFactory,
				MemoryDumpDuplicateStringRecord.class, MemoryDumpFileAccess.getDuplicateStringsFile(mainRecord.getDirectory()),
				FileSignature.MemoryDump_DupString, this, false);
		
		// Initialize the MemoryDump DuplicateString IDList writer
		IDListPoolFileWriter idListWriter = new IDListPoolFileWriter(Version.current, memoryDumpFactory,
				Void.class, Void.class, MemoryDumpFileAccess.getDuplicateStringsIDFile(mainRecord.getDirectory()),
				FileSignature.MemoryDump_LinkedList, null, false);
		
		List<ExtendedDumpClassInfo> stringList = analysisResult.getStrings();
		// The progress total is the number of entries, matching the count passed to setProgress
		// below.
		int totalEntries = analysisResult.getStrings().size();
		
		if (progress != null) {
			progress.setProgressMessage(writingMessage); 
			progress.startProgress(totalEntries);
		}
		
		try {
		int totalWrittenEntries = 0;
		for (ExtendedDumpClassInfo edci : stringList) {
			writeDuplicateString(dupRecordWriter, idListWriter, edci);
			totalWrittenEntries += 1;
			// only report the progress every stepSize entries
			if (((totalWrittenEntries % stepSize) == 0) && (progress != null)) {
				progress.setProgress(totalWrittenEntries);
			}
		}
		
		} finally {
		// close all writers
		dupRecordWriter.close();
		idListWriter.close();
		stringWriter.close();
		}
		
		// close progress
		if (progress != null) {
			progress.done();
		}
	}
	
	/**
	 * Preallocated MemoryDumpDuplicateStringRecord, reused by writeDuplicateString()
	 */
	private MemoryDumpDuplicateStringRecord dupStringRec = new MemoryDumpDuplicateStringRecord();	
	/**
	 * Preallocated EntryOffset for use in writeDuplicateString() as we do not really need this object, but
	 * the interface wants to have one
	 */
	private FileReference entryOffset = new FileReference(0L);
	
	/**
	 * Writes a single duplicate-string entry into the writer's which are supplied as parameters. The
	 * provided writers are expected to be already configured correctly.
	 * 
	 * @param writer	Writer to write the general MemoryDumpDuplicateStringRecord data into
	 * @param idListWriter	Writer to write the list of IDs that are associated with this duplicate-string entry
	 * @param edci	The DumpClassInfo-like record to extract the data from
	 * @throws IOException when the write failed
	 */
	private void writeDuplicateString(PoolFileWriterSimple<MemoryDumpDuplicateStringRecord> writer,
									  IDListPoolFileWriter idListWriter,
									  ExtendedDumpClassInfo edci) throws IOException {
		
		// The synthetic id is negative, so -1 becomes key 1 and -5 becomes key 5.
		int key = Math.abs(edci.getId());
		String name = edci.getClassName();
		int totalNumberOfObjects = edci.getInstanceCount(); 
		int shallowSize = (int)edci.getShallowSize(); // storing as int is entirely OK here, as a string cannot be bigger than 2GB
		long totalShallowSize = edci.getSumGCSizeInstances();  
		long gcSize = edci.getGCSize();
		int[] objectIDs = edci.getObjectIds();

		// With null or empty object ids, this stays 0.
		long linkedListOffset = 0;
		
		// start the objects-list with a 0 entry
		idListWriter.emitInt(0);
		for (int i = 0; (objectIDs != null) && (i < objectIDs.length); ++i) {
			// Only the offset returned for the last id is kept and stored in the record.
			linkedListOffset = idListWriter.emitInt(objectIDs[i]);
		}

		// write into client FileRecord		
		dupStringRec.applyValues(key,
								 name,
								 totalNumberOfObjects,
								 shallowSize,
								 totalShallowSize,
								 gcSize,
								 linkedListOffset);
		
		// add the entry at the right key into the file
		entryOffset.setInt(key);
		writer.emitAt(dupStringRec, this.entryOffset);

	}

	@Override
	public void externalSerializerAvailable(
			AbstractCachedSerializers<? extends EmitterInterface, ? extends ResolverInterface> access,
			FileSignature signature, Version writerVersion) {
		
		// Only the duplicate-string file uses the string writer as its file cache writer.
		if (signature == FileSignature.MemoryDump_DupString) {
			access.registerFileCacheWriter(this.stringWriter, ReferenceType.INT);
		}
	}
	
}

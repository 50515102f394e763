/*
 * Turns the objects of a class in a memory dump into a MemoryDumpGetObjectsResult, using one of
 * three strategies. It can scan all instances of an ordinary class through the reader, load the
 * explicit object id list of an ExtendedDumpClassInfo, or group weak-reference records by
 * allocation site, age and tag. Each method either collects every record into an ArrayList or
 * fills a TopXList built with the request comparator and then cuts out the page named by the
 * request cursor. The first two loops check the progress delegate for cancel and the shared memory
 * status for shortage every 5000 items, and on either one they return an error result at once.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryStatusAccess;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.util.collections.TopXList;
import com.dynatrace.diagnostics.util.modern.FileReference;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class MemoryDumpObjectsResolver {
	
	/**
	 * This constant is true, so getObjectsOfNormalClass always asks the reader for the class's
	 * objects.
	 */
	private static final boolean enabled = true;
	private static final Logger logger = Logger.getLogger(MemoryDumpObjectsResolver.class.getName());
	private NumberFormat numberFormat = NumberFormat.getInstance();
	/**
	 * May be null, in which case the memory-shortage aborts are never taken.
	 */
	private ServerMemoryStatusAccess memoryStatus = null;
	public MemoryDumpObjectsResolver(ServerMemoryStatusAccess memoryStatus){
		this.memoryStatus = memoryStatus;
	}
	
		/**
		 * Needs a non-null records cursor when allRecords is false, because both the TopXList
		 * capacity and the page bounds come from it. For example, cursor 10..19 builds a TopXList
		 * of capacity 20 and returns its entries 10 to 19.
		 */
		public MemoryDumpGetObjectsResult getObjectsOfNormalClass(MemoryDumpReaderInterface memoryDumpReader,MemoryDumpGetObjectsRequestParams requestParams ,ProgressInfoInterface progressDelegate ) throws IOException {
			
			MemoryDumpGetObjectsResult result = new MemoryDumpGetObjectsResult();
			
			DumpClassInfo dumpClassInfo = requestParams.getDumpClassInfo();
			if(progressDelegate != null){
				progressDelegate.startProgress(dumpClassInfo.getInstanceCount());
			}
			
			List<DumpObjectInfo> resultList = null;
			TopXList filteredList = null;
			MemoryDumpRecordsCursor recordCursor = requestParams.getRecordsCursor();
			boolean allRecords = requestParams.isAllRecords();
			if(!allRecords){
				Comparator comparator = requestParams.getComparator();
				// The capacity is to+1 because to is an inclusive index, and entries 0 through to
				// must be kept so the page from..to can be cut later.
				filteredList = new TopXList(recordCursor.getTo()+1, comparator);
			}
			else{
				resultList = new ArrayList<DumpObjectInfo>(dumpClassInfo.getInstanceCount());
			}
			
			int counter =0;
			int lastProgress = 0;
			int classID = dumpClassInfo.getClassID();
			Iterable<MemoryDumpObjectRecord> objects = null;
			if(enabled){
				objects = memoryDumpReader.getObjectsOfClass( classID );
			}
			
			Iterator<MemoryDumpObjectRecord> it = objects.iterator();
			MemoryDumpObjectRecord record;
			
			while (it.hasNext()) {
				record = it.next();
				if(!allRecords){
					filteredList.add(record.getDumpObjectInfo());
				}else{
					resultList.add(record.getDumpObjectInfo());
				}
				counter++;
				
				// The checks run only on multiples of 5000, so a cancel or a memory shortage can
				// go unnoticed for up to 5000 records.
				if((counter % 5000 ) == 0){//update progress every 5000 steps

						if(progressDelegate != null){
							if(progressDelegate.isCanceled()){
								result.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
								return result;
							}
							// Percentage of the instance count, for example 5000 of 20000 gives
							// 25; the delegate is updated only when the whole percentage changes.
							int progress = (int) (((float)counter / (float)dumpClassInfo.getInstanceCount())*100f);
							if(progress != lastProgress){
								progressDelegate.setProgress(counter, numberFormat.format(counter)+" instances processed");
								lastProgress = progress;
							}
						}

					// The memory check starts only at 100000 records, so a smaller class is never
					// aborted for memory, whatever the status.
					if(counter >= 100000){ //got more than 100.000 results - we can't handle that big result sets
						//if bad memory status abort
						if(memoryStatus != null && !memoryStatus.isMemoryStatusOk()){
							result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
							result.setErrorMessage("Reached memory limit while getting objects");
							logger.warning("aborted resolving objects due to memory shortage");
							return result;
						}
					}
				}
			}
			if(!allRecords){
				// Adding 1 turns the inclusive cursor end into the exclusive bound that subList
				// expects.
				resultList = filteredList.subList(recordCursor.getFrom(), recordCursor.getTo() + 1);
			}
			
			result.setResultRecords(resultList);
			result.setTotalNumberOfRecords(dumpClassInfo.getInstanceCount());
			result.setDumpSessionInfo(memoryDumpReader.getMainRecord().getDumpInfo());
			
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);
			
			// In all-records mode with no cursor, a fresh cursor is created so the result still
			// reports a range.
			if(allRecords && recordCursor == null){
				recordCursor = new MemoryDumpRecordsCursor();
			}
			// Narrows the cursor to what was actually returned, for example from 10 with 7 records
			// gives 10..16. This is the same object held by the request params, so the request's
			// cursor changes too.
			recordCursor.setFromTo(recordCursor.getFrom(), recordCursor.getFrom() + resultList.size() - 1);
			result.setRecordCursor(recordCursor);
			return result;
		}
		
		
		/**
		 * Walks the object ids stored in an ExtendedDumpClassInfo instead of asking the reader for
		 * the class's instances. The cursor end is read before allRecords is checked, so this
		 * method expects a cursor in both modes.
		 */
		public MemoryDumpGetObjectsResult getObjectsOfExtendedClass(MemoryDumpReaderInterface memoryDumpReader,MemoryDumpGetObjectsRequestParams requestParams ,ProgressInfoInterface progressDelegate ) throws IOException {
			
			MemoryDumpGetObjectsResult result = new MemoryDumpGetObjectsResult();
			
			DumpClassInfo dumpClassInfo = requestParams.getDumpClassInfo();
			
			if(!(dumpClassInfo instanceof ExtendedDumpClassInfo)){
				result.setErrorCode(MemoryDumpAnalysisResult.CODE_INVLAID_PARAMETER);
				result.setErrorMessage("Internal error occured");
				logger.warning("Class is not an ExtendedDumpClassInfo while getObjectsOfExtendedClass: "+dumpClassInfo.getClassName());
				return result;
			}
			
			boolean allRecords = requestParams.isAllRecords();
			List<DumpObjectInfo> resultList = null;
			ExtendedDumpClassInfo extendedDumpClassInfo = (ExtendedDumpClassInfo)dumpClassInfo;
			MemoryDumpRecordsCursor recordCursor = requestParams.getRecordsCursor();
			
			int[] objectIDs = extendedDumpClassInfo.getObjectIds();
			// A null id array counts as success, with no records, no total and no cursor.
			if(objectIDs == null){
				result.setErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);
				return result;
			}
			
			int maxNumberOfObjects = recordCursor.getTo();
			
			int numberOfObjects = objectIDs.length;
			
			Comparator comparator = requestParams.getComparator();
			TopXList filteredList = null;
			if(!allRecords){
				filteredList = new TopXList(maxNumberOfObjects + 1, comparator);
			}
			else{
				resultList = new ArrayList<DumpObjectInfo>(numberOfObjects);
			}
			
			MemoryDumpObjectRecord objectRecord = null;
			if(progressDelegate != null){
				progressDelegate.startProgress(numberOfObjects);
			}
			FileReference objectFileReference = new FileReference(0);
			int lastProgress = 0;
			for(int i=0;i<numberOfObjects; i++){
				// Here the check also fires at i = 0, before any record is read, so a cancel made
				// before the loop starts is caught at once.
				if((i % 5000 ) == 0){//update progress every 5000 steps
					if(progressDelegate != null){
						if(progressDelegate.isCanceled()){
							result.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
							return result;
						}
						int progress = (int) (((float)i / (float)numberOfObjects)*100f);
						if(progress != lastProgress){
							progressDelegate.setProgress(i, numberFormat.format(i)+" instances processed");
							lastProgress = progress;
						}
					}

					// The memory threshold here is 20000, lower than the 100000 used for ordinary
					// classes.
					if(i >= 20000){ //got more than 20.000 results - we can't handle that big result sets
						//if bad memory status abort
						if(memoryStatus != null && !memoryStatus.isMemoryStatusOk()){
							result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
							result.setErrorMessage("Reached memory limit while getting objects");
							return result;
						}
					}
				}
			
				// Ids that the reader reports as classes are skipped, so the list can be shorter
				// than the id array while the total still counts them.
				boolean isClass = memoryDumpReader.isClass(objectIDs[i]);
				if(!isClass){
					objectFileReference.setInt(objectIDs[i]);
					objectRecord = memoryDumpReader.getObjectRecord(objectFileReference);
					
					// instances of a duplicate "String" record are listed under this class
					if(extendedDumpClassInfo.isDuplicateStringRecord()){
						// Overwrites the record's class id so the instance is listed under this
						// class rather than its own.
						objectRecord.setClassID(extendedDumpClassInfo.getClassID());
					}
					
					
					if(allRecords){
						resultList.add(objectRecord.getDumpObjectInfo());
					}
					else{
						filteredList.add(objectRecord.getDumpObjectInfo());
					}
				}
			}
			
			if(!allRecords){
				resultList = filteredList.subList(recordCursor.getFrom(), recordCursor.getTo() + 1);
			}
			
			result.setResultRecords(resultList);
			result.setTotalNumberOfRecords(objectIDs.length);
			result.setDumpSessionInfo(memoryDumpReader.getMainRecord().getDumpInfo());
			
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);
			
			recordCursor.setFromTo(recordCursor.getFrom(), recordCursor.getFrom() + resultList.size() - 1);
			result.setRecordCursor(recordCursor);
			return result;
		}		
		
		
		/**
		 * Groups the weak-reference records of a class, so every record's object info must be a
		 * DumpWeakRefInfo or the cast fails. Records that share file name, line number, bucketed
		 * allocation age and tag id collapse into one entry: its GC size counts the records and
		 * its collection size sums theirs. This loop does not check for cancel or memory status.
		 */
		public MemoryDumpGetObjectsResult getObjectsOfSelectiveClass(MemoryDumpReaderInterface memoryDumpReader,MemoryDumpGetObjectsRequestParams requestParams, ProgressInfoInterface progressDelegate) throws IOException {
			
			MemoryDumpGetObjectsResult result = new MemoryDumpGetObjectsResult();
			
			DumpClassInfo dumpClassInfo = requestParams.getDumpClassInfo();
			MemoryDumpRecordsCursor recordCursor = requestParams.getRecordsCursor();
			int maxNumberOfObjects = recordCursor.getTo();
			long agetimeAtDumpStart = memoryDumpReader.getMainRecord().getAgentTimeAtDumpStart();
			Iterable<MemoryDumpObjectRecord> objectIDs = memoryDumpReader.getObjectsOfClass( dumpClassInfo.getClassID() );
			
			Iterator<MemoryDumpObjectRecord> it = objectIDs.iterator();
			MemoryDumpObjectRecord record;
			HashMap<String,DumpWeakRefInfo> hm  = new HashMap<String,DumpWeakRefInfo>();
			
			Comparator comparator = requestParams.getComparator();
			boolean allRecords = requestParams.isAllRecords();
			TopXList filteredList = null;
			List<DumpObjectInfo> resultList = null;
			if(!allRecords){
				filteredList = new TopXList(maxNumberOfObjects + 1, comparator);
			}
			else{
				resultList = new ArrayList<DumpObjectInfo>();
			}
			
			int numberOfObjects = dumpClassInfo.getInstanceCount();
			int counter = 0;
			int lastProgress = 0;
			if(progressDelegate != null){
				progressDelegate.startProgress(numberOfObjects);
			}
			while (it.hasNext()) {
				record = it.next();
				DumpWeakRefInfo wrd = (DumpWeakRefInfo)record.getDumpObjectInfo();
				// Age is the agent time at dump start minus the allocation time, and dividing by
				// 1000 buckets it; for example, ages 2500 and 2999 both become 2 and fall into one
				// group.
				long allocAge = computeAllocAge(agetimeAtDumpStart,wrd);
				allocAge = allocAge / 1000;
				String key = wrd.getFileName()+":"+wrd.getLineNumber()+":"+allocAge+":"+wrd.getTagId();
				DumpWeakRefInfo wrAgg = hm.get(key);
				if(wrAgg != null){
					wrAgg.incrementGCSize(1);
					wrAgg.incrementCollectionSize(wrd.getCollectionSize());
				} else {
					// The first record for a key becomes the aggregate itself: its GC size is set
					// to 1 and later matches are added onto it, so that record object is modified.
					wrd.setGCSize(1);
					hm.put(key,wrd);
				}				
			}
			
			//hm.values() = list of aggregated weak references
			Iterator<DumpWeakRefInfo> aggregatedWeakrefs = hm.values().iterator();
			// HashMap values come in no specified order, so in all-records mode the groups are
			// returned in no particular order.
			while(aggregatedWeakrefs.hasNext()){
				if(!allRecords){
					filteredList.add(aggregatedWeakrefs.next());
				}
				else{
					resultList.add(aggregatedWeakrefs.next());
				}
			}
			
			if(!allRecords){
				resultList = filteredList.subList(recordCursor.getFrom(), recordCursor.getTo() + 1);
			}
			
			result.setResultRecords(resultList);
			// The total is the number of distinct groups, not the number of raw weak-reference
			// records.
			result.setTotalNumberOfRecords(hm.values().size());
			result.setDumpSessionInfo(memoryDumpReader.getMainRecord().getDumpInfo());
			
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);
			
			recordCursor.setFromTo(recordCursor.getFrom(), recordCursor.getFrom() + resultList.size() - 1);
			result.setRecordCursor(recordCursor);
			return result;
		}
	
	/**
	 * Plain difference of two times, with no clamping, so the result is negative when the
	 * allocation time is later than the dump start.
	 */
	private long computeAllocAge(long agetimeAtDumpStart, DumpWeakRefInfo wrd) {
		return agetimeAtDumpStart - wrd.getAllocTime();
	}

}

/*
 * Resolves, through a memory dump reader, the records that refer to or are referred to by a
 * requested object or class, either by direct references or by the keep-alive (dominator)
 * relation, and packs them into a MemoryDumpGetReferencesResult. getReferencesForObject splits the
 * references into class rows and object rows, keeping either all object rows or a top list bounded
 * by the records cursor. getReferencesForClass walks every instance of a class, or an explicit id
 * set, and calls collectReferences for each one. It groups the referenced objects per class and
 * reference kind under the inner key class. getReferencesForDuplicateString fills that id set from
 * the dump and reuses the class path.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryStatusAccess;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.ExtendedClassInfoGCSizeCalculator;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReferenceKindFilter;
import com.dynatrace.diagnostics.util.collections.TopXList;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class MemoryDumpReferencesResolver {

	private static final Logger logger = Logger.getLogger(MemoryDumpReferencesResolver.class.getName());
	/**
	 * Locale-default formatter for the instance counts shown in the progress messages of
	 * getReferencesForClass.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();
	/**
	 * May be null; then the periodic memory checks in getReferencesForClass are skipped and a huge
	 * instance set never ends with CODE_ERROR_NOT_ENOUGH_MEMORY.
	 */
	private ServerMemoryStatusAccess memoryStatusAccess = null;

	/**
	 * constructor
	 */
	public MemoryDumpReferencesResolver(ServerMemoryStatusAccess memoryStatusAccess) {
		this.memoryStatusAccess = memoryStatusAccess;
	}

	/**
	 * get references (referencers/referencees) for requested object
	 * 
	 * @param mdri
	 *            resolver
	 * @param params
	 *            contains request-object and parameters of type MemoryDumpGetReferencesParams
	 * @param pii
	 *            for progress
	 * @return result of type MemoryDumpGetReferencesResult
	 */
	public MemoryDumpGetReferencesResult getReferencesForObject(MemoryDumpReaderInterface mdri, MemoryDumpGetReferencesParams params,
			ProgressInfoInterface pii) throws IOException {
		MemoryDumpGetReferencesResult result = new MemoryDumpGetReferencesResult();
		// Set before validation so that an error result still carries the dump session info; it is
		// set again on success.
		result.setDumpSessionInfo(mdri.getMainRecord().getDumpInfo());

		DumpRecordInfo requestRecord = params.getRequestRecord();
		// Exact class comparison, so a subclass of DumpObjectInfo is rejected here, while
		// getReferencesForClass accepts subclasses through instanceof.
		if (requestRecord.getClass() != DumpObjectInfo.class) {
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_INVLAID_PARAMETER);
			result.setErrorMessage("Internal error: invalid request-record: " + requestRecord.getClass().getName());
			return result;
		}
		DumpObjectInfo requestObject = (DumpObjectInfo) requestRecord;

		boolean referrer = params.isUseReferrers();
		MemoryDumpReferenceMode referenceMode = params.getReferenceMode();
		// The filter is fixed to Default, and the true passed to getReferrers/getReferees below
		// excludes weak references.
		MemoryDumpReferenceKindFilter filter = MemoryDumpReferenceKindFilter.Default;
		// When all records are requested, every object row goes to the caller for its own sorting
		// and paging; otherwise only a comparator-ranked top list is kept here.
		boolean clientSideCalculation = params.isAllRecords();
		MemoryDumpRecordsCursor recordCursor = params.getRecordsCursor();

		List<DumpClassInfo> recordsToClasses = new ArrayList<DumpClassInfo>();
		TopXList list = null;
		List<DumpRecordInfo> references = null;
		if (clientSideCalculation) {
			references = new ArrayList<DumpRecordInfo>();
		} else {
			// Capacity is the cursor's end index plus one, so for a cursor of 50..99 the 100 best
			// records by the comparator are kept, and rows 50..99 of them are returned later.
			list = new TopXList(recordCursor.getTo() + 1, params.getComparator());
		}
		Iterable<MemoryDumpBaseRecord> referencesList = null;
		if (MemoryDumpReferenceMode.ByReferences == referenceMode) {
			if (referrer) {
				referencesList = mdri.getReferrers(requestObject.getObjectID(), filter, true);
			} else {
				referencesList = mdri.getReferees(requestObject.getObjectID(), filter, true);
			}
		} else {
			if (MemoryDumpReferenceMode.ByKeepAlive == referenceMode) {
				MemoryDumpObjectRecord record = mdri.getObjectRecord(requestObject.getObjectID());
				if (referrer) {
					referencesList = mdri.getDominatorRecordAsIterable(record);
				} else {
					// referrer == false
					referencesList = mdri.getDominatedRecords(record);
				}
			} else {
				// Unlike getReferencesForClass, an unknown mode here throws instead of returning a
				// result with CODE_INVLAID_PARAMETER.
				throw new IllegalArgumentException("Unknown MemoryDumpReferenceMode: " + referenceMode);
			}
		}

		Iterator<MemoryDumpBaseRecord> i = referencesList.iterator();
		MemoryDumpBaseRecord next;
		if (pii != null) {
			pii.startProgress(100);
		}
		int counter = 0;
		while (i.hasNext()) {
			next = i.next();
			DumpRecordInfo dri = next.getDumpRecordInfo();
			if (dri instanceof DumpClassInfo) {
				DumpClassInfo record = (DumpClassInfo) dri;
				// The flags and sums below go to the clone, not to the record from the reader; the
				// GC size of the class itself becomes the sum, with an instance count of 0, so the
				// class shows as a single row.
				DumpClassInfo classInfo = record.clone();
				classInfo.setIsReferenceFromToClass(true);
				classInfo.setFieldName(record.getFieldName());
				classInfo.setInstanceCount(0);
				classInfo.setSumGCSizeInstances(record.getGCSize());
				recordsToClasses.add(classInfo);
			} else {
				// Only object records are counted, so the reported total excludes the class rows.
				counter++;
				if (clientSideCalculation) {
					mdri.resolveClassname((DumpObjectInfo) dri);
					references.add(dri);
				} else {
					// In top-list mode the class name is resolved only when add reports a change,
					// which avoids lookups for records that never enter the list.
					boolean changed = list.add(dri);
					if (changed) {
						mdri.resolveClassname((DumpObjectInfo) dri);
					}
				}
			}

			// Only the message is updated, every 20000 object records; the counter also stands at
			// a multiple when class records arrive in between.
			if (pii != null && counter % 20000 == 0) {
				pii.setProgressMessage("Read " + NumberFormat.getInstance().format(counter) + " references");
			}
		}

		if (!clientSideCalculation) {
			// Takes the cursor's window out of the ranked top list.
			references = list.subList(recordCursor.getFrom(), recordCursor.getTo() + 1);
		}
		result.setResultInstanceFromToInstanceRecords(references);
		result.setRecordsFromInstancesToClasses(recordsToClasses);
		result.setTotalNumberOfReferences(counter);
		result.setForReferrer(referrer);
		result.setAllRecords(clientSideCalculation);
		result.setDumpSessionInfo(mdri.getMainRecord().getDumpInfo());
		result.setErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);

		/*
		 * adjust the cursor to the range of records actually returned
		 */
		recordCursor.setFromTo(recordCursor.getFrom(), recordCursor.getFrom() + references.size() - 1);
		// The cursor was narrowed just above to the rows actually returned: starting at 0 with 37
		// rows it becomes 0..36.
		result.setRecordCursor(recordCursor);
		return result;
	}

	/**
	 * Collects the references of the given object into the given list.
	 */
	private List<DumpRecordInfo> collectReferences(MemoryDumpReaderInterface mdri, int objectId, boolean referrer,
			MemoryDumpReferenceMode referenceMode, ProgressInfoInterface pii, MemoryDumpReferenceKindFilter filter,
			boolean excludeWeakRefs, List<DumpRecordInfo> references) throws IOException {
		// Appends to the caller's list and returns that same list. progress counts one per record
		// and stops at 100, so after the first 100 records it stays at 100 however many follow.
		int counter = 0;
		int progress = 0;

		if (pii != null)
			pii.startProgress(100);

		Iterable<MemoryDumpBaseRecord> referencesList = null;

		if (referenceMode == MemoryDumpReferenceMode.ByReferences) {
			if (referrer) {
				referencesList = mdri.getReferrers(objectId, filter, excludeWeakRefs);
			} else {
				referencesList = mdri.getReferees(objectId, filter, excludeWeakRefs);
			}

		} else if (referenceMode == MemoryDumpReferenceMode.ByKeepAlive) {
			MemoryDumpObjectRecord record = mdri.getObjectRecord(objectId);

			if (referrer) {
				referencesList = mdri.getDominatorRecordAsIterable(record);
			} else {
				referencesList = mdri.getDominatedRecords(record);
			}

		}

		// An unknown mode leaves referencesList null, and the list comes back unchanged.
		if (referencesList == null) {
			return references;
		}

		for (MemoryDumpBaseRecord ref : referencesList) {

			// Null entries from the iterable are skipped and are not counted.
			if (ref == null)
				continue;

			// Object records get their class name resolved before being added; class records are
			// added as they are; records of any other element type are counted but not added.
			if (ref.getElementType() == MemoryDumpFileIndexRecord.ElementType.Object) {
				MemoryDumpObjectRecord omdr = (MemoryDumpObjectRecord) ref;
				mdri.resolveClassname(omdr.getDumpObjectInfo());
				references.add(omdr.getDumpObjectInfo());
			} else if (ref.getElementType() == MemoryDumpFileIndexRecord.ElementType.Class) {
				references.add(((MemoryDumpClassRecord) ref).getDumpClassInfo());
			}

			counter++;
			if (progress < 100)
				progress++;

			// Every 5000 records the progress is reported and cancellation is checked; a cancel
			// returns the partial list without calling done().
			if (pii != null && counter % 5000 == 0) {
				pii.setProgress(progress, counter + " references processed");
				if (pii.isCanceled())
					return references;
			}
		}

		if (pii != null)
			pii.done();

		return references;
	}

	/**
	 * get references (referencers/referencees) for requested class
	 * 
	 * @param mdri
	 *            resolver
	 * @param params
	 *            contains request-object and parameters of type MemoryDumpGetReferencesParams
	 * @param pii
	 *            for progress
	 * @param referrer
	 *            if true, the references of the class record itself are not collected
	 * @return result of type MemoryDumpGetReferencesResult
	 */
	public MemoryDumpGetReferencesResult getReferencesForClass(MemoryDumpReaderInterface mdri,
			MemoryDumpGetReferencesParams params, ProgressInfoInterface pii, boolean referrer) throws IOException {
		// One ExtendedDumpClassInfo per (class id, reference kind) pair accumulates the sizes and
		// object ids of every referenced object of that class and kind.
		HashMap<GetReferencesForClassHashMapKey, ExtendedDumpClassInfo> referenceMap = new HashMap<GetReferencesForClassHashMapKey, ExtendedDumpClassInfo>();
		// This single mutable key is reused for every map lookup; a separate key object is stored
		// on insert, because this one is changed on each pass and must never become a stored key.
		GetReferencesForClassHashMapKey lookup = new GetReferencesForClassHashMapKey(0, (byte) 0);
		// collect all class references in classReferences
		HashSet<DumpRecordInfo> classReferences = new HashSet<DumpRecordInfo>();

		MemoryDumpGetReferencesResult result = new MemoryDumpGetReferencesResult();
		result.setDumpSessionInfo(mdri.getMainRecord().getDumpInfo());
		result.setRecordCursor(params.getRecordsCursor());
		// Progress sink for the per-instance collectReferences calls, so that they neither restart
		// nor finish the caller's progress.
		ProgressInfoInterface tmpPii1 = new ProgressInfoAdapter();

		if (pii != null) {
			// Scale 0..160: 0-20 for loading the instances, 20-120 for walking them, 120-160 for
			// the exact subset sizes.
			pii.startProgress(160);
		}

		DumpRecordInfo requestRecord = params.getRequestRecord();
		if (!(requestRecord instanceof DumpClassInfo)) {
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_INVLAID_PARAMETER);
			result.setErrorMessage("Internal error: invalid request-record: " + requestRecord.getClass().getName());
			return result;
		}

		MemoryDumpReferenceMode referenceMode = params.getReferenceMode();
		boolean referrerParam = params.isUseReferrers();
		DumpClassInfo requestClass = (DumpClassInfo) requestRecord;
		int requestClassId = requestClass.getClassID();
		int[] requestIds = null;
		// Only an exact ExtendedDumpClassInfo supplies an explicit object id set, as in the
		// duplicate-string case; those ids then replace the instance list of the class.
		if (requestClass.getClass() == ExtendedDumpClassInfo.class) {
			requestIds = ((ExtendedDumpClassInfo) requestRecord).getObjectIds();
		}

		// Highest object id in the dump, narrowed to int; it sizes the id sets of the grouped
		// entries.
		int maxObjectId = (int) mdri.getMainRecord().getStatisticsInfo().highestObjectID;

		/*
		 * first we retrieve the incoming/outgoing references of the class
		 */
		if (!referrer && requestClassId > 0) {
			// The references of the class record itself are collected only when the referrer
			// argument is false and the class id is positive; getReferencesForDuplicateString
			// passes true and so skips this step.
			Iterable<MemoryDumpBaseRecord> referencesList = null;
			if (referenceMode == MemoryDumpReferenceMode.ByReferences) {
				if (referrerParam) {
					referencesList = mdri.getReferrers(requestClassId, MemoryDumpReferenceKindFilter.Default, true);
				} else {
					referencesList = mdri.getReferees(requestClassId, MemoryDumpReferenceKindFilter.Default, true);
				}
			} else if (referenceMode == MemoryDumpReferenceMode.ByKeepAlive) {
				MemoryDumpClassRecord record = mdri.getClassRecord(requestClassId);
				if (referrerParam) {
					referencesList = mdri.getDominatorRecordAsIterable(record);
				} else {
					referencesList = mdri.getDominatedRecords(record);
				}
			} else {
				result.setErrorCode(MemoryDumpAnalysisResult.CODE_INVLAID_PARAMETER);
				result.setErrorMessage("Invalid reference mode: " + referenceMode);
				return result;
			}

			MemoryDumpBaseRecord record;
			int counter1 = 0;
			Iterator<MemoryDumpBaseRecord> it = referencesList.iterator();
			while (it.hasNext()) {
				record = it.next();

				if (pii != null && pii.isCanceled())
					break;

				if (record == null)
					continue;

				// Object records get their class name and the from/to-class flag; class records
				// are added only once, with their own GC size as the sum and an instance count of
				// 0.
				if (record.getElementType() == MemoryDumpFileIndexRecord.ElementType.Object) {
					DumpObjectInfo instance = ((MemoryDumpObjectRecord) record).getDumpObjectInfo();
					instance.setClassName(mdri.getClassRecord(instance.getClassID()).getClassName());
					classReferences.add(instance);
					instance.setIsReferenceFromToClass(true);
				} else if (record.getElementType() == MemoryDumpFileIndexRecord.ElementType.Class) {
					if (!classReferences.contains(record.getDumpRecordInfo())) {
						DumpClassInfo clazz = (DumpClassInfo) record.getDumpRecordInfo();
						clazz.setIsReferenceFromToClass(true);
						clazz.setSumGCSizeInstances(clazz.getGCSize());
						clazz.setInstanceCount(0);
						classReferences.add(record.getDumpRecordInfo());
					}
				} else {
					// Records of any other element type are only counted, and the count is logged
					// once after the loop.
					counter1++;
				}

			}
			if (counter1 > 0) {
				logger.warning("got " + counter1
						+ " unknown element-type while getting references for class. Dump is not consistent");
			}
		}

		int instanceCount = 0;

		/*
		 * Read all instances of this class
		 */
		Iterable<MemoryDumpObjectRecord> allInstances = null;
		// Ids that denote classes are skipped. Every 4096 ids the loop checks for cancel and, once
		// 20000 ids have been seen, checks the server memory status and returns an error if memory
		// is short.
		if (requestIds != null) {
			allInstances = new ArrayList<MemoryDumpObjectRecord>(requestIds.length);
			int counterIds = 0;
			for (int id : requestIds) {
				counterIds++;
				if (!mdri.isClass(id)) {
					((ArrayList<MemoryDumpObjectRecord>) allInstances).add(mdri.getObjectRecord(id));
					/*
					 * Perform some checks every now and then
					 */
					if ((counterIds & 0x0fff) == 0) {
						if (pii != null) {
							/*
							 * Cancelling
							 */
							if (pii.isCanceled())
								break;
						}
						/*
						 * Check the memory (in case of a huge set of objects)
						 */
						if (counterIds >= (20 * 1000)) {
							/*
							 * The set is huge enough to check the server memory
							 */
							if (memoryStatusAccess != null) {
								if (!memoryStatusAccess.isMemoryStatusOk()) {
									result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
									result.setErrorMessage("Reached memory limit while getting references");
									return result;
								}
							}
						}
					}
				}
			}
			// The count is the number of records actually loaded, which can be below the number of
			// ids when class ids are skipped or on cancel.
			instanceCount = ((ArrayList<MemoryDumpObjectRecord>) allInstances).size();
		} else {
			MemoryDumpClassRecord cri = mdri.getClassRecord(requestClassId);
			allInstances = mdri.getObjectsOfClass(requestClassId);
			instanceCount = cri.getInstanceCount();
		}

		if (pii != null) {
			pii.setProgress(20);
		}

		// step is the number of instances per percent: with 50000 instances step is 500, so at
		// counter 4096 progress is 8 and 28 is shown. A zero count gets step 0.01 so the division
		// never uses zero.
		float step = (float) instanceCount / 100.0f;
		if (step == 0.0F) {
			step = 0.01F;
		}

		/*
		 * Iterate over all instances
		 */
		int progress = 0;
		int counter = 0;
		int lastSetProgress = 0;
		long lastSetProgressTS = 0L;
		List<DumpClassInfo> referencedClasses = new ArrayList<DumpClassInfo>();
		List<DumpRecordInfo> tmpReferencesList = new ArrayList<DumpRecordInfo>();

		for (MemoryDumpObjectRecord instance : allInstances) {
			counter++;

			/*
			 * Sets progress
			 */
			if ((counter & 0x0fff) == 0) { // every 4096 instances
				// Checked only every 4096 instances; the progress is set only when the percentage
				// has grown.
				if (pii != null) {
					progress = (int) ((float) counter / step);
					if (progress > lastSetProgress) { // should be every % step
						lastSetProgress = progress;
						pii.setProgress(progress + 20, numberFormat.format(counter) + " of "
								+ numberFormat.format(instanceCount) + " instances processed");
						lastSetProgressTS = System.currentTimeMillis();
					}

					/*
					 * Cancelling
					 */
					if (pii.isCanceled())
						break;

					/*
					 * Force description update
					 */
					long currTimestamp = System.currentTimeMillis();
					// If no update has been sent for 2.5 s, the same percentage is sent again so
					// that the count text keeps moving.
					if (currTimestamp - lastSetProgressTS > 2500) {
						pii.setProgress(progress + 20, numberFormat.format(counter) + " of "
								+ numberFormat.format(instanceCount) + " instances processed");
						lastSetProgressTS = currTimestamp;
					}
				}

				/*
				 * Check the memory (in case of a huge number of instances)
				 */
				if (counter >= (20 * 1000)) { // instances
					/*
					 * The class has more than 20 * 1000 instances so check the server memory
					 */
					if (memoryStatusAccess != null) {
						// From 20000 instances on, a low server memory status ends the call with
						// CODE_ERROR_NOT_ENOUGH_MEMORY.
						if (!memoryStatusAccess.isMemoryStatusOk()) {
							result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
							result.setErrorMessage("Reached memory limit while getting references");
							return result;
						}
					}
				}
			}

			tmpReferencesList.clear();
			// The list is cleared and handed back, so one list serves all instances. Weak
			// references are included here, unlike in the direct query of the class references.
			tmpReferencesList = collectReferences(mdri, instance.getObjectID(), referrerParam, referenceMode, tmpPii1,
					MemoryDumpReferenceKindFilter.Default, false, tmpReferencesList);

			for (DumpRecordInfo ri : tmpReferencesList) {
				if (pii != null && pii.isCanceled())
					break;

				byte refKind = ri.getReferenceKind();

				// Exact class checks: subclasses such as ExtendedDumpClassInfo fall through to the
				// warning branch.
				if (ri.getClass() == DumpClassInfo.class) {
					// A directly referenced class gives one cloned row per occurrence, without any
					// grouping.
					DumpClassInfo ci = ((DumpClassInfo) ri).clone();
					ci.setShallowSize(ri.getShallowSize());
					ci.setReferenceKind(refKind);
					ci.setSumGCSizeInstances(ri.getGCSize());
					ci.setInstanceCount(0);
					ci.setIsReferenceFromToClass(true);
					referencedClasses.add(ci);

				} else if (ri.getClass() == DumpObjectInfo.class) {

					DumpObjectInfo obj = (DumpObjectInfo) ri;
					int objectId = obj.getObjectID();
					int classId = obj.getClassID();

					lookup.setValues(classId, refKind);
					ExtendedDumpClassInfo theReference = referenceMap.get(lookup);

					// On the first hit for a (class, kind) pair the class info is cloned, seeded
					// with this object's shallow size and GC size, and wrapped; setMaxId sizes its
					// id set to cover ids 0..maxObjectId.
					if (theReference == null) {
						DumpClassInfo origClassInfo = mdri.getClassRecord(classId).getDumpClassInfo();
						DumpClassInfo clonedClassInfo = origClassInfo.clone();
						clonedClassInfo.setShallowSize(ri.getShallowSize());
						clonedClassInfo.setReferenceKind(refKind);
						clonedClassInfo.setSumGCSizeInstances(ri.getGCSize());
						theReference = new ExtendedDumpClassInfo(clonedClassInfo);
						theReference.setMaxId(maxObjectId + 1);
						referenceMap.put(new GetReferencesForClassHashMapKey(classId, refKind), theReference);
					}
					else if (!theReference.containsObjectId(objectId)) {
						theReference.incrementShallowSize(ri.getShallowSize());
						theReference.incrementSumGCSize(ri.getGCSize());
					}

					theReference.addObjectId(objectId);
					// In referrer mode the grouped entry also records the id of the
					// requested-class instance that this object refers to.
					if (referrerParam) {
						// remember the instance this object refers to
						theReference.addReferencedId(instance.getObjectID());
					}

				} else {
					logger.warning("invalid record-type while getting references: " + ri.getClass().getName());
				}
			}

		} // iteration over all instances

		/*
		 * Calculate the exact subset sizes
		 */
		java.util.List<ExtendedDumpClassInfo> referencesToClasses = new ArrayList<ExtendedDumpClassInfo>();
		if (pii != null)
			pii.setProgress(120);
		
		// Third phase: visits each grouped entry and adds an exact GC size where its flags ask for
		// one.
		Iterator<ExtendedDumpClassInfo> it = referenceMap.values().iterator();
		int totalSize = referenceMap.values().size();
		int currPos = 0;
		
		long lastUpdate2PIITS = System.currentTimeMillis();
		while (it.hasNext()) {
			ExtendedDumpClassInfo dci = it.next();
			String className = dci.getClassName();
			// Short name for the message: "java.lang.String" becomes "String".
			int index = className.lastIndexOf(".");
			if (index > 0) {
				className = className.substring(index + 1);
			}
			long currTS = System.currentTimeMillis();
			if (pii != null) {
				// check for cancelling
				if (pii.isCanceled()) {
					// Cancel here returns CODE_CANCELED, while cancel in the earlier loops only
					// ends that loop and carries on with partial data.
					result.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
					result.setErrorMessage("Operation canceled.");
					return result;
				}

				// Updated every 10 classes or after 1 s: 5 of 20 classes shows 120 + 10 = 130.
				if ((currPos % 10) == 0 || (currTS - lastUpdate2PIITS) > 1000) {
					pii.setProgress(
							120 + (int) (((double) currPos / totalSize) * 40.0),
							TextUtils.merge(MemoryDumpReferencesResolver.subsetProgressFormat, new Object[] {
									className, currPos, totalSize }));
					lastUpdate2PIITS = currTS;
				}
			}

			// Only entries with flag bit 32 set get an exact size from the calculator; -1 means
			// there is no result, and the summed GC size is kept.
			if (DumpClassInfo.static_isFlag(dci.getFlags(), (byte) 32)) {
				long tmpTotalSize = ExtendedClassInfoGCSizeCalculator.calcExactGCSize(mdri, dci, pii,
						TextUtils.merge(MemoryDumpReferencesResolver.subsetProgressFormat, new Object[] { className,
								currPos, totalSize }));
				if (tmpTotalSize != -1L) {
					dci.setSumGCSizeInstances(tmpTotalSize);
				}
			}
			referencesToClasses.add(dci);
			currPos++;
		}

		if (pii != null) {
			pii.setProgress(160);
			pii.done();
		}
		// The total counts rows: grouped classes, plus direct class rows, plus the references of
		// the class itself.
		int totalNumberOfReferences = referencesToClasses.size() + referencedClasses.size() + classReferences.size();
		result.setTotalNumberOfReferences(totalNumberOfReferences);
		result.setForReferrer(referrerParam);
		// All rows are returned; the cursor set at the start is passed back unchanged.
		result.setAllRecords(true);
		result.setResultInstanceFromToInstanceRecords(new ArrayList<DumpRecordInfo>(referencesToClasses));
		result.setRecordsFromInstancesToClasses(referencedClasses);
		List<DumpRecordInfo> listClassesReferenced = new ArrayList<DumpRecordInfo>();
		listClassesReferenced.addAll(classReferences);
		result.setReferencesOfClass(listClassesReferenced);
		result.setErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);
		return result;

	} // getReferencesForClass()

	/**
	 * helper class for getReferencesForClass
	 */
	private class GetReferencesForClassHashMapKey {
		/**
		 * Mutable on purpose, so that the one lookup key can be reused; keys already in the map
		 * are never changed.
		 */
		int classId;
		byte referenceKind;

		public GetReferencesForClassHashMapKey(int id, byte kind) {
			this.setValues(id, kind);
		}

		/**
		 * Final because the constructor calls it, so a subclass cannot override a method that runs
		 * during construction.
		 */
		public final void setValues(int id, byte kind) {
			classId = id;
			referenceKind = kind;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The outer resolver instance is part of the hash and of equality, so keys built by
			// different resolver instances never match.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + classId;
			result = prime * result + referenceKind;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Exact class match, so instances of subclasses are never equal to this key.
			if (getClass() != obj.getClass()) {
				return false;
			}
			GetReferencesForClassHashMapKey other = (GetReferencesForClassHashMapKey) obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (classId != other.classId) {
				return false;
			}
			if (referenceKind != other.referenceKind) {
				return false;
			}
			return true;
		}

		private MemoryDumpReferencesResolver getOuterType() {
			return MemoryDumpReferencesResolver.this;
		}

	}

	public MemoryDumpGetReferencesResult getReferencesForDuplicateString(MemoryDumpReaderInterface mdri,
			MemoryDumpGetReferencesParams params, ProgressInfoInterface pii) throws IOException {
		// The request record must be an ExtendedDumpClassInfo, or the cast throws. Its object ids
		// are overwritten with the ids of the duplicate-string record found under its class id, so
		// the request itself is changed.
		ExtendedDumpClassInfo s = (ExtendedDumpClassInfo) params.getRequestRecord();
		s.setObjectIds(mdri.getIdsOfDuplicateStringRecord(s.getClassID()));
		// Passing true skips the references of the class record itself and walks only the
		// duplicate-string ids.
		return this.getReferencesForClass(mdri, params, pii, true);

	}

	/**
	 * Arguments are the short class name, the current position and the number of grouped classes,
	 * as passed by the subset-size loop.
	 */
	private static final String subsetProgressFormat = "Calculating exact subset sizes of ''{0}'', {1} of {2} classes finished";
}

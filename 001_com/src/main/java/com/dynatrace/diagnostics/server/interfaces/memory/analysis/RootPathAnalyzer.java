package com.dynatrace.diagnostics.server.interfaces.memory.analysis;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryStatusAccess;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpRootPathAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReferenceKindFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ReferenceEntry;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Finds reference chains from one object of a memory dump toward the GC root object by
 * breadth-first search over referrers. The result is a single tree whose top node is the requested
 * object; each branch walks outward through its referrers.
 */
public class RootPathAnalyzer {

	/**
	 * Reused as a probe key for cache lookups to avoid an allocation per call. Because it is
	 * mutated on every lookup it must never be stored in the map; stored keys are fresh instances.
	 */
	private IntegerWrapper lookupKey = new IntegerWrapper(-1);
	private Map<IntegerWrapper, String> classNameCache = new HashMap<IntegerWrapper, String>();
	private static final Logger LOGGER = Logger.getLogger(RootPathAnalyzer.class.getName());
	private NumberFormat numberFormat = NumberFormat.getInstance();
	private ServerMemoryStatusAccess memoryStatus = null;
	private OpenBitSet excludedIds = null;

	public RootPathAnalyzer(ServerMemoryStatusAccess memoryStatus) {
		this.memoryStatus = memoryStatus;
	}

	/**
	 * The fast variants are used only when maxId is positive, that is, when the bitset was
	 * presized from the highest object id. Otherwise the growing variants are used.
	 */
	private void markBit(long maxId, int id, OpenBitSet object) {
		if (maxId > 0) {
			object.fastSet(id);
		} else {
			object.set(id);
		}
	}

	private boolean isBitSet(long maxId, int id, OpenBitSet object) {
		if (maxId > 0) {
			return object.fastGet(id);
		}
		return object.get(id);
	}

	/**
	 * Builds a lookup of ids the search must not expand. A null array leaves the field as it is.
	 */
	private void setExcludedIds(long maxId, int[] excludedIds) {
		if (excludedIds == null) {
			return;
		}
		this.excludedIds = new OpenBitSet(maxId + 1);
		for (int i = 0; i < excludedIds.length; i++) {
			markBit(maxId, excludedIds[i], this.excludedIds);
		}
	}

	private boolean isExcluded(long maxId, int id) {
		if (excludedIds == null) {
			return false;
		}
		return isBitSet(maxId, id, excludedIds);
	}

	/**
	 * Error codes set here: 6 for a negative id, with an empty path list; 3 when canceled; 2 when
	 * the memory limit is reached; 0 on success, with exactly one tree in the root paths.
	 */
	public MemoryDumpRootPathAnalysisResult getPathsToRoot(MemoryDumpReaderInterface dump, int id, int[] excludedIds,
			ProgressInfoInterface progress) throws IOException {
		MemoryDumpRootPathAnalysisResult queryResult = new MemoryDumpRootPathAnalysisResult();

		if (id < 0) {
			queryResult.setErrorCode(MemoryDumpAnalysisResult.CODE_INVLAID_PARAMETER);
			queryResult.setErrorMessage("Invalid Object Requested: " + id);
			queryResult.setRootPaths(Collections.<MemoryDumpRootPath> emptyList());
			return queryResult;
		}

		// A value of -1 means unknown: no progress reported yet, no statistics, no GC root id.
		int lastProgress = -1;
		long highObjectNumber = -1;
		int gcRootObjectID = -1;

		// Any failure reading statistics is tolerated. highObjectNumber then stays -1 and the
		// bitsets grow on demand.
		try {
			final MemoryDumpMainRecord mainRecord = dump.getMainRecord();
			queryResult.setDumpSessionInfo(mainRecord.getDumpInfo());
			gcRootObjectID = mainRecord.getGCRootObjectId();
			// we need to know the highest object number in order to work with
			// our bitset optimized :-)
			if (mainRecord.getStatisticsInfo().highestObjectID > 0) {
				highObjectNumber = mainRecord.getStatisticsInfo().highestObjectID;
			}
		} catch (Exception e1) {
			// nothing - no statistics -> no big deal... just slower
		}

		long lastProgressTime = 0;
		long totalRootPathObjects = 0;
		long processedObjects = 0;

		// first, resolve the requested object
		DumpObjectInfo rootObject = getObjectInfo(dump, id);

		// now do the real work and find paths to root
		OpenBitSet referredObjects = null;

		// if we don't know how big this thing can get, make it fully flexible
		if (highObjectNumber <= 0) {
			referredObjects = new OpenBitSet();
		} else {
			// The +1 lets the highest id itself be a valid bit index.
			referredObjects = new OpenBitSet(highObjectNumber + 1);
		}

		// if we have objects that we want to exclude (e.g. for gui selection of
		// leaked objects) setup bitset from them (careful, this is the same as
		// referredObjects but the other way round!)
		setExcludedIds(highObjectNumber + 1, excludedIds);

		// Excluded records are resolved only so they can be reported in the result. Ids that don't
		// resolve are logged and skipped.
		if (excludedIds != null && excludedIds.length > 0) {
			List<DumpRecordInfo> resolvedExcludedObjects = new ArrayList<DumpRecordInfo>();

			for (int i = 0; i < excludedIds.length; i++) {
				MemoryDumpBaseRecord resolvedObj = dump.getClassOrObjectRecord(excludedIds[i]);
				if (resolvedObj != null) {
					// if we actually have an object - also resolve its
					// class name
					if (resolvedObj instanceof MemoryDumpObjectRecord) {
						resolveClassName(dump, ((MemoryDumpObjectRecord) resolvedObj).getDumpObjectInfo());
					}

					resolvedExcludedObjects.add(resolvedObj.getDumpRecordInfo());
				} else {
					LOGGER.warning("can't resolve excluded record with id=" + excludedIds[i]);
				}
			}

			queryResult.setResolvedExcludedRecords(resolvedExcludedObjects);
		}

		// first ensure the base path is in the list
		LinkedList<MemoryDumpRootPath> bfsQ = new LinkedList<MemoryDumpRootPath>();
		MemoryDumpRootPath rootPath = new MemoryDumpRootPath(rootObject);
		bfsQ.add(rootPath);

		List<MemoryDumpBaseRecord> referers = null;
		ReferenceEntry referenceHelper = new ReferenceEntry();
		Iterable relevantRefIds = null;
		MemoryDumpReferenceKindFilter refFilter = MemoryDumpReferenceKindFilter.UsedByRootPath;

		// One holder serves every record lookup; its int is reset before each call.
		FileReference objHolder = new FileReference(1);

		// best way to find shortest path to root is breadth first search.
		while (bfsQ.isEmpty() == false) {
			// The head stays queued until its referrers are appended and is removed only at the
			// end of the iteration.
			MemoryDumpRootPath p = bfsQ.getFirst();
			processedObjects++;
			int id2 = p.getId();

			// mark the parent as visited - if not root of tree
			if (id2 != gcRootObjectID) {
				// The GC root object is never marked visited, so any number of chains may end at
				// it.
				referredObjects.set(id2);
			}

			// ensure that we have an empty structure to collect referencing
			// objects
			if (referers == null) {
				// A single list is reused for every node's referrers.
				referers = new LinkedList<MemoryDumpBaseRecord>();
			} else {
				referers.clear();
			}

			// check if we could find any path
			boolean hasInbound = false;

			int countReferences = 0;
			Iterable<ReferenceEntry> referenceIDs = dump.getReferrerIDs(id2, referenceHelper, relevantRefIds, refFilter);
			for (ReferenceEntry re : referenceIDs) {
				if (re == null) {
					continue;
				}

				countReferences++;
				hasInbound = true;
				// resolve objects for each id

				int objId = re.id;

				// mark as visited
				if (objId != gcRootObjectID) {
					// query bitset as well - might be a statics object
					if (isBitSet(highObjectNumber, objId, referredObjects)) {
						continue;
					}

					// Marked before the exclusion check, so excluded objects are not looked at
					// again either.
					markBit(highObjectNumber, objId, referredObjects);
				}

				// check if bit is set which refers to objects we want to
				// exclude in the current selection
				if (isExcluded(highObjectNumber, objId)) {
					continue;
				}

				objHolder.setInt(objId);
				MemoryDumpBaseRecord child = dump.getClassOrObjectRecord(objId, objHolder, new MemoryDumpObjectRecord());

				if (child == null) {
					continue;
				}

				DumpRecordInfo objectInfo = child.getDumpRecordInfo();
				// remember if its a reference from static class element
				objectInfo.setIsReferenceFromToClass(ReferenceEntry.isStaticReference(re));
				objectInfo.setFieldName(MemoryDumpClassFieldRecord.resolveFieldName(dump.resolveField(child, re.refFieldIdx), re.refFieldIdx));
				objectInfo.setReferenceKind(re.refKind);
				referers.add(child);
				totalRootPathObjects++;

				// Every 5000 references of one object, the message is updated and cancellation is
				// checked. The memory check also needs at least 20000, so it runs at 20000, 25000,
				// 30000 and so on.
				if (progress != null && countReferences % 5000 == 0) {
					progress.setProgressMessage(numberFormat.format(processedObjects) + " objects processed, "
							+ numberFormat.format(countReferences) + " references of current object");

					if (progress.isCanceled() || progress.isErroneous()) {
						queryResult.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
						queryResult.setErrorMessage("Canceled");
						return queryResult;
					}

					// Check periodically if the memory status is still healthy
					if (memoryStatus != null && countReferences >= 20000 && countReferences % 5000 == 0) {
						if (memoryStatus.isMemoryStatusOk() == false) {
							String message = "Reached memory limit while calculating Deep RootPath";
							LOGGER.warning(message);
							queryResult.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
							queryResult.setErrorMessage(message);
							return queryResult;
						}
					}

				}

			}

			if (progress != null) {
				// Percentage of nodes processed against referrers discovered so far. For example,
				// 1200 of 4800 gives 25. The denominator grows as the search widens.
				int newProgress = (int) (((double) processedObjects / (double) totalRootPathObjects) * 100);

				// Up to 1000 nodes, only the message is updated, every 100 nodes. After that an
				// update is sent when the percentage changes, or every 5000 nodes if more than 2
				// seconds have passed.
				if (processedObjects > 1000) {
					if (newProgress != lastProgress
							|| ((processedObjects % 5000 == 0) && ((System.currentTimeMillis() - lastProgressTime) > 2000))) {
						lastProgressTime = System.currentTimeMillis();
						lastProgress = newProgress;

						progress.setProgress(newProgress);
						progress.setProgressMessage(numberFormat.format(processedObjects) + " objects processed");
					}
				} else if (processedObjects % 100 == 0) {
					progress.setProgressMessage(numberFormat.format(processedObjects) + " objects processed");
				}
			}

			// Check periodically if the memory status is still healthy
			if (memoryStatus != null && totalRootPathObjects >= 20000 && processedObjects % 5000 == 0) {
				if (memoryStatus.isMemoryStatusOk() == false) {
					String message = "Reached memory limit while calculating Deep RootPath";
					LOGGER.warning(message);
					queryResult.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
					queryResult.setErrorMessage(message);
					return queryResult;
				}
			}

			// if we found a reference - continue bfs for each reference
			if (hasInbound == true) {
				// References existed, but every one was already visited, excluded or unresolvable,
				// so this branch leads nowhere new and is pruned. A node with no inbound
				// references at all stays as a leaf.
				if (referers.isEmpty()) {
					// no referer found for the parent, so remove this whole
					// sub-tree
					removeRootChain(p);
				} else {
					for (MemoryDumpBaseRecord child : referers) {
						DumpRecordInfo objectInfo = child.getDumpRecordInfo();
						// Class names are resolved only for nodes that are actually queued.
						if (child.getElementType() == MemoryDumpFileIndexRecord.ElementType.Object) {
							// resolve class name now (we delayed this so far to
							// remove duplicate lookups)
							resolveClassName(dump, (DumpObjectInfo) objectInfo);
						}

						MemoryDumpRootPath c = new MemoryDumpRootPath(objectInfo);
						p.addPath(c);
						bfsQ.add(c);

					}
				}
			}

			// remove the one we have processed
			bfsQ.removeFirst();
		}

		List<MemoryDumpRootPath> pathsToRoot = new ArrayList<MemoryDumpRootPath>();
		pathsToRoot.add(rootPath);

		queryResult.setRootPaths(pathsToRoot);
		queryResult.setErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);
		return queryResult;
	}

	/**
	 * Returns null for an unknown class id. Such misses are not cached, so they hit the dump again
	 * on the next call.
	 */
	private String getClassName(MemoryDumpReaderInterface dump, int classId) throws IOException {
		lookupKey.setInt(classId);

		String className = classNameCache.get(lookupKey);
		if (className == null) {
			MemoryDumpClassRecord enclosingClass = dump.getClassRecord(classId);
			if (enclosingClass == null) {
				return null;
			}

			className = enclosingClass.getClassName();
			classNameCache.put(new IntegerWrapper(classId), className);
		}

		return className;
	}

	/**
	 * Returns null when the id does not resolve to an object record.
	 */
	private DumpObjectInfo getObjectInfo(MemoryDumpReaderInterface dump, int id) throws IOException {
		MemoryDumpObjectRecord objectRecord = dump.getObjectRecord(id);
		if (objectRecord == null) {
			return null;
		}

		// resolve class name now
		DumpObjectInfo objectInfo = objectRecord.getDumpObjectInfo();
		resolveClassName(dump, objectInfo);

		return objectInfo;
	}

	/**
	 * Fills in the class name only if it is missing; an existing name is kept.
	 */
	private void resolveClassName(MemoryDumpReaderInterface dump, DumpObjectInfo objectInfo) throws IOException {
		if (objectInfo.getClassName() == null) {
			objectInfo.setClassName(getClassName(dump, objectInfo.getClassID()));
		}
	}

	/**
	 * Walks upward, detaching each node that has no children left. It stops at the first ancestor
	 * that still has other children, or at the top node, which has no parent. Example: for A-B-C,
	 * pruning C leaves B childless, so B is detached next.
	 */
	private void removeRootChain(MemoryDumpRootPath p) {
		while (p != null && p.isRoot()) {
			MemoryDumpRootPath parent = p.getParent();
			if (parent != null) {
				parent.removePath(p);
			}
			p = parent;
		}
	}
}

/*
 * Computes retained (gc) sizes for every object and class in a memory dump from a prebuilt
 * dominator tree, and writes them back through the dump updater. calculateAllGCSizes first loads
 * shallow sizes, flags and per-class instance lists into id-indexed arrays. It then walks the
 * dominator tree post-order from the gc root, adding each finished subtree's size to its
 * dominator, and writes the sizes per record. Next it ranks top instances, collections and HTTP
 * sessions, and gets the exact combined size of such groups by marking dominated subtrees in a bit
 * set and summing shallow sizes. Last, worker threads joined by a CyclicBarrier sum per-class
 * sizes over the shared arrays, and the main record is written; ids below lowestObjectId are class
 * ids and the rest are object ids.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.dominators;

import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.IntStack;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.LongStack;
import com.dynatrace.diagnostics.server.interfaces.memory.io.DominatorWriteResult;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpMainRecordWriter;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpUpdaterInterface;
import com.dynatrace.diagnostics.server.protocol.OOPAnalyzerProtocol35;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Calculates GC sizes for all objects
 */
public class DominatorTreeBasedSizeCalculator {
	
	private static final Logger logger = Logger.getLogger(DominatorTreeBasedSizeCalculator.class.getName());
	
	/**
	 * Minimum time between two progress updates during the gc-size tree walk.
	 */
	private static final int PROGRESS_INTERVAL_MILLIS	= 2000;
	
	private static final String STEP_INIT_CACHE_MESSAGE =  "Step 4 of 4: Initializing cache for gc-size calculation";
	private static final String STEP_CALC_GC_MESSAGE    =  "Step 4 of 4: Calculating gc-sizes";
	private static final String STEP_UPDATE_GC_MESSAGE  =  "Step 4 of 4: Updating gc-size on disk";
	private static final String STEP_HOTSPOTS_MESSAGE   =  "Step 4 of 4: Calculating HotSpots";
	private static final String STEP_EXACT_CLASS_MESSAGE=  "Step 4 of 4: Calculating exact aggregated class sizes";
	
	private static final int BATCH_SIZE	=	1000;
	
	/**
	 * Matched by class name only, either against the class itself or against any superclass or
	 * interface from the inheritance map; the byte value is not read here.
	 */
	private static ClassInheritance[] HTTP_SESSION_CLASS_INFOS = {
		new ClassInheritance("javax.servlet.http.HttpSession", (byte)1),
		new ClassInheritance("System.Web.SessionState.InProcSessionState", (byte)2)
	};
	
	private MemoryDumpUpdaterInterface memoryDumpUpdater = null;
	private MemoryDumpMainRecord mainRecord = null;
	
	/**
	 * Ids below this value are class ids and the rest are object ids; it also sizes the per-class
	 * arrays.
	 */
	private int lowestObjectId = 0;
	/**
	 * Largest object id; per-object arrays have length highestObjectId + 1 so that ids index them
	 * directly.
	 */
	private int highestObjectId = 0;
	
	private int gcRootId = 0;
	private int nonReachableRootId = 0;
	
	// calculated gc-sizes
	long[] gcSizes = null;
	/**
	 * Copy of the shallow sizes taken before the tree walk turns gcSizes into retained sizes;
	 * exact-size sums add these so that each marked object counts once.
	 */
	long[] shallowSizes = null;
	
	// instances of a given class
	int[][] classInstanceIds = null;
	
	/**
	 * Bits indexed by class id, set for classes whose dump info marks them as collection or map
	 * types.
	 */
	OpenBitSet collectionClassIds = null;
	
	byte[] objectFlags = null;
	
	// data from current dominator-tree
	private DominatorWriteResult dominatorResult = null;
	// Reusable wrapper for the dominated iterators
	private IntegerWrapper iteratorWrapper = new IntegerWrapper(0);
	
	private NumberFormat numberFormat;
	
	/**
	 * Last value passed to setProgress in the tree walk; the later phases bump it by one each.
	 */
	private int lastReportedProgress = 0;
	
	private boolean runningAsOOPAnalyzer = false;
	/**
	 * Created for each calculateClassGCSizes call, with one party per worker plus the calling
	 * thread.
	 */
	private CyclicBarrier workerBarrier;
	/**
	 * Shared by all workers and changed only inside the synchronized reportClassProgress.
	 */
	private int processedClassCount = 0;
	private double lastClassProgressPercent = 0;

	/**
	 * Creates a calculator for sizes
	 */
	public DominatorTreeBasedSizeCalculator() {
	}
	
	/**
	 * Creates a calculator for sizes
	 * 
	 * @param memoryDumpUpdater Data-source, writes back values
	 * @throws IOException If IO fails
	 */
	public DominatorTreeBasedSizeCalculator(MemoryDumpUpdaterInterface memoryDumpUpdater) throws IOException {
		if(memoryDumpUpdater == null) {
			throw new IllegalArgumentException("MemoryDumpUpdater must not be null");
		}
		
		numberFormat = NumberFormat.getInstance();
		
		this.memoryDumpUpdater = memoryDumpUpdater;
		
		mainRecord = memoryDumpUpdater.getMainRecord();
		
		// Both ids are narrowed to int because they index Java arrays.
		lowestObjectId = (int) mainRecord.getStatisticsInfo().lowestObjectID;
		highestObjectId = (int) mainRecord.getStatisticsInfo().highestObjectID;

		// Decides the log level, the extra info logs, and whether class sums use one worker or one
		// per processor.
		runningAsOOPAnalyzer = OOPAnalyzerProtocol35.getIsRunningAsOOPAnalyzer();
	}
	
	/**
	 * Calculates all the GC sizes
	 * 
	 * @return All GC sizes
	 * @throws IOException If IO fails
	 */
	public long[] calculateAllGCSizes(DominatorWriteResult result, int[] dominators, ProgressInfoInterface progressInfo) throws IOException {
		return calculateAllGCSizes(result, dominators, progressInfo, 0, 100);
	}
	
	/**
	 * Calculates all the GC sizes
	 * 
	 * @return All GC sizes
	 * @throws IOException If IO fails
	 */
	public long[] calculateAllGCSizes(DominatorWriteResult dominatorResult, int[] dominators, ProgressInfoInterface progressInfo, int minProgress, int maxProgress) throws IOException {
		if(dominatorResult == null) {
			throw new IllegalArgumentException("Dominated Set is null, can not calculate gc-sizes");
		}
		
		Level logLevel = Level.FINE;
		if(runningAsOOPAnalyzer) {
			logLevel = Level.INFO;
		}
		
		// The free-memory figure logged next is read after these collection requests.
		System.gc();
		System.gc();
		System.gc();
		
		logger.log(logLevel, "Calculating all GC sizes for " + mainRecord.getDumpInfo().getDumpId() + ". Free memory: " + numberFormat.format(Runtime.getRuntime().freeMemory()));		
		if(progressInfo != null) {
			progressInfo.setProgressMessage(STEP_INIT_CACHE_MESSAGE);
		}

		// Kept in a field so that markDominated and the workers read the same dominated sets.
		this.dominatorResult = dominatorResult;

		int count = 0;
		
		// Class ids share the same index space as object ids in these arrays.
		gcSizes = new long[highestObjectId + 1];
		shallowSizes = new long[highestObjectId + 1];
		// Sized by the class id range, since only class ids are set here.
		collectionClassIds = new OpenBitSet(lowestObjectId);
		objectFlags = new byte[highestObjectId + 1];
		
		// stack for gc-size calculation
		Stack<DominatedIterator> stack = new Stack<DominatedIterator>();
		
		// The id stack, the max-child stack and the iterator stack move in lockstep: entry n of
		// each belongs to the same node on the current tree path.
		IntStack objectIdStack = new IntStack(10 * 1000, BATCH_SIZE, 2, 100000);
		LongStack cumulatedChildSizesStack = new LongStack(10 * 1000, BATCH_SIZE, 2, 100000);
		
		long currentMillis = System.currentTimeMillis();
		long lastMillis = -1;
		long startMillis = currentMillis;
		
		// array for all instance-ids of a class
		classInstanceIds = new int[lowestObjectId][];
		
		// class-ids of HttpSession classes
		IntStack httpSessionClassIds = new IntStack(100, 100, 5, 1000);
		
		// Initialize cache, gcSizes, etc.
		InheritanceMap inheritanceMap = memoryDumpUpdater.getInheritanceMap();
		// First pass over class records: each class id gets a zero gc size, its flags, an instance
		// array, and membership in the collection and session sets.
		for(MemoryDumpClassRecord classRecord : memoryDumpUpdater.getClassRecords()) {
			boolean isSession = false;			
			int currentId = classRecord.getClassID();

			gcSizes[currentId] = 0;
			objectFlags[currentId] = classRecord.getFlags();

			int classInstances = classRecord.getInstanceCount();
			
			// always allocate, also for classes with 0 instances
			classInstanceIds[currentId] = new int[classInstances + 1];

			// index 0 holds the next free position
			classInstanceIds[currentId][0] = 1;			
			
			if(classRecord.getDumpClassInfo().isCollectionType() || classRecord.getDumpClassInfo().isMapType()) {
				collectionClassIds.fastSet(currentId);
			}

			// The direct name match runs first; the inheritance lookup below runs only when it
			// finds nothing, so a class is pushed at most once.
			for(int i=0; (i<HTTP_SESSION_CLASS_INFOS.length && !isSession); i++) {
				if(HTTP_SESSION_CLASS_INFOS[i].getClassName().equals(classRecord.getClassName())) {
					httpSessionClassIds.push(classRecord.getClassID());
					isSession = true;
				}
			}
			
			if(!isSession && (inheritanceMap != null)) {
				Map<ClassInheritance, Byte> classInterfaces = inheritanceMap.getImplementedInterfaces(classRecord.getClassName());
				Map<ClassInheritance, Byte> superClasses = inheritanceMap.getSuperClasses(classRecord.getClassName());
				
				Map<ClassInheritance, Byte> allInterfacesAndSuperclasses = new HashMap<ClassInheritance, Byte>();
				allInterfacesAndSuperclasses.putAll(classInterfaces);
				allInterfacesAndSuperclasses.putAll(superClasses);

				Set<ClassInheritance> allInterfacesNamesAndSuperclasses = allInterfacesAndSuperclasses.keySet();

				for(ClassInheritance inheritanceInfo : allInterfacesNamesAndSuperclasses) {
					for(int i=0; (i<HTTP_SESSION_CLASS_INFOS.length && !isSession); i++) {
						if(inheritanceInfo.getClassName().equals(HTTP_SESSION_CLASS_INFOS[i].getClassName())) {
							httpSessionClassIds.push(classRecord.getClassID());
							isSession = true;
						}
					}
					
					if(isSession) {
						break;
					}
				}
			}
		}

		MemoryDumpObjectRecord objectBufferList = new MemoryDumpObjectRecord();		
		double percent = 0;
		double lastGCInitProgress = 0;
		count = 0;
		// Second pass: each object's shallow size seeds its gc size, and its id goes into the
		// class's next free slot; e.g. with slot 0 holding 3, the id goes to index 3 and slot 0
		// becomes 4.
		for(MemoryDumpObjectRecord objectRecord : memoryDumpUpdater.getObjectRecords(objectBufferList)) {
			count++;
			
			// Cancellation and progress are checked every 65536 records, with percent taken
			// against highestObjectId. Cancelling only leaves this loop; the next phase checks
			// again.
			if(((count & 0xFFFF) == 0) && (progressInfo != null)) {
				if(progressInfo.isCanceled()) {
					break;
				}
				
				percent = ((double)count / (double)highestObjectId) * 100;
				if(percent - lastGCInitProgress > 1.0) {					
					progressInfo.setProgressMessage(STEP_INIT_CACHE_MESSAGE + " (" + (int)(percent) + "%)");
					lastGCInitProgress = percent;
				}
			}
			
			int id = objectRecord.getObjectID();
							
			gcSizes[id] = objectRecord.getShallowSize();
			objectFlags[id] = objectRecord.getFlags();
			
			int ci = objectRecord.getClassID();
			// A class id without a class record has no array, so its instances are not listed.
			if(classInstanceIds[ci] != null) {
				int length = classInstanceIds[ci][0];
				classInstanceIds[ci][length] = id;
				
				classInstanceIds[ci][0]++;
			}
		}

		// Snapshot taken before gcSizes is accumulated in place.
		System.arraycopy(gcSizes, 0, shallowSizes, 0, gcSizes.length);

		currentMillis = System.currentTimeMillis();
		logger.fine("Time for cache-init while gc-size: " + numberFormat.format(currentMillis - startMillis));

		gcRootId = mainRecord.getGCRootObjectId();
	
		nonReachableRootId = mainRecord.getNonReachableRootObjId();

		// Ranks instances by the score computed in the walk below; created with a size of 10.
		DominatorTopXList<Integer> topXIds = new DominatorTopXList<Integer>(10);

		int currentId = 0;
		DominatedIterator currentIterator = null;
		
		// Iterative post-order walk of the dominator tree from the gc root, using explicit stacks
		// in place of recursion whose depth would follow the tree's depth.
		objectIdStack.push(gcRootId);
		cumulatedChildSizesStack.push(0L);
		stack.push(new DominatedIterator(gcRootId, this.dominatorResult, iteratorWrapper));
		count = 0;

		int totalCount = (int)mainRecord.getStatisticsInfo().objectRecordCount;
		int currentIteration = 0;
		long startTimeCalcPhaseMillis = -1;
		if(progressInfo != null) {
			progressInfo.setProgressMessage(STEP_CALC_GC_MESSAGE);
		}
		startTimeCalcPhaseMillis = System.currentTimeMillis();
		if (runningAsOOPAnalyzer) {
			logger.info("Starting gc-size calculation");
		}
		
		while(!stack.empty()) {
			currentIteration++;
			
			// nestedHits here is the largest gc size among the current node's finished children.
			currentId = objectIdStack.peek();			
			long nestedHits = cumulatedChildSizesStack.peek();
			
			currentIterator = stack.peek();
			
			// cancel-checks only every 2^12 iterations (4096)
			if(progressInfo != null) {
				if(((currentIteration & 0xFFF) == 0) && progressInfo.isCanceled()) {
					return null;
				}
			}
			
			// Descend: the child gets its own iterator and a zero max-child entry. All iterators
			// share iteratorWrapper, which works because its value is read at once.
			if(currentIterator.hasNext()) {
				IntegerWrapper wd = currentIterator.next();
				int id = wd.getValue();
				
				DominatedIterator newIterator = new DominatedIterator(id, this.dominatorResult, iteratorWrapper);
				
				objectIdStack.push(id);
				cumulatedChildSizesStack.push(0L);
				stack.push(newIterator);
				continue;
			}

			// All children are finished, so gcSizes[currentId] now holds the node's retained size.
			currentId = objectIdStack.pop();
			
			stack.pop();
			
			// Score is the retained size minus the largest child's retained size; e.g. shallow 16
			// holding one child of 1000 gives 1016 - 1000 = 16, so a thin wrapper above a big
			// child does not rank like the child.
			nestedHits = gcSizes[currentId] - nestedHits;
			
			if(currentId != gcRootId) {
				topXIds.add(currentId, nestedHits);	
			}
			
			if(!objectIdStack.isEmpty()) {					
				int parentId = objectIdStack.peek();
				
				// Adding only after the child finishes builds each retained size bottom-up.
				gcSizes[parentId] += gcSizes[currentId];					
				
				// Pop the child's entry, then keep the parent's entry as the maximum over its
				// finished children.
				cumulatedChildSizesStack.pop();
				nestedHits = cumulatedChildSizesStack.peek();
				if(gcSizes[currentId] > nestedHits) {
					cumulatedChildSizesStack.pop();
					cumulatedChildSizesStack.push(gcSizes[currentId]);
				}

				// Counts finished non-root nodes; progress is measured against objectRecordCount.
				count++;
			}

			// update progress only every 2^12 objects
			if((progressInfo != null) && ((count & 0xFFF) == 0)) {
				currentMillis = System.currentTimeMillis();
				double completed = (double)count / totalCount;
				if(completed > 1.0) {
					completed = 1.0;
				}
				
				// Maps completed onto the caller's range minus one; e.g. min 0, max 100 and
				// completed 0.5 give 49.
				int progressValue = (int) (minProgress + (maxProgress - minProgress) * completed) - 1;
				
				if(currentMillis - lastMillis > PROGRESS_INTERVAL_MILLIS) {
					lastMillis = currentMillis;
					int p = (int)(completed * 100);
					String remaining = "? minutes";
					if(p > 0) {
						// Remaining time is elapsed time per percent times the percents left; e.g.
						// p 25 after 120000 ms gives 4800 * 75 / 60000 = 6 minutes, and any result
						// up to 1 shows as 1 minute.
						int minutes = (int)((100 - p) * ((currentMillis - startTimeCalcPhaseMillis) / p) / 60000L);
						if(minutes <= 1) {
							remaining = "1 minute";
						} else {
							remaining = minutes + " minutes";
						}
					}
					
					progressInfo.setProgress(progressValue, STEP_CALC_GC_MESSAGE + ", " + p + " %, remaining " + remaining);
					lastReportedProgress = progressValue;
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("gc-size progress: " + NumberFormat.getInstance().format(completed * 100) + " %, remain: " + remaining);
					}
				}
			}
		}

		currentMillis = System.currentTimeMillis();
		logger.fine("Time for calculating gc-sizes: "+ NumberFormat.getInstance().format(currentMillis - startTimeCalcPhaseMillis));
		
		if (runningAsOOPAnalyzer) {
			logger.info(STEP_UPDATE_GC_MESSAGE);
		}
		if(progressInfo != null) {
			progressInfo.setProgressMessage(STEP_UPDATE_GC_MESSAGE);
			progressInfo.setProgress(lastReportedProgress ++);
		}
		
		// need to set gcSize of non-reachable root separately
		// gc-size of gc-root also contains the gc-size of the non-reachable root
		int[] children = dominatorResult.getNonSingleDominatedSets()[nonReachableRootId];
		
		// Only the multi-child set is read here: the non-reachable root gets the sum of its listed
		// children's gc sizes.
		if(children != null) {
			for(int child : children) {
				gcSizes[nonReachableRootId] += gcSizes[child];
			}
		}
		
		// The gc root's total then includes the non-reachable root.
		gcSizes[gcRootId] += gcSizes[nonReachableRootId];
		
		// writes all gc-sizes back to dump on disk (= fixup)
		MemoryDumpObjectRecord objRecord = new MemoryDumpObjectRecord();
		MemoryDumpClassRecord classRecord = new MemoryDumpClassRecord();
		
		int percentCompleted = 0, lastPercentCompleted = 0;
		// Write-back pass from id 1 upward. Ids below lowestObjectId go out as class records with
		// only the gc-size fixup, higher ids as object records with sizes and flags; both record
		// objects are reused on each pass.
		for(int i=1; i<gcSizes.length; i++) {
			if(i < lowestObjectId) {	// i is a class-id here!!			
				classRecord.setClassID(i);
				classRecord.setGCSize(gcSizes[i]);
				classRecord.setFlags(objectFlags[i]);
				memoryDumpUpdater.updateClassRecord(classRecord, MemoryDumpBaseRecord.FixupType.GCSize);
			} else {
				objRecord.setFlags(objectFlags[i]);
				// An object counts as non-reachable when its immediate dominator is the
				// non-reachable root.
				if(dominators[i] == nonReachableRootId) {
					objRecord.setIsNonReachableObject(true);
				} else {
					objRecord.setIsNonReachableObject(false);
				}
				objRecord.setObjectID(i);
				objRecord.setGCSize(gcSizes[i]);
				memoryDumpUpdater.updateObjectRecord(objRecord, MemoryDumpBaseRecord.FixupType.SizesAndFlags);
			}
			
			// Cancelling here returns the sizes computed so far, with the write-back only partly
			// done.
			if(((i & 0xFFF) == 0) && (progressInfo != null)) {	// only every 2^12
				if(progressInfo.isCanceled()) {
					return gcSizes;
				}
				
				percentCompleted = (int)(((float)i / gcSizes.length) * 100);
				if(percentCompleted != lastPercentCompleted) {					
					logger.fine(STEP_UPDATE_GC_MESSAGE + ": " + percentCompleted + "% (" + (gcSizes.length - i) + " records remaining)");
					progressInfo.setProgressMessage(STEP_UPDATE_GC_MESSAGE + ", " + percentCompleted + "%");
					
					lastPercentCompleted = percentCompleted;
				}
			}
		}
		
		if(progressInfo != null) {
			progressInfo.setProgressMessage(STEP_HOTSPOTS_MESSAGE);
			progressInfo.setProgress(lastReportedProgress ++);
		}
		
		// Copies the ranked ids in iteration order, skipping nulls and never going past the list's
		// size.
		int[] topXIds_ = new int[topXIds.size()];
		count = 0;
		for(Integer topXId : topXIds) {
			if((topXId != null) && (count < topXIds_.length)) {
				topXIds_[count++] = topXId;
			}
		}
		
		mainRecord.setTopXInstanceIds(topXIds_);
		// The exact size counts objects dominated by several top instances once, unlike a sum of
		// their gc sizes.
		long topXInstanceExactSize = calculateExactSize(topXIds_, progressInfo);

		mainRecord.setExactSizeOfTopXInstances(topXInstanceExactSize);
		
		List<TopXRecord> topXCollections = null;
		if (runningAsOOPAnalyzer) {
			logger.info("Calculating TopX collections");
		}
	    // Bits over all ids, set for each instance of any collection or map class; slot 0 of each
	    // instance array is skipped because it is the fill counter.
	    OpenBitSet allCollectionIds = new OpenBitSet(highestObjectId + 1);

	    int idx = collectionClassIds.nextSetBit(0);
	    while (idx >= 0) {
	    	int[] instanceIds = classInstanceIds[idx];
	    	if (instanceIds != null) {
		    	for (int i = 1; i < instanceIds.length; i++) {
		    		allCollectionIds.fastSet(instanceIds[i]);
		    	}
	    	}
	    	idx = collectionClassIds.nextSetBit(idx + 1);
	    	// Cancelling here returns null, unlike the checks around it, which return gcSizes.
	    	if((progressInfo != null) && progressInfo.isCanceled()) {
	    		return null;
	    	}
	    }
    	
	    topXCollections = calculateTopXCollections(gcSizes, allCollectionIds, 10, progressInfo);

		if((progressInfo != null) && progressInfo.isCanceled()) {
    		return gcSizes;
    	}
		
		MemoryDumpMainRecord dumpMainRecord = memoryDumpUpdater.getMainRecord();

		// Fixed length of 10; if fewer collections were found, the trailing entries stay 0.
		int[] topXCollections_ = new int[10];
		count = 0;
		for(TopXRecord r : topXCollections) {
			topXCollections_[count++] = r.recordId;
			if(count >= topXCollections_.length) {
				break;
			}
		}
		
		dumpMainRecord.setTopXCollectionIds(topXCollections_);
		
		long allCollectionsExactSize  = calculateExactSize(allCollectionIds, progressInfo);
		long topXCollectionsExactSize = calculateExactSize(topXCollections_, progressInfo);

		dumpMainRecord.setExactSizeOfAllCollections(allCollectionsExactSize);
		dumpMainRecord.setExactSizeOfTopXCollections(topXCollectionsExactSize);

		long startHttpSessionMillis = System.currentTimeMillis();
		
		// collectTopX empties the stack it is given, so each use here works on a fresh copy of
		// httpSessionClassIds.
		DominatorTopXList<Integer> topXHttpSessions = collectTopX(IntStack.copyOf(httpSessionClassIds));
		if(topXHttpSessions.size() > 0) {
			int[] topXHttpSessions_ = new int[topXHttpSessions.size()];
			count = 0;
			Iterator<Integer> it = topXHttpSessions.iterator();
			while(it.hasNext() && (count < topXHttpSessions_.length)) {
				topXHttpSessions_[count++] = it.next();
			}
			
			dumpMainRecord.setTopXHttpSessionIds(topXHttpSessions_);
			long topXHttpSessionsExactSize = calculateExactSize(topXHttpSessions_, progressInfo);
			
			// collect the instance-ids of all HttpSession classes
			IntStack allHttpSessionIds = new IntStack(1000, BATCH_SIZE, 4, 20000);
			IntStack sessionClassIds = IntStack.copyOf(httpSessionClassIds);
			while(!sessionClassIds.isEmpty()) {
				int sessionClassId = sessionClassIds.pop();
				int[] instanceIds = classInstanceIds[sessionClassId];
				// Appends every slot after the counter for each session class.
				allHttpSessionIds.push(instanceIds, 1, instanceIds.length - 1);
			}
			
			dumpMainRecord.setExactSizeOfAllHttpSessions(calculateExactSize(allHttpSessionIds.asArray(), progressInfo));
			dumpMainRecord.setExactSizeOfTopXHttpSessions(topXHttpSessionsExactSize);
		}
		
		// Counts allocated slots, that is the instance count from each class record, not the
		// number of ids actually filled in.
		int totalHttpSessionInstances = 0;
		IntStack remainingSessionClassIds = IntStack.copyOf(httpSessionClassIds);
		while(!remainingSessionClassIds.isEmpty()) {
			int sessionClassId = remainingSessionClassIds.pop();
			int[] instanceIds = classInstanceIds[sessionClassId];
			if((instanceIds != null) && (instanceIds.length > 0)) {
				totalHttpSessionInstances += instanceIds.length - 1;
			}
		}
		dumpMainRecord.setTotalNumberOfHttpSessionInstances(totalHttpSessionInstances);

		currentMillis = System.currentTimeMillis();
		if(runningAsOOPAnalyzer) {
			logger.info("Time for calculating TopX HttpSessions: " + NumberFormat.getInstance().format(currentMillis - startHttpSessionMillis) + "ms.");
		}

		long startMillis1 = System.currentTimeMillis();
		
		if(runningAsOOPAnalyzer) {
			logger.info("Calculating sum gc-size for classes");
		}
		// Returns once all workers and this thread have reached the barrier.
		calculateClassGCSizes(progressInfo);
		
		currentMillis = System.currentTimeMillis();
		if(runningAsOOPAnalyzer) {
			logger.info("Time for calculating sum gc-sizes for classes: " + NumberFormat.getInstance().format((currentMillis - startMillis1) / 1000) + "s.");
		}
		
		MemoryDumpMainRecordWriter recordWriter = new MemoryDumpMainRecordWriter();
		recordWriter.writeMainRecord(dumpMainRecord, Version.current);
		
		return gcSizes;
	}
	
	/**
	 * Ranks every instance of the given session classes by its gc size. It pops the given stack
	 * until it is empty, so callers pass a copy.
	 */
	private DominatorTopXList<Integer> collectTopX(IntStack httpSessionClassIds) {
		DominatorTopXList<Integer> httpSessionIds = new DominatorTopXList<Integer>(10);

		while(!httpSessionClassIds.isEmpty()) {
			int currentId = httpSessionClassIds.pop();
			
			int[] instanceIds = classInstanceIds[currentId];

			// instanceIds: first index contains the next free position, not a real object-id
			// first entry at index 1
			for(int j=1; j<instanceIds.length; j++) {
				httpSessionIds.add(instanceIds[j], gcSizes[instanceIds[j]]);
			}
		}
		
		return httpSessionIds;
	}
	
	/**
	 * Marks each id and everything it transitively dominates in one bit set, then sums the shallow
	 * sizes of the marked ids, so a nested or repeated id adds nothing twice. E.g. if A (shallow
	 * 10) dominates B (shallow 5), the ids {A, B} give 15, while their gc sizes would add up to
	 * 20. Returns -1 when cancelled.
	 */
	private long calculateExactSize(int[] ids, ProgressInfoInterface progressInfo) {
		
		OpenBitSet toProcess = new OpenBitSet(highestObjectId + 1);
		
		IntStack stack = new IntStack(1000, BATCH_SIZE, 2, 2000000);
		
		for(int i=0; i<ids.length; i++) {
			/*
			 * Mark dominated
			 */
			if(progressInfo != null && progressInfo.isCanceled()) {
				return -1;
			}
			// markDominated does not mark its start id, so it is set here.
			toProcess.fastSet(ids[i]);
			markDominated(toProcess, ids[i], stack, progressInfo);
		}

		/*
		 * Add dominated elements
		 */
		long total = 0; 

		// look for next set bit
		for(int index = toProcess.nextSetBit(0); index >= 0; index = toProcess.nextSetBit(index+1)) {
			total += shallowSizes[index];
		}
		return total;
	}
	
	/**
	 * Same as the array variant, but takes the start ids from a bit set.
	 */
	private long calculateExactSize(OpenBitSet ids, ProgressInfoInterface progressInfo) {
		
		OpenBitSet toProcess = new OpenBitSet(highestObjectId + 1);
		
		IntStack stack = new IntStack(1000, BATCH_SIZE, 2, 2000000);
		
		for(int index = ids.nextSetBit(0); index >= 0; index = ids.nextSetBit(index+1)) {
			/*
			 * Mark dominated
			 */
			if(progressInfo != null && progressInfo.isCanceled()) {
				return -1;
			}
			toProcess.fastSet(index);
			markDominated(toProcess, index, stack, progressInfo);
		}

		/*
		 * Add dominated elements
		 */
		long total = 0; 

		// look for next set bit
		for(int index = toProcess.nextSetBit(0); index >= 0; index = toProcess.nextSetBit(index+1)) {
			total += shallowSizes[index];
		}
		return total;
	}
	
	/**
	 * Called by each worker after each class; synchronized because the counter and the last
	 * percent are shared. The message updates only once the percent has moved by more than one
	 * point over the class id range.
	 */
	private synchronized void reportClassProgress(ProgressInfoInterface progressInfo) {
		processedClassCount++;
		double currentPercent = (double)processedClassCount / (double)lowestObjectId * 100;
		if((progressInfo != null) && (currentPercent - lastClassProgressPercent > 1.0)) {					
			progressInfo.setProgressMessage(STEP_EXACT_CLASS_MESSAGE + " (" + (int)(currentPercent) + "%)");
			lastClassProgressPercent = currentPercent;
		}
	}
	/**
	 * Computes the sum size for class ids 1 + startOffset, 1 + startOffset + stride and so on;
	 * e.g. with 4 workers, worker 1 takes 2, 6, 10. It reads the arrays filled by
	 * calculateAllGCSizes, writes class records through the updater, and awaits workerBarrier
	 * before each return shown.
	 */
	private class SumGCSizeWorker extends Thread {
		
		private int startOffset = 0;
		private int stride = 0;
		private ProgressInfoInterface progressInfo = null;
		
		public SumGCSizeWorker(int startOffset, int stride, ProgressInfoInterface progressInfo) {
			this.startOffset = startOffset;
			this.stride      = stride;
			this.progressInfo= progressInfo;
		}
		
		@Override
		public void run() {
			MemoryDumpClassRecord classRecord = new MemoryDumpClassRecord();

			// Reused across classes and cleared before each use.
			IntStack internalCalculationSpace = new IntStack(1000, BATCH_SIZE, 2, 2000000);
			
			/*
			 * ids 1..(lowestObjectId - 1) are classes
			 */
			for(int id = 1 + startOffset; id<lowestObjectId; id += stride) {
				// When cancelled, the worker still arrives at the barrier, since the calling
				// thread waits for all parties.
				if((progressInfo != null) && (progressInfo.isCanceled())) {
					try {
						workerBarrier.await();
					} catch (InterruptedException e) {
						logger.log(Level.WARNING, "Error while calculating gc-size of class", e);
					} catch (BrokenBarrierException e) {
						logger.log(Level.WARNING, "Error while calculating gc-size of class", e);
					}
					return;
				}

				long classGCSum = 0;
				// Class ids 1 and 2 take the gc sizes of the gc root and of the non-reachable root
				// instead of walking their instances.
				if(id == 1) {
					classGCSum = gcSizes[gcRootId];
				} else if(id == 2) {
					// use gc-size for un-reachable objects - part of the root
					classGCSum = gcSizes[nonReachableRootId];
				} else {
					// Union of all instances and their dominated subtrees; a fresh bit set per
					// class means no marks carry over from the previous class.
					OpenBitSet ids = new OpenBitSet(highestObjectId + 1);
	
					internalCalculationSpace.clear(false);

					if(classInstanceIds[id] != null) {
						for(int i=1; i<classInstanceIds[id].length; i++) {
							ids.fastSet(classInstanceIds[id][i]);
	
							ids = markDominated(ids, classInstanceIds[id][i], internalCalculationSpace, progressInfo);

							if(((i & 0xFFFF) == 0) && (progressInfo != null) && progressInfo.isCanceled()) {
								break;
							}
						}
					}
	
					// Cancelled in the middle of a class: the write is skipped, and the check at
					// the top of the loop then leaves through the barrier.
					if((progressInfo != null) && progressInfo.isCanceled()) {
						continue;
					}
	
					/*
					 * Add dominated elements
					 */
					for(int index = ids.nextSetBit(0); index >= 0; index = ids.nextSetBit(index+1)) {
						classGCSum += shallowSizes[index];
					}
				}
				
				boolean hasDataSharing = false;
	
				// check if some instances of this class had data-sharing with other instances of the same class
				int classIds[] = classInstanceIds[id];
	
				long sumInstances    = 0;
	
				for(int i=1; i<classIds.length; i++) {
					sumInstances += gcSizes[classIds[i]];
				}
	
				// The two sums differ when one instance dominates another of the same class; e.g.
				// A with gc 100 dominating B with gc 40 sums to 140, but the union gives 100.
				if(sumInstances != classGCSum) {
					hasDataSharing = true;
				}
	
				try {
					// Without sharing, only the sum is fixed up; with sharing, the full record is
					// read so the flag can be written along with it.
					if(!hasDataSharing) {
						// simply set sum gc-size, from gc-size of instances
						classRecord.setClassID(id);
						classRecord.setSumGCSizeInstances(classGCSum);
						memoryDumpUpdater.updateClassRecord(classRecord, MemoryDumpBaseRecord.FixupType.SumGCSize);
					} else {
						MemoryDumpClassRecord fullClassRecord = memoryDumpUpdater.getClassRecord(id);
						if(fullClassRecord != null) {
							fullClassRecord.setSumGCSizeInstances(classGCSum);
							fullClassRecord.getDumpClassInfo().setHasDataSharingInstances(hasDataSharing);
							memoryDumpUpdater.updateClassRecord(fullClassRecord, MemoryDumpBaseRecord.FixupType.AllButClassName);
						}
					}
				} catch(IOException ex) {
					logger.log(Level.WARNING, "Error while updating class-record", ex);
					// Arrives at the barrier before leaving so that the waiting caller is
					// released.
					try {
						workerBarrier.await();
					} catch (InterruptedException e) {
						logger.log(Level.WARNING, "error while calculating GCSize: ", e);
					} catch (BrokenBarrierException e) {
						logger.log(Level.WARNING, "error while calculating GCSize: ", e);
					}
					return;
				}
	
				reportClassProgress(progressInfo);
			}
			try {
				workerBarrier.await();
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "Error while calculating gc-size of class", e);
			} catch (BrokenBarrierException e) {
				logger.log(Level.WARNING, "Error while calculating gc-size of class", e);
			}
		}
		
	}
	/**
	 * Uses one worker unless running as the OOP analyzer, and then one per available processor.
	 */
	private void calculateClassGCSizes(ProgressInfoInterface progressInfo) {

		int numWorkers = Runtime.getRuntime().availableProcessors();

		if(!runningAsOOPAnalyzer) {
			numWorkers = 1;
		} else {
			logger.info("Using " + numWorkers + " threads for calculating gc-size of classes");
		}
		
		if(progressInfo != null) {
			progressInfo.setProgressMessage(STEP_EXACT_CLASS_MESSAGE);
		}
    	
		// One party more than the workers, for this thread's own await below.
		workerBarrier = new CyclicBarrier(numWorkers + 1);

		for(int count=0; count<numWorkers; ) {
			new SumGCSizeWorker(count++, numWorkers, progressInfo).start();
		}
		
		try {
			workerBarrier.await();
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, "Error while calculating gc-size of class", e);
		} catch (BrokenBarrierException e) {
			logger.log(Level.WARNING, "Error: Broken barrier while calculating gc-size of class", e);
		}
	}
	
	/**
	 * Depth-first marking of every object transitively dominated by startId, not counting startId
	 * itself. Ids already in the set are neither set again nor pushed, so a subtree marked by an
	 * earlier call is not walked again. One iterator is reused through reInit with a local
	 * wrapper, so calls from different worker threads never share iterator state. A cancel,
	 * checked every 65536 pops, returns the partly marked set.
	 */
	private OpenBitSet markDominated(OpenBitSet dominatedSet, int startId, IntStack stack, ProgressInfoInterface progressInfo) {
		int currentId = 0;
		DominatedIterator iter = null;
		IntegerWrapper localWrapper = new IntegerWrapper(0);

		stack.clear(false);
        stack.push(startId);
        
        int count = 0;
        while(!stack.isEmpty()) {
        	count++;
        	if(((count & 0xFFFF) == 0) && (progressInfo != null) && progressInfo.isCanceled()) {
        		return dominatedSet;
        	}
			currentId = stack.pop();
			if (iter == null) {
				iter = new DominatedIterator(currentId, this.dominatorResult, localWrapper);
			} else {
				iter.reInit(currentId, this.dominatorResult, localWrapper);
			}
			while(iter.hasNext()) {
				IntegerWrapper wd = iter.next();
				int id = wd.getValue();
				if (!dominatedSet.fastGet(id)) {
					dominatedSet.fastSet(id);
					stack.push(id);
				}
			}
		}

		return dominatedSet;
	}
	
	
	/**
	 * Pair of id and gc size kept in the ordered list of calculateTopXCollections.
	 */
	private class TopXRecord {
		private long size;
		private int recordId;
		
		public TopXRecord(int recordId, long size) {
			this.size = size;
			this.recordId = recordId;
		}
		public long getSize() {
			return size;
		}
		public int getRecordId() {
			return recordId;
		}
	}

	/**
	 * Keeps the count largest sizes among collection ids at or above lowestObjectId, ordered
	 * descending. The insert position walks back from the tail past entries not larger than the
	 * new size, so it lands after the last strictly larger one: sizes [90, 50, 10] with a new 50
	 * give index 1 and [90, 50(new), 50, 10]. The tail is then trimmed back to count, and
	 * cancelling returns the list built so far.
	 */
	public List<TopXRecord> calculateTopXCollections(long[] sizes, OpenBitSet allCollectionIds, int count, ProgressInfoInterface progressInfo) {
		// list ordered by descending size, holds at most count entries
		LinkedList<TopXRecord> heap = new LinkedList<TopXRecord>();

		for(int index = lowestObjectId; index < sizes.length; index++) {
			if((progressInfo != null) && ((index & 0xFFFF) == 0) && progressInfo.isCanceled()) {
				return heap;
			}
			if (allCollectionIds.fastGet(index)) {
				if((progressInfo != null) && progressInfo.isCanceled()) {
					return heap;
				}
				int k = heap.size();
				Iterator<TopXRecord> it = heap.descendingIterator();
				while(it.hasNext() && it.next().getSize() <= sizes[index]) {
					k--;
				}
				heap.add(k, new TopXRecord(index, sizes[index]));
			}
			while(heap.size() > count) {
				heap.pollLast();
			}
		}

		return heap;
	}
	
	/**
	 * An iterator over the dominated objects of an object
	 */
	public static class DominatedIterator implements Iterator<IntegerWrapper> {
		/**
		 * Child list of the current id; entries are read from index 1 onward.
		 */
		private int[] nonSingleDominated = null;
		private int nextId = 0;
		/**
		 * Returned by every next call and overwritten by the following one, so callers must read
		 * the value before advancing.
		 */
		private IntegerWrapper wrapper = null;
		private boolean hasMore = false;
		private int position = 0;

		/**
		 * Creates an iterator for the object with the given id
		 * @param id The object to iterate all its dominated
		 */
		public DominatedIterator(int id, DominatorWriteResult dominatorResult, IntegerWrapper wrapper) {
			initialize(id, dominatorResult, wrapper);
		}
		
		/**
		 * Resets the cursor state first: for an id without a child list, initialize only sets
		 * hasMore and nextId when a single child exists, so stale values would otherwise remain.
		 */
		public void reInit(int id, DominatorWriteResult dominatorResult, IntegerWrapper wrapper) {
			nextId = 0;
			hasMore  = false;
			this.position = 0;
			initialize(id, dominatorResult, wrapper);
		}
		
		private void initialize(int id, DominatorWriteResult dominatorResult, IntegerWrapper wrapper) {
			nonSingleDominated = dominatorResult.getNonSingleDominatedSets()[id];

			if(wrapper != null) {
				this.wrapper = wrapper;
			} else {
				this.wrapper = new IntegerWrapper(0);
			}

			// No child list: a negative single entry means exactly one child whose id is its
			// absolute value, e.g. -42 yields 42; any other value leaves the iterator empty.
			if (nonSingleDominated == null) {
				int singleId = dominatorResult.getSingleDominatedSets()[id];
				if (singleId < 0) {
					nextId = Math.abs(singleId);
					hasMore = true;
				}
			} else {
				// The first child is preloaded, and position points at the next entry to read.
				hasMore = true;
				nextId = nonSingleDominated[1];
				position = 2;
			}
		}

		@Override
		public boolean hasNext() {
			return hasMore;
		}

		@Override
		public IntegerWrapper next() {
			if (!hasMore) {
				throw new NoSuchElementException();
			}

			if (nonSingleDominated == null) {
				// a single connection
				hasMore = false;
				wrapper.setInt(nextId);
				return wrapper;
			} else {
				// multiple dominated

				wrapper.setInt(nextId);
				// Once position passes the end of the list, the value just set is the last child.
				if(position >= nonSingleDominated.length) {
					hasMore = false;
				} else {
					nextId = nonSingleDominated[position];
					position++;
				}

				return wrapper;
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}

/*
 * Measures how much heap hangs off a start object, a given list of objects, or every instance of a
 * class in a memory dump. It walks outgoing references with a work list and sums the shallow sizes
 * of the objects it reaches. It can also simulate garbage collection: each newly found object is
 * checked with the GCSizeSimulator for a path to a root that avoids the start object or objects.
 * Objects with such a path, and referees first found from them, are marked non-finalized and left
 * out of the simulated GC size. All three calculations reset and reuse the same fields, so one
 * instance runs one calculation at a time; progress and cancellation go through an optional
 * ProgressInfoInterface.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.IDListStack;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.IntegerListInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.PrimitiveIntergerList;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.SingleDumpDynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReader;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReferenceKindFilter;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.LongWrapper;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DynamicSizeCalculator {

	private static final Logger log = Logger.getLogger(DynamicSizeCalculator.class.getName());
	/**
	 * Upper end of the progress scale; percentages derived from instance counts or from the
	 * work-list ratio are capped at or scaled to this value.
	 */
	private static final int PROGRESS_MAX = 100;
	/**
	 * Used as milliseconds between inner progress updates in calculateDynamicSizeForClass, but as
	 * a step of processed objects between updates in the single-object variant.
	 */
	private static final int PROGRESS_UPDATE = 1000;
	/**
	 * Milliseconds after which the class variants resend the progress message even though the
	 * integer percentage has not moved.
	 */
	private static final int FORCE_PROGRESS_TIME = 2500;
	private static final String PROGRESS_MESSAGE_ANALYZING = "Analyzing reference graph";

	private MemoryDumpReaderInterface reader;

	private long dynamicSize = 0; // Only used by calculateDynamicSizeForObject;
									// the class variants use a local variable
	private OpenBitSet visitedIDs;
	/**
	 * Queue of object IDs still to expand: the first entry is read, its new referees are added,
	 * and only then is it removed. A fresh list is created for every start object.
	 */
	private IntegerListInterface workList;
	/**
	 * Referees queued while expanding the current object; the single-object variant starts it at 1
	 * to count the start object and sums it into bufferMaxSize for its progress estimate.
	 */
	private int addCount = 0;
	/**
	 * Incremented for each object taken off the work list, start objects included; in the class
	 * variants it accumulates across all instances of one call.
	 */
	private int reachableObjectsCount = 0;

	/**
	 * Only created when initGCSizeSimulator is true; all path-to-root searches of the simulation
	 * go through it.
	 */
	private GCSizeSimulator gcSizeSimulator;
	/**
	 * Mutable accumulator for the simulated GC size; the class variants replace it for each start
	 * object and add its value to the overall result.
	 */
	private LongWrapper simulatedGCSize;
	/**
	 * IDs the simulation found still reachable from a root without the start object, plus referees
	 * first discovered while expanding such objects.
	 */
	private OpenBitSet nonFinalizedIDs;
	private int nonFinalizedObjectsCount = 0;

	private NumberFormat numberFormatter = NumberFormat.getInstance();
	/**
	 * Set by the constructor, and only when the reader's runtime class is exactly
	 * MemoryDumpReader; a subclass of it leaves this false.
	 */
	private boolean is30Reader = false;

	/**
	 * Instantiates the dynamic size calculator together with a {@link GCSizeSimulator}.
	 * 
	 * @param reader
	 *            - an instance of {@link MemoryDumpReaderInterface}.
	 */
	public DynamicSizeCalculator(MemoryDumpReaderInterface reader) {
		this(reader, true);
	}

	/**
	 * Instantiates the dynamic size calculator.
	 * 
	 * @param reader
	 *            - an instance of {@link MemoryDumpReaderInterface}.
	 * @param initGCSizeSimulator
	 *            - whether {@link GCSizeSimulator} is needed for this instance or not.
	 */
	public DynamicSizeCalculator(MemoryDumpReaderInterface reader, boolean initGCSizeSimulator) {
		this.reader = reader;
		if (initGCSizeSimulator)
			this.gcSizeSimulator = new GCSizeSimulator(reader);
		// Compares exact classes with ==, so instanceof semantics do not apply here.
		if (reader.getClass() == MemoryDumpReader.class) {
			is30Reader = true;
		}
	}

	/**
	 * Calculates the summed dynamic size of all instances of the given class.
	 * 
	 * @param clazz
	 *            the class whose instances are processed
	 * @return dynamic size calculation result over all instances
	 */
	public SingleDumpDynamicSizeResult calculateDynamicSizeForClass(DumpClassInfo clazz, boolean simulateGCSize,
			ProgressInfoInterface progressInfo, int totalRecordCount, int initialProcessedInstances, int initialProgress) {
		long dynamicSize = 0;
		this.simulatedGCSize = new LongWrapper(0L);
		// Reset once per call, not per instance, so objects already marked while walking an
		// earlier instance are skipped as referees of later instances.
		visitedIDs = new OpenBitSet();
		reachableObjectsCount = 0;
		nonFinalizedObjectsCount = 0;
		nonFinalizedIDs = new OpenBitSet();

		SingleDumpDynamicSizeResult overallResult = new SingleDumpDynamicSizeResult();

		int classID = clazz.getClassID();
		int instances = clazz.getInstanceCount();
		// Both gains reduce to PROGRESS_MAX / totalRecordCount per instance; for example 50
		// instances out of 200 records give a class gain of 25 and 0.5 per instance.
		float gainOfThisClass = (float) instances / totalRecordCount * (float) PROGRESS_MAX;
		float gainPerInstance = gainOfThisClass / instances;
		// A zero step would leave the percentage frozen, so it is raised to a small positive step.
		if (gainPerInstance == 0)
			gainPerInstance += 0.0001f;

		float currentProgress = initialProgress;
		int previousProgress = initialProgress;
		// Starts at -1 and is incremented before the message is built, so the first instance
		// reports initialProcessedInstances + 0 processed instances.
		int processedInstances = -1;
		long lastProgressMessageTime = 0;

		try {
			MemoryDumpObjectRecord curObj = new MemoryDumpObjectRecord();
			MemoryDumpObjectRecord workListReuseObj = new MemoryDumpObjectRecord();
			MemoryDumpObjectRecord refereeReuseObj = new MemoryDumpObjectRecord();
			// One FileReference is repointed with setInt for each dequeued ID instead of
			// allocating one per object.
			FileReference workListFileReference = new FileReference(1);
			for (Iterator<MemoryDumpObjectRecord> objIterator = reader.getObjectsOfClass(classID, curObj).iterator(); objIterator
					.hasNext();) {
				curObj = objIterator.next();
				if (progressInfo != null) {
					if (progressInfo.isCanceled() || progressInfo.isErroneous())
						return new SingleDumpDynamicSizeResult();

					currentProgress += gainPerInstance;
					processedInstances++;

					long now = System.currentTimeMillis();
					// The percentage is only sent when its integer part advances, e.g. from 12.9
					// to 13.4 but not from 13.1 to 13.6.
					if ((int) currentProgress > previousProgress) {
						progressInfo.setProgress((int) currentProgress);
						progressInfo.setProgressMessage(numberFormatter.format(initialProcessedInstances
								+ processedInstances)
								+ " of "
								+ numberFormatter.format(totalRecordCount)
								+ " instances of '"
								+ clazz.getClassName()
								+ "' processed, processed referees: "
								+ numberFormatter.format(reachableObjectsCount));
						previousProgress = (int) currentProgress;
					} else if (now - lastProgressMessageTime > FORCE_PROGRESS_TIME && processedInstances > 0) {
						progressInfo.setProgressMessage(numberFormatter.format(initialProcessedInstances
								+ processedInstances)
								+ " of "
								+ numberFormatter.format(totalRecordCount)
								+ " instances of '"
								+ clazz.getClassName()
								+ "' processed, processed referees: "
								+ numberFormatter.format(reachableObjectsCount));
					}
					// Refreshed for every instance, so the forced message only appears when more
					// than FORCE_PROGRESS_TIME has passed since the previous instance was started.
					lastProgressMessageTime = now;
				}

				// Reset per instance; in this variant the start object's shallow size is added
				// when it is dequeued, like every other object.
				dynamicSize = 0L;
				// The start object's shallow size seeds the simulated size even when
				// simulateGCSize is false.
				simulatedGCSize = new LongWrapper(curObj.getShallowSize());
				workList = new PrimitiveIntergerList(1000, 1000);
				workList.add(curObj.getObjectID());

				while (!this.workList.isEmpty()) {
					if (progressInfo != null && progressInfo.isCanceled())
						return new SingleDumpDynamicSizeResult();

					int curObjID = this.workList.getFirst();
					// An ID below 1 stops the walk for this instance; the remaining entries are
					// dropped when the next instance creates a new list.
					if (curObjID < 1) {
						break;
					}

					// Keeps the message alive during a long walk from a single instance, at most
					// once per PROGRESS_UPDATE milliseconds.
					if (System.currentTimeMillis() - lastProgressMessageTime > PROGRESS_UPDATE && progressInfo != null) {
						progressInfo.setProgress((int) currentProgress);
						progressInfo.setProgressMessage(numberFormatter.format(initialProcessedInstances
								+ processedInstances)
								+ " of "
								+ numberFormatter.format(totalRecordCount)
								+ " instances of '"
								+ clazz.getClassName()
								+ "' processed, processed referees "
								+ numberFormatter.format(reachableObjectsCount));
						lastProgressMessageTime = System.currentTimeMillis();
					}

					workListFileReference.setInt(curObjID);
					workListReuseObj = reader.getObjectRecord(workListFileReference, workListReuseObj);
					visitedIDs.set(curObjID);
					reachableObjectsCount++;

					// Sizes are summed here at expansion time, so the start object and each queued
					// referee are counted once they reach the front of the list.
					dynamicSize += workListReuseObj.getShallowSize();
					Iterable<MemoryDumpBaseRecord> referees = reader.getReferees(workListReuseObj, refereeReuseObj, MemoryDumpReferenceKindFilter.DynamicAndGCSize, false);
					for (Iterator<MemoryDumpBaseRecord> iterator = referees.iterator(); iterator.hasNext();) {
						MemoryDumpBaseRecord baseRecord = getNext(iterator);

						if (progressInfo != null && progressInfo.isCanceled())
							return new SingleDumpDynamicSizeResult();

						// Referees that are not object records are skipped without being queued or
						// sized.
						if (baseRecord.elementType == MemoryDumpFileIndexRecord.ElementType.Object) {
							MemoryDumpObjectRecord referreeRecord = (MemoryDumpObjectRecord) baseRecord;
							final int referreeId = referreeRecord.dumpObjectInfo.getId();

							if (visitedIDs.get(referreeId)) {
								// already touched
								continue;
							}

							// Marking on enqueue rather than on expansion keeps an object that is
							// referenced several times from being queued more than once.
							visitedIDs.set(referreeId);
							this.workList.add(referreeId);

							/* Simulation garbage collection: */
							// In case the current object is not reachable
							// without processed object from the GC root,
							// it should be ignored in dynamic size calculation.
							if (simulateGCSize) {
								// A referee first found from a non-finalized object is still
								// reachable from a root through that object, so it is marked
								// without a path search.
								if (nonFinalizedIDs.get(curObjID)) {
									nonFinalizedIDs.set(referreeId);
									nonFinalizedObjectsCount++;
									continue;
								}

								// Searches for a root path that avoids every instance of the class
								// being measured.
								IDListStack<?> pathToRoot = gcSizeSimulator.getPathToRoot_IgnoreWholeClass(referreeId,
										classID, progressInfo);
								// A path means the object outlives the removal of the class's
								// instances; it stays queued, so its own referees are still
								// walked, but its size is kept out of the simulated GC size.
								if (pathToRoot != null) {
									nonFinalizedIDs.set(referreeId);
									nonFinalizedObjectsCount++;
									continue;
								}
								simulatedGCSize.addLong(referreeRecord.dumpObjectInfo.getShallowSize());
							} // end simulationGCSize
						} // end object check
					} // end referees loop

					// Removed only after its referees have been queued, so the list is never empty
					// while an expansion is in progress.
					this.workList.removeFirst();
					addCount = 0;
				} // end worklist processing
				overallResult.incDynamicSize(dynamicSize);
				overallResult.incSimulatedGCSize(simulatedGCSize.getValue());
			}
		} catch (IOException e) {
			log.log(Level.WARNING, "Failed to calculate dynamic size", e);
			// A result built with true is returned on a read failure, unlike the empty result
			// returned on cancellation.
			return new SingleDumpDynamicSizeResult(true);
		}

		// These counts cover the whole call, whereas the sizes were summed instance by instance.
		overallResult.setReachableObjectsCount(reachableObjectsCount);
		overallResult.setNonFinalizedObjectCount(nonFinalizedObjectsCount);

		return overallResult;
	}

	/**
	 * Same walk as calculateDynamicSizeForClass, but over the object IDs supplied by the
	 * ExtendedDumpClassInfo, and sizes are counted when an object is discovered rather than when
	 * it is expanded.
	 */
	public SingleDumpDynamicSizeResult calculateDynamicSizeForExtendedClass(ExtendedDumpClassInfo clazz,
			boolean simulateGCSize, ProgressInfoInterface progressInfo, int totalRecordCount,
			int initialProcessedInstances, int initialProgress) {
		int[] objectIdsToCalculate = clazz.getObjectIds();
		// The simulation treats each of these IDs as removed, so a root path through any of them
		// does not keep an object alive.
		HashSet<Integer> finalizedObjectIds = new HashSet<Integer>();
		for (int t = 0; t < objectIdsToCalculate.length; t++) {
			finalizedObjectIds.add(objectIdsToCalculate[t]);
		}

		long dynamicSize = 0;
		this.simulatedGCSize = new LongWrapper(0L);
		visitedIDs = new OpenBitSet();
		reachableObjectsCount = 0;
		nonFinalizedObjectsCount = 0;
		nonFinalizedIDs = new OpenBitSet();

		SingleDumpDynamicSizeResult overallResult = new SingleDumpDynamicSizeResult();

		int instances = clazz.getInstanceCount();
		float gainOfThisClass = (float) instances / totalRecordCount * (float) PROGRESS_MAX;
		float gainPerInstance = gainOfThisClass / instances;
		if (gainPerInstance == 0)
			gainPerInstance += 0.0001f;

		float currentProgress = initialProgress;
		int previousProgress = initialProgress;
		int processedInstances = -1;
		long lastProgressMessageTime = 0;

		try {
			// For the extended class only the given object ids are processed instead of
			// iterating over all objects of the class.
			for (int t = 0; t < objectIdsToCalculate.length; t++) {
				MemoryDumpObjectRecord curObj = reader.getObjectRecord(objectIdsToCalculate[t]);

				if (progressInfo != null) {
					if (progressInfo.isCanceled() || progressInfo.isErroneous())
						return new SingleDumpDynamicSizeResult();

					currentProgress += gainPerInstance;
					processedInstances++;

					long now = System.currentTimeMillis();
					if ((int) currentProgress > previousProgress) {
						progressInfo.setProgress((int) currentProgress);
						progressInfo.setProgressMessage(numberFormatter.format(initialProcessedInstances
								+ processedInstances)
								+ " of "
								+ numberFormatter.format(totalRecordCount)
								+ " instances processed");
						previousProgress = (int) currentProgress;
					} else if (now - lastProgressMessageTime > FORCE_PROGRESS_TIME && processedInstances > 0) {
						progressInfo.setProgressMessage(numberFormatter.format(initialProcessedInstances
								+ processedInstances)
								+ " of "
								+ numberFormatter.format(totalRecordCount)
								+ " instances processed");
						// Unlike the class variant, the timestamp only moves when a forced message
						// is sent, so it repeats every FORCE_PROGRESS_TIME milliseconds.
						lastProgressMessageTime = now;
					}
				}

				// The start object's size is counted up front; referees are added on discovery
				// below.
				dynamicSize = curObj.getShallowSize();
				simulatedGCSize = new LongWrapper(curObj.getShallowSize());
				workList = new PrimitiveIntergerList(1000, 1000);
				workList.add(curObj.getObjectID());

				while (!this.workList.isEmpty()) {
					if (progressInfo != null && progressInfo.isCanceled())
						return new SingleDumpDynamicSizeResult();

					int curObjID = this.workList.getFirst();
					if (curObjID < 1) {
						break;
					}

					visitedIDs.set(curObjID);
					reachableObjectsCount++;

					// Referees are fetched by ID, so no object record is read for the object being
					// expanded.
					Iterable<MemoryDumpBaseRecord> referees = reader.getReferees(curObjID, MemoryDumpReferenceKindFilter.DynamicAndGCSize, false);
					for (Iterator<MemoryDumpBaseRecord> iterator = referees.iterator(); iterator.hasNext();) {
						MemoryDumpBaseRecord baseRecord = getNext(iterator);

						if (progressInfo != null && progressInfo.isCanceled())
							return new SingleDumpDynamicSizeResult();

						if (baseRecord.elementType == MemoryDumpFileIndexRecord.ElementType.Object) {
							MemoryDumpObjectRecord referreeRecord = (MemoryDumpObjectRecord) baseRecord;
							final int referreeId = referreeRecord.dumpObjectInfo.getId();

							if (visitedIDs.get(referreeId)) {
								// already touched
								continue;
							}

							visitedIDs.set(referreeId);

							/* Simulation garbage collection: */
							// In case the current object is not reachable
							// without processed object from the GC root,
							// it should be ignored in dynamic size calculation.

							this.workList.add(referreeId);
							long referreeShallowSize = referreeRecord.dumpObjectInfo.getShallowSize();
							// Added before the simulation check, so non-finalized objects still
							// count toward the dynamic size.
							dynamicSize += referreeShallowSize;
							if (simulateGCSize) {
								if (nonFinalizedIDs.get(curObjID)) {
									nonFinalizedIDs.set(referreeId);
									nonFinalizedObjectsCount++;
									continue;
								}

								// Searches for a root path that avoids all of the IDs in
								// finalizedObjectIds.
								IDListStack<?> pathToRoot = gcSizeSimulator.getPathToRoot_IgnoreMultipleInstances(
										referreeId, finalizedObjectIds, progressInfo);
								if (pathToRoot != null) {
									nonFinalizedIDs.set(referreeId);
									nonFinalizedObjectsCount++;
									continue;
								}
								simulatedGCSize.addLong(referreeShallowSize);
							} // end simulationGCSize
						} // end object check
					} // end referees loop

					this.workList.removeFirst();
					addCount = 0;
				} // end worklist processing
				overallResult.incDynamicSize(dynamicSize);
				overallResult.incSimulatedGCSize(simulatedGCSize.getValue());
			}
		} catch (IOException e) {
			log.log(Level.WARNING, "Failed to calculate dynamic size", e);
			return new SingleDumpDynamicSizeResult(true);
		}

		overallResult.setReachableObjectsCount(reachableObjectsCount);
		overallResult.setNonFinalizedObjectCount(nonFinalizedObjectsCount);

		return overallResult;
	}

	/**
	 * Calculates dynamic size for given dump object info
	 * 
	 * @param dumpObjectInfo
	 *            - a dump object info to calculate size for
	 * @param simulateGCSize
	 *            - whether simulation of garbage collection should be done
	 * @param progressInfo
	 *            - progress interface to show calculation progress
	 * @param updateProgress
	 *            - whether progress should be reported
	 * @return dynamic size calculation result
	 */
	public SingleDumpDynamicSizeResult calculateDynamicSizeForObject(DumpObjectInfo dumpObjectInfo,
			boolean simulateGCSize, ProgressInfoInterface progressInfo, boolean updateProgress) {
		// Unpacks the ID and shallow size and delegates to the overload below.
		return calculateDynamicSizeForObject(dumpObjectInfo.getObjectID(), dumpObjectInfo.getShallowSize(),
				simulateGCSize, progressInfo, updateProgress);
	}

	/**
	 * Calculates dynamic size for object, identified by objectID
	 * 
	 * @param objectID
	 *            - id of the object to calculate dynamic size for
	 * @param shallowSize
	 *            - a shallow size of object to calculate dynamic size for
	 * @param simulateGCSize
	 *            - whether simulation of garbage collection should be done
	 * @param progressInfo
	 *            - progress interface to show calculation progress
	 * @param updateProgress
	 *            - whether progress should be reported
	 * @return dynamic size calculation result
	 */
	public SingleDumpDynamicSizeResult calculateDynamicSizeForObject(int objectID, long shallowSize,
			boolean simulateGCSize, ProgressInfoInterface progressInfo, boolean updateProgress) {
		// Uses the dynamicSize field rather than a local, and counts the start object's size
		// before the walk.
		this.dynamicSize = shallowSize;

		// The simulated size includes the start object only when simulation is requested;
		// otherwise it stays 0 and is not put into the result.
		if (simulateGCSize) {
			this.simulatedGCSize = new LongWrapper(shallowSize);
		} else {
			this.simulatedGCSize = new LongWrapper(0L);
		}

		this.visitedIDs = new OpenBitSet(objectID);

		this.workList = new PrimitiveIntergerList(1000, 1000);
		workList.add(objectID);
		// Counts the start object so the first progress estimate includes it in bufferMaxSize.
		this.addCount = 1;
		reachableObjectsCount = 0;
		nonFinalizedObjectsCount = 0;

		nonFinalizedIDs = new OpenBitSet();

		int progress = 0;
		long end;
		long start = System.currentTimeMillis();
		int workCount = 0;
		int bufferMaxSize = 0;
		double div = 0;
		int newProgress = 0;
		int progressUpdateThreshold = 0;

		progress = 1;
		// updateProgress lets a caller pass progressInfo for cancellation checks without this
		// method starting, updating or finishing the progress display.
		if ((progressInfo != null) && (updateProgress)) {
			progressInfo.startProgress(PROGRESS_MAX);
			progressInfo.setProgress(progress, PROGRESS_MESSAGE_ANALYZING);
		}

		MemoryDumpObjectRecord reuseRecord = new MemoryDumpObjectRecord();
		FileReference tmpRef = new FileReference(1);
		try {
			while (!workList.isEmpty()) {
				int id = workList.getFirst();
				if (id < 1)
					break;

				visitedIDs.set(id);
				reachableObjectsCount++;

				tmpRef.setInt(id);
				MemoryDumpObjectRecord objectRecord = reader.getObjectRecord(tmpRef, reuseRecord);

				Iterable<MemoryDumpBaseRecord> referees = reader.getReferees(objectRecord, reuseRecord, MemoryDumpReferenceKindFilter.DynamicAndGCSize, false);
				for (Iterator<MemoryDumpBaseRecord> iterator = referees.iterator(); iterator.hasNext();) {
					MemoryDumpBaseRecord baseRecord = getNext(iterator);

					if (progressInfo != null && progressInfo.isCanceled())
						return new SingleDumpDynamicSizeResult();

					if (baseRecord.elementType == MemoryDumpFileIndexRecord.ElementType.Object) {
						MemoryDumpObjectRecord referreeRecord = (MemoryDumpObjectRecord) baseRecord;
						final int referreeId = referreeRecord.dumpObjectInfo.getId();

						if (visitedIDs.get(referreeId)) {
							// already touched
							continue;
						}

						visitedIDs.set(referreeId);
						workList.add(referreeId);
						addCount++;
						long referreeShallowSize = referreeRecord.dumpObjectInfo.getShallowSize();

						dynamicSize += referreeShallowSize;

						/* Simulation garbage collection: */
						// In case the current object is not reachable
						// without processed object from the GC root,
						// it should be ignored in dynamic size calculation.
						if (simulateGCSize) {
							// A referee first found from a non-finalized object inherits that
							// status without a path search.
							if (nonFinalizedIDs.get(id)) {
								nonFinalizedIDs.set(referreeId);
								nonFinalizedObjectsCount++;
								continue;
							}

							// Searches for a root path that avoids only the start object.
							IDListStack<?> pathToRoot = gcSizeSimulator.getPathToRoot_IgnoreOneInstance(referreeId,
									objectID, progressInfo);

							if (pathToRoot != null) {
								nonFinalizedIDs.set(referreeId);
								nonFinalizedObjectsCount++;
								continue;
							}
							simulatedGCSize.addLong(referreeShallowSize);
						} // end simulationGCSize
					} // end object check
				} // end referees loop

				// Running count of every ID queued so far, used as the denominator of the progress
				// estimate.
				bufferMaxSize += addCount;

				workCount++;
				// Starts at threshold 0, so the first expansion updates progress; e.g. a root with
				// 9 referees gives bufferMaxSize 10, workCount 1 and 10 percent, and the next
				// update comes after workCount passes 1000.
				if (workCount > progressUpdateThreshold) {
					progressUpdateThreshold += PROGRESS_UPDATE;
					div = (double) workCount / (double) bufferMaxSize;
					newProgress = (int) (div * (double) PROGRESS_MAX);
					// Progress only rises, because the ratio can drop when an expansion queues
					// many new IDs, and it is capped at PROGRESS_MAX.
					if (newProgress > progress) {
						progress = newProgress;
						if (progress >= PROGRESS_MAX)
							progress = PROGRESS_MAX;
					}

					if ((progressInfo != null) && (updateProgress)) {
						String msg = PROGRESS_MESSAGE_ANALYZING;
						// Subtracts one so the start object itself is not reported as analyzed.
						if (reachableObjectsCount > 1) {
							msg += ", " + numberFormatter.format(reachableObjectsCount - 1) + " objects analyzed";
						}

						progressInfo.setProgress(progress);
						progressInfo.setProgressMessage(msg);
					}

				}

				workList.removeFirst();
				addCount = 0;
			}
			// Set to PROGRESS_MAX when the walk ends, whether the list ran empty or an ID below 1
			// stopped it.
			progress = PROGRESS_MAX;
			if ((progressInfo != null) && (updateProgress)) {
				progressInfo.setProgress(progress, "Reading non-finalized objects");
			}

			end = System.currentTimeMillis();
			SingleDumpDynamicSizeResult dynamicSizeResult = new SingleDumpDynamicSizeResult();
			dynamicSizeResult.setDynamicSize(dynamicSize);
			dynamicSizeResult.setReachableObjectsCount(reachableObjectsCount);
			dynamicSizeResult.setCalculationTime(end - start);

			// Simulated size and non-finalized count are only set when simulation ran; otherwise
			// they keep the result's defaults.
			if (simulateGCSize) {
				dynamicSizeResult.setSimulatedGCSize(simulatedGCSize.getValue());
				dynamicSizeResult.setNonFinalizedObjectCount(nonFinalizedObjectsCount);
			}
			progress = PROGRESS_MAX;
			if ((progressInfo != null) && (updateProgress)) {
				progressInfo.setProgress(progress);
			}
			return dynamicSizeResult;
		} catch (IOException e) {
			log.log(Level.WARNING, "Failed to calculate dynamic size for object " + objectID, e);
			return new SingleDumpDynamicSizeResult(true);
		} finally {
			// Runs on every exit, including the cancellation return and the IOException path, so a
			// started progress display is always finished.
			if ((progressInfo != null) && (updateProgress)) {
				progressInfo.done();
			}
		}
	}

	/**
	 * Returns the next referee record; every referee loop in this class fetches its records
	 * through this method.
	 */
	public MemoryDumpBaseRecord getNext(Iterator<MemoryDumpBaseRecord> iterator) {
		return iterator.next();
	}

}

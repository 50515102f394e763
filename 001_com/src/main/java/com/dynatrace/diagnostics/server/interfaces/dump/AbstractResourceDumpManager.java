/*
 * Answers queries on memory, thread and sampling dumps, each stored in its own directory named by
 * its dump id under a base directory that the subclass supplies. Most public entry points resolve
 * that directory, check that it exists, open a reader, hand it to a reader-based worker and close
 * the reader in a finally block. The memory-dump work covers class content, objects of a class,
 * references, paths to roots, dynamic and simulated GC sizes, optimization and comparison across
 * dumps. Progress and cancellation go through ProgressInfoInterface, often through adapters that
 * rescale or silence sub-progress. Shared state is the set of dump ids being optimized and an
 * unknown-element counter that one reference method writes and another reads right after each
 * call.
 */
package com.dynatrace.diagnostics.server.interfaces.dump;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpOptimizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpOptimizer;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpPostProcessor;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpRootPathAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.DynamicSizeCalculator;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.RootPathAnalyzer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.SingleDumpDynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpMainRecordReader;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReferenceKindFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpUpdaterInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.NoReaderAvailableException;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.Sample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.SamplingIOFactory;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.SamplingMainRecordReader;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.SamplingReader;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpAccessInterface;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpIOFactory;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpMainRecordReader;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpReader;
import com.dynatrace.diagnostics.server.shared.Activator;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply only the base directory. Every memory, thread and sampling lookup below
 * resolves its dump directory beneath it, and the thread-dump access methods of the implemented
 * interface are overridden further down.
 */
public abstract class AbstractResourceDumpManager implements ThreadDumpAccessInterface {
	private static final Logger log = Logger.getLogger(AbstractResourceDumpManager.class.getName());
	/**
	 * Always true, so the sort-and-truncate step in getObjectsOfClass runs whenever a selective
	 * dump, a limit and a collection or map class come together.
	 */
	private static final boolean ACCUMULATE_SELECTIVE_NON_MAPORCOLLECTION = true;
	
	/**
	 * Formats object counts in the progress messages of getReferencesForClass. getObjectsOfClass
	 * declares its own local formatter of the same name and does not use this one.
	 */
	private static 	NumberFormat numberFormat = NumberFormat.getInstance();
	/**
	 * Opens and closes the memory-dump readers and updaters used below. It is also handed to the
	 * optimizer and its post-processor, so optimization reads and writes through the same factory.
	 */
	protected MemoryDumpIOFactoryInterface memDumpIOFactory;
	/**
	 * Dump ids with an optimization in progress. The set comes from a concurrent map, so add
	 * returns false for an id already present, and that result serves as a check and a
	 * registration in one step.
	 */
	private Set<String> currentlyOptimizingDumps = ConcurrentHashMap.newKeySet();
	/**
	 * Count of unknown-type references seen by the most recent call of the reader-based
	 * getReferencesForObject. That method resets it to zero at its start, so getReferencesForClass
	 * must read it right after each call, before the next call clears it.
	 */
	int numUnknownElementWhileGetReferencesForObject = 0;
	/**
	 * Used without a null check after optimization to store the new session meta data, and passed
	 * to the optimizer and its post-processor, so optimization needs a non-null session manager.
	 */
	protected StoredSessionManagerInterface sessionManager = null;
	
	/**
	 * Root under which every dump directory is resolved as base plus dump id. The thread-dump and
	 * sampling base directories return this same directory.
	 */
	public abstract File getResourceDumpBaseDirectory();
	
	/**
	 * Both collaborators are stored as given. Readers, updaters and the optimizer come from the
	 * factory; the session manager receives updated meta data after each optimization.
	 */
	public AbstractResourceDumpManager(final MemoryDumpIOFactoryInterface memDumpIOFactory, final StoredSessionManagerInterface sessionManager) {
		this.memDumpIOFactory = memDumpIOFactory;
		this.sessionManager = sessionManager;
	}
	
	/**
	 * Returns the directory for all resource dumps of a server. 
	 * 
	 * @return a resource dump system directory
	 */
	public File getResourceDumpSystemDirectory(String systemName) {
		// The system directory is the base directory plus the system name. Dump directories are
		// not placed under it, since getResourceDumpDirectory joins the base directory with the
		// dump id directly.
		return new File(getResourceDumpBaseDirectory(), systemName);
	}
	
	
	public File getResourceDumpDirectory(DumpMainIdRecord dumpMainIdRecord) {
		// Each memory, thread and sampling lookup resolves its directory here and then checks that
		// it exists and is a directory before opening a reader.
		return new File(getResourceDumpBaseDirectory(), dumpMainIdRecord.getDumpId());
	}
	
	public List<MemoryDumpSessionInfo> optimizeMemoryDumpContent(final SessionReference sessionReference,
			final List<DumpMainIdRecord> dumpMainIdRecords, final MemoryDumpContentFilter memoryDumpContentFilter,
			final MemoryDumpTaskParams params, final ProgressInfoInterface progressInfo) {
		// The session reference is not used; optimization works only from the dump id records.
		return optimizeMemoryDumpContent(dumpMainIdRecords, memoryDumpContentFilter, params, progressInfo);
	}
	
	/**
	 * Optimizes the dumps one after another and collects the session info of each one that
	 * succeeds. A dump whose optimization returns null is logged and left out, so the result can
	 * be shorter than the input and gives no sign of which dumps failed.
	 */
	public List<MemoryDumpSessionInfo> optimizeMemoryDumpContent(final List<DumpMainIdRecord> dumpMainIdRecords, final MemoryDumpContentFilter memoryDumpContentFilter,
			final MemoryDumpTaskParams params, final ProgressInfoInterface progressInfo) {
		List<MemoryDumpSessionInfo> ret = new ArrayList<MemoryDumpSessionInfo>();
		
		// Holds the last progress value the current dump reported. The adapter and the loop share
		// it: the adapter reads it to compute deltas, and the loop resets it to zero before each
		// dump.
		final IntegerWrapper lastProg = new IntegerWrapper(0);
		// Turns each dump's own 0..100 progress into one running total on the caller's scale.
		// Example with three dumps and a total of 300: the first dump reports 40 and then 100, so
		// the caller sees 40 and 100. Then lastProg is reset, the second dump reports 30 and the
		// caller sees 130.
		ProgressInfoAdapter progressAdapter = new ProgressInfoAdapter() {
			int prog = 0;
			
			@Override
			public void error(String message) {
				progressInfo.error(message);
			}
			
			@Override
			public boolean isCanceled() {
				return progressInfo.isCanceled();
			}
			
			@Override
			public void setProgress(int progress) {
				// Only the difference from the previous report is added. Example: reports of 40
				// and then 70 add 40 and then 30. A value lower than the last one would reduce the
				// total.
				prog += (progress - lastProg.getValue());
				progressInfo.setProgress(prog);
				lastProg.setInt(progress);
			}
			
			@Override
			public void setProgress(int progress, final String msg) {
				prog += (progress - lastProg.getValue());
				progressInfo.setProgress(prog, msg);
				lastProg.setInt(progress);
			}
			
			@Override
			public void setProgressMessage(String message) {
				progressInfo.setProgressMessage(message);
			}
		};
		
		// The scale gives each dump 100 units. The inner optimization calls startProgress and done
		// on the adapter, which does not override them and holds no reference to progressInfo, so
		// those calls never reset the caller's scale.
		progressInfo.startProgress(100*dumpMainIdRecords.size());
		for (DumpMainIdRecord cur : dumpMainIdRecords) {
			// Without this reset, the first report of the next dump would be measured against the
			// final value of the previous dump. A report of 10 after a previous 100 would then
			// subtract 90.
			lastProg.setInt(0);
			// Goes through the public single-dump overload, which resolves and checks the dump
			// directory and returns null when it is missing or when optimization fails.
			MemoryDumpSessionInfo info = optimizeMemoryDumpContent(cur, memoryDumpContentFilter, params, progressAdapter);
			if (info != null) {
				ret.add(info);
			} else {
				log.warning("error while optimizing memory dump: " + cur.getDumpId());
			}
		}
		
		return ret;
	}
	
	public MemoryDumpSessionInfo optimizeMemoryDumpContent(final SessionReference sessionReference,
			final DumpMainIdRecord dumpMainIdRecord, MemoryDumpContentFilter memoryDumpContentFilter, 
			final MemoryDumpTaskParams params, final ProgressInfoInterface progressInfo) {
		// The session reference is not used; the call is forwarded by dump id.
		return optimizeMemoryDumpContent(dumpMainIdRecord, memoryDumpContentFilter, params, progressInfo);
	}
	
	/**
	 * Reads the main record, registers the dump id and either returns the stored info of an
	 * already optimized dump or runs the optimizer. It then reads the main record again and stores
	 * the new info in the session manager. It returns null on any failure. A second request for a
	 * running optimization of the same id returns the stored info at once.
	 */
	protected MemoryDumpSessionInfo optimizeMemoryDumpContent(File dumpDir, final DumpMainIdRecord dumpMainIdRecord,  MemoryDumpContentFilter contentFilter,
			final MemoryDumpTaskParams params, final ProgressInfoInterface progressInfo) {
		if (progressInfo != null) {
			// The progress scale is set to 100 here. When called from the list overload, this goes
			// to the adapter and has no effect on the caller's total.
			progressInfo.startProgress(100);
		}
		MemoryDumpMainRecordReader mainReader = new MemoryDumpMainRecordReader();
		
		try {
			// This first read is used only for the early return of a duplicate request. The main
			// record is read again in the second try block.
			MemoryDumpMainRecord dumpMainRecord = mainReader.readMainRecord(dumpDir);
			// The id is registered here in one step with the check. A second request for a dump id
			// already in this set returns the stored dump info at once. That return sits outside the
			// second try block, so its finally does not run and the id stays registered for the
			// optimization that is still running.
			if (!currentlyOptimizingDumps.add(dumpMainIdRecord.getDumpId())) {
				log.info("skipping optimization-request since we are already optimizing: " + dumpMainIdRecord.getDumpId());
				if (progressInfo != null) {
					progressInfo.error("This dump is currently already optimized");
				}
				return dumpMainRecord.getDumpInfo();
			}
		} catch (Exception e) {
			String message = "Failed to read main file of memory dump with id " + dumpMainIdRecord.getDumpId();
			if (progressInfo != null) {
				progressInfo.error(message);
			}
			log.log(Level.WARNING, message, e);
		}
		
		
		try {
			MemoryDumpMainRecord mainRecord = mainReader.readMainRecord(dumpDir);
			// Registers the id on the path where the first read failed before add could run. On
			// the normal path the id is already present, and this add changes nothing.
			currentlyOptimizingDumps.add(dumpMainIdRecord.getDumpId());
			
			MemoryDumpSessionInfo dumpInfo = mainRecord.getDumpInfo();
			// An info that is completed and no longer raw counts as optimized and is returned
			// unchanged. The finally block still runs and removes the id.
			if (dumpInfo.isCompletedStatus() && (!dumpInfo.isRawStatus())) {
				//this session has already been optimized
				return dumpInfo;
			} else {
				//create the optimizer and optimize the dump
				// The optimizer names the tier in its out-of-memory messages through a post-processor
				// over this manager's session store and IO factory.
				MemoryDumpOptimizer optimizer = new MemoryDumpOptimizer(new MemoryDumpPostProcessor(sessionManager, null, this.memDumpIOFactory, null, null), this.memDumpIOFactory, mainRecord);
				// The optimizer gets the session manager so it can update or look up session data
				// while it works.
				MemoryDumpOptimizeResult optimizeResult = optimizer.optimizeMemoryDump(progressInfo, sessionManager);
				// The optimizer reports a failure only in its result.
				if (!optimizeResult.isWasSuccessful() && progressInfo != null) {
					progressInfo.error(optimizeResult.getErrorMessage());
				}
				
				
				// A new reader reads the main record from disk after optimization, so the returned
				// info and the session meta data show the state as it is afterwards, not the info
				// read before.
				mainReader = new MemoryDumpMainRecordReader();
				MemoryDumpMainRecord dumpMainRecord = mainReader.readMainRecord(dumpDir);
				MemoryDumpSessionInfo info = dumpMainRecord.getDumpInfo();
				// The session store is updated with this info even when the optimizer reported a
				// failure above.
				sessionManager.updateSessionMetaData(info.getSessionReference(), info);
				
				return info;
			}
		} catch (NoReaderAvailableException e) {
			log.warning("error getting reader while optimizing memory dump content");
			if (progressInfo != null) {
				progressInfo.error("failed to get reader");
			}
		} catch (Exception e) {
			String message = "Failed to read main file of memory dump with id " + dumpMainIdRecord.getDumpId();
			if (progressInfo != null) {
				progressInfo.error(message);
			}
			log.log(Level.WARNING, message, e);
		} finally  {
			if (progressInfo != null) {
				progressInfo.done();
			}
			currentlyOptimizingDumps.remove(dumpMainIdRecord.getDumpId());
		}
		// Reached only through one of the catch blocks. The list overload logs the null and leaves
		// the dump out of its result.
		return null;
	}

	
	/**
	 * Walks all class records of an open reader and keeps those the filter selects. A null filter
	 * becomes a default filter. Progress rises by one per class up to a cap of 100 and is reported
	 * every 100 classes, so a dump with 250 classes reports 100 at class 100 and again at class
	 * 200. Errors give an empty list; cancellation gives the classes collected so far.
	 */
	protected List<DumpClassInfo> getMemoryDumpContent(final MemoryDumpReaderInterface dumpReader, final DumpMainIdRecord dumpMainIdRecord, final MemoryDumpContentFilter contentFilter,
			final ProgressInfoInterface progressInfo) {
		
		if (progressInfo != null) {
			progressInfo.startProgress(100);
		}
		MemoryDumpReaderInterface objectReader = null;
		MemoryDumpContentFilter g_contentFilter = contentFilter;
		if (g_contentFilter == null) {
			g_contentFilter = new MemoryDumpContentFilter();
		}
		
		try {
			final ArrayList<DumpClassInfo> dumpClassInfos = new ArrayList<DumpClassInfo>();
			int progress = 0;
			int readCount = 0;
			
			Iterable<MemoryDumpClassRecord> classRecords = dumpReader.getClassRecords();
			for (MemoryDumpClassRecord memoryDumpClassRecord : classRecords) {
				readCount++;
				if (progress < 100) {
					progress++;
				}
				
				if (progressInfo != null && (readCount % 100 == 0)) {
					progressInfo.setProgress(progress, readCount + " classes processed");
				}
				
				if (progressInfo != null && progressInfo.isCanceled()) {
					// On cancellation the classes collected so far are returned. The finally block
					// still closes and signals done.
					return dumpClassInfos;
				}
				
				// When only classes with computed dynamic sizes are wanted, classes without the
				// flag are skipped. calculateDynamicSize sets the flag on a class record when it
				// computes sizes for the class or for one of its objects.
				if (g_contentFilter.isShowOnlyDnySizeCalculatedObjects() && ( ! memoryDumpClassRecord.dumpClassInfo.isHasDynSizeCalculatedInstances())) {
					continue;
				}

				int instanceCount = memoryDumpClassRecord.getInstanceCount();
				// Classes with no instances are dropped unless the filter asks for unused classes.
				if ( (!g_contentFilter.isShowUnusedClasses()) && (instanceCount < 1) ) {
					continue;
				}
				
				DumpClassInfo dumpClassInfo = memoryDumpClassRecord.getDumpClassInfo();
				
				boolean isCollection = dumpClassInfo.isCollectionType();
				boolean isMap = dumpClassInfo.isMapType();
				
				// Only the first matching branch counts, tested in this order: all classes,
				// collections, maps, include list, exclude list. Example: with showAllClasses off,
				// showCollections on and an include list, a collection class is kept even if the
				// include list does not name it. A class that matches no branch is dropped.
				if (g_contentFilter.isShowAllClasses()) {
					dumpClassInfos.add(dumpClassInfo);
				} else if (g_contentFilter.isShowCollections() && isCollection) {
					dumpClassInfos.add(dumpClassInfo);
				} else if (g_contentFilter.isShowMaps() && isMap) {
					dumpClassInfos.add(dumpClassInfo);
				} else if (g_contentFilter.isIncludeOnlyFilterClasses()) {
					if (g_contentFilter.classFilterContains(dumpClassInfo.getClassName())) {
						dumpClassInfos.add(dumpClassInfo);
					}
				} else if (g_contentFilter.isExcludeFilterClasses()) {
					if ( ! g_contentFilter.classFilterContains(dumpClassInfo.getClassName())) {
						dumpClassInfos.add(dumpClassInfo);
					}
				}
			}
			
			return dumpClassInfos;
		} catch (Exception e) {
			// On any exception the partly filled list is discarded and an empty list is returned
			// after the finally block.
			String message = "Failed to read memory dump with id " + dumpMainIdRecord.getDumpId() + ": " + e.getMessage();
			if (progressInfo != null) {
				progressInfo.error(message);
			}
			log.log(Level.WARNING, message, e);
		} finally {
			memDumpIOFactory.close(objectReader);
			if (progressInfo != null) {
				progressInfo.done();
			}
		}
		
		return new ArrayList<DumpClassInfo>(0);
	}
	
	/**
	 * Function to return all objects of a class
	 * 
	 * @param dumpReader
	 * @param dumpMainIdRecord
	 * @param classId
	 * @param limitNumberOfObjects
	 * @param maxNumberOfObjects
	 * @param onlyDynSizeCalculatedObjects
	 * @param progressInfo
	 * @return
	 */
	private List<DumpObjectInfo> getObjectsOfClass(final MemoryDumpReaderInterface dumpReader, final DumpMainIdRecord dumpMainIdRecord, final int classId, final boolean limitNumberOfObjects, final int maxNumberOfObjects, final boolean onlyDynSizeCalculatedObjects,  final ProgressInfoInterface progressInfo) {
		ArrayList<DumpObjectInfo> dumpObjectInfos = new ArrayList<DumpObjectInfo>();
		// Grouping map for selective objects that are not collections or maps, keyed by
		// file:line:ageSeconds:tagId. When it is not empty, its values replace the list as the
		// result.
		HashMap<String, DumpObjectInfo> dumpObjectInfosMap = new HashMap<String, DumpObjectInfo>();
		
		try {
			
			// The dump type read from the main record picks the branch below: Selective groups or
			// sorts weak-reference infos, and TotalWithReferences allows the dynamic-size filter.
			boolean isSelectiveDump = dumpReader.getMainRecord().getDumpInfo().getMemoryDumpType() == MemoryDumpType.Selective;
			boolean isExtendedDump = dumpReader.getMainRecord().getDumpInfo().getMemoryDumpType() == MemoryDumpType.TotalWithReferences;
			
			MemoryDumpClassRecord clazz = dumpReader.getClassRecord(classId);
			
			// Decides, for selective dumps, between keeping each collection or map as its own
			// entry and grouping other objects by allocation site.
			boolean isCollectionOrMap = clazz.getDumpClassInfo().isCollectionType() || clazz.getDumpClassInfo().isMapType();
			
			long dumpTime = dumpMainIdRecord.getTimestamp();
			
			float onePercentIs = clazz.getInstanceCount() / 100;
			// The fallback keeps readCount / onePercentIs finite when the quotient above is zero.
			if (onePercentIs == 0f) {
				onePercentIs = 0.001f;
			}
			
			
			int progressNow = 0;
			int progressBefore = 0;
			NumberFormat numberFormat = NumberFormat.getInstance();
			
			int unknownTypeCount = 0;
			
			int readCount = 0;
			
			// progressInfo is used without null checks throughout this method, so callers must
			// pass a non-null one.
			progressInfo.startProgress(100);
			Iterable<MemoryDumpObjectRecord> objectRecords = dumpReader.getObjectsOfClass(classId);
			for (MemoryDumpObjectRecord memoryDumpObjectRecord : objectRecords) {
				readCount++;
				
				// Records of unknown type are counted and skipped before any progress update or
				// cancellation check. They are logged once after the loop.
				if (memoryDumpObjectRecord.getElementType() == MemoryDumpFileIndexRecord.ElementType.Unknown) {
					unknownTypeCount++;
					continue;
				}
				
				progressNow = (int) (readCount / onePercentIs);
				if (progressNow != progressBefore) {
					progressInfo.setProgress(progressNow, numberFormat.format(readCount) + " objects processed");
					progressBefore = progressNow;
				}
				// On cancellation the list built so far is returned directly, skipping the
				// truncation and the grouping map below.
				if (progressInfo.isCanceled()) {
					return dumpObjectInfos;
				}
				
				//collect for selective
				if (isSelectiveDump) {
					if (isCollectionOrMap) {
						DumpObjectInfo objInfo = memoryDumpObjectRecord.getDumpObjectInfo();
						// Object infos in a selective dump are read as DumpWeakRefInfo here; the
						// cast would fail for any other type.
						DumpWeakRefInfo weakRefInfo = (DumpWeakRefInfo) objInfo;
						
						// Each collection or map stands for itself, so its GC size is set to a
						// count of 1.
						weakRefInfo.setGCSize(1);
						
						dumpObjectInfos.add(weakRefInfo);
					} else {
						DumpObjectInfo objInfo = memoryDumpObjectRecord.getDumpObjectInfo();
						DumpWeakRefInfo weakInfo = (DumpWeakRefInfo) objInfo;
						
						long curAge = calcWeakRefRecordAge(dumpTime, weakInfo);
						//curAge is in milliseconds, but we want seconds
						curAge /= 1000;

						String curFileLine = weakInfo.getFileName() + ":" + weakInfo.getLineNumber() + ":" + curAge + ":" + weakInfo.getTagId();


						DumpWeakRefInfo existing = (DumpWeakRefInfo) dumpObjectInfosMap.get(curFileLine);
						if (existing != null) {
							// A further object with the same key only raises the count held in the
							// GC size of the first object's info.
							existing.incrementGCSize(1);
						} else {
							// The first object of a key becomes its representative with a count of
							// 1.
							objInfo.setGCSize(1);
							dumpObjectInfosMap.put(curFileLine, weakInfo);
						}
					}
				} else {
					//default: we are in total- or total-extended-mode
					
					boolean add = true;
					if (isExtendedDump) {
						// The dynamic-size filter applies only to extended dumps. In a plain total
						// dump the flag has no effect and each object is kept.
						if (onlyDynSizeCalculatedObjects) {
							if (memoryDumpObjectRecord.getDynamicSize() <= 0) {
								add = false;
							}
						}
					} 
					if (add) {
						dumpObjectInfos.add(memoryDumpObjectRecord.getDumpObjectInfo());
						if (limitNumberOfObjects) {
							// The size is checked after the add, so with a maximum of 100 the list
							// returned here holds 101 objects.
							if (dumpObjectInfos.size() > maxNumberOfObjects) {
								// done is called here because this early return skips the done
								// call after the loop.
								progressInfo.done();
								return dumpObjectInfos;
							}
						}
					}
				}
			}
			
			if (unknownTypeCount > 0) {
				log.warning("unknown record-type occured for " + unknownTypeCount + " objects; they have been skipped. This dump is not consistent.");
			}
			
			
			if (ACCUMULATE_SELECTIVE_NON_MAPORCOLLECTION) {
				// Only selective collection and map results are limited here. Grouped selective
				// entries and total-dump results are not cut by this block.
				if (isSelectiveDump && limitNumberOfObjects && isCollectionOrMap) {
					//largest collections first
					Comparator<DumpObjectInfo> comparator = new Comparator<DumpObjectInfo>() {
						@Override
						public int compare(DumpObjectInfo o1, DumpObjectInfo o2) {
							DumpWeakRefInfo w1 = (DumpWeakRefInfo) o1;
							DumpWeakRefInfo w2 = (DumpWeakRefInfo) o2;
							
							if (w1.getCollectionSize() < w2.getCollectionSize()) {
								return 1;
							} else if (w1.getCollectionSize() > w2.getCollectionSize()) {
								return -1;
							} else {
								return 0;
							}
						}
					};
					
					
					Collections.sort(dumpObjectInfos, comparator);
					
					ArrayList<DumpObjectInfo> ret = new ArrayList<DumpObjectInfo>();
					// Keeps the first maxNumberOfObjects entries of the sorted list. Example: 500
					// collections with a maximum of 50 yield the 50 largest.
					for (int t = 0; (t < maxNumberOfObjects) && (t < dumpObjectInfos.size()); t++) {
						DumpObjectInfo cur = dumpObjectInfos.get(t);
						ret.add(cur);
					}
					
					dumpObjectInfos = ret;
				}
			}
			
			progressInfo.done();
		} catch (IOException e) {
			String message = "Failed to read memory dump with id " + dumpMainIdRecord.getDumpId() + ": " + e.getMessage();
			progressInfo.error(message);
			log.log(Level.WARNING, message, e);
		}
		
		// The map is filled only for selective objects that are not collections or maps. Its
		// grouped entries are then returned in map order, and the list, which stays empty on that
		// path, is ignored.
		if (dumpObjectInfosMap.size() > 0) {
			List<DumpObjectInfo> ret = new ArrayList<DumpObjectInfo>();
			ret.addAll(dumpObjectInfosMap.values());
			return ret;
		}
		
		return dumpObjectInfos;
	}

	/**
	 * Age in milliseconds as dump time minus allocation time. It is negative when the allocation
	 * time lies after the dump time.
	 */
	private long calcWeakRefRecordAge(long dumpTime, DumpWeakRefInfo record) {
		long allocTime = record.getAllocTime();
		return dumpTime - allocTime;
	}
	
	public DynamicSizeResult getMemoryDumpDynamicSize(final SessionReference sessionReference, final List<MemoryDumpSizeRequestResponseRecord> sizeRequestRecods, final DynamicSizeCalculationParams params, 
			final ProgressInfoInterface progressInfo) {
		// The session reference is not used; each request record names its own dump.
		return calculateDynamicSize(sizeRequestRecods, params, progressInfo);
	}
	
	
	/**
	 * Runs the single-dump calculation for each request record and collects each result under its
	 * dump id record. Progress is combined over all requested records (class or object infos), not
	 * over instances.
	 */
	public DynamicSizeResult calculateDynamicSize(final List<MemoryDumpSizeRequestResponseRecord> sizeRequestRecords, final DynamicSizeCalculationParams params, 
			final ProgressInfoInterface progressInfo) {
		DynamicSizeResult result = new DynamicSizeResult();
		
		int count = 0;
		for (MemoryDumpSizeRequestResponseRecord cur : sizeRequestRecords) {
			// totalRecords counts requested infos across all dumps. A class info counts as one
			// here, however many instances it has.
			count += cur.getDumpRecords().size();
		}
		
		final int totalRecords = count;
		
		if (progressInfo != null) {
			progressInfo.startProgress(100);
		}
		//wrapper since we have several processes:
		
		ProgressInfoAdapter adapter = new ProgressInfoAdapter() {
			int completedRecords = 0;
			int lastReportedProgress = -1;
			
			@Override
			public void setProgress(int progress) {
				if (progressInfo == null) {
					return;
				}
				
				if (progress >= 100) {
					// Each report of 100 or more raises the finished count, so one record that
					// reports 100 twice is counted twice.
					completedRecords++;
				}
				
				double myProgress = completedRecords / (double) totalRecords * 100;
				if (progress < 100) {
					myProgress += progress / (double) totalRecords;
				}
				
				if (lastReportedProgress != ( (int) myProgress ) ) {
					progressInfo.setProgress((int) myProgress);
				}
			}
			
			@Override
			public void setProgressMessage(String message) {
				if (progressInfo != null) {
					progressInfo.setProgressMessage(message);
				}
			}
			
			@Override
			public boolean isErroneous() {
				// Error and cancel checks are forwarded so the single-dump loop can stop. Without
				// a caller's progressInfo they answer false.
				if (progressInfo != null) {
					return progressInfo.isErroneous();
				}
				return false;
			}
			
			@Override
			public boolean isCanceled() {
				if (progressInfo != null) {
					return progressInfo.isCanceled();
				}
				return false;
			}
		};
		
		for (MemoryDumpSizeRequestResponseRecord cur : sizeRequestRecords) {
			DumpMainIdRecord mainIdRecord = cur.getDumpMainIdRecord();
			List<DumpRecordInfo> dumpRecords = cur.getDumpRecords();
			
			// The adapter is always non-null, so the single-dump method never sees a null
			// progressInfo on this path.
			SingleDumpDynamicSizeResult res = calculateDynamicSize(mainIdRecord, dumpRecords, params, adapter);
			
			result.add(mainIdRecord, res);
		}
		
		return result;
	}
	
	public SingleDumpDynamicSizeResult calculateDynamicSize(DumpMainIdRecord dumpMainIdRecord, List<DumpRecordInfo> dumpRecordInfos, DynamicSizeCalculationParams params, ProgressInfoInterface progressInfo) {
		// Opens a reader for the dump and delegates to the reader-based overload. The reader is
		// closed in the finally block on each path. progressInfo is used without a null check when
		// the reader or directory is missing.
		File dumpDirectory = getResourceDumpDirectory(dumpMainIdRecord);
		if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
			MemoryDumpReaderInterface reader = null;
			try {
				reader = memDumpIOFactory.getReader(dumpDirectory, true);
				return calculateDynamicSize(reader, dumpMainIdRecord, dumpRecordInfos, params, progressInfo);
			} catch (NoReaderAvailableException e) {
				log.warning("could not get MemoryDumpUpdater for dynamic-size calculation:" + e.getMessage());
				progressInfo.error("no DumpReader available");
				progressInfo.done();
				return new SingleDumpDynamicSizeResult();
			} finally {
				memDumpIOFactory.close(reader);
			}
		} else {
			String message = "Unable to access memory dump because directory does not exist: " + dumpDirectory.getAbsolutePath();
			progressInfo.error(message);
			log.log(Level.WARNING, message);
		}
		
		return new SingleDumpDynamicSizeResult();
	}
	
	
	/**
	 * First sums the work: a class counts its instance count, looked up from its class record when
	 * the info holds zero, and an object counts as one. Then each record's dynamic size and, if
	 * requested, simulated GC size are computed or reused from disk. New values are written back
	 * through an updater, and the totals are summed into one result. Cancellation or an error ends
	 * the loop with the totals so far; an exception yields an error-flagged result.
	 */
	public SingleDumpDynamicSizeResult calculateDynamicSize(MemoryDumpReaderInterface reader, DumpMainIdRecord dumpMainIdRecord, List<DumpRecordInfo> dumpRecordInfos, DynamicSizeCalculationParams params, ProgressInfoInterface progressInfo) {

		if (dumpRecordInfos.isEmpty()) {
			// An empty request returns at once without starting progress or opening an updater.
			return new SingleDumpDynamicSizeResult();
		}
		
		long timeBefore = System.currentTimeMillis();
		SingleDumpDynamicSizeResult overallResult = new SingleDumpDynamicSizeResult();
		
		int recordsProcessed = 0;
		int totalRecordCountToProcess = 0;
		
		
		for (DumpRecordInfo curRecord : dumpRecordInfos) {
			if (curRecord instanceof DumpClassInfo) {
				DumpClassInfo ci = (DumpClassInfo) curRecord;
				// The clone gets the looked-up instance count, so the caller's info is not changed
				// by this counting pass.
				DumpClassInfo classInfo = ci.clone();
				int instanceCount = classInfo.getInstanceCount();
				if (instanceCount == 0) {
					try {
						MemoryDumpClassRecord classRecord = reader.getClassRecord(classInfo.getClassID());
						classInfo.setInstanceCount(classRecord.getInstanceCount());
					} catch (IOException e) {
						log.warning("error while resolving class: " + classInfo.getClassID());
						// An unresolvable class counts as one instance, so the total still grows
						// and progress can move.
						classInfo.setInstanceCount(1);
					}
				}
				totalRecordCountToProcess += classInfo.getInstanceCount();
			} else {
				totalRecordCountToProcess++;
			}
		}
		
		int previousProgress = -1;
		
		if (progressInfo != null) {
			progressInfo.startProgress(100);
		}
		
		DynamicSizeCalculator sizeCalculator = new DynamicSizeCalculator(reader);
		int currentProgress = 0;
		MemoryDumpUpdaterInterface updater = null;
		
		try {
			// The updater writes the GC size and flags of a record back to the dump files (the
			// record format holds no dynamic size), so later requests can reuse a simulated GC
			// size. It is closed in the finally block on every path.
			updater = memDumpIOFactory.getUpdater(reader.getDirectory(), false, false, false);
			//////////////First: calculate the Sizes
			for (DumpRecordInfo curRecord : dumpRecordInfos) {
				if (progressInfo != null) {
					// A cancellation or an error signalled by another step stops the loop. The
					// totals gathered so far are still returned after the loop, with a calculation
					// time.
					if (progressInfo.isCanceled() || progressInfo.isErroneous()) {
						progressInfo.done();
						break;
					}
					
					// Percent of instances done. Example: 250 of 1000 gives 25, which is reported
					// only when it differs from the last value.
					currentProgress =  (int) ( (((float)recordsProcessed)/((float)totalRecordCountToProcess)) * 100 );
					if (currentProgress != previousProgress) {
						progressInfo.setProgress(currentProgress );
						previousProgress = currentProgress;
					}
				
				}
				
				SingleDumpDynamicSizeResult result = null;
				if ( curRecord instanceof DumpClassInfo) {
					// Recalculates when neither a dynamic nor a GC size is known, or when a
					// simulated GC size is requested and none is stored. Example: a dynamic size
					// of 5000 and a GC size of 0 with simulation off reuses 5000; with simulation
					// on it recalculates.
					DumpClassInfo classInfo = (DumpClassInfo)curRecord;
					
					//recalculate if no size is known yet, or if a simulated gc-size is requested but missing
					if (
							(
							  ((classInfo.getDynamicSize() <= 0)
							  &&
							  (classInfo.getGCSize() <= 0))
							  )
							  ||
							  (
							   params.isSimulateGCSize() 
							   && 
							   (classInfo.getGCSize() <= 0)
							   )
							   ) {

						// The processed and current progress values are passed so the calculator
						// can report within this class's span on the overall scale.
						result = calculateDynamicSizeForClass(sizeCalculator, dumpMainIdRecord, classInfo, params, progressInfo, totalRecordCountToProcess, recordsProcessed, currentProgress);
						
						// Only positive sizes are kept. The class record is fetched from the
						// reader, the new values and the dynamic-size flag are set on it, and the
						// flag lets content filtering find the class later.
						if (result.getDynamicSize() > 0) {
							MemoryDumpClassRecord classRecord = reader.getClassRecord(classInfo.getClassID());
							classRecord.setDynamicSize(result.getDynamicSize());
							if (params.isSimulateGCSize()) {
								classRecord.setGCSize(result.getSimulatedGCSize());
							}
							
							classRecord.dumpClassInfo.setHasDynSizeCalculatedInstances(true);

							// Extended infos, as built in getReferencesForClass, cover only the
							// referenced instances collected there, so their size is not written
							// to the stored class record; the fetched record still holds the new
							// values in memory.
							if (!(curRecord instanceof ExtendedDumpClassInfo)) {
								updater.updateClassRecord(classRecord, MemoryDumpBaseRecord.FixupType.SizesAndFlags);
							}
						}
						
					} else {
						//we already had a calculated dyn-size and do not need to recalculate.
						result = new SingleDumpDynamicSizeResult();
						// Sizes known before are reused with a calculation time of 0 and are not
						// written again.
						result.setDynamicSize(classInfo.getDynamicSize());
						result.setSimulatedGCSize(classInfo.getGCSize());
						result.setCalculationTime(0);
					}
					
					// Progress moves by the class's instance count, matching the way the first
					// pass counted it.
					recordsProcessed += classInfo.getInstanceCount();
					if (result.getDynamicSize() > 0) {
						classInfo.setDynamicSize(result.getDynamicSize());
						if (params.isSimulateGCSize()) {
							classInfo.setGCSize(result.getSimulatedGCSize());
						}
						// Returned class infos carry the new sizes. When the dynamic size is not
						// positive, the class is left out of the result.
						overallResult.addDumpClassInfo(classInfo);
					}
					
				} else if (curRecord instanceof DumpObjectInfo) {
					DumpObjectInfo gotObjInfo = (DumpObjectInfo) curRecord;
					// The object's sizes are taken from the record on disk, not from the request,
					// so sizes computed earlier are reused.
					MemoryDumpObjectRecord objRecord = reader.getObjectRecord(gotObjInfo.getObjectID());
					
					//recalculate if no size is known yet, or if a simulated gc-size is requested but missing
					if (
							(
							  ((objRecord.getDynamicSize() <= 0)
							  &&
							  (objRecord.getGCSize() <= 0))
							  )
							  ||
							  (
							   params.isSimulateGCSize() 
							   && 
							   (objRecord.getGCSize() <= 0)
							   )
							   ) {

						// The final true lets the calculator report progress for this object.
						result = calculateDynamicSizeForObject(sizeCalculator, objRecord.getDumpObjectInfo(), params, progressInfo, true);
						if (result.getDynamicSize() > 0) {
							objRecord.setDynamicSize(result.getDynamicSize());
							
							if (params.isSimulateGCSize()) {
								objRecord.setGCSize(result.getSimulatedGCSize());
							}
							
							// The object's GC size and flags are persisted, and its class is flagged
							// so that filtering for dynamic-size-calculated objects finds it.
							updater.updateObjectRecord(objRecord, MemoryDumpBaseRecord.FixupType.SizesAndFlags);
							MemoryDumpClassRecord classRecord = reader.getClassRecord(objRecord.getClassID());
							classRecord.dumpClassInfo.setHasDynSizeCalculatedInstances(true);
							updater.updateClassRecord(classRecord, MemoryDumpBaseRecord.FixupType.SizesAndFlags);
						}
					} else {
						//we already have a dyn-size on disk, so simply use it and continue
						result = new SingleDumpDynamicSizeResult();
						result.setCalculationTime(0);
						result.setDynamicSize(objRecord.getDynamicSize());
						result.setSimulatedGCSize(objRecord.getGCSize());
					}
					recordsProcessed++;
					
					// Only objects with a positive dynamic size appear in the result, using the
					// record's info with the sizes just set.
					if (result.getDynamicSize() > 0) {
						overallResult.addDumpObjectInfo(objRecord.getDumpObjectInfo());
					}
				} else {
					log.warning("unknown element-type while calculating dynamic-size");
				}
				
				// Totals grow only for records with a positive dynamic size. Reachable and
				// non-finalized counts come from the result, so reused sizes add whatever counts a
				// new result starts with.
				if ( (result != null) && (result.getDynamicSize() > 0)) {
					overallResult.incDynamicSize(result.getDynamicSize());
					
					if (params.isSimulateGCSize()) {
						overallResult.incSimulatedGCSize(result.getSimulatedGCSize());
					}
					
					overallResult.incReachableObjectsCount(result.getReachableObjectsCount());
					overallResult.incNonFinalizedObjectCount(result.getNonFinalizedObjectCount());
				}
			}
			
			overallResult.setCalculationTime(System.currentTimeMillis() - timeBefore);
			
			return overallResult;
		} catch (Exception e) {
			String message = "Failed to calculate dynamic size on dump '" + dumpMainIdRecord.getDumpId() + "': " + e.getMessage();
			if (progressInfo != null) {
				progressInfo.error(message);
			}
			log.log(Level.WARNING, message, e);
		} finally {
			// Only the updater is closed here. The reader belongs to the caller.
			if (updater != null) {
				memDumpIOFactory.close(updater);
			}
		}
		
		//we have encountered an exception, need a special code to mark that!
		overallResult.setCalculationTime(System.currentTimeMillis() - timeBefore);
		// A new result built with the error flag is returned, so callers tell a failed run from a
		// normal one by that flag, not by its sizes.
		return new SingleDumpDynamicSizeResult(true);
	}
	
	private SingleDumpDynamicSizeResult calculateDynamicSizeForClass(DynamicSizeCalculator calculator, DumpMainIdRecord dumpMainIdRecord, DumpClassInfo clazz, DynamicSizeCalculationParams params, ProgressInfoInterface progressInfo, int totalRecordCountToProcess, int initialProcessedInstances, int initialProgress) {
		
		boolean simulateGCSize = params.isSimulateGCSize();
		
		// The exact runtime class decides: only ExtendedDumpClassInfo itself takes the extended
		// path, while a plain DumpClassInfo, or any other subclass, takes the class path.
		if (clazz.getClass() == ExtendedDumpClassInfo.class) {
			return calculator.calculateDynamicSizeForExtendedClass((ExtendedDumpClassInfo) clazz, simulateGCSize, progressInfo, totalRecordCountToProcess, initialProcessedInstances, initialProgress);
		} else {
			return calculator.calculateDynamicSizeForClass(clazz, simulateGCSize, progressInfo, totalRecordCountToProcess, initialProcessedInstances, initialProgress);
		}
	}

	private static SingleDumpDynamicSizeResult calculateDynamicSizeForObject(DynamicSizeCalculator calculator,
																			 DumpObjectInfo dumpObjectInfo, 
																			 DynamicSizeCalculationParams params, 
																			 ProgressInfoInterface progressInfo, 
																			 boolean updateProgress) {
		boolean simulateGCSize = params.isSimulateGCSize();
		
		// Forwards the simulate flag from params, and the caller decides through updateProgress
		// whether the object's work is reported.
		return calculator.calculateDynamicSizeForObject(dumpObjectInfo, simulateGCSize, progressInfo, updateProgress);
	}
	

	
	/**
	 * Function to return references for a class
	 * 
	 * @param dumpReader
	 * @param dumpMainIdRecord
	 * @param classId
	 * @param objectIds - list of object ids to be either referee- or referrer-source of reference
	 * @param useReferrers - true if backwards-reference should be returned, false if references from this class to other objects should be returned
	 * @param progressInfo
	 * @return - in case of backward_references: list of ClassInfos and ObjectInfos that are statically referring this class. <br>
	 * in case of forward_references: list of a flattened list of ClassInfos that are referred and the number of occurrence of them.
	 * 
	 */
	public List<DumpRecordInfo> getReferencesForClass(final MemoryDumpReaderInterface dumpReader, final DumpMainIdRecord dumpMainIdRecord, final int classId, final int[] objectIds, final boolean useReferrers,
			final ProgressInfoInterface progressInfo) {
		
		//this map always returns new DumpClassInfos, but we want to track how many times a class occurs
		HashMap<IntegerWrapper, DumpClassInfo> referenceMap = new HashMap<IntegerWrapper, DumpClassInfo>();
		// One mutable key is reused for every lookup, and a new IntegerWrapper is created for each
		// put, because the lookup key changes on the next object. This relies on IntegerWrapper
		// comparing by its int value.
		IntegerWrapper referenceMapLookup = new IntegerWrapper(0);
		
		//need to put every class AND every object-id into a HashSet to ensure we're not counting the objects of a referenced class if that referenced class appears again later in the stream.
		HashSet<DumpRecordInfo> referencesForClass = new HashSet<DumpRecordInfo>();
		
		try {
			ProgressInfoAdapter progressInfoAdapter = new ProgressInfoAdapter();
			if ( progressInfo != null ) {
				// The scale is 120: steps 0..20 cover references of the class itself, and steps
				// 20..120 cover its instances.
				progressInfo.startProgress(120);		//first 20 steps cover the class references, the rest the instances
			}
			
			Iterable<MemoryDumpBaseRecord> classReferences;
			if ( useReferrers ) {
				// These are references of the class id itself, such as static fields, as opposed
				// to the per-instance references gathered later.
				classReferences = dumpReader.getReferrers(classId, MemoryDumpReferenceKindFilter.Default, true);
			} else {
				classReferences = dumpReader.getReferees(classId, MemoryDumpReferenceKindFilter.Default, true);
			}
			
			int numUnknownTypes = 0;
			for (MemoryDumpBaseRecord memoryDumpBaseRecord : classReferences) {

				if ((progressInfo != null) && progressInfo.isCanceled()) {
					break;
				}

				// Referenced objects get their class name resolved from the class record and are
				// marked as static references before joining the set.
				if (memoryDumpBaseRecord.getElementType() == MemoryDumpFileIndexRecord.ElementType.Object) {
					MemoryDumpObjectRecord memoryDumpObjectRecord = (MemoryDumpObjectRecord) memoryDumpBaseRecord;
					DumpObjectInfo dumpObjectInfo = memoryDumpObjectRecord.getDumpObjectInfo();

					//Resolve name
					MemoryDumpClassRecord clsRec = dumpReader.getClassRecord(dumpObjectInfo.getClassID());
					dumpObjectInfo.setClassName(clsRec.getClassName());

					referencesForClass.add(dumpObjectInfo);
					dumpObjectInfo.setStaticReference(true);	//yes this is a very static way to go, but i am sure we don't need referer-objects for forward-references anyway
				} else if (memoryDumpBaseRecord.getElementType() == MemoryDumpFileIndexRecord.ElementType.Class) {

					// A class already in the set is not added or changed again. Duplicate
					// detection depends on the equality of DumpRecordInfo.
					if (referencesForClass.contains(memoryDumpBaseRecord.getDumpRecordInfo()) == false) {
						DumpClassInfo clsInfo = (DumpClassInfo) memoryDumpBaseRecord.getDumpRecordInfo();
						clsInfo.setStaticReference(true);		//yes this is a very static way to go, but i am sure we don't need referer-objects for forward-references anyway
						referencesForClass.add(memoryDumpBaseRecord.getDumpRecordInfo());
					}
				} else {
					numUnknownTypes++;
				}
			}
			
			if (numUnknownTypes > 0) {
				log.warning("got " + numUnknownTypes + " unknown element-type while getting references for class. Dump is not consistent");
			}
			
			//now process the info of the call
			MemoryDumpClassRecord requestClassRecord = dumpReader.getClassRecord(classId);
			// With no instances, onePercentIs below falls back and the instance loop does nothing.
			int numObjectsToProcess = requestClassRecord.getInstanceCount();		//can be zero!!
			
			Iterable<MemoryDumpObjectRecord> objectsOfClass;
			
			// Explicit object ids replace the class's own instances, and the progress total
			// becomes their count. Cancellation while loading them keeps the records read so far.
			if ( objectIds != null ) {
				
				ArrayList<MemoryDumpObjectRecord> listofObjects = new ArrayList<MemoryDumpObjectRecord>(objectIds.length);
				
				for (int objectId : objectIds) {
					MemoryDumpObjectRecord objectRecord = dumpReader.getObjectRecord(objectId);
					listofObjects.add(objectRecord);
					if ((progressInfo != null) && progressInfo.isCanceled()) {
						break;
					}
				}
				
				objectsOfClass = listofObjects;
				numObjectsToProcess = listofObjects.size();
				
			} else {
				objectsOfClass = dumpReader.getObjectsOfClass(classId);
			}
			
			if ( progressInfo != null ) {
				//the class references are done
				progressInfo.setProgress(20);
			}
			
			// Instances per percent. Example: 250 objects give 2.5, so object 5 yields 2 percent,
			// reported as 22 on the 120 scale. The fallback keeps the division finite for zero
			// objects.
			float onePercentIs = numObjectsToProcess / 100F;
			if ( onePercentIs == 0f ) {
				onePercentIs = 0.01f;
			}
			
			int objectCount = 0;
			int lastProgress = 0;
			
			int totalNumUnknownTypeInGetReferencesForObject = 0;
			
			long lastProgressMessageTime = 0;
			
			for (MemoryDumpObjectRecord memoryDumpObjectRecord : objectsOfClass) {
				objectCount++;
				
				if ( progressInfo != null ) {
					int curProgress = (int) (objectCount / onePercentIs);

					// The message is sent only when the whole percent moves up, and the time is
					// noted for the repeat check below.
					if ( curProgress > lastProgress ) {
						lastProgress = curProgress;
						progressInfo.setProgress(curProgress + 20, numberFormat.format(objectCount)+" of "+numberFormat.format(numObjectsToProcess)+" instances processed");
						lastProgressMessageTime = System.currentTimeMillis();
					}
					
					if ( progressInfo.isCanceled() ) {
						break;
					}
					
					long now = System.currentTimeMillis();
					// If the percent has not moved for 2.5 seconds, the same percent is sent again
					// with the current instance count in the text.
					if (now - lastProgressMessageTime > 2500) {
						progressInfo.setProgress(curProgress + 20, numberFormat.format(objectCount)+" of "+numberFormat.format(numObjectsToProcess)+" instances processed");
						lastProgressMessageTime = now;
					}
				}
				
				//now get references!
				List<DumpRecordInfo> references = getReferencesForObject(dumpReader, memoryDumpObjectRecord.getObjectID(), useReferrers, progressInfoAdapter, false);
				// Read right after the call, because the next call resets the counter.
				totalNumUnknownTypeInGetReferencesForObject += numUnknownElementWhileGetReferencesForObject;
				
				for (DumpRecordInfo dumpRecordInfo : references) {
					if ( (progressInfo != null) && progressInfo.isCanceled() ) {
						break;
					}
					
					// The exact class check means a subclass of DumpObjectInfo is skipped here.
					if (dumpRecordInfo.getClass() == DumpObjectInfo.class) {
						DumpObjectInfo dumpObjectInfo = (DumpObjectInfo) dumpRecordInfo;
						//so check if we need to handle this class:
						
						int objectId = dumpObjectInfo.getObjectID();
						int classID = dumpObjectInfo.getClassID();
						
						referenceMapLookup.setInt(classID);
						
						//search for this class in our reference-Map
						DumpClassInfo dumpClassInfo = referenceMap.get(referenceMapLookup);
						ExtendedDumpClassInfo extendedDumpClassInfo = null;
						
						// The first object of a class creates an extended info with an instance
						// count of 1, that object's shallow size, and dynamic and GC sizes of -1.
						// The -1 marks sizes that calculateDynamicSize will compute later.
						if (dumpClassInfo == null) {
							//just add a new DumpClassInfo - and with dyn-size -1
							MemoryDumpClassRecord classRecord = dumpReader.getClassRecord(classID);
							DumpClassInfo ci = classRecord.getDumpClassInfo();
							
							//use clone to inherit ref-classname!
							DumpClassInfo dumpClassInfo2 = ci.clone();
							dumpClassInfo2.setInstanceCount(1);
							
							dumpClassInfo2.setShallowSize(dumpObjectInfo.getShallowSize());
							dumpClassInfo2.setDynamicSize(-1);
							dumpClassInfo2.setGCSize(-1);
							extendedDumpClassInfo = new ExtendedDumpClassInfo(dumpClassInfo2);
							referenceMap.put(new IntegerWrapper(classID), extendedDumpClassInfo);
						} else if (dumpClassInfo.getClass() == ExtendedDumpClassInfo.class) {
							extendedDumpClassInfo = (ExtendedDumpClassInfo) dumpClassInfo;
							
							//see if we know this object already
							
							if (extendedDumpClassInfo.containsObjectId(objectId) == false) {
								//no we don't!
								extendedDumpClassInfo.incrementInstanceCount();
								extendedDumpClassInfo.incrementShallowSize(dumpObjectInfo.getShallowSize());
							}
						}
						
						if (extendedDumpClassInfo != null) {
							extendedDumpClassInfo.addObjectId(objectId);
						}
						
						//done with dumpObjectInfo
						
					} else if (dumpRecordInfo.getClass() == DumpClassInfo.class) {
						DumpClassInfo dumpClassInfo = (DumpClassInfo) dumpRecordInfo;
						// Classes already found as class-level references stay only in that set.
						// Otherwise the put replaces any entry stored under this class id,
						// including an extended one.
						if ( referencesForClass.contains(dumpClassInfo) == false) {
							//never put this into the collection which is already used to search
							referenceMap.put(new IntegerWrapper(dumpClassInfo.getClassID()), dumpClassInfo);
						}
					}
				}
				
			}		//objectsOfClass
			
			if (totalNumUnknownTypeInGetReferencesForObject > 0) {
				log.warning("got " + totalNumUnknownTypeInGetReferencesForObject + " unknown element-type while getting references for objects. Dump is not consistent");
			}
		} catch (IOException e) {
			String message = "Failed to read memory dump with id " + dumpMainIdRecord.getDumpId() + ": " + e.getMessage();
			if ( progressInfo != null ) {
				progressInfo.error(message);
			}
			log.log(Level.WARNING, message, e);
		}
		
		if (progressInfo != null) {
			// Progress is set to the end and done is signalled whether the loop finished, was
			// canceled or hit an IOException.
			progressInfo.setProgress(120);
			progressInfo.done();
		}
		
		List<DumpRecordInfo> ret = new ArrayList<DumpRecordInfo>();
		// The result lists the class-level references first, then one aggregated entry per
		// referenced class.
		ret.addAll(referencesForClass);
		ret.addAll(referenceMap.values());
		
		return ret;
	}
	
	/**
	 * Function to perform a search on all paths to the root for given set of object-ids
	 * @param dumpReader
	 * @param objectIds
	 * @param progressInfo
	 * @return
	 */
	protected List<MemoryDumpRootPath> getRootPathsForObjects(final MemoryDumpReaderInterface dumpReader, int[] objectIds, final ProgressInfoInterface progressInfo) {
		// No memory status is watched here, so the analyzer never stops for lack of memory.
		RootPathAnalyzer analyzer = new RootPathAnalyzer(null);
		
		if (progressInfo != null) {
			progressInfo.startProgress(100);
		}
		
		List<MemoryDumpRootPath> ret = new ArrayList<MemoryDumpRootPath>();
		// A null id array returns an empty list after progress has started.
		if (objectIds == null) {
			return ret;
		}
		
		try {
			for(int t = 0; t < objectIds.length; t++) {
				// Objects are analyzed one by one with the caller's progress. An IOException ends
				// the loop, and the paths found so far are returned.
				MemoryDumpRootPathAnalysisResult result = analyzer.getPathsToRoot(dumpReader, objectIds[t], null, progressInfo);
				// A successful analysis holds exactly one tree. Objects without any path are logged
				// and left out, so the result can be shorter than objectIds.
				if (result.isWasSuccessful() && !result.getRootPaths().isEmpty()) {
					ret.add(result.getRootPaths().get(0));
				} else {
					log.warning("no root path returned for object: " + objectIds[t] + ": " + result.getErrorMessage());
				}
			}
		} catch (IOException e) {
			log.log(Level.WARNING, "Failed to analyze paths to root", e);
		}
		
		return ret;
	}
	
	/**
	 * Function to return the references for an object.
	 *  
	 * @param dumpReader a Reader to be used to read the references
	 * @param objectId the object-ID to search references
	 * @param useReferrers true if referers should be returned
	 * @param progressInfo an object implementing ProgressInfoInterface to inform about progress or allow cancellation
	 * @return a List of DumpRecordInfos with the requested references.
	 */
	private List<DumpRecordInfo> getReferencesForObject(final MemoryDumpReaderInterface dumpReader, final int objectId, final boolean useReferrers,
			final ProgressInfoInterface progressInfo, final boolean logUnknownElementType) {
		// Reset at the start, so after the call the field holds this object's count alone.
		numUnknownElementWhileGetReferencesForObject = 0;
		
		ArrayList<DumpRecordInfo> referrerInfos = new ArrayList<DumpRecordInfo>();
		try {
			int progress = 0;
			int readCount = 0;
			
			if (progressInfo != null) {
				progressInfo.startProgress(100);
			}
			
			Iterable<MemoryDumpBaseRecord> references = null;
			if (useReferrers) {
				references  = dumpReader.getReferrers(objectId, MemoryDumpReferenceKindFilter.Default, true);
			} else {
				references = dumpReader.getReferees(objectId, MemoryDumpReferenceKindFilter.Default, true);
			}
			
			for (MemoryDumpBaseRecord memoryDumpBaseRecord : references) {
				if (memoryDumpBaseRecord.getElementType() == MemoryDumpFileIndexRecord.ElementType.Object) {
					MemoryDumpObjectRecord memoryDumpObjectRecord = (MemoryDumpObjectRecord) memoryDumpBaseRecord;
					DumpObjectInfo dumpObjectInfo = memoryDumpObjectRecord.getDumpObjectInfo();
					MemoryDumpClassRecord memoryDumpClassRecord = dumpReader.getClassRecord(dumpObjectInfo.getClassID());
					// Object infos get their class name from the class record before they are
					// returned.
					dumpObjectInfo.setClassName(memoryDumpClassRecord.getClassName());
					referrerInfos.add(memoryDumpObjectRecord.getDumpObjectInfo());
				} else if (memoryDumpBaseRecord.getElementType() == MemoryDumpFileIndexRecord.ElementType.Class) {
					//class-refs only come up on forward-searches. 
					MemoryDumpClassRecord clsRec = (MemoryDumpClassRecord) memoryDumpBaseRecord;
					// The static-reference flag is set to useReferrers, so it is true on backward
					// searches and false on forward ones.
					clsRec.dumpClassInfo.setStaticReference(useReferrers);
					referrerInfos.add(clsRec.getDumpClassInfo());
				} else {
					//occurs for dumps which have been optimized and therefore have some holes, especially at the end
					numUnknownElementWhileGetReferencesForObject++;
				}
				
				readCount++;
				if (progress < 100) {
					progress++;
				}
				
				if (progressInfo != null) {
					progressInfo.setProgress(progress, readCount + " references processed");
					if (progressInfo.isCanceled()) {
						return referrerInfos;
					}
				}
			}
			
			if (numUnknownElementWhileGetReferencesForObject > 0) {
				if (logUnknownElementType) {
					log.warning("got " + numUnknownElementWhileGetReferencesForObject + " references with unknown element-type while getting references for object. Dump is inconsistent");
				}
			}
			
			if (progressInfo != null) {
				progressInfo.done();
			}
			return referrerInfos;
		} catch (IOException e) {
			String message = "Failed to read memory dump: " + e.getMessage();
			if (progressInfo != null) {
				progressInfo.error(message);
			}
			log.log(Level.WARNING, message, e);
		}
		
		return referrerInfos;
	}
	
	/**
	 * Builds one compare entry per class name across the dumps, ordered by time. A first pass
	 * reads each dump to collect all class names. A second pass reads each dump again, merges
	 * same-named classes within a dump, folds them into the overall entry and adds a zero entry
	 * for each known class missing from that dump. Statistics are applied at the end.
	 */
	public List<DumpClassCompareInfo> compareMemoryDumps(final List<DumpMainIdRecord> dumpMainIdRecords, MemoryDumpContentFilter memoryDumpContentFilter, 
			final ProgressInfoInterface progressInfo) {
		if ((dumpMainIdRecords == null) || dumpMainIdRecords.isEmpty()) {
			String message = "Unable to compare memory dumps because no dumps are specified";
			if(progressInfo != null) {
				progressInfo.error(message);
			}
			log.log(Level.WARNING, message);
			
			return new ArrayList<DumpClassCompareInfo>(0);
		}
		
		// Sub-reads report to this silent adapter, so the caller's progress shows only one step
		// per dump.
		ProgressInfoInterface progressInfoWrapper = new ProgressInfoAdapter();
		
		//sort the dumps by timestamp
		Collections.sort(dumpMainIdRecords, new Comparator<DumpMainIdRecord>() {
			@Override
			public int compare(DumpMainIdRecord o1, DumpMainIdRecord o2) {
				if (o1.getTimestamp() > o2.getTimestamp()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
		
		if (memoryDumpContentFilter == null) {
			//create one with default values. 
			memoryDumpContentFilter = new MemoryDumpContentFilter();
		}
		
		//this map holds info for class-ids that existed in prior dumps but not in later dumps.
		//this would be for classes that are released between memory dumps
		HashMap<String, Boolean> classFoundMap = new HashMap<String, Boolean>();
		// First pass: each dump's content is read with the filter, and every class name found is
		// entered as not yet seen.
		for (DumpMainIdRecord dumpMainIdRecord : dumpMainIdRecords) {
			//read all classes
			List<DumpClassInfo> thisClasses = getMemoryDumpContent(dumpMainIdRecord, memoryDumpContentFilter, progressInfoWrapper);
			//and  mark all found classes
			for (DumpClassInfo cur : thisClasses) {
				classFoundMap.put(cur.getClassName(), false);
			}
		}
		
		if (progressInfo != null) {
			progressInfo.startProgress(100);
		}
		
		// Share per dump. Example: 4 dumps give 25, so progress before each dump reads 0, 25, 50
		// and 75, and 100 is set at the end.
		double divWork = 100d / (double) dumpMainIdRecords.size();
		double progress = 0d;
		
		HashMap<String, DumpClassCompareInfo> dumpCompareInfoMap = new HashMap<String, DumpClassCompareInfo>();
		
		// Sequential ids given to compare entries across all dumps. They are not the class ids
		// stored in any dump.
		int comparedClassId = 0;
		for (DumpMainIdRecord dumpMainIdRecord : dumpMainIdRecords) {
			String dumpId = dumpMainIdRecord.getDumpId();
			long dumpTime = dumpMainIdRecord.getTimestamp();
			// The dump's decoded type tells the compare infos which GC size to accumulate (type 2:
			// the summed GC size of the instances).
			byte dumpType = 0;
			// If the main record cannot be read, dumpType stays 0 and the compare entries use the
			// plain GC size.
			try {
				dumpType = new MemoryDumpMainRecordReader().readMainRecord(getResourceDumpDirectory(dumpMainIdRecord)).getDecodedType();
			} catch (IOException e) {
				log.warning("could not read main record of memory dump " + dumpId + ": " + e.getMessage());
			}
			if (progressInfo != null) {
				if (progress <= 100d) {
					progressInfo.setProgress((int) progress, "Comparing dump '" + dumpId+"'...");
				}
				// Cancellation stops the loop. The entries built so far still get their statistics
				// and are returned.
				if (progressInfo.isCanceled()) {
					break;
				}
			}
			
			List<DumpClassInfo> dumpClassInfos = getMemoryDumpContent(dumpMainIdRecord, memoryDumpContentFilter, progressInfoWrapper);
			progress += divWork;
			if (dumpClassInfos == null) {
				continue;
			}
			
			//reduction for classes within this memory dump:
			HashMap<String, DumpClassCompareInfo> accumulatedClassInfos = new HashMap<String, DumpClassCompareInfo> ();
			for (DumpClassInfo dumpClassInfo : dumpClassInfos) {
				String className = dumpClassInfo.getClassName();
				DumpClassCompareInfo existingClassInThisDump = accumulatedClassInfos.get(className);
				if (existingClassInThisDump == null) {
					existingClassInThisDump = new DumpClassCompareInfo(dumpClassInfo, false, dumpTime, dumpType);
					existingClassInThisDump.setClassID(comparedClassId++);
					accumulatedClassInfos.put(className, existingClassInThisDump);
				} else {
					// A compare info counts its instances in the long instance count.
					existingClassInThisDump.incrementLongInstanceCount(dumpClassInfo.getInstanceCount());
					existingClassInThisDump.dynamicSize += dumpClassInfo.dynamicSize;
					existingClassInThisDump.incrementGCSize(dumpClassInfo.getGCSize());
					existingClassInThisDump.incrementSumGCSize(dumpType == 2 ? dumpClassInfo.getSumGCSizeInstances() : dumpClassInfo.getGCSize());
					existingClassInThisDump.incrementShallowSize(dumpClassInfo.getShallowSize());
				}
				// Each original class id is kept with its dump id, so a later
				// getComparisonClassContent call can look the class up in each dump.
				DumpClassCompareInfo.InternalDumpIdClassIdRecord dumpIdClassIdRecord = new DumpClassCompareInfo.InternalDumpIdClassIdRecord(dumpId, dumpClassInfo.getClassID());
				existingClassInThisDump.addDumpIdClassIdRecord(dumpIdClassIdRecord);
			}
			
			//accumulate all hits for this class into the big collection array
			Set<Map.Entry<String, DumpClassCompareInfo>> accumulatedEntries = accumulatedClassInfos.entrySet();
			for (Map.Entry<String, DumpClassCompareInfo> curEntry : accumulatedEntries) {
				DumpClassCompareInfo curAccumulatedCompareInfo = curEntry.getValue();
				// The per-dump entry is updated with this dump's time and type before it is stored
				// or folded into the overall entry.
				curAccumulatedCompareInfo.update(dumpTime, dumpType);
				
				String className = curAccumulatedCompareInfo.getClassName();
				
				DumpClassCompareInfo existingDumpCompareInfo = dumpCompareInfoMap.get(className);
				if (existingDumpCompareInfo == null) {
					dumpCompareInfoMap.put(className, curAccumulatedCompareInfo);
				} else {
					existingDumpCompareInfo.update(curAccumulatedCompareInfo, dumpTime, dumpType);
					existingDumpCompareInfo.addDumpIdClassIdRecords(curAccumulatedCompareInfo.getDumpIdClassIdRecords());
				}
				// Marks the name as present in this dump, so the zero-entry pass below skips it.
				classFoundMap.put(curAccumulatedCompareInfo.getClassName(), true);
			}
			
			Set<Map.Entry<String, Boolean>> entries = classFoundMap.entrySet();
			//and iterate over all the processed class names
			for (Map.Entry<String, Boolean> curEntry : entries) {
				//the ones not set to true have been missing in the current dump. 
				//so produce a (faked) zero-hit for them and update compareInfos
				if ( curEntry.getValue() == false ) {
					
					String curClassName = curEntry.getKey();
					DumpClassInfo fakeInfo = new DumpClassInfo();
					fakeInfo.setInstanceCount(0);
					fakeInfo.setShallowSize(0L);
					fakeInfo.setGCSize(0L);
					fakeInfo.setDynamicSize(0L);
					fakeInfo.setClassName(curClassName);
					
					DumpClassCompareInfo compareInfo = dumpCompareInfoMap.get(curEntry.getKey());
					if (compareInfo == null) {
						//the class is there in the first dump perhaps
						//create a new info and put it into the map
						compareInfo = new DumpClassCompareInfo(fakeInfo, true, dumpTime, dumpType);
						compareInfo.setClassID(comparedClassId++);
						dumpCompareInfoMap.put(curClassName, compareInfo);
					} else {
						compareInfo.update(fakeInfo, dumpTime, dumpType);
					}
				}
			}
			//reset all processed classes
			for (Map.Entry<String, Boolean> curEntry : entries) {
				// All names are reset to false, ready for the next dump.
				curEntry.setValue(false);
			}
		}
		
		//Bring results to Array
		Collection<DumpClassCompareInfo> values = dumpCompareInfoMap.values();
		ArrayList<DumpClassCompareInfo> list = new ArrayList<DumpClassCompareInfo>(values.size());
		for (DumpClassCompareInfo dumpClassCompareInfo : values) {
			// Statistics are applied once per entry, after every dump has been folded in.
			dumpClassCompareInfo.applyStatistics();
			list.add(dumpClassCompareInfo);
		}
		
		if (progressInfo != null) {
			progressInfo.setProgress(100);
		}
		
		return list;
	}
	
	public List<DumpClassInfo> getMemoryDumpContent(final SessionReference sessionReference, final DumpMainIdRecord dumpMainIdRecord, final MemoryDumpContentFilter memoryDumpContentFilter, 
			final ProgressInfoInterface progressInfo) {
		// The session reference is not used.
		return getMemoryDumpContent(dumpMainIdRecord, memoryDumpContentFilter, progressInfo);
	}
	
	/**
	 * Opens a reader for the dump and delegates to the reader-based content method, closing the
	 * reader in the finally block. progressInfo is used without a null check when no reader is
	 * available.
	 */
	public List<DumpClassInfo> getMemoryDumpContent(final DumpMainIdRecord dumpMainIdRecord, final MemoryDumpContentFilter contentFilter,
			final ProgressInfoInterface progressInfo) {
		File dumpDirectory = getResourceDumpDirectory(dumpMainIdRecord);
		if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
			MemoryDumpReaderInterface dumpReader =  null;
			try {
				dumpReader = memDumpIOFactory.getReader(dumpDirectory, true);
				return getMemoryDumpContent(dumpReader, dumpMainIdRecord, contentFilter, progressInfo);
			} catch (NoReaderAvailableException e) {
				progressInfo.error("no reader available");
				log.warning("no reader available while getting MemoryDumpContent");
				return new ArrayList<DumpClassInfo>(0);
			} finally {
				memDumpIOFactory.close(dumpReader);
			}
		} else {
			String message = "Unable to access memory dump because directory does not exist: " + dumpDirectory.getAbsolutePath();
			if ( progressInfo  != null) {
				progressInfo.error(message);
			}
			log.log(Level.WARNING, message);
		}
		
		return new ArrayList<DumpClassInfo>(0);
	}
	
	public List<DumpClassInfo> getMemoryDumpContent(DumpMainIdRecord dumpMainIdRecord, ProgressInfoInterface progressInfo) {
		// A null filter becomes the default MemoryDumpContentFilter in the worker.
		return getMemoryDumpContent(dumpMainIdRecord, null, progressInfo);
	}
	
	public File getThreadDumpBaseDirectory() {
		// Thread dumps live under the same base directory as memory dumps.
		return getResourceDumpBaseDirectory();
	}
	
	public File getSamplingBaseDirectory() {
		return getResourceDumpBaseDirectory();
	}
	
	/**
	 * Returns a list of paths from uppermost roots to the root for given list of objects.  
	 * 
	 * @param dumpMainIdRecord
	 * @param objIds
	 * @param progressInfo
	 * @return
	 */
	public List<MemoryDumpRootPath> getMemoryDumpRootPaths(DumpMainIdRecord dumpMainIdRecord, int[] objIds, ProgressInfoInterface progressInfo) {
		
		// Opens a reader, delegates to getRootPathsForObjects and closes the reader in the finally
		// block. progressInfo must be non-null for the error paths here.
		File dumpDirectory = getResourceDumpDirectory(dumpMainIdRecord);
		
		if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
			MemoryDumpReaderInterface dumpReader = null;
			
			try {
				dumpReader = memDumpIOFactory.getReader(dumpDirectory, true);
				return getRootPathsForObjects(dumpReader, objIds, progressInfo);
			} catch (NoReaderAvailableException e) {
				progressInfo.error("no reader available");
				log.warning("no reader available while getting RootPath");
				return new ArrayList<MemoryDumpRootPath>(0);
			} finally {
				memDumpIOFactory.close(dumpReader);
			}
		} else {
			String message = "Unable to access memory dump because directory does not exist: " + dumpDirectory.getAbsolutePath();
			progressInfo.error(message);
			log.log(Level.WARNING, message);
		}
		
		return new ArrayList<MemoryDumpRootPath>(0);
	}
	
	
	//We just give the list of the corresponded MainIdRecords and the class-ids for the according dump entries, 
	//we'll just give the according classes as ret-value here.
	/**
	 * Complements a list of sessions with the according hits for requested classes
	 * @param dumpMainIdRecords a list of mainRecords
	 * @param classIds an integer array with classideach position reflects the position of the main-id-recored in the first parameter
	 * ClassId -1 means that the class is missing in this dump
	 * @param memoryDumpContentFilter ignored right now
	 * @param progressInfo
	 * @return the list of classIds, filed with the evaluated amount of info.
	 */
	public List<DumpClassInfo> getComparisonClassContent(List<DumpMainIdRecord> dumpMainIdRecords, int[] classIds, MemoryDumpContentFilter memoryDumpContentFilter, ProgressInfoInterface progressInfo) {
		// Builds one entry per position: a placeholder with an instance count of 0 for id -1, the
		// dump's class info when found, or a placeholder with an instance count of -1 when the
		// lookup fails. A reader is opened and closed for each position. Names are removed from
		// each returned entry.
		ArrayList<DumpClassInfo> dumpClassInfos = new ArrayList<DumpClassInfo>();
		
		// The error path calls progressInfo without a null check, so a non-null one is needed when
		// the arguments do not match.
		if ((dumpMainIdRecords == null) || (classIds == null) || (dumpMainIdRecords.size() != classIds.length)) {
			String message = "Unable to compare memory dumps because no dumps identifiers are different";
			progressInfo.error(message);
			log.log(Level.WARNING, message);
			
			return dumpClassInfos;
		}
		
		if (progressInfo != null) {
			progressInfo.startProgress(100);
		}
		
		double divWork = 100d / (double) dumpMainIdRecords.size();
		double progress = 0d;
		
		for(int i = 0; i < classIds.length; i++) {
			DumpClassInfo dumpClassInfo = null;
			int classId = classIds[i];
			// An id of -1 marks a class missing from that dump. It gets an instance count of 0 and
			// a shallow size of -1, with no reader opened.
			if (classId == -1) {
				dumpClassInfo = new DumpClassInfo();
				dumpClassInfo.setClassID(-1);
				dumpClassInfo.setInstanceCount(0);
				
				dumpClassInfo.setShallowSize(-1);
			} else {
				DumpMainIdRecord dumpMainIdRecord = dumpMainIdRecords.get(i);
				if (progressInfo != null) {
					if (progress <= 100d) {
						progressInfo.setProgress((int) progress, "Comparing dump '" + dumpMainIdRecord.getDumpId() + "'...");
					}
					// Cancellation ends the loop. The entries so far are returned after done.
					if (progressInfo.isCanceled()) {
						break;
					}
				}
				
				File dumpDirectory = getResourceDumpDirectory(dumpMainIdRecord);
				if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
					MemoryDumpReaderInterface dumpReader = null;
					try {
						dumpReader = memDumpIOFactory.getReader(dumpDirectory, true);
						MemoryDumpClassRecord classRecord = dumpReader.getClassRecord(classId);
						if (classRecord != null) {
							dumpClassInfo = classRecord.getDumpClassInfo();
						}
					} catch (NoReaderAvailableException e) {
						log.warning("error getting reader while class content comparison");
						if (progressInfo != null) {
							progressInfo.error("error getting reader");
						}
						// A missing reader aborts the whole call with an empty list, discarding
						// the entries already built.
						return new ArrayList<DumpClassInfo>(0);
					} catch (IOException e) {
						log.warning("error while getting classRecord:" + e.getMessage());
					} finally {
						memDumpIOFactory.close(dumpReader);
					}
				}
				
				// A failed lookup keeps the requested class id with an instance count of -1, which
				// tells it apart from a missing class and its count of 0.
				if (dumpClassInfo == null) {
					String message = "Unable to compare memory dump";
					log.log(Level.WARNING, message);
					
					dumpClassInfo = new DumpClassInfo();
					dumpClassInfo.setClassID(classId);
					dumpClassInfo.setInstanceCount(-1);
					
					dumpClassInfo.setShallowSize(-1);
				}
			}
			
			//just remove the name
			dumpClassInfo.setClassName(null);
			
			dumpClassInfos.add(dumpClassInfo);
			progress += divWork;
		}
		
		if (progressInfo != null) {
			progressInfo.done();
		}
		
		return dumpClassInfos;
	}
	
	@Override
	public List<ThreadInfo> getThreadDumpContent(SessionReference sessionReference, DumpMainIdRecord dumpMainIdRecord,
			ThreadDumpContentFilter filter, ProgressInfoInterface progressInfo) {
		// The session reference and the filter are not passed on, so this path reads the thread
		// infos without filtering.
		return getThreadDumpContent(dumpMainIdRecord, progressInfo);
	}
	
	
	public List<ThreadInfo> getThreadDumpContent(DumpMainIdRecord dumpMainIdRecord, ProgressInfoInterface progressInfo) {
		return getThreadDumpContent(dumpMainIdRecord, null, progressInfo);
	}
	
	/**
	 * Reads the main record and the thread infos. With a filter, it drops skipped threads and,
	 * when idle monitors are hidden, removes owned monitors that have no waiters and no notify
	 * waiters. The reader is closed in the inner finally block before done. On an error the list
	 * built so far is returned, and progressInfo must be non-null.
	 */
	public List<ThreadInfo> getThreadDumpContent(DumpMainIdRecord dumpMainIdRecord, ThreadDumpContentFilter contentFilter, 
			ProgressInfoInterface progressInfo) {
		File dumpDirectory = getResourceDumpDirectory(dumpMainIdRecord);
		if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
			ThreadDumpReader dumpReader = ThreadDumpIOFactory.getReader(dumpDirectory, Activator.getDefault().getDecloakerFactory());
			// Stays an empty immutable list when the reader returns no thread infos.
			List<ThreadInfo> threadInfos = Collections.emptyList();
			try {
				try {
					DumpMainRecord record = dumpReader.getMainRecord();
					progressInfo.startProgress(100);
					// The version label and the agent version of the main record choose the
					// decloakers for the thread infos.
					ThreadInfo[] infos = dumpReader.getThreadInfos(AbstractResourceDumpAccessor.getVersion(record.getLabels()), record.getAgentInfo().getAgentVersion());
					if (infos != null) {
						threadInfos = new ArrayList<ThreadInfo>(infos.length);
						for(ThreadInfo threadInfo : infos) {
							if (contentFilter != null) {
								if (contentFilter.shouldSkipThread(threadInfo)) {
									continue;
								}
								if (contentFilter.isHideIdleMonitors() && threadInfo.getOwnedMonitorCount() > 0) {
									// Monitors are removed through the iterator, which permits
									// removal while iterating over the thread's owned monitors.
									for(Iterator<ThreadMonitorInfo> i = threadInfo.getOwnedMonitors().iterator(); i.hasNext();) {
										ThreadMonitorInfo monitor = i.next();
										if (monitor.getNotifyWaiterCount() > 0 || monitor.getWaiterCount() > 0) {
											continue;
										}
										//remove monitors without any waiting thread
										i.remove();
									}
								}
							}
							threadInfos.add(threadInfo);
						}
					}
				} finally {
					dumpReader.close();
				}
				// done is reached only when reading succeeded. The catch blocks signal an error
				// instead.
				progressInfo.done();
				
			} catch (IOException e) {
				String message = "Failed to read thread dump with id " + dumpMainIdRecord.getDumpId();
				progressInfo.error(message);
				log.log(Level.WARNING, message);
				if (log.isLoggable(Level.FINE)) {
					log.log(Level.FINE, ExceptionHelper.stackTraceToString(e));
				}
			} catch (Exception e) {
				String message = "Failed to read thread dump main record with id " + dumpMainIdRecord.getDumpId() + ": " + e.getMessage();
				progressInfo.error(message);
				log.log(Level.WARNING, message, e);
			}
			
			return threadInfos;
		} else {
			String message = "Unable to access thread dump because directory does not exist: " + dumpDirectory.getAbsolutePath();
			progressInfo.error(message);
			log.log(Level.WARNING, message);
		}
		return Collections.emptyList();
	}

	@Override
	public List<ThreadCompareInfo> compareThreadDumps(SessionReference sessionReference, List<DumpMainIdRecord> dumpMainIdRecords, ThreadDumpContentFilter threadDumpContentFilter, 
			ProgressInfoInterface progressInfo) {
		// The session reference is not used.
		return compareThreadDumps(dumpMainIdRecords, threadDumpContentFilter, progressInfo);
	}
	
	
	/**
	 * Matches the same thread across dumps ordered by time. If every dump comes from the same
	 * agent instance name, threads are matched by thread id, otherwise by name@group. A dump that
	 * cannot be read, or a missing directory, ends the call with an empty list. Entries the filter
	 * rejects against the sorted dumps are dropped. progressInfo must be non-null.
	 */
	public List<ThreadCompareInfo> compareThreadDumps(final List<DumpMainIdRecord> dumpMainIdRecords, ThreadDumpContentFilter threadDumpContentFilter, 
			ProgressInfoInterface progressInfo) {
		if ((dumpMainIdRecords == null) || dumpMainIdRecords.isEmpty()) {
			String message = "Unable to compare thread dumps because no dumps are specified";
			progressInfo.error(message);
			log.log(Level.WARNING, message);
			
			return Collections.emptyList();
		}
		
		// Reads of single dumps report to this silent adapter, so the caller's progress shows one
		// step per dump.
		ProgressInfoInterface progressInfoWrapper = new ProgressInfoAdapter();
		
		// The caller's list is sorted in place, oldest dump first.
		Collections.sort(dumpMainIdRecords, new Comparator<DumpMainIdRecord>() {
			@Override
			public int compare(DumpMainIdRecord o1, DumpMainIdRecord o2) {
				if (o1.getTimestamp() > o2.getTimestamp()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
		
		if (threadDumpContentFilter == null) {
			//create one with default values.
			threadDumpContentFilter = new ThreadDumpContentFilter();
		}

		progressInfo.startProgress(100);
		
		double divWork = 100d / (double) dumpMainIdRecords.size();
		double progress = 0d;
		
		/* compare by name if thread dumps were created with different AgentInfos
		 * if AgentInfos are the same use thread ID for comparison
		 */
		AgentInfo lastAgentInfo = null;
		boolean compareByThreadId = true;
		
		// Each dump's instance name is compared with the first dump's. At the first mismatch,
		// matching switches to names and the scan stops.
		for(Iterator<DumpMainIdRecord> iterator = dumpMainIdRecords.iterator(); iterator.hasNext();) {
			DumpMainIdRecord dumpMainIdRecord = iterator.next();
			File dumpDirectory = getResourceDumpDirectory(dumpMainIdRecord);
			if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
				ThreadDumpReader dumpReader = ThreadDumpIOFactory.getReader(dumpDirectory, Activator.getDefault().getDecloakerFactory());
				try {
					DumpMainRecord record = dumpReader.getMainRecord();
					if (lastAgentInfo == null) {
						lastAgentInfo = record.getAgentInfo();
					}
					if (record.getAgentInfo().getInstanceName(true).equals(lastAgentInfo.getInstanceName(true)) == false) {
						compareByThreadId = false;
						break;
					}
				} catch (IOException e) {
					String message = "Failed to read thread dump with id " + dumpMainIdRecord.getDumpId();
					progressInfo.error(message);
					log.log(Level.WARNING, message, e);
					return Collections.emptyList();
				} finally {
					dumpReader.close();
				}
			} else {
				String message = "Unable to access thread dump because directory does not exist: " + dumpDirectory.getAbsolutePath();
				progressInfo.error(message);
				log.log(Level.WARNING, message);
				return Collections.emptyList();
			}
		}
		
		HashMap<Integer, ThreadCompareInfo> compareIdMap = new HashMap<Integer, ThreadCompareInfo>();
		HashMap<String, ThreadCompareInfo> compareNameMap = new HashMap<String, ThreadCompareInfo>();
		for(Iterator<DumpMainIdRecord> iterator = dumpMainIdRecords.iterator(); iterator.hasNext();) {
			DumpMainIdRecord dumpMainIdRecord = iterator.next();
			String dumpId = dumpMainIdRecord.getDumpId();
			if (progress <= 100d) {
				progressInfo.setProgress((int) progress, "Comparing dump '" + dumpId+"'...");
			}
			if (progressInfo.isCanceled()) {
				break;
			}
			
			List<ThreadInfo> dumpThreadInfos = getThreadDumpContent(dumpMainIdRecord, threadDumpContentFilter, progressInfoWrapper);
			progress += divWork;
			if (dumpThreadInfos == null) {
				continue;
			}

			// Names seen so far in this dump, used to find names that occur twice.
			Set<String> threads = new HashSet<String>(dumpThreadInfos.size(), 1);
			for(int i = 0; i < dumpThreadInfos.size(); i++) {
				ThreadInfo dumpThreadInfo = dumpThreadInfos.get(i);

				int threadId = dumpThreadInfo.getThreadId();

				if (compareByThreadId) {
					// The thread id is the key. The first thread with an id creates the entry, and
					// later dumps add their info to it.
					ThreadCompareInfo dumpCompareInfo = compareIdMap.get(threadId);
					if (dumpCompareInfo == null) {
						dumpCompareInfo = new ThreadCompareInfo(dumpThreadInfo);
						compareIdMap.put(Integer.valueOf(threadId), dumpCompareInfo);
					}
					dumpCompareInfo.addThreadInfo(dumpMainIdRecord, dumpThreadInfo);
				} else {
					//must be unique within one dump
					String threadName = dumpThreadInfo.getName() + "@" + dumpThreadInfo.getGroupName();
					if (threads.contains(threadName)) {
						log.log(Level.INFO, "Thread names of dump " + dumpId + " are not unique. Thread " + dumpThreadInfo.getName() + " will not be compared!");
						ThreadCompareInfo oldCompareInfo = compareNameMap.remove(threadName);
						if (oldCompareInfo != null) {
							ThreadInfo oldThreadInfo = oldCompareInfo.getDumpMap().get(dumpMainIdRecord);
							assert oldThreadInfo != null;
							compareNameMap.put(threadName + oldThreadInfo.getThreadId(), oldCompareInfo);
						} else {
							ThreadCompareInfo dumpCompareInfo = new ThreadCompareInfo(dumpThreadInfo);
							dumpCompareInfo.addThreadInfo(dumpMainIdRecord, dumpThreadInfo);
							compareNameMap.put(threadName + dumpThreadInfo.getThreadId(), dumpCompareInfo);
						}
					} else {
						threads.add(threadName);
						ThreadCompareInfo dumpCompareInfo = compareNameMap.get(threadName);
						if (dumpCompareInfo == null) {
							dumpCompareInfo = new ThreadCompareInfo(dumpThreadInfo);
							compareNameMap.put(threadName, dumpCompareInfo);
						}
						dumpCompareInfo.addThreadInfo(dumpMainIdRecord, dumpThreadInfo);
					}
				}
			}
		}
		
		// The map used for matching decides which entries are returned.
		Collection<ThreadCompareInfo> values = compareByThreadId ? compareIdMap.values() : compareNameMap.values();
		ArrayList<ThreadCompareInfo> list = new ArrayList<ThreadCompareInfo>(values.size());
		// Dumps are ordered by timestamp for the filter. Two dumps with equal timestamps compare
		// as 0, so this set keeps only one of them.
		TreeSet<DumpMainIdRecord> sortedSet = new TreeSet<DumpMainIdRecord>( new Comparator<DumpMainIdRecord>() {
			@Override
			public int compare(DumpMainIdRecord o1, DumpMainIdRecord o2) {
				return Long.valueOf(o1.getTimestamp()).compareTo(Long.valueOf(o2.getTimestamp()));
			}
		});
		sortedSet.addAll(dumpMainIdRecords);
		for (ThreadCompareInfo threadCompareInfo : values) {
			if (threadDumpContentFilter != null && threadDumpContentFilter.shouldSkipThread(threadCompareInfo, sortedSet)) {
				continue;
			}
			
			list.add(threadCompareInfo);
		}
		
		progressInfo.setProgress(100);
		
		return list;
	}
	
	public List<Sample> getSamplingContent(SessionReference sessionReference, DumpMainIdRecord dumpMainIdRecord, SamplingContentFilter filter,
			ProgressInfoInterface progressInfo) {
		// The session reference and the filter are not used.
		return getSamplingContent(dumpMainIdRecord, progressInfo);
	}
	
	
	public List<Sample> getSamplingContent(DumpMainIdRecord dumpMainIdRecord, ProgressInfoInterface progressInfo) {
		return getSamplingContent(dumpMainIdRecord, null, progressInfo);
	}

	/**
	 * Reads the main record from the sampling reader, and reads it again through
	 * SamplingMainRecordReader to get the write version. It then collects the samples in reader
	 * order. The reader is closed in the inner finally block. On an error the samples read so far
	 * are returned. progressInfo must be non-null.
	 */
	public List<Sample> getSamplingContent(DumpMainIdRecord dumpMainIdRecord, SamplingContentFilter contentFilter, ProgressInfoInterface progressInfo) {
		File dumpDirectory = getResourceDumpDirectory(dumpMainIdRecord);
		if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
			SamplingReader dumpReader = SamplingIOFactory.getReader(dumpDirectory, Activator.getDefault().getDecloakerFactory());
			List<Sample> samples = Collections.emptyList();
			try {
				try {
					progressInfo.startProgress(100);
					samples = new LinkedList<Sample>();
					// The samples are read against the version the dump was written with; the version
					// label and agent version of the main record choose the decloakers. The reader's
					// own progress goes to a silent adapter.
					SamplingDumpMainRecord mainRecord = dumpReader.getMainRecord();
					SamplingMainRecordReader mainReader = new SamplingMainRecordReader();
					mainReader.readMainRecord(dumpDirectory);
					for (Sample sample : dumpReader.getSamples(new ProgressInfoAdapter(), mainReader.getWriteVersion(),
							AbstractResourceDumpAccessor.getVersion(mainRecord.getLabels()), mainRecord.getAgentInfo().getAgentVersion())) {
						samples.add(sample);
					}
				} finally {
					dumpReader.close();
				}
				progressInfo.done();
				
			} catch (IOException e) {
				String message = "Failed to read sample with id " + dumpMainIdRecord.getDumpId();
				progressInfo.error(message);
				log.log(Level.WARNING, message, e);
			} catch (Exception e) {
				String message = "Failed to read sample with id " + dumpMainIdRecord.getDumpId() + ": " + e.getMessage();
				progressInfo.error(message);
				log.log(Level.WARNING, message, e);
			}
			
			return samples;
		} else {
			String message = "Unable to access sample because directory does not exist: " + dumpDirectory.getAbsolutePath();
			progressInfo.error(message);
			log.log(Level.WARNING, message);
		}
		return Collections.emptyList();
	}
	
	/**
	 * Function to get references for the given set of objects or classes  
	 * @param sessionReference
	 * @param dumpMainIdRecord
	 * @param id - either objectId or classId, depending on 'forObjects'
	 * @param objectIds - the list of objects in case of requesting forward-refs for classes.
	 * @param forObjects - true if id is an objectId, false if it is a classId
	 * @param useReferrers - true if back-refs should be returned, false if forward-refs should be returned
	 * @param progressInfo
	 * @return - a list of either DumpClassInfo or DumpObjectInfo records
	 * 
	 */
	public List<DumpRecordInfo> getMemoryDumpReferences(final SessionReference sessionReference, final DumpMainIdRecord dumpMainIdRecord, final int id, final int[] objectIds, final boolean forObjects, final boolean useReferrers, final ProgressInfoInterface progressInfo) {
		// The session reference is not used. objectIds matter only on the class path, where they
		// replace the class's own instances.
		if (forObjects) {
			return getReferencesForObject(dumpMainIdRecord, id, useReferrers, progressInfo);
		} else {
			return getReferencesForClass(dumpMainIdRecord, id, objectIds, useReferrers, progressInfo);
		}
	}
	
	/**
	 * Function to get references for a given set of object-ids. In case of back-refs a register of the referring classes 
	 * is returned with the number of occurrence of every referrer. In case of forward-refs a register with all referred classes
	 * is returned and their number of occurrence within those objects.<br><br>
	 * 
	 * Calls getReferencesForClass(final MemoryDumpReaderInterface dumpReader, final DumpMainIdRecord dumpMainIdRecord, final int classId, final int[] objectIds, final boolean useReferrers, final ProgressInfoInterface progressInfo)
	 * internally.<br>
	 * 
	 * @param dumpMainIdRecord
	 * @param classId
	 * @param objectIds
	 * @param useReferrers
	 * @param progressInfo
	 * @return
	 */
	public List<DumpRecordInfo> getReferencesForClass(DumpMainIdRecord dumpMainIdRecord, int classId, int[] objectIds, boolean useReferrers, ProgressInfoInterface progressInfo) {
		// Opens a reader and delegates to the reader-based getReferencesForClass, closing the
		// reader in the finally block. A missing reader gives an empty list. progressInfo must be
		// non-null when the directory is missing.
		File dumpDirectory = getResourceDumpDirectory(dumpMainIdRecord);
		if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
			MemoryDumpReaderInterface dumpReader = null;
			try {
				dumpReader = memDumpIOFactory.getReader(dumpDirectory, true);
				return getReferencesForClass(dumpReader, dumpMainIdRecord, classId, objectIds, useReferrers, progressInfo);
			} catch (NoReaderAvailableException e) {
				log.warning("error getting reader while requesting references for class");
				if (progressInfo != null) {
					progressInfo.error("error getting reader");
				}
			} finally {
				memDumpIOFactory.close(dumpReader);
			}
		} else {
			String message = "Unable to access memory dump because directory does not exist: " + dumpDirectory.getAbsolutePath();
			progressInfo.error(message);
			log.log(Level.WARNING, message);
		}
		
		return new ArrayList<DumpRecordInfo>(0);
	}
	
	/**
	 * Function which retrieves records that *reference* the object given in objectId or is *referenced* by that object. In that case which way to be searched
	 * depends on the parameter 'useReferrers'.
	 * @param dumpMainIdRecord
	 * @param objectId
	 * @param useReferrers - true if records should be returned which reference the given object. False if records referenced by the given object should be returned.
	 * @param progressInfo
	 * @return
	 */
	public List<DumpRecordInfo> getReferencesForObject(DumpMainIdRecord dumpMainIdRecord, int objectId, boolean useReferrers, ProgressInfoInterface progressInfo) {
		// Opens a reader and delegates with the logging of unknown element types turned on,
		// closing the reader in the finally block. progressInfo must be non-null when the
		// directory is missing.
		File dumpDirectory = getResourceDumpDirectory(dumpMainIdRecord);
		if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
			MemoryDumpReaderInterface dumpReader = null;
			try {
				dumpReader = memDumpIOFactory.getReader(dumpDirectory, true);
				return getReferencesForObject(dumpReader, objectId, useReferrers, progressInfo, true);
			} catch (NoReaderAvailableException e) {
				log.warning("no reader available while requesting references for object");
				if (progressInfo != null) {
					progressInfo.error("no reader available");
				}
			} finally {
				memDumpIOFactory.close(dumpReader);
			}
		} else {
			String message = "Unable to access memory dump because directory does not exist: " + dumpDirectory.getAbsolutePath();
			progressInfo.error(message);
			log.log(Level.WARNING, message);
		}
		
		return new ArrayList<DumpRecordInfo>();
	}
	
	public MemoryDumpSessionInfo optimizeMemoryDumpContent(DumpMainIdRecord dumpMainIdRecord, 
			MemoryDumpContentFilter contentFilter, 
			final MemoryDumpTaskParams params,
			final ProgressInfoInterface progressInfo) {
		// Returns null when the dump directory is missing. Otherwise the worker's result is
		// returned, which is also null on failure.
		File dumpDirectory = getResourceDumpDirectory(dumpMainIdRecord);
		if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
			return optimizeMemoryDumpContent(dumpDirectory, dumpMainIdRecord, contentFilter, params, progressInfo);
		} else {
			String message = "Unable to access memory dump because directory does not exist: " + dumpDirectory.getAbsolutePath();
			if (progressInfo != null) {
				progressInfo.error(message);
			}
			log.log(Level.WARNING, message);
		}
		return null;
	}
	
	public List<DumpObjectInfo> getMemoryDumpObjects(final SessionReference sessionReference, final DumpMainIdRecord dumpMainIdRecord, final int classId, final boolean limitNumberOfObjects, final int maxNumberOfObjects, final boolean onlyDynSizeCalculatedObjects, final ProgressInfoInterface progressInfo) {
		// The session reference is not used.
		return getObjectsOfClass(dumpMainIdRecord, classId, limitNumberOfObjects, maxNumberOfObjects, onlyDynSizeCalculatedObjects, progressInfo);
	}
	
	/**
	 * Function to return all objects of the given class.
	 * 
	 * Calls getObjectsOfClass(final MemoryDumpReaderInterface dumpReader, final DumpMainIdRecord dumpMainIdRecord, final int classId, final boolean limitNumberOfObjects, final int maxNumberOfObjects, final boolean onlyDynSizeCalculatedObjects, final ProgressInfoInterface progressInfo)
	 * internally
	 * 
	 * @param dumpMainIdRecord the dump identifier.
	 * @param classId the class-id to return objects.
	 * @param limitNumberOfObjects - if false all objects of the given class are returned.
	 * @param maxNumberOfObjects - if limitNumberOfObjects is true, this defines the maximum number of objects to return
	 * @param onlyDynSizeCalculatedObjects - if true only objects with calculated dynamic size are returned.
	 * @param progressInfo an object implementing ProgressInfoInterface to inform about progress or to allow cancellation
	 * @return a List of all objects of class classId
	 */
	public List<DumpObjectInfo> getObjectsOfClass(final DumpMainIdRecord dumpMainIdRecord, final int classId, final boolean limitNumberOfObjects, final int maxNumberOfObjects, final boolean onlyDynSizeCalculatedObjects, final ProgressInfoInterface progressInfo) {
		// Opens a reader and delegates to the private worker, closing the reader in the finally
		// block. A missing directory gives an empty list. The worker needs a non-null
		// progressInfo.
		ArrayList<DumpObjectInfo> dumpObjectInfos = new ArrayList<DumpObjectInfo>();
		
		File dumpDirectory = getResourceDumpDirectory(dumpMainIdRecord);
		if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
			MemoryDumpReaderInterface dumpReader = null;
			try {
				dumpReader = memDumpIOFactory.getReader(dumpDirectory, true);
				return getObjectsOfClass(dumpReader, dumpMainIdRecord, classId, limitNumberOfObjects, maxNumberOfObjects, onlyDynSizeCalculatedObjects, progressInfo);
			} catch (NoReaderAvailableException e) {
				log.warning("no reader available while requesting objects of class");
				if (progressInfo != null) {
					progressInfo.error("no reader available");
				}
				return new ArrayList<DumpObjectInfo>(0);
			} finally {
				memDumpIOFactory.close(dumpReader);
			}
		} else {
			String message = "Unable to access memory dump because directory does not exist: " + dumpDirectory.getAbsolutePath();
			progressInfo.error(message);
			log.log(Level.WARNING, message);
		}
		
		return dumpObjectInfos;
	}
	
	public List<DumpClassCompareInfo> compareMemoryDumps(final SessionReference sessionReference, final List<DumpMainIdRecord> dumpMainIdRecords, final MemoryDumpContentFilter memoryDumpContentFilter, 
			final ProgressInfoInterface progressInfo) {
		return compareMemoryDumps(dumpMainIdRecords, memoryDumpContentFilter, progressInfo);
	}
	
	public List<DumpClassInfo> getComparisonClassContent(final SessionReference sessionReference, final List<DumpMainIdRecord> dumpMainIdRecords, final int[] classIds, 
			final MemoryDumpContentFilter memoryDumpContentFilter, final ProgressInfoInterface progressInfo) {
		return getComparisonClassContent(dumpMainIdRecords, classIds, memoryDumpContentFilter, progressInfo);
	}
	
	public List<MemoryDumpRootPath> getMemoryDumpRootPaths(final SessionReference sessionRefernce, final DumpMainIdRecord dumpMainIdRecord, final int[] objIds, 
			final ProgressInfoInterface progressInfo) {
		return getMemoryDumpRootPaths(dumpMainIdRecord, objIds, progressInfo);
	}
	
	/**
	 * The suffix of the directory path picks the reader: .memdump and .threaddump each read their
	 * main record. Any other suffix, or an exception, which is logged, gives null.
	 */
	public static DumpSessionInfo getDumpMainInfo(File dumpDir) {
		DumpSessionInfo dumpMainInfo = null;
		
		try {
			String path = dumpDir.getAbsolutePath();
			if (path.endsWith(".memdump")) {
				MemoryDumpMainRecordReader reader = new MemoryDumpMainRecordReader();
				DumpMainRecord memDumpMainRecord = reader.readMainRecord(dumpDir);
				dumpMainInfo = memDumpMainRecord.getDumpInfo();
			} else if (path.endsWith(".threaddump")) {
				ThreadDumpMainRecordReader reader = new ThreadDumpMainRecordReader();
				DumpMainRecord threadDumpMainRecord = reader.readMainRecord(dumpDir);
				dumpMainInfo = threadDumpMainRecord.getDumpInfo();
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to read main file", e);
		}
		
		return dumpMainInfo;
	}
}

/*
 * Serves memory-dump queries against dump directories found through the inherited resource-dump
 * lookup: class listings, object lists, references, root paths, field values, duplicate strings,
 * reachable sets and cross-dump class comparison. Nearly every public entry point follows the same
 * path: confirm the dump directory exists, get a reader from the IO factory, hand it to a
 * collector or analyzer, add string or collection-size text to the returned records, and close the
 * reader in a finally block. Failures become error codes and messages on the result object, or are
 * reported to the optional progress callback, instead of being thrown. The IO factory and
 * memory-status access given at construction are shared by all calls.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryStatusAccess;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpAccessor;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpDuplicateStringRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.DominatorRootPathAnalyzer;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.MemDumpReachableSetCalculator;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.MemoryDumpComparer;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.MemoryDumpStringAnalyzer;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.RootPathAnalyzer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo.InternalDumpIdClassIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ClientMemoryDumpIOFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpFileAccess;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIteratorRuntimeException;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReferenceKindFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpWriterInput;
import com.dynatrace.diagnostics.server.interfaces.memory.io.NoReaderAvailableException;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ReferenceEntry;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ServerMemoryDumpIOFactory;
import com.dynatrace.diagnostics.server.protocol.OOPAnalyzerProtocol35;
import com.dynatrace.diagnostics.server.shared.ProgressMessages;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Inherits the dump-directory lookup from the resource-dump accessor and adds no per-request
 * fields of its own, so each request opens, uses and closes its own reader.
 */
public class MemoryDumpAccessor extends AbstractResourceDumpAccessor
		implements MemoryDumpAccessInterface {

	public static final int MEMORY_CHECK_LIMIT_NORMAL = 20000;
	public static final int MEMORY_CHECK_LIMIT_HIGH = 100000;

	/**
	 * The logger is named after the runtime class, so a subclass instance logs under the subclass
	 * name.
	 */
	protected Logger log = Logger.getLogger(this.getClass().getName());
	/**
	 * Supplies and closes every reader opened in this class; its exact class also decides the tier
	 * name that getTierName reports.
	 */
	protected MemoryDumpIOFactoryInterface memDumpIOFactory = null;
	/**
	 * Handed to each analyzer, resolver and calculator created here.
	 */
	protected ServerMemoryStatusAccess memoryStatusAccess = null;

	protected boolean isRunningAsOOPAnalyzer = false;

	public MemoryDumpAccessor(
			StoredSessionAccessor storedSessionManager,
			MemoryDumpIOFactoryInterface memDumpIOFactory,
			ServerMemoryStatusAccess memoryStatusAccess) {
		super(storedSessionManager);
		this.memDumpIOFactory = memDumpIOFactory;
		// Read once at construction, so a later change of the protocol flag is not seen by this
		// instance.
		this.isRunningAsOOPAnalyzer = OOPAnalyzerProtocol35
				.getIsRunningAsOOPAnalyzer();
		this.memoryStatusAccess = memoryStatusAccess;
	}

	@Override
	public StoredSessionManagerInterface getStoredSessionManager() {
		// The cast assumes the accessor passed to the constructor also implements the manager
		// interface; if it does not, every call fails with a ClassCastException.
		return (StoredSessionManagerInterface) super
				.getStoredSessionManager();
	}

	/**
	 * Reports the session manager's current free space as the storable limit.
	 */
	public long getMaxStoreableSize(
			boolean includingDegradedDispensableSessions,
			boolean includingReplaceableSessions) {
		return getStoredSessionManager().getFreeSpace();
	}

	/**
	 * The analyzer flag is checked before the factory type. Class equality is used rather than
	 * instanceof, so a subclass of either factory falls through to "<unknown>".
	 */
	@Override
	public String getTierName() {
		if (this.isRunningAsOOPAnalyzer)
			return Version.getOopAnalyzerName();
		else if (this.memDumpIOFactory == null) {
			// unexpected one
			return "<unknown>";
		} else if (this.memDumpIOFactory.getClass() == ClientMemoryDumpIOFactory.class)
			return Version.getClientName();
		else if (this.memDumpIOFactory.getClass() == ServerMemoryDumpIOFactory.class)
			return Version.getServerName();
		else {
			// unexpected
			return "<unknown>";
		}
	}

	/**
	 * Most entry points call this first. It returns true only when the resolved directory is
	 * non-null, exists and is a directory. Otherwise it logs why, stores CODE_DUMP_NOT_FOUND and a
	 * message naming the dump id on the given result, and returns false, so the caller can return
	 * that result unchanged.
	 */
	public boolean checkDumpExistance(DumpMainIdRecord dumpMain,
			MemoryDumpAnalysisResult result) {
		File dumpDir = this.getResourceDumpDirectory(dumpMain);
		if (dumpDir == null || !dumpDir.exists() || !dumpDir.isDirectory()) {
			if (dumpDir == null)
				log.log(Level.WARNING,
						"Unable to access memory dump as getResourceDumpDirectory() returned null");
			else
				log.log(Level.WARNING,
						"Unable to access memory dump"
								+ " because directory does not exist: "
								+ dumpDir.getAbsolutePath());
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_DUMP_NOT_FOUND);
			result.setErrorMessage(TextUtils
					.merge("Unable to access the Memory Snapshot ''{0}''."
							+ " Most probably the Snapshot has been purged due to low disk space"
							+ " or another user has deleted it.",
							dumpMain.getDumpId()));
			return false;
		} else
			return true;
	}

	/**
	 * Builds the class list of a dump from a reader the caller opened and will close. The filter
	 * picks one of two modes. With object ids, those objects are grouped by their class into
	 * extended class infos. Without them, all class records are walked and the filter decides
	 * which to keep. Cancellation returns the partial list. A raw-state dump or a read failure
	 * yields an empty list. Once past the raw-state check, the finally block signals done to the
	 * progress callback.
	 */
	private List<DumpClassInfo> collectClassInfos(
			MemoryDumpReaderInterface reader, DumpMainIdRecord dumpMainRecord,
			MemoryDumpContentFilter filter, ProgressInfoInterface progressInfo) {
		if (progressInfo != null) {
			progressInfo.startProgress(100);
		}
		try {
			// A dump still in raw state is rejected with an empty list before any record is read.
			if (reader.getMainRecord().isRawStatus()) {
				log.severe("can't get content of memory-dump "
						+ dumpMainRecord.getDumpId()
						+ " as it is in raw-state");
				return new ArrayList<DumpClassInfo>();
			}
		} catch (IOException e) {
			log.log(Level.SEVERE,
					"can't get rawState of memory-dump " + dumpMainRecord, e);
			return new ArrayList<DumpClassInfo>();
		}
		// the passed reader is closed by the caller
		MemoryDumpReaderInterface readerToClose = null;
		// A null filter is replaced by a default filter, so the flag checks below never see null.
		if (filter == null) {
			// no filter at all apply default
			filter = new MemoryDumpContentFilter();
		}
		try {
			ArrayList<DumpClassInfo> collectedClassInfos = new ArrayList<DumpClassInfo>();
			int progressCounter = 0;
			int curEntriesProcessed = 0;
			int[] objectIds = filter.getObjectIds();
			// A non-null id array switches to grouping mode, which returns from inside this block;
			// the class walk below runs only when no ids are given.
			if (objectIds != null) {
				HashMap<ExtendedDumpClassInfo, ExtendedDumpClassInfo> extendedClassInfoMap = new HashMap<ExtendedDumpClassInfo, ExtendedDumpClassInfo>();
				// This single probe instance is refilled with applyValues for each object and used
				// as the lookup key. A new ExtendedDumpClassInfo is created only the first time a
				// class is met, and the map stores it as both key and value.
				ExtendedDumpClassInfo classInfo = new ExtendedDumpClassInfo();
				for (int i : objectIds) {
					curEntriesProcessed++;
					// The counter stops at 100, so the reported progress is full after the first
					// 100 entries while the processed count keeps growing. The message is
					// refreshed only on every hundredth entry, e.g. at entries 100, 200 and 300.
					if (progressCounter < 100) {
						progressCounter++;
					}
					if (progressInfo != null) {
						if (curEntriesProcessed % 100 == 0) {
							progressInfo
									.setProgress(
											progressCounter,
											TextUtils
													.merge(ProgressMessages.MemoryDumpAccessor_NUMBER_OBJECTS_PROCESSED_PROGRESS_INFO,
															curEntriesProcessed));
						}
						// On cancel, the classes grouped so far are returned as the result.
						if (progressInfo.isCanceled()) {
							collectedClassInfos.addAll(extendedClassInfoMap.values());
							return collectedClassInfos;
						}
					}
					MemoryDumpObjectRecord objectRecord = reader
							.getObjectRecord(i);
					MemoryDumpClassRecord classRecord = reader
							.getClassRecord(objectRecord.getClassID());
					// An object whose class record is missing is skipped rather than failing the
					// whole listing.
					if (classRecord != null) {
						classInfo.applyValues(classRecord.getDumpClassInfo());
						ExtendedDumpClassInfo classInfoFound = extendedClassInfoMap
								.get(classInfo);
						if (classInfoFound == null) {
							classInfoFound = new ExtendedDumpClassInfo(
									classRecord.getDumpClassInfo());
							extendedClassInfoMap.put(classInfoFound,
									classInfoFound);
						}
						// Adds the object id to its class entry, so each class info ends up
						// holding every requested object of that class.
						classInfoFound.addObjectId(objectRecord.getObjectID());
					}
				}
				collectedClassInfos.addAll(extendedClassInfoMap.values());
				return collectedClassInfos;
			}
			for (MemoryDumpClassRecord classRecord : reader.getClassRecords()) {
				curEntriesProcessed++;
				if (progressCounter < 100) {
					progressCounter++;
				}
				if (progressInfo != null) {
					if (curEntriesProcessed % 100 == 0) {
						progressInfo
								.setProgress(
										progressCounter,
										TextUtils
												.merge(ProgressMessages.MemoryDumpAccessor_NUMBER_CLASSES_PROCESSED_PROGRESS_INFO,
														curEntriesProcessed));
					}
					if (progressInfo.isCanceled()) {
						return collectedClassInfos;
					}
				}

				// Classes with no instances are dropped unless the filter asks to show unused
				// classes.
				if ((classRecord.getInstanceCount() < 1 && !filter
						.isShowUnusedClasses())) {
					continue;
				}
				DumpClassInfo dumpClassInfo = classRecord.getDumpClassInfo();
				boolean isColl = dumpClassInfo.isCollectionType();
				boolean isMap = dumpClassInfo.isMapType();
				boolean isArray = dumpClassInfo.isArrayType();
				// skip class id 3 when it has no instances
				if ((dumpClassInfo.getClassID() == 3 && dumpClassInfo
						.getInstanceCount() == 0)) {
					continue;
				}
				// Selection order: show-all keeps every class, and include-only keeps just the
				// names in the class filter. Otherwise a class that is not excluded is kept only
				// when it is a collection, map or array type whose flag is on. Example: with
				// include-only off, exclusion on and the name in the class filter, that class is
				// dropped even if it is a collection.
				if (filter.isShowAllClasses()) {
					collectedClassInfos.add(dumpClassInfo);
				} else if (filter.isIncludeOnlyFilterClasses()) {
					if (filter
							.classFilterContains(dumpClassInfo.getClassName()))
						collectedClassInfos.add(dumpClassInfo);
				} else if (!filter.isExcludeFilterClasses()
						|| !filter.classFilterContains(dumpClassInfo
								.getClassName())) {
					// otherwise only collections/maps/arrays are shown, as
					// enabled by the filter
					if (filter.isShowCollections() && isColl)
						collectedClassInfos.add(dumpClassInfo);
					else if (filter.isShowMaps() && isMap)
						collectedClassInfos.add(dumpClassInfo);
					else if (filter.isShowArrays() && isArray)
						collectedClassInfos.add(dumpClassInfo);
				}
			}
			return collectedClassInfos;
		} catch (IOException e) {
			String err = TextUtils
					.merge(ProgressMessages.MemoryDumpAccessor_FAILED_TO_READ_MEMORY_DUMP_PROCESS_INFO,
							dumpMainRecord.getDumpId(),
							e.getLocalizedMessage());
			if (progressInfo != null)
				progressInfo.error(err);

			log.log(Level.WARNING, TextUtils.merge(
					"Failed to read memory dump with id ''{0}''",
					dumpMainRecord.getDumpId()), e);
		} catch (MemoryDumpIteratorRuntimeException e) {
			String err = TextUtils
					.merge(ProgressMessages.MemoryDumpAccessor_FAILED_TO_READ_MEMORY_DUMP_PROCESS_INFO,
							dumpMainRecord.getDumpId(), e.getMessage());
			if (progressInfo != null)
				progressInfo.error(err);

			log.log(Level.WARNING, TextUtils.merge(
					"Failed to read memory dump with id ''{0}''", e.getMessage()),
					e);
		} finally {
			memDumpIOFactory.close(readerToClose);
			if (progressInfo != null) {
				progressInfo.done();
			}
		}
		return new ArrayList<DumpClassInfo>(0);
	}

	/**
	 * Runs the reference-based root-path analysis once per requested object and appends each
	 * successful object's paths to one shared list. A failed sub-result stops the loop and copies
	 * its error code and message onto the result. A null sub-result is only logged, and the next
	 * object is tried. The resolved excluded records are taken from each successful sub-result in
	 * turn, so the last one stays.
	 */
	protected MemoryDumpRootPathAnalysisResult getRootPathsForObjects(
			MemoryDumpReaderInterface reader, int[] requestedObjects,
			int[] excludeClass, MemoryDumpRootPathAnalysisResult result,
			ProgressInfoInterface progressInfo) {
		RootPathAnalyzer analyzer = new RootPathAnalyzer(memoryStatusAccess);
		if (progressInfo != null) {
			progressInfo.startProgress(100);
		}

		List accumulatedRootPathRecords = new ArrayList();
		// The list is attached before the loop, so paths already gathered remain on the result
		// even when a later object fails.
		result.setRootPaths(accumulatedRootPathRecords);

		try {
			for (int i = 0; i < requestedObjects.length; i++) {
				MemoryDumpRootPathAnalysisResult subResult = analyzer
						.getPathsToRoot(reader, requestedObjects[i],
								excludeClass, progressInfo);
				// A null sub-result counts as a failure here but has no error to copy, which is
				// why the return below is guarded separately.
				if (subResult != null && subResult.isWasSuccessful()) {
					// collect this results
					accumulatedRootPathRecords
							.addAll(subResult.getRootPaths());
					result.setResolvedExcludedRecords(subResult
							.getResolvedExcludedRecords());
				} else {
					String subError = null;
					if (subResult != null)
						subError = subResult.getErrorMessage();
					log.warning("error while root path for object: "
							+ requestedObjects[i] + ":" + subError);
					if (subResult != null) {
						result.setErrorCode(subResult.getErrorCode());
						result.setErrorMessage(subError);
						return result;
					}
				}
			}
		} catch (IOException e) {
			log.log(Level.WARNING, "Failed to analyze paths to root", e);
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(e.getMessage());
			return result;
		}
		return result;
	}

	/**
	 * Delegates to the dominator analyzer. An IOException or an iterator runtime exception from it
	 * becomes CODE_ERROR_UNKNOWN with the exception text, on the same result object the caller
	 * passed in.
	 */
	protected MemoryDumpRootPathAnalysisResult getRootPathByDominatorForObjects(
			MemoryDumpReaderInterface reader, int[] requestedObjects,
			MemoryDumpRootPathAnalysisResult result,
			ProgressInfoInterface progressInfo) {
		try {
			DominatorRootPathAnalyzer droAnalyzer = new DominatorRootPathAnalyzer(
					memoryStatusAccess);
			return droAnalyzer.getDominatorRootPathsForObjects(reader,
					requestedObjects, result, progressInfo);
		} catch (IOException e) {
			log.severe("IOException while calculating dominator based root-path");
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(e.getLocalizedMessage());
			return result;
		} catch (MemoryDumpIteratorRuntimeException e) {
			log.severe("IOException while calculating dominator based root-path");
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(e.getLocalizedMessage());
			return result;
		}
	}

	/**
	 * Looks up each requested id as a class or object record and returns their record infos in
	 * request order, together with the dump's session info. Ids without a record are skipped
	 * silently. The records list is attached before reading, so after an IO or iterator failure
	 * the result still holds whatever was resolved before it.
	 */
	@Override
	public MemoryDumpResolveRecordsResult resolveMemoryDumpRecords(
			DumpMainIdRecord dumpMain, int[] requestedIds,
			ProgressInfoInterface progressInfo) {
		MemoryDumpResolveRecordsResult result = new MemoryDumpResolveRecordsResult();
		if (!this.checkDumpExistance(dumpMain, result)) {
			return result;
		}
		File memDumpDir = this.getResourceDumpDirectory(dumpMain);
		MemoryDumpReaderInterface reader = null;
		if (progressInfo != null) {
			progressInfo.startProgress(requestedIds.length);
		}
		List resolvedRecords = new ArrayList();
		result.setRecords(resolvedRecords);
		try {
			reader = memDumpIOFactory.getReader(memDumpDir, true);
			result.setMemoryDumpSessionInfo(reader.getMainRecord()
					.getDumpInfo());
			// Progress done is signalled only when at least one id was processed; the total set by
			// startProgress is the number of ids.
			if (requestedIds != null && requestedIds.length > 0) {
				for (int i = 0; i < requestedIds.length; i++) {
					MemoryDumpBaseRecord baseRecord = reader
							.getClassOrObjectRecord(requestedIds[i]);
					if (baseRecord != null) {
						resolvedRecords.add(baseRecord.getDumpRecordInfo());
						if (!reader.isClass(baseRecord.getDumpRecordInfo()
								.getId())) {
							// Object infos also get their class name resolved by the reader; class
							// infos are left as read.
							reader.resolveClassname(((DumpObjectInfo) baseRecord.getDumpRecordInfo()));
						}
					}
					if (progressInfo != null) {
						progressInfo.setProgress(i);
					}
				}
				if (progressInfo != null) {
					progressInfo.done();
				}
			}
			return result;
		} catch (NoReaderAvailableException e) {
			if (progressInfo != null) {
				progressInfo
						.error(ProgressMessages.MemoryDumpAccessor_NO_READER_FOR_MEMORY_DUMP_AVAILABLE_PROGRESS_INFO);
			}
		} catch (IOException e) {
			log.log(Level.WARNING, "error resolving record memory dump records:", e);
		} catch (MemoryDumpIteratorRuntimeException e) {
			log.log(Level.WARNING, "error resolving record memory dump records:", e);
		} finally {
			// The reader is closed on every exit path, the successful return included.
			memDumpIOFactory.close(reader);
			reader = null;
		}
		return result;
	}

	/**
	 * Delegates to the overload that takes no session reference.
	 */
	@Override
	public List<DumpClassInfo> getMemoryDumpContent(
			SessionReference sessionContainer, DumpMainIdRecord mainDumpRecord,
			MemoryDumpContentFilter filter, ProgressInfoInterface progressInfo) {
		return this.getMemoryDumpContent(mainDumpRecord, filter, progressInfo);
	}

	/**
	 * Opens a cached or reused reader for the dump directory, passes it to collectClassInfos, and
	 * closes it afterwards. A missing directory is reported to the progress callback and the log,
	 * and yields an empty list.
	 */
	@Override
	public List<DumpClassInfo> getMemoryDumpContent(
			DumpMainIdRecord mainDumpRecord, MemoryDumpContentFilter filter,
			ProgressInfoInterface progressInfo) {
		File memDumpDir = this.getResourceDumpDirectory(mainDumpRecord);
		if (!memDumpDir.exists() || !memDumpDir.isDirectory()) {
			String err = TextUtils
					.merge(ProgressMessages.MemoryDumpAccessor_UNABLE_TO_ACCESS_MEMORY_DUMP_DIRECTORY_NOT_EXIST,
							memDumpDir.getAbsolutePath());
			if (progressInfo != null) {
				progressInfo.error(err);
			}
			log.log(Level.WARNING, TextUtils.merge(
					"Unable to access memory dump"
							+ " because directory does not exist: {0}",
					memDumpDir.getAbsolutePath()));
			return new ArrayList<DumpClassInfo>(0);
		}
		MemoryDumpReaderInterface reader = null;
		try {
			reader = memDumpIOFactory.getReader(memDumpDir, true);
			return this.collectClassInfos(reader, mainDumpRecord, filter,
					progressInfo);
		} catch (NoReaderAvailableException e) {
			progressInfo
					.error(ProgressMessages.MemoryDumpAccessor_NO_READER_FOR_MEMORY_DUMP_AVAILABLE_PROGRESS_INFO);
			log.warning("no reader available while getting MemoryDumpContent");
			return new ArrayList<DumpClassInfo>(0);
		} finally {
			memDumpIOFactory.close(reader);
			reader = null;
		}
	}

	/**
	 * Same flow as getMemoryDumpContent, but uses a fresh reader that is neither reused nor
	 * cached. The IOException that this reader call can throw is reported and gives an empty list.
	 */
	public List<DumpClassInfo> getMemoryDumpContentWithUncachedReader(
			DumpMainIdRecord mainDumpRecord, MemoryDumpContentFilter filter,
			ProgressInfoInterface progressInfo) {
		File memDumpDir = this.getResourceDumpDirectory(mainDumpRecord);
		if (!memDumpDir.exists() || !memDumpDir.isDirectory()) {
			String err = TextUtils
					.merge(ProgressMessages.MemoryDumpAccessor_UNABLE_TO_ACCESS_MEMORY_DUMP_DIRECTORY_NOT_EXIST,
							memDumpDir.getAbsolutePath());
			if (progressInfo != null) {
				progressInfo.error(err);
			}
			log.log(Level.WARNING, TextUtils.merge(
					"Unable to access memory dump"
							+ " because directory does not exist: {0}",
					memDumpDir.getAbsolutePath()));
			return new ArrayList<DumpClassInfo>(0);
		}
		MemoryDumpReaderInterface reader = null;
		try {
			reader = memDumpIOFactory.getNonReusedUncachedReader(memDumpDir);
			return this.collectClassInfos(reader, mainDumpRecord, filter,
					progressInfo);
		} catch (NoReaderAvailableException e) {
			progressInfo
					.error(ProgressMessages.MemoryDumpAccessor_NO_READER_FOR_MEMORY_DUMP_AVAILABLE_PROGRESS_INFO);
			log.warning("no reader available while getting MemoryDumpContent");
			return new ArrayList<DumpClassInfo>(0);
		} catch (IOException e) {
			progressInfo
					.error(ProgressMessages.MemoryDumpAccessor_ERROR_GETTING_READER_FOR_MEMORY_DUMP_PROGRESS_INFO);
			log.log(Level.WARNING,
					ProgressMessages.MemoryDumpAccessor_ERROR_GETTING_READER_FOR_MEMORY_DUMP_PROGRESS_INFO,
					e);
			return new ArrayList<DumpClassInfo>(0);
		} finally {
			memDumpIOFactory.close(reader);
			reader = null;
		}
	}

	/**
	 * For one group of dump-id and class-id pairs, resolves the class info of each pair, so the
	 * comparer can line up the same class across dumps. One uncached reader per distinct dump id
	 * is opened up front, and all of them are closed in the finally block. Unless the loop is
	 * cancelled, every pair gets an entry: the real class info when found, otherwise a
	 * placeholder. Class names are cleared on every returned info.
	 */
	private Map<InternalDumpIdClassIdRecord, DumpClassInfo> collectComparisonClassInfos(
			List<InternalDumpIdClassIdRecord> dumpIdClassIdRecords,
			ProgressInfoInterface progressInfo) {
		Map<InternalDumpIdClassIdRecord, DumpClassInfo> result = new HashMap<InternalDumpIdClassIdRecord, DumpClassInfo>();
		// A null or empty list reports an error and returns an empty map, before startProgress is
		// called.
		if (dumpIdClassIdRecords == null || dumpIdClassIdRecords.isEmpty()) {
			if (progressInfo != null)
				progressInfo
						.error(ProgressMessages.MemoryDumpAccessor_COMPARE_MEMORY_DUMPS_FAILED_NO_RECORDS_FOUND_PROGRESS_INFO);
			log.log(Level.WARNING,
					"Unable to compare memory dumps, no records found");
			return result;
		}
		if (progressInfo != null) {
			progressInfo.startProgress(100);
		}
		HashMap<String, MemoryDumpReaderInterface> openReaders = new HashMap<String, MemoryDumpReaderInterface>();
		for (InternalDumpIdClassIdRecord idRecord : dumpIdClassIdRecords) {
			String sessionName = idRecord.getDumpId();
			// A dump whose directory is missing gets no reader, and a reader that fails to open is
			// only logged. Either way, that dump's pairs later become the unresolved placeholder.
			if (openReaders.get(sessionName) == null) {
				File options = getResourceDumpDirectory(new DumpMainIdRecord(
						sessionName, null));
				if (!options.exists() || !options.isDirectory()) {
					continue;
				}
				try {
					openReaders.put(sessionName, memDumpIOFactory
							.getNonReusedUncachedReader(options));
				} catch (IOException e) {
					log.log(Level.WARNING,
							"can't open memory dump for comparison: "
									+ options.getAbsolutePath());
				}
			}
		}

		try {
			double progress = 0;
			// Each pair advances progress by an equal share. For example, 4 pairs give steps of 25
			// and reported values of 0, 25, 50 and 75. The <= 100 guard keeps rounding drift in
			// the double sum from going past 100.
			double progressAdd = 100.0 / dumpIdClassIdRecords.size();

			for (InternalDumpIdClassIdRecord idRecord : dumpIdClassIdRecords) {
				DumpClassInfo dumpClassInfo = null;
				String sessionName = idRecord.getDumpId();
				int classId = idRecord.getClassId();
				// Class id -1 marks a pair that has no class in that dump. It skips the reader,
				// the progress update and the cancel check, and gets the zero-instance placeholder
				// below.
				if (classId != -1) {
					if (progressInfo != null) {
						if (progress <= 100) {
							progressInfo.setProgress((int) progress, TextUtils
									.merge(ProgressMessages.MemoryDumpAccessor_COMPARING_MEMORY_DUMP_PROGRESS_INFO,
											sessionName));
						}
						// Cancelling leaves the map with only the pairs handled so far. The
						// readers are still closed and done is still signalled.
						if (progressInfo.isCanceled()) {
							// no more work to do
							break;
						}
					}
					MemoryDumpReaderInterface reader = null;
					try {
						reader = openReaders.get(sessionName);
						MemoryDumpClassRecord classRec = null;
						if (reader != null) {
							classRec = reader
									.getClassRecord(classId);
						}
						if (classRec != null) {
							dumpClassInfo = classRec.getDumpClassInfo();
						}
					} catch (IOException e) {
						log.warning("error while getting classRecord:"
								+ e.getMessage());
					}
				} else {
					// Placeholder for an absent class: instance count 0 and GC size 0, with
					// shallow size -1.
					dumpClassInfo = new DumpClassInfo();
					dumpClassInfo.setClassID(-1);
					dumpClassInfo.setInstanceCount(0);
					dumpClassInfo.setShallowSize(-1L); // not supported
					dumpClassInfo.setGCSize(0L);
				}
				// A pair whose class could not be read gets instance count -1 and shallow size -1.
				// This sets it apart from the absent-class placeholder, which has count 0.
				if (dumpClassInfo == null) {
					log.log(Level.WARNING, "Unable to compare memory dump");
					dumpClassInfo = new DumpClassInfo();
					dumpClassInfo.setClassID(classId);
					dumpClassInfo.setInstanceCount(-1); // not supported
					dumpClassInfo.setShallowSize(-1L); // not supported
				}
				// Applies to every entry, real class infos from the reader included.
				dumpClassInfo.setClassName(null);
				result.put(idRecord, dumpClassInfo);

				progress += progressAdd;
			}
		} finally {
			for (MemoryDumpReaderInterface reader : openReaders.values()) {
				memDumpIOFactory.close(reader);
			}
		}
		if (progressInfo != null) {
			progressInfo.done();
		}
		return result;
	}

	/**
	 * Gathers the dump's duplicate-string records as extended class infos, along with the name and
	 * id of the string class as the string analyzer determines them. Failures set
	 * CODE_ERROR_UNKNOWN and the exception message on the result.
	 */
	@Override
	public MemoryDumpStringAnalysisResult getMemoryDumpDuplicateStrings(
			SessionReference sessionRef, DumpMainIdRecord mainDumpRecord,
			boolean caseSensitiv, ProgressInfoInterface progressInfo) {
		MemoryDumpStringAnalysisResult result = new MemoryDumpStringAnalysisResult();
		if (!this.checkDumpExistance(mainDumpRecord, result)) {
			return result;
		}
		MemoryDumpReaderInterface reader = null;
		try {
			// false is passed as the cachedOrReused flag of getReader.
			reader = this.getReader(mainDumpRecord, false, progressInfo);
			result.setNameOfStringClass(MemoryDumpStringAnalyzer
					.getNameOfStringClass(reader.getMainRecord()));
			result.setIdOfStringClass(MemoryDumpStringAnalyzer
					.getIdOfStringClass(reader));
			ArrayList<ExtendedDumpClassInfo> duplicates = new ArrayList<ExtendedDumpClassInfo>();
			for (MemoryDumpDuplicateStringRecord strRec : reader
					.getDuplicateStrings(false)) {
				duplicates.add(strRec.getAsExtendedDumpClassInfo());
			}
			result.setStrings(duplicates);
			return result;
		} catch (IOException e) {
			log.log(Level.WARNING, "exception while getting Duplicate Strings",
					e);
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(e.getMessage());
		} catch (MemoryDumpIteratorRuntimeException e) {
			log.log(Level.WARNING, "exception while getting Duplicate Strings",
					e);
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(e.getMessage());
		} finally {
			memDumpIOFactory.close(reader);
			reader = null;
		}
		return result;
	}

	/**
	 * Picks the resolver method by the exact runtime class of the request record. Object infos,
	 * plain class infos and extended class infos each have a branch, and an extended info flagged
	 * as a duplicate string uses the duplicate-string resolver. Any other class yields
	 * CODE_INVLAID_PARAMETER. String values are then added to the result's records: for all of
	 * them in the duplicate-string case, otherwise only for string objects, which also get
	 * collection sizes.
	 */
	@Override
	public MemoryDumpGetReferencesResult getMemoryDumpReferences(
			SessionReference sessionRef,
			MemoryDumpGetReferencesParams getReferenceInfos,
			ProgressInfoInterface progressInfo) {
		MemoryDumpGetReferencesResult result = new MemoryDumpGetReferencesResult();
		if (!this.checkDumpExistance(getReferenceInfos.getDumpMainIdRecord(),
				result)) {
			return result;
		}
		MemoryDumpReaderInterface reader = null;
		try {
			reader = this.getReader(getReferenceInfos.getDumpMainIdRecord(),
					false, progressInfo);
			DumpRecordInfo recInfo = getReferenceInfos.getRequestRecord();
			MemoryDumpReferencesResolver resolver = new MemoryDumpReferencesResolver(
					memoryStatusAccess);
			boolean atLeastOneArrayRequested = false;
			// Class equality instead of instanceof keeps an ExtendedDumpClassInfo out of the
			// DumpClassInfo branch.
			if (recInfo.getClass() == DumpObjectInfo.class) {
				result = resolver.getReferencesForObject(reader,
						getReferenceInfos, progressInfo);
			} else if (recInfo.getClass() == DumpClassInfo.class) {
				result = resolver.getReferencesForClass(reader,
						getReferenceInfos, progressInfo, false);
			} else if (recInfo.getClass() == ExtendedDumpClassInfo.class) {
				if (!((ExtendedDumpClassInfo) recInfo)
						.isDuplicateStringRecord()) {
					result = resolver.getReferencesForClass(reader,
							getReferenceInfos, progressInfo, false);

				} else {
					result = resolver.getReferencesForDuplicateString(reader,
							getReferenceInfos, progressInfo);
					atLeastOneArrayRequested = true;
				}
			} else {
				result = new MemoryDumpGetReferencesResult();
				result.setErrorCode(MemoryDumpAnalysisResult.CODE_INVLAID_PARAMETER);
				result.setErrorMessage(TextUtils
						.merge("Internal error: invalid request-record: {0}",
								recInfo.getClass().getName()));
				return result;
			}

			// setStringValues runs before setCollectionSizeValues, and both write the record's
			// string value. For a collection or map object with a size field, the size text
			// therefore replaces any string value set here.
			setStringValues(reader, result.getResultInstanceFromToInstanceRecords(),
					atLeastOneArrayRequested);
			if (!atLeastOneArrayRequested) {
				setCollectionSizeValues(reader, result.getResultInstanceFromToInstanceRecords());
			}
			return result;
		} catch (IOException e) {
			log.log(Level.WARNING, "exception while getting MemoryDumpReferences",
					e);
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(e.getMessage());
		} catch (MemoryDumpIteratorRuntimeException e) {
			log.log(Level.WARNING, "exception while getting MemoryDumpReferences",
					e);
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(e.getMessage());
		} finally {
			memDumpIOFactory.close(reader);
			reader = null;
		}
		return result;
	}

	/**
	 * Resolves the dump directory and opens a reader with the given caching choice. A missing
	 * directory is logged, reported and raised as SessionNotFoundException. A
	 * NoReaderAvailableException is logged, reported and rethrown unchanged. The caller owns the
	 * returned reader and must close it through the factory.
	 */
	protected MemoryDumpReaderInterface getReader(
			DumpMainIdRecord dumpMainIdRecord, boolean cachedOrReused,
			ProgressInfoInterface progressInfo)
			throws NoReaderAvailableException, SessionNotFoundException {
		File memDumpDir = this.getResourceDumpDirectory(dumpMainIdRecord);
		if (!memDumpDir.exists() || !memDumpDir.isDirectory()) {
			String err = TextUtils
					.merge(ProgressMessages.MemoryDumpAccessor_UNABLE_TO_ACCESS_MEMORY_DUMP_DIRECTORY_NOT_EXIST,
							memDumpDir.getAbsolutePath());
			log.log(Level.WARNING, TextUtils.merge(
					"Unable to access memory dump"
							+ " because directory does not exist: {0}",
					memDumpDir.getAbsolutePath()));
			if (progressInfo != null)
				progressInfo.error(err);
			throw new SessionNotFoundException();
		}
		try {
			return memDumpIOFactory.getReader(memDumpDir, cachedOrReused);
		} catch (NoReaderAvailableException e) {
			String err = "No memory dump reader available";
			log.log(Level.WARNING, err);
			if (progressInfo != null)
				progressInfo.error(err);
			throw e;
		}
	}

	/**
	 * Lists the objects of one class in a dump. An extended class info goes to the extended
	 * resolver, first loading its object ids when it is flagged as a duplicate-string record.
	 * Otherwise a selective dump uses the selective resolver and any other dump type the normal
	 * one. Null parameters or a missing class info give CODE_INVLAID_PARAMETER and an empty
	 * cursor.
	 */
	@Override
	public MemoryDumpGetObjectsResult getMemoryDumpObjects(
			SessionReference sessionRef,
			MemoryDumpGetObjectsRequestParams requestParams,
			ProgressInfoInterface progressInfo) {
		MemoryDumpGetObjectsResult result = new MemoryDumpGetObjectsResult();
		if (requestParams != null && requestParams.getDumpClassInfo() != null) {
			if (!this.checkDumpExistance(
					requestParams.getDumpMainIdRecord(), result)) {
				return result;
			}
			MemoryDumpObjectsResolver resolver = new MemoryDumpObjectsResolver(
					memoryStatusAccess);
			MemoryDumpReaderInterface reader = null;
			try {
				reader = this
						.getReader(requestParams.getDumpMainIdRecord(), false,
								progressInfo);
				DumpClassInfo classInfo = requestParams.getDumpClassInfo();
				// The dump type is read from the main record, so the choice depends on the stored
				// dump, not on the request.
				boolean selectiveDump = (reader.getMainRecord().getDumpInfo()
						.getMemoryDumpType() == MemoryDumpType.Selective);
				boolean atLeastOneArrayRequested = false;
				if (classInfo instanceof ExtendedDumpClassInfo) {
					ExtendedDumpClassInfo extendedInfo = (ExtendedDumpClassInfo) classInfo;
					if (extendedInfo.isDuplicateStringRecord()) {
						atLeastOneArrayRequested = true;
						// The ids are written into the caller's ExtendedDumpClassInfo before the
						// resolver reads the request, so the request object is changed in place.
						extendedInfo.setObjectIds(reader
								.getIdsOfDuplicateStringRecord(extendedInfo
										.getClassID()));
					}
					result = resolver.getObjectsOfExtendedClass(reader,
							requestParams, progressInfo);
				} else if (selectiveDump) {
					result = resolver.getObjectsOfSelectiveClass(reader,
							requestParams, progressInfo);
				} else {
					// for non-selective dump use the default object
					// collector
					result = resolver.getObjectsOfNormalClass(reader,
							requestParams, progressInfo);
				}

				// As in getMemoryDumpReferences, every record gets a string value only in the
				// duplicate-string case, and the size text is skipped there.
				setStringValues(reader, result.getResultRecords(), atLeastOneArrayRequested);
				if (!atLeastOneArrayRequested) {
					setCollectionSizeValues(reader, result.getResultRecords());
				}
				return result;
			} catch (IOException e) {
				result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
				result.setErrorMessage(TextUtils.merge(
						"Exception while getting MemoryDumpObjects: {0}",
						e.getMessage()));
				log.log(Level.WARNING,
						"exception while getting MemoryDumpObjects", e);
			} catch (MemoryDumpIteratorRuntimeException e) {
				result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
				result.setErrorMessage(TextUtils.merge(
						"Exception while getting MemoryDumpObjects: {0}",
						e.getMessage()));
				log.log(Level.WARNING,
						"exception while getting MemoryDumpObjects", e);
			} finally {
				memDumpIOFactory.close(reader);
				reader = null;
			}
			return result;
		}
		result.setErrorCode(MemoryDumpAnalysisResult.CODE_INVLAID_PARAMETER);
		result.setErrorMessage("Internal error: no Parameter or no class specified");
		result.setRecordCursor(new MemoryDumpRecordsCursor());
		return result;
	}

	/**
	 * The comparer does the work and is given this accessor to call back into for content and
	 * class infos.
	 */
	@Override
	public List<DumpClassCompareInfo> compareMemoryDumps(
			SessionReference sessionRef, List<DumpMainIdRecord> mainDumpRecords,
			MemoryDumpContentFilter filter, ProgressInfoInterface progress) {
		return MemoryDumpComparer.compareMemoryDumps(this, mainDumpRecords, filter,
				progress);
	}

	/**
	 * Resolves each numbered group of pairs with collectComparisonClassInfos and keys the output
	 * by the same number. An iterator runtime exception in any group drops all groups and returns
	 * the immutable map from Collections.emptyMap.
	 */
	@Override
	public Map<Integer, Map<InternalDumpIdClassIdRecord, DumpClassInfo>> getComparisonClassContent(
			SessionReference sessionRef,
			Map<Integer, List<InternalDumpIdClassIdRecord>> dumpIdClassIdRecords,
			MemoryDumpContentFilter filter,
			ProgressInfoInterface progressInfo) {
		try {
			HashMap<Integer, Map<InternalDumpIdClassIdRecord, DumpClassInfo>> copyOfclassInfos = new HashMap<Integer, Map<InternalDumpIdClassIdRecord, DumpClassInfo>>();
			for(Entry<Integer, List<InternalDumpIdClassIdRecord>> currentEntry : dumpIdClassIdRecords.entrySet()) {
				copyOfclassInfos.put(currentEntry.getKey(),	this.collectComparisonClassInfos(currentEntry.getValue(), progressInfo));
			}
			return copyOfclassInfos;
		} catch(MemoryDumpIteratorRuntimeException e) {
			log.log(Level.WARNING, "Exception while getting comparison content", e);
		}
		return Collections.emptyMap();
	}

	/**
	 * Resolves the requested ids to record infos on the result, then computes root paths by one of
	 * two modes: by references, honouring the excluded classes, or by keep-alive dominators. An
	 * unknown mode sets CODE_ERROR_UNKNOWN with no message. A missing reader, IO failure or
	 * iterator failure also sets CODE_ERROR_UNKNOWN, each with a message.
	 */
	@Override
	public MemoryDumpRootPathAnalysisResult getMemoryDumpRootPaths(
			SessionReference sessionReference, DumpMainIdRecord mainDumpRecord,
			int[] requestedObjects, MemoryDumpReferenceMode embeddedMode,
			int[] excludeClass, ProgressInfoInterface progressInfo) {
		MemoryDumpRootPathAnalysisResult result = new MemoryDumpRootPathAnalysisResult();
		if (!this.checkDumpExistance(mainDumpRecord, result)) {
			return result;
		}

		MemoryDumpReaderInterface reader = null;
		try {
			File memFile = this.getResourceDumpDirectory(mainDumpRecord);
			reader = memDumpIOFactory.getReader(memFile, true);
			result.setDumpSessionInfo(reader.getMainRecord().getDumpInfo());
			// The resolved request records are attached before the analysis, so they stay on the
			// result even when the analysis fails.
			if (requestedObjects != null) {
				List requested = new ArrayList(requestedObjects.length);
				for (int i = 0; i < requestedObjects.length; i++) {
					requested.add(reader.getClassOrObjectRecord(
							requestedObjects[i]).getDumpRecordInfo());
				}
				result.setResolvedRequestIds(requested);
			}
			// Both analysis paths return the same result object they were given, with paths or an
			// error added.
			if (embeddedMode == MemoryDumpReferenceMode.ByReferences) {
				result = this.getRootPathsForObjects(reader, requestedObjects,
						excludeClass, result, progressInfo);
			} else if (embeddedMode == MemoryDumpReferenceMode.ByKeepAlive) {
				result = this.getRootPathByDominatorForObjects(reader,
						requestedObjects, result, progressInfo);
			} else {
				log.warning("unknown reference-mode while getting root-paths: "
						+ embeddedMode);
				result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
				return result;
			}
		} catch (NoReaderAvailableException e) {
			progressInfo
					.error(ProgressMessages.MemoryDumpAccessor_NO_READER_FOR_MEMORY_DUMP_AVAILABLE_PROGRESS_INFO);
			log.warning("no reader available while getting RootPath");
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage("No memory dump reader available");
			return result;
		} catch (IOException e) {
			log.log(Level.WARNING, "exception while getting root-paths:", e);
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage("Error occured: " + e.getMessage());
		} catch (MemoryDumpIteratorRuntimeException e) {
			log.log(Level.WARNING, "exception while getting root-paths:", e);
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(TextUtils.merge("An exception occured: {0}",
					e.getMessage()));
		} finally {
			memDumpIOFactory.close(reader);
			reader = null;
		}

		return result;
	}

	/**
	 * Opens a cached reader and builds the field-value table for each requested record with
	 * collectFieldValues. It then fills in string values for the string objects among the table's
	 * keys. On failure, the error code and message are set and the progress callback gets a
	 * generic error text.
	 */
	@Override
	public MemoryDumpGetFieldsAndValuesResult getMemoryDumpFieldValues(
			SessionReference sessionReference, DumpMainIdRecord mainDumpRecord,
			int[] requestedRecords, ProgressInfoInterface progressInfo) {
		MemoryDumpGetFieldsAndValuesResult result = new MemoryDumpGetFieldsAndValuesResult();
		if (!this.checkDumpExistance(mainDumpRecord, result)) {
			return result;
		}
		MemoryDumpReaderInterface reader = null;
		try {
			File resourceDumpDir = this
					.getResourceDumpDirectory(mainDumpRecord);
			reader = memDumpIOFactory.getReader(resourceDumpDir, true);
			result = collectFieldValues(reader, result, requestedRecords,
					progressInfo);
			// Only the keys of getAllRecords get string values here, not the field-value entries
			// under them.
			setStringValues(reader, result.getAllRecords().keySet(), false);
			return result;
		} catch (NoReaderAvailableException e) {
			progressInfo
					.error(ProgressMessages.MemoryDumpAccessor_NO_READER_FOR_MEMORY_DUMP_AVAILABLE_PROGRESS_INFO);
			log.warning("no reader available while getting field-values for memory-dump");
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage("Could not get a Memory Dump Reader");
		} catch (IOException e) {
			progressInfo
					.error(ProgressMessages.MemoryDumpAccessor_EXCEPTION_OCCURED_WITHOUT_DETAILED_TEXT_ERROR_MESSAGE);
			log.log(Level.WARNING,
					"exception occured while getting field-values ", e);
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(e.getMessage());
		} catch (MemoryDumpIteratorRuntimeException e) {
			progressInfo
					.error(ProgressMessages.MemoryDumpAccessor_EXCEPTION_OCCURED_WITHOUT_DETAILED_TEXT_ERROR_MESSAGE);
			log.log(Level.WARNING,
					"exception occured while getting field-values ", e);
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(e.getMessage());
		} finally {
			memDumpIOFactory.close(reader);
			reader = null;
		}
		return result;
	}

	/**
	 * Sets the string value of object records from their first string-typed field value. It
	 * returns without changes for a null reader, a null or empty collection, or a dump with no
	 * string values. The string class is looked up by name according to the agent technology:
	 * value 2 uses "System.String" and value 1 the Java String class name. Only objects of that
	 * class get a value unless calculateForAll is set.
	 */
	private void setStringValues(MemoryDumpReaderInterface reader,
			Collection<? extends DumpRecordInfo> recordCollection, boolean calculateForAll) throws IOException {
		if(reader == null || recordCollection == null  || recordCollection.isEmpty())
			return;
		if (!reader.getMainRecord().isContainsStringValues())
			return;
		int stringClassId = -1;
		int agentTech = reader.getMainRecord().getAgentInfo()
				.getAgentTechnology();
		String strClass = null;
		if (agentTech == 2) {
			strClass = "System.String";
		} else if (agentTech == 1) {
			strClass = String.class.getName();
		}
		MemoryDumpClassRecord strClassRec = reader.getClassByName(strClass);
		if (strClassRec != null) {
			stringClassId = strClassRec.getClassID();
		}

		for (DumpRecordInfo dumpRecordInfo : recordCollection) {
			if (dumpRecordInfo instanceof DumpObjectInfo) {
				DumpObjectInfo currentObjInfo = (DumpObjectInfo) dumpRecordInfo;
				// If the string class was not found, its id stays -1 and only calculateForAll
				// causes values to be set.
				if (currentObjInfo.getClassID() == stringClassId || calculateForAll) {
					currentObjInfo.setStringValue(readStringValue(reader,
							currentObjInfo));
				}
			}
		}
	}

	/**
	 * Writes a "name = value" size text into the string value of collection and map objects, read
	 * from an int field. It applies only to dumps with primitive values, agent technology 1 and an
	 * available inheritance map. The field defaults to "size", and the candidate map overrides it
	 * for the listed classes and their subtypes; for example, a Hashtable subclass reads "count"
	 * and might show "count = 12".
	 */
	private void setCollectionSizeValues(MemoryDumpReaderInterface reader,
			Collection<? extends DumpRecordInfo> recordCollection) throws IOException {
		if (recordCollection == null)
			return;
		MemoryDumpMainRecord mainRecord = reader.getMainRecord();
		if (!mainRecord.isContainsPrimitiveValues()) {
			return;
		}
		if (mainRecord.getAgentInfo().getAgentTechnology() != 1) {
			return;
		}
		InheritanceMap inhMap = reader.getInheritanceMap();
		if (inhMap == null) {
			return;
		}
		// size field names differing from the default "size"
		HashMap<String, String> sizeFieldCandidateMap = new HashMap<String, String>();
		sizeFieldCandidateMap.put("java.util.Vector", "elementCount");
		sizeFieldCandidateMap.put("java.util.Hashtable", "count");
		sizeFieldCandidateMap.put(
				"org.apache.commons.collections.DefaultMapBag", "_total");

		// Only class ids from 4 up to one below the lowest object id are looked up. For example, a
		// lowest object id of 5000 admits class ids 4 to 4999.
		int highestStdClassID = (int) mainRecord.getStatisticsInfo().lowestObjectID - 1;

		for (DumpRecordInfo dumpRecordInfo : recordCollection) {
			if (dumpRecordInfo instanceof DumpObjectInfo) {
				DumpObjectInfo objInfo = (DumpObjectInfo) dumpRecordInfo;
				int classID = objInfo.getClassID();
				// only class ids above 3 and below the lowest object id
				if (classID > 3 && classID <= highestStdClassID) {
					MemoryDumpClassRecord curClassRecord = reader
							.getClassRecord(classID);
					if(curClassRecord == null) {
						continue;
					}
					DumpClassInfo dumpClassInfo = curClassRecord
							.getDumpClassInfo();
					String className = curClassRecord.getClassName();
					if (!dumpClassInfo.isMapType() && !dumpClassInfo.isCollectionType())
						continue;

					String sizeFieldTocheck = "size"; // default
					ClassInheritance inherMap = inhMap
							.getClassInheritance(className);

					// Types without inheritance data are skipped entirely, even when their exact
					// name appears in the candidate map.
					if (inherMap == null) // no inheritance information
											// available for type
						continue;
					// Each candidate is tested first for an exact name match, then for the subtype
					// relation. The first hit in the map's iteration order wins and ends the
					// search.
					for (Entry<String, String> curCandidate : sizeFieldCandidateMap
							.entrySet()) {
						if (curCandidate.getKey().equals(className)) {
							sizeFieldTocheck = curCandidate.getValue();
							break;
						}
						if (inherMap
								.isSubTypeOf(curCandidate.getKey(), false)) {
							sizeFieldTocheck = curCandidate.getValue();
							break;
						}
					}
					// Only an int-typed field with the chosen name counts. A field of that name
					// with another type leaves the string value as it was.
					for (MemoryDumpFieldValueRecord value : reader
							.getFieldValues(dumpRecordInfo.getId(), true)) {
						if (sizeFieldTocheck.equals(value.getFieldName())
								&& value.getType() == MemoryDumpFieldValueRecord.TYPE_INT) {
							int sizeValue = ((Integer) value.getValue())
									.intValue();
							objInfo.setStringValue(sizeFieldTocheck + " = "
									+ sizeValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first string-typed field value of the record, or null when there is none.
	 */
	private String readStringValue(MemoryDumpReaderInterface reader,
			DumpObjectInfo currentValueContainer) throws IOException {
		for (MemoryDumpFieldValueRecord value : reader.getFieldValues(
				currentValueContainer.getId(), false)) {
			if (value.getType() == MemoryDumpFieldValueRecord.TYPE_STRING) {
				return (String) value.getValue();
			}
		}
		return null;
	}

	/**
	 * Builds a list of field-value entries for each requested class or object id, held in valueMap
	 * keyed by field index. Declared and inherited fields are added first as empty entries.
	 * Referenced objects and classes then fill those entries or become pseudo-fields under
	 * negative keys. The record's own primitive and string values follow, then static references
	 * and static values of the class hierarchy and its interfaces, and finally the classloader.
	 * Missing records are logged and skipped. Cancelling sets CODE_CANCELED and returns what has
	 * been added so far.
	 */
	private MemoryDumpGetFieldsAndValuesResult collectFieldValues(
			MemoryDumpReaderInterface reader,
			MemoryDumpGetFieldsAndValuesResult result, int[] requestedRecords,
			ProgressInfoInterface progressInfo) throws IOException {
		if (requestedRecords == null)
			return result;
		ReferenceEntry curReferenceEntry = new ReferenceEntry();
		// The reference entry and the referee iterable are declared outside the loop and passed
		// back into each getRefereesIDs call.
		Iterable<ReferenceEntry> curReferees = null;
		Iterator<ReferenceEntry> curRefereeIt = null;
		MemoryDumpFieldValueRecord mainFieldValueRecord = null;
		if(progressInfo != null) {
			progressInfo.startProgress(100);
		}
		for (int i = 0; i < requestedRecords.length; i++) {
			List<MemoryDumpFieldValueRecord> resultFieldVals = new ArrayList<MemoryDumpFieldValueRecord>(
					0);
			MemoryDumpBaseRecord objectOrClassRecord = reader
					.getClassOrObjectRecord(requestedRecords[i]);
			if (objectOrClassRecord == null) {
				log.warning("record with id=" + requestedRecords[i]
						+ " not found while getting field values");
				continue;
			}
			MemoryDumpClassRecord classRecord = null;
			if (objectOrClassRecord instanceof MemoryDumpObjectRecord) {
				classRecord = reader
						.getClassRecord(((MemoryDumpObjectRecord) objectOrClassRecord)
								.getClassID());
				if (classRecord == null)
					continue;
			} else {
				classRecord = (MemoryDumpClassRecord) objectOrClassRecord;
			}
			HashMap<Integer, MemoryDumpFieldValueRecord> valueMap = new HashMap<Integer, MemoryDumpFieldValueRecord>();

			// all fields of the class, inherited and declared ones
			for (MemoryDumpClassFieldRecord fieldRecord : reader
					.getFieldsOfClass(classRecord, true)) {
				// Entries are keyed by field index so that referee entries, which carry the index
				// of the referencing field, can find their field.
				MemoryDumpFieldValueRecord currentFieldVal = new MemoryDumpFieldValueRecord();
				currentFieldVal.setFieldIdx(fieldRecord.getFieldIdx());
				currentFieldVal.setFieldName(fieldRecord.getFieldName());
				currentFieldVal.setFieldSig(fieldRecord.getFieldSignature());
				currentFieldVal.setFieldSignatureWithGenerics(fieldRecord
						.getGenericSignature());
				currentFieldVal.setObjId(requestedRecords[i]);
				currentFieldVal.setInherited(fieldRecord.isInherited());
				currentFieldVal.setModifier(fieldRecord.getFieldModifier());
				valueMap.put(currentFieldVal.getFieldIdx(), currentFieldVal);
			}

			// The referees are fetched once to count them for the progress fraction, then fetched
			// again so the iteration below starts from a fresh iterator.
			curReferees = reader
					.getRefereesIDs(requestedRecords[i],
							curReferenceEntry,
							curReferees,
							MemoryDumpReferenceKindFilter.Default);
			int entrycount = 0; // can't use size() it's iterable
			for (ReferenceEntry entry : curReferees) {
				entrycount++;
			}
			curReferees = reader.getRefereesIDs(requestedRecords[i],
					curReferenceEntry, curReferees,
					MemoryDumpReferenceKindFilter.Default);
			curRefereeIt = curReferees.iterator();

			for (int prevRefIndex = 0; curRefereeIt.hasNext(); prevRefIndex++) {
				ReferenceEntry currentRefEntry = curRefereeIt.next();
				short fieldIdxInReferencedObject = currentRefEntry.refFieldIdx;
				MemoryDumpBaseRecord objectOrClassRecordReferee = reader
						.getClassOrObjectRecord(currentRefEntry.id);
				if (objectOrClassRecordReferee == null) {
					log.warning("null - referee while getting values of record with id "
							+ requestedRecords[i]);
					continue;
				}
				mainFieldValueRecord =	valueMap.get((int) fieldIdxInReferencedObject);
				// A referenced object with no matching field entry becomes a pseudo-field. A
				// referenced class with no field entry is dropped by the null check below.
				if(mainFieldValueRecord == null && objectOrClassRecordReferee instanceof MemoryDumpObjectRecord) {
					// referee without a field entry: add a pseudo-field
					mainFieldValueRecord = new MemoryDumpFieldValueRecord();
					// find unused negative index
					int idxToUse = -1;
					// Pseudo entries take the first unused negative key, scanning down from -1;
					// with -1 and -2 taken, the new key is -3. This keeps them from overwriting
					// one another.
					while(valueMap.get(idxToUse) != null) {
						idxToUse--;
					}
					boolean isArray = false;
					if(objectOrClassRecord instanceof MemoryDumpObjectRecord) {
						isArray = ((DumpObjectInfo)objectOrClassRecord.getDumpRecordInfo()).isArray();
					}
					mainFieldValueRecord.setFieldIdx(idxToUse);
					// In an array, the pseudo-field is named after the element index: index 5
					// gives "[5]" and Short.MAX_VALUE gives "[...]". Its signature is the class
					// name of the referenced object. Non-array pseudo-fields have an empty name
					// and signature.
					if(isArray) {
						if(fieldIdxInReferencedObject == Short.MAX_VALUE)
							mainFieldValueRecord.setFieldName("[...]");
						else
							mainFieldValueRecord.setFieldName("[" + fieldIdxInReferencedObject + "]");
						mainFieldValueRecord.setFieldSig(reader.getClassRecord(((DumpObjectInfo)objectOrClassRecordReferee.getDumpRecordInfo()).getClassID()).getClassName());
					} else {
						mainFieldValueRecord.setFieldName("");
						mainFieldValueRecord.setFieldSig("");
					}
					mainFieldValueRecord.setInherited(false);
					mainFieldValueRecord.setObjId(requestedRecords[i]);
					mainFieldValueRecord.setRefKind(currentRefEntry.refKind);
					valueMap.put(idxToUse,  mainFieldValueRecord);
				}
				if(mainFieldValueRecord == null) {
					continue;
				}

				// track down the kind of referee (object or class)
				if (objectOrClassRecordReferee instanceof MemoryDumpClassRecord) {
					mainFieldValueRecord
							.setType(MemoryDumpFieldValueRecord.TYPE_CLASS);
					mainFieldValueRecord
							.setValue(objectOrClassRecordReferee
									.getDumpRecordInfo());
				} else {
					mainFieldValueRecord.setType(MemoryDumpFieldValueRecord.TYPE_OBJECT);
					MemoryDumpObjectRecord tempObjRef = (MemoryDumpObjectRecord) objectOrClassRecordReferee;
					MemoryDumpClassRecord tempRef = reader
							.getClassRecord(tempObjRef.getClassID());
					tempObjRef.getDumpObjectInfo().setClassName(
							tempRef.getClassName());
					mainFieldValueRecord.setValue(tempObjRef
							.getDumpRecordInfo());
				}

				// add string values of the referee as extra entries
				Iterable<MemoryDumpFieldValueRecord> indirectValues = reader
						.getFieldValues(
								objectOrClassRecordReferee.getDumpRecordInfo()
										.getId(), false);
				for (MemoryDumpFieldValueRecord indirectValueEntry : indirectValues) {
					if (indirectValueEntry.getType() == MemoryDumpFieldValueRecord.TYPE_STRING) {
						MemoryDumpFieldValueRecord copyFieldVal = new MemoryDumpFieldValueRecord();
						int idxToUse = -1;
						while (valueMap.get(idxToUse) != null) {
							idxToUse--;
						}
						copyFieldVal.setFieldIdx(idxToUse);
						copyFieldVal.setFieldName(mainFieldValueRecord
								.getFieldName());
						copyFieldVal.setType(MemoryDumpFieldValueRecord.TYPE_STRING);
						copyFieldVal.setRefKind(mainFieldValueRecord.getRefKind());
						copyFieldVal.setInherited(mainFieldValueRecord.isInherited());
						copyFieldVal.setObjId(mainFieldValueRecord.getObjId());
						copyFieldVal.setValue(indirectValueEntry.getValue());
						valueMap.put(idxToUse, copyFieldVal);
					}
				}
				// Progress is the share of finished records plus this record's share of referees
				// handled. For example, record i=1 of 4 at its third of 5 referees gives 1/4 +
				// 3/5/4 = 0.40, reported as 40.
				float progressCalc = (float)i / requestedRecords.length +
									 ((float)(prevRefIndex + 1)) / entrycount / requestedRecords.length;
				if(progressInfo != null) {
					progressInfo.setProgress((int)(progressCalc * 100));
					if(progressInfo.isCanceled()) {
						result.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
						return result;
					}
				}
			}
			// primitive field values of the record itself
			for (MemoryDumpFieldValueRecord fieldRecord : reader
					.getFieldValues(requestedRecords[i], false)) {
				// A string value of the record itself goes into a new "stringValue" entry under a
				// negative key. Other values fill the entry with the same field index, and values
				// for unknown indexes are only logged.
				MemoryDumpFieldValueRecord targetRecord = valueMap
						.get(fieldRecord.getFieldIdx());
				if (fieldRecord.getType() == MemoryDumpFieldValueRecord.TYPE_STRING) {
					MemoryDumpFieldValueRecord copyFieldVal = new MemoryDumpFieldValueRecord();
					int idxToUse = -1;
					while (valueMap.get(idxToUse) != null) {
						idxToUse--;
					}
					copyFieldVal.setFieldIdx(idxToUse);
					copyFieldVal.setFieldName("stringValue");
					valueMap.put(idxToUse, copyFieldVal);
					targetRecord = copyFieldVal;
				} else if (targetRecord == null) {
					log.warning("primitive-field value of a non-reported field for record: "
							+ requestedRecords[i]);
				}
				if(targetRecord != null) {
					targetRecord.setRefKind(fieldRecord.getRefKind());
					targetRecord.setType(fieldRecord.getType());
					targetRecord.setValue(fieldRecord.getValue());
				}
			}
			// class hierarchy including implemented interfaces
			HashMap<Integer, MemoryDumpClassRecord> classMap = new HashMap<Integer, MemoryDumpClassRecord>();
			Iterator<MemoryDumpClassRecord> classIt = reader.getClassHierachy(
					classRecord, true).iterator();
			InheritanceMap inhMap = reader.getInheritanceMap();
			MemoryDumpClassRecord curRec = null;
			while (classIt.hasNext()) {
				curRec = classIt.next();
				classMap.put(curRec.getClassID(), curRec);
				for (Entry<ClassInheritance, ?> curEntry : inhMap
						.getImplementedInterfaces(curRec.getClassName())
						.entrySet()) {
					MemoryDumpClassRecord interfaceRec = reader
							.getClassByName(curEntry.getKey().getClassName());
					if (interfaceRec == null) {
						continue;
					}
					MemoryDumpClassRecord previous = classMap.get(interfaceRec
							.getClassID());
					if (previous == null) {
						classMap.put(interfaceRec.getClassID(), interfaceRec);
					}
				}
			}
			// static values
			for (MemoryDumpClassRecord classRecordHier : classMap.values()) {
				for (MemoryDumpBaseRecord referee : reader.getReferees(
						classRecordHier, new MemoryDumpObjectRecord(),
						MemoryDumpReferenceKindFilter.Default, true)) {
					// A static referee is matched to an entry by field name, taking the first
					// match in the map's iteration order.
					String fieldName = referee.getDumpRecordInfo().getFieldName();
					MemoryDumpFieldValueRecord foundFieldVal = null;
					for (Iterator<MemoryDumpFieldValueRecord> fieldValIt = valueMap
							.values().iterator(); fieldValIt.hasNext()
							&& foundFieldVal == null;) { // stop if found
						MemoryDumpFieldValueRecord currentFieldValue = fieldValIt
								.next();
						if (currentFieldValue.getFieldName() != null
								&& currentFieldValue.getFieldName().equals(fieldName)) {
							foundFieldVal = currentFieldValue;
						}
					}
					// Only entries typed object, class or invalid are overwritten, so a primitive
					// entry with the same name keeps its value. Each matched entry gets ref kind
					// 8.
					if (foundFieldVal != null
							&& (foundFieldVal.getType() == MemoryDumpFieldValueRecord.TYPE_OBJECT
									|| foundFieldVal.getType() == MemoryDumpFieldValueRecord.TYPE_CLASS || foundFieldVal
									.getType() == MemoryDumpFieldValueRecord.TYPE_INVALID)) {
						foundFieldVal.setRefKind((byte) 8);
						if (referee instanceof MemoryDumpClassRecord) {
							foundFieldVal
									.setType(MemoryDumpFieldValueRecord.TYPE_CLASS);
							foundFieldVal.setValue(referee
									.getDumpRecordInfo());
						} else {
							foundFieldVal.setType(MemoryDumpFieldValueRecord.TYPE_OBJECT);
							MemoryDumpObjectRecord tempObjRef = (MemoryDumpObjectRecord) referee;
							MemoryDumpClassRecord tempRef = reader
									.getClassRecord(tempObjRef.getClassID());
							tempObjRef.getDumpObjectInfo().setClassName(
									tempRef.getClassName());
							foundFieldVal.setValue(tempObjRef
									.getDumpRecordInfo());
						}

						// add string values of the referee as extra entries
						Iterable<MemoryDumpFieldValueRecord> indirectValues = reader
								.getFieldValues(referee.getDumpRecordInfo().getId(),
										false);
						for (MemoryDumpFieldValueRecord indirectValueEntry : indirectValues) {
							if (indirectValueEntry.getType() == MemoryDumpFieldValueRecord.TYPE_STRING) {
								MemoryDumpFieldValueRecord copyFieldVal = new MemoryDumpFieldValueRecord();
								int idxToUse = -1;
								while (valueMap.get(idxToUse) != null) {
									idxToUse--;
								}
								copyFieldVal.setFieldIdx(idxToUse);
								copyFieldVal.setFieldName(foundFieldVal.getFieldName());
								copyFieldVal.setType(MemoryDumpFieldValueRecord.TYPE_STRING);
								copyFieldVal
										.setRefKind(foundFieldVal.getRefKind());
								copyFieldVal.setInherited(foundFieldVal.isInherited());
								copyFieldVal.setObjId(foundFieldVal.getObjId());
								copyFieldVal.setValue(indirectValueEntry
										.getValue());
								valueMap.put(idxToUse, copyFieldVal);
							}
						}
					}
				}
				// primitive static field values of the class
				for (MemoryDumpFieldValueRecord staticValue : reader
						.getFieldValues(classRecordHier.getClassID(), true)) {
					// A static string value becomes a new "stringValue" entry. Any other static
					// value overwrites the first entry with the same field name, and is dropped
					// when no such entry exists.
					MemoryDumpFieldValueRecord targetRecord = null;
					if (staticValue.getType() == MemoryDumpFieldValueRecord.TYPE_STRING) {
						int idxToUse = -1;
						while (valueMap.get(idxToUse) != null) {
							idxToUse--;
						}
						targetRecord = new MemoryDumpFieldValueRecord();
						targetRecord.setFieldIdx(idxToUse);
						targetRecord.setFieldName("stringValue");
						valueMap.put(idxToUse, targetRecord);
					} else {
						for (Iterator<MemoryDumpFieldValueRecord> fieldValIt = valueMap
								.values().iterator(); fieldValIt.hasNext()
								&& targetRecord == null;) {
							MemoryDumpFieldValueRecord currentFieldValue = fieldValIt
									.next();
							if (currentFieldValue != null
									&& currentFieldValue.getFieldName() != null
									&& currentFieldValue.getFieldName().equals(
											staticValue.getFieldName())) {
								targetRecord = currentFieldValue;
							}
						}
					}
					if (targetRecord != null) {
						targetRecord.setRefKind(staticValue.getRefKind());
						targetRecord.setType(staticValue.getType());
						targetRecord.setValue(staticValue.getValue());
					}
				}
				// add the classloader of the requested record's class
				MemoryDumpClassRecord sourceRec = null;
				// The loader is taken from the requested record's own class, whether that record
				// is a class itself or an object.
				if (reader.isClass(requestedRecords[i])) {
					sourceRec = (MemoryDumpClassRecord) objectOrClassRecord;
				} else {
					sourceRec = reader
							.getClassRecord(((MemoryDumpObjectRecord) objectOrClassRecord)
									.getClassID());
				}

				MemoryDumpFieldValueRecord copyFieldVal = new MemoryDumpFieldValueRecord();
				int idxToUse = -1;
				while (valueMap.get(idxToUse) != null) {
					idxToUse--;
				}
				copyFieldVal.setObjId(requestedRecords[i]);
				copyFieldVal.setType(MemoryDumpFieldValueRecord.TYPE_CLASSLOADER);
				int classloaderID = sourceRec.getClassloaderID();
				// Only loader ids above 3 are looked up and added; otherwise no classloader entry
				// is created. An object loader gets its class name set, and a class-record loader
				// contributes its class info.
				if (classloaderID > 3) {
					MemoryDumpBaseRecord loader = reader
							.getClassOrObjectRecord(classloaderID);
					if (loader instanceof MemoryDumpObjectRecord) {
						MemoryDumpObjectRecord tempObjRef = (MemoryDumpObjectRecord) loader;
						MemoryDumpClassRecord tempRef = reader
								.getClassRecord(tempObjRef.getClassID());
						tempObjRef.getDumpObjectInfo().setClassName(
								tempRef.getClassName());
						copyFieldVal.setValue(tempObjRef.getDumpObjectInfo());
					} else if (loader instanceof MemoryDumpClassRecord) {
						copyFieldVal.setValue(((MemoryDumpClassRecord) loader)
								.dumpClassInfo);
					}
					valueMap.put(idxToUse, copyFieldVal);
				}
			}

			// Entries are copied in HashMap iteration order, so the list does not follow field
			// declaration order.
			for (MemoryDumpFieldValueRecord curVal : valueMap.values()) {
				resultFieldVals.add(curVal);
			}
			// The requested object's info gets its class name before it is used as the key of its
			// entry list.
			if (objectOrClassRecord instanceof MemoryDumpObjectRecord) {
				MemoryDumpObjectRecord tempObjRef = (MemoryDumpObjectRecord) objectOrClassRecord;
				MemoryDumpClassRecord tempRef = reader
						.getClassRecord(tempObjRef.getClassID());
				tempObjRef.getDumpObjectInfo().setClassName(
						tempRef.getClassName());
			}
			result.addValueRecord(
					objectOrClassRecord.getDumpRecordInfo(),
					resultFieldVals);
		}
		if(progressInfo != null) {
			progressInfo.done();
		}
		return result;
	}

	@Override
	public ReachableSetCalculationResult calculateMemoryDumpReachableSet(
			SessionReference refContainer, DumpMainIdRecord mainDumpRecord,
			ReachableSetCalculationParams reachableSetParams,
			ProgressInfoInterface progressInfo) {
		return this.calculateMemoryDumpReachableSet(mainDumpRecord,
				reachableSetParams, progressInfo);
	}

	/**
	 * Checks its inputs, sizes the dominated buffer from the dump's dominated linked-list file,
	 * opens a reader with those writer parameters and runs the reachable-set calculator. Null or
	 * empty parameters give CODE_INVLAID_PARAMETER, and failures give CODE_ERROR_UNKNOWN with the
	 * exception text. The finally block resets the reader's next-init parameters to the factory
	 * defaults before closing it, so its next initialisation does not use these sizes.
	 */
	public ReachableSetCalculationResult calculateMemoryDumpReachableSet(
			DumpMainIdRecord mainDumpRecord,
			ReachableSetCalculationParams reachableSetParams,
			ProgressInfoInterface progressInfo) {
		ReachableSetCalculationResult result = new ReachableSetCalculationResult();
		if (mainDumpRecord == null || reachableSetParams == null
				|| reachableSetParams.getRequestedRecordIds() == null
				|| reachableSetParams.getRequestedRecordIds().length == 0) {
			result
					.setErrorCode(MemoryDumpAnalysisResult.CODE_INVLAID_PARAMETER);
			result.setErrorMessage("Internal error: invalid parameter");
			return result;
		}
		if(!this.checkDumpExistance(mainDumpRecord, result)) {
			return result;
		}
		MemoryDumpReaderInterface reader = null;
		try {
			File resourceDumpDir = this.getResourceDumpDirectory(mainDumpRecord);
			long fileDominatedLength = MemoryDumpFileAccess
					.getLinkedListDominatedFile(resourceDumpDir)
					.length();
			fileDominatedLength = fileDominatedLength > 25 * 1024 * 1024 ? 25 * 1024 * 1024
					: fileDominatedLength; // cap at 25 MB
			int sizeBlock = 65536;
			// The slot count is half the number of 64 KiB blocks in the capped file, plus one. The
			// 25 MB cap gives 26214400 / 65536 = 400 blocks, / 2 = 200, + 1 = 201 slots, and an
			// empty file still gets 1 slot.
			int numSlots = (int) fileDominatedLength
					/ sizeBlock / 2 + 1;
			MemoryDumpWriterInput writerInputParams = memDumpIOFactory
					.getWriterInputParams(false);
			writerInputParams.setSizeDominatedBufferBlocks(sizeBlock);
			writerInputParams.setNumDominatedSlots(numSlots);
			// The three pool buffers get zero slots for this reader.
			writerInputParams.setNumRefereeIntPoolBufferSlots(0);
			writerInputParams.setNumReferrerIntPoolBufferSlots(0);
			writerInputParams.setNumDfsRefereePoolBufferSlots(0);
			reader = memDumpIOFactory.getReader(resourceDumpDir, true, true, true,
					writerInputParams);
			reader.updateParamsForNextInit(writerInputParams);
			MemDumpReachableSetCalculator reachableSetCalculator = new MemDumpReachableSetCalculator(
					this.memoryStatusAccess);
			return reachableSetCalculator.getReachableSet(reader,
					reachableSetParams, progressInfo);
		} catch (IOException e) {
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage("Exception occured: " + e.getMessage());
			return result;
		} catch (MemoryDumpIteratorRuntimeException e) {
			result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			result.setErrorMessage(TextUtils.merge("An exception occured: {0}",
					e.getMessage()));
			return result;
		} finally {
			// restore the default writer input params
			if (reader != null)
				reader.updateParamsForNextInit(memDumpIOFactory
						.getWriterInputParams(false));
			// Closing happens after the parameter reset, and also when the reader was never
			// opened.
			memDumpIOFactory.close(reader);
			reader = null;
		}
	}

	/**
	 * Estimates the size after postprocessing as four times the size of the raw
	 * file, or -1 if there is no raw file.
	 */
	public long getEstimatedSizeAfterPostprocessing(DumpMainIdRecord mainIdRecord) {
		File memDumpDir = this.getResourceDumpDirectory(mainIdRecord);
		// The raw file is expected inside the dump directory, named after the directory with
		// ".raw" appended. A 100 MB raw file, for example, gives an estimate of 400 MB.
		File testmemDumpFile = new File(memDumpDir, memDumpDir.getName() + ".raw");
		if (testmemDumpFile.isFile() && testmemDumpFile.exists()) {
			return testmemDumpFile.length() * 4;
		} else {
			return -1;
		}

	}

}

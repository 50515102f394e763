/*
 * Runs post-processing of stored memory dumps. For each dump it re-reads the main record and then
 * either hands the whole job to a remote analyzer client, or works in this process: it optimizes a
 * raw dump, calculates dominators and garbage-collection sizes, finds duplicate strings and writes
 * the updated session metadata back. ProgressInfoDelegator wrappers rescale progress so that
 * several dumps, and the optimize and dominator phases inside one dump, share a single 0–100 bar.
 * Per instance, in-process work is serialized by one lock object, and a set of dump ids keeps the
 * same dump from being optimized twice at once. The remote client is built lazily and rebuilt
 * after a config change; the remaining methods forward file, component and key requests to it,
 * connecting on demand.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionManagerStatistics;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionStorageInfoProvider;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.global.ComponentKey;
import com.dynatrace.diagnostics.global.ComponentRecord;
import com.dynatrace.diagnostics.global.FileReference;
import com.dynatrace.diagnostics.global.configuration.OOPAnalyzerConfig;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceDeploymentResult;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoDelegator;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryStatusAccess;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.MemoryDumpStringAnalyzer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.dominators.DominatorTreeBasedSizeCalculator;
import com.dynatrace.diagnostics.server.interfaces.memory.dominators.DominatorTreeCalculator;
import com.dynatrace.diagnostics.server.interfaces.memory.io.DominatorTreeWriter;
import com.dynatrace.diagnostics.server.interfaces.memory.io.DominatorWriteResult;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpFileAccess;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIteratorRuntimeException;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpMainRecordReader;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpUpdaterInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpWriterInput;
import com.dynatrace.diagnostics.server.interfaces.memory.io.NoReaderAvailableException;
import com.dynatrace.diagnostics.server.interfaces.oop.OOPAnalyzerClient;
import com.dynatrace.diagnostics.server.shared.ProgressMessages;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.NoConnectionException;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

/**
 * utility class for post-processing of memory dumps:
 * <p/>
 * <ul>
 * <li>method to check whether the given request shall be post-processed in-process or out-of-process</li>
 * <li>post-processing itself in-process and out-of-process</li>
 * <li>dynamic de/activation of out-of-process post-processing by handling of config changes</li>
 * <li>connection/disconnection of out-of-process client on-demand</li>
 * <li>simple redirection of dashboard-relevant methods to out-of-process client</li>
 * </ul>
 */
public class MemoryDumpPostProcessor extends MemoryDumpAccessor implements MemoryDumpPostProcessingInterface {

    /**
     * Held for the whole in-process path of postProcessMemoryDump, so one instance optimizes and
     * calculates dominators for one dump at a time. The remote path returns before this lock is
     * taken, so it never waits here.
     */
    private Object lock = new Object();

    /**
     * Timeout passed to testConnection when probing the analyzer client. It is used both when
     * choosing remote processing and in testAnalysisServerConnection.
     */
    protected final static int CONNECTION_TEST_TIMEOUT = 3000;
    /**
     * System property read on every dominator calculation. A value of true or yes, in any letter
     * case, sets the memory given to file caching to zero.
     */
    protected final static String PROPERTY_DISABLE_FILE_CACHING = "com.dynatrace.diagnostics.memdump.disablefilecaching";
    /**
     * Share of the writer's max memory that the dominator calculation may need. For example, with
     * 4096 MB max the limit is about 3686 MB, and a dump needing more is refused.
     */
    protected final static float DOMINATOR_MAX_MEMUSAGE_FACTOR = 0.9f;
    /**
     * Dump ids currently inside optimizeMemoryDump. An id is added before optimizing and removed
     * in that method's finally block. The set itself is not synchronized; its only caller runs
     * under lock.
     */
    private HashSet<String> optimizingDumpIds = new HashSet<String>();
    /**
     * May be null, in which case useOOPAnalyzer answers false. It is replaced by
     * notifyOOPAnalyzerConfigChanged.
     */
    private OOPAnalyzerConfig oopAnalyzerConfig = null;
    /**
     * Created lazily by getOOPAnalyzerClient and stays null until a request first needs it, which
     * getOOPAnalyzerConnectionStats relies on.
     */
    private OOPAnalyzerClient oopAnalyzerClient = null;
    /**
     * Set when a new config arrives, so the next getOOPAnalyzerClient builds a fresh client. It is
     * cleared once that client exists.
     */
    private boolean configChanged = false;
    /**
     * When null, getMaxStoreableSize falls back to the stored-session manager's free space.
     */
    private SessionStorageInfoProvider sessionStorageInfoProvider = null;

    /**
     * Carries what in-process optimization hands to the dominator step: the session info and the
     * optimizer's referee-start arrays, split into a low int part and a high byte part.
     * calculateDominators passes the whole object on to the dominator calculator.
     */
    public static class InternalMemDumpOptimizeResult extends
            MemoryDumpAnalysisResult {

        MemoryDumpSessionInfo sessionInfo = null;

        /**
         * Filled only after the optimizer succeeds. The arrays stay null when optimizeMemoryDump
         * returns early for a dump that is already complete, or on an error.
         */
        public int[] dfsRefereeStartsLowInt = null;
        public byte[] dfsRefereeStartsHighByte = null;
    }

    /**
     * Keeps the storage-info provider and the analyzer config. A null provider makes storage
     * checks use free disk space, and a null config turns off remote post-processing.
     */
    public MemoryDumpPostProcessor(StoredSessionAccessor storedSessionManager,
                                   SessionStorageInfoProvider sessionStorageInfoProvider,
                                   MemoryDumpIOFactoryInterface memDumpIOFactory,
                                   OOPAnalyzerConfig oopAnalyzerConfig,
                                   ServerMemoryStatusAccess serverMemoryStatusAccess) {
        super(storedSessionManager, memDumpIOFactory, serverMemoryStatusAccess);
        this.sessionStorageInfoProvider = sessionStorageInfoProvider;
        this.oopAnalyzerConfig = oopAnalyzerConfig;
    }

    /**
     * Post-processes the dumps one after another and stops before the next dump once progress is
     * canceled. Results are in list order, so a canceled run returns only the dumps already
     * handled. An empty list gives an empty result after done is called.
     */
    @Override
    public List<MemDumpPostProcessingResult> postProcessMemoryDumps(final List<DumpMainIdRecord> dumpRecordList, MemoryDumpTaskParams params, ProgressInfoInterface progressInfo) {

        final List<MemDumpPostProcessingResult> result = new ArrayList<MemDumpPostProcessingResult>(dumpRecordList.size());

        // Each dump owns an equal slice of the 100 percent bar. For example, 4 dumps give 25 per
        // dump.
        final float progressPerDump = 100f / dumpRecordList.size();
        // A mutable counter, so the anonymous delegator, which can only read effectively final
        // locals, sees the index of the dump now running.
        final IntegerWrapper dumpIndex = new IntegerWrapper(0);
        for (DumpMainIdRecord dumpRecord : dumpRecordList) {
            if (progressInfo.isCanceled())
                break;
            // Each dump gets its own delegator. It maps the dump's 0–100 progress into its slice,
            // swallows done and error, and, with more than one dump, prefixes messages with the
            // dump's position.
            result.add(postProcessMemoryDump(dumpRecord, params, new ProgressInfoDelegator(progressInfo) {

                private String buildProgressMessage(String message) {
                    String msg = "";
                    if (message != null)
                        msg = message;
                    // Builds the shared post-processing message from the one-based dump number,
                    // the total and the inner message. A null inner message becomes an empty
                    // string.
                    return TextUtils.merge(ProgressMessages.MemoryDumpAccessor_POST_PROCESSING_DUMP, dumpIndex.getValue() + 1, dumpRecordList.size(), msg);
                }

                @Override
                public void setProgress(int progress, String message) {
                    // Worked example: the third of 4 dumps (index 2) at 50 percent gives 2*25 +
                    // 0.5*25 = 62.5, which is passed on as 62.
                    float dumpProgress = dumpIndex.getValue() * progressPerDump + progress / 100f * progressPerDump;
                    // A single dump keeps its own messages without the position prefix.
                    if (dumpRecordList.size() > 1)
                        super.setProgress((int) dumpProgress, buildProgressMessage(message));
                    else
                        super.setProgress((int) dumpProgress, message);
                }

                @Override
                public void setProgress(int progress) {
                    // Goes through the two-argument form so the slice mapping lives in one place.
                    setProgress(progress, null);
                }

                @Override
                public void done() {
                    // ignore done calls since post-processing isn't finished until the last memdump is finished
                }

                @Override
                public void error(String message) {
                    // errors of single dumps are not forwarded
                }

                @Override
                public void setProgressMessage(String message) {
                    if (dumpRecordList.size() > 1)
                        super.setProgressMessage(buildProgressMessage(message));
                    else
                        super.setProgressMessage(message);
                }
            }));
            // Incremented only after the call returns, so every callback made while a dump runs
            // sees that dump's zero-based index.
            dumpIndex.inc();
        }
        // Only this outer done marks the whole batch as finished, because the per-dump delegators
        // drop theirs.
        progressInfo.done();
        return result;
    }

    /**
     * Returns a result whose separate optimize, dominator and overall codes tell which step
     * failed. The main record is read again after each step that changes the dump on disk, so
     * later checks see the new state.
     */
    @Override
    public MemDumpPostProcessingResult postProcessMemoryDump(DumpMainIdRecord dumpRecord, MemoryDumpTaskParams params,
                                                             ProgressInfoInterface progressInfo) {

        MemDumpPostProcessingResult result = new MemDumpPostProcessingResult();

        // When the existence check fails, the result passed into it is returned as it stands.
        if (!checkDumpExistance(dumpRecord, result))
            return result;

        /*
         * re-read main-file to check it the dump has been optimized and/or gcsizes have to be calculated
         */

        MemoryDumpMainRecordReader mdmrr = new MemoryDumpMainRecordReader();
        MemoryDumpMainRecord record = null;
        // Declared outside the try so the catch can add the directory to its message when it was
        // resolved before the failure.
        File dir = null;

        try {
            dir = getResourceDumpDirectory(dumpRecord);
            record = mdmrr.readMainRecord(dir);

            Version readVersion = mdmrr.getWriteVersion();
            // Dumps written by version 3.5.0 or earlier can only be post-processed while still
            // raw. An old dump that is already optimized is rejected as unsupported.
            if (readVersion.isVersionLessOrEqual(Version.version_3_5_0_release) && !record.isRawStatus()) {
                log.warning("Skipping Keep-Alive graph calculation due to outdated dump with Version "
                        + readVersion);
                result
                        .setErrorMessage("Cannot calculate Keep-Alive graphs on an optimized Memory Dump with version less than 3.5");
                result.setErrorCode(MemoryDumpAnalysisResult.CODE_UNSUPPORTED_VERSION);
                return result;
            }

        } catch (IOException e) {
            // Any IO failure while resolving the directory or reading the main file is reported as
            // a dump that cannot be found.
            result.setErrorCode(MemoryDumpAnalysisResult.CODE_DUMP_NOT_FOUND);

            String errMsg = TextUtils.merge("Could not find memory dump: {0}",
                    dumpRecord.getDumpId());
            if (dir != null) {
                errMsg += " in " + dir.getAbsolutePath();
            }

            result.setErrorMessage(errMsg);
            return result;
        }

        try {
            // Decided before the lock, so remote post-processing of one dump never waits behind
            // in-process work on another.
            boolean isOOPAnalyzer = useOOPAnalyzer(record);

            if (progressInfo != null) {
                // The bar is started before the wait on the lock and shows the waiting message
                // until real work reports progress.
                progressInfo.startProgress(100);
                progressInfo.setProgressMessage(ProgressMessages.MemoryDumpAccessor_WAITING_FOR_EXECUTION_PROGRESS_INFO);
            }

            // The remote path returns its result whether or not it succeeded. A failed remote
            // attempt does not fall back to in-process work.
            if (isOOPAnalyzer) {
                MemDumpPostProcessingResult popResult = postProcessWithOOPAnalyzer(
                        record, dumpRecord, params, progressInfo);

                if (popResult.isWasSuccessful()) {
                    log.info("Successfully finished post-processing Memory Dump with AnalysisServer:"
                            + record.getDumpInfo().getDumpId());
                    return popResult;
                } else {
                    log.info("Unsuccessfully Finished post-processing Memory Dump with AnalysisServer:"
                            + record.getDumpInfo().getDumpId()
                            + ", error: "
                            + popResult.getErrorMessage());
                    return popResult;
                }
            }

            // Everything below, including optimizing, dominators and string duplicates, runs for
            // one dump at a time per instance.
            synchronized (this.lock) {

                final float optimizeProgressShare;
                final float dominatorProgressShare;

                // A raw dump splits the bar 25/75 between optimizing and dominators. An already
                // optimized dump gives dominators the whole bar.
                if (record.isRawStatus()) {
                    optimizeProgressShare = .25f;
                    dominatorProgressShare = 0.75f;
                } else {
                    dominatorProgressShare = 1f;
                    optimizeProgressShare = 0;
                }

                InternalMemDumpOptimizeResult optimizeResult = null;
                if (record.isRawStatus()) {
                    // check the memory needed for the dominator calculation before optimizing
                    MemoryDumpWriterInput input = memDumpIOFactory.getWriterInputParams(true);
                    long availableMemoryBytes = input.getMaxMemory();
                    long neededMemory = DominatorTreeCalculator
                            .getNeededMemoryInBytes(record);

                    // Example: 8192 MB of max memory allows about 7372 MB. A dump needing 7400 MB
                    // fails with the not-enough-memory code and is left untouched.
                    if (neededMemory > (long) (availableMemoryBytes * DOMINATOR_MAX_MEMUSAGE_FACTOR)) {
                        String msg = TextUtils
                                .merge(
                                        "Not enough memory on {0} for post-processing - Required: {1} MB; Available: {2} MB",
                                        getTierName(), neededMemory / 1024 / 1024, (long) (availableMemoryBytes * DOMINATOR_MAX_MEMUSAGE_FACTOR) / 1024 / 1024);
                        log.severe(msg);
                        result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
                        result.setErrorMessage(msg);
                        return result;
                    }

                    // check that the post-processed dump fits into the session storage
                    long memdumpSize = getEstimatedSizeAfterPostprocessing(dumpRecord);
                    long maxStoreableSize = getMaxStoreableSize(true, true);
                    if (maxStoreableSize < memdumpSize) {

                        long missingSpace = memdumpSize - maxStoreableSize;
                        String msg = null;
                        // If the disk itself could hold the dump, the shortfall is blamed on the
                        // session quota; otherwise it is blamed on free disk space. Both messages
                        // report the same missing amount: for example, 1500 MB estimated against
                        // 1000 MB storeable reports 500 MB.
                        if (getStoredSessionManager().getFreeSpace() > memdumpSize) {
                            msg = TextUtils
                                    .merge(
                                            "Post-processing has been canceled. The disk has enough free space, "
                                                    + "but after post-processing the session-quota would be exceeded on the ''{0}''. "
                                                    + "Please increase session space by at least {1} MB or delete locked sessions.",
                                            getTierName(), missingSpace / 1024 / 1024);
                        } else {
                            msg = TextUtils
                                    .merge(
                                            "There is not enough disk space left on the ''{0}''. Please free up {1} MB of disk space.",
                                            getTierName(), missingSpace / 1024 / 1024);
                        }

                        log.severe(msg);
                        result.setErrorCode(MemoryDumpAnalysisResult.CODE_OUT_OF_DISKSPACE);
                        result.setErrorMessage(msg);
                        return result;
                    }

                    // Optimizing gets fresh default task params, not the caller's. Its delegator
                    // scales progress by the optimize share and drops done, so the outer bar stays
                    // open for the dominator phase.
                    optimizeResult = optimizeMemoryDump(dir, dumpRecord, new MemoryDumpTaskParams(),
                            new ProgressInfoDelegator(progressInfo) {

                                @Override
                                public void setProgress(int progress) {
                                    // Example: an inner 80 percent with a 0.25 share shows as 20
                                    // on the bar.
                                    super.setProgress((int) (progress * optimizeProgressShare));
                                }

                                @Override
                                public void setProgress(int progress, String message) {
                                    super.setProgress((int) (progress * optimizeProgressShare),
                                            message);
                                }

                                @Override
                                public void done() {
                                    // ignore done calls from inner progress-info
                                }
                            });

                    // Session info is taken even on failure, so the caller still sees the dump's
                    // metadata.
                    if (optimizeResult != null) {
                        result.setSessionInfo(optimizeResult.sessionInfo);
                        if (!optimizeResult.isWasSuccessful()) {
                            result.setErrorCode(optimizeResult.getErrorCode());
                            result.setErrorMessage(optimizeResult.getErrorMessage());
                            return result;
                        }
                    }

                    // Read again from disk because the raw flag must have cleared if optimizing
                    // really happened. A dump that is still raw ends with only the optimize error
                    // set.
                    record = mdmrr.readMainRecord(dir);
                    if (record.isRawStatus()) {
                        // should not happen after a successful optimization
                        result.setOptimizeErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
                        result.setOptimizeErrorMessage("Unknown error optimizing memory dump");
                        log.warning("Error while post-processing. Dump is in raw-state after optimize");
                        return result;
                    }
                    result.setOptimizeErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);
                } else {
                    log.fine("Skipping optimization of memory dump " + dumpRecord.getDumpId() + " since its already optimized");
                    result.setOptimizeErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);
                    result.setSessionInfo(record.getDumpInfo());
                }

                // A cancel during optimizing is caught here, so the dominator calculation is never
                // started.
                if (progressInfo != null && progressInfo.isCanceled()) {
                    result.setDominatorErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
                    result.setSessionInfo(record.getDumpInfo());
                    return result;
                }

                // optimization done, calc dominators now                
                if (!record.isRawStatus() && record.getArtifactType() == SessionMetaDataInterface.StoredSessionType.memdump_extended && params.isDoGCSize()) {
                    DominatorCalculationResult dominatorResult = null;

                    // A dump with zero object records is marked in its session info as having
                    // dominators calculated, and gets the no-objects codes instead of a
                    // calculation.
                    if (record.getStatisticsInfo().objectRecordCount > 0) {
                        // optimizeResult is still null when the dump was optimized before this
                        // call, so calculateDominators then receives null.
                        dominatorResult = calculateDominators(dumpRecord, optimizeResult, new MemoryDumpTaskParams(),
                                new ProgressInfoDelegator(progressInfo) {
                                    @Override
                                    public void setProgress(int progress) {
                                        // Dominator progress starts where optimizing ended. For
                                        // example, 40 percent with shares 0.75 and 0.25 gives
                                        // 40*0.75 + 25 = 55.
                                        super.setProgress((int) (progress * dominatorProgressShare + 100f * optimizeProgressShare));
                                    }

                                    @Override
                                    public void setProgress(int progress, String message) {
                                        super.setProgress(
                                                (int) (progress * dominatorProgressShare + 100f * optimizeProgressShare),
                                                message);
                                    }

                                    @Override
                                    public void done() {
                                        // ignore done calls from inner progress-info
                                    }
                                }
                        );

                        // The dominator outcome also becomes the overall error code, so a failed
                        // calculation makes the success check below return early.
                        result.setDominatorErrorCode(dominatorResult.getErrorCode());
                        result.setDominatorErrorMessage(dominatorResult
                                .getErrorMessage());
                        result.setSessionInfo(dominatorResult.getDumpSessionInfo());
                        result.setErrorCode(dominatorResult.getErrorCode());
                        result.setErrorMessage(dominatorResult
                                .getErrorMessage());

                    } else {
                        log.warning("No objects contained in memory snapshot. This happens if capabilities for .NET are not available. Please enable .NET Memory Snapshots in the Advanced Agent Mapping Settings.");

                        MemoryDumpSessionInfo dumpSessionInfo = record.getDumpInfo();
                        dumpSessionInfo.setDominatorsCalculated(true);

                        result.setDominatorErrorCode(DominatorCalculationResult.CODE_ERROR_NO_OBJECTS);
                        result.setDominatorErrorMessage(ProgressMessages.MemoryDumpAccessor_NO_OBJECTS_IN_DUMP);
                        result.setErrorMessage(ProgressMessages.MemoryDumpAccessor_NO_OBJECTS_IN_DUMP);
                        result.setSessionInfo(dumpSessionInfo);

                    }
                }

                // Returns before string analysis and the session update when the result does not
                // report success.
                if (!result.isWasSuccessful()) {
                    return result;
                }

                // post-processing and gc-size calc is finished here, calculate string duplicates afterwards
                record = mdmrr.readMainRecord(dir);
                if (record.isContainsStringValues()) {
                    if (isRunningAsOOPAnalyzer)
                        log.info("Calculating TopX String Duplicates");
                    MemoryDumpReaderInterface stringDuplicateReader = null;
                    try {
                        // The reader is handed to the factory's close in finally, even if the
                        // analysis throws.
                        stringDuplicateReader = getReader(dumpRecord, true, progressInfo);
                        MemoryDumpStringAnalyzer stringAnalyzer = new MemoryDumpStringAnalyzer(memoryStatusAccess);
                        MemoryDumpStringAnalysisResult analysisResult = stringAnalyzer.analyzeStringDuplicates(stringDuplicateReader, true, progressInfo);

                        // The record returned here replaces the local one, so the session metadata
                        // written below comes from it.
                        record = stringAnalyzer.writeTopXStringDuplicates(record, analysisResult);

                        stringAnalyzer.writeStringDuplicateAnalysisResult(record, analysisResult,
                                progressInfo);
                    } finally {
                        memDumpIOFactory.close(stringDuplicateReader);
                    }
                }
            }

            // Reached once the in-process path finishes normally. The stored session is updated
            // from the latest record before done is reported.
            MemoryDumpSessionInfo session = record.getDumpInfo();
            getStoredSessionManager().updateSessionMetaData(session.getSessionReference(),
                    session);
            result.setSessionInfo(session);

            if (progressInfo != null)
                progressInfo.done();

            log.info("Finished post-processing Memory Dump:" + record.getDumpInfo().getDumpId());

        } catch (IOException e) {
            // An IO failure at any step sets all three codes to unknown with the exception message
            // and reports the error to the progress info.
            log.log(Level.WARNING, "error while post-processing memory dump", e);
            result.setOptimizeErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
            result.setDominatorErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
            result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
            result.setOptimizeErrorMessage(e.getMessage());
            result.setDominatorErrorMessage(e.getMessage());
            result.setErrorMessage(e.getMessage());

            if (progressInfo != null)
                progressInfo.error(e.getMessage());
        } catch (MemoryDumpIteratorRuntimeException e) {
            // Iterator runtime failures set the optimize and dominator codes and messages and
            // report the error to the progress info.
            log.log(Level.WARNING, "error while post-processing memory dump", e);
            result.setOptimizeErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
            result.setDominatorErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
            result.setOptimizeErrorMessage(e.getMessage());
            result.setDominatorErrorMessage(e.getMessage());

            if (progressInfo != null)
                progressInfo.error(e.getMessage());
        }
        return result;
    }

    /**
     * Hands one dump to the remote analyzer after checking that the result will fit locally and
     * that a connection can be made. On success, the returned session info is pointed at the local
     * dump directory and stored.
     */
    private MemDumpPostProcessingResult postProcessWithOOPAnalyzer(MemoryDumpMainRecord record, DumpMainIdRecord dumpRecord, MemoryDumpTaskParams params, ProgressInfoInterface progressInfo) throws IOException {

        long requestSize = getEstimatedSizeAfterPostprocessing(dumpRecord);
        long maxStoreableSize = getMaxStoreableSize(true, true);
        // A negative estimate skips the space check. For example, an estimate of 3000 MB against
        // 2048 MB storeable is refused with 952 MB missing.
        if (requestSize >= 0 && maxStoreableSize < requestSize) {
            log.info("refusing oop-post-processing since there is not enough diskspace on the dtServer for the result.");
            MemDumpPostProcessingResult result = new MemDumpPostProcessingResult();
            result.setErrorCode(MemDumpPostProcessingResult.CODE_ERROR_OUT_OF_DISKSAPCE_FOR_RESULT);
            long missingSpace = requestSize - maxStoreableSize;
            String msg = null;
            if (getStoredSessionManager().getFreeSpace() > requestSize) {
                msg = TextUtils
                        .merge(
                                "Post-processing has been canceled. The disk has enough free space, "
                                        + "but after post-processing the session-quota would be exceeded on the ''{0}''. "
                                        + "Please increase session space by at least {1} MB or delete locked sessions.",
                                getTierName(), missingSpace / 1024 / 1024);
            } else {
                msg = TextUtils
                        .merge(
                                "There is not enough disk space left on the ''{0}''. Please free up {1} MB of disk space.",
                                getTierName(), missingSpace / 1024 / 1024);
            }
            result.setErrorMessage(msg);
            return result;
        }

        OOPAnalyzerClient analyzerClient = getOOPAnalyzerClient();

        // Connects with a timeout of 5000 if not already connected. When that fails, a remote side
        // with a lower version gets its own error code; anything else gets the generic
        // cannot-connect code.
        if (!analyzerClient.connectIfRequired(5000, true)) {
            log.warning("can not connect to a " + com.dynatrace.diagnostics.util.compatible.Version.getOopAnalyzerName()
                    + ", postprocessing aborted.");
            MemDumpPostProcessingResult result = new MemDumpPostProcessingResult();
            if (analyzerClient.isLastConnectErrorDueToLowerVersion()) {
                result.setErrorCode(MemDumpPostProcessingResult.CODE_ANALYSIS_SERVER_OUT_OF_DATE);
                result.setErrorMessage(TextUtils.merge("The configured {0} is out-of-date, please ensure that the same version as the {1} is installed.", "Dynatrace Memory Analysis Server", "Dynatrace Server"));
            } else {
                result.setErrorCode(MemDumpPostProcessingResult.CODE_CANT_CONNECT_OOP_ANALYZER);
                result.setErrorMessage(TextUtils.merge(ProgressMessages.MemoryDumpAccessor_CANT_CONNECT_OOP_ANALYZER, "Dynatrace Memory Analysis Server"));
            }
            return result;
        }
        // A null or failed result from the client is returned without touching local session
        // metadata.
        MemDumpPostProcessingResult popResult = analyzerClient
                .postProcessMemoryDump(record.getDumpInfo(), params, true, false,
                        progressInfo);

        if (popResult != null && popResult.isWasSuccessful()) {
            MemoryDumpSessionInfo info = popResult.getSessionInfo();
            // The remote side's directory is replaced by the directory this server resolves for
            // the same dump id, before the metadata is stored.
            info.setDirectory(getResourceDumpDirectory(info
                    .getDumpMainIdRecord()));
            getStoredSessionManager().updateSessionMetaData(info.getSessionReference(), info);
        }
        return popResult;
    }

    /**
     * Chooses remote processing only for extended dumps, and only when a config is present and
     * remote post-processing is licensed. If in-process work is not allowed it goes remote without
     * testing; otherwise remote is chosen only when a quick connection test returns a positive
     * value.
     */
    private boolean useOOPAnalyzer(MemoryDumpMainRecord record) {

        if (oopAnalyzerConfig == null) {
            return false;
        }

        if (record.getDumpInfo().getType() != SessionMetaDataInterface.StoredSessionType.memdump_extended) {
            return false;
        }

        if (!memDumpIOFactory.isOOPPostProcessingAllowed()) {
            // The license message is not logged when isRunningAsOOPAnalyzer is set.
            if (!isRunningAsOOPAnalyzer)
                log.info("Post-processing in-process as OOP post-processing is not allowed by license");
            return false;
        }
        if (!memDumpIOFactory.isInProcessPostProcessingAllowed()) {
            return true;
        }

        // The test value counts as reachable only above zero; zero or less keeps the work
        // in-process and logs why.
        long test = getOOPAnalyzerClient().testConnection(CONNECTION_TEST_TIMEOUT, false, true);
        if (test <= 0) {
            log.info("Post-processing in-process as dynaTrace Memory Analysis Server could not be reached");
        }

        return test > 0;
    }

    /**
     * optimizes the memory dump and updates the meta data of its stored session
     */
    private InternalMemDumpOptimizeResult optimizeMemoryDump(File dir, DumpMainIdRecord dumpMainIdRecord, MemoryDumpTaskParams params, ProgressInfoInterface progressInfo) throws IOException {

        // Starts its own bar of 100, which the caller's delegator rescales to the optimize share.
        if (progressInfo != null) {
            progressInfo.startProgress(100);
        }

        InternalMemDumpOptimizeResult result = new InternalMemDumpOptimizeResult();

        MemoryDumpMainRecordReader mdmrr = new MemoryDumpMainRecordReader();

        // This first read only serves the duplicate-id check. If it fails, the failure is logged
        // and reported, and the method still goes on to the second read below.
        try {
            MemoryDumpMainRecord rec = mdmrr.readMainRecord(dir);
            // its a problem to have two processes for the same dump running
            if (optimizingDumpIds.contains(dumpMainIdRecord.getDumpId())) {
                log.info("skipping optimization-request since we are already optimizing: " + dumpMainIdRecord.getDumpId());
                if (progressInfo != null) {
                    progressInfo.error(ProgressMessages.MemoryDumpAccessor_MEMORY_DUMP_ALREADY_OPTIMIZED_PROGRESS_INFO);
                }

                result.sessionInfo = rec.getDumpInfo();
                result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
                result.setErrorMessage(TextUtils.merge("Already processing memory dump ''{0}''", rec.getDumpInfo().getDumpId()));
                return result;
            }
        } catch (Exception e) {
            String message = TextUtils.merge(ProgressMessages.MemoryDumpAccessor_FAILED_TO_READ_MAIN_FILE_MEMORY_DUMP_PROGRESS_INFO, dumpMainIdRecord.getDumpId());
            if (progressInfo != null) {
                progressInfo.error(message);
            }
            log.log(Level.WARNING, TextUtils.merge("Failed to read main file of memory dump with id ''{0}''", dumpMainIdRecord.getDumpId()), e);
        }

        try {
            // The id is registered only after this read succeeds, so a failed read never adds it.
            // The finally block removes the id on every exit.
            MemoryDumpMainRecord record = mdmrr.readMainRecord(dir);
            optimizingDumpIds.add(dumpMainIdRecord.getDumpId());

            MemoryDumpSessionInfo dmsi = record.getDumpInfo();

            // A completed, non-raw dump needs no optimizing. Its info is returned with no error
            // set and without the referee arrays.
            if (dmsi.isCompletedStatus() && !dmsi.isRawStatus()) {
                result.sessionInfo = dmsi;
                return result;
            }

            // The optimizer is given this accessor, the IO factory and the record to work on. On
            // failure its error code and message are copied into the result.
            MemoryDumpOptimizer optimizer = new MemoryDumpOptimizer(this, memDumpIOFactory, record);
            MemoryDumpOptimizeResult optimizeResult = optimizer.optimizeMemoryDump(progressInfo, getStoredSessionManager());
            if (!optimizeResult.isWasSuccessful()) {
                result.setErrorCode(optimizeResult.getErrorCode());
                result.setErrorMessage(optimizeResult.getErrorMessage());
                return result;
            }

            // just update the session
            result.dfsRefereeStartsLowInt = optimizer.getDfsRefereeStartsLowInt();
            result.dfsRefereeStartsHighByte = optimizer.getDfsRefereeStartsHighByte();

            MemoryDumpMainRecordReader mmdr = new MemoryDumpMainRecordReader();
            // The main record is read a third time to pick up the state the optimizer wrote, and
            // the stored session is updated from it.
            MemoryDumpMainRecord memoryDumpMainRecord = mmdr.readMainRecord(dir);

            MemoryDumpSessionInfo sessionInfo = memoryDumpMainRecord.getDumpInfo();
            getStoredSessionManager().updateSessionMetaData(sessionInfo.getSessionReference(), sessionInfo);

            result.sessionInfo = sessionInfo;
            return result;
        } catch (NoReaderAvailableException e) {
            // A missing reader produces an unknown-error result instead of an exception; other IO
            // errors propagate to the caller.
            String errorMsg = "error getting reader while optimizing memory dump content";
            if (progressInfo != null)
                progressInfo.error(ProgressMessages.MemoryDumpAccessor_ERROR_GETTING_READER_FOR_MEMORY_DUMP_PROGRESS_INFO);
            log.warning(errorMsg);
            result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
            result.setErrorMessage(errorMsg);
            return result;
        } finally {

            // done is sent on every exit, including the early returns; the caller's delegator
            // ignores it.
            if (progressInfo != null) {
                progressInfo.done();
            }
            optimizingDumpIds.remove(dumpMainIdRecord.getDumpId());
        }
    }

    /**
     * Calculates dominators and GC sizes for an optimized extended dump in three progress bands:
     * calculating 0–33, writing 33–66 and sizing 66–100. Returns from inside the try keep their
     * own codes. Exceptions caught below fall through to the unknown-error result at the end, and
     * only the full success path sets the flag that refreshes the session in finally.
     */
    private DominatorCalculationResult calculateDominators(DumpMainIdRecord dumpMainIdRecord, InternalMemDumpOptimizeResult optimizeResult, MemoryDumpTaskParams params, ProgressInfoInterface progressInfo) {

        final DominatorCalculationResult result = new DominatorCalculationResult();
        // Session info stays null if the main record cannot be read.
        result.setDumpSessionInfo(null);
        NumberFormat nf = NumberFormat.getInstance();

        if (!checkDumpExistance(dumpMainIdRecord, result)) {
            return result;
        }

        File dir = getResourceDumpDirectory(dumpMainIdRecord);
        MemoryDumpUpdaterInterface updater = null;
        boolean successFull = false;
        try {
            MemoryDumpMainRecordReader mdmrr = new MemoryDumpMainRecordReader();
            MemoryDumpMainRecord rec = mdmrr.readMainRecord(dir);
            result.setDumpSessionInfo(rec.getDumpInfo());

            // Dominators that are already calculated count as success without redoing the work.
            if (rec.isDominatorsCalculated()) {
                log.info("All gc-sizes of memdump " + dumpMainIdRecord.getDumpId() + " already calculated, ignoring request");
                result.setErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);
                result.setDumpSessionInfo(rec.getDumpInfo());
                return result;
            }

            result.setDumpSessionInfo(rec.getDumpInfo());

            if (rec.isRawStatus()) {
                log.info("Memory dump in raw-state while requested all gc-sizes calculation, aborting calculation");
                result.setErrorCode(DominatorCalculationResult.CODE_ERROR_RAW_STATE);
                result.setErrorMessage("Cannot calculate all garabage-collection-sizes on an unoptimized memory dump, aborting calcualtion");
                return result;
            }

            // Checks the decoded type from the main record, separately from the session-type check
            // the caller makes.
            if (rec.getDecodedType() != DumpMainRecord.TYPE_EXTENDED) {
                log.info("Can not caluclate gc-sizes on a non extended dump");
                result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_INVALID_DUMPTYPE);
                result.setErrorMessage("Cannot calculate gc-sizes on a nonextended memory dump");
                return result;
            }

            if (progressInfo != null) {
                progressInfo.startProgress(100);
            }

            boolean isFileCachingEnabled = true;

            // Read property and set isFileCachingEnabled to false
            // if property value equals true or yes            
            String value = System.getProperty(PROPERTY_DISABLE_FILE_CACHING);
            if (value != null) {
                value = value.toLowerCase();
                if (value.equals("true") || value.equals("yes")) {
                    isFileCachingEnabled = false;
                }
            }

            int[] dominators = null;

            MemoryDumpWriterInput writerInput = null;
            // Garbage collection is requested three times before the memory figures are taken, and
            // again before the calculator is built.
            System.gc();
            System.gc();
            System.gc();
            writerInput = memDumpIOFactory.getWriterInputParams(true);

            long maxMemory = writerInput.getMaxMemory();

            // get the memory needs
            long memNeeded = DominatorTreeCalculator.getNeededMemoryInBytes(rec);
            long memOptimum = DominatorTreeCalculator.getOptimumMemoryInBytes(rec);

            // memory needs calculated by the dom calculator are not accurate.. at least add 10 bytes per decoded object
            long addTenBytesPerElement = rec.getStatisticsInfo().objectRecordCount * 10;
            memNeeded += addTenBytesPerElement;
            memOptimum += addTenBytesPerElement;

            long maxUsableMemory = (long) (maxMemory * DOMINATOR_MAX_MEMUSAGE_FACTOR);

            if (isRunningAsOOPAnalyzer) {
                log.info("MaxMemory\t\t\t: " + nf.format(maxMemory));
                log.info("MemNeeded\t\t\t: " + nf.format(memNeeded));
                log.info("MemOptimum\t\t: " + nf.format(memOptimum));
                log.info("UsableMemory\t\t: " + nf.format(writerInput.getUseableMemory()));
            }

            // Needed memory above 90 percent of max ends the calculation. This repeats the
            // caller's check, now with the extra bytes per object included.
            if (memNeeded > maxUsableMemory) {
                String msg = TextUtils
                        .merge(
                                "Not enough memory to calculate all garbage collection sizes - Required: {0}; Available: {1}",
                                memNeeded / 1024 / 1024, maxUsableMemory / 1024 / 1024);
                log.severe(msg);
                result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_NOT_ENOUGH_MEMORY);
                result.setErrorMessage(msg);
                return result;
            }

            // now do file-caching
            long absLimitCachingThreshold = (long) (maxMemory * 0.8);
            long useMemoryForCaching = memOptimum >= absLimitCachingThreshold ? absLimitCachingThreshold
                    : memOptimum;
            useMemoryForCaching -= memNeeded;

            if (isRunningAsOOPAnalyzer)
                log.info("Memory needs: minmum: " + nf.format(memNeeded / 1024 / 1024) + " MB, optimum: " + nf.format(memOptimum / 1024 / 1024) + " MB, max: " + nf.format(maxMemory / 1024 / 1024) + " MB");

            if (isFileCachingEnabled) {
                // A zero or negative remainder is clamped to zero, so the calculator never gets a
                // negative cache size.
                if (useMemoryForCaching > 0) {
                    log.fine("Memory available for file-caching: "
                            + useMemoryForCaching / 1024 / 1024 + " MB.");
                } else {
                    log.warning("No memory available for file-caching. This has an enormous impact on gc-size calculation performance.");
                    useMemoryForCaching = 0;
                }
            } else {
                log.info("File caching disabled by property. Please ensure the session-storage directory is on a really fast disk, preferrably on a ram-disk");
                useMemoryForCaching = 0;
            }

            System.gc();
            System.gc();
            System.gc();

            // The calculator reports its progress from 0 to 33.
            int startProgressAt = 0;
            // create the DOM calculator
            DominatorTreeCalculator dominatorCalculator = new DominatorTreeCalculator(memDumpIOFactory,
                    useMemoryForCaching, progressInfo, startProgressAt, 33);

            long start = 0;
            long end = 0;

            if (isRunningAsOOPAnalyzer)
                log.info("Calculating keep-alive-graph ...");

            start = System.currentTimeMillis();
            // A null array means the calculation was canceled or failed; the progress info's
            // cancel flag tells the two apart below.
            dominators = dominatorCalculator.calcDominators(dir, optimizeResult);
            end = System.currentTimeMillis();
            // The four referee and referrer files are removed after the calculation, whether or
            // not it succeeded. A failed delete is only logged.
            List<File> filesToDelete = new ArrayList<File>(4);
            filesToDelete.add(MemoryDumpFileAccess.getDFSRefereeFile(dir));
            filesToDelete.add(MemoryDumpFileAccess.getDFSRefereeIndexFile(dir));
            filesToDelete.add(MemoryDumpFileAccess.getDOMReferrerFile(dir));
            filesToDelete.add(MemoryDumpFileAccess.getDOMReferrerIndexFile(dir));

            // delete all files no longer needed
            for (File f : filesToDelete) {
                if (f.exists() && !f.delete()) {
                    log.warning("failed to delete temporary file: " + f.getAbsolutePath());
                }
            }

            if (dominators != null) {
                if (isRunningAsOOPAnalyzer)
                    log.info("Finished calculating keep-alive-graph in "
                            + nf.format(end - start) + "ms.");

                log.fine("Length of keep-alive-graph array: "
                        + nf.format(dominators.length));

            } else {
                // A cancel with no array falls through to the cancel check below, which returns
                // the canceled code.
                if (progressInfo != null && progressInfo.isCanceled()) {
                    log.info("Canceled keep-alive-graph calcualtion after "
                            + nf.format(end - start) + "ms.");
                } else {
                    log.warning("Error while keep-alive-graph calculation after "
                            + nf.format(end - start) + "ms.");
                    result.setErrorCode(DominatorCalculationResult.CODE_ERROR_WHILE_DOMINATOR);
                    result
                            .setErrorMessage("Unknown error while keep-alive-graph calculation");
                    return result;
                }
            }

            if (progressInfo != null && progressInfo.isCanceled()) {
                result.setErrorMessage("Keep-alive-graph calculation canceled.");
                result.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
                return result;
            }

            DominatorWriteResult dominatorWriteResult = null;

            if (isRunningAsOOPAnalyzer)
                log.info("Writing keep-alive-graph ...");

            if (progressInfo != null) {
                progressInfo
                        .setProgressMessage(ProgressMessages.MemoryDumpAccessor_STEP_THREE_WRITING_KEEP_ALIVE_GRAPH_PROGRESS_INFO);
            }

            DominatorTreeWriter dominatorTreeWriter = new DominatorTreeWriter(memDumpIOFactory, dir);
            // Writes the dominator array while reporting progress from 33 to 66; the write result
            // feeds the size calculation.
            dominatorWriteResult = dominatorTreeWriter.writeDominators(dominators, progressInfo, 33,
                    66);

            if (progressInfo != null && progressInfo.isCanceled()) {
                result.setErrorMessage("Keep-alive-graph calculation canceled.");
                result.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
                return result;
            }

            start = System.currentTimeMillis();
            // The updater is also handed to the factory's close in finally, so it is released when
            // an exception skips the close here.
            updater = memDumpIOFactory.getUpdater(dir, false, false, true);
            DominatorTreeBasedSizeCalculator domTreeBasedSizeCalculator = new DominatorTreeBasedSizeCalculator(
                    updater);
            // GC sizes are derived from the written dominator tree together with the array,
            // reporting progress from 66 to 100.
            domTreeBasedSizeCalculator.calculateAllGCSizes(dominatorWriteResult, dominators,
                    progressInfo, 66, 100);
            updater.close();

            end = System.currentTimeMillis();
            if (isRunningAsOOPAnalyzer)
                log.info("finished calculating GC sizes based on dominators"
                        + " in " + NumberFormat.getInstance().format(end - start)
                        + " ms.");
            // Only this flag lets finally refresh the session info from the main record and store
            // it.
            successFull = true;
            return result;

        } catch (IOException e) {
            if (progressInfo != null) {
                progressInfo
                        .error(ProgressMessages.MemoryDumpAccessor_ERROR_WRITING_DOMINATORS_ERROR_MESSAGE);
            }
            log.log(Level.WARNING, "error while writing domintators", e);
        } catch (Throwable t) {
            // Any other throwable, including errors such as running out of memory, is logged and
            // falls through to the unknown-error result.
            log.log(Level.WARNING, "error while dominator calculation", t);
        } finally {

            // only update the status in serializedMemDump if the dominators / gc-sizes have been calculated
            if (successFull) {
                try {
                    MemoryDumpMainRecordReader mdmrr = new MemoryDumpMainRecordReader();
                    // A fresh record is read so the stored session reflects the files just
                    // written.
                    MemoryDumpMainRecord rec = mdmrr.readMainRecord(dir);
                    rec.setDominatorsCalculated(true);
                    rec.getDumpInfo();
                    MemoryDumpSessionInfo fdmi = rec.getDumpInfo();
                    result.setDumpSessionInfo(fdmi);

                    getStoredSessionManager().updateSessionMetaData(fdmi.getSessionReference(), fdmi);
                } catch (IOException e) {
                    log.log(Level.WARNING, "error while writing domintators", e);
                }
            }
            // Runs on every exit; updater is still null when the failure came before it was
            // created.
            memDumpIOFactory.close(updater);

        }
        // Reached only after an exception was caught above.
        result.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
        result.setErrorMessage("Unknown error while calculating dominators");
        return result;
    }

    /**
     * Swaps in the new config and flags the client for rebuild, and tells the current client to
     * disconnect once its work ends. It is synchronized on the instance like getOOPAnalyzerClient,
     * so a rebuild sees the new config.
     */
    @Override
    public synchronized void notifyOOPAnalyzerConfigChanged(OOPAnalyzerConfig config) {
        configChanged = true;

        this.oopAnalyzerConfig = config;

        if (oopAnalyzerClient != null)
            oopAnalyzerClient.disconnectAfterWorkFinished();
    }

    /**
     * Tests an address and port. If the current client is configured the same way, its own
     * connection is tested; otherwise a separate client built with just that address and port is
     * tested. Returns the raw test value.
     */
    @Override
    public long testAnalysisServerConnection(String serverURL, int serverPort,
                                             boolean analyzerTestMode) {

        OOPAnalyzerConfig tmpConfig = new OOPAnalyzerConfig();
        tmpConfig.setAddress(serverURL);
        tmpConfig.setPort(serverPort);

        OOPAnalyzerClient client = getOOPAnalyzerClient();
        OOPAnalyzerConfig analyzerConfig = client.getConfiguration();
        long connectionTest = -1;

        // Matching relies on OOPAnalyzerConfig.equals, and the temporary config has only address
        // and port set.
        if (analyzerConfig != null && analyzerConfig.equals(tmpConfig)) {
            connectionTest = client.testConnection(CONNECTION_TEST_TIMEOUT, false, analyzerTestMode);
        } else {
            connectionTest = new OOPAnalyzerClient(this, tmpConfig).testConnection(CONNECTION_TEST_TIMEOUT, true, true);
        }

        return connectionTest;
    }

    @Override
    public ConnectionManagerStatistics getOOPAnalyzerConnectionStats() {
        // With no client yet, all-zero statistics are returned instead of creating one.
        if (oopAnalyzerClient == null) {
            return new ConnectionManagerStatistics(0, 0, 0);
        }
        return oopAnalyzerClient.getConnectionManagerStatistics();
    }

    /**
     * Builds a client on first use or after a config change, asking the old one to disconnect
     * after its work finishes. It is synchronized so concurrent callers share the same client.
     */
    private synchronized OOPAnalyzerClient getOOPAnalyzerClient() {
        if (this.oopAnalyzerClient == null || this.configChanged) {
            if (oopAnalyzerClient != null)
                oopAnalyzerClient.disconnectAfterWorkFinished();
            oopAnalyzerClient = new OOPAnalyzerClient(this, oopAnalyzerConfig);
            this.configChanged = false;
        }
        return oopAnalyzerClient;
    }

    /**
     * Connects with a timeout of 2000 if needed and throws NoConnectionException when that fails.
     */
    @Override
    public ComponentRecord getComponentRecord()
            throws CommunicationException, NoConnectionException {
        OOPAnalyzerClient client = getOOPAnalyzerClient();

        // automatic connect on demand
        if (!client.connectIfRequired(2000, false))
            throw new NoConnectionException("");

        return client.getComponentRecord();
    }

    /**
     * Returns null both when no connection can be made and on a communication failure.
     */
    public Collection<FileReference> getAvailableLogFiles(ComponentKey componentKey) {
        OOPAnalyzerClient client = getOOPAnalyzerClient();
        try {
            // automatic connect on demand
            if (!client.connectIfRequired(2000, false))
                return null;

            return client.getAvailableLogFiles(componentKey);
        } catch (CommunicationException e) {
            return null;
        }
    }

    public Collection<FileReference> getAvailableIniFiles(ComponentKey componentKey) {
        OOPAnalyzerClient client = getOOPAnalyzerClient();
        try {
            // automatic connect on demand
            if (!client.connectIfRequired(2000, false))
                return null;

            return client.getAvailableIniFiles(componentKey);
        } catch (CommunicationException e) {
            return null;
        }
    }

    /**
     * Not supported here; every call throws.
     */
    public Collection<FileReference> getAvailableDashboardFiles(
            ComponentKey componentKey) {
        throw new UnsupportedOperationException();
    }

    public Collection<FileReference> getAvailableInteractionLogFiles(
            ComponentKey componentKey) {
        throw new UnsupportedOperationException();
    }

    /**
     * When the connection or the transfer fails, the passed reference is marked as not a valid
     * file and returned instead of the remote contents.
     */
    public FileReference getFileContents(FileReference fileReference) {
        OOPAnalyzerClient client = getOOPAnalyzerClient();
        try {
            // automatic connect on demand
            if (!client.connectIfRequired(2000, false)) {
                fileReference.setNoValidFile(true);
                return fileReference;
            }

            return client.getFileContents(fileReference);
        } catch (CommunicationException e) {
            fileReference.setNoValidFile(true);
            return fileReference;
        }
    }

    /**
     * Without a provider this falls back to raw free disk space and ignores both flags.
     */
    @Override
    public long getMaxStoreableSize(boolean sessionStoreable,
                                    boolean considerSessionQuota) {
        if (sessionStorageInfoProvider != null) {
            return sessionStorageInfoProvider.getMaxStoreableSize(sessionStoreable,
                    considerSessionQuota);
        } else {
            return getStoredSessionManager().getFreeSpace();
        }
    }

    /**
     * Unlike the file methods, makes no connect attempt of its own. The false flag is passed to
     * the client as it stands, and its exceptions propagate.
     */
    @Override
    public DynaTraceDeploymentResult addOOPAnalyzerPrivateKeys(DynaTracePrivateKeyEntity keyFile)
            throws CommunicationException, NoConnectionException {
        OOPAnalyzerClient client = getOOPAnalyzerClient();
        return client.addOOPAnalyzerPrivateKeys(keyFile, false);
    }

    /**
     * Restarts the remote server through the current client; the client's exceptions propagate
     * unchanged.
     */
    @Override
    public void restartOOPAnalyzerServer()
            throws InterruptedException, ExecutionException, TimeoutException {

        OOPAnalyzerClient client = getOOPAnalyzerClient();
        client.restartServer("trigger restart after private key deployment");
    }
}

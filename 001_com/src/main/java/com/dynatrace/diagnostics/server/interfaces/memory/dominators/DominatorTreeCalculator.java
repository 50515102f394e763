/*
 * Computes the immediate dominator of every object id in a stored memory dump and returns them as
 * an int array indexed by object id. calcDominators reads the id bounds from the main record and
 * allocates parallel per-id arrays. It then runs two phases, each with its own reader. First
 * runDfs walks referees from a virtual gc root through the non-stack roots and numbers each
 * visited object. Then computeDominators walks those numbers backwards over referrers, deriving
 * semi-dominators through eval and compress before resolving the final dominators. Before each
 * phase, createStartIndexProvider caches where each object's reference list starts, taken from
 * index files, precomputed arrays or object records. All intermediate state lives in instance
 * fields, so getArrays reflects only the last calcDominators run; the static methods estimate the
 * memory a run needs.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.dominators;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.read.MemoryMappedBufferManager;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.file.IDListPoolFileReader;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpRootReferenceRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpPostProcessor;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.IntStack;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpExternalStartIndexProvider;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpFileAccess;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpMainRecordReader;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReferenceKindFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpWriterInput;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ReferenceEntry;
import com.dynatrace.diagnostics.server.protocol.OOPAnalyzerProtocol35;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.FileReference;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps every intermediate result in instance fields rather than locals, so two calls running on
 * one instance would share and overwrite the same arrays.
 */
public class DominatorTreeCalculator {
    private static final Logger logger = Logger.getLogger(DominatorTreeCalculator.class.getName());

    /**
     * Name of the debug property read by getNeededMemoryInBytes; its integer value, default 0, is
     * a number of extra megabytes added to the memory estimate.
     */
    private static final String extraMemoryPropertyName = "com.dynatrace.diagnostics.memdump.extraMemoryForDominators";
    private static final IntegerDebugProperty extraMemoryProperty = DebugFlagUtils.getIntegerProperty(extraMemoryPropertyName, 0);
    private static final int progressCheckInterval = 5000; //check for new progress every N iterations
    private static final int progressUpdateIntervalMillis = 2000; //update the progress at most every 2 seconds
    /**
     * Ends the lists threaded through buckets; -2 differs from -1, which the other arrays use for
     * unset entries, and from every non-negative object id.
     */
    private static final int noSuccessorMarker = -2;
    private static final String stepLabel = "Step";
    private static final String reachabilityPhaseText = "Calculating reachability graph";
    private static final String keepAlivePhaseText = "Calculating Keep-Alive graph";
    /**
     * Block size of 4 MiB (4,194,304 bytes) for the reference pool buffers; computeBufferSlots and
     * the cached-percentage figures count memory in these blocks.
     */
    private static final int bufferBlockSize = 1024 * 1024 * 4;

    /**
     * Reader for the phase that is running; calcDominators replaces it between the DFS and the
     * dominator phase, and loadRootSet, createStartIndexProvider, runDfs and computeDominators all
     * read through it.
     */
    private MemoryDumpReaderInterface reader;

    private NumberFormat numberFormat = NumberFormat.getInstance();

    private int gcRootId; // root for all gc-roots
    private int nonReachableRootId; // root for all objects which are not reachable by any gc-root
    /**
     * After runDfs, -1 marks a visited object and 0 an unvisited one; computeDominators then
     * overwrites the visited entries with dominator ids.
     */
    private int[] dominators; // array dominators (doms), also used as application-reachability indicator
    private int[] dfsParents; // dfs-parent of each object
    private int[] links; // ancestor links of the link-eval forest
    private int[] dfsOrder; // maps dfs-number to object-ids
    private int[] labels; // labels of the link-eval forest
    /**
     * -1 means the search has not numbered the object yet; runDfs relies on that test to decide
     * whether to descend into a referee.
     */
    private int[] semiDominators; // dfs-number, later the dfs-number of the semi-dominator
    /**
     * One slot per object id serves both as the head of the list of objects whose semi-dominator
     * is that id and as the object's own next link in another list.
     */
    private int[] buckets; // array bucket
    /**
     * Indexed by object or class id; createStartIndexProvider may replace these arrays with ones
     * taken from the optimization result.
     */
    private int[] startRefereeLowInts; // caching start-values, int part of start-values
    private byte[] startRefereeHighBytes; // caching start-values, byte part of start-values

    /**
     * First supplies the array length in calcDominators, then holds the last dfs number assigned;
     * after runDfs it equals the number of visited objects minus one, because the virtual root
     * gets number 0.
     */
    int dfsCounter = 0;
    private int lowestObjectId = 0; // calculated dynamically, optimum is 0
    private int highestObjectId = 0; // calculated dynamically, optimum is the object-count
    /**
     * Denominator of the progress ratio in both phases.
     */
    private int objectRecordCount = 0;
    /**
     * Filled by loadRootSet at the start of computeDominators.
     */
    private OpenBitSet rootSet = null;
    private ProgressInfoInterface progressInfo = null;
    /**
     * Last progress value set by either phase; calcDominators reports currentProgress + 1 when the
     * dominator phase starts.
     */
    private int currentProgress = 0;
    /**
     * Both phases multiply their progress ratio by progressScale - progressOffset, the DFS filling
     * the first half of that span and the dominator phase the second.
     */
    private int progressOffset = 0;
    private int progressScale = 100;
    private MemoryDumpIOFactoryInterface ioFactory;
    /**
     * Bytes allowed for caching reference files; computeBufferSlots turns this into a buffer slot
     * count for each phase.
     */
    private long availableMemory = 0;
    /**
     * When set, timing and caching messages are logged at INFO level, and several of them are
     * logged only in that case.
     */
    private boolean runningAsOopAnalyzer = false;

    // reused by compress() to avoid allocations
    private final IntStack workStack = new IntStack(25000, 25000, 2, 100000);

    /**
     * Leaves progressOffset at 0 and progressScale at 100 from the field initializers.
     */
    public DominatorTreeCalculator(MemoryDumpIOFactoryInterface ioFactoryIn, long availableMemoryIn, ProgressInfoInterface progress) {
        progressInfo = progress;
        ioFactory = ioFactoryIn;
        availableMemory = availableMemoryIn;
        runningAsOopAnalyzer = OOPAnalyzerProtocol35.getIsRunningAsOOPAnalyzer();
    }

    /**
     * Lets the caller place both phases inside a wider progress range through progressOffsetIn and
     * progressScaleIn.
     */
    public DominatorTreeCalculator(MemoryDumpIOFactoryInterface ioFactoryIn, long availableMemoryIn, ProgressInfoInterface progress, int progressOffsetIn, int progressScaleIn) {
        progressInfo = progress;
        progressOffset = progressOffsetIn;
        progressScale = progressScaleIn;
        ioFactory = ioFactoryIn;
        availableMemory = availableMemoryIn;
        runningAsOopAnalyzer = OOPAnalyzerProtocol35.getIsRunningAsOOPAnalyzer();
    }

    /**
     * Estimates the heap calcDominators needs for objectCount ids, plus any extra megabytes from
     * the debug property.
     */
    public static long getNeededMemoryInBytes(long objectCount) {
        long ret = 0;
        // Each id slot costs 33 bytes: eight int arrays (4 * 8) plus one byte array, matching the
        // nine arrays calcDominators allocates. Example: 10,000,000 objects need 330,000,033 bytes
        // here, 1,250,000 for the bitset and 104,857,600 fixed, 436,107,633 in all before extra
        // memory.
        ret += (objectCount + 1) * (4 * 8 + 1);
        ret += objectCount / 8; //bitset for rootset
        ret += 100 * 1024 * 1024; //for other dyna-structures

        int extraMemoryInMB = extraMemoryProperty.getValue();
        if (extraMemoryInMB > 0) {
            logger.info("reserving additional " + extraMemoryInMB + " MB of memory for dominator-calculation due to property '" + extraMemoryPropertyName + "'");
            ret += (extraMemoryInMB * 1024L * 1024L);
        }

        return ret;
    }

    /**
     * Returns 0 for main records that are not of extended type. Otherwise it uses highestObjectID
     * as the count, because calcDominators sizes every array as highestObjectId + 1 rather than by
     * the number of records.
     */
    public static long getNeededMemoryInBytes(MemoryDumpMainRecord mainRecord) {
        if (mainRecord.getDecodedType() != DumpMainRecord.TYPE_EXTENDED) {
            return 0;
        } else {
            return getNeededMemoryInBytes(mainRecord.getStatisticsInfo().highestObjectID);
        }
    }

    /**
     * Adds to the needed memory the size of the larger reference file, so that file could be fully
     * cached.
     */
    public static long getOptimumMemoryInBytes(MemoryDumpMainRecord mainRecord) {
        // adds the size of the larger reference file as buffer for loading
        long ret = getNeededMemoryInBytes(mainRecord);
        File aRootDir = mainRecord.getDirectory();
        File referrerFile = MemoryDumpFileAccess.getLinkedListReferrerFile(aRootDir);
        File refereeFile = MemoryDumpFileAccess.getLinkedListRefereeFile(aRootDir);
        File refereeFileAlt = MemoryDumpFileAccess.getDFSRefereeFile(aRootDir);
        File referrerFileAlt = MemoryDumpFileAccess.getDOMReferrerFile(aRootDir);

        if (!referrerFile.exists()) {
            logger.warning("could not find referrer-file: " + referrerFile.getAbsolutePath());
        }
        if (!refereeFile.exists()) {
            logger.warning("could not find referee-file: " + refereeFile.getAbsolutePath());
        }

        long optimumSize = 0;
        File chosenRef = refereeFileAlt;
        File chosenReff = referrerFileAlt;
        // Prefers the DFS referee and DOM referrer files, mirroring the choice calcDominators
        // makes (it also checks the index files); a missing file reports length 0.
        if (!chosenRef.exists()) {
            chosenRef = refereeFile;
        }
        if (!chosenReff.exists()) {
            chosenReff = referrerFile;
        }

        long referrerFileSize = chosenReff.length();
        long refereeFileSize = chosenRef.length();
        // Only the larger file is added, because the two phases read them one after the other with
        // separate readers.
        if (referrerFileSize > refereeFileSize) {
            optimumSize = referrerFileSize;
        } else {
            optimumSize = refereeFileSize;
        }
        ret += optimumSize;

        return ret;
    }

    /**
     * Returns the dominator array indexed by object id, with -1 for the gc root. Returns null on
     * cancellation or when the DFS fails. optimizationResult may be null; its precomputed referee
     * start values are used only when they cover enough ids.
     */
    public int[] calcDominators(File aRootDir, MemoryDumpPostProcessor.InternalMemDumpOptimizeResult optimizationResult) throws IOException {
        MemoryDumpMainRecordReader mainRecReader = new MemoryDumpMainRecordReader();
        MemoryDumpMainRecord mainRec = mainRecReader.readMainRecord(aRootDir);
        highestObjectId = (int) mainRec.getStatisticsInfo().highestObjectID;
        lowestObjectId = (int) mainRec.getStatisticsInfo().lowestObjectID;
        objectRecordCount = (int) mainRec.getStatisticsInfo().objectRecordCount;
        dfsCounter = highestObjectId; // start dfsCounter at highest value to prevent index-out-of-bounds-exception when initializing many arrays
        // A negative highest id still yields one-element arrays.
        if (dfsCounter < 0) {
            dfsCounter = 0;
        }

        // Example: highestObjectId 1000 gives arrays of 1001 entries, so every id from 0 to 1000
        // indexes them directly.
        dominators = new int[dfsCounter + 1];
        dfsParents = new int[dfsCounter + 1];
        links = new int[dfsCounter + 1];
        dfsOrder = new int[dfsCounter + 1];
        labels = new int[dfsCounter + 1];
        semiDominators = new int[dfsCounter + 1];
        buckets = new int[dfsCounter + 1];
        startRefereeLowInts = new int[dfsCounter + 1];
        startRefereeHighBytes = new byte[dfsCounter + 1];

        // noSuccessorMarker makes every bucket list start empty; -1 in the other arrays means
        // unset, which runDfs and computeDominators test for.
        Arrays.fill(buckets, noSuccessorMarker);
        Arrays.fill(dominators, 0); // dominators-array can be used as reachable-indicator. Zero means not visited/used. The object-id0 is also not used.
        Arrays.fill(dfsParents, -1);
        Arrays.fill(links, -1);
        Arrays.fill(dfsOrder, -1);
        Arrays.fill(labels, -1);
        Arrays.fill(semiDominators, -1);
        dfsCounter = -1; // reset dfsCounter to 0-1, to fulfill dfs-calculation

        // The progress object is started with 100 units; the phases then report values scaled by
        // progressScale and progressOffset.
        if (progressInfo!=null) {
            progressInfo.startProgress(100);
        }

        boolean ok = false;
        MemoryDumpWriterInput bufferParams = null;
        File refereeFile;
        File referrerFile;


        File linkedListReferrerFile = MemoryDumpFileAccess.getLinkedListReferrerFile(aRootDir);
        File linkedListRefereeFile = MemoryDumpFileAccess.getLinkedListRefereeFile(aRootDir);
        File dfsRefereeFile = MemoryDumpFileAccess.getDFSRefereeFile(aRootDir);
        File domReferrerFile = MemoryDumpFileAccess.getDOMReferrerFile(aRootDir);

        boolean hasDfsRefereeFiles = hasDfsRefereeFiles(aRootDir);
        boolean hasDomReferrerFiles = hasDomReferrerFiles(aRootDir);

        if (runningAsOopAnalyzer) {
            logger.info("Calculating dfs");
        }

        try {
            // In the referee phase, buffer slots go only to the referee pool chosen below; the
            // referrer, dominated and DOM referrer pools get none.
            bufferParams = ioFactory.getWriterInputParams(true);
            bufferParams.setReferenceIntPoolsBufferBlockSize(bufferBlockSize);
            bufferParams.setNumReferrerIntPoolBufferSlots(0);
            bufferParams.setNumDominatedSlots(0);
            bufferParams.setNumDomReferrerPoolBufferSlots(0);

            int numRefereeSlots = 0;

            // -------- begin initialize dfs-caches --------------------------------------
            if (hasDfsRefereeFiles) {
                if (runningAsOopAnalyzer) {
                    logger.info("using dfsReferee-file instead of normal referee-file, length = " + numberFormat.format(dfsRefereeFile.length()) + " instead of "
                            + numberFormat.format(linkedListRefereeFile.length()));
                }
                // The DFS referee file is used only when it and its index file both exist; the
                // slot count goes to the pool matching the chosen file and the other pool gets
                // zero.
                refereeFile = dfsRefereeFile;
                numRefereeSlots = computeBufferSlots(availableMemory, refereeFile);
                bufferParams.setNumDfsRefereePoolBufferSlots(numRefereeSlots);
                bufferParams.setNumRefereeIntPoolBufferSlots(0);
            } else {
                refereeFile = linkedListRefereeFile;
                numRefereeSlots = computeBufferSlots(availableMemory, refereeFile);
                bufferParams.setNumRefereeIntPoolBufferSlots(numRefereeSlots);
                bufferParams.setNumDfsRefereePoolBufferSlots(0);
            }

            if (runningAsOopAnalyzer) {
                logger.info("Memory used for file-caching: " + numberFormat.format(availableMemory / 1024 / 1024) + " MB, size of referee-file: " + numberFormat.format(refereeFile.length() / 1024 / 1024) + " MB");
            }

            // Each slot stands for two blocks, the inverse of the halving in computeBufferSlots.
            // Example: 6 slots give 48 MiB, which against a 40 MiB file is 120 percent, clamped to
            // 100, and neededMem is cut to the file length.
            long neededMem = (numRefereeSlots * 2L) * bufferBlockSize;
            double cachedPercent = ((double) neededMem / refereeFile.length()) * 100;
            if (cachedPercent > 100) {
                cachedPercent = 100;
            }
            if (neededMem > refereeFile.length()) {
                neededMem = refereeFile.length();
            }
            if (progressInfo != null) {
                progressInfo.setProgressMessage(stepLabel + " 2 of 4: " + reachabilityPhaseText + ", initializing caches (" + (int) cachedPercent + "% cached)");
                progressInfo.setProgress(1);
                // Cancellation here returns null before any reader has been opened.
                if (progressInfo.isCanceled()) {
                    return null;
                }
            }

            if (runningAsOopAnalyzer) {
                logger.info("Caching referee file: " + numberFormat.format(neededMem) + " of " + numberFormat.format(refereeFile.length()) + " (" + numberFormat.format(cachedPercent)
                        + "%)");
            }
            // -------- end initialize dfs-caches --------------------------------------

            reader = ioFactory.getNonReusedUncachedReader(aRootDir, false, false, true, bufferParams);
            logger.fine("dfs: numRefereeSlots=" + numRefereeSlots * 2 + ", fileSize=" + numberFormat.format(refereeFile.length()));
            logger.fine("Start caching referee start entries");

            // Passes on the start values precomputed by the optimization step, if any;
            // createStartIndexProvider decides whether they cover enough ids.
            int[] startValuesLowInt = null;
            byte[] startValuesByte = null;
            if (optimizationResult != null) {
                startValuesLowInt = optimizationResult.dfsRefereeStartsLowInt;
                startValuesByte = optimizationResult.dfsRefereeStartsHighByte;
            }
            MemoryDumpExternalStartIndexProvider saoRef = createStartIndexProvider(aRootDir, true, startValuesLowInt, startValuesByte, new MemoryDumpExternalStartIndexProvider.ExternalStartIndexProviderEntry(), progressInfo);
            reader.setExternalReferenceStartIndexProvider(saoRef);

            gcRootId = 0; // stays 0 if the main record has no gc-root object
            int gcROId = mainRec.getGCRootObjectId();
            if (gcROId > 0) {
                gcRootId = gcROId;
            }
            // Objects the search never reached are later attached to this id as their dominator.
            nonReachableRootId = mainRec.getNonReachableRootObjId();
            long timeAtBeginDfs = System.currentTimeMillis();
            // The cached percentage is used only in the progress text.
            ok = runDfs((int) cachedPercent, hasDfsRefereeFiles);
            long timeAtEndDfs = System.currentTimeMillis();
            logger.fine("Time for dfs: " + NumberFormat.getInstance().format((timeAtEndDfs - timeAtBeginDfs)) + "ms");
            // On cancel or failure, the dominator array and helper arrays are dropped and null is
            // returned; the finally block closes the reader.
            if ((progressInfo != null) && (progressInfo.isCanceled())) {
                dominators = null;
                clearArrays();
                return null;
            }
            if (!ok) {
                dominators = null;
                clearArrays();
                return null;
            }
            // The referee reader is closed before the referrer reader is opened, so the two caches
            // are not held at the same time.
            ioFactory.close(reader);

            System.gc(); // release resources of the referee-file
            System.gc();
            System.gc();

            if (runningAsOopAnalyzer) {
                logger.info("Memory usable for file-caching: " + numberFormat.format(availableMemory / 1024 / 1024) +
                        " MB, size of referrer-file: " + numberFormat.format(linkedListReferrerFile.length() / 1024 / 1024) +
                        " MB");
            }

            // Resets the pool settings from the DFS phase so only the referrer pool chosen below
            // receives slots.
            bufferParams.setReferenceIntPoolsBufferBlockSize(bufferBlockSize);
            bufferParams.setNumRefereeIntPoolBufferSlots(0);
            bufferParams.setNumDominatedSlots(0);
            bufferParams.setNumDfsRefereePoolBufferSlots(0);
            int numReferrerSlots = 0;

            // -------- begin initialize dom-caches --------------------------------------
            if (hasDomReferrerFiles) {
                if (runningAsOopAnalyzer) {
                    logger.info("using domReferrer-file instead of normal referrer-file, length = " + numberFormat.format(domReferrerFile.length()) + " instead of " + numberFormat.format(linkedListReferrerFile.length()));
                }
                referrerFile = domReferrerFile;
                numReferrerSlots = computeBufferSlots(availableMemory, referrerFile);
                bufferParams.setNumDomReferrerPoolBufferSlots(numReferrerSlots);
                bufferParams.setNumReferrerIntPoolBufferSlots(0);
            } else {
                referrerFile = linkedListReferrerFile;
                numReferrerSlots = computeBufferSlots(availableMemory, referrerFile);
                bufferParams.setNumReferrerIntPoolBufferSlots(numReferrerSlots);
                bufferParams.setNumDomReferrerPoolBufferSlots(0);
            }

            // Same two-blocks-per-slot figure as for the referee file, clamped to 100 percent for
            // display.
            long neededMemReferrer = (numReferrerSlots * 2L) * bufferBlockSize;
            double cachedPercentReferrer = ((double) neededMemReferrer / referrerFile.length()) * 100;
            if (cachedPercentReferrer > 100) {
                cachedPercentReferrer = 100;
            }
            if (progressInfo != null) {
                progressInfo.setProgressMessage(stepLabel + " 3 of 4: " + keepAlivePhaseText + ", initializing caches (" + (int) cachedPercentReferrer + "% cached)");
                progressInfo.setProgress(currentProgress + 1);
                if (progressInfo.isCanceled()) {
                    return null;
                }
            }

            if (neededMemReferrer > referrerFile.length()) {
                neededMemReferrer = referrerFile.length();
            }
            if (runningAsOopAnalyzer) {
                logger.info("Caching referrer file: " + numberFormat.format(neededMemReferrer) + " of " + numberFormat.format(referrerFile.length()) + " (" + numberFormat.format(cachedPercentReferrer) + "%)");
            }
            // -------- end initialize dom-caches --------------------------------------

            reader = ioFactory.getNonReusedUncachedReader(aRootDir, false, false, true, bufferParams);
            // No precomputed arrays are passed for referrers, so start values come from the DOM
            // referrer index file when present, otherwise from object records.
            logger.fine("Start caching referrer start entries");

            MemoryDumpExternalStartIndexProvider saoRefr = createStartIndexProvider(aRootDir, false, null, null, new MemoryDumpExternalStartIndexProvider.ExternalStartIndexProviderEntry(), progressInfo);
            reader.setExternalReferenceStartIndexProvider(saoRefr);

            if (runningAsOopAnalyzer) {
                logger.info("Calculating Keep-alive-graph ...");
            }
            long timeAtBeginDom = System.currentTimeMillis();
            ok = true;
            // computeDominators returns no result flag and just stops early on cancel, so
            // cancellation is caught by the check that follows.
            computeDominators((int) cachedPercentReferrer, hasDomReferrerFiles); // means we use domReferrer instead of normal referrer.
            long timeAtEndDom = System.currentTimeMillis();
            logger.fine("Time for dom: " + NumberFormat.getInstance().format((timeAtEndDom - timeAtBeginDom)) + "ms");
            if ((progressInfo != null) && (progressInfo.isCanceled())) {
                ok = false;
            }
            if (!ok) {
                return null;
            }
            // Only the helper arrays are released; dominators is returned, and the start-value
            // arrays stay referenced.
            clearArrays();
        } finally {
            ioFactory.close(reader);
        }

        return dominators;
    }

    /**
     * Fills startRefereeLowInts and startRefereeHighBytes with each id's start position in the
     * reference file for one direction: referees when calcRef is set, referrers otherwise. It then
     * returns a provider that serves those positions to the reader, or null if cancelled while
     * reading object records.
     */
    private MemoryDumpExternalStartIndexProvider createStartIndexProvider(File aRootDir, final boolean calcRef,
                                                                          int[] startRefereesLowInt, byte[] startRefereesHighByte,
                                                                          MemoryDumpExternalStartIndexProvider.ExternalStartIndexProviderEntry refStart,
                                                                          ProgressInfoInterface progressInfo) throws IOException {
        boolean preloadedEnough = false;
        if ((startRefereesLowInt != null) && (startRefereesHighByte != null)) {
            // Example: with highestObjectId 1000, preloaded arrays of length 1001 pass the test
            // (1002 >= 1000) and replace the allocated arrays.
            if (startRefereesLowInt.length + 1 >= highestObjectId) {
                preloadedEnough = true;
                startRefereeLowInts = startRefereesLowInt;
                startRefereeHighBytes = startRefereesHighByte;
                if (runningAsOopAnalyzer) {
                    logger.info("using referee-starts from optimization step");
                }
            }
        }

        //Fill all start-values for all classes
        long timeAtBeginClass = System.currentTimeMillis();
        // Class ids index the same arrays as object ids; these writes happen even when preloaded
        // arrays were adopted.
        for (MemoryDumpClassRecord actClass : reader.getClassRecords()) {
            if (calcRef) {
                startRefereeLowInts[actClass.getClassID()] = actClass.getStartRefereesLowInt();
                startRefereeHighBytes[actClass.getClassID()] = actClass.getStartRefereesHighByte();
            } else {
                startRefereeLowInts[actClass.getClassID()] = actClass.getStartReferrersLowInt();
                startRefereeHighBytes[actClass.getClassID()] = actClass.getStartReferrersHighByte();
            }
        }

        // The index file is read only when the dedicated DFS or DOM files exist and no large
        // enough preloaded arrays were adopted; without those files, each object record supplies
        // its own start values instead.
        boolean isDfsOrDom = (calcRef && hasDfsRefereeFiles(aRootDir)) || (!calcRef && hasDomReferrerFiles(aRootDir));
        if (isDfsOrDom) {
            if (!preloadedEnough) {
                File indexFile = null;
                if (calcRef) {
                    indexFile = MemoryDumpFileAccess.getDFSRefereeIndexFile(aRootDir);
                } else {
                    indexFile = MemoryDumpFileAccess.getDOMReferrerIndexFile(aRootDir);
                }

                IDListPoolFileReader indexFileReader = new IDListPoolFileReader(MemoryDumpSerializationFactory.getInstance(),
                        Void.class, Void.class, indexFile, FileHeader.FileSignature.MemoryDump_LinkedList, null, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump)) {
                    protected AbstractRandomAccessByteBufferManager createNewBufferManager(SessionReadingStats sessionReadingStats) throws IOException {
                        return new MemoryMappedBufferManager(fileChannel, 32768, MemoryMappedBufferManager.BufferMode.read, 1, 1, false, sessionReadingStats);
                    }

                    protected AbstractRandomAccessByteBufferManager createNewBufferManager(AbstractRandomAccessByteBufferManager.BufferCachingType bufferCachingType, SessionReadingStats sessionReadingStats) throws IOException {
                        return new MemoryMappedBufferManager(fileChannel, 32768, MemoryMappedBufferManager.BufferMode.read, 1, 1, false, sessionReadingStats);
                    }
                };
                // each index entry is 5 bytes: one high byte followed by the low int
                FileReference fileRef = new FileReference(0L);
                // Example: object id 10 has its high byte at offset 50 and its low int at offsets
                // 51 to 54. Ids below lowestObjectId keep what the class loop wrote, or 0.
                for (int objId = lowestObjectId; objId <= highestObjectId; objId++) {
                    fileRef.setLong(objId * 5L);
                    startRefereeHighBytes[objId] = indexFileReader.resolveByte(fileRef);
                    fileRef.setLong(objId * 5L + 1L);
                    startRefereeLowInts[objId] = indexFileReader.resolveInt(fileRef);
                }
                indexFileReader.close();
            }
        } else {
            // Start values are copied out of each record as it is iterated, with a cancellation
            // check on every record.
            MemoryDumpObjectRecord foundRec = new MemoryDumpObjectRecord();
            for (MemoryDumpObjectRecord actObj : reader.getObjectRecords(foundRec)) {
                if ((progressInfo != null) && (progressInfo.isCanceled())) {
                    return null;
                }
                int objectID = actObj.getObjectID();
                if (calcRef) {
                    startRefereeLowInts[objectID] = actObj.getStartRefereesLowInt();
                    startRefereeHighBytes[objectID] = actObj.getStartRefereesHighByte();
                } else {
                    startRefereeLowInts[objectID] = actObj.getStartReferrersLowInt();
                    startRefereeHighBytes[objectID] = actObj.getStartReferrersHighByte();
                }
            }
        }

        long timeAtEndClass = System.currentTimeMillis();
        Level logLevel = Level.FINE;
        if (runningAsOopAnalyzer) {
            logLevel = Level.INFO;
        }
        logger.log(logLevel, "time for reading all start-ids, forReferees=" + calcRef + ": " + NumberFormat.getInstance().format((timeAtEndClass - timeAtBeginClass)));

        // Every entry returned by the provider carries these fixed kind and field-index values.
        refStart.singleRefkind = 39;
        refStart.singleRefFieldIdx = 0;

        final MemoryDumpExternalStartIndexProvider.ExternalStartIndexProviderEntry finalRefStart = refStart;
        // All three methods reuse the single finalRefStart and overwrite it on each call, so a
        // caller must read the values before asking for the next object. Asking for the direction
        // the provider was not built for, or for dominated starts, throws IllegalStateException.
        return new MemoryDumpExternalStartIndexProvider() {
            @Override
            public MemoryDumpExternalStartIndexProvider.ExternalStartIndexProviderEntry getRefereeStart(int objectId) {
                if (calcRef) {
                    finalRefStart.startIndexLowInt = startRefereeLowInts[objectId];
                    finalRefStart.startIndexHighByte = startRefereeHighBytes[objectId];
                    return finalRefStart;
                } else {
                    throw new IllegalStateException("cant get non-referee startValue");
                }
            }

            @Override
            public MemoryDumpExternalStartIndexProvider.ExternalStartIndexProviderEntry getReferrerStart(int objectId) {
                if (calcRef) {
                    throw new IllegalStateException("cant get non-referrer startValue");
                } else {
                    finalRefStart.startIndexLowInt = startRefereeLowInts[objectId];
                    finalRefStart.startIndexHighByte = startRefereeHighBytes[objectId];
                    return finalRefStart;
                }
            }

            @Override
            public MemoryDumpExternalStartIndexProvider.ExternalStartIndexProviderEntry getDominatedStart(int objectId) {
                throw new IllegalStateException("cant get dominated startValue");
            }
        };
    }

    /**
     * Drops the helper arrays so they can be garbage collected; dominators and the start-value
     * arrays are kept, and later getArrays calls see null in these slots.
     */
    private void clearArrays() {
        dfsParents = null;
        links = null;
        dfsOrder = null;
        labels = null;
        semiDominators = null;
        buckets = null;
    }

    /**
     * Returns half the number of blocks that fit in memory plus one, or half the file's block
     * count plus one if that is smaller, and 1 when memory does not exceed one block. Example: 100
     * MiB gives 25 / 2 + 1 = 13, and a 40 MiB file gives 10 / 2 + 1 = 6, so 6 is returned.
     */
    private int computeBufferSlots(long availableMemory, File refereeFile) {
        int ret = 1;
        if (availableMemory > bufferBlockSize) {
            int avm = (int) (availableMemory / bufferBlockSize);
            avm = (avm / 2) + 1; // for 2 pools
            ret = avm;

            int rfs = (int) (refereeFile.length() / bufferBlockSize);
            rfs = (rfs / 2) + 1; // for 2 pools
            if (rfs <= avm) {
                ret = rfs;
            }
        }

        return ret;
    }

    /**
     * Both the data file and its index file must exist, since createStartIndexProvider reads start
     * values from the index file whenever this returns true.
     */
    private boolean hasDfsRefereeFiles(File aRootDir) {
        File dfsRefereeFile = MemoryDumpFileAccess.getDFSRefereeFile(aRootDir);
        File dfsRefereeIdxFile = MemoryDumpFileAccess.getDFSRefereeIndexFile(aRootDir);
        return dfsRefereeFile.exists() && dfsRefereeIdxFile.exists();
    }

    /**
     * Same two-file test as hasDfsRefereeFiles, for the referrer direction used by
     * computeDominators.
     */
    private boolean hasDomReferrerFiles(File aRootDir) {
        File domReferrerFile = MemoryDumpFileAccess.getDOMReferrerFile(aRootDir);
        File domReferrerIdxFile = MemoryDumpFileAccess.getDOMReferrerIndexFile(aRootDir);
        return domReferrerFile.exists() && domReferrerIdxFile.exists();
    }

    /**
     * Marks each root object's id in rootSet, sized highestObjectId + 1; ids above highestObjectId
     * are logged and skipped.
     */
    private void loadRootSet() throws IOException {
        //read root-ids to prevent overwriting of root-ids
        Iterator roots = reader.getRoots(MemoryDumpReferenceKindFilter.All).iterator();
        rootSet = new OpenBitSet(highestObjectId + 1);
        while (roots.hasNext()) {
            MemoryDumpRootReferenceRecord rootRec = (MemoryDumpRootReferenceRecord) roots.next();
            if (rootRec.getObjectID() > highestObjectId) {
                logger.warning("root object with object-id higher maxObjextID, objectID=" + rootRec.getObjectID() + ", maxObjId=" + highestObjectId);
                continue; // prevent exception in rootSet.fastSet
            }
            rootSet.fastSet(rootRec.getObjectID());
        }
    }

    /**
     * Processes visited objects from the highest dfs number down to 1. Each object's
     * semi-dominator becomes the smallest value eval finds over its referrers; the object then
     * joins its semi-dominator's bucket, is linked to its dfs parent, and the parent's bucket is
     * settled. A forward pass resolves provisional dominators, and final sweeps attach the
     * remaining entries to gcRootId or nonReachableRootId.
     */
    private void computeDominators(int cachedPercent, boolean forDomReferrerFile) throws IOException {
        loadRootSet();

        long startTime = System.currentTimeMillis();
        long actLongTime = 0;
        Iterable<ReferenceEntry> iter = null;
        ReferenceEntry reEn = new ReferenceEntry();
        long lastProgressMessage = 0;

        for (int i = dfsCounter; i >= 1; i--) {
            // dfsOrder turns the dfs number back into an object id; number 0, the virtual root, is
            // not processed here.
            int iNr = dfsOrder[i];

            if (progressInfo != null) {
                if (progressInfo.isCanceled()) {
                    return;
                }

                // Example: with dfsCounter 1,000,000, i 500,000 and objectRecordCount 1,000,000,
                // ratio is 0.5, percent 50, and with scale 100 and offset 0 the progress is 100 *
                // (0.25 + 0.5) = 75.
                if ((i % progressCheckInterval) == 0) {
                    double ratio = (double) (dfsCounter - i) / (objectRecordCount);
                    int percent = (int) (ratio * 100);
                    int currentProg = (int) ((progressScale - progressOffset) * (ratio / 2.0d + 0.5d));
                    actLongTime = System.currentTimeMillis();
                    if ((actLongTime - lastProgressMessage) > progressUpdateIntervalMillis) {
                        progressInfo.setProgress(currentProg);
                        currentProgress = currentProg;
                        int remaining = 100 - currentProg;
                        String remainTime = "? minutes";
                        if (percent > 0) {
                            // Minutes left are estimated as remaining progress points times the
                            // elapsed milliseconds per percent. Example: 25 points left after
                            // 60,000 ms at 50 percent gives 25 * 1200 / 60000 = 0, shown as "1
                            // minute".
                            int minutes = (int) (remaining * ((actLongTime - startTime) / percent) / 60000);
                            if (minutes <= 1) {
                                remainTime = "1 minute";
                            } else {
                                remainTime = minutes + " minutes";
                            }
                        }
                        progressInfo.setProgressMessage(stepLabel + " 3 of 4 (" + cachedPercent + "% cached): " + keepAlivePhaseText + ": " + percent + "%, remaining " + remainTime);
                        lastProgressMessage = actLongTime;
                    }
                }
            }

            if (forDomReferrerFile) {
                // iter and reEn are handed back on each call for the reader to reuse; only
                // references matching UsedByDOM count as edges.
                iter = reader.getReferrerIDsFromDomReferrerFile(iNr, reEn, iter, MemoryDumpReferenceKindFilter.UsedByDOM);
            } else {
                iter = reader.getReferrerIDs(iNr, reEn, iter, MemoryDumpReferenceKindFilter.UsedByDOM);
            }

            for (ReferenceEntry actRefEn : iter) {
                // Semi-dominator values are dfs numbers. A referrer the search never reached still
                // holds -1 and is its own forest root, so eval returns it and iNr's value drops to
                // -1.
                int k = eval(actRefEn.id);
                if (semiDominators[k] < semiDominators[iNr]) {
                    semiDominators[iNr] = semiDominators[k];
                }
            }
            // With -1, the object joins no bucket and is not linked, so its dominators entry keeps
            // the -1 from runDfs and the sweep below attaches it to gcRootId. Otherwise it is
            // pushed onto the list headed at its semi-dominator's object id and linked to its dfs
            // parent.
            if (semiDominators[iNr] != -1) {
                buckets[iNr] = buckets[dfsOrder[semiDominators[iNr]]];
                buckets[dfsOrder[semiDominators[iNr]]] = iNr;
                links[iNr] = dfsParents[iNr];
            }

            // Each object waiting in the parent's bucket gets a dominator: the parent when eval
            // finds no smaller semi-dominator on the object's forest path, otherwise the object
            // eval returned.
            for (int j = buckets[dfsParents[iNr]]; j != noSuccessorMarker; j = buckets[j]) {
                int k = eval(j);
                if (semiDominators[k] < semiDominators[j]) {
                    dominators[j] = k; // provisional dominator, resolved in the second pass below
                } else {
                    dominators[j] = dfsParents[iNr];
                }
            }

            // The parent's list has been consumed, so its head is reset to empty.
            buckets[dfsParents[iNr]] = noSuccessorMarker;
        }

        checkCanceled();

        // second pass: resolve the final immediate dominators in dfs order
        for (int i = 1; i <= dfsCounter; i++) {
            // In ascending dfs order, an object whose dominator differs from its semi-dominator's
            // object takes that provisional object's dominator, which this loop has already
            // resolved because it has a lower dfs number.
            int iNr = dfsOrder[i];
            if (iNr == -1) {
                continue;
            }
            // Objects whose semi-dominator or dominator is -1 are left for the sweep below.
            if (semiDominators[iNr] == -1) {
                continue;
            }
            if (dominators[iNr] != dfsOrder[semiDominators[iNr]]) {
                if (dominators[iNr] == -1) {
                    continue;
                }
                dominators[iNr] = dominators[dominators[iNr]];
            }

            if ((i & 0xffff) == 0) { // check for cancel every 65536 iterations
                if (progressInfo != null) {
                    progressInfo.isCanceled();
                }
            }
        }

        checkCanceled();

        //attach unreachable objects to the gc-root and collect unvisited objects
        IntStack nonReachableRootIdStack = new IntStack(1000, 1000, 2, 50000);
        // Entries still at -1 were visited but got no dominator; they are counted and attached to
        // gcRootId. Entries equal to 0 include every object the search never visited and the
        // unused id 0, and they are collected for the pass below.
        int nonReachableIds = 0;
        for (int i = 0; i < dominators.length; i++) {
            if (dominators[i] == -1) {
                nonReachableIds++; //statistics
                dominators[i] = gcRootId;
            }
            if ((dominators[i]) == 0) {
                nonReachableRootIdStack.push(i);
            }
            if ((i & 0xffff) == 0) { // check for cancel every 65536 iterations
                if (progressInfo != null) {
                    progressInfo.isCanceled();
                }
            }
        }
        // The sweep turned the root's own -1 into its own id, so the entry is reset to -1 to mark
        // the top of the tree.
        dominators[gcRootId] = -1;
        logger.fine("number of non-reachable objects: " + NumberFormat.getInstance().format(nonReachableIds));

        checkCanceled();

        int[] nonReachableToGcRootIds = nonReachableRootIdStack.asArray();
        // Each collected id becomes a child of nonReachableRootId, except that id itself, which
        // would otherwise become its own dominator.
        for (int i = 3; i < nonReachableToGcRootIds.length; i++) {
            if (nonReachableToGcRootIds[i] != nonReachableRootId) {
                dominators[nonReachableToGcRootIds[i]] = nonReachableRootId;
            }
            if ((i & 0xffff) == 0) { // check for cancel every 65536 iterations
                if (progressInfo != null) {
                    progressInfo.isCanceled();
                }
            }
        }

        checkCanceled();
    }

    /**
     * Queries the progress object's cancel state when a progress object is set.
     */
    private void checkCanceled() {
        if (progressInfo != null) {
            progressInfo.isCanceled();
        }
    }

    /**
     * Depth-first walk over referees, starting at gcRootId, whose children are the non-stack
     * roots; it returns false only when cancelled. childStack and dfsStack move in step: the top
     * of childStack is the object being expanded and the top of dfsStack is the iterator over its
     * remaining referees, so depth is limited by heap rather than the thread stack.
     */
    private boolean runDfs(int cachedPercent, boolean useDfsRefereeFile) throws IOException {
        Level logLevel = Level.FINE;
        if (runningAsOopAnalyzer) {
            logLevel = Level.INFO;
        }
        logger.log(logLevel, "Memory available at begin of dfs: " + NumberFormat.getInstance().format(ioFactory.getWriterInputParams(true).getUseableMemory()));
        Stack<Iterator<ReferenceEntry>> dfsStack = new Stack<Iterator<ReferenceEntry>>();
        IntStack childStack = new IntStack(10000, 10000, 4, 100000);

        // The virtual root is pushed first and gets dfs number 0, because dfsCounter starts at -1.
        childStack.push(gcRootId);
        Iterator<ReferenceEntry> dfsIterator = reader.getRootsAsReferenceEntry(MemoryDumpReferenceKindFilter.NonStackRoots).iterator();
        dfsStack.push(dfsIterator);
        if (progressInfo != null) {
            progressInfo.setProgressMessage(stepLabel + " 2 of 4: " + reachabilityPhaseText + "...");
            progressInfo.setProgress(2);
        }

        int kount = 0;
        long timeAtBegin = -1;
        long startTime = System.currentTimeMillis();
        long actLongTime = 0;
        boolean warnOnce = false;
        int counter = 0;

        Iterator<ReferenceEntry> dfsNext = null;

        while (!dfsStack.empty()) {
            counter++;

            int v = childStack.peek();
            dfsIterator = dfsStack.peek();

            if (progressInfo != null) {
                if ((counter % 65536) == 0) {
                    if (progressInfo.isCanceled()) {
                        return false;
                    }
                }
            }

            // An object is numbered the first time it reaches the top of the stack. Setting
            // dominators to -1 marks it as visited for computeDominators, and its label starts as
            // the object itself.
            if (semiDominators[v] == -1) {
                dfsCounter++;
                dominators[v] = -1;
                semiDominators[v] = dfsCounter;
                dfsOrder[dfsCounter] = v;
                labels[v] = v;
                links[v] = -1;
            }

            if (dfsIterator.hasNext()) {
                ReferenceEntry dfsEntry1 = dfsIterator.next();
                int w = dfsEntry1.id;
                // Referees that already have a number are skipped, so each object is entered once
                // and its first discoverer becomes its dfs parent. A newly pushed object is
                // numbered on the very next iteration, before any other referee can find it
                // unnumbered.
                if (semiDominators[w] == -1) {
                    dfsParents[w] = v;

                    // Each pushed iterator gets its own entry object, unlike the single reused
                    // entry in computeDominators, because iterators for every object on the
                    // current path stay alive on dfsStack at once.
                    if (useDfsRefereeFile) {
                        dfsNext = reader.getRefereeIDsFromDfsRefereeFile(w,
                                new ReferenceEntry(), null, MemoryDumpReferenceKindFilter.UsedByDFS).iterator();
                    } else {
                        dfsNext = reader.getRefereesIDs(w,
                                new ReferenceEntry(), null, MemoryDumpReferenceKindFilter.UsedByDFS).iterator();
                    }
                    childStack.push(w);
                    dfsStack.push(dfsNext);

                    if (!warnOnce) {
                        // Warns once when the path depth passes one million, with each level
                        // holding an iterator.
                        if (dfsStack.size() > 1000000) {
                            warnOnce = true;
                            logger.warning("Referee-Stack exceeded size of 1.000.000");
                            logger.warning("  This memory snapshot has an unusual deep reference-hierachy. In case there are memory problems with this snapshot (e.g. OOM) increase the size size of the heap, e.g. 2x higher.");
                        }
                    }
                }
            } else {
                // No referees remain, so the object is finished; kount counts finished objects for
                // the progress ratio.
                childStack.pop();
                dfsStack.pop();
                kount++;
                if (progressInfo != null) {
                    if (progressInfo.isCanceled()) {
                        return false;
                    }
                    if ((kount % progressCheckInterval) == 0) {
                        actLongTime = System.currentTimeMillis();
                        if ((actLongTime - timeAtBegin) > 1000) {
                            timeAtBegin = actLongTime;
                            // timeAtBegin starting at -1 lets the first check pass; after that,
                            // updates come at most once a second. Example: kount 500,000 of
                            // 1,000,000 with scale 100 and offset 0 gives percent 50 and prog 25,
                            // the DFS covering the first half.
                            double ratio = (double) kount / (double) (objectRecordCount);
                            int percent = (int) (ratio * 100.0);
                            int prog = (int) ((progressScale - progressOffset) * (ratio / 2));
                            int remaining = 100 - prog;
                            String seconds = "? minutes";
                            if (prog > 0) {
                                // Minutes left, despite the variable name: remaining points times
                                // elapsed milliseconds per percent. Example: 75 * (60,000 / 50) /
                                // 60,000 = 1, shown as "1 minute".
                                int secondsInt = (int) (remaining * ((actLongTime - startTime) / (int) (ratio * 100.0)) / 60000);
                                if (secondsInt <= 1) {
                                    seconds = "1 minute";
                                } else {
                                    seconds = secondsInt + " minutes";
                                }
                            }
                            progressInfo.setProgressMessage(stepLabel + " 2 of 4" + "(" + cachedPercent + "% cached): " + reachabilityPhaseText + ": " + percent + "%, remaining " + seconds);
                            progressInfo.setProgress(prog);
                            currentProgress = prog;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Iterative path compression on the link-eval forest, using workStack instead of recursion.
     * Example: for links a to b to c to root r, a and b are pushed; b then takes c's label if it
     * has the smaller semi-dominator and links to r, and a then compares with b's updated label
     * and also links to r.
     */
    private void compress(int nodeId) {
        workStack.clear(false);

        int node = nodeId;

        while (!workStack.isEmpty() || links[links[node]] != -1) {
            while (links[links[node]] != -1) {
                workStack.push(node);
                node = links[node];
            }

            int v = workStack.pop();
            if (semiDominators[labels[links[v]]] < semiDominators[labels[v]]) {
                labels[v] = labels[links[v]];
            }
            links[v] = links[links[v]];
        }
    }


    /**
     * Returns v itself when it is a forest root, which includes objects never linked; otherwise it
     * compresses v's path and returns the label with the smallest semi-dominator found on it.
     */
    private int eval(int v) {
        if (links[v] == -1) {
            return v;
        }
        compress(v);
        return labels[v];
    }


    /**
     * Returns the field arrays themselves, in the order dominators, dfsParents, links, dfsOrder,
     * labels, semiDominators, buckets; after calcDominators returns a result, all but the first
     * are null.
     */
    public int[][] getArrays() {
        int[][] ret = new int[7][];
        ret[0] = dominators;
        ret[1] = dfsParents;
        ret[2] = links;
        ret[3] = dfsOrder;
        ret[4] = labels;
        ret[5] = semiDominators;
        ret[6] = buckets;
        return ret;
    }

}

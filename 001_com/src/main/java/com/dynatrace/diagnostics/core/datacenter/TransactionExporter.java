/*
 * Exports the business transactions of PurePaths to rotating text files. offer filters each
 * transaction of a path, turns the ones kept into a PathTransaction and puts it on a bounded
 * queue. A daemon thread, started on the first offer of a path with business transactions, drains
 * the queue in batches and writes each entry as one line through a logger whose only handler is
 * the export file. Settings come from system properties read once at class load, and the exporter
 * is a lazily created singleton.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.StringListTokenizer;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.modern.PathIdStringParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

@Deprecated
public final class TransactionExporter {

    private static final Logger LOG = Logger.getLogger(TransactionExporter.class.getName());

    /**
     * One queued export line: the path id string, the PurePath start time, the transaction name
     * with its splittings, and the measurement list.
     */
    private static final class PathTransaction {
        final String pathId;
        final long startTime;
        final String transactionNames;
        final String measurements;

        public PathTransaction(final String pathId, final long startTime, final String transactionNames, final String measurements) {
            this.pathId = pathId;
            this.startTime = startTime;
            this.transactionNames = transactionNames;
            this.measurements = measurements;
        }

        @Override
        public String toString() {
            // Each field is wrapped in DELIMITER and the fields are joined by SEPARATOR. With the
            // defaults, id p1, time 1000, name Checkout [EU] and measurements m=2.0 give
            // "p1";"1000";"Checkout [EU]";"m=2.0". The capacity is only a sizing hint, and the
            // builder grows if needed.
            final StringBuilder sb = new StringBuilder(pathId.length() + transactionNames.length() + measurements.length() + 20);
            sb.append(DELIMITER).append(pathId).append(DELIMITER).append(SEPARATOR);
            sb.append(DELIMITER).append(startTime).append(DELIMITER).append(SEPARATOR);
            sb.append(DELIMITER).append(transactionNames).append(DELIMITER).append(SEPARATOR);
            sb.append(DELIMITER).append(measurements).append(DELIMITER);
            return sb.toString();
        }
    }

    /**
     * This setting and all the settings below are read once when the class loads, so changing the
     * properties afterwards has no effect in a running JVM.
     */
    private static final boolean DEBUG = Boolean.parseBoolean(System.getProperty(
            "com.dynatrace.diagnostics.server.realtime.exportPathTransactions.debug", "false"));

    private static final String EMPTY = "";
    private static final String DIRECTORY = System.getProperty(
            "com.dynatrace.diagnostics.server.realtime.exportPathTransactions.directory", ".");
    private static final String DELIMITER = System.getProperty(
            "com.dynatrace.diagnostics.server.realtime.exportPathTransactions.delimiter", "\"");
    private static final String SEPARATOR = System.getProperty(
            "com.dynatrace.diagnostics.server.realtime.exportPathTransactions.separator", ";");

    /**
     * The property is in megabytes: the default 100 gives 100 * 1024 * 1024 = 104857600 bytes,
     * which FileHandler uses as the per-file limit before rotating.
     */
    private static final int MAX_FILE_SIZE = 1024 * 1024 * Integer.parseInt(System.getProperty(
            "com.dynatrace.diagnostics.server.realtime.exportPathTransactions.fileSizeMb", "100"));
    private static final int MAX_FILES = Integer.parseInt(System.getProperty(
            "com.dynatrace.diagnostics.server.realtime.exportPathTransactions.maxFiles", "10"));
    /**
     * When true (the default), only transactions with at least one splitting are exported.
     */
    private static final boolean SPLITTINGS_ONLY = Boolean.parseBoolean(System.getProperty(
            "com.dynatrace.diagnostics.server.realtime.splittingsOnly", "true"));
    private static final int QUEUE_SIZE = Integer.parseInt(System.getProperty(
            "com.dynatrace.diagnostics.server.realtime.exportPathTransactions.queueSize", "100000"));
    private static final String WHITE_LIST_PROPERTY = System.getProperty(
            "com.dynatrace.diagnostics.server.realtime.exportPathTransactions.whiteList", EMPTY);

    /**
     * Transaction names allowed for export. The set is filled once in the static block and only
     * read afterwards.
     */
    private static final Set<String> whiteList = new HashSet<String>();
    private static boolean whiteListEnabled;
    private static volatile TransactionExporter instance = null;

    static {
        // The whitelist property is split into tokens that fill the set. If no tokens result,
        // whiteListEnabled stays false and the whitelist filters no name.
        StringListTokenizer tokenizer = new StringListTokenizer("\";,\n");
        whiteList.addAll(tokenizer.tokenize(WHITE_LIST_PROPERTY));
        whiteListEnabled = whiteList.size() > 0;
    }

    /**
     * Bounded at QUEUE_SIZE, so offer drops transactions once that many entries are waiting for
     * the exporter thread.
     */
    private final LinkedBlockingQueue<PathTransaction> queue;
    /**
     * Created on first use inside the synchronized offer, so at most one exporter thread runs per
     * instance.
     */
    private TransactionExporterThread exporterThread = null;

    private Logger exportLogger;

    /**
     * Writes only the message text plus the platform line separator, so each export line carries
     * no timestamp or level.
     */
    private static final class NoFormatter extends Formatter {
        private static final String LINE_SEPARATOR = System.getProperty("line.separator");

        @Override
        public String format(final LogRecord record) {
            return record == null ? "" : record.getMessage() + LINE_SEPARATOR;
        }
    }

    private TransactionExporter() {
        try {
            // The anonymous logger is not registered by name. Parent handlers are switched off
            // first, so entries reach only the export file, and none if it cannot be opened.
            exportLogger = Logger.getAnonymousLogger();
            exportLogger.setUseParentHandlers(false);
            final File folder = new File(DIRECTORY);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // In a FileHandler pattern, %u is replaced by a number that keeps the name unique and
            // %g by the rotation generation, giving names such as pathtransaction.0.0.export
            // inside DIRECTORY.
            final File logFile = new File(folder, "pathtransaction.%u.%g.export");
            // With append set, an existing file is continued rather than overwritten, and the
            // handler rotates through MAX_FILES generations of up to MAX_FILE_SIZE bytes each.
            final FileHandler fh = new FileHandler(logFile.getAbsolutePath(), MAX_FILE_SIZE, MAX_FILES, true);
            fh.setFormatter(new NoFormatter());

            for (final Handler handler : exportLogger.getHandlers()) {
                exportLogger.removeHandler(handler);
            }
            exportLogger.addHandler(fh);

        } catch (Exception ex)	{
            LOG.warning(ExceptionHelper.getMessage(ex));
        }

        LOG.info("initializing path transaction exporter");
        LOG.info("queue size: " + QUEUE_SIZE);
        LOG.info("splittings only: " + SPLITTINGS_ONLY);
        LOG.info("transactions white list: " + Arrays.toString(whiteList.toArray()));
        LOG.info("export dir: " + new File(DIRECTORY).getAbsolutePath());
        LOG.info("file size [mb]: " + (MAX_FILE_SIZE/1024/1024));
        LOG.info("# of files: " + MAX_FILES);
        LOG.info("delimiter: " + DELIMITER);
        LOG.info("separator: " + SEPARATOR);

        // The queue is created after the try block, so it exists even when opening the export file
        // fails.
        queue = new LinkedBlockingQueue<PathTransaction>(QUEUE_SIZE);
    }

    /**
     * Synchronized so only one instance is built. The first call runs the constructor, which
     * creates the export directory and opens the file.
     */
    public static synchronized TransactionExporter getInstance() {
        if (instance == null) {
            instance = new TransactionExporter();
        }
        return instance;
    }

    /**
     * Returns true only when at least one transaction of the path was queued. A null path, or a
     * path without business transactions, returns false before the thread is started.
     */
    public synchronized boolean offer(final ProcessibleRootExecPath expath, final SessionReference sessionReference) {
        if (expath == null || !expath.hasBusinessTransactions()) {
            return false;
        }

        if (exporterThread == null) {
            exporterThread = new TransactionExporterThread();
            exporterThread.setDaemon(true);
            exporterThread.start();
        }

        boolean addedSomething = false;
        String sessionId = null;
        if (sessionReference != null) {
            sessionId = sessionReference.getUniqueSessionId();
        }

        // The id is computed once per path and shared by all of its transactions; a null session
        // reference passes a null session id to the parser.
        final String pathId = PathIdStringParser.buildPathIdString(sessionId, expath.getAgentId(), expath.getTagId());
        final List<BusinessTransactionData> businessTransactions = expath.getBusinessTransactionsDirect();
        final int size = businessTransactions.size();
        for (int i = 0; i < size; i++) {
            final BusinessTransactionData businessTransaction = businessTransactions.get(i);
            if (businessTransaction == null) {
                continue;
            }

            final String transactionName = businessTransaction.getName();
            if (transactionName == null) {
                continue;
            }

            if (SPLITTINGS_ONLY) {
                final String[] splittings = businessTransaction.getSplittings();
                if (splittings == null || splittings.length == 0) {
                    continue;
                }
            }

            // The whitelist is matched against getName, while the exported name is built from the
            // transaction config key id and the splittings.
            if (whiteListEnabled && !whiteList.contains(transactionName)) {
                continue;
            }


            final PathTransaction pathTransaction = new PathTransaction(pathId, expath.getPurePathStartTime(),
                    buildTransactionName(businessTransaction), buildMeasurementsString(businessTransaction));

            // The queue's offer does not block: if the queue is full, this transaction is dropped
            // and the loop moves on to the next one.
            if (queue.offer(pathTransaction)) {
                addedSomething = true;
            }
        }
        return addedSomething;
    }

    /**
     * Only sets the stop flag. The exporter thread ends at its next loop check, which comes after
     * the current poll times out or after the current batch and sleep.
     */
    @Override
    protected void finalize() throws Throwable {
        if (exporterThread != null) {
            exporterThread.stopped = true;
        }
        super.finalize();
    }

    /**
     * Example: key id Checkout with splittings EU and mobile gives Checkout [EU, mobile]; without
     * splittings the result is just the key id.
     */
    private String buildTransactionName(final BusinessTransactionData businessTransaction) {
        final StringBuilder sb = new StringBuilder(128);
        sb.append(businessTransaction.getTransactionConfigInstance().getKeyId());
        if (businessTransaction.getSplittings() != null && businessTransaction.getSplittings().length > 0) {
            sb.append(" ").append(Arrays.toString(businessTransaction.getSplittings()));
        }
        return sb.toString();
    }

    /**
     * Joins entries as keyId=value separated by commas, in the map's iteration order, e.g.
     * Revenue=12.5,Count=3.0. A null or empty map gives the EMPTY constant.
     */
    private String buildMeasurementsString(final BusinessTransactionData businessTransaction) {
        final Map<MeasureReferenceInterface, Double> measurements = businessTransaction.getMeasurements();
        if (measurements == null || measurements.isEmpty()) {
            return EMPTY.intern();
        }
        final StringBuilder sb = new StringBuilder(1024);
        String separator = EMPTY;
        for (final Map.Entry<MeasureReferenceInterface, Double> measureValue : measurements.entrySet()) {
            sb.append(separator);
            separator = ",";
            sb.append(measureValue.getKey().getKeyId());
            sb.append("=");
            sb.append(measureValue.getValue());
        }
        return sb.toString();
    }

    private final class TransactionExporterThread extends Thread {

        private static final int POLL_TIMEOUT_MS = 1000;

        private volatile boolean stopped = false;
        /**
         * Reused across iterations and cleared at the start of each one; the initial capacity is a
         * tenth of the queue size, 10000 by default.
         */
        final List<PathTransaction> batch = new ArrayList<PathTransaction>(QUEUE_SIZE/10 );

        public TransactionExporterThread() {
            super("TransactionExporterThread");
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    batch.clear();
                    // Waits up to one second for a first entry, so the stopped flag is rechecked
                    // regularly even when no transactions arrive.
                    final PathTransaction peek = queue.poll(POLL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    if (peek == null) {
                        continue;
                    }
                    batch.add(peek);
                    // Moves every entry queued at this moment into the batch without waiting, so
                    // one write pass handles a whole burst.
                    queue.drainTo(batch);

                    final int size = batch.size();
                    for (int i = 0; i < size; i++) {
                        exportTransaction(batch.get(i));
                    }

                    // After each batch the thread pauses one second, so it writes at most one
                    // batch per second while the queue fills in the meantime.
                    Thread.sleep(POLL_TIMEOUT_MS);

                } catch (InterruptedException ex) {
                    // An interrupt during poll or sleep ends the loop. Any other exception is
                    // logged, and the loop continues with a fresh batch.
                    stopped = true;
                } catch (Exception ex) {
                    if (LOG.isLoggable(Level.WARNING)) {
                        LOG.log(Level.WARNING, "error running bulked processing", ex);
                    }
                }
            }
        }

        /**
         * With DEBUG set, each line is also written to the class logger together with the number
         * of entries still queued.
         */
        private void exportTransaction(final PathTransaction pt) {
            final String s = pt.toString();
            if (exportLogger != null) {
                exportLogger.info(s);
            }
            if (DEBUG) {
                LOG.info("queue size: " + queue.size() + " -> " + s);
            }
        }
    }

}

package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.analytics.debugbaselines.UMITimeSeriesInstance;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions.BusinessTransactionDataPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions.TransactionConfigPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExtendedPathMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MeasureOffsetPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MeasurePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MetricGroupPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MetricPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.TimeSeriesIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.TimeSeriesRecordPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.uem.VisitPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.storage.DummyStoredSessionManager;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesIndexEntry;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The session file updater handles modifications to an existing session.
 * <p/>
 * The session file updater writes modified session data either directly in the original session directory
 * or in a session update workspace (sessionupdates directory). When the modifications are finished and the
 * contents are kept in a session update workspace, the session files can be activated or deleted.
 * For activation the original session files are renamed to backup files and the session update artifacts are
 * moved to the original session directory. For deleting modifications the session is left untouched.
 */
public class SessionFileUpdater {

    // lock file to mark an ongoing session update
    public static final String SESSIONUPDATE_LOCK_FILE = "sessionupdate.lck";
    private static final String BACKUP_SUFFIX = ".backup";
    public static final String UPDATE_TARGET_DIR_NAME = "sessionupdates";
    private static final Logger LOG = Logger.getLogger(SessionFileUpdater.class.getName());
    private PurePathSessionReaderInterface reader;
    private PurePathSessionInfo sessionInfo;
    private boolean businessTransactionUpdateStarted = false;
    private SessionFileUpdaterFileWriter fileWriter;
    // lazy initialization of file writers
    private boolean initialized = false;
    // set when a step of the session update failed
    private boolean updateFailed = false;
    // list of all original session files
    private List<File> originalFiles;
    // list of all updated session files, one for each original file. Files that are recreated
    // start as empty files, all others start as a copy of the original file.
    private List<File> updatedFiles;
    // directory of the original session
    private File sessionDirectory;
    // if false, the session files are modified directly instead of in a temporary directory
    private boolean useUpdateDirectory;
    // directory where modifications are done
    private File targetDirectory;
    // update has been applied sucessfully
    private boolean updateApplied;
    // update has been finished
    private boolean updateFinished;
    private boolean updateCanceled;

    /**
     * Constructor for the session updater
     * Depending on the <tt>useUpdateDirectory</tt> modifications are written directly into the
     * session directory or into a sub directory.
     *
     * @param reader             reader for the session
     * @param info               session information of the session to update
     * @param useUpdateDirectory if false the update is done directly on the session files, otherwise the use update directory
     */
    public SessionFileUpdater(PurePathSessionReaderInterface reader, PurePathSessionInfo info,
                              boolean useUpdateDirectory) {
        this.useUpdateDirectory = useUpdateDirectory;
        this.reader = reader;
        // The updater keeps its own clone. setSize and setBusinessTransactionDataAvailable act on
        // it, and close() replaces it with the result of endSession().
        this.sessionInfo = info.clone();
        sessionDirectory = info.getDirectory();
        if (useUpdateDirectory) {
            targetDirectory = new File(sessionDirectory, UPDATE_TARGET_DIR_NAME);
            // create directory
            targetDirectory.mkdirs();
        } else {
            // In direct mode the writer works on the session files themselves, no lock is taken,
            // and activateUpdate and deleteUpdateFiles return early.
            targetDirectory = sessionDirectory;
        }
    }

    /**
     * Checks if a file in the session has to be considered during a session update to protect against data
     * corruption.
     *
     * @param sessionFile file to check
     * @return true if the session files has to checked for updates, otherwise false
     */
    private boolean isSessionFileToUpdate(File sessionFile) {
        String fileName = sessionFile.getName();
        // Uses contains, not equals, so any file whose name includes one of these names is
        // selected. "session.dtsf" is matched as a literal name.
        return (fileName.contains(SessionFileEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(StringPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(TimeSeriesRecordPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(TimeSeriesIndexPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(BusinessTransactionDataPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(TransactionConfigPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(MeasurePoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(MetricPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(MetricGroupPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(MeasureOffsetPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains("session.dtsf") ||
                fileName.contains(ExtendedPathMetaIndexPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(VisitPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(VisitMetaIndexPoolEntryFactory.getInstance().defaultFileName()));
    }

    /**
     * Session files that are recreated empty for the update instead of being copied
     * from the original session.
     *
     * @param sessionFile file to check
     */
    private boolean isRecreatedEmptyFile(File sessionFile) {
        String fileName = sessionFile.getName();
        // A subset of the files selected by isSessionFileToUpdate. These start empty, and every
        // other selected file starts as a copy.
        return (fileName.contains(TimeSeriesRecordPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(BusinessTransactionDataPoolEntryFactory.getInstance().defaultFileName()) ||
                fileName.contains(TransactionConfigPoolEntryFactory.getInstance().defaultFileName()));
    }

    /**
     * Init writers
     *
     * @throws IOException if the session update lock cannot be created or the target files cannot be prepared
     */
    private void initialize() throws IOException {
        // Every write method calls this first, and only the first call does any work. close()
        // resets the flag, so a write after close runs this again. In update-directory mode the
        // lock from the first run then still exists, and createNewFile fails.
        if (!initialized) {

            if (useUpdateDirectory) {
                // lock the directory from modifications that can destroy the session
                File sessionUpdateLock = new File(sessionDirectory, SESSIONUPDATE_LOCK_FILE);
                // createNewFile returns false when the lock already exists, from another update or
                // from an interrupted one. In that case initialized stays false, so the next call
                // tries again.
                if (!sessionUpdateLock.createNewFile()) {
                    updateFailed = false;
                    throw new IOException("Unable to create session update lock");
                }
            }
            // This is set before the target files are prepared, so a failure below is not retried
            // by a later call. Each caller's catch marks the update as failed.
            initialized = true;
            updateFailed = false;

            // The empty or copied target files are created before the writer is opened on
            // targetDirectory.
            prepareTargetFiles();
            // For example, an application config named "app" gives "app.profile.xml".
            String dtprofFileName = reader.getApplicationConfig().getName() + ".profile.xml";
            fileWriter = new SessionFileUpdaterFileWriter(targetDirectory, dtprofFileName,
                    new ApiStringMap(), sessionInfo, new DummyStoredSessionManager());
            fileWriter.registerProcessingSession();
        }
    }

    /**
     * Delete the update files created for the session and remove the remaining
     * update artifacts.
     */
    public void deleteUpdateFiles() {
        // close() must have been called first, since it is what sets updateFinished.
        if (!updateFinished) {
            throw new IllegalStateException("Unable to apply session updates on a session where the updates have not been finished");
        }

        if (!useUpdateDirectory) {
            return;
        }

        // delete the reanalyzed files
        for (File reanalyzedFile : updatedFiles) {
            if (reanalyzedFile.exists()) {
                if (!isUpdateSuccessfullyApplied() && LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, "Deleting updated file without applying it: " + reanalyzedFile.getName());
                }
                if (!reanalyzedFile.delete()) {
                    LOG.warning("Unable to delete file " + reanalyzedFile.getName());
                }
            }
        }
        // clear list to avoid further actions
        updatedFiles.clear();

        // clean up remaining artifacts
        cleanUpUpdateArtifacts();
    }

    /**
     * Updates on the session are successful
     *
     * @return true when update was successful, false otherwise
     */
    public boolean isUpdateSuccessful() {
        // A canceled update counts as unsuccessful even when no step failed.
        return !updateFailed && !updateCanceled;
    }

    /**
     * Check if updates on the session were activated
     *
     * @return true activation was successful
     */
    public boolean isUpdateSuccessfullyApplied() {
        return updateApplied;
    }

    /**
     * Applies the re-analysis result by renaming all source files (Dtsf files)
     *
     * @return true if activation succeed
     */
    public boolean activateUpdate() {

        // Only checked when assertions are enabled. Without -ea, activation goes ahead even after
        // a failed or canceled update.
        assert isUpdateSuccessful() : "we should only apply the reanalyzed files when the update was successful";

        if (!updateFinished) {
            throw new IllegalStateException("Unable to apply session updates on a session where the updates have not been finished");
        }
        // The changes are already in place, so this reports true. updateApplied stays false in
        // this mode.
        if (!useUpdateDirectory) {
            return true;
        }


        boolean applied = true;
        // backup files are only used during session file rename.
        List<File> originalBackupFiles = new ArrayList<File>();

        if (LOG.isLoggable(Level.INFO)) {
            LOG.log(Level.INFO, "Applying re-analysis result to session " + sessionInfo.getName());
        }

        try {

            // 1. Move all original files to backup
            for (int i = 0; i < updatedFiles.size(); i++) {
                File originalFile = originalFiles.get(i);
                File backupedFile = new File(originalFile.getAbsolutePath() + BACKUP_SUFFIX);
                // Stops at the first rename that fails. Only files that were actually renamed are
                // in originalBackupFiles, so the finally block restores exactly those.
                if (originalFile.renameTo(backupedFile)) {
                    originalBackupFiles.add(backupedFile);
                } else {
                    if (LOG.isLoggable(Level.WARNING)) {
                        LOG.warning("Unable to remove original file " + originalFile.getAbsolutePath() + ". Maybe there is still an open reader. Applying re-analysis is canceled");
                    }
                    applied = false;
                    break;
                }
            }

            // 2. Move all reanalyzed files to the final session
            if (applied) {
                for (int i = 0; i < updatedFiles.size(); i++) {
                    File reanalyzedFile = updatedFiles.get(i);
                    File originalFile = originalFiles.get(i);
                    if (!reanalyzedFile.renameTo(originalFile)) {
                        if (LOG.isLoggable(Level.WARNING)) {
                            LOG.warning("Unable to apply re-analyzed file " + reanalyzedFile.getName() + " to " + originalFile.getName());
                        }
                        applied = false;
                        break;
                    }
                }
                if (applied) {
                    // 3. Applying files from sinkdir to session dir.
                    File targetDir = targetDirectory;
                    // remaining .dtsf files created in the sinkdir have to be moved to the session dir
                    for (File sinkFile : targetDir.listFiles()) {
                        if (sinkFile.getName().endsWith(".dtsf")) {
                            // files already present in the session directory must not be replaced
                            String fileName = sinkFile.getName();
                            File sessionFile = new File(sessionDirectory, fileName);
                            // A file with the same name stays in the target directory and is
                            // removed along with that directory by deleteUpdateFiles.
                            if (!sessionFile.exists()) {
                                if (!sinkFile.renameTo(sessionFile)) {
                                    if (LOG.isLoggable(Level.WARNING)) {
                                        LOG.warning("Unable to apply re-analyzed file " + sinkFile.getName() + " to " + sessionFile.getName());
                                    }
                                    applied = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Set only when all three steps succeeded.
                if (applied) {
                    updateApplied = true;
                }
            }
        } finally {
            // restore the backups if activation failed, otherwise drop them
            for (File backupFile : originalBackupFiles) {
                // Strips the suffix from the end of the path. For example, "/s/a.dtsf.backup"
                // becomes "/s/a.dtsf". The result of renameTo is not checked.
                if (!applied) {
                    String backUpFilePath = backupFile.getAbsolutePath();
                    int position = backUpFilePath.lastIndexOf(BACKUP_SUFFIX);
                    assert position > 0;
                    String originalFilePath = backUpFilePath.substring(0, position);
                    File originalFile = new File(originalFilePath);
                    backupFile.renameTo(originalFile);
                } else {
                    backupFile.delete();
                }
            }
            // always delete the update files. In case of failed activation update files are invalid
            deleteUpdateFiles();
            // important: recompute new session size for the session
            sessionInfo.setSize(FileTools.calculateDirectorySize(sessionDirectory));
        }

        return applied;
    }

    /**
     * Removes the session update lock and the update directory.
     */
    private void cleanUpUpdateArtifacts() {
        if (useUpdateDirectory) {
            // 1. Delete the update lock
            File sessionUploadLock = new File(sessionDirectory, SESSIONUPDATE_LOCK_FILE);
            // If the lock cannot be deleted now, for example because it is still open, it is
            // removed when the JVM exits.
            if (!sessionUploadLock.delete()) {
                sessionUploadLock.deleteOnExit();
            }
            // 2. Cleanup update directory
            FileTools.deleteDirectory(targetDirectory);
        }
    }

    /**
     * Checks if any the target folder for update artifacts or a backup preserving a previous
     * session update can be found.
     *
     * @return true if backup files or session updates are found.
     */
    public static boolean isBackupOrIntermediateResultFound(File directory) {
        // The directory must exist. listFiles returns null for a path that is not a directory.
        for (File f : directory.listFiles()) {
            // Any file ending in ".backup" counts, not only session files.
            if (f.isFile() && f.exists() && f.getName().endsWith(BACKUP_SUFFIX)) {
                return true;
            }
            if (f.isDirectory() && f.getName().equals(UPDATE_TARGET_DIR_NAME)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Function to restore the original session after crash of a reanalysis
     *
     * @param restoreDir the directory of the session to be restored
     * @throws IOException
     */
    public static void restoreOriginalSession(File restoreDir) throws IOException {
        if (LOG.isLoggable(Level.INFO)) {
            LOG.info("Restoring backups");
        }
        for (File f : restoreDir.listFiles()) {
            if (f.isFile() && f.exists()) {
                String fileName = f.getName();
                if (fileName.endsWith(BACKUP_SUFFIX)) {
                    // For example, "x.dtsf.backup" is restored as "x.dtsf".
                    fileName = fileName.substring(0, fileName.length() - BACKUP_SUFFIX.length()); //cut ".backup"
                    File restoredFile = new File(restoreDir, fileName);
                    if (f.renameTo(restoredFile) && LOG.isLoggable(Level.INFO)) {
                        LOG.info("Restore " + restoredFile.getAbsolutePath());
                    }
                }
            }
            // update directory
            if (f.isDirectory() && f.getName().equals(UPDATE_TARGET_DIR_NAME)) {
                FileTools.deleteDirectory(f);
            }
        }
    }

    private void prepareTargetFiles() throws IOException {

        // The file lists exist only in update-directory mode. In direct mode they stay null, and
        // activateUpdate and deleteUpdateFiles return before using them.
        if (!useUpdateDirectory) {
            return;
        }

        originalFiles = new ArrayList<File>();
        updatedFiles = new ArrayList<File>();

        // create all target files; they are moved to the session directory on activation

        for (File f : sessionDirectory.listFiles()) {
            if (f.isFile() && f.exists()) {

                // Filter files: Only consider indexfiles, datafiles and session info file
                if (!isSessionFileToUpdate(f)) {
                    continue;
                }

                // Consider datafile and session properties file
                File originalFile = f;
                // The updated file keeps the original's name inside the target directory. Adding
                // to both lists together keeps the index pairing used by activateUpdate.
                File updatedFile = new File(targetDirectory, f.getName());
                originalFiles.add(originalFile);
                updatedFiles.add(updatedFile);

                if (isRecreatedEmptyFile(f)) {
                    // create an empty session file.
                    updatedFile.createNewFile();
                } else {
                    // copy the original file  to the updated file
                    FileTools.copy(originalFile, updatedFile);
                }

                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, "Prepared target file " + updatedFile.getName() + " for modifications");
                }
            }
        }
    }

    /**
     * Updates time series data
     *
     * @param assignedStatisticalRecordSequence
     *         sequence of records to be appended to the time series data
     * @return number of updated time series records
     */
    public int updateTimeSeriesData(Iterable<AssignedStatisticalRecord> assignedStatisticalRecordSequence) {

        int count = 0;
        try {
            initialize();

            // creation of the time series index can be disabled by a debug flag
            boolean isTimeSeriesIndexEnabled = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.filestore.useTimeSeriesIndex", true).getValue();
            UniqueMeasureIdentifierInterface umi = null;
            int startOffset = -1;
            int group = 0;
            // older file formats get no time series index
            if (fileWriter.getMetaData().getFileFormatVersion().isVersionLess(Version.version_6_5_0_GA)) {
                isTimeSeriesIndexEnabled = false;
            }

            for (AssignedStatisticalRecord statRecord : assignedStatisticalRecordSequence) {
                // store the current offset before adding time series
                int currentOffset = fileWriter.emitAssignedTimeSeriesRecord(statRecord);
                count++;

                if (!isTimeSeriesIndexEnabled) {
                    continue;
                }

                // Consecutive records with the same measure form one run, and each run gets one
                // index entry (measure, start offset, record count). For example, records A, A, B
                // written at offsets 10, 20, 30 give (A, 10, 2) and then (B, 30, 1). A measure
                // that shows up in two separate runs gets two entries.
                UniqueMeasureIdentifierInterface localUmi = statRecord.getUniqueMeasureIdentifier();
                if (!localUmi.equals(umi)) {
                    // startOffset is -1 until the first record, so the first change of measure
                    // emits nothing. A run that started at offset 0 is not emitted here either.
                    if (startOffset > 0) {
                        fileWriter.emitTimeSeriesIndexEntry(new TimeSeriesIndexEntry(umi, startOffset, group));
                    }
                    group = 0;
                    umi = localUmi;
                    //reset start offset to current time series offset
                    startOffset = currentOffset;
                }
                group++;
            }
            // Flushes the last run, which no later change of measure would close. Unlike the check
            // inside the loop, this one does not look at startOffset.
            if(isTimeSeriesIndexEnabled && group > 0) {
                fileWriter.emitTimeSeriesIndexEntry(new TimeSeriesIndexEntry(umi, startOffset, group));
            }

        } catch (Exception e) {
            updateFailed = true;
            if (LOG.isLoggable(Level.SEVERE)) {
                LOG.log(Level.SEVERE, "Error updating time series", e);
            }
        }
        return count;
    }

    /**
     * Call close to flush and close writer
     * <p/>
     * Method needs to be called to ensure consistent data on disk.
     *
     * @param canceled true if the session update has been canceled
     */
    public void close(boolean canceled) {
        // Requires at least one prior write or start call, because those are what initialize the
        // writer.
        if (!initialized) {
            throw new IllegalStateException("Session updater has not been initialized");
        }
        try {
            try {
                sessionInfo = fileWriter.endSession();
            } finally {
                fileWriter.close();
            }
        } catch (Exception e) {
            updateFailed = true;
            if (LOG.isLoggable(Level.SEVERE)) {
                LOG.log(Level.SEVERE, "Error closing session updater", e);
            }
        } finally {
            // Marked finished even after an error, so that activateUpdate or deleteUpdateFiles can
            // still run.
            updateFinished = true;
            initialized = false;
            // marks the session updater as canceled.
            updateCanceled = canceled;
            try {
                // The reader must be closed before activation can rename the original files. If
                // closing fails, isUpdateSuccessful() returns false.
                reader.close();
            } catch (IOException e) {
                updateFailed = true;
                LOG.log(Level.WARNING, "Unable to close reader for session " + sessionInfo.getSessionReference() + ". Reanalyzed files cannot be activated.", e);
            }
        }
    }

    public PurePathSessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /**
     * Method has to be invoked to start the update of business transaction data
     * Only one update can be opened at the same time.
     * Subsequent update methods of business transaction will fail if no update is open
     * The update has to be finished with {@link #finishBusinessTransactionUpdate()}.
     *
     * @throws IllegalStateException if the update is already started
     */
    public void startBusinessTransactionDataUpdate() {
        if (businessTransactionUpdateStarted) {
            throw new IllegalStateException("Unable to start update of business transaction. Update already in progress");
        }
        try {
            initialize();
            // Stays false until finishBusinessTransactionUpdate succeeds. If that never happens or
            // fails, the session info reports no business transaction data.
            sessionInfo.setBusinessTransactionDataAvailable(false);
            // Never reset, so a second start throws even after a finish.
            businessTransactionUpdateStarted = true;
        } catch (Exception e) {
            updateFailed = true;
            if (LOG.isLoggable(Level.SEVERE)) {
                LOG.log(Level.SEVERE, "Error starting business transaction data update", e);
            }
        }
    }

    /**
     * Update the business transaction information for a visit
     *
     * @param visitExtensionInfo root path of the visit
     * @param updatedBusinessData calculated business transaction data
     * @throws IllegalStateException if the update has not been started
     */
    public void updateBusinessTransactionData(RootExecPathInfo visitExtensionInfo, List<BusinessTransactionData> updatedBusinessData) {
        if (!businessTransactionUpdateStarted) {
            throw new IllegalStateException("Unable to update business transactions. Update has not been started");
        }
        try {
            initialize();
            fileWriter.updateBusinessTransactionData(visitExtensionInfo, updatedBusinessData);
        } catch (Exception e) {
            updateFailed = true;
            if (LOG.isLoggable(Level.SEVERE)) {
                LOG.log(Level.SEVERE, "Error starting business transaction data update", e);
            }
        }
    }

    /**
     * Finish the update of business transactions
     *
     * @throws IllegalStateException when update is not started
     */
    public void finishBusinessTransactionUpdate() {
        if (!businessTransactionUpdateStarted) {
            throw new IllegalStateException("Unable to finish update of business transaction. Update has not been started");
        }
        try {
            initialize();
            fileWriter.finalizeVisitBtUpdate();
            sessionInfo.setBusinessTransactionDataAvailable(true);
        } catch (Exception e) {
            updateFailed = true;
            if (LOG.isLoggable(Level.SEVERE)) {
                LOG.log(Level.SEVERE, "Error finishing business transaction data update", e);
            }
        }
    }

    public void writeIncidents(Collection<IncidentRecord> incidents) {
        try {
            initialize();
            fileWriter.emitIncidentRecords(incidents, false);
        } catch (Exception e) {
            updateFailed = true;
            if (LOG.isLoggable(Level.SEVERE)) {
                LOG.log(Level.SEVERE, "Error persisting incidents - " + ExceptionHelper.stackTraceToString(e));
            }
        }
    }

    public void writeBaselinesMeasurements(Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> baselinesMeasurements) {
        try {
            initialize();
            fileWriter.emitBaselineChartingMeasurements(baselinesMeasurements);
        } catch (Exception e) {
            updateFailed = true;
            if (LOG.isLoggable(Level.SEVERE)) {
                LOG.log(Level.SEVERE, "Error persisting baseline charting measurements - " + ExceptionHelper.stackTraceToString(e));
            }
        }
    }

    public void writeTimeSeriesData(List<UMITimeSeriesInstance> timeSeries) {
        try {
            initialize(); // no-op if already initialized
            fileWriter.emitTimeSeries(timeSeries);
        } catch (Exception e) {
            updateFailed = true;
            if (LOG.isLoggable(Level.SEVERE)) {
                LOG.log(Level.SEVERE, "Error persisting time series data - " + ExceptionHelper.stackTraceToString(e));
            }
        }
    }

    public void writePercentiles(Map<UniqueMeasureIdentifierInterface, PercentilesSequence> percentiles) {
        try {
            initialize(); // no-op if already initialized
            fileWriter.emitPercentilesSequences(percentiles);
        } catch (Exception e) {
            updateFailed = true;
            if (LOG.isLoggable(Level.SEVERE)) {
                LOG.log(Level.SEVERE, "Error persisting time series data - " + ExceptionHelper.stackTraceToString(e));
            }
        }
    }


    /**
     * Deletes directly in the session directory in both modes, needs no initialization, and does
     * not set updateFailed on error.
     */
    public void deletePoolFile(PoolFileEntryFactory<?, ?> factory) {
        final String fileName = factory.defaultFileName();
        try {
            final File fileToDelete = new File(sessionDirectory, fileName);
            // The file name must equal the factory's default name exactly, unlike the contains
            // match in isSessionFileToUpdate.
            if (fileToDelete.exists()) {
                if (fileToDelete.delete() && LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, "session pool file '" + fileName + "' deleted");
                }
            } else if (LOG.isLoggable(Level.WARNING)) {
                LOG.log(Level.WARNING, "session pool file not found '" + fileName + "'");
            }
        } catch (Exception e) {
            if (LOG.isLoggable(Level.WARNING)) {
                LOG.log(Level.WARNING, "unable to delete session pool file '" + fileName + "' - " + ExceptionHelper.stackTraceToString(e));
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

}

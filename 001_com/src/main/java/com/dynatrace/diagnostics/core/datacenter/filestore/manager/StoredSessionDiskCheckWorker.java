/*
 * Scans the sessions directory two levels deep, treats each entry below the second-level
 * directories as a candidate session directory, and returns the metadata of the sessions that can
 * be loaded. checkSessions collects the candidates, chooses a thread count with threadCountFor and
 * splits the list with partition. It then runs one ReadSessionWorker per chunk on a fixed pool and
 * merges the WorkerResult lists in worker order. Each worker calls readSessions, which repairs
 * aborted re-analysis, imports and conversions and updates sessions that did not finish. Depending
 * on deleteInvalid, readSessions also deletes unreadable sessions and raises incidents for them.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileFilters;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUpdater;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads file-system based sessions from disk and checks if modifications
 * on them are necessary.
 * 
 */
public class StoredSessionDiskCheckWorker {

	/**
	 * Records read failures and per-worker timing for the whole scan.
	 */
	private static final Logger logger = Logger.getLogger(StoredSessionDiskCheckWorker.class.getName());

	public static final String NAME_FLAG_MAX_WORKER_THREADS = "com.dynatrace.diagnostics.core.datacenter.filestore.manager.disksessionsreader.maxThreads";
	/**
	 * Upper bound on pool threads, read from a debug property that defaults to 8.
	 */
	private static final IntegerDebugProperty maxWorkerThreads = DebugFlagUtils.getIntegerProperty(NAME_FLAG_MAX_WORKER_THREADS, 8);
	public static final String NAME_FLAG_MIN_SESSIONS_PER_THREAD = "com.dynatrace.diagnostics.core.datacenter.filestore.manager.disksessionsreader.minSessionsPerThread";
	/**
	 * Number of candidate directories per extra thread, read from a debug property that defaults
	 * to 100.
	 */
	private static final IntegerDebugProperty minSessionsPerThread = DebugFlagUtils.getIntegerProperty(NAME_FLAG_MIN_SESSIONS_PER_THREAD, 100);

	/**
	 * Name of a file inside a session directory; readSessions treats its presence as a sign that
	 * the session did not finish properly.
	 */
	private final String headerFileName;
	private final String conversionFileName;
	private final SessionTypeDependentManagementHandlerProvider handlerProvider;
	private final File sessionsDir;
	/**
	 * When false, invalid sessions are only logged and left on disk. An aborted import is still
	 * deleted.
	 */
	private final boolean deleteInvalid;
	private final ServerIncidentFactory incidentFactory;
	
	public StoredSessionDiskCheckWorker(String headerFileName, String conversionFileName,
			SessionTypeDependentManagementHandlerProvider handlerProvider, File sessionsDir, boolean deleteInvalid,
			ServerIncidentFactory inicdentFactory) {
		this.headerFileName = headerFileName;
		this.conversionFileName = conversionFileName;
		this.handlerProvider = handlerProvider;
		this.sessionsDir = sessionsDir;
		this.deleteInvalid = deleteInvalid;
		this.incidentFactory = inicdentFactory;
	}

	/**
	 * Callable that reads one chunk of candidate directories on a pool thread. It shares the
	 * enclosing instance's configuration with the other workers.
	 */
	private class ReadSessionWorker implements Callable<WorkerResult> {
		private final List<File> files;
		private final String workerName;
		
		public ReadSessionWorker(String workerName, List<File> files) {
			this.workerName = workerName;
			this.files = files;
		}

		@Override
		public WorkerResult call() throws Exception {
			// Despite the variable name, this holds milliseconds from currentTimeMillis, so execMs
			// is wall-clock milliseconds.
			long nsStart = System.currentTimeMillis();
			List<StoredSessionMetaData> sessionList = readSessions(files, deleteInvalid);
			long execMs = System.currentTimeMillis() - nsStart;
			return new WorkerResult(sessionList, execMs, workerName);
		}
	} 
	
	/**
	 * Immutable carrier for what one worker read, how long it took and its name, used only for
	 * merging and the FINE log.
	 */
	static class WorkerResult {
		public long getExecTimeInMs() {
			return execTimeInMs;
		}
		
		public List<StoredSessionMetaData> getReadSessions() {
			return readSessions;
		}
		public String getWorkerName() {
			return workerName;
		}
		private final List<StoredSessionMetaData> readSessions;
		private final long execTimeInMs;
		private final String workerName;
		
		public WorkerResult(List<StoredSessionMetaData> readSessions, long execTimeInMs, String workerName) {
			this.readSessions = readSessions;
			this.execTimeInMs = execTimeInMs;
			this.workerName = workerName;
		}
	} 

	public List<StoredSessionMetaData> checkSessions() {
        // Only directories at the first level are considered. A null result (an unreadable or
        // missing directory) and an empty result both yield an empty list.
        File[] secondLevel = sessionsDir.listFiles(SessionFileFilters.DIRECTORY_FILTER);
        if (secondLevel == null || secondLevel.length == 0)
            return Collections.emptyList();

        List<File> files = new ArrayList<File>();
        for (File base : secondLevel) {
            // Every entry of a second-level directory becomes a candidate, including plain files.
            // readSessions skips those for which checkSessionType returns null.
            File[] direntries = base.listFiles();
            if (direntries == null) {
                logger.info("Could not read content of " + base.toString() + ". Ignoring sessions stored in this directory.");
            } else {
                // TODO: This only tries 1 level deep!
                files.addAll(Arrays.asList(direntries));
            }
        }
        // Returning here keeps threadCountFor from returning 0, which would make
        // newFixedThreadPool throw.
        if (files.isEmpty())
        	return Collections.emptyList();
        
        // compute exec threads
        int numThreads = threadCountFor(files.size());
        // create executor.
        ExecutorService executionService = Executors.newFixedThreadPool(numThreads);
        final List<StoredSessionMetaData> sessionList = new ArrayList<StoredSessionMetaData>();
        final List<Future<WorkerResult>> futureResults = new ArrayList<Future<WorkerResult>>();

        // partition into numTreads chunks
        List<List<File>> fileChunks = partition(files, numThreads);
       
        // partition returns exactly numThreads chunks, so each index has a chunk. A chunk can be
        // empty when files are fewer than threads.
        for (int i = 0; i < numThreads; i++) {
        	futureResults.add(executionService.submit(new ReadSessionWorker("ReadSessionsFromDisk-Worker " + (i + 1), fileChunks.get(i))));
        }
       
        // shutdown does not cancel the submitted workers. It only lets the pool threads end once
        // they finish, so the pool needs no later cleanup.
        executionService.shutdown();
        
        StringBuilder logBuilder = new StringBuilder();
        
        for (Future<WorkerResult> fsess : futureResults) {
        	try {
				// Waits for each worker in submission order and keeps waiting if this thread is
				// interrupted, so the result is always complete apart from failed workers.
				WorkerResult workerRes = Uninterruptibles.getUninterruptibly(fsess);
				List<StoredSessionMetaData> readSessions = workerRes.getReadSessions();
				
				sessionList.addAll(readSessions);
				logBuilder.append(workerRes.getWorkerName()).append(" successfully read ").append(readSessions.size())
					.append(" sessions in ").append(workerRes.getExecTimeInMs()).append(" ms.\n");
			} catch (ExecutionException e) {
				// A worker that threw loses its whole chunk; the sessions it read are not in the
				// result, and the other chunks are still merged.
				logger.log(Level.SEVERE, "Error while waiting for read-session-from-disk-worker.", e);
			}
        }
		
        // Builds one combined FINE message with one line per worker.
        logger.log(Level.FINE, logBuilder.toString());
        
        return sessionList;
	}
	
	/**
	 * Determines the number of threads for the executor-service.
	 * 
	 * @param numFiles number of session directories to read
	 * @return the number of threads to use (0 if there are no files, else 1 .. maxWorkerThreads)
	 */
	static int threadCountFor(final int numFiles) {
		// Zero or negative counts give 0 threads; checkSessions never calls this with an empty
		// list.
		if (numFiles <= 0) 
			return 0;
		// one thread per minSessionsPerThread files, at least one.
		final int filesPerThread = (int) Math.max(1.0, (double) numFiles / minSessionsPerThread.getValue());
		// Example with the defaults: 250 files gives 2.5, truncated to 2 threads; 50 files gives
		// 0.5, raised to 1; 1000 files gives 10, capped at 8.
		return Math.min(filesPerThread, maxWorkerThreads.getValue());
	}
	
	/**
	 * Partition passed list into partitionCount equally sized partitions.
	 * @param toPartition list to be partitioned
	 * @param partitionCount number of partitions
	 * @return the list with partitioned lists
	 */
	static <T> List<List<T>> partition(List<T> toPartition, int partitionCount) {
		List<List<T>> result = new ArrayList<List<T>>();
        // partitionsize
        int partitionSize = (int)((double)toPartition.size() / partitionCount);
        for (int index = 0; index < partitionCount; index++) {
            int startIndex = partitionSize * index;
            int endIndex;
            if (index == partitionCount - 1) {
                // last partition - go to the end
                endIndex = toPartition.size();
            } else {
                endIndex = partitionSize * (index + 1);
            }
            // subList returns a view backed by toPartition, so the source list must not be
            // structurally changed while the chunks are in use.
            result.add(toPartition.subList(startIndex, endIndex));
        }
        return result;
	}
    
    /**
     * Reads the meta-data out of all files passed.
     * If deleteInvalid = true, the invalid sessions are deleted.
     * @param files list of files to read
     * @param deleteInvalid if true, invalid sessions are deleted.
     * @return list of stored session meta-data.
     */
	private List<StoredSessionMetaData> readSessions(List<File> files, boolean deleteInvalid) {
		
		List<StoredSessionMetaData> sessionList = new ArrayList<StoredSessionMetaData>();
		
		for (File dir : files) {
			// A null type means the entry is not recognised as a session directory, and it is
			// skipped silently.
			SessionMetaDataInterface.StoredSessionType sessionType = SessionUtils.checkSessionType(dir);
			if (sessionType == null) {
				continue;
			}
			
			// Any exception for one directory is caught below, so a single bad session never stops
			// the rest of the chunk.
			try {
				// check if session re-analysis was aborted
				if (SessionUtils.checkSessionReAnalyzeAborted(dir) || SessionFileUpdater.isBackupOrIntermediateResultFound(dir)) {
					// The lock file is removed before the original session is restored. If it
					// cannot be deleted now, it is scheduled for deletion at JVM exit.
					File updateLocked = new File(dir, "sessionupdate.lck");
					if (!updateLocked.delete()) {
						updateLocked.deleteOnExit();
					}
					
					logger.warning("Session Re-Analysis has not finished properly.");
					SessionFileUpdater.restoreOriginalSession(dir);
				}
				
				// getHandler may throw IllegalArgumentException for an unknown type; the generic
				// catch at the end logs it and moves on to the next directory.
				SessionTypeDependentManagementHandler handler = getHandler(sessionType);
				if (handler.isValidSession(dir)) {
					// A structurally valid session without a usable header cannot be read, so it
					// is dropped from the result whether or not it is deleted.
					if (!handler.hasValidSessionHeader(dir)) {
						logger.warning("Session header of session in directory " + dir + " cannot be found! Deleting the session as no data can be read.");
						if (deleteInvalid) {
							FileTools.deleteDirectory(dir);
							this.incidentFactory.createSessionManagementIncident(
									TextUtils.merge(Messages.FileBasedSessionManager_INCIDENT_FILE_SESSION_DELETED_AUTOMATICALLY, new Object[] { dir.getName() }),
									TextUtils.merge(Messages.FileBasedSessionManager_INCIDENT_FILE_SESSION_DELETED_NO_VALID_HEADER_DESCRIPTION, new Object[] { dir.getAbsolutePath() }),
									ClientServerConstants.Severity.informational);
						}
						continue;
					} else {
						File completed = new File(dir, headerFileName);
						
						StoredSessionMetaData info = null;
						try {
							// An UnsupportedVersionException keeps the session on disk but leaves
							// it out of the result. Any other load failure is treated like a
							// missing header.
							info = handler.loadSessionMetaData(dir);
						} catch (UnsupportedVersionException e) {
							logger.log(Level.WARNING, "Unable to read session header of session in directory " + dir + "! Ignoring session", e);
							continue;
						} catch (Exception e) {
							logger.log(Level.WARNING, "Unable to read session header of session in directory " + dir
									+ "! Deleting the session as no data can be read", e);
							if (deleteInvalid) {
								FileTools.deleteDirectory(dir);
								this.incidentFactory.createSessionManagementIncident(
										TextUtils.merge(Messages.FileBasedSessionManager_INCIDENT_FILE_SESSION_DELETED_AUTOMATICALLY, new Object[] { dir.getName() }),
										TextUtils.merge(Messages.FileBasedSessionManager_INICDENT_FILE_SESSION_DELETED_METADATA_NOT_READABLE_DESCRIPTION, new Object[] { dir.getAbsolutePath() }),
										ClientServerConstants.Severity.warning);
							}
							continue;
						}
						
						boolean wasInProgress = false;
						// A session that was still in progress when it was stored counts as
						// unfinished, just like one with the leftover marker file.
						if (info.getState() == SessionMetaDataInterface.State.inprogress) {
							wasInProgress = true;
						}
						
						
						// check for unfinished session import
						if (completed.exists()) {
							
							// An aborted import is deleted here even when deleteInvalid is false,
							// and no incident is raised.
							if (SessionUtils.checkSessionImportAborted(dir)) {
								logger.warning("Session import of session " + dir + " has not finished successfully! Deleting this session.");
								FileTools.deleteDirectory(dir);
								// skip the deleted session
								continue;
							} else if (SessionUtils.checkSessionConversionAborted(dir)) {
								// delete the file of the aborted conversion
								File conv = new File(dir, conversionFileName);
								// Removes only the conversion file; the session itself is kept and
								// read.
								if (!conv.delete())
									conv.deleteOnExit();
							}
							
							// The marker file is removed so the next scan does not treat the
							// session as unfinished again.
							if (!completed.delete()) {
								completed.deleteOnExit();
							}
							wasInProgress = true;
						}
						if (wasInProgress) {
							logger.warning("Session \"" + info.getName() + "\" has not finished properly. Might be incomplete.");
							// We are already in an surrounding outer try catch block. So also IOExceptions are caught.
							try {
								// The handler updates the metadata in place. If that throws an
								// IOException, the session is kept in the result with its state
								// set to corrupt.
								handler.updateSessionMetaDataAfterCrash(info);
								this.incidentFactory.createSessionManagementIncident(
										TextUtils.merge(Messages.FileBasedSessionManager_INCIDENT_FILE_SESSION_STATE_CHANGED, new Object[] { dir.getName() }),
										TextUtils.merge(Messages.FileBasedSessionManager_INCIDENT_FILE_SESSION_STATE_CHANGED_DESCRIPTION, new Object[] { dir.getAbsolutePath(), info.getState() }),
										ClientServerConstants.Severity.informational);
							} catch (IOException e) {
								logger.log(Level.WARNING,
										String.format("Exception during metadata update of session %s - marking it as corrupt", info.getKeyId()), e);
								info.setState(SessionMetaDataInterface.State.corrupt);
								
							}
						}
						
						sessionList.add(info);
					}
				} else {
					// An invalid directory is logged according to whether its import was aborted.
					// Empty directories are deleted silently when deleteInvalid is set.
					if (!SessionUtils.checkSessionImportAborted(dir)) {
						if (!FileTools.isEmptyDir(dir)) { // don't warn about empty directories
							logger.warning("Session in directory " + dir + " is not a valid session! Deleting this session as one or more files are missing.");
						}
					} else {
						logger.warning("Session import of session " + dir + " has not finished successfully! Deleting this session as required data is missing.");
					}
					if (deleteInvalid) {
						FileTools.deleteDirectory(dir);
						this.incidentFactory.createSessionManagementIncident(
								TextUtils.merge(Messages.FileBasedSessionManager_INCIDENT_FILE_SESSION_DELETED_AUTOMATICALLY, new Object[] { dir.getName() }),
								TextUtils.merge(Messages.FileBasedSessionManager_INCIDENT_FILE_SESSION_DELETED_INVALID_DESCRIPTION, new Object[] { dir.getAbsolutePath() }),
								ClientServerConstants.Severity.informational);
					}
				}
			} catch (UnsupportedOperationException e) {
				logger.warning(e.getMessage());
			} catch (Exception e) {
				logger.log(Level.WARNING, "Could not read session info from dir " + dir, e);
			}
		}
		
		return sessionList;
		
	}
     
	/**
	 * Looks up the handler that matches the session type from the provider given to the
	 * constructor.
	 */
	private SessionTypeDependentManagementHandler getHandler(SessionMetaDataInterface.StoredSessionType sessionType) throws IllegalArgumentException {
		return handlerProvider.getManagementHandler(sessionType);
	}
}

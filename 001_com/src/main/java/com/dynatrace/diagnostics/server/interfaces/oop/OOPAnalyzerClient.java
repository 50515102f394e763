/*
 * Connects this server to a separate memory analysis server over an SSL session, sends it
 * memory-dump post-processing work, and relays its progress and results back to local progress
 * monitors. Connecting is lazy. connectIfRequired builds the session manager once, starts an
 * establisher job and waits on connectLock. It is woken when the listener's notifyFinished leads
 * to onSessionCreated, which sets session, protocol and serializers, or when the version check
 * rejects the server. Each running dump is tracked in taskInfoMap by dump id.
 * postProcessMemoryDump polls that entry until receiveResult, handleProgressUpdate, cancelTask or
 * onSessionStatusChanged marks it finished. Client progress is split into 0–15 for transfer, 15–85
 * for analysis and 85–100 for receiving the result.
 */
package com.dynatrace.diagnostics.server.interfaces.oop;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.communication.tcp.CommunicationControl;
import com.dynatrace.diagnostics.communication.tcp.CommunicationSetup;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionManagerStatistics;
import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisher;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJob;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJobListenerAdapter;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.core.Mode;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManager;
import com.dynatrace.diagnostics.communication.tcp.session.SessionStatus;
import com.dynatrace.diagnostics.communication.tcp.session.SessionType;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.global.ComponentKey;
import com.dynatrace.diagnostics.global.ComponentRecord;
import com.dynatrace.diagnostics.global.FileReference;
import com.dynatrace.diagnostics.global.SupportProvider;
import com.dynatrace.diagnostics.global.VirtualFileType;
import com.dynatrace.diagnostics.global.configuration.OOPAnalyzerConfig;
import com.dynatrace.diagnostics.keystore.ServerKeyStore;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceDeploymentResult;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.keystore.obj.KeyStoreRequestErrorCode;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoDelegator;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.ResourceDumpAccessInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemDumpPostProcessingResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.protocol.OOPAnalyzerProtocol;
import com.dynatrace.diagnostics.server.protocol.OOPAnalyzerProtocol35;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.server.shared.ProgressMessages;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerCancelRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerGetDumpDataResponse;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerPostProcessMemDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerPostProcessMemDumpResponse;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerProgressUpdateRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerSendResultRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerTestConnectionResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class handles the communication between dynaTrace server (client) and the OOP Memory Analysis Server (server).
 */
public class OOPAnalyzerClient implements SupportProvider {

	private static final Logger logger = Logger.getLogger(OOPAnalyzerClient.class.getName());

	/**
	 * serverAddress and serverPort start from these defaults, and initCommunication replaces both
	 * with the configured values before the first connection attempt.
	 */
	public static final String DEFAULT_ADDRESS = "127.0.0.1";
	public static final int DEFAULT_PORT = 7788;

	/** Set once the incompatible-version warning has been logged, so it is not repeated */
	private static boolean incompatibleVersionWarned = false;
	/**
	 * Used as the connect timeout by every background connection test. The timeoutMillis a caller
	 * passes to testConnection only limits how long that caller waits for the future.
	 */
	private static final long testConnectionTimeoutMillis = 2500;

	/**
	 * A transfer percent p becomes (int)(p * 0.15), so 100 maps to 15 and 60 maps to 9; this
	 * yields the 0–15 transfer band.
	 */
	private static final float transferProgressScale = 0.15f;
	/**
	 * The result phase gets the same 0.15 share, offset by 85, so it fills 85–100. The analysis
	 * phase keeps the remaining factor 1 - 0.15 - 0.15, about 0.7.
	 */
	private static final float resultProgressScale = transferProgressScale;
	/**
	 * Seconds a finished or running connection test stays reusable; testConnection multiplies by
	 * 1000, so the default 180 means 180000 ms.
	 */
	private static final IntegerDebugProperty testConnectionIntervalSeconds = 
		DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.analysisserver.testconnectioninterval", 180);

	/**
	 * Supplies the address, port and compression flag; the address and port are only read in
	 * initCommunication.
	 */
	private OOPAnalyzerConfig config = null;
	private ResourceDumpAccessInterface resourceDumpAccess = null;

	/**
	 * Used by the no-argument connectIfRequired and by the reconnect path of
	 * addOOPAnalyzerPrivateKeys.
	 */
	private int connectTimeoutMillis = 10000;

	/**
	 * Volatile because it is set by disconnectAfterWorkFinished and read in the finally block of
	 * postProcessMemoryDump, which may run on another thread. Nothing in this class clears it
	 * again, so every later post-processing also ends with a disconnect.
	 */
	private volatile boolean disconnectAfterWork = false;

	// communication related members
	private SessionManager sessionManager;
	/**
	 * Null means initCommunication must run before connecting; measureConnection sets it back to
	 * null after shutting the session manager down, so the next connect builds a fresh one.
	 */
	private CommunicationSetup communicationSetup;
	private String serverAddress = DEFAULT_ADDRESS;
	private int serverPort = DEFAULT_PORT;
	/**
	 * Replaced by a new listener on every startConnectionEstablishment, so
	 * isLastConnectErrorDueToLowerVersion always reflects the most recent attempt.
	 */
	private ConnectionEstablisherJobListener establisherListener = null;

	/**
	 * This simple wrapper lets {@link OOPAnalyzerClient#connectIfRequired} 
	 * wait until a connection is established or failed
	 */
	private final Object connectLock = new Object();

	/**
	 * Time the current testConnectionFuture was submitted, not when it completed.
	 */
	private long lastConnectTestTime = 0;
	/**
	 * Holds the latest background measurement; callers within the interval share its result
	 * instead of starting a new one.
	 */
	private Future<Long> testConnectionFuture;

	// these will contain the result after the connection has been established 
	private Session session = null;
	/**
	 * Negotiated communication-layer version of the current session, set in onSessionCreated.
	 */
	private Version protocolVersion = null;
	/**
	 * Null until the first session is created; every request writer and reader goes through it, so
	 * requests only work after onSessionCreated has run.
	 */
	private OOPAnalyzerProtocol protocol = null;
	/**
	 * Derived from protocolVersion in onSessionCreated and attached to the connection in
	 * notifyFinished right after the session is created.
	 */
	private AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> cachedSerializers = null;

	/**
	 * Helper for testConnection
	 */
	private ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(0);

	// the map of tasks currently not finished
	private Map<String, OOPAnalyzerClientTaskInfo> taskInfoMap = 
		Collections.synchronizedMap(new HashMap<String, OOPAnalyzerClientTaskInfo>());

	private ClientServerSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface> serializationFactory = 
		null;

	/**
	 * Creates a client for the given dump access and configuration; the connection is established on demand
	 */
	public OOPAnalyzerClient(ResourceDumpAccessInterface resourceDumpAccess, OOPAnalyzerConfig config) {
		// Nothing network-related starts here; the session manager is only created by the first
		// connectIfRequired call.
		this.serializationFactory = (ClientServerSerializationFactory) ClientServerSerializationFactory.getInstance();
		this.config = config;
		this.resourceDumpAccess = resourceDumpAccess;
	}

	ResourceDumpAccessInterface getResourceDumpAccess() {
		return this.resourceDumpAccess;
	}

	public OOPAnalyzerConfig getConfiguration() {
		return this.config;
	}

	/**
	 * tests the connection by requesting the maximum memory of the analysis server.
	 * The result of a previous test is reused unless it is older than the configured interval.
	 *
	 * @param timeoutMillis        the desired timeout in milliseconds
	 * @param shutdownOnFailure    disconnect and shutdown the session-manager if the connection fails,
	 *                             or if no post-processing is in progress after the connection test
	 * @param forceNew             force a recheck without using the cached result
	 *
	 * @return the contact's java-heap in MB or
	 *         -1 in case of an error, timeout or no connection or
	 *         -54 if the analysis server is out of date
	 */
	public long testConnection(final long timeoutMillis, final boolean shutdownOnFailure, boolean forceNew) {
		// Starts a new background measurement when none exists, when forceNew is set, or when the
		// last one started more than the interval ago. Otherwise the existing future, running or
		// finished, is awaited again.
		final long currentTimeMillis = System.currentTimeMillis();
		if (testConnectionFuture == null || forceNew || 
			(currentTimeMillis-lastConnectTestTime) > testConnectionIntervalSeconds.getValue()*1000) {
			lastConnectTestTime = currentTimeMillis;
			// Only the newest measurement is awaited, so a still-running older one is cancelled;
			// cancel(true) interrupts its worker thread.
			if (testConnectionFuture != null && !testConnectionFuture.isDone()) {
				testConnectionFuture.cancel(true);
			}
			// The measurement always connects with testConnectionTimeoutMillis (2500 ms), whatever
			// the caller passed.
			testConnectionFuture = executor.submit(new Callable<Long>() {
				public Long call() throws Exception {
					return measureConnection(testConnectionTimeoutMillis, shutdownOnFailure);
				}
			});
		}

		try {
			// A timeout only stops this caller from waiting and leaves the future running. A later
			// call within the interval can then pick up its value.
			return testConnectionFuture.get(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			// Timeout, a failed measurement and interruption all collapse to -1, so callers cannot
			// tell them apart.
			return -1;
		} catch (ExecutionException e) {
			return -1;
		} catch (InterruptedException e) {
			return -1;
		}
	}

	/**
	 * Connects quietly (showErrors false) and, through the two-argument overload, also deploys a
	 * pending private key. It then asks the analysis server for its maximum memory.
	 */
	private long measureConnection(final long timeoutMillis, boolean shutdownOnFailure) {

		long result = -1;
		try {

			if (!connectIfRequired(timeoutMillis, false)) {
				// Shutting the manager down and nulling communicationSetup forces
				// initCommunication to rebuild everything on the next connect, which also rereads
				// address and port from the configuration.
				if (shutdownOnFailure) {
					CommunicationControl.shutdownSessionManager(sessionManager);
					communicationSetup = null;
				}
				// The version flag is checked after a failed connect, so an incompatible server
				// yields -54 rather than the generic -1.
				if (isLastConnectErrorDueToLowerVersion()) {
					return -54;
				}
				return -1;
			}

			OOPAnalyzerTestConnectionResponse response = session
					.getService(ServiceId.OOPCalculator)
					.executeRequest(createTestConnectionRequest());
			result = response.getMaxMemroy();

			final int size = taskInfoMap.size();
			// shutdownOnFailure also closes an idle connection after a successful test. A plain
			// test therefore does not keep a session open, but a running post-processing
			// (non-empty taskInfoMap) keeps it alive.
			if (shutdownOnFailure && size <= 0) {
				disconnect();
				CommunicationControl.shutdownSessionManager(sessionManager);
				communicationSetup = null;
			}

		} catch (final CommunicationException e) {
			return -1;
		} catch (final IOException e) {
			// An IOException returns result, which is -1 unless the response had already arrived.
			// An exception from disconnect after a successful request still returns the measured
			// memory.
			return result;
		}

		return result;
	}

	/**
	 * if no work is in progress, the connection is closed immediately,
	 * else it is closed after the currently running oop analysis is done.
	 */
	public void disconnectAfterWorkFinished() {
		// The flag is set before the size check, so a post-processing that is still running
		// disconnects in its own finally block when it ends.
		this.disconnectAfterWork = true;
		final int taskSize = taskInfoMap.size();
		if (taskSize <= 0) {
			try {
				disconnect();
			} catch (final IOException e) {
				logger.log(Level.WARNING, "Exception while disconnecting from Analysis-Server:" + getConfiguration(), e);
			}
		}
	}

	public boolean connectIfRequired() throws CommunicationException {
		// Waits up to connectTimeoutMillis (10000 ms), logs connection errors and deploys a
		// pending private key.
		return connectIfRequired(connectTimeoutMillis, true);
	}

	public boolean connectIfRequired(long timeout, boolean showErrors) throws CommunicationException {
		return connectIfRequired(timeout, showErrors, true);
	}

	/**
	 * Synchronized so that only one thread at a time sets up communication and starts an
	 * establisher job. The wait on connectLock is bounded by timeoutMillis and ends early when
	 * onSessionCreated or a version mismatch in notifyFinished notifies. Interruption is ignored,
	 * and the return value is simply isConnected afterwards, so a timed-out wait returns false.
	 */
	synchronized public boolean connectIfRequired(long timeoutMillis, boolean showErrors, boolean addKeyEntity) throws CommunicationException {
		if (!isConnected()) {
			if (communicationSetup == null) {
				initCommunication();
			}
			// A new establisher job and listener are started on every call made while
			// disconnected, not only the first.
			startConnectionEstablishment(showErrors);
			// If the session already exists by now, waiting is skipped.
			if (session == null) {
				try {
					synchronized (connectLock) {
						// waits until onSessionCreated is called or an incompatible version is detected
						connectLock.wait(timeoutMillis);
					}
				} catch (InterruptedException e) {}
			}
		}

		// Runs on every successful call while the key store allows deployment and holds a key.
		// addOOPAnalyzerPrivateKeys passes addKeyEntity false when it reconnects, which keeps the
		// two methods from calling each other in a loop.
		if (addKeyEntity && isConnected() && ServerKeyStore.getInstance().allowPrivateKeyDeployment()
			&& ServerKeyStore.getInstance().containsPrivateKeyEntryToDeployToOOPAnalyzer()) {
			List<DynaTracePrivateKeyEntry> keyEntries = new ArrayList<DynaTracePrivateKeyEntry>();
			keyEntries.add(ServerKeyStore.getInstance().getPrivateKeyToDeployToOOPAnalyzer());
			// already connected here, so no reconnect is requested
			addOOPAnalyzerPrivateKeys(new DynaTracePrivateKeyEntity(keyEntries), false);
		}

		return isConnected();
	}

	public boolean isConnected() {
		// Both conditions are needed, because onSessionStatusChanged nulls the field on close and
		// a session may exist in another status.
		return session != null && session.getSessionStatus() == SessionStatus.Connected;
	}

	public boolean isLastConnectErrorDueToLowerVersion() {
		// Before any connection attempt there is no listener, so this reports false.
		if (establisherListener != null) {
			return establisherListener.isAnalysisServerOutOfDataError();
		}
		return false;
	}

	public File getDumpsBaseDirectory() {
		return resourceDumpAccess.getResourceDumpBaseDirectory();
	}

	/**
	 * Creates the progress info used while receiving the result files from the analysis server.
	 * It maps the progress onto the last part (85% to 100%) of the client-side progress.
	 *
	 * @param dumpRecord the dump whose result is received
	 * @return the progress info, or null if the dump is not a running task
	 */
	public ProgressInfoInterface getProgressInfoForResultReceiving(DumpMainIdRecord dumpRecord) {
		// Only dumps currently in taskInfoMap have a progress target; for any other dump the
		// caller gets null.
		OOPAnalyzerClientTaskInfo clientSideTaskInfo = taskInfoMap.get(dumpRecord.getDumpId());
		if (clientSideTaskInfo == null) {
			logger.warning("clientSideTaskInfo not found");
			return null;
		}
		final ProgressInfoInterface memDumpProgressInfo = clientSideTaskInfo.getClientSideProgressInfo();
		final int progressOffset = 85;

		// The delegator rescales every result-phase update into 85–100. For example, percent 50
		// becomes 85 + (int)(50 * 0.15) = 92, and 100 becomes 100.
		ProgressInfoInterface progressInfo = new ProgressInfoDelegator(memDumpProgressInfo) {
			@Override
			public void setProgress(int percent) {
				// Routes the one-argument form through the two-argument override, so the offset
				// and scale are applied exactly once.
				this.setProgress(percent, null);
			}

			@Override
			public void done() {
				// the main progress is not finished here
			}

			@Override
			public void setProgress(int percent, String currentValue) {
				super.setProgress(progressOffset + (int) (percent * resultProgressScale), currentValue);
			}
		};
		return progressInfo;
	}

	/**
	 * Copies into an ArrayList because the list returned by Arrays.asList has a fixed size and
	 * getDumpData removes an entry from the result.
	 */
	List<File> listDumpFiles(final DumpMainIdRecord memoryDump) {
		File resourceDumpDirectory = resourceDumpAccess.getResourceDumpDirectory(memoryDump);
		File[] files = resourceDumpDirectory.listFiles();
		return new ArrayList<File>(Arrays.asList(files));
	}

	OOPAnalyzerGetDumpDataResponse getDumpData(final ProgressInfoInterface monitor,
														  final DumpMainIdRecord dumpRecord) 
	{
		OOPAnalyzerClientTaskInfo clientSideTaskInfo = taskInfoMap.get(dumpRecord.getDumpId());
		// A dump that is not being post-processed gets an error response with code 50 and no file
		// list instead of its files.
		if(clientSideTaskInfo == null) {
			OOPAnalyzerGetDumpDataResponse response = new OOPAnalyzerGetDumpDataResponse(dumpRecord, null);
			response.setErrorCode(50);
			response.setErrorMessage("Not in OOPAnalyzer TaskList: "+dumpRecord.getDumpId());
			return response;
		}

		final List<File> dumpFiles = listDumpFiles(dumpRecord);
		
		OOPAnalyzerGetDumpDataResponse response = new OOPAnalyzerGetDumpDataResponse(dumpRecord, dumpFiles);
		File dumpDir = resourceDumpAccess.getResourceDumpDirectory(dumpRecord);
		// The entry is matched by File equality on the path, which is built from the same dump
		// directory that listDumpFiles used.
		dumpFiles.remove(new File(dumpDir, "session.lck"));

		ProgressInfoDelegator progressInfo = new ProgressInfoDelegator(clientSideTaskInfo.getClientSideProgressInfo()) {
            @Override
			public void setProgress(int percent, String currentValue) {
                // Scales transfer progress into 0–15; for example, 60 becomes (int)(60 * 0.15) =
                // 9.
                super.setProgress((int) (percent * transferProgressScale), currentValue);
            }
			
            @Override
			public void setProgress(int percent) {
				this.setProgress(percent, null);
			}
        };
		response.setTransferProgressInfo(progressInfo);
		
		return response;
	}

	/**
	 * Handles a result sent by the analysis server. It deletes the local-storage check file,
	 * stores the result and then wakes the thread waiting in postProcessMemoryDump. FALSE means no
	 * matching task was running.
	 */
	Boolean receiveResult(OOPAnalyzerSendResultRequest request) {
		final DumpMainIdRecord dumpRecord = request.getDumpMainRecord();
		final MemDumpPostProcessingResult result = request.getPostProcessingResult();

		OOPAnalyzerClientTaskInfo clientSideTaskInfo = taskInfoMap.get(dumpRecord.getDumpId());
		if (clientSideTaskInfo == null) {
			logger.warning("Could not find OOP-TaskInfo while receiving result for dump: " + dumpRecord.getDumpId());
			return Boolean.FALSE;
		}

		// the result has arrived, so the local-storage-mode checkfile is no longer needed
		File localStorageTestFile = clientSideTaskInfo.getLocalStorageTestFile();
		if (localStorageTestFile.exists()) {
			if (localStorageTestFile.delete()) {
				logger.fine("Deleted local-storage-mode checkfile: " + localStorageTestFile.getAbsolutePath());
			} else {
				logger.warning("Error deleting local-storage-mode checkfile: " + localStorageTestFile.getAbsolutePath());
			}
		}
		clientSideTaskInfo.setAnalysisResult(result);

		// we must not NOTIFY before setAnalysisResult(), otherwise the waiting
		// Thread in postProcessMemoryDump() might see an unfinished Task and fail again
		synchronized (clientSideTaskInfo) {
			// The ended flag is set inside the same monitor the waiting thread holds while
			// checking, so the check cannot miss it between testing and waiting.
			clientSideTaskInfo.setProcessingEnded(true);
			clientSideTaskInfo.notifyAll();
		}

		return Boolean.TRUE;
	}

	/**
	 * Handles a progress message from the analysis server for one dump and maps it onto that
	 * dump's client progress.
	 */
	Boolean handleProgressUpdate(OOPAnalyzerProgressUpdateRequest.ProgressType mode,
							  final DumpMainIdRecord dumpRecord,
							  int percent,
							  final String progressMessage,
							  boolean isError,
							  boolean canceled,
							  int errorCode)
	{
		final OOPAnalyzerClientTaskInfo clientSideTaskInfo = this.taskInfoMap.get(dumpRecord.getDumpId());
		// An update for a dump that is not running, or that has already finished, is silently
		// dropped and still acknowledged with TRUE.
		if(clientSideTaskInfo == null) {
			// no running task for this dump: the update is ignored
			return Boolean.TRUE;
		}
		final ProgressInfoInterface progressInfo = clientSideTaskInfo.getClientSideProgressInfo();
		if(progressInfo == null) {
			logger.warning("can find progress-info for oop-analyzed memory dump: " + dumpRecord);
			return Boolean.FALSE;
		}

		// the dynaTrace client-progress is broken down like this:
		// 0% - 15%:  transfer of the dump data
		// 15% - 85%: heap-dump analysis on the analysis-server
		// 85% - 100%: receiving the result
		
		final int MAX_PROGRESS = 100;
		final int progressOffset = 15;
		// Roughly 0.7, so the analysis percent p maps to 15 + (int)(p * 0.7). For example, 50
		// becomes about 50 and 100 about 85, with truncation possibly one lower.
		final float mainProgressFactor = 1.0f - resultProgressScale - transferProgressScale;
		switch(mode) {
		case Start:
			// Start resets the monitor to a range of 100, the same scale the other cases write
			// into.
			progressInfo.startProgress(MAX_PROGRESS);
			break;
		case ProgressOnly:
			progressInfo.setProgress(
					progressOffset + (int) (((float)percent) * mainProgressFactor));
			break;
		case ProgressAndMessage:
			progressInfo.setProgress(
					progressOffset + (int) (((float)percent) * mainProgressFactor),
					progressMessage);
			break;
		case MessageOnly:
			progressInfo.setProgressMessage(progressMessage);
			break;
		case Error:
			// Marking the task erroneous ends the wait loop in postProcessMemoryDump within at
			// most one second. An errorCode of 1 is later turned into a cancel result there.
			progressInfo.error(progressMessage);
			clientSideTaskInfo.setErroneous(true, errorCode, progressMessage);
			break;
		case QueueLen:
			// For QueueLen the percent argument carries the number of tasks ahead in the queue,
			// not a percentage.
			progressInfo.setProgressMessage(
					TextUtils.merge(ProgressMessages.OOPANALYZERCLIENT_MSG_WAITING_FOR_PROCESSING, percent));
			break;
		case Invalid:
			// An Invalid type is logged and otherwise ignored, and the update is still
			// acknowledged with TRUE.
			logger.warning("got an invalid progress-type");
			break;
		}
		return Boolean.TRUE;
	}

	/**
	 * The canceled result is stored and the task flagged before the server is asked. The waiting
	 * postProcessMemoryDump therefore returns this result whatever the server replies. No
	 * notifyAll is sent here, so the waiting thread notices within its one-second wait.
	 */
	void cancelTask(OOPAnalyzerClientTaskInfo taskInfo) {
		try {
			MemDumpPostProcessingResult processingResult = new MemDumpPostProcessingResult();
			processingResult.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
			processingResult.setErrorMessage("Post-processing has been canceled");
			processingResult.setSessionInfo(taskInfo.getMemDumpSessionInfo());
			taskInfo.setAnalysisResult(processingResult);

			taskInfo.setCanceled(true);

			// The cancel request's handleException turns any failure into FALSE, which takes the
			// warning branch below.
			boolean cancelSuccess =
					session.getService(ServiceId.OOPCalculator)
							.executeRequest(createCancelRequest(taskInfo.getMemDumpSessionInfo().getDumpMainIdRecord()));

			if (cancelSuccess) {
				logger.info("canceled OOPAnalyzerTask for Memory Dump:" + taskInfo.getMemDumpSessionInfo().getDumpId());
			} else {
				logger.log(Level.WARNING, "error while canceling OOPAnalyzerTask for Memory Dump:" + taskInfo.getMemDumpSessionInfo().getDumpId()
										  + ", did not get a result");
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "exception while canceling OOPAnalyzerTask for Memory Dump:" + taskInfo.getMemDumpSessionInfo().getDumpId(), e);
		}
	}

	/**
	 * Fire-and-forget: the restart request reads no response. If no connection can be made, the
	 * reason is only logged.
	 */
	public void restartServer(String reason) {
		try {
			OOPAnalyzerSimpleRequest<Void> request = createRestartRequest(reason);
			// The two-part test skips connectIfRequired entirely when already connected.
			if(!isConnected() && !connectIfRequired()) {
				logger.log(Level.WARNING, "can't send restart command to oop analyzer since we can't connect to it. oop"
										  + " restart requested because of " + reason);
				return;
			}
			Service service = session.getService(ServiceId.OOPCalculator);
			// A missing service is skipped without logging.
			if(service != null) {
				service.executeRequest(request);
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "exception while requesting dynaTrace Memory Analysis Server restart", e);
		}
	}

	/**
	 * Runs one dump's post-processing synchronously. It registers the dump in taskInfoMap, sends
	 * the request, waits until a callback or cancel marks the task finished, and returns the
	 * stored result. Every path after registration removes the task again in the finally block.
	 */
	public MemDumpPostProcessingResult postProcessMemoryDump(
			final MemoryDumpSessionInfo sessionInfo, 
			MemoryDumpTaskParams params, 
			boolean defaultConfig, 
			boolean updatePassword,
			ProgressInfoInterface progressInfo)
			throws IOException 
	{
		// check if dump is already in progress
		String dumpId = sessionInfo.getDumpMainIdRecord().getDumpId();
		OOPAnalyzerClientTaskInfo clientSideTaskInfo = this.taskInfoMap.get(dumpId);
		// A second request for a dump already in progress returns CODE_ALREADY_PROCESSING and
		// leaves the running task untouched.
		if (clientSideTaskInfo != null) {
			logger.warning("Skipping OOP post-processing since already in-progress: " + dumpId);
			MemDumpPostProcessingResult result = new MemDumpPostProcessingResult();
			result.setErrorCode(MemDumpPostProcessingResult.CODE_ALREADY_PROCESSING);
			result.setErrorMessage("Already post-processing " + dumpId);
			return result;
		}		


		// if we don't have a connection to the other side, abort here
		if (!connectIfRequired()) {
			logger.warning("could not create a session to OOPAnalyzer");
			// No task has been registered yet on this path, so there is nothing to remove.
			MemDumpPostProcessingResult result = new MemDumpPostProcessingResult();
			result.setErrorCode(MemDumpPostProcessingResult.CODE_CANT_CONNECT_OOP_ANALYZER);
			result.setErrorMessage("Error connecting to OOP Analyzer");
			return result;
		}

		// common stuff
		File logDirectory = resourceDumpAccess.getResourceDumpDirectory(sessionInfo.getDumpMainIdRecord());
		// request file in the dump directory, named [TimeStamp]...req
		File requestFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".req", logDirectory);

		// From this point on, the finally block below guarantees the task is unregistered and its
		// check file removed.
		clientSideTaskInfo = new OOPAnalyzerClientTaskInfo(this, sessionInfo, requestFile);
		clientSideTaskInfo.setClientProgressInfo(progressInfo);
		this.taskInfoMap.put(dumpId, clientSideTaskInfo);

		try {
            OOPAnalyzerSimpleRequest<OOPAnalyzerPostProcessMemDumpResponse> request =
					createPostProcessRequest(progressInfo, sessionInfo, params, requestFile);
            OOPAnalyzerPostProcessMemDumpResponse response =
                    session.getService(ServiceId.OOPCalculator).executeRequest(request);

			// Any status other than 1 counts as failure, including the status 3 that
			// handleException builds when sending or reading fails.
			if (response.getStatusCode() != 1) {
				clientSideTaskInfo.unregisterCancelListener();
				this.taskInfoMap.remove(sessionInfo.getDumpMainIdRecord().getDumpId());

				MemDumpPostProcessingResult failedResult = new MemDumpPostProcessingResult();
				failedResult.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
				failedResult.setErrorMessage(response.getStatusMessage());
				failedResult.setSessionInfo(clientSideTaskInfo.getMemDumpSessionInfo());
				// The monitor is finished here because the task is abandoned before any analysis
				// progress can arrive.
				if(progressInfo != null) progressInfo.done();
				return failedResult;
			}

			// if the queue is not empty upon sending the request, display the
			// number of postprocessings in front of us 
			final int maxProgress = 100;
			int queueSize = response.getNumTasksBefore();
			// Only a non-empty queue starts the progress early, to show how many tasks are ahead;
			// otherwise the server's Start update does it.
			if (queueSize > 0) {
				progressInfo.startProgress(maxProgress);
				progressInfo.setProgressMessage(
						TextUtils.merge(ProgressMessages.OOPANALYZERCLIENT_MSG_WAITING_FOR_PROCESSING, queueSize));
			}

			// now wait until the analysis is done, canceled or an error happened;
			// receiveResult() notifies us once the result has arrived
			boolean processingDone = false;
			// Loops until the task is canceled, erroneous, reported as erroneous by its progress
			// monitor, or ended. Several of these are set without notifyAll, so the one-second
			// wait bounds how late they are seen.
			do {
				try {
					// only wait max 1000ms so that we can look at our local clientProgressInfo,
					// which handleProgressUpdate(..) might update in the meantime
					synchronized (clientSideTaskInfo) {
						// The four flags are read under the task's monitor, the same one
						// receiveResult uses, so a notify between check and wait cannot be lost.
						processingDone = clientSideTaskInfo.isCanceled()
										 || clientSideTaskInfo.getClientSideProgressInfo().isErroneous()
										 || clientSideTaskInfo.isErroneous()
										 || clientSideTaskInfo.isProcessingEnded();
						if (!processingDone) {
							clientSideTaskInfo.wait(1 * 1000);
						} else {
							logger.fine("Ending OOPAnalysis of dump: " + clientSideTaskInfo.getMemDumpSessionInfo().getDumpId());
						}
					}
				} catch (InterruptedException e) {}
			} while (!processingDone);

			// An error from handleProgressUpdate replaces any earlier result. Error code 1 becomes
			// a cancel, and other codes become an unknown error carrying the server's message or a
			// fallback text.
			if (clientSideTaskInfo.isErroneous()) {
				// build an error result from the error reported by the analysis server
				MemDumpPostProcessingResult postProcessingResult = new MemDumpPostProcessingResult();
				postProcessingResult.setSessionInfo(clientSideTaskInfo.getMemDumpSessionInfo());
				// The result object is stored first and filled afterwards; getAnalysisResult below
				// returns this same object.
				clientSideTaskInfo.setAnalysisResult(postProcessingResult);
				if (clientSideTaskInfo.getErrorCode() == 1) {
					postProcessingResult.setErrorCode(MemoryDumpAnalysisResult.CODE_CANCELED);
				} else {
					postProcessingResult.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
					if (clientSideTaskInfo.getErrorMessage() != null) {
						postProcessingResult.setErrorMessage(clientSideTaskInfo.getErrorMessage());
					} else {
						postProcessingResult.setErrorMessage("Unknown error while postprocessing memory snapshot");
					}
				}
			}

			clientSideTaskInfo.unregisterCancelListener();
			this.taskInfoMap.remove(sessionInfo.getDumpMainIdRecord().getDumpId());
			// Returns whatever result was stored last: from receiveResult, cancelTask,
			// onSessionStatusChanged or the erroneous branch above.
			return clientSideTaskInfo.getAnalysisResult();

		} catch (CommunicationException e) {
			// This error result, unlike the others, carries no session info.
			logger.log(Level.SEVERE, "exception while communicating with AnalysisServer", e);
			MemDumpPostProcessingResult errorResult = new MemDumpPostProcessingResult();
			errorResult.setErrorCode(MemoryDumpAnalysisResult.CODE_ERROR_UNKNOWN);
			errorResult.setErrorMessage(e.getMessage());
			return errorResult;
		} finally {
			// Runs on every exit after registration, including the failed-status return, so a task
			// never stays in taskInfoMap. Removing an entry that is already gone does nothing.
			clientSideTaskInfo.unregisterCancelListener();
			File checkfile = clientSideTaskInfo.getLocalStorageTestFile();
			if (checkfile != null && checkfile.exists()) {
				checkfile.delete();
			}
			this.taskInfoMap.remove(sessionInfo.getDumpMainIdRecord().getDumpId());
			// Honours disconnectAfterWorkFinished once this task is done.
			if (this.disconnectAfterWork) {
				disconnect();
			}
		}
	}

	/**
	 * Creates the request that asks the analysis server to post-process a memory dump.
	 * @param progressInfo
	 * @param memDumpSessionInfo
	 * @param memDumpTaskParams
	 * @param requestFile
	 */
	@SuppressWarnings("boxing")
	private OOPAnalyzerSimpleRequest<OOPAnalyzerPostProcessMemDumpResponse> createPostProcessRequest(final ProgressInfoInterface progressInfo,
																				final MemoryDumpSessionInfo memDumpSessionInfo, 
																				final MemoryDumpTaskParams memDumpTaskParams, 
																				final File requestFile)
	{
		// Uses request code 1. The body carries the session info, the task parameters, the request
		// file's name (not its path) and the raw dump size.
		return new OOPAnalyzerClientRequest<OOPAnalyzerPostProcessMemDumpResponse>() {

			protected int getRequestCode() {
				return 1;
			}

			@Override
			protected void writeRequest(DataOutputInterface output, ClientServerEmitterInterface emitter) throws IOException {
                // the raw file size is sent along for the disk-space check
                long fileSize = -1;
                // The raw file is expected inside the dump directory, named after that directory;
                // for a directory "d1" it is "d1/d1.raw".
                File dir = memDumpSessionInfo.getDirectory();
                String name = dir.getName();
                File rawFile = new File(dir, name + ".raw");
                if (rawFile.isFile() && rawFile.exists()) {
                    fileSize = rawFile.length();
                } else {
                    // The request is still sent with a size of -1 when the raw file is missing.
                    logger.log(Level.WARNING, "could not determine size of raw-file, disk-space check not possilbe:" + rawFile.getAbsolutePath());
                }
                OOPAnalyzerPostProcessMemDumpRequest request =
						new OOPAnalyzerPostProcessMemDumpRequest(memDumpSessionInfo, memDumpTaskParams, requestFile.getName(), fileSize);
				protocol.doMemDumpPostProcessingRequest(output, emitter, request);
			}

			@Override
			protected OOPAnalyzerPostProcessMemDumpResponse readResponse(DataInputInterface input,
																		 ClientServerResolverInterface resolver)
					throws IOException
			{
				// The caller's progressInfo is handed to the protocol together with the response
				// stream.
				return protocol.readMemDumpPostProcessingResponse(input, resolver, progressInfo);
			}

			@Override
			public OOPAnalyzerPostProcessMemDumpResponse handleException(Throwable e) {
				logger.log(Level.SEVERE, "exception while memory dump postProcessing:", e);
				// Status 3 is never 1, so postProcessMemoryDump treats an exception as a failed
				// request and uses its message as the error text.
				OOPAnalyzerPostProcessMemDumpResponse response = new OOPAnalyzerPostProcessMemDumpResponse(
						3, memDumpSessionInfo, -1);
				response.setStatusMessage(e.getMessage());
				return response;
			}
		};
	}

	private OOPAnalyzerSimpleRequest<OOPAnalyzerTestConnectionResponse> createTestConnectionRequest() {
		// Uses request code 6 with an empty body; the reply carries the server's maximum memory.
		return new OOPAnalyzerClientRequest<OOPAnalyzerTestConnectionResponse>() {

			protected int getRequestCode() {
				return 6;
			}

			@Override
			protected void writeRequest(DataOutputInterface output, ClientServerEmitterInterface emitter) throws IOException {
			}

			@Override
			protected OOPAnalyzerTestConnectionResponse readResponse(DataInputInterface input,
																	 ClientServerResolverInterface resolver)
					throws IOException
			{
				return protocol.readTestConnectionResponse(input);
			}
		};
	}

	private OOPAnalyzerSimpleRequest<Boolean> createCancelRequest(final DumpMainIdRecord dumpRecord) {
		// Uses request code 3; the reply is a single success flag.
		return new OOPAnalyzerClientRequest<Boolean>() {

			protected int getRequestCode() {
				return 3;
			}

			@Override
			protected void writeRequest(DataOutputInterface output, ClientServerEmitterInterface emitter) throws IOException {
				OOPAnalyzerCancelRequest request = new OOPAnalyzerCancelRequest(dumpRecord);
				protocol.doCancelRequest(output, emitter, request);
			}

			@Override
			protected Boolean readResponse(DataInputInterface input, ClientServerResolverInterface resolver) throws IOException {
				return protocol.readCancelResponse(input);
			}

			@Override
			public Boolean handleException(Throwable e) {
				logger.log(Level.SEVERE, "exception while canceling OOPAnalysis:", e);
				return Boolean.FALSE;
			}
		};
	}

	private OOPAnalyzerSimpleRequest<Void> createRestartRequest(final String msg) {
		// Uses request code 10; the body is the restart reason, and no reply is read.
		return new OOPAnalyzerClientRequest<Void>() {
			protected int getRequestCode() {
				return 10;
			}

			@Override
			protected void writeRequest(DataOutputInterface output, ClientServerEmitterInterface emitter) throws IOException {
				protocol.doRestartServer(output, emitter, msg);
			}

			@Override
			protected Void readResponse(DataInputInterface input, ClientServerResolverInterface resolver) throws IOException {
				return null;
			}
		};
	}

	private void startConnectionEstablishment(final boolean showErrors) {
		// Uses the address and port chosen by initCommunication, or the defaults if it has not
		// run, with SSL always on and compression from the configuration.
		final ConnectionConfig connectionConfig = new ConnectionConfig(serverAddress, serverPort);
		connectionConfig.setUseSSL(true);
		connectionConfig.setCompress(this.config.isUseCompression());
		// A fresh random tag identifies the job and its single connection config.
		final UUID tag = UUID.randomUUID();
		final ConnectionEstablisher connectionEstablisher = sessionManager.getConnectionManager().getConnectionEstablisher();
		final ConnectionEstablisherJob connectionEstablisherJob = connectionEstablisher.createJob(tag, false);
		establisherListener = new ConnectionEstablisherJobListener(this, showErrors);
		connectionEstablisherJob.setListener(establisherListener);
		// The job holds exactly one outbound, static connection, so notifyFinished receives at
		// most this one.
		connectionEstablisherJob.add(connectionConfig, tag, Direction.Outbound, Durability.Static);
		// Zero retries means a single attempt; a failure shows up through the listener's
		// notifyErrors.
		connectionEstablisherJob.setMaxRetries(0);
		// With showErrors false, as in background tests, establisher errors are logged only at
		// FINE.
		if (!showErrors) {
			connectionEstablisherJob.setErrorLogLevel(Level.FINE);
		}
		connectionEstablisher.execute(connectionEstablisherJob);
	}

	public void disconnect() throws IOException {
		// Closing does nothing when no connected session exists.
		if (this.isConnected()) {
			this.session.close();
		}
	}

	/**
	 * Builds and starts the session manager with only the SSL connector enabled, in active mode,
	 * using the "backend" alias prefix. The address and port are copied from the configuration
	 * only here.
	 */
	private void initCommunication() throws CommunicationException {
		communicationSetup = new CommunicationSetup("OOPAnalyzer");
		final boolean enablePlain = false;
		final boolean enableSSl = true;
		serverAddress = config.getAddress();
		serverPort = config.getPort();

		communicationSetup.setPlainConnectorEnabled(enablePlain);
		communicationSetup.setSslConnectorEnabled(enableSSl);
		communicationSetup.setMode(Mode.Active);
		communicationSetup.setSslAliasPrefix("backend");
		sessionManager = CommunicationControl.createSessionManager(communicationSetup);
		CommunicationControl.startSessionManager(sessionManager);
	}

	// ------ handle communication callbacks

	void onSessionCreated(Session session, Connection connection) {
		// Stores the session and derives the protocol and serializers from the negotiated version,
		// then wakes threads waiting in connectIfRequired.
		this.session = session;
		this.protocolVersion = session.getSessionCreationInformation().getCommunicationLayerProtocol().getVersion();
		// the protocol used for begin/end dump workload is dependent on the communication-protocol
		protocol = new OOPAnalyzerProtocol35(protocolVersion);
		// notifyFinished asserts this field is set right after createSession returns, then
		// attaches it to the connection.
		cachedSerializers = serializationFactory.getCachedSerializerHandler(protocolVersion);

		synchronized (connectLock) {
			// notify connect()-method
			connectLock.notifyAll();
		}
	}

	void onConnectionErrors(List<String> list, boolean showErrors) {
		// Errors are logged only for attempts started with showErrors, which background connection
		// tests turn off.
		if (showErrors) {
			logger.warning("error while establishing connection");
			for (String potentialErrorMsg : list) {
				logger.warning(potentialErrorMsg);
			}
		}
	}

	void onCancelled() {
		// nothing to do here
		
	}

	/**
	 * called after forsakes, close or error
	 */
	void onSessionStatusChanged(SessionStatus status) {
		// Called whenever the session status changes. It does nothing without a session and keeps
		// everything for Forsaken. Any other status fails every unfinished task and then clears
		// the session.
		if (this.session == null) {
			// no session: nothing to do
			return;
		}

		if (status == SessionStatus.Forsaken) {
			// open tasks are kept and the session stays set
			logger.fine("Session to OOPAnalyzer close forsaken, not aborting OOP requests");
			return;
		} else {
			// closed or other error -> abort all running tasks so no client waits for a result

			String suffix = (!taskInfoMap.isEmpty()) ? (", aborting " + taskInfoMap.size() + " OOP requests") : "";
			logger.fine("Session to OOPAnalyzer closed" + suffix);
			List<OOPAnalyzerClientTaskInfo> removedTasks = new ArrayList<OOPAnalyzerClientTaskInfo>();
			// Iterating a synchronizedMap view requires holding the map's own lock; without it
			// concurrent puts or removes could break the iteration.
			synchronized (taskInfoMap) {
				for (OOPAnalyzerClientTaskInfo taskInfo : taskInfoMap.values()) {
					// Tasks already canceled, ended or erroneous are skipped and stay in the map;
					// postProcessMemoryDump's own cleanup removes them.
					if (taskInfo.isCanceled() || taskInfo.isProcessingEnded()
						|| taskInfo.getClientSideProgressInfo().isCanceled()
						|| taskInfo.getClientSideProgressInfo().isErroneous()) {
						continue;
					}

					// construct an error result for the waiting client
					MemDumpPostProcessingResult postProcessingResult = new MemDumpPostProcessingResult();
					postProcessingResult.setSessionInfo(taskInfo.getMemDumpSessionInfo());
					postProcessingResult.setErrorCode(MemDumpPostProcessingResult.CODE_SESSION_TO_OOP_ANALYZER_CLOSED);
					String errorMessage = "Session to Dynatrace Memory Analysis Server has been closed";
					postProcessingResult.setErrorMessage(errorMessage);
					// The result is stored before processingEnded is set, so the waiting loop
					// never sees an ended task without its result. No notify is sent, so the
					// waiting thread sees it within its one-second wait.
					taskInfo.setAnalysisResult(postProcessingResult);
					taskInfo.getClientSideProgressInfo().error(errorMessage);

					taskInfo.setProcessingEnded(true);
					removedTasks.add(taskInfo);
				}
				// Removes every map entry whose value is one of the failed tasks, through the
				// values view.
				this.taskInfoMap.values().removeAll(removedTasks);
			}
		}

		// After this isConnected is false, so the next connectIfRequired starts a new connection.
		this.session = null;
	}

	/**
	 * One instance per connection attempt. It checks the finished connection's version, creates
	 * the session, and records whether the last attempt failed on version.
	 */
	class ConnectionEstablisherJobListener extends ConnectionEstablisherJobListenerAdapter {
		private OOPAnalyzerClient client = null;
		private boolean showErrors = true;
		private boolean outOfDataError = false; 

		public ConnectionEstablisherJobListener(OOPAnalyzerClient client, boolean showErrors) {
			super();
			this.client = client;
			this.showErrors = showErrors;
		}

		/**
		 * Only the first finished connection is used. A null or empty collection changes nothing
		 * and leaves any waiting connectIfRequired to time out.
		 */
		public void notifyFinished(final Collection<Connection> finishedConnections) {
			// create a new Session on the existing Connection
			if (finishedConnections != null) {
				if (!finishedConnections.isEmpty()) {
					// Reset for each successful connection, so an earlier version failure no
					// longer counts.
					this.outOfDataError = false;
					Connection oopConnection = finishedConnections.iterator().next();
					Version selectedVersion = oopConnection
							.getConnectionCreationInformation().getVersionCheckResult().getSelectedVersion();
					Version remoteVersion = oopConnection.getConnectionCreationInformation()
							.getVersionCheckResult().getRemoteVersion();

					// below 6.0 the selected version is checked instead of the remote version
					if (selectedVersion.isVersionLess(Version.version_6_0_0_release)) {
						remoteVersion = selectedVersion;
					}

					if (!Version.isServerCompatibleWithAnalysisServer(Version.current, remoteVersion)) {
						// The static flag limits the warning to one per run of incompatible
						// attempts; a later successful session resets it.
						if (! incompatibleVersionWarned) {
							logger.warning("Can not use Analysis-Server "
										   + oopConnection.getConnectionCreationInformation().getRemoteHost() + ":"
										   + oopConnection.getConnectionCreationInformation().getRemotePort()
										   + " as it has an incompatible Version (" + remoteVersion
										   + "), please update the Analysis-Server.");
							incompatibleVersionWarned = true;
						}
						// The flag is set before waking the waiter, so the thread in
						// connectIfRequired sees it through isLastConnectErrorDueToLowerVersion
						// once it returns false.
						this.outOfDataError = true;
						synchronized (connectLock) {
							connectLock.notifyAll();
						}
						closeConnections(finishedConnections);
						return;
					}

					try {
						// The initializer receives this client, which is then expected to call
						// onSessionCreated and set cachedSerializers.
						sessionManager.createSession(oopConnection,
								SessionType.OOPCalculator,
								new ActiveOOPAnalyzerClientSessionInitializer(OOPAnalyzerClient.this, serializationFactory));
						assert cachedSerializers != null;
						CachedSerializersWrapper.set(cachedSerializers, oopConnection);
						incompatibleVersionWarned = false;
					} catch (IOException e) {
						logger.log(Level.SEVERE, "error while creating session", e);
						// A failed session creation closes the connection; the waiting
						// connectIfRequired then times out and returns false.
						closeConnections(finishedConnections);
					}
				}
			}
		}

		/**
		 * Each connection is closed on its own, so one failing close does not stop the rest.
		 */
		private void closeConnections(Collection<Connection> connections) {
			//
			// This method closes all connections contained in the 'connections'
			// parameter.
			//
			if (connections != null) {
				for (Connection conn : connections) {
					try {
						conn.close();
					} catch (Exception ex) {
						logger.log(Level.WARNING, "Exceptionn when trying to close connection", ex);
					}
				}
			}
		}

		public void notifyCancelled() {
			// Forwards to the client, whose handler does nothing.
			client.onCancelled();
		}

		public void notifyErrors(List<String> errors) {
			// Passes along the showErrors flag this listener was created with.
			client.onConnectionErrors(errors,showErrors);
		}

		public boolean isAnalysisServerOutOfDataError() {
			return this.outOfDataError;
		}
	}

	// --------------------------------------------------------------------------------------------

	private static abstract class OOPAnalyzerClientRequest<R> extends OOPAnalyzerSimpleRequest<R> {
	}

	// --------------------------------------------------------------------------------------------


	public Collection<FileReference> getAvailableFiles(ComponentKey componentKey, final VirtualFileType fileType) {
		// Returns null when no connection can be made or when the request throws. Otherwise it
		// returns the server's list with each non-null entry stamped with componentKey.
		Collection<FileReference> fileReferences = null;
		try {
			if (!connectIfRequired())
				return null;
		} catch (CommunicationException e1) {
			return null;
		}
		try {
			fileReferences =
					session.getService(ServiceId.OOPCalculator)
							.executeRequest(new OOPAnalyzerClientRequest<Collection<FileReference>>() {

								protected int getRequestCode() {
									// Request code 8; the body is the file type.
									return 8;
								}

								@Override
								protected void writeRequest(DataOutputInterface output, ClientServerEmitterInterface emitter)
										throws IOException
								{
									protocol.doWriteGetAvailableFilesRequest(output, fileType);
								}

								@Override
								protected Collection<FileReference> readResponse(DataInputInterface input,
																				 ClientServerResolverInterface resolver)
										throws IOException
								{
									return protocol.doReadGetAvailableFilesResponse(input, resolver);
								}
							});
			if (fileReferences != null) {
				for (FileReference fileReference : fileReferences) {
					if (fileReference == null)
						continue;
					fileReference.setComponentKey(componentKey);
				}
			}

		} catch (CommunicationException e) {
			logger.log(Level.SEVERE, "exception while communicating with AnalysisServer", e);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "exception while communicating with AnalysisServer", e);
		}
		return fileReferences;
	}

	@Override
	public Collection<FileReference> getAvailableLogFiles(ComponentKey componentKey) {
		// Asks for the log files of the analysis server.
		return getAvailableFiles(componentKey, VirtualFileType.logfiles);
	}

	@Override
	public Collection<FileReference> getAvailableIniFiles(ComponentKey componentKey) {
		// Asks for the configuration files of the analysis server.
		return getAvailableFiles(componentKey, VirtualFileType.configfiles);
	}

	@Override
	public Collection<FileReference> getAvailableDashboardFiles(ComponentKey componentKey) {
		// Dashboard files are not offered by the analysis server and always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<FileReference> getAvailableInteractionLogFiles(ComponentKey componentKey) {
		// Interaction log files are not offered either and always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public ComponentRecord getComponentRecord() {
		// Returns null when not connected or on failure; otherwise the server's record.
		ComponentRecord componentRecord = null;

		try {
			if (!connectIfRequired())
				return null;
		} catch (CommunicationException e1) {
			return null;
		}
		try {
			componentRecord =
					session.getService(ServiceId.OOPCalculator)
							.executeRequest(new OOPAnalyzerClientRequest<ComponentRecord>() {

								protected int getRequestCode() {
									// Request code 9 with an empty body.
									return 9;
								}

								@Override
								protected void writeRequest(DataOutputInterface output, ClientServerEmitterInterface emitter)
										throws IOException
								{
								}

								@Override
								protected ComponentRecord readResponse(DataInputInterface input,
																	   ClientServerResolverInterface resolver)
										throws IOException
								{
									return protocol.doReadGetComponentRecordResponse(input, resolver);
								}
							});

		} catch (CommunicationException e) {
			logger.log(Level.SEVERE, "exception while communicating with AnalysisServer", e);
			return null;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "exception while communicating with AnalysisServer", e);
			return null;
		}
		return componentRecord;
	}

	public FileReference getFileContents(final FileReference fileReference) {

		// Returns the input reference unchanged when no connection can be made, but null when the
		// request itself fails.
		FileReference fileReferenceWithContents = fileReference;
		try {
			if (!connectIfRequired())
				return fileReference;
		} catch (CommunicationException e1) {
			return fileReference;
		}
		try {
			fileReferenceWithContents =
					session.getService(ServiceId.OOPCalculator)
							.executeRequest(new OOPAnalyzerClientRequest<FileReference>() {

								protected int getRequestCode() {
									// Request code 7; the body is the file reference to read.
									return 7;
								}

								@Override
								protected void writeRequest(DataOutputInterface output, ClientServerEmitterInterface emitter)
										throws IOException
								{
									protocol.doWriteGetFileContentsRequest(output, emitter, fileReference);
								}

								@Override
								protected FileReference readResponse(DataInputInterface input,
																	 ClientServerResolverInterface resolver)
										throws IOException
								{
									return protocol.doReadGetFileContentsResponse(input, resolver);
								}
							});

		} catch (CommunicationException e) {
			logger.log(Level.SEVERE, "exception while communicating with AnalysisServer", e);
			return null;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "exception while communicating with AnalysisServer", e);
			return null;
		}
		return fileReferenceWithContents;
	}

	/**
	 * Sends the given private keys to the analysis server. It reconnects only when reconnect is
	 * set, and any connection or communication failure becomes ANALYSIS_SERVER_NOT_CONNECTED.
	 */
	public DynaTraceDeploymentResult addOOPAnalyzerPrivateKeys(
			final DynaTracePrivateKeyEntity privateKeyEntity,
			boolean reconnect) 
	{
		boolean connected = isConnected();
		if (reconnect) {
			try {
				// addKeyEntity is false so that this reconnect does not deploy the key store's own
				// key on top of the given entity.
				connected = connectIfRequired(connectTimeoutMillis, true, false);
			} catch (CommunicationException e) {
				return new DynaTraceDeploymentResult("OOPAnalyzer",
													 KeyStoreRequestErrorCode.ANALYSIS_SERVER_NOT_CONNECTED);
			}
		}
		if (! connected) {
			return new DynaTraceDeploymentResult("OOPAnalyzer",
												 KeyStoreRequestErrorCode.ANALYSIS_SERVER_NOT_CONNECTED);
		} else {
			try {
				return session.getService(ServiceId.OOPCalculator)
						.executeRequest(new OOPAnalyzerClientRequest<DynaTraceDeploymentResult>() {

							@Override
							protected void writeRequest(DataOutputInterface output, ClientServerEmitterInterface emitter)
									throws IOException
							{
								// The body depends on the emitter's version. Below 6.3 nothing is
								// written and an empty request is sent.
								final Version protocolVersion = emitter.getVersion();
								final Version firstSupportedVersion = Version.version_6_3_0_release;
								if (! protocolVersion.isVersionGreaterOrEqual(firstSupportedVersion)) {
									return;
								}
								// A null entity is sent as UNKNOWN_ERROR with no key list.
								if (privateKeyEntity == null) {
									// not set, sending UNKNOWN_ERROR
									output.writeInt(KeyStoreRequestErrorCode.UNKNOWN_ERROR.getError());
								} else {
									// error-code
									output.writeInt(privateKeyEntity.getErrorCode().getError());
									// the list of private keys
									List<DynaTracePrivateKeyEntry> privateKeys = (List<DynaTracePrivateKeyEntry>) (List) privateKeyEntity.getKeys();
									// The body is the error code, then the count and each key;
									// with a null list only the error code is written.
									if(privateKeys != null){
										output.writeInt(privateKeys.size());
										for (DynaTracePrivateKeyEntry key : privateKeys) {
											emitter.emitDynaTracePrivateKeyEntry(output, key);
										}
									}
								}
							}

							@Override
							protected DynaTraceDeploymentResult readResponse(DataInputInterface input,
																					 ClientServerResolverInterface resolver) 
								throws IOException 
							{
								// Reads a string, then an int code, and this order must match what
								// the server writes.
								return new DynaTraceDeploymentResult(resolver.resolveString(input), KeyStoreRequestErrorCode.forCode(input.readInt()));
							}

							protected int getRequestCode() {
								// Request code 13.
								return 13;
							}
						});

			} catch (CommunicationException e) {
				logger.log(Level.SEVERE, "exception while communicating with AnalysisServer", e);
				return new DynaTraceDeploymentResult("OOPAnalyzer",
													 KeyStoreRequestErrorCode.ANALYSIS_SERVER_NOT_CONNECTED);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "exception while communicating with AnalysisServer", e);
				return new DynaTraceDeploymentResult("OOPAnalyzer",
													 KeyStoreRequestErrorCode.ANALYSIS_SERVER_NOT_CONNECTED);
			}

		}
	}

	public ConnectionManagerStatistics getConnectionManagerStatistics() {
		// Before the first connect there is no session manager, so all-zero statistics are
		// returned.
		if (sessionManager == null){
			return new ConnectionManagerStatistics(0, 0, 0);
		}
		return sessionManager.getConnectionManager().getConnectionManagerStatistics();
	}
}

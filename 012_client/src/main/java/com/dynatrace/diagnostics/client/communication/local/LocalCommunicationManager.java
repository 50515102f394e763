/*
 * Serves the client's server-side calls from local files, so the client can work with no server.
 * Stored sessions come from a file-based session manager that is built on first use in the
 * configured download and temp directories. Dashboards are read and written as
 * "<name>.dashboard.xml" files in a local directory. Most session queries go through
 * getSessionReader, which gives a reader only for known stored sessions; when it gives null,
 * callers fall back to empty results, null or a logged warning. Metric and measure lookups run
 * inside AsyncCallJob instances, and each builds a realtime metric analyzer from the session's
 * system profile. Licence, sensor, bytecode and incident-closing calls throw
 * UnsupportedOperationException, and incident modification requests are answered as unsuccessful.
 */
package com.dynatrace.diagnostics.client.communication.local;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.ClientException;
import com.dynatrace.diagnostics.client.communication.AbstractCommunicationManager;
import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.AsyncSessionMetaDataReceiver;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.OfflineRemoteJobCenter;
import com.dynatrace.diagnostics.client.communication.SessionConnectionJob;
import com.dynatrace.diagnostics.client.communication.SessionModification;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.VoidCallListener;
import com.dynatrace.diagnostics.client.core.internal.ClientMemoryManager;
import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.client.dashboard.ProgressMonitorWrapper;
import com.dynatrace.diagnostics.client.domain.session.EditStoredSessionDialog;
import com.dynatrace.diagnostics.client.domain.session.NonSecureFileSession;
import com.dynatrace.diagnostics.client.domain.session.RenameSessionDialog;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobExecutor;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.FileBasedSessionManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;
import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricPathAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceDetails;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.ClientDetails;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.RequestResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoOffsetDelegator;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.BaseServerInterface;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.server.interfaces.SessionInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ClientMemoryDumpIOFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.SessionExporter;
import com.dynatrace.diagnostics.server.shared.chartprocessing.StoredSessionChartProcessor;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.server.shared.request.EditStoredSessionRequest;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.LicenseEditionIdRequest;
import com.dynatrace.diagnostics.server.shared.request.LicenseEditionIdResponse;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsRequest;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsResponse;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerFactory;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskHandler;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Implementing BaseServerInterface lets this manager be handed to portlet request handlers and
 * analyzer task handlers as their base server, as done in handleCustomPortletRequest.
 */
public class LocalCommunicationManager extends AbstractCommunicationManager implements BaseServerInterface {

	/**
	 * One shared message for every operation that has no meaning without a server; each of those
	 * methods throws with it before touching its call listener.
	 */
	private static final String NOT_SUPPORTED_ON_LOCAL_SESSION = "not supported on local session";

	private static final Logger localLog = Logger.getLogger(LocalCommunicationManager.class.getName());
	/**
	 * Static, so every instance of this manager returns the same offline job center from
	 * getJobCenter, whatever connection is passed.
	 */
	private static RemoteJobCenterInterface localJobCenter = new OfflineRemoteJobCenter();

	
	/**
	 * The same factory instance is given to both the stored session manager and the resource dump
	 * accessor, so both read memory dumps through one set of I/O settings.
	 */
	private MemoryDumpIOFactoryInterface ioFactory = new ClientMemoryDumpIOFactory();
	/**
	 * The only connection this manager ever hands out; most methods here accept a Connection
	 * parameter but work on local files without reading it.
	 */
	private Connection internalLocalConnection = new LocalConnection();
	/**
	 * Null until the first call to getOfflineSessionManager; close() only closes it if it was
	 * built by then.
	 */
	private StoredSessionManagerInterface offlineSessionManager;
	/**
	 * Built on first use by getLocalResourceDumpAccessor and then reused for every portlet
	 * request.
	 */
	private LocalResourceDumpAccessor resourceDumpAccessor;
	
	/**
	 * Not synchronized, unlike the session manager getter. Creating the accessor also forces the
	 * session manager into existence, so this can throw the same ClientException when the download
	 * directory is unusable.
	 */
	private LocalResourceDumpAccessor getLocalResourceDumpAccessor() {
		if(resourceDumpAccessor==null) {
			resourceDumpAccessor = new LocalResourceDumpAccessor(ioFactory, getOfflineSessionManager());
		}
		return resourceDumpAccessor;
	}
	
	/**
	 * Created lazily, under this manager's lock. When construction fails, any exception becomes a
	 * ClientException naming the download directory, and the field stays null, so the next call
	 * tries again.
	 */
	private synchronized StoredSessionManagerInterface getOfflineSessionManager() {
		if(offlineSessionManager==null) {
			try {
				// Sessions are looked up under the configured download directory, with the temp
				// directory passed to the builder alongside it; both values are read from the
				// client configuration at the moment of first use.
				offlineSessionManager = new FileBasedSessionManager.Builder(ioFactory).build(Client.getClientConfig().getDirectoryDownload(), Client.getClientConfig().getDirectoryTemp());
			} catch(Exception e) {
				// TextUtils.merge fills the {0} placeholder with the absolute download path, so
				// the user sees which directory needs fixing.
				throw new ClientException(TextUtils.merge("Offline sessions are not available in directory {0}.\n\nPlease make sure that this directory exists and that you have read and write permissions for it.", new Object[] { Client.getClientConfig().getDirectoryDownload().getAbsolutePath() }));
			}
		}
		return offlineSessionManager;
	}
	
	@Override
	public AbstractSourceReference getSourceReference() {
		// Local sources share one singleton reference, so every local manager reports the same
		// source.
		return LocalSourceReference.getInstance();
	}

	@Override
	public String formatDashboardLocation(DashboardLocation dashboardLocation) {
		// A local dashboard location is a directory path, so the path itself serves as the
		// displayed text.
		return dashboardLocation.getLocation();
	}

	@Override
	protected List<SessionReference> getSessionReferences(Connection connection, ExceptionHandlerInterface exceptionHandler, SessionType sessionType, SessionMetaDataInterface.StoredSessionType storedSessionType) {
		ArrayList<SessionReference> sessionReferences = new ArrayList<SessionReference>();
		// The local store holds only stored sessions, so a null type (no filter) and stored give
		// the same result. Any other type, such as a live session type, yields an empty list.
		// storedSessionType is passed through unchanged as the filter on the manager's listing.
		if (sessionType == null || sessionType == SessionType.stored) { // always both means the same as just stored in local session manager
			for (StoredSessionMetaData sessionMetaData : getOfflineSessionManager().getAvailableSessions(storedSessionType)) {
				sessionReferences.add(sessionMetaData.getSessionReference());
			}
		}
		return sessionReferences;
	}
	
	@Override
	protected Collection<StoredSessionMetaData> getStoredSessions(Connection connection, ExceptionHandlerInterface exceptionHandler) {
		// Copies the manager's iterable into a new list, so the caller gets a collection it can
		// hold and change independently of the manager.
		ArrayList<StoredSessionMetaData> artifacts = new ArrayList<StoredSessionMetaData>();
		StoredSessionManagerInterface manager = null;
		try{
			// getStoredSessionManager already throws a ClientException with this same text when
			// the directory is unusable. This catch turns any exception into a fresh
			// ClientException carrying the download path.
			manager = getStoredSessionManager();
		} catch(Exception e) {
			throw new ClientException(TextUtils.merge("Offline sessions are not available in directory {0}.\n\nPlease make sure that this directory exists and that you have read and write permissions for it.", new Object[] { Client.getClientConfig().getDirectoryDownload().getAbsolutePath() }));
		}
		// Passing null as the stored session type asks the manager for its listing with no type
		// filter.
		Iterable<? extends StoredSessionMetaData> metaData = manager.getAvailableSessions(null);
		for (Iterator<? extends StoredSessionMetaData> iter = metaData.iterator(); iter.hasNext();)
			artifacts.add(iter.next());
		return artifacts;
	}

	@Override
	public Connection fetchConnection(long connectionFetchTimeout, Cancelable cancelable) {
		// Nothing is fetched locally, so the timeout and cancelable are ignored and the same
		// LocalConnection comes back at once.
		return internalLocalConnection;
	}

	@Override
	public String getAlias() {
		// This alias also names the owner of every AsyncCallJob created in this class, so offline
		// jobs show up under "Offline".
		return "Offline";
	}

	@Override
	public boolean isConnected() {
		return true; // always "connected"
	}

	@Override
	public void close() {
		// Only closes a manager that was already built; it does not create one just to close it.
		if (offlineSessionManager!=null) {
			offlineSessionManager.close();
		}
	}

	@Override
	public SessionConnectionJob connect(ConnectEvent connectEvent) {
		// Reports success to the listeners right away and returns no job, because there is nothing
		// to establish. Callers must accept a null SessionConnectionJob.
		notifyEstablishmentSuccessful(connectEvent, null);
		return null;
	}
	
	@Override
	public void connect() {
		// The parameterless form connects with a new, empty ConnectEvent and discards the null
		// job.
		connect(new ConnectEvent());
	}
	
	@Override
	public boolean isCurrentlyConnecting() {
		// Connecting is immediate, so there is never a connection attempt in progress.
		return false;
	}
	
	@Override
	protected CustomPortletResponse handleCustomPortletRequest(Connection connection, ProgressInfoInterface progressInfo, PortletTypeInterface portletType, CustomPortletRequest customPortletRequest, CustomPortletResponse customPortletResponse) {
		try {
			RequestResponseHandlerInterface requestResponseHandler = portletType.createRequestResponseHandler();
			// The chart processor gets wall-clock time as "now"; it reads stored data, so no
			// server clock is involved.
			TimestampProvider timestampProvider = new TimestampProvider() {
				private static final long serialVersionUID = 1L;
				@Override
				public long getCurrentTimestamp() {
					return System.currentTimeMillis();
				}
			};
			// Every getOfflineSessionManager call here returns the same instance once it exists,
			// so all the adapters work on one shared session store.
			requestResponseHandler.setAdapter("chartProcessor", new StoredSessionChartProcessor(timestampProvider, getOfflineSessionManager()));
			requestResponseHandler.setAdapter("resourceDumpAccess", getLocalResourceDumpAccessor());
			requestResponseHandler.setAdapter("sessionManager", getOfflineSessionManager());
			// The analyzer task handler gets this manager as its base server and the offline
			// session manager; the three null arguments are parameters it receives nothing for
			// offline.
			requestResponseHandler.setAdapter("analyzerInterface", new AnalyzerTaskHandler(this, getOfflineSessionManager(), null, null, null, AnalyzerFactory.getInstance()));
			// Memory checks during request handling are done by the client's own memory manager
			// singleton.
			requestResponseHandler.setAdapter("memoryCheckerInterface", ClientMemoryManager.getInstance());
			requestResponseHandler.setAdapter("baseServerInterface", this);
			requestResponseHandler.setAdapter("serverInterface", null);
			// The cast assumes the handler returns a CustomPortletResponse; any other type throws
			// ClassCastException, which the catch below logs like any other failure.
			customPortletResponse = (CustomPortletResponse)requestResponseHandler.handlePortletRequest(progressInfo, portletType, customPortletRequest, customPortletResponse);
			if (customPortletResponse!=null) {
				return customPortletResponse;
			}
		} catch (Exception e) {
			localLog.log(Level.WARNING, "Failed to handle request: " + portletType.getId(), e);
			return customPortletResponse;
		}
		return null;
	}

	/**
	 * Returns null for a null reference, for any type other than stored, and for a stored session
	 * the manager does not know. Other failures, such as a ClientException from building the
	 * session manager, propagate to the caller. A stored-type reference must be a
	 * StoredSessionReference, or the cast throws.
	 */
	public PurePathFileSession getSessionReader(SessionReference sessionReference) {
		if (sessionReference == null) {
			return null;
		}
		SessionType type = sessionReference.getType();
		if (type != SessionType.stored) {
			return null;
		}
		
		try {
			return getStoredSessionManager().getPurePathSession((StoredSessionReference) sessionReference);
		} catch (SessionNotFoundException e) {
			return null;
		}
	}

	@Override
	public ApplicationConfig getSystemProfile(Connection connection, ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
		return getSystemProfile(sessionReference);
	}

	/**
	 * Returns null when the session is unknown (logged with its unique id) or when reading the
	 * application config fails with an IOException (logged with the exception).
	 */
	private ApplicationConfig getSystemProfile(SessionReference sessionReference) {
		PurePathFileSession sessionReader = getSessionReader(sessionReference);
		if (sessionReader == null) {
			localLog.warning(TextUtils.merge("Failed to read from unknown local session: ''{0}''", new Object[] { sessionReference.getUniqueSessionId() }));
			return null;
		}
		try {
			return sessionReader.getApplicationConfig();
		} catch (IOException e) {
			log.log(Level.WARNING, "Error while reading local session.", e);
			return null;
		}
	}

	@Override
	public Collection<AgentGroupReference> getAgentGroupConfigs(Connection connection, ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference, String[] agentGroupConfigUUIds) {
		PurePathFileSession sessionReader = getSessionReader(sessionReference);
		if (sessionReader == null) {
			localLog.warning(TextUtils.merge("Failed to read from unknown local session: ''{0}''", new Object[] { sessionReference.getUniqueSessionId() }));
			return Collections.emptySet();
		}
		try {
			return sessionReader.getAgentGroups(agentGroupConfigUUIds);
		} catch (IOException e) {
			localLog.log(Level.WARNING, "Failed to read Agent Groups from session " + sessionReference.getAlias(), e);
			return Collections.emptySet();
		}
	}

	@Override
	protected Collection<AgentGroupReference> getAgentGroupConfigs(Connection connection, ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
		PurePathFileSession sessionReader = getSessionReader(sessionReference);
		if (sessionReader == null) {
			localLog.warning(TextUtils.merge("Failed to read from unknown local session: ''{0}''", new Object[] { sessionReference.getUniqueSessionId() }));
			return Collections.emptySet();
		}
		try {
			return sessionReader.getAgentGroups();
		} catch (IOException e) {
			localLog.log(Level.WARNING, "Failed to read Agent Groups from session " + sessionReference.getAlias(), e);
			return Collections.emptySet();
		}
	}

	/**
	 * Result codes: 0 stored, -1 unknown session or I/O failure.
	 */
	@Override
	protected Integer storeSystemProfile (Connection connection, ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference, ApplicationConfig systemProfile) {
		// The profile is written into the session's own file through its reader. The IOException
		// is swallowed, so the -1 result is the caller's only sign of failure.
		PurePathFileSession sessionReader = getSessionReader(sessionReference);
		if (sessionReader == null) {
			return -1;
		}
		try {
			sessionReader.storeApplicationConfig(systemProfile);
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	@Override
	protected boolean storeDashboardConfiguration(Connection connection, ExceptionHandlerInterface exceptionHandler, DashboardConfig dashboardConfig, String newName, DashboardLocation location) {
		if (location == null || location.getType() != DashboardLocation.DashboardLocationType.local) {
			return false;
		}
		String directory = location.getLocation();
		String fileName = newName + ".dashboard.xml";
		File file = new File(directory, fileName);
		// One timestamp is used both as the new revision of the passed config and as the file's
		// modification time, so the two always agree.
		long now = System.currentTimeMillis();
		// The revision is changed on the caller's config before copying, so both the caller's
		// dashboard and the copy written to disk carry the new revision.
		dashboardConfig.changeRevisionByTimestamp(now);
		// The file holds the name it is stored under; the dashboard itself takes the name when the
		// store is reported back (on the display thread), so a copy carries it into the file.
		boolean stored;
		try {
			DashboardConfig storedConfig = dashboardConfig.copy();
			storedConfig.setName(newName);
			stored = Client.getDashboardConfigManager().storeDashboardConfiguration(storedConfig, file);
		} catch (ObjectCopyException e) {
			localLog.log(Level.WARNING, "Unable to store dashboard " + newName, e);
			stored = false;
		}
		// set last modified to current time
		file.setLastModified(now);
		return stored;
	}

	@Override
	protected boolean deleteDashboards(Connection connection, ExceptionHandlerInterface exceptionHandler, List<DashboardStorageEntry> storageEntries) {
		ArrayList<File> dashboardFilesToDelete = new ArrayList<File>();
		for (DashboardStorageEntry dashboardStorageEntry : storageEntries) {
			DashboardLocation location = dashboardStorageEntry.getDashboardLocation(); 
			if (location == null || location.getType() != DashboardLocation.DashboardLocationType.local) {
				continue;
			}
			String directory = location.getLocation();
			String name = dashboardStorageEntry.getName();
			String fileName = name + ".dashboard.xml";
			File file = new File(directory, fileName);
			dashboardFilesToDelete.add(file);
		}
		return Client.getDashboardConfigManager().deleteDashboardFiles(dashboardFilesToDelete);
	}

	@Override
	protected DashboardConfig getDashboardConfiguration(Connection connection, ExceptionHandlerInterface exceptionHandler, String dashboardName, DashboardLocation location) {
		if (location == null || location.getType() != DashboardLocation.DashboardLocationType.local) {
			return null;
		}
		
		String directory = location.getLocation();
		String fileName = dashboardName + ".dashboard.xml";
		File file = new File(directory, fileName);
		
		if (!file.exists() || file.isDirectory()) {
			exceptionHandler.handleException(new IOException("The file '" + file + "' does not exist."));
			return null;
		}

		if (file.isDirectory()) {
			exceptionHandler.handleException(new IOException("'" + file + "' is not a valid file name."));
			return null;
		}

		try {
			DashboardConfig dashboardConfiguration = Client.getDashboardConfigManager().getDashboardConfiguration(file);
			if(dashboardConfiguration!=null) {
				// The loaded config is passed to the dashboard manager's
				// updateStoredSessionReferences before it is returned, so the caller receives it
				// after that update.
				Client.getDashboardManager().updateStoredSessionReferences(dashboardConfiguration);
			}
			return dashboardConfiguration;
		} catch (Exception e) {
			exceptionHandler.handleException(e);
		}
		return null;
	}
	
	@Override
	protected Collection<String> getAvailableAPIsRemote(Connection connection, ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
		Set<String> resultSet = new HashSet<String>();
		SessionType type = sessionReference.getType();
		if (type == SessionType.stored) {
			PurePathFileSession reader = getSessionReader((StoredSessionReference) sessionReference);
			if(reader!=null) {
				try {
					Collection<String> apiCollection = reader.getApiCollection();
					resultSet.addAll(apiCollection);
				} catch (IOException e) {
					log.log(Level.WARNING, "Unable to get available APIs " + sessionReference, e);
				}
			}
		}
		return resultSet;
	}

	@Override
	public void getFilterBaseParameters (CallListener<FilterBaseParameters> callListener, SessionReference sessionReference) {
		PurePathFileSession sessionReader = getSessionReader(sessionReference);
		if (sessionReader != null) {
			PurePathFileSession fileSession = sessionReader;
			try {
				// The API collection is copied into a new ArrayList because the parameters take a
				// list rather than the session's collection.
				FilterBaseParameters params = new FilterBaseParameters(new ArrayList<String>(fileSession.getApiCollection()), fileSession.getAgentInfos(), fileSession.getOldestExecPathDate(), fileSession.getNewestExecPathDate());
				callListener.handleReturnValue(params);
				return;
			} catch (Exception e) {
				callListener.handleError(e);
				return;
			}
		}
		callListener.handleReturnValue(FilterBaseParameters.EMPTY);
	}

	@Override
	public List<SessionReference> deleteSessions (Connection connection, ExceptionHandlerInterface exceptionHandler, List<SessionReference> sessionsToDelete) {
		StoredSessionManagerInterface sessionManager = getOfflineSessionManager();

		ArrayList<SessionReference> notDeletedSessions = new ArrayList<SessionReference>(0);
		for (SessionReference sessionRef : sessionsToDelete) {
			switch(sessionRef.getType()) {
			case stored:
				boolean deleted = false;
				try {
					deleted = sessionManager.deleteSession((StoredSessionReference) sessionRef);
				} catch (SessionNotFoundException e) {
				}
				if (deleted == false) {
					notDeletedSessions.add(sessionRef);
				}
				break;
			default:
			    throw new IllegalArgumentException("Unable to delete session types other than 'stored' in LocalCommunicationManager");
			}
		}
		return notDeletedSessions;
	}

	@Override
	protected void renameSession (Connection connection, final ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference, final VoidCallListener callListener) {
		if (sessionReference != null && sessionReference.getType() == SessionType.stored) {
			final StoredSessionReference storedSessionReference = (StoredSessionReference) sessionReference;
			final StoredSessionManagerInterface sessionManager = getOfflineSessionManager();
			
			SessionModification modification = new SessionModification() {
				@Override
				public void run() {
					try {
						StoredSessionMetaData metaData = getMetaData();
						RenameSessionDialog renameSessionDialog;
						if(metaData!=null) {
							renameSessionDialog = new RenameSessionDialog(Client.getShell(), metaData.getName(), metaData.getDescription(), getDisallowedNames());
						} else {
							renameSessionDialog = new RenameSessionDialog(Client.getShell(), null, null, getDisallowedNames());
						}
						// A dialog result of 0 is treated as confirmation; any other result leaves
						// the session unchanged.
						if(renameSessionDialog.open()==0) {
							String newSessionName = renameSessionDialog.getSessionName();
							String newSessionDescription = renameSessionDialog.getSessionDescription();
							sessionManager.renameSession(storedSessionReference, newSessionName, newSessionDescription);
							callListener.callFinished();
						}
					} catch (SessionNotFoundException e) {
						exceptionHandler.handleException(e);
					} catch (IOException e) {
						log.log(Level.WARNING, "Unable to rename session "+storedSessionReference , e);
						exceptionHandler.handleException(e);
					}					
				}
			};
			modifyStoredSession(connection, exceptionHandler, storedSessionReference, callListener, modification);
		} else {
			throw new IllegalArgumentException("Unable to rename session types other than 'stored' in LocalCommunicationManager");			
		}
	}
	
	@Override
	protected void modifySession (Connection connection, ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference, final VoidCallListener callListener, final EditStoredSessionRequest.ModificationAbility modificationAbility) {
		if (sessionReference != null && sessionReference.getType() == SessionType.stored) {
			final StoredSessionReference storedSessionReference = (StoredSessionReference) sessionReference;
			final StoredSessionManagerInterface sessionManager = getOfflineSessionManager();
			
			SessionModification modification = new SessionModification() {
				@Override
				public void run() {
					StoredSessionMetaData metaData = getMetaData();
					if(metaData==null) {
						return;
					}
					// The dialog works on a clone, so the metadata that was received stays
					// unchanged if the dialog is cancelled.
					metaData = metaData.clone();
					if(metaData==null) {
						return;
					}
					EditStoredSessionDialog editDialog = new EditStoredSessionDialog(Client.getShell(), metaData, getDisallowedNames(), modificationAbility);
					if (editDialog.open() == 0) {
						metaData.setDescription(editDialog.getSessionDescription());
						metaData.setDeletionLock(editDialog.isDeletionLocked());
						metaData.setLabels(editDialog.getLabels());
						metaData.setName(editDialog.getSessionName());
						try {
							sessionManager.updateSessionMetaData(storedSessionReference, metaData);
						} catch (SessionNotFoundException e) {
							log.log(Level.WARNING, "Unable to modify session "+sessionReference, e);
						} catch (IOException e) {
							log.log(Level.WARNING, "Unable to modify session "+sessionReference, e);
						}
						callListener.callFinished();
					}
				}
			};
			modifyStoredSession(connection, exceptionHandler, storedSessionReference, callListener, modification);
		} else {
			throw new IllegalArgumentException("Unable to modify session because of an unsupported type");
		}
	}
	
	/**
	 * Collects the aliases of all sessions from the inherited getSessionReferences() as names the
	 * edited session may not take, then drops its own alias so it may keep its current name.
	 * List.remove drops only the first match: for aliases [a, b, a] and the session's own alias a,
	 * the disallowed names are [b, a]. The metadata is then requested asynchronously, and the
	 * modification runs on the display thread once it arrives.
	 */
	protected void modifyStoredSession(Connection connection, ExceptionHandlerInterface exceptionHandler, final StoredSessionReference sessionReference, final VoidCallListener callListener, final SessionModification modification) {
		List<SessionReference> sessionReferences = getSessionReferences();
		ArrayList<String> disallowedNames = new ArrayList<String>();
		for (SessionReference reference : sessionReferences) {
			disallowedNames.add(reference.getAlias());
		}
		disallowedNames.remove(sessionReference.getAlias());
		
		sessionReference.receiveSessionMetaData(new AsyncSessionMetaDataReceiver(getSourceReference()) {
			@Override
			public void sessionMetaDataReceived(StoredSessionMetaData sessionMetaData) {
				// The names and metadata are set on the modification just before it runs, so its
				// getters return them inside run().
				modification.setDisallowedNames(disallowedNames);
				modification.setMetaData(sessionMetaData);
				Client.runInDisplayThread(modification, false);
			}
		});
	}
	
	@Override
	protected void sendModifiedSessions(Connection connection, ExceptionHandlerInterface exceptionHandler, Collection<StoredSessionMetaData> modifiedMetaData, VoidCallListener callListener) {
		// Each metadata entry is written back on its own. A missing session or I/O failure is
		// logged and skipped, and the listener's callFinished is still called once after the loop.
		// A null collection throws IllegalArgumentException and never calls the listener.
		if(modifiedMetaData!=null) {
			final StoredSessionManagerInterface sessionManager = getOfflineSessionManager();
			
			for (StoredSessionMetaData metaData : modifiedMetaData) {
				try {
					sessionManager.updateSessionMetaData(metaData.getSessionReference(), metaData);
				} catch (SessionNotFoundException e) {
					log.log(Level.WARNING, "Unable to modify stored session " + metaData.getName(), e);
				} catch (IOException e) {
					log.log(Level.WARNING, "Unable to modify stored session " + metaData.getName(), e);
				}
			}
			callListener.callFinished();
		} else {
			throw new IllegalArgumentException("No stored session specified to modify!");
		}
	}
	
	@Override
	public RemoteJobCenterInterface getJobCenter(Connection connection) {
		return localJobCenter;
	}
	
	@Override
	public List<ApplicationConfig> getSystemProfiles(Connection connection, ExceptionHandlerInterface exceptionHandler) {
		ArrayList<ApplicationConfig> systemProfiles = new ArrayList<ApplicationConfig>();
		List<SessionReference> sessionReferences = getSessionReferences();
		for (SessionReference sessionReference : sessionReferences) {
			ApplicationConfig systemProfile = getSystemProfile(connection, sessionReference);
			if (systemProfile != null) {
				systemProfiles.add(systemProfile);
			}
		}
		return systemProfiles;
	}

	@Override
	protected SystemProfilePreferencesSet fetchSystemProfilePreferencesSet(Connection connection, SessionReference sessionReference, ExceptionHandlerInterface exceptionHandler, IProgressMonitor progressMonitor) {
		SystemProfilePreferencesSet preferencesSet = new SystemProfilePreferencesSet();
		preferencesSet.setApplicationConfig(getSystemProfile(connection, sessionReference));
		
		PurePathFileSession reader = getSessionReader((StoredSessionReference)sessionReference);
		if (reader==null) {
			return null;
		}
		preferencesSet.setRulesets(reader.getSensors());
		return preferencesSet;
	}

	@Override
	public void storeLicenseKeyFile(CallListener<LicenseResult> callListener, byte[] keyFileByteArray, boolean runnableInBackground) {
		// Licences are handled by a server, so every licence operation here fails the same way.
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}

	@Override
	public void deactivateLicense(CallListener<LicenseResult> callListener,	boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}

	@Override
	public void deleteLicenseKeyFile(CallListener<LicenseResult> callListener, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}

	@Override
	public void loadLicenseStatus(CallListener<LicenseResult> callListener,	boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}
	
	@Override
	public void getInstrumentationGlobalRulesets(CallListener<List<Sensor>> callListener, boolean runnableInBackground, SessionReference sessionReference) {
		// Sensor packs, global rulesets and bytecode below all need a running server and its
		// agents, so they throw the same exception as the licence calls.
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}
	
	@Override
	public void exportSensorPack(CallListener<Boolean> callListener, String key, File exportFile, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}

	@Override
	public void importSensorPack(CallListener<Boolean> callListener, byte[] importFile, boolean runnableInBackground, boolean doActivate) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}
	
	@Override
	public void deleteSensorPack(CallListener<Boolean> callListener, String key, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}
	
	@Override
	public void applyInstrumentationGlobalRulesets(CallListener<Boolean> callListener, List<Sensor> rulesets, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}

	@Override
	public void addOrUpdateInstrumentationGlobalRuleset(CallListener<Boolean> callListener, Sensor ruleset, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}
	
	@Override
	public void getBytecode(CallListener<byte[]> callListener, AgentInfo agentInfo, TransformationInfo transformationInfo, boolean originalClass, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}

	@Override
	public void getByteCodeForMetaMethod(CallListener<byte[]> callListener, MetaMethod metaMethod, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}
	
	@Override
	public void getMetaClassesForMetaMethods(CallListener<Collection<MetaClass>> callListener, Collection<MetaMethod> metaMethods, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}
	
	@Override
	public void getAssemblyForMetaMethod(CallListener<File> callListener, MetaMethod metaMethod, boolean originalAssembly, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}
	
	@Override
	public void getCalleeMetaClassesForMetaMethods(CallListener<Collection<MetaClass>> callListener, Collection<MetaMethod> metaMethods, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}

	@Override
	public void getHierarchyClassesForMetaMethods(CallListener<Map<MetaClass, String>> callListener, Collection<MetaMethod> metaMethods, Set<AgentInfo> agentInfos, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}

	@Override
	public void toggleLicense(VoidCallListener callListener, AgentInfo agentInfo, boolean isLicenseOk, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}
	
	@Override
	public void getDefaultMeasuresForNodeInfo(CallListener<Collection<MeasureReference<?>>> callListener, final SessionReference sessionReference, final NodeInfo nodeInfo, boolean runnableInBackground) {
		if(nodeInfo==null) {
			getDefaultMeasures(callListener, runnableInBackground);
		} else {	
			AsyncCallJob<Collection<MeasureReference<?>>> job = new AsyncCallJob<Collection<MeasureReference<?>>>(getAlias(), "Requesting Supported Measures", callListener, runnableInBackground) {
				@Override
				protected Collection<MeasureReference<?>> execute() {
					ApplicationConfig applicationConfig = getSystemProfile(sessionReference);
					if(applicationConfig==null) {
						return new ArrayList<MeasureReference<?>>(0);
					}
					RealtimeMetricPathAnalyzerInterface rt = MetricGroupFactory.instance().createRealtimeMetricAnalyzer(sessionReference, applicationConfig);
					List<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>();
					Collection<RealtimeAnalyzerInterface> analyzers = rt.getSupportRealtimeAbstractAnalyzers(nodeInfo);
					for (RealtimeAnalyzerInterface analyzer : analyzers) {
						Collection<MeasureReferenceInterface<?>> curMeasures = analyzer.getDefaultMeasuresForNodeInfo(nodeInfo, false);
						if(curMeasures!=null) {
							for (MeasureReferenceInterface<?> measure : curMeasures) {
								// The cast assumes each analyzer returns MeasureReference
								// instances behind the interface type.
								measures.add((MeasureReference<?>) measure);
							}
						}
					}	
					return measures;
				}
			};
			// The measures are computed when the job runs execute, not within this method call.
			job.scheduleServerCallJob();
		}
	}
	
	@Override
	public void getSupportedMetrics(CallListener<Collection<MetricGroupReference>> callListener, final SessionReference sessionReference, final Record record, boolean runnableInBackground) {
		if(record==null) {
			getDefaultMetricGroups(callListener, runnableInBackground);
		} else if((Object)record instanceof AggregatedPathInfo) {
			AsyncCallJob<Collection<MetricGroupReference>> job = new AsyncCallJob<Collection<MetricGroupReference>>(getAlias(), "Requesting Supported Metric Groups", callListener, runnableInBackground) {
				@Override
				protected Collection<MetricGroupReference> execute() {
					List<MetricGroupReference> metricGroups = new ArrayList<MetricGroupReference>(0);
					ApplicationConfig applicationConfig = getSystemProfile(sessionReference);
					if(applicationConfig==null) {
						return new ArrayList<MetricGroupReference>(0);
					}
					PurePathFileSession fileSession = getSessionReader(sessionReference);
					if(fileSession==null) {
						return new ArrayList<MetricGroupReference>(0);
					}
					RealtimeMetricPathAnalyzerInterface rt = MetricGroupFactory.instance().createRealtimeMetricAnalyzer(sessionReference, applicationConfig);
					AggregatedPathInfo pathInfo = (AggregatedPathInfo)(Object)record;
					// Only the first node of the aggregated path is inspected; if it cannot be
					// read, the result is empty.
					NodeInfoInterface nodeInfo = fileSession.readFirstNodeForAggregatedPathInfo(pathInfo);
					if(nodeInfo==null) {
						return new ArrayList<MetricGroupReference>(0);
					}
					ArrayList<RealtimeAnalyzerInterface> realtimeAnalyzers = new ArrayList<RealtimeAnalyzerInterface>(0);
					Collection<RealtimeAnalyzerInterface> analyzers = rt.getSupportRealtimeAbstractAnalyzers(nodeInfo);
					for (RealtimeAnalyzerInterface analyzer : analyzers) {
						// contains uses equals, so an analyzer returned more than once appears
						// only once, in first-seen order.
						if(!realtimeAnalyzers.contains(analyzer)) {
							realtimeAnalyzers.add(analyzer);
						}
					}
					for (RealtimeAnalyzerInterface analyzer : realtimeAnalyzers) {
						// A single-group analyzer adds exactly one group, and a multi-group
						// analyzer adds all of its groups. For example, analyzers A (single) and B
						// (multi, two groups) give three groups.
						if(!analyzer.isMultiMetricGroupAnalyzer()) {
							metricGroups.add((MetricGroupReference) analyzer.getSupportedMetrics());
						} else {
							for (MetricGroupReferenceInterface metricGroup : analyzer.getSupportedMetricGroups()) {
								metricGroups.add((MetricGroupReference) metricGroup);
							}	
						}
					}
					return metricGroups;
				}
			};
			job.scheduleServerCallJob();		
		} else {
			AsyncCallJob<Collection<MetricGroupReference>> job = new AsyncCallJob<Collection<MetricGroupReference>>(getAlias(), "Requesting Supported Metric Groups", callListener, runnableInBackground) {
				@Override
				protected Collection<MetricGroupReference> execute() {
					ApplicationConfig applicationConfig = getSystemProfile(sessionReference);
					if(applicationConfig==null) {
						return new ArrayList<MetricGroupReference>(0);
					}
					RealtimeMetricPathAnalyzerInterface rt = MetricGroupFactory.instance().createRealtimeMetricAnalyzer(sessionReference, applicationConfig);
					ArrayList<MetricGroupReference> metricGroups = new ArrayList<MetricGroupReference>(0);
					
					// Analyzers without a metric group name are skipped by the factory, because rt
					// is looked up by that name.
					AnalyzerFactory.getInstance().visitSupportedMetricGroups(record, new AnalyzerFactory.MetricGroupNameVisitor() {
						public void visitMetricGroup(String metricGroupName) {
							metricGroups.add((MetricGroupReference) rt.getSupportedMetric(metricGroupName));
						}
					});
					return metricGroups;			
				}
			};
			job.scheduleServerCallJob();			
		}		
	}
	
	@Override
	public void getSupportedMetrics(CallListener<Collection<MetricGroupReference>> callListener, final SessionReference sessionReference, boolean runnableInBackground) {
		AsyncCallJob<Collection<MetricGroupReference>> job = new AsyncCallJob<Collection<MetricGroupReference>>(getAlias(), "Requesting Supported Metric Groups", callListener, runnableInBackground) {
			@Override
			protected Collection<MetricGroupReference> execute() {
				ApplicationConfig applicationConfig = getSystemProfile(sessionReference);
				if(applicationConfig==null) {
					return new ArrayList<MetricGroupReference>(0);
				}
				RealtimeMetricPathAnalyzerInterface rt = MetricGroupFactory.instance().createRealtimeMetricAnalyzer(sessionReference, applicationConfig);
				// The cast through Collection<?> only changes the static element type; the
				// elements are not checked here, and the copy gives the caller its own list.
				return new ArrayList<MetricGroupReference>((Collection<MetricGroupReference>) (Collection<?>) rt.getSupportedMetrics());
			}
		};
		job.scheduleServerCallJob();
	}
	
	/**
	 * A job with nothing to compute, so callers with no input still get their empty answer through
	 * the listener, the same way as a real lookup.
	 */
	private void getDefaultMetricGroups(CallListener<Collection<MetricGroupReference>> callListener, boolean runnableInBackground) {
		AsyncCallJob<Collection<MetricGroupReference>> job = new AsyncCallJob<Collection<MetricGroupReference>>(getAlias(), "Requesting Supported Metric Groups", callListener, runnableInBackground) {
			@Override
			protected Collection<MetricGroupReference> execute() {
				return new ArrayList<MetricGroupReference>(0);
			}
		};
		job.scheduleServerCallJob();		
	}
	
	/**
	 * The measure counterpart of getDefaultMetricGroups, returning an empty list through an
	 * AsyncCallJob.
	 */
	private void getDefaultMeasures(CallListener<Collection<MeasureReference<?>>> callListener, boolean runnableInBackground) {
		AsyncCallJob<Collection<MeasureReference<?>>> job = new AsyncCallJob<Collection<MeasureReference<?>>>(getAlias(), "Requesting Supported Measures", callListener, runnableInBackground) {
			@Override
			protected Collection<MeasureReference<?>> execute() {
				return new ArrayList<MeasureReference<?>>(0);
			}
		};
		job.scheduleServerCallJob();		
	}
	
	@Override
	public void getSupportedMetricsForPathInfos(CallListener<Collection<MetricGroupReference>> callListener, final SessionReference sessionReference, final Collection<PathInfo> pathInfos, boolean runnableInBackground) {
		if(pathInfos==null || pathInfos.size()==0) {
			getDefaultMetricGroups(callListener, runnableInBackground);
		} else {			
			AsyncCallJob<Collection<MetricGroupReference>> job = new AsyncCallJob<Collection<MetricGroupReference>>(getAlias(), "Requesting Supported Metric Groups", callListener, runnableInBackground) {
				@Override
				protected Collection<MetricGroupReference> execute() {
					ApplicationConfig applicationConfig = getSystemProfile(sessionReference);
					if(applicationConfig==null) {
						return new ArrayList<MetricGroupReference>(0);
					}
					RealtimeMetricPathAnalyzerInterface rt = MetricGroupFactory.instance().createRealtimeMetricAnalyzer(sessionReference, applicationConfig);
					ArrayList<MetricGroupReference> metricGroups = new ArrayList<MetricGroupReference>(0);
					ArrayList<RealtimeAnalyzerInterface> realtimeAnalyzers = new ArrayList<RealtimeAnalyzerInterface>(0);
					
					for (PathInfo pathInfo : pathInfos) {
						Collection<NodeInfoInterface> nodeInfos = null;
						if (pathInfo.getNodes()!=null && !pathInfo.getNodes().isEmpty()) {
							nodeInfos = pathInfo.getNodes();
						}
						if (nodeInfos==null) {
							continue;
						}
						for (NodeInfoInterface nodeInfo : nodeInfos) {
							Collection<RealtimeAnalyzerInterface> analyzers = rt.getSupportRealtimeAbstractAnalyzers(nodeInfo);
							for (RealtimeAnalyzerInterface analyzer : analyzers) {
								if(!realtimeAnalyzers.contains(analyzer)) {
									realtimeAnalyzers.add(analyzer);
								}
							}
						}
					}
					for (RealtimeAnalyzerInterface analyzer : realtimeAnalyzers) {
						if(!analyzer.isMultiMetricGroupAnalyzer()) {
							metricGroups.add((MetricGroupReference) analyzer.getSupportedMetrics());
						} else {
							for (MetricGroupReferenceInterface metricGroup : analyzer.getSupportedMetricGroups()) {
								metricGroups.add((MetricGroupReference) metricGroup);
							}	
						}
					}
					return metricGroups;
				}
			};
			job.scheduleServerCallJob();
		}
	}
	
	@Override
	public void getDefaultMeasures(CallListener<Collection<MeasureReference<?>>> callListener, final SessionReference sessionReference, final Record record, boolean runnableInBackground) {
		if(record==null) {
			getDefaultMeasures(callListener, runnableInBackground);
		} else
		if((Object)record instanceof AggregatedPathInfo) {
			AggregatedPathInfo pathInfo = (AggregatedPathInfo)(Object)record;
			PurePathFileSession fileSession = getSessionReader(sessionReference);
			if(fileSession==null) {
				getDefaultMeasures(callListener, runnableInBackground);
				return;
			}
			NodeInfoInterface firstNodeInfo = fileSession.readFirstNodeForAggregatedPathInfo(pathInfo);			
			if(firstNodeInfo==null) {
				getDefaultMeasures(callListener, runnableInBackground);
				return;
			}
			// The cast requires the first node to be a NodeInfo, the type the node-based overload
			// accepts.
			getDefaultMeasuresForNodeInfo(callListener, sessionReference, (NodeInfo) firstNodeInfo, runnableInBackground);
		} else {
			AsyncCallJob<Collection<MeasureReference<?>>> job = new AsyncCallJob<Collection<MeasureReference<?>>>(getAlias(), "Requesting Supported Measures", callListener, runnableInBackground) {
				@Override
				protected Collection<MeasureReference<?>> execute() {
					ApplicationConfig applicationConfig = getSystemProfile(sessionReference);
					if(applicationConfig==null) {
						return new ArrayList<MeasureReference<?>>(0);
					}
					RealtimeMetricPathAnalyzerInterface rt = MetricGroupFactory.instance().createRealtimeMetricAnalyzer(sessionReference, applicationConfig);
					ArrayList<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>(0);
					AnalyzerFactory.getInstance().visitMeasureReferences(record, rt, new AnalyzerFactory.MeasureReferenceVisitor() {
						public void visitMeasureReferences(Collection<MeasureReference<?>> analyzerDefaults) {
							measures.addAll(analyzerDefaults);
						}
					});
					return measures;
				}
			};
			job.scheduleServerCallJob();			
		}
	}
	
	@Override
	public void closeIncident (CallListener<Boolean> callListener, SessionReference sessionReference, IncidentKey incidentKey, long timestamp, int flags, boolean runnableInBackground) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_ON_LOCAL_SESSION);
	}

	@Override
	public void getSessionMetaData(CallListener<StoredSessionMetaData> callListener, final SessionReference sessionReference, boolean runnableInBackground) {
		AsyncCallJob<StoredSessionMetaData> job = new AsyncCallJob<StoredSessionMetaData>(getAlias(), "Requesting Session Metadata", callListener, runnableInBackground) {
			@Override
			protected StoredSessionMetaData execute() {
				if(sessionReference.getType()==SessionType.stored) {
					return getOfflineSessionManager().getSessionMetaData((StoredSessionReference)sessionReference);
				} 
				localLog.log(Level.WARNING, "Unable to read System Info");
				return null;
			}
		};
		job.scheduleServerCallJob();
	}
	
	@Override
	public void convertSession (CallListener<StoredSessionMetaData> callListener, final SessionReference sessionReference, boolean runnableInBackground) {
		AsyncCallJob<StoredSessionMetaData> job = new AsyncCallJob<StoredSessionMetaData>(getAlias(), "Converting Session", callListener, runnableInBackground) {
			
			@Override
			protected StoredSessionMetaData execute(IProgressMonitor monitor) {
				ProgressInfoInterface progressInfo = new ProgressMonitorWrapper(monitor);
				try {
					progressInfo.startProgress(100);
					StoredSessionManagerInterface sessionManager = getStoredSessionManager();
					if (sessionManager != null) {
						return sessionManager.convertSession((StoredSessionReference) sessionReference, progressInfo);
					}
				} catch (Throwable e) {
					localLog.log(Level.WARNING, "Unable to convert Session", e);
				} finally {
					progressInfo.setProgress(100);
					progressInfo.done();
				}
				return null;
			}
		};
		job.scheduleServerCallJob();
	}
	
	@Override
	public void reAnalyzeSession(CallListener<PurePathSessionInfo> callListener, final SessionReference sessionReference, final ExecPathSelector filter, boolean runnableInBackground) {
		AsyncCallJob<PurePathSessionInfo> job = new AsyncCallJob<PurePathSessionInfo>(getAlias(), "ReAnalyzing Session", callListener, runnableInBackground) {

			@Override
			protected PurePathSessionInfo execute(IProgressMonitor monitor) {
				ProgressInfoInterface progressInfo = new ProgressMonitorWrapper(monitor);
				return reAnalyzeSession(sessionReference, filter, progressInfo, true);
			}
		};
		job.scheduleServerCallJob();		
	}
	
	/**
	 * Returns null when the session has no file session or is not of the purepath stored type. It
	 * also returns null when anything thrown during re-analysis is caught and logged. The filter
	 * must be a DefaultExecPathSelector because it is cast. writeTimeSeries is passed straight to
	 * the session manager.
	 */
	public PurePathSessionInfo reAnalyzeSession(SessionReference sessionReference, ExecPathSelector filter, ProgressInfoInterface progressInfo, boolean writeTimeSeries) {
		PurePathSessionInfo result = null;
		try {					
			FileSessionInterface<?> fileSession= getOfflineSessionManager().getFileSession((StoredSessionReference) sessionReference);
			// The file session is fetched only to check its type; the re-analysis itself goes
			// through the session manager.
			if (fileSession == null || fileSession.getSessionMetaData().getType() != SessionMetaDataInterface.StoredSessionType.purepath) {
				return null;
			}
			result = getStoredSessionManager().reAnalyzeSession(progressInfo, (StoredSessionReference) sessionReference, (DefaultExecPathSelector) filter, writeTimeSeries);
		} catch (Throwable e) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Cannot re-analyze Session", e);
			}
		}
		return result;		
	}
	
	/** Offline there is only the licence status this manager was given, if any. */
	public LicenseResult getLicenseResult() {
		return getLicenseStatus();
	}

	/** Only stored sessions exist offline; others, and unknown sessions, give null. */
	public PurePathSessionInterface getPurePathSession(SessionReference sessionReference) {
		return getSessionReader(sessionReference);
	}

	/**
	 * The file session reader is returned here as a job executor, with the same null cases as
	 * getPurePathSession.
	 */
	public PurePathSessionJobExecutor getPurePathSessionJobExecutor(SessionReference sessionReference) {
		return getSessionReader(sessionReference);
	}

	public TemporaryFileManager getTemporaryFileManager() {
		// Uses the client-wide temporary file manager; exportSessions reserves its export
		// directory there.
		return Client.getTemporaryFileManager();
	}

	public StoredSessionManagerInterface getStoredSessionManager() {
		// Public form of the lazy getter. It throws ClientException when the download directory
		// cannot hold sessions, and otherwise never returns null.
		return getOfflineSessionManager();
	}

	/**
	 * There are no live agents offline, so this returns the agents recorded in the session, in a
	 * new mutable list. includeDisconnectedAgents is not read, and an unknown session gives an
	 * empty list.
	 */
	public List<AgentInfo> getLiveConnectedAgents (SessionReference sessionReference, boolean includeDisconnectedAgents) {
		ArrayList<AgentInfo> list = new ArrayList<AgentInfo>();
		Collection<AgentInfo> agentInfos = getAgentInfos(sessionReference);
		if (agentInfos != null) {
			list.addAll(agentInfos);
		}
		return list;
	}

	@Override
	public TimeZone getJobCenterTimeZone(Connection connection) {
		// The offline job center runs in this process, so the JVM's default time zone is reported.
		return TimeZone.getDefault();
	}

	@Override
	protected File exportSessions(Connection connection, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo, Collection<SessionReference> sessionReferences, ExecPathSelector execPathSelector, String fileName, String sessionName, String sessionDescription) {
		File tempDir = null;
		try {
			StoredSessionManagerInterface sessionManager = getStoredSessionManager();
			Collection<SessionInterface> storedSessions = new ArrayList<SessionInterface>();
			for (SessionReference sessionReference : sessionReferences) {
				// Only stored sessions exist locally; this check runs only when assertions are
				// enabled.
				assert sessionReference.getType() == SessionType.stored;
				FileSessionInterface<?> session;
				try {
					session = sessionManager.getFileSession((StoredSessionReference)sessionReference);
				} catch (SessionNotFoundException e) {
					localLog.log(Level.WARNING, "Unable to find session " + sessionReference.getAlias() + " (" + sessionReference.getUniqueSessionId() + ")", e);
					continue;
				}
				// Each session is wrapped in NonSecureFileSession before being passed to the
				// exporter.
				storedSessions.add(new NonSecureFileSession(session));
			}
			if (storedSessions.isEmpty()) {
				return null;
			}
			tempDir = Client.getTemporaryFileManager().startUsingTmpDirectory("sessionexport");
			return SessionExporter.export(progressInfo, sessionManager, fileName, storedSessions, (DefaultExecPathSelector) execPathSelector, tempDir, sessionName, sessionDescription).getExportedSessionFile();
		} catch (IOException e) {
			// On failure the export directory is released here, because exportSessionsFinished
			// will not receive a file for it.
			Client.getTemporaryFileManager().endUsingTmpDirectory(tempDir);
			localLog.log(Level.WARNING, "Unable to export Session", e);
		} catch (PermissionDeniedException e) {
			assert false; // not in offline mode
		}
		return null;
	}
	
	@Override
	protected void streamFile(Connection connection, ExceptionHandlerInterface exceptionHandler, File sourceFile, File targetFile, ProgressInfoInterface progressInfo) {
		try {
			FileTools.copy(sourceFile, targetFile);
		} catch (IOException e) {
			localLog.log(Level.WARNING, "Unable to place the exported session in the target directory " + targetFile, e);
			exceptionHandler.handleException(e);
		}
	}
	
	@Override
	protected void exportSessionsFinished(Connection connection, ExceptionHandlerInterface exceptionHandler, File sessionFile) {
		try {
			File tempSessionDir = sessionFile.getParentFile();
			Client.getTemporaryFileManager().endUsingTmpDirectory(tempSessionDir);
		} catch (Exception e) {
			localLog.log(Level.WARNING, "Unable to delete temporary file of session export. Directory: " + sessionFile.getParentFile(), e);
		}		
	}

	@Override
	protected int getDashboardConfigurationStorageState(Connection connection, ExceptionHandlerInterface exceptionHandler, String dashboardName, UUID dashboardId, DashboardLocation location) {
		int storageState = 0;
		if (location == null || location.getType() != DashboardLocation.DashboardLocationType.local) {
			return -1;
		}
		
		String directory = location.getLocation();
		String fileName = dashboardName + ".dashboard.xml";
		File file = new File(directory, fileName);
		
		if (file.exists()) {
			long lastModified = file.lastModified();
			long mostSignificantBits = dashboardId.getMostSignificantBits();
			if (lastModified != mostSignificantBits) {
				storageState = 2;
			}
		}
		return storageState;
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	protected Collection<MeasureReference<?>> getDynamicMeasures(Connection connection, ExceptionHandlerInterface exceptionHandler, SessionReference sessionReference) {
		Collection<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>();
		SessionType type = sessionReference.getType();
		switch(type) {
		case stored :
			PurePathFileSession sessionReader = getSessionReader(sessionReference);
			if(sessionReader!=null) {
				try {
					List<UniqueMeasureIdentifierInterface> allMeasures = sessionReader.getAvailableMeasures();
					for (UniqueMeasureIdentifierInterface measure : allMeasures) {
						if (measure.getMeasureReference().isDynamic()) {
							measures.add((MeasureReference<?>) measure.getMeasureReference());
						}
					}
				} catch (IOException e) {
					log.log(Level.WARNING, "Unable to get dynamic measures " + sessionReference , e);
				}
			}
			break;
		}
		return measures;
	}
	
	@Override
	public void getBusinessTransactionNames(CallListener<Collection<String>> callListener, SessionReference ... sessionReferences) {
		Collection<String> transactionNames = new HashSet<String>();
		for (SessionReference sessionReference : sessionReferences) {
			ApplicationConfig systemProfile = getSystemProfile(sessionReference);
			if (systemProfile == null) {
				localLog.warning(TextUtils.merge("Failed to read from unknown local session: ''{0}''", new Object[] { sessionReference.getUniqueSessionId() }));		
			} else {
				transactionNames.addAll(systemProfile.getBusinessTransactionNames());
			}
		}
		callListener.handleReturnValue(transactionNames);
	}	
	
	@Override
	public void getIncidentManagementRecords(CallListener<Collection<IncidentManagementRecord>> callListener,
			IncidentManagementRequest incidentManagementRequest) {
		
		Collection<IncidentManagementRecord> incidentManagementRecords = new HashSet<IncidentManagementRecord>();
		localLog.info("@TODO hh: getting incident management records");
		
		callListener.handleReturnValue(incidentManagementRecords);
	}
	
	/**
	 * Agent infos come from the session's file; a missing session or a read error gives an
	 * immutable empty list.
	 */
	public Collection<AgentInfo> getAgentInfos(SessionReference sessionReference) {
		// Uses the same reader lookup as every other session query, so a non-stored reference also
		// gives the empty list.
		PurePathFileSession fileSession = getSessionReader(sessionReference);
		if (fileSession != null) {
			try {
				return fileSession.getAgentInfos();
			} catch (IOException e) {
				log.log(Level.WARNING, "Unable to get agents " + sessionReference , e);
			}
		}
		return Collections.emptyList();
	}
	
	@Override
	protected SessionReference findMatchingSessionForPath(Connection connection, ExceptionHandlerInterface exceptionHandler, String sessionID, int agentID, int tagID) {
		List<SessionReference> sessionReferences = getSessionReferences(connection, exceptionHandler, SessionType.stored, SessionMetaDataInterface.StoredSessionType.purepath);

		if (sessionID != null && sessionID.length() > 0) {
			for (SessionReference sessionReference : sessionReferences) {
				StoredSessionReference storedSessionReference = (StoredSessionReference)sessionReference;
				if (storedSessionReference.getUniqueSessionId().equals(sessionID)) {
					return storedSessionReference;
				}
			}
		}
		return null;
	}

	@Override
	protected Collection<StoredSessionMetaData> importSession(IProgressMonitor progressMonitor, ExceptionHandlerInterface exceptionHandler, File sessionFile, Collection<SessionImportElement> importElements, SessionUtils.ImportVersion importVersion) {
		ProgressInfoInterface progressInfo = new ProgressMonitorWrapper(progressMonitor); 

		try {
			progressInfo.startProgress(100);

			return getOfflineSessionManager().importSessions(
					new ProgressInfoOffsetDelegator(progressInfo, 0.0, "Extracting Sessions: "),
					sessionFile, importElements, importVersion);

		} catch (IOException e) {
			exceptionHandler.handleException(e);
		} finally {
			progressInfo.setProgress(100);
			progressInfo.done();
		}

		return null;
	}

	@Override
	protected InternalPortletResponse handleLicenseEditionIdRequest(Connection connection, ProgressInfoInterface progressInfo, LicenseEditionIdRequest licenseEditionIdRequest, LicenseEditionIdResponse licenseEditionIdResponse) {
		// No licence edition exists offline, so the response always carries a null edition id.
		licenseEditionIdResponse.setLicenseEditionId(null );
		return licenseEditionIdResponse;
	}
	
	@Override
	protected ModifyIncidentsResponse handleModifyIncidentsRequest(
			Connection connection, ProgressInfoInterface progressInfoInterface,
			ModifyIncidentsRequest modifyIncidentsRequest,
			ModifyIncidentsResponse modifyIncidentsResponse) {
		modifyIncidentsResponse.setSuccessful(false);
		return modifyIncidentsResponse;
	}

	@Override
	protected ModifyIncidentsResponse handleModifyIncidentsRequest(Connection connection, ProgressInfoInterface progressInfoInterface,ExceptionHandlerInterface exceptionHandlerInterface, 
			ModifyIncidentsRequest modifyIncidentsRequest, ModifyIncidentsResponse modifyIncidentsResponse) {
		modifyIncidentsResponse.setSuccessful(false);
		return modifyIncidentsResponse;
	}

	/**
	 * No incident statistics are kept offline.
	 */
	public IncidentStatistic getIncidentStatistic() {
		return null;
	}
	
	@Override
	protected AbstractSourceDetails getSourceDetails() {
		return new ClientDetails(Version.getVersion(), Platform.getOSArch());
	}
}

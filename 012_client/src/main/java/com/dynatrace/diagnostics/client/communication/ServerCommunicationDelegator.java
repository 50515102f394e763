/*
 * Implements the client-to-server communication interface by forwarding alone: each method hands
 * its arguments, in the order it received them, to the wrapped implementation supplied at
 * construction and returns that call's result untouched. The only state is that one final
 * reference, set once in the constructor and read by every method, so the wrapper adds no caching,
 * locking or retries of its own, and any thread behaviour is the wrapped object's. Exceptions
 * thrown by the wrapped call are not caught here and reach the caller unchanged, while the
 * exception handler argument is only passed along. Because the class is public and not final, a
 * subclass can override chosen methods and leave the rest forwarding.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionRuntimeConfig;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.common.ApplicationInfo;
import com.dynatrace.diagnostics.core.datacenter.ImportSessionRequest;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoRequest;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoResponse;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentMatching;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenter;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.SystemProfileState;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementRequest;
import com.dynatrace.diagnostics.server.shared.request.ModifyIncidentsRequest;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Keeps no per-call state, so one instance can serve any number of calls for the same delegate.
 * What a method returns, including null or an empty collection, is exactly what the delegate
 * returned. Nesting one delegator inside another adds one forwarding hop per call.
 */
public class ServerCommunicationDelegator implements ServerCommunicationInterface {
	
	/**
	 * Target of every forwarded call. Being final, it cannot be replaced after construction, so
	 * reaching a different implementation means building a new delegator.
	 */
	private final ServerCommunicationInterface delegate;
	
	/**
	 * Stores the reference without checking it, so a null delegate is accepted here and only
	 * surfaces as a NullPointerException when the first method is invoked.
	 */
	public ServerCommunicationDelegator(ServerCommunicationInterface delegate) {
		this.delegate = delegate;
	}

	/**
	 * No copy is made here: the list object the delegate returns, or null, is what the caller
	 * receives, so whether the caller may modify it depends on the delegate.
	 */
	@Override
	public List<DashboardConfig> getAvailableDashboardConfigurations(
			Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.getAvailableDashboardConfigurations(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * The file name is forwarded as given, with no trimming or null check, so the delegate alone
	 * decides how an unknown or null name is handled.
	 */
	@Override
	public DashboardConfig getDashboardConfiguration(Session session,
			Connection connection, ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			String dashboardFileName) {
		return delegate.getDashboardConfiguration(session, connection, clientServerProtocol, exception_handler, dashboardFileName);
	}

	/**
	 * Takes only the four connection arguments that nearly every method here shares: session,
	 * connection, protocol and exception handler.
	 */
	@Override
	public List<AbstractDashboardPartInfo> getAvailableDashboardInfos(
			Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.getAvailableDashboardInfos(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * Forwards to a separate delegate method from getAvailableDashboardConfigurations. Nothing
	 * here derives the default list from the available one.
	 */
	@Override
	public List<DashboardConfig> getDefaultDashboardConfigurations(
			Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.getDefaultDashboardConfigurations(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * The result is a boxed Integer and no unboxing happens here, so a null from the delegate
	 * reaches the caller as null. Unboxing it on the caller's side would then throw. The UUID
	 * timestamp is passed through without being read.
	 */
	@Override
	public Integer getDashboardConfigurationStorageState(Session session,
			Connection connection, ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			String dashboardFileName, UUID clientTimeStamp) {
		return delegate.getDashboardConfigurationStorageState(session, connection, clientServerProtocol, exception_handler, dashboardFileName, clientTimeStamp);
	}

	/**
	 * newName and location travel beside dashboardConfig as separate arguments. This layer does
	 * not write the new name into the config object before forwarding.
	 */
	@Override
	public boolean storeDashboardConfiguration(Session session,
			Connection connection, ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			DashboardConfig dashboardConfig, String newName,
			DashboardLocation location) {
		return delegate.storeDashboardConfiguration(session, connection, clientServerProtocol, exception_handler, dashboardConfig, newName, location);
	}
	
	/**
	 * The list of file names reaches the delegate as the same list object. An empty list is
	 * forwarded too, not short-circuited here.
	 */
	@Override
	public boolean deleteDashboards(Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			List<String> dashboardFileNames) {
		return delegate.deleteDashboards(session, connection, clientServerProtocol, exception_handler, dashboardFileNames);
	}

	/**
	 * Both filters, the session type and the stored-session type, are forwarded even when null.
	 * This layer applies no filtering of its own to the returned list.
	 */
	@Override
	public List<SessionReference> getSessionReferences(Session session,
			Connection connection, ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			SessionType sessionType,
			SessionMetaDataInterface.StoredSessionType dataStorageSessionType) {

		return delegate.getSessionReferences(session, connection, clientServerProtocol, exception_handler, sessionType, dataStorageSessionType);
	}

	/**
	 * First of two overloads. Having no session-reference argument, the call binds to the
	 * delegate's four-argument overload at compile time.
	 */
	@Override
	public List<ApplicationConfig> getSystemProfiles(Session session,
			Connection connection, ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.getSystemProfiles(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * The Collection argument makes this call bind to the delegate's five-argument overload, so
	 * the two getSystemProfiles forwards cannot cross even though they share a name.
	 */
	@Override
	public List<ApplicationConfig> getSystemProfiles(Session session, Connection connection,
																ClientServerProtocol clientServerProtocol,
																ExceptionHandlerInterface exception_handler,
																Collection<SessionReference> sessionReferences) {
		return delegate.getSystemProfiles(session, connection, clientServerProtocol, exception_handler, sessionReferences);
	}

	/**
	 * Fetches one profile for one session reference. A null reference is forwarded rather than
	 * rejected here.
	 */
	@Override
	public ApplicationConfig getSystemProfile(Session session, Connection connection,
											  ClientServerProtocol clientServerProtocol,
											  ExceptionHandlerInterface exception_handler,
											  SessionReference sessionReference) {
		return delegate.getSystemProfile(session, connection, clientServerProtocol, exception_handler, sessionReference);
	}

	/**
	 * The parameter named controlConnection fills the ordinary connection slot of the delegate
	 * call. Its different name brings no different handling here.
	 */
	@Override
	public SystemProfileState getSystemProfileState(Session session, Connection controlConnection,
													ClientServerProtocol csProtocol,
													ExceptionHandlerInterface exHandler,
													SessionReference sessionReference,
													UUID systemProfileRevision,
													UUID metricGroupFactoryRevision) {
		// systemProfileRevision and metricGroupFactoryRevision are both UUIDs. Swapping them
		// still compiles, so keep this order in step with the interface.
		return delegate.getSystemProfileState(session, controlConnection, csProtocol, exHandler, sessionReference, systemProfileRevision, metricGroupFactoryRevision);
	}

	/**
	 * The uuids array is passed by reference, not copied, so the caller and the delegate share the
	 * same array object for the duration of the call.
	 */
	@Override
	public Collection<AgentGroupReference> getAgentGroupConfigs(Session session, Connection connection,
																ClientServerProtocol clientServerProtocol,
																ExceptionHandlerInterface exHandler,
																SessionReference sessionReference,
																String[] uuids) {
		return delegate.getAgentGroupConfigs(session, connection, clientServerProtocol, exHandler, sessionReference, uuids);
	}

	/**
	 * includeDynamicMeasures is forwarded as the primitive received. getDynamicMeasures below is a
	 * separate delegate method, and nothing here derives one result from the other.
	 */
	@Override
	public Collection<MeasureReference<?>> getMeasures(Session session,
													   Connection connection,
													   ClientServerProtocol clientServerProtocol,
													   ExceptionHandlerInterface exception_handler,
													   SessionReference sessionReference,
													   boolean includeDynamicMeasures) {
		return delegate.getMeasures(session, connection, clientServerProtocol, exception_handler, sessionReference, includeDynamicMeasures);
	}

	/**
	 * Same target shape as getMeasures without the flag. Nothing here combines, deduplicates or
	 * filters the two result sets against each other.
	 */
	@Override
	public Collection<MeasureReference<?>> getDynamicMeasures(Session session, Connection controlConnection,
															  ClientServerProtocol clientServerProtocol,
															  ExceptionHandlerInterface exHandler, SessionReference sessRef) {
		return delegate.getDynamicMeasures(session, controlConnection, clientServerProtocol, exHandler, sessRef);
	}

	/**
	 * Returns a boxed Long that is never unboxed here, so a null count from the delegate reaches
	 * the caller as null, not zero.
	 */
	@Override
	public Long getMeasureCount(Session session,
								Connection connection,
								ClientServerProtocol clientServerProtocol,
								ExceptionHandlerInterface exception_handler) {
		return delegate.getMeasureCount(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * The Integer result is returned boxed, so null passes through. The profile object is handed
	 * over as the same instance, with no copy or validation at this layer.
	 */
	@Override
	public Integer storeSystemProfile(Session session,
									  Connection connection,
									  ClientServerProtocol clientServerProtocol,
									  ExceptionHandlerInterface exception_handler,
									  SessionReference sessionReference,
									  ApplicationConfig systemProfile) {
		return delegate.storeSystemProfile(session, connection, clientServerProtocol, exception_handler, sessionReference, systemProfile);
	}

	/**
	 * The result is typed only as Collection, so callers get no ordering or list guarantees from
	 * this signature, whatever concrete type the delegate builds.
	 */
	@Override
	public Collection<AgentInfo> getAgentInfos(Session session, Connection connection,
											   ClientServerProtocol clientServerProtocol,
											   ExceptionHandlerInterface exception_handler,
											   SessionReference sessionReference,
											   boolean liveConnected,
											   boolean includeDisconnected) {
		// liveConnected and includeDisconnected are adjacent booleans. Swapping them
		// compiles silently, so keep this order in step with the interface.
		return delegate.getAgentInfos(session, connection, clientServerProtocol, exception_handler, sessionReference, liveConnected, includeDisconnected);
	}

	/**
	 * Returns the delegate's collection of names as is. An empty or null result is not replaced by
	 * a default here.
	 */
	@Override
	public Collection<String> getAvailableAPIs(Session session,
												Connection connection,
												ClientServerProtocol clientServerProtocol,
												ExceptionHandlerInterface exception_handler,
												SessionReference sessionReference) {
		return delegate.getAvailableAPIs(session, connection, clientServerProtocol, exception_handler, sessionReference);
	}

	/**
	 * Forwards the four connection arguments plus the session reference. No parameters are cached,
	 * so each call reaches the delegate again.
	 */
	@Override
	public FilterBaseParameters getFilterBaseParameters(Session session,
														Connection con,
														ClientServerProtocol clientServerProtocol,
														ExceptionHandlerInterface exception_handler,
														SessionReference sessionReference) {
		return delegate.getFilterBaseParameters(session, con, clientServerProtocol, exception_handler, sessionReference);

	}

	/**
	 * Read half of a get/set pair. This layer keeps no copy of the configuration between calls, so
	 * every get reaches the delegate afresh.
	 */
	@Override
	public ServerConfig getServerConfiguration(Session session,
											   Connection con,
											   ClientServerProtocol clientServerProtocol,
											   ExceptionHandlerInterface exception_handler) {
		return delegate.getServerConfiguration(session, con, clientServerProtocol, exception_handler);
	}

	/**
	 * Unlike most methods here, the payload comes first and the session arguments follow. The
	 * forward repeats that order, so any change to the interface order must be made here too.
	 * Being void, it reports failure only through exceptions or the forwarded handler.
	 */
	@Override
	public void setServerConfiguration(ServerConfig serverConfig,
									   Session session,
									   Connection con,
									   ClientServerProtocol clientServerProtocol,
									   ExceptionHandlerInterface exception_handler) {
		delegate.setServerConfiguration(serverConfig, session, con, clientServerProtocol, exception_handler);
	}

	/**
	 * Read half of the memory-configuration pair. The setter below is named with Config, not
	 * Configuration, so the two do not pair by name alone.
	 */
	@Override
	public ServerMemoryConfig getServerMemoryConfiguration(Session session,
														   Connection con,
														   ClientServerProtocol clientServerProtocol,
														   ExceptionHandlerInterface exception_handler) {
		return delegate.getServerMemoryConfiguration(session, con, clientServerProtocol, exception_handler);
	}

	/**
	 * Payload first, like setServerConfiguration. The object is forwarded as the same instance, so
	 * changes the caller makes to it afterwards are not isolated by this layer.
	 */
	@Override
	public void setServerMemoryConfig(ServerMemoryConfig serverMemoryConfig,
									  Session session,
									  Connection con,
									  ClientServerProtocol clientServerProtocol,
									  ExceptionHandlerInterface exception_handler) {
		delegate.setServerMemoryConfig(serverMemoryConfig, session, con, clientServerProtocol, exception_handler);
	}

	/**
	 * Read half of the collector-configuration pair. Nothing is cached between this call and
	 * setCollectorConfigurations.
	 */
	@Override
	public CollectorConfigurations getCollectorConfigurations(Session session, Connection con,
															  ClientServerProtocol csProtocol,
															  ExceptionHandlerInterface exHandler) {
		return delegate.getCollectorConfigurations(session, con, csProtocol, exHandler);
	}

	/**
	 * Payload first, session arguments after, matching the other configuration setters above.
	 */
	@Override
	public void setCollectorConfigurations(CollectorConfigurations collectorConfigs, Session session, Connection con,
										   ClientServerProtocol csProtocol,
										   ExceptionHandlerInterface exHandler) {
		delegate.setCollectorConfigurations(collectorConfigs, session, con, csProtocol, exHandler);
	}

	/**
	 * Read half of the repository-configuration pair, forwarded with the short parameter names
	 * used elsewhere.
	 */
	@Override
	public RepositoryConfig getRepositoryConfiguration(Session session, Connection con,
													   ClientServerProtocol csProtocol,
													   ExceptionHandlerInterface exHandler) {
		return delegate.getRepositoryConfiguration(session, con, csProtocol, exHandler);
	}

	/**
	 * Payload first, like the other configuration setters. The forward passes repositoryConfigBean
	 * in the first position unchanged.
	 */
	@Override
	public void setRepositoryConfiguration(RepositoryConfig repositoryConfigBean,
										   Session session,
										   Connection con,
			ClientServerProtocol csProtocol,
			ExceptionHandlerInterface exHandler) {
		delegate.setRepositoryConfiguration(repositoryConfigBean, session, con, csProtocol, exHandler);
	}

	/**
	 * Only connection arguments are needed. The permission info returned is the delegate's object,
	 * not a copy.
	 */
	@Override
	public UserPermissionInfo getUserPermissionInfo(Session sess,
													Connection con,
			ClientServerProtocol csProtocol,
			ExceptionHandlerInterface exHandler) {
		return delegate.getUserPermissionInfo(sess, con, csProtocol, exHandler);
	}

	/**
	 * Read half of the permission-configuration pair.
	 */
	@Override
	public UserPermissionConfig getUserPermissionConfig(Session sess,
			Connection con,
			ClientServerProtocol csProtocol, ExceptionHandlerInterface exHandler) {
		return delegate.getUserPermissionConfig(sess, con, csProtocol, exHandler);
	}

	/**
	 * Unlike the configuration setters above, the payload comes last here, after the four
	 * connection arguments, so the argument orders of these setters cannot be assumed alike.
	 */
	@Override
	public void setUserPermissionConfig(Session sess, Connection con,
			ClientServerProtocol csProtocol,
			ExceptionHandlerInterface exHandler,
			UserPermissionConfig userPermissionConfig) {
		delegate.setUserPermissionConfig(sess, con, csProtocol, exHandler, userPermissionConfig);
	}

	/**
	 * Connection arguments only. The ServerInformation object is the delegate's.
	 */
	@Override
	public ServerInformation getServerInformation(Session sess,
			Connection con,
			ClientServerProtocol csProtocol,
			ExceptionHandlerInterface exHandler) {
		return delegate.getServerInformation(sess, con, csProtocol, exHandler);
	}

	/**
	 * Returns the delegate's RemoteJobCenter object without wrapping it, so calls later made on
	 * that object do not pass through this delegator.
	 */
	@Override
	public RemoteJobCenter getJobCenter(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.getJobCenter(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * Creates one profile. The plural method below is a separate delegate call, not a loop over
	 * this one.
	 */
	@Override
	public void createSystemProfile(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			ApplicationConfig conf) {
		delegate.createSystemProfile(session, connection, clientServerProtocol, exception_handler, conf);
	}

	/**
	 * Hands the whole collection over in a single delegate call. An empty collection is forwarded,
	 * not skipped.
	 */
	@Override
	public void createSystemProfiles(Session session,
									 Connection connection,
									 ClientServerProtocol clientServerProtocol,
									 ExceptionHandlerInterface exception_handler,
									 Collection<ApplicationConfig> conf) {
		delegate.createSystemProfiles(session, connection, clientServerProtocol, exception_handler, conf);
	}

	/**
	 * Returns a list of session references from the delegate unchanged. Which references it holds
	 * is decided by the delegate, not filtered here.
	 */
	@Override
	public List<SessionReference> deleteSessions(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			List<SessionReference> sessionReferencesList) {
		return delegate.deleteSessions(session, connection, clientServerProtocol, exception_handler, sessionReferencesList);
	}

	/**
	 * newName and newDescription are both Strings, so swapping them compiles without warning. Keep
	 * the forward's order in step with the interface.
	 */
	@Override
	public void renameSession(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			SessionReference ref,
			String newName,
			String newDescription) {
		delegate.renameSession(session, connection, clientServerProtocol, exception_handler, ref, newName, newDescription);
	}

	/**
	 * The collection of metadata objects is forwarded as the same instance. Void return, so
	 * results come back only through exceptions or the handler.
	 */
	@Override
	public void modifyStoredSessions(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			Collection<StoredSessionMetaData> storedSessionsList) {
		delegate.modifyStoredSessions(session, connection, clientServerProtocol, exception_handler, storedSessionsList);
	}

	/**
	 * The pair is returned exactly as the delegate built it. Either side may be null if the
	 * delegate sets it so, since nothing here inspects the entry.
	 */
	@Override
	public Map.Entry<RepositoryStateInfo, String> testRepositoryConnection(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			RepositoryConfig repositoryConfigBean) {
		return delegate.testRepositoryConnection(session, connection, clientServerProtocol, exception_handler, repositoryConfigBean);
	}

	/**
	 * One boolean chooses the action inside a single delegate method. This layer has no separate
	 * connect or disconnect path, and the flag is passed before the config.
	 */
	@Override
	public Map.Entry<RepositoryStateInfo, String> connectOrDisconnectRepository(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			boolean connect,
			RepositoryConfig repositoryConfig) {
		return delegate.connectOrDisconnectRepository(session, connection, clientServerProtocol, exception_handler, connect, repositoryConfig);
	}

	/**
	 * The same one-flag pattern as connectOrDisconnectRepository. The Boolean key of the returned
	 * entry is boxed and may be null, and nothing here unboxes it.
	 */
	@Override
	public Map.Entry<Boolean, String> createOrDestroySchema(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			boolean create,
			ProgressInfoInterface progressInfo) {
		return delegate.createOrDestroySchema(session, connection, clientServerProtocol, exception_handler, create, progressInfo);
	}

	/**
	 * Connection arguments only. The state object returned is the delegate's.
	 */
	@Override
	public RepositoryStateInfo getRepositoryState(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.getRepositoryState(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * The detailed flag and progress object are forwarded as received. Any progress reporting
	 * happens in the delegate, not here.
	 */
	@Override
	public List<ApplicationInfo> getApplicationInfosFromRepository(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, boolean detailed,
			ProgressInfoInterface progressInfo) {
		return delegate.getApplicationInfosFromRepository(session, connection, clientServerProtocol, exception_handler, detailed, progressInfo);
	}

	/**
	 * The Boolean result is boxed and passed through, so null stays possible. The id list is the
	 * caller's list object.
	 */
	@Override
	public Boolean deleteSystemProfilesInRepository(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			List<String> systemIds) {
		return delegate.deleteSystemProfilesInRepository(session, connection, clientServerProtocol, exception_handler, systemIds);
	}

	/**
	 * profileNames reaches the delegate as the same list object, and the progress object is passed
	 * last, after the two time bounds.
	 */
	@Override
	public Boolean deleteMeasurementsAndIncidentsRemote(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			List<String> profileNames, long startTime,
			long endTime,
			ProgressInfoInterface progressInfo) {
		// startTime and endTime are both longs. Swapping them compiles
		// without warning, so keep this order in step with the interface.
		return delegate.deleteMeasurementsAndIncidentsRemote(session, connection, clientServerProtocol, exception_handler, profileNames, startTime, endTime, progressInfo);
	}

	/**
	 * Returns a String rather than a success flag. This layer does not interpret or log it.
	 */
	@Override
	public String clearCachesRemote(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			ProgressInfoInterface progressInfo) {
		return delegate.clearCachesRemote(session, connection, clientServerProtocol, exception_handler, progressInfo);
	}

	/**
	 * oldRepositoryConfig and currentRepositoryConfig share one type, so swapping them compiles
	 * silently. Keep their order in step with the interface.
	 */
	@Override
	public Boolean testMigrationRemote(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			RepositoryConfig oldRepositoryConfig,
			RepositoryConfig currentRepositoryConfig,
			ProgressInfoInterface progressInfo) {
		return delegate.testMigrationRemote(session, connection, clientServerProtocol, exception_handler, oldRepositoryConfig, currentRepositoryConfig, progressInfo);
	}

	/**
	 * Uses the same old/current config pair as testMigrationRemote, where a swap also compiles,
	 * but takes the final profile list in place of a progress object.
	 */
	@Override
	public Boolean doMigrationRemote(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			RepositoryConfig oldRepositoryConfig,
			RepositoryConfig currentRepositoryConfig,
			List<ApplicationConfig> finalConfigs) {
		return delegate.doMigrationRemote(session, connection, clientServerProtocol, exception_handler, oldRepositoryConfig, currentRepositoryConfig, finalConfigs);
	}

	/**
	 * Same argument shape as stopCollectors. Each forwards to its own delegate method, so mixing
	 * them up would still compile.
	 */
	@Override
	public Boolean restartCollectors(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			Collection<CollectorInfo> collectors) {
		return delegate.restartCollectors(session, connection, clientServerProtocol, exception_handler, collectors);
	}

	/**
	 * Mirror of restartCollectors. The collector collection is handed over as the same instance.
	 */
	@Override
	public Boolean stopCollectors(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			Collection<CollectorInfo> collectors) {
		return delegate.stopCollectors(session, connection, clientServerProtocol, exception_handler, collectors);
	}

	/**
	 * Takes no collector argument. Which collector is started is left entirely to the delegate.
	 */
	@Override
	public Boolean startEmbeddedCollector(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.startEmbeddedCollector(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * keyFileBytes is passed by reference, not copied, so the caller and the delegate share the
	 * array.
	 */
	@Override
	public LicenseResult storeLicenseKeyFile(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, byte[] keyFileBytes) {
		return delegate.storeLicenseKeyFile(session, connection, clientServerProtocol, exception_handler, keyFileBytes);
	}

	/**
	 * Connection arguments only, returning the delegate's LicenseResult.
	 */
	@Override
	public LicenseResult deactivateLicense(Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.deactivateLicense(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * Same shape as deactivateLicense but a distinct delegate method.
	 */
	@Override
	public LicenseResult deleteLicenseKeyFile(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.deleteLicenseKeyFile(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * Read-only query in the same LicenseResult family as the three calls above.
	 */
	@Override
	public LicenseResult getLicenseStatus(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.getLicenseStatus(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * Array in, array out, with the payload and OS string before the session arguments. The
	 * returned array is the delegate's and may differ from the one passed in.
	 */
	@Override
	public BundleDesc[] synchronizeBundles(BundleDesc[] availableBundles,
			String os,
			Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.synchronizeBundles(availableBundles, os, session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * Despite its name, the monitor is a ProgressInfoInterface, forwarded last. bundleDesc and
	 * subDir come before the session arguments.
	 */
	@Override
	public boolean isBundleResourceAvailable( BundleDesc bundleDesc, String subDir,
			Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			ProgressInfoInterface monitor) {
		return delegate.isBundleResourceAvailable(bundleDesc, subDir, session, connection, clientServerProtocol, exception_handler, monitor);
	}

	/**
	 * The OutputStream is only passed on. This class neither opens, flushes nor closes it, so
	 * whoever created the stream still has to manage it.
	 */
	@Override
	public boolean requestBundleResource(BundleDesc bundleDesc,
			String resName,
			OutputStream outputStream,
			Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			ProgressInfoInterface monitor) {
		return delegate.requestBundleResource(bundleDesc, resName, outputStream, session, connection, clientServerProtocol, exception_handler, monitor);
	}

	/**
	 * Like requestBundleResource but without a resource name. The stream is again forwarded
	 * without being flushed or closed here.
	 */
	@Override
	public boolean requestBundleArchive(BundleDesc bundleDesc,
			OutputStream outputStream,
			Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			ProgressInfoInterface monitor) {
		return delegate.requestBundleArchive(bundleDesc, outputStream, session, connection, clientServerProtocol, exception_handler, monitor);
	}

	/**
	 * The File is forwarded as a path object. Nothing here reads it or checks that it exists.
	 */
	@Override
	public boolean sendBundleArchive(BundleDesc bundleDesc,
			File bundleFile, Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			ProgressInfoInterface monitor) {
		return delegate.sendBundleArchive(bundleDesc, bundleFile, session, connection, clientServerProtocol, exception_handler, monitor);
	}

	/**
	 * The forUpdate flag sits between bundleDesc and the session arguments, and both are forwarded
	 * in that order.
	 */
	@Override
	public boolean uninstallBundleArchive(BundleDesc bundleDesc,
			boolean forUpdate, Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.uninstallBundleArchive(bundleDesc, forUpdate, session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * Void, with the AgentInfo and the boolean last. The flag value is forwarded without being
	 * checked against the agent.
	 */
	@Override
	public void toggleLicense(Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, AgentInfo info,
			boolean isLicenseOk) {
		delegate.toggleLicense(session, connection, clientServerProtocol, exception_handler, info, isLicenseOk);
	}

	/**
	 * The int type is forwarded unchecked, so any value, negative ones included, reaches the
	 * delegate.
	 */
	@Override
	public Collection<PluginTypeConfig> getPlugins(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, int type) {
		return delegate.getPlugins(session, connection, clientServerProtocol, exception_handler, type);
	}

	/**
	 * Payload-first like the configuration setters. The collection instance goes to the delegate
	 * unchanged.
	 */
	@Override
	public void updateDeployedPlugins(Collection<PluginTypeConfig> activePlugins,
			Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		delegate.updateDeployedPlugins(activePlugins, session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * Returns the delegate's list of rulesets for one session reference.
	 */
	@Override
	public List<Sensor> getInstrumentationGlobalRulesets(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			SessionReference sessionReference) {
		return delegate.getInstrumentationGlobalRulesets(session, connection, clientServerProtocol, exception_handler, sessionReference);
	}

	/**
	 * targetFile is only passed on. This class does not create or write it.
	 */
	@Override
	public Boolean exportSensorType(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, String guid,
			File targetFile) {
		return delegate.exportSensorType(session, connection, clientServerProtocol, exception_handler, guid, targetFile);
	}

	/**
	 * The xmlFile bytes are shared with the delegate, not copied. enableAfterImport is forwarded
	 * as received.
	 */
	@Override
	public Boolean importSensorType(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, byte[] xmlFile,
			boolean enableAfterImport) {
		return delegate.importSensorType(session, connection, clientServerProtocol, exception_handler, xmlFile, enableAfterImport);
	}

	/**
	 * Identified by a guid string, forwarded without format checks.
	 */
	@Override
	public Boolean deleteSensorType(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, String guid) {
		return delegate.deleteSensorType(session, connection, clientServerProtocol, exception_handler, guid);
	}

	/**
	 * Applies a whole list in one delegate call. The single-item variant below is a separate
	 * delegate method, not a loop over this one.
	 */
	@Override
	public Boolean applyInstrumentationGlobalRulesets(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, List<Sensor> sensors) {
		return delegate.applyInstrumentationGlobalRulesets(session, connection, clientServerProtocol, exception_handler, sensors);
	}

	/**
	 * Single-ruleset counterpart of applyInstrumentationGlobalRulesets, forwarded to its own
	 * delegate method.
	 */
	@Override
	public Boolean addOrUpdateInstrumentationGlobalRuleset(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, Sensor ruleSet) {
		return delegate.addOrUpdateInstrumentationGlobalRuleset(session, connection, clientServerProtocol, exception_handler, ruleSet);
	}

	/**
	 * The originalBytes flag is forwarded last. The returned array is the delegate's and is not
	 * copied here.
	 */
	@Override
	public byte[] getByteCode(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, AgentInfo info,
			TransformationInfo transInfo, boolean originalBytes) {
		return delegate.getByteCode(session, connection, clientServerProtocol, exception_handler, info, transInfo, originalBytes);
	}

	/**
	 * Looks up bytes by one MetaMethod, unlike getByteCode, which takes agent and transformation
	 * info.
	 */
	@Override
	public byte[] getByteCodeForMetaMethod(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, MetaMethod method) {
		return delegate.getByteCodeForMetaMethod(session, connection, clientServerProtocol, exception_handler, method);
	}

	/**
	 * Forwards the method list as the same collection. The resulting classes are the delegate's,
	 * not deduplicated here.
	 */
	@Override
	public Collection<MetaClass> getMetaClassesForMetaMethods(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			Collection<MetaMethod> methodList) {
		return delegate.getMetaClassesForMetaMethods(session, connection, clientServerProtocol, exception_handler, methodList);
	}

	/**
	 * Returns a File produced by the delegate. This class does not open or delete it.
	 */
	@Override
	public File getAssemblyForMetaMethod(Session session, Connection connection, ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exception_handler,
			MetaMethod method) {
		return delegate.getAssemblyForMetaMethod(session, connection, clientServerProtocol, exception_handler, method);
	}

	/**
	 * Same shape as getMetaClassesForMetaMethods but a distinct delegate method, so the two are
	 * easy to swap by mistake.
	 */
	@Override
	public Collection<MetaClass> getCalleeMetaClassesForMetaMethods(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			Collection<MetaMethod> methodList) {
		return delegate.getCalleeMetaClassesForMetaMethods(session, connection, clientServerProtocol, exception_handler, methodList);
	}

	/**
	 * The extra agent set is forwarded as the same Set instance. The returned Map is the
	 * delegate's, not copied.
	 */
	@Override
	public Map<MetaClass, String> getHierarchyClassesForMetaMethods(Session session, Connection connection,
																   ClientServerProtocol clientServerProtocol,
																   ExceptionHandlerInterface exception_handler,
																   Collection<MetaMethod> methodList,
																   Set<AgentInfo> metaClassAgents) {
		return delegate.getHierarchyClassesForMetaMethods(session, connection, clientServerProtocol, exception_handler, methodList, metaClassAgents);
	}

	/**
	 * Takes a NodeInfo, unlike getDefaultMeasures below, which takes a Record.
	 */
	@Override
	public Collection<MeasureReference<?>> getDefaultMeasureForNodeInfo(
			Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			SessionReference sessionReference,
			NodeInfo nodeInfo) {
		return delegate.getDefaultMeasureForNodeInfo(session, connection, clientServerProtocol, exception_handler, sessionReference, nodeInfo);
	}

	/**
	 * Record-based counterpart of getDefaultMeasureForNodeInfo.
	 */
	@Override
	public Collection<MeasureReference<?>> getDefaultMeasures(Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			SessionReference sessionReference, Record record) {
		return delegate.getDefaultMeasures(session, connection, clientServerProtocol, exception_handler, sessionReference, record);
	}

	/**
	 * The Record argument makes this call bind to the delegate's six-argument overload.
	 */
	@Override
	public Collection<MetricGroupReference> getSupportedMetrics(
			Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			SessionReference sessionReference, Record record) {
		return delegate.getSupportedMetrics(session, connection, clientServerProtocol, exception_handler, sessionReference, record);
	}

	/**
	 * Without the Record, the call binds to the delegate's five-argument overload, so the two
	 * getSupportedMetrics forwards stay separate.
	 */
	@Override
	public Collection<MetricGroupReference> getSupportedMetrics(
			Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			SessionReference sessionReference) {
		return delegate.getSupportedMetrics(session, connection, clientServerProtocol, exception_handler, sessionReference);
	}

	/**
	 * A third, differently named variant taking a collection of PathInfo, forwarded as the same
	 * instance.
	 */
	@Override
	public Collection<MetricGroupReference> getSupportedMetricsForPathInfos(Session session, Connection connection,
																			ClientServerProtocol clientServerProtocol,
																			ExceptionHandlerInterface exception_handler,
																			SessionReference sessionReference, Collection<PathInfo> pathInfos) {
		return delegate.getSupportedMetricsForPathInfos(session, connection, clientServerProtocol, exception_handler, sessionReference, pathInfos);
	}

	/**
	 * timestamp and flags are forwarded as the primitives received, with no range or bit checks.
	 * The Boolean result may be null.
	 */
	@Override
	public Boolean closeIncident(Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			SessionReference sessionReference, IncidentKey key,
			long timestamp, int flags) {
		return delegate.closeIncident(session, connection, clientServerProtocol, exception_handler, sessionReference, key, timestamp, flags);
	}

	/**
	 * Here the progress object comes before agentMatchings, unlike methods that pass progress
	 * last.
	 */
	@Override
	public List<MetaClassBrowserInfo> browseClasses(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			ProgressInfoInterface progressInfo,
			Collection<AgentMatching> agentMatchings) {
		return delegate.browseClasses(session, connection, clientServerProtocol, exception_handler, progressInfo, agentMatchings);
	}

	/**
	 * Returns the delegate's new reference unchanged. The dataStorageSession reference is
	 * forwarded beside it and not compared with it here.
	 */
	@Override
	public SessionReference startSessionRecording(
			Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			SessionReference dataStorageSession, String name, String description, ClientServerConstants.SessionRecordingOption recordingOption,
			boolean lockSession, boolean appendTimestamp) {
		// name and description are both Strings, and lockSession and appendTimestamp are both
		// booleans. A swap within either pair compiles without error, so keep the order in step
		// with the interface.
		return delegate.startSessionRecording(session, connection, clientServerProtocol, exception_handler, dataStorageSession, name, description,
												recordingOption, lockSession, appendTimestamp);
	}

	/**
	 * Returns the delegate's session info. Nothing here checks that recording was started first.
	 */
	@Override
	public PurePathSessionInfo stopSessionRecording(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, SessionReference ref) {
		return delegate.stopSessionRecording(session, connection, clientServerProtocol, exception_handler, ref);
	}

	/**
	 * name and description are both Strings, and lockSession and appendTimestamp are both
	 * booleans, so a swap within either pair compiles silently. Keep the order in step with the
	 * interface.
	 */
	@Override
	public PurePathSessionInfo storeSession(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			ProgressInfoInterface progressInfo, SessionReference ref,
			ExecPathSelector selector, String name, String description, ClientServerConstants.SessionRecordingOption recordingOption,
			boolean lockSession, boolean appendTimestamp) {
		return delegate.storeSession(session, connection, clientServerProtocol, exception_handler, progressInfo, ref, selector, name, description,
				recordingOption, lockSession, appendTimestamp);
	}

	/**
	 * Returns a boxed Boolean, so null may reach the caller.
	 */
	@Override
	public Boolean checkFreeSessionDiskspace(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler) {
		return delegate.checkFreeSessionDiskspace(session, connection, clientServerProtocol, exception_handler);
	}

	/**
	 * session2 is a SessionReference distinct from the Session argument of the same call, and it
	 * fills the delegate's reference slot.
	 */
	@Override
	public void clearSession(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			SessionReference session2) {
		delegate.clearSession(session, connection, clientServerProtocol, exception_handler, session2);
	}

	/**
	 * Returns the File chosen by the delegate. The refs collection and selector are forwarded as
	 * received.
	 */
	@Override
	public File exportSession(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			ProgressInfoInterface progressInfo,
			Collection<SessionReference> refs, ExecPathSelector selector, String fileName,
			String name, String description) {
		// fileName, name and description are three adjacent Strings. Any reordering compiles,
		// so keep it in step with the interface.
		return delegate.exportSession(session, connection, clientServerProtocol, exception_handler, progressInfo, refs, selector, fileName,
				name, description);
	}

	/**
	 * source and target are both File, so swapping them compiles without warning.
	 */
	@Override
	public void streamFile(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, File source,
			File target, ProgressInfoInterface progressInfo) {
		delegate.streamFile(session, connection, clientServerProtocol, exception_handler, source, target, progressInfo);
	}

	/**
	 * This class does not track exports, so no order between exportSession, streamFile and
	 * exportFinished is enforced at this layer.
	 */
	@Override
	public void exportFinished(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, File file) {
		delegate.exportFinished(session, connection, clientServerProtocol, exception_handler, file);
	}

	/**
	 * Returns the delegate's metadata object for one reference.
	 */
	@Override
	public StoredSessionMetaData getSessionMetaData(Session session, Connection connection,
													ClientServerProtocol clientServerProtocol,
													ExceptionHandlerInterface exception_handler, SessionReference sessionReference) {
		return delegate.getSessionMetaData(session, connection, clientServerProtocol, exception_handler, sessionReference);
	}

	/**
	 * Progress object last, after the reference. The result is the delegate's.
	 */
	@Override
	public StoredSessionMetaData convertSession(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, SessionReference ref,
			ProgressInfoInterface progressInfo) {
		return delegate.convertSession(session, connection, clientServerProtocol, exception_handler, ref, progressInfo);
	}

	/**
	 * The source reference and selector are forwarded after the progress object.
	 */
	@Override
	public PurePathSessionInfo reAnalyzeSession(Session session,
			Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler,
			ProgressInfoInterface progressInfo, SessionReference source,
			ExecPathSelector selector) {
		return delegate.reAnalyzeSession(session, connection, clientServerProtocol, exception_handler, progressInfo, source, selector);
	}

	/**
	 * The agent list is the caller's list object, and the result type is passed through as is.
	 */
	@Override
	public HotSensorPlacementResult performHotSensorPlacement(Session session, Connection connection,
			ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exception_handler,
			List<AgentInfo> agentInfos, ProgressInfoInterface progressInfo) {
		return delegate.performHotSensorPlacement(session, connection, clientServerProtocol, exception_handler, agentInfos, progressInfo);
	}

	/**
	 * The returned type comes from the client configuration package. Nothing here caches it.
	 */
	@Override
	public ServerConnectionRuntimeConfig getServerRuntimeConfiguration(Session session, Connection con,
			ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exHandler) {
		return delegate.getServerRuntimeConfiguration(session, con, clientServerProtocol, exHandler);
	}

	/**
	 * fullManifest and bundleSites are forwarded as received. An empty site list is not
	 * special-cased here.
	 */
	@Override
	public List<BundleDesc> getInstalledBundles(
			Session session, Connection con,
			ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exHandler,
			boolean fullManifest, List<String> bundleSites) {
		return delegate.getInstalledBundles(session, con, clientServerProtocol, exHandler, fullManifest, bundleSites);
	}

	/**
	 * oldPassword and newPassword are both byte arrays, so swapping them compiles without warning.
	 * Keep the order in step with the interface.
	 */
	@Override
	public boolean changeUserPassword(Session session, Connection con, ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exHandler, byte[] oldPassword, byte[] newPassword) {
		// The password bytes are passed on as the same array references. This class neither copies
		// nor clears them.
		return delegate.changeUserPassword(session, con, clientServerProtocol, exHandler, oldPassword, newPassword);
	}

	/**
	 * The refs array is shared with the delegate, not copied.
	 */
	@Override
	public Collection<String> getBusinessTransactionNames(
			Session session, Connection con, ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exHandler, SessionReference[] refs) {

		return delegate.getBusinessTransactionNames(session, con, clientServerProtocol, exHandler, refs);
	}
	
	/**
	 * The request and monitor are forwarded last, in that order.
	 */
	@Override
	public Collection<IncidentManagementRecord> getIncidentManagementRecords(
			Session session, Connection con, ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exHandler, IncidentManagementRequest request, ProgressInfoInterface monitor) {

		return delegate.getIncidentManagementRecords(session, con, clientServerProtocol, exHandler, request, monitor);
	}

	/**
	 * The restart flag is forwarded unchanged and a primitive boolean comes back, so no null is
	 * possible here.
	 */
	@Override
	public boolean shutdownServer(Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exception_handler, boolean restart) {
		return delegate.shutdownServer(session, connection, clientServerProtocol, exception_handler, restart);
	}

	/**
	 * Request-in, response-out. Neither object is inspected at this layer.
	 */
	@Override
	public ServerStatusInfoResponse getServerStatusInfo(
			Session session, Connection connection,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exHandler,
			ServerStatusInfoRequest request) {

		return delegate.getServerStatusInfo(session, connection, clientServerProtocol, exHandler, request);
	}

	/**
	 * Same signature as findSessionsForAutoStopRecording, so the two could be confused without any
	 * compile error.
	 */
	@Override
	public List<LiveSessionReference> findSessionCandidatesForAutoRecording(
			Session session, Connection con,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exHandler, String sessionName) {

		return delegate.findSessionCandidatesForAutoRecording(session, con, clientServerProtocol, exHandler, sessionName);
	}

	/**
	 * Stop-side counterpart of the method above, forwarded to its own delegate method.
	 */
	@Override
	public List<LiveSessionReference> findSessionsForAutoStopRecording(
			Session session, Connection con,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exHandler, String sessionName) {

		return delegate.findSessionsForAutoStopRecording(session, con, clientServerProtocol, exHandler, sessionName);
	}

	/**
	 * sessionID is a String here, while agentID and tagID are ints forwarded without range checks.
	 */
	@Override
	public SessionReference findMatchingSessionForPath(
			Session session, Connection con,
			ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exHandler, String sessionID,
			int agentID, int tagID) {

		// agentID and tagID are adjacent ints. Swapping them compiles silently.
		return delegate.findMatchingSessionForPath(session, con, clientServerProtocol, exHandler, sessionID, agentID, tagID);
	}

	/**
	 * Returns the delegate's browser info for one session reference.
	 */
	@Override
	public AgentBrowserInfo getAgentBrowserInfo(Session session, Connection con, ClientServerProtocol clientServerProtocol,
			ExceptionHandlerInterface exHandler, SessionReference sessionRef) {
		return delegate.getAgentBrowserInfo(session, con, clientServerProtocol, exHandler, sessionRef);
	}

	/**
	 * Boxed Boolean, so null can reach the caller.
	 */
	@Override
	public Boolean isRepositoryInReconnectionMode(Session session, Connection con,
			ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exHandler) {
		return delegate.isRepositoryInReconnectionMode(session, con, clientServerProtocol, exHandler);
	}

	/**
	 * The progress parameter named progressMaximumMonitor is a ProgressInfoInterface and is
	 * forwarded last.
	 */
	@Override
	public ReferenceObjectRenameResponse renameReferenceObject(Session session, Connection controlConnection,
			ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exception_handler,
			ReferenceObjectRenameRequest request, ProgressInfoInterface progressMaximumMonitor) {
		return delegate.renameReferenceObject(session, controlConnection, clientServerProtocol,exception_handler, request, progressMaximumMonitor);
	}

	/**
	 * Payload first, followed by the session arguments.
	 */
	@Override
	public boolean isSystemBundle(BundleDesc bundleDesc, Session session, Connection connection,
				ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exHandler) {
		return delegate.isSystemBundle(bundleDesc, session, connection, clientServerProtocol, exHandler);
	}

	/**
	 * Takes a list of site ids. The sibling method below takes an array of bundle descriptions
	 * instead.
	 */
	@Override
	public List<BundleInstallState> getSiteBundlesInstallState(Session session, Connection connection,
			 ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exHandler, List<String> siteIds) {
		return delegate.getSiteBundlesInstallState(session, connection, clientServerProtocol, exHandler, siteIds);
	}

	/**
	 * The bundleDescs array is shared with the delegate, not copied.
	 */
	@Override
	public List<BundleInstallState> getSpecificBundlesInstallState(Session session, Connection connection,
			 ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exHandler, BundleDesc[] bundleDescs) {
		return delegate.getSpecificBundlesInstallState(session, connection, clientServerProtocol, exHandler, bundleDescs);
	}

	/**
	 * Unlike the other progress-reporting methods, this one takes an Eclipse IProgressMonitor
	 * rather than a ProgressInfoInterface.
	 */
	@Override
	public Collection<StoredSessionMetaData> importSession(Session session, Connection connection,
			ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exHandler, IProgressMonitor monitor,
			ImportSessionRequest request) {
		return delegate.importSession(session, connection, clientServerProtocol, exHandler, monitor, request);
	}

	/**
	 * Returns a boxed Long, so a null time stays null and is never turned into zero here.
	 */
	@Override
	public Long getCurrentServerTime(Session session, Connection connection,
			ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exHandler) {
		return delegate.getCurrentServerTime(session, connection, clientServerProtocol, exHandler);
	}
	
	/**
	 * The primitive boolean result cannot be null. The request object is forwarded as the same
	 * instance.
	 */
	@Override
	public boolean modifyIncidents(Session session, Connection connection, ClientServerProtocol clientServerProtocol, ExceptionHandlerInterface exHandler, ModifyIncidentsRequest request) {
		return delegate.modifyIncidents(session, connection, clientServerProtocol, exHandler, request);
	}
	
	/**
	 * Connection arguments only. The statistics object is the delegate's.
	 */
	@Override
	public SessionManagerStatistics getStoredSessionManagerStatistics(	Session session,
																		Connection connection,
																		ClientServerProtocol clientServerProtocol,
																		ExceptionHandlerInterface exHandler) {
		return delegate.getStoredSessionManagerStatistics(session, connection, clientServerProtocol, exHandler);
	}
}

/*
 * Declares the client's calls to one server connection, combining dashboard data, async session,
 * connect, establishment-listener and permission-check contracts with operations on profiles,
 * dashboards, licenses, sensors, bytecode, sessions and incidents. Most operations are
 * asynchronous and hand their result to a CallListener typed with the result, or a
 * VoidCallListener where there is none. A few have a blocking twin that returns the value directly
 * or reports through a ProgressInfoInterface. The runnableInBackground and handleExceptions flags
 * are passed through to the implementation.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentMatching;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementRequest;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Because it is itself a SessionEstablishmentListener and also keeps listeners through add/remove,
 * a manager can receive establishment events and pass them on to others.
 */
public interface CommunicationManagerInterface extends DashboardDataCommunicationInterface, AsyncSessionInterface, SessionConnectable, SessionEstablishmentListener, PermissionChecker, SystemPermissionChecker {

	AbstractSourceReference getSourceReference();

	String formatDashboardLocation(DashboardLocation dashboardLocation);

	String getAlias();
	
	String getAliasExtended();

	/**
	 * @return true if the connection is a local server only
	 */
	boolean isLocal();

	/**
	 * CommunicationManagerEstablishmentHelper registers itself through this call when constructed
	 * and removes itself through removeSessionEstablishmentListener on any outcome except
	 * notifyEstablishing.
	 */
	void addSessionEstablishmentListener(SessionEstablishmentListener listener);

	void removeSessionEstablishmentListener(SessionEstablishmentListener listener);
	
	/**
	 * The sessionReference selects the session whose profile is fetched; the ApplicationConfig
	 * reaches the caller only through callListener.
	 */
	void getSystemProfile(CallListener<ApplicationConfig> callListener, SessionReference sessionReference, boolean runnableInBackground);

	/**
	 * Restricts the result to the agent group ids given; the overload below takes no agent group
	 * filter.
	 */
	void getAgentGroupConfigs(CallListener<Collection<AgentGroupReference>> callListener, SessionReference sessionReference, String[] agentGroupIds, boolean runnableInBackground);

	void getAgentGroupConfigs(CallListener<Collection<AgentGroupReference>> callListener, SessionReference sessionReference, boolean runnableInBackground);

	/**
	 * Resolves dynamic measures currently defined in server profile
	 * @param callListener
	 * @param sessionReference
	 */
	void getDynamicMeasures(CallListener<Collection<MeasureReference<?>>> callListener, SessionReference sessionReference);

	void fetchSystemProfilePreferencesSet(CallListener<SystemProfilePreferencesSet> callListener, SessionReference sessionReference, boolean runnableInBackground);

	/**
	 * Asynchronous form; the overload below takes the same path and location but returns the
	 * DashboardConfig directly.
	 */
	void getDashboardConfiguration(CallListener<DashboardConfig> callListener, String filePath, DashboardLocation location);

	DashboardConfig getDashboardConfiguration(String filePath, DashboardLocation dashboardLocation);

	void getAvailableDashboardInfos(CallListener<List<AbstractDashboardPartInfo>> callListener);

	/**
	 * Each DashboardStorageEntry names a dashboard to delete; the Boolean result comes back
	 * through callListener.
	 */
	void deleteDashboards(CallListener<Boolean> callListener, List<DashboardStorageEntry> pathsAndClosedTabs,
						  boolean runnableInBackground);

	void storeDashboardConfiguration(CallListener<Boolean> callListener, DashboardConfig dashboardConfig, String newName, DashboardLocation location);

	/**
	 * The stateVersion UUID is sent with the name and location, and the answer arrives as an
	 * Integer.
	 */
	void getDashboardConfigurationStorageState(CallListener<Integer> callListener, String name, UUID stateVersion,
			DashboardLocation location);

	/**
	 * Answers synchronously with a boolean, unlike most calls here, and needs the response as well
	 * as the request.
	 */
	boolean hasPermissionForRequest(PortletRequestInterface request, PortletResponseInterface response);

	/**
	 * Asynchronous class browsing; the overload below blocks, returns the list and reports
	 * progress through progressInfoInterface.
	 */
	void browseClasses(CallListener<List<MetaClassBrowserInfo>> callListener, Collection<AgentMatching> matchings,	boolean runnableInBackground);
	
	List<MetaClassBrowserInfo> browseClasses(ProgressInfoInterface progressInfoInterface, Collection<AgentMatching> matchings);
	
	/**
	 * Both job-center calls are keyed by a Connection instead of a SessionReference.
	 */
	RemoteJobCenterInterface getJobCenter(Connection connection);

	TimeZone getJobCenterTimeZone(Connection connection);

	void streamFile(File source, File target, ProgressInfoInterface progressInfoInterface);

	/**
	 * Same as the overload above but takes an ExceptionHandlerInterface for reporting errors.
	 */
	void streamFile(ExceptionHandlerInterface exceptionHandler, File source, File target, ProgressInfoInterface progressInfoInterface);	
	
	/**
	 * Returns the File produced; the sessionName and sessionDescription are passed as given.
	 */
	File exportSessions(ProgressInfoInterface progressInfoInterface, ExceptionHandlerInterface exceptionHandler,
			Collection<SessionReference> sessionReferences, ExecPathSelector execPathSelector, String fileName,
			String sessionName, String sessionDescription);
			
	/**
	 * Takes an Eclipse IProgressMonitor for progress, unlike the export, which uses
	 * ProgressInfoInterface, and returns the metadata of the sessions imported.
	 */
	Collection<StoredSessionMetaData> importSession(IProgressMonitor importProgress, File fromFile,
			Collection<SessionImportElement> sessionsToBeImported, SessionUtils.ImportVersion importVersion);

	List<SessionReference> getSessionReferences(SessionType type);
	
	/**
	 * Adds a stored-session-type filter to the type filter of the overload above.
	 */
	List<SessionReference> getSessionReferences(SessionType type, SessionMetaDataInterface.StoredSessionType storedSessionType);
	
	/**
	 * Takes the output file, the same type that exportSessions returns.
	 */
	void exportSessionsFinished(File outputFile);

	/**
	 * Returns a LicenseResult synchronously, while loadLicenseStatus below delivers one through a
	 * listener.
	 */
	LicenseResult getLicenseStatus();

	void clearLicenseStatus();

	/**
	 * The license key file is passed as raw bytes, not as a File.
	 */
	void storeLicenseKeyFile(CallListener<LicenseResult> callListener, byte[] fileContent, boolean handleExceptions);

	void deactivateLicense(CallListener<LicenseResult> callListener, boolean handleExceptions);

	void deleteLicenseKeyFile(CallListener<LicenseResult> callListener, boolean handleExceptions);

	void loadLicenseStatus(CallListener<LicenseResult> callListener, boolean handleExceptions);

	/**
	 * VoidCallListener is used because no result value is returned; toggleOn chooses between
	 * switching the license on or off for targetAgent.
	 */
	void toggleLicense(VoidCallListener callListener, AgentInfo targetAgent, boolean toggleOn, boolean handleExceptions);
	
	void getInstrumentationGlobalRulesets(CallListener<List<Sensor>> callListener, boolean runnableInBackground, SessionReference sessionReference);

	void exportSensorPack(CallListener<Boolean> callListener, String name, File outputFile, boolean runnableInBackground);

	/**
	 * The sensor pack arrives as raw file bytes; doActivate is a separate flag from
	 * runnableInBackground.
	 */
	void importSensorPack(CallListener<Boolean> callListener, byte[] importFileContent, boolean runnableInBackground, boolean doActivate);

	void deleteSensorPack(CallListener<Boolean> callListener, String name, boolean runnableInBackground);

	/**
	 * Applies the whole list in one call, while addOrUpdateInstrumentationGlobalRuleset below
	 * handles a single Sensor.
	 */
	void applyInstrumentationGlobalRulesets(
			CallListener<Boolean> callListener,
			List<Sensor> sensorCopys, boolean runnableInBackground);

	void addOrUpdateInstrumentationGlobalRuleset(
			CallListener<Boolean> callListener, Sensor sensor,
			boolean runnableInBackground);

	/**
	 * Bytecode is selected by agent and transformation info, and originalClass is a flag sent
	 * along with them.
	 */
	void getBytecode(CallListener<byte[]> callListener, AgentInfo agentInfo, TransformationInfo agentTransformationInfo,
			boolean originalClass, boolean runnableInBackground);

	void getByteCodeForMetaMethod(CallListener<byte[]> callListener, MetaMethod metaMethod, boolean runnableInBackground);

	/**
	 * The result is a File delivered to the listener; originalAssembly is passed through as given.
	 */
	void getAssemblyForMetaMethod(CallListener<File> callListener, MetaMethod metaMethod, boolean originalAssembly,
			boolean runnableInBackground);

	void getMetaClassesForMetaMethods(CallListener<Collection<MetaClass>> callListener, Collection<MetaMethod> methods, boolean runnableInBackground);

	void getCalleeMetaClassesForMetaMethods(CallListener<Collection<MetaClass>> callListener, Collection<MetaMethod> methods, boolean runnableInBackground);

	/**
	 * Results are limited to the agents in agentScope, and each MetaClass is mapped to a String.
	 */
	void getHierarchyClassesForMetaMethods(CallListener<Map<MetaClass, String>> callListener, Collection<MetaMethod> methods,
			Set<AgentInfo> agentScope, boolean runnableInBackground);

	/**
	 * includeDynamicMeasures decides whether dynamic measures are in the result;
	 * getDynamicMeasures above fetches only those.
	 */
	void getMeasures(CallListener<Collection<MeasureReference<?>>> callListener, SessionReference sessionReference, boolean includeDynamicMeasures);

	/**
	 * Varargs, so zero or more session references can be passed in a single call.
	 */
	void getBusinessTransactionNames(CallListener<Collection<String>> callListener, SessionReference ... sessionReferences);

	void getIncidentManagementRecords(CallListener<Collection<IncidentManagementRecord>> callListener, IncidentManagementRequest req);

	void getAgentBrowserInfo(CallListener<AgentBrowserInfo> callListener, SessionReference sessionReference);

	/**
	 * Agent id and tag id are plain ints passed along with the session id.
	 */
	void findMatchingSessionForPath(CallListener<SessionReference> callListener, String sessionID, int agentID,
									int tagID);
}

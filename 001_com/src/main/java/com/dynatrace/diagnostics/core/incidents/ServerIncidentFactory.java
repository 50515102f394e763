package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.datacenter.filestore.manager.DiskUsagePurgeResult;
import com.dynatrace.diagnostics.global.AgentCommandLineBlackListEntry;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.ServerDowntime;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Server-wide incidents beyond those of IncidentFactory. Methods returning IncidentRecord may
 * return null, and each close method ends what the matching create method started.
 */
public interface ServerIncidentFactory extends IncidentFactory {

	/**
	 * Takes the record that createAnalysisCacheSkippedQueueIncident returned.
	 */
	public abstract void closeAnalysisCacheSkippedQueueIncident(IncidentRecord incident);

	/**
	 * Ends every open incident of this session's continuous transaction recording rule.
	 */
	public abstract void closeContinuousRecordingIncidents(SessionReference sessionReference);

	/**
	 * Does nothing when no cleanup incident is open.
	 */
	public abstract void closeRepositoryCleanupIncident();

	/**
	 * Does nothing when no offline incident is open.
	 */
	public abstract void closeRepositoryOfflineIncident();

	public abstract void closeSessionStorageIncident();

	public abstract void createAgentConflictingJvmOptions(AgentInfo agent, AgentCommandLineBlackListEntry entry);

	/**
	 * A null list or a list with exactly one entry is not reported, but an empty list is.
	 */
	public abstract void createAgentMappingIncident(List<String> machtingAgents, AgentRecord agent);

	@Nullable
	public abstract IncidentRecord createAnalysisCacheSkippedQueueIncident();

	@Nullable
	public abstract IncidentRecord createAnalysisStreamSkippedQueueIncident();

	@Nullable
	public abstract IncidentRecord createContinuousRecordingIncident(SessionReference sessionReference);

	@Nullable
	public abstract IncidentRecord createGomezAuthenticationFailedIncident(String key, String gomezServer);

	@Nullable
	public abstract IncidentRecord createInvalidGomezResponseIncident(String key, String gomezServer, long timeframe);

	/**
	 * Create a NotificationIncident without description
	 *
	 * @param severity Severity of the notification
	 * @param message message of the notification
	 */
	public abstract void createLicenseIncident(ClientServerConstants.Severity severity, String message, String title);

	/**
	 * Create a NotificationIncident
	 *
	 * @param severity Severity of the notification
	 * @param message message of the notification
	 */
	public abstract void createLicenseIncident(ClientServerConstants.Severity severity, String message,
		String description, String title);

	public abstract void createNonHeapMemoryWarning(String id, String descriptor);

	public abstract void createPWHSummaryIncident(String file);

	public abstract void createPortConflictIncident(int port);

	/**
	 * Creates a new RepositoryCleanupIncident object
	 *
	 */
	public abstract void createRepositoryCleanupIncident(boolean purgeSessionsDirectly);

	@Nullable
	public abstract IncidentRecord createRepositoryDataImportIncident(String title, String description);

	public abstract void closeRepositoryDataImportIncident(IncidentRecord incident);

	@Nullable
	public abstract IncidentRecord createRepositoryIncident(String message, String description);

	@Nullable
	public abstract IncidentRecord createRepositoryIncident(String message, String description,
		ClientServerConstants.Severity severity);

	@Nullable
	public abstract IncidentRecord createRepositoryIncident(String message, String description,
		long incidentStart,	long incidentEnd);

	@Nullable
	public abstract IncidentRecord createRepositoryIncident(String message, String description,
		long incidentStart,	long incidentEnd, ClientServerConstants.Severity severity);

	/**
	 * While one offline incident is open, further calls start no second one.
	 */
	public abstract void createRepositoryOfflineIncident();

	public abstract void createServerOfflineIncident(ServerDowntime serverDowntime);

	/**
	 * Creates common session management incidents.
	 *
	 * @param message Incident message.
	 * @param description Incident description.
	 * @param severity Incident severity.
	 */
	public abstract void createSessionManagementIncident(String message, String description,
		ClientServerConstants.Severity severity);

	public abstract void createSessionStorageIncident(DiskUsagePurgeResult purgeResult, long diskUsageMax,
		long diskFreeSpaceMin);

	public abstract void createTSCMaxNumberOfMeasuresReachedIncident();

	public abstract void createTaskExecutionFailedIncident(String task, String outputOfTask);

	/**
	 * Start of the last recorded server downtime, or -1 when none is recorded.
	 */
	public abstract long getLastServerShutdownTimestamp();

	/**
	 * Checks whether the execution of a status rule is allowed.
	 *
	 * @param sessionReference reference to the system profile session
	 * @param ruleReference Reference to the Rule that we want to execute
	 * @return true: Rule can be executed, false: Rule execution does not yield any useful results
	 */
	public abstract boolean isPluginExecuteBaselineIncidentAvailable(SessionReference sessionReference,
		RuleConfigReference ruleReference);

	/**
	 * Returns the given record, or null only when the given record is null.
	 */
	@Nullable
	public abstract IncidentRecord pluginExecuteBaselineIncident(SessionReference sessionReference,
		IncidentRecord incidentRecord, int iEntryPointType);

	public abstract void updateRequiredCollectorIncidents(Iterable<CollectorInfoInterface> liveCollectors);

	public abstract void handlePluginManager(IncidentRecord incidentRecord, int iEntryPointType);

}

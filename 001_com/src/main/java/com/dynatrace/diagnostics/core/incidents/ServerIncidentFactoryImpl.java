/*
 * Creates and closes server-side incidents by building incident descriptors and handing them to
 * the inherited fire methods (start now, start at a time, with a duration, or with no duration).
 * Incidents that must stay unique while open (repository cleanup, repository offline, session
 * storage) are kept in fields, so a second create is ignored until the matching close clears the
 * field. Server downtime is remembered so the last shutdown time can be read back later.
 * Collector-lost incidents are tracked per collector in a handler;
 * updateRequiredCollectorIncidents compares connected collectors with live ones, ends incidents
 * that no longer apply and opens new ones for lost connections.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.common.RealtimeIncidentEngineSupportInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.DiskUsagePurgeResult;
import com.dynatrace.diagnostics.core.incidents.descriptors.AgentConflictingJvmOptionsIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.AgentMappingIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.CollectorLostIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.ContinuousRecordingIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.GomezIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.LicenseIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.NonHeapMemoryWarningDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.PWHSummaryIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.PortConflictIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.RepositoryCleanupIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.RepositoryIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.RepositoryOfflineIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.ServerOfflineIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.TSCMaxNumberOfMeasuresReachedIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.TaskExecutionFailedIncidentDescriptor;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleManagementInterface;
import com.dynatrace.diagnostics.global.AgentCommandLineBlackListEntry;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.sdk.UserPluginManager;
import com.dynatrace.diagnostics.sdk.communication.NotCancelable;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.ReadOnlyConfigCenterInterface;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.CollectorAgentsInfo;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.ServerDowntime;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class ServerIncidentFactoryImpl extends IncidentFactoryImpl implements ServerIncidentFactory {

	private final Logger logger = Logger.getLogger(ServerIncidentFactoryImpl.class.getName());

	/**
	 * Supplies the current time for repository incidents and for ending the repository offline
	 * incident.
	 */
	private final TimestampProvider timestampProvider = new DefaultTimestampProvider();

	/**
	 * Maps each collector with an open collector-lost incident to that record; guarded by its own
	 * monitor when adding.
	 */
	private final CollectorMissingHandler collectorMissingHandler = new CollectorMissingHandler();

	/**
	 * Open repository cleanup incident, or null; read and written only inside methods synchronized
	 * on this.
	 */
	private IncidentRecord repositoryCleanupIncident;

	/**
	 * Volatile so the unlocked null checks in the create and close methods see the latest value;
	 * writes happen under lock.
	 */
	private volatile IncidentRecord repositoryOfflineIncident;

	/**
	 * Last reported downtime; written and read under this object's monitor and used by
	 * getLastServerShutdownTimestamp.
	 */
	private ServerDowntime serverDowntime;

	/**
	 * Open session storage incident, or null once closed; while set, createSessionStorageIncident
	 * does nothing.
	 */
	private IncidentRecord sessionStorageIncident;

	/**
	 * Guards creating and clearing repositoryOfflineIncident, separate from the monitor used for
	 * the other fields.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	public ServerIncidentFactoryImpl(IncidentCenterInterface incidentCenterInterface,
		UserPluginManager userPluginManager, ServerInterface serverInterface,
		ReadOnlyConfigCenterInterface configCenter, IncidentMailSenderInterface msi,
		AvailabilityCenterInterface acci, ConfigCenterInterface cci) {

		super(incidentCenterInterface, userPluginManager, serverInterface, configCenter, msi, acci, cci);
	}

	/**
	 * Builds the name/host pairs of every collector that the server reports as connected, taken
	 * from its collector agent infos; disconnected collectors are left out.
	 */
	private Collection<RequiredCollector> collectRequiredCollectors() {
		Collection<RequiredCollector> required = new HashSet<>();

		// Without a server interface nothing can be checked, so an empty collection is returned
		// and every tracked collector becomes closeable in updateRequiredCollectorIncidents.
		if (getServerInterface() == null) {
			return Collections.emptyList();
		}

		for (CollectorAgentsInfo collectorAgent : getServerInterface().getCollectorAgentsInfos()) {
			CollectorInfoInterface collectorInfo = collectorAgent.getCollectorInfo();
			if (collectorInfo.isConnected()) {
				required.add(new RequiredCollector(collectorInfo.getName(), collectorInfo.getHost()));
			}
		}

		return required;
	}

	@Override
	public void closeAnalysisCacheSkippedQueueIncident(IncidentRecord incident) {
		fireIncidentEndNow(incident);
	}

	@Override
	public void closeContinuousRecordingIncidents(final SessionReference sessionRef) {
		// Finds every incident whose system id matches this session and whose rule key is the same
		// literal that createContinuousRecordingIncident uses to look up its rule, then ends each
		// one now.
		Collection<IncidentRecord> records = getIncidentCenter().getIncidentRecords(NotCancelable.getInstance(),
			new Predicate<IncidentRecord>() {
				@Override
				public boolean eval(IncidentRecord incident) {
					return incident.getSystemId().equals(sessionRef.getUniqueSessionId()) &&
						incident.getRuleConfigReference().getKeyId().equals(
							"Continuous transaction recording was aborted");
				}
		});

		for (IncidentRecord incidentRecord : records) {
			fireIncidentEndNow(incidentRecord);
		}
	}

	@Override
	public synchronized void closeRepositoryCleanupIncident() {
		// Nothing to end when no cleanup incident was opened or it was already closed.
		if (repositoryCleanupIncident == null) {
			return;
		}

		fireIncidentEndNow(repositoryCleanupIncident);
		// Clearing the field lets the next createRepositoryCleanupIncident open a fresh incident.
		repositoryCleanupIncident = null;
	}

	@Override
	public void closeRepositoryOfflineIncident() {

		// Unlocked fast path: when nothing is open, the lock is never taken.
		if (repositoryOfflineIncident == null) {
			return;
		}

		lock.lock();
		try {
			// Checked again under the lock so that two callers passing the first check do not both
			// end the incident.
			if (repositoryOfflineIncident == null) return;
			fireIncidentEnd(repositoryOfflineIncident, timestampProvider.getCurrentTimestamp());
			repositoryOfflineIncident = null;
		}
		finally {
			lock.unlock();
		}
	}

	@Override
	public void closeSessionStorageIncident() {
		// Returns when no session storage incident is open, so a repeated close is harmless.
		if (sessionStorageIncident == null) {
			return;
		}

		fireIncidentEndNow(sessionStorageIncident);
		sessionStorageIncident = null;
	}

	@Override
	public void createAgentConflictingJvmOptions(AgentInfo agentKey, AgentCommandLineBlackListEntry blackListEntry) {
		fireIncidentWithNoDuration(
			new AgentConflictingJvmOptionsIncidentDescriptor(agentKey, blackListEntry));
	}

	@Override
	public void createAgentMappingIncident(List<String> matchingAgents, AgentRecord currentAgent) {
		// no list or exactly one matching agent: nothing to report
		if (null == matchingAgents || matchingAgents.size() == 1) {
			return;
		}

		// The agent's system profile name is needed both for the skip rule below and in the
		// incident text.
		String currentProfile = currentAgent.getSystemProfileMatchInfo().getSystemProfileName();

		// no incident for host agents of the infrastructure profile without matching agents
		if (currentAgent.isHostAgent() && ".*Infrastructure".equals(currentProfile) &&
			matchingAgents.isEmpty())
			return;

		fireIncidentWithNoDuration(new AgentMappingIncidentDescriptor(matchingAgents, currentAgent.getName(),
			currentAgent.getHostName(), currentAgent.getPid(), currentProfile));
	}

	@Override
	public IncidentRecord createAnalysisCacheSkippedQueueIncident() {
		ServerIncidentRuleFactory f = ServerIncidentRuleFactory.getInstance();
		RuleConfigReference ruleRef = f.getAnalyisCacheSkippedQueueEntriesRule();
		// Uses the severity of the skipped-queue rule, an empty description and 0.0 as the numeric
		// argument; the record is keyed to a new ServerSessionReference rather than a profile
		// session.
		IncidentRecordDescriptor descriptor = new IncidentRecordDescriptor(IncidentType.Server, ruleRef.getSeverity(),
			Messages.ServerIncidentFactory_AnalysisCacheSkippedQueueEntries, "",
			ruleRef, null, 0.0, null);

		return fireIncidentStartNow(new IncidentRecord(new IncidentKey(new ServerSessionReference()), descriptor));
	}

	@Override
	public IncidentRecord createAnalysisStreamSkippedQueueIncident() {
		ServerIncidentRuleFactory f = ServerIncidentRuleFactory.getInstance();
		RuleConfigReference ruleRef = f.getAnalysisStreamSkippedQueueEntriesRule();
		IncidentRecordDescriptor descriptor = new IncidentRecordDescriptor(IncidentType.Server, ruleRef.getSeverity(),
			Messages.ServerIncidentFactory_AnalysisStreamSkippedQueueEntries, "", ruleRef, null, 0.0, null);

		return fireIncidentStartNow(new IncidentRecord(new IncidentKey(new ServerSessionReference()), descriptor));
	}

	@Override
	public IncidentRecord createContinuousRecordingIncident(SessionReference sessionRef) {
		String sessionName = sessionRef.getUniqueSessionId();

		// Looks up the profile rule by the literal key; returns null when the profile has no such
		// rule, so callers get no record.
		RuleConfigReference ruleRef = getSystemProfileRule(sessionName, "Continuous transaction recording was aborted");
		if (ruleRef == null) {
			return null;
		}

		IncidentRecordDescriptor descriptor = new ContinuousRecordingIncidentDescriptor(ruleRef, sessionName);
		return fireIncidentStartNow(descriptor, sessionRef);
	}

	@Override
	public IncidentRecord createGomezAuthenticationFailedIncident(String key, String gomezServer) {
		IncidentRecordDescriptor descriptor = new GomezIncidentDescriptor(key, gomezServer);
		return fireIncidentStartNow(descriptor);
	}

	@Override
	public IncidentRecord createInvalidGomezResponseIncident(String key, String gomezServer, long timeframe) {
		IncidentRecordDescriptor descriptor = new GomezIncidentDescriptor(key, gomezServer);
		// Unlike the authentication-failed case, the incident is started with timeframe passed to
		// fireIncidentStart instead of at the current time.
		return fireIncidentStart(descriptor, timeframe);
	}

	@Override
	public void createLicenseIncident(ClientServerConstants.Severity severity, String message, String title) {
		// Delegates to the four-argument overload with null as its last argument.
		createLicenseIncident(severity, message, title, null);
	}

	@Override
	public void createLicenseIncident(ClientServerConstants.Severity severity, String message, String title,
		String description) {
		IncidentRecordDescriptor descriptor = new LicenseIncidentDescriptor(severity, message, title, description);
		fireIncidentWithNoDuration(descriptor);
	}

	@Override
	public void createNonHeapMemoryWarning(String id, String descriptor) {
		IncidentRecordDescriptor incidentDescriptor = new NonHeapMemoryWarningDescriptor(id, descriptor);
		fireIncidentWithNoDuration(incidentDescriptor);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory#createPWHSummaryIncident(java.lang.String)
	 */
	@Override
	public void createPWHSummaryIncident(String filePath) {
		fireIncidentWithNoDuration(new PWHSummaryIncidentDescriptor(filePath));
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory#createPortConflictIncident(int)
	 */
	@Override
	public void createPortConflictIncident(int port) {
		IncidentRecordDescriptor descriptor = new PortConflictIncidentDescriptor(port);
		fireIncidentWithNoDuration(descriptor);
	}

	@Override
	public synchronized void createRepositoryCleanupIncident(boolean purgeSessionsDirectly) {
		// Opens a new incident only when none is stored or the stored one is no longer open; while
		// one is open, later calls are ignored, including their purgeSessionsDirectly value.
		if (repositoryCleanupIncident == null || !repositoryCleanupIncident.isOpen()) {
			IncidentRecordDescriptor descriptor = new RepositoryCleanupIncidentDescriptor(purgeSessionsDirectly);
			repositoryCleanupIncident = fireIncidentStartNow(descriptor);
		}
	}

	@Override
	public synchronized IncidentRecord createRepositoryDataImportIncident(String title, String description) {
		IncidentRecordDescriptor incidentDescriptor = new RepositoryImportIncidentDescriptor(title, description);

		return fireIncidentStartNow(incidentDescriptor);
	}

	@Override
	public synchronized void closeRepositoryDataImportIncident(IncidentRecord incident) {
		fireIncidentEndNow(incident);
	}

	@Override
	public IncidentRecord createRepositoryIncident(String message, String description) {
		// Start and end are the same current timestamp, so the incident is recorded as a single
		// point in time.
		long time = timestampProvider.getCurrentTimestamp();
		return createRepositoryIncident(message, description, time, time);
	}

	@Override
	public IncidentRecord createRepositoryIncident(String message, String description,
		ClientServerConstants.Severity severity) {
		long time = timestampProvider.getCurrentTimestamp();
		return createRepositoryIncident(message, description, time, time, severity);
	}

	@Override
	public IncidentRecord createRepositoryIncident(String message, String description, long incidentStart,
		long incidentEnd) {

		// Without an explicit severity, the repository rule's configured severity is used.
		return createRepositoryIncident(message, description, incidentStart, incidentEnd,
			ServerIncidentRuleFactory.getInstance().getRepositoryRule().getSeverity());
	}

	@Override
	public IncidentRecord createRepositoryIncident(String message, String description, long incidentStart,
		long incidentEnd, ClientServerConstants.Severity severity) {

		IncidentRecordDescriptor descriptor = new RepositoryIncidentDescriptor(message, description, severity);
		return fireIncidentWithDuration(descriptor, incidentStart, incidentEnd);
	}

	@Override
	public void createRepositoryOfflineIncident() {
		// Unlocked fast path so repeated reports while the repository stays offline skip the lock.
		if (repositoryOfflineIncident != null) {
			return;
		}

		lock.lock();
		try {
			// Checked again under the lock so that only one caller creates the incident and stores
			// it.
			if (repositoryOfflineIncident != null) return;
			RepositoryOfflineIncidentDescriptor descriptor = new RepositoryOfflineIncidentDescriptor();
			repositoryOfflineIncident = fireIncidentStartNow(descriptor);
		}
		finally {
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory#createServerOfflineIncident(com.dynatrace.diagnostics.server.shared.ServerDowntime)
	 */
	@Override
	public void createServerOfflineIncident(ServerDowntime serverDowntime) {
		// Stored under this object's monitor, matching the synchronized
		// getLastServerShutdownTimestamp; a null argument clears the stored downtime.
		synchronized (this) {
			this.serverDowntime = serverDowntime;
		}

		// No incident is fired for a null downtime; otherwise the incident covers the downtime's
		// from and to timestamps.
		if (serverDowntime != null) {
			IncidentRecordDescriptor descriptor = new ServerOfflineIncidentDescriptor(serverDowntime);
			fireIncidentWithDuration(descriptor, serverDowntime.getFrom(), serverDowntime.getTo());
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory#createSessionManagementIncident(java.lang.String, java.lang.String, com.dynatrace.diagnostics.global.ClientServerConstants.Severity)
	 */
	@Override
	public void createSessionManagementIncident(String message, String description,
		ClientServerConstants.Severity severity) {
		// Built field by field on a plain descriptor, using the session management rule but the
		// caller's severity.
		IncidentRecordDescriptor descriptor = new IncidentRecordDescriptor();

		descriptor.setIncidentType(IncidentType.Server);
		descriptor.setRuleConfigReference(ServerIncidentRuleFactory.getInstance().getSessionManagementRule());
		descriptor.setSeverity(severity);
		descriptor.setMessage(message);
		descriptor.setDescription(description);

		fireIncidentWithNoDuration(descriptor);
	}

	@Override
	public void createSessionStorageIncident(DiskUsagePurgeResult purgeResult, long diskUsageMaxInBytes,
		long diskFreeSpaceMinInBytes) {

		// Only one session storage incident is kept at a time; further calls are ignored until
		// closeSessionStorageIncident clears the field.
		if (sessionStorageIncident != null) {
			return;
		}

		IncidentRecordDescriptor descriptor = new IncidentRecordDescriptor();

		descriptor.setIncidentType(IncidentType.Server);
		descriptor.setRuleConfigReference(ServerIncidentRuleFactory.getInstance().getSessionManagementRule());
		// Severity comes from the session management rule, unlike createSessionManagementIncident,
		// which takes it from the caller.
		descriptor.setSeverity(descriptor.getRuleConfigReference().getSeverity());

		// Byte counts are shown in mebibytes: for example a quota of 5368709120 bytes gives
		// 5368709120 / 1024.0 / 1024.0 = 5120.0 before formatting. Any purge reason other than
		// these two cases leaves message and description unset.
		switch (purgeResult.getPurgeReason()) {
		case quota_exceeded:
			descriptor.setMessage(Messages.ServerIncidentFactory_INCIDENT_SESSION_STORAGE_QUOTA_EXCEEDED);
			descriptor.setDescription(TextUtils.merge(
				Messages.ServerIncidentFactory_INCIDENT_SESSION_STORAGE_QUOTA_EXCEEDED_DESCRIPTION,
				new Object[] {
					BaseConstants.FORMAT_INTERNAL_DECIMAL.format(diskUsageMaxInBytes / 1024.0 / 1024.0),
					BaseConstants.FORMAT_INTERNAL_DECIMAL.format(purgeResult.getBytesToPurge() / 1024.0 / 1024.0)
				}
			));
			break;
		case minimum_discspace_reached:
			descriptor.setMessage(Messages.ServerIncidentFactory_INCIDENT_SESSION_STORAGE_MINIMUM_FREE_DISKSPACE_REACHED);
			descriptor.setDescription(TextUtils.merge(
				Messages.ServerIncidentFactory_INCIDENT_SESSION_STORAGE_MINIMUM_FREE_DISKSPACE_REACHED_DESCRIPTION,
				new Object[] {
					BaseConstants.FORMAT_INTERNAL_DECIMAL.format(diskFreeSpaceMinInBytes / 1024.0 / 1024.0),
					BaseConstants.FORMAT_INTERNAL_DECIMAL.format(purgeResult.getBytesToPurge() / 1024.0 / 1024.0)
				}
			));
			break;
		}

		// Stores the started record so that later calls see an open incident.
		sessionStorageIncident = fireIncidentStartNow(descriptor);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory#createTSCMaxNumberOfMeasuresReachedIncident()
	 */
	@Override
	public void createTSCMaxNumberOfMeasuresReachedIncident() {
		IncidentRecordDescriptor descriptor = new TSCMaxNumberOfMeasuresReachedIncidentDescriptor();
		// The started record is not kept, so this class offers no way to end it later.
		fireIncidentStartNow(descriptor);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory#createTaskExecutionFailedIncident(java.lang.String, java.lang.String)
	 */
	@Override
	public void createTaskExecutionFailedIncident(String task, String outputOfTask) {
		IncidentRecordDescriptor taskExecutionFailedDescriptor =
			new TaskExecutionFailedIncidentDescriptor(task, outputOfTask);
		fireIncidentWithNoDuration(taskExecutionFailedDescriptor);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory#getLastServerShutdownTimestamp()
	 */
	@Override
	public synchronized long getLastServerShutdownTimestamp() {
		// Returns the start of the stored downtime, or -1 when none has been reported or it was
		// cleared with null.
		if (serverDowntime != null) {
			return serverDowntime.getFrom();
		}

		return -1;
	}

	@Override
	public boolean isPluginExecuteBaselineIncidentAvailable(SessionReference sessionReference,
		RuleConfigReference ruleReference) {

		// The checks run in order and the first one that decides returns: a disabled factory
		// always yields false.
		if (!isEnabled()) return false;

		// server interface is not available: we cannot check anything, so assume that the rule is enabled
		if (getServerInterface() == null) {
			// This check comes before the null checks on the arguments, so null references still
			// yield true when no server interface exists.
			return true;
		}

		// Null session, null rule reference or a rule without its config object all yield false.
		if (null == sessionReference || null == ruleReference || null == ruleReference.getDataObjectReadOnly()) return false;

		// if the session supports the realtime incident engine, its rule management must exist, be enabled
		// and must not have the rule disabled
		{
			ApplicationSessionInterface session = getServerInterface().getApplicationSession(sessionReference);

			// Sessions that do not support the realtime incident engine skip this block entirely.
			if (session instanceof RealtimeIncidentEngineSupportInterface) {
				IncidentRuleManagementInterface irmi = ((RealtimeIncidentEngineSupportInterface)session)
					.getIncidentRuleManagementInterface();
				if (null == irmi || !irmi.isEnabled() || irmi.isRuleDisabled(ruleReference)) {
					return false;
				}
			}
		}

		// rule must not be disabled by the incident engine right now
		if (this.isRuleDisabled(ruleReference)) {
			return false;
		}

		RuleConfig ruleConfig = ruleReference.getDataObjectReadOnly();

		// The rule's own active flag is the last gate; only a rule passing every check above
		// returns true.
		if (!ruleConfig.isActive()) {
			return false;
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory#pluginExecuteBaselineIncident(com.dynatrace.diagnostics.sdk.sessions.SessionReference, com.dynatrace.diagnostics.core.incidents.IncidentRecord, int)
	 */
	@Override
	public IncidentRecord pluginExecuteBaselineIncident(SessionReference sessionReference,
		IncidentRecord incidentRecord, int iEntryPointType) {
		// A null record returns null without any plugin handling.
		if (incidentRecord == null) {
			return null;
		}

		// entry point types 0 and 2 require the availability check, type 1 is handled directly
		switch (iEntryPointType) {
		case 0:
		case 2:
			if (!isPluginExecuteBaselineIncidentAvailable(sessionReference, incidentRecord.getRuleConfigReference())) {
				return incidentRecord;
			}
			handlePluginManager(incidentRecord, iEntryPointType);
			break;

		case 1:
			handlePluginManager(incidentRecord, iEntryPointType);
			break;
		}
		// The same record passed in is returned in every non-null case, whether or not the plugin
		// manager ran.
		return incidentRecord;
	}

	@Override
	public void updateRequiredCollectorIncidents(Iterable<CollectorInfoInterface> liveCollectors) {
		// requiredByServer holds collectors the server reports as connected; availableByCollector
		// holds the live collectors passed in, both as name/host pairs.
		Collection<RequiredCollector> requiredByServer = collectRequiredCollectors();
		Collection<RequiredCollector> availableByCollector = toRequiredCollectors(liveCollectors);

		for (RequiredCollector requiredCollector : collectorMissingHandler.getCollectors()) {
			// A tracked incident is kept only when its collector is live but not connected;
			// otherwise it is closed. Example: live {A, B}, connected {A}, tracked {B, C}: B is
			// kept, C (not live) is closed.
			boolean closeable = !(availableByCollector.contains(requiredCollector) &&
				!requiredByServer.contains(requiredCollector));
			if (closeable) {
				closeCollectorLostIncident(requiredCollector.createCollectorInfo());
			}
		}

		// Live collectors that are not connected are checked for a lost connection; in the example
		// above only B is checked.
		Set<RequiredCollector> missing = new HashSet<>(availableByCollector);
		missing.removeAll(requiredByServer);
		for (RequiredCollector requiredCollector : missing) {
			checkCollectorStatus(requiredCollector);
		}
	}

	private void closeCollectorLostIncident(CollectorInfoInterface cii) {
		// removeCollector gives the stored record or null; only a found record is ended.
		IncidentRecord ir = collectorMissingHandler.removeCollector(cii);

		if (ir != null) {
			fireIncidentEndNow(ir);
		}
	}

	private Collection<RequiredCollector> toRequiredCollectors(Iterable<CollectorInfoInterface> liveCollectors) {
		// Converts each live collector into a name/host pair and collects them into a set for
		// contains checks.
		return FluentIterable.from(liveCollectors).transform(new Function<CollectorInfoInterface, RequiredCollector>() {
			@Override
			public RequiredCollector apply(CollectorInfoInterface cii) {
				return new RequiredCollector(cii.getName(), cii.getHost());
			}
		}).toSet();
	}

	private void checkCollectorStatus(RequiredCollector requiredCollector) {
		// The availability center is queried by the instance name built from the collector's name
		// and host.
		String collectorName = CollectorInfo.getInstanceName(requiredCollector.getName(), requiredCollector.getHost());
		CollectorInfoInterface cii = getAvailabilityCenter().getCollector(collectorName);

		// With assertions disabled a missing collector is skipped silently.
		if (cii == null) {
			assert false : "Cannot find a Collector for key: " + collectorName; // this can actually never happen
			return;
		}

		// Local collectors never get a collector-lost incident.
		if (cii.isLocal()) {
			return;
		}

		checkCollectorConnectionStatus(cii);
	}

	private void checkCollectorConnectionStatus(CollectorInfoInterface cii) {
		// Only connectionLost opens an incident; the other known states are left as they are, and
		// an unknown state fails an assertion or, with assertions off, logs a warning.
		switch (cii.getStatus().getConnectionStatus()) {
		case connected:
		case connecting:
		case disconnected:
		case disconnecting:
			break;
		case connectionLost:
			openCollectorLostIncident(cii);
			break;
		default:
			String msg = String.format("The collector connection status '%s' is not supported", cii.getStatus()
				.getConnectionStatus());
			assert false : msg;
			logger.warning(msg);
		}
	}

	private void openCollectorLostIncident(CollectorInfoInterface cii) {
		// Checking and adding under the handler's monitor keeps two concurrent updates from
		// opening two incidents for the same collector.
		synchronized (collectorMissingHandler) {
			if (collectorMissingHandler.contains(cii)) {
				return;
			}

			IncidentRecord ir = fireIncidentStartNow(new CollectorLostIncidentDescriptor(cii));
			collectorMissingHandler.addCollector(cii, ir);
		}
	}
}

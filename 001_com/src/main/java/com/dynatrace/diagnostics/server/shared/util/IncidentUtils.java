package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.core.incidents.IncidentDrillDownFilterGenerator;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.TransactionReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponentIdProvider;
import com.dynatrace.diagnostics.sdk.analytics.AgentReferenceInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentGroupRef;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostMatcher;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMetaData;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.layout.RelationType;
import com.dynatrace.diagnostics.sdk.email.EmailActionHelper;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.resources.global.GlobalMessageConstants;
import com.dynatrace.diagnostics.server.interfaces.AgentGroupProviderInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IncidentUtils {

	private static final Logger logger = Logger.getLogger(IncidentUtils.class.getName());

	/**
	 * Resolved once at class load from the JVM working directory and used as the location of
	 * placeholder session info.
	 */
	private static final File workingDirectory = new File(System.getProperty("user.dir"));

	/**
	 * Checks whether the record refers to a stored session. If so a new {@link PurePathSessionInfo} is created and attached, describing the session as no longer existing.
	 *
	 * @param incidentRecord
	 * 		the incident record to be checked
	 * @param server
	 * 		reference to the server, needed to determine the collector name
	 */
	public static void updateStoredSessionMetaDataForNotExistingSession(IncidentRecord incidentRecord, ServerInterface server) {

		// Only stored-session references get placeholder metadata; other reference types are left
		// untouched.
		SessionReference sr = incidentRecord.getRecordedSessionReference();
		if (sr instanceof StoredSessionReference) {
			StoredSessionReference ssr = (StoredSessionReference) sr;
			// Meant to be called only when no metadata is attached yet; with assertions disabled,
			// existing metadata is overwritten.
			assert (ssr.getSessionMetaData() == null);

			// Without a server, the collector is recorded as "unknown".
			String collector = "unknown";
			if(server != null) {
				collector = server.getServerInformation().getServerName();
			}

			PurePathSessionInfo psi = new PurePathSessionInfo(PurePathSessionInfo.SessionOrigin.recording, workingDirectory, collector, incidentRecord.getSystemId());
			psi.setName(ssr.getAlias());
			psi.setDescription("Session cannot be found anymore, probably session is already deleted!");
			// The placeholder takes its time span from the incident.
			psi.setBeginTimestamp(incidentRecord.getStartTime());
			psi.setEndTimestamp(incidentRecord.getEndTime());
			psi.setState(SessionMetaDataInterface.State.finished);
			psi.setType(SessionMetaDataInterface.StoredSessionType.purepath);

			ssr.setSessionMetaData(psi);
		}
	}

	/**
	 * Returns a new instance of an email-action with default settings.
	 *
	 * @return a rule-action, never returns null
	 */
	public static RuleActionConfig createDefaultEmailAction() {
		// Smart alerting is on by default.
		return createEmailAction(true);
	}

	/**
	 * Returns a new instance of an email-action with default settings and allowed to turn the smart-alerting feature off.
	 *
	 * @param smartAlert
	 * 		<code>true</code> if the smart-alerting should be turned on, <code>false</code> to disable smart-alerting from the beginning
	 *
	 * @return a rule-action, never returns <code>null</code>
	 */
	public static RuleActionConfig createEmailAction(boolean smartAlert) {
		// Every email action starts as informational and fires at the beginning of the incident;
		// only smart alerting varies.
		RuleActionConfig emailAction = EmailActionHelper.createEmailRuleActionConfig();
		emailAction.setSeverity(ClientServerConstants.Severity.informational);
		emailAction.setRaisePoint(RuleActionConfig.RaisePoint.begin);
		emailAction.setSmartAlert(smartAlert);
		return emailAction;
	}

	/**
	 * Checks whether the record matches the given application filter or not.
	 *
	 * @param incidentRecord
	 * 		the incident record to be evaluated
	 * @param filterCriterion
	 * 		the application filter
	 *
	 * @return <code>true</code> if the application(s) referenced by the measurement rule triggering the incident also match the filter, else <code>false</code>
	 */
	public static boolean matchesApplicationFilter(IncidentRecord incidentRecord, ApplicationFilterCriterion filterCriterion) {

		if (incidentRecord == null)
			return false;

		if (filterCriterion == null)
			return false;

		// Incidents from rules exempted by isFilterApplicable always match.
		if (!isFilterApplicable(incidentRecord))
			return true;

		// Modes without a case fall through to false.
		switch (filterCriterion.getMode()) {
			case all:
				return true;
			case selectedApplications: {
				ApplicationMetaData[] selectedApplications = filterCriterion.getSelectedApplications();
				// Applications are compared by name only. The incident matches if any
				// measurement's application is among the selected names, so an incident without
				// measurements never matches.
				Set<String> set = New.HashSet(selectedApplications.length);
				for (ApplicationMetaData applicationMetaData : selectedApplications) {
					set.add(applicationMetaData.getName());
				}

				Map<MeasureReferenceInterface<?>, ?> measurements = incidentRecord.getMeasurements();
				if (measurements != null) {
					for (MeasureReferenceInterface<?> measureReference : measurements.keySet()) {
						if (set.contains(measureReference.getApplication())) {
							return true;
						}
					}
				}
				break;
			}
		}

		return false;
	}

	/**
	 * Checks whether the record matches the given agent filter or not.
	 *
	 * @param incidentRecord
	 * 		the incident record to be evaluated
	 * @param filterCriterion
	 * 		the agent filter
	 *
	 * @return <code>true</code> if the agent(s) referenced directly by the measurement rule triggering the incident or the agent belonging to the agent-group referenced by the measurement rule matches
	 * 		the filter or if the filter represents the "all"-option, else <code>false</code>
	 */
	public static boolean matchesAgentFilter(IncidentRecord incidentRecord, AgentFilterCriterion filterCriterion, AgentGroupProviderInterface agentGroupProvider) {

		if (incidentRecord == null)
			return false;

		// A missing agent filter matches every incident.
		if (filterCriterion == null)
			return true;

		if (!isFilterApplicable(incidentRecord))
			return true;

		switch (filterCriterion.getMode()) {
			case all:
				return true;
			case selectedAgentGroups: {
				// Without a provider, agent groups cannot be resolved, so this mode never matches.
				if (agentGroupProvider != null) {
					// Check if incident belongs to agent-group which is referenced by agent-group filter
					for (AgentGroupRef agentGroupRef : filterCriterion.getSelectedAgentGroups()) {
						// The agent set is rebuilt for each selected group. A match requires the
						// group key id looked up for the agent to equal the selected group id.
						for (AgentReference agentReference : getAgentReferences(incidentRecord)) {
							if (agentReference == null) {
								continue;
							}

							String agentGroupRefId = agentGroupRef.getId();
							AgentGroupReference agentGroupRefFromAgentReference = agentGroupProvider.getAgentGroupReference(incidentRecord.getSystemId(), agentReference.getHost(), agentReference.getName());
							if (agentGroupRefFromAgentReference != null) {
								String agentGroupIdFromAgentReference = agentGroupRefFromAgentReference.getKeyId();

								if( agentGroupRefId != null && agentGroupRef.getId().equals(agentGroupIdFromAgentReference)) {
									return true;
								}
							}
						}
					}
				}
				break;
			}
			case selectedAgents: {
				for (AgentReferenceInterface ref : filterCriterion.getSelectedAgents()) {
					if (ref == null) {
						continue;
					}

					String ref_name = ref.getName();
					// Hosts are compared case-insensitively by lowering both sides, while agent
					// names must match exactly.
					String ref_host = ref.getHost().toLowerCase();
					for (AgentReference agentReference : getAgentReferences(incidentRecord)) {
						if (agentReference == null) {
							continue;
						}

						if ((ref_name.equals(agentReference.getName())) && (ref_host.equals(agentReference.getHost().toLowerCase()))) {
							return true;
						}
					}
				}
				break;
			}
			case selectedAgentsByPattern: {
				for (AgentReference agentReference : getAgentReferences(incidentRecord)) {
					if (agentReference == null) {
						continue;
					}

					// Only the host is lowered before matching; the name is matched as is.
					boolean matchesName = filterCriterion.getAgentNamePattern().matches(agentReference.getName());
					boolean matchesHost = filterCriterion.getAgentHostPattern().matches(agentReference.getHost().toLowerCase());

					if (matchesName && matchesHost) {
						return true;
					}
				}
				break;
			}
		}
		return false;
	}


	/**
	 * Checks whether the record matches the given host filter or not.
	 *
	 * @param incidentRecord
	 * 		the incident record to be evaluated
	 * @param filterCriterion
	 * 		the host filter
	 *
	 * @return <code>true</code> if the host referenced directly by the measurement rule triggering the incident or the host belonging to the host-group referenced by the measurement rule matches the filter
	 * 		or if the filter represents the "all"-option, else <code>false</code>
	 */
	public static boolean matchesHostFilter(IncidentRecord incidentRecord, HostFilterCriterion filterCriterion, InfrastructureComponentIdProvider componentIdProvider) {

		if (incidentRecord == null)
			return false;

		if (filterCriterion == null)
			return true;

		if (!isFilterApplicable(incidentRecord))
			return true;

		switch (filterCriterion.getMode()) {
			case all:
				return true;
			case selectedHosts: {
				// Matches if the reported host of any agent satisfies the matcher.
				HostMatcher matcher = filterCriterion.createMatcher();
				for (AgentReference agentReference : getAgentReferences(incidentRecord)) {
					if (agentReference == null) {
						continue;
					}

					if (matcher.matches(agentReference.getHost())) {
						return true;
					}
				}
				break;
			}
			case selectedHostGroups: {
				// Without a component-id provider, host groups cannot be resolved, so this mode
				// never matches.
				if (componentIdProvider != null) {
					HostMatcher matcher = filterCriterion.createMatcher();
					for (AgentReference agentReference : getAgentReferences(incidentRecord)) {
						if (agentReference == null) {
							continue;
						}
						// One host can map to several group and label ids; a single match is
						// enough.
						for (String string : componentIdProvider.getHostGroupAndLabelId(agentReference.getHost())) {
							if (matcher.matches(string)) {
								return true;
							}
						}
					}
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Checks whether the record matches the given transaction filter or not.
	 *
	 * @param incidentRecord
	 * 		the incident record to be evaluated
	 * @param filterCriterion
	 * 		the transaction filter
	 *
	 * @return <code>true</code> if one of the transactions referenced by the measurement rule triggering the incident matches the filter, else <code>false</code>
	 */
	public static boolean matchesTransactionFilter(IncidentRecord incidentRecord, TransactionMetaInfoFilterCriterion filterCriterion) {

		if (incidentRecord == null)
			return false;

		if (filterCriterion == null)
			return true;

		if (!isFilterApplicable(incidentRecord))
			return true;

		// When a filter is present, an incident without transactions never matches.
		Set<TransactionReference> transactionsSet = incidentRecord.getTransactionsSetForMeasurements();
		if (transactionsSet == null || transactionsSet.isEmpty()) {
			return false;
		}

		for (TransactionReference transactionRef : transactionsSet) {
			if (transactionRef == null) {
				continue;
			}

			// Any transaction matching any pattern is enough.
			for (TransactionPattern pattern : filterCriterion.getPatterns()) {
				if (matchesTransactionPattern(transactionRef, pattern)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean matchesTransactionPattern(TransactionReference transactionRef, TransactionPattern pattern) {
		if (transactionRef == null) {
			return false;
		}
		// A null pattern accepts every non-null transaction.
		if (pattern == null) {
			return true;
		}

		String refName = transactionRef.getName();
		// The transaction name must be exactly equal; a null name never matches.
		if (refName == null || !refName.equals(pattern.getTransactionName())) {
			return false;
		}

		// A pattern without split patterns matches on name alone. With split patterns, a
		// transaction that has no splittings never matches.
		if (!pattern.hasPatterns()) {
			return true;
		}

		if (transactionRef.getSplittings() != null) {
			return pattern.matchesSplitPatterns(transactionRef.getSplittings());
		}

		return false;
	}

	/**
	 * Checks whether the filter should be applied on the given incident or not.
	 *
	 * @param incidentRecord
	 * 		the incident record to be evaluated
	 *
	 * @return <code>true</code> if the filter should be applied on the given incident, <code>false</code> otherwise
	 */
	private static boolean isFilterApplicable(IncidentRecord incidentRecord) {
		// Rules with the key ids "Deployment" or "Custom Events" are exempt, so every match method
		// returns true for their incidents.
		String ruleCfgId = incidentRecord.getRuleConfigReference().getKeyId();
		return !(ruleCfgId.equals("Deployment") || ruleCfgId.equals("Custom Events"));
	}

	/**
	 * Returns a string describing the severity for the given incident.
	 *
	 * @param incidentRecord
	 * 		the incident record to be evaluated
	 *
	 * @return a string describing the severity for the given incident
	 */
	public static String getSeverityString(IncidentRecord incidentRecord) {
		if (null != incidentRecord) {
			ClientServerConstants.Severity severity = incidentRecord.getSeverity();
			if(incidentRecord.getRuleConfigReference() != null) {
				RuleConfig ruleConfig= incidentRecord.getRuleConfigReference().getDataObjectReadOnly();
				if(ruleConfig != null) {
					// the severity of the logging action takes precedence
					for( RuleActionConfig ruleActionConfig : ruleConfig.getRuleActionConfigs()) {
						// The first action with the logging key wins, and later ones are ignored.
						if("com.dynatrace.diagnostics.logging".equals(ruleActionConfig.getKey())) {
							severity = ruleActionConfig.getSeverity();
							break;
						}
					}
				}
			}

			// A null record, or a severity without a case here, gives an empty string.
			switch (severity) {
				case informational:
					return GlobalMessageConstants.STRING_INFORMATIONAL;
				case warning:
					return GlobalMessageConstants.STRING_WARNING;
				case severe:
					return GlobalMessageConstants.STRING_SEVERE;
			}
		}
		return "";
	}

	/**
	 * Returns a {@link com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig.SensitivityType} describing which configuration was the base for creating the incident.
	 *
	 * @param incidentRecord
	 * 		the incident record to be evaluated
	 *
	 * @return a SensitivityType describing which configuration was the base for creating of the incident, maybe null
	 */
	public static RuleIntervalConfig.SensitivityType getSensitivityType(IncidentRecord incidentRecord) {
		// Stays null whenever any link from the record to the rule interval config is missing.
		RuleIntervalConfig.SensitivityType sensitivityType = null;

		if (null != incidentRecord) {
			RuleConfigReference ruleConfigReference = incidentRecord.getRuleConfigReference();
			if (null != ruleConfigReference) {
				RuleConfig ruleConfig = ruleConfigReference.getDataObjectReadOnly();
				if (null != ruleConfig) {
					RuleIntervalConfig ruleIntervalConfig = ruleConfig.getRuleIntervalConfig();
					if (null != ruleIntervalConfig) {
						sensitivityType = ruleIntervalConfig.getSensitivityType();
					}
				}
			}
		}

		return sensitivityType;
	}

	/**
	 * Returns all agent references of an incident rule which are responsible for the rule to be broken.
	 *
	 * @param incidentRecord
	 * 		the incident record to be evaluated
	 *
	 * @return a set of agent references, empty if the given incident record is null
	 */
	private static Set<AgentReference> getAgentReferences(IncidentRecord incidentRecord) {
		// Combines the directly referenced agents with the agents behind the measurements. The set
		// drops duplicates, so an agent in both is tested once.
		if(incidentRecord == null)
			return Collections.emptySet();
		Set<AgentReference> agentReferences = New.HashSet();
			agentReferences.addAll(incidentRecord.getAgents());
			agentReferences.addAll(incidentRecord.getAgentsForMeasurements());
		return agentReferences;
	}

	/**
	 * Takes an incident record and depending on the incident-record data adds filters to the dashboard configuration. Only the filters supported by the
	 * dashboard are added.
	 *
	 * @param incidentRecord
	 * 		the incident-record to get data about which filters should be added
	 * @param dashboardConfig
	 * 		the dashboard to which the filters should be added
	 *
	 * @see IncidentDrillDownFilterGenerator
	 */
	public static void addIncidentFilters(IncidentRecord incidentRecord, DashboardConfig dashboardConfig) {
		IncidentDrillDownFilterGenerator generator = new IncidentDrillDownFilterGenerator();
		// The generator takes a list, so the single record is wrapped in one.
		List<IncidentRecord> incidentRecords = new ArrayList<IncidentRecord>(1);
		incidentRecords.add(incidentRecord);

		// Only filter types the dashboard supports are generated, so unsupported criteria never
		// reach applyCriteria.
		Set<AbstractFilterCriterion> filterCriteria = generator.createDrillDownFilterCriteria(incidentRecords, dashboardConfig.getFilterConfig().getSupportedTypes(), null, true);
		dashboardConfig.getFilterConfig().applyCriteria(filterCriteria.toArray(new AbstractFilterCriterion[filterCriteria.size()]));
	}

	/**
	 * Creates the default Incident-Dashboard.
	 *
	 * The dashboard just contains the incident-portlet. The used data-source is the same as
	 * for the incident-portlet.
	 *
	 * @param sourceReference
	 * 		Reference to the dashboard-data-source.
	 */
	public static DashboardConfig createDefaultIncidentDashboard(SessionReference sessionReference, AbstractSourceReference sourceReference) {

		DashboardConfig defaultDashboardConfig = new DashboardConfig();

		String defaultDashboardName = "Incident Dashboard";
		defaultDashboardConfig.setName(defaultDashboardName);

		defaultDashboardConfig.setSessionReference(sessionReference);
		defaultDashboardConfig.setSourceReference(sourceReference);

		// add the incident-portlet to the dashboard
		String portleTypeKey = "com.dynatrace.diagnostics.portlets.incident.IncidentManagement";

		// The portlet type is looked up in the registry by its fixed key.
		PortletTypeInterface portletType = AbstractDashboardPartConfig.getPortletTypeRegistry().getPortletType(portleTypeKey);

		DashboardLayout layout = defaultDashboardConfig.getLayout();
		try {
			// always create new instance
			PortletConfig portletConfig = portletType.createPortletConfig();

			// set the data-source to the same as selected from the portlet config
			portletConfig.setDataSource(sourceReference, sessionReference);

			portletConfig.setUseDashboardDataSource(true);
			portletConfig.setUseDashboardCompareDataSource(true);

			defaultDashboardConfig.addPortletConfig(portletConfig);

			// add the portlet to a folder so it appears on the screen
			PortletFolder[] folders = layout.getFolders();
			// A fresh dashboard has no folders yet, so this folder becomes the first.
			assert folders.length == 0;

			String folderName = "folder";
			String blankTitle = "DashboardLayout.blankArea";

			PortletFolder blankAreaFolder = new PortletFolder(folderName, blankTitle, RelationType.LEFT, 0.95f);
			blankAreaFolder.addPortletConfig(portletConfig);
			layout.addFolder(blankAreaFolder);

		} catch (PortletInitializationException e) {
			// On failure, the dashboard is still returned with its name and sources, possibly
			// without the portlet.
			logger.log(Level.WARNING, "Unable to initialize Portlet!", e);
		}

		return defaultDashboardConfig;
	}
}

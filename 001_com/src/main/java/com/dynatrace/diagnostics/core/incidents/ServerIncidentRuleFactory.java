/*
 * Builds the incident rule configurations the server uses for its own health, for system profiles
 * and for host and database monitoring, and keeps self-monitoring profiles in line with them. One
 * instance, reached through getInstance, creates a fixed set of self-monitoring rules in its
 * constructor. Each rule is kept in a field and registered by key in selfMonitoringRules, and the
 * getters, the heat field lists and synchronizeSelfMonitoringSystemProfile all read those same
 * objects. The static create methods share one path that builds a fresh RuleConfigReference on
 * each call: buildRuleConfig sets the description, sensitivity and a severity action, and severe
 * rules also get a default email action. synchronizeSystemProfileRules adds any missing system
 * rule to a profile and treats a legacy name from compatibleRuleNames as present; the listener
 * callback for profile changes resyncs the self-monitoring rules.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.global.IncidentRuleDescriptions;
import com.dynatrace.diagnostics.global.IncidentRuleIds;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig.SensitivityType;
import com.dynatrace.diagnostics.sdk.email.EmailActionHelper;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig.RaisePoint;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.IncidentRuleConfigContainer;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory providing the dynaTrace self-monitoring incident rules, the system profile rules and the heat field rule
 * meta data.
 */
public class ServerIncidentRuleFactory implements SystemProfileChangeListener, IncidentRuleIds {

	/**
	 * Used only by synchronizeSystemProfileRules to report the rules and measures it adds; each
	 * message is built only when INFO is loggable.
	 */
	private static final Logger logger = Logger.getLogger(ServerIncidentRuleFactory.class.getName());

	/**
	 * Each of these fields holds one self-monitoring rule. All are assigned once in initRules
	 * during construction and registered in selfMonitoringRules under their key, and the getters
	 * and getServerHeatFieldRules hand out these same objects.
	 */
	private RuleConfigReference licenseViolationRule;

	private RuleConfigReference repositoryRule;

	private RuleConfigReference repositoryOfflineRule;

	private RuleConfigReference portConflictRule;

	private RuleConfigReference agentMappingRule;

	private RuleConfigReference serverOfflineRule;

	private RuleConfigReference serverOfflineUnexpectedRule;

	private RuleConfigReference repositoryAgingRule;

	private RuleConfigReference repositoryImportRule;

	private RuleConfigReference sessionManagementRule;

	private RuleConfigReference taskExecutionRule;

	private RuleConfigReference serverMemoryRule;

	private RuleConfigReference frontendServerMemoryRule;

	private RuleConfigReference frontendServerOfflineRule;

	private RuleConfigReference collectorMemoryRule;

	private RuleConfigReference collectorDiskSpaceRule;

	private RuleConfigReference agentInstrumentationDisabledRule;

	private RuleConfigReference agentConflictingJvmOptionsRule;

	private RuleConfigReference collectorLostRule;

	private RuleConfigReference gomezConvergenceRule;

	private RuleConfigReference timeSeriesCenterMaxMeasuresRule;

	private RuleConfigReference repositorySummaryRule;

	private RuleConfigReference analysisCacheSkippedDataRule;

	private RuleConfigReference analysisCacheSkippedQueueEntriesRule;

	private RuleConfigReference analysisStreamSkippedQueueEntriesRule;

	private RuleConfigReference agentCapturingDisabledRule;

	/**
	 * Filled once by the static initializer with seven fresh host rules. Its size sets the initial
	 * capacity in createHostIncidentRules, which builds the same seven rules anew in the same
	 * order.
	 */
	private static final List<RuleConfigReference> hostIncidentRules = new ArrayList<RuleConfigReference>(7);

	/**
	 * Key id to rule for every rule made by createRule. isSelfMonitoringProfileRule, isSystemRule
	 * and synchronizeSelfMonitoringSystemProfile read it, and the objects in it are the same as
	 * those in the rule fields.
	 */
	private final Map<String, RuleConfigReference> selfMonitoringRules = new HashMap<String, RuleConfigReference>();
	static {
		// Static initializers run in text order, so hostIncidentRules already exists here while
		// compatibleRuleNames further down is still null. None of these seven factories reads it.
		hostIncidentRules.add(createHostAvailabilityRule());
		hostIncidentRules.add(createHostCPUUnhealthyRule());
		hostIncidentRules.add(createHostMemoryUnhealthyRule());
		hostIncidentRules.add(createHostNetworkUnhealthyRule());
		hostIncidentRules.add(createHostDiskUnhealthyRule());
		hostIncidentRules.add(createProcessThresholdViolationRule());
		hostIncidentRules.add(createHostAvailabilityThresholdRule());
	}

	/**
	 * Lazy holder for the singleton instance.
	 */
	private static class InstanceHolder {

		/**
		 * The JVM initializes this nested class only on its first access in getInstance, and class
		 * initialization is serialized, so the singleton is built once and lazily. The outer
		 * class's static state is already set up at that point.
		 */
		private static ServerIncidentRuleFactory instance = new ServerIncidentRuleFactory();

	}

	/**
	 * Returns the shared instance. The public constructor below can still make further instances,
	 * each with its own rule objects and its own selfMonitoringRules map.
	 */
	public static ServerIncidentRuleFactory getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Instance field initializers, including the one for selfMonitoringRules, run before this
	 * body, so the map exists when initRules registers rules into it.
	 */
	public ServerIncidentRuleFactory() {
		initRules();
	}

	/**
	 * Creates every self-monitoring rule through createRule, which registers each in
	 * selfMonitoringRules and gives severe ones the default email action. The field and the map
	 * entry are the same object, so later tweaks here, such as the raise point or deactivation,
	 * also reach what synchronizeSelfMonitoringSystemProfile adds to a profile.
	 */
	private void initRules() {
		licenseViolationRule = createRule("License", Severity.severe, IncidentRuleDescriptions.LICENSE_VIOLATION_ID);
		repositoryOfflineRule = createRule("Performance Warehouse Offline", Severity.severe,
				IncidentRuleDescriptions.REPOSITORY_OFFLINE_ID);
		portConflictRule = createRule("Port Conflict", Severity.severe, IncidentRuleDescriptions.PORT_CONFLICT_ID);
		taskExecutionRule = createRule("Scheduled Task Execution Failed", Severity.warning, IncidentRuleDescriptions.TASK_EXECUTION_ID);
		serverOfflineRule = createRule("dynaTrace Server Offline", Severity.warning, IncidentRuleDescriptions.SERVER_OFFLINE_ID);
		serverOfflineUnexpectedRule = createRule("dynaTrace Server Offline (unexpected)", Severity.severe,
				IncidentRuleDescriptions.SERVER_OFFLINE_UNEXPECTED_ID);
		agentMappingRule = createRule("Ambiguous Agent Mapping", Severity.warning, IncidentRuleDescriptions.AGENT_MAPPING_ERROR_ID);
		repositoryAgingRule = createRule("Repository Clean-Up", Severity.informational, IncidentRuleDescriptions.REPOSITORY_CLEANUP_ID);
		repositoryImportRule = createRule("Repository Import", Severity.informational, IncidentRuleDescriptions.REPOSITORY_IMPORT_ID);
		sessionManagementRule = createRule("File Session Management", Severity.severe,
				IncidentRuleDescriptions.FILE_SESSION_MANAGEMENT_ID);
		serverMemoryRule = createRule("Low dynaTrace Server Memory", Severity.severe, IncidentRuleDescriptions.SERVER_MEMORY_ID);
		collectorMemoryRule = createRule("Low Collector Memory", Severity.severe, IncidentRuleDescriptions.COLLECTOR_MEMORY_ID);
		collectorDiskSpaceRule = createRule("Low Collector Disk Space", Severity.severe, IncidentRuleDescriptions.COLLECTOR_LOW_DISK_SPACE_ID);
		repositoryRule = createRule("Performance Warehouse", Severity.severe, IncidentRuleDescriptions.REPOSITORY_ID);
		timeSeriesCenterMaxMeasuresRule = createRule("Maximum number of measures reached", Severity.severe,
				IncidentRuleDescriptions.TSC_MAX_MEASURES_ID);
		agentInstrumentationDisabledRule = createRule("Agent Instrumentation Disabled", Severity.severe,
				IncidentRuleDescriptions.AGENT_INSTRUMENTATION_DISABLED_ID);
		collectorLostRule = createRule("Collector Not Connected (unexpected)", Severity.severe, IncidentRuleDescriptions.COLLECTOR_LOST_ID);
		// Must follow createRule, because setRaisePoint only alters an action already present
		// under the email notification key. The rule is severe, so createRule has just attached
		// the default email action, and this call makes it raise at both begin and end.
		setRaisePoint(collectorLostRule, "com.dynatrace.diagnostics.plugins.EmailNotification", RaisePoint.beginAndEnd);
		agentConflictingJvmOptionsRule = createRule("Conflicting Agent JVM Options", Severity.warning,
				IncidentRuleDescriptions.AGENT_CONFLICT_JVM_OPTIONS_ID);
		gomezConvergenceRule = createRule("Gomez Convergence", Severity.severe, IncidentRuleDescriptions.GOMEZ_CONVERGENCE);
		repositorySummaryRule = createRule("Performance Warehouse Event Summary", Severity.warning, IncidentRuleDescriptions.PWH_SUMMARY);
		frontendServerMemoryRule = createRule("Low dynaTrace Frontendserver Memory", Severity.severe,
				IncidentRuleDescriptions.FRONTENDSERVER_MEMORY_ID);
		frontendServerOfflineRule = createRule("dynaTrace Frontendserver Offline", Severity.warning,
				IncidentRuleDescriptions.FRONTENDSERVER_OFFLINE_ID);
		analysisCacheSkippedDataRule = createRule("Smart Analytics Engine skipped data", Severity.informational,
				IncidentRuleDescriptions.ANALYSIS_CACHE_SKIP_DATA_ID);
		analysisCacheSkippedQueueEntriesRule = createRule("Smart Analytics Engine skipped queue entries", Severity.informational,
				IncidentRuleDescriptions.ANALYSIS_CACHE_QUEUE_SKIP_ENTRIES_ID);
		analysisStreamSkippedQueueEntriesRule = createRule("PureLytics Stream Engine skipped queue entries", Severity.informational,
				IncidentRuleDescriptions.ANALYSIS_STREAM_QUEUE_SKIP_ENTRIES_ID);
		agentCapturingDisabledRule = createRule("Agent capturing disabled", Severity.severe,
				IncidentRuleDescriptions.AGENT_CAPTURING_DISABLED);
		// The rules from here on are stored in fields declared near the end of the class; where a
		// field is declared does not affect this assignment.
		tooFewCpuCoresRule = createRule("CPU Core Number insufficient", Severity.warning, IncidentRuleDescriptions.TOO_FEW_CPU_CORES);
		tooLowCpuFrequencyRule = createRule("CPU Frequency insufficient", Severity.warning, IncidentRuleDescriptions.TOO_LOW_CPU_FREQUENCY);
		energySavingModeRule = createRule("Energy Saving Mode active", Severity.severe, IncidentRuleDescriptions.ENERGY_SAVING_MODE);
		unsupportedSizingRule = createRule("Sizing not supported", Severity.warning, IncidentRuleDescriptions.UNSUPPORTED_SIZING);
		tooLessPhysicalMemoryRule = createRule("Physical Memory insufficient", Severity.severe,
				IncidentRuleDescriptions.TOO_LESS_PHYSICAL_MEMORY);
		differentSizingFrontendBackendRule = createRule("Different Sizing on Backend and Frontend", Severity.severe,
				IncidentRuleDescriptions.DIFFERENT_SIZING_FRONTEND_BACKEND);
		vmWareNoCpuMhzReservedRule = createRule("VMware - No CPU MHz Reserved", Severity.warning, IncidentRuleDescriptions.VM_WARE_NO_CPU_MHZ_RESERVED);
		vmWareTooLessCpuMhzReservedRule = createRule("VMware - Rerved CPU MHz insufficient", Severity.warning, IncidentRuleDescriptions.VM_WARE_NO_CPU_MHZ_RESERVED);
		vmWareCpuMhzLimitTooLowRule = createRule("VMware - CPU Mhz Limit too low", Severity.severe, IncidentRuleDescriptions.VM_WARE_CPU_LIMIT_TOO_LOW);
		vmWareNoMemoryReservedRule = createRule("VMware - No Memory reserved", Severity.warning, IncidentRuleDescriptions.VM_WARE_NO_MEMORY_RESERVED);
		vmWareMemoryReservationTooLowRule = createRule("VMware - Reserved Memory insufficient", Severity.warning, IncidentRuleDescriptions.VM_WARE_MEMORY_RESERVATION_TOO_LOW);
		vmWareMemoryLimitTooLowRule = createRule("VMware - Memory Limit too low", Severity.severe, IncidentRuleDescriptions.VM_WARE_MEMORY_LIMIT_TOO_LOW);
		vmWareBallooningRule = createRule("VMware - Memory Ballooning", Severity.warning, IncidentRuleDescriptions.VM_WARE_BALLOONING);
		vmWareHypervisorSwappingRule = createRule("VMware - Hypervisor Swapping", Severity.severe, IncidentRuleDescriptions.VM_WARE_HYPERVISOR_SWAPPING);
		vmWareCpuReadyTimeTooHighRule = createRule("VMware - High CPU ready time", Severity.warning, IncidentRuleDescriptions.VM_WARE_HIGH_CPU_READY_TIME);
		
		// Runs after creation, so the rule stays registered in selfMonitoringRules but is inactive
		// and hidden from users. Calling it before the createRule line would pass a null field and
		// throw NullPointerException.
		deactivateRule(vmWareCpuReadyTimeTooHighRule);
	}
	
	/**
	 * The edit goes through getNewDataObjectForModification and is handed back with
	 * commitNewDataObject. Most static helpers below instead change the object from
	 * getDataObjectReadOnly directly. The rule must not be null.
	 */
	private void deactivateRule(RuleConfigReference rule){
		RuleConfig ruleCfg = rule.getNewDataObjectForModification();
		ruleCfg.setActive(false);
		ruleCfg.setVisibleForUser(false);
		rule.commitNewDataObject(ruleCfg);
	}
	/**
	 * Maps each current system rule name to the legacy name a profile may still hold it under, for
	 * example "Application Process Out-of-Memory" to "Out-of-Memory on SUD". It is read by
	 * getCompatibleRuleName, by the heat field id list and, with both keys and values, by
	 * isSystemRule. It is wrapped unmodifiable, so callers cannot change it.
	 */
	private static final Map<String, String> compatibleRuleNames;
	static {
		Map<String, String> map = new HashMap<String, String>();
		map.put("High CPU Usage for Application Process", "SUD High CPU Usage");
		map.put("High GC Activity for Application Process", "SUD High GC Activity");
		map.put("Runtime Error on Application Process", "SUD Runtime Error");
		map.put("High Memory Usage for Application Process", "SUD High Memory Usage");
		map.put("Application Process Unavailable (unexpected)", "SUD unavailable (unexpected)");
		map.put("Application Process Out-of-Memory", "Out-of-Memory on SUD");
		compatibleRuleNames = Collections.unmodifiableMap(map);
	}

	/**
	 * @return rules for the server heat fields
	 */
	public Collection<RuleConfigReference> getServerHeatFieldRules() {
		// Built on the first call and cached in serverHeatFieldRules. The getters return the
		// objects from initRules, so the list holds twelve of the factory's own rules, and the
		// order here is the order callers see. The result is unmodifiable.
		if (serverHeatFieldRules == null) {
			List<RuleConfigReference> rules = new ArrayList<RuleConfigReference>();
			rules.add(getServerOfflineRule());
			rules.add(getServerOfflineUnexpectedRule());
			rules.add(getRepositoryOfflineRule());
			rules.add(getServerMemoryRule());
			rules.add(getFrontendServerMemoryRule());
			rules.add(getFrontendServerOfflineRule());
			rules.add(getCollectorMemoryRule());
			rules.add(getCollectorDiskSpaceRule());
			rules.add(getLicenseViolationRule());
			rules.add(getCollectorLostRule());
			rules.add(getAnalysisCacheSkippedDataRule());
			rules.add(getAnalyisCacheSkippedQueueEntriesRule());
			serverHeatFieldRules = Collections.unmodifiableList(rules);
		}
		return serverHeatFieldRules;
	}

	/**
	 * Null until the first getServerHeatFieldRules call and never reset afterwards.
	 */
	private List<RuleConfigReference> serverHeatFieldRules;

	public Collection<String> getSystemProfileHeatFieldIncidentRuleIds() {
		// Built once from the six current names, followed by the legacy name of each that has one.
		// Five of the six have an entry in compatibleRuleNames, so the cached list holds 11 ids;
		// "Continuous transaction recording was aborted" has none and adds nothing.
		if (systemProfileHeatFieldRuleIds == null) {
			List<String> rules = new ArrayList<String>();
			rules.add("Application Process Unavailable (unexpected)");
			rules.add("High CPU Usage for Application Process");
			rules.add("High GC Activity for Application Process");
			rules.add("High Memory Usage for Application Process");
			rules.add("Runtime Error on Application Process");
			rules.add("Continuous transaction recording was aborted");
			// add potential legacy compatible names
			for (String old : New.ArrayList(rules)) {
				// rules must not be the list being walked, since appending to an ArrayList during
				// a for-each over that same list throws ConcurrentModificationException. For "High
				// CPU Usage for Application Process" the lookup gives "SUD High CPU Usage", which
				// is appended after the six names.
				String compatible = getCompatibleRuleName(old);
				if (compatible != null) {
					rules.add(compatible);
				}
			}
			systemProfileHeatFieldRuleIds = Collections.unmodifiableList(rules);
		}
		return systemProfileHeatFieldRuleIds;
	}

	/**
	 * Null until the first getSystemProfileHeatFieldIncidentRuleIds call and never reset
	 * afterwards.
	 */
	private List<String> systemProfileHeatFieldRuleIds;

	public boolean isSystemRule(String ruleName) {
		// Builds the id set once from three sources: the keys of selfMonitoringRules, the key ids
		// of fresh rules from collectSystemRules (built only to read their ids), and both the
		// current and the legacy names in compatibleRuleNames. A profile rule still stored under a
		// legacy name therefore counts too; for example, "SUD Runtime Error" returns true through
		// the legacy side. Later calls do a single set lookup.
		if (systemRuleIds == null) {
			Set<String> ids = new HashSet<String>();
			ids.addAll(selfMonitoringRules.keySet());
			for (RuleConfigReference ref : collectSystemRules()) {
				ids.add(ref.getKeyId());
			}
			ids.addAll(compatibleRuleNames.keySet());
			ids.addAll(compatibleRuleNames.values());
			systemRuleIds = Collections.unmodifiableSet(ids);
		}
		return systemRuleIds.contains(ruleName);
	}

	/**
	 * Null until the first isSystemRule call; after that it is an unmodifiable set that is never
	 * rebuilt.
	 */
	private Collection<String> systemRuleIds;

	/**
	 * Tells if the rule belongs to a self monitoring system profile.
	 * 
	 * @param ruleName
	 *            The name of the rule
	 * 
	 * @return true, if the rule belongs to a self monitoring system profile
	 */
	public boolean isSelfMonitoringProfileRule(String ruleName) {
		// Checks the name against the keys that createRule registered. Rules built by the static
		// factories are not in this map, so it returns false for them unless a self-monitoring
		// rule has the same key.
		return selfMonitoringRules.containsKey(ruleName);
	}

	/**
	 * Tells if the rule is the host availability rule.
	 * 
	 * @param ruleName
	 *            The name of the rule
	 * 
	 * @return true, if it's the host availability rule
	 */
	public static boolean isHostAvailableRule(String ruleName) {
		// Plain match on the literal name used by createHostAvailabilityRule. equals is called on
		// the literal, so a null name gives false.
		return "Host Availability".equals(ruleName);
	}

	/**
	 * Instance counterpart of createRuleFromConfig: the sensitivity is always per violation and
	 * severe rules get the default email action. Unlike the static path, the rule is also
	 * registered in selfMonitoringRules under its key. A second rule with the same key would
	 * replace the first in the map, while its field would still point to the first one.
	 */
	private RuleConfigReference createRule(String ruleName, Severity severity, String description) {
		RuleConfigReference rule = new RuleConfigReference(ruleName, buildRuleConfig(severity, description,
				SensitivityType.perViolation));
		if (Severity.severe == severity) {
			addDefaultEmailAction(rule);
		}

		// collect the rules
		selfMonitoringRules.put(rule.getKeyId(), rule);

		return rule;
	}

	/**
	 * Builds a fresh email action on each call and adds it to the config returned by
	 * getDataObjectReadOnly, changing that config in place.
	 */
	private static void addDefaultEmailAction(RuleConfigReference rule) {
		RuleActionConfig config = createDefaultEmailRuleActionCfg();
		rule.getDataObjectReadOnly().addRuleActionConfig(config);
	}

	/**
	 * Create a new default email rule action config.
	 * 
	 * @return The new config
	 */
	public static RuleActionConfig createDefaultEmailRuleActionCfg() {
		// The default email action is addressed to a user-group token for "Incident Email Group".
		RuleActionConfig config = EmailActionHelper.createEmailRuleActionConfig();
		// Expects the helper's config to hold a "to" property. ppCfg is used without a null check,
		// so if the property were absent this line would throw NullPointerException.
		PluginPropertyInstanceConfig ppCfg = config.getPluginPropertyConfig("to");
		ppCfg.setValue(EmailActionHelper.createUserGroupToken("Incident Email Group"));
		return config;
	}

	private static RuleConfigReference createRuleWithSensitivity(String name, Severity severity, String description,
			SensitivityType sensitivity) {
		// Shared by most static factories. buildRuleConfig sets the description, sensitivity and
		// severity action, then createRuleFromConfig wraps the config and attaches the default
		// email action for severe rules. Unlike createRuleWithVisibility, no dashboard or
		// visibility setting is changed here.
		RuleConfig ruleConfig = buildRuleConfig(severity, description, sensitivity);
		return createRuleFromConfig(name, severity, ruleConfig);
	}

	/**
	 * creates a rule with immediate sensitivity which is always visible to the user
	 */
	private static RuleConfigReference createVisibleRule(String name, Severity severity, String description) {
		// Used for the response time, failure rate and process unhealthy rules.
		return createRuleWithVisibility(name, severity, description, true);
	}

	private static RuleConfigReference createRuleWithVisibility(String name, Severity severity, String description,
			boolean visibility) {
		// The sensitivity is always immediate and the default incident dashboard is switched on.
		// Passing false for visibility keeps the host health rules in the rule set but hidden from
		// users.
		RuleConfig ruleConfig = buildRuleConfig(severity, description, SensitivityType.immediate);
		ruleConfig.enableDefaultIncidentZeroDashboard(true);
		ruleConfig.setVisibleForUser(visibility);
		return createRuleFromConfig(name, severity, ruleConfig);
	}

	private static RuleConfigReference createRuleFromConfig(String name, Severity severity, RuleConfig ruleConfig) {
		// Only severe rules get the default email action here. Warning and informational rules
		// that need email, such as the one from createAgentShutDownRule, must add it themselves.
		RuleConfigReference rule = new RuleConfigReference(name, ruleConfig);
		if (Severity.severe == severity) {
			addDefaultEmailAction(rule);
		}
		return rule;
	}

	private static RuleConfig buildRuleConfig(Severity severity, String description, SensitivityType sensitivity) {
		// Every rule starts with one action that carries its severity; that action's role key and
		// key are both set to the action's own name. A new RuleIntervalConfig holds the requested
		// sensitivity.
		RuleConfig ruleConfig = new RuleConfig();
		ruleConfig.setDescription(description);
		RuleIntervalConfig ruleIntervalConfig = new RuleIntervalConfig();
		ruleIntervalConfig.setSensitivityType(sensitivity);
		ruleConfig.setRuleIntervalConfig(ruleIntervalConfig);
		RuleActionConfig rIAtion = new RuleActionConfig();
		rIAtion.setSeverity(severity);
		rIAtion.setRoleKey(rIAtion.getName());
		rIAtion.setKey(rIAtion.getName());
		ruleConfig.addRuleActionConfig(rIAtion);
		return ruleConfig;
	}

	/**
	 * Modifies the raisePoint for an existing action in an existing rule.
	 * 
	 * @param ruleRef
	 *            The rule reference
	 * @param actionKey
	 *            The key of the action
	 * @param raisePoint
	 *            The new raise point to use
	 */
	private static void setRaisePoint(RuleConfigReference ruleRef, String actionKey, RaisePoint raisePoint) {
		// Changes the config from getDataObjectReadOnly in place. When the rule has no action
		// under actionKey, for example because no email action has been added yet, the call
		// silently does nothing, so it must run after the action is attached.
		RuleConfig ruleCfg = ruleRef.getDataObjectReadOnly();
		RuleActionConfig rAtionCfg = ruleCfg.getRuleActionConfigByKey(actionKey);
		if (rAtionCfg != null) {
			rAtionCfg.setRaisePoint(raisePoint);
		}
	}

	/**
	 * Create a rule which will be triggered if a running and registered agent is no longer connected.
	 * 
	 * @return The new rule.
	 */
	public static RuleConfigReference createAgentRequiredRule() {
		// The rule is severe, so createRuleFromConfig has attached the default email action before
		// the raise point is changed below. Its name is the one synchronizeSystemProfileRules
		// migrates to immediate sensitivity, and it has a legacy name in compatibleRuleNames.
		RuleConfigReference missingAgentRule = createRuleWithSensitivity("Application Process Unavailable (unexpected)",
				Severity.severe, IncidentRuleDescriptions.AGENT_LOST_ID, SensitivityType.immediate);
		// Sets the missing agent rule raise point to begin and end.
		setRaisePoint(missingAgentRule, "com.dynatrace.diagnostics.plugins.EmailNotification", RaisePoint.beginAndEnd);
		return missingAgentRule;
	}

	/**
	 * Create a rule which will be triggered if a registered agent is no longer connected.
	 * 
	 * @return The new rule.
	 */
	public static RuleConfigReference createAgentShutDownRule() {
		RuleConfigReference agentShutdownRule = createRuleWithSensitivity("Application Process Shut Down",
				Severity.warning, IncidentRuleDescriptions.AGENT_SHUTDOWN_ID, SensitivityType.immediate);
		// createRuleFromConfig gives warning rules no email action, so one is added explicitly
		// here. It has to come before setRaisePoint, which would otherwise find nothing to change.
		addDefaultEmailAction(agentShutdownRule);
		// Sets the shut down rule raise point to beginning only.
		setRaisePoint(agentShutdownRule, "com.dynatrace.diagnostics.plugins.EmailNotification", RaisePoint.begin);
		// The rule is disabled by default.
		RuleConfig ruleConfig = agentShutdownRule.getDataObjectReadOnly();
		// Changes the config in place through getDataObjectReadOnly, so the rule object handed out
		// starts inactive.
		ruleConfig.setActive(false);
		return agentShutdownRule;
	}

	/** Create a rule for Error Detection **/
	private static RuleConfigReference createErrorDetectionRule(String name, String description, Severity severity,
			String metricName, String dashboardName) {

		// Create a new Rule
		RuleConfigReference ref = createRuleWithSensitivity(name, severity, description,
				RuleIntervalConfig.SensitivityType.perViolation);

		// retrieve the RuleConfig
		RuleConfig ruleConfig = ref.getDataObjectReadOnly();

		// When getDataObjectReadOnly gives null, the rule is returned as created, with
		// per-violation sensitivity and no condition. Otherwise it is switched to immediate, made
		// inactive, given the dashboard name and a timeframe of 300.
		if (ruleConfig != null) {
			ruleConfig.getRuleIntervalConfig().setSensitivityType(SensitivityType.immediate);
			ruleConfig.setTimeframe(300);
			ruleConfig.setIncidentDashboardName(dashboardName);
			ruleConfig.setActive(false);

			RuleConditionConfig conditionConfig = new RuleConditionConfig();
			// The condition is added to the list first and configured afterwards. The list holds
			// this same object, so the setters that follow apply to the stored condition.
			ruleConfig.getRuleConditionConfigs().add(conditionConfig);
			conditionConfig.setAggregation(AggregatorType.avg);
			conditionConfig.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.severe);

			// If the "Error Detection" group or the named metric is missing, the condition keeps
			// no measure reference. If the metric is found, it is wrapped in an
			// ErrorDetectionMeasure, linked to its parent key and marked chartable.
			MetricGroupReferenceInterface ruleMetricGroup = MetricGroupFactory.instance().getMetricGroupProvider()
					.getMetricGroup("Error Detection");
			if (ruleMetricGroup != null) {
				// Retrieve the Rule Metric
				MetricReferenceInterface metRef = ruleMetricGroup.get(metricName);
				if (metRef != null) {
					MeasureReference measureRef = new MeasureReference<>(metRef.getKeyId(),
							new ErrorDetectionMeasure(metRef));
					measureRef.syncParentKeyId();
					measureRef.getMeasure().setChartable(true);
					conditionConfig.setMeasureReference(measureRef);
				}
			}

			// Both callers pass severe, so createRuleFromConfig has attached the default email
			// action. If an action is found under the email notification key, its severity is set
			// to severe.
			RuleActionConfig ruleActionConfig = ruleConfig
					.getRuleActionConfigByKey("com.dynatrace.diagnostics.plugins.EmailNotification");
			if (ruleActionConfig != null) {
				ruleActionConfig.setSeverity(Severity.severe);
			}
		}

		return ref;
	}

	/**
	 * Create a System Rule for High Failed Transaction Rate Incidents
	 * 
	 * @return The new rule.
	 */
	public static RuleConfigReference createErrorDetectionHighOverallFailedTransactionRate() {
		return createErrorDetectionRule("High Overall Failed Transaction Rate",
				IncidentRuleDescriptions.ERROR_DETECTION_DEFAULT_FAILED_TRANSACTION_INCIDENT_ID, Severity.severe,
				"Failed Transaction Percentage", "Incident Dashboard");
	}

	/**
	 * Create a System Rule for High Failed Uem Actions Rate Incidents
	 * 
	 * @return The new rule.
	 */
	public static RuleConfigReference createErrorDetectionHighOverallFailedUemActionRate() {
		return createErrorDetectionRule("High Overall Failed Page Action Rate",
				IncidentRuleDescriptions.ERROR_DETECTION_DEFAULT_FAILED_UEM_ACTION_INCIDENT_ID, Severity.severe,
				"Failed Page Action Percentage", "Incident Dashboard");
	}

	/**
	 * Creates a rule for reporting corrupted PurePaths.
	 * 
	 * This rule has per violation sensitivity.
	 * 
	 * @return the rule
	 */
	public static RuleConfigReference createPurePathsCorruptedRule() {
		// Warning severity, so no default email action is attached; the same holds for the
		// truncated and timed out rules below.
		return createRuleWithSensitivity("Corrupted PurePath(s)", Severity.warning,
				IncidentRuleDescriptions.CORRUPTED_PUREPATH_ID, SensitivityType.perViolation);

	}

	/**
	 * Creates a rule for reporting truncated PurePaths.
	 * 
	 * This rule has per violation sensitivity.
	 * 
	 * @return the rule
	 */
	public static RuleConfigReference createPurePathsTruncatedRule() {
		return createRuleWithSensitivity("Truncated PurePath(s)", Severity.warning,
				IncidentRuleDescriptions.TRUNCATED_PUREPATH_ID, SensitivityType.perViolation);
	}

	/**
	 * Creates a rule for reporting timed out PurePaths.
	 * 
	 * This rule has per violation sensitivity.
	 * 
	 * @return the rule
	 */
	public static RuleConfigReference createPurePathsTimeoutRule() {
		return createRuleWithSensitivity("Timed Out PurePath(s)", Severity.warning,
				IncidentRuleDescriptions.TIMEDOUT_PUREPATH_ID, SensitivityType.perViolation);
	}

	/**
	 * Create a rule which will be triggered if a running and registered agent has disabled instrumentation.
	 * 
	 * @return The new rule.
	 */
	public static RuleConfigReference createAgentInstrumentationDisabledRule() {
		// Has the same name and description as the self-monitoring rule built in initRules. This
		// static copy is not registered in selfMonitoringRules, and every call returns a new
		// object.
		return createRuleWithSensitivity("Agent Instrumentation Disabled", Severity.severe,
				IncidentRuleDescriptions.AGENT_INSTRUMENTATION_DISABLED_ID, SensitivityType.perViolation);
	}

	private static RuleConfigReference createMeanResponseTimeRule() {
		// The response time and failure rate rules are immediate, visible and use the default
		// dashboard. They are severe, so each gets the default email action. Only
		// collectSystemRules calls these private factories.
		return createVisibleRule("Average response time degraded", Severity.severe,
				IncidentRuleDescriptions.MEAN_RESPONSE_TIME_VIOLATED_ID);
	}

	private static RuleConfigReference createSlowResponseTimeRule() {
		return createVisibleRule("Response time degraded for slow requests", Severity.severe,
				IncidentRuleDescriptions.SLOW_RESPONSE_TIME_VIOLATED_ID);
	}

	private static RuleConfigReference createErrorRateRule() {
		return createVisibleRule("Failure rate too high", Severity.severe,
				IncidentRuleDescriptions.ERROR_RATE_VIOLATED_ID);
	}

	/**
	 * Creates the CI test violation rule with an email action raised at the beginning of a violation.
	 */
	public static RuleConfigReference createCiTestViolationAlertRule() {
		// Built by hand rather than through createRuleFromConfig. The "Test Violation" description
		// set by buildRuleConfig is replaced by the CI description, and the interval config is
		// replaced by a new per-violation one. The severity is informational, so no default email
		// action is added; instead a helper email action at warning severity, raised at the
		// beginning only, is attached.
		RuleConfig ruleCfg = buildRuleConfig(Severity.informational, "Test Violation", SensitivityType.perViolation);
		RuleConfigReference rule = new RuleConfigReference("Test Violation", ruleCfg);
		ruleCfg.setDescription(IncidentRuleDescriptions.CI_TEST_VIOLATION_ALERT_ID);
		RuleIntervalConfig ruleIntervalCfg = new RuleIntervalConfig();
		ruleIntervalCfg.setSensitivityType(SensitivityType.perViolation);
		ruleCfg.setRuleIntervalConfig(ruleIntervalCfg);
		RuleActionConfig rAtionCfg = EmailActionHelper.createEmailRuleActionConfig();
		rAtionCfg.setSeverity(Severity.warning);
		rAtionCfg.setRaisePoint(RaisePoint.begin);
		ruleCfg.addRuleActionConfig(rAtionCfg);
		return rule;
	}

	public static String getCompatibleRuleName(String oldRuleName) {
		// Looks up the legacy name for a current rule name. It returns null when the name has no
		// legacy form, and callers use that null to skip the legacy check.
		return compatibleRuleNames.get(oldRuleName);
	}

	private static Collection<RuleConfigReference> collectSystemRules() {
		// Builds 28 new rule objects on each call, so each profile that receives them gets its own
		// objects. isSystemRule reads only their key ids; synchronizeSystemProfileRules adds the
		// missing ones to a profile in this order.
		List<RuleConfigReference> system = new ArrayList<RuleConfigReference>();
		system.add(createAgentRequiredRule());
		system.add(createAgentShutDownRule());
		system.add(createAgentInstrumentationDisabledRule());
		system.add(createPurePathsCorruptedRule());
		system.add(createPurePathsTruncatedRule());
		system.add(createPurePathsTimeoutRule());
		system.add(createSudOomRule());
		system.add(createContinuousRecordingAbortedRule());
		system.add(createCiTestViolationAlertRule());
		system.add(createCustomEventsRule());
		system.add(createDeploymentRule());
		system.add(createErrorDetectionHighOverallFailedTransactionRate());
		system.add(createErrorDetectionHighOverallFailedUemActionRate());
		system.add(createMeanResponseTimeRule());
		system.add(createSlowResponseTimeRule());
		system.add(createErrorRateRule());
		system.add(createProcessUnhealthyRule());
		system.add(createHostCPUUnhealthyRule());
		system.add(createHostNetworkUnhealthyRule());
		system.add(createHostDiskUnhealthyRule());
		system.add(createHostMemoryUnhealthyRule());
		system.add(createHostAvailabilityRule());
		system.add(createProcessThresholdViolationRule());
		system.add(createDbAgentConnectionIssueRule());
		system.add(createDbAgentInsufficientPrivilegesRule());
		system.add(createDbAgentUnsupportedDbVersionRule());
		system.add(createJVMStuckRule());
		system.add(createPwhMigrationIncidentRule());
		return system;
	}

	/**
	 * The three DB agent rules are severe and immediate, so each gets the default email action.
	 * They are also part of every host and DB monitoring container.
	 */
	public static RuleConfigReference createDbAgentConnectionIssueRule() {
		return createRuleWithSensitivity("Database connection issue", Severity.severe,
				IncidentRuleDescriptions.DB_AGENT_CONNECTION_ALERT, SensitivityType.immediate);
	}

	public static RuleConfigReference createDbAgentInsufficientPrivilegesRule() {
		return createRuleWithSensitivity("Insufficient db agent privileges", Severity.severe,
				IncidentRuleDescriptions.DB_AGENT_INSUFFICIENT_PRIVILEGES, SensitivityType.immediate);
	}

	public static RuleConfigReference createDbAgentUnsupportedDbVersionRule() {
		return createRuleWithSensitivity("Unsupported database version", Severity.severe,
				IncidentRuleDescriptions.DB_AGENT_UNSUPPORTED_DB_VERSION, SensitivityType.immediate);
	}

	public static RuleConfigReference createHostAvailabilityRule() {
		// Informational severity, so no default email action is attached. isHostAvailableRule
		// matches this rule's name.
		return createRuleWithSensitivity("Host Availability", Severity.informational, "", SensitivityType.immediate);
	}

	public static RuleConfigReference createHostAvailabilityThresholdRule() {
		return createRuleWithSensitivity("Host Availability Threshold Violation", Severity.severe,
				IncidentRuleDescriptions.HOST_AVAILABILITY_THRESHOLD, SensitivityType.immediate);
	}

	/**
	 * The host rules and the three DB agent rules are created anew on each call.
	 */
	public static IncidentRuleConfigContainer createHostAndDbMonitoringIncidentRuleConfigContainer() {
		// Holds the seven host rules from createHostIncidentRules followed by the three DB agent
		// rules, ten in all.
		IncidentRuleConfigContainer incidentRules = new IncidentRuleConfigContainer();
		incidentRules.addAll(createHostIncidentRules());
		incidentRules.add(ServerIncidentRuleFactory.createDbAgentConnectionIssueRule());
		incidentRules.add(ServerIncidentRuleFactory.createDbAgentInsufficientPrivilegesRule());
		incidentRules.add(ServerIncidentRuleFactory.createDbAgentUnsupportedDbVersionRule());
		return incidentRules;
	}

	/**
	 * Returns a new list with new rule objects on every call, so callers do not share rule objects.
	 */
	public static List<RuleConfigReference> createHostIncidentRules() {
		// The static hostIncidentRules list supplies only the initial capacity of seven. The new
		// list is filled in the same order as the static initializer.
		List<RuleConfigReference> rules = new ArrayList<RuleConfigReference>(hostIncidentRules.size());
		rules.add(createHostAvailabilityRule());
		rules.add(createHostCPUUnhealthyRule());
		rules.add(createHostMemoryUnhealthyRule());
		rules.add(createHostNetworkUnhealthyRule());
		rules.add(createHostDiskUnhealthyRule());
		rules.add(createProcessThresholdViolationRule());
		rules.add(createHostAvailabilityThresholdRule());
		return rules;
	}

	public static RuleConfigReference createHostCPUUnhealthyRule() {
		// These five host and process threshold rules are built hidden, with immediate sensitivity
		// and the default dashboard. All are severe, so each carries the default email action.
		return createRuleWithVisibility("Host CPU Unhealthy", Severity.severe, IncidentRuleDescriptions.HOST_CPU_UNHEALTHY, false);
	}

	public static RuleConfigReference createHostMemoryUnhealthyRule() {
		return createRuleWithVisibility("Host Memory Unhealthy", Severity.severe,
				IncidentRuleDescriptions.HOST_MEMORY_UNHEALTHY, false);
	}

	public static RuleConfigReference createHostNetworkUnhealthyRule() {
		return createRuleWithVisibility("Host Network Unhealthy", Severity.severe,
				IncidentRuleDescriptions.HOST_NETWORK_UNHEALTHY, false);
	}

	public static RuleConfigReference createHostDiskUnhealthyRule() {
		return createRuleWithVisibility("Host Disk Unhealthy", Severity.severe, IncidentRuleDescriptions.HOST_DISK_UNHEALTHY,
				false);
	}

	public static RuleConfigReference createProcessThresholdViolationRule() {
		return createRuleWithVisibility("Process Threshold Violation", Severity.severe,
				IncidentRuleDescriptions.PROCESS_THRESHOLD_VIOLATION, false);
	}

	/**
	 * Built through createVisibleRule, so it is immediate, visible and severe. It is included in
	 * collectSystemRules.
	 */
	public static RuleConfigReference createProcessUnhealthyRule() {
		return createVisibleRule("Application Process Unhealthy", Severity.severe, IncidentRuleDescriptions.PROCESS_UNHEALTHY);
	}

	private static RuleConfigReference createCustomEventsRule() {
		// Private factory reached only through collectSystemRules, as are the out-of-memory and
		// deployment rules below.
		return createRuleWithSensitivity("Custom Events", Severity.severe, IncidentRuleDescriptions.CUSTOM_INCIDENT_ID,
				SensitivityType.perViolation);
	}

	private static RuleConfigReference createSudOomRule() {
		// Its name maps to the legacy name "Out-of-Memory on SUD". synchronizeSystemProfileRules
		// therefore does not add this rule to a profile that still holds the legacy rule.
		return createRuleWithSensitivity("Application Process Out-of-Memory", Severity.severe,
				IncidentRuleDescriptions.SUD_OOM_ID, SensitivityType.immediate);
	}

	private static RuleConfigReference createDeploymentRule() {
		return createRuleWithSensitivity("Deployment", Severity.informational, IncidentRuleDescriptions.DEPLOYMENT_ID,
				SensitivityType.perViolation);
	}

	public static boolean synchronizeSystemProfileRules(ApplicationConfig config) {
		// Returns true if anything changed: either the sensitivity migration below or at least one
		// rule added. Existing rules are never removed, and none is edited beyond that migration.
		Collection<RuleConfigReference> system = collectSystemRules();
		IncidentRuleConfigContainer rules = config.getIncidentRuleConfigs();
		ProcessibleMeasureSubscription subscriptions = config.getMeasureSubscription();
		boolean dirty = false;

		// Changes the sensitivity of the missing agent rule from "per violation" to "immediate"
		RuleConfigReference missingAgentRule = rules.get("Application Process Unavailable (unexpected)");
		if (missingAgentRule != null) {
			RuleConfig cfg = missingAgentRule.getDataObjectReadOnly();
			// Reads through getDataObjectReadOnly first, so the modify-and-commit cycle runs only
			// when the stored rule is still per violation. A rule that is already immediate leaves
			// dirty unchanged. The stored rule must have an interval config.
			if (cfg.getRuleIntervalConfig().getSensitivityType().equals(SensitivityType.perViolation)) {
				cfg = missingAgentRule.getNewDataObjectForModification();
				cfg.getRuleIntervalConfig().setSensitivityType(SensitivityType.immediate);
				missingAgentRule.commitNewDataObject(cfg);
				dirty = true;
			}
		}

		for (RuleConfigReference ref : system) {
			boolean needsCreation;

			// A rule counts as present under either its current key or its legacy name. For
			// "Application Process Out-of-Memory" the legacy name is "Out-of-Memory on SUD": a
			// profile holding only the legacy rule gets nothing added, while a profile holding
			// neither gets the new rule.
			String compatibleKey = getCompatibleRuleName(ref.getKeyId());
			if (compatibleKey == null) {
				needsCreation = rules.get(ref.getKeyId()) == null;
			} else {
				needsCreation = rules.get(ref.getKeyId()) == null && rules.get(compatibleKey) == null;
			}

			if (needsCreation) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info("Created missing incident rule: '" + ref + "' for System Profile: "
							+ config.getName());
				}
				// The newly built rule object itself goes into the profile, which is why
				// collectSystemRules makes new objects on each call.
				rules.add(ref);

				for (RuleConditionConfig conditionCfg : ref.getDataObjectReadOnly().getRuleConditionConfigs()) {
					// Ties each condition to the profile's subscriptions. An unknown measure is
					// subscribed using the rule's own reference; an existing one replaces the
					// rule's reference, so the condition points at the measure already subscribed.
					// Among the factories here, only the error detection rules carry a condition.
					MeasureReferenceInterface measure = subscriptions.getMeasureByReference(conditionCfg
							.getMeasureReference());
					if (measure == null) {
						if (logger.isLoggable(Level.INFO)) {
							logger.info("Subscribed missing measure: '" + ref + "' for System Profile: "
									+ config.getName());
						}
						subscriptions.add(conditionCfg.getMeasureReference());
					} else {
						conditionCfg.setMeasureReference(measure);
					}
				}

				dirty = true;
			}
		}
		return dirty;
	}

	public void synchronizeSelfMonitoringSystemProfile(ApplicationConfig config) {
		// For each registered self-monitoring rule: if the profile already has a rule with that
		// key, the factory's object takes on the profile's saved state, so the profile's settings
		// win. Otherwise the factory's own object is added, and the factory and the profile then
		// share it. Iteration follows HashMap order, so rules are added in no fixed order.
		IncidentRuleConfigContainer rules = config.getIncidentRuleConfigs();
		for (RuleConfigReference selfMonitoringRule : selfMonitoringRules.values()) {
			RuleConfigReference existingRule = rules.get(selfMonitoringRule.getKeyId());
			if (existingRule != null) {
				selfMonitoringRule.restoreState(existingRule.saveState());
			} else {
				rules.add(selfMonitoringRule);
			}
		}
	}

	/**
	 * This callback and the four after it do nothing; only systemProfileChanged acts on a profile.
	 */
	public void activeProfileConfigurationChanged(ApplicationConfig config) {
		// nothing to do
	}

	public void systemProfileActivated(ApplicationConfig config) {
		// nothing to do
	}

	public void systemProfileDeactivated(ApplicationConfig config) {
		// nothing to do
	}

	public void systemProfileRemoved(ApplicationConfig config) {
		// nothing to do
	}

	public void systemProfileRenamed(String oldName, ApplicationConfig newConfig) {
		// nothing to do
	}

	public void systemProfileChanged(ApplicationConfig oldConfig, ApplicationConfig newConfig) {
		// Syncs against the new configuration only; the old one is not read.
		synchronizeSelfMonitoringSystemProfile(newConfig);
	}

	/**
	 * The getters return the objects built in initRules. A change a caller makes to a returned
	 * rule is therefore seen by every other caller and by any profile that received the same
	 * object.
	 */
	public RuleConfigReference getLicenseViolationRule() {
		return licenseViolationRule;
	}

	public RuleConfigReference getRepositoryRule() {
		return repositoryRule;
	}

	public RuleConfigReference getRepositorySummaryRule() {
		return repositorySummaryRule;
	}

	public RuleConfigReference getTimeSeriesCenterMaxMeasuresRule() {
		return timeSeriesCenterMaxMeasuresRule;
	}

	public RuleConfigReference getRepositoryOfflineRule() {
		return repositoryOfflineRule;
	}

	public RuleConfigReference getPortConflictRule() {
		return portConflictRule;
	}

	public RuleConfigReference getAgentMappingRule() {
		return agentMappingRule;
	}

	public RuleConfigReference getServerOfflineRule() {
		return serverOfflineRule;
	}

	public RuleConfigReference getServerOfflineUnexpectedRule() {
		return serverOfflineUnexpectedRule;
	}

	public RuleConfigReference getRepositoryAgingRule() {
		return repositoryAgingRule;
	}

	public RuleConfigReference getRepositoryImportRule() {
		return repositoryImportRule;
	}

	public RuleConfigReference getSessionManagementRule() {
		return sessionManagementRule;
	}

	public RuleConfigReference getTaskExecutionRule() {
		return taskExecutionRule;
	}

	public RuleConfigReference getServerMemoryRule() {
		return serverMemoryRule;
	}

	public RuleConfigReference getFrontendServerMemoryRule() {
		return frontendServerMemoryRule;
	}

	public RuleConfigReference getAnalysisCacheSkippedDataRule() {
		return analysisCacheSkippedDataRule;
	}

	public RuleConfigReference getAnalyisCacheSkippedQueueEntriesRule() {
		return analysisCacheSkippedQueueEntriesRule;
	}

	public RuleConfigReference getAnalysisStreamSkippedQueueEntriesRule() {
		return analysisStreamSkippedQueueEntriesRule;
	}

	public RuleConfigReference getFrontendServerOfflineRule() {
		return frontendServerOfflineRule;
	}

	public RuleConfigReference getCollectorMemoryRule() {
		return collectorMemoryRule;
	}

	public RuleConfigReference getCollectorDiskSpaceRule() {
		return collectorDiskSpaceRule;
	}

	public RuleConfigReference getAgentInstrumentationDisabledRule() {
		return agentInstrumentationDisabledRule;
	}

	public RuleConfigReference getCollectorLostRule() {
		return collectorLostRule;
	}

	public RuleConfigReference getAgentConflictingJvmOptionsRule() {
		return agentConflictingJvmOptionsRule;
	}

	public RuleConfigReference getGomezConvergenceRule() {
		return gomezConvergenceRule;
	}

	/**
	 * Its name is one of the system profile heat field ids, with no legacy name.
	 */
	public static RuleConfigReference createContinuousRecordingAbortedRule() {
		return createRuleWithSensitivity("Continuous transaction recording was aborted", Severity.severe,
				IncidentRuleDescriptions.CONTINUOUS_SESSION_RECORDING_ABORTED, SensitivityType.perViolation);
	}

	/**
	 * Created inactive by changing the config from getDataObjectReadOnly in place. It is severe,
	 * so it already carries the default email action.
	 */
	public static RuleConfigReference createJVMStuckRule() {
		RuleConfigReference ruleRef = createRuleWithSensitivity("Potentially stuck Java VM detected", Severity.severe,
				IncidentRuleDescriptions.STUCK_JVM_DETECTED, SensitivityType.perViolation);
		RuleConfig ruleCfg = ruleRef.getDataObjectReadOnly();
		ruleCfg.setActive(false);
		return ruleRef;
	}

	/**
	 * Explicitly marked active. It has informational severity, so no default email action is
	 * attached.
	 */
	public static RuleConfigReference createPwhMigrationIncidentRule() {
		RuleConfigReference ruleRef = createRuleWithSensitivity("System profile data import Ongoing",
				Severity.informational, IncidentRuleDescriptions.PWH_DATA_IMPORT, SensitivityType.perViolation);
		RuleConfig ruleCfg = ruleRef.getDataObjectReadOnly();
		ruleCfg.setActive(true);
		return ruleRef;
	}

	/**
	 * Not included in collectSystemRules or in the host and DB monitoring container. Each call
	 * returns a fresh informational, immediate rule.
	 */
	public static RuleConfigReference createDbAgentAvailabilityRule() {
		return createRuleWithSensitivity("DB Agent Availability", Severity.informational,
				IncidentRuleDescriptions.DB_AGENT_AVAILABILITY, SensitivityType.immediate);
	}

	public RuleConfigReference getAgentCapturingDisabledRule() {
		return agentCapturingDisabledRule;
	}

	public RuleConfigReference getUnsupportedSizingRule() {
		return unsupportedSizingRule;
	}
	
	public RuleConfigReference getTooFewCpuCoresRule(){
		return tooFewCpuCoresRule;
	}
	
	public RuleConfigReference getTooLowCpuFrequencyRule(){
		return tooLowCpuFrequencyRule;
	}
	
	public RuleConfigReference getEnergySavingModeRule(){
		return energySavingModeRule;
	}
	
	public RuleConfigReference getVmWareNoCpuMhzReserved(){
		return vmWareNoCpuMhzReservedRule;
	}
	
	public RuleConfigReference getVmWareTooLessCpuMhzReserved(){
		return vmWareTooLessCpuMhzReservedRule;
	}
	
	public RuleConfigReference getVmWareCpuMhzLimitTooLow(){
		return vmWareCpuMhzLimitTooLowRule;
	}
	
	public RuleConfigReference getVmWareNoMemoryReserved(){
		return vmWareNoMemoryReservedRule;
	}
	
	public RuleConfigReference getVmWareMemoryReservationTooLow(){
		return vmWareMemoryReservationTooLowRule;
	}
	
	public RuleConfigReference getVmWareMemoryLimitTooLow(){
		return vmWareMemoryLimitTooLowRule;
	}
	
	public RuleConfigReference getVmWareBallooning(){
		return vmWareBallooningRule;
	}
	
	public RuleConfigReference getVmWareHypervisorSwapping(){
		return vmWareHypervisorSwappingRule;
	}
	
	/**
	 * Returns the rule that initRules deactivated and hid from users.
	 */
	public RuleConfigReference getVmWareCpuReadyTimeTooHigh(){
		return vmWareCpuReadyTimeTooHighRule;
	}

	/**
	 * Declared after the methods that use them; like the fields at the top, they are assigned once
	 * in initRules during construction and registered in selfMonitoringRules.
	 */
	private RuleConfigReference tooFewCpuCoresRule;

	private RuleConfigReference tooLowCpuFrequencyRule;
	
	private RuleConfigReference energySavingModeRule;
	
	private RuleConfigReference unsupportedSizingRule;
	
	private RuleConfigReference tooLessPhysicalMemoryRule;
	
	private RuleConfigReference differentSizingFrontendBackendRule;
	
	public RuleConfigReference getTooLessPhysicalMemory(){
		return tooLessPhysicalMemoryRule;
	}
	
	public RuleConfigReference getDifferentSizingFrontendBackend(){
		return differentSizingFrontendBackendRule;
	}
	
	/**
	 * All are assigned in initRules; vmWareCpuReadyTimeTooHighRule is the only one deactivated
	 * there.
	 */
	private RuleConfigReference vmWareNoCpuMhzReservedRule;
	private RuleConfigReference vmWareTooLessCpuMhzReservedRule;
	private RuleConfigReference vmWareCpuMhzLimitTooLowRule;
	private RuleConfigReference vmWareNoMemoryReservedRule;
	private RuleConfigReference vmWareMemoryReservationTooLowRule;
	private RuleConfigReference vmWareMemoryLimitTooLowRule;
	private RuleConfigReference vmWareBallooningRule;
	private RuleConfigReference vmWareHypervisorSwappingRule;
	private RuleConfigReference vmWareCpuReadyTimeTooHighRule;

}

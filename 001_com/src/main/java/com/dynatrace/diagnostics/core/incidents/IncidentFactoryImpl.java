package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.common.RealtimeIncidentEngineSupportInterface;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleManagementInterface;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.sdk.UserPluginManager;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.email.EmailActionHelper;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.infrastructure.GroupedHostIncidents;
import com.dynatrace.diagnostics.server.infrastructure.GroupedIncidentsInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConstants;
import com.dynatrace.diagnostics.server.infrastructure.config.ReadOnlyConfigCenterInterface;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.HostIncidentUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for incident factories. Every fire method ends in createIncident, which checks
 * canFireIncident, creates the record in the incident center, closes it when an end time is given
 * and then notifies plugins with type 2. Public fire methods return null when firing is blocked.
 */
public abstract class IncidentFactoryImpl implements IncidentFactory {
  
	private final IncidentCenterInterface incidentCenter;
	private final UserPluginManager pluginManager;
	private final ServerInterface serverInterface;
	private final AgentToGroupResolver agentToGroupResolver;
	private final ReadOnlyConfigCenterInterface readOnlyConfigCenter;
	private final IncidentMailSenderInterface incidentMailSender;
	private final AvailabilityCenterInterface availabilityCenter;
	private final ConfigCenterInterface infrastructureConfigCenter;
	/**
	 * Volatile so that a setEnabled call on one thread is seen by fire calls on other threads
	 * without locking.
	 */
	private volatile boolean enabled = true;
	
	/**
	 * Tracks unhealthy incidents per smart alert. It is set before the constructor body runs, so
	 * it is already non-null when registered as a listener there.
	 */
	private final GroupedIncidentsInterface groupedIncidents = new GroupedHostIncidents();

	/**
	 * Read once when the class loads; changing the system property later has no effect until
	 * restart. Defaults to false.
	 */
	public static final boolean DEBUG = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.debugServerIncidents", "false"));
	
	private final static String debugPrefix = "[DEBUG INFRASTRUCTURE ALERT] "; 
	private final static DebugFlag infraAlertDebugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugServerInfrastructureAlerts", false);
	
	private final TimestampProvider timestampProvider = new DefaultTimestampProvider();
	
	private final Logger logger;

	/** 
	 * the default session reference is used for the infrastructure incidents. 
	 */
	private static final ServerSessionReference defaultSessionReference = new ServerSessionReference();
	
	public IncidentFactoryImpl(IncidentCenterInterface incidentCenter,
							   UserPluginManager pluginManager,
							   ServerInterface serverInterface,
							   ReadOnlyConfigCenterInterface readOnlyConfigCenter,
							   IncidentMailSenderInterface incidentMailSender,
							   AvailabilityCenterInterface availabilityCenter,
							   ConfigCenterInterface infrastructureConfigCenter) {
		this.logger = Logger.getLogger(IncidentFactoryImpl.class.getName());
		this.incidentCenter = Objects.requireNonNull(incidentCenter);
		this.pluginManager = Objects.requireNonNull(pluginManager);
		this.serverInterface = Objects.requireNonNull(serverInterface);
		// Built after serverInterface has passed the null check on the line above.
		this.agentToGroupResolver = new ServerInterfaceAgentToGroupResolver(serverInterface);
		this.readOnlyConfigCenter = Objects.requireNonNull(readOnlyConfigCenter);
		this.incidentMailSender = Objects.requireNonNull(incidentMailSender);
		this.availabilityCenter = Objects.requireNonNull(availabilityCenter);
		this.infrastructureConfigCenter = Objects.requireNonNull(infrastructureConfigCenter);

		// Registers the grouped-incident tracker so it hears about infrastructure component
		// changes; each instance registers its own tracker once.
		this.infrastructureConfigCenter.addInfrastructureComponentListener(groupedIncidents);
	}
	
	protected AvailabilityCenterInterface getAvailabilityCenter() {
		return this.availabilityCenter;
	}
	
	protected IncidentCenterInterface getIncidentCenter() {
		return incidentCenter;
	}
	
	protected ConfigCenterInterface getInfrastructureConfigCenter() {
		return this.infrastructureConfigCenter;
	}
	protected ReadOnlyConfigCenterInterface getReadOnlyConfigCenter() {
		return readOnlyConfigCenter;
	}
		
	protected ServerInterface getServerInterface() {
		return this.serverInterface;
	}
	
	/**
	 * if disabled, no incidents are fired
	 * @return true = default
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * default is enabled
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		logger.info("Server incidents " + (enabled ? "enabled" : "disabled"));
		this.enabled = enabled;
	}

	//*-*-* fire incidents with different parameters *-*-*
	
	public IncidentRecord fireIncidentEnd(IncidentRecord incidentRecord, long endTime) {
		if (DEBUG) logDebug("close incident: [" + incidentRecord.getKey().getSystemId() + "] " + incidentRecord.getRuleConfigReference().getKeyId());
		
		// The incident is closed in the incident center before plugins hear of the end, so plugin
		// actions see a closed incident.
		incidentCenter.close(incidentRecord.getKey(), endTime);
		
		// notification type 1: incident end
		handlePluginManager(incidentRecord, 1);
		
		return incidentRecord;
	}

	public IncidentRecord fireIncidentEndNow(IncidentRecord incidentRecord) {
		return fireIncidentEnd(incidentRecord, TimeProvider.currentTimeMillis());
	}
	
	public IncidentRecord fireIncidentStart(IncidentRecordDescriptor incidentRecordDescriptor, long startTime) {
		
		// always use the default session reference, cause in this method type of session is not available
		// an end time of -1 leaves the incident open
		return fireIncidentWithDuration(incidentRecordDescriptor, startTime, -1L, defaultSessionReference);
		
	}
	
	/**
	 * Reuses the template's key, so the new incident is stored under the same key as the template.
	 */
	public IncidentRecord fireIncidentStart(IncidentRecord incidentRecordTemplate, long startTime) {
		IncidentKey key = incidentRecordTemplate.getKey();
		
		// always use the default session reference, cause in this method type of session is not available
		return createIncident(key, incidentRecordTemplate, startTime, -1L, defaultSessionReference);
	}

	public IncidentRecord fireIncidentStartNow(IncidentRecordDescriptor incidentRecordDescriptor) {
		return fireIncidentStart(incidentRecordDescriptor, timestampProvider.getCurrentTimestamp());
	}
	public IncidentRecord fireIncidentStartNow(IncidentRecordDescriptor incidentRecordDescriptor, SessionReference sessionReference) {
		return fireIncidentWithDuration(incidentRecordDescriptor, timestampProvider.getCurrentTimestamp(), -1L, sessionReference);
	}
	public IncidentRecord fireIncidentStartNow(IncidentRecord incidentRecordTemplate) {
		return fireIncidentStart(incidentRecordTemplate, timestampProvider.getCurrentTimestamp());
	}

	
	public IncidentRecord fireIncidentWithDuration(IncidentRecordDescriptor incidentRecordDescriptor, long startTime,
			long endTime) {

		// always use the default session reference, cause in this method type of session is not available
		return fireIncidentWithDuration(incidentRecordDescriptor, startTime, endTime, defaultSessionReference);
	}
	
	public IncidentRecord fireIncidentWithDuration(IncidentRecordDescriptor incidentRecordDescriptor, long startTime,
			long endTime, SessionReference sessionReference) {

		// get the type of session that is used to make a correct incidentkey
		IncidentKey key = new IncidentKey(sessionReference);
		
		// returns null if the incident may not be fired
		return createIncident(key, incidentRecordDescriptor, startTime, endTime, sessionReference);
	}
	
	/**
	 * creates an incident with the key of the template record
	 */
	public IncidentRecord fireIncidentWithDuration(IncidentRecord templateRecord, long startTime, long endTime, SessionReference sessionReference) {
		IncidentKey key = templateRecord.getKey();
		
		return createIncident(key, templateRecord, startTime, endTime, sessionReference);
	}
	
	public IncidentRecord fireIncidentWithNoDuration(IncidentRecordDescriptor incidentRecordDescriptor) {
		// Start and end are equal, so createIncident closes the incident at once. Plugins get only
		// the start notification (type 2), not an end.
		long currentTime = timestampProvider.getCurrentTimestamp();

		// always use the default session reference, cause in this method type of session is not available
		return fireIncidentWithDuration(incidentRecordDescriptor, currentTime, currentTime, defaultSessionReference);
	}
	
	public IncidentRecord fireIncidentWithNoDuration(IncidentRecordDescriptor incidentRecordDescriptor, SessionReference sessionReference) {
		long currentTime = timestampProvider.getCurrentTimestamp();
		
		return fireIncidentWithDuration(incidentRecordDescriptor, currentTime, currentTime, sessionReference);
	}
	/**
	 * updates the values of an incident that was created with one of the fire methods;
	 * also works for ended incidents. No incident rule notifications are issued.
	 * @param incidentRecord the incident to update
	 */
	public void updateIncident(IncidentRecord incidentRecord) {
		if (DEBUG) logDebug("update incident: [" + incidentRecord.getKey().getSystemId() + "] " + incidentRecord.getRuleConfigReference().getKeyId());
		// Re-creating under the existing key rewrites the stored record. If the record has ended,
		// it is closed at its own end time.
		incidentCenter.create( incidentRecord.getKey(), incidentRecord, incidentRecord.getStartTime() );
		if (incidentRecord.hasEndTime()) {
			incidentCenter.close( incidentRecord.getKey(), incidentRecord.getEndTime() );
		}
	}
	
	public boolean isDisabled() {
		return !enabled;
	}
	

	/**
	 * All reads and writes synchronize on this set itself.
	 */
	private final Set<RuleConfigReference> disabledRules = new HashSet<RuleConfigReference>();
	
	public void addDisabledIncidentRules(Collection<RuleConfigReference> rules) {
		// Logging runs outside the lock and logs every rule passed in, including rules already in
		// the set.
		for (RuleConfigReference rule : rules) {
			logger.info("Rule '" + rule.getKeyId() + "' added to exclusion list");
		}
		synchronized (disabledRules) {
			disabledRules.addAll( rules );
		}
	}
	public void removeDisabledIncidentRules(Collection<RuleConfigReference> rules) {
		synchronized (disabledRules) {
			for (RuleConfigReference rule : rules) {
				// Only rules that were actually present are logged as removed.
				if (disabledRules.remove(rule)) {
					if (logger.isLoggable(Level.INFO)) {
						logger.info("Rule '" + rule.getKeyId() + "' removed from exclusion list");
					}
				}
			}
		}
	}
	
	public Collection<RuleConfigReference> getDisabledRules() {
		synchronized (disabledRules) {
			// Copied under the lock, so callers get a snapshot that later adds or removes do not
			// change.
			return ImmutableSet.copyOf( disabledRules );
		}
	}
	public void resetDisabledRules() {
		synchronized (disabledRules) {
			disabledRules.clear();
		}
	}
		
	
	//*-*-* private helper / real creation of incidents *-*-*	
	
	
	private IncidentRecord createIncident(IncidentKey key, IncidentRecordDescriptor incidentRecordDescriptor, long startTime, long duration, SessionReference sessionReference) {

		// A null return means firing was blocked. Callers of the public fire methods must handle
		// null.
		if ( !canFireIncident(incidentRecordDescriptor, sessionReference) ) return null;
		
		IncidentRecord record = incidentCenter.create(key, incidentRecordDescriptor, startTime);
		if (DEBUG) logDebug("start incident: [" + record.getKey().getSystemId() + "] " + record.getRuleConfigReference().getKeyId());
		
		// The "duration" parameter holds an end time. With start 1000, an end of 1000 or more
		// closes the incident. An end of -1, or any end before 1000, leaves it open.
		if (duration >= startTime) {
			incidentCenter.close(key, duration);
			if (DEBUG) logDebug("close incident: [" + record.getKey().getSystemId() + "] " + record.getRuleConfigReference().getKeyId());
		}
		
		// notification type 2: new incident start
		handlePluginManager(record, 2);
		
		return record;
	}
	
	private boolean canFireIncident(IncidentRecordDescriptor incidentRecordDescriptor, SessionReference sessionReference) {
		// Order of checks: global switch first, then the session's own rule management, then the
		// local exclusion list, then the rule data itself.
		if (!enabled) return false;
		if (serverInterface == null) {
			return false;
		}

		final RuleConfigReference ruleReference = incidentRecordDescriptor.getRuleConfigReference();
		
		ApplicationSessionInterface applicationSessionInterface = serverInterface.getApplicationSession(sessionReference);		
		// Only sessions backed by the realtime incident engine are checked here. A missing rule
		// manager, a disabled manager or a rule disabled there all block the incident.
		if (applicationSessionInterface instanceof RealtimeIncidentEngineSupportInterface) {
			RealtimeIncidentEngineSupportInterface realtimeIncidentEngineSupportInterface = (RealtimeIncidentEngineSupportInterface) applicationSessionInterface;
			IncidentRuleManagementInterface incidentRuleManagementInterface = realtimeIncidentEngineSupportInterface.getIncidentRuleManagementInterface();
			if (incidentRuleManagementInterface == null || !incidentRuleManagementInterface.isEnabled() || incidentRuleManagementInterface.isRuleDisabled(ruleReference)) {
				return false;
			}
		}

		if (isRuleDisabled(ruleReference)) {
			return false;
		}
		
		// A rule without a data object cannot be checked for activity, so it is logged and
		// blocked.
		if (ruleReference.getDataObjectReadOnly() == null) {
			logger.warning("dataobject for rule '" + ruleReference.getKeyId() + "' was null.");
			return false;
		}
		// Assumes the data object is a RuleConfig; any other type would throw ClassCastException.
		RuleConfig ruleConfig = ruleReference.getDataObjectReadOnly();
		if (!ruleConfig.isActive()) return false;
		
		if (incidentCenter == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("incident for rule '" + ruleReference.getKeyId() + "' could not get created - 'incidentCenter' is null.");
			}
			return false;
		}
		
		return true;
	}

	public boolean isRuleDisabled(RuleConfigReference rule) {
		synchronized (disabledRules) {
			return disabledRules.contains(rule);
		}
	}
	
	/**
	 * log debug message with a common and clear format
	 * @param message
	 */
	private void logDebug(String message) {
		logger.info("*** [DEBUG] *** " + message);
	}
	
	/**
	 * send an incident to the plugin manager to trigger plugin actions for plugin infrastructure
	 * 
	 * @param incidentRecord
	 * @param type The type of the sent notification: 2 for a new start, 1 for an end; 0 is handled like a start.
	 */
	public void handlePluginManager(final IncidentRecord incidentRecord, final int type) {
		// Throws IllegalArgumentException for a null record, before any routing happens.
		if ( !canTriggerPluginActions(incidentRecord) ) return;

		// Host incidents go to the infrastructure alerts. All other incidents, and host incidents
		// when no read-only config center exists, go to the system profile's rule actions.
		if (  !HostIncidentUtils.isHostIncident(incidentRecord.getRuleConfigReference()) || readOnlyConfigCenter == null ) {
			triggerSystemProfileActions(incidentRecord, type);
		} else {
			triggerAlerts( readOnlyConfigCenter.getAlerts().values(), incidentRecord, type );
		}
	}
	
	private boolean canTriggerPluginActions(IncidentRecord incidentRecord) throws IllegalArgumentException {
		if (incidentRecord == null) {
			throw new IllegalArgumentException("'incidentrecord' is null.");
		}
		
		if (serverInterface == null) {
			logger.warning("could not trigger any plugin actions: 'serverInterface' is null.");
			return false;
		} 
		
		if (pluginManager == null) {
			logger.warning("could not trigger any plugin actions: 'pluginManager' is null.");
			return false;
		} 
		
		if (incidentRecord.isHostIncident() ) {
			if ( infrastructureConfigCenter == null) {
				logger.warning( "Could not trigger plugin action - Infrastructure Config null: " + incidentRecord.getKey().getSessionReference() );
				return false;
			}
		}

		return true;
	}

	private void triggerAlerts(Collection<InfrastructureAlert> alerts, IncidentRecord incidentRecord, final int type) {
		// Only availability threshold incidents may have no agents. Other host incidents need at
		// least one agent to find their host.
		if (!incidentRecord.isHostAvailabilityThresholdIncident() && incidentRecord.getAgents().isEmpty()) {
			/* hostincidents must have at least one agent. This was sometimes violated because
			 * the hostagentstate was known and was not updated and entries for removed
			 * agents were logged in host.xml. Therefore even agents without name
			 * can fire the incident but then it is removed from the host.xml and will never
			 * match a real host 
			 */
			logger.severe("hostincident " + incidentRecord.getMessage() + " has not any agent");
			return;
		}
		
		String hostAddress = "";
		if (incidentRecord.isHostAvailabilityThresholdIncident()) {
			// For threshold incidents the value handed on is a host group id, not a host address.
			// It is taken only when exactly one value is present.
			Collection<String> hostGroupIncidentProperties = incidentRecord.getIncidentPropertiesByProperty(IncidentPropertyKey.InfrastructureHostgroup);
			if (hostGroupIncidentProperties.size()==1) { // should always be one value for this property
				hostAddress = hostGroupIncidentProperties.iterator().next();
			}
		} else {
			// Only the first agent's host is used. Iteration order of the agent collection decides
			// which host that is.
			hostAddress = incidentRecord.getAgents().iterator().next().getHost();
		}
		
		for (InfrastructureAlert infrastructureAlert : alerts) {
			// only trigger alerts that were activated
			if (!infrastructureAlert.isActive()) {
				continue;
			}
			
			// hostincidents must match the host address  
			triggerAlert(infrastructureAlert, hostAddress, incidentRecord, type);
		}
	}
	
	private void triggerAlert(InfrastructureAlert alert, String hostAddressOrHostGroupId, IncidentRecord incidentRecord, final int type) {
		if (infraAlertDebugFlag.getValue()) {
			logger.info(debugPrefix + "handle alert "+alert.getName()+" for "+hostAddressOrHostGroupId+" and incident "+incidentRecord.toString());
		}
		
		// return if the alert does not define the incident
		if ( !alert.isIncidentDefinedForAlert(incidentRecord) ) {
			return;
		}

		// handle availability-based incidents especially because they have a distinct logic where they are fired
		if (incidentRecord.isHostAvailabilityThresholdIncident()) {
			
			// Here the second argument holds the host group id set in triggerAlerts.
			if ( !alert.shouldAlertFireForHostGroupId(hostAddressOrHostGroupId) ) {
				return;
			}
			
		} else {
			
			// handle non-availability related incidents
			// check if the alert should fire for the specific host address
			if ( !shouldAlertFiredForHostAddress(alert, hostAddressOrHostGroupId) ) {
				return;
			}
			
		}
		
		boolean isUnhealthy = false;

		// if smart alerting is enabled, we have to track unhealthy instances so that we can decide later if the alert should be fired for begin, end, or both points 
		if (alert.isSmartAlert()) {
			isUnhealthy = addOrRemoveUnhealthyIncident(alert, incidentRecord, type);			
		}
	
		// get the rule action config of the alert and execute it
		for (RuleActionConfig ruleActionConfig : alert.getRuleActionConfig()) {

			if (alert.isSmartAlert()) {
				// Smart alerts are filtered by their smart raise point. The plain raise-point
				// check further down does not apply to them.
				if ( !shouldAlertFiredForSmartAlerting(ruleActionConfig.getSmartRaisePoint(), isUnhealthy, type) ) {
					continue;
				}
			}
			
			// The record's rule reference is replaced by one carrying only the current action.
			// This happens before the raise-point check, so after the loop the record carries the
			// last action processed, even a skipped one.
			RuleConfig ruleConfig = incidentRecord.getRuleConfigReference().getNewDataObjectForModification();
			
			// clear old rules from the cloned rule
			ruleConfig.clearRuleActionConfigs();
			
			// add the existing rule config from the alert
			ruleConfig.addRuleActionConfig(ruleActionConfig);
			
			// write it back to the incidentrecord
			incidentRecord.setRuleConfigReference( new RuleConfigReference(incidentRecord.getRuleConfigReference().getKeyId(), ruleConfig ) );
			
			// check if the alert fires at this point and continue if not
			if (!alert.isSmartAlert() && !incidentRecord.matchesRaisePoint(ruleActionConfig.getRaisePoint())) {
				continue;
			}

			if (infraAlertDebugFlag.getValue()) {
				logger.info(debugPrefix + "handle ruleactionconfig " + ruleActionConfig.getName() + " properties");
				// The raw cast lets the property configs be iterated as
				// PluginPropertyInstanceConfig.
				for (PluginPropertyInstanceConfig property : (Collection<PluginPropertyInstanceConfig>) (Collection) ruleActionConfig.getPluginPropertyConfigs()) {
					logger.info(debugPrefix + property.getKey() + " " + property.getValue());
				}
			}
							
			
			if (EmailActionHelper.isEmailActionConfig(ruleActionConfig)) {
				// Email actions send mail directly and never reach the plugin manager.
				sendAlertMail(incidentRecord, alert);
			} else {
				String monitoringConfigName = serverInterface.getServerInformation().getServerName();
				AgentReference agentReference = firstAgent(incidentRecord.getAgents());
				if (agentReference != null) {
					String hostName = agentReference.getHost();
					
					// An "agentname" property replaces the agent name but keeps the host of the
					// first agent. Without any agent, agentReference stays null.
					PluginPropertyInstanceConfig ppic = ruleActionConfig.getPluginPropertyConfig( "agentname" );
					if (ppic != null) {
						String agentName = ppic.getValue();
						agentReference = new AgentReference(agentName, hostName);
					} 
				}
				
				// Used unless the action sets a "systemprofile" property. The same name is also
				// accepted as a possibly missing profile in getSystemProfileRule.
				String systemProfileName = ".*Infrastructure";
				PluginPropertyInstanceConfig systemProfileProperty = ruleActionConfig.getPluginPropertyConfig( "systemprofile" );
				if (systemProfileProperty != null) {
					systemProfileName = systemProfileProperty.getValue();
				}
				
				Incident mappedIncident = PdkBeanFactory30.createHostIncident(incidentRecord, monitoringConfigName, type, agentReference, agentToGroupResolver);
				
				// add the mapped incident to the queue
				this.pluginManager.addIncident( mappedIncident, ruleActionConfig, systemProfileName);
			}
		}
	}
	
	protected boolean shouldAlertFiredForHostAddress(InfrastructureAlert alert, String hostAddress) {
		// The host may be null for an unknown address. Site, Label and HostGroup then match only
		// their "all" selections, and Host matches nothing.
		Host host = infrastructureConfigCenter.getHostByAddress(hostAddress);

		// check if the host is in a defined system profile
		if (alert.isFilterBySystemProfile() && !isHostInSystemProfile(alert.getSystemProfile(), hostAddress)) {
			return false;
		}

		// check if all fits
		switch (alert.getSelectedType()) {
			case Site:
				if ( alert.getSelectedId().equals(InfrastructureConstants.ALL_SITES.getId()) ) { // triggered for all sites: OK
					return true;
				}
				if (host != null && host.getSiteId().equals( alert.getSelectedId()) ) { // correct site: OK
					return true;
				}
				break;
			case Label:
				if ( alert.getSelectedId().equals(InfrastructureConstants.ALL_LABELS.getId()) ) {
					// triggered for all labels: OK
					return true;
				}

				// is host in label?
				if (host != null) {
					for (HostLabel label : infrastructureConfigCenter.getLabelsForHost(host)) {
						if ( label.getId().equals( alert.getSelectedId() ) ) {
							// is in one of the labels: OK
							return true;
						}
					}
				}

				break;
			case HostGroup:
				if ( alert.getSelectedId().equals(InfrastructureConstants.ALL_HOSTGROUPS.getId()) ) {
					// triggered for all hostgroups: OK
					return true;
				}
				
				// is host in the specified hostgroup?
				if (host != null && alert.getSelectedId().equals(host.getHostGroupId())) {
					return true;
				}
				break;
			case Host:
				// for all hosts: OK
				if ( host != null && ( alert.getSelectedId().equals( InfrastructureConstants.ALL_HOSTS.getId()) || alert.getSelectedId().equals(host.getId()) ) ) {
					return true;
				}
				break;
			default:
				break;
		}
		
		if (infraAlertDebugFlag.getValue()) {
			logger.info(debugPrefix + "alert " + alert.getName() + "should not fired for hostaddress " + hostAddress);
		}
				
		return false;
	}
	
	private boolean isHostInSystemProfile(String systemProfileName, String hostAddress) {
		Collection<String> hosts = availabilityCenter.getHostsForSystemProfile(systemProfileName);
		// Membership is an exact match on the address string.
		if ( hosts.contains(hostAddress) ) {
			return true;
		}
		
		if (infraAlertDebugFlag.getValue()) {
			logger.info(debugPrefix + "host " + hostAddress + " is not in systemprofile " + systemProfileName);
		}
		
		return false;
	}
	
	/**
	 * add or remove the incident from the grouped incidents - depending on the type itself
	 * 
	 * @param alert
	 * @param incidentRecord
	 * @param type The type of the sent notification: 0 or 2 add the incident, 1 removes it.
	 */
	protected boolean addOrRemoveUnhealthyIncident(InfrastructureAlert alert, IncidentRecord incidentRecord, final int type) {
		// Types other than 0, 1 and 2 leave the grouped incidents untouched and return false.
		boolean isUnhealthy = false;
		
		// The result is whatever the grouped incidents report after the add or the remove.
		if (type == 0 || type == 2)
			isUnhealthy = groupedIncidents.addUnhealthyIncidentForAlert(alert, incidentRecord);
		
		if (type == 1)
			isUnhealthy = groupedIncidents.removeUnhealthyIncidentForAlert(alert, incidentRecord);
		
		return isUnhealthy;
	}
	
	/**
	 * based on the raise point and the type, the drop point and smartAlertingRaisePoint (alert option),
	 * this method decides whether the smart alerting conditions are fulfilled and the alert, thus, should be fired or not.
	 * 
	 * @param srp
	 * @param isUnhealthy
	 * @param type The type of the sent notification: 0 or 2 for a start, 1 for an end.
	 * @return true if the alert should be fired for the specific parameter combination and false if not.
	 */
	protected boolean shouldAlertFiredForSmartAlerting(RuleActionConfig.SmartRaisePoint srp, boolean isUnhealthy, final int type) {
		// in case of start / update of an incident..
		if( (type == 0 || type == 2) ) {
			
			// if alert is configured to be fired at begin or beginAndEnd, then fire it if the system is unhealthy else stop silently
			if( (srp.equals(RuleActionConfig.SmartRaisePoint.begin) || srp.equals(RuleActionConfig.SmartRaisePoint.beginAndEnd)) ) {
				// Example: a start (type 2) with raise point begin or beginAndEnd fires only while
				// the alert is unhealthy. A start with raise point end never fires.
				return isUnhealthy;
			}
	
		// if the system is healthy again...
		} else if (type == 1) {
			
			// if the smart alert is configured to be fired at the end or beginAndEnd then fire it and return else stop silently
			if( (srp.equals(RuleActionConfig.SmartRaisePoint.end) || srp.equals(RuleActionConfig.SmartRaisePoint.beginAndEnd)) ) {
				// An end (type 1) with raise point end or beginAndEnd fires only if the removal
				// still reports the alert as unhealthy.
				return isUnhealthy;
			}
		}
		
		// in all other cases, this alert should not be fired
		return false;
	}
	
	private void sendAlertMail(IncidentRecord incidentRecord, InfrastructureAlert alert) {
		if (incidentMailSender != null) {
			incidentMailSender.sendMail(incidentRecord, alert);
		} else {
			logger.warning("'incidentMailSender' is null.");
		}
	}
	
	private static AgentReference firstAgent(Collection<AgentReference> agents) {
		// Returns null for an empty collection; callers treat null as "no agent".
		return agents.isEmpty() ? null : agents.iterator().next();
	}
	
	private void triggerSystemProfileActions(IncidentRecord incidentRecord, final int type) {
		// The system profile is looked up through the session reference stored in the incident
		// key.
		final ApplicationConfig systemProfile = serverInterface.getSystemProfile( incidentRecord.getKey().getSessionReference() );
		if (systemProfile != null) {
			
			final RuleConfigReference ruleConfigRef = systemProfile.getIncidentRuleConfigs().get( incidentRecord.getRuleConfigReference().getKeyId() );
			
			if (ruleConfigRef != null) {
				RuleConfig ruleConfig = ruleConfigRef.getDataObjectReadOnly();
				
				if (ruleConfig != null) {
					
					// if it is not an email action just add it to the manager
					for (RuleActionConfig ruleActionConfig : ruleConfig.getRuleActionConfigs()) {
						
						// Each action is filtered by its own raise point, so one incident can
						// trigger some actions and skip others.
						if ( !incidentRecord.matchesRaisePoint(ruleActionConfig.getRaisePoint()) ) {
							continue;
						}
						
						if (EmailActionHelper.isEmailActionConfig(ruleActionConfig)) {
							sendIncidentMail(incidentRecord);
							
						} else {
							// The server name is passed as the monitoring config name.
							final Incident mappedIncident = PdkBeanFactory30.createPdkIncidentFrom(incidentRecord, serverInterface.getServerInformation().getServerName(), type, agentToGroupResolver);
							
							// add the mapped incident to the queue
							this.pluginManager.addIncident(mappedIncident, ruleActionConfig, systemProfile.getName() /* systemProfileName */);
						}
					}
				} else {
					logger.warning("Could not trigger plugin action - DataObject for rule '" + ruleConfigRef.getKeyId() + "' was null.");
				}
				
			} else {
				logger.warning("Could not trigger plugin action - System Profile: " + systemProfile.getName() + " does not contain incident rule: " + incidentRecord.getRuleConfigReference());
			}
			
		} else {
			logger.warning("Could not trigger plugin action - System Profile for session reference not found: " + incidentRecord.getKey().getSessionReference());
		}
	}
		
	private void sendIncidentMail(IncidentRecord incidentRecord) {
		if (incidentMailSender != null) {
			incidentMailSender.sendMail(incidentRecord);
		} else {
			logger.warning("'incidentMailSender' is null.");
		}
	}
	
	protected RuleConfigReference getSystemProfileRule(String systemProfile, String ruleId) {
		// These two profile names may be absent without any warning being logged.
		boolean maySystemProfileBeMissing = "-".equals( systemProfile ) ||
				".*Infrastructure".equals( systemProfile );
		
		if (serverInterface == null) {
			return null;
		}
		ApplicationConfig applicationConfig = serverInterface.getSystemProfile( createSessionReference(systemProfile) );
		if (applicationConfig==null) {
			if (!maySystemProfileBeMissing) {
				if (logger.isLoggable(Level.WARNING)) logger.warning("System Profile: " + systemProfile + " not found.");
			}
			return null;
		}
		
		RuleConfigReference ruleConfigReference = applicationConfig.getIncidentRuleConfigs().get( ruleId );

		if (ruleConfigReference == null) {
			/*
			 * this could happen when a new rule id was introduced and the rule with the
			 * new id was enabled in the system profile. In this case a modern rule id
			 * should be translated to a legacy rule id.
			 */
			String compatible = ServerIncidentRuleFactory.getCompatibleRuleName(ruleId);
			if (compatible != null) {
				return applicationConfig.getIncidentRuleConfigs().get(compatible);
			}
		}
		
		if (ruleConfigReference == null && !maySystemProfileBeMissing) {
			if (logger.isLoggable(Level.WARNING)) logger.warning("Incident Rule with key id: " + ruleId + " is missing in System Profile: " + systemProfile);
		}
		return ruleConfigReference;
	}
	/**
	 * Create sessionreference by the provided name.
	 * We are able to provide just name of the system profile from bus, but incident key is depend on SessionReference.
	 * 
	 * @param sessionName
	 * @return
	 */
	protected SessionReference createSessionReference(String sessionName) {
		// Only this exact name maps to a server session; every other name, including null, maps to
		// a live session.
		if ( "dynaTrace Self-Monitoring".equals( sessionName ) ) {
			return SessionReference.createSessionReference(SessionType.server, sessionName);
		} else {
			return SessionReference.createSessionReference(SessionType.live, sessionName);
		}
	}
}

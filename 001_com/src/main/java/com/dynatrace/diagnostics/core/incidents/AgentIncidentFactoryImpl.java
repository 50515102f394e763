/*
 * Creates and closes agent-, host- and process-related incidents. Each method builds an incident's
 * descriptor, message and session reference, then hands it to the fire methods inherited from
 * IncidentFactoryImpl. Three kinds of incident are tracked while open so they can be ended later:
 * lost or shut-down agents through AgentMissingHandler, and stuck JVMs and capturing-disabled
 * agents in maps keyed by agent id. For each kind, a create is paired with a close that forgets
 * the entry and ends the record. Host health incidents are built only when the status carries a
 * single host-health reason, and disk or network incidents are dropped when an Ignore exclusion
 * matches the alerted entity.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.datacenter.events.JvmStuckEventRecord;
import com.dynatrace.diagnostics.core.incidents.descriptors.AgentCapturingDisabledIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.AgentLostIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.AgentShutdownIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.HostAvailableIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.HostAvailableThresholdIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.HostIncidentRecordDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.JvmStuckIncidentDescriptor;
import com.dynatrace.diagnostics.core.incidents.descriptors.ProcessUnhealthyIncidentDescriptor;
import com.dynatrace.diagnostics.core.status.HostAvailibilityThresholdInfo;
import com.dynatrace.diagnostics.core.status.HostHealthReason;
import com.dynatrace.diagnostics.core.status.ProcessHealthReason;
import com.dynatrace.diagnostics.core.status.Reason;
import com.dynatrace.diagnostics.core.status.ReasonType;
import com.dynatrace.diagnostics.core.status.Status;
import com.dynatrace.diagnostics.core.status.Violation;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.UserPluginManager;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.resources.DurationFormat;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.ExclusionHandling;
import com.dynatrace.diagnostics.server.infrastructure.config.ExclusionType;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureExclusion;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHelper;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;
import com.dynatrace.diagnostics.server.infrastructure.config.ReadOnlyConfigCenterInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.availability.Host;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Instances keep per-agent state between calls, so the same instance must receive both the create
 * call and the matching close call for a tracked incident to be ended.
 */
public class AgentIncidentFactoryImpl extends IncidentFactoryImpl implements AgentIncidentFactory
{
	
	private final Logger logger = Logger.getLogger(AgentIncidentFactoryImpl.class.getName());
	
	// open capturing-disabled incidents, keyed by agent id
	private final Map<Integer, IncidentRecord> agentCapturingDisabledIncidents = new HashMap<>();
	/**
	 * Remembers the open lost or shutdown incident per agent. Its contains check makes both the
	 * lost and the shutdown creators skip an agent already recorded by either of them, and
	 * removeAgent hands the record back for closing.
	 */
	private final AgentMissingHandler agentMissingHandler = new AgentMissingHandler();
	/**
	 * Open stuck-JVM incidents keyed by agent id. Every access holds this map's monitor, including
	 * removeIncidentsBySystemId, which locks whatever map it is given.
	 */
	private final Map<Integer, IncidentRecord> jvmStuckIncidents = new HashMap<>();
	
	/**
	 * Passes every collaborator straight to IncidentFactoryImpl; none of this class's own fields
	 * depend on them.
	 */
	public AgentIncidentFactoryImpl(
			final IncidentCenterInterface incidentCenter, 
			final UserPluginManager userPluginManager, 
			final ServerInterface serverInterface, 
			final ReadOnlyConfigCenterInterface configCenter, 
			final IncidentMailSenderInterface incidentMailSender, 
			final AvailabilityCenterInterface availabilityCenter,
			final ConfigCenterInterface infrastructureCenter)
	{
		super(incidentCenter, userPluginManager, serverInterface, configCenter, incidentMailSender, availabilityCenter, infrastructureCenter);
	}

	/**
	 * Builds the message of an out-of-memory incident.
	 * @param systemDescription can be <code>null</code>
	 */
	public static String createSUDOutOfMemoryIncidentMessage(final AgentInfo agent, String systemDescription) {
		// A null description is replaced with "<unknown>" before merging, and a null instance name
		// gets the same treatment below.
		if (systemDescription == null) {
			systemDescription = "<unknown>";
		}
		String instanceName = agent.getInstanceName();
		if (instanceName == null) {
			instanceName = "<unknown>";
		}
		return TextUtils.merge(
			Messages.ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_WITH_VM_DESCRIPTION,
			instanceName,
			systemDescription);
	}

	/**
	 * Builds the description of an out-of-memory incident from the snapshot state and occurrence counts.
	 */
	public static String createSUDOutOfmemoryIncidentDescription(
		final boolean wasTriggered,
		final boolean wasTriggeredByPreviousIncident,
		final boolean wasFailed,
		final int byNow,
		final int latestTimeAgo) {
		// Starts empty, so when no snapshot flag is set the result holds only the count sentences,
		// or stays empty when byNow is zero or less.
		String description = "";
		// A snapshot triggered by this incident takes precedence over one triggered by a previous
		// incident; wasFailed only matters when wasTriggered is true.
		if (wasTriggered) {
			if (!wasFailed) {
				description = Messages.ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_SNAPSHOT_TRIGGERED_DESCRIPTION;
			} else {
				description = Messages.ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_SNAPSHOT_FAILED_DESCRIPTION;
			}
		} else if (wasTriggeredByPreviousIncident) {
			description = Messages.ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_SNAPSHOT_BY_PREVIOUS_INCIDENT_DESCRIPTION;
		}
		// Example: wasTriggered true, wasFailed false, byNow 3 and latestTimeAgo 0 give the
		// snapshot-triggered sentence followed by the count sentence for 3. The latest-time
		// sentence is added only when latestTimeAgo is positive, and never when byNow is zero.
		if (byNow > 0) {
			description = TextUtils.concatSentences(description, TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_COUNT_BY_NOW_DESCRIPTION, byNow));
			if (latestTimeAgo > 0) {
				description =
					TextUtils.concatSentences(
						description, TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_LATEST_OUT_OF_MEMORY_SECONDS_AGO_DESCRIPTION, DurationFormat.formatDuration(latestTimeAgo)));
			}
		}
		return description;
	}
	
	/**
	 * Starts a host-available incident in the live session of the agent's system profile, passing
	 * the agents set to the descriptor unchanged.
	 */
	@Override 
	public IncidentRecord createHostAvailableIncident(final AgentInfo agent, final Set<AgentReference> agents) {
		final HostAvailableIncidentDescriptor incidentDescriptor = new HostAvailableIncidentDescriptor(agent, agents);
		final LiveSessionReference srcRef = new LiveSessionReference(agent.getSystemProfileName());
		return fireIncidentStartNow(incidentDescriptor, srcRef);
	}

	@Override
	public IncidentRecord createHostAvailableThresholdIncident(final HostAvailibilityThresholdInfo hostgroupInfo) {
		final InfrastructureHostGroup hostgroup = hostgroupInfo.getHostgroup();
		// Number of currently available hosts in the group, compared below against the group's
		// configured limits.
		final int hosts = hostgroupInfo.getAvailableHosts().size();

		final String message;
		// Only the lower bound is tested, so any count not below the minimum, including one equal
		// to it, takes the above-threshold message with the maximum. Example: with min 2, a count
		// of 1 gives the below message with 1 and 2, and a count of 5 gives the above message with
		// 5 and the max.
		if (hosts < hostgroup.getMinHosts()) {
			message = TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_AVAILABLE_HOSTS_BELOW_THRESHOLD, hosts, hostgroup.getMinHosts(), hostgroup.getName());
		} else {
			message = TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_AVAILABLE_HOSTS_ABOVE_THRESHOLD, hosts, hostgroup.getMaxHosts(), hostgroup.getName());
		}

		final HostAvailableThresholdIncidentDescriptor incidentDescriptor =
			new HostAvailableThresholdIncidentDescriptor(message, hostgroupInfo);
		// Not tied to any agent's system profile; the source reference is a fixed name.
		final LiveSessionReference srcRef = new LiveSessionReference(".*Infrastructure");
		return fireIncidentStartNow(incidentDescriptor, srcRef);
	}

	@Override
	public void closeAgentLostOrShutdownIncident(final AgentInfo agent) {
		// A null result means no lost or shutdown incident is held for the agent, and nothing is
		// ended.
		IncidentRecord agentMissingIncidentRecord = agentMissingHandler.removeAgent(agent);
		if (agentMissingIncidentRecord != null) {
			//end the existing incident now
			fireIncidentEndNow(agentMissingIncidentRecord);
		}
	}
	
	@Override
	public void createAgentLostIncident(final AgentInfo agent) {
		// An incident already held for the agent, whether lost or shutdown, blocks a new one until
		// closeAgentLostOrShutdownIncident releases it. So a shutdown that follows a loss is not
		// reported separately.
		if (agentMissingHandler.contains(agent)) {
			return; //we don't need to consider it a second time
		}
		
		// The rule is looked up by name in the agent's system profile. A profile without it gets
		// no incident and nothing is recorded, so a later call looks it up again.
		final RuleConfigReference agentLostRule = getSystemProfileRule(agent.getSystemProfileName(), "Application Process Unavailable (unexpected)");
		if (agentLostRule == null) {
			return;
		}
		final IncidentRecord incidentRecord =
			fireIncidentStartNow(new AgentLostIncidentDescriptor(agent, agentLostRule),
				createSessionReference(agent.getSystemProfileName()));
		// Recorded so the matching close call can end this incident and repeated reports for the
		// agent are skipped.
		agentMissingHandler.addAgent(agent, incidentRecord);
	}
	
	@Override
	public void createAgentShutdownIncident(@Nonnull final AgentInfo agent) {
		// Shares the check and the handler with createAgentLostIncident, so whichever of the two
		// arrives first is the only one started for the agent.
		if (agentMissingHandler.contains(agent)) {
			return; //we don't need to consider it a second time
		}

		// Same flow as the lost case, using the shut-down rule and descriptor.
		final RuleConfigReference agentShutdownRule =
			getSystemProfileRule(agent.getSystemProfileName(), "Application Process Shut Down");
		if (agentShutdownRule == null) {
			return;
		}
		final IncidentRecord incidentRecord =
			fireIncidentStartNow(new AgentShutdownIncidentDescriptor(agent, agentShutdownRule),
				createSessionReference(agent.getSystemProfileName()));
		agentMissingHandler.addAgent(agent, incidentRecord);
	}
	
	@Override
	public IncidentRecord createHostCPUUnhealthyIncident(final AgentInfo agent, final Set<AgentReference> agents, final Status status) {
		// Uses the rule built by ServerIncidentRuleFactory rather than looking one up in the
		// system profile.
		final RuleConfigReference rule = ServerIncidentRuleFactory.createHostCPUUnhealthyRule();
		// Null unless the status carries exactly one reason object and it is of type HostHealth;
		// otherwise no incident is created.
		final HostHealthReason reason = getHostHealthReason(rule, status);
		if (reason == null) {
			return null;
		}
		
		// HashMultimap keeps one copy of each key-value pair, so two violations reporting the same
		// threshold string add a single CPU property value.
		Multimap<IncidentPropertyKey, String> properties = HashMultimap.create();
		// The host-health reason is read again from the map, using the HostHealth type name as
		// key. If that key is absent, the property set stays empty and the message helper gets an
		// empty collection.
		HostHealthReason healthReason = (HostHealthReason) status.getReasonObjects().get(ReasonType.HostHealth.name());
		if (healthReason != null) {
			for (Violation reasonItem : healthReason.getViolations()) {
				String element = reasonItem.getThreshold();
				properties.put(IncidentPropertyKey.CpuViolation, element);
			}
		}

		// Turns the reason's thresholds into the configuration map the message helpers take.
		Map<HealthConfigurationPart, String> thresholdConfiguration = IncidentMessageHelper.buildHealthConfiguration(reason.getThresholds());
		
		final Collection<String> violatingCpus = properties.get(IncidentPropertyKey.CpuViolation);
		// The message combines the violating CPU entries, the threshold configuration and the
		// agent's host; the same properties are then attached to the record.
		final String message = IncidentMessageHelper.buildCpuUnhealthyMessage(violatingCpus, thresholdConfiguration, agent.getHost());
		final IncidentRecordDescriptor record = new HostIncidentRecordDescriptor(message, rule, agents);
		record.setIncidentProperties(properties);
		return fireIncidentStartNow(record, new LiveSessionReference(agent.getSystemProfileName()));
	}

	@Override
	public IncidentRecord createHostMemoryUnhealthyIncident(final AgentInfo agent, final Set<AgentReference> agents, final Status status) {
		// Same flow as the CPU incident, using the memory rule and the MemoryViolation property
		// key.
		final RuleConfigReference rule = ServerIncidentRuleFactory.createHostMemoryUnhealthyRule();
		final HostHealthReason reason = getHostHealthReason(rule, status);
		if (reason == null) {
			return null;
		}
		
		Multimap<IncidentPropertyKey, String> properties = HashMultimap.create();
		HostHealthReason healthReason = (HostHealthReason) status.getReasonObjects().get(ReasonType.HostHealth.name());
		if (healthReason != null) {
			// Like CPU, memory violations are keyed by their threshold string, whereas the network
			// and disk variants use the violating entity.
			for (Violation reasonItem : healthReason.getViolations()) {
				String element = reasonItem.getThreshold();
				properties.put(IncidentPropertyKey.MemoryViolation, element);
			}
		}

		Map<HealthConfigurationPart, String> thresholdConfiguration = IncidentMessageHelper.buildHealthConfiguration(reason.getThresholds());
		
		final Collection<String> violatingMemroryTypes = properties.get(IncidentPropertyKey.MemoryViolation);
		final String message = IncidentMessageHelper.buildMemoryUnhealthyMessage(violatingMemroryTypes, thresholdConfiguration, agent.getHost());
		final IncidentRecordDescriptor record = new HostIncidentRecordDescriptor(message, rule, agents);
		record.setIncidentProperties(properties);
		return fireIncidentStartNow(record, new LiveSessionReference(agent.getSystemProfileName()));
	}

	@Override
	public IncidentRecord createHostNetworkUnhealthyIncident(final AgentInfo agent, final Set<AgentReference> agents, final Status status) {
		final RuleConfigReference rule = ServerIncidentRuleFactory.createHostNetworkUnhealthyRule();
		final HostHealthReason reason = getHostHealthReason(rule, status);
		if (reason == null) {
			return null;
		}
		// Checked before any properties are built. The first violation whose entity matches an
		// Ignore exclusion suppresses the whole incident, even if other entities in the same
		// status are not excluded.
		Collection<Violation> violations = reason.getViolations();
		for (Violation violation : violations) {
			boolean ignoreIncident = ignoreIncident(violation.getEntity(), agent, ExclusionType.Nic);
			if (ignoreIncident) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "Ignored network unhealthy incident from host " + agent.getHost() + " with reason \"" + status.getReason() + "\".");
				}
				return null;
			}
		}

		Multimap<IncidentPropertyKey, String> properties = HashMultimap.create();
		HostHealthReason healthReason = (HostHealthReason) status.getReasonObjects().get(ReasonType.HostHealth.name());
		if (healthReason != null) {
			for (Violation reasonItem : healthReason.getViolations()) {
				// Each violating network entity becomes one property value; equal entities
				// collapse into one in the HashMultimap.
				String element = reasonItem.getEntity();
				properties.put(IncidentPropertyKey.NetworkViolation, element);
			}
		}
		
		Map<HealthConfigurationPart, String> thresholdConfiguration = IncidentMessageHelper.buildHealthConfiguration(reason.getThresholds());
		
		final Collection<String> violatingNetworkDevices = properties.get(IncidentPropertyKey.NetworkViolation);
		final String message = IncidentMessageHelper.buildNetworkUnhealthyMessage(violatingNetworkDevices, thresholdConfiguration, agent.getHost());
		final IncidentRecordDescriptor record = new HostIncidentRecordDescriptor(message, rule, agents);
		record.setIncidentProperties(properties);
		return fireIncidentStartNow(record, new LiveSessionReference(agent.getSystemProfileName()));
	}
	
	@Override
	public IncidentRecord createHostDiskUnhealthyIncident(final AgentInfo agent, final Set<AgentReference> agents, final Status status) {
		// Mirrors the network incident, using disk exclusions and the DiskViolation property key.
		final RuleConfigReference rule = ServerIncidentRuleFactory.createHostDiskUnhealthyRule();
		final HostHealthReason reason = getHostHealthReason(rule, status);
		if (reason == null) {
			return null;
		}
		Collection<Violation> violations = reason.getViolations();
		for (Violation violation : violations) {
			// As for network, one excluded disk among the violations is enough to return null.
			boolean ignoreIncident = ignoreIncident(violation.getEntity(), agent, ExclusionType.Disk);
			if (ignoreIncident) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "Ignored disk unhealthy incident from host " + agent.getHost() + " with reason \"" + status.getReason() + "\".");
				}
				return null;
			}
		}

		Multimap<IncidentPropertyKey, String> properties = HashMultimap.create();
		HostHealthReason healthReason = (HostHealthReason) status.getReasonObjects().get(ReasonType.HostHealth.name());
		if (healthReason != null) {
			for (Violation reasonItem : healthReason.getViolations()) {
				String element = reasonItem.getEntity();
				properties.put(IncidentPropertyKey.DiskViolation, element);
			}
		} 

		Map<HealthConfigurationPart, String> thresholdConfiguration = IncidentMessageHelper.buildHealthConfiguration(reason.getThresholds());
		
		final Collection<String> violatingDiskDevices = properties.get(IncidentPropertyKey.DiskViolation);
		final String message = IncidentMessageHelper.buildDiskUnhealthyMessage(violatingDiskDevices, thresholdConfiguration, agent.getHost());
		final IncidentRecordDescriptor record = new HostIncidentRecordDescriptor(message, rule, agents);
		record.setIncidentProperties(properties);
		return fireIncidentStartNow(record, new LiveSessionReference(agent.getSystemProfileName()));
	}
	
	@Override
	public IncidentRecord createProcessThresholdViolatedIncident(final AgentInfo agent, final Set<AgentReference> agents, final Status status) {
		// Unlike the host-health variants, this keeps every reason of the status, and only when
		// collectReasons accepts the status class.
		final RuleConfigReference rule = ServerIncidentRuleFactory.createProcessThresholdViolationRule();
		List<Reason> reasons = collectReasons(rule, status);
		if (reasons == null) {
			return null;
		}
		
		StringBuilder description = new StringBuilder();
		Collection<String> affectedProcesses = new ArrayList<String>();
		// Every reason is cast to ProcessHealthReason, so a status whose reason map holds another
		// reason type throws ClassCastException here.
		for (Reason reason : reasons) {
			ProcessHealthReason processReason = (ProcessHealthReason) reason;
			// Bounds are inclusive: with min 1 and max 3, values 1, 2 and 3 are skipped while 0
			// and 4 are reported. If every value is inside its range, the incident is still
			// created, with an empty process list and an empty description.
			if (processReason.getMin() <= processReason.getValue() && processReason.getMax() >= processReason.getValue()) {
				continue;
			}
			affectedProcesses.add(processReason.getProcessPattern());
			String singleReasonDescription = IncidentFactoryHelper.buildProcessThresholdIncidentDescription(processReason);
			description.append(singleReasonDescription);
		}
		
		// Joins the process patterns of the out-of-range reasons for the message, while their
		// per-reason descriptions were appended one after another into the record description.
		final String affectedProcessesString = TextUtils.enumerate(affectedProcesses);
		final String message = TextUtils.merge(Messages.ServerIncidentFactory_HOST_PROCESS_THRESHOLD_UNHEALTHY, status.getKey(), affectedProcessesString);
		final IncidentRecordDescriptor record = new HostIncidentRecordDescriptor(message, rule, agents);
		record.setDescription(description.toString());
		return fireIncidentStartNow(record, new LiveSessionReference(agent.getSystemProfileName()));
	}
	
	/**
	 * Returns the status's reason objects as a list. Returns null when the rule is null, the
	 * status has no reason map, the map is empty, or the status class is anything other than 9.
	 */
	private List<Reason> collectReasons(final RuleConfigReference rule, final Status status) {
		if (rule == null) {
			return null;
		}
		final Map<String, Reason> reasons = status.getReasonObjects();
		if (reasons == null) {
			return null;
		}
		List<Reason> collectedReasons = new ArrayList<Reason>(reasons.values());
		if (collectedReasons.isEmpty() || status.getStatusClass() != 9) {
			return null;
		}
		return collectedReasons;
	}
	
	/**
	 * Returns the single host-health reason of the status. Returns null for a null rule, a missing
	 * reason map, more or fewer than one reason, or a reason of another type. Example: a status
	 * holding one HostHealth reason and one process reason yields null.
	 */
	private HostHealthReason getHostHealthReason(final RuleConfigReference rule, final Status status) {
		if (rule == null) {
			return null;
		}
		final Map<String, Reason> reasonObjects = status.getReasonObjects();
		if (reasonObjects == null) {
			return null;
		}
		List<Reason> reasons = new ArrayList<Reason>(reasonObjects.values());
		if (reasons.size() == 1 && reasons.get(0).getReasonType().equals(ReasonType.HostHealth)) {
			return (HostHealthReason) reasons.get(0);
		}
		return null;
	}

	@Override
	public IncidentRecord createJvmStuckIncident(final JvmStuckEventRecord jvmStuckEventRecord) {
		// The lock makes the containment check and the put one step, so two concurrent events for
		// the same agent cannot both start an incident.
		synchronized (jvmStuckIncidents) {
			if (!jvmStuckIncidents.containsKey(jvmStuckEventRecord.getAgentId())) {
				final ApplicationConfig systemProfile = (ApplicationConfig) jvmStuckEventRecord.getAgentRecord().getSystemProfile();
				// Without a system profile nothing is started or stored and null is returned; an
				// incident already open for the agent also yields null.
				if (systemProfile != null) {
					// A profile rule under this name wins. Otherwise the default stuck-JVM rule
					// from ServerIncidentRuleFactory is used, so a missing profile rule never
					// prevents the incident.
					RuleConfigReference rule = systemProfile.getIncidentRuleConfigs().get("Potentially stuck Java VM detected");
					if (rule == null) { //fallback to default configuration
						rule = ServerIncidentRuleFactory.createJVMStuckRule();
					}
					final JvmStuckIncidentDescriptor incidentRecordDescriptor = new JvmStuckIncidentDescriptor(jvmStuckEventRecord, rule);
					// The incident is dated from the agent's last activity timestamp, is given -1
					// as its end argument, and is reported in the profile's live session.
					final IncidentRecord incidentRecord = fireIncidentWithDuration(incidentRecordDescriptor,
						jvmStuckEventRecord.getLastActivityRtaTimestamp(), -1L,
						systemProfile.getSessionReference(SessionType.live));
					// Stored by agent id so closeJVMStuckIncident can end it, and so further stuck
					// events for the agent are ignored until then.
					jvmStuckIncidents.put(jvmStuckEventRecord.getAgentId(), incidentRecord);
					return incidentRecord;
				}
			}
			return null;
		}
	}
	
	@Override
	public IncidentRecord closeJVMStuckIncident(final int agentId, final long timestamp) {
		synchronized (jvmStuckIncidents) {
			// Removal happens under the same lock as creation, so each open incident is ended at
			// most once, and a later stuck event for the agent can open a new one.
			final IncidentRecord incidentRecord = jvmStuckIncidents.remove(agentId);
			if (incidentRecord != null) {
				// Ends the incident at the caller's timestamp rather than at the current time.
				return fireIncidentEnd(incidentRecord, timestamp);
			} else {
				return null;
			}
		}
	}
	
	@Override
	public IncidentRecord createProcessUnhealthyIncident(final AgentInfo agent) {
		// Only profiles that define this rule get a process-unhealthy incident. Nothing is
		// tracked, so each call can start a new one.
		final RuleConfigReference systemProfileRule =
			getSystemProfileRule(agent.getSystemProfileName(), "Application Process Unhealthy");
		if (systemProfileRule == null) {
			return null;
		}

		final ProcessUnhealthyIncidentDescriptor incidentDescriptor =
			new ProcessUnhealthyIncidentDescriptor(systemProfileRule, agent);
		final LiveSessionReference srcRef = new LiveSessionReference(agent.getSystemProfileName());
		return fireIncidentStartNow(incidentDescriptor, srcRef);
	}
	
	@Override
	public IncidentRecord createSUDOutOfMemoryIncident(final AgentInfo agent, final long runningTime, final String vmInfo, final long sinceDate, final boolean snapshotStarted, final boolean snapshotForRecentIncidentStarted, final SessionReference sessionRef, final int runningCountInSession, final int latestInSeconds) {
		final String systemProfile = agent.getSystemProfileName();
		final String systemProfileConfigRef = systemProfile;
			
		final RuleConfigReference configReference =
			getSystemProfileRule(systemProfileConfigRef, "Application Process Out-of-Memory");

		// A missing rule is logged as a warning and yields null, with no fallback to a default
		// rule as in the stuck-JVM case.
		if (configReference == null) {
			logger.warning("Can not create incident, could not find incident-rule Application Process Out-of-Memory for profile "
					+ systemProfileConfigRef);
			return null;
		}

		final IncidentRecordDescriptor descriptor = new IncidentRecordDescriptor();
		// wasFailed is passed as false here, so this method never chooses the failed-snapshot
		// sentence.
		descriptor.setDescription(createSUDOutOfmemoryIncidentDescription(
			snapshotStarted,
			snapshotForRecentIncidentStarted,
			false,
			runningCountInSession,
			latestInSeconds));
		descriptor.setMessage(createSUDOutOfMemoryIncidentMessage(agent, vmInfo));
		descriptor.setIncidentType(IncidentType.Server);
		// The recorded session passed in is kept on the descriptor, separate from the live session
		// reference used when firing.
		descriptor.setRecordedSessionReference(sessionRef);
		descriptor.setRuleConfigReference(configReference);
		// Severity is copied from the rule found above.
		descriptor.setSeverity(descriptor.getRuleConfigReference().getSeverity());
		// The reporting agent is the only affected agent, referenced by its name and host.
		descriptor.setAgents(Sets.newHashSet(new AgentReference(agent.getName(), agent.getHost())));
		
		final SessionReference liveSessionReference = createSessionReference(systemProfileConfigRef);

		// start and end are both set to the given date
		return fireIncidentWithDuration(
			descriptor,
			sinceDate,
			sinceDate,
			liveSessionReference);
	}
	
	@Override
	public void systemProfileRenamed(String oldSystemProfile, String newSystemProfile) {
		// Stuck-JVM records of the old profile are dropped rather than moved to the new name.
		// Afterwards, closeJVMStuckIncident for those agents returns null, and a new stuck event
		// can open a fresh incident.
		removeIncidentsBySystemId(jvmStuckIncidents, oldSystemProfile);
		agentMissingHandler.systemProfileRenamed(oldSystemProfile, newSystemProfile);
	}
	
	/**
	 * Removes every entry whose record's system id equals the given profile name. It holds the
	 * map's monitor, so it cannot run alongside create and close calls that lock the same map.
	 */
	private <T> void removeIncidentsBySystemId(Map<T, IncidentRecord> incidentContainer, String oldSystemProfile) {
		synchronized (incidentContainer) {
			// The iterator's own remove is used because removing through the map while iterating
			// its entry set would throw ConcurrentModificationException.
			Iterator<Map.Entry<T, IncidentRecord>> iterator = incidentContainer.entrySet().iterator();
			while (iterator.hasNext()) {
				if (oldSystemProfile.equals(iterator.next().getValue().getSystemId())) {
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Returns true when an exclusion with Ignore handling matches the alerted disk or network
	 * entity on the agent's host. A host unknown to the infrastructure configuration, or an
	 * exclusion type other than Disk or Nic, always gives false.
	 */
	public boolean ignoreIncident(final String alertedEntity, final AgentInfo agent, ExclusionType exclusionType) {
		final ReadOnlyConfigCenterInterface configCenter = getReadOnlyConfigCenter();
		final String hostOperatingSystem = getHostOperatingSystem(agent);
		final InfrastructureHost infrastructureHost = getInfrastructureConfigCenter().getHostByAddress(agent.getHost());
		// Built at most once per call, and only when an exclusion is tied to a specific system
		// profile, because building it walks the hosts of every system profile.
		Map<String, Set<String>> systemProfileToHosts = null;
		if (infrastructureHost != null) {
			Collection<InfrastructureExclusion> exclusions = configCenter.getExclusions().values();
			for (final InfrastructureExclusion exclusion : exclusions) {
				if (!exclusion.getHandling().equals(ExclusionHandling.Ignore)) {
					continue;
				}
				// An exclusion tied to a profile applies only when the host's address is among
				// that profile's hosts, while "(any)" applies to every host.
				boolean exclusionIsDefinedForHost = !exclusion.getSystemProfile().equals("(any)");
				if (exclusionIsDefinedForHost) {
					String systemProfileInExclusion = exclusion.getSystemProfile();
					if (systemProfileToHosts == null) { //lazily initialize map
						systemProfileToHosts = getHostsBySystemProfile();
					}
					final Set<String> hostsOfSystemProfile = systemProfileToHosts.get(systemProfileInExclusion);
					// A profile with no known hosts, or one that does not cover this host, skips
					// the exclusion instead of matching it.
					if (CollectionUtils.isEmpty(hostsOfSystemProfile) || !hostsOfSystemProfile.contains(infrastructureHost.getAddress())) {
						continue;
					}
				}
				// The type test short-circuits, so the disk matcher never runs for network checks
				// and vice versa; the first matching exclusion ends the search with true.
				final boolean ignoreDiskIncident = exclusionType.equals(ExclusionType.Disk) && InfrastructureHelper.ignoreDiskIncident(alertedEntity, hostOperatingSystem, "(any)", infrastructureHost, exclusion);
				if (ignoreDiskIncident) {
					return true;
				}
				final boolean ignoreNicIncident = exclusionType.equals(ExclusionType.Nic) && InfrastructureHelper.ignoreNicIncident(alertedEntity, hostOperatingSystem, infrastructureHost, exclusion);
				if (ignoreNicIncident) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Maps each system profile name to the hosts the availability center reports for it, copied
	 * into a HashSet for the contains checks in ignoreIncident.
	 */
	private Map<String, Set<String>> getHostsBySystemProfile() {
		final Map<String, Set<String>> systemProfileToHosts = new HashMap<>();
		for (final ApplicationConfig systemProfile : getServerInterface().getSystemProfiles()) {
			final Set<String> hosts = new HashSet<String>(getAvailabilityCenter().getHostsForSystemProfile(systemProfile.getName()));
			systemProfileToHosts.put(systemProfile.getName(), hosts);
		}
		return systemProfileToHosts;
	}
	
	private String getHostOperatingSystem(final AgentInfo agent) {
		// Defaults to "(any)" when the host is unknown to the availability center or has no
		// build.os.name property, so the exclusion matchers always get a non-null value.
		String hostOperatingSystem = "(any)";
		final Host host = getAvailabilityCenter().getHost(agent.getHost());
		if (host != null) {
			hostOperatingSystem = host.getProperty("build.os.name") != null ? host.getProperty("build.os.name") : "(any)";
		}
		return hostOperatingSystem;
	}

	@Override
	public void createAgentCapturingDisabledIncident(AgentInfo agent, String systemProfileName) {
		final Integer agentId = agent.getAgentId();
		// The check and the store happen under the map's lock, so this factory holds at most one
		// open capturing-disabled incident per agent id.
		synchronized (agentCapturingDisabledIncidents) {
			if (!agentCapturingDisabledIncidents.containsKey(agentId)) {
				final IncidentRecord incidentRecord = fireIncidentStartNow(new AgentCapturingDisabledIncidentDescriptor(agent, systemProfileName));
				// A null record is not stored, so a later call for the same agent tries again.
				if (incidentRecord != null) {
					agentCapturingDisabledIncidents.put(agent.getAgentId(), incidentRecord);
				}
			}
		}
	}

	@Override
	public void closeAgentCapturingDisabledIncident(AgentInfo agent) {
		synchronized (agentCapturingDisabledIncidents) {
			// The record is removed before it is ended, so a second close for the agent finds
			// nothing and does nothing.
			final IncidentRecord incidentRecord = agentCapturingDisabledIncidents.remove(agent.getAgentId());
			if (incidentRecord != null) {
				fireIncidentEndNow(incidentRecord);
			}
		}
	}
}

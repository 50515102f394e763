package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordDescriptor;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordHolder;
import com.dynatrace.diagnostics.core.incidents.UniqueRuleConfigReference;
import com.dynatrace.diagnostics.infrastructure.InfrastructureSystemProfileProvider;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Decides which system profiles an incident belongs to. Host incidents are shared with every
 * profile that contains the agent's host.
 */
public class HostIncidentUtils {

	/**
	 * Overlaps with TickerEventType.fromIncidentRuleId. The last ID here has no ticker type there.
	 */
	private static final Set<String> hostIncidentRuleIds = new HashSet<String>(Arrays.asList(
		"Host Availability",
		"Host CPU Unhealthy",
		"Host Disk Unhealthy",
		"Host Memory Unhealthy",
		"Host Network Unhealthy",
		"Process Threshold Violation",
		"Host Availability Threshold Violation"));
	
	private HostIncidentUtils() { }


	/**
	 * If the incident is one of the infrastructure incidents, it should be added for all system profiles which contain the agentHost
	 */
	public static boolean shouldIncidentAdded(IncidentRecord incidentRecord, String systemProfile,
			InfrastructureSystemProfileProvider infrastructureSystemProfileProvider) {
		// The profile ID is compared with plain equals, so it must literally be ".*Infrastructure"
		// and is not used as a pattern. Only the first agent's host is checked against the
		// profile's hosts.
		if (isHostIncident(incidentRecord.getRuleConfigReference())) {
			// host incidents are always added to the infrastructure profile
			if (systemProfile.equals(".*Infrastructure")
				&& isHostIncident(incidentRecord.getRuleConfigReference())) {
				return true;
			}
			// otherwise add it only if the agent's host belongs to the system profile
			else if (incidentRecord.getAgents().isEmpty()) {
				return false;
			} else if (infrastructureSystemProfileProvider.getHostsForSystemProfile(systemProfile)
					.contains(incidentRecord.getAgents().iterator().next().getHost())) {
				return true;
			} else {
				return false;
			}
		} else {
			// Non-host incidents match only the profile they were raised in.
			return incidentRecord.getSystemId().equals(systemProfile);
		}
	}

	/**
	 * Decides whether an incident is related to a host.
	 * @param rulereference The incident rule.
	 * @return true if incidents of the specified rule are related to a host.
	 */
	public static boolean isHostIncident(RuleConfigReference rulereference) {
		return hostIncidentRuleIds.contains(rulereference.getKeyId());
	}

	/**
	 * Decides whether an incident is related to a host.
	 * @param ruleId The incident rule ID.
	 * @return true if incidents of the specified rule ID are related to a host.
	 */
	public static boolean isHostIncident(String ruleId) {
		return hostIncidentRuleIds.contains(ruleId);
	}

	/**
	 * Host incidents are created in the Infrastructure, but they need to be shown in the system profiles as well.
	 * Creates a copy of the incident keyed to the session of the given system profile.
	 */
	private static IncidentRecord copyForSystem(String systemProfile, IncidentRecord input) {
		IncidentKey incidentKey;
		// The self-monitoring profile is keyed to the server session, while every other profile
		// gets a live session named after it. The copy keeps the original UUID.
		if (Objects.equals(systemProfile, "dynaTrace Self-Monitoring")) {
			incidentKey = new IncidentKey(new ServerSessionReference(), input.getUuid());
		}
		else {
			incidentKey = new IncidentKey(new LiveSessionReference(systemProfile), input.getUuid());
		}
		// Times, assignee, status message, state and properties are set from the input after the
		// copy is built from the descriptor.
		IncidentRecordDescriptor incidentRecordDescriptor = new IncidentRecordDescriptor();
		input.copyTo(incidentRecordDescriptor);
		IncidentRecord incidentRecord = new IncidentRecord(incidentKey, incidentRecordDescriptor);
		incidentRecord.setStartTime(input.getStartTime());
		incidentRecord.setEndTime(input.getEndTime());
		incidentRecord.setAssignee(input.getAssignee());
		incidentRecord.setStatusMessage(input.getStatusMessage());
		incidentRecord.setIncidentState(input.getIncidentState());
		incidentRecord.setIncidentProperties(input.getIncidentProperties());
		return incidentRecord;
	}


	/**
	 * Filters incidents for the given system profile and returns copies of the matching ones
	 * keyed to that system profile.
	 */
	public static Collection<IncidentRecord> getFilteredIncidents(String systemProfile,
			@Nullable Collection<IncidentRecord> incidentRecords,
			InfrastructureSystemProfileProvider infrastructureSystemProfileProvider) {
		Collection<IncidentRecord> result = new HashSet<IncidentRecord>();
		// A null collection yields an empty set rather than an error.
		if (incidentRecords == null) {
			return result;
		}
		for (IncidentRecord incidentRecord : incidentRecords) {
			if (shouldIncidentAdded(incidentRecord, systemProfile, infrastructureSystemProfileProvider)) {
				IncidentRecord processedIncidentRecord = HostIncidentUtils.copyForSystem(systemProfile, incidentRecord);
				result.add(processedIncidentRecord);
			}
		}
		return result;
	}


	/**
	 * Filters {@link IncidentRecord}s for every System Profile.
	 * @param systemProfiles
	 *            List of System Profile ID
	 */
	public static Collection<IncidentRecord> getFilteredIncidents(List<String> systemProfiles,
			Collection<IncidentRecord> incidentRecords,
			InfrastructureSystemProfileProvider infrastructureSystemProfileProvider) {

		Collection<IncidentRecord> result = new HashSet<IncidentRecord>();
		// Each profile contributes its own copies, keyed to that profile's session.
		for (String systemProfile : systemProfiles) {
			result.addAll(getFilteredIncidents(systemProfile, incidentRecords, infrastructureSystemProfileProvider));
		}

		return result;
	}


	/**
	 * A host incident is added once per group key that passes the profile filter and lists its
	 * rule. Any other incident is keyed by its own system ID.
	 */
	public static void addIncidentToMap(Map<UniqueRuleConfigReference, IncidentRecordHolder> incidentsByHmSystem,
			Map<String, List<RuleConfigReference>> groupsCache,
			IncidentRecord incidentResponse,
			InfrastructureSystemProfileProvider infrastructureSystemProfileProvider) {
		// If the incident is one of the infrastructure incidents, it should be added for all system profiles which contain the agentHost
		if (isHostIncident(incidentResponse.getRuleConfigReference())) {
			// copy it to every system profile for which we find a group containing the rule
			for (Map.Entry<String, List<RuleConfigReference>> group : groupsCache.entrySet()) {
				if (HostIncidentUtils.shouldIncidentAdded(incidentResponse, group.getKey(), infrastructureSystemProfileProvider)
						&& group.getValue().contains(incidentResponse.getRuleConfigReference())) {
					putIncidentHolder(new UniqueRuleConfigReference(incidentResponse.getRuleConfigReference(), group.getKey()),
							incidentsByHmSystem, incidentResponse);
				}
			}
		} else {
			// assign to one reference
			UniqueRuleConfigReference key = new UniqueRuleConfigReference(incidentResponse.getRuleConfigReference(),
					incidentResponse.getSystemId());
			putIncidentHolder(key, incidentsByHmSystem, incidentResponse);
		}
	}

	private static void putIncidentHolder(UniqueRuleConfigReference uniqueRuleConfigReference,
			Map<UniqueRuleConfigReference, IncidentRecordHolder> incidentsByHmSystem,
			IncidentRecord incidentResponse) {
		// The holder is created on first use. Every entry added is a copy keyed to the reference's
		// system ID.
		IncidentRecordHolder holder = incidentsByHmSystem.get(uniqueRuleConfigReference);
		if (holder == null) {
			holder = new IncidentRecordHolder(new ArrayList<IncidentRecord>(), false, true, false);
			incidentsByHmSystem.put(uniqueRuleConfigReference, holder);
		}
		holder.getData().add(copyForSystem(uniqueRuleConfigReference.getSystemId(), incidentResponse));
	}

}

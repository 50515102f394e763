/*
 * Converts SUD records into infrastructure process objects. createProcess copies the pid, the
 * agent's name, host, technology, startup time and VM details from the SUD's agent info, and fills
 * in health and availability. It asks the health center for those values only while the SUD is
 * connected and uses fixed fallbacks otherwise. createProcesses applies createProcess to each
 * element and gathers the results into a set.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.core.status.Availability;
import com.dynatrace.diagnostics.core.status.Health;
import com.dynatrace.diagnostics.core.status.HealthStatusCenterInterface;
import com.dynatrace.diagnostics.global.PersistedAgentInfo;
import com.dynatrace.diagnostics.global.ProcessNameUtil;
import com.dynatrace.diagnostics.global.ProcessTechnology;
import com.dynatrace.diagnostics.global.TechnologyUtil;
import com.dynatrace.diagnostics.infrastructure.AgentProcess;
import com.dynatrace.diagnostics.infrastructure.TechnologyDetailsImpl;
import com.dynatrace.diagnostics.server.shared.availability.SUD;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.util.Collection;

public class SudToProcess {
	/**
	 * Queried only for connected SUDs; for disconnected ones the health center is never called.
	 */
	private final HealthStatusCenterInterface healthCenter;

	public SudToProcess(HealthStatusCenterInterface healthCenter) {
		this.healthCenter = healthCenter;
	}

	/**
	 * Builds one process from a single SUD. A TechnologyDetailsImpl carries the VM name, vendor,
	 * version and the two derived technology ids, and the health center supplies health and
	 * availability.
	 */
	public com.dynatrace.diagnostics.infrastructure.Process createProcess(SUD sud) {
		int pid = sud.getPid();
		PersistedAgentInfo agentInfo = sud.getAgentInfo();
		String name = ProcessNameUtil.convertAgentNameToProcessName(agentInfo);
		String agentName = agentInfo.getName();
		String host = agentInfo.getHost();
		byte agentTechnology = agentInfo.getAgentTechnology();
		// The startup date is turned into epoch milliseconds; a null startup date throws a
		// NullPointerException here.
		long startupTime = agentInfo.getStartupDate().getTime();
		ProcessTechnology.ProcessTechnologyId processTechnologyID = TechnologyUtil.getProcessTechnology(agentInfo).getID();
		// The VM technology is derived from vendor, version string and VM name together, while the
		// process technology above is derived from the whole agent info.
		ProcessTechnology.ProcessTechnologyId vmTechnologyId = TechnologyUtil.getVMTechnology(agentInfo.getVMVendor(), agentInfo.getVMVersionString(), agentInfo.getVMName()).getID();
		Health processHealth, gcHealth;
		Availability processAvailability;
		// Process health, availability and GC health are looked up by system profile name, agent
		// name and host.
		if (sud.isConnected()) {
			String profileName = sud.getSystemProfileName();
			processHealth = healthCenter.getProcessHealth(profileName, sud.getAgentName(), agentInfo.getHost());
			processAvailability = healthCenter.getProcessAvailability(profileName, sud.getAgentName(), agentInfo.getHost());
			gcHealth = healthCenter.getGcHealth(profileName, agentName, host);
		} else {
			// A disconnected SUD is reported as unavailable with unknown process and GC health
			// instead of querying stale values.
			processHealth = Health.unknown;
			processAvailability = Availability.unavailable;
			gcHealth = Health.unknown;
		}
		String vmVendor = agentInfo.getVMVendor();
		String vmName = agentInfo.getVMName();
		String vmVersionString = agentInfo.getVMVersionString();
		// The disconnected value is passed through unchanged alongside the health values, for
		// connected and disconnected SUDs alike.
		long disconnected = sud.getDisconnected();
		return new AgentProcess(pid, name, agentTechnology, host, processHealth,
				gcHealth, processAvailability, startupTime, disconnected, agentName,
				agentInfo.getInstrumentationState(), new TechnologyDetailsImpl(vmName,
						vmVendor, vmVersionString, processTechnologyID, vmTechnologyId));
	}

	public Collection<com.dynatrace.diagnostics.infrastructure.Process> createProcesses(Iterable<? extends SUD> suds) {
		// The result is a Guava immutable set, so processes that are equal to each other collapse
		// into one entry and the returned collection cannot be modified.
		return FluentIterable.from(suds).transform(new Function<SUD, com.dynatrace.diagnostics.infrastructure.Process>() {
			@Override
			public com.dynatrace.diagnostics.infrastructure.Process apply(SUD sud) {
				return createProcess(sud);
			}
		}).toSet();
	}
}

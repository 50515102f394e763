/*
 * Turns lookups from an InfrastructureComponentFilter into process objects. Each process query
 * asks the filter for matching SUDs and hands that collection to SudToProcess.createProcesses.
 * Host matching passes straight through to the filter and returns plain strings. This class keeps
 * no cache of its own, so every call reflects the filter's current answer.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.infrastructure.Process;

import java.util.Collection;

/**
 * Provides utility methods for matching prozesses and hosts
 */
public class InfrastructureMetaInfo {

	private final InfrastructureComponentFilter componentFilter;
	private final SudToProcess sudToProcess;

	public InfrastructureMetaInfo(InfrastructureComponentFilter componentFilter, SudToProcess sudToProcess) {
		this.componentFilter = componentFilter;
		this.sudToProcess = sudToProcess;
	}

	public Collection<? extends Process> getMatchingProcesses(String processName) {
		return sudToProcess.createProcesses(componentFilter.getMatchingProcessSUDs(processName));
	}

	public Collection<? extends Process> getMatchingProcesses(String processName, String hostName) {
		return sudToProcess.createProcesses(componentFilter.getMatchingProcessSUDs(processName, hostName));
	}

	public Collection<? extends Process> getAllProcesses() {
		return sudToProcess.createProcesses(componentFilter.getAllProcessSUDs());
	}

	public Collection<String> getMatchingHosts(String processName, String hostName) {
		return componentFilter.getMatchingHosts(processName, hostName);
	}

}

package com.dynatrace.diagnostics.core.datacenter.events;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProcessMetricsEventRecord extends MetricEventRecord {

	private String originalPatternString;
	private Map<Integer, ProcessInfo> processes = new HashMap<Integer, ProcessInfo>();
	private Map<String, Set<Integer>> pidsByPattern = new HashMap<String, Set<Integer>>();
	private String error;
	
	public String getOriginalPatternString() {
		return originalPatternString;
	}

	/**
	 * retrieves the PIDs for a given pattern
	 * @param pattern
	 * @return the PIDs
	 */
	public final Set<Integer> getPids(String pattern) {
		return pidsByPattern.get(pattern);
	}

	/**
	 * retrieves the Process for a given PID
	 * @param pid to retrieve Process
	 * @return Process
	 */
	public final ProcessInfo getProcess(Integer pid) {
		return processes.get(pid);
	}

	
	/** 
	 * @return list of requested patterns
	 */
	public final Set<String> getPatterns() {
		// This is a live view of the map's keys, not a copy. Removing a key through it also
		// removes that pattern's pids.
		return pidsByPattern.keySet();
	}

	/**
	 * @return list of found processes
	 */
	public final Collection<ProcessInfo> getProcesses() {
		return processes.values();
	}

	/**
	 * @return true if the error is set
	 */
	public boolean hasError() {
		// An empty error string counts as no error.
		return ((error != null) && !error.isEmpty());
	}

	/**
	 * @return error string
	 */
	public String getError() {
		return error;
	}

	// ################## Setters

	public void setOriginalPatternString(String originalPatternString) {
		this.originalPatternString = originalPatternString;
	}

	/**
	 * A process that matches no pattern is dropped. The patterns set is stored in the ProcessInfo
	 * as given. A repeated pid replaces the earlier ProcessInfo, but that pid stays listed under
	 * its earlier patterns.
	 */
	public void addProcessData(int pid, Set<String> patterns, String commandline, int state) {

		if (patterns.isEmpty()) {
			return;
		}

		ProcessInfo pi = new ProcessInfo(pid, patterns, commandline, state);

		// store the process info instance
		processes.put(pid, pi);
		
		// store the pid 
		for (String pattern:patterns) {
			Set<Integer> pids = pidsByPattern.get(pattern);
			if (null == pids) {
				pids = new HashSet<Integer>();
			}
			pids.add(pid);
			// The put is only needed for a newly created set; for an existing set it stores the
			// same set again.
			pidsByPattern.put(pattern, pids);
		}
	}

	public void setError(String error) {
		this.error = error;
	}

	// ################## Reset

	/** reset object to empty state */
	@Override
	public void reset() {
		// originalPatternString is kept; only the collected processes and the error are cleared.
		processes.clear();
		pidsByPattern.clear();
		error = null;
		super.reset();
	}

	// ############################ toString

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(this.getClass().getSimpleName() + ": {");
		sb.append(" agent: \"" + getAgentRecord().getInstanceName() + "\"");
		sb.append(", timestamp_rta: " + getTimestampForRta());
		sb.append(", agentTickCount: " + agentTickCount);
		sb.append(", patternString: \"" + originalPatternString + "\"");
		// Unlike hasError, this checks only for null, so an empty error string prints as "error:
		// ".
		sb.append(", processes: { " + (null == error ? "count: " + processes.size() : "error: " + error) + " }");
		sb.append(" }");

		return sb.toString();
	}
	
	

}

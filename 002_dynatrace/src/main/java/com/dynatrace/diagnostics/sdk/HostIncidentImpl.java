/*
 * Builds an incident raised for a host agent. It wraps a single synthetic violation whose measure,
 * metric and source are filled with fixed placeholder texts around the agent's name and host. The
 * constructor hands everything else straight to Incident30Impl, with "-" for two strings and an
 * empty set for the last argument.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.IncidentRule;
import com.dynatrace.diagnostics.pdk.Key;
import com.dynatrace.diagnostics.pdk.Threshold;
import com.dynatrace.diagnostics.pdk.Timestamp;
import com.dynatrace.diagnostics.pdk.Violation;

import java.util.Collections;

public class HostIncidentImpl extends Incident30Impl {

	public HostIncidentImpl(String agentName, String agentHost, Key key, int runtimeId, String assignee,
	                        String detailUri, IncidentRule incidentRule, Timestamp startTimestamp,
	                        Timestamp endTimestamp, Incident.Severity severity) {
		
		// The violation is built by a static helper because Java allows no instance method calls
		// inside the arguments of super().
		super(key, runtimeId, assignee, detailUri, incidentRule, 
		         Collections.singleton(createViolation(agentName, agentHost)),
		         "-", "-",
		         startTimestamp, endTimestamp, severity, 
		         Collections.emptySet());
	}
	
	/**
	 * The agent name serves as both the metric name and the measure name, and the agent host
	 * becomes the source's host.
	 */
	private static Violation createViolation(String agentName, String agentHost) {
		
		AgentSource30Impl source = new AgentSource30Impl("Host-Agent",
		                                      agentHost, 
		                                      Collections.emptyList());
		
		Metric30Impl metric = new Metric30Impl(agentName, 
				                         "virtual host metric", // description 
				                         "host metrics", // group
				                         "unknown"); // type
		
		Measure30Impl measure = new Measure30Impl(agentName, 
				                            "A measure provided by Host-Agent", // description
				                            "-", // configuration summary
				                            null, // unit
				                            metric, 
				                            source, 
				                            null, // upper severe threshold 
				                            null, // upper warning threshold 
				                            null, // lower warning threshold 
				                            null, // lower severe threshold 
				                            null, // application 
				                            Collections.emptyList()); // splittings 
		
		// The violation has no metric value and uses a LowerSevere threshold holding a Value30Impl
		// built by its no-argument constructor, so code reading this violation must handle a null
		// metric value.
		return new Violation30Impl(measure, // measure 
		                           null, // metric value
		                           new Threshold30Impl(Threshold.Type.LowerSevere, new Value30Impl())); // threshold 
	}
}

/*
 * Serializable holder of the inputs a filter is built from: available API names, agent infos, and
 * the oldest and newest execution path dates. The lists are fixed at construction, and only the
 * two dates can be changed afterwards through setters.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class FilterBaseParameters implements Serializable {
	
	/**
	 * A fixed value, so serialized forms stay compatible as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = -8743554112425673349L;
	
	/**
	 * Shared instance with empty lists and null dates.
	 */
	public static FilterBaseParameters EMPTY = new FilterBaseParameters();
	
	private List<String> availableAPIs;
	private Collection<AgentInfo> agentInfos;
	private Date oldestExecPathDate;
	private Date newestExecPathDate;
	
	public FilterBaseParameters() {
		// Starts with empty lists and null dates.
		this(new ArrayList<String>(), new ArrayList<AgentInfo>(), null, null);
	}
	
	/**
	 * Keeps the given collections by reference, so later changes to them show through the getters.
	 */
	public FilterBaseParameters(List<String> availableAPIs, Collection<AgentInfo> agentInfos, Date oldestExecPathDate, Date newestExecPathDate) {
		this.availableAPIs = availableAPIs;
		this.agentInfos = agentInfos;
		this.oldestExecPathDate = oldestExecPathDate;
		this.newestExecPathDate = newestExecPathDate;
	}
	
	public List<String> getAvailableAPIs() {
		return availableAPIs;
	}
	
	public Collection<AgentInfo> getAgentInfos() {
		return agentInfos;
	}
	
	public Date getOldestExecPathDate() {
		return oldestExecPathDate;
	}
	
	public Date getNewestExecPathDate() {
		return newestExecPathDate;
	}
	
	public void setOldestExecPathDate(Date oldestExecPathDate) {
		this.oldestExecPathDate = oldestExecPathDate;
	}
	
	public void setNewestExecPathDate(Date newestExecPathDate) {
		this.newestExecPathDate = newestExecPathDate;
	}
}

/*
 * Collects the names, hosts and host IP addresses of a violation's sources as three parallel
 * lists, plus four combined strings. The lists have only getters, so callers fill them by adding
 * to the returned lists. The combined strings are set separately and are never derived from the
 * lists here.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the names, hosts and host IP addresses of violation sources.
 *
 */
public class SourceReferences {

	/**
	 * These lists have no setters and are never reassigned, so they stay non-null; the getters
	 * return them live for callers to append to.
	 */
	private List<String> sourceNames = new ArrayList<String>();
	private List<String> sourceHosts = new ArrayList<String>();
	private List<String> sourceHostsIpAddresses = new ArrayList<String>();
	/**
	 * The four combined strings start as "" and change only through their setters; changing the
	 * lists does not update them.
	 */
	private String allNames = "";
	private String allHosts = "";
	private String allHostsIpAddresses = "";
	private String allNameHosts = "";

	public List<String> getSourceNames() {
		return sourceNames;
	}

	public List<String> getSourceHosts() {
		return sourceHosts;
	}

	public List<String> getSourceHostsIpAddresses() {
		return sourceHostsIpAddresses;
	}

	public String getAllNames() {
		return allNames;
	}

	public void setAllNames(String allNames) {
		this.allNames = allNames;
	}	
	
	public String getAllHosts() {
		return allHosts;
	}

	public void setAllHosts(String allHosts) {
		this.allHosts = allHosts;
	}

	public String getAllHostsIpAddresses() {
		return allHostsIpAddresses;
	}

	public void setAllHostsIpAddresses(String allHostsIpAddresses) {
		this.allHostsIpAddresses = allHostsIpAddresses;
	}	
	
	public String getAllNameHosts() {
		return allNameHosts;
	}

	public void setAllNameHosts(String allNameHosts) {
		this.allNameHosts = allNameHosts;
	}

	/**
	 * Builds a one-line dump, e.g. sourceNames holding a and b gives "SourceReferences
	 * [sourceNames=[a, b], ...". Arrays.toString formats the lists, and a combined string set to
	 * null prints as "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SourceReferences [sourceNames=");
		builder.append(Arrays.toString(sourceNames.toArray()));
		builder.append(", sourceHosts=");
		builder.append(Arrays.toString(sourceHosts.toArray()));
		builder.append(", sourceHostsIpAddresses=");
		builder.append(Arrays.toString(sourceHostsIpAddresses.toArray()));
		builder.append(", allNames=");
		builder.append(allNames);
		builder.append(", allHosts=");
		builder.append(allHosts);
		builder.append(", allHostsIpAddresses=");
		builder.append(allHostsIpAddresses);
		builder.append(", allNameHosts=");
		builder.append(allNameHosts);
		builder.append("]");
		return builder.toString();
	}


}

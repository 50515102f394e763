/*
 * Adds the master monitor key and the monitored hosts to the plugin schedule parameter, both saved
 * in the memento, plus try run measures kept only in memory. Save and restore call the base class
 * first, so the plugin config child is handled before these entries. Hosts go under one child
 * named hosts, one grandchild per host: with two hosts, save writes two grandchildren and restore
 * rebuilds a list of two. Getters hand out the live collections, which restore and clone replace
 * with new lists.
 */
package com.dynatrace.diagnostics.core.plugin;

import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.scheduling.api.config.HostServiceSpecificConfig;
import com.dynatrace.diagnostics.sdk.MonitorMeasure30Impl;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The parameter of a monitor schedule: the monitor plugin instance, the key of the master
 * monitor it belongs to (<code>null</code> if none), the hosts it runs for, and the measures a
 * try run writes (not saved).
 */
public class MonitorPluginScheduleConfig extends AbstractPluginScheduleConfig {

	public static final String MEMENTO_TYPE_ID = "monitorpluginscheduleconfig";

	private static final String MASTER_MONITOR_KEY = "mastermonitor";
	private static final String HOSTS_KEY = "hosts";

	private String masterMonitorKeyId;
	private Collection<HostServiceSpecificConfig> hosts = new ArrayList<HostServiceSpecificConfig>();
	private List<MonitorMeasure30Impl> tryRunMeasures = new ArrayList<MonitorMeasure30Impl>();

	public MonitorPluginScheduleConfig() {
	}

	public MonitorPluginScheduleConfig(PluginInstanceConfig pluginConfig) {
		super(pluginConfig);
	}

	public MonitorPluginScheduleConfig(PluginInstanceConfig pluginConfig, String masterMonitorKeyId) {
		super(pluginConfig);
		this.masterMonitorKeyId = masterMonitorKeyId;
	}

	public String getMasterMonitorKeyId() {
		return masterMonitorKeyId;
	}

	public void setMasterMonitorKeyId(String masterMonitorKeyId) {
		this.masterMonitorKeyId = masterMonitorKeyId;
	}

	/**
	 * @return the hosts, the collection itself
	 */
	public Collection<HostServiceSpecificConfig> getHosts() {
		return hosts;
	}

	/**
	 * @return the measures of a try run, the list itself
	 */
	public List<MonitorMeasure30Impl> getTryRunMeasures() {
		return tryRunMeasures;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		// Written even when the key is null, since the monitor may have no master.
		memento.putString(MASTER_MONITOR_KEY, masterMonitorKeyId);
		MementoInterface hostsChild = memento.createChild(HOSTS_KEY);
		for (HostServiceSpecificConfig host : hosts) {
			cache.addMementoChild(hostsChild, host);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		super.restoreValidatedState(memento, cache);
		// The current value is passed as the fallback, so a memento without this key leaves it as
		// it was.
		masterMonitorKeyId = memento.getString(MASTER_MONITOR_KEY, masterMonitorKeyId);
		MementoInterface hostsChild = memento.getChild(HOSTS_KEY);
		if (hostsChild != null) {
			// A missing hosts child keeps the current hosts. Otherwise a fresh list replaces them,
			// so a collection fetched earlier by getHosts is no longer the one held.
			hosts = new ArrayList<HostServiceSpecificConfig>();
			for (MementoInterface child : hostsChild.getChildren()) {
				hosts.add(cache.restoreObjectState(child, new HostServiceSpecificConfig()));
			}
		}
	}

	@Override
	public MonitorPluginScheduleConfig clone() {
		MonitorPluginScheduleConfig clone = (MonitorPluginScheduleConfig) super.clone();
		// These are new lists holding the same host and measure objects: adding to one object's
		// lists leaves the other's alone, but edits to an element show in both.
		clone.hosts = new ArrayList<HostServiceSpecificConfig>(hosts);
		clone.tryRunMeasures = new ArrayList<MonitorMeasure30Impl>(tryRunMeasures);
		return clone;
	}
}

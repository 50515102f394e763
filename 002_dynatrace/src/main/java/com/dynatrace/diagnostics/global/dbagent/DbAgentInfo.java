/*
 * Tracks one database agent as the server knows it and persists it through mementos. The mutable
 * state (the live AgentInfo, the disconnect time and the profile map) stays out of equals and
 * hashCode, so an info can be updated while it is held in a hash set. Callers record profile
 * sightings with addSystemProfile and prune them with removeExpiredSystemProfiles. They use
 * updateAgentInfo, updateDisconnected and isExpired to decide when the agent itself is gone.
 */
package com.dynatrace.diagnostics.global.dbagent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A database agent as the server knows it: its agent info, the database host, the system profiles
 * seen using its database (with the time each was last seen) and when it disconnected.
 * Two infos are equal when agent name and database host are equal.
 */
public class DbAgentInfo {

	private static final String KEY_DBAGENT = "dbagent";
	private static final String KEY_NAME = "name";
	private static final String KEY_HOST = "host";
	private static final String KEY_DISCONNECTED = "disconnected";
	private static final String KEY_PROFILE = "systemprofile";
	private static final String KEY_PROFILE_TIME = "lastseen";

	private AgentInfo agentInfo;
	private String dbAgentName;
	private String dbHostName;
	private long disconnectedTime;
	/**
	 * Maps each system profile name to the time in milliseconds it was last seen; it is only
	 * touched inside synchronized methods.
	 */
	private final Map<String, Long> systemProfiles = new HashMap<String, Long>();

	/** for restoreState */
	public DbAgentInfo() {
	}

	public DbAgentInfo(AgentInfo agentInfo) {
		this.agentInfo = agentInfo;
		this.dbAgentName = agentInfo.getName();
		this.dbHostName = agentInfo.getHost();
	}

	public DbAgentInfo(String dbAgentName, String dbHostName) {
		this.dbAgentName = dbAgentName;
		this.dbHostName = dbHostName;
	}

	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

	public void updateAgentInfo(AgentInfo agentInfo) {
		this.agentInfo = agentInfo;
		if (agentInfo.getConnected()) {
			// Connecting clears the disconnect time; isExpired ignores that time while the agent
			// is connected, and updateDisconnected sets a new one.
			disconnectedTime = 0;
		}
	}

	public String getDbAgentName() {
		return dbAgentName;
	}

	public String getDbHostName() {
		return dbHostName;
	}

	public synchronized Set<String> getSystemProfiles() {
		// Returns a copy, so iterating it is unaffected by later adds and removals.
		return new java.util.HashSet<String>(systemProfiles.keySet());
	}

	public synchronized void addSystemProfile(String systemProfileName, long timestamp) {
		systemProfiles.put(systemProfileName, timestamp);
	}

	/** Removes the system profiles not seen within maxTimeSpan; @return their names */
	public synchronized Collection<String> removeExpiredSystemProfiles(long maxTimeSpan) {
		// Entries strictly older than the limit are removed: with now 10000 and maxTimeSpan 3000
		// the limit is 7000, so a profile seen at 6999 goes and one seen at 7000 stays. Removing
		// through the iterator avoids a ConcurrentModificationException.
		long limit = System.currentTimeMillis() - maxTimeSpan;
		Collection<String> removed = new ArrayList<String>();
		for (Iterator<Map.Entry<String, Long>> it = systemProfiles.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Long> entry = it.next();
			if (entry.getValue() < limit) {
				removed.add(entry.getKey());
				it.remove();
			}
		}
		return removed;
	}

	public void updateDisconnected(long timestamp) {
		disconnectedTime = timestamp;
	}

	/** @return whether the agent has been disconnected for longer than maxTimeSpan */
	public boolean isExpired(long maxTimeSpan) {
		if (agentInfo != null && agentInfo.getConnected()) {
			return false;
		}
		// A disconnect time of 0, as after construction or a connected update, makes this
		// difference exceed any span smaller than the current epoch milliseconds.
		return System.currentTimeMillis() - disconnectedTime > maxTimeSpan;
	}

	public boolean isCollectorConnected() {
		return agentInfo != null && agentInfo.getCollectorInfo() != null && agentInfo.getCollectorInfo().isConnected();
	}

	/** Adds this info as a child of the given memento. */
	public synchronized void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Each info writes its own child node, so restoreState must be given that child, not the
		// parent.
		MementoInterface node = memento.createChild(KEY_DBAGENT);
		node.putString(KEY_NAME, dbAgentName);
		node.putString(KEY_HOST, dbHostName);
		node.putLong(KEY_DISCONNECTED, disconnectedTime);
		for (Map.Entry<String, Long> entry : systemProfiles.entrySet()) {
			MementoInterface profile = node.createChild(KEY_PROFILE);
			profile.putString(KEY_NAME, entry.getKey());
			profile.putLong(KEY_PROFILE_TIME, entry.getValue());
		}
	}

	/** Restores an info saved by {@link #saveState}; the agent comes back disconnected. */
	public synchronized void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		dbAgentName = memento.getString(KEY_NAME);
		dbHostName = memento.getString(KEY_HOST);
		// A missing or zero time is replaced by the restore time, so a restored agent's expiry
		// span starts counting at restore.
		disconnectedTime = memento.getLong(KEY_DISCONNECTED, System.currentTimeMillis());
		if (disconnectedTime == 0) {
			disconnectedTime = System.currentTimeMillis();
		}
		// A fresh AgentInfo built from name and host and marked not connected is used until
		// updateAgentInfo supplies another.
		agentInfo = new AgentInfo();
		agentInfo.setName(dbAgentName);
		agentInfo.setHost(dbHostName);
		agentInfo.setConnected(false);
		systemProfiles.clear();
		for (MementoInterface profile : memento.getChildren(KEY_PROFILE)) {
			// Profiles saved without a time fall back to the disconnect time.
			systemProfiles.put(profile.getString(KEY_NAME), profile.getLong(KEY_PROFILE_TIME, disconnectedTime));
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DbAgentInfo)) {
			return false;
		}
		DbAgentInfo other = (DbAgentInfo) obj;
		return Objects.equals(dbAgentName, other.dbAgentName) && Objects.equals(dbHostName, other.dbHostName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(dbAgentName, dbHostName);
	}

	@Override
	public String toString() {
		return dbAgentName + "@" + dbHostName;
	}
}

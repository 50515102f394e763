/*
 * Tracks one monitored agent process, identified by agent name, host name and process id, and
 * persists it as a memento. It wraps an AgentInfo and keeps copies of its name, pid and host,
 * which updateAgentInfo refreshes. Connection state combines the agent's connected flag with its
 * collector's connected flag. A disconnect timestamp is recorded the first time the entry is seen
 * disconnected or unregistered, which lets isExpired age it out. Restoring rebuilds the AgentInfo
 * and, unless offline mode was set beforehand, marks the agent disconnected.
 */
package com.dynatrace.diagnostics.server.shared.availability;

import com.dynatrace.diagnostics.global.AgentDisconnectState;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.PersistedAgentInfo;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.Objects;

public class SUD extends AbstractStatefulObject {

	public enum ConnectionState {
		agent_connected,
		agent_disconnected,
		agent_unknown
	}

	/**
	 * Sentinel value of disconnected meaning no disconnect time is recorded; isExpired only
	 * considers positive values.
	 */
	public static final int NOT_DISCONNECTED = -1;

	private static final String NAME_KEY = "name";
	private static final String PID_KEY = "pid";
	private static final String DISCONNECTED_KEY = "disconnected";
	private static final String AGENT_INFO_KEY = "agentinfo";
	private static final String WAS_CONNECTED_KEY = "wasconnected";

	// copies of values that are also held by the agentInfo object
	private String agentName;
	private int pid;
	/**
	 * Sticky: once any update reports the agent connected, the flag stays true.
	 */
	private boolean wasConnected;
	private String hostName;

	public String getSystemProfileName() {
		return agentInfo.getSystemProfileName();
	}

	public boolean getWasConnected() {
		return wasConnected;
	}

	public void setWasConnected(boolean wasConnected) {
		this.wasConnected = wasConnected;
	}
	
	// time of the disconnect, or NOT_DISCONNECTED if no disconnect is recorded
	private long disconnected = NOT_DISCONNECTED;
	private AgentInfo agentInfo;
	
	/**
	 * Must be set before restoring. When true, restoring keeps the persisted connection state
	 * instead of marking the agent disconnected.
	 */
	private boolean offlineMode;

	public SUD() {
	}

	public SUD(AgentInfo agentInfo) {
		agentName = agentInfo.getName();
		// The process id is cast to int, so a value outside the int range would be truncated.
		pid = (int) agentInfo.getProcessId();
		setHostName(agentInfo.getHost());
		this.agentInfo = agentInfo;
	}

	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	public void updateAgentInfo(AgentInfo info) {
		agentName = info.getName();
		wasConnected = wasConnected | info.getConnected();
		pid = (int) info.getProcessId();
		setHostName(info.getHost());
		agentInfo = info;
		// State is recomputed from the new info. A disconnected agent keeps its first disconnect
		// time, while a connected or unknown state clears it.
		if (isDisconnected()) {
			markDisconnectTime();
		} else {
			disconnected = NOT_DISCONNECTED;
		}
	}

	private void markDisconnectTime() {
		// Only the first disconnect is timestamped, so expiry counts from it and repeated calls do
		// not push it back.
		if (disconnected == NOT_DISCONNECTED) {
			disconnected = System.currentTimeMillis();
		}
	}

	/**
	 * With disconnect true, the agent info is forced to not connected with an unknown disconnect
	 * state. In either case a disconnect time is recorded if none exists yet.
	 */
	public void unregisterAgent(boolean disconnect) {
		if (disconnect) {
			agentInfo.setConnected(false);
			agentInfo.setAgentDisconnectState(AgentDisconnectState.UNKNOWN);
		}
		markDisconnectTime();
	}

	@Override
	public String getMementoTypeId() {
		return "sud";
	}

	@Override
	public void saveState(MementoInterface aMemento, MementoCacheInterface aCache) {
		aMemento.putString(NAME_KEY, agentName);
		aMemento.putInteger(PID_KEY, pid);
		aMemento.putLong(DISCONNECTED_KEY, disconnected);
		aMemento.putBoolean(WAS_CONNECTED_KEY, wasConnected);
		if (agentInfo != null) {
			MementoInterface agentMemento = aMemento.createChild(AGENT_INFO_KEY);
			agentInfo.saveState(agentMemento, aCache);
		}
	}

	/**
	 * Name, pid and disconnect time are read first because a fresh AgentInfo is built from them.
	 * The nested agent memento, if present, then overrides its fields, and the host name is taken
	 * from the result. Missing name or pid keys keep the current values, while a missing
	 * disconnect key restores NOT_DISCONNECTED.
	 */
	protected void restoreValidatedState(MementoInterface aMemento, StatefulObjectCacheInterface aCache) {
		agentName = aMemento.getString(NAME_KEY, agentName);
		pid = aMemento.getInteger(PID_KEY, pid);
		disconnected = aMemento.getLong(DISCONNECTED_KEY, NOT_DISCONNECTED);

		agentInfo = new AgentInfo();
		agentInfo.setName(agentName);
		agentInfo.setProcessId(pid);

		wasConnected = aMemento.getBoolean(WAS_CONNECTED_KEY, wasConnected);

		MementoInterface agentMemento = aMemento.getChild(AGENT_INFO_KEY);
		if (agentMemento != null) {
			agentInfo.restoreState(agentMemento, aCache);
		}
		setHostName(agentInfo.getHost());

		// Outside offline mode, a restored agent is marked disconnected with an unknown state. If
		// no disconnect time was persisted, it is stamped with the current time.
		if (!offlineMode) {
			agentInfo.setConnected(false);
			agentInfo.setAgentDisconnectState(AgentDisconnectState.UNKNOWN);
			markDisconnectTime();
		}
	}

	@Override
	public int hashCode() {
		// Only name, host and pid take part. updateAgentInfo can change them, so they must stay
		// fixed while the object is held in a hashed collection.
		return Objects.hash(agentName, hostName, pid);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SUD other = (SUD) obj;
		if (pid != other.pid) {
			return false;
		}
		if (!Objects.equals(agentName, other.agentName)) {
			return false;
		}
		if (!Objects.equals(hostName, other.hostName)) {
			return false;
		}
		return true;
	}

	public String getAgentName() {
		return agentName;
	}

	public int getPid() {
		return pid;
	}

	public long getDisconnected() {
		return disconnected;
	}

	public void setDisconnected(long disconnected) {
		this.disconnected = disconnected;
	}

	private boolean isDisconnected() {
		return ConnectionState.agent_disconnected.equals(getConnectionState());
	}

	public boolean isConnected() {
		return ConnectionState.agent_connected.equals(getConnectionState());
	}

	/**
	 * Connected if the agent and its collector are connected, unknown if only the agent is
	 * marked connected, disconnected otherwise.
	 */
	public ConnectionState getConnectionState() {
		// For example, an agent flag of true with a disconnected collector gives agent_unknown. An
		// agent flag of false gives agent_disconnected whatever the collector's state.
		if (isAgentMarkedConnected() && isCollectorConnected()) {
			return ConnectionState.agent_connected;
		}
		if (isAgentMarkedConnected() && !isCollectorConnected()) {
			return ConnectionState.agent_unknown;
		}
		return ConnectionState.agent_disconnected;
	}

	public PersistedAgentInfo getAgentInfo() {
		return agentInfo;
	}

	boolean isCollectorConnected() {
		// A missing agent info or a missing collector info counts as not connected.
		if (agentInfo == null) {
			return false;
		}
		if (agentInfo.getCollectorInfo() == null) {
			return false;
		}
		return agentInfo.getCollectorInfo().isConnected();
	}

	/**
	 * Simple predicate for: agentInfo is not null, and marked connected
	 */
	boolean isAgentMarkedConnected() {
		if (agentInfo == null) {
			return false;
		}
		return agentInfo.getConnected();
	}

	@Override
	public String toString() {
		return "SUD [agentName=" + agentName + ", pid=" + pid + ", hostName=" + hostName + "]";
	}

	/**
	 * Marks the collector disconnected, which turns a connected entry into agent_unknown.
	 */
	public void removeCollector() {
		if (agentInfo.getCollectorInfo() != null) {
			agentInfo.getCollectorInfo().setConnected(false);
		}
	}

	public boolean isExpired(long timeoutMillis) {
		// Example: with disconnected at 1000 and a timeout of 500, the entry is expired once the
		// clock passes 1500. NOT_DISCONNECTED and zero never expire.
		if (disconnected > 0) {
			return (disconnected + timeoutMillis) < System.currentTimeMillis();
		}
		return false;
	}

	public String getHostName() {
		return hostName;
	}

	public final void setHostName(String hostName) {
		// A null host becomes the empty string, so the stored host name is never null.
		this.hostName = hostName != null ? hostName : "";
	}

}

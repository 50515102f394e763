/*
 * Holds one connection status that defaults to disconnected, can be copied from another status,
 * and is saved to and restored from a memento as an enum under a single key.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Status of a collector as the server sees it: whether its connection stands.
 */
public class CollectorStatus extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "collectorstatus";

	/**
	 * Save and restore use this same string, so renaming it would strand statuses saved under the
	 * old key.
	 */
	private static final String connectionStatusKey = "connectionstatus";

	public enum ConnectionStatus {
		connected,
		disconnected,
		connecting,
		disconnecting,
		connectionLost
	}

	private ConnectionStatus connectionStatus = ConnectionStatus.disconnected;

	public CollectorStatus() {
	}

	/**
	 * A null source leaves the new status at the disconnected default instead of failing.
	 */
	public CollectorStatus(CollectorStatus other) {
		if (other != null) {
			this.connectionStatus = other.connectionStatus;
		}
	}

	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(ConnectionStatus connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum(connectionStatusKey, connectionStatus);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A missing key resets the status to disconnected rather than keeping the current value.
		connectionStatus = memento.getEnum(connectionStatusKey, ConnectionStatus.disconnected);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public String toString() {
		return "CollectorStatus [connectionStatus=" + connectionStatus + "]";
	}
}

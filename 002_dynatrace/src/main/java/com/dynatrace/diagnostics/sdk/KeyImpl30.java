package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Key;

/**
 * The key of an incident handed to action plugins: its UUID and the system it belongs to.
 */
public class KeyImpl30 implements Key {

	private final String uuid;
	private final String systemId;

	public KeyImpl30(String uuid, String systemId) {
		this.uuid = uuid;
		this.systemId = systemId;
	}

	@Override
	public String getUUID() {
		return uuid;
	}

	public String getSystemId() {
		return systemId;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof KeyImpl30 && java.util.Objects.equals(uuid, ((KeyImpl30) obj).uuid)
				&& java.util.Objects.equals(systemId, ((KeyImpl30) obj).systemId);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(uuid, systemId);
	}

	@Override
	public String toString() {
		return uuid;
	}
}

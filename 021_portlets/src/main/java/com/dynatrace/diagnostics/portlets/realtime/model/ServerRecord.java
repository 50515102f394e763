/*
 * Payload of the server node. Equality, hashing and display use only the server name, which must
 * be non-null; the embedded collector info rides along without affecting equality.
 */
package com.dynatrace.diagnostics.portlets.realtime.model;

import com.dynatrace.diagnostics.global.CollectorInfo;

public final class ServerRecord {
	private String serverName;
	private CollectorInfo embeddedCollectorInfo;

	public ServerRecord(String serverName) {
		if (serverName == null) {
			throw new IllegalArgumentException();
		}
		this.serverName = serverName;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = super.equals(obj);
		
		// Two records with the same name are equal even if their embedded collector info differs.
		if (!equals && ServerRecord.class.equals(obj.getClass())) {
			return ((ServerRecord) obj).serverName.equals(serverName);
		}
		
		return equals;
	}

	@Override
	public int hashCode() {
		return serverName.hashCode();
	}

	@Override
	public String toString() {
		return serverName;
	}

	public CollectorInfo getEmbeddedCollectorInfo() {
		return embeddedCollectorInfo;
	}

	public void setEmbeddedCollectorInfo(CollectorInfo embeddedCollectorInfo) {
		this.embeddedCollectorInfo = embeddedCollectorInfo;
	}
	
}

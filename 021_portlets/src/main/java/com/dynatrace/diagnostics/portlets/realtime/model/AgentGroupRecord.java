/*
 * Tree-node payload for an agent group; equality, hashing and display use only its symbolic name,
 * which the constructor requires to be non-null.
 */
package com.dynatrace.diagnostics.portlets.realtime.model;

public final class AgentGroupRecord {
	private String symbolicName;
	
	public AgentGroupRecord(String symbolicName) {
		if (symbolicName == null) {
			throw new IllegalArgumentException();
		}
		this.symbolicName = symbolicName;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = super.equals(obj);
		
		// Falls back from identity to an exact-class name comparison.
		if (!equals && AgentGroupRecord.class.equals(obj.getClass())) {
			return ((AgentGroupRecord) obj).symbolicName.equals(symbolicName);
		}
		
		return equals;
	}

	@Override
	public int hashCode() {
		return symbolicName.hashCode();
	}

	@Override
	public String toString() {
		return symbolicName;
	}
	
}

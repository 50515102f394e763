/*
 * Tree-node payload for a system profile, also used for the Unassigned Agents node; equality,
 * hashing and display use only its non-null name.
 */
package com.dynatrace.diagnostics.portlets.realtime.model;

public final class SystemProfileRecord {
	private String profileName;
	
	public SystemProfileRecord(String profileName) {
		if (profileName == null) {
			throw new IllegalArgumentException();
		}
		this.profileName = profileName;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = super.equals(obj);
		
		// Identity first, then an exact-class comparison of names.
		if (!equals && SystemProfileRecord.class.equals(obj.getClass())) {
			return ((SystemProfileRecord) obj).profileName.equals(profileName);
		}
		
		return equals;
	}

	@Override
	public int hashCode() {
		return profileName.hashCode();
	}

	@Override
	public String toString() {
		return profileName;
	}
	
}

/*
 * Records a quantity for a named measure of a given MeasureType within a profile. equals and
 * hashCode compare only the profile name, type and name. Two records for the same measure with
 * different quantities are therefore equal, which lets the record act as a map key.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureType;

public class MeasureVolumeRecord {
	private String profileName = null;
	private MeasureType measureType = MeasureType.Measure;
	private String name = null;
	private long quantity = -1;
	
	/**
	 * Null names become empty strings. MeasureType.valueOf throws if measureType is null or is not
	 * the name of a constant.
	 */
	public MeasureVolumeRecord(String profileName, String measureType, String name, long quantity) {
		this.profileName = profileName == null ? "" : profileName;
		this.measureType = MeasureType.valueOf(measureType);
		this.name = name == null ? "" : name;
		this.quantity = quantity;
	}
	
	/**
	 * The type is stored as given, even null. equals and hashCode both handle a null type.
	 */
	public MeasureVolumeRecord(String profileName, MeasureType measureType, String name, long quantity) {
		this.profileName = profileName == null ? "" : profileName;
		this.measureType = measureType;
		this.name = name == null ? "" : name;
		this.quantity = quantity;
	}

	public String getProfileName() {
		return profileName;
	}

	public MeasureType getMeasureType() {
		return measureType;
	}

	public String getName() {
		return name;
	}

	public long getQuantity() {
		return quantity;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((measureType == null) ? 0 : measureType.hashCode());
		result = prime * result + ((profileName == null) ? 0 : profileName.hashCode());
		return result;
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
		MeasureVolumeRecord other = (MeasureVolumeRecord) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (measureType == null) {
			if (other.measureType != null) {
				return false;
			}
		} else if (!measureType.equals(other.measureType)) {
			return false;
		}
		if (profileName == null) {
			if (other.profileName != null) {
				return false;
			}
		} else if (!profileName.equals(other.profileName)) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike the constructors, this stores null as given. It changes every field that hashCode
	 * reads, so a record must not be updated while it sits in a hash-based collection.
	 */
	public void updateQueryRecord(String profileName, String key, MeasureType measureType2) {
		this.profileName = profileName;
		this.name = key;
		this.measureType = measureType2;
	}
}

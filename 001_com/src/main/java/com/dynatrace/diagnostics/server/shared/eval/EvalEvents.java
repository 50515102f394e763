/*
 * Keeps first-occurrence timestamps for one license number, both per technology id and for several
 * one-off events. Each scalar timestamp starts at -1 to mean not yet set, and only the first
 * non-negative value sticks. Passing a negative value leaves the field looking unset, so a later
 * call can still overwrite it.
 */
package com.dynatrace.diagnostics.server.shared.eval;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the evaluation events of a license; each event is recorded only once.
 */
public class EvalEvents {

	private final String licenseNumber;
	
	private final Map<Byte, Long> techConnects = new HashMap<Byte, Long>();
	private final Map<Byte, Long> techFirstData = new HashMap<Byte, Long>();
	private long firstUemTimestamp = -1;
	private long licenseInstallationTimestamp = -1;
	private long licenseActivationTimestamp = -1;
	private long licenseExpiresSoonTimestamp = -1;

	public EvalEvents(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	/**
	 * Returns true only when this call stored the timestamp. A repeated id keeps its earlier
	 * timestamp and returns false.
	 */
	public boolean addTechConnect(byte techId, long timestamp) {
		Byte key = techId;
		if (!techConnects.containsKey(key)) {
			techConnects.put(key, timestamp);
			return true;
		}

		return false;
	}

	/**
	 * Boxed variant with the same first-write-wins rule but no result. A null id is stored as a
	 * key like any other.
	 */
	public void addTechConnect(Byte techId, Long timestamp) {
		if (!techConnects.containsKey(techId)) {
			techConnects.put(techId, timestamp);
		}
	}

	/**
	 * Returns a read-only view, so later additions show through it, while callers cannot modify
	 * the map.
	 */
	public Map<Byte, Long> getTechConnects() {
		return Collections.unmodifiableMap(techConnects);
	}

	public boolean addTechFirstData(byte techId, long beginning) {
		Byte key = Byte.valueOf(techId);
		if (!techFirstData.containsKey(key)) {
			techFirstData.put(key, beginning);
			return true;
		}
		return false;
	}

	public void addTechFirstData(Byte techId, Long beginning) {
		if (!techFirstData.containsKey(techId)) {
			techFirstData.put(techId, beginning);
		}
	}

	public Map<Byte, Long> getTechFirstData() {
		return Collections.unmodifiableMap(techFirstData);
	}

	/**
	 * Returns true only on the first call that finds the field still negative.
	 */
	public boolean setFirstUemTimestamp(long timestamp) {
		if (firstUemTimestamp < 0) {
			firstUemTimestamp = timestamp;
			return true;
		}
		return false;
	}

	public long getFirstUemTimestamp() {
		return firstUemTimestamp;
	}

	public void setLicenseInstallationTimestamp(long licenseInstallationTimestamp) {
		if (this.licenseInstallationTimestamp < 0) {
			this.licenseInstallationTimestamp = licenseInstallationTimestamp;
		}
	}

	public long getLicenseInstallationTimestamp() {
		return licenseInstallationTimestamp;
	}

	public void setLicenseActivationTimestamp(long licenseActivationTimestampMillis) {
		if (licenseActivationTimestamp < 0) {
			licenseActivationTimestamp = licenseActivationTimestampMillis;
		}
	}

	public long getLicenseActivationTimestamp() {
		return licenseActivationTimestamp;
	}

	public boolean setLicenseExpiresSoonTimestamp(long timestamp) {
		if (licenseExpiresSoonTimestamp < 0) {
			licenseExpiresSoonTimestamp = timestamp;
			return true;
		}
		return false;
	}

	public long getLicenseExpiresSoonTimestamp() {
		return licenseExpiresSoonTimestamp;
	}

}

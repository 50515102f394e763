/*
 * Holds one technology's licence use as an unchangeable snapshot: every value is set once in the
 * constructor and read through getters. Nothing here is computed from the counts.
 */
package com.dynatrace.diagnostics.sdk.license;

import java.math.BigDecimal;

import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;

/**
 * The licence use of one agent technology: licences, connected, regular and consumption based
 * units, the weight of a unit and the units without licence.
 */
public class LicenseTechnologyInfo {

	private final LicenseReservationTechnology technology;
	private final int licenseCount;
	private final int connectedUnits;
	private final int regularUnits;
	private final int consumptionBasedUnits;
	/**
	 * The weight of one unit, kept as a BigDecimal so fractional weights stay exact decimals.
	 */
	private final BigDecimal weight;
	private final int unlicensedUnits;

	/**
	 * Stores the counts exactly as given. It checks no ranges, and it does not check that
	 * connected, regular, consumption-based and unlicensed units agree with each other or with the
	 * licence count.
	 */
	public LicenseTechnologyInfo(LicenseReservationTechnology technology, int licenseCount, int connectedUnits, int regularUnits,
			int consumptionBasedUnits, BigDecimal weight, int unlicensedUnits) {
		this.technology = technology;
		this.licenseCount = licenseCount;
		this.connectedUnits = connectedUnits;
		this.regularUnits = regularUnits;
		this.consumptionBasedUnits = consumptionBasedUnits;
		this.weight = weight;
		this.unlicensedUnits = unlicensedUnits;
	}

	public LicenseReservationTechnology getTechnology() {
		return technology;
	}

	public int getLicenseCount() {
		return licenseCount;
	}

	public int getConnectedUnits() {
		return connectedUnits;
	}

	public int getRegularUnits() {
		return regularUnits;
	}

	public int getConsumptionBasedUnits() {
		return consumptionBasedUnits;
	}

	public BigDecimal getWeight() {
		return weight;
	}

	public int getUnlicensedUnits() {
		return unlicensedUnits;
	}
}

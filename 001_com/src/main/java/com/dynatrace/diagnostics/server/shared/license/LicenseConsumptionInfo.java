/*
 * Immutable pair of the regular and overage amounts that count returns, with their sum available
 * on request.
 */
package com.dynatrace.diagnostics.server.shared.license;

import java.math.BigDecimal;

public class LicenseConsumptionInfo {

	/** Since the LicenseConsumptionInfo is immutable, we can use a static reference */
	public static final LicenseConsumptionInfo ZERO = new LicenseConsumptionInfo(BigDecimal.ZERO, BigDecimal.ZERO);

	private final BigDecimal regularConsumption;
	private final BigDecimal overageConsumption;
	
	public LicenseConsumptionInfo(BigDecimal regularConsumed, BigDecimal overageConsumed) {
		// Null inputs become zero, so the getters never return null and getTotalConsumption can
		// always add.
		this.regularConsumption = (regularConsumed != null) ? regularConsumed : BigDecimal.ZERO;
		this.overageConsumption = (overageConsumed != null) ? overageConsumed : BigDecimal.ZERO;
	}
	
	public BigDecimal getRegularConsumption() {
		return regularConsumption;
	}
	
	public BigDecimal getOverageConsumption() {
		return overageConsumption;
	}
	
	/**
	 * For example, regular 2 and overage 3 give 5.
	 */
	public BigDecimal getTotalConsumption() {
		return regularConsumption.add(overageConsumption);
	}
	
}

package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class ResourceSummary extends ResourceSummaryBase {
	private DomainSummaryList cdn;
	private DomainSummaryList thirdParty;
	private DomainSummaryList firstParty;

	/** Return a CDN domains. */
	public final DomainSummaryList getCdn() {
		return cdn;
	}

	/**
	 * Set a CDN domains.
	 * <p>
	 * Update internal structure automatically.
	 */
	public final void setCdnAndUpdate(DomainSummaryList cdn) {
		this.cdn = cdn;
		// Each call adds this list's totals to the current ones. Calling again or replacing a list
		// never subtracts, so each list should be set once. A null list throws when its totals are
		// read.
		addSummaryTotals(cdn);
	}

	/** Return a third party domains. */
	public final DomainSummaryList getThirdParty() {
		return thirdParty;
	}

	/**
	 * Set a third party domains.
	 * <p>
	 * Update internal structure automatically.
	 */
	public final void setThirdPartyAndUpdate(DomainSummaryList thirdParty) {
		this.thirdParty = thirdParty;
		addSummaryTotals(thirdParty);
	}

	/** Update internal structure according requested domain structure. */
	private void addSummaryTotals(DomainSummaryList dsl) {
		// Counts are summed without overflow checks. The busy intervals are added to this
		// summary's IntervalSet.
		this.totalCount += dsl.totalCount;
		this.failedCount += dsl.failedCount;
		this.busyTime.addAll(dsl.busyTime);
	}

	/** Return a first party domains. */
	public DomainSummaryList getFirstParty() {
		return firstParty;
	}

	/**
	 * Set a first party domains.
	 * <p>
	 * Update internal structure automatically.
	 */
	public void setFirstPartyAndUpdate(DomainSummaryList firstParty) {
		this.firstParty = firstParty;
		addSummaryTotals(firstParty);
	}
}

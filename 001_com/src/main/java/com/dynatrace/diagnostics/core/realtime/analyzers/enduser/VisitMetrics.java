/*
 * Holds the experience results of one visit: the zone and its reason, the count of page views and
 * actions, error counts, slow-action counts, and tolerating and frustrating counts per area for
 * CDN, server, network, first party and third party. Every counter starts at zero and has a
 * getter, a setter that overwrites it and an incrementer that adds one; zone and reason start as
 * unknown values and are set independently of each other.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.visit.VisitMetricsInterface;

public class VisitMetrics implements VisitMetricsInterface {

	/**
	 * Nothing here keeps this in step with zone, so a caller that sets one must set the other
	 * itself.
	 */
	private VisitZoneReason zoneReason = VisitZoneReason.UNKNOWN_UNKNOWN;

	private Zone zone = Zone.UNKNOWN;

	/**
	 * Counts page views and actions together; toString labels the value as actions.
	 */
	private int numPageViewsAndActions = 0;

	/**
	 * Error counts kept apart by the side that reported them, server or client.
	 */
	private int serverSideErrors = 0;
	private int clientSideErrors = 0;
	/**
	 * Slow-action counts kept apart by the zone the action fell into.
	 */
	private int toleratingSlowActions = 0;
	private int frustratingSlowActions = 0;

	/**
	 * Tolerating counts per area, mirrored field for field by the frustrating group below.
	 */
	private int toleratingHighCdnCount = 0;
	private int toleratingHighServerCount = 0;
	private int toleratingHighNetworkCount = 0;
	private int toleratingHighFirstPartyCount = 0;
	private int toleratingHighThirdPartyCount = 0;

	private int frustratingHighCdnCount = 0;
	private int frustratingHighServerCount = 0;
	private int frustratingHighNetworkCount = 0;
	private int frustratingHighFirstPartyCount = 0;
	private int frustratingHighThirdPartyCount = 0;

	@Override
	public VisitZoneReason getExperienceZoneReason() {
		return zoneReason;
	}

	/**
	 * Stores the reason as given, null included; the zone is left as it was.
	 */
	@Override
	public void setExperienceZoneReason(VisitZoneReason reason) {
		this.zoneReason = reason;
	}

	@Override
	public Zone getExperienceZone() {
		return zone;
	}

	/**
	 * Stores the zone as given; zoneReason keeps its previous value.
	 */
	@Override
	public void setExperienceZone(Zone zone) {
		this.zone = zone;
	}

	@Override
	public int getServerSideErrors() {
		return serverSideErrors;
	}

	/**
	 * Overwrites the count; no check rejects negative values.
	 */
	@Override
	public void setServerSideErrors(int num) {
		this.serverSideErrors = num;
	}

	/**
	 * Adds one with plain int arithmetic, so past Integer.MAX_VALUE the count wraps to a negative
	 * value; every other incrementer behaves the same way.
	 */
	@Override
	public void incServerSideErrors() {
		this.serverSideErrors++;
	}

	/**
	 * Client-side counterpart of the server-side error methods, with the same overwrite and
	 * add-one rules.
	 */
	@Override
	public int getClientSideErrors() {
		return clientSideErrors;
	}

	@Override
	public void setClientSideErrors(int num) {
		this.clientSideErrors = num;
	}

	@Override
	public void incClientSideErrors() {
		this.clientSideErrors++;
	}

	/**
	 * Same get, set and increment pattern, applied to tolerating slow actions.
	 */
	@Override
	public int getToleratingSlowActions() {
		return toleratingSlowActions;
	}

	@Override
	public void setToleratingSlowActions(int num) {
		this.toleratingSlowActions = num;
	}

	@Override
	public void incToleratingSlowActions() {
		this.toleratingSlowActions++;
	}

	/**
	 * Independent of the tolerating count; nothing here moves an action from one count to the
	 * other.
	 */
	@Override
	public int getFrustratingSlowActions() {
		return frustratingSlowActions;
	}

	@Override
	public void setFrustratingSlowActions(int num) {
		this.frustratingSlowActions = num;
	}

	@Override
	public void incFrustratingSlowActions() {
		this.frustratingSlowActions++;
	}

	/**
	 * The tolerating-per-area accessors follow in an order that differs from the field order, but
	 * each touches only its own field.
	 */
	@Override
	public int getToleratingHighServerCount() {
		return toleratingHighServerCount;
	}

	@Override
	public void setToleratingHighServerCount(int num) {
		this.toleratingHighServerCount = num;
	}

	@Override
	public void incToleratingHighServerCount() {
		this.toleratingHighServerCount++;
	}

	@Override
	public int getToleratingHighThirdPartyCount() {
		return toleratingHighThirdPartyCount;
	}

	@Override
	public void setToleratingHighThirdPartyCount(int num) {
		this.toleratingHighThirdPartyCount = num;
	}

	@Override
	public void incToleratingHighThirdPartyCount() {
		this.toleratingHighThirdPartyCount++;
	}

	@Override
	public int getToleratingHighCdnCount() {
		return toleratingHighCdnCount;
	}

	@Override
	public void setToleratingHighCdnCount(int num) {
		this.toleratingHighCdnCount = num;
	}

	@Override
	public void incToleratingHighCdnCount() {
		this.toleratingHighCdnCount++;
	}

	@Override
	public int getToleratingHighNetworkCount() {
		return toleratingHighNetworkCount;
	}

	@Override
	public void setToleratingHighNetworkCount(int num) {
		this.toleratingHighNetworkCount = num;
	}

	@Override
	public void incToleratingHighNetworkCount() {
		this.toleratingHighNetworkCount++;
	}

	@Override
	public int getToleratingHighFirstPartyCount() {
		return toleratingHighFirstPartyCount;
	}

	@Override
	public void setToleratingHighFirstPartyCount(int num) {
		this.toleratingHighFirstPartyCount = num;
	}

	@Override
	public void incToleratingHighFirstPartyCount() {
		this.toleratingHighFirstPartyCount++;
	}


	/**
	 * Frustrating-per-area accessors, mirroring the tolerating ones above.
	 */
	@Override
	public int getFrustratingHighServerCount() {
		return frustratingHighServerCount;
	}

	@Override
	public void setFrustratingHighServerCount(int num) {
		this.frustratingHighServerCount = num;
	}

	@Override
	public void incFrustratingHighServerCount() {
		this.frustratingHighServerCount++;
	}

	@Override
	public int getFrustratingHighThirdPartyCount() {
		return frustratingHighThirdPartyCount;
	}

	@Override
	public void setFrustratingHighThirdPartyCount(int num) {
		this.frustratingHighThirdPartyCount = num;
	}

	@Override
	public void incFrustratingHighThirdPartyCount() {
		this.frustratingHighThirdPartyCount++;
	}

	@Override
	public int getFrustratingHighCdnCount() {
		return frustratingHighCdnCount;
	}

	@Override
	public void setFrustratingHighCdnCount(int num) {
		this.frustratingHighCdnCount = num;
	}

	@Override
	public void incFrustratingHighCdnCount() {
		this.frustratingHighCdnCount++;
	}

	@Override
	public int getFrustratingHighNetworkCount() {
		return frustratingHighNetworkCount;
	}

	@Override
	public void setFrustratingHighNetworkCount(int num) {
		this.frustratingHighNetworkCount = num;
	}

	@Override
	public void incFrustratingHighNetworkCount() {
		this.frustratingHighNetworkCount++;
	}

	@Override
	public int getFrustratingHighFirstPartyCount() {
		return frustratingHighFirstPartyCount;
	}

	@Override
	public void setFrustratingHighFirstPartyCount(int num) {
		this.frustratingHighFirstPartyCount = num;
	}

	@Override
	public void incFrustratingHighFirstPartyCount() {
		this.frustratingHighFirstPartyCount++;
	}


	/**
	 * Returns the count whether it was built up by incNumPageViewsAndActions or set directly.
	 */
	@Override
	public int getNumPageViewsAndActions() {
		return numPageViewsAndActions;
	}

	/**
	 * The parameter name mentions page views only, but the value replaces the combined page-view
	 * and action count.
	 */
	@Override
	public void setNumPageViewsAndActions(int numPageViews) {
		this.numPageViewsAndActions = numPageViews;
	}

	@Override
	public void incNumPageViewsAndActions() {
		this.numPageViewsAndActions++;
	}



	/**
	 * Builds a one-line summary of the zone and every counter in field order; zoneReason is not
	 * included.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UserExperienceZone: ").append(zone);
		sb.append(" Num. Actions: ").append(numPageViewsAndActions);
		sb.append(" Server Side Errors: ").append(serverSideErrors);
		sb.append(" Client Side Errors: ").append(clientSideErrors);
		sb.append(" Tolerating Slow Actions: ").append(toleratingSlowActions);
		sb.append(" Frustrating Slow Actions: ").append(frustratingSlowActions);
		sb.append(" Tolerating High. CDN Count: ").append(toleratingHighCdnCount);
		sb.append(" Tolerating High. Server Count: ").append(toleratingHighServerCount);
		sb.append(" Tolerating High. Network Count: ").append(toleratingHighNetworkCount);
		sb.append(" Tolerating High. FirstParty Count: ").append(toleratingHighFirstPartyCount);
		sb.append(" Tolerating High. ThirdParty Count: ").append(toleratingHighThirdPartyCount);
		sb.append(" Frustrating High. CDN Count: ").append(frustratingHighCdnCount);
		sb.append(" Frustrating High. Server Count: ").append(frustratingHighServerCount);
		sb.append(" Frustrating High. Network Count: ").append(frustratingHighNetworkCount);
		sb.append(" Frustrating High. FirstParty Count: ").append(frustratingHighFirstPartyCount);
		sb.append(" Frustrating High. ThirdParty Count: ").append(frustratingHighThirdPartyCount);
		return sb.toString();
	}

}

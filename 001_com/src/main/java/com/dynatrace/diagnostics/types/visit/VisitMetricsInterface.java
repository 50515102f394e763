/*
 * Declares the counters of one visit, next to its experience zone and the reason for that zone.
 * Each counter comes as a get, set and inc triple: set replaces the value outright, inc adds one
 * to it.
 */
package com.dynatrace.diagnostics.types.visit;

import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;

/**
 * The counters of a visit: its experience zone and why, its actions and page views, errors, and
 * slow actions by what made them slow.
 */
public interface VisitMetricsInterface {

	VisitZoneReason getExperienceZoneReason();

	void setExperienceZoneReason(VisitZoneReason reason);

	Zone getExperienceZone();

	void setExperienceZone(Zone zone);

	int getServerSideErrors();

	void setServerSideErrors(int num);

	void incServerSideErrors();

	int getClientSideErrors();

	void setClientSideErrors(int num);

	void incClientSideErrors();

	/**
	 * Slow actions are counted by zone, tolerating and frustrating, and the counters below split
	 * each zone again by cause: server, third party, CDN, network and first party.
	 */
	int getToleratingSlowActions();

	void setToleratingSlowActions(int num);

	void incToleratingSlowActions();

	int getFrustratingSlowActions();

	void setFrustratingSlowActions(int num);

	void incFrustratingSlowActions();

	/**
	 * The five per-cause counters of a zone are separate values; nothing declared here ties their
	 * sum to that zone's slow-action total.
	 */
	int getToleratingHighServerCount();

	void setToleratingHighServerCount(int num);

	void incToleratingHighServerCount();

	int getToleratingHighThirdPartyCount();

	void setToleratingHighThirdPartyCount(int num);

	void incToleratingHighThirdPartyCount();

	int getToleratingHighCdnCount();

	void setToleratingHighCdnCount(int num);

	void incToleratingHighCdnCount();

	int getToleratingHighNetworkCount();

	void setToleratingHighNetworkCount(int num);

	void incToleratingHighNetworkCount();

	int getToleratingHighFirstPartyCount();

	void setToleratingHighFirstPartyCount(int num);

	void incToleratingHighFirstPartyCount();

	int getFrustratingHighServerCount();

	void setFrustratingHighServerCount(int num);

	void incFrustratingHighServerCount();

	int getFrustratingHighThirdPartyCount();

	void setFrustratingHighThirdPartyCount(int num);

	void incFrustratingHighThirdPartyCount();

	int getFrustratingHighCdnCount();

	void setFrustratingHighCdnCount(int num);

	void incFrustratingHighCdnCount();

	int getFrustratingHighNetworkCount();

	void setFrustratingHighNetworkCount(int num);

	void incFrustratingHighNetworkCount();

	int getFrustratingHighFirstPartyCount();

	void setFrustratingHighFirstPartyCount(int num);

	void incFrustratingHighFirstPartyCount();

	/**
	 * One number that covers page views and user actions together, not two separate counts.
	 */
	int getNumPageViewsAndActions();

	void setNumPageViewsAndActions(int numPageViews);

	void incNumPageViewsAndActions();

	/**
	 * Declared here only for documentation, since every object already has toString from Object.
	 */
	String toString();
}

/*
 * Forwards each of the three callbacks to the handler returned by the detector of the tier passed
 * first.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection;

import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

/**
 * Delegates to the {@link TierDetectionHandler} of each tier's
 * {@link Tier#getTierDetector() detector}.
 */
public class DelegatingTierDetectionHandler implements TierDetectionHandler {

	@Override
	public void onTier(Tier tier) {
		tier.getTierDetector().getTierDetectionHandler().onTier(tier);
	}

	@Override
	public void onTierNode(Tier tier, ExecPathNodeInterface epni) {
		tier.getTierDetector().getTierDetectionHandler().onTierNode(tier, epni);
	}

	@Override
	public void onTierDropped(Tier tier, Tier parentTier) {
		// Only the dropped tier's detector handles a drop, not the parent tier's detector, even
		// though the parent is passed along.
		tier.getTierDetector().getTierDetectionHandler().onTierDropped(tier, parentTier);
	}

}

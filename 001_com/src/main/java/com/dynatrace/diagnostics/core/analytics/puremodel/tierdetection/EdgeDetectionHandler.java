package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection;

/**
 * Similar to {@link TierDetectionHandler}, but on edge level.
 *
 */
public interface EdgeDetectionHandler {

	/**
	 * Called once for every detected edge.
	 * Edge is between the {@link CompoundTierDetector#getCurrentTier() current tier} and the tier which is currently being exited.
	 *
	 * @param parentTier the parent tier, which is the current tier after the exited tier was removed.
	 * @param childTier the tier which is currently exited.
	 */
	void onEdge(Tier parentTier, Tier childTier);

}

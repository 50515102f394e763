package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection;

import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

/**
 * Callback handler for detected tiers during tier stacking.
 *
 * @see CompoundTierDetector
 */
public interface TierDetectionHandler {

	/**
	 * Called once when a tier is pushed onto the tier stack.
	 * <b>This call will happen before the context object is visited!</b>
	 */
	void onTier(Tier newTier);

	/**
	 * Called for every node which is not a link node, together with the
	 * current tier.
	 */
	void onTierNode(Tier currentTier, ExecPathNodeInterface epni);

	/** Called when a tier is removed from the tier stack in favor of a
	 * newly detected tier. The parent tier may be null. Do not confuse with
	 * regular exit of a tier.
	 */
	void onTierDropped(Tier droppedTier, Tier parentTier);

}

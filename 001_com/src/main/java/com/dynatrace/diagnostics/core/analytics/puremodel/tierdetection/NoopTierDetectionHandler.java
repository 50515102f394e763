/*
 * A handler whose three callbacks do nothing, shared through one instance, so tier metrics keep
 * their default values.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection;

import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

public class NoopTierDetectionHandler implements TierDetectionHandler {

	public static final NoopTierDetectionHandler INSTANCE = new NoopTierDetectionHandler();

	/**
	 * Private, so INSTANCE is the only object.
	 */
	private NoopTierDetectionHandler() {
		// use INSTANCE
	}

	@Override
	public void onTier(Tier newTier) {
	}

	@Override
	public void onTierNode(Tier currentTier, ExecPathNodeInterface epni) {
	}

	@Override
	public void onTierDropped(Tier droppedTier, Tier parentTier) {
	}

}

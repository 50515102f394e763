/*
 * Base tier detector whose three detectTier overloads cover the root path, exec path and node
 * levels. Each overload reports no tier, so a subclass overrides only the levels it handles.
 * createTier builds a non-shared Tier that records the detector which created it.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.Tier;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierCreationContext;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.google.common.base.Optional;

public abstract class AbstractTierDetector implements TierDetector {

	@Override
	public Optional<Tier> detectTier(RootExecPathInterface repi) {
		return Optional.absent();
	}

	@Override
	public Optional<Tier> detectTier(ExecPathInterface epi) {
		return Optional.absent();
	}

	@Override
	public Optional<Tier> detectTier(ExecPathNodeInterface epni) {
		return Optional.absent();
	}

	/**
	 * Passes this into the Tier, so a tier made through a subclass refers to that subclass
	 * instance as its detector.
	 */
	protected Tier createTier(TierKey key, TierCreationContext context, boolean isRootTier) {
		return new Tier(key, context, this, isRootTier);
	}

}

package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.Tier;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierDetectionHandler;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.google.common.base.Optional;

/**
 * An absent result means the detector does not claim the input. Tiers it does return are processed
 * by the handler from getTierDetectionHandler.
 */
public interface TierDetector {
	
	/**
	 * Detects the tier for a given root exec path.
	 * 
	 * @return The detected tier, absent if no tier was detected.
	 */
	Optional<Tier> detectTier(RootExecPathInterface rootExecNode);
	
	/**
	 * Detects the tier for a given exec path.
	 *  
	 * @return The detected tier, absent if no tier was detected.
	 */
	Optional<Tier> detectTier(ExecPathInterface execPath);
	
	/**
	 * Detects the tier for a given exec path node.
	 * 
	 * @return The detected tier, absent if no tier was detected.
	 */
	Optional<Tier> detectTier(ExecPathNodeInterface execPathNode);
	
	/**
	 * Returns the {@link TierDetectionHandler} which knows how to handle the tiers for which this detection handler returns
	 * an {@link Tier}. This method MUST ALWAYS return a TierDetectionHandler, independent of whether this tier detector can detect any tier.
	 * <br/><br/>
	 * Simply return the DefaultTierDetectionHandler if you don't know how to handle the detected tiers.
	 */
	TierDetectionHandler getTierDetectionHandler();
	
}

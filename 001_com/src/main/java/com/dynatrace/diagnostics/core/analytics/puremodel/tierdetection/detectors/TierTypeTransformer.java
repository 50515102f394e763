/*
 * Contract for mapping one TierType to another, through a single method.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;

public interface TierTypeTransformer {
	
	TierType transform(TierType tierType);

}

/*
 * Contract for deriving a TierType from a Properties set; implementations may return null.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;

import java.util.Properties;

public interface PropertiesToTierTypeMapper {

	TierType map(Properties properties);

}

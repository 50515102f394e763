/*
 * Extends the lightweight chart provider with the baseline violations held for one measure.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public interface BaselinesChartProviderInterface extends LightweightBaselinesChartProviderInterface
{
    BaselineViolation[] getBaselineViolation(UniqueMeasureIdentifierInterface umi);
}

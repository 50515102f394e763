package com.dynatrace.diagnostics.server.shared.rta;

import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;

/**
 * Lookup keyed by a whole MethodMeasure rather than a name. The result holds every matching method
 * measure identifier.
 */
public interface MethodRTAConfig {

    /**
     * Returns list of all method measures which matches the incoming {@link MethodMeasure}
     *
     * @param methodMeasure
     * @return
     */
    Collection<UniqueMeasureIdentifierInterface> findMatchingMethodMeasures(MethodMeasure methodMeasure);

}

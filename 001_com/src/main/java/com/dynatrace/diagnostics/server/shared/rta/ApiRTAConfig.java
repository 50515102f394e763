package com.dynatrace.diagnostics.server.shared.rta;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;

/**
 * Lookup by API name. This is one of the views that RTAConfig combines.
 */
public interface ApiRTAConfig {

    /**
     * For given api name, this method returns all matching measure identifiers.
     *
     * @param name
     * @return
     */
    Collection<UniqueMeasureIdentifierInterface> findMatchingApiMeasures(String name);

}

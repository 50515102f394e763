package com.dynatrace.diagnostics.server.shared.rta;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Set;

/**
 * EndUserVisitsRTAConfig extends this, so every RTAConfig answers visit action lookups.
 */
public interface VisitActionMeasureFinder {

    /**
     * For given visit, action name and type, this method returns all visit action measures.
     * Action measures that have action name as null, type as null or VisitMeasureDescription.UNKNOWN_TYPE is always included.
     *
     * @param visitName
     * @param actionName
     * @param actionType
     * @return
     */
    Set<UniqueMeasureIdentifierInterface> findMatchingVisitActionMeasures(String visitName, String actionName, String actionType);
}

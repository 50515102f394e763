package com.dynatrace.diagnostics.server.shared.rta;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Set;

/**
 *
 *
 * RTA configuration that contains information about end user visits
 *
 */
public interface EndUserVisitsRTAConfig extends VisitActionMeasureFinder {

    /**
     * Returns a set of all visit BT Grouping Measures
     * This method returns only visit BT Grouping measures, for real searching the corresponding method needs to be used!!!
     *
     * @return
     */
    Set<UniqueMeasureIdentifierInterface> getVisitBTGroupingMeasures();

    /**
     * Concurrent Visits result measure with following structure
     * CV:{visitName}
     *
     * @param visitName
     * @return
     */
    Set<UniqueMeasureIdentifierInterface> findConcurrentVisitMeasures(String visitName);

    /**
     * Results measures for visits with following structure
     * VR:{visitName}
     *
     * @param visitName
     * @return
     */
    Set<UniqueMeasureIdentifierInterface> findVisitMeasures(String visitName);

}

package com.dynatrace.diagnostics.server.shared.rta;

import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;

/**
 * Lookup keyed by the whole WebrequestMeasure, not by a URL string as the JDBC lookup is.
 */
public interface WebRequestRTAConfig {

    /**
     * For given web requests, this method returns all matching measure identifiers.
     *
     * @param webrequestMeasure
     * @return
     */
    Collection<UniqueMeasureIdentifierInterface> findMatchingWebRequestMeasures(WebrequestMeasure webrequestMeasure);

}

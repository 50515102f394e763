package com.dynatrace.diagnostics.server.shared.rta;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;

/**
 * Lookup by JDBC URL. It returns the identifiers of the matching measures.
 */
public interface JdbcRTAConfig {

    /**
     * For given jdbc url, this method returns all matching measure identifiers.
     *
     * @param url
     * @return
     */
    Collection<UniqueMeasureIdentifierInterface> findMatchingJdbcMeasures(String url);

}

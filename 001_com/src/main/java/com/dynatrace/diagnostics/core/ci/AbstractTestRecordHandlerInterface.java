package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

import java.util.Collection;
import java.util.List;

/**
 * Drill-down contract for one record type T. Given a record, it supplies the filter criteria and
 * path identifiers for it, and it configures a dashlet by id.
 */
public interface AbstractTestRecordHandlerInterface<T> {

    /**
     * Get the filter criterions
     * @param record the record
     * @return the filter criterions
     */
    List<AbstractFilterCriterion> getFilterCriterionsForFavoriteDashlets(T record);

    /**
     * Fetch the path identifiers
     * @param record the record
     * @return path identifiers
     */
    Collection<ExtendedPathIdentifier> getPathIdentifiers(T record);

    /**
     * Configure a new Dashlet
     * @param id the dashlet id
     * @param portletConfig the portlet config
     */
    void configureDashletConfig(String id, PortletConfig<?> portletConfig);
}

/*
 * Gives access to a condition's wrapped criteria and lets the string parser add more, as the
 * translator does for the innermost open condition.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.complex;

import com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.AbstractDCRumMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.core.dcrum.DCRumDimensionData;

import java.util.Collection;

/**
 * Container of complex filter conditions
 */
public interface ConditionFilterWrapper<X extends DCRumDimensionData> {

    Collection<AbstractDCRumMetaInfoFilterCriterion<X>> getFilters();

    void addFilter(AbstractDCRumMetaInfoFilterCriterion<X> filter);
}

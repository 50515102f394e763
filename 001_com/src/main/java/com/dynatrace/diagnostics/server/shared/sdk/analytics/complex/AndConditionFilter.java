/*
 * Matches a data item only when every wrapped criterion matches it, checking them in the cost
 * order that getFilters returns and stopping at the first miss.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.complex;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.AbstractDCRumMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.core.dcrum.DCRumDimensionData;
import com.dynatrace.diagnostics.util.collections.New;

/**
 * Conjunction of filters
 */
public class AndConditionFilter<X extends DCRumDimensionData> extends ComplexConditionFilter<X> {

    /**
     * Property name reported to listeners when addFilter changes the wrapped criteria.
     */
    public static final String AND_FILTER_PROPERTY = "andfilters";

    public AndConditionFilter() {
        super(ComplexFilterType.AND, New.<AbstractDCRumMetaInfoFilterCriterion<X>>ArrayList(8));
    }

    @Override
    public boolean matches(final X data) throws SerializationException {
        // A conjunction with no criteria matches every item, so an empty AND condition lets all
        // data through.
        if (getFilters().isEmpty()) {
            return true;
        }
        for (final AbstractDCRumMetaInfoFilterCriterion<X> filter : getFilters()) {
            if (!filter.matches(data)) {
                return false;
            }
        }
        return true;
    }


    @Override
    protected AbstractStatefulObject createInstanceForCopy() {
        // Returns a new, empty AND condition as the instance to copy into.
        return new AndConditionFilter<X>();
    }


    @Override
    protected String getFilterPropertyName() {
        return AND_FILTER_PROPERTY;
    }
}

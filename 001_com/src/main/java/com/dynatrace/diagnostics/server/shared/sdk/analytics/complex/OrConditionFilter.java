/*
 * Matches a data item when any wrapped condition matches, trying them in cost order and stopping
 * at the first hit. Only complex conditions are accepted as children, so plain criteria have to
 * sit inside a nested condition first.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.complex;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.AbstractDCRumMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.core.dcrum.DCRumDimensionData;
import com.dynatrace.diagnostics.util.collections.New;

/**
 * Disjunction of {@link com.dynatrace.diagnostics.server.shared.sdk.analytics.complex.ComplexConditionFilter}
 */
public class OrConditionFilter<X extends DCRumDimensionData> extends ComplexConditionFilter<X> {

    public static final String OR_FILTER_PROPERTY = "orfilters";

    public OrConditionFilter() {
        super(ComplexFilterType.OR, New.ArrayList(4));
    }

    @Override
    public boolean matches(X data) throws SerializationException {
        // With no wrapped conditions nothing matches, so an empty OR condition filters out all
        // data, unlike an empty AND.
        for (AbstractDCRumMetaInfoFilterCriterion<X> filter : getFilters()) {
            if (filter.matches(data)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected AbstractStatefulObject createInstanceForCopy() {
        // Returns a new, empty OR condition as the instance to copy into.
        return new OrConditionFilter<X>();
    }

    @Override
    public void addFilter(AbstractDCRumMetaInfoFilterCriterion<X> criterion) {
        // Checked before the base add, so a rejected criterion changes nothing and fires no
        // property change; for example a single DCRum dimension criterion is refused here.
        if (criterion.getFilterType() == FilterType.COMPLEX) {
            super.addFilter(criterion);
        } else {
            throw new IllegalArgumentException(TextUtils.merge("Can only add complex filter conditions to an OR condition, but the passed condition was an instance of ''{0}''", criterion.getClass().getName()));
        }

    }

    @Override
    protected String getFilterPropertyName() {
        return OR_FILTER_PROPERTY;
    }
}

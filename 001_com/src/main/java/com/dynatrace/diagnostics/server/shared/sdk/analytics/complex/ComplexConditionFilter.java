/*
 * Base for AND and OR conditions that wrap other DCRum criteria in a collection supplied by the
 * subclass. Loading the class registers the string translator under the "co" tag and the criterion
 * classes that restoreConfiguration can rebuild by type id. Criteria are saved as memento children
 * and restored from "criterion" children, with unreadable ones dropped, while addFilter fires a
 * property change named by the subclass. Activity and summary come from the first active wrapped
 * criterion, the dimension type from the first wrapped criterion, and the filtering cost from all
 * of them.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.complex;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.AbstractFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterCriterionRegistryInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilteringCosts;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterTranslatorIndex;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum.CasUemDimensionFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum.DCRumDimensionFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.AbstractDCRumMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.core.dcrum.DCRumDimensionData;
import com.dynatrace.diagnostics.util.collections.New;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract condition filter which is responsible to support serialization.
 */
public abstract class ComplexConditionFilter<X extends DCRumDimensionData> extends AbstractDCRumMetaInfoFilterCriterion<X>
    implements ConditionFilterWrapper<X> {

    private static final Logger logger = Logger.getLogger(ComplexConditionFilter.class.getName());
    /**
     * Decides the type id, "and" or "or", under which this condition is saved and restored.
     */
    private final ComplexFilterType filterType;
    private final Collection<AbstractDCRumMetaInfoFilterCriterion<X>> filters;

    static {
        // Registers one translator instance for the "co" tag; FilterConditionLevels falls back to
        // the NONE translator when nothing is registered under that tag.
        FilterTranslatorIndex.registerExternalFilterHandler(ComplexConditionFilterTranslator.FILTER_COMPLEX_TAG, new ComplexConditionFilterTranslator());
        // The criteria a complex filter holds, restored by their type ids in restoreConfiguration.
        final FilterCriterionRegistryInterface registry = AbstractFilterConfig.getFilterCriterionRegistry();
        // The AND and OR ids are the ComplexFilterType ids, so nested conditions are restored as
        // AndConditionFilter or OrConditionFilter.
        registry.registerCriterionClass(ComplexFilterType.AND.getId(), AndConditionFilter.class);
        registry.registerCriterionClass(ComplexFilterType.OR.getId(), OrConditionFilter.class);
        registry.registerCriterionClass(DCRumDimensionFilterCriterion.CRITERION_TYPE_ID, DCRumDimensionFilterCriterion.class);
        registry.registerCriterionClass(CasUemDimensionFilterCriterion.CRITERION_TYPE_ID, CasUemDimensionFilterCriterion.class);
    }

    /**
     * @param filterType the type of the filter
     * @param filters    the available filters
     */
    public ComplexConditionFilter(final ComplexFilterType filterType, final Collection<AbstractDCRumMetaInfoFilterCriterion<X>> filters) {
        this.filterType = filterType;
        // The collection is kept as given, not copied, so restoreConfiguration, addFilter and
        // reset all change the subclass's own list in place.
        this.filters = filters;
    }

    @Override
    public String getTypeId() {
        // The same "and" or "or" id also serves as the criterion type id in the registry.
        return filterType.getId();
    }


    protected void saveConfiguration(final MementoInterface mi, final MementoCacheInterface mci) {
        // sorts a copy only; the filters are saved in their own order
        Collections.sort(New.ArrayList(filters), new Comparator<AbstractDCRumMetaInfoFilterCriterion<X>>() {
            @Override
            public int compare(final AbstractDCRumMetaInfoFilterCriterion<X> first, final AbstractDCRumMetaInfoFilterCriterion<X> second) {
                return first.getTypeId().compareTo(second.getTypeId());
            }
        });
        // Each wrapped criterion becomes a child memento of this condition.
        for (final AbstractDCRumMetaInfoFilterCriterion<X> filter : filters) {
            mci.addMementoChild(mi, filter);
        }
    }

    protected void restoreConfiguration(final MementoInterface mi, final StatefulObjectCacheInterface soci) {

        final FilterCriterionRegistryInterface fcri = AbstractFilterConfig.getFilterCriterionRegistry();

        // Restoring appends to the current criteria rather than replacing them.
        for (final MementoInterface mi1 : mi.getChildren("criterion")) {
            final AbstractDCRumMetaInfoFilterCriterion<X> fc = restoreCriterion(soci, fcri, mi1);
            filters.add(fc);
        }

        // restoreCriterion returns null for a child without a type, with an unknown type, or whose
        // class cannot be instantiated; those nulls are removed here so the condition holds no
        // null criteria afterwards.
        filters.removeAll(Collections.singletonList((AbstractDCRumMetaInfoFilterCriterion<X>) null));
    }

    private AbstractDCRumMetaInfoFilterCriterion<X> restoreCriterion(final StatefulObjectCacheInterface stateFactory,
        final FilterCriterionRegistryInterface fcri,
        final MementoInterface mi) {
        // The child's "type" string selects the class through the registry; for example a child of
        // type "and" is rebuilt as an AndConditionFilter.
        final String critType = mi.getString("type", null);

        if (critType == null) {
            logger.warning("Missing type property for criterion!");
            return null;
        }

        final Class<? extends AbstractFilterCriterion> clazz = fcri.getCriterionClass(critType);

        if (clazz == null) {
            logger.warning("Cannot restore unknown filter criterion type: " + critType);
            return null;
        }
        try {
            // A new empty instance of the registered class is filled from the child memento by the
            // state cache; the cast assumes the registered class is a DCRum meta info criterion.
            return (AbstractDCRumMetaInfoFilterCriterion<X>) (AbstractFilterCriterion) stateFactory.restoreObjectState(mi,
                AbstractFilterCriterion.createNewInstance(clazz));
        } catch (final IllegalAccessException e) {
            logger.log(Level.SEVERE, TextUtils.merge("Cannot initiate ''{0}'' and thus the filter of type ''{1}'' is ignored", clazz.getName(), critType), e);
        } catch (final InstantiationException e) {
            logger.log(Level.SEVERE, TextUtils.merge("Cannot initiate ''{0}'' and thus the filter of type ''{1}'' is ignored", clazz.getName(), critType), e);
        }
        return null;
    }


    @Override
    public Collection<AbstractDCRumMetaInfoFilterCriterion<X>> getFilters() {
        // Callers get the criteria ordered by FilteringCosts, and AND and OR matching try them in
        // that order.
        return FilteringCosts.sortAccordingToCost(filters);
    }


    @Override
    public FilterType getFilterType() {
        return FilterType.COMPLEX;
    }

    @Override
    public void addFilter(final AbstractDCRumMetaInfoFilterCriterion<X> criterion) {
        // The old value is a snapshot copy taken before the add, so listeners see the criteria
        // both before and after the change.
        final Collection<AbstractDCRumMetaInfoFilterCriterion<X>> oldFilters = Collections.unmodifiableCollection(New.ArrayList(filters));
        filters.add(criterion);
        firePropertyChange(getFilterPropertyName(), oldFilters, Collections.unmodifiableCollection(filters));
    }

    /**
     * Name of the property which is propagated on {@link #addFilter(com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.AbstractDCRumMetaInfoFilterCriterion)}
     *
     * @return the name of the property name
     */
    protected abstract String getFilterPropertyName();

    @Override
    public boolean isActive() {
        // A condition is active as soon as one wrapped criterion is active; an empty condition is
        // inactive.
        return this.findActiveCriterion() != null;
    }

    private AbstractDCRumMetaInfoFilterCriterion<X> findActiveCriterion() {
        // Scans in stored order, not cost order, and returns the first active criterion or null.
        for (final AbstractDCRumMetaInfoFilterCriterion<X> filter : filters) {
            if (filter.isActive()) {
                return filter;
            }
        }
        return null;
    }


    @Override
    public boolean isApplicableForDashboards() {
        return true;
    }

    @Override
    public boolean changesSummary(final PropertyChangeEvent evt) {
        return false;
    }

    @Override
    public boolean changesState(final PropertyChangeEvent evt) {
        return false;
    }

    @Override
    public final void reset() {
        // Wrapped criteria are dropped before the base class resets its own state.
        filters.clear();
        super.reset();
    }

    @Override
    public DCRumDimensionData.DimensionType getDimensionType() {
        // Only the first wrapped criterion is consulted; the others may have any dimension type.
        for (final AbstractDCRumMetaInfoFilterCriterion<X> filter : filters) {
            return filter.getDimensionType();
        }
        // Reached only when the condition wraps no criteria.
        throw new IllegalStateException("Complex condition filter has no wrapped dimension filter, cannot determine DimensionType");
    }


    @Override
    public final String getSummary() {
        final AbstractDCRumMetaInfoFilterCriterion<X> activeFilter = findActiveCriterion();
        // Further active criteria do not appear in the summary.
        return activeFilter == null ? "" : activeFilter.getSummary();
    }


    public int getFilteringCost() {
        // Cost is computed by FilteringCosts over all wrapped criteria, active or not.
        return FilteringCosts.getCumulativeFilteringCost(filters);
    }
}

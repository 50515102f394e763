package com.dynatrace.diagnostics.server.shared.sdk.analytics.complex;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterTranslatorIndex;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Container for all (nested) filter levels associated to a filter. This filtering information will be stored and serizlized as human-readable string string.
 * <p/>
 * <p>
 * The following filter string show simple filter which matches business_ids 1 AND 3:
 * </p>
 * <p/>
 * <pre>
 * co:and@starts;f:pbid;s:1;ce:none;s:3;ce:none;co:and@ends
 * </pre>
 * <p/>
 * <p>
 * In more advanced case we can use even nested structures. The filtering on business_id 2, 4 or between filtering on business_id 5 AND 6 results in:
 * <pre>
 * co:or@starts;f:pbid;s:2;ce:none;f:pbid;s:4;ce:none;
  *     co:and@starts;f:pbid;s:5;ce:none;f:pbid;s:6;ce:none;
  *     co:and@ends;
  * co:or@ends
 * </pre>
 * <p/>
 * <p>
 * Note that {@link com.dynatrace.diagnostics.server.shared.sdk.analytics.complex.ComplexConditionFilter} are wrapping filter conditions.
 * </p>
 */
public class FilterConditionLevels {

    /**
     * Resolved once, at construction. A translator registered later is not picked up by this
     * instance.
     */
    private ComplexConditionFilterTranslator translator;
    /**
     * Top-level criteria in order of last addition. While a condition is open, only its outermost
     * complex filter appears here.
     */
    private final List<AbstractFilterCriterion> levels = New.ArrayList();


    public FilterConditionLevels() {
        translator = resolveTranslator();
    }

    private ComplexConditionFilterTranslator resolveTranslator() {
        return FilterTranslatorIndex.getExternalFilterType(ComplexConditionFilterTranslator.FILTER_COMPLEX_TAG) == null ?
            ComplexConditionFilterTranslator.NONE : (ComplexConditionFilterTranslator) FilterTranslatorIndex.getExternalFilterType(ComplexConditionFilterTranslator.FILTER_COMPLEX_TAG);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    public AbstractFilterCriterion[] toArray() {
        // Returns null, not an empty array, when nothing was added.
        return levels.isEmpty() ? null : levels.toArray(new AbstractFilterCriterion[levels.size()]);
    }

    public void add(String filterType, String filterData, String filterOption) {
        // While a condition is open, the "already parsed" set is the innermost condition's
        // filters; otherwise it is the top-level levels.
        AbstractFilterCriterion filter = FilterTranslatorIndex.createFromFilterString(filterType, filterData, filterOption, currentFilters());
        if (filter == null) {
            // Nothing to record when the string yields no criterion, as with end markers.
            return;
        }
        addCriterion(filter);
    }


    public void validate() {
        // Throws if any condition was started but never ended.
        translator.validateAllConditionsClosed();
    }

    private Set<AbstractFilterCriterion> currentFilters() {
        return translator.isActive() ? translator.getFiltersAsSet() : new HashSet<AbstractFilterCriterion>(levels);
    }


    private void addCriterion(AbstractFilterCriterion filter) {
        reposition(translator.tryAddAndGet(filter));
    }

    /**
     * Remove-then-add moves an existing entry to the end instead of duplicating it. Example: [a,
     * or] stays [a, or] when a filter nested in or returns or again.
     */
    private void reposition(AbstractFilterCriterion filter) {
        levels.remove(filter);
        levels.add(filter);
    }

    /**
     * Clears only the open-condition state; levels already added are kept.
     */
    void reset() {
        translator.reset();
    }
}

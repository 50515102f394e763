/*
 * Turns "co" filter entries of the form type@starts or type@ends, such as "and@starts" or
 * "or@ends", into AND and OR conditions and tracks which conditions are still open while a filter
 * string is parsed. createFilterCriterion returns a new empty condition for "starts" and closes
 * the innermost open condition for "ends". tryAddAndGet then places each parsed criterion into the
 * innermost open condition, pushes new conditions and returns the outermost one. The
 * open-condition deque is instance state, so calls must follow the string's order, with
 * validateAllConditionsClosed at the end; a malformed or misnested entry clears it before
 * throwing.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.complex;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.ExternalFilterTranslator;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterType;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.AbstractDCRumMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.core.dcrum.DCRumDimensionData;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Responsible to serialize/deserialize {@link com.dynatrace.diagnostics.server.shared.sdk.analytics.complex.ComplexConditionFilter}
 */
public class ComplexConditionFilterTranslator implements ExternalFilterTranslator<ComplexConditionFilter<DCRumDimensionData>> {
    private static final Logger logger = ThrottledLogger.builder(ComplexConditionFilterTranslator.class.getName()).throttle(Level.WARNING).build();
    /**
     * Open conditions, outermost first and innermost last; peekLast is the condition new criteria
     * go into and the one an "ends" must match.
     */
    private final Deque<ComplexConditionFilter<DCRumDimensionData>> openConditions = new ArrayDeque<ComplexConditionFilter<DCRumDimensionData>>(4);
    public static final String FILTER_COMPLEX_TAG = "co";
    /**
     * Null object used when no translator is registered under the "co" tag: it builds nothing and
     * never holds open conditions.
     */
    public static final ComplexConditionFilterTranslator NONE = new NullComplexConditionFilterTranslator();

    @SuppressWarnings("unchecked")
    @Override
    public ComplexConditionFilter<DCRumDimensionData> createFilterCriterion(final String filterType, final String filterData, final String filterOption, final Set<AbstractFilterCriterion> alreadyParsedFilters) {

        // "and@starts" splits into "and" and "starts"; a value with no "@" fails here.
        final String[] splitFilterCondition = StringUtils.split(filterData, "@");
        if (splitFilterCondition.length != 2) {
            failWith(String.format("The complex filter must comply with the pattern '[or|and]@[starts|ends]' (e.g., 'and@starts'), but the given filter was '%s'.", filterData));
        }

        // Unknown ids such as "xor" throw from fromId without clearing the open conditions.
        final ComplexFilterType type = ComplexFilterType.fromId(splitFilterCondition[0]);
        final String condition = splitFilterCondition[1];

        // A "starts" entry only creates the condition; it becomes open when tryAddAndGet pushes
        // it.
        if (condition.equals("starts")) {
            switch (type) {
                case AND:
                    return new AndConditionFilter<DCRumDimensionData>();
                case OR:
                    return new OrConditionFilter<DCRumDimensionData>();
                default:
            }
        } else if (condition.equals("ends")) {
            switch (type) {
                case AND:
                    if (openConditions.isEmpty()) {
                        throw new IllegalArgumentException("You must start an 'and' condition using 'co:and@starts' before you can end it");
                    }
                    // The innermost open condition must be of the same type, so "and@starts",
                    // "or@starts", "and@ends" fails because the open "or" has to end first.
                    final String topParentType = openConditions.peekLast().getTypeId();
                    if (!ComplexFilterType.AND.getId().equals(topParentType)) {
                        failWith(TextUtils.merge("You must firstly end the ''{0}'' condition, before you can end the the ''and'' condition", topParentType));
                    }
                    break;
                case OR:
                    if (openConditions.isEmpty()) {
                        throw new IllegalArgumentException("You must start an 'or' condition using 'co:or@starts' before you can end it");
                    }
                    final String parentType = openConditions.peekLast().getTypeId();
                    if (!ComplexFilterType.OR.getId().equals(parentType)) {
                        failWith(TextUtils.merge("You must firstly end the ''{0}'' condition, before you can end the the ''or'' condition", parentType));
                    }
                    break;
                default:
            }
            // Closing removes only the innermost condition; returning null means an "ends" entry
            // yields no criterion, which FilterConditionLevels.add skips.
            openConditions.pollLast();
            return null;

        }
        reset();
        throw new IllegalArgumentException(TextUtils.merge("The given filter condition ''{0}'' is not allowed", filterData));
    }

    private void failWith(final String message) {
        // clear the open conditions before failing
        this.reset();
        throw new IllegalArgumentException(message);
    }


    void reset() {
        this.openConditions.clear();
    }

    public boolean isActive() {
        return !openConditions.isEmpty();
    }

    public AbstractFilterCriterion tryAddAndGet(final AbstractFilterCriterion filter) {
        // Null and anything that is not a DCRum meta info criterion pass through without touching
        // the open conditions.
        if (filter == null || !(filter instanceof AbstractDCRumMetaInfoFilterCriterion)) {
            return filter;
        }

        // we have open conditional filters, thus each filter has to be added to the condition
        if (isActive()) {
            // An OR condition rejects non-complex criteria, so a plain criterion arriving while an
            // OR is innermost throws here.
            addToOpenCondition((AbstractDCRumMetaInfoFilterCriterion<DCRumDimensionData>) filter);
        }

        // let's now add the new filter to the list of "open conditions"
        if (filter.getFilterType() == FilterType.COMPLEX) {
            // Pushed after being added to its parent, so a nested condition is first wrapped by
            // the enclosing one and then receives the following criteria itself.
            pushCondition((ComplexConditionFilter) filter);
        }

        // the outermost open condition, or the filter itself when no condition is open
        return openConditions.isEmpty() ? filter : openConditions.peekFirst();
    }

    private void addToOpenCondition(final AbstractDCRumMetaInfoFilterCriterion<DCRumDimensionData> filterCondition) {
        openConditions.peekLast().addFilter(filterCondition);
    }

    private boolean pushCondition(final AbstractDCRumMetaInfoFilterCriterion<DCRumDimensionData> complexFilter) {
        return openConditions.add((ComplexConditionFilter<DCRumDimensionData>) complexFilter);
    }

    public Set<AbstractFilterCriterion> getFiltersAsSet() {
        // Requires an open condition; with none, peekLast returns null and this throws
        // NullPointerException.
        return new HashSet(openConditions.peekLast().getFilters());
    }


    public void validateAllConditionsClosed() {
        if (openConditions.isEmpty()) {
            return;
        }
        final List<String> openList = New.ArrayList(openConditions.size());
        // The deque iterates from outermost to innermost, so the message lists types in nesting
        // order, for example [or, and].
        final Iterator<ComplexConditionFilter<DCRumDimensionData>> iter = openConditions.iterator();
        while (iter.hasNext()) {
            openList.add(iter.next().getTypeId());
        }
        failWith(TextUtils.merge("Following complex filters had not been correctly ended: ''{0}''.", openList));
    }


    Collection<ComplexConditionFilter<DCRumDimensionData>> getOpenConditions() {
        return this.openConditions;
    }

    @Override
    public Collection<String> createFilterStrings(ComplexConditionFilter<DCRumDimensionData> filterCriterion) {
        logger.log(Level.INFO, TextUtils.merge("Complex condition filter translators do not support creation of filter strings out of filter criterion ''{0}''", filterCriterion.getClass()));
        // Complex conditions are not written back as filter strings; callers get null.
        return null;
    }

    private static class NullComplexConditionFilterTranslator extends ComplexConditionFilterTranslator {

        @Override
        public ComplexConditionFilter<DCRumDimensionData> createFilterCriterion(final String filterType, final String filterData, final String filterOption, final Set<AbstractFilterCriterion> alreadyParsedFilters) {
            return null;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public AbstractFilterCriterion tryAddAndGet(final AbstractFilterCriterion filter) {
            return filter;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Set<AbstractFilterCriterion> getFiltersAsSet() {
            return Collections.emptySet();
        }

        @Override
        public void validateAllConditionsClosed() {
        }
    }

}

/*
 * Decides whether a DC-RUM dimension record passes an optional interval range check and a set of
 * per-field pattern filters. The constructor builds one filter term per stored field type, keyed
 * by the field's name, with the IP strategy for IP fields and the text strategy for the rest.
 * matches() tests the interval first and then each enabled term in cost order, reusing a cached
 * sorted list while the enabled set is unchanged. The bean accessors look up terms by field name,
 * and saveConfiguration and restoreConfiguration persist the interval settings plus only the terms
 * that were edited. Interval bounds given as strings pass through parseIntervalBound, which on bad
 * input turns the interval filter off and stores a marker value.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.dcrum.DCRumFieldType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilteringCosts;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterTranslatorIndex;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.DCRumMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.core.dcrum.DCRumDimensionData;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.util.modern.CommonUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.CollectionUtils;

/**
 * A filter criterion for DC-RUM dimension specific filters.<br>
 * <br>
 * Dimensions only match when the optional interval filter and all enabled
 * filter terms match.<br>
 * <br>
 * If no dimension data is given, the criterion only matches while it is
 * inactive, i.e. neither the interval filter nor any filter term is enabled.
 *
 * @see DCRumFieldType
 */
public class DCRumDimensionFilterCriterion extends DCRumMetaInfoFilterCriterion {

    /**
     * Throttling is set up at INFO with a ten-minute log interval, and the builder gets the
     * debug-mode flag as its disable condition.
     */
    private static final Logger logger =
            ThrottledLogger.builder(DCRumDimensionFilterCriterion.class.getName())
                    .throttle(Level.INFO)
                    .logInterval(10, TimeUnit.MINUTES)
                    .disableIf(CommonUtils.isDebugModeEnabled())
                    .build();

    /** marker for interval values that could not be parsed */
    private static long invalidIntervalValue = Long.MIN_VALUE;

    /**
     * Maps a field name from DCRumFieldType.getName() to its term. initFilters fills it, and
     * restoreConfiguration can replace entries with restored terms under the same key.
     */
    private Map<String, DCRumDimensionFilterTerm> filterTerms;

    static {
        // Runs once at class load and registers a DCRumFilterTranslator with the index under the
        // key "dc".
        FilterTranslatorIndex.registerExternalFilterHandler("dc", new DCRumFilterTranslator());
    }

    /**
     * The type ID that identifies this criterion.
     */
    public static final String CRITERION_TYPE_ID = "dcrumdimension"; //$NON-NLS-1$

    /**
     * These three names serve both as memento keys in saveConfiguration and restoreConfiguration
     * and as property names in the change events this class fires.
     */
    public static final String PROPERTY_INTERVAL_START = "intervalstart";
    public static final String PROPERTY_INTERVAL_END = "intervalend";
    public static final String PROPERTY_INTERVAL_FILTER_ENABLED = "filterinterval";

    /**
     * Bounds are compared against the dimension's interval value. A bound that could not be parsed
     * holds invalidIntervalValue, and matchesInterval then ignores the range.
     */
    private long intervalStart;
    private long intervalEnd;
    private boolean intervalFilterEnabled = false;
    /**
     * Built by getSortedTerms from the terms enabled at that moment. It is reused while the
     * enabled terms stay the same, and reset() sets it back to null.
     */
    private List<DCRumDimensionFilterTerm> sortedTerms; //cached because content is sorted and doesn't change during execution

    /**
     * Filling the map here lets the name-based getters and setters find their term on a fresh
     * instance.
     */
    public DCRumDimensionFilterCriterion() {
        initFilters();
    }

    /**
     * Creates all DC-RUM related filter terms. This includes their filtering strategy.
     */
    private final void initFilters() {
        // With load factor 1 the table is sized to 32 buckets and its resize threshold is also 32,
        // so up to 32 terms fit without rehashing.
        filterTerms = new HashMap<>(19, 1);
        Collection<DCRumFieldType> ipFields = DCRumFieldType.getAllIpFields();
        Collection<DCRumFieldType> nonIpFields = DCRumFieldType.getStoredFields();
        // Removing the IP fields keeps each field in only one of the two groups, so no IP field
        // gets a text-strategy term.
        nonIpFields.removeAll(ipFields);

        addTextFilters(nonIpFields);
        // IP terms are put last, so if both groups ever held the same name, the IP term would
        // replace the text term under that key.
        addIpFilters(ipFields);
    }

    /**
     * Adds DC-RUM filters that match payload based on exact text patterns. <br><br>
     * The given {@link DCRumFieldType}s must return <code>false</code> when calling
     * {@link DCRumFieldType#isIpAddress()} to avoid using a strategy that blindly
     * parses IP addresses.
     *
     * @param nonIpFields all DC-RUM fields that may not be IP addresses
     */
    private void addTextFilters(Collection<DCRumFieldType> nonIpFields) {
        for (DCRumFieldType dcRumFieldType : nonIpFields) {
            // Every text field shares the single text strategy instance, and each term starts
            // disabled with no patterns.
            filterTerms.put(dcRumFieldType.getName(), new DCRumDimensionFilterTerm(dcRumFieldType, DCRumDimensionTextFilterStrategy.getInstance()));
        }
    }

    /**
     * Adds DC-RUM filters that match IP field which get parsed into their byte form
     * before being matched. <br><br>
     * The given {@link DCRumFieldType}s must all return <code>true</code> when calling
     * {@link DCRumFieldType#isIpAddress()} to avoid using a strategy that isn't able
     * to parse IP addresses.
     *
     * @param ipFields all DC-RUM IP address fields
     */
    private void addIpFilters(Collection<DCRumFieldType> ipFields) {
        for (DCRumFieldType ipField : ipFields) {
            // Every IP field shares the single IP strategy instance, which first tries plain text
            // matching and then a numeric address comparison.
            filterTerms.put(ipField.getName(), new DCRumDimensionFilterTerm(ipField, DCRumDimensionIpFilterStrategy.getInstance()));
        }
    }

    @Override
    public boolean matches(DimensionDataInterface dimensionData) throws SerializationException {
        // without dimension data there is nothing to match; only an inactive criterion lets it pass
        if (dimensionData == null) {
            // With no enabled filter, a null record passes. With any filter enabled, it fails.
            return isInactive();
        }

        if (matchesDimension(dimensionData)) {
            // The level check avoids building the merged message and its argument array unless
            // FINER output is wanted.
            if (logger.isLoggable(Level.FINER)) {
                logger.finer(TextUtils.merge("Found DC-RUM dimension ''{0}'' as a match for the DC-RUM filters ''{1}''", new Object[]{dimensionData, filterTerms}));
            }
            return true;
        }

        return false;
    }

    private boolean matchesDimension(DimensionDataInterface dimensionData) throws SerializationException {
        // The interval test comes first because it is a plain numeric comparison, and a failure
        // skips every pattern term.
        if (!matchesInterval(dimensionData.getInterval())) {
            return false;
        }

        // Only enabled terms are in this list, in the order given by FilteringCosts, and the first
        // term that fails ends the loop with no match.
        for (DCRumDimensionFilterTerm term : getSortedTerms()) {
            if (!term.matches(dimensionData)) {
                return false;
            }
        }

        return true;
    }

    // perf: use sorted and cached terms instead of freshly sorted terms each time
    private Collection<DCRumDimensionFilterTerm> getSortedTerms() {
        // Rebuilt when the enabled terms no longer equal the cached list.
        Collection<DCRumDimensionFilterTerm> activeTerms = selectActiveTerms(filterTerms.values());
        // The cache is reused when it has the same size and contains every currently enabled term.
        // For example, if the cache holds [A, B] and the enabled terms are now [A, C], the sizes
        // are equal but C is missing, so the list is rebuilt.
        if (sortedTerms != null && sortedTerms.size() == activeTerms.size() && sortedTerms.containsAll(activeTerms)) {
            return sortedTerms;
        } else {
            // Rebuilding selects the enabled terms a second time, inside buildSortedTerms.
            sortedTerms = buildSortedTerms();
            return sortedTerms;
        }
    }
    private List<DCRumDimensionFilterTerm> buildSortedTerms() {
        // The terms come back as a List ordered by FilteringCosts.sortAccordingToCost from the
        // enabled terms only.
        return FilteringCosts.sortAccordingToCost(selectActiveTerms(filterTerms.values()));
    }

    private Collection<DCRumDimensionFilterTerm> selectActiveTerms(Collection<DCRumDimensionFilterTerm> candidates) {
        List<DCRumDimensionFilterTerm> activeFilters = new ArrayList<>();
        for (DCRumDimensionFilterTerm term : candidates) {
            //only enabled filters take part in matching
            if (term.isEnabled()) {
                activeFilters.add(term);
            }
        }
        return activeFilters;
    }

    /**
     * The parameter is compared directly against the stored bounds, so both must use the same
     * unit.
     */
    private boolean matchesInterval(long intervalInSeconds) {
        if (!intervalFilterEnabled) {
            // interval filter disabled -> everything matches
            return true;
        }

        // Long.MIN_VALUE in either bound means an earlier parse failed. The range is then skipped,
        // so every record passes this check and a warning is logged.
        if (getIntervalStart() == invalidIntervalValue || getIntervalEnd() == invalidIntervalValue) {
            logger.log(Level.WARNING, "The given interval values are not valid, ignoring intrval filter");
            return true;
        }

        // The start bound is exclusive and the end bound inclusive. With start 10 and end 20, the
        // values 10 and 21 fail while 11 and 20 pass, and if start is not below end nothing
        // passes.
        return intervalInSeconds > getIntervalStart() && intervalInSeconds <= getIntervalEnd();
    }

    private boolean isInactive() {
        return !isActive();
    }

    /**
     * Replaces the term's patterns without changing whether it is enabled, so the patterns take
     * effect only once setClientNamePatternEnabled(true) is called.
     */
    public void setClientNamePattern(Collection<? extends TextPattern> clientNamePatterns) {
        filterTerms.get(DCRumFieldType.CLIENT_NAME.getName()).setPatterns(clientNamePatterns);
    }

    /* ### bean properties ### */

    public void setIntervalFilterEnabled(boolean newEnabled) {
        boolean oldEnabled = intervalFilterEnabled;
        intervalFilterEnabled = newEnabled;
        // The event carries the old and new flag under PROPERTY_INTERVAL_FILTER_ENABLED.
        firePropertyChange(PROPERTY_INTERVAL_FILTER_ENABLED, oldEnabled, newEnabled);
    }

    public void setClientNamePatternEnabled(boolean newEnabled) {
        // The term fires its own change event under the key "enabled", not under the field name.
        filterTerms.get(DCRumFieldType.CLIENT_NAME.getName()).setEnabled(newEnabled);
    }

    public void setSoftwareServicePatternEnabled(boolean newEnabled) {
        filterTerms.get(DCRumFieldType.SOFTWARE_SERVICE.getName()).setEnabled(newEnabled);
    }

    public void setTypePatternEnabled(boolean newEnabled) {
        filterTerms.get(DCRumFieldType.APP_TYPE.getName()).setEnabled(newEnabled);
    }

    public void setEventTypePatternEnabled(boolean newEnabled) {
        filterTerms.get(DCRumFieldType.EVENT_TYPE.getName()).setEnabled(newEnabled);
    }

    public void setStatusPatternEnabled(boolean newEnabled) {
        filterTerms.get(DCRumFieldType.STATUS.getName()).setEnabled(newEnabled);
    }

    public void setSlowTypePatternEnabled(boolean newEnabled) {
        filterTerms.get(DCRumFieldType.SLOW_TYPE.getName()).setEnabled(newEnabled);
    }

    /**
     * Returns the term's own pattern collection, not a copy, so changing it changes what the
     * filter checks.
     */
    public Collection<? extends TextPattern> getTypePattern() {
        return filterTerms.get(DCRumFieldType.APP_TYPE.getName()).getPatterns();
    }

    public Collection<? extends TextPattern> getEventTypePattern() {
        return filterTerms.get(DCRumFieldType.EVENT_TYPE.getName()).getPatterns();
    }

    public Collection<? extends TextPattern> getStatusPattern() {
        return filterTerms.get(DCRumFieldType.STATUS.getName()).getPatterns();
    }

    public Collection<? extends TextPattern> getSlowTypePattern() {
        return filterTerms.get(DCRumFieldType.SLOW_TYPE.getName()).getPatterns();
    }

    public void setSoftwareServicePattern(Collection<? extends TextPattern> softwareServicePatterns) {
        filterTerms.get(DCRumFieldType.SOFTWARE_SERVICE.getName()).setPatterns(softwareServicePatterns);
    }

    /**
     * This is the read accessor for the interval flag that setIntervalFilterEnabled writes.
     */
    public boolean isIntervalPatternEnabled() {
        return intervalFilterEnabled;
    }

    public boolean isServerIpPatternEnabled() {
        return filterTerms.get(DCRumFieldType.SERVER_IP.getName()).isEnabled();
    }

    public boolean isClientIpPatternEnabled() {
        return filterTerms.get(DCRumFieldType.CLIENT_IP.getName()).isEnabled();
    }

    public boolean isInternalClientIpPatternEnabled() {
        return filterTerms.get(DCRumFieldType.INTERNAL_CLIENT_IP.getName()).isEnabled();
    }

    public boolean isClientNamePatternEnabled() {
        return filterTerms.get(DCRumFieldType.CLIENT_NAME.getName()).isEnabled();
    }

    public boolean isSoftwareServicePatternEnabled() {
        return filterTerms.get(DCRumFieldType.SOFTWARE_SERVICE.getName()).isEnabled();
    }

    public boolean isTypePatternEnabled() {
        return filterTerms.get(DCRumFieldType.APP_TYPE.getName()).isEnabled();
    }

    public boolean isEventTypePatternEnabled() {
        return filterTerms.get(DCRumFieldType.EVENT_TYPE.getName()).isEnabled();
    }

    public boolean isStatusPatternEnabled() {
        return filterTerms.get(DCRumFieldType.STATUS.getName()).isEnabled();
    }

    public boolean isSlowTypePatternEnabled() {
        return filterTerms.get(DCRumFieldType.SLOW_TYPE.getName()).isEnabled();
    }

    public boolean isOperationPatternEnabled() {
        return filterTerms.get(DCRumFieldType.OPERATION.getName()).isEnabled();
    }

    /**
     * Each term enabled or disabled here also decides whether that term counts for isActive and
     * getFilteringCost.
     */
    public void setServerIpPatternEnabled(boolean serverIPPatternEnabled) {
        filterTerms.get(DCRumFieldType.SERVER_IP.getName()).setEnabled(serverIPPatternEnabled);
    }

    public void setOperationPatternEnabled(boolean operationPatternEnabled) {
        filterTerms.get(DCRumFieldType.OPERATION.getName()).setEnabled(operationPatternEnabled);
    }

    public void setClientIpPatternEnabled(boolean clientIPPatternEnabled) {
        filterTerms.get(DCRumFieldType.CLIENT_IP.getName()).setEnabled(clientIPPatternEnabled);
    }

    public void setInternalClientIpPatternEnabled(boolean internalClientIPPatternEnabled) {
        filterTerms.get(DCRumFieldType.INTERNAL_CLIENT_IP.getName()).setEnabled(internalClientIPPatternEnabled);
    }

    public long getIntervalStart() {
        return intervalStart;
    }

    public long getIntervalEnd() {
        return intervalEnd;
    }

    public Collection<? extends TextPattern> getClientNamePattern() {
        return filterTerms.get(DCRumFieldType.CLIENT_NAME.getName()).getPatterns();
    }

    public Collection<? extends TextPattern> getSoftwareServicePattern() {
        return filterTerms.get(DCRumFieldType.SOFTWARE_SERVICE.getName()).getPatterns();
    }

    public Collection<? extends TextPattern> getServerIpPattern() {
        return filterTerms.get(DCRumFieldType.SERVER_IP.getName()).getPatterns();
    }

    public Collection<? extends TextPattern> getClientIpPattern() {
        return filterTerms.get(DCRumFieldType.CLIENT_IP.getName()).getPatterns();
    }

    public Collection<? extends TextPattern> getInternalClientIpPattern() {
        return filterTerms.get(DCRumFieldType.INTERNAL_CLIENT_IP.getName()).getPatterns();
    }

    public Collection<? extends TextPattern> getOperationPattern() {
        return filterTerms.get(DCRumFieldType.OPERATION.getName()).getPatterns();
    }

    /**
     * The term copies the given patterns into its own list and fires a change event under
     * "patterns".
     */
    public void setServerIpPattern(Collection<? extends TextPattern> serverIpPattern) {
        filterTerms.get(DCRumFieldType.SERVER_IP.getName()).setPatterns(serverIpPattern);
    }

    public void setClientIpPattern(Collection<? extends TextPattern> clientIpPattern) {
        filterTerms.get(DCRumFieldType.CLIENT_IP.getName()).setPatterns(clientIpPattern);
    }

    public void setInternalClientIpPattern(Collection<? extends TextPattern> internalClientIpPattern) {
        filterTerms.get(DCRumFieldType.INTERNAL_CLIENT_IP.getName()).setPatterns(internalClientIpPattern);
    }

    public void setTypePattern(Collection<? extends TextPattern> typePattern) {
        filterTerms.get(DCRumFieldType.APP_TYPE.getName()).setPatterns(typePattern);
    }

    public void setEventTypePattern(Collection<? extends TextPattern> eventTypePattern) {
        filterTerms.get(DCRumFieldType.EVENT_TYPE.getName()).setPatterns(eventTypePattern);
    }

    public void setSlowTypePattern(Collection<? extends TextPattern> slowTypePattern) {
        filterTerms.get(DCRumFieldType.SLOW_TYPE.getName()).setPatterns(slowTypePattern);
    }

    public void setStatusPattern(Collection<? extends TextPattern> statusPattern) {
        filterTerms.get(DCRumFieldType.STATUS.getName()).setPatterns(statusPattern);
    }

    public void setOperationPattern(Collection<? extends TextPattern> operationPattern) {
        filterTerms.get(DCRumFieldType.OPERATION.getName()).setPatterns(operationPattern);
    }

    @Override
    protected AbstractStatefulObject createInstanceForCopy() {
        // A copy starts from the constructor's default terms, all disabled with no patterns.
        return new DCRumDimensionFilterCriterion();
    }

    @Override
    public String getTypeId() {
        return CRITERION_TYPE_ID;
    }

    protected void saveConfiguration(MementoInterface memento, MementoCacheInterface mementoCache) {
        //write interval settings
        memento.putBoolean(PROPERTY_INTERVAL_FILTER_ENABLED, intervalFilterEnabled);
        // The bounds are written as longs but read back with getString and parsed again, so an
        // unparsed bound is stored as Long.MIN_VALUE.
        memento.putLong(PROPERTY_INTERVAL_START, intervalStart);
        memento.putLong(PROPERTY_INTERVAL_END, intervalEnd);

        // Copying into a TreeMap orders the terms by field name, so child mementos are written in
        // a stable order.
        Collection<DCRumDimensionFilterTerm> sortedValues = new TreeMap<>(filterTerms).values();
        for (DCRumDimensionFilterTerm term : sortedValues) {
            // A term is saved when it is enabled or has at least one pattern. A disabled term with
            // no patterns is left out and keeps its default state on restore.
            boolean isEdited = term.isEnabled() || term.getPatterns().size() > 0;
            if (isEdited) { //only save configured filters
                memento.addChild(mementoCache.saveObjectState(term, DCRumDimensionFilterTerm.PROPERTY_DC_RUM_DIMENSION_FILTER_OBJECT, true));
            }
        }
    }

    protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
        // The flag is restored before the bounds so that a bound which fails to parse can still
        // switch the flag back off through parseIntervalBound.
        setIntervalFilterEnabled(memento.getBoolean(PROPERTY_INTERVAL_FILTER_ENABLED, false));
        // A missing entry yields null, which parseIntervalBound turns into 0.
        setIntervalStart(memento.getString(PROPERTY_INTERVAL_START, null));
        setIntervalEnd(memento.getString(PROPERTY_INTERVAL_END, null));

        /* section to parse mementoes and restore objects */
        MementoInterface[] filterChildren = memento.getChildren(DCRumDimensionFilterTerm.PROPERTY_DC_RUM_DIMENSION_FILTER_OBJECT);
        for (MementoInterface childMemento : filterChildren) {
            childMemento.setType(DCRumDimensionFilterTerm.MEMENTO_TYPE_ID);
            // The fresh term passed in is filled from the memento, and restoreValidatedState
            // resolves the field type and its strategy.
            DCRumDimensionFilterTerm restoredFilterTerm = objectCache.restoreObjectState(childMemento, new DCRumDimensionFilterTerm());
            String propertyName = restoredFilterTerm.getPropertyName();

            if (propertyName != null) {
                // Replaces the term for that field name. Fields with no saved child keep whatever
                // term the map already held.
                filterTerms.put(propertyName, restoredFilterTerm);
            } else if (!CollectionUtils.isEmpty(restoredFilterTerm.getPatterns())) { // terms without a field are skipped instead of throwing
                // A term with no field type is dropped, and it is logged only when it carried
                // patterns.
                logger.info("Ignored empty key for filter patterns: " + restoredFilterTerm.getPatterns());
            }
        }
    }

    @Override
    public boolean changesSummary(PropertyChangeEvent event) {
        // A change that affects the state also affects the summary, so the same test serves both.
        return changesState(event);
    }

    @Override
    public boolean changesState(PropertyChangeEvent event) {
        // Only an event whose property name equals a field name stored as a key in filterTerms
        // counts as a state change. Other names, such as the interval property names, return
        // false.
        if (filterTerms.containsKey(event.getPropertyName())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isActive() {
        // The criterion is active when the interval flag is on or at least one term is enabled,
        // whatever their patterns are.
        if (intervalFilterEnabled) {
            return true;
        }

        for (DCRumDimensionFilterTerm term : filterTerms.values()) {
        	if (term.isEnabled()) {
        		return true;
        	}
        }
        return false;
    }

    @Override
    public String getSummary() {
        // An inactive criterion contributes an empty summary.
        return isActive() ? Messages.DCRumDimensionFilterCriterion_SUMMARY : ""; //$NON-NLS-1$
    }

    @Override
    public boolean isApplicableForDashboards() {
        return true;
    }

    /* ### own setters ### */

    public void setIntervalStart(String intervalStart) {
        // parseIntervalBound already stores the value through setIntervalStart(long). This
        // assignment then stores the same result, or Long.MIN_VALUE after a parse failure.
        this.intervalStart = parseIntervalBound(PROPERTY_INTERVAL_START, this.intervalStart, intervalStart);
    }

    public void setIntervalEnd(String intervalEnd) {
        this.intervalEnd = parseIntervalBound(PROPERTY_INTERVAL_END, this.intervalEnd, intervalEnd);
    }

    /**
     * The fallback is used only as the old value in the change event. For example, "15" gives 15,
     * null gives 0, and "abc" disables the interval filter and gives Long.MIN_VALUE.
     */
    private long parseIntervalBound(String propertyName, long fallback, String valueToParse) {
        long newValue;
        try {
            newValue = valueToParse == null ? 0 : Long.parseLong(valueToParse);
            if (PROPERTY_INTERVAL_START.equals(propertyName)) {
                // The argument is a long, so this resolves to the long overload and does not
                // recurse into the String setter.
                setIntervalStart(newValue);
            } else {
                setIntervalEnd(newValue);
            }
            // only in case of no exception, we fire the change event and set the field
            // otherwise we catch the exception, log it and disable the interval filter
            firePropertyChange(propertyName, fallback, newValue);
        } catch (NumberFormatException e) {
            // Turning the flag off fires its own change event before the error is logged.
            setIntervalFilterEnabled(false);
            logger.log(Level.SEVERE, TextUtils.merge("Error parsing value for ''{0}'', given value was ''{1}'', disabling interval filter", new Object[]{propertyName, valueToParse}), e);
            newValue = invalidIntervalValue;
        }
        return newValue;
    }

    /**
     * The long setters store the value without firing a change event.
     */
    public void setIntervalStart(long start) {
        this.intervalStart = start;
    }

    public void setIntervalEnd(long end) {
        this.intervalEnd = end;
    }

    DCRumDimensionFilterTerm getFilterTerm(String name) {
        return filterTerms.get(name);
    }

    Set<String> getFilterNames() {
        // Callers get a read-only view of the current field names, which follows later changes to
        // the map.
        return Collections.unmodifiableSet(filterTerms.keySet());
    }

    public boolean isReportable() {
        return false;
    }

    @Override
    public void reset() {
        // A new map of fresh default terms replaces the old one, so any earlier term references
        // are no longer part of this criterion.
        initFilters();
        clearIntervalState();
        // Clearing the cache forces the next getSortedTerms call to select and sort the new terms.
        sortedTerms = null; //make sure the active terms are selected and sorted again
    }

    private void clearIntervalState() {
        intervalFilterEnabled = false;
        // Zero bounds with the flag off match the state a bound gets when it is parsed from null.
        intervalStart = 0;
        intervalEnd = 0;
    }

    @Override
    public DCRumDimensionData.DimensionType getDimensionType() {
        return DCRumDimensionData.DimensionType.DCRUM_DIMENION;
    }

    public int getFilteringCost() {
        int cumulativeFilterCost = 0;
        // The cost sums only the enabled terms. The interval check adds nothing, and calling this
        // method may rebuild the sorted cache.
        for (DCRumDimensionFilterTerm term : getSortedTerms()) {
            cumulativeFilterCost += term.getFilteringCost();
        }
        return cumulativeFilterCost;
    }
}

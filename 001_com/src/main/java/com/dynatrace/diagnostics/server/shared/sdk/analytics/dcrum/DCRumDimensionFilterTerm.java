package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.dcrum.DCRumFieldType;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilteringCostAware;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilteringCosts;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A Value object for storing and evaluating one specific DC-RUM filter.<br>
 * <br>
 * Filters are disabled by default. Changes to the enabled state and the
 * patterns fire property changes.
 */
class DCRumDimensionFilterTerm extends AbstractEditableConfig implements FilteringCostAware {

    /**
     * Used as <code>{@link MementoInterface}</code> child identifier of the
     * encapsulating Memento object, when searching for filter terms.
     *
     * @see MementoInterface#addChild(MementoInterface)
     */
    public static final String PROPERTY_DC_RUM_DIMENSION_FILTER_OBJECT = "dcrumfilter";

    /**
     * The type of memento this value object will produce.
     * This is required to be set again after fetching the memento.
     */
    public static final String MEMENTO_TYPE_ID = "dcrumfiltertype";

    /**
     * These keys name the memento entries and also the property-change events of a term.
     */
    private static final String FILTER_KEY = "filter";
    private static final String ENABLED_KEY = "enabled";
    private static final String PATTERNS_KEY = "patterns";

    /**
     * Final and returned live by getPatterns, so callers always see the current patterns,
     * including those changed by setPatterns.
     */
    private final Collection<TextPattern> patterns = new ArrayList<>(1);
    private boolean enabled = false;
    /**
     * Both stay null after the no-argument constructor until restoreValidatedState sets them.
     */
    private DCRumDimensionFilterStrategy<String> strategy;
    private DCRumFieldType fieldType;

    /**
     * Creates a DC-RUM filter for the given field using the given strategy to parse and check the patterns
     * of a given dimension data object. Callers should ensure that the given strategy matches with the
     * field type; otherwise the filter will not behave in an expected way and hence might cause errors.
     *
     * @param dcRumPacketFieldType the field which values will be checked for matching patterns. Must not be <code>null</code>
     * @param filteringStrategy    strategy to use in order to check if a pattern matches a specific value. Must not be <code>null</code>
     */
    DCRumDimensionFilterTerm(DCRumFieldType dcRumPacketFieldType, DCRumDimensionFilterStrategy<String> filteringStrategy) {
        fieldType = dcRumPacketFieldType;
        strategy = filteringStrategy;
    }

    /**
     * Used to restore {@link DCRumDimensionFilterTerm}s from mementoes. To be able to determine the right
     * type of {@link DCRumDimensionFilterStrategy}, the field type has to be restored as well and the
     * {@link #strategy} will have to be resolved using {@link #strategyFor(DCRumFieldType)}.<br>
     * <br>
     * <b>Exceptions</b><br>
     * Keep in mind that calling {@link #matches(DimensionDataInterface)} on this instance before the fields
     * are initialized properly will throw unchecked exceptions.
     *
     * @see #restoreValidatedState(MementoInterface, StatefulObjectCacheInterface)
     */
    DCRumDimensionFilterTerm() {
        // instances will be able to restore their state using memento
    }


    /**
     * Activates or deactivates filtering using this filter term.
     *
     * @param isEnabled indicates the state of the filter
     */
    void setEnabled(boolean isEnabled) {
        boolean oldValue = enabled;
        enabled = isEnabled;
        firePropertyChange(ENABLED_KEY, oldValue, isEnabled);
    }

    /**
     * Clears all filter patterns and sets the given ones. Use {@link #addPattern(TextPattern)}
     * if old ones should not be overwritten.<br>
     * <br>
     * This operation will fire a {@link PropertyChangeEvent} to notify registered {@link PropertyChangeListener}s
     * about the change to the patterns.
     *
     * @param newPatterns the patterns to set. Should not be <code>null</code>.
     */
    void setPatterns(Collection<? extends TextPattern> newPatterns) {
        // The old contents are copied before clear(), otherwise the event would carry the
        // already-emptied list as the old value. A null argument throws NullPointerException in
        // addAll.
        ArrayList<TextPattern> oldPatterns = new ArrayList<>(this.patterns);
        this.patterns.clear();
        this.patterns.addAll(newPatterns);
        firePropertyChange(PATTERNS_KEY, oldPatterns, newPatterns);
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
        writeState(memento, mementoCache);
    }

    private void writeState(MementoInterface memento, MementoCacheInterface mementoCache) {
        // Only the field type is stored; the strategy is derived from it on restore.
        memento.putEnum(FILTER_KEY, fieldType);
        memento.putBoolean(ENABLED_KEY, enabled);
        for (TextPattern pattern : patterns) {
            mementoCache.addMementoChild(memento, pattern, PATTERNS_KEY);
        }
    }

    /**
     * Restores this filter term state from the given <code>memento</code> and fetches any
     * child objects it needs using the provided <code>objectCache</code>. The child objects
     * defined in this object will be fully initialized.
     *
     * @param memento the source memento the state should be restored from
     * @param objectCache the object cache to use when restoring complex objects
     */
    protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
        // A missing or unknown field gives null. The strategy and getPropertyName are then null as
        // well, and the criterion drops the term.
        fieldType = memento.getEnum(FILTER_KEY, null, DCRumFieldType.class);
        enabled = memento.getBoolean(ENABLED_KEY, false);

        Collection<TextPattern> restoredPatterns = restorePatterns(memento, objectCache);
        // Appends to the existing patterns, which are empty on a freshly constructed term.
        patterns.addAll(restoredPatterns);
        // This uses the same rule as addIpFilters and addTextFilters: IP fields get the IP
        // strategy.
        strategy = strategyFor(fieldType);
    }

    private Collection<TextPattern> restorePatterns(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
        MementoInterface[] children = memento.getChildren(PATTERNS_KEY);
        Collection<TextPattern> patterns = new ArrayList<>(children.length);
        for (MementoInterface patternMemento : children) {
            // The wildcard attribute decides which subclass is created before its state is
            // restored into it.
            patternMemento.setType("textpattern");
            TextPattern pattern;
            if (patternMemento.getAttributes().containsKey("wildcardtextpattern")) {
                pattern = new DCRumWildcardTextPattern();
            } else {
                pattern = new TextPattern();
            }
            pattern = objectCache.restoreObjectState(patternMemento, pattern);
            patterns.add(pattern);
        }
        return patterns;
    }

    private DCRumDimensionFilterStrategy<String> strategyFor(DCRumFieldType dcRumFieldType) {
        if (dcRumFieldType == null) {
            return null;
        }
        return dcRumFieldType.isIpAddress() ? DCRumDimensionIpFilterStrategy.getInstance() : DCRumDimensionTextFilterStrategy.getInstance();
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * Checks, based on the filter state, if the given {@link DimensionDataInterface} matches
     * the filter patterns of this {@link DCRumDimensionFilterTerm}.
     *
     * @param dimensionData the dimension to check against the filter rules
     * @return <code>true</code> if the patterns match or if the filter is disabled, otherwise <code>false</code>.
     * @throws SerializationException if the dimension data can't be parsed
     */
    protected boolean matches(DimensionDataInterface dimensionData) throws SerializationException {
        if (!enabled) {
            // A disabled term never rejects a dimension.
            return true; // or otherwise we need to check patterns
        }
        // Requires fieldType and strategy to be set. A term built with the no-argument constructor
        // and never restored throws here once it is enabled.
        return strategy.matches(fieldType.getValueAsString(dimensionData), patterns);
    }

    /**
     * Returns all text patterns defined for this filter.
     *
     * @return all patterns that will be used for control if the filter should match a dimension
     */
    Collection<TextPattern> getPatterns() {
        return patterns;
    }

    /**
     * Adds a pattern to the list of patterns checked against during filtering with this filter term.
     *
     * @param pattern the pattern to add to this filter.
     */
    void addPattern(TextPattern pattern) {
        // Unlike setPatterns, this fires no change event.
        patterns.add(pattern);
    }

    @Override
    public String getMementoTypeId() {
        return MEMENTO_TYPE_ID;
    }

    public String getPropertyName() {
        if (fieldType == null) {
            return null;
        }
        return fieldType.getName();
    }

    DCRumDimensionFilterStrategy<?> getStrategy() {
        return strategy;
    }

    public int getFilteringCost() {
        // The cost depends only on the patterns, whether the term is enabled or not.
        return FilteringCosts.getCumulativeFilteringCost(patterns);
    }
}

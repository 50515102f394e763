/*
 * A text pattern whose text is a wildcard expression, tested through a compiled wildcard filter.
 * The filter is built from the text either at construction or when state is restored from a
 * memento. Matching returns false whenever the pattern is disabled or the text is null.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TextPattern that supports wildcards.
 */
public class DCRumWildcardTextPattern extends TextPattern {

    private static final Logger LOGGER = Logger.getLogger(DCRumWildcardTextPattern.class.getName());

    public static final String WILDCARD_IDENTIFIER = "wildcard";

    static final String MEMENTO_KEY = "wildcardtextpattern";

    private static final long serialVersionUID = 7707220897164831341L;

    private DCRumWildcardFilter filter;

    DCRumWildcardTextPattern(String wildcardTerm){
        super(MatchType.matches, wildcardTerm);
        filter = DCRumWildcardFilter.compile(wildcardTerm);
    }

    /**
     * Leaves the filter unset, and restoreValidatedState compiles it later from the restored text.
     */
    DCRumWildcardTextPattern(){
        super(MatchType.matches, null);
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface cache) {
        super.saveState(memento, cache);
        // Stores a true flag under this key alongside the base state.
        memento.putBoolean(MEMENTO_KEY, true);
    }

    @Override
    protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
        super.restoreValidatedState(memento, objectCache);
        filter = DCRumWildcardFilter.compile(getText());
    }

    @Override
    public boolean matches(String text) {
        // This check comes before the filter applies negation, so even a negated pattern rejects
        // null text.
        if(!isEnabled() || text == null){
            return false;
        }
        final boolean matches = filter.matches(text);
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest(String.format("Wildcard pattern '%s' %s for '%s'", getText(), matches ? "matches" : "does not match", text));
        }
        return matches;
    }

    DCRumWildcardTextPattern withEnabled(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    DCRumWildcardFilter getFilter() {
        return filter;
    }

    /**
     * Outputs the filtering cost of this text pattern.
     */
    public int getFilteringCost() {
        // The cost is fixed and does not depend on the pattern text.
        return 7;
    }
}

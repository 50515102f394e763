/*
 * Describes one third-party provider by a name, an image id and a list of URL matchers, and saves
 * or restores these values as a memento. matches returns true as soon as any matcher accepts a
 * script URL. Matchers come from addMatcher or are read back from "stringmatch" child mementos in
 * restoreValidatedState.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyProvider extends AbstractEditableConfig {

    public static final String MEMENTO_TYPE_ID = "thirdpartyprovider";
    private static final String NAME_KEY = "name";
    private static final String IMAGE_ID_KEY = "imageid";

    /**
     * The order of the matchers does not change the result of matches, only how soon it returns.
     */
    private List<StringMatcher> matchers = new ArrayList<StringMatcher>();
    private String name;
    private String imageId;

    ThirdPartyProvider() {
    }

    ThirdPartyProvider(String name) {
    	this.name = name;
    }

    String getName() {
        return name;
    }

    public String getImageId() {
        return this.imageId;
    }

    /**
     * A null URL never matches, and a provider with no matchers matches nothing.
     */
    boolean matches(String scriptUrl) {
        if (scriptUrl == null)
            return false;
        for (StringMatcher matcher : matchers) {
            if (matcher.matches(scriptUrl))
                return true;
        }
        return false;
    }
    
    void addMatcher(String pattern, StringMatch match) {
    	matchers.add(new StringMatcher(pattern, match));
    }
    
    /**
     * Returns the live list, so a caller's changes alter how this provider matches.
     */
    List<StringMatcher> getMatchers() {
        return matchers;
    }

    private void addMatcher(StringMatcher matcher) {
        matchers.add(matcher);
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface cache) {
        // Each matcher is written to its own child memento named "stringmatch", the name
        // restoreValidatedState reads back.
        memento.putString(NAME_KEY, name);
        memento.putString(IMAGE_ID_KEY, imageId);
        for(StringMatcher matcher :matchers) {
            matcher.saveState(memento.createChild("stringmatch"), cache);
        }
    }

    protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface cache) {
        // A missing name or image id key comes back as null; restored matchers are appended to any
        // already present.
        this.name = mi.getString(NAME_KEY, null);
        this.imageId = mi.getString(IMAGE_ID_KEY, null);
        MementoInterface[] matcherStates = mi.getChildren("stringmatch");
        for(MementoInterface matcherState :matcherStates) {
            StringMatcher matcher = new StringMatcher();
            matcher.restoreState(matcherState, cache);
            addMatcher(matcher);
        }
    }

    @Override
    public String getMementoTypeId() {
        return MEMENTO_TYPE_ID;
    }

    @Override
    public String toString() {
        // Returns null for a provider made with the no-argument constructor that was never
        // restored.
        return getName();
    }
}

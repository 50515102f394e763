/*
 * Matches a user action by name and by type with two independent StringMatchers, and both must
 * accept for a match. The matchers are persisted as two named child mementos, and
 * matches(ActionMatcher) tests this instance against the other's raw patterns rather than
 * comparing matcher settings.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;

public class ActionMatcher implements StatefulObjectInterface, Cloneable {

    private static final String NAME_KEY = "actionname";
    private static final String TYPE_KEY = "actiontype";

    public static final String MEMENTO_TYPE_ID = "actionmatch";

    private StringMatcher nameMatcher;
    private StringMatcher typeMatcher;

    public ActionMatcher() {
        nameMatcher = new StringMatcher();
        typeMatcher = new StringMatcher();
    }

    @Override
    public void saveState(MementoInterface mi, MementoCacheInterface mci) {
        // Each matcher is written into its own child so restoreState can find it by key.
        nameMatcher.saveState(mi.createChild(NAME_KEY), mci);
        typeMatcher.saveState(mi.createChild(TYPE_KEY), mci);
    }

    @Override
    public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) throws IllegalArgumentException {
        // A missing child leaves that matcher in its current state instead of resetting it.
        MementoInterface child = mi.getChild(NAME_KEY);
        if (child != null){
            nameMatcher.restoreState(child, soci);
        }
        child = mi.getChild(TYPE_KEY);
        if (child != null){
            typeMatcher.restoreState(child, soci);
        }
    }

    @Override
    public String getMementoTypeId() {
        return MEMENTO_TYPE_ID;
    }

    public StringMatcher getNameMatcher() {
        return nameMatcher;
    }

    public StringMatcher getTypeMatcher() {
        return typeMatcher;
    }

    public boolean matches(ActionMatcher actionMatcher) {
        // Treats the other matcher's pattern strings as the action name and type to test, so only
        // this instance's match modes apply.
        return matches(actionMatcher.getNameMatcher().getPattern(), actionMatcher.getTypeMatcher().getPattern());
    }

    public boolean matches(String actionName, String actionType) {
        return nameMatcher.matches(actionName) && typeMatcher.matches(actionType);
    }

    public boolean matches(EuActionNodeAttachment action) {
        return matches(action.getName(), action.getType());
    }

    @Override
    protected ActionMatcher clone() {
        try {
            // Gives the copy its own clone of each matcher so the copy does not share this
            // instance's matcher objects.
            ActionMatcher clone = (ActionMatcher) super.clone();
            clone.nameMatcher = nameMatcher.clone();
            clone.typeMatcher = typeMatcher.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            // super.clone cannot fail here because the class implements Cloneable, so the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "name: " + nameMatcher.toString() + ", type: " + typeMatcher.toString();
    }

    public void reset() {
        nameMatcher.reset();
        typeMatcher.reset();
    }
}

/*
 * Extends the string matcher with a Type that says which field of an action the pattern is tested
 * on, plus case-sensitivity and whitespace flags. The type decides which section
 * ActionGroupSection files a criterion under, and which label toString prints before the match
 * kind and quoted pattern. saveState and restoreState write and read the type and flags under
 * fixed keys, then hand off to StringMatcher for its own state. clone copies the same three
 * fields, so a field added here needs handling in all three places.
 */
package com.dynatrace.diagnostics.sdk.sotw;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;

/**
 * Criteria is defined by a certain pattern and a certain StringMatch object
 */
public class Criteria extends StringMatcher
{
    /**
     * Constants are named by the source of the action (page loads, XHR, JS ADK, mobile) and the
     * field tested. Only some of them get a label in toString and a section in
     * ActionGroupSection.getSections.
     */
    public enum Type
    {
        WEB_PAGELOADS_ACTION_NAME,
        WEB_PAGELOADS_SOURCE_URL,
        WEB_PAGELOADS_SOURCE_TITLE,
        WEB_PAGELOADS_DESTINATION_URL,
        WEB_PAGELOADS_DESTINATION_TITLE,
        WEB_PAGELOADS_CHANNEL,
        WEB_XHR_ACTION_NAME,
        WEB_XHR_SOURCE_URL,
        WEB_XHR_TITLE,
        WEB_XHR_AJAX_URL,
        WEB_XHR_CHANNEL,
        WEB_JSADK_ACTION_NAME,
        WEB_JSADK_ACTION_TYPE,
        WEB_JSADK_TITLE,
        WEB_JSADK_URL,
        WEB_JSADK_CHANNEL,
        MOBILE_APPSTART_ACTION_NAME,
        MOBILE_AUTO_ACTION_NAME,
        MOBILE_ADK_ACTION_NAME,
        // the fields an action is tested on; each stands for the types of every action group above
        WEB_ACTION_NAME,
        WEB_SOURCE_URL,
        WEB_SOURCE_TITLE,
        WEB_TARGET_URL,
        WEB_TARGET_TITLE,
        WEB_AJAX_URL,
    }

    /**
     * Stays null after the no-argument constructor until restoreState sets it. toString and
     * ActionGroupSection.getSections switch on it, so a null type throws a NullPointerException
     * there.
     */
    private Type type;

    /**
     * simple constructor
     */
    public Criteria() {
        super();
    }

    /**
     * simple constructor that takes a Criteria Type
     *
     * @param type The Criteria type
     */
    public Criteria(Type type) {
        super();
        this.type = type;
    }

    /**
     * simple constructor that takes a Criteria Type, a String pattern and a string match
     *
     * @param type    The Criteria type
     * @param pattern pattern of the Criteria
     * @param match   how the pattern is matched
     */
    public Criteria(Type type, String pattern, StringMatch match) {
        super(pattern, match);
        this.type = type;
        // Criteria built through this constructor start with both flags false.
        this.caseSensitive = false;
        this.ignoreWhiteSpace = false;

    }

    /**
     * @return Criteria type
     */
    public Type getType() {
        return type;
    }

    /**
     * Keys under which saveState writes and restoreState reads this class's own values. They must
     * match between the two methods and with data already saved.
     */
    private static final String TYPE_KEY = "type";

    private static final String CASE_SENSITIVE_KEY = "casesensitive";

    private static final String IGNORE_WHITESPACE_KEY = "ignorewhitespace";

    private boolean caseSensitive = false;

    private boolean ignoreWhiteSpace = false;

    /**
     * Both getters return the primitive flags boxed, so the result is never null.
     */
    public Boolean getCaseSensitive() {
        return caseSensitive;
    }

    public Boolean getIgnoreWhiteSpace() {
        return ignoreWhiteSpace;
    }

    /**
     * Both setters unbox their Boolean argument into a primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setCaseSensitive(Boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void setIgnoreWhiteSpace(Boolean ignoreWhiteSpace) {
        this.ignoreWhiteSpace = ignoreWhiteSpace;
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache)
    {
        memento.putEnum(TYPE_KEY, type);
        memento.putBoolean(CASE_SENSITIVE_KEY, caseSensitive);
        memento.putBoolean(IGNORE_WHITESPACE_KEY, ignoreWhiteSpace);
        // This class's values are written first; StringMatcher.saveState then adds its own state
        // to the same memento.
        super.saveState(memento, mementoCache);
    }

    @Override
    public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException
    {
        // Missing keys fall back to defaults: type WEB_PAGELOADS_ACTION_NAME, caseSensitive true
        // and ignoreWhiteSpace false.
        type = memento.getEnum(TYPE_KEY, Type.WEB_PAGELOADS_ACTION_NAME);
        caseSensitive = memento.getBoolean(CASE_SENSITIVE_KEY, true);
        ignoreWhiteSpace = memento.getBoolean(IGNORE_WHITESPACE_KEY, false);
        super.restoreState(memento, cache);
    }

    /**
     * Memento type id that identifies this type of object.
     */
    public static final String MEMENTO_TYPE_ID_AGC = "actiongroupcriteria";

    @Override
    public String getMementoTypeId()
    {
        // Overrides the id StringMatcher would report, so saved state is tagged with this class's
        // id.
        return MEMENTO_TYPE_ID_AGC;
    }

    @Override
    public Criteria clone() {
        // The copy from StringMatcher.clone is cast back to Criteria. The three assignments then
        // set this class's fields on it explicitly.
        Criteria cloned = (Criteria) super.clone();
        cloned.type = this.type;
        cloned.caseSensitive = this.caseSensitive;
        cloned.ignoreWhiteSpace = this.ignoreWhiteSpace;
        return cloned;
    }

    @Override
    public String toString() {
        StringBuilder theStringBuilder = new StringBuilder();
        // The first part is a label for the field the type tests. Types without a case, such as
        // WEB_ACTION_NAME, add nothing, and the text then starts with a space.
        switch (type) {
            case WEB_JSADK_ACTION_NAME:
            case MOBILE_ADK_ACTION_NAME:
            case WEB_PAGELOADS_ACTION_NAME:
            case MOBILE_APPSTART_ACTION_NAME:
            case MOBILE_AUTO_ACTION_NAME:
            case WEB_XHR_ACTION_NAME:
                theStringBuilder.append("Name");
                break;
            case WEB_JSADK_TITLE:
            case WEB_PAGELOADS_SOURCE_TITLE:
            case WEB_PAGELOADS_DESTINATION_TITLE:
            case WEB_XHR_TITLE:
                theStringBuilder.append("Title");
                break;
            case WEB_JSADK_ACTION_TYPE:
                theStringBuilder.append("Type");
                break;
            case WEB_JSADK_URL:
            case WEB_PAGELOADS_SOURCE_URL:
            case WEB_PAGELOADS_DESTINATION_URL:
            case WEB_XHR_SOURCE_URL:
            case WEB_XHR_AJAX_URL:
                theStringBuilder.append("URL");
                break;
            case WEB_PAGELOADS_CHANNEL:
            case WEB_JSADK_CHANNEL:
            case WEB_XHR_CHANNEL:
                theStringBuilder.append("Channel");
                break;
            default:

        }
        theStringBuilder.append(" ");
        // The second part is the text for the match kind, taken from the string package's
        // Messages. A match kind with no case adds nothing here.
        switch (this.getMatch()) {
            case contains:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_CONTAINS);
                break;
            case ends:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_ENDS_WITH);
                break;
            case equals:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_EQUALS);
                break;
            case matches:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_MATCHES);
                break;
            case notContains:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_DOES_NOT_CONTAIN);
                break;
            case notEnds:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_ENDS_NOT_WITH);
                break;
            case notEquals:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_UNEQUAL);
                break;
            case notMatches:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_DOES_NOT_MATCH);
                break;
            case notRegex:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_NOT_REGEX);
                break;
            case notStarts:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_STARTS_NOT_WITH);
                break;
            case regex:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_REGULAR_EXPRESSION);
                break;
            case starts:
                theStringBuilder.append(com.dynatrace.diagnostics.sdk.string.Messages.StringMatch_STARTS_WITH);
                break;
            default:

        }

        // Example: type WEB_XHR_AJAX_URL, match contains and pattern /api give "URL ", then the
        // contains text, then " '/api'".
        theStringBuilder.append(" ").append("'").append(this.getPattern()).append("'");
        return theStringBuilder.toString();
    }

}

/*
 * Holds one split criterion, made of a measure name, a text pattern and a StringMatch, plus a flag
 * passed to StringMatcher as its last argument. The criterion is saved to and restored from a
 * memento under fixed keys. matches hands the value to StringMatcher with these fields.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;

/**
 * Used as detail: Maps the measure name to the split.attribute
 * <li>the measure name
 * <li>the matcher string
 * <li>the matcher operation type
 * 
 * Used as criteria. For a matching unit, all split patterns of the {@link TransactionPattern} must match.
 */
public class TransactionSplitPattern extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "splitpattern";

	private static final String MEASURE_NAME_KEY = "measurename";
	private static final String TEXT_PATTERN_KEY = "textpattern";
	private static final String STRING_MATCH_KEY = "stringmatch";
	private static final String EQUALS_TO_EMPTY_STRING_KEY = "equalstoemptystring";

	private String measureName;
	private String textPattern;
	private StringMatch stringMatch;
	/**
	 * Defaults to false through the three-argument constructor and when the key is absent from a
	 * memento.
	 */
	private boolean equalsEmptyString;
	
	/** Used when restoring from a memento. */
	@SuppressWarnings("unused")
	public TransactionSplitPattern() {
	}

	public TransactionSplitPattern(String measureName, String textPattern, StringMatch stringMatch) {
		this(measureName, textPattern, stringMatch, false);
	}
	
    public TransactionSplitPattern(String measureName, String textPattern, StringMatch stringMatch, boolean equalsEmptyString) {
		this.measureName = measureName;
		this.textPattern = textPattern;
		this.stringMatch = stringMatch;
        this.equalsEmptyString = equalsEmptyString;
	}

	/** Whether text pattern is equals to empty string */
	public boolean equalsToEmptyString() {
        return equalsEmptyString;
    }

	public String getMeasureName() {
		return measureName;
	}

	/** Pattern used to match the value */
	public String getTextPattern() {
		return textPattern;
	}

	public StringMatch getStringMatch() {
		return stringMatch;
	}
	
	public boolean matches(String value) {
		// The two literal flags are fixed for every split pattern, so only the stored fields vary
		// between calls.
		return StringMatcher.matchesString(textPattern, value, stringMatch, true, false, equalsEmptyString);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TransactionSplitPattern that = (TransactionSplitPattern) o;

		// Equality and hashCode use the measure name, text pattern and match type only, so two
		// patterns that differ just in the empty-string flag are equal.
		if (measureName != null ? !measureName.equals(that.measureName) : that.measureName != null)
			return false;
		if (stringMatch != that.stringMatch)
			return false;
		if (textPattern != null ? !textPattern.equals(that.textPattern) : that.textPattern != null)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = measureName != null ? measureName.hashCode() : 0;
		result = 31 * result + (textPattern != null ? textPattern.hashCode() : 0);
		result = 31 * result + (stringMatch != null ? stringMatch.hashCode() : 0);
		return result;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	protected void restoreValidatedState(MementoInterface m, StatefulObjectCacheInterface objectCache) {
		// Missing keys restore as "<unknown>" for both texts and as ordinal 0 for the match type.
		measureName = m.getString(MEASURE_NAME_KEY, "<unknown>");
		textPattern = m.getString(TEXT_PATTERN_KEY, "<unknown>");
		stringMatch = StringMatch.fromOrd(m.getInteger(STRING_MATCH_KEY, 0));
        equalsEmptyString = m.getBoolean(EQUALS_TO_EMPTY_STRING_KEY, false);
    }

	@Override
	public void saveState(MementoInterface m, MementoCacheInterface cache) {
		m.putString(MEASURE_NAME_KEY, measureName);
		m.putString(TEXT_PATTERN_KEY, textPattern);
		// The match type is stored by ordinal and read back through fromOrd, so reordering
		// StringMatch constants would change the meaning of saved data.
		m.putInteger(STRING_MATCH_KEY, stringMatch.ordinal());
		m.putBoolean(EQUALS_TO_EMPTY_STRING_KEY, equalsEmptyString);
	}
}

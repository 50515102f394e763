/*
 * Holds the settings for matching a value: a match mode, case sensitivity, whitespace ignoring and
 * the text to match. The class only stores these settings and does not apply them. It can persist
 * them in two ways: as a keyed memento through saveStateInline and restoreStateInline, or as a
 * binary stream through serializeInline and deserializeInline. clone gives an independent copy.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class MeasureMatcher implements Cloneable {

	/**
	 * saveStateInline and restoreStateInline share these key strings, so any change to a key must
	 * be made in both.
	 */
	private static final String MATCH_KEY = "match";
	private static final String MATCH_CASE_SENSITIVE_KEY = "matchcasesensitive";
	private static final String MATCH_IGNORE_WHITESPACES_KEY = "matchignorewhitespaces";
	private static final String VALUE_TO_MATCH_KEY = "valuetomatch";

	/**
	 * These defaults stay in effect until a setter, a restore or a deserialize replaces them.
	 */
	private Measure.Match match = Measure.Match.contains;
	private boolean matchCaseSensitive = false;
	private boolean matchIgnoreWhitespaces = false;
	private String valueToMatch = "";

	public Measure.Match getMatch() {
		return match;
	}

	public void setMatch(Measure.Match match) {
		this.match = match;
	}

	public boolean isMatchCaseSensitive() {
		return matchCaseSensitive;
	}

	public void setMatchCaseSensitive(boolean matchCaseSensitive) {
		this.matchCaseSensitive = matchCaseSensitive;
	}

	public boolean isMatchIgnoreWhitespaces() {
		return matchIgnoreWhitespaces;
	}

	public void setMatchIgnoreWhitespaces(boolean matchIgnoreWhitespaces) {
		this.matchIgnoreWhitespaces = matchIgnoreWhitespaces;
	}

	public String getValueToMatch() {
		return valueToMatch;
	}

	public void setValueToMatch(String valueToMatch) {
		this.valueToMatch = valueToMatch;
	}

	public void saveStateInline(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum(MATCH_KEY, match);
		memento.putBoolean(MATCH_CASE_SENSITIVE_KEY, matchCaseSensitive);
		memento.putBoolean(MATCH_IGNORE_WHITESPACES_KEY, matchIgnoreWhitespaces);
		memento.putString(VALUE_TO_MATCH_KEY, valueToMatch);
	}

	public void restoreStateInline(MementoInterface memento, StatefulObjectCacheInterface cache)
			throws IllegalArgumentException {
		// Each getter receives the field's current value as its second argument, so a freshly
		// built matcher supplies its defaults.
		match = memento.getEnum(MATCH_KEY, match);
		matchCaseSensitive = memento.getBoolean(MATCH_CASE_SENSITIVE_KEY, matchCaseSensitive);
		matchIgnoreWhitespaces = memento.getBoolean(MATCH_IGNORE_WHITESPACES_KEY, matchIgnoreWhitespaces);
		valueToMatch = memento.getString(VALUE_TO_MATCH_KEY, valueToMatch);
	}

	/**
	 * The binary layout is one byte holding the Match ordinal, two booleans, then the string
	 * through the serial cache. deserializeInline must read in exactly this order. Reordering the
	 * Match constants would change what stored bytes mean.
	 */
	public void serializeInline(DataOutputInterface target, CommonEmitterInterface serialCache) throws IOException {
		target.writeByte((byte) match.ordinal());
		target.writeBoolean(matchCaseSensitive);
		target.writeBoolean(matchIgnoreWhitespaces);
		serialCache.emitString(target, valueToMatch);
	}

	public void deserializeInline(DataInputInterface source, CommonResolverInterface serialCache) throws IOException {

		// fromOrd turns the stored ordinal byte back into a Match constant.
		match = Measure.Match.fromOrd(source.readByte());
		matchCaseSensitive = source.readBoolean();
		matchIgnoreWhitespaces = source.readBoolean();
		valueToMatch = serialCache.resolveString(source);
	}

	@Override
	public MeasureMatcher clone() {
		try {
			// The four fields are an enum, two booleans and a String, none of them mutable, so the
			// shallow copy shares no mutable state with the original.
			return (MeasureMatcher) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

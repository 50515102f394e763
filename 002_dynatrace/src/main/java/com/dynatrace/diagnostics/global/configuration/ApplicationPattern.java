/*
 * Holds one application pattern as an editable config: a text, a StringMatch mode and a
 * TechnologyField, by default an empty text matched by start against the URI field. The technology
 * comes from the field, and matches hands the text and mode to StringMatcher. saveState writes the
 * three values under fixed keys, and restoreValidatedState reads them back, using the same
 * defaults for absent keys. equals and hashCode both use all three values, so patterns with the
 * same text, mode and field act as one in sets and maps.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;

/**
 * A pattern that assigns paths to an application: a text, how it is matched, and which value
 * (field) of which technology it is matched against. By default the URI of a web request.
 */
public class ApplicationPattern extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "applicationpattern";

	private static final String MATCH_KEY = "match";
	private static final String PATTERN_KEY = "pattern";
	private static final String FIELD_KEY = "field";

	private String pattern = "";

	private StringMatch match = StringMatch.starts;

	private TechnologyField field = TechnologyField.URI;

	public ApplicationPattern() {
	}

	public ApplicationPattern(String pattern, StringMatch match, TechnologyField field) {
		this.pattern = pattern;
		this.match = match;
		this.field = field;
	}

	public String getPattern() {
		return pattern;
	}

	public StringMatch getMatch() {
		return match;
	}

	public TechnologyField getField() {
		return field;
	}

	public Technology getTechnology() {
		return field.getTechnology();
	}

	/**
	 * @return <code>true</code> if the given value matches this pattern by its match mode
	 */
	public boolean matches(final String value) {
		// The stored pattern goes in as the first argument and the tested value as the second, and
		// the stored mode decides how they are compared.
		return StringMatcher.matchesStringExact(pattern, value, match);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface cache) {
		memento.putEnum(MATCH_KEY, match);
		memento.putString(PATTERN_KEY, pattern);
		memento.putEnum(FIELD_KEY, field);
	}

	@Override
	protected void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface cache) {
		// Each value falls back to the constructor default when the memento lacks its key, so a
		// memento without a key still restores a usable pattern.
		match = memento.getEnum(MATCH_KEY, StringMatch.starts);
		pattern = memento.getString(PATTERN_KEY, "");
		field = memento.getEnum(FIELD_KEY, TechnologyField.URI);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ApplicationPattern) {
			final ApplicationPattern other = (ApplicationPattern) obj;
			// The pattern can be null through the three-argument constructor, so it is compared
			// null-safely; match and field are enums and are compared by identity.
			return (pattern == null ? other.pattern == null : pattern.equals(other.pattern)) && match == other.match
					&& field == other.field;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 1;
		// Uses the same three values as equals, so equal patterns get equal hashes; a null pattern
		// counts as 0.
		hash = 31 * hash + (pattern == null ? 0 : pattern.hashCode());
		hash = 31 * hash + match.hashCode();
		hash = 31 * hash + field.hashCode();
		return hash;
	}
}

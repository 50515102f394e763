package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Pairs a pattern string with a StringMatch mode. A new instance has an empty pattern and match
 * type starts.
 */
@SerializedBy(value = { "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class URIPattern extends AbstractEditableConfig {

	/** Type to identify the configuration. */
	public static final String MEMENTO_TYPE_ID = "uripattern";

	// keys for state persistence
	private static final String MATCH_KEY = "match";
	private static final String PATTERN_KEY = "pattern";

	/**
	 * The pattern of an URI pattern providing a match and a pattern for a given request URI
	 */
	private String pattern = "";

	/**
	 * The type of the match
	 */
	private StringMatch match = StringMatch.starts;

	/**
	 * Creates an empty URI pattern
	 */
	public URIPattern() {
	}

	/**
	 * Creates an URI pattern with the specified match and pattern
	 *
	 * @param pattern
	 *            the pattern
	 * @param match
	 *            the type of the pattern match
	 */
	public URIPattern(String pattern, StringMatch match) {
		this.pattern = pattern;
		this.match = match;
	}

	/**
	 * Returns the pattern
	 *
	 * @return the pattern
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Sets the pattern to the specified pattern
	 *
	 * @param pattern
	 *            the new pattern
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Returns the match type
	 *
	 * @return the match type
	 */
	public StringMatch getMatch() {
		return match;
	}

	/**
	 * Sets the match to the specified match
	 *
	 * @param match
	 *            the new match
	 */
	public void setMatch(StringMatch match) {
		this.match = match;
	}

	/**
	 * Checks this pattern for the specified URI. Is there a match found (depending on the matching type), it will return true.
	 *
	 * @param uri
	 *            the uri to check against
	 * @return true if a match was found, otherwise false
	 */
	public boolean matches(final String uri) {
		// How pattern and uri are compared is decided by the match mode.
		return StringMatcher.matchesStringExact(pattern, uri, match);
	}

	/**
	 * Creates and returns a clone of this object.
	 *
	 * @return a clone of this object
	 */
	@Override
	public URIPattern clone() {
		URIPattern result = (URIPattern) super.clone();
		// Both fields are immutable, a String and an enum, so sharing them with the clone is
		// enough.
		result.match = match;
		result.pattern = pattern;
		return result;
	}

	/**
	 * Returns the identifier of the objects memento type.
	 *
	 * @return the types' identifier
	 */
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Saves the current state of this object into the passed memento.
	 *
	 * @param memento
	 *            the memento to save the current state to
	 * @param mementoCacheInterface
	 *            the memento cache
	 */
	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface mementoCacheInterface) {
		// Only these two keys are persisted; the restore side reads the same keys.
		memento.putEnum(MATCH_KEY, match);
		memento.putString(PATTERN_KEY, pattern);
	}

	/**
	 * Restores the state of this object from the passed memento.
	 *
	 * @param memento
	 *            the memento to use to restore the states values from
	 * @param mementoCache
	 *            the cache for objects that can be referenced by this object
	 */
	@Override
	protected void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface mementoCache) {
		// Missing keys reset to starts and "" rather than keeping the current values.
		match = memento.getEnum(MATCH_KEY, StringMatch.starts);
		pattern = memento.getString(PATTERN_KEY, "");
	}

	/**
	 * Checks this UriPattern for equality against the specified object. This object is equal to the other object if the other object is an UriPattern and has the same pattern and
	 * match type.
	 *
	 * @param obj
	 *            the object to check against for equality
	 * @return true if the passed object is the same as this one, otherwise false
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof URIPattern) {
			final URIPattern other = (URIPattern) obj;
			// The pattern comparison tolerates null, since the constructor and setPattern accept
			// null. The match is compared by identity, as it is an enum.
			return (pattern == null ? other.pattern == null : pattern.equals(other.pattern)) && match == other.match;
		}
		return false;
	}

	/**
	 * Returns a hash code value for the object.
	 *
	 * @return a hash code value for this object
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public int hashCode() {
		// Built from the same two fields equals compares, so equal patterns hash alike.
		final int prime = 31;
		int hash = 1;
		hash = prime * hash + (pattern == null ? 0 : pattern.hashCode());
		hash = prime * hash + match.hashCode();
		return hash;
	}

}

package com.dynatrace.diagnostics.sdk.sessions;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.text.Collator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that refers to a session. It is used when it is necessary to
 * exchange information about sessions, but the actual data is not loaded
 * yet.
 * <p>
 * Such descriptors are a light-weight way to refer to sessions. They may be
 * created on the client side. Those available on the server side in a
 * session repository may be queried from there with their alias and session
 * ID.
 * <p>
 * Two SessionReference instances are considered to match if they have the same
 * SessionType and if their session IDs are equal.
 * 
 */
@SerializedBy({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory","com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public abstract class SessionReference implements StatefulObjectInterface, Comparable<SessionReference> {

	private static final Logger logger = Logger.getLogger(SessionReference.class.getName());
	// Only live, stored and server are accepted as prefixes, so untyped references cannot be
	// parsed from a string. The greedy second group keeps any further colons, so "stored:a:b"
	// yields the identifier "a:b".
	private static String sessionReferencePattern = String.format("(%s|%s|%s):(.+)", SessionType.live, SessionType.stored, SessionType.server);

	public static final short RECORDING_MANUAL = 0; // manual recording by user action
	public static final short RECORDING_INCIDENT = 1; // incident recording

	public static final String ATTRIBUTE_TYPE = "type";

	/**
	 * Indicates some method arguments and sensors can be missing
	 */
	protected byte runtimeFlags;

	// ServerSessionReference ignores the given id. A type outside the four cases yields null.
	public static SessionReference createSessionReference(SessionType sessionType, String sessionId) {

		switch (sessionType) {

			case live:
				return new LiveSessionReference(sessionId);
			case stored:
				return new StoredSessionReference(sessionId);
			case server:
				return new ServerSessionReference();
			case untyped:
				return new UntypedSessionReference(sessionId);
		}

		return null;
	}
	public abstract SessionType getType();
	/**
	 * Returns the session id of the referenced session
	 * 
	 * @return String the session id
	 */
	public abstract String getUniqueSessionId();

	/**
	 * The session id for compare is just the same as the session id, unless
	 * overridden by child classes.
	 * 
	 * @return String the session id used to compare this object with another.
	 */
	protected String getSessionIdForCompare() {
		return getUniqueSessionId();
	}

	public String getAlias() {
		// can be overridden by sub classes
		return getUniqueSessionId();
	}
	
	/**
	 * Returns true if both this session reference and the <code>other</code> one are (or at least cover)
	 * the same session -- i.e. they have the same session type and their session IDs match.
	 * 
	 * @param other
	 *            a SessionReference to test for.
	 * @return boolean true if the other instance matches this one, false
	 *         otherwise.
	 */
	public boolean matchSessionReference(SessionReference other) {

		if (other == null) 
			return false;
		if (this.getType() != other.getType())
			return false;

		// compare the session IDs for equality at most
		return matchUniqueSessionId(other.getSessionIdForCompare());
	}

	/**
	 * Returns true if the session id for this session reference matches the
	 * <code>otherId</code> given.
	 * 
	 * @param otherId
	 *            String
	 * @return boolean true if the session ids match, false otherwise
	 */
	public boolean matchUniqueSessionId(String otherId) {

		if (otherId == null)
			return false;

		String sessionID = getUniqueSessionId();
		if (sessionID == null)
			return false;

		// The null check is on getUniqueSessionId, but the comparison uses getSessionIdForCompare.
		// Subclasses overriding the latter must keep it non-null whenever the former is.
		return getSessionIdForCompare().equals(otherId);
	}

	@SuppressWarnings({"nls"})
	public static final String UNKNOWN_SESSION_ID = "unknown";


	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getMementoTypeId() {
		return "session";		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface stateCache) throws IllegalArgumentException {
		// no implementation here
	}

	public void setRuntimeFlags(byte runtimeFlags) {
		this.runtimeFlags = runtimeFlags;
	}

	public byte getRuntimeFlags() {
		return runtimeFlags;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface stateCache) {

		memento.putEnum(ATTRIBUTE_TYPE, getType());	
	}

	/**
	 * Place for retrieving the entire SessionReference from a memento,
	 * creating the appropriate subclass as necessary. This is not accessible
	 * through the query() and restoreState() methods, to avoid a situation when
	 * an existing SessionReference would conflict with the previous sub-class.
	 * 
	 * @param memento
	 *            MementoInterface
	 * @param stateCache
	 *            StatefulObjectCacheInterface
	 * @return SessionReference the restored and appropriate SessionReference
	 *         object.
	 */
	public static SessionReference restoreStateStatically(MementoInterface memento, StatefulObjectCacheInterface stateCache) {
		// The type must be read before construction because it selects the subclass. A missing
		// type attribute yields an UntypedSessionReference, and restoreState then runs on the new
		// instance.
		SessionType type = memento.getEnum(ATTRIBUTE_TYPE, SessionType.untyped);
		SessionReference result = createSessionReference(type, "");
		result.restoreState(memento, stateCache);
		return result;
	}

	/**
	 * Create a SessionReference based on a string with a certain pattern as returned by #getAlias().
	 *  The pattern is expected to be {live,stored,...}:<alias>
	 *
	 * @param value The string value to create the SessionReference from, as mentioned above.
	 * @param availableSessionDescriptors The list of already available SessionReference objects.
	 * @return A SessionReference object.
	 */
	public static SessionReference createFromString(final String value, List<SessionReference> availableSessionDescriptors) {
		return parseSessionReference(value, availableSessionDescriptors, true);
	}

	/**
	 * Checks if a give string can be parsed to a SessionReference. The check happens by comparing the given pattern with the list
	 * of available SessionReference objects.
	 *
	 * @param value The string value to create the SessionReference from, as mentioned above.
	 * @param availableSessionDescriptors The list of already available SessionReference objects.
	 * @return True, if the string could be parsed, false otherwise.
	 */
	public static boolean isSessionReferenceValid(final String value, List<SessionReference> availableSessionDescriptors) {
		return parseSessionReference(value, availableSessionDescriptors, false) != null;
	}

	private static SessionReference parseSessionReference(final String value, List<SessionReference> availableSessionDescriptors,
				boolean createDefaultSessionRef) {
		Pattern p = Pattern.compile(sessionReferencePattern);
		Matcher matcher = p.matcher(value);

		if (!matcher.matches()) {
			logger.warning(String.format("Unable to parse session from '%s', expecting either 'live:<system profile>' or 'stored:<stored session name or id>'.", value)); //$NON-NLS-1$
			return null;
		}

		// valueOf succeeds because group 1 can only be one of the three names formatted into the
		// pattern, provided those constants' toString returns their name.
		SessionType st = SessionType.valueOf(matcher.group(1));

		// Lookup SessionReference by alias
		String sessionIdentifier = matcher.group(2);

		// Alias matches win over ID matches: a descriptor whose alias equals the identifier is
		// returned even if another descriptor's unique ID also equals it. Within each pass, the
		// first match in list order wins.
		for (SessionReference descriptor : availableSessionDescriptors) {
			// we first compare with the alias
			if (descriptor.getType() == st && descriptor.getAlias().equals(sessionIdentifier)) {
				return descriptor;
			}
		}

		// lookup SessionReference by unique session id
		for (SessionReference descriptor : availableSessionDescriptors) {
			// we can now compare with the unique session id
			if (descriptor.getType() == st && descriptor.getUniqueSessionId().equals(sessionIdentifier)) {
				return descriptor;
			}
		}

		// and if there is no such session, return a new object with the
		// specified type and alias
		if (createDefaultSessionRef) {
			// The new reference takes the identifier as its session ID, not as an alias.
			SessionReference defaultSessionReference = createSessionReference(st, sessionIdentifier);
			logger.warning("Could not find session: " + defaultSessionReference + " in list of available sessions, either the session is unknown or the type (live, server, stored) was specified incorrectly.");
			return defaultSessionReference;
		} else {
			return null;
		}
	}

	@Override
	public final boolean equals(Object obj) {

		// Object identity is tried first. Otherwise, two references are equal when type and
		// compare ID match, and hashCode mirrors this by hashing the same two values.
		boolean equals =super.equals(obj);

		if (!equals) {
			if (obj instanceof SessionReference) {
				SessionReference comp = (SessionReference)obj;
				equals = this.matchSessionReference(comp);
			} else
				equals = false;	
		}
		return equals;
	}

	// Both equals and hashCode are final, so subclasses can change equality only through getType
	// and getSessionIdForCompare.
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getType().hashCode();
		result = prime * result + ((getSessionIdForCompare() == null) ? 0 : getSessionIdForCompare().hashCode());
		return result;
	}


	public String getUserSessionId() {
		// With the default getAlias the ID appears twice; alias and ID "abc" give "abc (abc)".
		return getAlias() + " (" + getUniqueSessionId() + ")";
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "-" + getAlias();
	}

	@Override
	public SessionReference clone() {
		try {
			// If the runtime class is not Cloneable, the checked exception surfaces as
			// InternalError.
			return (SessionReference)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public int compareTo(SessionReference other) {
		// A null argument is treated as greater than this reference.
		if (other == null)
			return -1;
		// Null aliases sort before non-null ones. Ordering uses only the alias under the default
		// locale's Collator, so two references can compare as 0 without being equal.
		String thisAlias = getAlias();
		if (thisAlias == null && other.getAlias() == null)
			return 0;
		if (thisAlias == null)
			return -1;
		if (other.getAlias() == null)
			return 1;
		return Collator.getInstance().compare(thisAlias, other.getAlias());
	}
}

package com.dynatrace.diagnostics.util.modern;

/**
 * This class is used to parse and to build a path ID string.
 * 
 */
public final class PathIdStringParser {

	/** Separator between different ids within the given string */
	private static final String STRING_SEPARATOR = ";";
	/** Identifier for the session id value */
	private static final String SESSION_TAG = "RS=";
	/** Identifier for the agent id value */
	private static final String AGENT_TAG = "PA=";
	/** Identifier for the tag id value */
	private static final String TAG_TAG = "PT=";
	/** Identifier for the agent serial number value */
	private static final String SERIAL_TAG = "PS=";
	/** Identifier for the system profile value */
	private static final String SYSTEM_PROFILE_TAG = "SP=";

	/** Prefix used for hexadecimal encoded ids */
	private static final String HEX_PREFIX = "0x";
	
	/** maximum value of unsigned integer to parse a long */
	private static final long MAX_AGENT_ID_LONG_VALUE = ((long)Integer.MAX_VALUE)*2+1;
	
	/** Session id value of the current string */
	private String sessionID = null;
	/** Agent id value of the current string */
	private String agentID = null;
	/** Tag id value of the current string */
	private String tagID = null;
	/** Serial no. value of the current string */
	private String serialNo = null;
	/** System profile value of the current string */
	private String systemProfile = null;

	/**
	 * This class is used to parse and to build a path ID string.
	 * 
	 */
	public PathIdStringParser() {}

	/**
	 * This class is used to parse and to build a path ID string.
	 * 
	 * @param pathIdString
	 */
	public PathIdStringParser(final String pathIdString) {
		// A null string leaves every field null.
		parseTolerant(pathIdString);

	}

	/**
	 * Parses the given PID. This does not throw an exception and pays no
	 * attention to the given string. Does not throw an error, if some tags are
	 * missing or if there are some unknown tags.
	 * 
	 * @param pathIdString
	 *            given PID
	 */
	public void parseTolerant(final String pathIdString) {
		// parse throws only when throwOnInvalid is true, so this catch is never reached.
		try {
			parse(pathIdString, false);
		} catch (final InvalidStringFormatException e) {
			// Does not even try to throw.
			// This should not happen actually, because an exception is only
			// thrown if the last parameter, 'throwOnInvalid',
			// is set to true,
			// which it is not. Therefore, catching this exception should never
			// be necessary.
		}
	}

	/**
	 * Parses the given PID. If there are some unknown string tags, an error is
	 * thrown.
	 * 
	 * @param pathIdString
	 *            given PID
	 * @throws InvalidStringFormatException
	 *             Thrown if there are unknown tags to be found.
	 */
	public void parseExact(final String pathIdString) throws InvalidStringFormatException {
            parse(pathIdString, true);
	}


	/**
	 * Parses the given PID. If there are some unknown string tags, an error is
	 * thrown.
	 * 
	 * @param pathIdString
	 *            given PID
	 * @param throwOnInvalid
	 *            set true, if it should throw an exception, when there happens
	 *            something it does not know what to do with.
	 * @throws InvalidStringFormatException
	 *             Thrown if there are unknown tags to be found and
	 *             throwOnInvalid is set to true.
	 */
	private void parse(final String pathIdString, final boolean throwOnInvalid) throws InvalidStringFormatException {
		// Reset first so a reused parser keeps nothing from a previous string.
		sessionID = null;
		agentID = null;
		tagID = null;
		serialNo = null;
		systemProfile = null;

		if (pathIdString == null) {
			return; // there is nothing to parse
		}

		// Trailing empty parts are dropped by split, but an empty part elsewhere, as in
		// "RS=a;;PA=1", counts as an unknown tag and makes parseExact throw.
		final String[] parts = pathIdString.split(STRING_SEPARATOR);
		for (final String part : parts) {
			// Tags match case-sensitively at the very start of a part, and values are trimmed. If
			// a tag repeats, the last occurrence wins.
			if (part.startsWith(SESSION_TAG)) {
				sessionID = part.substring(SESSION_TAG.length()).trim();
			} else if (part.startsWith(AGENT_TAG)) {
				agentID = part.substring(AGENT_TAG.length()).trim();
			} else if (part.startsWith(TAG_TAG)) {
				tagID = part.substring(TAG_TAG.length()).trim();
			} else if (part.startsWith(SERIAL_TAG)) {
				serialNo = part.substring(SERIAL_TAG.length()).trim();
			} else if (part.startsWith(SYSTEM_PROFILE_TAG)) {
				systemProfile = part.substring(SYSTEM_PROFILE_TAG.length()).trim();
			} else {
				if (throwOnInvalid) {
					throw new InvalidStringFormatException("unknown string tag '" + part + "'", part);
				}
			}
		}
	}

	/**
	 * Builds a PID based on the given input values.
	 * 
	 * @param sessionId
	 *            Session id
	 * @param agentId
	 *            Agent id
	 * @param tagId
	 *            Tag id
	 * @param serialNo
	 *            Serial no.
	 * @return The built PID.
	 */
	public static String buildPathIdString(final String sessionId,
			final int agentId, final int tagId, final int serialNo) {
		// Example: session "abc", agent 5, tag 7, serial 9 gives "RS=abc;PT=7;PA=5;PS=9". No SP
		// part is written.
		final StringBuilder buf = new StringBuilder();
		if (sessionId != null) {
			buf.append(SESSION_TAG).append(sessionId).append(STRING_SEPARATOR);
		}
		buf.append(TAG_TAG).append(tagId).append(STRING_SEPARATOR);
		buf.append(AGENT_TAG).append(agentId).append(STRING_SEPARATOR);
		buf.append(SERIAL_TAG).append(serialNo);

		return buf.toString();

	}
	
	/**
     * Builds a PID based on the given input values.
     *
     * @param sessionId
     *            Session id
     * @param agentId
     *            Agent id
     * @param tagId
     *            Tag id
     * @return The built PID.
     */
    public static String buildPathIdString(final String sessionId, final int agentId, final int tagId) {
            final StringBuilder buf = new StringBuilder();
            if (sessionId != null) {
                    buf.append(SESSION_TAG).append(sessionId).append(STRING_SEPARATOR);
            }
            buf.append(TAG_TAG).append(tagId).append(STRING_SEPARATOR);
            // No trailing separator after the last part.
            buf.append(AGENT_TAG).append(agentId);

            return buf.toString();

    }

	/**
	 * Returns the session id of the current PID.
	 * 
	 * @return the session id as string
	 */
	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Returns the agent id of the current PID.
	 * 
	 * @return the agent id of the current PID.
	 */
	public int getIntegerAgentID() {
		// Returns -1 when the tag is absent. An empty value such as "PA=" makes the parse throw
		// NumberFormatException.
		return agentID == null ? -1 : parseAgentId(agentID);
	}

	/**
	 * Returns whether an agent id is contained in the current PID or not.
	 * 
	 * @return true, if an agent id could be parsed.
	 */
	public boolean hasAgentID() {
		// An empty value counts as absent here.
		return agentID != null && agentID.length() > 0;
	}

	/**
	 * Returns the tag id of the current PID.
	 * 
	 * @return the tag id of the current PID.
	 */
	public int getIntegerTagID() {
		// Tag ids use the same hex/unsigned rule as agent ids.
		return tagID == null ? -1 : parseAgentId(tagID);
	}

	/**
	 * Returns whether an tag id is contained in the current PID or not.
	 * 
	 * @return true, if an tag id could be parsed.
	 */
	public boolean hasTagID() {
		return tagID != null && tagID.length() > 0;
	}

	/**
	 * Returns the serial no. of the current PID.
	 * 
	 * @return the serial no. of the current PID.
	 */
	public String getSerialNo() {
		return serialNo;
	}

	/**
	 * Returns the system profile value of the current string.
	 * 
	 * @return the system profile value of the given PID.
	 */
	public String getSystemProfile() {
		return systemProfile;
	}

	/**
	 * This method has a special wrapping mechanism for 32 bit values which are
	 * stored in the database as 64 bit to simulate unsigned integer support for
	 * the agent IDs. When a PID is encoded by collector and having a agent or
	 * tag id > 2^31, this value is encoded in the session filter API as hex
	 * string <b>only</b>.
	 * 
	 * This method writes these IDs back into a 32 bit int value.
	 * 
	 * @throws NumberFormatException
	 */
	public static int parseAgentId(final String id) {

		// Example: "0xFFFFFFFF" decodes to 4294967295, which intValue turns into -1. A null id
		// reaches Integer.parseInt and throws NumberFormatException.
		if(id != null && id.toLowerCase().startsWith(HEX_PREFIX)) {
			// it is a long value HEX string (0x...), handle it
			final Long l = Long.decode(id);
			// Accepted hex range is Integer.MIN_VALUE up to 2^32-1, so every unsigned 32-bit value
			// fits.
			if(l > MAX_AGENT_ID_LONG_VALUE || l < Integer.MIN_VALUE) {
				throw new NumberFormatException("Value for AgentID is out of range: " + l + ", should be between " + Integer.MIN_VALUE + " and " + MAX_AGENT_ID_LONG_VALUE);
			}
			return l.intValue();
		} else{
			// it is a 32 bit value
			return Integer.parseInt(id);
		}

	}

	/**
	 * This is thrown if one tries to parse a String with an invalidly formatted
	 * ID.
	 * 
	 * 
	 */
	public class InvalidStringFormatException extends Exception {

		private static final long serialVersionUID = 1L;

		/** the invalidly formatted part of the String passed to PathIdParser */
		private final String invalidPart;

		/**
		 * Constructor.
		 * 
		 * @param message
		 *            the excetion message
		 * @param invalidPart
		 */
		public InvalidStringFormatException(final String message,
				final String invalidPart) {
			super(message);
			this.invalidPart = invalidPart;
		}

		/**
		 * @return the invalidly formatted part of the String passed to
		 *         PathIdParser
		 */
		public String getInvalidPart() {
			return invalidPart;
		}
	}

}

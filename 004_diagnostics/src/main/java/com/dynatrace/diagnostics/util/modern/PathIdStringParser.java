/*
 * Parses and builds semicolon-separated path id strings made of tagged parts: RS= is read as the
 * session, PA= the agent, PT= the tag, PS= the serial number and SP= the system profile. Each
 * parse first clears all five values, so values from an earlier string never leak in. Tolerant
 * parsing skips unknown parts, while exact parsing throws on them. Getters return the stored text,
 * and the integer getters convert it through parseAgentId.
 */
package com.dynatrace.diagnostics.util.modern;

public final class PathIdStringParser {
	private static final String STRING_SEPARATOR = ";";

	private static final String SESSION_TAG = "RS=";
	private static final String AGENT_TAG = "PA=";
	private static final String TAG_TAG = "PT=";
	private static final String SERIAL_TAG = "PS=";

	private static final String SYSTEM_PROFILE_TAG = "SP=";

	private static final String HEX_PREFIX = "0x";
	/**
	 * Largest unsigned 32-bit value; hex ids up to it are accepted and then wrapped into the int
	 * range.
	 */
	private static final long MAX_AGENT_ID_LONG_VALUE = 4294967295L;

	private String sessionID = null;
	private String agentID = null;
	private String tagID = null;
	private String serialNo = null;
	private String systemProfile = null;

	/**
	 * As a non-static inner class it can only be created through a parser instance; getInvalidPart
	 * returns the rejected part.
	 */
	public class InvalidStringFormatException extends Exception {
		private static final long serialVersionUID = 1L;
		private final String invalidPart;

		public InvalidStringFormatException(String message, String invalidPart) {
			super(message);
			this.invalidPart = invalidPart;
		}

		public String getInvalidPart() {
			return invalidPart;
		}
	}

	public PathIdStringParser() {
		// do nothing
	}

	public PathIdStringParser(String pathIdString) {
		parseTolerant(pathIdString);
	}

	public void parseTolerant(String pathIdString) {
		try {
			parse(pathIdString, false);
		} catch (InvalidStringFormatException e) {
			// This should never happen as we are tolerant enough
		}
	}

	public void parseExact(String pathIdString) throws InvalidStringFormatException {
		parse(pathIdString, true);
	}

	private void parse(String pathIdString, boolean throwException) throws InvalidStringFormatException {
		// define initial state
		sessionID = null;
		agentID = null;
		tagID = null;
		serialNo = null;
		systemProfile = null;

		// check for NULL parameter
		if (pathIdString == null) {
			return;
		}

		// parse string
		String[] parts = pathIdString.split(STRING_SEPARATOR);
		for (String part : parts) {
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
				// unknown
			} else {
				if (throwException) {
					throw new InvalidStringFormatException("unknown string tag '" + part + "'", part);
				}
			}
		}
	}

	/**
	 * Writes the parts as RS (only when a session is given), then PT, PA and PS. For example
	 * ("s1", 5, 7, 2) gives RS=s1;PT=7;PA=5;PS=2, and no system profile is ever written.
	 */
	public static String buildPathIdString(String sessionId, int agentId, int tagId, int serialNo) {
		StringBuilder buf = new StringBuilder();
		if (sessionId != null) {
			buf.append(SESSION_TAG).append(sessionId).append(STRING_SEPARATOR);
		}
		buf.append(TAG_TAG).append(tagId).append(STRING_SEPARATOR);
		buf.append(AGENT_TAG).append(agentId).append(STRING_SEPARATOR);
		buf.append(SERIAL_TAG).append(serialNo);
		return buf.toString();
	}

	public static String buildPathIdString(String sessionId, int agentId, int tagId) {
		StringBuilder buf = new StringBuilder();
		if (sessionId != null) {
			buf.append(SESSION_TAG).append(sessionId).append(STRING_SEPARATOR);
		}
		buf.append(TAG_TAG).append(tagId).append(STRING_SEPARATOR);
		buf.append(AGENT_TAG).append(agentId);
		return buf.toString();
	}

	public String getSessionID() {
		return sessionID;
	}

	public int getIntegerAgentID() {
		return agentID == null ? -1 : parseAgentId(agentID);
	}

	/**
	 * Unlike getIntegerAgentID, this returns false for an empty value; that getter would throw
	 * NumberFormatException on it.
	 */
	public boolean hasAgentID() {
		return agentID != null && agentID.length() > 0;
	}

	public int getIntegerTagID() {
		return tagID == null ? -1 : parseAgentId(tagID);
	}

	public boolean hasTagID() {
		return tagID != null && tagID.length() > 0;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getSystemProfile() {
		return systemProfile;
	}

	/**
	 * Parses the given string to an AgentId. Values with a hexadecimal prefix are decoded as long and accepted if they
	 * lie between <code>Integer.MIN_VALUE</code> and the maximal unsigned integer value; they are then truncated to an
	 * int. All other values are parsed as a plain integer.
	 * 
	 * @param id
	 *            - the string to parse
	 * @return an integer containing an agentId
	 */
	public static int parseAgentId(String id) {
		// Example: 0xFFFFFFFF decodes to 4294967295, passes the range check and becomes -1 as an
		// int, while 0x100000000 is rejected. A null id goes to Integer.parseInt, which throws
		// NumberFormatException.
		if ((id != null) && id.toLowerCase().startsWith(HEX_PREFIX)) {
			Long l = Long.decode(id);
			if ((l <= MAX_AGENT_ID_LONG_VALUE) && (l >= Integer.MIN_VALUE)) {
				return l.intValue();
			} else {
				throw new NumberFormatException("Value for AgentID is out of range: " + l + ", should be between "
						+ Integer.MIN_VALUE + " and " + MAX_AGENT_ID_LONG_VALUE);
			}
		} else {
			return Integer.parseInt(id);
		}
	}
}

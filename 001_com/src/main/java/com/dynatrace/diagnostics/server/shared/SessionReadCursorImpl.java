package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.SessionReadCursor;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Tracks per-session read positions across runs. Only the end positions are persisted by
 * serialize(); prepareNextRun() derives the start positions from them.
 */
public class SessionReadCursorImpl implements SessionReadCursor {

	private Map<StoredSessionReference, Integer> readStartPositions = new HashMap<StoredSessionReference, Integer>();
	private Map<StoredSessionReference, Integer> readEndPositions = new HashMap<StoredSessionReference, Integer>();

	private long readingEndTime = -1;

	/**
	 * Creates a new instance of this object.
	 * 
	 * @return a new instance of a clean SessionReadCursor
	 */
	public static SessionReadCursor createInstance() {
		return new SessionReadCursorImpl();
	}

	/**
	 * Creates a new instance of this object.
	 * 
	 * @param serializedCursorData serialized version of a SessionReadCursor created by the 'serialize()' method
	 * @return a new instance of a SessionReadCursor with recovered persistent data
	 * @see #serialize()
	 */
	public static SessionReadCursor createInstanceFromString(String serializedCursorData) {
		// A null or empty string yields a clean cursor.
		if ((serializedCursorData == null) || (serializedCursorData.isEmpty())) {
			return createInstance();
		}

		SessionReadCursorImpl result = new SessionReadCursorImpl();
		result.parseSerialized(serializedCursorData);

		return result;
	}

	protected SessionReadCursorImpl() {
		// force to use this class only from the static methods
	}

	/**
	 * Serialized layout is "version|id|pos|id|pos|...". For example, "0|s1|42|" gives an end
	 * position of 42 for session s1.
	 */
	private static final String FORMAT_VERSION = "0";

	private void parseSerialized(String serializedData) {
		StringTokenizer tok = new StringTokenizer(serializedData, "|");

		if (tok.hasMoreTokens()) {
			String version = tok.nextToken();
			// With any other version the whole string is ignored and the cursor stays empty.
			if (!version.equals(String.valueOf(FORMAT_VERSION))) {
				return;
			}
		}

		while (tok.hasMoreTokens()) {
			String sid = tok.nextToken();
			// A trailing id without a position is dropped.
			if (tok.hasMoreTokens()) {
				String pos = tok.nextToken();
				// skip empty session ids
				if (!sid.isEmpty()) {
					try {
						// An unparsable position drops only that one pair.
						int position = Integer.valueOf(pos);
						readEndPositions.put(new StoredSessionReference(sid), position);
					} catch (NumberFormatException _ignore) {
						// not critical here, just take no position into account
					}
				}
			}
		}
	}

	@Override
	public String serialize() {
		StringBuilder builder = new StringBuilder();
		builder.append(FORMAT_VERSION).append('|');

		// Pairs follow HashMap iteration order, so the output order is not stable.
		Set<Entry<StoredSessionReference, Integer>> readPositionEntrySet = readEndPositions.entrySet();
		for (Entry<StoredSessionReference, Integer> entry : readPositionEntrySet) {
			builder.append(entry.getKey().getUniqueSessionId()).append('|').append(entry.getValue()).append('|');
		}

		return builder.toString();
	}

	@Override
	public void prepareNextRun() {
		// read the positions from the end position of the last run
		readStartPositions.clear();
		Set<Entry<StoredSessionReference, Integer>> readPositionEntrySet = readEndPositions.entrySet();
		for (Entry<StoredSessionReference, Integer> entry : readPositionEntrySet) {
			int endPosition = entry.getValue();
			// The next run starts one past the last end position. Negative ends are clamped, so a
			// start is at least 1: end 42 gives start 43, end -1 gives start 1.
			readStartPositions.put(entry.getKey(), Math.max(0, endPosition) + 1);
		}

		// clean up
		readEndPositions.clear();

		// reset the end time
		readingEndTime = -1;
	}

	@Override
	public void setReadingStartPositions(Map<StoredSessionReference, Integer> readingStartPositions) {
		readStartPositions.clear();
		readStartPositions.putAll(readingStartPositions);
	}

	public Map<StoredSessionReference, Integer> getReadingStartPositions() {
		// This is the live map, so changes by the caller alter the cursor.
		return readStartPositions;
	}

	@Override
	public Map<StoredSessionReference, Integer> getReadingEndPositions() {
		return readEndPositions;
	}

	public void setReadingEndPositions(Map<StoredSessionReference, Integer> readingEndPositions) {
		readEndPositions.clear();
		readEndPositions.putAll(readingEndPositions);
	}

	@Override
	public void setReadingEndTime(long readingEndTime) {
		this.readingEndTime = readingEndTime;
	}

	@Override
	public long getReadingEndTime() {
		return readingEndTime;
	}

	@Override
	public String toString() {
		return "SessionReadCursorImpl [readStartPositions=" + readStartPositions + ", readEndPositions=" + readEndPositions + ", readingEndTime=" + readingEndTime + "]";
	}

	@Override
	public SessionReadCursorImpl clone() {
		SessionReadCursorImpl clone = new SessionReadCursorImpl();
		clone.setReadingEndTime(readingEndTime);
		clone.readStartPositions.putAll(readStartPositions);
		// The maps are copied, so the clone and the original can be changed independently.
		clone.readEndPositions.putAll(readEndPositions);
		return clone;
	}

}

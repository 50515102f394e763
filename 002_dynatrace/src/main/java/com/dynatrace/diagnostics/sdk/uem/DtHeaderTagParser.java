package com.dynatrace.diagnostics.sdk.uem;

/**
 * Tests a tag header for fields without parsing all of it.
 */
public final class DtHeaderTagParser {

	private DtHeaderTagParser() {
	}

	/** Whether the header has a field of every given key. */
	public static boolean hasTags(String header, String... keys) {
		if (header == null) {
			return false;
		}
		String[] values = DtHeaderTag.parseTags(header);
		for (String key : keys) {
			DtHeaderTag tag;
			try {
				tag = DtHeaderTag.fromKey(key);
			} catch (IllegalArgumentException e) {
				return false;
			}
			if (values[tag.ordinal()] == null) {
				return false;
			}
		}
		return true;
	}
}

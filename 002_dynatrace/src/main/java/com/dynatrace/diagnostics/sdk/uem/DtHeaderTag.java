package com.dynatrace.diagnostics.sdk.uem;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields a load testing tool puts into the tag header of a web request, as
 * {@code KEY=value} pairs separated by {@code ;}. Parsed tags are indexed by ordinal.
 */
public enum DtHeaderTag {

	ID("ID", "Id"),
	VIRTUAL_USER("VU", "Virtual User"),
	GEO_REGION("GR", "Geo Region"),
	AGENT_NAME("AN", "Agent Name"),
	SCRIPT_NAME("SN", "Script Name"),
	TIMER_NAME("TN", "Timer Name"),
	PAGE_CONTEXT("PC", "Page Context"),
	SOURCE_ID("SI", "Source Id"),
	TEST_NAME("TE", "Test Name"),
	AI("AI", "Account Id"),
	MI("MI", "Monitor Id"),
	PI("PI", "Page Id");

	/** separates the fields of a tag */
	public static final char FIELD_SEPARATOR = ';';
	/** separates the key of a field from its value */
	public static final char VALUE_SEPARATOR = '=';

	private static final Map<String, DtHeaderTag> BY_KEY = new HashMap<String, DtHeaderTag>();

	static {
		for (DtHeaderTag tag : values()) {
			BY_KEY.put(tag.key, tag);
		}
	}

	private final String key;
	private final String shortName;

	private DtHeaderTag(String key, String shortName) {
		this.key = key;
		this.shortName = shortName;
	}

	public String getKey() {
		return key;
	}

	public String getShortName() {
		return shortName;
	}

	/**
	 * @throws IllegalArgumentException if no tag has the key
	 */
	public static DtHeaderTag fromKey(String key) {
		DtHeaderTag tag = key == null ? null : BY_KEY.get(key.trim().toUpperCase());
		if (tag == null) {
			throw new IllegalArgumentException("no header tag " + key);
		}
		return tag;
	}

	/**
	 * The tag of a key, a short name or a constant name (any case).
	 *
	 * @throws IllegalArgumentException if none fits
	 */
	public static DtHeaderTag fromKeyOrDisplayName(String text) {
		if (text != null) {
			String trimmed = text.trim();
			for (DtHeaderTag tag : values()) {
				if (tag.key.equalsIgnoreCase(trimmed) || tag.shortName.equalsIgnoreCase(trimmed) || tag.name().equalsIgnoreCase(trimmed)) {
					return tag;
				}
			}
		}
		throw new IllegalArgumentException("no header tag " + text);
	}

	/** The keys of all tags, comma separated. */
	public static String keys() {
		StringBuilder builder = new StringBuilder();
		for (DtHeaderTag tag : values()) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(tag.key);
		}
		return builder.toString();
	}

	/**
	 * The values of a tag header, indexed by ordinal; null where the header has no such field.
	 * Fields of unknown keys are skipped; of a key given twice the last wins.
	 */
	public static String[] parseTags(String header) {
		String[] result = new String[values().length];
		if (header == null) {
			return result;
		}
		for (String field : header.split(String.valueOf(FIELD_SEPARATOR))) {
			int separator = field.indexOf(VALUE_SEPARATOR);
			if (separator <= 0) {
				continue;
			}
			DtHeaderTag tag = BY_KEY.get(field.substring(0, separator).trim().toUpperCase());
			if (tag != null) {
				result[tag.ordinal()] = field.substring(separator + 1).trim();
			}
		}
		return result;
	}
}

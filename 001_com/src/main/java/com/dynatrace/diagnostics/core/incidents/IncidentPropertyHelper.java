/*
 * Encodes a measure id and its aggregator as one string, and decodes a collection of such strings
 * back into a map. buildMeasureAttribute produces exactly the form parseMeasureAttributes expects:
 * the Java-escaped id, a newline, then the aggregator's enum name.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.global.AggregatorType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class IncidentPropertyHelper {
	public static String buildMeasureAttribute(String id, AggregatorType aggregator) {
		// Java escaping turns any newline inside the id into a backslash and 'n', so the separator
		// is the only raw newline and the split yields the id chunk and the aggregator chunk.
		final String escapedId = StringEscapeUtils.escapeJava(id);
		
		final StringBuilder builder = new StringBuilder();
		builder.append(escapedId);
		builder.append("\n");
		builder.append(aggregator.name());
		
		return builder.toString();
	}
	
	public static Map<String, AggregatorType> parseMeasureAttributes(final Collection<String> rawMeasureAttributes) {
		Map<String, AggregatorType> result = new HashMap<String, AggregatorType>();
		for (String rawEntry : rawMeasureAttributes) {
			final String[] chunks = StringUtils.splitPreserveAllTokens(rawEntry, "\n");
			final String id = StringEscapeUtils.unescapeJava(chunks[0]);
			// valueOf throws IllegalArgumentException for a name that matches no AggregatorType
			// constant.
			final AggregatorType type = AggregatorType.valueOf(chunks[1]);
			// If two entries carry the same id, the later one overwrites the earlier.
			result.put(id, type);
		}
		return result;
	}
	
}

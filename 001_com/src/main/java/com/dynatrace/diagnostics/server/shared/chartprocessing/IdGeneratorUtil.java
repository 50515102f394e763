/*
 * Derives a repeatable UUID for a dynamic measure from its parent's configuration id plus the
 * measure's key, location parts and tag values. Equal inputs always give the same UUID.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;

import java.util.UUID;

public final class IdGeneratorUtil {

	private IdGeneratorUtil() {
	}

	public static UUID createParentConfigurationIdForDynamicMeasure(final MeasureChartSource parmentSource,
			final MeasureChartSource measureSource) {
		final LightweightUniqueMeasureIdentifier umi = measureSource.getLightweightUniqueMeasureIdentifier();
		final StringBuilder sb = new StringBuilder();
		sb.append(parmentSource.getParentConfigurationId().toString());
		sb.append(umi.getKeyId());

		// Null, empty and "-" parts add nothing to the key; for example, an agent host of "-"
		// contributes no characters.
		if (!isEmptyOrDash(umi.getAgentHost())) {
			sb.append(umi.getAgentHost());
		}

		if (!isEmptyOrDash(umi.getAgentName())) { 
			sb.append(umi.getAgentName());
		}

		if (!isEmptyOrDash(umi.getCollectorId())) { 
			sb.append(umi.getCollectorId());
		}
		if (!isEmptyOrDash(umi.getApplication())) {
			sb.append(umi.getApplication());
		}
		// When tags exist, the values of the two grouping criteria are appended. If neither value
		// is set, the whole tag map's string form is appended instead. The cast assumes that a
		// source with tags is a UmiChartSource.
		if (umi.getTags() != null) {
			final UmiChartSource ums = (UmiChartSource) measureSource;
			final Object value1 = ums.getTag(ums.getGroupingCriterion1());
			if (value1 != null) {
				sb.append(value1);
			}
			final Object value2 = ums.getTag(ums.getGroupingCriterion2());
			if (value2 != null) {
				sb.append(value2);
			}
			if (value1 == null && value2 == null) {
				sb.append(umi.getTags());
			}
		}

		// Name-based (type 3, MD5) UUID of the concatenated key string.
		return UUID.nameUUIDFromBytes(sb.toString().getBytes());

	}

	private static boolean isEmptyOrDash(String subValue) {
		return subValue == null || subValue.isEmpty() || "-".equals(subValue);
	}

}

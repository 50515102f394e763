/*
 * Builds a deterministic UUID for a dynamic measure under a parent chart source by joining the
 * parent's configuration id with the dynamic measure's key id, agent host, agent name and
 * collector id, then hashing that string into a name-based UUID, so equal inputs always give the
 * same id.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.UUID;

public final class IdGeneratorUtil {

	private IdGeneratorUtil() {
		// do not allow instantiation
	}

	public static UUID createParentConfigurationIdForDynamicMeasure(MeasureChartSource parent, MeasureChartSource dynamic) {
		StringBuilder sb = new StringBuilder();
		sb.append(parent.getParentConfigurationId().toString());
		sb.append(dynamic.getLightweightUniqueMeasureIdentifier().getKeyId());
		sb.append(dynamic.getLightweightUniqueMeasureIdentifier().getAgentHost());
		sb.append(dynamic.getLightweightUniqueMeasureIdentifier().getAgentName());
		sb.append(dynamic.getLightweightUniqueMeasureIdentifier().getCollectorId());
		return UUID.nameUUIDFromBytes(sb.toString().getBytes());
	}

}

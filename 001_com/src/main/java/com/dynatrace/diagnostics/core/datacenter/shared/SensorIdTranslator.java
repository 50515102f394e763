package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.types.CommunicationTypeIdentifier;

/**
 * Names sensor ids (the sensor that created a path or tagged a link) for log and debug output.
 */
public final class SensorIdTranslator {

	private SensorIdTranslator() {
	}

	/**
	 * @return the text for the sensor id, "unknown sensor" for a negative (unset) id
	 */
	public static String getSensorName(int sensorId) {
		if (sensorId < 0) {
			return "unknown sensor";
		}
		return "sensor " + sensorId;
	}

	/**
	 * @return the communication type of the sensor that created a sub path; null, as the code
	 *         defines no communication types (see {@link CommunicationTypeIdentifier})
	 */
	public static CommunicationTypeIdentifier getCommunicationType(int sensorId) {
		return null;
	}
}

package com.dynatrace.diagnostics.sdk.uem;

/**
 * The bandwidth of a visitor's connection in kbit/s, as measured by the browser agent; negative
 * or zero if not known. Further measurements are averaged in.
 */
public class Bandwidth {

	/** The kind of connection a bandwidth stands for. */
	public enum ConnectionType {
		UNKNOWN("unknown", 0f),
		LOW("low", 0f),
		MEDIUM("medium", 256f),
		HIGH("high", 1500f);

		private final String shortName;
		private final float minimum;

		private ConnectionType(String shortName, float minimum) {
			this.shortName = shortName;
			this.minimum = minimum;
		}

		public String getShortName() {
			return shortName;
		}

		/** The connection type of a bandwidth in kbit/s. */
		public static ConnectionType fromBandwidth(float bandwidth) {
			if (bandwidth <= 0) {
				return UNKNOWN;
			}
			ConnectionType result = LOW;
			for (ConnectionType type : values()) {
				if (type != UNKNOWN && bandwidth >= type.minimum) {
					result = type;
				}
			}
			return result;
		}
	}

	private float bandwidth;
	private int measurements;

	public Bandwidth(float bandwidth) {
		this.bandwidth = bandwidth;
		this.measurements = bandwidth > 0 ? 1 : 0;
	}

	public float getBandwidth() {
		return bandwidth;
	}

	/** Averages a known measurement into the bandwidth; an unknown one changes nothing. */
	public void update(float measured) {
		if (measured <= 0) {
			return;
		}
		bandwidth = measurements == 0 ? measured : (bandwidth * measurements + measured) / (measurements + 1);
		measurements++;
	}

	public ConnectionType getConnectionType() {
		return ConnectionType.fromBandwidth(bandwidth);
	}

	@Override
	public String toString() {
		return bandwidth + " kbit/s";
	}
}

package com.dynatrace.diagnostics.sdk.units;

import java.io.Serializable;

/**
 * A power of ten that a chart series' values are multiplied by before they are drawn. The
 * automatic scale stands for a scale chosen from the data ({@link Scales#getAuto()}).
 */
public final class Scale implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final int power;

	Scale(String id, String name, int power) {
		this.id = id;
		this.name = name;
		this.power = power;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPower() {
		return power;
	}

	/**
	 * 10 to the power of this scale.
	 */
	public double getFactor() {
		return Math.pow(10, power);
	}

	@Override
	public String toString() {
		return name;
	}
}

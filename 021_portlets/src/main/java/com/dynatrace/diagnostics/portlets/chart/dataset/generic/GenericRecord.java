package com.dynatrace.diagnostics.portlets.chart.dataset.generic;

/**
 * One point of a {@link GenericSeries}: an x value (a time in milliseconds or an item position)
 * and a y value. Both start at 0.
 */
public class GenericRecord {

	private double x;
	private double y;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}

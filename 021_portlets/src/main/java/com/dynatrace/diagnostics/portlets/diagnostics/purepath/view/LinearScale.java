package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

/**
 * The class implements a linear scale from a set {@code [min, max]} to a set of the graphical width values {@code [0, epsilon)}
 */
public class LinearScale implements Scale {

	private double min;
	private double max;
	private double scale;
	
	/**
	 * Sets the left and right margins that scale should process.
	 * @param min The minimum value that scale has to process
	 * @param max The maximum value that scale has to process 
	 */
	@Override
	public void initialize(double min, double max) {
		if (min > max) {
			throw new IllegalArgumentException("Max > Min: " + max + " > " + min);
		}
		this.min = min;
		this.max = max;
	}

	/**
	 * Prepares the scales by updating internal state according to the specified width value.
	 * @param width Graphical width
	 */
	@Override
	public void update(int width) {
		// Subtracting one maps max to the last pixel: min 0, max 100 and width 201 give scale 2,
		// so getWidth(100) is 200.
		width--;
		this.scale = width / (max - min);
	}

	/**
	 * Returns the width distance in pixels corresponding to the given measure.
	 * For instance, {@code getWidth(getMax())} gives the width in pixels of the whole scale.
	 * @param value The measure distance to process
	 * @return a value ranging from {@code 0} to {@code epsilon}
	 */
	@Override
	public double getWidth(double value) {
		// Values outside [min, max] are not clamped. update must run after each initialize, since
		// scale is only recomputed there.
		return (value - min) * this.scale;
	}

	@Override
	public double getMin() {
		return this.min;
	}

	@Override
	public double getMax() {
		return this.max;
	}
}

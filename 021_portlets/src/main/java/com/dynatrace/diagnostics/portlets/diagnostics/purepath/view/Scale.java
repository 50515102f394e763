package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

/**
 * An interface for scale calculation and drawing.
 * 
 */
public interface Scale {
	/**
	 * Initializes the Scale 
	 * @param scaleStartValue
	 * @param scaleEndValue
	 */
	public void initialize(double scaleStartValue, double scaleEndValue);
	
	/**
	 * Updates the layout depending on the width which is given.
	 * 
	 * @param width The width that is available for the scale.
	 */
	public void update(int width);
	
	/**
	 * Gets the relative X position in the scale for the given value.
	 * 
	 * @param value
	 * @return position
	 */
	public double getWidth(double value);
	
	/**
	 * Returns first value on the Scale.
	 * 
	 * @return minValue
	 */
	public double getMin();
	
	/**
	 * Returns the last value on the Scale.
	 * 
	 * @return maxValue
	 */
	public double getMax();
}

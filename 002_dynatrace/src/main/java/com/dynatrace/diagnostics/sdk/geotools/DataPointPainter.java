package com.dynatrace.diagnostics.sdk.geotools;

import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public abstract class DataPointPainter
{

	/**
	 * The default range 0..1 stays in effect until a non-null range is set, because setValueRange
	 * ignores null.
	 */
	private Interval valueRange = new Interval(0, 1);

	protected int minSize = 5;
	protected int maxSize = 20;

	protected String[] modifiers = { "", "k", "M", "G", "T" };

	/**
	 * Set the minimum/maximum value of the values of all data in the map.
	 * This should be set to get consistent scaling of the painted values
	 *
	 * @param valueRange value range
	 */
	public void setValueRange(Interval valueRange) {
		if (valueRange != null) {
			this.valueRange = valueRange;
		}
	}

	protected Interval getValueRange() {
		return valueRange;
	}


	/**
	 * Set the size in pixels that maximum values will be shown in
	 *
	 * @param maxSize size in pixels that maximum values will be shown in
	 */
	public void setMaxSize(int maxSize)
	{
		this.maxSize = maxSize;
	}

	/**
	 * Returns the size in pixels that maximum values will be shown in
	 *
	 * @return The size in pixels that maximum values will be shown in
	 */
	public int getMaxSize()
	{
		return maxSize;
	}


	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public abstract void dispose();

	public abstract void paint(Graphics2D g2d, int posX, int posY,
			DataPointInterface dp, boolean shiftPressed, AbstractTheme theme,
			boolean withLabels);

	public abstract Rectangle getBounds(int posX, int posY, DataPointInterface dp);

	public double valToPixelLog(double val)
	{
		// Adding 1 keeps a value of 0 at log 0 instead of negative infinity. Example: with range
		// 0..99 and val 9, log 10 / log 100 = 0.5, so 5 + 0.5 * 15 = 12.5 pixels.
		double logVal = Math.log(val + 1);

		if(logVal >= getLogMaxValue())
		{
			return maxSize;
		}
		else if(logVal <= getLogMinValue())
		{
			return minSize;
		}

		// Otherwise find out which point the current log val is on the linear
		// "line" from min to max val
		double diffLog = getLogMaxValue() - getLogMinValue();
		if(diffLog > 0) {
			double percentage = (logVal - getLogMinValue()) / diffLog;
			double pixels = minSize + percentage * (maxSize - minSize);

			return pixels;
		} else {
			return maxSize; // equal values, just return maxSize
		}
	}

	public double valToPixelLin(double val) {
		// The result is not clamped, so values outside the range give sizes below minSize or above
		// maxSize. Example: with min 0 and getRange() 100, val 50 gives 5 + 15 * 50 / 100 = 12.5.
		return minSize + (maxSize - minSize) * (val - valueRange.getMin()) / valueRange.getRange();
	}

	protected double getLogMinValue() {
		return Math.log(valueRange.getMin() + 1);
	}

	protected double getLogMaxValue() {
		return Math.log(valueRange.getMax() + 1);
	}

	public static Color getApdexCol(double currentHealth, AbstractTheme theme)
	{
		ApdexCalculator.Rating r = ApdexCalculator.Rating.fromApdex(currentHealth);
		switch(r) {
			case EXCELLENT:
				return theme.getWorldMapDataPointBlue();
			case GOOD:
				return theme.getWorldMapDataPointGreen();
			case FAIR:
				return theme.getWorldMapDataPointYellow();
			case POOR:
				return theme.getWorldMapDataPointRed();
		}
		// Any rating other than the four listed falls through to grey.
		return theme.getWorldMapDataPointGrey();
	}
}

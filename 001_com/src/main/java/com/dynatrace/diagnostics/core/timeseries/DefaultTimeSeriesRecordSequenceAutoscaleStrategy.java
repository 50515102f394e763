/*
 * Turns the maximum of a sequence for one ValueType into a power-of-ten factor that brings the
 * maximum into the range from border/10 to border. A NaN maximum, or one that is zero or below,
 * gives a factor of 1. For example, with a border of 100 and a maximum of 2500, the value goes
 * 2500 to 250 to 25, so exp is 2 and the factor is 0.01; a maximum of 3 gives exp -1 and a factor
 * of 10, which scales it to 30.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.realtime.measures.ValueType;

/**
 * Default autoscaling strategy for TimeSeries.<br/>
 * Calculates a power-of-ten scale factor from the maximum value of a sequence<br/>
 * so that different timeseries can be shown within the same chart.
 */
public class DefaultTimeSeriesRecordSequenceAutoscaleStrategy implements TimeSeriesRecordSequenceAutoscaleStrategy
{
	private static final double ZERO			= 0.0d;
	private static final double DEFAULT_SCALE	= 1.0d;
	private static final double BASE			= 10.0d;
	private static final double BORDER_VALUE	= 100.0d;
	
	@Override
	public double getAutoscaleFactor(StatisticalRecordSequence statisticalRecordSequence, ValueType valueType )
	{
		final double max = statisticalRecordSequence.max(valueType);
		// A NaN maximum cannot be scaled, so the default factor of 1 is used.
		if(!Double.isNaN(max))
		{
			return calculateScale(max, BORDER_VALUE);
		}
		return DEFAULT_SCALE;
	}

	private static double calculateScale(double d, double border) 
	{
		int exp = 0;
		
		// For zero the multiply loop would never end, because 0 times 10 is always less than the
		// border.
		if(d <= ZERO)
		{
			return DEFAULT_SCALE;
		}
		else if(d > border)
		{
			while(d > border)
			{
				d /= BASE;
				exp++;
			}
		}
		else if ((d * BASE) < border)
		{
			while ((d * BASE) < border)
			{
				d *= BASE;
				exp--;
			}
		}
		
		double scale;
		if ( exp == 0 )
		{
			scale = 1.0d;
		}
		else
		{
			scale = 1.0d / Math.pow(BASE, exp);
		}

		return scale;
	}

	/**
	 * Works the same as the two-argument version, but the caller supplies the border in place of
	 * 100.
	 */
	@Override
	public double getAutoscaleFactor( StatisticalRecordSequence statisticalRecordSequence, ValueType valueType, double borderValue )
	{
		final double max = statisticalRecordSequence.max(valueType);
		if(!Double.isNaN(max))
		{
			return calculateScale(max, borderValue);
		}
		return DEFAULT_SCALE;
	}
}

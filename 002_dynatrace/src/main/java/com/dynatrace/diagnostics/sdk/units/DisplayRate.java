package com.dynatrace.diagnostics.sdk.units;

import java.io.Serializable;

/**
 * The period a chart shows values per ("/s", "/min"). The automatic rate takes the period of the
 * chart's resolution ({@link #makeConcrete(ChartResolution)}).
 */
public interface DisplayRate extends Serializable {

	String getId();

	String getName();

	/**
	 * Short form shown after a unit, e.g. "s" in "ms/s"; empty for the automatic rate.
	 */
	String getShortName();

	/**
	 * The name as a legend shows it: empty for the automatic rate.
	 */
	String getRateAsString();

	/**
	 * Length of the period in milliseconds; 0 for the automatic rate.
	 */
	long getFactor();

	/**
	 * The measure rate of this display rate, null where none has its period.
	 */
	Rate getRate();

	/**
	 * This rate, or for the automatic rate a rate with the resolution's interval as period.
	 */
	DisplayRate makeConcrete(ChartResolution resolution);

	/**
	 * Converts a value counted over one interval of the resolution into a value per this rate's
	 * period.
	 */
	double convert(double value, ChartResolution resolution);
}

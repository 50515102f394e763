package com.dynatrace.diagnostics.sdk.units;

import java.io.Serializable;

/**
 * A {@link Unit} as charts and tables show it: with a name, a short name and a value format.
 */
public interface DisplayableUnit extends Serializable {

	String getId();

	String getName();

	String getShortName();

	/**
	 * The unit that values shown in this displayable unit are in.
	 */
	Unit getDisplayUnit();

	UnitType getUnitType();

	/**
	 * The value with at most two decimals, followed by the short name where the unit has one.
	 */
	String formatValue(double value);

	/**
	 * As {@link #formatValue(double)}, followed by "/" and the rate's short name for a concrete
	 * rate (the value is not converted here).
	 */
	String formatValue(double value, DisplayRate rate);

	/**
	 * The axis label: the short name (or name where it has none), "/" and the rate's short name
	 * for a concrete rate; the rate may be null.
	 */
	String getSignature(DisplayRate rate);
}

/*
 * Holds the editable settings of one chart series: a color plus, for aggregation type, display
 * rate, scale and unit, both the allowed choices and the current pick. SeriesConfigurator fills
 * its combos from the allowed lists, and its listener writes user picks back through the setters.
 * Nothing ties a pick to its list, so a value outside the allowed choices is stored as given.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.Collection;
import java.util.List;

public class SeriesConfiguratorState {
	/**
	 * Series color; the no-argument constructor picks it at random.
	 */
	private RgbColor rgbColor;

	private Collection<AggregationType> possibleAggregationTypes;
	private AggregationType aggregationType;

	private Collection<DisplayRate> possibleDisplayRates;
	private DisplayRate displayRate;

	private Collection<Scale> possibleScales;
	private Scale scale;

	private List<DisplayableUnit> possibleDisplayableUnits;
	private DisplayableUnit displayableUnit;

	/**
	 * Defaults: a random color, the default aggregation types with AVG selected, all rates with
	 * the automatic rate, all scales with the default scale, and all displayable units with the
	 * plain number unit.
	 */
	public SeriesConfiguratorState() {
		this.rgbColor = RgbColors.getRandomColor();

		possibleAggregationTypes = AggregationTypes.getDefaultAggregationTypes();
		aggregationType = AggregationTypes.AVG;

		possibleDisplayRates = DisplayRates.getRates();
		displayRate = DisplayRates.AUTO_RATE;

		possibleScales = Scales.getScales();
		scale = Scales.getDefault();

		possibleDisplayableUnits = DisplayableUnits.getDisplayableUnits();
		displayableUnit = DisplayableUnits.DISPLAYABLE_UNIT_NUMBER;
	}

	/**
	 * Stores each argument by reference, with no copies and no null checks, so later changes to a
	 * passed collection show through this state.
	 */
	public SeriesConfiguratorState(final RgbColor rgbColor, final Collection<AggregationType> possibleAggregationTypes, 
			final AggregationType aggregationType, final Collection<DisplayRate> possibleDisplayRates, 
			final DisplayRate displayRate, final Collection<Scale> possibleScales, final Scale scale, 
			final List<DisplayableUnit> possibleDisplayableUnits, final DisplayableUnit displayableUnit, final boolean rateSupported) {
		this.rgbColor = rgbColor;
		
		this.possibleAggregationTypes = possibleAggregationTypes;
		this.aggregationType = aggregationType;
		
		this.possibleDisplayRates = possibleDisplayRates;
		this.displayRate = displayRate;
		
		this.possibleScales = possibleScales;
		this.scale = scale;
		
		this.possibleDisplayableUnits = possibleDisplayableUnits;
		this.displayableUnit = displayableUnit;
	}

	public RgbColor getRgbColor() {
		return rgbColor;
	}

	/**
	 * This setter, like every setter in this class, replaces the value as given; none of them
	 * checks the allowed lists or rejects null.
	 */
	public void setRgbColor(final RgbColor rgbColor) {
		this.rgbColor = rgbColor;
	}

	public Collection<AggregationType> getPossibleAggregationTypes() {
		return possibleAggregationTypes;
	}

	/**
	 * Replacing an allowed list does not reset the current pick, which may then fall outside the
	 * new list.
	 */
	public void setPossibleAggregationTypes(final Collection<AggregationType> possibleAggregationTypes) {
		this.possibleAggregationTypes = possibleAggregationTypes;
	}

	public AggregationType getAggregationType() {
		return aggregationType;
	}

	public void setAggregationType(final AggregationType aggregationType) {
		this.aggregationType = aggregationType;
	}

	public Collection<DisplayRate> getPossibleDisplayRates() {
		return possibleDisplayRates;
	}

	public void setPossibleDisplayRates(final Collection<DisplayRate> possibleDisplayRates) {
		this.possibleDisplayRates = possibleDisplayRates;
	}

	public DisplayRate getDisplayRate() {
		return displayRate;
	}

	public void setDisplayRate(final DisplayRate displayRate) {
		this.displayRate = displayRate;
	}

	public Collection<Scale> getPossibleScales() {
		return possibleScales;
	}

	public void setPossibleScales(final Collection<Scale> possibleScales) {
		this.possibleScales = possibleScales;
	}

	public Scale getScale() {
		return scale;
	}

	public void setScale(final Scale scale) {
		this.scale = scale;
	}

	public List<DisplayableUnit> getPossibleDisplayableUnits() {
		return possibleDisplayableUnits;
	}

	public void setPossibleDisplayableUnits(final List<DisplayableUnit> possibleDisplayableUnits) {
		this.possibleDisplayableUnits = possibleDisplayableUnits;
	}

	public DisplayableUnit getDisplayableUnit() {
		return displayableUnit;
	}

	public void setDisplayableUnit(final DisplayableUnit displayableUnit) {
		this.displayableUnit = displayableUnit;
	}

}

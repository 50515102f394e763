/*
 * Turns the cells of differential analysis records into values, text and colours. For a
 * DifferentialStatCounter, each statistic getter pairs the value with its percentage change in a
 * Difference; a plain StatCounter yields the bare number. Subclasses supply getValueForColumn, and
 * formatValueForColumn and getForegroundColor then render and colour any Difference it returns.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.differential;

import com.dynatrace.diagnostics.core.analytics.Difference;
import com.dynatrace.diagnostics.core.analytics.DifferenceProvider;
import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.portlets.diagnostics.DiagnosticsTableConfiguration;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.PercentageColorProvider;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.util.ui.RgbColor;

public abstract class DifferentialTableConfig<T extends Record> extends DiagnosticsTableConfiguration<T> implements DifferenceProvider<T> {

	@Override
	public abstract Object getValueForColumn(T record, int columnIndex);
	
	@Override
	public String formatValueForColumn(Object value, int columnIndex) {
		// A Difference is shown as the column's formatted value followed by its formatted
		// percentage in brackets, so a value of 12 gives "12 (" plus the percentage text plus ")".
		// Without a column formatter the value falls back to String.valueOf, and non-Difference
		// values go to the base formatting.
		if(value instanceof Difference) {
			Difference d = (Difference)value;
			Formatter formatter = getColumnAt(columnIndex).getFormatter();
			String formattedValue;
			if (formatter != null) {
				formattedValue = formatter.format(d.getValue(), true);
			} else {
				formattedValue = String.valueOf(d.getValue());
			}
			String formattedPercentage = ClientConstants.FORMAT_PERCENTAGE.format(d.getPercentage(), true);
			return formattedValue + " (" + formattedPercentage + ")";
		} else {
			return super.formatValueForColumn(value, columnIndex);
		}
	}
	
	
	/**
	 * Each of these getters follows one pattern: a differential counter gives a Difference built
	 * from the statistic and its matching percentage getter, so the cell is formatted and coloured
	 * as a change; any other counter gives the raw statistic.
	 */
	protected Object getCountValue(StatCounter record, int columnIndex) {
		if (!(record instanceof DifferentialStatCounter)) {
			return record.getCount();
		}
		DifferentialStatCounter differentialStatCounter = (DifferentialStatCounter) record;
		return new Difference(differentialStatCounter.getCount(), differentialStatCounter.getCountPct());
	}
	
	protected Object getAvgValue(StatCounter record, int columnIndex) {
		if (!(record instanceof DifferentialStatCounter)) {
			return record.getAvg();
		}
		DifferentialStatCounter differentialStatCounter = (DifferentialStatCounter) record;
		return new Difference(differentialStatCounter.getAvg(), differentialStatCounter.getAvgPct());
	}
	
	protected Object getMinValue(StatCounter record, int columnIndex) {
		if (!(record instanceof DifferentialStatCounter)) {
			return record.getMin();
		}
		DifferentialStatCounter differentialStatCounter = (DifferentialStatCounter) record;
		return new Difference(differentialStatCounter.getMin(), differentialStatCounter.getMinPct());
	}

	protected Object getMaxValue(StatCounter record, int columnIndex) {
		if (!(record instanceof DifferentialStatCounter)) {
			return record.getMax();
		}
		DifferentialStatCounter differentialStatCounter = (DifferentialStatCounter) record;
		return new Difference(differentialStatCounter.getMax(), differentialStatCounter.getMaxPct());
	}

	protected Object getSumValue(StatCounter record, int columnIndex) {
		if (!(record instanceof DifferentialStatCounter)) {
			return record.getSum();
		}
		DifferentialStatCounter differentialStatCounter = (DifferentialStatCounter) record;
		return new Difference(differentialStatCounter.getSum(), differentialStatCounter.getSumPct());
	}
	
	
	
	
	/**
	 * A record is unmatched only when it is differentiable and its base or source record is null,
	 * so it exists on one side of the comparison alone; other record types are never unmatched.
	 */
	protected boolean isUnmatchedRecord(T e) {
		if (e instanceof DifferentiableRecord) {
			DifferentiableRecord<?> record = (DifferentiableRecord<?>)e;
			return record.getBaseRecord() == null || record.getSourceRecord() == null;
		}
		
		return false;
	}
	
	/**
	 * Grey used for every column of an unmatched record, ahead of any percentage colour.
	 */
	protected static final RgbColor unmatchedForegroundColor = new RgbColor(150, 150, 150); 
	
	@Override
	public RgbColor getForegroundColor(T obj, int columnIndex) {
		if (isUnmatchedRecord(obj)) {
			return unmatchedForegroundColor;
		} else {
			// The value is fetched again so the colour follows the Difference that is displayed;
			// its percentage is multiplied by 100 before the lookup, so 0.25 is passed as 25.
			Object value = getValueForColumn(obj, columnIndex);
			if (value instanceof Difference) {
				return PercentageColorProvider.getColor(((Difference)value).getPercentage() * 100);
			}
		}
		
		// Plain values of matched records keep the default colour.
		return super.getForegroundColor(obj, columnIndex);
	}

}

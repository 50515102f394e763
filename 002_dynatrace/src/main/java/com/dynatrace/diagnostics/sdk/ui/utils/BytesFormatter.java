/*
 * Turns byte counts into text in Bytes, KB, MB or GB. It picks the largest unit whose power of
 * 1024 the value reaches and formats the quotient with TableColumnComponent.FORMAT_DECIMAL. Null
 * or negative input gives the invalid marker, and both format methods reuse one StringBuilder that
 * is emptied at the start of each call.
 */
package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;

/**
 * 
 * Formatter of bytes.
 *
*/
public class BytesFormatter extends Formatter {

    /**
     * Passed to the superclass constructor, but the format methods here always divide by powers of
     * 1024.
     */
    private static final boolean decimalUnits = true;
    private final StringBuilder builder = new StringBuilder();
    
    public BytesFormatter(){
    	this(null);
    }
    
    public BytesFormatter(String invalidMarker){
    	super(null, decimalUnits, invalidMarker);
    }

	@Override
    public String format(Object value) {
		return format(value, true);
	}

	/**
	 * Format byte value and abbreviate units, if desired
	 *
	 * @param value the byte count
	 * @param shortUnits short or long unit names?
	 * @return the formatted byte value including units
	 */
	@Override
	public String format(Object value, boolean shortUnits) {
		if (value == null) {
			return getInvalidMarker();
		}

		// Only integral boxed types are scaled; Float, Double and other objects are returned
		// through their toString.
		if ((value instanceof Long) || (value instanceof Integer) || (value instanceof Short) || (value instanceof Byte)) {
			long longValue = ((Number) value).longValue();
			
			if (longValue < 0) {
				return getInvalidMarker();
			}
			
			String kByteUnit, mByteUnit, gByteUnit;
			kByteUnit = shortUnits ? "KB" : "KByte";
			mByteUnit = shortUnits ? "MB" : "MByte";
			gByteUnit = shortUnits ? "GB" : "GByte";
			this.builder.setLength(0);

			// Example: 3221225472 reaches 1073741824, so it is divided down to 3.0 and written as
			// the formatted 3 plus GB, or GByte for long units; 500 meets no threshold and becomes
			// 500 Bytes.
			if (longValue >= 1073741824 /* (1024^3) */) {
				this.builder.append(TableColumnComponent.FORMAT_DECIMAL.format(longValue / (float) 1073741824)).append(' ').append(gByteUnit);
			} else if (longValue >= 1048576 /* (1024^2) */) {
				this.builder.append(TableColumnComponent.FORMAT_DECIMAL.format(longValue / (float) 1048576)).append(' ').append(mByteUnit);
			} else if (longValue >= 1024) {
				this.builder.append(TableColumnComponent.FORMAT_DECIMAL.format(longValue / (float) 1024)).append(' ').append(kByteUnit);
			}
			else {
				// Minimum - Bytes
				this.builder.append(longValue).append(' ').append("Bytes");
			}
			return this.builder.toString();
		} else {
			return value.toString();
		}
    }
	
	/**
	 * Float variant. From 1 up to 1024 the value is cut to a whole number, so 3.7 gives 3 Bytes,
	 * while values between 0 and 1 keep their decimals through FORMAT_DECIMAL. NaN fails every
	 * comparison and ends up in that decimal branch.
	 */
	public String formatFloat(float value, boolean shortUnits) {
		if (value < 0) {
			return getInvalidMarker();
		}

		String kByteUnit, mByteUnit, gByteUnit;
		kByteUnit = shortUnits ? "KB" : "KByte";
		mByteUnit = shortUnits ? "MB" : "MByte";
		gByteUnit = shortUnits ? "GB" : "GByte";
		this.builder.setLength(0);

		if (value >= 1073741824 /* (1024^3) */) {
			this.builder.append(TableColumnComponent.FORMAT_DECIMAL.format(value / (float) 1073741824)).append(' ').append(gByteUnit);
		} else if (value >= 1048576 /* (1024^2) */) {
			this.builder.append(TableColumnComponent.FORMAT_DECIMAL.format(value / (float) 1048576)).append(' ').append(mByteUnit);
		} else if (value >= 1024) {
			this.builder.append(TableColumnComponent.FORMAT_DECIMAL.format(value / (float) 1024)).append(' ').append(kByteUnit);
		} else if (value == 0.0 || value >= 1){
			// Display natural numbers
			this.builder.append((long)value).append(' ').append("Bytes");
		} else {
			// Display small numbers as decimals
			this.builder.append(TableColumnComponent.FORMAT_DECIMAL.format(value)).append(' ').append("Bytes");
		}
		return this.builder.toString();
	}

}

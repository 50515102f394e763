package com.dynatrace.diagnostics.sdk.dashboard.reporting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;

/**
 * Formats cell values for XML reports: machine readable, in the form the schema types of the
 * columns ask for (xsd:integer, xsd:double, xsd:dateTime, else text), not the display form of
 * the table. A value that is missing or not valid for its format gives the default that was
 * passed in (the very object), so callers can tell it apart by identity. Negative numbers stand
 * for "no value" and are not valid; subclasses may accept more.
 */
public class XMLFormatterSet {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"; //$NON-NLS-1$

	/**
	 * @param format the format of the column; null for none
	 * @param value the cell value; null for none
	 * @param defaultValue returned as it is where there is nothing to write
	 */
	public String format(ColumnFormat format, Object value, String defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		if (format == null) {
			format = ColumnFormat.None;
		}
		switch (format) {
		case Integer:
		case Bytes:
		case Duration:
		case Duration_ms:
			if (value instanceof Number) {
				long l = ((Number) value).longValue();
				return validInteger(l) ? Long.toString(l) : defaultValue;
			}
			break;
		case Decimal:
		case Decimal_Single:
		case Percentage:
		case PercentageWithFract:
		case Scientific:
			if (value instanceof Number) {
				double d = ((Number) value).doubleValue();
				return validDecimal(d) ? Double.toString(d) : defaultValue;
			}
			break;
		case Date:
		case Date_ms:
		case Date_noyear:
			Date date = null;
			if (value instanceof Date) {
				date = (Date) value;
			} else if (value instanceof Calendar) {
				date = ((Calendar) value).getTime();
			} else if (value instanceof Number) {
				long l = ((Number) value).longValue();
				date = validInteger(l) ? new Date(l) : null;
			}
			if (date != null) {
				return new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
			}
			if (value instanceof Number) {
				return defaultValue;
			}
			break;
		default:
			break;
		}
		String text = value.toString();
		return text.isEmpty() ? defaultValue : text;
	}

	/** Whether a decimal is written: a finite number not below 0. */
	protected boolean validDecimal(double value) {
		return !Double.isNaN(value) && !Double.isInfinite(value) && value >= 0;
	}

	/** Whether an integer (also a byte count, a duration, a time in ms) is written: not below 0. */
	protected boolean validInteger(long value) {
		return value >= 0;
	}
}

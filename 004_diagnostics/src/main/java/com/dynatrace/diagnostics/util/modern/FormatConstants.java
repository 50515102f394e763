package com.dynatrace.diagnostics.util.modern;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * Number formats that do not depend on any UI code.
 */
public final class FormatConstants {

	/** Integer with grouping separators, e.g. 1,234,567. */
	public static final Format FORMAT_INTERNAL_INTEGER_SEP = new DecimalFormat("#,##0");

	/** Decimal with grouping separators and two fraction digits, e.g. 1,234.50. */
	public static final Format FORMAT_INTERNAL_DECIMAL_SEP = new DecimalFormat("#,##0.00");

	private FormatConstants() {
	}
}

/*
 * A logging Filter whose remembered records can be cleared and counted.
 */
package com.dynatrace.diagnostics.sdk.logging;

import java.util.logging.Filter;

interface ThrottledLogFilter extends Filter {

	void clear();

	int getFilterSize();

}

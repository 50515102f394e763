/*
 * Decides for each umi whether values may be stored for it.
 */
package com.dynatrace.diagnostics.core.analytics.debugbaselines;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public interface UmiFilter {
	
	boolean accepts(UniqueMeasureIdentifierInterface umi);

}

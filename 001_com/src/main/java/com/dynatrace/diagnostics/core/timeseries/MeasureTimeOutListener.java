/*
 * Receives the identifier of each measure whose host series timed out.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public interface MeasureTimeOutListener {
	void measureTimedOut(UniqueMeasureIdentifierInterface uniqueMeasureIdentifier);
}

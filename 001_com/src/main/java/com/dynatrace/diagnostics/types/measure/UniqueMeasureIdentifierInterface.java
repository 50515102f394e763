/*
 * Pairs a measure reference with the system id it was measured for, and carries flags and
 * baselining settings that can be set on the identifier apart from the measure. Identifiers are
 * Comparable and Serializable, so they can be sorted and written out, and getBaseRef and
 * createParent lead to related identifiers.
 */
package com.dynatrace.diagnostics.types.measure;

import com.dynatrace.diagnostics.types.purepath.BaseliningConfigurationInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;

import java.io.Serializable;

/**
 * A measure together with the system id it was measured for (agent, host, web server, ...).
 */
public interface UniqueMeasureIdentifierInterface extends Comparable<UniqueMeasureIdentifierInterface>, Serializable {

	String getSystemId();

	void setSystemId(String id);

	boolean isTimeSeriesOrChartable();

	boolean isCalculatePercentiles();

	boolean isCalculateBaseline();

	void setCalculateBaseline(boolean calculateBaseline);

	boolean isErrorDetectionCountValue();

	MeasureInterface<?> getMeasure();

	MeasureReferenceInterface<?> getMeasureReference();

	void setMeasureReference(MeasureReferenceInterface<?> measureRef);

	String toPrintableDescription();

	UniqueMeasureIdentifierInterface getBaseRef();

	UniqueMeasureIdentifierInterface createParent();

	boolean isSelfMonitoring();

	BaseliningConfigurationInterface getBaseliningConfiguration();

	void setBaseliningConfiguration(BaseliningConfigurationInterface baseliningConfiguration);
}

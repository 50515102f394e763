package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.chartprocessing.APIMeasureType;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.Map;

/**
 * Abstracts a class that knows about all the identifiers of dynamic measures that exist in Server
 */
public interface LightweightMeasureProvider {

	/**
	 * If the supplied identifier refers to a dynamic measurement, the related configured measurement identifier will be returned. If no
	 * corresponding configured measurement exists, null is returned. If the supplied identifier refers to a regular measurement, it is directly
	 * returned.
	 */
	public UniqueMeasureIdentifierInterface getMeasure(LightweightUniqueMeasureIdentifier potentialDmi);

	/**
	 * For the supplied identifier of a configured measurement, all matching dynamic measurement identifiers will be returned if the supplied
	 * identifier refers to a configured measurement, else the empty list is returned.
	 */
	public Collection<UniqueMeasureIdentifierInterface> getDynamicMeasuresForMeasure(UniqueMeasureIdentifierInterface potentialCmi);

	/**
	 * For each supplied UniqueMeasureIdentifierInterface a Collection of corresponding dynamic Measures from IndexRecords in the supplied
	 * timeframe is returned by this method.
	 */
	Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> getDynamicMeasuresForMeasure(
			Collection<UniqueMeasureIdentifierInterface> pureCMIs, LocationIndependentTimeframe mappingTimeFrame);

	/**
	 * Looks up measures by group name and APIMeasureType; the parameter named measureName carries
	 * the type.
	 */
	Collection<UniqueMeasureIdentifierInterface> getApiMeasures(String measureGroup, APIMeasureType measureName);

	/**
	 * Takes transaction measure identifiers and a mapping timeframe; the result is one flat
	 * collection, not keyed per input identifier.
	 */
	Collection<UniqueMeasureIdentifierInterface> getErrorDetectionPercentageUmisForTransactionUmis(
			Collection<UniqueMeasureIdentifierInterface> transaction, LocationIndependentTimeframe mappingTimeframe);

	/**
	 * Same shape as the error-detection lookup, returning violation measures for the given
	 * transaction measures and timeframe.
	 */
	Collection<UniqueMeasureIdentifierInterface> getViolationUmisForTransactionUmis(
			Collection<UniqueMeasureIdentifierInterface> transaction, LocationIndependentTimeframe mappingTimeframe);

}

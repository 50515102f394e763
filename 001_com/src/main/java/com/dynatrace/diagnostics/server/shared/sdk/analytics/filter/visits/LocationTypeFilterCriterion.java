/*
 * Visit filter criterion holding one non-null location type; class initialisation passes a new
 * LocationTypeVisitMetaIndexFilterMatcherFactory to VisitIndexMatcherImpl.register so active
 * criteria of this class can be turned into a visit matcher.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;

import java.util.Objects;

/**
 * Filter the visits by the user location type
 * 
 */
public class LocationTypeFilterCriterion extends AbstractVisitFilterCriterion<ClientLocationInterface.LocationType> {

	// Register the LocationTypeVisitMetaIndexFilterMatcherFactory
	static {
		VisitIndexMatcherImpl.register(new LocationTypeVisitMetaIndexFilterMatcherFactory());
	}

	public LocationTypeFilterCriterion(ClientLocationInterface.LocationType value) {
		// The value is kept as given, with no case folding, and is compared by equals with the
		// type of the visit's location.
		super(Objects.requireNonNull(value));
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new LocationTypeFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		return "LocationType: " + getValue();
	}
}

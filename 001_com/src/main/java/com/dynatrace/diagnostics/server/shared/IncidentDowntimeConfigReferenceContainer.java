/*
 * Keeps IncidentDowntimeConfigReference objects in the SDK's list-based container and exposes them
 * as a Collection. createReferenceObjectInstance gives the base class a blank reference for each
 * entry it restores, and the container saves itself under the "incidentdowntimerefs" memento type.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;

@SerializedBy(

{ "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"
})
public class IncidentDowntimeConfigReferenceContainer extends ListBasedReferenceObjectContainer<IncidentDowntimeConfigReference>
		implements Collection<IncidentDowntimeConfigReference> {

	public IncidentDowntimeConfigReferenceContainer() {
		
	}

	@Override
	public String getMementoTypeId() {
		return "incidentdowntimerefs";
	}

	@Override
	protected IncidentDowntimeConfigReference createReferenceObjectInstance(MementoInterface memento) {
		return new IncidentDowntimeConfigReference();
	}

	// Only narrows the return type of the base clone.
	public IncidentDowntimeConfigReferenceContainer clone() {
		return (IncidentDowntimeConfigReferenceContainer) super.clone();
	}
}

/*
 * Refers to an IncidentDowntimeConfig by key id within the ReferenceObject base class.
 * createDataObjectInstance gives the base class an empty config to fill when restoring. The
 * reference saves under the "incidentdowntimeref" memento type and reports the incidentDowntime
 * reference type, and both toString and getDisplayName return the key id.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(

{ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
   "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"
})
public class IncidentDowntimeConfigReference extends ReferenceObject<IncidentDowntimeConfig> {

	public IncidentDowntimeConfigReference() {
		super();
	}

	// Uses "" as the key id, so toString and getDisplayName of such a reference return an empty
	// string.
	public IncidentDowntimeConfigReference(IncidentDowntimeConfig dataObject) {
		super("", dataObject);
	}

	public IncidentDowntimeConfigReference(String keyId, IncidentDowntimeConfig dataObject) {
		super(keyId, dataObject);
	}

	@Override
	protected IncidentDowntimeConfig createDataObjectInstance(MementoInterface memento) {
		return new IncidentDowntimeConfig();
	}

	@Override
	public String getMementoTypeId() {
		return "incidentdowntimeref";
	}

	public IncidentDowntimeConfigReference clone() {
		return (IncidentDowntimeConfigReference) super.clone();
	}

	@Override
	public String toString() {
		return getKeyId();
	}

	@Override
	public ReferenceObjectInterface.ReferenceObjectType getReferenceObjectType() {
		return ReferenceObjectInterface.ReferenceObjectType.incidentDowntime;
	}

	public String getDisplayName() {
		return getKeyId();
	}

}

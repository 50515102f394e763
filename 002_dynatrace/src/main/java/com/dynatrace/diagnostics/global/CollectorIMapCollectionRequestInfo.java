/*
 * Carries the system profile identifier for a collector request in a public mutable field,
 * serialized by the common serialization factory.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class CollectorIMapCollectionRequestInfo {

	public SystemProfileIdentifier systemProfileId;

	public CollectorIMapCollectionRequestInfo(SystemProfileIdentifier systemProfileId) {
		this.systemProfileId = systemProfileId;
	}

}

package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * checks whether an ExecPathNode matches a criterion
 *
 */
@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public abstract class FindNodesMatcher extends AbstractStatefulObject {

	/**
	 * checks if ExecPathNode matches
	 *
	 * @param epni the node to check
	 * @return true if it matches
	 */
	public abstract boolean matches(ExecPathNodeInterface epni) ;

	/**
	 * @return true if the other matcher saves the same state as this one
	 */
	public boolean hasEqualState(FindNodesMatcher other) {
		return areEqual(this, other);
	}

}

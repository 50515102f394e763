package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * Extends purepath NodeInfo with method only compare behavior.
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SamplingNodeInfo extends NodeInfo {

	private static final long serialVersionUID = 1L;

	public SamplingNodeInfo() {
		super();
	}

	/**
	 * Copy constructor.
	 * 
	 * @param nii
	 */
	protected SamplingNodeInfo(NodeInfoInterface nii) {
		// Copies the given node through NodeInfo's copy constructor.
		super(nii);
	}

	/**
	 * Compares by meta method (and meta class), or by the special names if neither has a meta method.
	 */
	public boolean customEquals(Object obj) {
		// filter null objects
		if (obj == null) {
			return false;
		}

		// this object
		if (obj == this) {
			return true;
		}

		// other interface
		if (!(obj instanceof NodeInfo)) {
			return false;
		}

		NodeInfo node = (NodeInfo) obj;

		MetaMethod method = getMetaMethod();
		MetaMethod otherMethod = node.getMetaMethod();

		// this has a meta method
		if (method != null) {
			// other has no meta method
			if (otherMethod == null) {
				return false;
			}

			// both are tied to meta classes
			if (method.getMetaClass() != null) {
				if (otherMethod.getMetaClass() == null) {
					return false;
				}

				// When both have meta classes, the meta classes and the meta methods must both be
				// equal.
				return method.getMetaClass().equals(otherMethod.getMetaClass()) && method.equals(otherMethod);
			}

			// this has no meta class
			if (otherMethod.getMetaClass() != null) {
				return false;
			}

			return method.equals(otherMethod);
		}

		// other has meta method
		if (otherMethod != null) {
			return false;
		}

		// check the other properties
		return equalsSpecialNames(node);
	}

}

/*
 * Carries two dynamic-size options between client and server through the serialization factory
 * named in the annotation: GC size simulation, on by default, and following static references, off
 * by default.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DynamicSizeCalculationParams {
	boolean simulateGCSize = true;
	boolean includeStaticRefs = false;
	
	public boolean isSimulateGCSize() {
		return simulateGCSize;
	}
	public void setSimulateGCSize(boolean simulateGCSize) {
		this.simulateGCSize = simulateGCSize;
	}
	public boolean isIncludeStaticRefs() {
		return includeStaticRefs;
	}
	public void setIncludeStaticRefs(boolean includeStaticRefs) {
		this.includeStaticRefs = includeStaticRefs;
	}
	
}

/*
 * Emits heap allocation records as event type 57 for deserialization.
 */
package com.dynatrace.diagnostics.agent.event;

public class HeapDeserializeEventProvider extends HeapAllocEventProvider {
	
	@Override
	public int getEventType() {
		return 57;
	}

}

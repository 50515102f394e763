/*
 * Counter of nodes; NOOP is an implementation whose increment does nothing.
 */
package com.dynatrace.diagnostics.core.datacenter;

public interface NodeStatistics {
		
	public static NodeStatistics NOOP = new NodeStatistics() {
		
		@Override
		public void incrementCurrentNodeCount() {
		}
	};
	
	void incrementCurrentNodeCount();	
}

package com.dynatrace.diagnostics.server.interfaces.sampling;

import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.ThreadSample;

/**
 * Helper Class for GroupStructureBuilder Implementations.
 */
public abstract class GroupStructureBuilderHelper {

	/**
	 * Creates a group sample from the first sample and updates it with all following ones.
	 * 
	 * @param samples the samples to combine
	 * @param factory creates the group sample from the first sample
	 * @return the combined group sample, or null if there are no samples
	 */
	public static GroupThreadSample buildGroupThreadSample(Iterable<? extends ThreadSample> samples, GroupThreadSampleFactory factory) {
		// Stays null when samples is empty, so callers must handle a null result.
		GroupThreadSample ret = null;
		
		for (ThreadSample s : samples) {
			// The first sample defines the group and later ones are merged into it, so the
			// iteration order matters.
			if (ret == null) {
				ret = factory.createGroupThreadSample(s);
			} else {
				ret.update(s);
			}
			
		}
		
		return ret;
	}
	
}

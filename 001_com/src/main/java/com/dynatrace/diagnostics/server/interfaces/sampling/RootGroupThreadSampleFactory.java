/*
 * Creates each group sample from its first thread sample with the flag false, while
 * ThreadStructureBuilderHelper passes true when it starts a group.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling;

import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.ThreadSample;

/**
 * Implementation of {@link GroupThreadSampleFactory}.
 * Creates instances of {@link GroupThreadSample}
 */
public class RootGroupThreadSampleFactory implements GroupThreadSampleFactory {

	@Override
	public GroupThreadSample createGroupThreadSample(ThreadSample threadSample) {
		return new GroupThreadSample(threadSample, false);
	}

}

/*
 * Groups thread samples by thread info, making one GroupThreadSample per distinct thread and
 * folding later samples of that thread into it.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.Sample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.ThreadSample;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Helper Base Class for ThreadStructureBuilder implementations.
 */
public abstract class ThreadStructureBuilderHelper {

	static <T extends Sample> Collection<GroupThreadSample> groupThreadSamples(
			Iterable<T> samples, 
			SamplingContentFilter filter, 
			ProgressInfoInterface progressInfo) {
		
		Map<SamplingThreadInfo, GroupThreadSample> doneSamples 
			= new HashMap<SamplingThreadInfo, GroupThreadSample>();

		int doneCount = 0;
		Iterator<T> iterator = samples.iterator();
		// Cancellation stops the loop and returns the groups built so far; progress counts outer
		// samples, not threads.
		while (iterator.hasNext() && !progressInfo.isCanceled()) {
			processThreadSamples(filter, doneSamples, iterator.next().getThreadSamples());
			progressInfo.setProgress(++doneCount);
		}

		// Returns the map's values view rather than a copy.
		return doneSamples.values();
	}
	
	public static void processThreadSamples(SamplingContentFilter filter,
											Map<SamplingThreadInfo,GroupThreadSample>doneSamples,
											Set<ThreadSample> threads) {

		for (ThreadSample thread : threads) {
			// A null filter accepts every thread.
			if (filter == null || filter.accept(thread)) {
				GroupThreadSample groupThreadSample = doneSamples.get(thread.getThreadInfo());

				// Example: samples for threads A, A and B give two groups; A is created and then
				// updated once, and B is created.
				if (groupThreadSample == null) {

					// Passes true, unlike RootGroupThreadSampleFactory, which passes false.
					GroupThreadSample groupRoot = new GroupThreadSample(thread, true);
					doneSamples.put(thread.getThreadInfo(), groupRoot);
				} else {
					groupThreadSample.update(thread);
				}
			}
		}
	}

}

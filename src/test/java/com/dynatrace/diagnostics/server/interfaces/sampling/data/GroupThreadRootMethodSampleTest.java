/*
 * Checks that wrapping one sampled call stack for two different threads gives top-of-stack child
 * nodes that are not equal. Each thread's tree must therefore stay separate even when both come
 * from the same MethodSample.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;

import org.junit.jupiter.api.Test;

class GroupThreadRootMethodSampleTest {

	@Test
	void topOfStackNodesOfDifferentThreadsStayApart() {
		SamplingMethodInfo run = new SamplingMethodInfo(1L, "run", "Worker", (byte) 1, false, null);
		// The root sample has no method info and one child for the "run" method, which has no
		// children of its own.
		MethodSample stack = new MethodSample(null, new MethodSample[] { new MethodSample(run, new MethodSample[0], 3, 0, 0L) }, 3, 0, 0L);

		// Both groups wrap the very same stack object and differ only in the thread info they are
		// given.
		GroupThreadRootMethodSample first = new GroupThreadRootMethodSample(stack, new SamplingThreadInfo("t1", "main", 1));
		GroupThreadRootMethodSample second = new GroupThreadRootMethodSample(stack, new SamplingThreadInfo("t2", "main", 2));

		// The first children compared are built from the same child sample, so they only differ
		// through the threads they belong to.
		assertNotEquals(first.getChildren()[0], second.getChildren()[0]);
	}
}

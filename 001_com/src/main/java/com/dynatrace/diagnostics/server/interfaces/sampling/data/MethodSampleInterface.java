package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;

/**
 * An interface for getting the {@link SamplingMethodInfo} information.
 */
public interface MethodSampleInterface {

	/**
	 * May be null, as for the root of a GroupThreadSample.
	 */
	SamplingMethodInfo getMethodInfo();

}

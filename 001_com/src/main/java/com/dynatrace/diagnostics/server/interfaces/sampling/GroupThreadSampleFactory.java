package com.dynatrace.diagnostics.server.interfaces.sampling;

import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.ThreadSample;

/**
 * Factory for {@link GroupThreadSample} creation.
 */
public interface GroupThreadSampleFactory {

	
	/**
	 * This method creates the correct subclass instance of {@link GroupThreadSample},
	 * based on which instanc this Factory's instance is implemented in.
	 * 
	 * @param threadSample this Param is the {@link ThreadSample} from which
	 * the GroupThreadSample is created.
	 * 
	 * @return the correct instance of GroupThreadSample.
	 */
	GroupThreadSample createGroupThreadSample(ThreadSample threadSample);
}

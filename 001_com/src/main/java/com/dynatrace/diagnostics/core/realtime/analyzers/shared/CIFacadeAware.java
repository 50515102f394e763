package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.core.ci.CIFacadeInterface;

/**
 * Facilitates the use of CIFacade implementations by <code>Analyzer</code>s.
 */
public interface CIFacadeAware {

	/**
	 * Supplies an implementation of {@link CIFacadeInterface} to the receiver.
	 * @param facade
	 * 		{@link CIFacadeInterface} implementation
	 */
	public void ciFacadeAvailable(CIFacadeInterface facade);

}

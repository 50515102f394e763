/*
 * Sampling collector protocol that adds nothing to its resource-dump base. One constructor also
 * passes a data input to the base; the other passes only the communicator and requester versions.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

public class SamplingCollectorProtocol extends AbstractResourceDumpProtocol {	
	
	public SamplingCollectorProtocol(DataInputInterface ii, Version communicatorVersion, Version requesterVersion) {
		super(ii, communicatorVersion, requesterVersion);
	}

	public SamplingCollectorProtocol(Version communicatorVersion, Version requesterVersion) {
		super(communicatorVersion, requesterVersion);
	}	
}

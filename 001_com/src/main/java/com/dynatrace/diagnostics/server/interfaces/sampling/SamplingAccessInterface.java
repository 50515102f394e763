package com.dynatrace.diagnostics.server.interfaces.sampling;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.ResourceDumpAccessInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter;

/**
 * Interface describing an accessor to a session's CPU sampling resource dump.
 */
public interface SamplingAccessInterface extends ResourceDumpAccessInterface {
	
	/**
	 * Reads all samples in a dump and returns them grouped by their stack
	 * traces.
	 * 
	 * @param sessionRef
	 *            A reference to the session to access the samples of.
	 * @param dumpRecord
	 *            A record containing the session's sampling dump id.
	 * @param filter
	 *            A filter implementation to determine which samples to return.
	 * @param progressInfo
	 *            ProgressInfo object to report progress.
	 * @return {@link SamplingContent} representation.
	 */
	public SamplingContent getSamplingContent(SessionReference sessionRef,
											  DumpMainIdRecord dumpRecord,
											  SamplingContentFilter filter,
											  ProgressInfoInterface progressInfo);
	
}

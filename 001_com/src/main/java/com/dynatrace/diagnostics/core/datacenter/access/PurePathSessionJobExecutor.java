package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.SessionInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.io.IOException;
import java.util.Collection;

/**
 * Runs a PurePathSessionJob over a snapshot of the session's paths, optionally narrowed by
 * metadata filters. Reading statistics go into the given SessionReadingStats.
 */
public interface PurePathSessionJobExecutor extends SessionInterface
{
	/**
	 * Can be used to iterate through a unfiltered snapshot of all PurePaths in the session.
	 * 
	 * @param todo
	 * @param stats
	 * @throws IOException
	 */
	public void executeSessionJob(PurePathSessionJob todo, SessionReadingStats stats) throws IOException;
	
	/**
	 * Can be used to iterate through a filtered snapshot of the PurePaths in the session.
	 * 
	 * @param todo
	 * @param stats
	 * @param filters filters on the stored session meta data
	 * @throws IOException
	 */
	public void executeSessionJob(PurePathSessionJob todo, SessionReadingStats stats, Collection<Predicate<StoredSessionMetaData>> filters)
			throws IOException;
}

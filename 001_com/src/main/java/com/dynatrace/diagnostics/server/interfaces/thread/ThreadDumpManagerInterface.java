package com.dynatrace.diagnostics.server.interfaces.thread;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;

import java.io.File;
import java.util.List;

/**
 * Provides access to the thread dump repository of the server.
 * 
 */
public interface ThreadDumpManagerInterface 
{
	
	/**
	 * Retrieves the stored thread dump information for the given dump.
	 * 
	 * @param dumpMainIdRecord The unique dump main id record for the stored
	 * thread dump information.
	 * @param pi Used to communicate progress to the caller.
	 * @return The stored thread dump information.
	 */
	public List<ThreadInfo> getThreadDumpContent(DumpMainIdRecord dumpMainIdRecord, ProgressInfoInterface pi);
	
	/**
	 * Retrieves the stored thread dump information for the given dump.
	 * 
	 * @param dumpMainIdRecord The unique dump main id record for the stored
	 * thread dump information.
     * @param filter Filter to use for retrieving the thread dump.
	 * @param pi Used to communicate progress to the caller.
	 * @return The stored thread dump information.
	 */
	public List<ThreadInfo> getThreadDumpContent(DumpMainIdRecord dumpMainIdRecord, ThreadDumpContentFilter filter,
            ProgressInfoInterface pi);
	
	/**
	 * @return Base thread dump directory where all thread dump information
	 * is stored.
	 */
	public File getThreadDumpBaseDirectory();
	
	/**
	 * Compares the passed thread dumps.
	 * 
	 * @param dumpMainIdRecords List of {@link DumpMainIdRecord}s to compare.
	 * @param filter Filter to apply to the compared thread dumps.
	 * @param pi {@link ProgressInfoInterface} class for signaling compare progress
	 * to the caller.
	 * @return Returns the list of {@link ThreadCompareInfo} run information objects.
	 */
	public List<ThreadCompareInfo> compareThreadDumps(List<DumpMainIdRecord> dumpMainIdRecords,
            ThreadDumpContentFilter filter, ProgressInfoInterface pi);
	
}

package com.dynatrace.diagnostics.server.interfaces.thread;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.ResourceDumpAccessInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;

import java.util.List;

/**
 * An implementer of this interface defines a resource which can be used by the
 * thread widgets and the thread dump browser to access thread dumps. It extends
 * the plain {@link ResourceDumpAccessInterface} with specific thread dump
 * reading and comparing functionality.
 * 
 */
public interface ThreadDumpAccessInterface extends ResourceDumpAccessInterface {
	
	/**
    * Returns the content of one thread dump.
    * 
    * @param session
    *            Reference to the session for which the thread dump was taken.
    * @param dumpRecord
    *            The dump record of the dump.
    * @param filter
    *            With a filter one can skip parts of the dump during reading.
    * @param progressInfo
    *            Used to report the progress of the reading. If the task cannot
    *            be canceled one can use {@link ProgressInfoAdapter}.
    * @return A list of thread informations.
    */
   public List<ThreadInfo> getThreadDumpContent(SessionReference session, DumpMainIdRecord dumpRecord, ThreadDumpContentFilter filter, ProgressInfoInterface progressInfo);
   
   /**
    * Returns a list containing one {@link ThreadCompareInfo} object per thread
    * which is found in one of the dumps.
    * 
    * @param session
    *            Reference to the session for which the thread dumps were taken.
    * @param dumpRecords
    *            A list of thread dump ids which should be loaded in the
    *            comparison.
    * @param filter
    *            With a filter one can skip parts of the dump during
    *            comparison.
    * @param progressInfo
    *            Used to report the progress of the comparison. If the task
    *            cannot be canceled one can use {@link ProgressInfoAdapter}.
    * @return A list of compare objects.
    */
   public List<ThreadCompareInfo> compareThreadDumps(SessionReference session, List<DumpMainIdRecord> dumpRecords, ThreadDumpContentFilter filter, ProgressInfoInterface progressInfo);
	
}

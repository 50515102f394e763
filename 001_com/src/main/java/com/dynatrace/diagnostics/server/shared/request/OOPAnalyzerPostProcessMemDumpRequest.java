package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;

public class OOPAnalyzerPostProcessMemDumpRequest {

    /**
     * Decoded by position in fromOrdinal, so reordering or inserting constants changes what a sent
     * ordinal means.
     */
    public enum Priority implements Comparable<Priority> {
        Low,
        Normal,
        High;
        
        /**
         * Maps 0, 1 and 2 to Low, Normal and High. Any other value, including negatives, falls
         * back to Normal instead of throwing.
         */
        public static Priority fromOrdinal(int ordinal) {
            switch(ordinal) {
            case 0:
                return Low;
            case 1:
                return Normal;
            case 2:
                return High;
            default:
                return Normal;
            }
        }
    }
	
	private MemoryDumpSessionInfo dumpSessionInfo = null;
	private MemoryDumpTaskParams params = null;
	/**
	 * Normal until setPriority is called, because the constructor takes no priority.
	 */
	private Priority priority = Priority.Normal;
	private String localStorageCheckFileName = null; 
	/**
	 * -1 means no size was given. Per getRawFileSize, only a value above 0 allows a transfer to
	 * the worker.
	 */
	private long rawFileSize = -1;

	public OOPAnalyzerPostProcessMemDumpRequest(MemoryDumpSessionInfo sessionInfo, MemoryDumpTaskParams params,
	                                            String localStorageCheckFileName, long rawFileSize) {
		this.dumpSessionInfo = sessionInfo;
		this.params = params;
		this.localStorageCheckFileName = localStorageCheckFileName;
		this.rawFileSize = rawFileSize;
	}

	/** if localStorageCheckFileName is set, it must exist locally in the worker if the worker is in local storage mode, if it does not exist, 
	 * rawFileSize bytes have to be transferred */
	public String getLocalStorageCheckFileName() {
		return localStorageCheckFileName;
	}

	/** if rawFileSize > 0, a file of this size can be transferred to the worker if required */
	public long getRawFileSize() {
		return rawFileSize;
	}

	/**
	 * @return the params
	 */

	public MemoryDumpTaskParams getParams() {
		return params;
	}

	/**
	 * @param params
	 *            the params to set
	 */
	public void setParams(MemoryDumpTaskParams params) {
		this.params = params;
	}

	/**
	 * @return the dumpSessionInfo
	 */

	public MemoryDumpSessionInfo getDumpSessionInfo() {
		return dumpSessionInfo;
	}

	/**
	 * @param dumpSessionInfo
	 *            the dumpSessionInfo to set
	 */
	public void setDumpSessionInfo(MemoryDumpSessionInfo dumpSessionInfo) {
		this.dumpSessionInfo = dumpSessionInfo;
	}

	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}
}

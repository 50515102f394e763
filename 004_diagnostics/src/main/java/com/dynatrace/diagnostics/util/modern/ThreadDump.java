/*
 * Takes one snapshot of all live threads through the platform ThreadMXBean in the constructor and
 * keeps the ThreadInfo array. toString only formats that snapshot, so repeated calls print the
 * same moment: a header per thread with state and awaited lock, its frames with the monitors
 * locked in them, then any locked synchronizers.
 */
package com.dynatrace.diagnostics.util.modern;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

/**
 * The stack traces of all live threads of this JVM, taken when the object is created.
 */
public class ThreadDump {

	private final ThreadInfo[] threadInfos;

	/**
	 * @param lockedMonitors include the monitors each thread holds
	 * @param lockedSynchronizers include the ownable synchronizers each thread holds
	 */
	public ThreadDump(boolean lockedMonitors, boolean lockedSynchronizers) {
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		// Each request is combined with the matching support check, because dumpAllThreads throws
		// UnsupportedOperationException when asked for monitor or synchronizer usage the JVM
		// cannot report.
		threadInfos = bean.dumpAllThreads(lockedMonitors && bean.isObjectMonitorUsageSupported(),
				lockedSynchronizers && bean.isSynchronizerUsageSupported());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(4096);
		for (ThreadInfo info : threadInfos) {
			sb.append('"').append(info.getThreadName()).append("\" Id=").append(info.getThreadId()).append(' ').append(info.getThreadState());
			if (info.getLockName() != null) {
				sb.append(" on ").append(info.getLockName());
			}
			if (info.getLockOwnerName() != null) {
				sb.append(" owned by \"").append(info.getLockOwnerName()).append("\" Id=").append(info.getLockOwnerId());
			}
			sb.append('\n');
			StackTraceElement[] stack = info.getStackTrace();
			// Empty unless locked monitors were requested and supported, so then only the frames
			// are printed.
			MonitorInfo[] monitors = info.getLockedMonitors();
			for (int i = 0; i < stack.length; i++) {
				sb.append("\tat ").append(stack[i]).append('\n');
				for (MonitorInfo monitor : monitors) {
					// A monitor is printed below the frame at its locked depth; depth 0 is the top
					// frame.
					if (monitor.getLockedStackDepth() == i) {
						sb.append("\t-  locked ").append(monitor).append('\n');
					}
				}
			}
			// Empty unless locked synchronizers were requested and supported, which skips the
			// section.
			LockInfo[] synchronizers = info.getLockedSynchronizers();
			if (synchronizers.length > 0) {
				sb.append("\n\tLocked synchronizers:\n");
				for (LockInfo lock : synchronizers) {
					sb.append("\t- ").append(lock).append('\n');
				}
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}

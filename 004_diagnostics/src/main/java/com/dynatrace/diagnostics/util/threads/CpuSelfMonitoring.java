package com.dynatrace.diagnostics.util.threads;

import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Collector for internal pool thread CPU time utilization. After calling @link getStatistics(long) the averaged CPU
 * utilization (in percent of the total capacity of all available processors) since the last call to getStatistics()
 * is returned. A call to registerThread(String) adds the current thread to the pool. If the thread has been
 * terminated (== stopped) it is removed from the pool on the next call to getStatistics() (== garbage collected).
 * <p>
 * The CPU utilization can also be measured for internal JVM threads (GC, ..) Set JVM startup param
 * "com.dynatrace.diagnostics.core.cpuselfmonitoring.jvminternals" to true to enable.<br>
 * Note: this only works for HotSpot VMs.
 * <p>
 * The measurement can be disabled completely by setting JVM startup param
 * "com.dynatrace.diagnostics.core.cpuselfmonitoring" to false.
 * <p>
 * @ThreadSafe
 */
public class CpuSelfMonitoring {

	/**
	 * Set to true by default. If set to false via the system property
	 * com.dynatrace.diagnostics.core.cpuselfmonitoring all measuments are disabled.
	 */
	public static final boolean ENABLE = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.core.cpuselfmonitoring", "true"));

	/**
	 * Set to false by default. If set to true via the system property
	 * com.dynatrace.diagnostics.core.cpuselfmonitoring.jvminternals detailed JVM statistics are enabled.
	 */
	public static final boolean ENABLE_JVM_MEASURES = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.core.cpuselfmonitoring.jvminternals", "false"));

	/**
	 * Number of available processors
	 */
	private static final int NUM_PROCESSORS = Runtime.getRuntime().availableProcessors();

	// well-known pool names
	public static final String EVENT_CORRELATION = "Event Correlation";
	public static final String UEM_CORRELATION = "UEM Correlation";
	public static final String REALTIME_ANALYSIS = "Realtime Analysis";
	public static final String SESSION_STORAGE_WORKER = "Session Storage";
	public static final String REPOSITORY = "Repository";
	public static final String CLIENT_REQUESTS = "Client Requests";
	public static final String FRONTEND_LINK_REQUESTS = "Frontend Link Requests";

	// Threads for "JVM Internals" section
	public static final String JVM_GC_YOUNG = "GC Young";
	public static final String JVM_GC_OLD = "GC Old";
	public static final String JVM_OTHER = "JVM Internal";

	/**
	 * Sampled by getStatistics. getThreadCpuTime returns -1 when CPU time measurement is
	 * unsupported or disabled, or when the thread is not alive.
	 */
	private static final ThreadMXBean bean = ManagementFactory.getThreadMXBean();
	/**
	 * Guarded by the class lock, since every method that touches it is static synchronized. Lists
	 * hold weak references so that registering a thread does not keep it reachable.
	 */
	private static final Map<String, List<ThreadData>> threadGroups = New.HashMap();
	/**
	 * One-element arrays hold the cumulative CPU time of the previous sample for each group.
	 * putJvmThreadGroup relies on exactly these three keys being present.
	 */
	private static final Map<String, long[]> internalJvmThreadGroups = New.HashMap();

	static {
		// A failure here is only printed, so class loading continues. The three groups are still
		// added, and each capture attempt then fails inside its own catch.
		if (ENABLE_JVM_MEASURES) {
			try {
				// registers the HotSpot internal MBeans; fails on non-HotSpot JVMs
				MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
				mbs.createMBean("sun.management.HotspotInternal", new ObjectName("sun.management:type=HotspotInternal"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			internalJvmThreadGroups.put(JVM_GC_YOUNG, new long[1]);
			internalJvmThreadGroups.put(JVM_GC_OLD, new long[1]);
			internalJvmThreadGroups.put(JVM_OTHER, new long[1]);
		}
	}

	/**
	 * threadCpuTime is the cumulative value seen at the last sample. It starts at 0, so a thread's
	 * first sample reports all CPU time it has used since it started.
	 */
	private final static class ThreadData {
		private long threadCpuTime;
		private final WeakReference<Thread> thread;

		public ThreadData(Thread thread) {
			this.thread = new WeakReference<Thread>(thread);
		}
	}

	/**
	 * Registers the calling thread.
	 */
	public static void registerThread(String name) {
		registerThread(name, Thread.currentThread());
	}

	/**
	 * Track the CPU time utilization of the given thread under the given group name.
	 * <p>
	 * Measurements can be turned off via the system property
	 * com.dynatrace.diagnostics.core.cpuselfmonitoring=false (default is TRUE).
	 * <p>
	 * Additional measurements of JVM-internal threads are enabled via the system property
	 * com.dynatrace.diagnostics.core.cpuselfmonitoring.jvminternals=true with the threads being (case-sensitive):
	 * "Parallel GC Threads", "Concurrent Mark-Sweep GC Thread", "Parallel CMS Threads".
	 */
	public static synchronized void registerThread(String name, Thread newThread) {
		// When disabled nothing is recorded, so every utilization later reads as 0.
		if (ENABLE) {
			List<ThreadData> threads = threadGroups.get(name);
			if (threads == null) {
				threads = New.ArrayList();
				threadGroups.put(name, threads);
			}
			// Threads are matched by identity, so registering the same thread twice is a no-op. A
			// cleared reference never matches a live thread.
			for (ThreadData thread : threads) {
				if (thread.thread.get() == newThread) {
					// thread already registered
					return;
				}
			}
			threads.add(new ThreadData(newThread));
		}
	}

	/**
	 * Get CPU utilization statistics. The values are averaged between the current and the last call to
	 * getStatistics(). Measurements are disabled by setting the system property
	 * "com.dynatrace.diagnostics.core.cpuselfmonitoring=false".
	 */
	public static synchronized CpuSelfMonitoringStatistics getStatistics(long deltaInNanos) {
		Map<String, Double> res = New.HashMap();

		// A non-positive interval yields empty statistics, which also avoids dividing by zero.
		if (ENABLE && deltaInNanos > 0) {

			// process threads groups
			for (Map.Entry<String, List<ThreadData>> entry : threadGroups.entrySet()) {
				String name = entry.getKey();
				List<ThreadData> threads = entry.getValue();
				Iterator<ThreadData> it = threads.iterator();

				long totalCpuTime = 0;
				while (it.hasNext()) {
					ThreadData info = it.next();
					Thread thread = info.thread.get();
					// The reference clears only once the Thread object has been garbage collected.
					// A terminated thread that is still referenced stays in the list until then.
					if (thread == null) {
						// thread stopped -> remove from registry
						it.remove();
					} else {
						long curThreadCpuTime = bean.getThreadCpuTime(thread.getId());
						// Filters out the -1 result for unsupported, disabled or dead threads, so
						// those threads add nothing.
						if (curThreadCpuTime > 0) {
							// CPU time supported and enabled
							long diff = curThreadCpuTime - info.threadCpuTime;
							info.threadCpuTime = curThreadCpuTime;
							// sum up over all threads
							totalCpuTime += diff;
						}
					}
				}

				// The int is widened to long before multiplying. Example: with 4 processors, a 1 s
				// interval (1e9 ns) and 2e9 ns of CPU time, this gives 2e9 / 4e9 = 0.5, stored as
				// 50%.
				double pct = (double)totalCpuTime / (NUM_PROCESSORS * deltaInNanos);
				// Groups whose threads are all gone stay in the map and report 0.
				res.put(name, 100d * pct);
			}

			// process internal JVM threads if enabled
			if (ENABLE_JVM_MEASURES) {
				captureJvmInternalThreads(deltaInNanos, res);
			}
		}

		return new CpuSelfMonitoringStatistics(res);
	}

	@SuppressWarnings("unchecked")
	private static void captureJvmInternalThreads(long deltaInNanos, Map<String, Double> res) {
		// internal JVM threads
		try {
			// Maps internal thread names to cumulative CPU nanoseconds. It throws if the HotSpot
			// MBean is absent; the catch below then leaves res without JVM entries.
			Object attribute = ManagementFactory.getPlatformMBeanServer()
					.getAttribute(new ObjectName("sun.management:type=HotspotThreading"), "InternalThreadCpuTimes");
			if (attribute instanceof Map) {
				Map<String, Long> attributeMap = (Map<String, Long>)attribute;

				// aggregate all cpu-time per group
				long gcYoung = 0L, gcOld = 0L, other = 0L;
				for (Map.Entry<String, Long> entry : attributeMap.entrySet()) {
					String name = entry.getKey();
					Long cpuTime = entry.getValue();
					if (name != null && cpuTime != null) {
						// Name matching is case-sensitive. Any name not matched here falls into
						// the JVM_OTHER group.
						if (name.contains("Parallel GC Threads")) {
							gcYoung += cpuTime;
						} else if (name.equals("Concurrent Mark-Sweep GC Thread")) {
							gcOld += cpuTime;
						} else if (name.contains("Parallel CMS Threads")) {
							gcOld += cpuTime;
						} else {
							other += cpuTime;
						}
					}
				}

				// Each group is reported relative to the previous sample. The stored values start
				// at 0, so the first call covers everything since those threads started.
				putJvmThreadGroup(JVM_GC_YOUNG, gcYoung, deltaInNanos, res);
				putJvmThreadGroup(JVM_GC_OLD, gcOld, deltaInNanos, res);
				putJvmThreadGroup(JVM_OTHER, other, deltaInNanos, res);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name must be one of the three keys added in the static block. The delta is computed before
	 * the stored value is replaced; the percentage follows the same formula as in getStatistics.
	 */
	private static void putJvmThreadGroup(String name, long curCpuTime, long deltaInNanos, Map<String, Double> res) {
		long[] totalCpuTime = internalJvmThreadGroups.get(name);
		long deltaCpuTime = curCpuTime - totalCpuTime[0];
		double pct = (double)deltaCpuTime / (NUM_PROCESSORS * deltaInNanos);
		res.put(name, 100d * pct);
		totalCpuTime[0] = curCpuTime;
	}

	/**
	 * Prints the 16 threads, and then the 16 internal JVM threads, with the most CPU time (in ms)
	 * to stderr. Any failure is printed, not thrown.
	 */
	private static void logThreads() {
		try {
			long[] threads = bean.getAllThreadIds();
			List<Tuple<Long, String>> threadCpuTimes = New.ArrayList();

			for (long thread : threads) {
				long cpuTime = bean.getThreadCpuTime(thread);
				// Nanoseconds to milliseconds. A -1 result from getThreadCpuTime becomes 0 through
				// integer division.
				threadCpuTimes.add(Tuple.create(cpuTime / 1000000, bean.getThreadInfo(thread).getThreadName()));
			}

			Collections.sort(threadCpuTimes, new Comparator<Tuple<Long, String>>() {
				@Override public int compare(Tuple<Long, String> o1, Tuple<Long, String> o2) {
					// Arguments are swapped to sort in descending order.
					return o2.getValue1().compareTo(o1.getValue1());
				}
			});

			for (int i = 0; i < Math.min(16, threadCpuTimes.size()); i++) {
				System.err.println(threadCpuTimes.get(i).getValue1() + " " + threadCpuTimes.get(i).getValue2());
			}
			System.err.println();


			// internal JVM threads
			Object attribute = ManagementFactory.getPlatformMBeanServer()
					.getAttribute(new ObjectName("sun.management:type=HotspotThreading"), "InternalThreadCpuTimes");
			if (attribute instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Long> attributeMap = (Map<String, Long>)attribute;

				threadCpuTimes = New.ArrayList();

				// collect cpu-time per thread
				for (Map.Entry<String, Long> entry : attributeMap.entrySet()) {
					String name = entry.getKey();
					Long cpuTime = entry.getValue();
					if (name != null && cpuTime != null) {
						threadCpuTimes.add(Tuple.create(cpuTime / 1000000, name));
					}
				}

				Collections.sort(threadCpuTimes, new Comparator<Tuple<Long, String>>() {
					@Override public int compare(Tuple<Long, String> o1, Tuple<Long, String> o2) {
						return o2.getValue1().compareTo(o1.getValue1());
					}
				});

				for (int i = 0; i < Math.min(16, threadCpuTimes.size()); i++) {
					System.err.println(threadCpuTimes.get(i).getValue1() + " " + threadCpuTimes.get(i).getValue2());
				}
				System.err.println();


				System.err.println();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class CpuSelfMonitoringStatistics {
		private final Map<String, Double> cpuUtilization;

		public CpuSelfMonitoringStatistics(Map<String, Double> cpuTime) {
			this.cpuUtilization = cpuTime;
		}

		public double getCpuUtilization(String name) {
			Double res = cpuUtilization.get(name);
			// Unknown or unmeasured group names read as 0.
			return res == null ? 0 : res;
		}
	}
}

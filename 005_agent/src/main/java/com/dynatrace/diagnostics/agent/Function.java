package com.dynatrace.diagnostics.agent;

import com.dynatrace.diagnostics.agent.shared.Constants;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers over the platform MXBeans, cached lazily. Initialization is unsynchronized, so
 * concurrent first calls may each query ManagementFactory, and the last assignment wins.
 */
public class Function {
	// JVM MXBeans
	private static Collection<GarbageCollectorMXBean> garbageCollectorMXBeans = null;
	private static Collection<MemoryPoolMXBean> memoryPoolMXBeans = null;
	private static ClassLoadingMXBean classLoadingMXBean = null;
	private static RuntimeMXBean runtimeMXBean = null;

	/**
	 * Kept untyped so getProcessCpuTime is looked up by reflection on the implementation class.
	 * This avoids compiling against an extended interface.
	 */
	private static Object objectOperatingSystemMXBean = null;
	private static Class<?> classOperatingSystemMXBean = null;

	private static final String SUN_PROCESS_CPU_TIME = "getProcessCpuTime"; //$NON-NLS-1$

	static byte jvmId = -1; // index into Constants.JVM_NAMES, -1 if unknown
	static boolean checkedJvm = false;
	static String jvmName = null;

	/**
	 * Get Number of currently loaded classes
	 * @return number of currently loaded classes
	 */
	public static int getLoadedClasses() {
		initClassLoadingMXBean();
		return classLoadingMXBean.getLoadedClassCount();
	}

	/**
	 * Get Number of currently unloaded classes
	 * @return number of currently unloaded classes
	 */
	public static long getUnloadedClasses() {
		initClassLoadingMXBean();
		return classLoadingMXBean.getUnloadedClassCount();
	}

	/**
	 * Get Number of total loaded classes
	 * @return number of total loaded classes
	 */
	public static long getTotalLoadedClasses() {
		initClassLoadingMXBean();
		return classLoadingMXBean.getTotalLoadedClassCount();
	}

	/**
	 * Get accumulated GC collection time of all garbage collectors
	 * @return sum of GC activation time
	 */
	public static long getGcCollectionTime() {
		// Re-fetched on every call, so the static field only holds the most recently fetched list.
		garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();

		long result = 0L;
		for (GarbageCollectorMXBean bean : garbageCollectorMXBeans) {
			result += bean.getCollectionTime();
		}

		return result;
	}

	/**
	 * Get sum of all GC activations of all garbage collectors
	 * @return sum of GC activations
	 */
	public static long getGcActivations() {
		garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();

		long result = 0L;
		for (GarbageCollectorMXBean bean : garbageCollectorMXBeans) {
			result += bean.getCollectionCount();
		}

		return result;
	}

	private static boolean processCpuTimeAvailable = true;
	private static Method sunProcessCpuTime = null;

	/**
	 * Returns the CPU time used by the process on which the Java virtual machine is running.
	 * @return total process cpu time,
	 *         -1 if processCPUTime will be not calculated
	 */
	public static long getJavaProcessCpuTime(){
		// Once the reflective call has failed, it is never retried. -1 is returned for the rest of
		// the process.
		if (!processCpuTimeAvailable) return -1;

		initOperatingSystemMXBean();

		long retVal = -1;

		// java OperatingSystemMXBean is available
		if (Function.objectOperatingSystemMXBean != null && Function.classOperatingSystemMXBean != null) {
			try {
				// check is the extended OperatingSystemMXBean available (no need to call every time)
				if (Function.sunProcessCpuTime == null) {
					// The method is resolved on the runtime class, which may not be public. That
					// is why setAccessible is called before invoke. Where the runtime does not open
					// the class's package, the method of the public interface is used instead.
					Function.sunProcessCpuTime = Function.classOperatingSystemMXBean.getMethod(SUN_PROCESS_CPU_TIME, (Class[])null);
					try {
						Function.sunProcessCpuTime.setAccessible(true);
					} catch (RuntimeException e) {
						Function.sunProcessCpuTime = Class.forName("com.sun.management.OperatingSystemMXBean").getMethod(SUN_PROCESS_CPU_TIME, (Class[])null);
					}
				}

				// Any failure disables further attempts, including a null or non-Long result and
				// an access error.
				retVal = ((Long)Function.sunProcessCpuTime.invoke(Function.objectOperatingSystemMXBean, (Object[])null)).longValue();
			} catch (Throwable t) {
				// extended OperatingSystemMXBean not available.
				processCpuTimeAvailable = false;
			}

			return retVal;
		}

		return retVal;
	}

	private static void initOperatingSystemMXBean() {
		if (Function.objectOperatingSystemMXBean != null) return;

		objectOperatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
		classOperatingSystemMXBean = objectOperatingSystemMXBean.getClass();
	}

	private static void initClassLoadingMXBean() {
		if (classLoadingMXBean != null) return;

		classLoadingMXBean = ManagementFactory.getClassLoadingMXBean();
	}

	private static void initRuntimeMXBean() {
		if (runtimeMXBean != null) return;

		runtimeMXBean = ManagementFactory.getRuntimeMXBean();
	}

	/**
	 * Detection runs once. checkedJvm is set before matching, so a JVM with no match keeps
	 * returning -1.
	 */
	private static byte getJvmId(){
		// jvm detection already done
		if(checkedJvm){
			return jvmId;
		}
		// still not tried to determine jvm
		if ((jvmId == -1) && (checkedJvm == false)) {
			checkedJvm = true;
			RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();

			// The first JVM_NAMES index found wins, so array order sets priority. Runtime strings
			// are upper-cased but entries are not, so entries must be upper case to match.
			for (byte index = 0; index < Constants.JVM_NAMES.length; index ++) {
				if (jvmId != -1) break;

				// Compare jvm names
				if (runtime.getName().toUpperCase().indexOf(Constants.JVM_NAMES[index]) != -1) {
					jvmId = index;
					// jvmName always stores RuntimeMXBean.getName(), whichever of the three fields
					// matched.
					jvmName = runtime.getName();
				} else if (runtime.getVmVendor().toUpperCase().indexOf(Constants.JVM_NAMES[index]) != -1) {
					// check vendor
					jvmId = index;
					jvmName = runtime.getName();
				} else if (runtime.getVmName().toUpperCase().indexOf(Constants.JVM_NAMES[index]) != -1) {
					// check jvm name
					jvmId = index;
					jvmName = runtime.getName();
				}
			}
		} else {
			if(Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5,"detection of JVM failed, moitoring of memory pools and fine grained garbage collection is switched off.");
			}
		}

		return jvmId;
	}

	/**
	 *
	 * @return long[]{number of valid pools, JVM id, {pool name index, committed, max, used}...}
	 */
	public static long[] getMemoryPoolUsage() {
		final byte jvmId = getJvmId();
		if(jvmId == -1){
			// Returns an empty array, not a header, when the JVM is unknown.
			return new long[0];
		}
		memoryPoolMXBeans = ManagementFactory.getMemoryPoolMXBeans();
		int numberOfPools = memoryPoolMXBeans.size();
		// Sized for every bean, and skipped pools leave zeros at the end. Use result[0]: with 5
		// beans and 1 unknown, the length is 22, result[0] is 4, and entries fill indices 2 to 17.
		long[] result = new long[2 + numberOfPools * 4];
		result[0] = 0L; // number of valid memory pools
		result[1] = -1L; // JVM_Type
		int currentBeanIndex = 0;
		String[] memoryPools = Constants.JVM_MEMORY_POOLS[jvmId];

		for (MemoryPoolMXBean element : memoryPoolMXBeans) {
			if (element == null) {
				numberOfPools--;
				continue;
			}
			try {
				MemoryUsage usage = element.getUsage();
				if (usage != null) {
					int nameIndex = 0;
					String poolName = element.getName();
					// Substring match, where the first listed pool name contained in poolName
					// wins. nameIndex indexes Constants.JVM_MEMORY_POOLS[jvmId].
					while ((nameIndex < memoryPools.length) && (poolName.indexOf(memoryPools[nameIndex]) == -1)) {
						nameIndex++;
					}

					if (nameIndex == memoryPools.length) {
						// not found, continue
						if(Logger.getInstance().isLoggable(2)) {
							Logger.getInstance().log(2, "getMemoryPoolUsage unknown pool name:"+poolName);
						}
						numberOfPools--;
						continue;
					}
					// Indexed by valid pools only, so entries are packed without gaps: 2 + 4 *
					// currentBeanIndex.
					int tmp = currentBeanIndex << 2;
					// add first 2 positions to number of valid pools and jvm id.
					tmp += 2;
					result[tmp++] = nameIndex;
					result[tmp++] = usage.getCommitted();
					// MemoryUsage reports -1 for max when it is undefined.
					result[tmp++] = usage.getMax();
					result[tmp++] = usage.getUsed();
					currentBeanIndex++;
				} else {
					// not counted as valid pool
					numberOfPools--;
				}
			} catch (Throwable e) {
				String messagePrefix = "Reading usage of memory Pool \"" +
												element.getName() +
												"\" on JVM \"" + jvmName + "\" caused an Exception. Message: ";

				if (Logger.getInstance().isLoggable(2)) {
					String message = messagePrefix + ExceptionHelper.getMessage(e);
					Logger.getInstance().log(2, message);
				}
				if (Logger.getInstance().isLoggable(2)) {
					String message = ExceptionHelper.stackTraceToString(e);
					Logger.getInstance().log(2, message);
				}
				numberOfPools--;
			}
		}

		// Every skip decrements numberOfPools, so it equals the number of entries written.
		result[0] = numberOfPools; // number of valid memory pools
		result[1] = jvmId; // JVM_Type
		return result;
	}

	/**
	 * Get a combined CollectionTime and Activation count array
	 * @return long[]{number of valid collectors, JVM id, {collector name index, collection count, collection time}...}
	 */
	public static long[] getGcCollectionDataPerCollector() {
		final byte jvmId = getJvmId();
		if(jvmId == -1){
			return new long[0];
		}
		final String[] garbageCollectorNames = Constants.JVM_GARBAGE_COLLECTORS[jvmId];
		garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
		// Same layout with 3 slots per collector. With 3 known collectors, the length is 11.
		final long[] result = new long[3 * garbageCollectorMXBeans.size() + 2];
		int numberOfCollectors = garbageCollectorMXBeans.size();
		int currentBeanIndex = 0;

		for (GarbageCollectorMXBean bean : garbageCollectorMXBeans) {
			if (bean == null) {
				numberOfCollectors--;
				continue;
			}
			int nameIndex = 0;
			String gcName = bean.getName();

			// Substring match, where the first listed collector name contained in gcName wins.
			while ((nameIndex < garbageCollectorNames.length) && (gcName.indexOf(garbageCollectorNames[nameIndex]) == -1)) {
				nameIndex++;
			}

			if (nameIndex == garbageCollectorNames.length) {
				// not found, continue
				if(Logger.getInstance().isLoggable(2)) {
					Logger.getInstance().log(2, "getGcCollectionDataPerCollector: unknown collector name:"+gcName);
				}
				numberOfCollectors--;
				continue;
			}

			int resultIndex = currentBeanIndex * 3;
			// add first 2 positions to number of valid collectors and jvm id.
			resultIndex += 2;
			result[resultIndex++] = nameIndex;
			result[resultIndex++] = bean.getCollectionCount();
			result[resultIndex++] = bean.getCollectionTime();
			currentBeanIndex++;
		}

		result[0] = numberOfCollectors; // number of valid collectors
		result[1] = jvmId; // JVM_Type
		return result;
	}

	/**
	 * used to get the vm arguments of the current vm.
	 * @return {@link String}[]
	 */
	public static String[] getInputArguments(){
		initRuntimeMXBean();
		// Also returns empty if reading the arguments throws.
		String[] buf = new String[0];
		try{
			buf = runtimeMXBean.getInputArguments().toArray(buf);
		}catch(Throwable t){
			// arguments not available, return empty array
		}
		return buf;
	}

	/**
	 * Returns the stack trace at the point of the call.
	 */
	public static StackTraceElement[] getStackTrace() {
		// Element 0 is this method's own frame.
		Throwable throwable = new Throwable();
		return throwable.getStackTrace();
	}

	/**
	 * The volatile write keeps the measured calls from being optimized away.
	 */
	static volatile long volatileTime = 0L;

	/**
	 * Only for micro measurement of agent functionality.
	 */
	public static void micromeasure() {
		// micro measure some native methods
		measureNanoTime(true, 1000, 10000);
		measureNanoTime(false, 1000, 1000);

		measureTickCount(true, 1000, 10000);
		measureTickCount(false, 1000, 1000);

		measureAgentThreadCpuTime(true, 1000, 10000);
		measureAgentThreadCpuTime(false, 100, 1000);
	}

	private static void measureNanoTime(boolean warmup, int outerRuns, int innerRuns) {
		if (!warmup) MicroMeasureTool.reset();
		MicroMeasureTool.setUnitNanos(true);
		for(int i=0; i<outerRuns; i++) {
			long execBefore = System.nanoTime();
			for(int t=0; t<innerRuns; t++) {
				volatileTime = System.nanoTime();
			}
			long execAfter = System.nanoTime();
			if (!warmup) MicroMeasureTool.handle(0, execAfter - execBefore, innerRuns);
		}
		if (!warmup) MicroMeasureTool.log("nanoTime");
	}

	private static void measureTickCount(boolean warmup, int outerRuns, int innerRuns) {
		if (!warmup) MicroMeasureTool.reset();
		MicroMeasureTool.setUnitNanos(true);
		for(int i=0; i<outerRuns; i++) {
			long execBefore = System.nanoTime();
			for(int t=0; t<innerRuns; t++) {
				volatileTime = AgentNative.getInstance().tickCount();
			}
			long execAfter = System.nanoTime();
			if (!warmup) MicroMeasureTool.handle(0, execAfter - execBefore, innerRuns);
		}
		if (!warmup) MicroMeasureTool.log("AgentNative.tickCount");
	}

	private static void measureAgentThreadCpuTime(boolean warmup, int outerRuns, int innerRuns) {
		if (!warmup) MicroMeasureTool.reset();
		MicroMeasureTool.setUnitNanos(true);
		for(int i=0; i<outerRuns; i++) {
			long execBefore = System.nanoTime();
			for(int t=0; t<innerRuns; t++) {
				volatileTime = AgentNative.getInstance().getCurrentThreadCpuTime();
			}
			long execAfter = System.nanoTime();
			if (!warmup) {
				MicroMeasureTool.handle(0, execAfter - execBefore, innerRuns);
			}
		}
		if (!warmup) MicroMeasureTool.log("AgentNative.getCurrentThreadCpuTime");
	}

	private static final AtomicInteger eventSerialNo = new AtomicInteger(0);

	/**
	 * Returns a process-wide unique, non-negative event serial no.
	 * The value 0 is never returned.
	 */
	public static int nextSerialNo() {
		// Masking clears the sign bit after overflow. Example: incrementing from Integer.MAX_VALUE
		// yields MIN_VALUE, which masks to 0, so the next value, 1, is taken.
		int serialNo = (eventSerialNo.incrementAndGet() & Integer.MAX_VALUE);
		if (serialNo == 0) serialNo = (eventSerialNo.incrementAndGet() & Integer.MAX_VALUE);
		return serialNo;
	}

	/**
	 * Starts at -1 so the first id handed out is 0.
	 */
	private static final AtomicInteger lastTagId = new AtomicInteger(-1);

	/**
	 * Returns an atomically incremented process-wide unique tag id.
	 * @return a tag id
	 */
	public static int incrementAndGetLastTagId() {
		return lastTagId.incrementAndGet();
	}

	/**
	 * Resets the tag id counter.
	 */
	public static void resetLastTagId() {
		// Ids issued after a reset repeat those issued before it.
		lastTagId.set(-1);
	}

	/**
	 * Does nothing.
	 */
	public static void registerShutdownHook() {
	}

}

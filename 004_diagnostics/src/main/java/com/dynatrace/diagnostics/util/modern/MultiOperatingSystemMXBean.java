/*
 * Reads operating-system figures from the platform OperatingSystemMXBean by calling its
 * vendor-specific getters reflectively by name. Name, architecture, version and processor count
 * come from system properties and Runtime instead. Each reflective metric has its own support
 * flag: the first call that yields -1 clears it, and later calls return -1 without reflecting
 * again. Total physical memory tries the Sun-style getter first and falls back to the IBM-style
 * one.
 */
package com.dynatrace.diagnostics.util.modern;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class MultiOperatingSystemMXBean {

	private static final String SUN_COMMITTED_VIRTUAL_MEMORY_SIZE = "getCommittedVirtualMemorySize";
	private static final String SUN_FREE_PHYSICAL_MEMORY_SIZE = "getFreePhysicalMemorySize";
	private static final String SUN_FREE_SWAP_SPACE_SIZE = "getFreeSwapSpaceSize";
	private static final String SUN_PROCESS_CPU_TIME = "getProcessCpuTime";
	private static final String SUN_TOTAL_PHYSICAL_MEMORY_SIZE = "getTotalPhysicalMemorySize";
	private static final String IBM_TOTAL_PHYSICAL_MEMORY = "getTotalPhysicalMemory";

	/**
	 * These flags start true and are only ever cleared, so one failed lookup disables that metric
	 * for the rest of the singleton's life.
	 */
	private boolean supportedSunCommittedVirtualMemorySize = true;
	private boolean supportedSunFreePhysicalMemorySize = true;
	private boolean supportedSunFreeSwapSpace = true;
	private boolean supportedSunProcessCpuTime = true;
	private boolean supportedSunTotalPhysicalMemorySize = true;
	private boolean supportedIbmTotalPhysicalMemory = true;

	/**
	 * Returned whenever a metric is unavailable; a getter that really returns -1 is treated the
	 * same way.
	 */
	private static final long VALUE_UNDEF = -1L;

	private Object objectOperatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
	private Class<?> classOperatingSystemMXBean = objectOperatingSystemMXBean.getClass();

	private static MultiOperatingSystemMXBean instance;

	public static MultiOperatingSystemMXBean getInstance() {
		if (instance == null) {
			instance = new MultiOperatingSystemMXBean();
		}
		return instance;
	}

	private MultiOperatingSystemMXBean() {
	}

	public String getName() {
		return System.getProperty("os.name");
	}

	public String getArch() {
		return System.getProperty("os.arch");
	}

	public String getVersion() {
		return System.getProperty("os.version");
	}

	public int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	public double getSystemLoadAverage() {
		// not supported, always 0
		return 0;
	}

	public long getCommittedVirtualMemorySize() {
		if (!supportedSunCommittedVirtualMemorySize) {
			return VALUE_UNDEF;
		}
		long retVal = executeMethod(SUN_COMMITTED_VIRTUAL_MEMORY_SIZE);
		if (retVal == VALUE_UNDEF) {
			supportedSunCommittedVirtualMemorySize = false;
		}
		return retVal;
	}

	public long getFreePhysicalMemorySize() {
		if (!supportedSunFreePhysicalMemorySize) {
			return VALUE_UNDEF;
		}
		long retVal = executeMethod(SUN_FREE_PHYSICAL_MEMORY_SIZE);
		if (retVal == VALUE_UNDEF) {
			supportedSunFreePhysicalMemorySize = false;
		}
		return retVal;
	}

	public long getFreeSwapSpaceSize() {
		if (!supportedSunFreeSwapSpace) {
			return VALUE_UNDEF;
		}
		long retVal = executeMethod(SUN_FREE_SWAP_SPACE_SIZE);
		if (retVal == VALUE_UNDEF) {
			supportedSunFreeSwapSpace = false;
		}
		return retVal;
	}

	public long getProcessCpuTime() {
		if (!supportedSunProcessCpuTime) {
			return VALUE_UNDEF;
		}
		long retVal = executeMethod(SUN_PROCESS_CPU_TIME);
		if (retVal == VALUE_UNDEF) {
			supportedSunProcessCpuTime = false;
		}
		return retVal;
	}

	/**
	 * Example: if the bean lacks getTotalPhysicalMemorySize, the first call gets -1, clears the
	 * Sun flag and tries getTotalPhysicalMemory. Later calls go straight to the IBM getter, and
	 * once both flags are cleared the method returns -1 at once.
	 */
	public long getTotalPhysicalMemorySize() {
		if (!supportedSunTotalPhysicalMemorySize && !supportedIbmTotalPhysicalMemory) {
			return VALUE_UNDEF;
		}
		long retVal = VALUE_UNDEF;
		if (supportedSunTotalPhysicalMemorySize) {
			retVal = executeMethod(SUN_TOTAL_PHYSICAL_MEMORY_SIZE);
			if (retVal != VALUE_UNDEF) {
				return retVal;
			}
			supportedSunTotalPhysicalMemorySize = false;
		}

		if (supportedIbmTotalPhysicalMemory) {
			retVal = executeMethod(IBM_TOTAL_PHYSICAL_MEMORY);
			if (retVal == VALUE_UNDEF) {
				supportedIbmTotalPhysicalMemory = false;
			}
		}
		return retVal;
	}

	/**
	 * Any failure is swallowed and leaves the result at -1, whether it is a missing method, an
	 * invocation error or a non-Long result failing the cast.
	 */
	private long executeMethod(String methodName) {
		long retVal = VALUE_UNDEF;
		if (objectOperatingSystemMXBean != null && classOperatingSystemMXBean != null) {
			try {
				Method method = classOperatingSystemMXBean.getMethod(methodName);
				// The bean's runtime class need not be public, so invoking its public method can
				// need setAccessible. If that call is refused, the same method is looked up on a
				// public interface, which can be invoked without it.
				if (!method.isAccessible()) {
					try {
						method.setAccessible(true);
					} catch (RuntimeException e) {
						method = findInterfaceMethod(classOperatingSystemMXBean, methodName);
					}
				}
				retVal = (Long) method.invoke(objectOperatingSystemMXBean);
			} catch (Exception e) {
			}
			return retVal;
		}
		return retVal;
	}

	/**
	 * Searches depth-first: the class itself if it is a public interface, then each of its
	 * interfaces recursively, then the superclass chain. Returns null when nothing matches, which
	 * makes the later invoke throw, so the caller returns -1.
	 */
	private static Method findInterfaceMethod(Class<?> clazz, String methodName) {
		if (clazz == null) {
			return null;
		}
		if (clazz.isInterface() && Modifier.isPublic(clazz.getModifiers())) {
			try {
				return clazz.getMethod(methodName);
			} catch (NoSuchMethodException e) {
			}
		}
		for (Class<?> itf : clazz.getInterfaces()) {
			Method m = findInterfaceMethod(itf, methodName);
			if (m != null) {
				return m;
			}
		}
		return findInterfaceMethod(clazz.getSuperclass(), methodName);
	}

}

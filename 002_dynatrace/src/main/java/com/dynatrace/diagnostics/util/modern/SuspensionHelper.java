package com.dynatrace.diagnostics.util.modern;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SuspensionHelper {

	private final static Logger log = Logger.getLogger(SuspensionHelper.class.getName());

	private static Method getGCTimesMethod = null;
	
	/**
	 * Holds 30 entries of 3 ints each: timestamp (times 1000 gives ms), count, and time (divided
	 * by 1000 gives ms).
	 */
	private static int[] data = new int[30 * 3];

	private static int entryCount = 0;
	
	private static boolean supressWarning = false;

	/**
	 * initialize
	 */
	static {
		try {
			// Looked up reflectively. If the class or method is missing, the method stays null and
			// update does nothing.
			Class<?> clazz = Class.forName("com.dynatrace.diagnostics.agent.ServerHelperAgent");
			getGCTimesMethod = clazz.getMethod("getGCTimes", new Class[] { int[].class });
		} catch (Exception e) {
			log.log(Level.WARNING, "Failed to get \"ServerHelperAgent\" (" + e.getClass().getName() + ": " + e.getMessage() + ")");
		}
	}

	/**
	 * @return number of suspension entries
	 */
	public static int getEntryCount() {
		return entryCount;
	}

	/**
	 * @param idx
	 * @return timestamp of suspension
	 */
	public static long getSuspensionTimeStamp(int idx) {
		// Example: a stored value of 5 returns 5000.
		return data[idx * 3] * 1000L;
	}

	/**
	 * @param idx
	 * @return number of suspensions
	 */
	public static double getSuspensionCount(int idx) {
		return (double) data[idx * 3 + 1];
	}

	/**
	 * @return cumulated number of suspensions
	 */
	public static double getSuspensionCountSum() {
		double sum = 0;
		for(int i = 0 ; i < entryCount ; i++){
			sum += SuspensionHelper.getSuspensionCount(i);
		}
		return sum;
	}

	/**
	 * @param idx
	 * @return suspension time in milliseconds
	 */
	public static double getSuspensionTime(int idx) {
		// Division is done in floating point, so 1999 returns 1.999 and sub-millisecond parts
		// are kept.
		return data[idx * 3 + 2] / 1000.0;
	}

	/**
	 * @return cumulated suspension time
	 */
	public static double getSuspensionTimeSum() {
		double sum = 0;
		for(int i = 0 ; i < entryCount ; i++){
			sum += SuspensionHelper.getSuspensionTime(i);
			
		}
		return sum;
	}

	/**
	 * Get suspension count and suspension time from ServerHelperAgent.
	 * Store the collected results in the data array.
	 */
	public static void update() {
		try {
			if (getGCTimesMethod != null) {
				// The helper fills data in place and returns the number of valid entries; indexes
				// must stay below entryCount.
				Object entiesObj = getGCTimesMethod.invoke(null, data);
				entryCount = (Integer) entiesObj;
			}
		} catch (Exception e) {
		    // Only the first failure is logged; later failures are silent.
		    if (!supressWarning) {
		        log.log(Level.WARNING, "Failed to get GC suspension data from helper agent", e);
		        supressWarning=true;
		    }
		} 
	}

}

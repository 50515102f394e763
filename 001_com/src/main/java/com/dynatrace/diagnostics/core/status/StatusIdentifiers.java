package com.dynatrace.diagnostics.core.status;

/**
 * Status class and status ids, and helpers to resolve and classify them.
 */

public class StatusIdentifiers {

	/**
	 * Class ids 1 to 10 lie below every status id (20 and up). That lets resolveStatusClass map
	 * any status id to exactly one class.
	 */
	public static final int STATUS_CLASS_HOST_CPU_HEALTH = 1;
	public static final int STATUS_CLASS_HOST_MEMORY_HEALTH = 2;
	public static final int STATUS_CLASS_HOST_DISK_HEALTH = 3;
	public static final int STATUS_CLASS_HOST_NETWORK_HEALTH = 4;
	public static final int STATUS_CLASS_PROCESS_HEALTH = 5;
	public static final int STATUS_CLASS_HOST_AVAILABILITY = 6;
	public static final int STATUS_CLASS_PROCESS_AVAILABILITY = 7;
	public static final int STATUS_CLASS_PROCESS_PERFMONITOR_ERROR = 8;
	public static final int STATUS_CLASS_PROCESS_THRESHOLD = 9;
	public static final int STATUS_CLASS_HOST_AVAILABILITY_THRESHOLD = 10;

	/**
	 * Each class owns a contiguous block of ids that resolveStatusClass tests as first..last. A
	 * new state must fall inside its block's bounds, or the bound constants must move with it.
	 */
	public static final int HOST_CPU_HEALTH_OK = 20;
	public static final int HOST_CPU_HEALTH_NOT_OK = 21;
	public static final int HOST_CPU_HEALTH_UNKNOWN = 22;

	public static final int HOST_MEMORY_HEALTH_OK = 30;
	public static final int HOST_MEMORY_HEALTH_NOT_OK = 31;
	public static final int HOST_MEMORY_HEALTH_UNKNOWN = 32;

	public static final int HOST_DISK_HEALTH_OK = 40;
	public static final int HOST_DISK_HEALTH_NOT_OK = 41;
	public static final int HOST_DISK_HEALTH_UNKNOWN = 42;

	public static final int HOST_NETWORK_HEALTH_OK = 50;
	public static final int HOST_NETWORK_HEALTH_NOT_OK = 51;
	public static final int HOST_NETWORK_HEALTH_UNKNOWN = 52;

	public static final int PROCESS_GC_HEALTH_OK = 101;
	public static final int PROCESS_GC_HEALTH_NOT_OK = 102;
	public static final int PROCESS_GC_HEALTH_UNKNOWN = 103;

	/**
	 * This block spans 201 to 204. HOST_AVAILABILITY_UNKOWN is its upper bound in
	 * resolveStatusClass, spelling included.
	 */
	public static final int HOST_AVAILABLE = 201;
	public static final int HOST_NOT_AVAILABLE = 202;
	public static final int HOST_NO_PROCESS_AGENTS_AVAILABLE = 203;
	public static final int HOST_AVAILABILITY_UNKOWN = 204;
	
	/**
	 * The block ends at PROCESS_DISCONNECTED_UNEXPECTEDLY (214), not at the UNKOWN constant.
	 */
	public static final int PROCESS_AVAILABLE = 211;
	public static final int PROCESS_NOT_AVAILABLE = 212;
	public static final int PROCESS_AVAILABILITY_UNKOWN = 213;
	public static final int PROCESS_DISCONNECTED_UNEXPECTEDLY = 214;
	
	/**
	 * The block ends at PROCESS_PERFMON_UNKNOWN_ERROR (224).
	 */
	public static final int PROCESS_PERFMON_OK = 221;
	public static final int PROCESS_PERFMON_ACCESS_DENIED = 222;
	public static final int PROCESS_PERFMON_UNKNOWN = 223;
	public static final int PROCESS_PERFMON_UNKNOWN_ERROR = 224;
	
	public static final int PROCESS_THRESHOLD_OK = 230;
	public static final int PROCESS_THRESHOLD_NOT_OK = 231;
	public static final int PROCESS_THRESHOLD_UNKNOWN = 232;

	public static final int HOST_AVAILABLE_THRESHOLD_OK = 240;
	public static final int HOST_AVAILABLE_THRESHOLD_NOT_OK = 241;
	public static final int HOST_AVAILABLE_THRESHOLD_UNKNOWN = 242;
	
	/**
	 * Reason text used when the collector is unavailable.
	 */
	public static final String REASON_COLLECTOR_UNAVAILABLE = "Collector unavailable";
	
	/**
	 * Reason text used when the host is unavailable.
	 */
	public static final String REASON_HOST_UNAVAILABLE = "Host unavailable";
	
	/**
	 * Reason text used when one or more thresholds are violated on the process.
	 */
	public static final String REASON_PROCESS_THRESHOLD = "Process thresholds violated";

	/**
	 * @return the status class for the passed id
	 * @throws IllegalArgumentException
	 *             if the id is unknown
	 */
	public static int resolveStatusClass(int id) throws IllegalArgumentException {
		// The ranges do not overlap, so the order of these checks does not change the result. For
		// example, 51 matches only 50 to 52 and resolves to STATUS_CLASS_HOST_NETWORK_HEALTH.
		if (id >= HOST_CPU_HEALTH_OK && id <= HOST_CPU_HEALTH_UNKNOWN) {
			return STATUS_CLASS_HOST_CPU_HEALTH;
		}
		if (id >= HOST_MEMORY_HEALTH_OK && id <= HOST_MEMORY_HEALTH_UNKNOWN) {
			return STATUS_CLASS_HOST_MEMORY_HEALTH;
		}
		if (id >= HOST_NETWORK_HEALTH_OK && id <= HOST_NETWORK_HEALTH_UNKNOWN) {
			return STATUS_CLASS_HOST_NETWORK_HEALTH;
		}
		if (id >= HOST_DISK_HEALTH_OK && id <= HOST_DISK_HEALTH_UNKNOWN) {
			return STATUS_CLASS_HOST_DISK_HEALTH;
		}
		if (id >= PROCESS_GC_HEALTH_OK && id <= PROCESS_GC_HEALTH_UNKNOWN) {
			return STATUS_CLASS_PROCESS_HEALTH;
		}
		if (id >= HOST_AVAILABLE && id <=  HOST_AVAILABILITY_UNKOWN) {
			return STATUS_CLASS_HOST_AVAILABILITY;
		}
		if (id >= PROCESS_AVAILABLE && id <=  PROCESS_DISCONNECTED_UNEXPECTEDLY) {
			return STATUS_CLASS_PROCESS_AVAILABILITY;
		}
		if (id >= PROCESS_PERFMON_OK && id <=  PROCESS_PERFMON_UNKNOWN_ERROR) {
			return STATUS_CLASS_PROCESS_PERFMONITOR_ERROR;
		}
		if (id >= PROCESS_THRESHOLD_OK && id <= PROCESS_THRESHOLD_UNKNOWN) {
			return STATUS_CLASS_PROCESS_THRESHOLD;
		}
		
		if (id >= HOST_AVAILABLE_THRESHOLD_OK && id <= HOST_AVAILABLE_THRESHOLD_UNKNOWN) {
			return STATUS_CLASS_HOST_AVAILABILITY_THRESHOLD;
		}
		// Reached by ids in the gaps between blocks, such as 23 or 104, and by class ids such as
		// 6.
		throw new IllegalArgumentException("unknown status id");
	}

	/**
	 * @param id the id of the status
	 * @return if the passed status id belongs to a host status
	 */
	public static boolean isHostStatus(int id) {
		// Goes through resolveStatusClass, so an unknown id throws IllegalArgumentException
		// instead of returning false.
		return isHostStatusClass(resolveStatusClass(id));
	}

	/**
	 * @param clazz the class of the status
	 * @return if the passed status class belongs to a host status
	 */
	public static boolean isHostStatusClass(int clazz) {
		// STATUS_CLASS_PROCESS_THRESHOLD is counted here. The other process classes and
		// STATUS_CLASS_HOST_AVAILABILITY_THRESHOLD are not.
		return  (clazz == STATUS_CLASS_HOST_CPU_HEALTH ||
				clazz == STATUS_CLASS_HOST_MEMORY_HEALTH ||
				clazz == STATUS_CLASS_HOST_DISK_HEALTH ||
				clazz == STATUS_CLASS_HOST_NETWORK_HEALTH ||
				clazz == STATUS_CLASS_HOST_AVAILABILITY ||
				clazz == STATUS_CLASS_PROCESS_THRESHOLD);
	}

	/**
	 * @param statusId the status id that is resolved.
	 * @return <code>true</code> if statusId belongs to a host group, else <code>false</code>.
	 */
	public static boolean isHostgroupStatus(int statusId) {
		// Compares with the class constant directly, without resolveStatusClass. So only the value
		// 10 gives true, and nothing throws.
		return statusId == STATUS_CLASS_HOST_AVAILABILITY_THRESHOLD;
	}

	/**
	 * @return a process status key which is used in the status center.
	 * @param processName the name of the process
	 * @param hostSystemProfileName the name of the hostSystemProfile where the process is running
	 */
	public static String createProcessStatusKey(String processName, String hostSystemProfileName) {
		// A null profile becomes "" so that toLowerCase cannot throw. The key then ends in "@".
		if (hostSystemProfileName == null) {
			hostSystemProfileName = "";
		}
		// Only the profile part is lowercased, so ("Proc", "Host1") gives "Proc@host1".
		return processName + "@" + hostSystemProfileName.toLowerCase();
	}
}

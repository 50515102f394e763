/*
 * An unchecked exception naming a system profile and an integrity result code. The detail message
 * pairs the profile name with a readable label for the code, produced by describeIntegrityCode.
 */
package com.dynatrace.diagnostics.server.shared.exceptions;

import com.dynatrace.diagnostics.global.CoreApplicationConfig;

public class SystemProfileIntegrityException extends IllegalStateException {

	private static final long serialVersionUID = 1L;
	private int integrityFailedCode = 0;	
	
	/**
	 * describeIntegrityCode is static because it runs inside the super call, before the instance
	 * exists.
	 */
	public SystemProfileIntegrityException(String profileName, int integrityFailedCode) {
		super("Integrity check failed for system profile '" + profileName + "': integrity code = " + describeIntegrityCode(integrityFailedCode));
		this.integrityFailedCode = integrityFailedCode;
	}
	
	public int getIntegrityFailedCode() {
		return integrityFailedCode;
	}
	
	/**
	 * Maps each known CoreApplicationConfig integrity constant to its label followed by " - " and
	 * the number. For example, a code matching INTEGRITY_CHECK_FAIL_SOURCEGROUP_EMPTY becomes
	 * "SOURCEGROUP_EMPTY - " plus its value. Any other value becomes just its decimal text. As
	 * switch labels, these constants must be compile-time constants with distinct values.
	 * INTEGRITY_CHECK_OK is also given a label, so an exception built with that code still reads
	 * clearly.
	 */
	private static String describeIntegrityCode(int integrityCode) {
		switch (integrityCode) {
		case CoreApplicationConfig.INTEGRITY_CHECK_OK: // not worried
			return "INTEGRITY_CHECK_OK - " + Integer.toString(integrityCode);

		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_AGENTGROUP_OF_MEASURE_NOT_AVAILABLE:
			return "AGENTGROUP_OF_MEASURE_NOT_AVAILABLE - " + Integer.toString(integrityCode);
		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_AGENTGROUP_OF_MEASURE_NOT_EQUAL:
			return "AGENTGROUP_OF_MEASURE_NOT_EQUAL - " + Integer.toString(integrityCode);
		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_SOURCEGROUP_EMPTY:
			return "SOURCEGROUP_EMPTY - " + Integer.toString(integrityCode);

		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_MEASURE_OF_TRANSACTION_NOT_AVAILABLE:
			return "MEASURE_OF_TRANSACTION_NOT_AVAILABLE - " + Integer.toString(integrityCode);
		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_MEASURE_OF_TRANSACTION_NOT_EQUAL:
			return "MEASURE_OF_TRANSACTION_NOT_EQUAL - " + Integer.toString(integrityCode);

		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_MEASURE_OF_TRANSACTIONDATA_NOT_AVAILABLE:
			return "MEASURE_OF_TRANSACTIONDATA_NOT_AVAILABLE - " + Integer.toString(integrityCode);
		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_MEASURE_OF_TRANSACTIONDATA_NOT_EQUAL:
			return "MEASURE_OF_TRANSACTIONDATA_NOT_EQUAL - " + Integer.toString(integrityCode);

		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_MEASURE_OF_INCIDENTRULE_NOT_AVAILABLE:
			return "MEASURE_OF_INCIDENTRULE_NOT_AVAILABLE - " + Integer.toString(integrityCode);
		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_MEASURE_OF_INCIDENTRULE_NOT_EQUAL:
			return "MEASURE_OF_INCIDENTRULE_NOT_EQUAL - " + Integer.toString(integrityCode);

		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_SCHEDULE_OF_TASK_NOT_AVAILABLE:
			return "SCHEDULE_OF_TASK_NOT_AVAILABLE - " + Integer.toString(integrityCode);
		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_SCHEDULE_OF_TASK_NOT_EQUAL:
			return "SCHEDULE_OF_TASK_NOT_EQUAL - " + Integer.toString(integrityCode);   

		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_SCHEDULE_OF_MASTER_MONITOR_NOT_AVAILABLE:
			return "SCHEDULE_OF_MASTER_MONITOR_NOT_AVAILABLE - " + Integer.toString(integrityCode);
		case CoreApplicationConfig.INTEGRITY_CHECK_FAIL_SCHEDULE_OF_MASTER_MONITOR_NOT_EQUAL:
			return "SCHEDULE_OF_MASTER_MONITOR_NOT_EQUAL - " + Integer.toString(integrityCode);

		default:
			return Integer.toString(integrityCode);
		}	
	}
}

package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.core.ci.dto.TestDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestExecutionDTO;
import com.dynatrace.diagnostics.core.ci.dto.UserDTO;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Lookup methods return null for a null test. The naming and assignee methods require a non-null
 * argument.
 */
public final class TestUtil {

	/**
	 * Gets the last test execution.
	 * 
	 * @param tDTO
	 *            The test DTO.
	 * 
	 * @return The last execution.
	 */
	public static TestExecutionDTO findLastExecution(TestDTO tDTO) {
		if (tDTO == null) {
			return null;
		}
		return TestExecutionUtil.findLast(tDTO.getExecutions());
	}

	/**
	 * Gets the penultimate test execution.
	 * 
	 * @param testDTO
	 *            The test DTO.
	 * 
	 * @return The penultimate execution.
	 */
	public static TestExecutionDTO findPenultimateExecution(TestDTO testDTO) {
		if (testDTO == null) {
			return null;
		}
		return TestExecutionUtil.findPenultimate(testDTO.getExecutions());
	}

	/**
	 * Gets the previous test execution.
	 * 
	 * @param testDTO
	 *            The test DTO.
	 * @param referenceExecutionTimestamp
	 *            The reference execution for which we need the previous one.
	 * @return The previous execution.
	 */
	public static TestExecutionDTO findPreviousExecution(TestDTO testDTO, final long referenceExecutionTimestamp) {
		if (testDTO == null) {
			return null;
		}
		return TestExecutionUtil.findPrevious(testDTO.getExecutions(), referenceExecutionTimestamp);
	}

	/**
	 * Use short name (test and class).
	 * 
	 * @param tDTO
	 *            The test DTO.
	 * @return The test class name combined with the test name.
	 */
	public static String getShortTestName(TestDTO tDTO) {
		// Currently identical to getTestNameWithClass.
		return getTestNameWithClass(tDTO);
	}
	
	public static String getTestNameWithClass(TestDTO tDTO) {
		return TestDetailRecordUtil.getTestNameWithClass(tDTO.getClassName(), tDTO.getName());
	}

	public static String getFullTestName(TestDTO tDTO) {
		return TestDetailRecordUtil.getFullTestName(tDTO.getPackageDescription(), tDTO.getClassName(), tDTO.getName());
	}
	
	/**
	 * Creates comma delimited list of assignees' names from the assignees list.
	 *
	 * @param tDTO  the {@link TestDTO} object
	 * @return      The comma-delimited list of assignees names
	 */
	public static String concatenateAssignees(TestDTO tDTO) {
		// TreeSet sorts case-sensitively and drops duplicates, and blank names are skipped. Names
		// "Bob", "Ann", "Bob" and " " give "Ann, Bob", and an empty list gives "".
		Set<String> assignees = new TreeSet<String>();
		for (UserDTO user : tDTO.getAssignees()) {
			if (!StringUtils.isBlank(user.getName())) {
				assignees.add(user.getName());
			}
		}
		return StringUtils.join(assignees, ", ");
	}
	
	/**
	 * Same rules as the test variant: sorted, deduplicated, blank names skipped.
	 */
	public static String concatenateAssignees(List<ResolvedEmailAddress> emailAddresses) {
		Set<String> assignees = new TreeSet<String>();
		for (ResolvedEmailAddress address : emailAddresses) {
			if (!StringUtils.isBlank(address.name)) {
				assignees.add(address.name);
			}
		}
		return StringUtils.join(assignees, ", ");
	}

	private TestUtil() {
		// nothing here
	}
}

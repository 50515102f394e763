package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections.map.ReferenceMap;

/**
 * Represents a TestCase which can have an arbitrary number of mails for
 * automatic notification. The instances for each (testName,
 * systemprofileName)-pair are cached.
 */
public class TestCase {

	private final String systemProfileName;
	private final String testName;
	/**
	 * A copy-on-write list lets getAssignees(), getAssigneesCopy() and getAssigneesString()
	 * iterate while other threads add or remove assignees.
	 */
	private List<ResolvedEmailAddress> assignees = new CopyOnWriteArrayList<ResolvedEmailAddress>();

	/**
	 * Cache keyed first by system profile name, then by test name. It is guarded by the class lock
	 * of the synchronized static factories. Nothing in this class ever removes entries.
	 */
	private static Map<String, Map<String, TestCase>> instancesByProfile = new HashMap<String, Map<String, TestCase>>();

	private TestCase(String testName, String systemProfileName) {
		this.testName = testName;
		this.systemProfileName = systemProfileName;
	}

	/**
	 * If the requested TestCase exists, return its instance, else create a new
	 * one, cache it and return the new instance.
	 * @param testName
	 * @param systemProfileName
	 * @return the instance of the desired TestCase
	 */
	@SuppressWarnings("unchecked")
	public synchronized static TestCase getOrCreateInstance(String testName, String systemProfileName) {
		// A null assignee set leaves the assignees of a cached instance untouched.
		return getOrCreateInstance(testName, systemProfileName, null);
	}

	/**
	 * If the requested TestCase exists, return its instance, else create a new
	 * one, cache it and return the new instance.
	 * @param testName
	 * @param systemProfileName
	 * @param assigneeSet
	 * @return the instance of the desired TestCase
	 */
	@SuppressWarnings("unchecked")
	public synchronized static TestCase getOrCreateInstance(final String testName, final String systemProfileName,
			final Set<ResolvedEmailAddress> assigneeSet) {
		Map<String, TestCase> profileSpecificInstances = instancesByProfile.get(systemProfileName);
		if (profileSpecificInstances == null) {
			// 0 = ReferenceMap.HARD for both keys and values
			profileSpecificInstances = new ReferenceMap(0, 0);
			instancesByProfile.put(systemProfileName, profileSpecificInstances);
		}
		// Repeated calls with the same pair return the same instance, so state set on it is shared
		// by all callers.
		TestCase result = profileSpecificInstances.get(testName);
		if (result == null) {
			result = new TestCase(testName, systemProfileName);
			profileSpecificInstances.put(testName, result);
		}
		// Override assignees if given
		if (assigneeSet != null) {
			// Replaces rather than merges. An empty set clears all assignees.
			result.setAssignees(assigneeSet);
		}
		return result;
	}

	public String getTestName() {
		return testName;
	}

	public String getSystemProfileName() {
		return systemProfileName;
	}

	/**
	 * Duplicates are detected with ResolvedEmailAddress.equals.
	 */
	public void addAssignee(ResolvedEmailAddress assignee) {
		// prevent double entries in assignee list to avoid duplicate
		// notifications
		((CopyOnWriteArrayList<ResolvedEmailAddress>) assignees).addIfAbsent(assignee);

	}

	public void removeAssignee(ResolvedEmailAddress removeAssignee) {
		assignees.remove(removeAssignee);
	}

	/**
	 * Provides a copy of the assignees list. Changes do not affect the testcase
	 * assignees.
	 * @return the assignees
	 */
	public List<ResolvedEmailAddress> getAssigneesCopy() {
		return new ArrayList<ResolvedEmailAddress>(assignees);
	}

	/**
	 * @return the assignees as unmodifiable list.
	 */
	public List<ResolvedEmailAddress> getAssignees() {
		// This is a read-only view, not a snapshot, so later changes to the assignees show through
		// it.
		return Collections.unmodifiableList(assignees);
	}

	/**
	 * Removes all existing assignees and set given assignees
	 * @param assignees the assignees to set
	 */
	public void setAssignees(Set<ResolvedEmailAddress> assignees) {
		// Must not be given null. The set input means no duplicates are added here.
		this.assignees.clear();
		this.assignees.addAll(assignees);
	}

	/**
	 * Identity is profile name plus test name only. Assignees are left out so that changing them
	 * never changes the hash of an instance held in a HashSet.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((systemProfileName == null) ? 0 : systemProfileName.hashCode());
		result = prime * result + ((testName == null) ? 0 : testName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TestCase other = (TestCase) obj;
		if (systemProfileName == null) {
			if (other.systemProfileName != null)
				return false;
		} else if (!systemProfileName.equals(other.systemProfileName))
			return false;
		if (testName == null) {
			if (other.testName != null)
				return false;
		} else if (!testName.equals(other.testName))
			return false;
		return true;
	}

	/**
	 * Sorted, comma-separated list of assignees, for example {b, a} gives "a, b". No assignees
	 * gives "". Sorting needs ResolvedEmailAddress to be Comparable.
	 */
	public String getAssigneesString() {
		StringBuffer assigneesString = new StringBuffer();
		if (!assignees.isEmpty()) {
			final ResolvedEmailAddress[] emailAddressesArray = assignees.toArray(new ResolvedEmailAddress[assignees
					.size()]);
			Arrays.sort(emailAddressesArray);
			assigneesString.append(emailAddressesArray[0]);
			for (int i = 1; i < emailAddressesArray.length; i++) {
				assigneesString.append(", " + emailAddressesArray[i]);
			}
		}
		return assigneesString.toString();
	}

	/**
	 * Extract a list which contains no duplicate TestCases from a collection of
	 * TestRecords.
	 * @param records
	 * @return the list of distinct TestCases
	 */
	public static List<TestCase> fromTestRecords(Collection<TestRecord> records) {
		// A null collection yields an empty list. Duplicates collapse through equals, and the
		// order of the result is not defined because it comes from a HashSet.
		Set<TestCase> testRecordSet = new HashSet<TestCase>();
		if (records == null) {
			return new ArrayList<TestCase>(testRecordSet);
		}
		for (TestRecord testRecord : records) {
			testRecordSet.add(testRecord.getTestCase());
		}
		return new ArrayList<TestCase>(testRecordSet);
	}
}

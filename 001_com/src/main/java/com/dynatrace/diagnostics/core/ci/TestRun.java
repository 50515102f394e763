/*
 * Groups the records of one test execution with the run's test case, agent group, timestamp,
 * metadata and filter string, and pushes the run-level data onto every record. The constructor is
 * the only place state is set, apart from the calculated flag. Equality is defined by agent group,
 * test case and timestamp alone.
 */
package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Represents measured data from one TestRun
 * and may contain one or more TESTRECORDS (metrics results for a single test)
 * 
 */

public class TestRun {

	/**
	 * the test case
	 */
	private final TestCase testCase;
	private final String agentGroupName;
	private final transient boolean failed;
	/**
	 * identification data of the system node handled by the agent executing the test
	 */
	private final transient List<ExtendedPathIdentifier> extendedPathIdentifiers;
	/**
	 * info about the aplication handled by the agent running the test
	 */
	private final TestMetaData metaData;
	private final long timestamp;
	/**
	 * the test results
	 */
	private final transient Collection<TestRecord> records;
	private final transient String filterString;
	
	private transient boolean calculated = false;
	
	/**
	 * The records argument is iterated without a null check, so it must not be null. The
	 * identifier set is copied into a new list, and null becomes an immutable empty list.
	 */
	public TestRun(Collection<TestRecord> records, Set<ExtendedPathIdentifier> extendedPathIdentifiers, boolean failed, String systemProfileName, String testName, String agentGroupName, long timestamp, String filterString, TestType type, TestMetaData metaData) {
		this.records = records;
		if (extendedPathIdentifiers != null) {
			this.extendedPathIdentifiers = new ArrayList<ExtendedPathIdentifier>(extendedPathIdentifiers);
		} else {
			this.extendedPathIdentifiers = Collections.emptyList();
		}
		this.failed = failed;
		this.agentGroupName = agentGroupName;
		this.timestamp = timestamp;
		// The test case is looked up or created from the profile and test name.
		// getSystemProfileName and getTestName delegate to it, so no separate copies of those
		// names are kept.
		this.testCase = TestCase.getOrCreateInstance(systemProfileName, testName);
		this.metaData = metaData;
		this.filterString = filterString;
		
		// Each record is changed in place to carry this run's test case, type, filter string and
		// metadata. Later consumers of a record therefore see run-level data without a reference
		// back to the run.
		for (TestRecord item : records) {
			item.setTestCase(testCase);
			item.setTestType(type);
			item.setFilterString(filterString);
			item.setTestMetaData(metaData);
		}
	}

	/**
	 * @return metaData
	 */
	public TestMetaData getMetaData() {
		return metaData;
	}
	
	public String getSystemProfileName() {
		return testCase.getSystemProfileName();
	}

	public Collection<ExtendedPathIdentifier> getExtendedPathIdentifiers() {
		return extendedPathIdentifiers;
	}
	
	public Collection<TestRecord> getRecords() {
		return records;
	}
	
	public String getTestName() {
		return testCase.getTestName();
	}
	
	public boolean isFailed() {
		return failed;
	}
	
	public String getAgentGroupName() {
		return agentGroupName;
	}
	
	public boolean isCalculated() {
		return calculated;
	}

	/**
	 * This is the only field that can change after construction. Because it is not part of equals
	 * or hashCode, it is safe to toggle on a run held in a hash set.
	 */
	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}
	
	public TestCase getTestCase() {
		return testCase;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public String getFilterString() {
		return filterString;
	}
	
	/**
	 * Only agent group, test case and timestamp are hashed, matching equals. Records, the failed
	 * flag and metadata do not affect identity. The timestamp's high and low 32 bits are
	 * XOR-folded into one int.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((agentGroupName == null) ? 0 : agentGroupName.hashCode());
		result = prime * result
				+ ((testCase == null) ? 0 : testCase.hashCode());
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TestRun other = (TestRun) obj;
		if (agentGroupName == null) {
			if (other.agentGroupName != null) {
				return false;
			}
		} else if (!agentGroupName.equals(other.agentGroupName)) {
			return false;
		}
		if (testCase == null) {
			if (other.testCase != null) {
				return false;
			}
		} else if (!testCase.equals(other.testCase)) {
			return false;
		}
		if (timestamp != other.timestamp) {
			return false;
		}
		return true;
	}	
}

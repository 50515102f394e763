package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.common.QueueId;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface for {@link TestRecord} providers.
 */
public interface TestRecordProvider {

	/**
	 * Returns the test record changes of a test queue
	 * @param queueId
	 * @param onlyFair
	 */
	public Set<TestRecord> getTestQueueChanges(QueueId queueId, boolean onlyFair);
	
	/**
	 * Returns the test records in a time range
	 * @param systemProfile the system profile
	 * @param testName
	 * @param umis
	 * @param from
	 * @param to
	 */
	public List<TestRecord> getTestRecords(String systemProfile, String testName, Set<UniqueMeasureIdentifier> umis, long from, long to);

	/**
	 * Returns a map with UMI keys and latest TestRecords requested
	 * @param systemProfile the system profile
	 * @param testName
	 */
	public Map<UniqueMeasureIdentifier, TestRecord> getLatestTestRecords(String systemProfile, String testName);

	/**
	 * Returns a list with the latest TestRecords requested
	 * @param systemProfile the system profile
	 */
	public List<TestRecord> getLatestTestRecords(String systemProfile);	
	
	/**
	 * Changes test assignment data for the list of test cases
	 * @param results
	 * @param unassigned
	 * @param workingOnIt
	 */
	public void changeTestAssignment(List<TestCase> results, Set<ResolvedEmailAddress> unassigned, Set<ResolvedEmailAddress> workingOnIt);

	/**
	 * Unlike the other mutators here, this reports an outcome through its boolean result.
	 */
	public boolean removeTestCase(TestCase testCase);

	/**
	 * Updates the test records passed
	 * @param records
	 */
	public void updateTestRecords(Collection<TestRecord> records);

	/**
	 * Get test metadata information in a time range
	 * 
	 * @param systemProfile
	 * @param from
	 * @param to
	 */
	public List<TestMetaData> getTestMetaData(String systemProfile, long from, long to);

	/**
	 * Given system profile and version/build id retrieves the collection 
	 * of test records with matching metadata
	 * @param systemProfile the system profile
	 * @param versionBuild
	 */
	public Collection<TestRecord> getTestRecordsForVersionBuild(String systemProfile, String versionBuild);
}

package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.ci.dto.TestRunDTO;
import com.dynatrace.diagnostics.core.ci.record.TestDetailRecord;
import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.common.Flushable;
import com.dynatrace.diagnostics.core.datacenter.access.LicenseException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.dynatrace.diagnostics.server.service.data.ci.ExternalTestRestDTO;
import com.dynatrace.diagnostics.server.service.data.ci.TestRunRestDTO;
import com.dynatrace.diagnostics.server.service.data.ci.TestRunsRestDTO;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.ElementDoesNotExistsException;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.NoConnectionException;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.RepositoryException;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Full frontend contract. On top of the lightweight loading methods it adds querying, assignment,
 * recalculation, invalidation, writing of test runs and external data.
 */
public interface CIFrontendProviderInterface extends CILightweightFrontendProviderInterface, Flushable {
    
    /**
     * Find test records
     * 
     * @param profileName
     *            the profile name
     * @param filterParameters
     *            the filter parameters/test run filter parameters
     * @return list of test detail records
     */
    public List<TestDetailRecord> findTestRecords(String profileName, CITestFilterParameters filterParameters);

    /**
     * Change the assignment of several tests to several users
     * 
     * @param testIds
     *            ids of tests which should be re-assigned
     * @param addedEmails
     *            set of users (by email) which should be assigned additionally 
     * @param removedEmails
     *            set of user (by email) from which the assignment should be removed
     * @return number of tests for which the query was successful 
     */
    public int changeTestsAssignment(Set<Integer> testIds, Set<ResolvedEmailAddress> addedEmails,Set<ResolvedEmailAddress> removedEmails);
    
    /**
     * Removes tests(active dashboards, ...) related to these tests only
     * @param tests to be removed
     * @return the number of removed tests
     */
    public int removeTests(Set<Integer> tests);

    /**
     * recalculate tests from the last test execution
     * 
     * @param tests
     *            ids of the tests to be recalculated
     * 
     * @return number of recalculated test executions
     */
    public int recalculateTestsFromLastExec(Collection<Integer> tests);

    /**
     * recalculate tests from a specific timestamp
     * 
     * @param timestamp
     *            the timestamp to start the recalculation
     * 
     * @param testUUIDs
     *            ids of the tests to be recalculated
     * 
     * @return number of recalculation subtasks
     */
    public int recalculateTestsFromTimestamp(long timestamp, Collection<Integer> testUUIDs);

    /**
     * invalidate test executions
     * 
     * @param executionIds
     *            the ids of test execution to be invalidated
     * 
     * @return number of invalidation subtasks
     */
    public int invalidateTestExecutions(Set<Integer> executionIds);

    /**
     * invalidate last test executions of a tests
     * 
     * @param testIds
     *            of tests who's last executions should be invalid
     * 
     * @return number of invalidation subtasks
     */
    public int invalidateLastTestExecutions(Set<Integer> testIds);

    /**
     * Find the whole {@link TestMeasureRecord}s by their ids
     * 
     * @param ids
     *            measure ids
     * @return the found records
     */
    public List<TestMeasureRecord> findTestMeasureRecords(final Set<Integer> ids);
    
    /**
     * Get test overview records
     * 
     * @param profileName
     *            the profile name
     * @param filterParameters
     *            the filter parameters/test run filter parameters
     * @return list of test overview records
     */
    public List<TestOverviewRecord> getTestOverviewRecords(String profileName, CITestFilterParameters filterParameters);

    /**
     * Find chart dot record
     * 
     * @param uniqueMeasureIdentifiers
     *            the measure filters
     * @param timeframeFilter 
     * @return list of test measure records
     */
    public List<TestMeasureRecord> findChartDotRecords(final Set<CITestMeasureFilterParameter> uniqueMeasureIdentifiers, TimeframeFilterCriterion timeframeFilter);

    /**
     * Publish a test run
     * 
     * @param testRun
     *            the test run to publish
     * @throws NoConnectionException 
     * @throws RepositoryException 
     * @throws LicenseException 
     */
    public void writeTestRun(TestRunDTO testRun) throws LicenseException, NoConnectionException, RepositoryException;

    /**
     * Gets test runs by RESTMetadataFilter
     * 
     * @param profileName
     * @param testRunFilter
     * @return
     * @throws NoConnectionException
     * @throws LicenseException
     */
    public TestRunsRestDTO getTestRuns(String profileName, CITestRunRESTMetadataFilter testRunFilter) throws LicenseException, NoConnectionException;

    /**
     * Gets a test runs test results by UUID
     * 
     * @param profileName
     * @param testRunUuid
     * @return
     * @throws LicenseException
     * @throws NoConnectionException
     * @throws ElementDoesNotExistsException
     */
    public TestRunRestDTO getTestResultsForTestRunUUID(String profileName, String testRunUuid) throws IllegalArgumentException, LicenseException, NoConnectionException, ElementDoesNotExistsException;

    /**
     * 
     * Saves external test data if at least one testResult for an external test (specified by category and testPath) exists.
     * @param profileName name of the profile the test run belongs to
     * @param testRunUuid UUID from the test run given by the external test data input
     * @param externalTestRestDTO wrapper for external test data
     * @throws LicenseException
     * @throws NoConnectionException
     * @throws RepositoryException
     * @throws ElementDoesNotExistsException
     */
    public void saveExternalTestData(String profileName, String testRunUuid, ExternalTestRestDTO externalTestRestDTO) throws LicenseException, NoConnectionException, RepositoryException, ElementDoesNotExistsException;

    /**
     * Get the repository state
     * @return the state
     */
    public RepositoryStateInfo getRepositoryState();

    /**
     * Removes all measures that match the given filters.
     * 
     * @param filters
     * @return
     */
    public int removeObsoleteMeasures(Set<CITestMeasureFilterParameter> filters);

    /**
     * Measure records for a report on the profile, restricted by the filter parameters.
     */
    public Collection<TestMeasureRecord> getReportData(String profileName, CITestFilterParameters filterParameters);

}

package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestExecutionDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestMeasureDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestRunDTO;
import com.dynatrace.diagnostics.core.ci.dto.UserDTO;
import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.dynatrace.diagnostics.server.shared.TestsConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend which handles the persistence operations, e.g. creating tables, storing a test run, etc.
 *
 */
public interface CIBackendProvider {

    
    /**
     * Get a test
     * 
     * @param profileName
     *            the profile name
     * @param testCategory
     *            the test category
     * @param testPackage
     *            the test package
     * @param testClass
     *            the test class
     * @param testMethod
     *            the test method
     * @param environment
     *            the environment
     * @return a test
     */
    public TestDTO getTestByCredentials(String profileName, TestCategory testCategory, String testPackage, String testClass, String testMethod, String environment);

    /**
     * Find tests with latest executions
     * 
     * @param profileName
     *            the profileName
     * @param filterParameters
     *            the filterParameters/testRunFilterParamters
     * @return list of found tests
     */
    public List<TestDTO> findTestsWithLatestExecutions(String profileName, CITestFilterParameters filterParameters);

    /**
     * Get test overview records
     * 
     * @param profileName
     *            the profileName
     * @param filterParameters
     *            the filterParameters/testRunFilterParamters
     * @return list of records
     */
    public List<TestOverviewRecord> getTestOverviewRecords(String profileName, CITestFilterParameters filterParameters);

    /**
     * Get test overview records
     * 
     * @param sessionId
     *            the sessionId
     * @param filterParameters
     *            the filterParameters/testRunFilterParamters
     * @return list of records
     */
    public List<TestOverviewRecord> getTestOverviewRecordsBySessionId(String sessionId, CITestFilterParameters filterParameters);

    /**
     * Change the assignment of several tests to several users
     * 
     * @param testIds
     *            ids of tests which should be re-assigned
     * @param addedEmails
     *            set of users (by email) which should be assigned additionally 
     * @param removedEmails
     *            set of users (by email) from which the assignment should be removed
     */
    public int changeTestsAssignment(Collection<Integer> testIds, Collection<ResolvedEmailAddress> addedEmails, Collection<ResolvedEmailAddress> removedEmails);

    /**
     * Update the assigned users of tests
     * 
     * @param testId
     *            the test ids
     * @param users
     *            the new set of users
     * @param ids
     *            the user ids
     * @return the number of changed test
     */
    public int updateTestsAssignment(final Collection<Integer> testId, final Collection<UserDTO> users, final Collection<Integer> ids);

    /**
     * Removes tests (active dashboards, ...) related to these tests only
     * @param testIds to be removed
     * @return the number of removed tests
     */
    public int removeTests(Collection<Integer> testIds);

    /**
     * Gets a test run by UUID
     * @param testRunUUID
     * @param profileName
     * @return the corresponding test run
     */
    public TestRunDTO getTestRun(String testRunUUID, String profileName);

    /**
     * Finds all testruns, that match the given filter
     * @param profileName
     * @param testRunFilter
     * @return
     */
    public List<TestRunDTO> findTestRunsByRESTFilter(String profileName, CITestRunRESTMetadataFilter testRunFilter);

    /**
     * Writes a test run
     * @param testRun to be written
     * @return a copy of the persisted test run
     */
    public TestRunDTO writeTestRun(TestRunDTO testRun);

    /**
     * Writes tests (if not existing) and executions of one test run
     * @param testExecutions
     * @return List of TestExecutionDTOs including their PKs. 
     */
    public Set<TestExecutionDTO> writeTestExecutions(Collection<TestExecutionDTO> testExecutions);
    
    
    /**
     * Writes tests (if not existing) and executions of one test run, using the given tests configuration
     * @param testExecutions
     * @param testsConfig the tests configuration
     * @return List of TestExecutionDTOs including their PKs. 
     */
    public Set<TestExecutionDTO> writeTestExecutions(Collection<TestExecutionDTO> testExecutions, Map<String,TestsConfig> testsConfig);

    /**
     * Updates execution by setting calculation data
     * 
     * @param executions
     * @return List of TestExecutionDTOs including their PKs. 
     */
    public Set<TestExecutionDTO> updateTestExecutions(Collection<TestExecutionDTO> executions);
    
    /**
     * Finds test executions by their IDs
     * 
     * @param ids
     *          The IDs of the test executions
     * @return
     *          The test executions or <code>null</code>
     */
    public Set<TestExecutionDTO> findTestExecutionsByIds(Collection<Integer> ids);
    
    /**
     * Finds the last executions of the given tests
     * 
     * @param testIds
     * @return
     */
    public Set<TestExecutionDTO> findLastTestExecutionsByTestIds(Collection<Integer> testIds);
    
    /**
     * Finds all test executions belonging to a test run by its UUID
     * @param testRunUuid of the test run the test executions belong to
     * @return all test executions belonging to that test run
     */
    public List<TestExecutionDTO> findTestExecutionsByTestRunUUID(String testRunUuid);
    
    /**
     * Finds all test executions of the given profile having an execution timestamp within the given timeframe.
     * 
     * @param profileName
     * @param timeframe
     * @return test executions found with the given parameters
     */
    public List<TestExecutionDTO> findTestExecutionsByProfileAndTimeframe(String profileName, LocationIndependentTimeframe timeframe);
    
    /**
     * Finds executions with timestamp equal-or-greater-than the given 'timestamp'. The result is pageable using 'fromId' and 'count'.
     * 
     * @param fromId
     * @param count
     * @param timestamp
     * @return test executions
     */
    public List<TestExecutionDTO> findFutureTestExecutions(int fromId, int count, long timestamp);

    /**
     * Finds executions that have not been calculated yet.
     * 
     * @param minExecutionId
     * @param maxExecutionsPerRun
     * @param minimumRecentExecutionsPerRun 
     * @return test executions
     */
    public List<TestExecutionDTO> findExecutionsToCalculate(int minExecutionId, int maxExecutionsPerRun, int minimumRecentExecutionsPerRun);

    /**
     * Finds executions that have not been calculated yet.
     * 
     * @param profileName
     * @param category
     * @param testPackage
     * @param testClass
     * @param testMethod
     * @param environment
     * @param maxExecutionsPerRun
     * @return
     */
    public List<TestExecutionDTO> findExecutionsToCalculate(String profileName, TestCategory category, String testPackage, String testClass, String testMethod,
            String environment, int maxExecutionsPerRun);
    
    /**
     * Finds last test executions of specified tests.
     */
    public List<TestExecutionDTO> findLastExecutionsOfTests(Collection<Integer> testIds);

    /**
     * Finds test executions of specified tests with timestamp equal-or-greater-than the specified in 'timestamp'.
     */
    public List<TestExecutionDTO> findTestExecutionsByTestIdAndTimestamp(Collection<Integer> testIds, long timestamp);

    /**
     * Finds all measures related to certain test executions (executionsIds) 
     * @param executionIds Ids of TestExecutions the measures belong to
     * @return test measures belonging to the test execution with given id  
     */
    public List<TestMeasureDTO> findMeasuresOfExecutions(Collection<Integer> executionIds);

    /**
     * Finds all measures that match the given filters
     * @param filters the filter conditions
     * @param startTimeframe start of the timeframe
     * @param endTimeframe end of the timeframe
     * @return the test measures that match the filters
     */
    public List<TestMeasureDTO> findMeasuresByCriteria(Collection<CITestMeasureFilterParameter> filters, long startTimeframe, long endTimeframe);
    
    /**
     * Finds all measures that match the given filters
     * @param profileName the profile name
     * @param filterParameters the filter parameters / timeframe
     * @return the test measures that match the filters
     */

    public List<TestMeasureDTO> findMeasuresByCriteria(String profileName, CITestFilterParameters filterParameters);
    
    /**
     * Finds measures that match the given filter parameters
     * @param sessionId
     * @param filterParameters timeframe filter criteria
     * @return the test measures that match the filters
     */
    public List<TestMeasureDTO> findMeasuresBySessionId(String sessionId, CITestFilterParameters filterParameters);

   
    /**
     * Gets user for a specific email address
     * @param email resolved email address
     * @return the user or null
     */
    public UserDTO findUser(ResolvedEmailAddress email);
    
    /**
     * Same operation as CIFrontendProviderInterface.getRepositoryState, declared here for the
     * persistence side.
     */
    public RepositoryStateInfo getRepositoryState();
    
    /**
     * Gets the latest autogenerated build numbers for all profiles (systemProfiles) that exist in the database.
     * @return map containing profileName as key mapped to the latest build number. Can be empty.
     */
    public Map<String, AtomicInteger> getLatestAutogeneratedBuildNumbersForAllProfiles();
    
    /**
     * Removes all measures that match the given filters.
     * 
     * @param filters
     * @return
     */
    public int removeObsoleteMeasures(Set<CITestMeasureFilterParameter> filters);
    
    /**
     * Finds all external measures of a list of test executions
     * 
     * @param executionIds
     *            list of test execution IDs
     * @return list of found external measures
     */
    public List<ExternalMeasureDTO> findExternalMeasuresOfExecutions(Collection<Integer> executionIds);
    
    /**
     * Find external measures by criterias for all test executions within the given timeframe
     * @param filters the filter conditions
     * @param startTimeframe start of the timeframe
     * @param endTimeframe end of the timeframe
     * @return list of found external measures
     */
    public List<ExternalMeasureDTO> findExternalMeasuresByCriteria(Collection<CITestMeasureFilterParameter> filters, long startTimeframe, long endTimeframe);
    
    /**
     * Find external measures by criterias for all test executions within the given timeframe
     * @param profileName profile name
     * @param filterParameters filter parameters
     * @return the test measures that match the filters
     */
    public List<ExternalMeasureDTO> findExternalMeasuresByCriteria(String profileName, CITestFilterParameters filterParameters);
    
    /**
     * Finds external measures that match the given filter parameters
     * @param sessionId
     * @param filterParameters timeframe filter criteria
     * @return the test measures that match the filters
     */
    public List<ExternalMeasureDTO> findExternalMeasuresBySessionId(String sessionId, CITestFilterParameters filterParameters);
}

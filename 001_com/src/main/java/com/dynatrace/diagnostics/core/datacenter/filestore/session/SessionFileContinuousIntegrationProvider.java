/*
 * Serves continuous-integration test data read-only from one session file. Each query builds a
 * record filter from its arguments, asks the SessionFileReader for a filtered buffer of test
 * overview or test measure records, and copies the records into a new list. The timeframe loaders
 * fill a CIDataContainer from both buffers, and findTestRecords reduces the measure records to the
 * latest one per test. All write, remove, invalidate and recalculate operations, the REST test-run
 * lookups and getRepositoryState throw UnsupportedOperationException, and flush does nothing.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.ci.CIDataContainer;
import com.dynatrace.diagnostics.core.ci.CIFrontendProviderInterface;
import com.dynatrace.diagnostics.core.ci.CITestFilterParameters;
import com.dynatrace.diagnostics.core.ci.CITestMeasureFilterParameter;
import com.dynatrace.diagnostics.core.ci.CITestRunRESTMetadataFilter;
import com.dynatrace.diagnostics.core.ci.dto.TestRunDTO;
import com.dynatrace.diagnostics.core.ci.record.TestDetailRecord;
import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.datacenter.access.LicenseException;
import com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate.CIChartDotRecordFilter;
import com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate.CIDetailTableRecordFilter;
import com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate.CIDetailTableRecordFilterByTimeframe;
import com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate.CIMasterTableRecordFilter;
import com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate.CIOverviewRecordFilter;
import com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate.CIOverviewRecordFilterByTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.service.data.ci.ExternalTestRestDTO;
import com.dynatrace.diagnostics.server.service.data.ci.TestRunRestDTO;
import com.dynatrace.diagnostics.server.service.data.ci.TestRunsRestDTO;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionFileContinuousIntegrationProvider implements CIFrontendProviderInterface {

	/**
	 * The only data source; every query gets a fresh filtered buffer from it, and nothing is
	 * cached in this class.
	 */
	private final SessionFileReader sessionFileReader;

	public SessionFileContinuousIntegrationProvider(SessionFileReader sessionFileReader) {
		this.sessionFileReader = sessionFileReader;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TestOverviewRecord> getTestOverviewRecords(String systemProfile, CITestFilterParameters testFilterParameters) {
		// systemProfile is not used here; the filter parameters alone select records from this
		// session file.
		List<TestOverviewRecord> result = new ArrayList<TestOverviewRecord>();
		Iterable<TestOverviewRecord> testOverviewRecordBuffer = sessionFileReader.getTestOverviewRecordBuffer(new CIOverviewRecordFilter(testFilterParameters));
		for (TestOverviewRecord overviewRecord : testOverviewRecordBuffer) {
			result.add(overviewRecord);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int changeTestsAssignment(Set<Integer> testIDs, Set<ResolvedEmailAddress> owners, Set<ResolvedEmailAddress> notificationRecipients) {
		// Like every modifying operation in this class, this call throws instead of writing.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int removeTests(Set<Integer> tests) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeTestRun(TestRunDTO testRun) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveExternalTestData(String oldServiceId, String newProfileId, ExternalTestRestDTO testDataDTO) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CIDataContainer loadAllRecords(CancelableState cancelableState, Collection<String> profiles, long startTimeStamp, long endTimeStamp) {
		// The profiles and the cancelable state are ignored; only the two timestamps select
		// records.
		return loadTimeframeRecords(startTimeStamp, endTimeStamp);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CIDataContainer loadRecords(StoredSessionReference sessionReference, long startTimeStamp, long endTimeStamp) {
		// The session reference is ignored; records always come from this provider's own session
		// file.
		return loadTimeframeRecords(startTimeStamp, endTimeStamp);
	}

	private CIDataContainer loadTimeframeRecords(long startTimeStamp, long endTimeStamp) {
		// Overview records are filtered by the time range here and measure records by a second
		// timeframe filter below, so both lists cover the same bounds.
		CIOverviewRecordFilterByTimeframe overviewRecordTimeFilter = new CIOverviewRecordFilterByTimeframe(startTimeStamp, endTimeStamp);
		List<TestOverviewRecord> overviewRecords = new ArrayList<TestOverviewRecord>();
		Iterable<TestOverviewRecord> overviewRecordIterable = sessionFileReader.getTestOverviewRecordBuffer(overviewRecordTimeFilter);
		for (TestOverviewRecord testOverviewRecord : overviewRecordIterable) {
			overviewRecords.add(testOverviewRecord);
		}

		CIDetailTableRecordFilterByTimeframe record = new CIDetailTableRecordFilterByTimeframe(startTimeStamp, endTimeStamp);
		List<TestMeasureRecord> measureRecords = new ArrayList<TestMeasureRecord>();
		Iterable<TestMeasureRecord> measureRecordIterable = sessionFileReader.getTestMeasureRecordBuffer(record);
		for (TestMeasureRecord testMeasureRecord : measureRecordIterable) {
			measureRecords.add(testMeasureRecord);
		}
		// The container's timeframe repeats the requested bounds, and the current wall-clock time,
		// taken after both lists are filled, is passed with it.
		return new CIDataContainer(new Timeframe(startTimeStamp, endTimeStamp), System.currentTimeMillis(), overviewRecords, measureRecords);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TestDetailRecord> findTestRecords(String systemProfile, CITestFilterParameters filterParameters) {
		// Each test yields one detail record, taken from its latest measure record; that record's
		// own detail object is stamped in place with the execution id and timestamp.
		Map<Integer, TestMeasureRecord> latestMeasureRecordsByTest = latestMeasureRecordsByTest(filterParameters);
		List<TestDetailRecord> result = new ArrayList<TestDetailRecord>();

		// Iteration follows HashMap order, so the returned list has no defined order.
		for (TestMeasureRecord testMeasureRecord : latestMeasureRecordsByTest.values()) {
			TestDetailRecord testDetailRecord = testMeasureRecord.getTestDetailRecord();
			testDetailRecord.setLastExecutionId(testMeasureRecord.getTestExecutionId());
			testDetailRecord.setLastExecutionTimestamp(testMeasureRecord.getTimestamp());
			result.add(testDetailRecord);
		}

		return result;
	}

	private Map<Integer, TestMeasureRecord> latestMeasureRecordsByTest(CITestFilterParameters filterParameters) {
		Map<Integer, TestMeasureRecord> result = new HashMap<Integer, TestMeasureRecord>();
		Iterable<TestMeasureRecord> testMeasureRecordBuffer = sessionFileReader.getTestMeasureRecordBuffer(new CIMasterTableRecordFilter(filterParameters));
		for (TestMeasureRecord record : testMeasureRecordBuffer) {
			int testId = record.getTestDetailRecord().getTestId();
			TestMeasureRecord testMeasureRecord = result.get(testId);
			// On equal timestamps the record read later replaces the earlier one because of >=.
			// For example, records at 10, 20 and 20 for one test keep the third.
			if (testMeasureRecord == null || record.getTimestamp() >= testMeasureRecord.getTimestamp()) {
				result.put(testId, record);
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TestMeasureRecord> findTestMeasureRecords(Set<Integer> testIds) {
		List<TestMeasureRecord> result = new ArrayList<TestMeasureRecord>();
		// Filtered only by test id, so every measure record of those tests is returned, not just
		// the latest.
		Iterable<TestMeasureRecord> testMeasureRecordBuffer = sessionFileReader.getTestMeasureRecordBuffer(new CIDetailTableRecordFilter(testIds));
		for (TestMeasureRecord testMeasureRecord : testMeasureRecordBuffer) {
			result.add(testMeasureRecord);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TestMeasureRecord> findChartDotRecords(Set<CITestMeasureFilterParameter> parameterSets, TimeframeFilterCriterion timeframeFilterCriterion) {
		List<TestMeasureRecord> result = new ArrayList<TestMeasureRecord>();
		// timeframeFilterCriterion is not used; only the measure parameter sets restrict the
		// records.
		Iterable<TestMeasureRecord> testMeasureRecordBuffer = sessionFileReader.getTestMeasureRecordBuffer(new CIChartDotRecordFilter(parameterSets));
		for (TestMeasureRecord testMeasureRecord : testMeasureRecordBuffer) {
			result.add(testMeasureRecord);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int invalidateTestExecutions(Set<Integer> testExecutionIds) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int invalidateLastTestExecutions(Set<Integer> testIds) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TestRunsRestDTO getTestRuns(String systemProfileId, CITestRunRESTMetadataFilter testRunRESTMetadataFilter) throws LicenseException {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TestRunRestDTO getTestResultsForTestRunUUID(String systemProfileId, String testRunUUID) throws IllegalArgumentException, LicenseException {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void flush() {
		// nothing to flush
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RepositoryStateInfo getRepositoryState() {
		// Repository state is not provided by this class either; callers get
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int recalculateTestsFromLastExec(Collection<Integer> testIds) {
		throw new UnsupportedOperationException();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int recalculateTestsFromTimestamp(long timeStamp, Collection<Integer> testIds) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int removeObsoleteMeasures(Set<CITestMeasureFilterParameter> parameterSets) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<TestMeasureRecord> getReportData(String systemProfile, CITestFilterParameters reportFilterParameter) {
		// Uses the same master-table filter as findTestRecords but returns every matching measure
		// record rather than the latest per test; systemProfile is not used.
		List<TestMeasureRecord> result = new ArrayList<TestMeasureRecord>();
		Iterable<TestMeasureRecord> testMeasureRecordBuffer = sessionFileReader.getTestMeasureRecordBuffer(new CIMasterTableRecordFilter(reportFilterParameter));
		for (TestMeasureRecord testMeasureRecord : testMeasureRecordBuffer) {
			result.add(testMeasureRecord);
		}
		return result;
	}
}

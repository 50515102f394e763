package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.core.common.QueueProvider;
import com.dynatrace.diagnostics.core.common.QueueRegistrator;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.core.license.shared.LicenseManagerListener;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.datacenter.shared.RealTimeAnalysisQueueListener;
import com.dynatrace.diagnostics.server.service.data.TestResults;
import com.dynatrace.diagnostics.server.shared.TestsConfig;

import java.util.Set;
import java.util.UUID;

/**
 * Handles storage and manipulation of test data.
 */
public interface TestDataCenterInterface extends Aggregator, TestRecordProvider, Clearable, QueueProvider,
		QueueRegistrator, SystemProfileChangeListener, LicenseManagerListener, RealTimeAnalysisQueueListener {

	/**
	 * Name of the property holding the repository queue writer interval.
	 */
	String REPOSITORY_QUEUEWRITER_INTERVAL_PROPERTY_NAME = "com.dynatrace.diagnostics.ci.repositoryQueueWriterInterval";

	/**
	 * Notifies the queues about a test run.
	 * @param testRun the contained testdata
	 */
	void notifyQueues(TestRun testRun);

	/**
	 * Flushes pending test data.
	 */
	void flush();

	/**
	 * @param sessionReference the session reference
	 * @param sessionName the name of the session
	 */
	void setCurrentSession(SessionReference sessionReference, String sessionName);

	/**
	 * Set extra metadata to the specific session
	 * @param testMetaData the metadata that is to be set
	 */
	void writeTestMetadata(TestMetaData testMetaData);

	/**
	 * A record is addressed by profile, test name, measure identifiers and timestamp.
	 * recalculateTestRecord takes the same key.
	 */
	void invalidateTestRecord(String systemProfileName, String testName,
			Set<UniqueMeasureIdentifier> uniqueMeasureIdentifiers, long timestamp);

	void recalculateTestRecord(String systemProfileName, String testName,
			Set<UniqueMeasureIdentifier> uniqueMeasureIdentifiers, long timestamp);

	/**
	 * Provides the test configuration for a specified system profile
	 * @param systemProfileName the name of the system profile
	 * @return the tests configuration for the specified system profile
	 */
	TestsConfig getTestsConfig(String systemProfileName);

	/**
	 * Stored under the UUID here, but getTestMetaData looks up by session id, so the two lookups
	 * use different keys.
	 */
	void addTestMetaData(UUID uuid, TestMetaData metaData);

	TestMetaData getTestMetaData(String sessionId);

	/**
	 * versionBuild is matched against the build part of the test metadata version.
	 */
	TestResults getTestResultsForVersionBuild(String systemProfile, String versionBuild);
}

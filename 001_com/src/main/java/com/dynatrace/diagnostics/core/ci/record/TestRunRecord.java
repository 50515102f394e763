/*
 * Describes one test run. The id, system profile, category and uuid are fixed at construction,
 * while version, platform, timestamp, session, marker and finished state are set later. Extra
 * metadata sits in a sorted map. compareTo sorts runs by profile, platform, version and time,
 * whereas equals and hashCode rest only on the base record and the run id.
 */
package com.dynatrace.diagnostics.core.ci.record;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.ci.common.TestCategory;

import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TestRunRecord extends BaseRecord implements
		VersionedRecordInterface {
	private final int testRunId;
	private final String systemProfileName;
	private final TestCategory category;
	private final String uuid;
	private String platform;
	private long timestamp;
	/**
	 * Defaults to false until setFinished(true) is called.
	 */
	private boolean finished;
	private String versionMajor;
	private String versionMinor;
	private String versionRevision;
	private String versionBuild;
	private String versionMilestone;
	private String marker;
	private String sessionId;
	private String sessionName;
	/**
	 * Created empty in the constructor and never replaced. The getter hands out this same map, so
	 * entries go in through it and iterate in key order.
	 */
	private final SortedMap<String, String> additionalMetadata;
	
	public TestRunRecord(int testRunId, String systemProfileName,
			TestCategory category, String uuid) {
		super();
		this.testRunId = testRunId;
		this.systemProfileName = systemProfileName;
		this.category = category;
		this.uuid = uuid;
		this.additionalMetadata = new TreeMap<String, String>();
	}

	public int getTestRunId() {
		return testRunId;
	}

	public TestCategory getCategory() {
		return category;
	}

	public String getPlatform() {
		return platform;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	public String getVersionMajor() {
		return versionMajor;
	}

	@Override
	public String getVersionMinor() {
		return versionMinor;
	}

	@Override
	public String getVersionRevision() {
		return versionRevision;
	}

	@Override
	public String getVersionBuild() {
		return versionBuild;
	}

	@Override
	public String getVersionMilestone() {
		return versionMilestone;
	}

	public String getMarker() {
		return marker;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it stay on this record.
	 */
	public SortedMap<String, String> getAdditionalMetadata() {
		return additionalMetadata;
	}

	/**
	 * Orders by system profile, platform, the five version parts as strings, timestamp and finally
	 * testRunId. Category, uuid, marker and session fields play no part. For example, two runs
	 * with the same profile, platform and versions compare by timestamp, and only when the
	 * timestamps match does the lower id come first. Other record types yield -1.
	 */
	@Override
	public int compareTo(Record o) {
		if (o instanceof TestRunRecord) {
			TestRunRecord other = (TestRunRecord) o;

			return new CompareToBuilder()
					.append(systemProfileName, other.systemProfileName)
					.append(platform, other.platform)
					.append(versionMajor, other.versionMajor)
					.append(versionMinor, other.versionMinor)
					.append(versionRevision, other.versionRevision)
					.append(versionBuild, other.versionBuild)
					.append(versionMilestone, other.versionMilestone)
					.append(timestamp, other.timestamp).append(testRunId, other.testRunId).toComparison();
		}
		return -1;
	}
	
	/**
	 * Uses getClass, so subclasses never match. Otherwise it needs base record equality and the
	 * same testRunId, so records that differ only in version or platform still count as equal.
	 */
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
		TestRunRecord other = (TestRunRecord) obj;
		return new EqualsBuilder().appendSuper(super.equals(other))
				.append(testRunId, other.testRunId).isEquals();
	}

	/**
	 * Mixes the same two parts as equals, keeping equal records on the same hash.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().appendSuper(super.hashCode())
				.append(testRunId).build();
	}

	public String getSystemProfileName() {
		return systemProfileName;
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public String getSessionName() {
		return sessionName;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setVersionMajor(String versionMajor) {
		this.versionMajor = versionMajor;
	}

	public void setVersionMinor(String versionMinor) {
		this.versionMinor = versionMinor;
	}

	public void setVersionRevision(String versionRevision) {
		this.versionRevision = versionRevision;
	}

	public void setVersionBuild(String versionBuild) {
		this.versionBuild = versionBuild;
	}

	public void setVersionMilestone(String versionMilestone) {
		this.versionMilestone = versionMilestone;
	}

	public void setMarker(String marker) {
		this.marker = marker;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}
}

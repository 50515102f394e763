/*
 * Carries the overview of one test execution: how the run was created, its category, version
 * parts, execution id and time, aggregated status, invalidation flag, system profile and platform.
 * Every field is set through plain setters, and the version getters satisfy
 * VersionedRecordInterface. The only logic is compareTo, which sorts records field by field.
 */
package com.dynatrace.diagnostics.core.ci.record;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.dynatrace.diagnostics.core.ci.common.TestMeasuresAggregatedStatus;
import com.dynatrace.diagnostics.core.ci.common.TestRunCreationMode;

import org.apache.commons.lang3.builder.CompareToBuilder;

public class TestOverviewRecord extends BaseRecord implements VersionedRecordInterface {

	private TestRunCreationMode creationMode;
	private TestCategory category;
	private String versionMajor;
	private String versionMinor;
	private String versionRevision;
	private String versionBuild;
	private String versionMilestone;
	private int execId;
	private long execTimestamp;
	private TestMeasuresAggregatedStatus status;
	/**
	 * Defaults to false, so an execution counts as valid until setInvalidated(true) is called.
	 */
	private boolean invalidated;
	private String systemProfileName;
	private String platform;

	public TestRunCreationMode getCreationMode() {
		return creationMode;
	}

	public void setCreationMode(TestRunCreationMode creationMode) {
		this.creationMode = creationMode;
	}

	public TestCategory getCategory() {
		return category;
	}

	public void setCategory(TestCategory category) {
		this.category = category;
	}

	@Override
	public String getVersionMajor() {
		return versionMajor;
	}

	public void setVersionMajor(String versionMajor) {
		this.versionMajor = versionMajor;
	}

	@Override
	public String getVersionMinor() {
		return versionMinor;
	}

	public void setVersionMinor(String versionMinor) {
		this.versionMinor = versionMinor;
	}

	@Override
	public String getVersionRevision() {
		return versionRevision;
	}

	public void setVersionRevision(String versionRevision) {
		this.versionRevision = versionRevision;
	}

	@Override
	public String getVersionBuild() {
		return versionBuild;
	}

	public void setVersionBuild(String versionBuild) {
		this.versionBuild = versionBuild;
	}

	@Override
	public String getVersionMilestone() {
		return versionMilestone;
	}

	public void setVersionMilestone(String versionMilestone) {
		this.versionMilestone = versionMilestone;
	}

	public int getExecId() {
		return execId;
	}

	public void setExecId(int execId) {
		this.execId = execId;
	}

	public long getExecTimestamp() {
		return execTimestamp;
	}

	public void setExecTimestamp(long execTimestamp) {
		this.execTimestamp = execTimestamp;
	}

	public TestMeasuresAggregatedStatus getStatus() {
		return status;
	}

	public void setStatus(TestMeasuresAggregatedStatus status) {
		this.status = status;
	}

	public boolean isInvalidated() {
		return invalidated;
	}

	public void setInvalidated(boolean invalidated) {
		this.invalidated = invalidated;
	}

	public String getSystemProfileName() {
		return systemProfileName;
	}

	public void setSystemProfileName(String systemProfileName) {
		this.systemProfileName = systemProfileName;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Compares all thirteen fields in declaration order and stops at the first difference.
	 * CompareToBuilder puts null before non-null, objects by their natural ordering and false
	 * before true. Version parts are compared as strings, so versionMajor "10" sorts before "9",
	 * because '1' is less than '9'. Records that differ only in platform are ordered by platform
	 * alone. A record of another type yields -1.
	 */
	@Override
	public int compareTo(Record o) {
		if (o instanceof TestOverviewRecord) {
			TestOverviewRecord other = (TestOverviewRecord) o;

			return new CompareToBuilder()
					.append(creationMode, other.creationMode)
					.append(category, other.category)
					.append(versionMajor, other.versionMajor)
					.append(versionMinor, other.versionMinor)
					.append(versionRevision, other.versionRevision)
					.append(versionBuild, other.versionBuild)
					.append(versionMilestone, other.versionMilestone)
					.append(execId, other.execId)
					.append(execTimestamp, other.execTimestamp)
					.append(status, other.status)
					.append(invalidated, other.invalidated)
					.append(systemProfileName, other.systemProfileName)
					.append(platform, other.platform).toComparison();
		}
		return -1;
	}
}

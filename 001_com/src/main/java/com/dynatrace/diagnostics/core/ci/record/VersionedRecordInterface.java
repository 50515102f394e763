/*
 * Read access to the five string version parts shared by test run and overview records.
 */
package com.dynatrace.diagnostics.core.ci.record;

public interface VersionedRecordInterface {
	public String getVersionMajor();
	public String getVersionMinor();
	public String getVersionRevision();
	public String getVersionBuild();
	public String getVersionMilestone();
}

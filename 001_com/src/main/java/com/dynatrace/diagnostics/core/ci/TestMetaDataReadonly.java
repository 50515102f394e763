/*
 * Read-only view of test session metadata, implemented by TestMetaData. Its copy constructor reads
 * every getter here except getUuid and getCreationTimestamp.
 */
package com.dynatrace.diagnostics.core.ci;

import java.util.SortedMap;
import java.util.UUID;

public interface TestMetaDataReadonly {

	UUID getUuid();

	String getAgentGroup();

	long getCreationTimestamp();

	String getSessionId();

	String getSessionName();

	String getSystemProfileName();

	String getVersionBuild();

	String getVersionMajor();

	String getVersionMilestone();

	String getVersionMinor();

	String getVersionRevision();

	String getMarkerName();

	String getPlatform();

	String getTestrun();

	TestType getTestType();

	SortedMap<String, String> getAdditionalMetadata();

}

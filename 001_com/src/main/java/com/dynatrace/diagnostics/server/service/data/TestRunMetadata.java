/*
 * Builds the testrun XML element for one test run from its TestMetaData. The constructor copies
 * the identifier, the first-used timestamp with a readable form of it, the version parts, the test
 * category, and the marker and platform, turning empty strings into null. The no-argument
 * constructor is left for JAXB.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.core.ci.TestMetaData;
import com.dynatrace.diagnostics.core.ci.TestRecordIncidentUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name= TestRunMetadata.TESTRUN)
public class TestRunMetadata extends ResponseBase {

	public static final String TESTRUN = "testrun";

	public static final String ID = "id";
	public static final String EXECTIME = "exectime";
	public static final String TIMESTAMP = "timestamp";
	public static final String CATEGORY = "category";
	public static final String VERSION_MAJOR = "versionMajor";
	public static final String VERSION_MINOR = "versionMinor";
	public static final String VERSION_REVISION = "versionRevision";
	public static final String VERSION_BUILD = "versionBuild";
	public static final String VERSION_MILESTONE = "versionMilestone";
	public static final String MARKER = "marker";
	public static final String PLATFORM = "platform";

	@XmlAttribute(name = ID, required = true)
	public String id;

	/**
	 * Kept as the raw timestamp next to execTime, which holds its readable date text, so the XML
	 * carries both.
	 */
	@XmlAttribute(name = TIMESTAMP, required = true)
	public Long timeStamp;

	@XmlAttribute(name = EXECTIME, required = true)
	public String execTime;

	@XmlAttribute(name = CATEGORY, required = true)
	public String category;

	@XmlAttribute(name = VERSION_MAJOR)
	public String versionMajor;

	@XmlAttribute(name = VERSION_MINOR)
	public String versionMinor;

	@XmlAttribute(name = VERSION_REVISION)
	public String versionRevision;

	@XmlAttribute(name = VERSION_BUILD)
	public String versionBuild;

	@XmlAttribute(name = VERSION_MILESTONE)
	public String versionMilestone;

	@XmlAttribute(name = MARKER)
	public String marker;

	@XmlAttribute(name = PLATFORM)
	public String platform;

	public TestRunMetadata() {}

	public TestRunMetadata(TestMetaData testMetaData) {
		// The run's UUID written as a string becomes the id attribute.
		id = testMetaData.getUuid().toString();
		timeStamp = testMetaData.getFirstUsedTimestamp();
		// Reads the field assigned just above, so the two assignments must stay in this order.
		execTime = TestRecordIncidentUtils.getDate(timeStamp).toString();
		versionMajor = testMetaData.getVersionMajor();
		versionMinor = testMetaData.getVersionMinor();
		versionRevision = testMetaData.getVersionRevision();
		versionBuild = testMetaData.getVersionBuild();
		versionMilestone = testMetaData.getVersionMilestone();
		// Only the category's id is written, not the category object.
		category = testMetaData.getTestType().getId();
		// An empty marker name is stored as null like a missing one, so JAXB omits the attribute
		// rather than writing an empty value. Platform below follows the same rule.
		marker = testMetaData.getMarkerName() != null && !testMetaData.getMarkerName().isEmpty() ? testMetaData.getMarkerName() : null;
		platform = testMetaData.getPlatform() != null && !testMetaData.getPlatform().isEmpty() ? testMetaData.getPlatform() : null;
	}

}

/*
 * Holds the details of one test run as a JAXB-mapped bean that marshals to a single testRun XML
 * element, with every value written as an attribute. The string constants give the element and
 * attribute names, the annotated public fields carry the values, and the final setters fill them
 * in before marshalling. Any field left null is omitted from the XML.
 */
package com.dynatrace.diagnostics.automation.rest.sdk.entity;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root element name comes from the TEST_RUN constant, so changing that constant changes the
 * element name in the produced XML.
 */
@XmlRootElement(name = TestMetaDataRequestPOJO.TEST_RUN)
public class TestMetaDataRequestPOJO {

	/**
	 *
	 *         Static String values used in creating the TestMetaData XML for
	 *         API call.
	 */

	// properties

	public static final String TEST_RUN = "testRun";

	public static final String SESSIONNAME = "sessionName";
	public static final String SYSTEM_PROFILE_NAME = "systemProfile";
	public static final String VERSION_BUILD = "versionBuild";
	public static final String VERSION_MAJOR = "versionMajor";
	public static final String VERSION_MINOR = "versionMinor";
	public static final String VERSION_REVISION = "versionRevision";
	public static final String VERSION_MILESTONE = "versionMilestone";

	public static final String AGENT_GROUP = "agentGroup";
	/**
	 * The XML attribute is named marker, while the Java field that holds it is markerName.
	 */
	public static final String MARKER_NAME = "marker";

	public static final String PLATFORM = "platform";
	public static final String LOADTEST_NAME = "loadTestName";
	/**
	 * Written as the category attribute but stored in the testType field, so the XML and the bean
	 * use different names for the same value.
	 */
	public static final String TEST_CATEGORY = "category";
	public static final String CREATION_TIME = "creationTime";
	public static final String ADDITIONAL_METADATA = "additionalMetadata";

	// attributes

	@XmlAttribute(name = SESSIONNAME)
	public String sessionname;

	@XmlAttribute(name = SYSTEM_PROFILE_NAME)
	public String systemProfileName;

	@XmlAttribute(name = VERSION_BUILD)
	public String versionBuild;

	@XmlAttribute(name = VERSION_MAJOR)
	public String versionMajor;

	@XmlAttribute(name = VERSION_MILESTONE)
	public String versionMilestone;

	@XmlAttribute(name = VERSION_MINOR)
	public String versionMinor;

	@XmlAttribute(name = VERSION_REVISION)
	public String versionRevision;

	@XmlAttribute(name = AGENT_GROUP)
	public String agentGroup;

	@XmlAttribute(name = MARKER_NAME)
	public String markerName;

	@XmlAttribute(name = PLATFORM)
	public String platform;

	@XmlAttribute(name = LOADTEST_NAME)
	public String loadTestName;

	@XmlAttribute(name = TEST_CATEGORY)
	public String testType;

	/**
	 * A boxed Long rather than a long, so an unset time stays null and the creationTime attribute
	 * is left out instead of being written as zero.
	 */
	@XmlAttribute(name = CREATION_TIME)
	public Long creationTimestamp;

	// setter

	public final void setSessionname(String sessionname) {
		// Each setter only assigns its field, with no checks or conversion. The fields are public,
		// so callers can also set them directly.
		this.sessionname = sessionname;
	}

	public final void setSystemProfileName(String systemProfileName) {
		this.systemProfileName = systemProfileName;
	}

	public final void setVersionBuild(String versionBuild) {
		this.versionBuild = versionBuild;
	}

	public final void setVersionMajor(String versionMajor) {
		this.versionMajor = versionMajor;
	}

	public final void setVersionMilestone(String versionMilestone) {
		this.versionMilestone = versionMilestone;
	}

	public final void setVersionMinor(String versionMinor) {
		this.versionMinor = versionMinor;
	}

	public final void setVersionRevision(String versionRevision) {
		this.versionRevision = versionRevision;
	}

	public final void setAgentGroup(String agentGroup) {
		this.agentGroup = agentGroup;
	}

	public final void setMarkerName(String markerName) {
		this.markerName = markerName;
	}

	public final void setPlatform(String platform) {
		this.platform = platform;
	}

	public final void setLoadTestName(String loadTestName) {
		this.loadTestName = loadTestName;
	}

	public final void setTestType(String testType) {
		this.testType = testType;
	}

	public final void setCreationTimestamp(Long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}
}

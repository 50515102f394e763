/*
 * Carries the descriptive metadata of one test session as a single XML element: session and system
 * profile names, the four version parts plus milestone, agent group, marker, platform, test run
 * name, test type and creation time. Each value is a public field bound to an XML attribute, whose
 * name comes from one of the string constants, so those constants are the wire format and renaming
 * one changes the produced XML. The object is filled field by field through the setters and then
 * serialized. The constructor taking a request reference passes it to the base class so the
 * response can be matched to its request.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root element name and the attribute names below all read the constants declared in this
 * class, so the annotations and any code that refers to the constants stay in step.
 */
@XmlRootElement(name = TestMetaDataResponse.TEST_META_DATA)
public class TestMetaDataResponse extends ResponseReferenceBase {

	public final static String TEST_META_DATA = "testmetadata";

	public final static String SESSIONNAME = "sessionname";
	public final static String SYSTEM_PROFILE_NAME = "systemprofilename";
	public final static String VERSION_BUILD = "versionbuild";
	public final static String VERSION_MAJOR = "versionmajor";
	public final static String VERSION_MINOR = "versionminor";
	public final static String VERSION_REVISION = "versionrevision";
	public final static String VERSION_MILESTONE = "versionmilestone";
	public final static String AGENT_GROUP = "agentgroup";
	public final static String MARKER_NAME = "marker";
	public final static String PLATFORM = "platform";
	public final static String TESTRUN_NAME = "testrunname";
	/**
	 * The constant name says category but the attribute it produces is named testType, matching
	 * the field it annotates.
	 */
	public final static String TEST_CATEGORY = "testType";
	public final static String CREATION_TIME = "creationtime";
	public final static String ADDITIONAL_METADATA = "additionalmetadata";

	@XmlAttribute(name = SESSIONNAME)
	public String sessionname;

	@XmlAttribute(name = SYSTEM_PROFILE_NAME)
	public String systemProfileName;
	@XmlAttribute(name=VERSION_BUILD)
	public String versionBuild;
	@XmlAttribute(name=VERSION_MAJOR)
	public String versionMajor;
	@XmlAttribute(name=VERSION_MILESTONE)
	public String versionMilestone;
	@XmlAttribute(name=VERSION_MINOR)
	public String versionMinor;
	@XmlAttribute(name=VERSION_REVISION)
	public String versionRevision;
	@XmlAttribute(name=AGENT_GROUP)
	public String agentGroup;
	@XmlAttribute(name=MARKER_NAME)
	public String markerName;
	@XmlAttribute(name=PLATFORM)
	public String platform;
	@XmlAttribute(name=TESTRUN_NAME)
	public String testrunname;
	@XmlAttribute(name=TEST_CATEGORY)
	public String testType;
	/**
	 * Boxed Long rather than long, so an unset creation time stays null and JAXB leaves the
	 * attribute out instead of writing zero.
	 */
	@XmlAttribute(name=CREATION_TIME)
	public Long creationTimestamp;

	/**
	 * JAXB needs this no-argument constructor to create instances when unmarshalling.
	 */
	public TestMetaDataResponse(){
	}

	/**
	 * Keeps the caller's request reference in the base class; the metadata fields stay null until
	 * the setters fill them.
	 */
	public TestMetaDataResponse(String requestReference){
		super(requestReference);
	}

	/**
	 * The setters are final, so subclasses cannot change how a value reaches its field; each
	 * stores its argument unchanged, null included.
	 */
	public final void setSessionname(String sessionname) {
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
	public final void setTestrunname(String testrunname) {
		this.testrunname = testrunname;
	}
	public final void setTestType(String testType) {
		this.testType = testType;
	}
	public final void setCreationTimestamp(Long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

}

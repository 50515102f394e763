package com.dynatrace.diagnostics.server.service.data.ci;

import com.dynatrace.diagnostics.server.service.data.ResponseReferenceBase;
import com.fasterxml.jackson.annotation.JsonSetter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name = "testRun")
@XmlAccessorType(XmlAccessType.FIELD)
public class  TestRunPostDTO extends ResponseReferenceBase {
	
	@XmlAttribute (name = "systemProfile")
	private String systemProfile;
	
	@XmlAttribute (name = "versionBuild")
	private String versionBuild;

	@XmlAttribute (name = "versionMajor")
	private String versionMajor;

	@XmlAttribute ( name = "versionMilestone")
	private String versionMilestone;

	@XmlAttribute (name = "versionMinor")
	private String versionMinor;

	@XmlAttribute (name = "versionRevision")
	private String versionRevision;
	
	@XmlAttribute (name = "marker")
	private String marker;
	
	@XmlAttribute (name = "platform")
	private String platform;

	// This attribute is still read from and written to XML. Callers using the accessors get
	// deprecation warnings.
	@XmlAttribute (name = "loadTestName")@Deprecated
	private String loadTestName;

	@XmlAttribute (name = "category")
	private String category;
	
	// This element stays null unless the request carries it, and a null element is left out of the
	// XML.
	@XmlElement (name = "additionalMetaData")
	public TestRunMDRestDTO additionalMetaData;
	
	public TestRunPostDTO() {
		super();
	}

	public TestRunPostDTO(String href) {
		super(href);
	}

	public TestRunPostDTO(String href, String fqn) {
		super(href, fqn);
	}

	// Jackson treats this as the setter for a property named "testRun". A body like
	// {"testRun":{...}} is therefore read into a nested instance, and its fields are copied onto
	// this one.
	@JsonSetter("testRun")
	public void setValues(TestRunPostDTO other) {
		this.systemProfile = other.systemProfile;
		this.versionBuild = other.versionBuild;
		this.versionMajor = other.versionMajor;
		this.versionMilestone = other.versionMilestone;
		this.versionMinor = other.versionMinor;
		this.versionRevision = other.versionRevision;
		this.marker = other.marker;
		this.platform = other.platform;
		this.loadTestName = other.loadTestName;
		this.category = other.category;
		// The metadata object is shared with the nested instance, not copied. Only the fields
		// declared in this class are taken over; fields of the base class keep their current
		// values.
		this.additionalMetaData = other.additionalMetaData;
	}

	/**
	 * @return the systemProfile
	 */
	public String getSystemProfile() {
		return systemProfile;
	}


	/**
	 * @param systemProfile the systemProfile to set
	 */
	public void setSystemProfile(String systemProfile) {
		this.systemProfile = systemProfile;
	}


	/**
	 * @return the versionBuild
	 */
	public String getVersionBuild() {
		return versionBuild;
	}


	/**
	 * @param versionBuild the versionBuild to set
	 */
	public void setVersionBuild(String versionBuild) {
		this.versionBuild = versionBuild;
	}


	/**
	 * @return the versionMajor
	 */
	public String getVersionMajor() {
		return versionMajor;
	}


	/**
	 * @param versionMajor the versionMajor to set
	 */
	public void setVersionMajor(String versionMajor) {
		this.versionMajor = versionMajor;
	}


	/**
	 * @return the versionMilestone
	 */
	public String getVersionMilestone() {
		return versionMilestone;
	}


	/**
	 * @param versionMilestone the versionMilestone to set
	 */
	public void setVersionMilestone(String versionMilestone) {
		this.versionMilestone = versionMilestone;
	}


	/**
	 * @return the versionMinor
	 */
	public String getVersionMinor() {
		return versionMinor;
	}


	/**
	 * @param versionMinor the versionMinor to set
	 */
	public void setVersionMinor(String versionMinor) {
		this.versionMinor = versionMinor;
	}


	/**
	 * @return the versionRevision
	 */
	public String getVersionRevision() {
		return versionRevision;
	}


	/**
	 * @param versionRevision the versionRevision to set
	 */
	public void setVersionRevision(String versionRevision) {
		this.versionRevision = versionRevision;
	}


	/**
	 * @return the marker
	 */
	public String getMarker() {
		return marker;
	}


	/**
	 * @param marker the marker to set
	 */
	public void setMarker(String marker) {
		this.marker = marker;
	}


	/**
	 * @return the platform
	 */
	public String getPlatform() {
		return platform;
	}


	/**
	 * @param platform the platform to set
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}


	/**
	 * @return the loadTestName
	 */
	@Deprecated
	public String getLoadTestName() {
		return loadTestName;
	}


	/**
	 * @param loadTestName the loadTestName to set
	 */
	@Deprecated
	public void setLoadTestName(String loadTestName) {
		this.loadTestName = loadTestName;
	}


	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}


	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}


	/**
	 * @return the additionalMetaData
	 */
	public TestRunMDRestDTO getAdditionalMetaData() {
		return additionalMetaData;
	}


	/**
	 * @param additionalMetaData the additionalMetaData to set
	 */
	public void setAdditionalMetaData(TestRunMDRestDTO additionalMetaData) {
		this.additionalMetaData = additionalMetaData;
	}

	 
}

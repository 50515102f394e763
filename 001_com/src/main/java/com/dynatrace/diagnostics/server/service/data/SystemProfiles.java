/*
 * Holds system profile references, written as systemprofile elements in XML and as a
 * systemProfiles array in JSON.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "profiles")
public class SystemProfiles extends ResponseBase {

	/**
	 * Starts empty rather than null; the list-taking constructor replaces it with the caller's
	 * list.
	 */
	@XmlElement(type = SystemProfileReference.class, name = "systemprofile")
	@JsonProperty("systemProfiles")
	public List<SystemProfileReference> systemProfiles = new ArrayList<SystemProfileReference>(4);
	
	public SystemProfiles() {
	}

	public SystemProfiles(List<SystemProfileReference> systemProfiles) {
		this.systemProfiles = systemProfiles;
	}

}

/*
 * Lists system profile references for a REST response. XML writes each entry as a referenced
 * SystemProfileReference element; JSON ignores the field and emits the same list through
 * getSystemprofiles as systemprofile.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "systemprofiles")
public class SystemProfileReferences extends ResponseBase {
	@JsonIgnore
	@XmlElementRefs({ 
		@XmlElementRef(type = SystemProfileReference.class) 
	})
	public List<SystemProfileReference> systemProfiles = new ArrayList<SystemProfileReference>();
	
	public SystemProfileReferences() {
	}

	/**
	 * Stores the caller's list itself, so later changes to it show up in the response.
	 */
	public SystemProfileReferences(List<SystemProfileReference> systemProfiles) {
		this.systemProfiles = systemProfiles;
	}
	
	@JsonProperty("systemprofile")
	public List<SystemProfileReference> getSystemprofiles() {
		return this.systemProfiles;
	}

}

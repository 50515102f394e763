/*
 * Extends a system profile reference with a description element, enabled and isInteractiveLicensed
 * attributes, and an agent groups reference element.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "systemprofile")
public class SystemProfileResponse extends SystemProfileReference {

	@XmlElement(name = "description")
	public String description;

	@XmlAttribute(name = "enabled")
	public boolean enabled;

	@XmlAttribute(name = "isInteractiveLicensed")
	@Deprecated
	public boolean isInteractiveLicensed;

	@XmlElement(name = "agentgroupsreference")
	public AgentGroupsReference agentGroupsReference;

	public SystemProfileResponse() {
	}

	/**
	 * Only the id is set; the other fields keep their defaults of null and false until assigned.
	 */
	public SystemProfileResponse(String id) {
		super(id);
	}

}

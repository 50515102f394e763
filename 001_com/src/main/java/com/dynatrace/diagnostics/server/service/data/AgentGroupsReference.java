package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Links a system profile in REST responses to its agent groups.
 */
@XmlRootElement(name = "agentgroupsreference")
public class AgentGroupsReference extends ResponseReferenceBase {

	public AgentGroupsReference() {
	}

	public AgentGroupsReference(String id, String href) {
		super(id, href);
	}
}

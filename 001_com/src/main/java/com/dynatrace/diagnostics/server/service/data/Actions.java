/*
 * Collects the action references of a REST response into one list, which JAXB writes inside the
 * "actions" element.
 */
package com.dynatrace.diagnostics.server.service.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The actions a REST response offers, each a reference to follow.
 */
@XmlRootElement(name = "actions")
@XmlAccessorType(XmlAccessType.FIELD)
public class Actions {

	/**
	 * Each entry is written under the root element name of its own subclass, so an
	 * AgentGroupsReference appears as agentgroupsreference.
	 */
	@XmlElementRef(type = ResponseReferenceBase.class)
	private final List<ResponseReferenceBase> actions = new ArrayList<ResponseReferenceBase>();

	/**
	 * Entries keep insertion order, and duplicates are kept.
	 */
	public void add(ResponseReferenceBase action) {
		actions.add(action);
	}
}

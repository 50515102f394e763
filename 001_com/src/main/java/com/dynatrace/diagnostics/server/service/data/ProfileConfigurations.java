/*
 * Response that lists ProfileConfiguration items under a "configurations" root element.
 */
package com.dynatrace.diagnostics.server.service.data;

import java.util.List;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "configurations") //$NON-NLS-1$
public class ProfileConfigurations extends ResponseBase {
	/**
	 * The field is marked transient so JAXB binds the list only through the annotated getter;
	 * without this, the same data would map twice.
	 */
	@XmlTransient
	private List<ProfileConfiguration> configurations;

	public ProfileConfigurations() {
	}

	public ProfileConfigurations(List<ProfileConfiguration> configurations) {
		this.configurations = configurations;
	}

	/**
	 * The element reference makes each item use the root element name of ProfileConfiguration, so
	 * each entry is written as a "configuration" element. A null list writes no children.
	 */
	@XmlElementRefs(value = { @XmlElementRef(type = ProfileConfiguration.class) })
	public List<ProfileConfiguration> getConfigurations() {
		return configurations;
	}

	public void setConfigurations(List<ProfileConfiguration> configurations) {
		this.configurations = configurations;
	}
}

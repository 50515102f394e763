/*
 * One system profile configuration, written as a "configuration" element whose "isactive"
 * attribute is added to the id and name handled by the base class.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "configuration") //$NON-NLS-1$
public class ProfileConfiguration extends ResponseReferenceBase {
	@XmlAttribute(name = "isactive") //$NON-NLS-1$
	public boolean isActive;

	public ProfileConfiguration() {
	}

	/**
	 * The base class receives the id alone, and the active flag is stored here.
	 */
	public ProfileConfiguration(String id, boolean isActive) {
		super(id);
		this.isActive = isActive;
	}

	public ProfileConfiguration(String id, String name, boolean isActive) {
		super(id, name);
		this.isActive = isActive;
	}
}

/*
 * Availability of one PurePath, written as a "purepathstatus" element with a "purepathid"
 * attribute and an "available" child.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "purepathstatus")
public class RESTIntegrationPathStatusResponse {

	/**
	 * The XML mapping comes from the annotated fields; the getters are marked transient so the
	 * same values are not bound a second time.
	 */
	@XmlElement(name = "available")
	private boolean available = false;

	@XmlAttribute(name = "purepathid", required = true)
	private String id = null;

	/**
	 * Shared preset instances: one with available set to false and one with it set to true, both
	 * with a null path id.
	 */
	@XmlTransient
	public static RESTIntegrationPathStatusResponse FALSE = new RESTIntegrationPathStatusResponse(false);

	@XmlTransient
	public static RESTIntegrationPathStatusResponse TRUE = new RESTIntegrationPathStatusResponse(true);

	public RESTIntegrationPathStatusResponse() {
		// default
		available = false;
	}

	public RESTIntegrationPathStatusResponse(final boolean available) {
		this.available = available;
	}

	/**
	 * Returns the availability flag, which is bound to XML as "available".
	 */
	@XmlTransient
	public boolean isValue() {
		return available;
	}

	public void setValue(boolean value) {
		this.available = value;
	}

	@XmlTransient
	public String getPathIdentifier() {
		return id;
	}

	public void setPathIdentifier(String id) {
		this.id = id;
	}

}

/*
 * JAXB-mapped error body with root element "error". It carries a required description and an
 * optional details text. JAXB reads and writes the annotated fields directly.
 */
package com.dynatrace.diagnostics.client.webservices.RESTData;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "error")
public class RESTIntegrationErrorResponse {

	public RESTIntegrationErrorResponse () {
		this.details = null;
		this.description = "no description";
	}
	
	/**
	 * Both argument constructors route the description through setDescription, so they get its
	 * placeholder rule. The no-argument constructor instead stores its own default text.
	 */
	public RESTIntegrationErrorResponse (String description) {
		this.details = null;
		this.setDescription(description);
	}
	
	public RESTIntegrationErrorResponse (String description, String details) {
		this.details = details;
		this.setDescription(description);
	}

	@XmlElement(name = "description", nillable = false, required = true)
	private String description = null;
	
	/**
	 * The getter is transient because the field already carries the element mapping, and JAXB
	 * would otherwise see two "description" properties.
	 */
	@XmlTransient
	public String getDescription() {
		return description;
	}

	/**
	 * A null or empty description becomes the placeholder "-=null=-", so the required element is
	 * never empty.
	 */
	public void setDescription(String description) {
		if ((description != null) && (description.length() > 0)) {
			this.description = description;
		} else {
			this.description = "-=null=-";
		}
	}

	@XmlElement(name = "details", nillable = false, required = false)
	private String details = null;

	@XmlTransient
	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}

/*
 * Holds a description and optional details for JAXB error responses under the "error" root
 * element.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * {@link RESTIntegrationServerErrorResponse} is used as an error response class in JAXB,
 * carrying a description and optional details.
 */
@XmlRootElement(name = "error")
public class RESTIntegrationServerErrorResponse {
	/**
	 * The description is never left null: each constructor either sets it directly or passes it
	 * through setDescription.
	 */
	@XmlElement(name = "description", nillable = false, required = true)
	private String description = null;

	@XmlElement(name = "details", nillable = false, required = false)
	private String details = null;

	/**
	 * Used by JAXB, and sets the fallback text "no description".
	 */
	public RESTIntegrationServerErrorResponse() {
		this.details = null;
		this.description = "no description";
	}

	public RESTIntegrationServerErrorResponse(String desc) {
		this.details = null;
		setDescription(desc);
	}

	/**
	 * The second argument is stored as the details.
	 */
	public RESTIntegrationServerErrorResponse(String description, String exrplan) {
		this.details = exrplan;
		setDescription(description);
	}

	@XmlTransient
	public String getDescription() {
		return description;
	}

	/**
	 * A null or empty description is replaced by the placeholder "-=null=-"; for example,
	 * setDescription("") stores "-=null=-", while "x" is stored unchanged.
	 */
	public void setDescription(final String description) {
		if (description == null || description.length() <= 0) {
			this.description = "-=null=-";
		} else {
			this.description = description;
		}
	}

	@XmlTransient
	public String getDetails() {
		return details;
	}

	public void setDetails(final String details) {
		this.details = details;
	}
}

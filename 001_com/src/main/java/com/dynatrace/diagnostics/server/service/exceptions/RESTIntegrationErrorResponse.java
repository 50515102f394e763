package com.dynatrace.diagnostics.server.service.exceptions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "error")
public class RESTIntegrationErrorResponse {

	/**
	 * Private member variables.
	 * Due to the lack of XmlAccessType.FIELD, all member variables holding data which should be part of the REST API XML serialization need to be annotated explicitly!
	 *
	 */
	@XmlElement(name="description", nillable=false, required=true)
	private String description = null;
	@XmlElement(name="details", nillable=false, required=false)
	private String details = null;

	public RESTIntegrationErrorResponse() {
		// With no arguments the description gets a fixed placeholder, so the required element
		// always has text.
		this("no description");
	}

	public RESTIntegrationErrorResponse(String description) {
		this(description, null);
	}

	public RESTIntegrationErrorResponse(String description, String details) {
		this.details = details;
		// This goes through the final setter so that a null or empty description is replaced here
		// too. Because the setter is final, a subclass cannot change what this constructor does.
		this.setDescription(description);
	}

	/**
	 * Simple get method for required element with a nonempty description.
	 */
	@XmlTransient
	public String getDescription() {
		return description;
	}

	/**
	 * Common set method to check the string for nonempty length.
	 */
	public final void setDescription(String desc) {
		if ((desc != null) && (desc.length() > 0)) {
			description = desc;
		} else {
			// The required description element never ends up null or empty; such input is stored
			// as this marker text.
			description = "-=null=-";
		}
	}

	/**
	 * The getters are XmlTransient so that only the annotated fields are serialized. Without this,
	 * the getter/setter pair would be bound as a second property of the same name.
	 */
	@XmlTransient
	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

}

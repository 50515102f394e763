/*
 * JAXB-mapped status body with root element "status". Its text content is one boolean, for example
 * <status>true</status>.
 */
package com.dynatrace.diagnostics.client.webservices.RESTData;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "status")
public class RESTIntegrationPathStatusResponse {

	public RESTIntegrationPathStatusResponse () {
		this.value = false;
	}
	public RESTIntegrationPathStatusResponse (boolean value) {
		this.value = value;
	}
	
	/**
	 * This field is mapped as the element's text, and the getter is excluded so the value is
	 * mapped once.
	 */
	@XmlValue
	private boolean value = false;
	
	@XmlTransient
	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	/**
	 * Shared ready-made instances for the two possible replies. They can be returned without
	 * creating a new response each time.
	 */
	@XmlTransient
	public static RESTIntegrationPathStatusResponse FALSE = new RESTIntegrationPathStatusResponse(false);
	@XmlTransient
	public static RESTIntegrationPathStatusResponse TRUE = new RESTIntegrationPathStatusResponse(true);
	
}

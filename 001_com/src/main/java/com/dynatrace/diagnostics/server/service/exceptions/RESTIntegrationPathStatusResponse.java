package com.dynatrace.diagnostics.server.service.exceptions;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "status")
public class RESTIntegrationPathStatusResponse {

	/**
	 * Private member variables.
	 * Due to the lack of XmlAccessType.FIELD, all member variables holding data which should be part of the REST API XML serialization need to be annotated explicitly!
	 *
	 */
	@XmlValue
	private boolean value = false;

	/**
	 * Common instance for true and false responses.
	 */
	@XmlTransient
	public static RESTIntegrationPathStatusResponse FALSE = new RESTIntegrationPathStatusResponse(false);
	/**
	 * These shared instances stay mutable. Calling setValue on one changes every later response
	 * that returns it.
	 */
	@XmlTransient
	public static RESTIntegrationPathStatusResponse TRUE = new RESTIntegrationPathStatusResponse(true);

	/**
	 * JAXB needs this no-argument constructor to unmarshal. The value starts as false.
	 */
	public RESTIntegrationPathStatusResponse() {
		super();
		value = false;
	}
	
	public RESTIntegrationPathStatusResponse(boolean value) {
		this.value = value;
	}

	/**
	 * The boolean is bound only once, as the element's text through XmlValue on the field.
	 */
	@XmlTransient
	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}


}

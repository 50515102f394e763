package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for loginRest complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="loginRest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="loginCredentials" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginRest", propOrder = { "arg0" })
public class LoginRest {

	// With field access and no @XmlElement, the field name is the wire element name arg0. Renaming
	// it changes the request and breaks the propOrder entry. Null leaves the element out, which
	// minOccurs 0 allows.
	protected LoginCredentials arg0;

	/**
	 * Gets the value of the arg0 property.
	 * 
	 * @return possible object is {@link LoginCredentials }
	 * 
	 */
	public LoginCredentials getArg0() {
		return arg0;
	}

	/**
	 * Sets the value of the arg0 property.
	 * 
	 * @param value
	 *            allowed object is {@link LoginCredentials }
	 * 
	 */
	public void setArg0(LoginCredentials value) {
		this.arg0 = value;
	}

}

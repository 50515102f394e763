package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for loginWithIpResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="loginWithIpResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="loginReturn" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginWithIpResponse", propOrder = { "_return" })
public class LoginWithIpResponse {

	// return is a Java keyword, so the field is _return. This annotation keeps the wire element
	// name return; without it JAXB would bind _return and lose the value. Null when absent.
	@XmlElement(name = "return")
	protected LoginReturn _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link LoginReturn }
	 * 
	 */
	public LoginReturn getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value
	 *            allowed object is {@link LoginReturn }
	 * 
	 */
	public void setReturn(LoginReturn value) {
		this._return = value;
	}

}

package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for loginRestResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="loginRestResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="sessionToken" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginRestResponse", propOrder = { "_return" })
public class LoginRestResponse {

	// The wire element is called return, which Java cannot use as a field name, so this annotation
	// maps it onto _return. The session token is null when the reply omits the element, as
	// minOccurs 0 permits.
	@XmlElement(name = "return")
	protected SessionToken _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link SessionToken }
	 * 
	 */
	public SessionToken getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value
	 *            allowed object is {@link SessionToken }
	 * 
	 */
	public void setReturn(SessionToken value) {
		this._return = value;
	}

}

package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for loginReturn complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="loginReturn">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="errMessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="isOK" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="token" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginReturn", propOrder = { "errMessage", "isOK", "token" })
public class LoginReturn {

	// Field names are the wire element names and must stay listed in propOrder, in this order:
	// errMessage, isOK, token. A renamed field that is not updated there fails binding.
	protected String errMessage;
	// Boolean, not boolean, because the element is optional. Null means the reply carried no isOK;
	// callers must not treat that as false or unbox it without a null check.
	protected Boolean isOK;
	// Also null when the reply has no token element.
	protected String token;

	/**
	 * Gets the value of the errMessage property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getErrMessage() {
		return errMessage;
	}

	/**
	 * Sets the value of the errMessage property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setErrMessage(String value) {
		this.errMessage = value;
	}

	/**
	 * Gets the value of the isOK property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isIsOK() {
		return isOK;
	}

	/**
	 * Sets the value of the isOK property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIsOK(Boolean value) {
		this.isOK = value;
	}

	/**
	 * Gets the value of the token property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Sets the value of the token property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setToken(String value) {
		this.token = value;
	}

}

package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cookieSearchType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this
 * class.
 * <pre>
 * &lt;complexType name="cookieSearchType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="cookieName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;any minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cookieSearchType", propOrder = {
  "cookieName",
  "any"
})
public class CookieSearchType {

  // required=true is not checked on unmarshalling unless a schema is set on the unmarshaller, so
  // this field can still be null when cookieName is missing.
  @XmlElement(required = true)
  protected String cookieName;
  // Collects any element after cookieName. With lax set, elements known to the JAXB context become
  // bound objects, and the rest stay DOM Elements.
  @XmlAnyElement(lax = true)
  protected List<Object> any;

  /**
   * Gets the value of the cookieName property.
   *
   * @return possible object is
   *         {@link String }
   */
  public String getCookieName() {
    return cookieName;
  }

  /**
   * Sets the value of the cookieName property.
   *
   * @param value allowed object is
   *              {@link String }
   */
  public void setCookieName(String value) {
    this.cookieName = value;
  }

  /**
   * Gets the value of the any property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the any property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getAny().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list
   * {@link Object }
   * {@link Element }
   */
  public List<Object> getAny() {
    // Created on first call, so the result is never null and can be added to in place.
    if (any == null) {
      any = new ArrayList<Object>();
    }
    return this.any;
  }

}

package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for availabilityFlagType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this
 * class.
 * <pre>
 * &lt;complexType name="availabilityFlagType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="scope" type="scopeType" default="anyHit"/>
 *         &lt;element name="monitoredOnly" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *         &lt;element name="regex" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "availabilityFlagType", propOrder = {
  "scope",
  "monitoredOnly",
  "regex"
})
public class AvailabilityFlagType {

  // Whitespace in scope is collapsed on unmarshal, so "  any   Hit " becomes "any Hit". The anyHit
  // default applies only to an element that is present but empty. An absent element leaves the
  // field null.
  @XmlElement(required = true, defaultValue = "anyHit")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  protected String scope;
  // Held as a Boolean, so an absent element reads as null. Unboxing isMonitoredOnly() straight
  // into a boolean then throws NullPointerException.
  @XmlElement(defaultValue = "false")
  protected Boolean monitoredOnly;
  protected List<String> regex;

  /**
   * Gets the value of the scope property.
   *
   * @return possible object is
   *         {@link String }
   */
  public String getScope() {
    // Returned as stored; the schema default anyHit is not filled in here.
    return scope;
  }

  /**
   * Sets the value of the scope property.
   *
   * @param value allowed object is
   *              {@link String }
   */
  public void setScope(String value) {
    this.scope = value;
  }

  /**
   * Gets the value of the monitoredOnly property.
   *
   * @return possible object is
   *         {@link Boolean }
   */
  public Boolean isMonitoredOnly() {
    return monitoredOnly;
  }

  /**
   * Sets the value of the monitoredOnly property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   */
  public void setMonitoredOnly(Boolean value) {
    this.monitoredOnly = value;
  }

  /**
   * Gets the value of the regex property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the regex property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getRegex().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list
   * {@link String }
   */
  public List<String> getRegex() {
    // Created on first call, so the getter never returns null and items can be added in place. An
    // empty list marshals to no regex elements at all.
    if (regex == null) {
      regex = new ArrayList<String>();
    }
    return this.regex;
  }

}

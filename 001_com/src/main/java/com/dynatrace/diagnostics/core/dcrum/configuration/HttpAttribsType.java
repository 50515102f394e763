package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for httpAttribsType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this
 * class.
 * <pre>
 * &lt;complexType name="httpAttribsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="attrib" type="{}httpMetricType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "httpAttribsType", propOrder = {
  "attrib"
})
public class HttpAttribsType {

  // The schema asks for at least one attrib, but nothing here enforces it. The list can be empty
  // after unmarshalling.
  @XmlElement(required = true)
  protected List<HttpMetricType> attrib;

  /**
   * Gets the value of the attrib property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the attrib property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getAttrib().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list
   * {@link HttpMetricType }
   */
  public List<HttpMetricType> getAttrib() {
    // Lazily created so the getter never returns null and items can be added in place. An empty
    // list marshals to no attrib elements.
    if (attrib == null) {
      attrib = new ArrayList<HttpMetricType>();
    }
    return this.attrib;
  }

}

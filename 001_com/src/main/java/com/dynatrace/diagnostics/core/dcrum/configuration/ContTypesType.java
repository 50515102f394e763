package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for contTypesType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this
 * class.
 * <pre>
 * &lt;complexType name="contTypesType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="useActiveContentType" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *         &lt;element name="contType" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contTypesType", propOrder = {
  "useActiveContentType",
  "contType"
})
public class ContTypesType {

  // An absent element leaves this null. The false default is used only for an element that is
  // present but empty. Unboxing a null result throws NullPointerException.
  @XmlElement(defaultValue = "false")
  protected Boolean useActiveContentType;
  // Stays null until the first call to getContType(), which creates it.
  protected List<String> contType;

  /**
   * Gets the value of the useActiveContentType property.
   *
   * @return possible object is
   *         {@link Boolean }
   */
  public Boolean isUseActiveContentType() {
    return useActiveContentType;
  }

  /**
   * Sets the value of the useActiveContentType property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   */
  public void setUseActiveContentType(Boolean value) {
    this.useActiveContentType = value;
  }

  /**
   * Gets the value of the contType property.
   * <p/>
   * <p/>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the contType property.
   * <p/>
   * <p/>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getContType().add(newItem);
   * </pre>
   * <p/>
   * <p/>
   * <p/>
   * Objects of the following type(s) are allowed in the list
   * {@link String }
   */
  public List<String> getContType() {
    // Lazily created so callers can add items directly, and the getter never returns null. An
    // empty list marshals to no contType elements.
    if (contType == null) {
      contType = new ArrayList<String>();
    }
    return this.contType;
  }

}

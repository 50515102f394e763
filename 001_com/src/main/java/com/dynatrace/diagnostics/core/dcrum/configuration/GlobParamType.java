package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for globParamType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this
 * class.
 * <pre>
 * &lt;complexType name="globParamType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="get" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *         &lt;element name="post" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *         &lt;element name="header" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "globParamType", propOrder = {
  "id",
  "get",
  "post",
  "header"
})
public class GlobParamType {

  // id is required in the schema, but the field stays null if unmarshalled input lacks it; nothing
  // here checks it.
  @XmlElement(required = true)
  protected String id;
  // All three flags share this rule. The true default applies only to an element that is present
  // but empty, so an absent one reads as null. Unboxing that null throws NullPointerException.
  @XmlElement(defaultValue = "true")
  protected Boolean get;
  @XmlElement(defaultValue = "true")
  protected Boolean post;
  @XmlElement(defaultValue = "true")
  protected Boolean header;

  /**
   * Gets the value of the id property.
   *
   * @return possible object is
   *         {@link String }
   */
  public String getId() {
    return id;
  }

  /**
   * Sets the value of the id property.
   *
   * @param value allowed object is
   *              {@link String }
   */
  public void setId(String value) {
    this.id = value;
  }

  /**
   * Gets the value of the get property.
   *
   * @return possible object is
   *         {@link Boolean }
   */
  public Boolean isGet() {
    // Returns the stored Boolean; the default true is not filled in here.
    return get;
  }

  /**
   * Sets the value of the get property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   */
  public void setGet(Boolean value) {
    this.get = value;
  }

  /**
   * Gets the value of the post property.
   *
   * @return possible object is
   *         {@link Boolean }
   */
  public Boolean isPost() {
    return post;
  }

  /**
   * Sets the value of the post property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   */
  public void setPost(Boolean value) {
    this.post = value;
  }

  /**
   * Gets the value of the header property.
   * 
   * @return
   *     possible object is
   *     {@link Boolean }
   *     
   */
  public Boolean isHeader() {
    return header;
  }

  /**
   * Sets the value of the header property.
   * 
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *     
   */
  public void setHeader(Boolean value) {
    this.header = value;
  }

  @Override
  public String toString() {
    // Prints each field as stored, so unset values show as null, for example GlobParamType{id='x',
    // get=null, post=true, header=true}.
    return "GlobParamType{" +
      "id='" + id + '\'' +
      ", get=" + get +
      ", post=" + post +
      ", header=" + header +
      '}';
  }
}

package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for httpCorrIdType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="httpCorrIdType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="simpleValue" type="{}simpleValueType" minOccurs="0"/>
 *         &lt;element name="regexValue" type="{}regexValueType" minOccurs="0"/>
 *         &lt;element name="regex" type="{}regexType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "httpCorrIdType", propOrder = {
  "simpleValue",
  "regexValue",
  "regex"
})
public class HttpCorrIdType {

  // All three are optional, and nothing here limits how many are set. A reader must handle any
  // mix, including none at all.
  protected SimpleValueType simpleValue;
  protected RegexValueType regexValue;
  // Maps to its own regex element, independent of regexValue; both may be non-null at once.
  protected RegexType regex;

  /**
   * Gets the value of the simpleValue property.
   *
   * @return
   *     possible object is
   *     {@link SimpleValueType }
   *
   */
  public SimpleValueType getSimpleValue() {
    // Null when simpleValue was absent.
    return simpleValue;
  }

  /**
   * Sets the value of the simpleValue property.
   *
   * @param value
   *     allowed object is
   *     {@link SimpleValueType }
   *
   */
  public void setSimpleValue(SimpleValueType value) {
    this.simpleValue = value;
  }

  /**
   * Gets the value of the regexValue property.
   *
   * @return
   *     possible object is
   *     {@link RegexValueType }
   *
   */
  public RegexValueType getRegexValue() {
    // Null when regexValue was absent; it is not filled from regex.
    return regexValue;
  }

  /**
   * Sets the value of the regexValue property.
   *
   * @param value
   *     allowed object is
   *     {@link RegexValueType }
   *
   */
  public void setRegexValue(RegexValueType value) {
    this.regexValue = value;
  }

  /**
   * Gets the value of the regex property.
   *
   * @return
   *     possible object is
   *     {@link RegexType }
   *
   */
  public RegexType getRegex() {
    return regex;
  }

  /**
   * Sets the value of the regex property.
   *
   * @param value
   *     allowed object is
   *     {@link RegexType }
   *
   */
  public void setRegex(RegexType value) {
    this.regex = value;
  }

}

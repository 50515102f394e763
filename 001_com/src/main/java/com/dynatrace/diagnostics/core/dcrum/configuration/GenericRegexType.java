package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for genericRegexType.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this
 * class.
 * <p/>
 * <pre>
 * &lt;simpleType name="genericRegexType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="basic"/>
 *     &lt;enumeration value="extended"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "genericRegexType")
@XmlEnum
public enum GenericRegexType {


  /**
   * Basic regular expression.
   */
  @XmlEnumValue("basic")
  BASIC("basic"),

  /**
   * Extended regular expression.
   */
  @XmlEnumValue("extended")
  EXTENDED("extended");
  private final String value;

  GenericRegexType(String v) {
    value = v;
  }

  /**
   * Returns the exact XML literal, for example "extended" for EXTENDED.
   */
  public String value() {
    return value;
  }

  /**
   * Exact, case-sensitive match on the XML literal. "Basic" or null throws
   * IllegalArgumentException rather than returning null.
   */
  public static GenericRegexType fromValue(String v) {
    for (GenericRegexType c: GenericRegexType.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}

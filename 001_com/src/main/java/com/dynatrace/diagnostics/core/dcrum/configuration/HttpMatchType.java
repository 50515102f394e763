package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for httpMatchType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="httpMatchType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;choice>
 *           &lt;element name="simple" type="{}simpleParamType" minOccurs="0"/>
 *           &lt;element name="glob" type="{}globParamType" minOccurs="0"/>
 *           &lt;element name="lglob" type="{}lglobParamType" minOccurs="0"/>
 *           &lt;element name="rglob" type="{}rglobParamType" minOccurs="0"/>
 *           &lt;element name="pattern" type="{}patternParamType" minOccurs="0"/>
 *           &lt;element name="regex" type="{}regexMimeEncodedParamType" minOccurs="0"/>
 *           &lt;element name="cookie" type="{}cookieSearchType" minOccurs="0"/>
 *           &lt;element name="ntlm" type="{}ntlmSearchType" minOccurs="0"/>
 *           &lt;element name="vglob" type="{}vglobParamType" minOccurs="0"/>
 *         &lt;/choice>
 *         &lt;element name="matchStart" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="matchEnd" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="maxMatchLength" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" default="4096"/>
 *         &lt;element name="get" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *         &lt;element name="post" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *         &lt;element name="header" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *         &lt;element name="responseHeader" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *         &lt;element name="responseBody" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *         &lt;element name="transform" type="{}httpTransformType"/>
 *         &lt;any minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "httpMatchType", propOrder = {
  "simple",
  "glob",
  "lglob",
  "rglob",
  "pattern",
  "regex",
  "cookie",
  "ntlm",
  "vglob",
  "matchStart",
  "matchEnd",
  "maxMatchLength",
  "get",
  "post",
  "header",
  "responseHeader",
  "responseBody",
  "transform",
  "any"
})
public class HttpMatchType {

  // The schema allows only one of these nine as a choice. Each has its own field and setter,
  // though, so several can be non-null after setting by hand, and code reading them must pick one.
  // Every alternative not given reads as null.
  protected SimpleParamType simple;
  protected GlobParamType glob;
  protected LglobParamType lglob;
  protected RglobParamType rglob;
  protected PatternParamType pattern;
  protected RegexMimeEncodedParamType regex;
  protected CookieSearchType cookie;
  protected NtlmSearchType ntlm;
  protected VglobParamType vglob;
  // matchStart and matchEnd are optional and null when absent.
  protected String matchStart;
  protected String matchEnd;
  // BigInteger keeps the unbounded range of positiveInteger. The setter stores any value, zero and
  // negatives included. 4096 applies only to an element that is present but empty, so an absent
  // one leaves null.
  @XmlElement(defaultValue = "4096")
  protected BigInteger maxMatchLength;
  // get, post and header default to true, and responseHeader and responseBody to false. In every
  // case an absent element leaves null, and unboxing that null throws NullPointerException.
  @XmlElement(defaultValue = "true")
  protected Boolean get;
  @XmlElement(defaultValue = "true")
  protected Boolean post;
  @XmlElement(defaultValue = "true")
  protected Boolean header;
  @XmlElement(defaultValue = "false")
  protected Boolean responseHeader;
  @XmlElement(defaultValue = "false")
  protected Boolean responseBody;
  // required=true is checked only with a schema set on the unmarshaller. Without one, a missing
  // transform leaves this null.
  @XmlElement(required = true)
  protected HttpTransformType transform;
  // Collects trailing elements after transform. Elements the JAXB context knows are bound, and the
  // rest stay DOM Elements.
  @XmlAnyElement(lax = true)
  protected List<Object> any;

  /**
   * Gets the value of the simple property.
   *
   * @return
   *     possible object is
   *     {@link SimpleParamType }
   *
   */
  public SimpleParamType getSimple() {
    // Null unless simple was the alternative given.
    return simple;
  }

  /**
   * Sets the value of the simple property.
   *
   * @param value
   *     allowed object is
   *     {@link SimpleParamType }
   *
   */
  public void setSimple(SimpleParamType value) {
    this.simple = value;
  }

  /**
   * Gets the value of the glob property.
   *
   * @return
   *     possible object is
   *     {@link GlobParamType }
   *
   */
  public GlobParamType getGlob() {
    return glob;
  }

  /**
   * Sets the value of the glob property.
   *
   * @param value
   *     allowed object is
   *     {@link GlobParamType }
   *
   */
  public void setGlob(GlobParamType value) {
    this.glob = value;
  }

  /**
   * Gets the value of the lglob property.
   *
   * @return
   *     possible object is
   *     {@link LglobParamType }
   *
   */
  public LglobParamType getLglob() {
    return lglob;
  }

  /**
   * Sets the value of the lglob property.
   *
   * @param value
   *     allowed object is
   *     {@link LglobParamType }
   *
   */
  public void setLglob(LglobParamType value) {
    this.lglob = value;
  }

  /**
   * Gets the value of the rglob property.
   *
   * @return
   *     possible object is
   *     {@link RglobParamType }
   *
   */
  public RglobParamType getRglob() {
    return rglob;
  }

  /**
   * Sets the value of the rglob property.
   *
   * @param value
   *     allowed object is
   *     {@link RglobParamType }
   *
   */
  public void setRglob(RglobParamType value) {
    this.rglob = value;
  }

  /**
   * Gets the value of the pattern property.
   *
   * @return
   *     possible object is
   *     {@link PatternParamType }
   *
   */
  public PatternParamType getPattern() {
    return pattern;
  }

  /**
   * Sets the value of the pattern property.
   *
   * @param value
   *     allowed object is
   *     {@link PatternParamType }
   *
   */
  public void setPattern(PatternParamType value) {
    this.pattern = value;
  }

  /**
   * Gets the value of the regex property.
   *
   * @return
   *     possible object is
   *     {@link RegexMimeEncodedParamType }
   *
   */
  public RegexMimeEncodedParamType getRegex() {
    return regex;
  }

  /**
   * Sets the value of the regex property.
   *
   * @param value
   *     allowed object is
   *     {@link RegexMimeEncodedParamType }
   *
   */
  public void setRegex(RegexMimeEncodedParamType value) {
    this.regex = value;
  }

  /**
   * Gets the value of the cookie property.
   *
   * @return
   *     possible object is
   *     {@link CookieSearchType }
   *
   */
  public CookieSearchType getCookie() {
    return cookie;
  }

  /**
   * Sets the value of the cookie property.
   *
   * @param value
   *     allowed object is
   *     {@link CookieSearchType }
   *
   */
  public void setCookie(CookieSearchType value) {
    this.cookie = value;
  }

  /**
   * Gets the value of the ntlm property.
   *
   * @return
   *     possible object is
   *     {@link NtlmSearchType }
   *
   */
  public NtlmSearchType getNtlm() {
    return ntlm;
  }

  /**
   * Sets the value of the ntlm property.
   *
   * @param value
   *     allowed object is
   *     {@link NtlmSearchType }
   *
   */
  public void setNtlm(NtlmSearchType value) {
    this.ntlm = value;
  }

  /**
   * Gets the value of the vglob property.
   *
   * @return
   *     possible object is
   *     {@link VglobParamType }
   *
   */
  public VglobParamType getVglob() {
    return vglob;
  }

  /**
   * Sets the value of the vglob property.
   *
   * @param value
   *     allowed object is
   *     {@link VglobParamType }
   *
   */
  public void setVglob(VglobParamType value) {
    this.vglob = value;
  }

  /**
   * Gets the value of the matchStart property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getMatchStart() {
    return matchStart;
  }

  /**
   * Sets the value of the matchStart property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setMatchStart(String value) {
    this.matchStart = value;
  }

  /**
   * Gets the value of the matchEnd property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getMatchEnd() {
    return matchEnd;
  }

  /**
   * Sets the value of the matchEnd property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setMatchEnd(String value) {
    this.matchEnd = value;
  }

  /**
   * Gets the value of the maxMatchLength property.
   *
   * @return
   *     possible object is
   *     {@link BigInteger }
   *
   */
  public BigInteger getMaxMatchLength() {
    // Convert with care. BigInteger.intValue() keeps only the low 32 bits, so 4294967296 becomes 0
    // and 2147483648 becomes -2147483648.
    return maxMatchLength;
  }

  /**
   * Sets the value of the maxMatchLength property.
   *
   * @param value
   *     allowed object is
   *     {@link BigInteger }
   *
   */
  public void setMaxMatchLength(BigInteger value) {
    // Stored unchecked; a null here marshals as no maxMatchLength element.
    this.maxMatchLength = value;
  }

  /**
   * Gets the value of the get property.
   *
   * @return
   *     possible object is
   *     {@link Boolean }
   *
   */
  public Boolean isGet() {
    // Null when get was absent; the true default is not applied here.
    return get;
  }

  /**
   * Sets the value of the get property.
   *
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *
   */
  public void setGet(Boolean value) {
    this.get = value;
  }

  /**
   * Gets the value of the post property.
   *
   * @return
   *     possible object is
   *     {@link Boolean }
   *
   */
  public Boolean isPost() {
    return post;
  }

  /**
   * Sets the value of the post property.
   *
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *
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

  /**
   * Gets the value of the responseHeader property.
   *
   * @return
   *     possible object is
   *     {@link Boolean }
   *
   */
  public Boolean isResponseHeader() {
    return responseHeader;
  }

  /**
   * Sets the value of the responseHeader property.
   *
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *
   */
  public void setResponseHeader(Boolean value) {
    this.responseHeader = value;
  }

  /**
   * Gets the value of the responseBody property.
   *
   * @return
   *     possible object is
   *     {@link Boolean }
   *
   */
  public Boolean isResponseBody() {
    // Null when responseBody was absent; the false default is not applied here.
    return responseBody;
  }

  /**
   * Sets the value of the responseBody property.
   *
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *
   */
  public void setResponseBody(Boolean value) {
    this.responseBody = value;
  }

  /**
   * Gets the value of the transform property.
   *
   * @return
   *     possible object is
   *     {@link HttpTransformType }
   *
   */
  public HttpTransformType getTransform() {
    // Can be null despite being required in the schema; check before use.
    return transform;
  }

  /**
   * Sets the value of the transform property.
   *
   * @param value
   *     allowed object is
   *     {@link HttpTransformType }
   *
   */
  public void setTransform(HttpTransformType value) {
    this.transform = value;
  }

  /**
   * Gets the value of the any property.
   *
   * <p>This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the any property.
   *
   * <p>For example, to add a new item, do as follows:
   * <pre>
   *    getAny().add(newItem);
   * </pre>
   *
   *
   * <p>Objects of the following type(s) are allowed in the list
   * {@link Object }
   * {@link Element }
   *
   *
   */
  public List<Object> getAny() {
    // Lazily created so the getter never returns null and items can be added in place.
    if (any == null) {
      any = new ArrayList<Object>();
    }
    return this.any;
  }

}

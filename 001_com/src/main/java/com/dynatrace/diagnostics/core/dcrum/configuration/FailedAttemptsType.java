package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for failedAttemptsType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this
 * class.
 * <pre>
 * &lt;complexType name="failedAttemptsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="transportFailures">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="standaloneDead" type="{}availabilityFlagType"/>
 *                   &lt;element name="standaloneBreak" type="{}availabilityFlagType"/>
 *                   &lt;element name="discarded" type="{}availabilityFlagType"/>
 *                   &lt;element name="hitDead" type="{}availabilityFlagType"/>
 *                   &lt;element name="hitBreak" type="{}availabilityFlagType"/>
 *                   &lt;element name="clientError" type="{}availabilityFlagType"/>
 *                   &lt;element name="serverError" type="{}availabilityFlagType"/>
 *                   &lt;element name="unauthError" type="{}availabilityFlagType"/>
 *                   &lt;element name="notFoundError" type="{}availabilityFlagType"/>
 *                   &lt;element name="customClientError" type="{}availabilityFlagType"/>
 *                   &lt;element name="customServerError1" type="{}availabilityFlagType"/>
 *                   &lt;element name="customServerError2" type="{}availabilityFlagType"/>
 *                   &lt;any minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="applicationFailures">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="appl1Error" type="{}availabilityFlagType"/>
 *                   &lt;element name="appl2Error" type="{}availabilityFlagType"/>
 *                   &lt;element name="appl3Error" type="{}availabilityFlagType"/>
 *                   &lt;element name="appl4Error" type="{}availabilityFlagType"/>
 *                   &lt;element name="appl5Error" type="{}availabilityFlagType"/>
 *                   &lt;any minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "failedAttemptsType", propOrder = {
  "transportFailures",
  "applicationFailures"
})
public class FailedAttemptsType {

  // Neither field has required=true, so each is null when its element is missing from the input.
  // Check both before reaching the nested flags. Field names must stay in step with propOrder, or
  // creating the JAXB context fails.
  protected TransportFailures transportFailures;
  protected ApplicationFailures applicationFailures;

  /**
   * Gets the value of the transportFailures property.
   *
   * @return possible object is
   *         {@link FailedAttemptsType.TransportFailures }
   */
  public TransportFailures getTransportFailures() {
    // Returns the stored object itself, so edits made through it change this instance.
    return transportFailures;
  }

  /**
   * Sets the value of the transportFailures property.
   *
   * @param value allowed object is
   *              {@link FailedAttemptsType.TransportFailures }
   */
  public void setTransportFailures(TransportFailures value) {
    // Stores the reference as given; null is accepted and then read back as null.
    this.transportFailures = value;
  }

  /**
   * Gets the value of the applicationFailures property.
   *
   * @return possible object is
   *         {@link FailedAttemptsType.ApplicationFailures }
   */
  public ApplicationFailures getApplicationFailures() {
    // Null when applicationFailures was absent from the input.
    return applicationFailures;
  }

  /**
   * Sets the value of the applicationFailures property.
   *
   * @param value allowed object is
   *              {@link FailedAttemptsType.ApplicationFailures }
   */
  public void setApplicationFailures(ApplicationFailures value) {
    // Stores the reference as given, with no check of its five flags.
    this.applicationFailures = value;
  }


  /**
   * <p>Java class for anonymous complex type.
   * <p/>
   * <p>The following schema fragment specifies the expected content contained within this
   * class.
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="appl1Error" type="{}availabilityFlagType"/>
   *         &lt;element name="appl2Error" type="{}availabilityFlagType"/>
   *         &lt;element name="appl3Error" type="{}availabilityFlagType"/>
   *         &lt;element name="appl4Error" type="{}availabilityFlagType"/>
   *         &lt;element name="appl5Error" type="{}availabilityFlagType"/>
   *         &lt;any minOccurs="0"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "appl1Error",
    "appl2Error",
    "appl3Error",
    "appl4Error",
    "appl5Error",
    "any"
  })
  public static class ApplicationFailures {

    // Static nested so JAXB can create it without an enclosing FailedAttemptsType. The empty type
    // name makes it an anonymous type, bound only under its parent element. Each flag is required
    // in the schema, but unmarshalling without a schema set leaves a missing one null. On output,
    // propOrder writes them appl1Error through appl5Error, then any.
    @XmlElement(required = true)
    protected AvailabilityFlagType appl1Error;
    @XmlElement(required = true)
    protected AvailabilityFlagType appl2Error;
    @XmlElement(required = true)
    protected AvailabilityFlagType appl3Error;
    @XmlElement(required = true)
    protected AvailabilityFlagType appl4Error;
    @XmlElement(required = true)
    protected AvailabilityFlagType appl5Error;
    // Takes any element after appl5Error. With lax, elements the JAXB context knows become bound
    // objects, and the others remain DOM Elements.
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    /**
     * Gets the value of the appl1Error property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getAppl1Error() {
      // Null if appl1Error was missing. Otherwise this is the live object, shared with this
      // instance rather than copied.
      return appl1Error;
    }

    /**
     * Sets the value of the appl1Error property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setAppl1Error(AvailabilityFlagType value) {
      // Nothing here checks that the required element is present; null is stored as is.
      this.appl1Error = value;
    }

    /**
     * Gets the value of the appl2Error property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getAppl2Error() {
      // Null if appl2Error was missing; check before reading its scope or regex list.
      return appl2Error;
    }

    /**
     * Sets the value of the appl2Error property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setAppl2Error(AvailabilityFlagType value) {
      this.appl2Error = value;
    }

    /**
     * Gets the value of the appl3Error property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getAppl3Error() {
      return appl3Error;
    }

    /**
     * Sets the value of the appl3Error property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setAppl3Error(AvailabilityFlagType value) {
      this.appl3Error = value;
    }

    /**
     * Gets the value of the appl4Error property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getAppl4Error() {
      // Same rule as the other flags: null when the element was absent.
      return appl4Error;
    }

    /**
     * Sets the value of the appl4Error property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setAppl4Error(AvailabilityFlagType value) {
      this.appl4Error = value;
    }

    /**
     * Gets the value of the appl5Error property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getAppl5Error() {
      return appl5Error;
    }

    /**
     * Sets the value of the appl5Error property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setAppl5Error(AvailabilityFlagType value) {
      this.appl5Error = value;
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
      // Created on first call, so the result is never null and can be added to in place. Left
      // empty, it marshals to nothing.
      if (any == null) {
        any = new ArrayList<Object>();
      }
      return this.any;
    }

  }


  /**
   * <p>Java class for anonymous complex type.
   * <p/>
   * <p>The following schema fragment specifies the expected content contained within this
   * class.
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="standaloneDead" type="{}availabilityFlagType"/>
   *         &lt;element name="standaloneBreak" type="{}availabilityFlagType"/>
   *         &lt;element name="discarded" type="{}availabilityFlagType"/>
   *         &lt;element name="hitDead" type="{}availabilityFlagType"/>
   *         &lt;element name="hitBreak" type="{}availabilityFlagType"/>
   *         &lt;element name="clientError" type="{}availabilityFlagType"/>
   *         &lt;element name="serverError" type="{}availabilityFlagType"/>
   *         &lt;element name="unauthError" type="{}availabilityFlagType"/>
   *         &lt;element name="notFoundError" type="{}availabilityFlagType"/>
   *         &lt;element name="customClientError" type="{}availabilityFlagType"/>
   *         &lt;element name="customServerError1" type="{}availabilityFlagType"/>
   *         &lt;element name="customServerError2" type="{}availabilityFlagType"/>
   *         &lt;any minOccurs="0"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "standaloneDead",
    "standaloneBreak",
    "discarded",
    "hitDead",
    "hitBreak",
    "clientError",
    "serverError",
    "unauthError",
    "notFoundError",
    "customClientError",
    "customServerError1",
    "customServerError2",
    "any"
  })
  public static class TransportFailures {

    // Follows the same rules as ApplicationFailures. It is static so JAXB can create it, it is an
    // anonymous type, and its twelve flags are required only on the schema side, so any of them
    // can be null after unmarshalling. propOrder fixes their output order, with standaloneDead
    // first and any last.
    @XmlElement(required = true)
    protected AvailabilityFlagType standaloneDead;
    @XmlElement(required = true)
    protected AvailabilityFlagType standaloneBreak;
    @XmlElement(required = true)
    protected AvailabilityFlagType discarded;
    @XmlElement(required = true)
    protected AvailabilityFlagType hitDead;
    @XmlElement(required = true)
    protected AvailabilityFlagType hitBreak;
    @XmlElement(required = true)
    protected AvailabilityFlagType clientError;
    @XmlElement(required = true)
    protected AvailabilityFlagType serverError;
    @XmlElement(required = true)
    protected AvailabilityFlagType unauthError;
    @XmlElement(required = true)
    protected AvailabilityFlagType notFoundError;
    @XmlElement(required = true)
    protected AvailabilityFlagType customClientError;
    @XmlElement(required = true)
    protected AvailabilityFlagType customServerError1;
    @XmlElement(required = true)
    protected AvailabilityFlagType customServerError2;
    // Gathers elements that follow customServerError2. Known ones are bound to objects, and
    // unknown ones are kept as DOM Elements.
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    /**
     * Gets the value of the standaloneDead property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getStandaloneDead() {
      // Null when standaloneDead was absent. Callers should check before reading its scope or
      // regex list.
      return standaloneDead;
    }

    /**
     * Sets the value of the standaloneDead property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setStandaloneDead(AvailabilityFlagType value) {
      // Stores the given reference; a later change to that object shows up here as well.
      this.standaloneDead = value;
    }

    /**
     * Gets the value of the standaloneBreak property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getStandaloneBreak() {
      return standaloneBreak;
    }

    /**
     * Sets the value of the standaloneBreak property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setStandaloneBreak(AvailabilityFlagType value) {
      this.standaloneBreak = value;
    }

    /**
     * Gets the value of the discarded property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getDiscarded() {
      return discarded;
    }

    /**
     * Sets the value of the discarded property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setDiscarded(AvailabilityFlagType value) {
      this.discarded = value;
    }

    /**
     * Gets the value of the hitDead property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getHitDead() {
      // Returns the stored reference; no copy is made.
      return hitDead;
    }

    /**
     * Sets the value of the hitDead property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setHitDead(AvailabilityFlagType value) {
      this.hitDead = value;
    }

    /**
     * Gets the value of the hitBreak property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getHitBreak() {
      return hitBreak;
    }

    /**
     * Sets the value of the hitBreak property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setHitBreak(AvailabilityFlagType value) {
      this.hitBreak = value;
    }

    /**
     * Gets the value of the clientError property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getClientError() {
      return clientError;
    }

    /**
     * Sets the value of the clientError property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setClientError(AvailabilityFlagType value) {
      this.clientError = value;
    }

    /**
     * Gets the value of the serverError property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getServerError() {
      // Null when serverError was missing from the input.
      return serverError;
    }

    /**
     * Sets the value of the serverError property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setServerError(AvailabilityFlagType value) {
      this.serverError = value;
    }

    /**
     * Gets the value of the unauthError property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getUnauthError() {
      return unauthError;
    }

    /**
     * Sets the value of the unauthError property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setUnauthError(AvailabilityFlagType value) {
      this.unauthError = value;
    }

    /**
     * Gets the value of the notFoundError property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getNotFoundError() {
      return notFoundError;
    }

    /**
     * Sets the value of the notFoundError property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setNotFoundError(AvailabilityFlagType value) {
      this.notFoundError = value;
    }

    /**
     * Gets the value of the customClientError property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getCustomClientError() {
      return customClientError;
    }

    /**
     * Sets the value of the customClientError property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setCustomClientError(AvailabilityFlagType value) {
      this.customClientError = value;
    }

    /**
     * Gets the value of the customServerError1 property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getCustomServerError1() {
      // customServerError1 and customServerError2 are separate fields; each getter returns only
      // its own.
      return customServerError1;
    }

    /**
     * Sets the value of the customServerError1 property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setCustomServerError1(AvailabilityFlagType value) {
      this.customServerError1 = value;
    }

    /**
     * Gets the value of the customServerError2 property.
     *
     * @return possible object is
     *         {@link AvailabilityFlagType }
     */
    public AvailabilityFlagType getCustomServerError2() {
      return customServerError2;
    }

    /**
     * Sets the value of the customServerError2 property.
     *
     * @param value allowed object is
     *              {@link AvailabilityFlagType }
     */
    public void setCustomServerError2(AvailabilityFlagType value) {
      this.customServerError2 = value;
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
      // Lazily created so the getter never returns null. An empty list writes no extra elements.
      if (any == null) {
        any = new ArrayList<Object>();
      }
      return this.any;
    }

  }

}

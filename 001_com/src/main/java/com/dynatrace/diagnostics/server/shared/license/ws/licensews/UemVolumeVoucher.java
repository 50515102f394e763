package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for uemVolumeVoucher complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="uemVolumeVoucher">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="company" type="company" minOccurs="0"/>
 *         &lt;element name="consumptionOverage" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="consumptionValidFrom" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="consumptionValidTo" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="consumptionVolume" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="consumptionVolumeUsed" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="createdBy" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="creationDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="currentVolume" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="edition" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="expireDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="free" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="fromDeactivation" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="graceTransactions" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="issueDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="licenseKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="nextRecurringDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="recipient" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="recurring" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="redeemDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="returned" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="returnedFromLicenseKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="status" type="uemVolumeVoucherState" minOccurs="0"/>
 *         &lt;element name="updateDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="updatedBy" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="version" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="volume" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "uemVolumeVoucher", propOrder = {
    "company",
    "consumptionOverage",
    "consumptionValidFrom",
    "consumptionValidTo",
    "consumptionVolume",
    "consumptionVolumeUsed",
    "createdBy",
    "creationDate",
    "currentVolume",
    "edition",
    "expireDate",
    "free",
    "fromDeactivation",
    "graceTransactions",
    "id",
    "issueDate",
    "licenseKey",
    "nextRecurringDate",
    "recipient",
    "recurring",
    "redeemDate",
    "returned",
    "returnedFromLicenseKey",
    "status",
    "updateDate",
    "updatedBy",
    "version",
    "volume"
})
public class UemVolumeVoucher {

    // Fields are bound directly and written in propOrder order. Every field name must appear in
    // propOrder, or JAXB rejects the class when the context is built.
    protected Company company;
    // The long counters here are required elements held as primitives, so an omitted element reads
    // back as 0, never null.
    protected long consumptionOverage;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar consumptionValidFrom;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar consumptionValidTo;
    // consumptionVolume is a whole-number long, while consumptionVolumeUsed is a decimal that can
    // hold fractions. Convert before combining them.
    protected long consumptionVolume;
    // Null when absent, unlike the long volume fields, so null and zero must be handled apart.
    // Example: BigDecimal.valueOf(2000).subtract(new BigDecimal("1250.5")) leaves 749.5.
    protected BigDecimal consumptionVolumeUsed;
    protected String createdBy;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar creationDate;
    // currentVolume, volume, consumptionVolume and graceTransactions are separate values; none is
    // derived from another in this class.
    protected long currentVolume;
    protected String edition;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar expireDate;
    // The booleans are required in the schema; an absent element leaves false.
    protected boolean free;
    protected boolean fromDeactivation;
    protected long graceTransactions;
    // id is an xs:int with range -2147483648 to 2147483647, narrower than the long id in Product.
    protected int id;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar issueDate;
    // licenseKey and returnedFromLicenseKey are independent strings; no setter here ties one to
    // the other or to returned.
    protected String licenseKey;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar nextRecurringDate;
    protected String recipient;
    protected boolean recurring;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar redeemDate;
    protected boolean returned;
    protected String returnedFromLicenseKey;
    // Null when the element is absent; otherwise one of the four UemVolumeVoucherState constants.
    protected UemVolumeVoucherState status;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar updateDate;
    protected String updatedBy;
    protected String version;
    // Last in propOrder, so it is the final element written.
    protected long volume;

    /**
     * Gets the value of the company property.
     * 
     * @return
     *     possible object is
     *     {@link Company }
     *     
     */
    public Company getCompany() {
        // The company object is returned by reference; changes through it affect this voucher.
        return company;
    }

    /**
     * Sets the value of the company property.
     * 
     * @param value
     *     allowed object is
     *     {@link Company }
     *     
     */
    public void setCompany(Company value) {
        this.company = value;
    }

    /**
     * Gets the value of the consumptionOverage property.
     * 
     */
    public long getConsumptionOverage() {
        return consumptionOverage;
    }

    /**
     * Sets the value of the consumptionOverage property.
     * 
     */
    public void setConsumptionOverage(long value) {
        this.consumptionOverage = value;
    }

    /**
     * Gets the value of the consumptionValidFrom property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getConsumptionValidFrom() {
        // The calendar itself is returned, not a copy. The same holds for every date getter in
        // this class.
        return consumptionValidFrom;
    }

    /**
     * Sets the value of the consumptionValidFrom property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setConsumptionValidFrom(XMLGregorianCalendar value) {
        this.consumptionValidFrom = value;
    }

    /**
     * Gets the value of the consumptionValidTo property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getConsumptionValidTo() {
        return consumptionValidTo;
    }

    /**
     * Sets the value of the consumptionValidTo property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setConsumptionValidTo(XMLGregorianCalendar value) {
        this.consumptionValidTo = value;
    }

    /**
     * Gets the value of the consumptionVolume property.
     * 
     */
    public long getConsumptionVolume() {
        return consumptionVolume;
    }

    /**
     * Sets the value of the consumptionVolume property.
     * 
     */
    public void setConsumptionVolume(long value) {
        this.consumptionVolume = value;
    }

    /**
     * Gets the value of the consumptionVolumeUsed property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getConsumptionVolumeUsed() {
        // Null when absent; check before calling compareTo or doing arithmetic.
        return consumptionVolumeUsed;
    }

    /**
     * Sets the value of the consumptionVolumeUsed property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setConsumptionVolumeUsed(BigDecimal value) {
        this.consumptionVolumeUsed = value;
    }

    /**
     * Gets the value of the createdBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Sets the value of the createdBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreatedBy(String value) {
        this.createdBy = value;
    }

    /**
     * Gets the value of the creationDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getCreationDate() {
        return creationDate;
    }

    /**
     * Sets the value of the creationDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setCreationDate(XMLGregorianCalendar value) {
        this.creationDate = value;
    }

    /**
     * Gets the value of the currentVolume property.
     * 
     */
    public long getCurrentVolume() {
        return currentVolume;
    }

    /**
     * Sets the value of the currentVolume property.
     * 
     */
    public void setCurrentVolume(long value) {
        this.currentVolume = value;
    }

    /**
     * Gets the value of the edition property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEdition() {
        return edition;
    }

    /**
     * Sets the value of the edition property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEdition(String value) {
        this.edition = value;
    }

    /**
     * Gets the value of the expireDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getExpireDate() {
        return expireDate;
    }

    /**
     * Sets the value of the expireDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setExpireDate(XMLGregorianCalendar value) {
        // No check against issueDate or creationDate; any calendar, or null, is accepted.
        this.expireDate = value;
    }

    /**
     * Gets the value of the free property.
     * 
     */
    public boolean isFree() {
        return free;
    }

    /**
     * Sets the value of the free property.
     * 
     */
    public void setFree(boolean value) {
        this.free = value;
    }

    /**
     * Gets the value of the fromDeactivation property.
     * 
     */
    public boolean isFromDeactivation() {
        return fromDeactivation;
    }

    /**
     * Sets the value of the fromDeactivation property.
     * 
     */
    public void setFromDeactivation(boolean value) {
        this.fromDeactivation = value;
    }

    /**
     * Gets the value of the graceTransactions property.
     * 
     */
    public long getGraceTransactions() {
        return graceTransactions;
    }

    /**
     * Sets the value of the graceTransactions property.
     * 
     */
    public void setGraceTransactions(long value) {
        this.graceTransactions = value;
    }

    /**
     * Gets the value of the id property.
     * 
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     */
    public void setId(int value) {
        this.id = value;
    }

    /**
     * Gets the value of the issueDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getIssueDate() {
        return issueDate;
    }

    /**
     * Sets the value of the issueDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setIssueDate(XMLGregorianCalendar value) {
        this.issueDate = value;
    }

    /**
     * Gets the value of the licenseKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Sets the value of the licenseKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLicenseKey(String value) {
        this.licenseKey = value;
    }

    /**
     * Gets the value of the nextRecurringDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getNextRecurringDate() {
        return nextRecurringDate;
    }

    /**
     * Sets the value of the nextRecurringDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setNextRecurringDate(XMLGregorianCalendar value) {
        this.nextRecurringDate = value;
    }

    /**
     * Gets the value of the recipient property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRecipient() {
        return recipient;
    }

    /**
     * Sets the value of the recipient property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRecipient(String value) {
        this.recipient = value;
    }

    /**
     * Gets the value of the recurring property.
     * 
     */
    public boolean isRecurring() {
        // recurring and nextRecurringDate are not tied together here; either may be set alone.
        return recurring;
    }

    /**
     * Sets the value of the recurring property.
     * 
     */
    public void setRecurring(boolean value) {
        this.recurring = value;
    }

    /**
     * Gets the value of the redeemDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getRedeemDate() {
        // Setting a redeem date does not change status, nor the reverse.
        return redeemDate;
    }

    /**
     * Sets the value of the redeemDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setRedeemDate(XMLGregorianCalendar value) {
        this.redeemDate = value;
    }

    /**
     * Gets the value of the returned property.
     * 
     */
    public boolean isReturned() {
        // Independent of returnedFromLicenseKey in this class.
        return returned;
    }

    /**
     * Sets the value of the returned property.
     * 
     */
    public void setReturned(boolean value) {
        this.returned = value;
    }

    /**
     * Gets the value of the returnedFromLicenseKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReturnedFromLicenseKey() {
        return returnedFromLicenseKey;
    }

    /**
     * Sets the value of the returnedFromLicenseKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReturnedFromLicenseKey(String value) {
        this.returnedFromLicenseKey = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link UemVolumeVoucherState }
     *     
     */
    public UemVolumeVoucherState getStatus() {
        // Null when no status was sent.
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link UemVolumeVoucherState }
     *     
     */
    public void setStatus(UemVolumeVoucherState value) {
        this.status = value;
    }

    /**
     * Gets the value of the updateDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getUpdateDate() {
        return updateDate;
    }

    /**
     * Sets the value of the updateDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setUpdateDate(XMLGregorianCalendar value) {
        this.updateDate = value;
    }

    /**
     * Gets the value of the updatedBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUpdatedBy() {
        return updatedBy;
    }

    /**
     * Sets the value of the updatedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUpdatedBy(String value) {
        this.updatedBy = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the volume property.
     * 
     */
    public long getVolume() {
        return volume;
    }

    /**
     * Sets the value of the volume property.
     * 
     */
    public void setVolume(long value) {
        this.volume = value;
    }

}

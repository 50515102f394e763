package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for remoteLicense complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="remoteLicense">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="licenseContent" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *         &lt;element name="licenseFileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="licenseKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "remoteLicense", namespace = "http://webservice.licensegenerator.dynatrace.com/", propOrder = {
    "licenseContent",
    "licenseFileName",
    "licenseKey"
})
public class RemoteLicense {

    // This type names its own namespace in XmlType, so it is bound outside the package default.
    // The bytes travel as base64 text, which JAXB encodes and decodes, so callers see raw bytes.
    // Null when the element is absent.
    protected byte[] licenseContent;
    protected String licenseFileName;
    // Optional like the file name; both are null when absent.
    protected String licenseKey;

    /**
     * Gets the value of the licenseContent property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getLicenseContent() {
        // Returns the stored array itself; writes into it change this object.
        return licenseContent;
    }

    /**
     * Sets the value of the licenseContent property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setLicenseContent(byte[] value) {
        // The cast does nothing. The array is stored by reference, so a caller that keeps and
        // modifies it also changes what is marshalled later.
        this.licenseContent = value;
    }

    /**
     * Gets the value of the licenseFileName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLicenseFileName() {
        return licenseFileName;
    }

    /**
     * Sets the value of the licenseFileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLicenseFileName(String value) {
        this.licenseFileName = value;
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

}

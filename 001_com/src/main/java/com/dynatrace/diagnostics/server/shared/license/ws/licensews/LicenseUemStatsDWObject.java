package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for licenseUemStatsDWObject complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="licenseUemStatsDWObject">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="volumeRedeemed" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="vouchersRedeemed" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType></pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licenseUemStatsDWObject", propOrder = {
    "id",
    "volumeRedeemed",
    "vouchersRedeemed"
})
public class LicenseUemStatsDWObject {

    // Fields are primitives, so an element missing from the response reads as 0 and cannot be told
    // apart from a real zero. volumeRedeemed is a long to match the schema's xsd:long, while id
    // and vouchersRedeemed stay int.
    protected int id;
    protected long volumeRedeemed;
    protected int vouchersRedeemed;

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
     * Gets the value of the volumeRedeemed property.
     * 
     */
    public long getVolumeRedeemed() {
        return volumeRedeemed;
    }

    /**
     * Sets the value of the volumeRedeemed property.
     * 
     */
    public void setVolumeRedeemed(long value) {
        this.volumeRedeemed = value;
    }

    /**
     * Gets the value of the vouchersRedeemed property.
     * 
     */
    public int getVouchersRedeemed() {
        return vouchersRedeemed;
    }

    /**
     * Sets the value of the vouchersRedeemed property.
     * 
     */
    public void setVouchersRedeemed(int value) {
        this.vouchersRedeemed = value;
    }

}

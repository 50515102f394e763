package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for product complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="product">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="companyId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="endOfMaintenanceDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="productType" type="productType" minOccurs="0"/>
 *         &lt;element name="prospect" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="supporttype" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "product", propOrder = {
    "companyId",
    "endOfMaintenanceDate",
    "id",
    "productType",
    "prospect",
    "supporttype"
})
public class Product {

    // Field access maps each field to the element of the same name, in propOrder order. Renaming a
    // field renames the element unless an annotation keeps the old name.
    protected String companyId;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endOfMaintenanceDate;
    // id, prospect and supporttype are required elements held as primitives. They are never null,
    // and they read back as 0 or false when a document omits them, which cannot be told apart from
    // a sent zero or false.
    protected long id;
    // Null when the element is absent; otherwise one of the five ProductType constants.
    protected ProductType productType;
    protected boolean prospect;
    // A plain xs:int; this class gives its values no meaning.
    protected int supporttype;

    /**
     * Gets the value of the companyId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompanyId() {
        return companyId;
    }

    /**
     * Sets the value of the companyId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompanyId(String value) {
        this.companyId = value;
    }

    /**
     * Gets the value of the endOfMaintenanceDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEndOfMaintenanceDate() {
        // Returns the stored calendar itself; changing it changes this product.
        return endOfMaintenanceDate;
    }

    /**
     * Sets the value of the endOfMaintenanceDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEndOfMaintenanceDate(XMLGregorianCalendar value) {
        this.endOfMaintenanceDate = value;
    }

    /**
     * Gets the value of the id property.
     * 
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     */
    public void setId(long value) {
        this.id = value;
    }

    /**
     * Gets the value of the productType property.
     * 
     * @return
     *     possible object is
     *     {@link ProductType }
     *     
     */
    public ProductType getProductType() {
        return productType;
    }

    /**
     * Sets the value of the productType property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductType }
     *     
     */
    public void setProductType(ProductType value) {
        this.productType = value;
    }

    /**
     * Gets the value of the prospect property.
     * 
     */
    public boolean isProspect() {
        return prospect;
    }

    /**
     * Sets the value of the prospect property.
     * 
     */
    public void setProspect(boolean value) {
        this.prospect = value;
    }

    /**
     * Gets the value of the supporttype property.
     * 
     */
    public int getSupporttype() {
        return supporttype;
    }

    /**
     * Sets the value of the supporttype property.
     * 
     */
    public void setSupporttype(int value) {
        this.supporttype = value;
    }

}

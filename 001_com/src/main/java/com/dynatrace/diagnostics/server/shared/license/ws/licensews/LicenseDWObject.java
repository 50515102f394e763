package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for licenseDWObject complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licenseDWObject", propOrder = { "agentsConfig", "companyId", "edition", "id", "status", "uemStats",
		"validFrom", "validTo", "version" })
public class LicenseDWObject {

	// Every field is a reference type, so any element absent from the XML comes back null, and
	// callers must check before dereferencing. Field names must stay in step with propOrder, or
	// JAXB context creation fails.
	protected LicenseAgentsConfigDWObject agentsConfig;
	protected String companyId;
	protected LicenseEditionDWObject edition;
	// Unlike the int id on LicenseAgentsConfigDWObject, this id is a String.
	protected String id;
	protected LicenseStateDWObject status;
	protected LicenseUemStatsDWObject uemStats;
	// Mapping to xs:dateTime keeps the time of day and any timezone offset, not just the date. No
	// ordering between validFrom and validTo is enforced here.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar validFrom;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar validTo;
	protected LicenseVersionDWObject version;

	/**
	 * Gets the value of the agentsConfig property.
	 * 
	 * @return possible object is {@link LicenseAgentsConfigDWObject }
	 * 
	 */
	public LicenseAgentsConfigDWObject getAgentsConfig() {
		return agentsConfig;
	}

	/**
	 * Sets the value of the agentsConfig property.
	 * 
	 * @param value
	 *            allowed object is {@link LicenseAgentsConfigDWObject }
	 * 
	 */
	public void setAgentsConfig(LicenseAgentsConfigDWObject value) {
		this.agentsConfig = value;
	}

	/**
	 * Gets the value of the companyId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCompanyId() {
		return companyId;
	}

	/**
	 * Sets the value of the companyId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCompanyId(String value) {
		this.companyId = value;
	}

	/**
	 * Gets the value of the edition property.
	 * 
	 * @return possible object is {@link LicenseEditionDWObject }
	 * 
	 */
	public LicenseEditionDWObject getEdition() {
		return edition;
	}

	/**
	 * Sets the value of the edition property.
	 * 
	 * @param value
	 *            allowed object is {@link LicenseEditionDWObject }
	 * 
	 */
	public void setEdition(LicenseEditionDWObject value) {
		this.edition = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return possible object is {@link LicenseStateDWObject }
	 * 
	 */
	public LicenseStateDWObject getStatus() {
		return status;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param value
	 *            allowed object is {@link LicenseStateDWObject }
	 * 
	 */
	public void setStatus(LicenseStateDWObject value) {
		this.status = value;
	}

	/**
	 * Gets the value of the uemStats property.
	 * 
	 * @return possible object is {@link LicenseUemStatsDWObject }
	 * 
	 */
	public LicenseUemStatsDWObject getUemStats() {
		return uemStats;
	}

	/**
	 * Sets the value of the uemStats property.
	 * 
	 * @param value
	 *            allowed object is {@link LicenseUemStatsDWObject }
	 * 
	 */
	public void setUemStats(LicenseUemStatsDWObject value) {
		this.uemStats = value;
	}

	/**
	 * Gets the value of the validFrom property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getValidFrom() {
		return validFrom;
	}

	/**
	 * Sets the value of the validFrom property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setValidFrom(XMLGregorianCalendar value) {
		this.validFrom = value;
	}

	/**
	 * Gets the value of the validTo property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getValidTo() {
		return validTo;
	}

	/**
	 * Sets the value of the validTo property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setValidTo(XMLGregorianCalendar value) {
		this.validTo = value;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link LicenseVersionDWObject }
	 * 
	 */
	public LicenseVersionDWObject getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is {@link LicenseVersionDWObject }
	 * 
	 */
	public void setVersion(LicenseVersionDWObject value) {
		this.version = value;
	}

}

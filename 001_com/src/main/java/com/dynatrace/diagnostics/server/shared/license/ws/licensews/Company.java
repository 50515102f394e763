/*
 * Holds one customer account record for the license web service, and JAXB maps it to and from XML
 * field by field. Most values are plain strings, ints and booleans, while agentsStats,
 * licenseStats, products and validationResult point to other bound types that JAXB nests as child
 * elements. Each getter returns its field as stored and each setter replaces it, with no
 * validation and no derived state. The one exception is getProducts, which builds its list on
 * first use. Callers can fill or read the object in any order, because no member depends on
 * another.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * With field access JAXB reads and writes the fields below directly and never calls the accessors.
 * propOrder fixes the element sequence and must name every bound field: if a field is added
 * without a matching entry, JAXB rejects the class when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "company", propOrder = {
    "accountType",
    "agentsStats",
    "apmEnterpriseCsm",
    "apmGuardianAccount",
    "apmSaasCsm",
    "billingCountry",
    "calculatedVersion",
    "clientNumber",
    "cmaVerified",
    "csaHealthRating",
    "csaTouchRate",
    "dcRumInstalledRelease",
    "diggId",
    "dtInstalledRelease",
    "dynaTraceAccountType",
    "dynaTraceLicensingType",
    "fallbackVersion",
    "geography",
    "gomezAccountType",
    "hasLicensedDynaTrace",
    "hasLicensedDynaTraceActive",
    "hasLicensedGomez",
    "hasLicensedGomezActive",
    "hasLicensedOnPrem",
    "hasLicensedOnPremActive",
    "id",
    "lastUpdate",
    "licenseStats",
    "masterPartner",
    "maxDownloadedVersion",
    "maxDownloadedVersionWithBuildnumber",
    "maxLicenseVersion",
    "maxUipVersion",
    "merged",
    "name",
    "notApmAnyMore",
    "onPremAccountType",
    "owner",
    "premiumSupport",
    "products",
    "prospect",
    "salesPriority",
    "salesRegion",
    "salesforceID",
    "salesforceType",
    "successorCompanyId",
    "successorCompanyName",
    "tier2Partner",
    "validationDetailsJson",
    "validationResult"
})
public class Company {

    // String fields stay null when their element is absent from the XML, so every caller reading
    // them must allow for null.
    protected String accountType;
    // AgentsStats and LicenseStats are nested as child elements, and a missing element leaves the
    // reference null rather than giving an object of zeros.
    protected AgentsStats agentsStats;
    protected String apmEnterpriseCsm;
    // Boolean fields are primitives, so an absent element reads as false and cannot be told apart
    // from an explicit false.
    protected boolean apmGuardianAccount;
    protected String apmSaasCsm;
    protected String billingCountry;
    protected String calculatedVersion;
    protected String clientNumber;
    protected boolean cmaVerified;
    protected String csaHealthRating;
    protected String csaTouchRate;
    protected String dcRumInstalledRelease;
    protected String diggId;
    protected String dtInstalledRelease;
    protected String dynaTraceAccountType;
    // This is a primitive int, so a missing element gives 0, the same as an explicit 0; nothing
    // here checks the range or meaning of the code.
    protected int dynaTraceLicensingType;
    protected String fallbackVersion;
    protected String geography;
    protected String gomezAccountType;
    // The six hasLicensed flags are independent booleans, and nothing here keeps an active flag
    // consistent with its matching licensed flag, so callers should not assume one implies the
    // other.
    protected boolean hasLicensedDynaTrace;
    protected boolean hasLicensedDynaTraceActive;
    protected boolean hasLicensedGomez;
    protected boolean hasLicensedGomezActive;
    protected boolean hasLicensedOnPrem;
    protected boolean hasLicensedOnPremActive;
    // The id is kept as a String, so any comparison of ids is textual.
    protected String id;
    // Bound to the XML Schema dateTime type, so the calendar keeps whatever timezone and fraction
    // the text carried, and the timezone may be undefined; it is null when absent.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastUpdate;
    protected LicenseStats licenseStats;
    protected boolean masterPartner;
    // Version values are plain strings, so finding the highest one needs parsing elsewhere: in
    // plain string order "10" sorts before "9".
    protected String maxDownloadedVersion;
    protected String maxDownloadedVersionWithBuildnumber;
    protected String maxLicenseVersion;
    protected String maxUipVersion;
    protected boolean merged;
    protected String name;
    protected boolean notApmAnyMore;
    protected String onPremAccountType;
    protected String owner;
    protected boolean premiumSupport;
    // Each list entry becomes its own repeated products element with no wrapper, and nillable lets
    // a null entry be written as an element marked xsi:nil instead of being dropped.
    @XmlElement(nillable = true)
    protected List<Product> products;
    protected boolean prospect;
    protected String salesPriority;
    protected String salesRegion;
    protected String salesforceID;
    protected String salesforceType;
    protected String successorCompanyId;
    protected String successorCompanyName;
    protected boolean tier2Partner;
    protected String validationDetailsJson;
    // ValidationLevel is a separate bound type; this reference is null when its element is absent.
    protected ValidationLevel validationResult;

    // From here on, accessors return and replace fields as they are. Setters for object types
    // accept null and keep the caller's reference, so later changes to a shared AgentsStats,
    // LicenseStats or calendar object show through in this record.
    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String value) {
        this.accountType = value;
    }

    public AgentsStats getAgentsStats() {
        return agentsStats;
    }

    public void setAgentsStats(AgentsStats value) {
        this.agentsStats = value;
    }

    public String getApmEnterpriseCsm() {
        return apmEnterpriseCsm;
    }

    public void setApmEnterpriseCsm(String value) {
        this.apmEnterpriseCsm = value;
    }

    public boolean isApmGuardianAccount() {
        return apmGuardianAccount;
    }

    public void setApmGuardianAccount(boolean value) {
        this.apmGuardianAccount = value;
    }

    public String getApmSaasCsm() {
        return apmSaasCsm;
    }

    public void setApmSaasCsm(String value) {
        this.apmSaasCsm = value;
    }

    public String getBillingCountry() {
        return billingCountry;
    }

    public void setBillingCountry(String value) {
        this.billingCountry = value;
    }

    public String getCalculatedVersion() {
        return calculatedVersion;
    }

    public void setCalculatedVersion(String value) {
        this.calculatedVersion = value;
    }

    public String getClientNumber() {
        return clientNumber;
    }

    public void setClientNumber(String value) {
        this.clientNumber = value;
    }

    public boolean isCmaVerified() {
        return cmaVerified;
    }

    public void setCmaVerified(boolean value) {
        this.cmaVerified = value;
    }

    public String getCsaHealthRating() {
        return csaHealthRating;
    }

    public void setCsaHealthRating(String value) {
        this.csaHealthRating = value;
    }

    public String getCsaTouchRate() {
        return csaTouchRate;
    }

    public void setCsaTouchRate(String value) {
        this.csaTouchRate = value;
    }

    public String getDcRumInstalledRelease() {
        return dcRumInstalledRelease;
    }

    public void setDcRumInstalledRelease(String value) {
        this.dcRumInstalledRelease = value;
    }

    public String getDiggId() {
        return diggId;
    }

    public void setDiggId(String value) {
        this.diggId = value;
    }

    public String getDtInstalledRelease() {
        return dtInstalledRelease;
    }

    public void setDtInstalledRelease(String value) {
        this.dtInstalledRelease = value;
    }

    public String getDynaTraceAccountType() {
        return dynaTraceAccountType;
    }

    public void setDynaTraceAccountType(String value) {
        this.dynaTraceAccountType = value;
    }

    public int getDynaTraceLicensingType() {
        return dynaTraceLicensingType;
    }

    public void setDynaTraceLicensingType(int value) {
        this.dynaTraceLicensingType = value;
    }

    public String getFallbackVersion() {
        return fallbackVersion;
    }

    public void setFallbackVersion(String value) {
        this.fallbackVersion = value;
    }

    public String getGeography() {
        return geography;
    }

    public void setGeography(String value) {
        this.geography = value;
    }

    public String getGomezAccountType() {
        return gomezAccountType;
    }

    public void setGomezAccountType(String value) {
        this.gomezAccountType = value;
    }

    public boolean isHasLicensedDynaTrace() {
        return hasLicensedDynaTrace;
    }

    public void setHasLicensedDynaTrace(boolean value) {
        this.hasLicensedDynaTrace = value;
    }

    public boolean isHasLicensedDynaTraceActive() {
        return hasLicensedDynaTraceActive;
    }

    public void setHasLicensedDynaTraceActive(boolean value) {
        this.hasLicensedDynaTraceActive = value;
    }

    public boolean isHasLicensedGomez() {
        return hasLicensedGomez;
    }

    public void setHasLicensedGomez(boolean value) {
        this.hasLicensedGomez = value;
    }

    public boolean isHasLicensedGomezActive() {
        return hasLicensedGomezActive;
    }

    public void setHasLicensedGomezActive(boolean value) {
        this.hasLicensedGomezActive = value;
    }

    public boolean isHasLicensedOnPrem() {
        return hasLicensedOnPrem;
    }

    public void setHasLicensedOnPrem(boolean value) {
        this.hasLicensedOnPrem = value;
    }

    public boolean isHasLicensedOnPremActive() {
        return hasLicensedOnPremActive;
    }

    public void setHasLicensedOnPremActive(boolean value) {
        this.hasLicensedOnPremActive = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    // Returns the stored calendar itself, so changing fields on the returned object changes this
    // record's timestamp too.
    public XMLGregorianCalendar getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(XMLGregorianCalendar value) {
        this.lastUpdate = value;
    }

    public LicenseStats getLicenseStats() {
        return licenseStats;
    }

    public void setLicenseStats(LicenseStats value) {
        this.licenseStats = value;
    }

    public boolean isMasterPartner() {
        return masterPartner;
    }

    public void setMasterPartner(boolean value) {
        this.masterPartner = value;
    }

    public String getMaxDownloadedVersion() {
        return maxDownloadedVersion;
    }

    public void setMaxDownloadedVersion(String value) {
        this.maxDownloadedVersion = value;
    }

    public String getMaxDownloadedVersionWithBuildnumber() {
        return maxDownloadedVersionWithBuildnumber;
    }

    public void setMaxDownloadedVersionWithBuildnumber(String value) {
        this.maxDownloadedVersionWithBuildnumber = value;
    }

    public String getMaxLicenseVersion() {
        return maxLicenseVersion;
    }

    public void setMaxLicenseVersion(String value) {
        this.maxLicenseVersion = value;
    }

    public String getMaxUipVersion() {
        return maxUipVersion;
    }

    public void setMaxUipVersion(String value) {
        this.maxUipVersion = value;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean value) {
        this.merged = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isNotApmAnyMore() {
        return notApmAnyMore;
    }

    public void setNotApmAnyMore(boolean value) {
        this.notApmAnyMore = value;
    }

    public String getOnPremAccountType() {
        return onPremAccountType;
    }

    public void setOnPremAccountType(String value) {
        this.onPremAccountType = value;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String value) {
        this.owner = value;
    }

    public boolean isPremiumSupport() {
        return premiumSupport;
    }

    public void setPremiumSupport(boolean value) {
        this.premiumSupport = value;
    }

    // Returns the live list and never returns null, even when the XML had no products element.
    // Since there is no setter, adding to or removing from this list is the only way to change
    // products, and JAXB marshals the list as it then stands.
    public List<Product> getProducts() {
        // Because the list is created lazily, a record whose list was never touched and one whose
        // list was fetched but left empty marshal the same way, with no products element.
        if (products == null) {
            products = new ArrayList<Product>();
        }
        return this.products;
    }

    public boolean isProspect() {
        return prospect;
    }

    public void setProspect(boolean value) {
        this.prospect = value;
    }

    public String getSalesPriority() {
        return salesPriority;
    }

    public void setSalesPriority(String value) {
        this.salesPriority = value;
    }

    public String getSalesRegion() {
        return salesRegion;
    }

    public void setSalesRegion(String value) {
        this.salesRegion = value;
    }

    public String getSalesforceID() {
        return salesforceID;
    }

    public void setSalesforceID(String value) {
        this.salesforceID = value;
    }

    public String getSalesforceType() {
        return salesforceType;
    }

    public void setSalesforceType(String value) {
        this.salesforceType = value;
    }

    // The successor id and name are stored separately and set independently, and nothing here
    // keeps the two in step.
    public String getSuccessorCompanyId() {
        return successorCompanyId;
    }

    public void setSuccessorCompanyId(String value) {
        this.successorCompanyId = value;
    }

    public String getSuccessorCompanyName() {
        return successorCompanyName;
    }

    public void setSuccessorCompanyName(String value) {
        this.successorCompanyName = value;
    }

    public boolean isTier2Partner() {
        return tier2Partner;
    }

    public void setTier2Partner(boolean value) {
        this.tier2Partner = value;
    }

    // Returns the text as received; nothing here parses it or checks that it is valid JSON.
    public String getValidationDetailsJson() {
        return validationDetailsJson;
    }

    public void setValidationDetailsJson(String value) {
        this.validationDetailsJson = value;
    }

    public ValidationLevel getValidationResult() {
        return validationResult;
    }

    public void setValidationResult(ValidationLevel value) {
        this.validationResult = value;
    }

}

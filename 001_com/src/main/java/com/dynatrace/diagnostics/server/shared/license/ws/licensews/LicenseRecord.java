/*
 * Carries one license record between Java code and an XML web-service payload. Because of field
 * access, JAXB reads and writes the protected fields directly, in the element order fixed by
 * propOrder, while Java callers use the plain getters and setters. Scalar values go in and out
 * unchanged with no validation, and the three date fields travel as XML dateTime values. The three
 * list properties are created lazily on first read and are changed in place rather than replaced.
 * A record can nest further records of its own type through the volume license list, so one
 * payload can carry a tree of records.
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
 * <p>
 * Java class for licenseRecord complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licenseRecord", namespace = "http://webservice.licensegenerator.dynatrace.com/", propOrder = { "activationKey", "agents", "comment", "comments", "concurrentUsers",
		"consumptionOverage", "consumptionVolume", "cpus", "dashboardNameWhitelist", "deployment", "executive", "expireDate", "externalId", "freeTransactions", "hiddenUserGroups", "information",
		"issueDate", "isvCheckInterval", "isvClassPatterns", "isvName", "isvNrOfMatchingClasses", "leaveExpireDateAsIs", "licenseCompany", "licenseEdition", "licenseFiles", "licenseKey",
		"licenseType", "linkUrl", "lockModeType", "maxAgentsDB", "maxAgentsUniversal", "maxAgentsDotNet", "maxAgentsHadoop", "maxAgentsJava", "maxAgentsMessageBroker", "maxAgentsNodeJs",
		"maxAgentsNosql", "maxAgentsPhp", "maxAgentsRia", "maxAgentsSdk", "maxAgentsSysMonitoring", "maxAgentsWebServer", "maxAgentsZOS", "maxInteractiveAgentsDotNet",
		"maxInteractiveAgentsHadoop", "maxInteractiveAgentsJava", "maxInteractiveAgentsNosql", "maxInteractiveAgentsPhp", "maxInteractiveAgentsRia", "maxInteractiveAgentsSdk",
		"maxInteractiveAgentsWebServer", "maxInteractiveWinDataCenterEditions", "maxInteractiveWinEnterpriseEditions", "maxInteractiveWinOtherEditions",
		"maxInteractiveWinStandardEditions", "maxSessionDuration", "maxSessionSize", "maxTransactions", "maxWinDataCenterEditions", "maxWinEnterpriseEditions", "maxWinOtherEditions",
		"maxWinStandardEditions", "msus", "namedUsers", "notify", "portletTypeIdBlacklist", "purchaseId", "purePathBufferTimeout", "recipient", "status", "systemProfileNameWhitelist",
		"techType", "uemExpireDate", "uemSupport", "version", "virtualUsers", "volumeLicenses", "webInterfaceTheme" }

)
public class LicenseRecord {

	// With field access, JAXB maps every non-static, non-transient field, and the propOrder array
	// above must name each one. Adding, renaming or removing a field without updating that array
	// makes JAXB reject the class when its context is built.
	protected String activationKey;
	// Primitive int fields default to 0 when their element is absent from the XML, so a missing
	// value and an explicit zero read back the same; there is no null to test for.
	protected int agents;
	protected String comment;
	// With nillable set, a null entry inside the list is written as an element marked nil rather
	// than being dropped. There is no setter for this list; it is filled only through getComments.
	@XmlElement(nillable = true)
	protected List<LicenseComment> comments;
	protected int concurrentUsers;
	// Held as long rather than int, so counts above 2147483647 survive a round trip unchanged; the
	// same holds for consumptionVolume, freeTransactions and maxTransactions.
	protected long consumptionOverage;
	protected long consumptionVolume;
	protected int cpus;
	protected String dashboardNameWhitelist;
	protected String deployment;
	protected String executive;
	// The dateTime schema type makes JAXB write the calendar in full date-and-time form. A null
	// calendar is left out of the XML because the field is not nillable.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar expireDate;
	protected String externalId;
	protected long freeTransactions;
	protected String hiddenUserGroups;
	protected String information;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar issueDate;
	// The isv fields are stored exactly as given. Nothing in this class links the patterns string
	// to the matching-class count or checks the interval for zero or negative values.
	protected int isvCheckInterval;
	protected String isvClassPatterns;
	protected String isvName;
	protected int isvNrOfMatchingClasses;
	// Booleans default to false when their element is absent, like the numeric fields, so absent
	// and false cannot be told apart after unmarshalling.
	protected boolean leaveExpireDateAsIs;
	protected String licenseCompany;
	protected String licenseEdition;
	// Nillable like comments, so null attachments in the list are kept as nil elements; the list
	// is reached only through getLicenseFiles.
	@XmlElement(nillable = true)
	protected List<RemoteAttachment> licenseFiles;
	protected String licenseKey;
	protected LicenseType licenseType;
	protected String linkUrl;
	protected LockModeType lockModeType;
	// The maxAgents and maxInteractive counters are independent ints. Nothing here relates an
	// interactive limit to its plain counterpart or rejects negatives, so any consistency rule
	// must live in the code that fills the record.
	protected int maxAgentsDB;
	protected int maxAgentsUniversal;
	protected int maxAgentsDotNet;
	protected int maxAgentsHadoop;
	protected int maxAgentsJava;
	protected int maxAgentsMessageBroker;
	protected int maxAgentsNodeJs;
	protected int maxAgentsNosql;
	protected int maxAgentsPhp;
	protected int maxAgentsRia;
	protected int maxAgentsSdk;
	protected int maxAgentsSysMonitoring;
	protected int maxAgentsWebServer;
	protected int maxAgentsZOS;
	protected int maxInteractiveAgentsDotNet;
	protected int maxInteractiveAgentsHadoop;
	protected int maxInteractiveAgentsJava;
	protected int maxInteractiveAgentsNosql;
	protected int maxInteractiveAgentsPhp;
	protected int maxInteractiveAgentsRia;
	protected int maxInteractiveAgentsSdk;
	protected int maxInteractiveAgentsWebServer;
	protected int maxInteractiveWinDataCenterEditions;
	protected int maxInteractiveWinEnterpriseEditions;
	protected int maxInteractiveWinOtherEditions;
	protected int maxInteractiveWinStandardEditions;
	protected int maxSessionDuration;
	protected int maxSessionSize;
	protected long maxTransactions;
	protected int maxWinDataCenterEditions;
	protected int maxWinEnterpriseEditions;
	protected int maxWinOtherEditions;
	protected int maxWinStandardEditions;
	protected int msus;
	protected int namedUsers;
	protected String notify;
	protected String portletTypeIdBlacklist;
	protected String purchaseId;
	protected int purePathBufferTimeout;
	protected String recipient;
	protected String status;
	protected String systemProfileNameWhitelist;
	protected String techType;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar uemExpireDate;
	protected boolean uemSupport;
	protected String version;
	protected int virtualUsers;
	// This list holds further LicenseRecord objects, so the type is recursive. Each nested record
	// is bound with the same propOrder and has its own lazily created lists.
	@XmlElement(nillable = true)
	protected List<LicenseRecord> volumeLicenses;
	// XML element order comes from propOrder, not from the order of these declarations. Here the
	// two match, with maxAgentsUniversal placed right after maxAgentsDB in both, so reordering
	// fields alone changes nothing in the payload.
	protected String webInterfaceTheme;

	// Getters and setters are plain pass-throughs with no checks. JAXB does not call them under
	// field access, so any logic added to them would not run during marshalling or unmarshalling.
	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String value) {
		this.activationKey = value;
	}

	public int getAgents() {
		return agents;
	}

	public void setAgents(int value) {
		this.agents = value;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String value) {
		this.comment = value;
	}

	// Returns the live list, creating an empty ArrayList first when the field is null, for example
	// after unmarshalling XML that had no comments elements. With no setter, callers add or remove
	// entries on the returned list, and those are the entries JAXB later writes. Calling this on a
	// record with no comments turns the null field into an empty list as a side effect.
	public List<LicenseComment> getComments() {
		if (comments == null) {
			comments = new ArrayList<LicenseComment>();
		}
		return this.comments;
	}

	public int getConcurrentUsers() {
		return concurrentUsers;
	}

	public void setConcurrentUsers(int value) {
		this.concurrentUsers = value;
	}

	public long getConsumptionOverage() {
		return consumptionOverage;
	}

	public void setConsumptionOverage(long value) {
		this.consumptionOverage = value;
	}

	public long getConsumptionVolume() {
		return consumptionVolume;
	}

	public void setConsumptionVolume(long value) {
		this.consumptionVolume = value;
	}

	public int getCpus() {
		return cpus;
	}

	public void setCpus(int value) {
		this.cpus = value;
	}

	public String getDashboardNameWhitelist() {
		return dashboardNameWhitelist;
	}

	public void setDashboardNameWhitelist(String value) {
		this.dashboardNameWhitelist = value;
	}

	public String getDeployment() {
		return deployment;
	}

	public void setDeployment(String value) {
		this.deployment = value;
	}

	public String getExecutive() {
		return executive;
	}

	public void setExecutive(String value) {
		this.executive = value;
	}

	// Returns the stored calendar instance itself. XMLGregorianCalendar is mutable, so a caller
	// that changes the returned object changes this record's expiry too.
	public XMLGregorianCalendar getExpireDate() {
		return expireDate;
	}

	// Stores the given reference without copying it, so later changes the caller makes to that
	// calendar show up in this record; null clears the value and drops the element from the XML.
	public void setExpireDate(XMLGregorianCalendar value) {
		this.expireDate = value;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String value) {
		this.externalId = value;
	}

	public long getFreeTransactions() {
		return freeTransactions;
	}

	public void setFreeTransactions(long value) {
		this.freeTransactions = value;
	}

	public String getHiddenUserGroups() {
		return hiddenUserGroups;
	}

	public void setHiddenUserGroups(String value) {
		this.hiddenUserGroups = value;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String value) {
		this.information = value;
	}

	// Same reference behavior as getExpireDate: the returned calendar is the record's own
	// instance.
	public XMLGregorianCalendar getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(XMLGregorianCalendar value) {
		this.issueDate = value;
	}

	public int getIsvCheckInterval() {
		return isvCheckInterval;
	}

	public void setIsvCheckInterval(int value) {
		this.isvCheckInterval = value;
	}

	public String getIsvClassPatterns() {
		return isvClassPatterns;
	}

	public void setIsvClassPatterns(String value) {
		this.isvClassPatterns = value;
	}

	public String getIsvName() {
		return isvName;
	}

	public void setIsvName(String value) {
		this.isvName = value;
	}

	public int getIsvNrOfMatchingClasses() {
		return isvNrOfMatchingClasses;
	}

	public void setIsvNrOfMatchingClasses(int value) {
		this.isvNrOfMatchingClasses = value;
	}

	// Boolean properties use the is prefix, following the JavaBeans convention for primitive
	// booleans; the setter keeps the set prefix.
	public boolean isLeaveExpireDateAsIs() {
		return leaveExpireDateAsIs;
	}

	public void setLeaveExpireDateAsIs(boolean value) {
		this.leaveExpireDateAsIs = value;
	}

	public String getLicenseCompany() {
		return licenseCompany;
	}

	public void setLicenseCompany(String value) {
		this.licenseCompany = value;
	}

	public String getLicenseEdition() {
		return licenseEdition;
	}

	public void setLicenseEdition(String value) {
		this.licenseEdition = value;
	}

	// Same lazy pattern as getComments: a null field becomes an empty ArrayList on first call, and
	// the caller edits the returned list in place because no setter exists.
	public List<RemoteAttachment> getLicenseFiles() {
		if (licenseFiles == null) {
			licenseFiles = new ArrayList<RemoteAttachment>();
		}
		return this.licenseFiles;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String value) {
		this.licenseKey = value;
	}

	// Returns the stored LicenseType as is; null means no type was set or none came in the XML.
	public LicenseType getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(LicenseType value) {
		this.licenseType = value;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String value) {
		this.linkUrl = value;
	}

	public LockModeType getLockModeType() {
		return lockModeType;
	}

	public void setLockModeType(LockModeType value) {
		this.lockModeType = value;
	}

	// Agent limit getters return the raw int. A value of 0 may mean either an explicit zero or an
	// element missing from the payload.
	public int getMaxAgentsDB() {
		return maxAgentsDB;
	}

	public void setMaxAgentsDB(int value) {
		this.maxAgentsDB = value;
	}

	public int getMaxAgentsUniversal() {
		return maxAgentsUniversal;
	}

	public void setMaxAgentsUniversal(int value) {
		this.maxAgentsUniversal = value;
	}

	public int getMaxAgentsDotNet() {
		return maxAgentsDotNet;
	}

	public void setMaxAgentsDotNet(int value) {
		this.maxAgentsDotNet = value;
	}

	public int getMaxAgentsHadoop() {
		return maxAgentsHadoop;
	}

	public void setMaxAgentsHadoop(int value) {
		this.maxAgentsHadoop = value;
	}

	public int getMaxAgentsJava() {
		return maxAgentsJava;
	}

	public void setMaxAgentsJava(int value) {
		this.maxAgentsJava = value;
	}

	public int getMaxAgentsMessageBroker() {
		return maxAgentsMessageBroker;
	}

	public void setMaxAgentsMessageBroker(int value) {
		this.maxAgentsMessageBroker = value;
	}

	public int getMaxAgentsNodeJs() {
		return maxAgentsNodeJs;
	}

	public void setMaxAgentsNodeJs(int value) {
		this.maxAgentsNodeJs = value;
	}

	public int getMaxAgentsNosql() {
		return maxAgentsNosql;
	}

	public void setMaxAgentsNosql(int value) {
		this.maxAgentsNosql = value;
	}

	public int getMaxAgentsPhp() {
		return maxAgentsPhp;
	}

	public void setMaxAgentsPhp(int value) {
		this.maxAgentsPhp = value;
	}

	public int getMaxAgentsRia() {
		return maxAgentsRia;
	}

	public void setMaxAgentsRia(int value) {
		this.maxAgentsRia = value;
	}

	public int getMaxAgentsSdk() {
		return maxAgentsSdk;
	}

	public void setMaxAgentsSdk(int value) {
		this.maxAgentsSdk = value;
	}

	public int getMaxAgentsSysMonitoring() {
		return maxAgentsSysMonitoring;
	}

	public void setMaxAgentsSysMonitoring(int value) {
		this.maxAgentsSysMonitoring = value;
	}

	public int getMaxAgentsWebServer() {
		return maxAgentsWebServer;
	}

	public void setMaxAgentsWebServer(int value) {
		this.maxAgentsWebServer = value;
	}

	public int getMaxAgentsZOS() {
		return maxAgentsZOS;
	}

	public void setMaxAgentsZOS(int value) {
		this.maxAgentsZOS = value;
	}

	public int getMaxInteractiveAgentsDotNet() {
		return maxInteractiveAgentsDotNet;
	}

	public void setMaxInteractiveAgentsDotNet(int value) {
		this.maxInteractiveAgentsDotNet = value;
	}

	public int getMaxInteractiveAgentsHadoop() {
		return maxInteractiveAgentsHadoop;
	}

	public void setMaxInteractiveAgentsHadoop(int value) {
		this.maxInteractiveAgentsHadoop = value;
	}

	public int getMaxInteractiveAgentsJava() {
		return maxInteractiveAgentsJava;
	}

	public void setMaxInteractiveAgentsJava(int value) {
		this.maxInteractiveAgentsJava = value;
	}

	public int getMaxInteractiveAgentsNosql() {
		return maxInteractiveAgentsNosql;
	}

	public void setMaxInteractiveAgentsNosql(int value) {
		this.maxInteractiveAgentsNosql = value;
	}

	public int getMaxInteractiveAgentsPhp() {
		return maxInteractiveAgentsPhp;
	}

	public void setMaxInteractiveAgentsPhp(int value) {
		this.maxInteractiveAgentsPhp = value;
	}

	public int getMaxInteractiveAgentsRia() {
		return maxInteractiveAgentsRia;
	}

	public void setMaxInteractiveAgentsRia(int value) {
		this.maxInteractiveAgentsRia = value;
	}

	public int getMaxInteractiveAgentsSdk() {
		return maxInteractiveAgentsSdk;
	}

	public void setMaxInteractiveAgentsSdk(int value) {
		this.maxInteractiveAgentsSdk = value;
	}

	public int getMaxInteractiveAgentsWebServer() {
		return maxInteractiveAgentsWebServer;
	}

	public void setMaxInteractiveAgentsWebServer(int value) {
		this.maxInteractiveAgentsWebServer = value;
	}

	public int getMaxInteractiveWinDataCenterEditions() {
		return maxInteractiveWinDataCenterEditions;
	}

	public void setMaxInteractiveWinDataCenterEditions(int value) {
		this.maxInteractiveWinDataCenterEditions = value;
	}

	public int getMaxInteractiveWinEnterpriseEditions() {
		return maxInteractiveWinEnterpriseEditions;
	}

	public void setMaxInteractiveWinEnterpriseEditions(int value) {
		this.maxInteractiveWinEnterpriseEditions = value;
	}

	public int getMaxInteractiveWinOtherEditions() {
		return maxInteractiveWinOtherEditions;
	}

	public void setMaxInteractiveWinOtherEditions(int value) {
		this.maxInteractiveWinOtherEditions = value;
	}

	public int getMaxInteractiveWinStandardEditions() {
		return maxInteractiveWinStandardEditions;
	}

	public void setMaxInteractiveWinStandardEditions(int value) {
		this.maxInteractiveWinStandardEditions = value;
	}

	public int getMaxSessionDuration() {
		return maxSessionDuration;
	}

	public void setMaxSessionDuration(int value) {
		this.maxSessionDuration = value;
	}

	public int getMaxSessionSize() {
		return maxSessionSize;
	}

	public void setMaxSessionSize(int value) {
		this.maxSessionSize = value;
	}

	// Returns the 64-bit limit; callers narrowing it to int would lose values above 2147483647.
	public long getMaxTransactions() {
		return maxTransactions;
	}

	public void setMaxTransactions(long value) {
		this.maxTransactions = value;
	}

	public int getMaxWinDataCenterEditions() {
		return maxWinDataCenterEditions;
	}

	public void setMaxWinDataCenterEditions(int value) {
		this.maxWinDataCenterEditions = value;
	}

	public int getMaxWinEnterpriseEditions() {
		return maxWinEnterpriseEditions;
	}

	public void setMaxWinEnterpriseEditions(int value) {
		this.maxWinEnterpriseEditions = value;
	}

	public int getMaxWinOtherEditions() {
		return maxWinOtherEditions;
	}

	public void setMaxWinOtherEditions(int value) {
		this.maxWinOtherEditions = value;
	}

	public int getMaxWinStandardEditions() {
		return maxWinStandardEditions;
	}

	public void setMaxWinStandardEditions(int value) {
		this.maxWinStandardEditions = value;
	}

	// Plain int pass-through like the other counters, defaulting to 0 when absent.
	public int getMsus() {
		return msus;
	}

	public void setMsus(int value) {
		this.msus = value;
	}

	public int getNamedUsers() {
		return namedUsers;
	}

	public void setNamedUsers(int value) {
		this.namedUsers = value;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String value) {
		this.notify = value;
	}

	public String getPortletTypeIdBlacklist() {
		return portletTypeIdBlacklist;
	}

	public void setPortletTypeIdBlacklist(String value) {
		this.portletTypeIdBlacklist = value;
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public void setPurchaseId(String value) {
		this.purchaseId = value;
	}

	// Returned unchanged; no unit conversion or range check happens in this class.
	public int getPurePathBufferTimeout() {
		return purePathBufferTimeout;
	}

	public void setPurePathBufferTimeout(int value) {
		this.purePathBufferTimeout = value;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String value) {
		this.recipient = value;
	}

	// Status is free text. No set of allowed values is enforced here, so comparisons elsewhere
	// depend on the exact string received.
	public String getStatus() {
		return status;
	}

	public void setStatus(String value) {
		this.status = value;
	}

	public String getSystemProfileNameWhitelist() {
		return systemProfileNameWhitelist;
	}

	public void setSystemProfileNameWhitelist(String value) {
		this.systemProfileNameWhitelist = value;
	}

	public String getTechType() {
		return techType;
	}

	public void setTechType(String value) {
		this.techType = value;
	}

	// Same behavior as the other date getters: the record's own mutable calendar is returned, or
	// null if unset.
	public XMLGregorianCalendar getUemExpireDate() {
		return uemExpireDate;
	}

	public void setUemExpireDate(XMLGregorianCalendar value) {
		this.uemExpireDate = value;
	}

	// Reads false both when support was sent as false and when the element was missing.
	public boolean isUemSupport() {
		return uemSupport;
	}

	public void setUemSupport(boolean value) {
		this.uemSupport = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public int getVirtualUsers() {
		return virtualUsers;
	}

	public void setVirtualUsers(int value) {
		this.virtualUsers = value;
	}

	// Lazily creates the nested record list the same way as the other list getters. Records added
	// to it are written as nested licenseRecord-typed elements, each carrying its own full set of
	// fields.
	public List<LicenseRecord> getVolumeLicenses() {
		if (volumeLicenses == null) {
			volumeLicenses = new ArrayList<LicenseRecord>();
		}
		return this.volumeLicenses;
	}

	public String getWebInterfaceTheme() {
		return webInterfaceTheme;
	}

	// Stores the theme string unchanged; it is the last element written, because it ends
	// propOrder.
	public void setWebInterfaceTheme(String value) {
		this.webInterfaceTheme = value;
	}

}

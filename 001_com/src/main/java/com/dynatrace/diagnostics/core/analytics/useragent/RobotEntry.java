package com.dynatrace.diagnostics.core.analytics.useragent;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.Iterator;
import java.util.List;

/**
 * This class does not implement EntryInterface, so it has no id and cannot be the target of a
 * LazyReference or Lookup.
 */
class RobotEntry implements StatefulObjectInterface {


	public static final String MEMENTO_TYPE_ID = "robotentry";
 
	private static final String userAgentStringKey = "useragentstring";
	private static final String familyKey = "family";
	private static final String nameKey = "name";
	private static final String urlKey = "url";
	private static final String companyKey = "company";
	private static final String companyUrlKey = "companyurl";
	private static final String icoKey = "ico";
	private static final String osIdKey = "osid";
	private static final String infoUrlKey = "infourl";
	
	
	public String getUserAgentString() {
		return userAgentString;
	}
	
	public void setUserAgentString(String userAgentString) {
		this.userAgentString = userAgentString;
	}
	
	public String getFamily() {
		return family;
	}
	
	public void setFamily(String family) {
		this.family = family;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getCompany() {
		return this.company;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public String getCompanyUrl() {
		return this.companyUrl;
	}
	
	public void setCompanyUrl(String companyUrl) {
		this.companyUrl = companyUrl;
	}
	
	public String getIco() {
		return this.ico;
	}
	
	public void setIco(String ico) {
		this.ico = ico;
	}
	
	long getOsId() {
		return this.osId;
	}
	
	void setOsId(long osId) {
		this.osId = osId;
	}	
	
	public String getInfoUrl() {
		return this.infoUrl;
	}
	
	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}	
	
	/**
	 * Create the robot entry from a list of fields
	 * @param params the fields of the entry
	 */
	public RobotEntry(List<String> params) {
		this(params.iterator());
	}

	/**
	 * Create the robot entry from a list of fields
	 * @param it an Iterator over the fields of the entry
	 **/
	private RobotEntry(Iterator<String> it) {
		// Arguments are evaluated left to right. The nine fields must be in the order user agent
		// string, family, name, url, company, companyUrl, ico, os id, infoUrl. Fewer throws
		// NoSuchElementException.
		this( it.next(), it.next(), it.next(), it.next(), it.next(), it.next(), it.next(), it.next(), it.next());
	}	
	
	/**
	 * Create the robot entry from its components:
	 * @param userAgentString        the user agent string of this robot
	 * @param family                 the family of this item
	 * @param name                   the name of this item
	 * @param url                    a url pointing to the url for this item
	 * @param company                the company that owns this robot
	 * @param companyUrl             a reference to information regarding the company
	 * @param ico                    the filename of the icon representing the robot
	 * @param osIdString             the id of the os entry, -1 if not a number
	 * @param infoUrl				 a link to a more info page
	 */
	public RobotEntry(String userAgentString, String family, String name, String url, String company, String companyUrl, String ico, String osIdString, String infoUrl) {
		this.userAgentString = userAgentString;
		this.family = family;
		this.name = name;
		this.url = url;
		this.company = company;
		this.companyUrl = companyUrl;
		this.ico = ico;
		try {
			// A null or non-numeric field, for example "n/a", gives NumberFormatException and so
			// stores -1.
			this.osId = Long.parseLong(osIdString);
		} catch (java.lang.NumberFormatException  e) {
			this.osId = -1;
		}
		this.infoUrl = infoUrl;
	}
	
	/**
	 * Default constructor.
	 */
	RobotEntry() { 
	}

	/* The user agent string of the robot */
	private String userAgentString;

	/* The family of the robot */
	private String family;

	/* Some Information about the robot */
	private String name;
	private String url;
	private String company;
	private String companyUrl;
	private String ico;
	/**
	 * -1 means there is no OS id.
	 */
	private long osId;
	private String infoUrl;

	/* The Operating System */
	private OsEntry osEntry;
		
	/**
	 * Copies the information in this data container to an empty UserAgentInfo
	 * entry
	 */
	public void copyTo(UserAgentInfo uai) {
		// Unlike BrowserEntry, the name comes from its own field rather than from the family, and
		// no type is set.
		if(Utils.validString(this.getFamily()))
			uai.setUaFamily(this.getFamily());
		if(Utils.validString(this.getName()))
			uai.setUaName(this.getName());
		if(Utils.validString(this.getUrl()))
			uai.setUaUrl(this.getUrl());
		if(Utils.validString(this.getCompany()))
			uai.setUaCompany(this.getCompany());
		if(Utils.validString(this.getCompanyUrl()))
			uai.setUaCompanyUrl(this.getCompanyUrl());
		if(Utils.validString(this.getIco()))
			uai.setUaIcon(this.getIco());
		// OS data is only copied after setOsEntry has been called.
		if (this.osEntry != null) {
			this.osEntry.copyTo(uai);
		}
	}
	
	public void setOsEntry(OsEntry os) {
		this.osEntry = os;
	}
	
	public OsEntry getOsEntry() {
		return this.osEntry;
	}
	
	/**
	 * Stores the current object into a memento.
	 * 
	 * @param memento A memento to which this object can store its state.
	 */
	 
	public void saveState(MementoInterface memento, MementoCacheInterface mc)
	{
		// The OS entry is not written; only its id is.
		memento.putString(userAgentStringKey, this.userAgentString);
		memento.putString(familyKey, this.family);
		memento.putString(nameKey, this.name);
		memento.putString(urlKey, this.url);
		memento.putString(companyKey, this.company);
		memento.putString(companyUrlKey, this.companyUrl);
		memento.putString(icoKey, this.ico);
		memento.putLong(osIdKey, this.osId);
		memento.putString(infoUrlKey, this.infoUrl);
	}

		
	/**
	 * Restores the state of this object from a memento.
	 * 
	 * @param memento The memento that contains the state of an object from which this
	 * Object can restore its own state.
	 * @param mciso Cache containing objects from which this Object can restore other objects'
	 * state.
	 */
		
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface mciso) throws IllegalArgumentException	{
		
		// Every field keeps its current value when its key is missing.
		this.userAgentString = memento.getString(userAgentStringKey, this.userAgentString);
		this.family = memento.getString(familyKey, this.family);
		this.name = memento.getString(nameKey, this.name);
		this.url = memento.getString(urlKey, this.url);
		this.company = memento.getString(companyKey, this.company);
		this.companyUrl = memento.getString(companyUrlKey, this.companyUrl);
		this.ico = memento.getString(icoKey, this.ico);
		// The key is "osid" in lower case, which differs from the "osId" key that BrowserEntry
		// uses.
		this.osId = memento.getLong(osIdKey, this.osId);
		this.infoUrl =  memento.getString(infoUrlKey, this.infoUrl);		
	}
	
	/**
	 * Returns an identification of type of this object.
	 * 
	 * @return Type ID of this memento.
	 */

	public String getMementoTypeId()
	{
		return MEMENTO_TYPE_ID;
	}
}

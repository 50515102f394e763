package com.dynatrace.diagnostics.core.analytics.useragent;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.Iterator;
import java.util.List;

/**
 * Represents an operating system entry
 */

public class OsEntry implements EntryInterface, StatefulObjectInterface {


	public static final String MEMENTO_TYPE_ID = "osentry";
 
	private static final String familyKey = "family";
	private static final String nameKey = "name";
	private static final String urlKey = "url";
	private static final String companyKey = "company";
	private static final String companyUrlKey = "companyurl";
	private static final String icoKey = "ico";
	private static final String idKey = "id";
	
	/**
	 * Create the OSEntry from a list of fields in the order:
	 * 1. Operating System family
	 * 2. Operating System name
	 * 3. Info page url
	 * 4. Company
	 * 5. Company url
	 * 6. Icon
	 * @param params
	 */
	public OsEntry(List<String> params) {
		// Exactly six fields are read in the documented order. Fewer throws
		// NoSuchElementException, and extra fields are ignored. The id is not among them and stays
		// 0 until setId is called.
		Iterator<String> it = params.iterator();
		this.family = it.next();
		this.name = it.next();
		this.url = it.next();
		this.company = it.next();
		this.companyUrl = it.next();
		this.ico = it.next();
	}

	/**
	 * Used together with restoreState, which fills in the fields.
	 */
	OsEntry() {}
	
	/* Information about the Operating System */
	private String family;
	private String name;
	private String url;
	private String company;
	private String companyUrl;
	private String ico;
	
	private long id;
	
	public String getFamily() {
		return this.family;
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
	
	void setId(long id) {
		this.id = id;
	}
	
	@Override
	public long getId() {
		return this.id;
	}
	
	/**
	 * Copies the information in this data container to an empty UserAgentInfo
	 * entry
	 */
	public void copyTo(UserAgentInfo uai) {
		// Only values that Utils.validString accepts overwrite the target, so missing OS data
		// leaves earlier values in uai.
		if(Utils.validString(this.getFamily()))
			uai.setOsFamily(this.getFamily());
		if(Utils.validString(this.getName()))
			uai.setOsName(this.getName());
		if(Utils.validString(this.getUrl()))
			uai.setOsUrl(this.getUrl());
		if(Utils.validString(this.getCompany()))
			uai.setOsCompany(this.getCompany());
		if(Utils.validString(this.getCompanyUrl()))
			uai.setOsCompanyUrl(this.getCompanyUrl());
		if(Utils.validString(this.getIco()))
			uai.setOsIcon(this.getIco());
	}
	
	/**
	 * Stores the current object into a memento.
	 * 
	 * @param memento A memento to which this object can store its state.
	 */
	 
	public void saveState(MementoInterface memento, MementoCacheInterface mc)
	{
		memento.putString(familyKey, this.family);
		memento.putString(nameKey, this.name);
		memento.putString(urlKey, this.url);
		memento.putString(companyKey, this.company);
		memento.putString(companyUrlKey, this.companyUrl);
		memento.putString(icoKey, this.ico);
		// The id is always written, including the default 0.
		memento.putLong(idKey, this.id);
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

		this.family = memento.getString(familyKey, this.family);
		this.name = memento.getString(nameKey, this.name);
		this.url = memento.getString(urlKey, this.url);
		this.company = memento.getString(companyKey, this.company);
		this.companyUrl = memento.getString(companyUrlKey, this.companyUrl);
		this.ico = memento.getString(icoKey, this.ico);
		// A missing id becomes -1, while missing strings keep their current values.
		this.id = memento.getLong(idKey, -1);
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

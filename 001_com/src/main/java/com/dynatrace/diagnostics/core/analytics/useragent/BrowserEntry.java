package com.dynatrace.diagnostics.core.analytics.useragent;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Iterator;
import java.util.List;

/**
 * Represents an entry from the browsers table
 */

public class BrowserEntry implements EntryInterface, StatefulObjectInterface {

	static final String typeIdKey = "typeid";
	static final String typeKey = "type";
	static final String familyKey = "family";
	static final String urlKey = "url";
	static final String companyKey = "company";
	static final String companyUrlKey = "companyurl";
	static final String icoKey = "ico";
	static final String infoUrlKey = "infourl";
	static final String osIdKey = "osId";

	static final String regexKey = "regex";
	static final String idKey = "id";

	public static final String MEMENTO_TYPE_ID = "browserentry";

	
	
	public void setType(String typeName) {
		this.typeName = typeName;
	}

	public void setTypeId(long typeId) {
		// Resets the cached type so the next getType call looks it up again. typeReference is only
		// created by the nine-argument constructor and by restoreState, so calling this after the
		// two-lookup or default constructor throws a NullPointerException.
		typeReference.setId(typeId);
	}
	
	/**
	 * Sets the reference to an os-entry of the os table
	 */
	void setOsReference(long osId) {
		// The new reference resolves through the os lookup fixed at construction. If that lookup
		// is null, getOsEntry returns null instead of resolving the reference.
		this.osReference = new LazyReference<OsEntry>(osId, this.osLookup);
	}
	
	/**
	 * Get the id of the reference to the os table 
	 */
	long getOsId() {
		// Only valid after setOsReference or restoreState, because no constructor creates
		// osReference.
		return this.osReference.getId();
	}
	
	/**
	 * Get (or load) the os entry referenced in the os table 
	 */
	public OsEntry getOsEntry() {
		// If no os lookup is assigned we cannot resolve the reference
		if (this.osLookup == null)
			return null;
		// The first call queries the lookup and later calls return the cached result, even when
		// that result is null.
		return this.osReference.get();
	}

	/**
	 * Lookups are excluded from serialization. An entry created by the protected constructor keeps
	 * a null osLookup, so its os reference can never resolve.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final Lookup<OsEntry> osLookup;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private Lookup<BrowserTypeEntry> browserTypeLookup;
	private String typeName = null;
	private LazyReference<BrowserTypeEntry> typeReference;

	/* Some Information about the browser */
	private String family;
	private String url;
	private String company;
	private String companyUrl;
	private String ico;
	private String infoUrl;
	private LazyReference<OsEntry> osReference;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private OsEntry osEntry;
	/**
	 * -1 means no id has been assigned, and saveState then leaves the id key out.
	 */
	private long id = -1;

	/**
	 * Creates a BrowserEntry from a list of fields
	 * @param params the fields of the entry
	 */
	public BrowserEntry(List<String> params, Lookup<OsEntry> osLookup, Lookup<BrowserTypeEntry> browserTypeLookup) {
		this(params.iterator(), osLookup, browserTypeLookup);
	}

	/**
	 * Creates a BrowserEntry from a list of fields
	 * @param it an Iterator over the fields of the entry
	 */
	private BrowserEntry(Iterator<String> it, Lookup<OsEntry> osLookup, Lookup<BrowserTypeEntry> browserTypeLookup) {
		// Java evaluates the arguments left to right, so the fields must be in this order: numeric
		// type id, family, url, company, companyUrl, ico, infoUrl. Fewer than seven fields throws
		// NoSuchElementException, and a non-numeric first field throws NumberFormatException. Any
		// extra fields are ignored.
		this(Long.parseLong(it.next()), it.next(), it.next(), it.next(), it.next(), it.next(), it.next(), osLookup, browserTypeLookup);
	}

	/**
	 * Creates a BrowserEntry
	 * @param typeId reference to the browser type table
	 * @param family the browser family
	 * @param url the browser information url related to the browser family
	 * @param company the company that created the browser
	 * @param companyUrl the company information url related to the 
	 * 		browser company
	 * @param ico the icon representing the browser
	 * @param infoUrl extra information about the browser
	 */
	public BrowserEntry(long typeId, String family, String url, String company, String companyUrl, String ico, String infoUrl, Lookup<OsEntry> osLookup, Lookup<BrowserTypeEntry> browserTypeLookup) {
		// osReference is not set here, so callers must call setOsReference before using getOsId.
		this.typeReference = new LazyReference<BrowserTypeEntry>(typeId, browserTypeLookup);
		this.family = family;
		this.url = url;

		this.company = company;
		this.companyUrl = companyUrl;
		this.ico = ico;
		this.infoUrl = infoUrl;
		
		this.osLookup = osLookup;
		this.browserTypeLookup = browserTypeLookup;
	}

	/**
	 * default c'tors
	 */
	protected BrowserEntry() {
		this.osLookup = null;
	}

	public BrowserEntry(Lookup<OsEntry> osLookup, Lookup<BrowserTypeEntry> browserTypeLookup) {
		this.osLookup = osLookup;
		this.browserTypeLookup = browserTypeLookup;
	}


	public String getFamily() {
		return this.family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	/**
	 * @return the id of the referenced browser type
	 */
	public long getTypeId() {
		return this.typeReference.getId();
	}

	public String getType() {
		// An explicit type name takes precedence. Without one, the referenced type is loaded, and
		// it must resolve to a non-null entry.
		if (this.typeName != null)
			return typeName;
		return typeReference.get().getName();
	}

	/**
	 * @return this.url;
	 */
	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return this.company
	 */
	public String getCompany() {
		return this.company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * @return this.companyUrl
	 */
	public String getCompanyUrl() {
		return this.companyUrl;
	}

	public void setCompanyUrl(String companyUrl) {
		this.companyUrl = companyUrl;
	}

	/**
	 * @return this.ico
	 */
	public String getIco() {
		return this.ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	/**
	 * @return this.infoUrl
	 */
	public String getInfoUrl() {
		return this.infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	@Override
	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Copies the information in this data container to an empty UserAgentInfo
	 * entry
	 */
	public void copyTo(UserAgentInfo uai) {
		// Only values that Utils.validString accepts are copied, so fields the entry lacks leave
		// the existing values in uai as they are.
		if(Utils.validString(this.getFamily()))
		{
			uai.setUaFamily(this.getFamily());
			// The browser table has no separate name, so the family is used as the name as well.
			// It is read back after it has been set.
			uai.setUaName(uai.getUaFamily());
		}
		if(Utils.validString(this.getUrl()))
			uai.setUaUrl(this.getUrl());
		if(Utils.validString(this.getCompany()))
			uai.setUaCompany(this.getCompany());
		if(Utils.validString(this.getCompanyUrl()))
			uai.setUaCompanyUrl(this.getCompanyUrl());
		if(Utils.validString(this.getIco()))
			uai.setUaIcon(this.getIco());
		// getType may trigger the type lookup on first use.
		if(Utils.validString(this.getType()))
			uai.setType(this.getType());
		this.osEntry = (this.osReference != null) ? this.getOsEntry() : null;
		if (this.osEntry != null) {
			this.osEntry.copyTo(uai);
		}
	}

	/**
	 * Stores the current object into a memento.
	 * 
	 * @param memento
	 *            A memento to which this object can store its state.
	 */

	public void saveState(MementoInterface memento, MementoCacheInterface mc) {
		memento.putString(familyKey, this.family);
		memento.putString(urlKey, this.url);
		memento.putString(companyKey, this.company);
		memento.putString(companyUrlKey, this.companyUrl);
		memento.putString(icoKey, this.ico);
		memento.putString(infoUrlKey, this.infoUrl);
		// The os id is stored only when it is non-negative. When the key is absent, restoreState
		// rebuilds the reference with -1.
		if ((this.osReference != null) && (this.osReference.getId() >= 0)) {
			memento.putLong(osIdKey, this.osReference.getId());
		}
		if (this.id>=0) {
			memento.putLong(idKey, this.id);
		}
		// Only one of the two is stored: the type name when one was set, otherwise the type id.
		// restoreState reads both, so the key that is absent restores as null or -1.
		if (this.typeName != null) {
			memento.putString(typeKey, this.typeName);
		} else {
			memento.putLong(typeIdKey, this.getTypeId());
		}
	}

	/**
	 * Restores the state of this object from a memento.
	 * 
	 * @param memento
	 *            The memento that contains the state of an object from which
	 *            this Object can restore its own state.
	 * @param mciso
	 *            Cache containing objects from which this Object can restore
	 *            other objects' state.
	 */

	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface mciso) throws IllegalArgumentException {
		// Missing keys give a type id of -1. The reference uses this entry's current
		// browserTypeLookup, which the serializer does not restore.
		this.typeReference = new LazyReference<BrowserTypeEntry>(memento.getLong(typeIdKey, -1L), this.browserTypeLookup);
		// String fields keep their current values when the key is missing.
		this.family = memento.getString(familyKey, this.family);
		this.url = memento.getString(urlKey, this.url);
		this.company = memento.getString(companyKey, this.company);
		this.companyUrl = memento.getString(companyUrlKey, this.companyUrl);
		this.ico = memento.getString(icoKey, this.ico);
		this.infoUrl = memento.getString(infoUrlKey, this.infoUrl);
		// When no os id was saved, the reference holds -1 and resolves through the os lookup this
		// entry was created with.
		this.osReference = new LazyReference<OsEntry>(memento.getLong(osIdKey, -1), osLookup);
		this.typeName = memento.getString(typeKey, null);
		// When no id key is present, the current id is kept, which is -1 for a fresh entry.
		this.id = memento.getLong(idKey, this.id);
	}

	/**
	 * Returns an identification of type of this object.
	 * 
	 * @return Type ID of this memento.
	 */
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

}

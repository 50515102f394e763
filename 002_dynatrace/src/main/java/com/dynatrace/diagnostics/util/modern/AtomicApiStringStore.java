package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.logging.Logger;

/**
 * Stores api strings together with their lazily computed formatted and most significant forms.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class AtomicApiStringStore implements AtomicApiStringStoreInterface, Serializable {
	private static final long serialVersionUID = 1L;
	private static Logger log = Logger.getLogger(AtomicApiStringStore.class.getName());

	/**
	 * holds all the api strings of this store.
	 */
	protected String[] apiStrings;
	
	/**
	 * The cached derived strings are not serialized. After deserialization they are null and are
	 * recomputed on first access.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	protected String formattedApiString;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	protected String mostSignificantApiString;

	public AtomicApiStringStore() {
	}

	/**
	 * Resets all ApiStrings and its formatted strings.
	 */
	public void reset() {
		// Clearing the caches as well keeps the getters from returning strings derived from the
		// previous APIs.
		apiStrings = null;
		formattedApiString = null;
		mostSignificantApiString = null;
	}
	
	/**
	 * Sets the transferred value as ApiStrings.
	 * @param apiStrings String[] Array of API Strings
	 */
	public void setApis(String[] apiStrings) {
		// The cached formatted and most significant strings are cleared so they are recomputed
		// from the new APIs.
		this.apiStrings =  apiStrings;
		formattedApiString = null;
		mostSignificantApiString = null;
	}

	/**
	 * Checks the Api String, and if formattedApiString is null, it creates a new formatted API string from a current list of APIs.
	 * @return formattedApiString
	 */
	@Override
	public String getEncodedApisString() {
		// The value is computed lazily without synchronization, so concurrent callers may each
		// compute it. A null result is recomputed on every call.
		if (formattedApiString == null) {
			formattedApiString = ApiUtils.formatApiStrings(getSortedApiStrings());
		}
		return formattedApiString;
	}

	/**
	 * Checks if there is ApiStrings, then goes through the array of AStrings and looks for a particular API:
	 * Returns true if it is included in an array of APIs.
	 *  
	 * @param api String API to look for
	 * @return boolean true if there is such API, otherwise false
	 */
	@Override
	public boolean hasApi(String api) {
		if (apiStrings == null) {
			return false;
		}
		for (String s : apiStrings) {
			// Calls equals on each element, so the array must not contain null. A null api simply
			// never matches.
			if (s.equals(api)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the most significant API string, computed once from the sorted api strings.
	 * @return String mostSignificantApiString
	 */
	@Override
	public String getMostSignificantApi() {
		if (mostSignificantApiString == null) {
			mostSignificantApiString = ApiUtils.getMostSignificantApiString(getSortedApiStrings());
		}
		return mostSignificantApiString;
	}

	/**
	 * 
	 * @return String array of Unified APIs
	 */
	@Override
	public String[] getApiStrings() {
		return getSortedApiStrings();
	}

	/**
	 *
	 * @return String array of Unified APIs
	 */
	@Override
	public String[] getSortedApiStrings() {
		// Returns the stored array itself, in the order it was set. No sorting happens here.
		return apiStrings;
	}

	/**
	 * Checks if there are APIs available in a particular list of APIs:
	 * Returns true if there is APIs in an array of APIs.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean hasAnyApi() {
		// An empty array counts as having no APIs, the same as null.
		return apiStrings != null && apiStrings.length > 0;
	}


}

package com.dynatrace.diagnostics.util.modern;

/**
 * Read access to the APIs (technology names such as "JDBC" or "Servlet") an item belongs to.
 */
public interface ApiAccessInterface {

	/**
	 * @return the APIs as one string, see {@link ApiUtils#formatApiStrings(String[])}
	 */
	String getEncodedApisString();

	boolean hasApi(String api);

	String getMostSignificantApi();

	String[] getApiStrings();

	String[] getSortedApiStrings();

	boolean hasAnyApi();
}

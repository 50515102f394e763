package com.dynatrace.diagnostics.util.modern;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a list of API names into one string and back.
 */
public final class ApiUtils {

	/** separates the API names in the formatted string */
	public static final String SEPARATOR = ", ";

	private ApiUtils() {
	}

	/**
	 * @return the names joined by {@value #SEPARATOR}; "" for null or no names
	 */
	public static String formatApiStrings(String[] apiStrings) {
		if (apiStrings == null || apiStrings.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String api : apiStrings) {
			if (api == null || api.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(SEPARATOR);
			}
			sb.append(api);
		}
		return sb.toString();
	}

	/**
	 * The reverse of {@link #formatApiStrings(String[])}.
	 * 
	 * @return the names, an empty array for null or an empty string
	 */
	public static String[] extractApiStrings(String formattedApis) {
		if (formattedApis == null || formattedApis.trim().isEmpty()) {
			return new String[0];
		}
		List<String> apis = new ArrayList<String>();
		for (String api : formattedApis.split(",")) {
			String trimmed = api.trim();
			if (!trimmed.isEmpty()) {
				apis.add(trimmed);
			}
		}
		return apis.toArray(new String[apis.size()]);
	}

	/**
	 * @param sortedApiStrings names sorted by significance, the most significant first
	 * @return the first name, null if there is none
	 */
	public static String getMostSignificantApiString(String[] sortedApiStrings) {
		if (sortedApiStrings == null) {
			return null;
		}
		for (String api : sortedApiStrings) {
			if (api != null && !api.isEmpty()) {
				return api;
			}
		}
		return null;
	}
}

package com.dynatrace.diagnostics.global.apimapping;

import java.util.Arrays;

import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.ApiCategoryInterface;
import com.dynatrace.diagnostics.util.modern.ApiUtils;

/**
 * Keeps the APIs of a path or node as bits of an {@link ApiStringMap} (the map of the agent that
 * sent them); the single API is cached while exactly one bit is set.
 */
public abstract class LocalApiStringStore implements ApiCategoryInterface {

	/** the name returned when an API bit has no name in the map */
	private static final String API_UNKNOWN = "<api unknown>";

	private static final String[] EXTERNAL_CALL_APIS = { ClientServerConstants.API_STRING_HTTPCLIENT,
			ClientServerConstants.API_STRING_WEBSERVICES, ClientServerConstants.API_STRING_JAVA_WEBSERVICES,
			ClientServerConstants.API_STRING_NET_WEBSERVICES, ClientServerConstants.API_STRING_PHP_CURL,
			ClientServerConstants.API_STRING_PHP_WEBSERVICES };

	protected OpenBitSet apiBitSet;

	protected ApiStringMap apiStringMap;

	protected int singleApiBit = -1;

	protected String singleApiString;

	/**
	 * @return the priorities of the APIs, null if there are none
	 */
	protected abstract ApiPriorityMap getApiPriorityMap();

	public OpenBitSet getApiBitSet() {
		return apiBitSet;
	}

	/**
	 * Adds the given bits.
	 *
	 * @return the bits that were not set before
	 */
	public OpenBitSet setApiBits(OpenBitSet api) {
		OpenBitSet added = new OpenBitSet();
		if (api == null) {
			return added;
		}
		if (apiBitSet == null) {
			apiBitSet = new OpenBitSet();
		}
		for (int bit = api.nextSetBit(0); bit >= 0; bit = api.nextSetBit(bit + 1)) {
			if (!apiBitSet.get(bit)) {
				apiBitSet.set(bit);
				added.set(bit);
			}
		}
		updateSingleApi();
		return added;
	}

	/**
	 * Clears the given bits.
	 */
	public void clearApiBits(OpenBitSet api) {
		if (api == null || apiBitSet == null) {
			return;
		}
		for (int bit = api.nextSetBit(0); bit >= 0; bit = api.nextSetBit(bit + 1)) {
			apiBitSet.clear(bit);
		}
		updateSingleApi();
	}

	private void updateSingleApi() {
		if (apiBitSet.cardinality() == 1) {
			int bit = apiBitSet.nextSetBit(0);
			if (bit != singleApiBit) {
				singleApiBit = bit;
				singleApiString = null;
			}
		} else {
			singleApiBit = -1;
			singleApiString = null;
		}
	}

	/**
	 * @return the bit of the only API, -1 if there is none or several
	 */
	public int getSingleApiBit() {
		return singleApiBit;
	}

	/**
	 * @return the name of the only API, null if there is none or several
	 */
	public String getSingleApiBitString() {
		if (singleApiBit < 0) {
			return null;
		}
		if (singleApiString == null && apiStringMap != null) {
			singleApiString = apiStringMap.get(singleApiBit);
		}
		return singleApiString;
	}

	public boolean hasAnyApi() {
		return apiBitSet != null && !apiBitSet.isEmpty();
	}

	public String[] getApiStrings() {
		if (!hasAnyApi()) {
			return new String[0];
		}
		if (singleApiBit >= 0 && getSingleApiBitString() != null) {
			return new String[] { singleApiString };
		}
		if (apiStringMap == null) {
			return new String[0];
		}
		return apiStringMap.getApis(apiBitSet);
	}

	public String[] getSortedApiStrings() {
		String[] apis = getApiStrings();
		Arrays.sort(apis, (a, b) -> a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b)));
		return apis;
	}

	public String getEncodedApisString() {
		return ApiUtils.formatApiStrings(getSortedApiStrings());
	}

	public boolean hasApi(String api) {
		if (!hasAnyApi() || apiStringMap == null) {
			return false;
		}
		int bit = apiStringMap.getIndex(api);
		return bit >= 0 && apiBitSet.get(bit);
	}

	private boolean hasAnyApi(String... apis) {
		for (String api : apis) {
			if (hasApi(api)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasAnyApiOfCategory(APICategory category) {
		if (category == null || !hasAnyApi()) {
			return false;
		}
		for (String api : category.getCoveredAPIs()) {
			if (hasApi(api)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the API of the highest priority ("-" if there is none, {@value #API_UNKNOWN} if its
	 *         bit has no name)
	 * @throws IllegalStateException if there are API bits but no map to name them
	 */
	public String getMostSignificantApi() {
		if (!hasAnyApi()) {
			return ClientServerConstants.API_STRING_UNDEFINED;
		}
		if (apiStringMap == null) {
			throw new IllegalStateException("API bits without an API string map");
		}
		ApiPriorityMap priorities = getApiPriorityMap();
		String best = null;
		int bestPriority = Integer.MIN_VALUE;
		for (int bit = apiBitSet.nextSetBit(0); bit >= 0; bit = apiBitSet.nextSetBit(bit + 1)) {
			String api = apiStringMap.get(bit);
			if (api == null) {
				continue;
			}
			int priority = priorities != null ? priorities.getPriority(api) : 0;
			if (best == null || priority > bestPriority) {
				best = api;
				bestPriority = priority;
			}
		}
		return best != null ? best : API_UNKNOWN;
	}

	@Override
	public boolean hasWebserverApi() {
		return hasApi(ClientServerConstants.API_STRING_WEBSERVER);
	}

	@Override
	public boolean hasMobileWebRequestApi() {
		return hasApi(ClientServerConstants.API_STRING_MOBILE_WEBREQUEST);
	}

	@Override
	public boolean hasAnyDatabaseApi() {
		return hasAnyApiOfCategory(APICategory.Database);
	}

	@Override
	public boolean hasAnyConnectionPoolApi() {
		return hasApi(ClientServerConstants.API_STRING_CONNECTION_POOLING);
	}

	@Override
	public boolean hasAnyTransactionFlowExternalCallApi() {
		return hasAnyApi(EXTERNAL_CALL_APIS);
	}

	@Override
	public boolean hasPhpExecutionApi() {
		return hasApi(ClientServerConstants.API_STRING_PHP_EXECUTION);
	}

	@Override
	public boolean hasPhpCompilationApi() {
		return hasApi(ClientServerConstants.API_STRING_PHP_COMPILATION);
	}

	@Override
	public boolean hasPhpIncludeApi() {
		return hasApi(ClientServerConstants.API_STRING_PHP_INCLUDE);
	}

	@Override
	public boolean hasPhpIncludeOnceApi() {
		return hasApi(ClientServerConstants.API_STRING_PHP_INCLUDE_ONCE);
	}

	@Override
	public boolean hasPhpRequireApi() {
		return hasApi(ClientServerConstants.API_STRING_PHP_REQUIRE);
	}

	@Override
	public boolean hasPhpRequireOnceApi() {
		return hasApi(ClientServerConstants.API_STRING_PHP_REQUICE_ONCE);
	}
}

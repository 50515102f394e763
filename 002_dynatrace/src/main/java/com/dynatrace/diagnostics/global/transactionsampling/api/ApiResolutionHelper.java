package com.dynatrace.diagnostics.global.transactionsampling.api;

import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;

/**
 * Looks up the APIs of a method in a {@link MethodApiMap}. A missing map knows no APIs.
 */
public final class ApiResolutionHelper {

	private ApiResolutionHelper() {
	}

	/**
	 * @return the APIs of the method, empty if the map is null or does not know the method
	 */
	public static APIDescriptor[] resolveApis(MethodRecord methodRecord, MethodApiMap methodApiMap) {
		if (methodApiMap == null) {
			return new APIDescriptor[0];
		}
		int[] ids = methodApiMap.getApis(methodRecord);
		APIDescriptor[] apis = new APIDescriptor[ids.length];
		for (int i = 0; i < ids.length; i++) {
			apis[i] = APICenter.getAPI(ids[i]);
		}
		return apis;
	}

	/**
	 * @return the names of the APIs of the method
	 */
	public static String[] resolveApiStrings(MethodRecord methodRecord, MethodApiMap methodApiMap) {
		APIDescriptor[] apis = resolveApis(methodRecord, methodApiMap);
		String[] names = new String[apis.length];
		for (int i = 0; i < apis.length; i++) {
			names[i] = apis[i].getApi();
		}
		return names;
	}

	/**
	 * @return the most significant API of the method, {@link APICenter#DEFAULT_API} if the map is
	 *         null or does not know the method
	 */
	public static APIDescriptor resolveMostSignificantApi(MethodRecord methodRecord, MethodApiMap methodApiMap) {
		if (methodApiMap == null) {
			return APICenter.DEFAULT_API;
		}
		return methodApiMap.getMostSignificantApi(methodRecord);
	}
}

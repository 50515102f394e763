/*
 * Wraps one ApiStringMap given at construction and hands it back unchanged through its getter.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;

public class NodeMatcherMetaData {
	private ApiStringMap apiStringMap;
	public NodeMatcherMetaData(ApiStringMap apiStringMap) {
		this.apiStringMap = apiStringMap;
	}
	
	public ApiStringMap getApiStringMap() {
		return apiStringMap;
	}
}

package com.dynatrace.diagnostics.keystore.obj;

import java.util.ArrayList;
import java.util.List;

/**
 * The deployment results of all components a private key deployment went to.
 */
public class DynaTraceDeploymentResultEntity {

	private final List<DynaTraceDeploymentResult> results = new ArrayList<DynaTraceDeploymentResult>();

	public List<DynaTraceDeploymentResult> getResults() {
		return results;
	}

	public void addResult(DynaTraceDeploymentResult result) {
		results.add(result);
	}

	public void addResult(String componentName, KeyStoreRequestErrorCode errorCode) {
		addResult(new DynaTraceDeploymentResult(componentName, errorCode));
	}
}

package com.dynatrace.diagnostics.keystore.obj;

/**
 * How deploying private keys to one component (client, collector, analysis server...) ended.
 */
public class DynaTraceDeploymentResult {

	private final String componentName;
	private final KeyStoreRequestErrorCode errorCode;

	public DynaTraceDeploymentResult(String componentName, KeyStoreRequestErrorCode errorCode) {
		this.componentName = componentName;
		this.errorCode = errorCode;
	}

	public String getComponentName() {
		return componentName;
	}

	public KeyStoreRequestErrorCode getErrorCode() {
		return errorCode;
	}
}

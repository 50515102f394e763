package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.discovery.BundleInstallState;

import java.util.List;

/**
 * Consumes updated BundleInstallState objects, while returned from the server
 * 
 */
public interface BundleInstallStateConsumerInterface {

	/**
	 * Update BundleInstallState objects
	 * 
	 * @param bundleInstallStates
	 */
	void updateBundleInstallStates(List<BundleInstallState> bundleInstallStates);

}

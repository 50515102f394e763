package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

/**
 * A documentation link provider for providing URls to the documentation of a
 * checks warning message.
 */
public interface DocLinkProvider {

	/**
	 * Generates a doc link for the given UEMHealthCheck based on the given
	 * parameter. The value of the parameter is dependent on the implementation
	 * of this method. Query parameter may contain a key-value String.
	 * 
	 * @param parameter
	 *            parameter used to create the doc link
	 * @return the URL to the doc-page with the generated Anchor/Reference
	 */
	String generateUEMHealthCheckDocLink(String parameter);
}

package com.dynatrace.diagnostics.client.domain.integration.ide;

/**
 * The {@link LookupRequest} represents any data necessary to perform a look-up.
 * 
 * 
 */
public class LookupRequest {

	private String fqClass;
	private String method;
	private String[] args;

	public LookupRequest(String fqClass, String method, String[] args) {
		this.fqClass = fqClass;
		this.method = method;
		this.args = args;
	}

	/**
	 * Returns the fully qualified class name for this {@link LookupRequest}.
	 * 
	 * @return the fully qualified class name for this {@link LookupRequest}
	 */
	public String getFqClass() {
		return fqClass;
	}

	/**
	 * Returns the currently selected method for this {@link LookupRequest}.
	 * 
	 * @return the currently selected method for this {@link LookupRequest}
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Returns the unqualified class names of the method's parameters for this
	 * {@link LookupRequest}.
	 * 
	 * @return the unqualified class names of the method's parameters for this
	 *         {@link LookupRequest}
	 */
	public String[] getArgs() {
		return args;
	}

}

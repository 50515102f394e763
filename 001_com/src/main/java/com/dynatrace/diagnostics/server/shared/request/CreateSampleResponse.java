/*
 * Portlet response returning a single result string, null until setResult is called.
 */
package com.dynatrace.diagnostics.server.shared.request;

public class CreateSampleResponse extends InternalPortletResponse {
	
	private String result = null;

	public CreateSampleResponse(InternalRequestResponseIdentifier requestIdentifier) {
		super(requestIdentifier);
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}  

}

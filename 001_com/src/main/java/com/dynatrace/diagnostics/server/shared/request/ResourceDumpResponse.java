package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class ResourceDumpResponse extends CustomPortletResponse {
	
	/**
	 * Null unless setDumpId is called. The constructor never sets it.
	 */
	private String dumpId = null;
  
    protected ResourceDumpResponse(int responseType) {
		super(responseType);
	}
  
	/**
	 * The id of the dump this response message refers to. 
	 * Only used when the dump has been identified truely unique.
	 * @return string or <code>null</code>
	 */
	public String getDumpId() {
		return dumpId;
	}

	/**
	 * The id of the dump this response message refers to. 
	 * Only used when the dump has been identified truely unique.
	 * @param dumpId string or <code>null</code> 
	 */
	public void setDumpId(String dumpId) {
		this.dumpId = dumpId;
	}
}

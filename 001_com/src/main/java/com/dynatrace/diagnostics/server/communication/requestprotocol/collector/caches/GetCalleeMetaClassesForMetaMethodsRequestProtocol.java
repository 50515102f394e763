/*
 * Uses the inherited MetaMethod-to-MetaClass list encoding and answers to request code 423.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

public class GetCalleeMetaClassesForMetaMethodsRequestProtocol extends BaseMetaClassesForMetaMethodsRequestProtocol {
	public int getRequestCode() {
		return 423;
	}
}

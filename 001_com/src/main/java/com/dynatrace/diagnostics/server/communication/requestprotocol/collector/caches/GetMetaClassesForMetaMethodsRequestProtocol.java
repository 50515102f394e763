/*
 * Uses the inherited MetaMethod-to-MetaClass list encoding under request code 422.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

public class GetMetaClassesForMetaMethodsRequestProtocol extends BaseMetaClassesForMetaMethodsRequestProtocol {

	public int getRequestCode() {
		return 422;
	}

}

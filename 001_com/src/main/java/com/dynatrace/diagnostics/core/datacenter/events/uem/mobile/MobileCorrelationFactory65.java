/*
 * Factory variant that builds EndUserMobileProtocol65 objects and inherits the time-converter
 * logic from MobileCorrelationFactory63 unchanged.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import com.dynatrace.diagnostics.core.datacenter.events.EndUserMobileProtocol65;
import com.dynatrace.diagnostics.core.datacenter.events.EndUserMobileProtocolInterface;

public class MobileCorrelationFactory65 extends MobileCorrelationFactory63 {
	
	@Override
	public EndUserMobileProtocolInterface createProtocol(String name, String address, String query, String retrievalText, long syntheticServerThreadId,
			int implicitProtocolVersion, byte[] crashReport) {				
		return new EndUserMobileProtocol65(name, address, query, retrievalText, syntheticServerThreadId, crashReport);
	}
}

/*
 * Contract for choosing, by protocol format, how mobile requests are parsed and how agent time is
 * converted. Arguments to createProtocol are positional; the implementations give them different
 * names, so the order is what counts.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import com.dynatrace.diagnostics.core.datacenter.events.EndUserMobileActionEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.EndUserMobileProtocolInterface;

public interface MobileCorrelationFactoryInterface {
	
	/**
	 * Shared instances; neither factory class holds fields, so one instance each serves all
	 * callers.
	 */
	public static final MobileCorrelationFactoryInterface FACTORY_63 = new MobileCorrelationFactory63(); 
	public static final MobileCorrelationFactoryInterface FACTORY_65 = new MobileCorrelationFactory65();
	
	EndUserMobileProtocolInterface createProtocol(String query, String rawQueryString, String remoteHost, String retrievalTimestampString,
			long syntheticServerThreadId, int implicitProtocolVersion, byte[] crashReport);
 
	MobileAgentToServerTimeConverterInterface createTimeConverter(EndUserMobileActionEventRecord mobileActionEvent);
}

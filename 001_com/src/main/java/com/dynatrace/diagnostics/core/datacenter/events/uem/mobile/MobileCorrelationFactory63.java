/*
 * Creates the protocol object and the agent-to-server time converter for mobile action events. The
 * later-format subclass overrides only createProtocol, so both factories share this time-converter
 * logic.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import com.dynatrace.diagnostics.core.datacenter.events.EndUserMobileActionEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.EndUserMobileProtocol63;
import com.dynatrace.diagnostics.core.datacenter.events.EndUserMobileProtocolInterface;
import com.dynatrace.diagnostics.global.ServerAgentRecord;

public class MobileCorrelationFactory63 implements MobileCorrelationFactoryInterface {
	
	@Override
	public EndUserMobileProtocolInterface createProtocol(String name, String address, String query, String retrievalText, long syntheticServerThreadId,
			int implicitProtocolVersion, byte[] crashReport) {
		  // Passes every argument through, including the implicit protocol version.
		  return new EndUserMobileProtocol63(name, address, query, retrievalText, syntheticServerThreadId, implicitProtocolVersion, crashReport);
	}

	@Override
	public MobileAgentToServerTimeConverterInterface createTimeConverter(EndUserMobileActionEventRecord mobileActionEvent) {
		// Derives the agent's "now" from the event's tick count, then totals the request length
		// plus any crash report length. It hands both to the converter with the send timestamp.
		// For example, a query length of 2000 with a 15000-byte crash report gives 17000.
		int recordingDataLength = 0;
		double agentNow;
		// The cast runs before the branch, so getAgentRecord must return a ServerAgentRecord even
		// on the path that uses the tick count directly.
		ServerAgentRecord agent = (ServerAgentRecord) mobileActionEvent.getAgentRecord();
		if (mobileActionEvent.isOneAgentEvent()) {
			// OneAgent real-time version
			agentNow = mobileActionEvent.getTickCount();
		} else {
			// Compatibility version
			agentNow = agent.normalizeTime(agent.ticksToTime(mobileActionEvent.getTickCount()));
		}

		// request length, plus the crash report length if one is present
		recordingDataLength = mobileActionEvent.getQueryLength();
		// Crash length is added only when a report array is present.
		if (mobileActionEvent.getCrashReport() != null) {
			recordingDataLength += mobileActionEvent.getCrashReportLength();			
		}

		return new MobileAgentToServerTimeConverter63(mobileActionEvent.getSendTimestamp(), agentNow, recordingDataLength, 0);
	}
}

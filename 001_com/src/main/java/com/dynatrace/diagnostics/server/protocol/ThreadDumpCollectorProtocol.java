/*
 * Base for protocols that read thread dump events from an agent's input and hand completed dumps
 * to a ThreadDumpWriter. It keeps nothing of its own and passes input and both versions through to
 * AbstractResourceDumpProtocol.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpWriter;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * This abstract class is the base class for all implementations which process thread dump.
 */
public abstract class ThreadDumpCollectorProtocol extends AbstractResourceDumpProtocol {

	public ThreadDumpCollectorProtocol(Version protocolVersion, Version agentVersion) {
		super(protocolVersion, agentVersion);
	}

	public ThreadDumpCollectorProtocol(DataInputInterface in, Version protocolVersion, Version agentVersion) {
		super(in, protocolVersion, agentVersion);
	}

	/**
	 * Reads one event per call; the return value tells the caller whether that event ended the
	 * dump, as ThreadDumpCollectorProtocol30 shows.
	 */
	public abstract boolean processEvent(AgentInfo agentInfo, String agentIP, ThreadDumpWriter writer) throws IOException;

}

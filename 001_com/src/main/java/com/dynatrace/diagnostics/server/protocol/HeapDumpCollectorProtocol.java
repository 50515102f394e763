/*
 * Declares the contract for reading an agent's heap dump stream. A caller first sets id handling
 * through setIDShift and setRequiresLongIdConversion, then reads the opening record with
 * readStartEvent, then calls processEvent repeatedly with a writer that receives each decoded
 * record. Afterwards it checks isErroneous and getErrorCode.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpRawFormatConverterInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpWriterInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public abstract class HeapDumpCollectorProtocol extends AbstractResourceDumpProtocol {

	public HeapDumpCollectorProtocol(Version collectorVersion, Version agentVersion) {
		super(collectorVersion, agentVersion);
	}
	
	public HeapDumpCollectorProtocol(DataInputInterface inputStream, Version collectorVersion, Version agentVersion) {
		super(inputStream, collectorVersion, agentVersion);
	}
	
	/**
	 * Implementations read one event per call. In HeapDumpCollectorProtocol30 a true result means
	 * the dump ended or failed, so the caller's loop should stop there.
	 */
	public abstract boolean processEvent(AgentInfo info, String serverId, String systemId, long capturedAt, MemoryDumpWriterInterface writer) throws IOException;	
	public abstract MemoryDumpMainRecord readStartEvent(AgentInfo info, String serverId, String systemId, long capturedAt) throws IOException;
	public abstract void setRequiresLongIdConversion(boolean longIdConversion, MemoryDumpRawFormatConverterInterface rawFormatConverter);	
	
	public abstract int getErrorCode();
	public abstract boolean isErroneous();	
	
	public abstract void setIDShift(int idShift);
}

package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.SamplingWriter;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Sampling collector protocol version 3.1.
 * 
 */
public class SamplingCollectorProtocol31 extends SamplingCollectorProtocol
{
	
	/**
	 * Constructor.
	 * 
	 * @param minimumAgentProtocolVersion
	 *            minimum agent version which uses this protocol.
	 * @param minimumCollectorProtocolVersion
	 *            minimum collector version which uses this protocol.
	 */
	public SamplingCollectorProtocol31(Version minimumAgentProtocolVersion, Version minimumCollectorProtocolVersion)
	{
		super(minimumAgentProtocolVersion, minimumCollectorProtocolVersion);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param inBuffer
	 *            instance of a {@link DataInputInterface}.
	 * @param minimumAgentProtocolVersion
	 *            minimum agent version which uses this protocol.
	 * @param minimumCollectorProtocolVersion
	 *            minimum collector version which uses this protocol.
	 */
	public SamplingCollectorProtocol31(DataInputInterface inBuffer, Version minimumAgentProtocolVersion, Version minimumCollectorProtocolVersion)
	{
		super(inBuffer, minimumAgentProtocolVersion, minimumCollectorProtocolVersion);
	}
	
	@Override
	public boolean processEvent(AgentInfo agentInfo, String systemId, SamplingWriter samplingWriter) throws IOException
	{
		// The opcode is peeked, not read, so the writer receives the event starting at its opcode
		// byte.
		final byte opcode = in.peekByte();
		switch (opcode)
		{
			// opcodes 1 to 3 are written and end the processing
			case 1:
			case 2:
			case 3:
			{
				samplingWriter.writeEvent(in);
				return false;
			}
			// Opcode 4 is written, but processing continues.
			case 4:
			{
				samplingWriter.writeEvent(in);
				break;
			}
			// An unknown opcode is not written, and this method reads no bytes for it.
			default:
			{
				break;
			}
		}
		
		// true tells the caller to keep processing events; false comes only after opcodes 1 to 3.
		return true;
	}
	
}

/*
 * Reads and writes a WebpageRecord whose layout depends on currentVersion, the version this
 * serializer was built for. The timer name comes first because the record is constructed from it,
 * followed by virtual user, the version-gated artifact strings, page context and four stat
 * counters. The base record part comes after these, not before as in the other record serializers,
 * and the version-gated error counts close the record. Reader and writer test the same version
 * thresholds, so a stream is readable only by a serializer built with a version on the same side
 * of each threshold.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.WebpageRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer interface implementation for:<br/>
 * <br/>
 * {@link com.dynatrace.diagnostics.core.analytics.WebpageRecord}<br/>
 * <br/>
 */
public class ClientServerWebpageRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<WebpageRecord, EmitterType, ResolverType>
{
	/**
	 * Versions at or above this one carry five extra strings after the virtual user: source id,
	 * geo region, agent name, script name and test name.
	 */
	private static final Version sourceIdVersion = new Version(4, 2, 0, 2950);
	/**
	 * Versions at or above this one end the record with an error base count and an error count.
	 * Example: for version 4.2.0.3000 the five extra strings are present but the two ints are not.
	 */
	private static final Version errorCountVersion = new Version(4, 2, 0, 3049);
	
	/**
	 * Standard constructor. See superclass for details.
	 */
	public ClientServerWebpageRecordSerializer30(Version version) {
		super(version);
	}
	
	@Override
	public ClientServerWebpageRecordSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerWebpageRecordSerializer30<EmitterType, ResolverType>(version);
	}
	
	@Override
	public WebpageRecord deserialize(DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface memoryManager) throws IOException {
		/* timer name */
		final String timerName = resolver.resolveString(dataInput);
		
		/* record */
		final WebpageRecord record = new WebpageRecord(timerName); 
		
		/* virtual user */
		record.setVirtualUser(resolver.resolveString(dataInput));
		
		/* source ID and Artifact information */
		if (currentVersion.isVersionGreaterOrEqual(sourceIdVersion)) {
			// Read in the same order serialize writes them. A serializer built below the threshold
			// reads none of them, and they stay unset.
			record.setSourceID(resolver.resolveString(dataInput));
			record.setGeoRegion(resolver.resolveString(dataInput));
			record.setAgentName(resolver.resolveString(dataInput));
			record.setScriptName(resolver.resolveString(dataInput));
			record.setTestName(resolver.resolveString(dataInput));
		}
		
		/* page context */
		record.setPageContext(resolver.resolveString(dataInput));
		
		/* time counter */
		record.setTimeCounter(resolver.resolveStatCounter(dataInput));
		
		/* cpu time counter */
		record.setCpuTimeCounter(resolver.resolveStatCounter(dataInput));
		
		/* request byte count */
		record.setReceivedCounter(resolver.resolveStatCounter(dataInput));
		
		/* response byte count */
		record.setSentCounter(resolver.resolveStatCounter(dataInput));
		
		/* base record */
		resolver.resolveBaseRecordStatically(dataInput, record, memoryManager);
		
		/* erroneous page count */
		if (currentVersion.isVersionGreaterOrEqual(errorCountVersion)) {
			// These two fields come after the base record part, last in the stream, and are read
			// only when the writer's version passed the same check.
			record.setErrorBaseCount(dataInput.readInt());
			record.setErrorCount(dataInput.readInt());
		}
		
		return record;
	}
	
	@Override
	public void serialize(WebpageRecord record, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		/* timer name */
		emitter.emitString(dataOutput, record.getTimerName());
		
		/* virtual user */
		emitter.emitString(dataOutput, record.getVirtualUser());
		
		/* source ID and Artifact information */
		if (currentVersion.isVersionGreaterOrEqual(sourceIdVersion)) {
			// Same threshold check as in deserialize; skipping it on only one side would shift
			// every later field.
			emitter.emitString(dataOutput, record.getSourceID());
			emitter.emitString(dataOutput, record.getGeoRegion());
			emitter.emitString(dataOutput, record.getAgentName());
			emitter.emitString(dataOutput, record.getScriptName());
			emitter.emitString(dataOutput, record.getTestName());
		}
		
		/* page context */
		emitter.emitString(dataOutput, record.getPageContext());
		
		/* time counter */
		emitter.emitStatCounter(dataOutput, record.getTimeCounter());
		
		/* cpu time counter */
		emitter.emitStatCounter(dataOutput, record.getCpuTimeCounter());
		
		/* request byte count */
		emitter.emitStatCounter(dataOutput, record.getRequestByteCounter());
		
		/* response byte count  */
		emitter.emitStatCounter(dataOutput, record.getResponseByteCounter());
		
		/* base record */
		emitter.emitBaseRecordStatically(dataOutput, record);
		
		/* erroneous page count  */
		if (currentVersion.isVersionGreaterOrEqual(errorCountVersion)) {
			// For versions that pass the check, the error counts follow the base record part and
			// are the final bytes of the record.
			dataOutput.writeInt(record.getErrorBaseCount());
			dataOutput.writeInt(record.getErrorCount());
		}
	}
}

/*
 * Reads and writes a WebrequestRecord in the versioned client/server stream format. The base
 * record part goes first through the resolver or emitter. It is followed by the URI and query
 * string as confidential strings, then three plain strings, five stat counters, five header,
 * parameter and attribute maps, and two raw error ints. Fields added by later formats are appended
 * only when the resolver's or emitter's version is at least 4.2 or 5.5. Serialize and deserialize
 * must therefore keep the same field order and the same version gates for the bytes to line up.
 * When writing, the record's tech type picks the confidential string categories; reading passes no
 * category.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.WebrequestAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.WebrequestRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Client/Server Webrequest-Record serializer version 3.0
 */
public class ClientServerWebrequestRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<WebrequestRecord, EmitterType, ResolverType> {

	/**
	 * Constructor
	 * 
	 * @param version
	 *            The request version
	 */
	public ClientServerWebrequestRecordSerializer30(Version version) {
		super(version);
	}
	
	@Override
	public ClientServerWebrequestRecordSerializer30<EmitterType, ResolverType> newInstance(final Version version) {
		return new ClientServerWebrequestRecordSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public WebrequestRecord deserialize(final DataInputInterface stream, final ResolverType resolver, 
final MemoryManagerInterface memoryManager) throws IOException {
		// Fills a fresh record through the overload below, so both entry points share one read
		// order.
		final WebrequestRecord result = new WebrequestRecord();
		this.deserialize(result, stream, resolver, memoryManager);
		return result;
	}

	@Override
	public void deserialize(final WebrequestRecord baseRecord, final DataInputInterface stream,
			final ResolverType resolver, final MemoryManagerInterface memoryManager) throws IOException {
		// The base record part is read first because serialize emits it before any webrequest
		// field.
		resolver.resolveBaseRecordStatically(stream, baseRecord, memoryManager);
		// The URI and query string are read as confidential strings, in the same order serialize
		// emits them; no category is passed on this side.
		baseRecord.setUri(resolver.resolveConfidentialString(stream));
		baseRecord.setQueryString(resolver.resolveConfidentialString(stream));
		baseRecord.setHttpTag(resolver.resolveString(stream));
		baseRecord.setServletName(resolver.resolveString(stream));
		baseRecord.setApplicationId(resolver.resolveString(stream));
		baseRecord.setTotalTimeCounter(resolver.resolveStatCounter(stream));
		baseRecord.setCpuTotalTimeCounter(resolver.resolveStatCounter(stream));
		baseRecord.setExecTimeCounter(resolver.resolveStatCounter(stream));

		baseRecord.setRequestByteCounter(resolver.resolveStatCounter(stream));
		baseRecord.setResponseByteCounter(resolver.resolveStatCounter(stream));
		// The five maps are read in the order serialize writes them: request headers, response
		// headers, parameters, request attributes, session attributes. The first three hold string
		// arrays per key, the last two single strings.
		baseRecord.setRequestHeaders(ClientServerBaseRecordSerializer30.readConfidentialStringArrayMap(stream, resolver));
		baseRecord.setResponseHeaders(ClientServerBaseRecordSerializer30.readConfidentialStringArrayMap(stream, resolver));
		baseRecord.setParameters(ClientServerBaseRecordSerializer30.readConfidentialStringArrayMap(stream, resolver));
		baseRecord.setRequestAttributes(ClientServerBaseRecordSerializer30.readConfidentialStringMap(stream, resolver));
		baseRecord.setSessionAttributes(ClientServerBaseRecordSerializer30.readConfidentialStringMap(stream, resolver));

		// Error base count and then error count are raw ints written directly to the stream, not
		// through the resolver.
		baseRecord.setErrorBaseCount(stream.readInt());
		baseRecord.setErrorCount(stream.readInt());

		/* since 4.2 */
		if (resolver.getVersion().isVersionGreaterOrEqual(Version.version_4_2_0_release)) {

			// Streams older than 4.2 end after the error counts, so these four fields are only
			// read when the resolver's version allows it. Grouping arrives as a string and goes
			// through the enum's valueOf, which throws IllegalArgumentException on a name it does
			// not know.
			baseRecord.setApplication(resolver.resolveString(stream));
			baseRecord.setAgentGroup(resolver.resolveString(stream));
			baseRecord.setCommunicationSide(stream.readByte());
			baseRecord.setGrouping(WebrequestAnalyzerParameters.GroupingType.valueOf(resolver.resolveString(stream)));
		}

		/* since 5.5 */
		if (resolver.getVersion().isVersionGreaterOrEqual(Version.version_5_5_0_release)) {
			// The 5.5 response time counter is the last field and is only present from that
			// version on.
			baseRecord.setWebRequestRespTimeCounter(resolver.resolveStatCounter(stream));
		}
	}

	@Override
	public void serialize(final WebrequestRecord baseRecord, final DataOutputInterface stream,
			final EmitterType emitter) throws IOException {
		// The base record is written first; deserialize expects it at the start.
		emitter.emitBaseRecordStatically(stream, baseRecord);
		final byte techType = baseRecord.getTechType();
		final ConfidentialStringType uriType;
		final ConfidentialStringType queryStringType;
		final ConfidentialStringType parameterType;
		// The tech type picks the confidential string categories: 1 selects the Servlet types, 2
		// the ASP.NET types, and any other value the client-side types. For example, tech type 2
		// labels the URI as ASPNetURI and all maps as ASPNetParameters.
		if (techType == 1) {
			uriType = ConfidentialStringType.ServletURI;
			queryStringType = ConfidentialStringType.ServletQueryString;
			parameterType = ConfidentialStringType.ServletParameters;
		} else if (techType == 2) {
			uriType = ConfidentialStringType.ASPNetURI;
			queryStringType = ConfidentialStringType.ASPNetQueryString;
			parameterType = ConfidentialStringType.ASPNetParameters;
		} else {
			uriType = ConfidentialStringType.ClientSideRequestUri;
			queryStringType = ConfidentialStringType.ClientSideQueryString;
			parameterType = ConfidentialStringType.ClientSideQueryString;
		}
		// The chosen category travels with each confidential string on emit; the resolver side
		// reads the value back without one.
		emitter.emitConfidentialString(stream, baseRecord.getUri(), uriType);
		emitter.emitConfidentialString(stream, baseRecord.getQueryString(), queryStringType);
		emitter.emitString(stream, baseRecord.getHttpTag());
		emitter.emitString(stream, baseRecord.getServletName());
		emitter.emitString(stream, baseRecord.getApplicationId());
		emitter.emitStatCounter(stream, baseRecord.getTotalTimeCounter());
		emitter.emitStatCounter(stream, baseRecord.getCpuTotalTimeCounter());
		emitter.emitStatCounter(stream, baseRecord.getExecTimeCounter());
		
		emitter.emitStatCounter(stream, baseRecord.getRequestByteCounter());
		emitter.emitStatCounter(stream, baseRecord.getResponseByteCounter());
		// All five maps, including headers and attributes, are emitted with the same parameter
		// category chosen above.
		ClientServerBaseRecordSerializer30.writeConfidentialStringArrayMap(baseRecord.getRequestHeaders(), stream, emitter, parameterType);
		ClientServerBaseRecordSerializer30.writeConfidentialStringArrayMap(baseRecord.getResponseHeaders(), stream, emitter, parameterType);
		ClientServerBaseRecordSerializer30.writeConfidentialStringArrayMap(baseRecord.getParameters(), stream, emitter, parameterType);
		ClientServerBaseRecordSerializer30.writeConfidentialStringMap(baseRecord.getRequestAttributes(), stream, emitter, parameterType);
		ClientServerBaseRecordSerializer30.writeConfidentialStringMap(baseRecord.getSessionAttributes(), stream, emitter, parameterType);

		stream.writeInt(baseRecord.getErrorBaseCount());
		stream.writeInt(baseRecord.getErrorCount());

		/* since 4.2 */
		if (emitter.getVersion().isVersionGreaterOrEqual(Version.version_4_2_0_release)) {

			// This version gate uses the emitter's version and must match the resolver's gate in
			// deserialize. Grouping is written as its toString text and read back with valueOf, so
			// the two must agree on the name.
			emitter.emitString(stream, baseRecord.getApplication());
			emitter.emitString(stream, baseRecord.getAgentGroup());
			stream.writeByte(baseRecord.getCommunicationSide());
			emitter.emitString(stream, baseRecord.getGrouping().toString());
		}

		/* since 5.5 */
		if (emitter.getVersion().isVersionGreaterOrEqual(Version.version_5_5_0_release)) {
			// Appended last, after the 4.2 fields, matching the read order.
			emitter.emitStatCounter(stream, baseRecord.getWebRequestRespTimeCounter());
		}
	}

}

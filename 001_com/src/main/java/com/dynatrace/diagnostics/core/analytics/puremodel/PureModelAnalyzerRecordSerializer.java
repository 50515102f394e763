/*
 * Reads and writes an edge record as a fixed sequence: source tier key, target tier key, response
 * time counter, execution time counter, then error, transaction and failed transaction counts as
 * ints. Tier keys and counters go through the emitter and resolver, while the ints go straight to
 * the stream. The format has no field markers, so serialize and deserialize must keep exactly the
 * same order.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableResolverInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class PureModelAnalyzerRecordSerializer<EmitterType extends ClientServerEmitterInterface & PluggableEmitterInterface, ResolverType extends ClientServerResolverInterface & PluggableResolverInterface>

		extends DefaultSerializer<PureModelAnalyzerRecord, EmitterType, ResolverType> {

	public PureModelAnalyzerRecordSerializer(Version version) {
		super(version);
	}

	@Override
	public PureModelAnalyzerRecord deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// The first key read becomes the source and the second the target, mirroring the write
		// order in serialize.
		TierKey firstTier = readTierKey(in, resolver);
		TierKey secondTier = readTierKey(in, resolver);
		TierEdge URITiers = new TierEdge(firstTier, secondTier);
		StatCounter responseTime = resolver.resolveStatCounter(in);
		StatCounter executionTime = resolver.resolveStatCounter(in);

		// These three reads must stay in the same order as the writes in serialize, or the counts
		// would land in the wrong fields.
		int errorCount = in.readInt();
		int transactionCount = in.readInt();
		int failedTransactionCount = in.readInt();

		return new PureModelAnalyzerRecord(URITiers, responseTime, executionTime, errorCount, transactionCount, failedTransactionCount);
	}

	private TierKey readTierKey(DataInputInterface in, ResolverType resolver) throws IOException {
		return resolver.resolveTierKey(in);
	}

	@Override
	public void serialize(final PureModelAnalyzerRecord outType, DataOutputInterface out, EmitterType emitter) throws IOException {
		// getValue1 is the source key and getValue2 the target, matching the source-first order
		// that deserialize expects.
		writeTierKey(out, emitter, outType.getTiers().getValue1());
		writeTierKey(out, emitter, outType.getTiers().getValue2());

		emitter.emitStatCounter(out, outType.getResponseTime());
		emitter.emitStatCounter(out, outType.getExecTime());
		out.writeInt(outType.getErrorCount());
		out.writeInt(outType.getTransactionCount());
		out.writeInt(outType.getFailedTransactionCount());
	}

	private void writeTierKey(DataOutputInterface out, EmitterType emitter, TierKey tierKey) throws IOException {
		emitter.emitTierKey(out, tierKey);
	}

	/**
	 * Creates a fresh serializer for the requested version with the same emitter and resolver type
	 * parameters.
	 */
	@Override
	public AbstractSerializer<PureModelAnalyzerRecord, PureModelAnalyzerRecord, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new PureModelAnalyzerRecordSerializer<EmitterType, ResolverType>(version);
	}
}

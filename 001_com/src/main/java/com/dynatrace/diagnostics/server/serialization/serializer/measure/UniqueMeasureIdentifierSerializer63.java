package com.dynatrace.diagnostics.server.serialization.serializer.measure;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer of a unique measure identifier 6.3: the system id, then the measure reference. The
 * write context tells whether the measure is one of the history (repository); its metric then goes
 * by key ids, and the reader finds it through the metric group factory given as read context.
 */
public class UniqueMeasureIdentifierSerializer63<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends AbstractSerializer<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface, EmitterType, ResolverType, Boolean, MetricGroupFactory> {

	public UniqueMeasureIdentifierSerializer63(Version version) {
		super(version);
	}

	@Override
	public void serialize(UniqueMeasureIdentifierInterface umi, DataOutputInterface output, EmitterType emitter, Boolean isHistoryMeasure) throws IOException {
		emitter.emitString(output, umi.getSystemId());
		emitter.emitMeasureReference(output, umi.getMeasureReference(), isHistoryMeasure != null && isHistoryMeasure.booleanValue());
	}

	@Override
	public UniqueMeasureIdentifierInterface deserialize(DataInputInterface input, ResolverType resolver, MetricGroupFactory metricGroupFactory) throws IOException {
		String systemId = resolver.resolveString(input);
		return new UniqueMeasureIdentifier(systemId, resolver.resolveMeasureReference(input, new MeasureContext(metricGroupFactory)));
	}

	@Override
	public UniqueMeasureIdentifierSerializer63<EmitterType, ResolverType> newInstance(Version version) {
		return new UniqueMeasureIdentifierSerializer63<EmitterType, ResolverType>(version);
	}

	@Override
	public Class<Boolean> getWriteContext() {
		return Boolean.class;
	}

	@Override
	public Class<MetricGroupFactory> getReadContext() {
		return MetricGroupFactory.class;
	}
}

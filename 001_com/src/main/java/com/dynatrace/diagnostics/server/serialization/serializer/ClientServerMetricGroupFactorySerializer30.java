/*
 * Reads and writes a MetricGroupFactory: its dynamic metric groups, its measure templates and its
 * revision id. A leading flags byte says which of the two collections follow, so an empty or
 * missing collection takes up only that byte. Each section is a count followed by its entries,
 * groups first and then templates. Each template is a pair of a metric reference and a measure
 * reference. The revision UUID is written in every case, even when both sections are skipped.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ClientServerMetricGroupFactorySerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<MetricGroupFactory, EmitterType, ResolverType> {

	/**
	 * Values combined into the leading byte; each one signals that its section, a count plus
	 * entries, follows.
	 */
	private static final byte	DYNAMIC_GROUPS_FLAG	= 0x00000001;
	private static final byte	MEASURE_TEMPLATES_FLAG	= 0x00000002;

	public ClientServerMetricGroupFactorySerializer30(Version version) {
		super(version);
	}

	/**
	 * Starts from a new factory, passes each decoded group to metricGroupAdded and each template
	 * pair to addMeasureTemplate, then sets the revision.
	 */
	@Override
	public MetricGroupFactory deserialize(DataInputInterface dii, ResolverType csri)
			throws IOException {
		debug(dii, MetricGroupFactory.class);
		byte flags = dii.readByte();
		MetricGroupFactory factory = new MetricGroupFactory();

		if (isFlagSet(flags, DYNAMIC_GROUPS_FLAG)) {
			int readInt = dii.readInt();

			for (int i = 0; i < readInt; i++) {
				factory.metricGroupAdded(csri.resolveMetricGroupReference(dii));
			}
		}
		if (isFlagSet(flags, MEASURE_TEMPLATES_FLAG)) {
			// One MeasureContext built on this factory is shared by every measure reference
			// resolved in this section.
			MeasureContext context = new MeasureContext(factory);

			final int templates = dii.readInt();

			for (int i = 0; i < templates; i++) {
				// Java evaluates arguments left to right, so the metric reference is resolved
				// before the measure reference. This matches the key-then-value order that
				// serialize writes.
				factory.addMeasureTemplate(csri.resolveMetricReference(dii),
						csri.resolveMeasureReference(dii, context));
			}
		}
		debug(dii, MetricGroupFactory.class);

		factory.setRevision(csri.resolveUUID(dii));
		return factory;
	}

	@Override
	public void serialize(MetricGroupFactory factory, DataOutputInterface doi,
			EmitterType csei) throws IOException {
		debug(doi, MetricGroupFactory.class);
		byte flags = 0;

		Collection dynamicMetricGroups = factory
				.getDynamicMetricGroups();

		// A null collection counts as zero, so null and empty both leave the flag clear and skip
		// the section.
		final int dynGroups = dynamicMetricGroups == null ? 0
				: dynamicMetricGroups.size();
		Map measureTemplates = factory
				.getMeasureTemplates();
		final int templates = measureTemplates == null ? 0 : measureTemplates
				.size();
		if (dynGroups != 0) {
			flags = setFlag(flags, DYNAMIC_GROUPS_FLAG);
		}
		if (templates != 0) {
			flags = setFlag(flags, MEASURE_TEMPLATES_FLAG);
		}
		doi.writeByte(flags);

		// The count written here is the collection size, which deserialize uses as its loop bound
		// for reading the entries.
		if (dynamicMetricGroups != null && dynGroups != 0) {
			doi.writeInt(dynamicMetricGroups.size());

			for (MetricGroupReferenceInterface mgri : (Collection<MetricGroupReferenceInterface>) dynamicMetricGroups) {
				csei.emitMetricGroupReference(doi, mgri);
			}
		}
		if (measureTemplates != null && templates != 0) {
			doi.writeInt(measureTemplates.size());
			// Each map entry is written as its key, a metric reference, followed by its value, a
			// measure reference; the casts depend on the raw map holding these types.
			for (Map.Entry entry : (Set<Map.Entry>) measureTemplates
					.entrySet()) {
				MetricReferenceInterface key = (MetricReferenceInterface) entry.getKey();
				MeasureReferenceInterface value = (MeasureReferenceInterface) entry.getValue();
				csei.emitMetricReference(doi, key);
				csei.emitMeasureReference(doi, value, true);
			}
		}

		csei.emitUUID(doi, factory.getRevision());

		debug(doi, MetricGroupFactory.class);
	}

	/**
	 * Returns a new serializer of the same type, bound to the given version.
	 */
	@Override
	public AbstractSerializer<MetricGroupFactory, MetricGroupFactory, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new ClientServerMetricGroupFactorySerializer30<EmitterType, ResolverType>(
				version);
	}
}

/*
 * Turns a measure reference into a fixed run of fields and back. serialize writes a presence flag,
 * the reference fields and tags, then lets the subclass write the measure; deserialize reads the
 * same run into a reference the caller gives and passes any measure read to
 * handleDataObjectApplyment. The protected core-measure pair packs five booleans into one byte and
 * writes agent groups and applications as ordered sets without duplicates; subclasses call them at
 * matching points of their own write and read.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractReferenceObjectSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.CoreMeasureReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Serializer of a measure reference 3.0: a flag telling whether a measure follows, the reference
 * (key id, runtime id, revision, parent key id, metric and metric group key ids, agent name and
 * host, collector id, application, tags as text), then the measure written by the subclass. A reference without a
 * measure (one the reader has to look up by itself) is sent as the reference alone.
 * Subclasses write the fields of their measure types and call
 * {@link #serializeCoreMeasure}/{@link #deserializeCoreMeasure} for the fields every measure has.
 */
public abstract class AbstractMeasureReferenceSerializer30<RefType extends CoreMeasureReference<?>, DataType, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface, EmitContext, ResolveContext>
		extends AbstractReferenceObjectSerializer<RefType, EmitterType, ResolverType, EmitContext, ResolveContext> {

	/**
	 * Positions of the five booleans in the one flags byte, passed to setFlag and isFlagSet;
	 * writer and reader share them, so changing one changes the meaning of bytes already written.
	 */
	private static final int aggregatedFlag = 0;
	private static final int applicationAggregatedFlag = 1;
	private static final int chartableFlag = 2;
	private static final int calculatePercentilesFlag = 3;
	private static final int calculateBaselinesFlag = 4;

	public AbstractMeasureReferenceSerializer30(Version version) {
		super(version);
	}

	/** Reads the measure written by {@link #serializeDataObject}. */
	protected abstract CoreMeasure<?> deserializeDataObject(DataInputInterface input, ResolverType resolver, ResolveContext context) throws IOException;

	/** Writes the measure of a reference. */
	protected abstract void serializeDataObject(CoreMeasure<?> measure, DataOutputInterface output, EmitterType emitter, EmitContext context) throws IOException;

	@Override
	public void serialize(RefType reference, DataOutputInterface output, EmitterType emitter, EmitContext context) throws IOException {
		Object measure = reference.getDataObjectReadOnly();
		// The flag leads the record so the reader knows, before any other field, whether a measure
		// follows the tags.
		output.writeBoolean(measure != null);
		emitter.emitString(output, reference.getKeyId());
		output.writeInt(reference.getRuntimeId());
		emitter.emitUUID(output, reference.getRevision());
		emitter.emitString(output, reference.getParentKeyId());
		emitter.emitString(output, reference.getMetricKeyId());
		emitter.emitString(output, reference.getMetricGroupKeyId());
		emitter.emitString(output, reference.getAgentName());
		emitter.emitString(output, reference.getAgentHost());
		emitter.emitString(output, reference.getCollectorId());
		emitter.emitString(output, reference.getApplication());
		// Tag values become text: Objects.toString keeps a null value null, and an Integer 5 goes
		// out as "5". The LinkedHashMap keeps the iteration order of the reference's tags, and a
		// null tag map is handed to emitStringMap as null.
		Map<String, String> tags = null;
		if (reference.getTags() != null) {
			tags = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Object> tag : reference.getTags().entrySet()) {
				tags.put(tag.getKey(), Objects.toString(tag.getValue(), null));
			}
		}
		emitter.emitStringMap(output, tags);
		// The measure comes last, after the tags, and only when the leading flag was true.
		if (measure != null) {
			serializeDataObject((CoreMeasure<?>) measure, output, emitter, context);
		}
	}

	@Override
	public void deserialize(RefType reference, DataInputInterface input, ResolverType resolver, ResolveContext context) throws IOException {
		// The flag is held until the end, where the measure would be the last part of the record.
		boolean hasMeasure = input.readBoolean();
		reference.setKeyId(resolver.resolveString(input));
		reference.setRuntimeId(input.readInt());
		reference.setRevision(resolver.resolveUUID(input));
		reference.setParentKeyId(resolver.resolveString(input));
		reference.setMetricKeyId(resolver.resolveString(input));
		reference.setMetricGroupKeyId(resolver.resolveString(input));
		reference.setAgentName(resolver.resolveString(input));
		reference.setAgentHost(resolver.resolveString(input));
		reference.setCollectorId(resolver.resolveString(input));
		reference.setApplication(resolver.resolveString(input));
		Map<String, String> tags = resolver.resolveStringMap(input);
		// Tags come back with String values in a HashMap, so the original value types and order
		// are not restored; a null map gives null tags.
		reference.setTags(tags == null ? null : new HashMap<String, Object>(tags));
		if (hasMeasure) {
			// Nothing is read here when the flag was false.
			handleDataObjectApplyment(reference, deserializeDataObject(input, resolver, context), resolver);
		}
	}

	/**
	 * Writes the fields of the core measure: its flags, its agent groups (the first one first) and
	 * its applications.
	 */
	protected void serializeCoreMeasure(CoreMeasure<?> measure, DataOutputInterface output, EmitterType emitter) throws IOException {
		// All five booleans share this one byte; a measure with none of them set writes 0.
		byte flags = 0;
		if (measure.isAggregated()) {
			flags = setFlag(flags, aggregatedFlag);
		}
		if (measure.isApplicationAggregated()) {
			flags = setFlag(flags, applicationAggregatedFlag);
		}
		if (measure.isChartable()) {
			flags = setFlag(flags, chartableFlag);
		}
		if (measure.isCalculatePercentiles()) {
			flags = setFlag(flags, calculatePercentilesFlag);
		}
		if (measure.isCalculateBaselines()) {
			flags = setFlag(flags, calculateBaselinesFlag);
		}
		output.writeByte(flags);

		// The LinkedHashSet puts the first source group ahead of the rest and drops it from the
		// full set if it is also there: for first G2 and groups {G1, G2} the count 2 is written,
		// then G2, then G1.
		Set<AgentGroupReference> groups = new LinkedHashSet<AgentGroupReference>();
		AgentGroupReference first = measure.getFirstSourceGroupId();
		if (first != null) {
			groups.add(first);
		}
		Set<AgentGroupReference> all = measure.getSourceGroupReferences();
		if (all != null) {
			groups.addAll(all);
		}
		output.writeInt(groups.size());
		for (AgentGroupReference group : groups) {
			emitter.emitAgentGroupReference(output, group);
		}

		// Applications follow the same scheme: the first one leads and duplicates are dropped, and
		// either part is left out when null.
		Set<String> applications = new LinkedHashSet<String>();
		String firstApplication = measure.getFirstSourceApplication();
		if (firstApplication != null) {
			applications.add(firstApplication);
		}
		Set<String> allApplications = measure.getSourceApplications();
		if (allApplications != null) {
			applications.addAll(allApplications);
		}
		emitter.emitStrings(output, applications);
	}

	/** Reads what {@link #serializeCoreMeasure} wrote into the given measure. */
	protected void deserializeCoreMeasure(CoreMeasure<?> measure, DataInputInterface input, ResolverType resolver) throws IOException {
		// Each boolean is set from the same position the writer used, false where that flag is not
		// set.
		byte flags = input.readByte();
		measure.setAggregated(isFlagSet(flags, aggregatedFlag));
		measure.setApplicationAggregated(isFlagSet(flags, applicationAggregatedFlag));
		measure.setChartable(isFlagSet(flags, chartableFlag));
		measure.setCalculatePercentiles(isFlagSet(flags, calculatePercentilesFlag));
		measure.setCalculateBaselines(isFlagSet(flags, calculateBaselinesFlag));

		int groupCount = input.readInt();
		// The groups stay in stream order in the list, so the group the writer put first is the
		// first element handed to setSourceGroupIds.
		List<AgentGroupReference> groups = new ArrayList<AgentGroupReference>(groupCount);
		for (int i = 0; i < groupCount; i++) {
			groups.add(resolver.resolveAgentGroupReference(input));
		}
		measure.setSourceGroupIds(groups);

		List<String> applications = resolver.resolveStrings(input);
		// A null application list gives an empty set rather than null; the LinkedHashSet keeps the
		// order written, first application first.
		measure.setSourceApplications(applications == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(applications));
	}
}

/*
 * Writes and reads a rule configuration reference. A leading flag byte states whether a rule
 * config follows and which of its optional parts (conditions, interval, actions) are present, then
 * the reference object itself is written, and then those parts follow in a fixed order. Condition
 * and action counts are shorts for version 5.1.0 or later and single bytes before that, and the
 * visibility flag is exchanged only from 6.2.0 on. Reading mirrors writing step by step, so any
 * change to one side needs the same change, under the same version checks, on the other.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractReferenceObjectSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Serializer for a Rule Config Reference schema 3.0
 */
public class ClientServerRuleConfigReferenceSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
	AbstractReferenceObjectSerializer<RuleConfigReference, EmitterType, ResolverType, Boolean, MeasureContext> {

	/**
	 * Flag values for the leading description byte, set with setFlag and tested with isFlagSet;
	 * descriptionFlag marks that a rule config follows, and the other three mark its optional
	 * parts.
	 */
	private static final byte descriptionFlag = 1;
	private static final byte conditionsFlag = 2;
	private static final byte intervalFlag = 3;
	private static final byte actionsFlag = 4;

	
	public ClientServerRuleConfigReferenceSerializer30(Version version) {
		super(version);
	}

	@Override
	protected ReferenceManagerInterface getReferenceManager(ResolverType csri) {
		return csri.getReferenceManager();
	}

	@Override
	protected RuleConfigReference createNewReference() {
		return new RuleConfigReference();
	}

	@Override
	public void deserialize(RuleConfigReference reference, DataInputInterface dii, ResolverType csri, MeasureContext measureContext) throws IOException {
		// The flag byte is written before the reference object, so it has to be read first.
		byte description = dii.readByte();

		csri.resolveReferenceObjectStatically(dii, reference, true);
		// Keeps the revision read with the reference; it is restored further down so that applying
		// the config cannot leave the reference with a revision other than the one from the
		// stream.
		UUID temp = reference.getRevision();

		if (isFlagSet(description, descriptionFlag)) {
			RuleConfig ruleConfig = new RuleConfig();

			ruleConfig.setDescription(csri.resolveString(dii));

			// The part flags are only checked inside the config branch, because serialize sets
			// them only when a config exists.
			if (isFlagSet(description, conditionsFlag)) {
				short amount;
				// The count width must match serialize for the same version: a short from 5.1.0
				// on, otherwise one byte.
				if (currentVersion.isVersionGreaterOrEqual(Version.version_5_1_0_release)) {
					amount = dii.readShort();
				} else {
					amount = dii.readByte();
				}
				List<RuleConditionConfig> conditionConfigs = new ArrayList<RuleConditionConfig>();

				for (int i = 0; i < amount; i++) {
					conditionConfigs.add(deserializeConditionConfig(dii, csri, measureContext));
				}

				ruleConfig.setRuleConditionConfigs(conditionConfigs);
			}

			if (isFlagSet(description, intervalFlag)) {
				ruleConfig.setRuleIntervalConfig(deserializeIntervalConfig(dii));
			}

			if (isFlagSet(description, actionsFlag)) {
				short amount;
				if (currentVersion.isVersionGreaterOrEqual(Version.version_5_1_0_release)) {
					amount = dii.readShort();
				} else {
					amount = dii.readByte();
				}
				for (int i = 0; i < amount; i++) {
					ruleConfig.addRuleActionConfig(csri.resolveRuleActionConfigStatically(dii));
				}
			}

			// Workflow flags, dashboard name and timeframe are sent whenever a config is present,
			// whatever the part flags say.
			ruleConfig.setWorkflowFlags(dii.readInt());
			ruleConfig.setIncidentDashboardName(csri.resolveString(dii));
			ruleConfig.setTimeframe(dii.readInt());
			
			// Older streams do not carry this boolean, so the RuleConfig keeps its default
			// visibility.
			if (currentVersion.isVersionGreaterOrEqual(Version.version_6_2_0_release)) {
				ruleConfig.setVisibleForUser(dii.readBoolean());
			}

			// The new RuleConfig is handed to the reference through the superclass only when a
			// config was actually present in the stream.
			handleDataObjectApplyment(reference, ruleConfig, csri);
		}

		reference.setRevision(temp);
		// The reference has just been filled from the stream, so it starts out not dirty.
		reference.setDirty(false);

		debug(dii, RuleConfigReference.class);
	}

	@Override
	public void serialize(RuleConfigReference reference, DataOutputInterface doi, EmitterType csei, Boolean writeMeasureContext) throws IOException {
	
		
		// If the reference holds no config, the byte stays 0 and only the reference object is
		// written after it.
		byte description = 0;
		
		RuleConfig ruleConfig = reference.getDataObjectReadOnly();
		Collection<RuleConditionConfig> conditionConfigs = null;
		RuleIntervalConfig intervalConfig = null;
		Collection<RuleActionConfig> actionConfigs = null;

		// Each part gets its flag only when its getter returns non-null; an empty collection still
		// sets the flag and leads to a count of zero.
		if (ruleConfig != null) {
			description = setFlag(description, descriptionFlag);


			conditionConfigs = ruleConfig.getRuleConditionConfigs();
			if (conditionConfigs != null) {
				description = setFlag(description, conditionsFlag);
			}

			intervalConfig = ruleConfig.getRuleIntervalConfig();
			if (intervalConfig != null) {
				description = setFlag(description, intervalFlag);
			}

			actionConfigs = ruleConfig.getRuleActionConfigs();
			if (actionConfigs != null) {
				description = setFlag(description, actionsFlag);
			}
		}
		
		// The flag byte goes before the reference object, matching the read order.
		doi.writeByte(description);

	
		csei.emitReferenceObjectStatically(doi, reference);



		if (ruleConfig != null) {
			csei.emitString(doi, ruleConfig.getDescription());

			if (conditionConfigs != null) {

				// This is the same version switch as on the read side: short counts from 5.1.0,
				// byte counts before.
				if (currentVersion.isVersionGreaterOrEqual(Version.version_5_1_0_release)) {
					doi.writeShort((short) conditionConfigs.size());
				} else {
					doi.writeByte((byte) conditionConfigs.size());
				}

				for (RuleConditionConfig conditionConfig : conditionConfigs) {
					serializeConditionConfig(conditionConfig, doi, csei, writeMeasureContext);
				}
			}

			if (intervalConfig != null) {
				serializeIntervalConfig(intervalConfig, doi);
			}

			if (actionConfigs != null) {

				if (currentVersion.isVersionGreaterOrEqual(Version.version_5_1_0_release)) {
					doi.writeShort((short) actionConfigs.size());
				} else {
					doi.writeByte((byte) actionConfigs.size());
				}

				for (RuleActionConfig actionConfig : actionConfigs) {
					csei.emitRuleActionConfigStatically(doi, actionConfig);
				}
			}

			// These three fields are written unconditionally inside the config branch, in the
			// order deserialize reads them.
			doi.writeInt(ruleConfig.getWorkflowFlags());
			csei.emitString(doi, ruleConfig.getIncidentDashboardName());
			doi.writeInt(ruleConfig.getTimeframe());
			
			if(currentVersion.isVersionGreaterOrEqual(Version.version_6_2_0_release)){
				doi.writeBoolean(ruleConfig.isVisibleForUser());
			}
		}

		debug(doi, RuleConfigReference.class);
	}

	private void serializeConditionConfig(RuleConditionConfig conditionConfig, DataOutputInterface doi, EmitterType csei, Boolean writeMeasureContext) throws IOException {
		// Enums travel as ordinal bytes and are restored with fromOrd, so reordering enum
		// constants changes the meaning of values already sent.
		doi.writeByte((byte) conditionConfig.getThresholdSeverity().ordinal());
		doi.writeByte((byte) conditionConfig.getConcatenator().ordinal());
		doi.writeByte((byte) conditionConfig.getAggregation().ordinal());

		MeasureReferenceInterface ref = conditionConfig.getMeasureReference();

		// Presence marker: 0 means no measure reference follows and 1 means one does; the reader
		// treats any nonzero byte as present.
		if (ref == null) {
			doi.writeByte((byte) 0);
		} else {
			doi.writeByte((byte) 1);
			// The Boolean write context is passed on unchanged to the emitter together with the
			// measure reference.
			csei.emitMeasureReference(doi, ref, writeMeasureContext);
		}
	}

	private RuleConditionConfig deserializeConditionConfig(DataInputInterface dii, ResolverType csri, MeasureContext measureContext) throws IOException {
		RuleConditionConfig ruleConditionConfig = new RuleConditionConfig();
		ruleConditionConfig.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.fromOrd(dii.readByte()));
		ruleConditionConfig.setConcatenator(ConcatenatorType.fromOrd(dii.readByte()));
		ruleConditionConfig.setAggregation(AggregatorType.fromOrd(dii.readByte()));

		byte aBoolean = dii.readByte();
		if (aBoolean != 0) {
			// The MeasureContext read context is passed to the resolver so it can rebuild the
			// measure reference.
			ruleConditionConfig.setMeasureReference(csri.resolveMeasureReference(dii, measureContext));
		}

		return ruleConditionConfig;
	}

	private void serializeIntervalConfig(RuleIntervalConfig intervalConfig, DataOutputInterface doi) throws IOException {
		// Fixed layout of two ordinal bytes followed by three ints, which
		// deserializeIntervalConfig reads back in the same order.
		doi.writeByte((byte) intervalConfig.getIntervalType().ordinal());
		doi.writeByte((byte) intervalConfig.getSensitivityType().ordinal());
		doi.writeInt(intervalConfig.getMinDuration());
		doi.writeInt(intervalConfig.getSuppression());
		doi.writeInt(intervalConfig.getMinNonViolatedPeriod());
	}

	private RuleIntervalConfig deserializeIntervalConfig(DataInputInterface dii) throws IOException {
		RuleIntervalConfig r = new RuleIntervalConfig();
		r.setIntervalType(RuleIntervalConfig.IntervalType.fromOrd(dii.readByte()));
		r.setSensitivityType(RuleIntervalConfig.SensitivityType.fromOrd(dii.readByte()));
		r.setMinDuration(dii.readInt());
		r.setSuppression(dii.readInt());
		r.setMinNonViolatedPeriod(dii.readInt());
		return r;
	}

	@Override
	public AbstractSerializer<RuleConfigReference, RuleConfigReference, ? extends EmitterType, ? extends ResolverType, Boolean, MeasureContext> newInstance(
			Version version) {
		return new ClientServerRuleConfigReferenceSerializer30<EmitterType, ResolverType>(version);
	}

	/**
	 * Declares MeasureContext as the context type that deserialize receives, while getWriteContext
	 * declares Boolean for serialize.
	 */
	public Class<MeasureContext> getReadContext() {
		return MeasureContext.class;
	}

	public Class<Boolean> getWriteContext() {
		return Boolean.class;
	}
	
}

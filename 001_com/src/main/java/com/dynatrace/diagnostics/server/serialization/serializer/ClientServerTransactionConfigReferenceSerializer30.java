/*
 * Converts a TransactionConfigReference to and from the client-server byte stream for one peer
 * version. serialize first writes a state mask byte that records which sections follow, then the
 * reference id. Only when the reference holds a configuration does it write the configuration
 * body. Within that body, the measure-reference, data-config and baselining sections each depend
 * on a flag, and some fields also depend on currentVersion. deserialize must read exactly that
 * sequence, build a new TransactionConfig, and hand it, or null when the config flag is absent, to
 * handleDataObjectApplyment. newInstance makes the same serializer bound to another peer version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.datacenter.shared.TransactionType;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractReferenceObjectSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BaseliningConfigurationInterface;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.types.purepath.SubscriptionType;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedBytes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientServerTransactionConfigReferenceSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends AbstractReferenceObjectSerializer<TransactionConfigReference, EmitterType, ResolverType, Boolean, MeasureContext> 
{
	static final Version intCountVersion = new Version(6,5,0,1180);	// starting from this version the number of transaction data configs is written
																	// as an integer instead of an unsigned byte
	
	static final int maxUnsignedByteCount = UnsignedBytes.toInt((byte)0xFF);
	
	/**
	 * These flags are recorded in the leading state mask. serialize sets them with setFlag and
	 * deserialize tests them with isFlagSet, so each value has to stay the same on both sides.
	 */
	private static final byte configFlag       = 1; 
	private static final byte dataConfigsFlag  = 2; 
	private static final byte measureReferencesFlag = 3;
	private static final byte baseliningFlag = 4;
	
	public ClientServerTransactionConfigReferenceSerializer30(Version currentVersion) {
		super(currentVersion);
	}
	
	@Override
	protected ReferenceManagerInterface getReferenceManager(ResolverType resolver) {
		return resolver.getReferenceManager();
	}
	
	@Override
	protected TransactionConfigReference createNewReference() {
		return new TransactionConfigReference();
	}
	
	@Override
	public void deserialize(TransactionConfigReference reference, DataInputInterface input, ResolverType resolver, MeasureContext context) throws IOException {
		// The config stays null when the config flag is unset, and that null is what
		// handleDataObjectApplyment receives.
		TransactionConfig config = null;
		
		// read parameter
		byte stateMask = input.readByte();
		
		// read id of reference
		Boolean parameter = Boolean.TRUE; // resolve static
		// Reads the reference id, matching emitReferenceObjectStatically in serialize. The
		// revision taken right after it is written back once handleDataObjectApplyment has run, so
		// the reference ends with the revision received from the stream.
		resolver.resolveReferenceObjectStatically( input, reference, parameter );
		
		// restore id as revision
		UUID uuid = reference.getRevision();
		
		// check if configuration was sent
		if(isFlagSet(stateMask, configFlag)) {
			// init config
			config = new TransactionConfig();
			
			//read primitives
			config.setEnabled(input.readBoolean());
			// Fields from here to the service context are read in the order serialize writes them.
			// Enums travel as ordinals and come back through fromOrd: the service context as a
			// full int, the others as one byte.
			config.setErrorDetectionSupport(input.readBoolean());
			config.setTransactionTypeSerializer(TransactionType.fromOrd(input.readByte()));
			config.setErrorTransactionTypeSerializer(ErrorTransactionType.fromOrd(input.readByte()));
			config.setSubscriptionType(SubscriptionType.fromOrd(input.readByte()));
			config.setDescription(resolver.resolveString(input));
			config.setAggregateGroups(input.readBoolean());
			config.setServiceContext(ServiceContext.fromOrd(input.readInt()));
						
			// check if there are any measure references
			if(isFlagSet(stateMask, measureReferencesFlag)) {
				// read count
				int count = input.readInt();
				// A negative count is rejected with an IOException before any reference is
				// resolved; a count of zero yields an empty list rather than null.
				if (count < 0) {
					throw new IOException("Invalid measure reference count: " + count);
				}
				
				// allocate objects
				List<MeasureReferenceInterface<?>> references = new ArrayList<MeasureReferenceInterface<?>>();
				for(int i = 0; i < count; ++i) {
					references.add(resolver.resolveMeasureReference(input, context));
				}
				
				// set to transaction config
				config.setMeasureReferences(references);
			}
			
			// check if there are data configs
			List<TransactionDataConfigInterface> dataConfigs = null;
			// When the flag is absent, dataConfigs stays null and the config receives null, not an
			// empty list, and the filter, group and eval counts are not set.
			if(isFlagSet(stateMask, dataConfigsFlag)) {
				// read count
				int count = 0;
				// The width of the count follows the peer version: an int from intCountVersion on,
				// otherwise one unsigned byte read as 0 to 255. For example, the byte written for
				// 200 reads back as 200, not -56.
				if (currentVersion.isVersionGreaterOrEqual(intCountVersion)) {
					count = input.readInt();	
				} else {
					count = UnsignedBytes.toInt(input.readByte());
				}
				// Only the int form can be negative; the unsigned byte form always gives 0 to 255.
				if (count < 0) {
					throw new IOException("Invalid transaction data config count: " + count);
				}
				
				// allocate objects
				dataConfigs = new ArrayList<TransactionDataConfigInterface>(Math.min(count, maxUnsignedByteCount));
				// These count data configs by function and are stored on the config after the
				// loop.
				int groupCount = 0;
				int evalCount = 0;
				int filterCount = 0;
				
				for(int i = 0; i < count; ++i) {
					TransactionDataConfig dataConfig = new TransactionDataConfig();
					dataConfig.setAggregation(AggregatorType.fromOrd(input.readByte()));
					dataConfig.setFunction(TransactionDataConfigInterface.FunctionType.fromOrd(input.readByte()));
					dataConfig.setConcatenator(ConcatenatorType.fromOrd(input.readByte()));
					
					// A marker byte of 1 means a measure reference follows; any other value leaves
					// the reference unset, matching the 0 or 1 marker written by serialize.
					if(input.readByte() == 1) {
						dataConfig.setMeasureReference(resolver.resolveMeasureReference(input, context));
					}
					
					dataConfigs.add(dataConfig);
					
					// Functions other than group, evaluate and filter add to none of the three
					// counts.
					if(dataConfig.getFunction().equals(TransactionDataConfigInterface.FunctionType.group)) {
						groupCount++;
					} else if(dataConfig.getFunction().equals(TransactionDataConfigInterface.FunctionType.evaluate)) {
						evalCount++;
					} else if(dataConfig.getFunction().equals(TransactionDataConfigInterface.FunctionType.filter)) {
						filterCount++;
					}
				}
				
				config.setNrOfFilters(filterCount);
				config.setNrOfGroups(groupCount);
				config.setNrOfEvals(evalCount);
			}
			
			config.setTransactionDataConfigs(dataConfigs);
			
			// Mode, max splittings and min percentage exist in the stream only for peers from
			// 4.2.0 on. For older peers they are neither read nor written and keep the new
			// config's initial values.
			if (currentVersion.isVersionGreaterOrEqual(Version.version_4_2_0_release)) {
				config.setMode(TransactionConfigInterface.Mode.fromOrdinal(input.readInt()));
				config.setMaxSplittings(input.readInt());
				config.setMinPercentage(input.readFloat());
			}
			
			// -1 stands for no manual max splittings
			int manualMaxSplittings = input.readInt();
			// -1 is the wire value for no manual max splittings and becomes null; any other value,
			// for example 8, is stored as Integer 8.
			if (manualMaxSplittings == -1) {
				config.setManualMaxSplittings(null);
			} else {
				config.setManualMaxSplittings(Integer.valueOf(manualMaxSplittings));
			}
			
			// The baselining block is present only when serialize found a non-default
			// configuration for a peer from 4.2.0 on; otherwise the shared DEFAULT instance is
			// set.
			if(isFlagSet(stateMask, baseliningFlag)){
				long lastBaselineResetTimestamp = input.readLong();
				double binomTestMinimumViolationAbsolute = input.readDouble();
				double binomTestMinimumViolationRelative = input.readDouble();
				double ksTestMinimumViolationP50Absolute = input.readDouble();
				double ksTestMinimumViolationP50Relative = input.readDouble();
				double ksTestMinimumViolationP90Absolute = input.readDouble();
				double ksTestMinimumViolationP90Relative = input.readDouble();
				// The six doubles are read in stream order, binomial pair first, but the
				// constructor takes the timestamp, then the KS P50 and P90 pairs, then the
				// binomial pair, so the arguments are reordered here.
				config.setBaseliningConfiguration(new BaseliningConfiguration(
						lastBaselineResetTimestamp, ksTestMinimumViolationP50Absolute, ksTestMinimumViolationP50Relative,
						ksTestMinimumViolationP90Absolute, ksTestMinimumViolationP90Relative, binomTestMinimumViolationAbsolute, binomTestMinimumViolationRelative));
			}
			else{
				// use default configuration
				config.setBaseliningConfiguration(BaseliningConfiguration.DEFAULT);
			}
			
			// The three export flags close the body, in the same order as the last three writes in
			// serialize.
			config.setExport(input.readBoolean());
			config.setExportIncludePathId(input.readBoolean());
			config.setExportIncludePerformanceData(input.readBoolean());
		}
		
		// apply config
		handleDataObjectApplyment(reference, config, resolver);
		
		// store id as revision
		reference.setRevision(uuid);
		
		// The reference is marked clean, since its state now matches what was received.
		reference.setDirty(false);
		
		// debug
		debug(input, TransactionConfigReference.class);
	}

	/**
	 * The state mask is computed from the read-only configuration before anything is written,
	 * because the mask byte has to come first in the stream.
	 */
	@Override
	public void serialize(TransactionConfigReference dataObject, DataOutputInterface output, ClientServerEmitterInterface emitter, Boolean context) throws IOException {
		// flags which data has been stored
		byte stateMask = 0;
		
		// resolve static
		TransactionConfigInterface configuration = dataObject.getDataObjectReadOnly();
		
		// These stay null when there is no configuration, in which case only the mask and the id
		// are written.
		List<TransactionDataConfigInterface> dataConfigs = null;
		List<MeasureReferenceInterface<?>> measureReferences = null;
		BaseliningConfigurationInterface baseliningConfiguration = null;
		
		if(configuration != null) {
			stateMask = setFlag(stateMask, configFlag);
			
			dataConfigs = configuration.getTransactionDataConfigs();
			if(dataConfigs != null) {
				stateMask = setFlag(stateMask, dataConfigsFlag);
			}
			
			measureReferences = configuration.getMeasureReferences();
			if(measureReferences != null) {
				stateMask = setFlag(stateMask, measureReferencesFlag);
			}
			
			baseliningConfiguration = configuration.getBaseliningConfiguration();
			// Baselining data is sent only when it differs from DEFAULT and the peer is at 4.2.0
			// or later. In every other case the local is set to null, so the baselining block
			// writes nothing and the reader falls back to DEFAULT.
			if(!BaseliningConfiguration.DEFAULT.equals(baseliningConfiguration) && currentVersion.isVersionGreaterOrEqual(Version.version_4_2_0_release)){
				stateMask = setFlag(stateMask, baseliningFlag);
			} else{
				baseliningConfiguration = null;
			}
		}
		
		// store parameter
		output.writeByte(stateMask);
		
		// write reference id
		emitter.emitReferenceObjectStatically(output, dataObject);
		
		if(configuration != null) {
			// store configuration
			output.writeBoolean(configuration.isEnabled());
			output.writeBoolean(configuration.isErrorDetectionSupport());
			output.writeByte((byte)configuration.getTransactionType().ordinal());
			// Unlike the neighbouring enums, this ordinal comes from ordinalVersionSecure for
			// currentVersion rather than from plain ordinal().
			output.writeByte((byte)configuration.getErrorTransactionType().ordinalVersionSecure(currentVersion));
			output.writeByte((byte)configuration.getSubscriptionType().ordinal());
			emitter.emitString(output, configuration.getDescription());
			output.writeBoolean(configuration.isAggregateGroups());
			// Written as a full int to match readInt on the reading side.
			output.writeInt(configuration.getServiceContext().ordinal());
			
			// check if there are measure references
			if(measureReferences != null) {
				// Measure references are written before data configs, which is the order
				// deserialize reads them in.
				int count = measureReferences.size();
				output.writeInt(count);
				
				for(int i = 0; i < count; ++i) {
					emitter.emitMeasureReference(output, measureReferences.get(i), context);
				}
			}
			
			// check if there are data configs
			if(dataConfigs != null) {
				int count = dataConfigs.size();
				
				// the transaction data config count must be representable by an unsigned byte for older clients
				if (currentVersion.isVersionGreaterOrEqual(intCountVersion)) {
					output.writeInt(count);
				} else {
					// Peers below intCountVersion cannot receive more than 255 entries, so
					// checkArgument throws IllegalArgumentException. At that point the mask, the
					// id and the earlier fields are already in the output.
					Preconditions.checkArgument(count <= maxUnsignedByteCount, 
							"The size of the error config must be at most %s, but is %s. Please update the remote site to at least version '%s'", 
							maxUnsignedByteCount, count, intCountVersion);
					// The cast keeps the low eight bits, so 200 goes out as byte -56 and
					// UnsignedBytes.toInt reads it back as 200.
					output.writeByte((byte)count);	
				}
				
				for(int i = 0; i < count; ++i) {
					TransactionDataConfigInterface dataConfig = dataConfigs.get(i);
					output.writeByte((byte)dataConfig.getAggregation().ordinal());
					output.writeByte((byte)dataConfig.getFunction().ordinal());
					output.writeByte((byte)dataConfig.getConcatenator().ordinal());
					
					MeasureReferenceInterface measureReference = dataConfig.getMeasureReference();
					// A marker byte of 0 or 1 tells the reader whether a measure reference
					// follows.
					if(measureReference == null) {
						output.writeByte((byte)0);
					} else {
						output.writeByte((byte)1);
						emitter.emitMeasureReference(output, measureReference, context);
					}
				}
			}
			
			if (currentVersion.isVersionGreaterOrEqual(Version.version_4_2_0_release)) {
				output.writeInt(configuration.getMode().ordinal());
				output.writeInt(configuration.getMaxSplittings());
				output.writeFloat(configuration.getMinPercentage());
			}
			
			// directly write the int or -1 if null
			output.writeInt(configuration.getManualMaxSplittings() == null ? -1 : configuration.getManualMaxSplittings());
			
			// This is non-null only when the baselining flag was set in the mask, so the block and
			// the flag always agree.
			if(baseliningConfiguration != null) {
				output.writeLong(baseliningConfiguration.getLastBaselineResetTimestamp());
				output.writeDouble(baseliningConfiguration.getBinomTestMinimumViolationAbsolute());
				output.writeDouble(baseliningConfiguration.getBinomTestMinimumViolationRelative());
				output.writeDouble(baseliningConfiguration.getKsTestMinimumViolationP50Absolute());
				output.writeDouble(baseliningConfiguration.getKsTestMinimumViolationP50Relative());
				output.writeDouble(baseliningConfiguration.getKsTestMinimumViolationP90Absolute());
				output.writeDouble(baseliningConfiguration.getKsTestMinimumViolationP90Relative());
			}
			
			output.writeBoolean(configuration.isExport());
			output.writeBoolean(configuration.isExportIncludeSessionReference());
			output.writeBoolean(configuration.isExportIncludePerformanceData());
		}
		
		// debug
		debug(output, TransactionConfigReference.class);
	}

	/**
	 * The read side takes a MeasureContext, which is passed to resolveMeasureReference. The write
	 * side takes a Boolean, which is passed to emitMeasureReference.
	 */
	public Class<MeasureContext> getReadContext() {
		return MeasureContext.class;
	}

	public Class<Boolean> getWriteContext() {
		return Boolean.class;
	}

	@Override
	public AbstractSerializer<TransactionConfigReference, TransactionConfigReference, ? extends EmitterType, ? extends ResolverType, Boolean, MeasureContext> newInstance(Version version) {
		// Returns a fresh serializer with the same type parameters, bound to the given version, so
		// all version checks use that version.
		return new ClientServerTransactionConfigReferenceSerializer30<EmitterType, ResolverType>(version);
	}
}

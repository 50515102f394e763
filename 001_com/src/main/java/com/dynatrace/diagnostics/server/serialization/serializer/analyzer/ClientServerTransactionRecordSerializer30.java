/*
 * Reads and writes a TransactionRecord whose optional string fields are announced by one flags
 * byte, written right after the base record part. serialize sets a flag for each optional value
 * that is present and writes only those values. deserialize tests the same flags to know which
 * strings to read and leaves the others null. After the strings come four stat counters, an error
 * count and rate, a counted list of alias counters, an optional counted array of splittings, and a
 * context id string. Both methods must keep exactly the same field order, and for the optional
 * strings that order differs from the flag numbering.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serializer interface implementation for:<br/>
 * <br/>
 * {@link com.dynatrace.diagnostics.core.analytics.TransactionRecord}<br/>
 * <br/>
 */
public class ClientServerTransactionRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<TransactionRecord, EmitterType, ResolverType>
{
	// volatile flags
	private static final byte	bttDescriptionFlag = 0;
	/**
	 * Each constant names one optional field for isFlagSet and setFlag, so the five values must
	 * stay distinct. Their numbering does not follow stream order: in the stream, the alias metric
	 * keys come before filter information.
	 */
	private static final byte	aliasFlag = 1;
	private static final byte	filterInformationFlag = 2;
	private static final byte	splittingsFlag = 3;
	private static final byte aliasMetricKeysFlag = 4;
	
	/**
	 * Standard constructor. See superclass for details.
	 */
	public ClientServerTransactionRecordSerializer30(Version version) {
		super(version);
	}
	
	@Override
	public ClientServerTransactionRecordSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerTransactionRecordSerializer30<EmitterType, ResolverType>(version);
	}
	
	@Override
	public TransactionRecord deserialize(DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface memoryManager) throws IOException {
		TransactionRecord record = new TransactionRecord();
		
		/* Base stuff */
		resolver.resolveBaseRecordStatically(dataInput, record, memoryManager);
		
		//volatile flags --> 0=BttDescription; 1=Alias; 2=Filter Information; 3=Splittings; 4=Alias Metric;
		final byte flags = dataInput.readByte();
		// The key id and application name are always present. The strings between them appear only
		// if their flag is set, in this order: btt description, alias, alias metric key pair,
		// filter information. Example: a record with only an alias carries key id, alias, then
		// application name.
		final String transactionKeyId = resolver.resolveString(dataInput);
		final String bttDescription = isFlagSet(flags, bttDescriptionFlag) ? resolver.resolveString(dataInput) : null;
		final String alias = isFlagSet(flags, aliasFlag) ? resolver.resolveString(dataInput) : null;
		String aliasMetricKeyId = null;
		String aliasMetricGroupKeyId = null;
		// One flag covers both alias metric keys. serialize sets it only when both are non-null,
		// so both are read together or both stay null.
		if (isFlagSet(flags, aliasMetricKeysFlag)) {
			aliasMetricKeyId = resolver.resolveString(dataInput);
			aliasMetricGroupKeyId = resolver.resolveString(dataInput);
		}
		final String filterInformation = isFlagSet(flags, filterInformationFlag) ? resolver.resolveString(dataInput) : null;
		final String applicationName = resolver.resolveString(dataInput);
		
		/* Transaction info */
		final StatCounter counter = resolver.resolveStatCounter(dataInput);
		final StatCounter counterValue = resolver.resolveStatCounter(dataInput);
		final StatCounter counterTime = resolver.resolveStatCounter(dataInput);
		final StatCounter counterCpuTime = resolver.resolveStatCounter(dataInput);

		// A four-byte int then an eight-byte double, as written by writeInt and writeDouble in
		// serialize.
		final int errorTransactionCount = dataInput.readInt();
		final double errorTransactionRate = dataInput.readDouble();
		
		/* Aliases */
		final Map<String, StatCounter> aliasCounters = new LinkedHashMap<String, StatCounter>(); 
		// Count-prefixed pairs of name and counter; a count of zero or less adds nothing.
		// LinkedHashMap keeps the stream order, and a repeated name keeps only its last counter.
		final int size = dataInput.readInt();
		for (int i = 0; i < size; i++) {
			aliasCounters.put(resolver.resolveString(dataInput), resolver.resolveStatCounter(dataInput));
		}
		
		/* Splittings */
		final String[] splittings;
		// Unlike the alias list, the splittings have no count in the stream unless their flag is
		// set. Without the flag the field stays null rather than becoming an empty array, so a
		// null array and an empty one stay distinct across a round trip.
		if (isFlagSet(flags, splittingsFlag)) {
			final int splittingSize = dataInput.readInt();
			// A negative count here makes the array allocation throw NegativeArraySizeException.
			splittings = new String[splittingSize];
			for (int i = 0; i < splittingSize; i++) {
				splittings[i] = resolver.resolveString(dataInput);
			}
		} else {
			splittings = null;
		}
		
		/* Init */
		record.init(transactionKeyId, bttDescription, alias, aliasMetricKeyId, aliasMetricGroupKeyId, filterInformation, splittings, errorTransactionCount, errorTransactionRate, counter, counterValue, counterTime, counterCpuTime, aliasCounters, applicationName);
		
		/* context */
		final String contextId = resolver.resolveString(dataInput);
		// The context id slot is always present in the stream but may hold null, in which case the
		// record's context is left unset.
		if (contextId != null) {
			record.setContext(ServiceContext.fromId(contextId));
		}
		
		return record;
	}
	
	@Override
	public void serialize(TransactionRecord record, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		// Must stay first, because deserialize reads the base record part before the flags byte.
		emitter.emitBaseRecordStatically(dataOutput, record);
		
		//volatile flags --> 0=BttDescription; 1=Alias; 2=Filter Information; 3=Splittings; 4=Alias Metric;
		byte flags = 0;
		// Each flag is decided by the same null check used below when writing its value, so the
		// byte matches the strings that follow it.
		if (record.getBttDescription() != null) { flags = setFlag(flags, bttDescriptionFlag); }
		if (record.getAlias() != null) { flags = setFlag(flags, aliasFlag); }
		
		final String aliasMetricKeyId = record.getAliasMetricKeyId();
		final String aliasMetricGroupKeyId = record.getAliasMetricGroupKeyId();
		// If only one of the two keys is non-null, neither the flag nor the values are written,
		// and the reader sees both keys as null.
		boolean aliasMetricKeysPresent = (aliasMetricKeyId != null && aliasMetricGroupKeyId != null);
		if (aliasMetricKeysPresent) { flags = setFlag(flags, aliasMetricKeysFlag); }
		
		if (record.getFilterInformation() != null) { flags = setFlag(flags, filterInformationFlag); }
		if (record.getSplittings() != null) { flags = setFlag(flags, splittingsFlag); }
		
		// Written even when no flag is set, so the reader always finds one byte here.
		dataOutput.writeByte(flags);
		
		/* transaction information */
		emitter.emitString(dataOutput, record.getTransactionKeyId());
		
		if (record.getBttDescription() != null) { emitter.emitString(dataOutput, record.getBttDescription()); }
		if (record.getAlias() != null) { emitter.emitString(dataOutput, record.getAlias()); }
		if (aliasMetricKeysPresent) {
			emitter.emitString(dataOutput, aliasMetricKeyId);
			emitter.emitString(dataOutput, aliasMetricGroupKeyId);
		}
		// Filter information goes after the alias metric keys, which is where deserialize reads
		// it, despite its lower flag number.
		if (record.getFilterInformation() != null) { emitter.emitString(dataOutput, record.getFilterInformation()); }
		// always emitted, the reader resolves it unconditionally
		emitter.emitString(dataOutput, record.getApplicationName());
		
		emitter.emitStatCounter(dataOutput, record.getCounter());
		emitter.emitStatCounter(dataOutput, record.getCounterValue());
		emitter.emitStatCounter(dataOutput, record.getCounterTime());
		emitter.emitStatCounter(dataOutput, record.getCounterCpuTime());
		
		// Error count then error rate, read back as an int and a double.
		dataOutput.writeInt(record.getErrorTransactionCount());
		dataOutput.writeDouble(record.getErrorTransactionRate());
		
		/* Aliases */
		dataOutput.writeInt(record.getAliasCounters().size());
		// The size is written first so the reader knows how many name and counter pairs to
		// consume. The map's iteration order becomes the stream order.
		for (Map.Entry<String, StatCounter> entry : record.getAliasCounters().entrySet()) {
			emitter.emitString(dataOutput, entry.getKey());
			emitter.emitStatCounter(dataOutput, entry.getValue());
		}
		
		/* Splittings */
		String[] splittings = record.getSplittings();
		// No count is written for a null array, matching the unset splittings flag that the reader
		// checks.
		if (splittings != null) {
			dataOutput.writeInt(splittings.length);
			for (String splitting : splittings) {
				emitter.emitString(dataOutput, splitting);
			}
		}
		
		/* context */
		final ServiceContext context = record.getContext();
		// A null context is emitted as a null string rather than skipped, so the context slot is
		// present in every record.
		if (context == null) {
			emitter.emitString(dataOutput, null);
		} else {
			emitter.emitString(dataOutput, context.getId());
		}
	}
}

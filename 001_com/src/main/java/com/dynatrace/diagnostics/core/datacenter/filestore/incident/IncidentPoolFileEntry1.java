/*
 * Reads and writes incident records in major format version 1 of a pool file, with one reader
 * branch for each stored minor version (0 to 7) and one writer that always emits the latest
 * layout. Each record begins with a fixed-size block taken from the buffer dispenser.
 * Variable-length sections follow it (incident properties, measurements, execution paths, agents),
 * each a 4-byte count and then one small buffer per item. Strings, UUIDs, measures and blobs are
 * not stored inline: the emitter turns them into long ids and the resolver turns those ids back
 * into values. Reader and writer must take buffers in exactly the same order, because a single
 * extra or missing read shifts every later field. Record ids are 1-based and map to fixed-stride
 * physical offsets.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.incident;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolFileEntry1;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentPropertyKey;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentState;
import com.dynatrace.diagnostics.core.incidents.IncidentType;
import com.dynatrace.diagnostics.core.incidents.TransactionReference;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Entry codec for incident records keyed by an Integer record id; the effective minor version
 * picked at construction decides which stored layout is read.
 */
public class IncidentPoolFileEntry1 extends PoolFileEntry<IncidentRecord, Integer> {

	/**
	 * Oldest and newest minor versions this codec can read; new records are always written as
	 * LATEST_MINOR_VERSION.
	 */
	static final int MIN_MINOR_VERSION = 0;
	static final int LATEST_MINOR_VERSION = 7;

	/**
	 * Fixed block of minor version 0: uuid id 8 + start 8 + end 8 + type 1 + severity 1 + message
	 * 8 + description position 8 + two ints 8 + rule key 8 + measure 8 + value 8 + tech type 1 =
	 * 75.
	 */
	static final int RECORD_SIZE_V0 = 75;
	/**
	 * Matches the case 1 reads: 24 for uuid and times, 2 for type and severity, 16 for message and
	 * description, 8 for two ints, 8 for rule key, 1 for tech type, 4 for a trailing int = 63.
	 */
	static final int RECORD_SIZE_V1 = 8 + 8 + 31 + 8 + 8;
	static final int RECORD_SIZE_V2 = 59;
	static final int RECORD_SIZE_V2_ALT = RECORD_SIZE_V2;
	/**
	 * 59 + 17 = 76 bytes reserved for the fixed block that serialize writes and the default reader
	 * branch reads.
	 */
	static final int RECORD_SIZE_LATEST = RECORD_SIZE_V2_ALT + 17;

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return LATEST_MINOR_VERSION;
	}

	public IncidentPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		// The base class receives the supported range [0, 7] together with the requested minor
		// version.
		super(new Range(MIN_MINOR_VERSION, LATEST_MINOR_VERSION), minorVersion);
	}

	@Override
	public IncidentRecord deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
									  PrimitiveResolverInterface pri,
									  DeserializationOptions options) throws IOException {
		// Every branch reads the fixed block first and only then the count-prefixed sections,
		// since the sections come from later buffers of the same dispenser.
		switch (getEffectiveMinorVersion()) {
			case 0: {
				// Minor version 0 keys the incident by a live session built from the system
				// profile id and sets no recorded session reference.
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(RECORD_SIZE_V0);
				IncidentRecord record = new IncidentRecord();
				String sysprofile = pri.resolveSessionInfo(PurePathSessionInfo.class).getSystemProfileId();
				UUID uuid = pri.resolveUUID(buffer.getLong());
				long timestamp = buffer.getLong();
				long endtimestamp = buffer.getLong();
				record.init(new IncidentKey(new LiveSessionReference(sysprofile), uuid), timestamp, endtimestamp);
				// Enums are stored by ordinal in one signed byte, so reordering or inserting
				// constants changes the meaning of stored records, and a stored value above 127
				// comes back negative and cannot index values().
				record.setIncidentType(IncidentType.values()[buffer.get()]);
				record.setSeverity(ClientServerConstants.Severity.values()[buffer.get()]);
				record.setMessage(pri.resolveString(buffer.getLong()));
				long descriptionPos = buffer.getLong();
				// A position of 0 means no description was stored; otherwise the description is
				// decoded from a blob.
				if (descriptionPos > 0) {
					record.setDescription(StringPoolFileEntry1.deserialize(pri.resolveBlob(descriptionPos)));
				}
				// These reads only advance the buffer so the rule key and measure that follow are
				// taken from the right bytes.
				buffer.getInt(); // Unused
				buffer.getInt(); // Unused

				String ruleKeyId = pri.resolveString(buffer.getLong());
				record.setRuleConfigReference(new RuleConfigReference(ruleKeyId, null));

				MeasureReferenceInterface mri = pri.resolveMeasure(MeasureReference.class, buffer.getLong());
				// Version 0 holds exactly one measurement inline in the fixed block instead of a
				// counted section.
				record.putMeasurement(mri, buffer.getDouble());
				record.setTechType(buffer.get());
				return record;
			}
			case 1: {
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(RECORD_SIZE_V1);
				IncidentRecord record = new IncidentRecord();
				StoredSessionReference sysprofile = pri.resolveSessionInfo(PurePathSessionInfo.class).getSessionReference();
				UUID uuid = pri.resolveUUID(buffer.getLong());
				long timestamp = buffer.getLong();
				long endtimestamp = buffer.getLong();
				record.init(new IncidentKey(sysprofile, uuid), timestamp, endtimestamp);
				record.setIncidentType(IncidentType.values()[buffer.get()]);
				record.setSeverity(ClientServerConstants.Severity.values()[buffer.get()]);
				// From version 1 on, message and description are confidential string ids rather
				// than plain string ids.
				record.setMessage(pri.resolveConfidentialString(buffer.getLong()));
				record.setDescription(pri.resolveConfidentialString(buffer.getLong()));
				buffer.getInt(); // Unused
				buffer.getInt(); // Unused

				String ruleKeyId = pri.resolveString(buffer.getLong());
				// A null resolved rule key means none was stored, so the record keeps no rule
				// reference.
				if (ruleKeyId != null) {
					record.setRuleConfigReference(new RuleConfigReference(ruleKeyId, null));
				}
				record.setTechType(buffer.get());
				// The recorded session reference comes from the same session info as the incident
				// key.
				record.setRecordedSessionReference(pri.resolveSessionInfo(PurePathSessionInfo.class).getSessionReference());
				buffer.getInt(); // Unused
				// Measurements become a counted section read from the buffers after the fixed
				// block.
				record.setMeasurements(readMeasurements(bufferDispenser, pri));
				return record;
			}
			case 2: {
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(RECORD_SIZE_V2);
				IncidentRecord record = new IncidentRecord();
				StoredSessionReference sysprofile = pri.resolveSessionInfo(PurePathSessionInfo.class).getSessionReference();
				// Java evaluates arguments left to right, so the uuid id, start time and end time
				// are read in stored order; moving these reads apart or reordering them would swap
				// fields.
				record.init(new IncidentKey(sysprofile, pri.resolveUUID(buffer.getLong())),
						buffer.getLong(), buffer.getLong());
				record.setIncidentType(IncidentType.values()[buffer.get()]);
				record.setSeverity(ClientServerConstants.Severity.values()[buffer.get()]);
				record.setMessage(pri.resolveConfidentialString(buffer.getLong()));
				record.setDescription(pri.resolveConfidentialString(buffer.getLong()));

				String ruleKeyId = pri.resolveString(buffer.getLong());
				if (ruleKeyId != null) {
					record.setRuleConfigReference(new RuleConfigReference(ruleKeyId, null));
				}
				record.setTechType(buffer.get());
				record.setRecordedSessionReference(pri.resolveSessionInfo(PurePathSessionInfo.class).getSessionReference());
				record.setMeasurements(readMeasurements(bufferDispenser, pri));
				// Version 2 adds the execution path section after the measurements.
				record.addExecPathsSync(readExecPaths(bufferDispenser, pri));
				return record;
			}
			case 3:
			case 4:
			// Versions 3 to 5 share one fixed layout and add agents, stored transaction counts and
			// two trailing longs.
			case 5: {
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(RECORD_SIZE_V2_ALT);
				IncidentRecord record = new IncidentRecord();
				StoredSessionReference sysprofile = pri.resolveSessionInfo(PurePathSessionInfo.class).getSessionReference();
				record.init(new IncidentKey(sysprofile, pri.resolveUUID(buffer.getLong())),
						buffer.getLong(), buffer.getLong());
				record.setIncidentType(IncidentType.values()[buffer.get()]);
				record.setSeverity(ClientServerConstants.Severity.values()[buffer.get()]);
				record.setMessage(pri.resolveConfidentialString(buffer.getLong()));
				record.setDescription(pri.resolveConfidentialString(buffer.getLong()));

				String ruleKeyId = pri.resolveString(buffer.getLong());
				if (ruleKeyId != null) {
					record.setRuleConfigReference(new RuleConfigReference(ruleKeyId, null));
				}
				record.setTechType(buffer.get());
				record.setRecordedSessionReference(pri.resolveSessionInfo(PurePathSessionInfo.class).getSessionReference());
				record.setMeasurements(readMeasurements(bufferDispenser, pri));
				record.addExecPathsSync(readExecPaths(bufferDispenser, pri));
				record.setAgents(readAgents(bufferDispenser, pri));
				// The counts are read only to move past them and the result is dropped;
				// readTransactionCounts chooses the entry layout by minor version.
				readTransactionCounts(bufferDispenser, pri);
				// Reads and skips two unused fields of the older records.
				buffer = bufferDispenser.nextBuffer(8 + 8);
				buffer.getLong(); // Unused
				buffer.getLong(); // Unused
				return record;
			}
			// Version 6 is the 3 to 5 layout without the transaction counts and the two trailing
			// longs.
			case 6: {
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(RECORD_SIZE_V2_ALT);
				IncidentRecord record = new IncidentRecord();
				StoredSessionReference sysprofile = pri.resolveSessionInfo(PurePathSessionInfo.class).getSessionReference();
				record.init(new IncidentKey(sysprofile, pri.resolveUUID(buffer.getLong())),
						buffer.getLong(), buffer.getLong());
				record.setIncidentType(IncidentType.values()[buffer.get()]);
				record.setSeverity(ClientServerConstants.Severity.values()[buffer.get()]);
				record.setMessage(pri.resolveConfidentialString(buffer.getLong()));
				record.setDescription(pri.resolveConfidentialString(buffer.getLong()));

				String ruleKeyId = pri.resolveString(buffer.getLong());
				if (ruleKeyId != null) {
					record.setRuleConfigReference(new RuleConfigReference(ruleKeyId, null));
				}
				record.setTechType(buffer.get());
				record.setRecordedSessionReference(pri.resolveSessionInfo(PurePathSessionInfo.class).getSessionReference());
				record.setMeasurements(readMeasurements(bufferDispenser, pri));
				record.addExecPathsSync(readExecPaths(bufferDispenser, pri));
				record.setAgents(readAgents(bufferDispenser, pri));
				return record;
			}
			default: {
				// Version 7 adds assignee, status message and incident state to the fixed block
				// and an incident property section before the measurements.
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(RECORD_SIZE_LATEST);
				IncidentRecord record = new IncidentRecord();
				StoredSessionReference sysprofile = pri.resolveSessionInfo(PurePathSessionInfo.class).getSessionReference();
				record.init(new IncidentKey(sysprofile, pri.resolveUUID(buffer.getLong())),
						buffer.getLong(), buffer.getLong());
				record.setIncidentType(IncidentType.values()[buffer.get()]);
				record.setSeverity(ClientServerConstants.Severity.values()[buffer.get()]);
				record.setMessage(pri.resolveConfidentialString(buffer.getLong()));
				record.setDescription(pri.resolveConfidentialString(buffer.getLong()));

				String ruleKeyId = pri.resolveString(buffer.getLong());
				if (ruleKeyId != null) {
					record.setRuleConfigReference(new RuleConfigReference(ruleKeyId, null));
				}
				record.setTechType(buffer.get());
				record.setAssignee(pri.resolveString(buffer.getLong()));
				record.setStatusMessage(pri.resolveString(buffer.getLong()));
				record.setIncidentState(IncidentState.values()[buffer.get()]);
				record.setRecordedSessionReference(pri.resolveSessionInfo(PurePathSessionInfo.class).getSessionReference());
				// Section order here must match serialize exactly: properties, measurements,
				// execution paths, agents.
				record.setIncidentProperties(readIncidentProperties(bufferDispenser, pri));
				record.setMeasurements(readMeasurements(bufferDispenser, pri));
				record.addExecPathsSync(readExecPaths(bufferDispenser, pri));
				record.setAgents(readAgents(bufferDispenser, pri));
				return record;
			}
		}
	}

	@Override
	public void serialize(IncidentRecord record, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface pe) throws IOException {
		// Writes only the latest layout, field for field in the order the default reader branch
		// reads it.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(RECORD_SIZE_LATEST);
		// The uuid is stored as an emitted string id, which the readers turn back through
		// resolveUUID.
		buffer.putLong(pe.emitString(record.getUuid().toString()));
		buffer.putLong(record.getStartTime());
		buffer.putLong(record.getEndTime());
		// A null type or severity is written as ordinal 0, so it reads back as the first enum
		// constant rather than null.
		buffer.put(record.getIncidentType() == null ? (byte) 0 : (byte) record.getIncidentType().ordinal());
		buffer.put(record.getSeverity() == null ? (byte) 0 : (byte) record.getSeverity().ordinal());
		buffer.putLong(pe.emitConfidentialString(record.getMessage(), ConfidentialStringType.dynaTraceIncidents));
		buffer.putLong(pe.emitConfidentialString(record.getDescription(), ConfidentialStringType.dynaTraceIncidents));
		// A missing rule reference still takes an 8-byte slot holding the id emitted for null,
		// which the readers treat as no rule.
		if (record.getRuleConfigReference() != null) {
			buffer.putLong(pe.emitString(record.getRuleConfigReference().getKeyId()));
		} else {
			buffer.putLong(pe.emitString(null));
		}
		buffer.put(record.getTechType());
		buffer.putLong(pe.emitString(record.getAssignee()));
		buffer.putLong(pe.emitString(record.getStatusMessage()));
		// Unlike type and severity, the incident state has no null fallback, so a record without a
		// state fails here.
		buffer.put((byte) record.getIncidentState().ordinal());
		// Sections go out after the fixed block, each as a 4-byte count and then per-item buffers.
		writeIncidentProperties(record.getIncidentPropertiesCopy(), bufferDispenser, pe);
		writeMeasurements(record.getMeasurements(), bufferDispenser, pe);
		writeExecPaths(record.getExtendedPathIdentifiers(), bufferDispenser, pe);
		writeAgents(record.getAgents(), bufferDispenser, pe);
		// Transaction counts are not written.
	}

	@Override
	public long logicalToPhysicalOffset(Integer incidentRecordId) {
		// Ids are 1-based with 0 reserved as the null id, so id n begins at (n - 1) entry sizes;
		// with entry size E, id 3 maps to 2E. The long cast keeps the product from overflowing
		// int.
		final long offset;

		switch (getEffectiveMinorVersion()) {
			default:
				offset = ((long) incidentRecordId - 1) * entrySize();
		}

		return offset;
	}

	@Override
	public Integer physicalToLogicalOffset(long physicalOffset) {
		Integer logicalOffset;

		switch (getEffectiveMinorVersion()) {
			default:
				// Checked only when assertions are enabled; an offset that is not a multiple of
				// the entry size would otherwise be truncated by the division.
				assert physicalOffset % entrySize() == 0;
				// Inverse of logicalToPhysicalOffset: with entry size E, offset 2E gives 2 + 1 =
				// 3.
				logicalOffset = (int) (physicalOffset / entrySize()) + 1;
		}

		return logicalOffset;
	}

	public static PoolFileEntryInterface<IncidentRecord, Integer> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		return new IncidentPoolFileEntry1(minorVersion);
	}

	/**
	 * The file name is taken from the shared factory instance, not held by this entry.
	 */
	public String defaultFileName() {
		return IncidentPoolEntryFactory.getInstance().defaultFileName();
	}

	@Override
	public Integer nullOffset() {
		// 0 is never a valid record id because ids start at 1.
		return 0;
	}

	private void writeIncidentProperties(Multimap<IncidentPropertyKey, String> values, BufferDispenserInterface<WriteableBufferInterface> bd,
								PrimitiveEmitterInterface pe) throws IOException {
		// Layout: 4-byte key count, then per key an 8-byte buffer of ordinal and value count, then
		// one 8-byte buffer per value id. A null map is written as count 0.
		WriteableBufferInterface bi = bd.nextBuffer(4);
		if (values != null) {
			// keySet of a multimap counts distinct keys, so a key with three values adds 1 here
			// and 3 to its own value count.
			bi.putInt(values.keySet().size());
			for (IncidentPropertyKey key : values.keySet()) {
				bi = bd.nextBuffer(8);
				bi.putInt(key.ordinal());

				Collection<String> entries = values.get(key);
				bi.putInt(entries.size());
				for (String val : entries) {
					bi = bd.nextBuffer(8);
					bi.putLong(pe.emitString(val));
				}
			}
		} else {
			bi.putInt(0);
		}
	}

	private Multimap<IncidentPropertyKey, String> readIncidentProperties(BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pri)
			throws IOException {

		ReadableBufferInterface bi = bd.nextBuffer(4);
		int size = bi.getInt();

		// Enum keys and linked-list values keep each key's values in stored order and keep
		// duplicate values.
		Multimap<IncidentPropertyKey, String> result = MultimapBuilder.enumKeys(IncidentPropertyKey.class).linkedListValues().build();

		for (int i = 0; i < size; i++) {
			bi = bd.nextBuffer(8);
			// The key is restored by ordinal, so IncidentPropertyKey constants must keep their
			// order.
			IncidentPropertyKey key = IncidentPropertyKey.values()[bi.getInt()];
			int entries = bi.getInt();
			for (int j = 0; j < entries; j++) {
				// each value was written into its own 8 byte buffer
				bi = bd.nextBuffer(8);
				String value = pri.resolveString(bi.getLong());
				result.put(key, value);
			}
		}
		return result;
	}

	private void writeMeasurements(Map<MeasureReferenceInterface<?>, Double> measurements, BufferDispenserInterface<WriteableBufferInterface> bd,
								   PrimitiveEmitterInterface pe) throws IOException {
		// Layout: 4-byte count, then 16 bytes per entry holding the measure id and the double
		// value; null map means count 0.
		WriteableBufferInterface bi = bd.nextBuffer(4);
		if (measurements != null) {
			bi.putInt(measurements.size());
			for (Map.Entry<MeasureReferenceInterface<?>, Double> entry : measurements.entrySet()) {
				MeasureReferenceInterface<?> measure = entry.getKey();

				bi = bd.nextBuffer(16);
				bi.putLong(pe.emitMeasure(measure));
				Double value = entry.getValue();
				if (value != null) {
					bi.putDouble(value);
				} else {
					// A null value is written as 0.0, so it reads back as 0.0 and never as null.
					bi.putDouble(0d);
				}
			}
		} else {
			bi.putInt(0);
		}
	}

	private void writeExecPaths(Collection<ExtendedPathIdentifier> execPaths, BufferDispenserInterface<WriteableBufferInterface> bd,
								PrimitiveEmitterInterface pe) throws IOException {
		// Layout: 4-byte count, then 8 bytes per path, tag id first and agent id second.
		WriteableBufferInterface bi = bd.nextBuffer(4);
		if (execPaths != null) {
			bi.putInt(execPaths.size());
			for (ExtendedPathIdentifier id : execPaths) {
				bi = bd.nextBuffer(8);
				bi.putInt(id.getTagId());
				bi.putInt(id.getAgentId());
			}
		} else {
			bi.putInt(0);
		}
	}

	private void writeAgents(Set<AgentReference> agents, BufferDispenserInterface<WriteableBufferInterface> bd,
							 PrimitiveEmitterInterface pe) throws IOException {
		// Layout: 4-byte count, then 16 bytes per agent holding the name id and the host id.
		WriteableBufferInterface bi = bd.nextBuffer(4);
		if (agents != null) {
			bi.putInt(agents.size());
			for (AgentReference agent : agents) {
				bi = bd.nextBuffer(16);
				bi.putLong(pe.emitString(agent.getName()));
				bi.putLong(pe.emitString(agent.getHost()));
			}
		} else {
			bi.putInt(0);
		}
	}

	/**
	 * Writes the layout that the default branch of readTransactionCounts reads: count, then per
	 * entry 16 bytes of name id, count and splitting count, then a separate buffer of 8 bytes per
	 * splitting.
	 */
	private void writeTransactionCounts(Map<TransactionReference, Integer> transCounts, BufferDispenserInterface<WriteableBufferInterface> bd,
										PrimitiveEmitterInterface pe) throws IOException {
		WriteableBufferInterface bi = bd.nextBuffer(4);
		if (transCounts != null) {
			bi.putInt(transCounts.size());
			for (Map.Entry<TransactionReference, Integer> e : transCounts.entrySet()) {
				TransactionReference transRef = e.getKey();
				int count = e.getValue();
				bi = bd.nextBuffer(16);
				bi.putLong(pe.emitString(transRef.getName()));
				bi.putInt(count);
				// Null splittings are written as count 0, and the reader turns count 0 into null,
				// so an empty array also comes back as null.
				if (transRef.getSplittings() == null) {
					bi.putInt(0);
				} else {
					int splittingCount = transRef.getSplittings().length;
					bi.putInt(splittingCount);
					// All splitting ids of one entry go into a single buffer sized from their
					// count; with 3 splittings that is 24 bytes.
					bi = bd.nextBuffer(splittingCount * 8);
					for (String splitting : transRef.getSplittings()) {
						bi.putLong(pe.emitString(splitting));
					}
				}
			}
		} else {
			bi.putInt(0);
		}
	}

	private Map<MeasureReferenceInterface<?>, Double> readMeasurements(BufferDispenserInterface<ReadableBufferInterface> bd,
													 PrimitiveResolverInterface pri) throws IOException {

		ReadableBufferInterface bi = bd.nextBuffer(4);
		int numberOfTransactions = bi.getInt();

		// A negative stored count makes the HashMap constructor throw IllegalArgumentException;
		// two entries that resolve to equal measures keep only the later value.
		Map<MeasureReferenceInterface<?>, Double> result = new HashMap<>(numberOfTransactions);
		for (int i = 0; i < numberOfTransactions; i++) {
			bi = bd.nextBuffer(16);
			MeasureReference measure = pri.resolveMeasure(MeasureReference.class, bi.getLong());
			double value = bi.getDouble();
			result.put(measure, Double.valueOf(value));
		}
		return result;
	}

	private Set<AgentReference> readAgents(BufferDispenserInterface<ReadableBufferInterface> bd,
										   PrimitiveResolverInterface pri) throws IOException {

		ReadableBufferInterface bi = bd.nextBuffer(4);
		int numberOfAgents = bi.getInt();

		// A HashSet collapses stored agents that build equal AgentReference values.
		Set<AgentReference> result = new HashSet<>(numberOfAgents);
		for (int i = 0; i < numberOfAgents; i++) {
			bi = bd.nextBuffer(16);
			String name = pri.resolveString(bi.getLong());
			String host = pri.resolveString(bi.getLong());
			result.add(new AgentReference(name, host));
		}
		return result;
	}

	private Map<TransactionReference, Integer> readTransactionCounts(BufferDispenserInterface<ReadableBufferInterface> bd,
					PrimitiveResolverInterface pri) throws IOException {

		// Three entry layouts: up to version 3 name and grouping ids with no count, version 4 the
		// same plus a count, later versions name, count and separate splittings.
		switch (this.getEffectiveMinorVersion()) {
			case 0:
			case 1:
			case 2:
			case 3: {
				ReadableBufferInterface bi = bd.nextBuffer(4);
				int numberOfTransactions = bi.getInt();

				Map<TransactionReference, Integer> result = new HashMap<>(numberOfTransactions);
				for (int i = 0; i < numberOfTransactions; i++) {
					bi = bd.nextBuffer(16);
					String name = pri.resolveString(bi.getLong());
					String grouping = pri.resolveString(bi.getLong());
					// Old grouping strings are turned into splittings through the pre-4.0
					// conversion helper.
					TransactionReference refs = new TransactionReference(name,
							TransactionConfigurationUtils.convertPre40GroupingString(grouping));
					// Versions without a stored count give every transaction a count of 1.
					result.put(refs, 1);
				}
				return result;
			}
			case 4: {
				ReadableBufferInterface bi = bd.nextBuffer(4);
				int numberOfTransactions = bi.getInt();

				Map<TransactionReference, Integer> result = new HashMap<>(numberOfTransactions);
				for (int i = 0; i < numberOfTransactions; i++) {
					// 20 bytes: name id 8, grouping id 8 and count 4.
					bi = bd.nextBuffer(20);
					String name = pri.resolveString(bi.getLong());
					String grouping = pri.resolveString(bi.getLong());
					int count = bi.getInt();
					TransactionReference refs = new TransactionReference(name,
							TransactionConfigurationUtils.convertPre40GroupingString(grouping));
					result.put(refs, count);
				}
				return result;
			}
			default: {
				ReadableBufferInterface bi = bd.nextBuffer(4);
				int numberOfTransactions = bi.getInt();

				Map<TransactionReference, Integer> result = new HashMap<>(numberOfTransactions);
				for (int i = 0; i < numberOfTransactions; i++) {
					bi = bd.nextBuffer(16);
					String name = pri.resolveString(bi.getLong());
					int count = bi.getInt();
					int splittingCount = bi.getInt();
					String[] splittings = null;
					// With zero splittings no splitting buffer is read and the reference gets null
					// splittings.
					if (splittingCount > 0) {
						splittings = new String[splittingCount];
						bi = bd.nextBuffer(splittingCount * 8);
						for (int j = 0; j < splittingCount; j++) {
							splittings[j] = pri.resolveString(bi.getLong());
						}
					}
					TransactionReference transactionReference = new TransactionReference(name, splittings);
					result.put(transactionReference, count);
				}

				return result;
			}
		}

	}

	private Collection<ExtendedPathIdentifier> readExecPaths(BufferDispenserInterface<ReadableBufferInterface> bd,
															 PrimitiveResolverInterface pri) throws IOException {

		ReadableBufferInterface bi = bd.nextBuffer(4);
		int numberOfTransactions = bi.getInt();

		// Execution paths keep stored order and duplicates because they go into a list.
		Collection<ExtendedPathIdentifier> result = new ArrayList<>(numberOfTransactions);
		for (int i = 0; i < numberOfTransactions; i++) {
			bi = bd.nextBuffer(8);
			int tagId = bi.getInt();
			int agenId = bi.getInt();
			// The constructor takes the agent id first, so the argument order is the reverse of
			// the stored order, which is tag then agent.
			result.add(new ExtendedPathIdentifier(agenId, tagId));
		}
		return result;
	}
}

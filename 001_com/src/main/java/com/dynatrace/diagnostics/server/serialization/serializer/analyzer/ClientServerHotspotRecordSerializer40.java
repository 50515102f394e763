/*
 * Serializes a HotspotRecord and its nested breakdowns to a data stream and restores them.
 * serialize writes the shared base-record part, then a block of transaction statistics as ints and
 * doubles, and then a ten-slot distribution. It ends with three lists (API records, agent
 * breakdowns, agent-group breakdowns), each written as a short count followed by that many entries
 * emitted through the emitter. The four-argument deserialize reads the same sequence into a record
 * supplied by the caller, and the three-argument overload creates a plain HotspotRecord and
 * delegates to it. Reader and writer depend on identical order and field widths.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.AgentBreakdownRecord;
import com.dynatrace.diagnostics.core.analytics.AgentGroupBreakdownRecord;
import com.dynatrace.diagnostics.core.analytics.ApiRecord;
import com.dynatrace.diagnostics.core.analytics.HotspotRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * {@link ClientServerBaseRecordBasedSerializer} for the {@link HotspotRecord} class.
 *
 * @param <RecordType> the type of the {@link HotspotRecord hotspot record} to (de)serialize.
 * @param <EmitterType> the {@link ClientServerEmitterInterface} to use.
 * @param <ResolverType> the {@link ClientServerResolverInterface} to use.
 */
public class ClientServerHotspotRecordSerializer40<RecordType extends HotspotRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	/**
	 * Creates a {@link ClientServerHotspotRecordSerializer40} object instance using the given version.
	 *
	 * @param version the version to use.
	 */
	public ClientServerHotspotRecordSerializer40(Version version) {
		super(version);
	}

	@Override
	public void serialize(final RecordType hotspotRecord, final DataOutputInterface doi, final EmitterType csi) throws IOException {
		csi.emitBaseRecordStatically(doi, hotspotRecord);

		/* HotspotRecord */
		doi.writeInt(hotspotRecord.getTransactionCount());
		doi.writeDouble(hotspotRecord.getAvgResponseTime());
		doi.writeInt(hotspotRecord.getErroredTransactionsCount());
		doi.writeDouble(hotspotRecord.getMaxTransactionTime());
		doi.writeDouble(hotspotRecord.getMinTransactionTime());
		doi.writeDouble(hotspotRecord.getRoundedMinTransactionTime());
		doi.writeDouble(hotspotRecord.getSingleTimeRange());
		// The reader always allocates and reads exactly 10 ints, so the array must have 10
		// entries; this assert checks that only when assertions are enabled.
		assert hotspotRecord.getDistribution().length == 10;
		for (final int value : hotspotRecord.getDistribution()) {
			doi.writeInt(value);
		}

		final Collection<ApiRecord> apiRecords = hotspotRecord.getApiRecords();
		// Each list is prefixed with its size cast to short, and the reader uses this count to
		// know how many entries to resolve before the next list begins.
		doi.writeShort((short) apiRecords.size());
		for (final ApiRecord rec : apiRecords) {
			csi.emitApiRecord(doi, rec);
		}

		final Collection<? extends AgentBreakdownRecord> agentRecords = hotspotRecord.getAgentRecords();
		doi.writeShort((short) agentRecords.size());
		for (final AgentBreakdownRecord rec : agentRecords) {
			csi.emitAgentBreakdownRecord(doi, rec);
		}

		final Collection<? extends AgentGroupBreakdownRecord> agentGroupRecords = hotspotRecord.getAgentGroupRecords();
		doi.writeShort((short) agentGroupRecords.size());
		for (final AgentGroupBreakdownRecord rec : agentGroupRecords) {
			csi.emitAgentGroupBreakdownRecord(doi, rec);
		}

	}

	@Override
	public void deserialize(final RecordType hotspotRecord1, final DataInputInterface dii, final ResolverType csi, final MemoryManagerInterface mmi) throws IOException {
		// The caller's record is filled in place, so the same code serves both deserialize
		// overloads.
		csi.resolveBaseRecordStatically(dii, hotspotRecord1, mmi);
		/* HotspotRecord */
		hotspotRecord1.setTransactionCount(dii.readInt());
		hotspotRecord1.setAvgResponseTime(dii.readDouble());
		hotspotRecord1.setErroredTransactionsCount(dii.readInt());
		hotspotRecord1.setMaxTransactionTime(dii.readDouble());
		hotspotRecord1.setMinTransactionTime(dii.readDouble());
		hotspotRecord1.setRoundedMinTransactionTime(dii.readDouble());
		hotspotRecord1.setSingleTimeRange(dii.readDouble());
		// The fixed length of 10 matches the assert in serialize; the stream stores no length for
		// the distribution.
		final int[] distribution = new int[10];
		for (int i = 0; i < distribution.length; ++i) {
			distribution[i] = dii.readInt();
		}
		hotspotRecord1.setDistribution(distribution);

		short length = dii.readShort();
		final List<ApiRecord> apiRecords = New.ArrayList(length);
		// The loop body is empty: the test length-- > 0 counts down, and the update clause
		// resolves and adds one entry. For a count of 2 the test sees 2 and 1 (two adds) and stops
		// at 0, and a count of 0 adds nothing.
		for (; length-- > 0; apiRecords.add(csi.resolveApiRecord(dii, mmi))) {
		}
		hotspotRecord1.setApiRecords(apiRecords);

		// The same short variable is reused for each list's count, so each readShort must come
		// right after the previous list's entries to keep counts and entries paired.
		length = dii.readShort();
		final List<AgentBreakdownRecord> agentRecords = New.ArrayList(length);
		for (; length-- > 0; agentRecords.add(csi.resolveAgentBreakdownRecord(dii, mmi))) {
		}
		hotspotRecord1.setAgentRecords(agentRecords);

		length = dii.readShort();
		final List<AgentGroupBreakdownRecord> agentGroupRecords = New.ArrayList(length);
		for (; length-- > 0; agentGroupRecords.add(csi.resolveAgentGroupBreakdownRecord(dii, mmi))) {
		}
		hotspotRecord1.setAgentGroupRecords(agentGroupRecords);

	}

	/** {@inheritDoc} */
	@Override
	public RecordType deserialize(final DataInputInterface dii, final ResolverType csi, final MemoryManagerInterface mmi) throws IOException {
		// The object created here is always exactly a HotspotRecord; the four-argument overload is
		// the one that fills a subclass instance the caller supplies.
		final HotspotRecord hotspotRecord = new HotspotRecord();

		deserialize((RecordType) hotspotRecord, dii, csi, mmi);
		return (RecordType) hotspotRecord;
	}

	/** {@inheritDoc} */
	@Override
	public ClientServerHotspotRecordSerializer40<RecordType, EmitterType, ResolverType> newInstance(final Version version) {
		return new ClientServerHotspotRecordSerializer40<RecordType, EmitterType, ResolverType>(version);
	}

}

/*
 * Serializes a database statement aggregate attachment and supplies the static counter codecs that
 * the connection aggregate serializer reuses. The stream holds, in order: the SQL through the
 * emitter's confidential-string path, the connection id, a type byte, a flags byte only from
 * flagsVersion on, and four duration counters. Each counter stores its count and only as many
 * doubles as that count needs, and readCounter rebuilds the min and max that were left out.
 * deserialize returns the result of replaceResolve on the newly built attachment.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDBStatementAggregateNodeAttachmentSerializer51<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<DBStatementAggregateNodeAttachment, EmitterType, ResolverType> {

    private static final Version flagsVersion = new Version(6, 3, 0, 1008);

    public ClientServerDBStatementAggregateNodeAttachmentSerializer51(Version version) {
        super(version);
    }

    @Override
    public ClientServerAttachmentBaseSerializer30<DBStatementAggregateNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
        return new ClientServerDBStatementAggregateNodeAttachmentSerializer51<>(version);
    }

    /**
     * The stream holds no counter count, so the caller must pass the number the writer used.
     */
    static AggregateDurationCounter[] readCounters(DataInputInterface dii, int count) throws IOException {
        AggregateDurationCounter[] counters = new AggregateDurationCounter[count];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = readCounter(dii);
        }
        return counters;
    }

    /**
     * With count 0 or below, nothing more is read. With count 1, one double such as 12.5 is read
     * and set as total, min and max. With count 3, the total, min and max are read in that order.
     */
    static AggregateDurationCounter readCounter(DataInputInterface dii) throws IOException {
        AggregateDurationCounter counter = new AggregateDurationCounter();
        counter.setCount(dii.readInt());
        if (counter.getCount() > 0) {
            counter.setDurationTotalMs(dii.readDouble());
            if (counter.getCount() > 1) {
                counter.setDurationMinMs(dii.readDouble());
                counter.setDurationMaxMs(dii.readDouble());
            } else {
                counter.setDurationMinMs(counter.getDurationTotalMs());
                counter.setDurationMaxMs(counter.getDurationTotalMs());
            }
        }
        return counter;
    }

    /**
     * Writes the counters in array order with no length prefix.
     */
    static <EmitterType> void writeCounters(AggregateDurationCounter[] counters, DataOutputInterface doi, EmitterType emitter) throws IOException {
        for (int i = 0; i < counters.length; i++) {
            writeCounter(counters[i], doi, emitter);
        }
    }

    /**
     * Must mirror readCounter: write the count, then the total only above 0, then min and max only
     * above 1.
     */
    static <EmitterType> void writeCounter(AggregateDurationCounter counter, DataOutputInterface doi, EmitterType emitter) throws IOException {
        doi.writeInt(counter.getCount());
        if (counter.getCount() > 0) {
            doi.writeDouble(counter.getDurationTotalMs());
            if (counter.getCount() > 1) {
                doi.writeDouble(counter.getDurationMinMs());
                doi.writeDouble(counter.getDurationMaxMs());
            }
        }
    }

    @Override
    public DBStatementAggregateNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
        String sql = csri.resolveConfidentialSQLString(dii);
        int connectionId = dii.readInt();
        byte type = dii.readByte();
        byte flags = 0;
        if (currentVersion.isVersionGreaterOrEqual(flagsVersion)) {
            flags = dii.readByte();
        }
        // serialize writes the whole counters array without a length, so the round trip relies on
        // that array holding exactly four entries.
        AggregateDurationCounter[] counters = readCounters(dii, 4);
        return new DBStatementAggregateNodeAttachment(sql, connectionId, type, flags, counters).replaceResolve();
    }

    @Override
    public void serialize(DBStatementAggregateNodeAttachment na, DataOutputInterface doi, EmitterType csei) throws IOException {
        // The SQL is emitted as a confidential string, with SQL bind keys and bind values passed
        // as its confidential types.
        csei.emitConfidentialSQLString(doi, na.getSql(), new ConfidentialStringType[]{ConfidentialStringType.SQLBindKeys, ConfidentialStringType.SQLBindValues});
        doi.writeInt(na.getConnectionId());
        doi.writeByte(na.getType());
        if (currentVersion.isVersionGreaterOrEqual(flagsVersion)) {
            doi.writeByte(na.getFlags());
        }
        writeCounters(na.getCounters(), doi, csei);
    }
}

/*
 * Writes and reads a database connection aggregate attachment as a fixed field sequence: a
 * connection id int, a counter type byte, an optional flags byte, then an execute counter and an
 * exception counter. The flags byte is present only when currentVersion is at or above
 * flagsVersion. Writer and reader must therefore be built for the same version, or every later
 * field is misread. Counters use the static helpers of the statement aggregate serializer, so both
 * attachment types encode counters the same way.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDBConnectionAggregateNodeAttachmentSerializer56<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<DBConnectionAggregateNodeAttachment, EmitterType, ResolverType> {

    /**
     * Threshold from which the flags byte is part of the format. Both deserialize and serialize
     * compare currentVersion against it, so the byte appears on both sides or on neither.
     */
    private static final Version flagsVersion = new Version(6, 3, 0, 1008);

    public ClientServerDBConnectionAggregateNodeAttachmentSerializer56(Version version) {
        super(version);
    }

    @Override
    public ClientServerAttachmentBaseSerializer30<DBConnectionAggregateNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
        return new ClientServerDBConnectionAggregateNodeAttachmentSerializer56<>(version);
    }

    @Override
    public DBConnectionAggregateNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
        int connectionId = dii.readInt();
        byte counterType = dii.readByte();
        // Streams below the threshold carry no flags, so the attachment gets 0.
        byte flags = 0;
        if (currentVersion.isVersionGreaterOrEqual(ClientServerDBConnectionAggregateNodeAttachmentSerializer56.flagsVersion)) {
            flags = dii.readByte();
        }
        // The execute counter is read before the exception counter, the same order serialize
        // writes them in.
        AggregateDurationCounter executeCounter = ClientServerDBStatementAggregateNodeAttachmentSerializer51.readCounter(dii);
        AggregateDurationCounter exceptionCounter = ClientServerDBStatementAggregateNodeAttachmentSerializer51.readCounter(dii);
        // The constructor takes type, flags, id, which differs from the stream order of id, type,
        // flags.
        return new DBConnectionAggregateNodeAttachment(counterType, flags, connectionId, executeCounter, exceptionCounter);
    }

    @Override
    public void serialize(DBConnectionAggregateNodeAttachment na, DataOutputInterface doi, EmitterType csei) throws IOException {
        doi.writeInt(na.getConnectionId());
        doi.writeByte(na.getCounterType());
        // This check must match the one in deserialize exactly, or the reader will treat a
        // counter's first bytes as flags.
        if (currentVersion.isVersionGreaterOrEqual(ClientServerDBConnectionAggregateNodeAttachmentSerializer56.flagsVersion)) {
            doi.writeByte(na.getFlags());
        }
        ClientServerDBStatementAggregateNodeAttachmentSerializer51.writeCounter(na.getExecuteCounter(), doi, csei);
        ClientServerDBStatementAggregateNodeAttachmentSerializer51.writeCounter(na.getExceptionCounter(), doi, csei);
    }
}

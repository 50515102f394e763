/*
 * Extends the base path info serializer with aggregated statistics. After the parent's fields come
 * cur, min and max doubles for total, CPU, sync, wait and suspension time, with one int count
 * right after the total time triple. Then follow a tech type byte, the entry method and entry
 * class strings, a count-prefixed list of extended path identifiers and two error counts. The
 * filling deserialize reads these in exactly the order serialize writes them. The creating
 * overload only makes an empty AggregatedPathInfo and fills it.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;

public class ClientServerAggregatedPathInfoSerializer30<
                EmitterType extends ClientServerEmitterInterface,
                ResolverType extends ClientServerResolverInterface>
        extends ClientServerPathInfoSerializer30<AggregatedPathInfo, EmitterType, ResolverType> {

    public ClientServerAggregatedPathInfoSerializer30(Version version) {
        super(version);
    }

    @Override
    public void deserialize(AggregatedPathInfo pathInfo, DataInputInterface d, ResolverType context) throws IOException {
        // The parent's fields come first on both sides, so this call must stay ahead of every read
        // below.
        super.deserialize(pathInfo, d, context);

        // Five time groups with three doubles each give fifteen doubles in total. The single int
        // that follows this triple belongs only to total time.
        pathInfo.setTotalTimeCur(d.readDouble());
        pathInfo.setTotalTimeMin(d.readDouble());
        pathInfo.setTotalTimeMax(d.readDouble());
        // Only total time has a count. CPU, sync, wait and suspension time carry just cur, min and
        // max.
        pathInfo.setTotalTimeCnt(d.readInt());
        pathInfo.setTotalCPUTimeCur(d.readDouble());
        pathInfo.setTotalCPUTimeMin(d.readDouble());
        pathInfo.setTotalCPUTimeMax(d.readDouble());
        pathInfo.setTotalSyncTimeCur(d.readDouble());
        pathInfo.setTotalSyncTimeMin(d.readDouble());
        pathInfo.setTotalSyncTimeMax(d.readDouble());
        pathInfo.setTotalWaitTimeCur(d.readDouble());
        pathInfo.setTotalWaitTimeMin(d.readDouble());
        pathInfo.setTotalWaitTimeMax(d.readDouble());
        pathInfo.setTotalSuspensionTimeCur(d.readDouble());
        pathInfo.setTotalSuspensionTimeMin(d.readDouble());
        pathInfo.setTotalSuspensionTimeMax(d.readDouble());
        // The tech type takes one byte, matching writeByte in serialize.
        pathInfo.setTechType(d.readByte());
        pathInfo.setEntryMethod(context.resolveString(d));
        pathInfo.setEntryClass(context.resolveString(d));

        //resolve extended path identifiers
        int extendedPathIdentifierCount = d.readInt();
        // The loop bound is the count that serialize wrote. A count of zero, or any non-positive
        // value, adds no identifiers.
        for (int i = 0; i < extendedPathIdentifierCount; i++) {
            pathInfo.addExtendedPathIdentifier(context.resolveExtendedPathIdentifier(d));
        }

        // The two error counts are the last fields of this record, after the identifier list.
        int errorBaseCount = d.readInt();
        int errorCount = d.readInt();
        pathInfo.setErrorBaseCount(errorBaseCount);
        pathInfo.setErrorCount(errorCount);
    }

    @Override
    public AggregatedPathInfo deserialize(DataInputInterface d, ResolverType context) throws IOException {
        // The object starts empty, and every field comes from the filling overload above.
        AggregatedPathInfo pathInfo = new AggregatedPathInfo();
        deserialize(pathInfo, d, context);
        return pathInfo;
    }

    @Override
    public void serialize(AggregatedPathInfo pathInfo, DataOutputInterface d, EmitterType context) throws IOException {
        // Parent data is written first, mirroring the read.
        super.serialize(pathInfo, d, context);
        d.writeDouble(pathInfo.getTotalTimeCur());
        d.writeDouble(pathInfo.getTotalTimeMin());
        d.writeDouble(pathInfo.getTotalTimeMax());
        // This int must stay between the total time max and the CPU time cur, because that is
        // where deserialize reads it.
        d.writeInt(pathInfo.getTotalTimeCnt());
        d.writeDouble(pathInfo.getTotalCPUTimeCur());
        d.writeDouble(pathInfo.getTotalCPUTimeMin());
        d.writeDouble(pathInfo.getTotalCPUTimeMax());
        d.writeDouble(pathInfo.getTotalSyncTimeCur());
        d.writeDouble(pathInfo.getTotalSyncTimeMin());
        d.writeDouble(pathInfo.getTotalSyncTimeMax());
        d.writeDouble(pathInfo.getTotalWaitTimeCur());
        d.writeDouble(pathInfo.getTotalWaitTimeMin());
        d.writeDouble(pathInfo.getTotalWaitTimeMax());
        d.writeDouble(pathInfo.getTotalSuspensionTimeCur());
        d.writeDouble(pathInfo.getTotalSuspensionTimeMin());
        d.writeDouble(pathInfo.getTotalSuspensionTimeMax());
        // Entry method and entry class follow this byte in that order.
        d.writeByte(pathInfo.getTechType());
        context.emitString(d, pathInfo.getEntryMethod());
        context.emitString(d, pathInfo.getEntryClass());

        //serialize extended path identifiers
        Collection<ExtendedPathIdentifier> extendedPathIdentifiers = pathInfo.getExtendedPathIdentifiers();
        //write count of extended path identifiers
        d.writeInt(extendedPathIdentifiers.size());
        //write extended path identifiers themselves
        for(ExtendedPathIdentifier identifier : extendedPathIdentifiers) {
            // The loop writes exactly as many identifiers as the size written just before it, and
            // the reader uses that size as its loop bound.
            context.emitExtendedPathIdentifier(d, identifier);
        }

        // The trailing error counts close the record, after all identifiers.
        d.writeInt(pathInfo.getErrorBaseCount());
        d.writeInt(pathInfo.getErrorCount());
    }

    @Override
    public ClientServerPathInfoSerializer30<AggregatedPathInfo, EmitterType, ResolverType> newInstance(Version version) {
        // The new instance keeps the same emitter and resolver types.
        return new ClientServerAggregatedPathInfoSerializer30<EmitterType, ResolverType>(version);
    }
}

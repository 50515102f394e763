/*
 * Converts agent group breakdown records to and from the client/server stream. The stream holds
 * the group name, seven stat counters, two error counts and then the base record part. This
 * serializer has no version-dependent field, so its layout is the same for every version it is
 * built with. Deserialize reads all leading values first, builds the record from them, and then
 * fills in the base record and the error counts.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.AgentGroupBreakdownRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAgentGroupBreakdownRecordSerializer40<
                    EmitterType extends ClientServerEmitterInterface,
                    ResolverType extends ClientServerResolverInterface>
                    extends ClientServerBaseRecordBasedSerializer<AgentGroupBreakdownRecord, EmitterType, ResolverType> {

    public ClientServerAgentGroupBreakdownRecordSerializer40(Version version){
        super(version);
    }

    @Override
    public ClientServerAgentGroupBreakdownRecordSerializer40<EmitterType, ResolverType> newInstance(Version version) {
        return new ClientServerAgentGroupBreakdownRecordSerializer40<EmitterType, ResolverType>(version);
    }

    @Override
    public AgentGroupBreakdownRecord deserialize(DataInputInterface d, ResolverType context, MemoryManagerInterface memoryManager) throws IOException {
        // Only a name comes before the counters here, unlike the agent record, which also carries
        // host, agent group and an optional subtype.
        String name                 = context.resolveString(d);

        // The counter order (execution, CPU, sync, wait, database, acquisition, suspension) must
        // match serialize exactly.
        StatCounter exeTime         = context.resolveStatCounter(d);
        StatCounter exeCpuTime      = context.resolveStatCounter(d);
        StatCounter syncTime        = context.resolveStatCounter(d);
        StatCounter waitTime        = context.resolveStatCounter(d);
        StatCounter databaseTime    = context.resolveStatCounter(d);
        StatCounter acquisitionTime = context.resolveStatCounter(d);
        StatCounter suspensionTime  = context.resolveStatCounter(d);

        // Read before construction, because in the stream they sit between the counters and the
        // base record part.
        int errorBaseCount = d.readInt();
        int errorCount     = d.readInt();

        // The constructor takes only the name and the counters. The error counts and the base
        // record data are applied afterward to this same instance.
        AgentGroupBreakdownRecord record = new AgentGroupBreakdownRecord(name,
                                                                                    exeTime, exeCpuTime, syncTime, waitTime, databaseTime,
                                                                                    acquisitionTime, suspensionTime);
        //resolve the base record
        context.resolveBaseRecordStatically(d, record, memoryManager);
        //restore error counts
        record.setErrorBaseCount(errorBaseCount);
        record.setErrorCount(errorCount);

        return record;
    }

    @Override
    public void serialize(AgentGroupBreakdownRecord record, DataOutputInterface d, EmitterType context) throws IOException {
        // The write order is name, seven counters, error base count, error count, base record. Any
        // change here needs the same change in deserialize.
        context.emitString(d, record.getName());

        context.emitStatCounter(d, record.getExeTime());
        context.emitStatCounter(d, record.getExeCpuTime());
        context.emitStatCounter(d, record.getSyncTime());
        context.emitStatCounter(d, record.getWaitTime());
        context.emitStatCounter(d, record.getDatabaseTime());
        context.emitStatCounter(d, record.getAcquisitionTime());
        context.emitStatCounter(d, record.getSuspensionTime());

        // The two ints are written in the same order they are read: base count first.
        d.writeInt(record.getErrorBaseCount());
        d.writeInt(record.getErrorCount());

        //serialize the information of the base record
        context.emitBaseRecordStatically(d, record);
    }
}

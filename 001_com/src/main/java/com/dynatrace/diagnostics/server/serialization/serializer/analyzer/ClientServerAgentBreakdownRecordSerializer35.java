/*
 * Converts agent breakdown records to and from the client/server stream. The stream holds name,
 * host and agent group, then a transaction flow subtype, then seven stat counters, two error
 * counts and finally the base record part. The subtype is written and read only when this
 * serializer's version is at least version_6_0_0_release. The writer and the reader therefore have
 * to be built for versions on the same side of that release, or every later field shifts.
 * Deserialize reads every leading value before it builds the record, because the constructor takes
 * them and the base record part comes last.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.AgentBreakdownRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAgentBreakdownRecordSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
                                            extends ClientServerBaseRecordBasedSerializer<AgentBreakdownRecord, EmitterType, ResolverType> {

    public ClientServerAgentBreakdownRecordSerializer35(Version version){
        super(version);
    }

    @Override
    public ClientServerAgentBreakdownRecordSerializer35<EmitterType, ResolverType> newInstance(Version version) {
        return new ClientServerAgentBreakdownRecordSerializer35<EmitterType, ResolverType>(version);
    }

    @Override
    public AgentBreakdownRecord deserialize(DataInputInterface d, ResolverType context, MemoryManagerInterface memoryManager) throws IOException {
        // The three strings are read in the same order serialize writes them: name, host, agent
        // group.
        String name                 = context.resolveString(d);
        String host                 = context.resolveString(d);
        String agentGroup           = context.resolveString(d);
        // Stays null below version_6_0_0_release, because older streams carry no subtype string
        // here.
        String transactionFlowSubType = null;
        if(currentVersion.isVersionGreaterOrEqual(Version.version_6_0_0_release)) {
            transactionFlowSubType  = context.resolveString(d);
        }

        // The seven counters are read in a fixed order (execution, CPU, sync, wait, database,
        // acquisition, suspension) that must match serialize one for one.
        StatCounter exeTime         = context.resolveStatCounter(d);
        StatCounter exeCpuTime      = context.resolveStatCounter(d);
        StatCounter syncTime        = context.resolveStatCounter(d);
        StatCounter waitTime        = context.resolveStatCounter(d);
        StatCounter databaseTime    = context.resolveStatCounter(d);
        StatCounter acquisitionTime = context.resolveStatCounter(d);
        StatCounter suspensionTime  = context.resolveStatCounter(d);

        // The two error counts are plain ints, not constructor arguments. They are held here and
        // set only after the base record has been resolved.
        int errorBaseCount = d.readInt();
        int errorCount     = d.readInt();

        // The record is built from the leading fields. The base record part comes after the error
        // counts in the stream, so it is resolved into this instance that already exists.
        AgentBreakdownRecord record = new AgentBreakdownRecord(name, host, agentGroup,
                                                                exeTime, exeCpuTime, syncTime, waitTime, databaseTime,
                                                                acquisitionTime, suspensionTime);
        //resolve the base record
        context.resolveBaseRecordStatically(d, record, memoryManager);
        //restore error counts
        record.setErrorBaseCount(errorBaseCount);
        record.setErrorCount(errorCount);
        // This uses the same version check as the read, so the subtype is set only when it was
        // actually read. On older versions the record's subtype is not touched.
        if(currentVersion.isVersionGreaterOrEqual(Version.version_6_0_0_release)) {
            record.setTransactionFlowSubType(transactionFlowSubType);
        }

        return record;
    }

    @Override
    public void serialize(AgentBreakdownRecord record, DataOutputInterface d, EmitterType context) throws IOException {
        context.emitString(d, record.getName());
        context.emitString(d, record.getHost());
        context.emitString(d, record.getAgentGroup());
        // Written only from version_6_0_0_release on. A reader built for an older version does not
        // expect this string and would misread the counters that follow.
        if(currentVersion.isVersionGreaterOrEqual(Version.version_6_0_0_release)) {
            context.emitString(d, record.getTransactionFlowSubType());
        }
        // The counter order must stay identical to the resolveStatCounter calls in deserialize.
        context.emitStatCounter(d, record.getExeTime());
        context.emitStatCounter(d, record.getExeCpuTime());
        context.emitStatCounter(d, record.getSyncTime());
        context.emitStatCounter(d, record.getWaitTime());
        context.emitStatCounter(d, record.getDatabaseTime());
        context.emitStatCounter(d, record.getAcquisitionTime());
        context.emitStatCounter(d, record.getSuspensionTime());

        // The error base count goes before the error count, and both come before the base record,
        // as deserialize expects.
        d.writeInt(record.getErrorBaseCount());
        d.writeInt(record.getErrorCount());

        //serialize the information of the base record
        context.emitBaseRecordStatically(d, record);
    }
}

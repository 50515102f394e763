/*
 * Writes and reads a MobileWorkloadRecord as a fixed sequence: the product array, the header
 * array, the time string, then the CPU times as a length followed by doubles. deserialize must
 * read in exactly the order serialize writes, so adding a field means changing both at the same
 * position. The string parts go through the emitter and resolver, while the doubles go straight
 * through the data streams.
 */
package com.dynatrace.diagnostics.core.analytics.mobileworkload;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializes the mobile workload record.
 *
 */

public class MobileWorkloadRecordSerializer<EmitterType extends ClientServerEmitterInterface & PluggableEmitterInterface, ResolverType extends ClientServerResolverInterface & PluggableResolverInterface>
        extends DefaultSerializer<MobileWorkloadRecord, EmitterType, ResolverType> {

    /**
     * Creates a serializer for the given version.
     *
     * @param version
     *            serialization version
     */
    public MobileWorkloadRecordSerializer(Version version) {
        super(version);
    }

    @Override
    public AbstractSerializer<MobileWorkloadRecord, MobileWorkloadRecord, ? extends EmitterType, ? extends ResolverType,
            NoContext, NoContext> newInstance(Version version) {
        // Each version gets its own serializer; the version is only passed on to the superclass.
        return new MobileWorkloadRecordSerializer<EmitterType, ResolverType>(version);
    }

    @Override
    public void serialize(MobileWorkloadRecord at, DataOutputInterface dataOut, EmitterType emitter) throws IOException {
        // Products and headers are null for every record the analyzer builds except the first, so
        // these calls also receive null arrays.
        emitter.emitStringArray(dataOut, at.getProducts());
        emitter.emitStringArray(dataOut, at.getHeaders());
        emitter.emitString(dataOut, at.getFormattedTime());
        writeCpuTimes(at.getCpuTimes(), dataOut);
    }

    @Override
    public void deserialize(MobileWorkloadRecord at, DataInputInterface dataIn, ResolverType resolver)
            throws IOException {
        at.setProducts(resolver.resolveStringArray(dataIn));
        at.setHeaders(resolver.resolveStringArray(dataIn));
        at.setFormattedTime(resolver.resolveString(dataIn));
        at.setCpuTimes(readCpuTimes(dataIn));
    }

    @Override
    public MobileWorkloadRecord deserialize(DataInputInterface dataIn, ResolverType resolver) throws IOException {
        // Starts from an empty record and fills it in the same field order that serialize writes.
        MobileWorkloadRecord at = new MobileWorkloadRecord();
        deserialize(at, dataIn, resolver);
        return at;
    }

    // A length of -1 marks a null array
    private static void writeCpuTimes(double[] cpuTimes, DataOutputInterface dataOut) throws IOException {
        if (cpuTimes == null) {
            dataOut.writeInt(-1);
            return;
        }
        // Example: {1.5, 2.0} writes the int 2 followed by two doubles, while a null array writes
        // only -1.
        dataOut.writeInt(cpuTimes.length);
        for (int i = 0; i < cpuTimes.length; i++) {
            dataOut.writeDouble(cpuTimes[i]);
        }
    }

    private static double[] readCpuTimes(DataInputInterface dataIn) throws IOException {
        double[] cpuTimes = null;
        int length = dataIn.readInt();
        // Any negative length yields null and reads nothing more. A length of 0 gives an empty
        // array, which is distinct from null.
        if (length > -1) {
            cpuTimes = new double[length];
            for (int i = 0; i < cpuTimes.length; i++) {
                cpuTimes[i] = dataIn.readDouble();
            }
        }
        return cpuTimes;
    }

}

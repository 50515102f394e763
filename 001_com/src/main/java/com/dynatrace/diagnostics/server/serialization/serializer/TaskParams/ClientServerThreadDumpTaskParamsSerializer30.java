/*
 * Serializes thread dump task parameters by handing both directions to the generic dump task
 * parameter serializer it extends, without adding any fields of its own. The creating deserialize
 * makes an empty ThreadDumpTaskParams and passes it to the filling overload, so both read paths
 * consume exactly the same bytes. newInstance returns a fresh serializer for another version with
 * the same emitter and resolver types.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.TaskParams;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerThreadDumpTaskParamsSerializer30<
               EmitterType extends ClientServerEmitterInterface,
               ResolverType extends ClientServerResolverInterface>
    extends ClientServerDumpTaskParamsSerializer30<ThreadDumpTaskParams, EmitterType, ResolverType> {

    public ClientServerThreadDumpTaskParamsSerializer30(Version version) {
        // The version goes unchanged to the parent, which decides the field layout for both
        // directions.
        super(version);
    }

    @Override
    public ThreadDumpTaskParams deserialize(DataInputInterface d, ResolverType context) throws IOException {
        // An empty object is created here so that callers without an instance still go through the
        // same filling logic as callers that supply one.
        ThreadDumpTaskParams taskParams = new ThreadDumpTaskParams();
        deserialize(taskParams, d, context);
        return taskParams;
    }

    @Override
    public void deserialize(ThreadDumpTaskParams taskParams, DataInputInterface d, ResolverType context) throws IOException {
        // Reads only what the parent wrote; a field added to serialize must be read here at the
        // same position, after this call.
        super.deserialize(taskParams, d, context);
    }

    @Override
    public void serialize(ThreadDumpTaskParams taskParams, DataOutputInterface d, EmitterType context) throws IOException {
        // Any extra field written here has to come after the parent's data, to match the read
        // order in the filling deserialize.
        super.serialize(taskParams, d, context);
    }

    @Override
    public DefaultSerializer<ThreadDumpTaskParams, EmitterType, ResolverType> newInstance(Version version) {
        // Each version gets its own serializer instance rather than sharing this one.
        return new ClientServerThreadDumpTaskParamsSerializer30<EmitterType, ResolverType>(version);
    }
}

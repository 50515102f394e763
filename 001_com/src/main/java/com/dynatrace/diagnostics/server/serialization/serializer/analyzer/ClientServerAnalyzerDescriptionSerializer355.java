/*
 * Writes an analyzer result description as a one-byte type tag followed by a type-specific body,
 * and reads it back by that tag. Only the jdbc type is handled, and every other type throws
 * UnsupportedOperationException in both directions. The read and write contexts are both
 * NoContext.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.JdbcAnalyzerResultDescriptor;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAnalyzerDescriptionSerializer355<EmitterType extends ClientServerEmitterInterface,
                                                         ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<AnalyzerResultDescriptionInterface, EmitterType, ResolverType> {

    public ClientServerAnalyzerDescriptionSerializer355(Version version) {
        super(version);
    }

    @Override
    public AbstractSerializer<AnalyzerResultDescriptionInterface,
                                 AnalyzerResultDescriptionInterface,
                                 ? extends EmitterType,
                                 ? extends ResolverType,
                                 NoContext,
                                 NoContext>
            newInstance(Version version) {
        // Returns a new serializer for the given version, with the same emitter and resolver
        // types.
        return new ClientServerAnalyzerDescriptionSerializer355<EmitterType, ResolverType>(version);
    }

    public Class<NoContext> getWriteContext() {
        // NoContext signals that no extra write context is needed.
        return NoContext.class;
    }

    public Class<NoContext> getReadContext() {
        // The read side also needs no extra context.
        return NoContext.class;
    }

    @Override
    public void serialize(AnalyzerResultDescriptionInterface  ard,
                             DataOutputInterface                 d,
                             EmitterType                         context) throws IOException {

        // The type is taken from the description object itself, not from its class.
        AnalyzerResultDescriptionInterface.AnalyzerResultDescriptionType analyzerResultDescriptionType = ard.getAnalyzerResultDescriptionType();

        // A description that reports no type cannot be tagged. It is rejected with its class name
        // so the unsupported class can be identified.
        if (analyzerResultDescriptionType == null) {
            throw new IllegalArgumentException("Unable to serialize analyzer result. " +
                    "Result type of class " + ard.getClass().getName() + " unknown!");
        } else {
            // check the type and cast to the right class type
            d.writeByte((byte) analyzerResultDescriptionType.ordinal());
            // The tag written just above is the enum ordinal, so reordering the
            // AnalyzerResultDescriptionType constants changes the value sent on the wire.
            switch (analyzerResultDescriptionType) {
                case jdbc:
                    // The cast requires that a description reporting jdbc is a
                    // JdbcAnalyzerResultDescriptor. Any other class throws ClassCastException
                    // here.
                    context.emitJdbcAnalyzerResultDescription(d, (JdbcAnalyzerResultDescriptor) ard);
                    break;
                default:
                    throw new UnsupportedOperationException("Unable to serialize analyzer result type " + analyzerResultDescriptionType);
            }
        }
    }

    @Override
    public AnalyzerResultDescriptionInterface deserialize(DataInputInterface d,
                                                             ResolverType context) throws IOException {

        // fromOrd has to map back the ordinal written by serialize, so the enum order must match
        // on both sides.
        AnalyzerResultDescriptionInterface.AnalyzerResultDescriptionType analyzerResultDescriptionType =
                AnalyzerResultDescriptionInterface.AnalyzerResultDescriptionType.fromOrd(d.readByte());

        switch (analyzerResultDescriptionType) {
            case jdbc:
                // The jdbc body is read entirely by the resolver, which returns the finished
                // description.
                return context.resolveJdbcAnalyzerResultDescription(d);
            default:
                throw new UnsupportedOperationException("Unable to deserialize analyzer result type: " + analyzerResultDescriptionType);
        }
    }
}

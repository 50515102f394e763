/*
 * Fills an AnalyzerRequest that already exists from the stream, and writes one out field by field.
 * The fields are the analyzer ID string, the data model id, the session reference, optional
 * analyzer parameters guarded by a boolean flag, the execution path filter and the filter
 * configuration stored as a memento. This serializer never creates requests itself: deserialize
 * only sets fields on the instance it is given.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultNotInstantiatingSerializer;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAnalyzerRequestSerializer30<EmitterType extends ClientServerEmitterInterface,
                                                     ResolverType extends ClientServerResolverInterface> extends DefaultNotInstantiatingSerializer<AnalyzerRequest, EmitterType, ResolverType> {

    public ClientServerAnalyzerRequestSerializer30(Version version) {
        super(version);
    }

    @Override
    public DefaultNotInstantiatingSerializer<AnalyzerRequest, EmitterType, ResolverType> newInstance(Version version) {
        return new ClientServerAnalyzerRequestSerializer30<EmitterType, ResolverType>(version);
    }

    @Override
    public void deserialize(AnalyzerRequest  ar,
                               DataInputInterface    d,
                               ResolverType          context) throws IOException {

        // The analyzer type travels as its ID string and is mapped back through fromAnalyzerID.
        ar.setAnalyzerType(
                AnalyzerType.fromAnalyzerID(context.resolveString(d)));

        ar.setDataModelId(d.readInt());

        ar.setSessionReference(
                context.resolveSessionReference(d));

        // The parameters are read only when the flag is true. Otherwise nothing more is read for
        // them and the request's parameters are not touched.
        if (d.readBoolean())
            ar.setAnalyzerParameters(
                    context.resolveAnalyzerParameters(d));

        ar.setFilter(context.resolveExecPathSelector(d));

        // The filter configuration is rebuilt by restoring a new GenericFilterConfig from the
        // memento, so the reader always gets that class.
        MementoInterface mi = context.resolveMemento(d);
        GenericFilterConfig ff = new GenericFilterConfig();
        ff.restoreState(mi);

        ar.setFilterConfig(ff);
    }

    @Override
    public void serialize(AnalyzerRequest ar, DataOutputInterface d, EmitterType context) throws IOException {
        context.emitString(d, ar.getAnalyzerType().getAnalyzerID());
        d.writeInt(ar.getDataModelId());
        context.emitSessionReference(d, ar.getSessionReference());
        // The flag tells the reader whether parameters follow. Null parameters write only false
        // and no body.
        boolean hasAnalyzerParameters = (ar.getAnalyzerParameters() != null);
        d.writeBoolean(hasAnalyzerParameters);
        if (hasAnalyzerParameters)
            context.emitAnalyzerParameters(d, ar.getAnalyzerParameters());
        context.emitExecPathSelector(d, ar.getFilter());
        // The configuration state is saved as a memento, which the read side passes to
        // restoreState.
        context.emitMemento(d, ar.getFilterConfig().saveState());
    }
}

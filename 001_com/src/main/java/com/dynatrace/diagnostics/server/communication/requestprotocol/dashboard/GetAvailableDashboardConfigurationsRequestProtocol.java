/*
 * Fetches the list of available dashboard configurations. The request carries no data, and the
 * response is a list of stateful DashboardConfig objects. readRequest returns null and
 * writeRequest writes nothing, so only the response produces bytes. The emitter's and resolver's
 * stateful-object routines decide how that response list is laid out.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import com.dynatrace.diagnostics.core.serialization.abstracts.StatefulObjectFactory;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.List;

public class GetAvailableDashboardConfigurationsRequestProtocol implements ClientServerRequestProtocol<Void, List<DashboardConfig>> {

    public int getRequestCode() {
        return 11;
    }

    @Override
    public Void readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
        // No bytes are read because writeRequest writes none. The handler receives null as the
        // Void request.
        return null;
    }

    @Override
    public void writeRequest(Void nothing, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {}

    public void writeResponse(List<DashboardConfig> dashboards, DataOutputInterface dataOutput,
                              ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
            throws IOException {
        // The whole list goes to the emitter's stateful-object routine, which decides how entries
        // and their count are encoded.
        emitter.emitStatefulObjects(dataOutput, dashboards);
    }

    public List<DashboardConfig> readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
        // The anonymous factory returns a new, empty DashboardConfig on each call. The resolver
        // can use it to get DashboardConfig instances while it decodes the list.
        return resolver.resolveStatefulObjects(dataInput, new StatefulObjectFactory<DashboardConfig>() {

            @Override
            public DashboardConfig createStatefulObject() {
                return new DashboardConfig();
            }
        });
    }
}

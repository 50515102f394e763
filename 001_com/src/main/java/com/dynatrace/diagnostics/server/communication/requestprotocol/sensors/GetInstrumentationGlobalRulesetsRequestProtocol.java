/*
 * Sends a SessionReference and receives a list of sensors in reply. The response is an int count
 * followed by that many sensors from the emitter. readResponse resolves that many and keeps only
 * sensors whose type is not unknown. This is the same list format the apply protocol uses for its
 * request, here carried in the response instead.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sensors;

import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetInstrumentationGlobalRulesetsRequestProtocol implements ClientServerRequestProtocol<SessionReference, List<Sensor>> {
    @Override
    public int getRequestCode() {
        return 411;
    }

    public void writeRequest(SessionReference request,DataOutputInterface dest,ClientServerEmitterInterface clientServerEmitter,ProgressInfoInterface progress) throws IOException{
        clientServerEmitter.emitSessionReference(dest, request);
    }
    public SessionReference readRequest(DataInputInterface source,ClientServerResolverInterface clientServerResolver,ProgressInfoInterface progress,ClientServerRequestHandlerContext context) throws IOException{
       return clientServerResolver.resolveSessionReference(source);
    }
    public void writeResponse(List<Sensor> response,DataOutputInterface dest,ClientServerEmitterInterface clientServerEmitter,ClientServerRequestHandlerContext context) throws IOException{
        // Writing the count first lets readResponse know how many sensors follow; a null list
        // throws NullPointerException here.
        dest.writeInt(response.size());
        for (Sensor ruleset: response) {
            clientServerEmitter.emitSensor(dest, ruleset);
        }
    }
    public List<Sensor>readResponse(DataInputInterface source,ClientServerResolverInterface clientServerResolver,ProgressInfoInterface progress) throws IOException{
        int count = source.readInt();
        List<Sensor> sensors = new ArrayList<Sensor>(0);
        for (int i = 0; i < count; i += 1) {
            // Each sensor is resolved before the type check, so its bytes are consumed even when
            // it is dropped.
            final Sensor sensor = clientServerResolver.resolveSensor(source);
            // With count 4 and two unknown sensors the caller gets a list of two; count 0 gives an
            // empty list.
            if (sensor.getSensorType() != Sensor.SensorType.unknown) {
                sensors.add(sensor);
            }
        }
        return sensors;
    }
}

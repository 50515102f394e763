/*
 * Sends a list of sensors and gets one Boolean back. The list travels as an int count followed by
 * that many sensors written by the emitter. readRequest reads the count, resolves the same number
 * of sensors and keeps only those whose type is not unknown. The reply is a single boolean written
 * by writeResponse and read by readResponse.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sensors;

import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ApplyInstrumentationGlobalRulesetsRequestProtocol implements ClientServerRequestProtocol<java.util.List<Sensor>, Boolean> {
    @Override
    public int getRequestCode() {
        return 415;
    }

    @Override
    public void writeRequest(List<Sensor> request, DataOutputInterface dest, ClientServerEmitterInterface csem, ProgressInfoInterface progress) throws IOException {
        // The count must come first so readRequest knows how many sensors to resolve; a null list
        // throws NullPointerException here.
        dest.writeInt(request.size());
        for (Sensor ruleset: request) {
            csem.emitSensor(dest, ruleset);
        }
    }
    @Override
    public List<Sensor> readRequest(DataInputInterface source, ClientServerResolverInterface csres, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
        int count = source.readInt();
        List<Sensor> sensors = new ArrayList<Sensor>(0);
        for (int i = 0; i < count; i += 1) {
            // Every sensor is resolved, even one that will be dropped, so its bytes are consumed
            // and the next sensor starts at the right place.
            final Sensor sensor = csres.resolveSensor(source);
            // The result can be shorter than count: with count 3 and one unknown sensor, two are
            // returned; count 0 gives an empty list.
            if (sensor.getSensorType() != Sensor.SensorType.unknown) {
                sensors.add(sensor);
            }
        }
        return sensors;
    }

    @Override
    public void writeResponse(Boolean response, DataOutputInterface dest, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext context) throws IOException {
        dest.writeBoolean(response);
    }

    @Override
    public Boolean readResponse(DataInputInterface source, ClientServerResolverInterface cser, ProgressInfoInterface progress) throws IOException {
        return source.readBoolean();
    }
}

/*
 * Extends the UMI chart source serialization with one extra field for the all-API-measures chart
 * source. The base class handles the shared fields first, then a single byte holds the API measure
 * type. Reading creates the chart source, lets the base class fill it and then reads that byte, so
 * the extra field always follows the base fields.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.APIMeasureType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.AllApiMeasuresChartSource;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAllApiChartSourceSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerUmiChartSourceSerializer30 <AllApiMeasuresChartSource, EmitterType, ResolverType> {
 
    public ClientServerAllApiChartSourceSerializer30(Version version) {
        super(version);
    }
 
    @Override
    public AllApiMeasuresChartSource deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
        AllApiMeasuresChartSource apiChartSource = new AllApiMeasuresChartSource();
        super.deserialize(apiChartSource, dii, csri);
        // The byte is the enum's ordinal, turned back into a constant by fromOrd, so reordering
        // the enum's constants would change what earlier streams decode to.
        apiChartSource.setApiMeasureType(APIMeasureType.fromOrd(dii.readByte()));
        return apiChartSource;
    }

    @Override
    public void serialize(AllApiMeasuresChartSource object, DataOutputInterface doi, EmitterType csei) throws IOException {
        super.serialize(object, doi, csei);
        // Written after the base fields to match the read order.
        doi.writeByte((byte)object.getApiMeasureType().ordinal());
    }
 
    @Override
    public DefaultSerializer<AllApiMeasuresChartSource, EmitterType, ResolverType> newInstance(Version version) {
        return new ClientServerAllApiChartSourceSerializer30 <EmitterType, ResolverType>(version);
    }
 
}

/*
 * Serializes an incident statistic as three ints in a fixed order: the created, confirmed and
 * in-progress counts. deserialize reads them back in the same order into a new IncidentStatistic,
 * so reordering one side without the other would silently swap the counts.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerIncidentStatisticSerializer31<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<IncidentStatistic, EmitterType, ResolverType> {

	public ClientServerIncidentStatisticSerializer31(final Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public IncidentStatistic deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		IncidentStatistic incidentStatistic = new IncidentStatistic();
		// Read order must match the write order in serialize: created, confirmed, then in
		// progress.
		incidentStatistic.setCreated(dii.readInt());
		incidentStatistic.setConfirmed(dii.readInt());
		incidentStatistic.setInprogress(dii.readInt());
		return incidentStatistic;
	}

	@Override
	public void serialize(IncidentStatistic incidentStatistic, DataOutputInterface doi, EmitterType csei) throws IOException {
		// Each count is written as a full int with no count or marker before it, so the record is
		// always three ints long.
		doi.writeInt(incidentStatistic.getCreated());
		doi.writeInt(incidentStatistic.getConfirmed());
		doi.writeInt(incidentStatistic.getInprogress());
	}

	@Override
	public DefaultSerializer<IncidentStatistic, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerIncidentStatisticSerializer31<EmitterType, ResolverType>(version);
	}

}

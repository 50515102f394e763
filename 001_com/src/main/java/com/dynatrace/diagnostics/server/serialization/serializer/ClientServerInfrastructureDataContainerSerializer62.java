/*
 * Serializes a full set of infrastructure configuration: host groups, hosts, labels, sites,
 * exclusions and alerts. Each group is written as an int count followed by its entries through the
 * emitter method for that type. deserialize reads the groups back in exactly the same order into
 * fresh lists before building an InfrastructureDataContainer. Any InfrastructureData can be
 * written, but reading always yields the container implementation. The section order on the wire
 * is set by these two methods alone, so a change to one must be mirrored in the other.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureData;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureDataContainer;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureExclusion;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureLabel;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureSite;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class ClientServerInfrastructureDataContainerSerializer62<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<InfrastructureData, EmitterType, ResolverType> {

	public ClientServerInfrastructureDataContainerSerializer62(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public InfrastructureDataContainer deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		
		// Lists start empty, so a section with count zero leaves its collection empty rather than
		// null.
		final Collection<InfrastructureHostGroup> hostgroups = new ArrayList<InfrastructureHostGroup>();
		final Collection<InfrastructureHost> hosts = new ArrayList<InfrastructureHost>();
		final Collection<InfrastructureSite> sites = new ArrayList<InfrastructureSite>();
		final Collection<HostLabel> labels = new ArrayList<HostLabel>();
		final Collection<InfrastructureAlert> alerts = new ArrayList<InfrastructureAlert>();
		final Collection<InfrastructureExclusion> exclusions = new ArrayList<InfrastructureExclusion>();

		// Counts are ints; a zero or negative count skips that section's loop and moves on to the
		// next count.
		final int hostgroupCount = dii.readInt();
		for (int i = 0; i < hostgroupCount; ++i) {
			hostgroups.add(csri.resolveInfrastructureHostGroup(dii));
		}

		final int hostCount = dii.readInt();
		for (int i = 0; i < hostCount; ++i) {
			hosts.add(csri.resolveInfrastructureHost(dii));
		}

		final int labelCount = dii.readInt();
		for (int i = 0; i < labelCount; ++i) {
			// Labels are resolved, cast to InfrastructureLabel and stored in a HostLabel
			// collection.
			labels.add((InfrastructureLabel) csri.resolveInfrastructureLabel(dii));
		}

		final int siteCount = dii.readInt();
		for (int i = 0; i < siteCount; ++i) {
			sites.add(csri.resolveInfrastructureSite(dii));
		}
		
		final int exclusionCount = dii.readInt();
		for (int i = 0; i < exclusionCount; ++i) {
			exclusions.add(csri.resolveInfrastructureExclusion(dii));
		}

		final int alertCount = dii.readInt();
		for (int i = 0; i < alertCount; ++i) {
			alerts.add(csri.resolveInfrastructureAlert(dii));
		}
		
		// Constructor arguments follow a different order than the stream (sites before labels,
		// alerts before exclusions), so keep them matched by name.
		return new InfrastructureDataContainer(hostgroups, hosts, sites, labels, alerts, exclusions);
	}

	@Override
	public void serialize(InfrastructureData infrastructureData, DataOutputInterface doi, EmitterType csei)
			throws IOException {

		// Stream section order is host groups, hosts, labels, sites, exclusions, alerts; each
		// written size must equal the number of elements its loop then emits.
		doi.writeInt(infrastructureData.getHostGroups().size());
		for (InfrastructureHostGroup hg : infrastructureData.getHostGroups())
			csei.emitInfrastructureHostGroup(doi, hg);
		doi.writeInt(infrastructureData.getHosts().size());
		for (InfrastructureHost h : infrastructureData.getHosts())
			csei.emitInfrastructureHost(doi, h);
		doi.writeInt(infrastructureData.getLabels().size());
		for (HostLabel l : infrastructureData.getLabels())
			csei.emitInfrastructureLabel(doi, l);
		doi.writeInt(infrastructureData.getSites().size());
		for (InfrastructureSite s : infrastructureData.getSites())
			csei.emitInfrastructureSite(doi, s);
		doi.writeInt(infrastructureData.getExclusions().size());
		for (InfrastructureExclusion e : infrastructureData.getExclusions())
			csei.emitInfrastructureExclusion(doi, e);
		// Alerts come last, after exclusions, matching the final section read in deserialize.
		doi.writeInt(infrastructureData.getAlerts().size());
		for (InfrastructureAlert a : infrastructureData.getAlerts())
			csei.emitInfrastructureAlert(doi, a);
		
	}

	@Override
	public AbstractSerializer<InfrastructureData, InfrastructureData, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version currentVersion) {
		return new ClientServerInfrastructureDataContainerSerializer62<EmitterType, ResolverType>(currentVersion);
	}

}

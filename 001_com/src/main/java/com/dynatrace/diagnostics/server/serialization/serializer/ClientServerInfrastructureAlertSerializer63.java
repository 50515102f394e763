/*
 * Converts an infrastructure alert to and from a stream of strings, booleans and a counted list of
 * rule action configs. Both directions walk the same field order: id, name, description, four
 * resource flags, the selected type as a tag name, selected id, select-all, active and smart-alert
 * flags, the rule actions, then the system profile and its filter flag. Two further flags,
 * monitored processes and host availability, are on the wire only when currentVersion passes the
 * check against monitoringVersion, so writer and reader must be built with matching versions for
 * the stream to line up.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class ClientServerInfrastructureAlertSerializer63<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<InfrastructureAlert, EmitterType, ResolverType> {

	/**
	 * Threshold version for the two trailing monitoring flags; below it they are neither written
	 * nor read.
	 */
	private static final Version monitoringVersion = new Version(6, 3, 0, 1175);

	public ClientServerInfrastructureAlertSerializer63(final Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public InfrastructureAlert deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		final String id = csri.resolveString(dii);
		final String name = csri.resolveString(dii);
		final String description = csri.resolveString(dii);
		final boolean cpu = dii.readBoolean();
		final boolean disk = dii.readBoolean();
		final boolean memory = dii.readBoolean();
		final boolean network = dii.readBoolean();
		// The type arrives as the tag name written by serialize and is mapped back through
		// resolveName.
		final InfrastructureType type = InfrastructureType.resolveName(csri.resolveString(dii));
		final String selectedId = csri.resolveString(dii);
		final boolean selectAll = dii.readBoolean();
		final boolean active = dii.readBoolean();
		final boolean smartAlert = dii.readBoolean();

		// The rule action count is an int; zero or a negative value leaves the list empty and
		// reads no configs.
		final int len = dii.readInt();
		final Collection<RuleActionConfig> ruleActionConfigCollection = new ArrayList<RuleActionConfig>();
		for (int i = 0; i < len; i++) {
			ruleActionConfigCollection.add(csri.resolveRuleActionConfigStatically(dii));
		}

		final String systemProfile = csri.resolveString(dii);
		final boolean filterBySystemProfile = dii.readBoolean();
		
		// Both flags default to false so alerts read under an older version still build with
		// defined values.
		boolean monitoredProcesses = false;
		boolean hostAvailability = false;
		if (currentVersion.isVersionGreaterOrEqual(monitoringVersion)) {
			monitoredProcesses = dii.readBoolean();
			hostAvailability = dii.readBoolean();
		}

		// Constructor argument order differs from the stream order (active and smart alert come
		// after the profile fields here), so match arguments by name when editing.
		return new InfrastructureAlert(id, name, description, cpu, disk, memory, network, type, selectedId, selectAll,
				ruleActionConfigCollection, systemProfile, filterBySystemProfile, active, smartAlert, monitoredProcesses, hostAvailability);
	}

	@Override
	public void serialize(InfrastructureAlert object, DataOutputInterface doi, EmitterType csei) throws IOException {
		csei.emitString(doi, object.getId());
		csei.emitString(doi, object.getName());
		csei.emitString(doi, object.getDescription());
		doi.writeBoolean(object.isCpu());
		doi.writeBoolean(object.isDisk());
		doi.writeBoolean(object.isMemory());
		doi.writeBoolean(object.isNetwork());
		csei.emitString(doi, object.getSelectedType().getTagName());
		csei.emitString(doi, object.getSelectedId());
		doi.writeBoolean(object.isSelectAll());
		doi.writeBoolean(object.isActive());
		doi.writeBoolean(object.isSmartAlert());

		// The list size is written before its entries so the reader knows how many configs to
		// resolve.
		doi.writeInt(object.getRuleActionConfig().size());
		for (final RuleActionConfig config : object.getRuleActionConfig()) {
			csei.emitRuleActionConfigStatically(doi, config);
		}

		csei.emitString(doi, object.getSystemProfile());
		doi.writeBoolean(object.isFilterBySystemProfile());

		// Must use the same version check as deserialize, or the reader would consume or skip two
		// booleans the writer did not match.
		if (currentVersion.isVersionGreaterOrEqual(monitoringVersion)) {
			doi.writeBoolean(object.isMonitoredProcesses());
			doi.writeBoolean(object.isHostAvailability());
		}
	}

	@Override
	public AbstractSerializer<InfrastructureAlert, InfrastructureAlert, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			final Version currentVersion) {
		return new ClientServerInfrastructureAlertSerializer63<EmitterType, ResolverType>(currentVersion);
	}

}

/*
 * Creates the server, CI and agent incident factories from one shared set of collaborators and
 * exposes each through a getter. The agent factory is also handed to the availability center
 * during construction, so that center can fire incidents through it.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.sdk.UserPluginManager;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.ReadOnlyInfrastructureConfigCenter;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;

/**
 * Each getter returns the same instance created in the constructor for the life of this object.
 */
public class IncidentFactories {

    private final ServerIncidentFactory serverIncidentFactory;
    private final CiIncidentFactory ciIncidentFactory;
    private final AgentIncidentFactory agentIncidentFactory;

    public IncidentFactories(IncidentCenterInterface incidentCenter, UserPluginManager pluginManager,
            IncidentMailSenderInterface incidentMailSender, ServerInterface server,
            AvailabilityCenterInterface availabilityCenter, ConfigCenterInterface configurationCenter,
            ReadOnlyInfrastructureConfigCenter infrastructureConfigCenter) {
        serverIncidentFactory = new ServerIncidentFactoryImpl(incidentCenter, pluginManager, server, infrastructureConfigCenter, incidentMailSender,
                availabilityCenter, configurationCenter);
        ciIncidentFactory = new CiIncidentFactoryImpl(incidentCenter, pluginManager, server, infrastructureConfigCenter, incidentMailSender,
                availabilityCenter, configurationCenter);
        agentIncidentFactory = new AgentIncidentFactoryImpl(incidentCenter, pluginManager, server, infrastructureConfigCenter, incidentMailSender,
                availabilityCenter, configurationCenter);
        // Requires the agent factory to be built first; the availability center receives this
        // exact instance, the one getAgentIncidentFactory returns.
        availabilityCenter.setIncidentFactory(agentIncidentFactory);
    }

    public ServerIncidentFactory getServerIncidentFactory() {
        return serverIncidentFactory;
    }

    public CiIncidentFactory getCiIncidentFactory() {
        return ciIncidentFactory;
    }

    public AgentIncidentFactory getAgentIncidentFactory() {
        return agentIncidentFactory;
    }

}

package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.core.common.Flushable;
import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.core.license.shared.LicenseManagerListener;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.datacenter.shared.RealTimeAnalysisQueueListener;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.HashMap;
import java.util.List;

/**
 * Interface for CI-Facades
 */
public interface CIFacadeInterface extends Aggregator, CIFrontendProviderInterface, Clearable, Flushable, SystemProfileChangeListener, LicenseManagerListener, RealTimeAnalysisQueueListener {

    /**
     * Shared filter key constant. Changing the value changes every filter built or matched with
     * it.
     */
    public static final String TESTNAME_FILTER = "tn";

    /**
     * Initializes the facade
     */
    public void initialize();

    /**
     * Convenience method to set the current session reference and profile name in one call.
     * 
     * @param sessionReference
     * @param profileName
     */
    public void setCurrentSession(final SessionReference sessionReference, final String profileName);

    /**
     * Removes cached results for the given (deleted) profiles.
     * 
     * @param profileNames
     *            that should be removed from the cache.
     */
    public void removeCachedProfiles(final List<String> profileNames);

    /***************************************************************************************************************************
     * EndUser Related Methods
     **************************************************************************************************************************/

    /**
     * Every application config created will be provided by this method in order to have a proper
     * mapping between application config and visit / visitstore.
     */
    public void notifyAppConfigCreated(ApplicationConfig config, VisitStore visitStore);

    /**
     * This method is called when an application configuration was removed from the server.
     */
    public void notifyAppConfigRemoved(ApplicationConfig config, VisitStore visitStore);

    /**
     * Meta Data related to the current visit under analysis will be handed over to this method. Only for EndUser related items.
     * 
     * @param visit
     * @param metadata
     * @param appConfig
     */
    public void notifyVisitMetadata(VisitInterface visit, HashMap<String, String> metadata, ApplicationConfig appConfig);

    /**
     * Measurements related to the current visit under analysis will be handed over to this method. Only for EndUser related items.
     * 
     * @param visit
     * @param measurements
     * @param appConfig
     */
    public void notifyVisitMeasurements(VisitInterface visit, List<Measurement> measurements, ApplicationConfig appConfig);

}

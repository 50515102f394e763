/*
 * Builds health records per host/agent by combining the availability center (hosts, their
 * properties and SUDs) with the health status provider (CPU, disk, memory, network, host, process,
 * availability and GC health over a timeframe). Subclasses decide where these two sources and the
 * stored-session manager come from. The stored-session helpers here load the sources from a
 * PurePathFileSession and turn each IOException into a logged warning and null. getHealthData
 * fetches both sources, walks the request records, fills one AdmAnalyzerHealthRecord each and
 * converts Health and Availability enums into ADMHealthConstants bytes.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.core.status.Availability;
import com.dynatrace.diagnostics.core.status.Health;
import com.dynatrace.diagnostics.global.PersistedAgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.HealthStatusProviderInterface;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.availability.Host;
import com.dynatrace.diagnostics.server.shared.availability.SUD;
import com.dynatrace.diagnostics.server.shared.util.SessionHelper;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseLocalAdmHealthDataProvider implements AdmHealthDataProvider {

    private static final Logger logger = Logger.getLogger(BaseLocalAdmHealthDataProvider.class.getName());
    
    protected abstract AvailabilityCenterInterface getAvailabilityCenter(SessionReference sessionReference);

    protected abstract HealthStatusProviderInterface getHealthStatusProvider(SessionReference sessionReference);

    protected abstract StoredSessionAccessor getSessionManager();
    
    /**
     * With no availability center the response is empty, without even placeholder records. With no
     * health status provider, records still get host properties and the sub-technology type but
     * keep default health bytes. Example: a request for (hostA, agent1) where hostA is unknown
     * yields a record with hostAvailable false and every other field at its default.
     */
    @Override
    public AdmHealthResponseInfo getHealthData(SessionReference sessionReference, LocationIndependentTimeframe timeframe,
            Collection<ADMHealthDataRequestRecord> records) {
        AvailabilityCenterInterface availabilityCenter = getAvailabilityCenter(sessionReference);
        HealthStatusProviderInterface healthStatusProvider = getHealthStatusProvider(sessionReference);
        // Resolved once and used both for the SUD check and for the sub-technology lookup.
        String systemProfileName = SessionHelper.getSystemProfileName(sessionReference);

        AdmHealthResponseInfo responseInfo = new AdmHealthResponseInfo();
        if (availabilityCenter == null) {
            return responseInfo;
        }
        for (ADMHealthDataRequestRecord requestRecord : records) {
            AdmAnalyzerHealthRecord record = new AdmAnalyzerHealthRecord();
            // Stored before it is filled, so every requested record appears in the response even
            // when the host lookup fails.
            responseInfo.put(requestRecord, record);
            String requestHostName = requestRecord.getHostName();
            String requestAgentName = requestRecord.getAgentName();

            // Looked up by the requested name; the health queries below use the Host's own
            // hostname.
            Host host = availabilityCenter.getHost(requestHostName);

            if (host == null) {
                record.setHostAvailable(false);
                continue;
            }

            String hostName = host.getHostname();
            record.setHostAvailable(true);
            record.setResolvedHostName(hostName);
            record.setCloudType(host.getProperty("host.cloud"));
            record.setHypervisorType(host.getProperty("host.hypervisor"));           
            record.setContainerType(host.getProperty("container.type"));           

            // Host-level health is queried with the resolved hostname, not the requested one.
            if (healthStatusProvider != null) {
                Health cpuHealth = healthStatusProvider.getCpuHealth(sessionReference, hostName, timeframe);
                Health diskHealth = healthStatusProvider.getDiskHealth(sessionReference, hostName, timeframe);
                Health memoryHealth = healthStatusProvider.getMemoryHealth(sessionReference, hostName, timeframe);
                Health networkHealth = healthStatusProvider.getNetworkHealth(sessionReference, hostName, timeframe);
                Health hostHealth = healthStatusProvider.getHostHealth(sessionReference, hostName, timeframe);

                record.setCpuHealth(toHealthCode(cpuHealth));
                record.setDiskHealth(toHealthCode(diskHealth));
                record.setMemHealth(toHealthCode(memoryHealth));
                record.setNetHealth(toHealthCode(networkHealth));
                record.setHostHealth(toHealthCode(hostHealth));
                
                // Process-level data is queried only when the host has a SUD for this agent in the
                // session's system profile; otherwise the process fields stay 0.
                if (host.hasSUD(requestAgentName, systemProfileName)) {
                    record.setHasSystemProfileNameSUD(true);
                    Health processHealth = healthStatusProvider.getProcessHealth(sessionReference, requestAgentName, hostName, timeframe);
                    Availability processAvailability = healthStatusProvider.getProcessAvailability(sessionReference, requestAgentName, hostName, timeframe);
                    Health gcHealth = healthStatusProvider.getGcHealth(sessionReference, requestAgentName, hostName, timeframe);
                    record.setProcessHealth(toHealthCode(processHealth));
                    record.setProcessAvailability(toAvailabilityCode(processAvailability));
                    record.setGcHealth(toHealthCode(gcHealth));
                }
            }

            // Runs whether or not a health status provider exists. The name match uses
            // equalsIgnoreCase, and when several SUDs match, the last match's technology is kept.
            for (SUD sud : host.getAllSUDs(systemProfileName)) {
                PersistedAgentInfo persistedAgentInfo = sud.getAgentInfo();
                if (requestRecord.getAgentName().equalsIgnoreCase(persistedAgentInfo.getName())) {
                    // The five flags are fixed, so the technology byte depends only on the
                    // persisted agent info.
                    boolean isAsp_Enabled = true;
                    boolean isPremiumMode = true;
                    boolean isASdot_EnabledUnused = false;
                    boolean isASdot_PremiumEnabled = false;
                    boolean isASdot_UsesTechUnused = false;
                    byte licenseAgentTechnology = persistedAgentInfo.getLicenseAgentTechnology(isAsp_Enabled, isPremiumMode, isASdot_EnabledUnused,
                            isASdot_PremiumEnabled,
                            isASdot_UsesTechUnused);
                    record.setSubTechType(licenseAgentTechnology);
                }
            }

        }
        return responseInfo;
    }

    

    /**
     * Returns null when there is no session manager, the session can't be loaded or reading the
     * availability center throws; getHealthData then returns an empty response.
     */
    protected AvailabilityCenterInterface getAvailabilityCenterForStoredSession(StoredSessionReference sessionReference) {
        PurePathFileSession session = loadSession(sessionReference);
        if (session != null) {
            try {
                return session.getAvailabilityCenter();
            } catch (IOException e) {
                logger.log(Level.WARNING, "error reading session", e);
                return null;
            }
        }
        return null;
    }
    
    /**
     * Follows the same null rules; a null provider leaves every health byte at its default.
     */
    protected HealthStatusProviderInterface getHealthStatusProviderForStoredSession(StoredSessionReference sessionReference) {
        PurePathFileSession session = loadSession(sessionReference);
        if (session != null) {
            try {
                return session.getHealthStatusProvider();
            } catch (IOException e) {
                logger.log(Level.WARNING, "error reading session", e);
                return null;
            }
        }
        return null;
    }
    
    /**
     * Calls getPurePathSession on each use, so a stored-session request reaches it twice, once for
     * each source.
     */
    private PurePathFileSession loadSession(StoredSessionReference sessionReference) {
        StoredSessionAccessor sessionManager = getSessionManager();
        if (sessionManager != null) {
            try {
                return sessionManager.getPurePathSession(sessionReference);
            } catch (IOException e) {
                logger.log(Level.WARNING, "error reading session", e);
                return null;
            }
        }
        return null;
    }
    
    /**
     * unknown and any value not listed both map to -1; a null argument throws NullPointerException
     * from the enum switch.
     */
    private byte toAvailabilityCode(Availability availability) {
        switch (availability) {
            case available:
                return ADMHealthConstants.PROCESS_AVAILABLE;
            case unavailable:
                return ADMHealthConstants.PROCESS_UNAVAILABLE;
            case unexpectedly_unavailable:
                return ADMHealthConstants.PROCESS_UNEXPECTEDLY_UNAVAILABLE;
            case unknown:
                return ADMHealthConstants.PROCESS_AVAILABILITY_UNKOWN;
            default:
                return ADMHealthConstants.PROCESS_AVAILABILITY_UNKOWN;
        }
    }
    
    /**
     * Only ok and notOk are mapped explicitly; every other Health value becomes HEALTH_UNKNOWN
     * (0), and a null argument throws NullPointerException.
     */
    private byte toHealthCode(Health health) {
        switch (health) {
            case ok:
                return ADMHealthConstants.HEALTH_GOOD;
            case notOk:
                return ADMHealthConstants.HEALTH_BAD;
            default:
                return ADMHealthConstants.HEALTH_UNKNOWN;
        }
    }
}

/*
 * Holds up to three candidate application names found for a path, taken from an app id, a domain
 * and an ADK. It later writes the chosen name onto the path and registers every non-empty
 * candidate with the auto-detection cache. The fields are volatile, so a value written by one
 * thread is visible to another that reads it. applyDetectedApplicationName picks appId first, then
 * domain, then ADK, and only when the path lacks a real name. setDomainApplication filters out
 * localhost and purely numeric hosts before storing a value.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.core.datacenter.access.AutoDetectedApplicationCacheInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathWithLinks;
import com.dynatrace.diagnostics.util.LogUtil;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * Class for holding the current application detection state: applications detected
 * by appId, by domain and by ADK.
 */
final class ApplicationDetectionState {

    private static final Logger logger = Logger.getLogger(ApplicationDetectionState.class.getName());

    /**
     * Static, so every instance shares one counter for the throttled truncation warning below.
     */
    private static AtomicLong throttleCounter = new AtomicLong(0);
	
	private volatile String domainApplication;
	private volatile String appIdApplication;
	private volatile String adkApplication;

	/**
	 * Apply the detected application on a given path, unless the path already has a real application name.
	 * @param path the path to update
	 */
	void applyDetectedApplicationName(ProcessibleRootExecPath path) {
		// a real application name takes priority; otherwise use appId, then domain, then ADK
		String originalApplicationName = path.getApplicationName();
        // Null, empty or "Default Application" in any letter case counts as no real name. For
        // example, "default application" gets replaced, while "Shop" is kept and nothing in this
        // block runs.
        if(originalApplicationName == null || originalApplicationName.isEmpty() || originalApplicationName.equalsIgnoreCase("Default Application")){
            if (appIdApplication != null && !appIdApplication.isEmpty()) {
                path.setApplicationName(appIdApplication);
            } else if (domainApplication != null && !domainApplication.isEmpty()){
                path.setApplicationName(domainApplication);
            } else if (adkApplication != null && !adkApplication.isEmpty()) {
                path.setApplicationName(adkApplication);
            }
            // This runs even when none of the three candidates was set. The uplink receives the
            // path's original name and the default-name matcher.
            ProcessibleRootExecPathWithLinks uplinkRootPath = path.getUplinkRootPath();
            if (uplinkRootPath != null) {
            	// if uplinked RootPath has also the original application name, propagate change
            	uplinkRootPath.setApplicationNameIfMatches(originalApplicationName, ProcessibleRootExecPath.DEFAULT_APPLICATION_NAME_MATCHER);
            }
        }
	}
	
	void setDomainApplication(String domain) {
		if (domain != null) {
			// Host names starting with localhost are ignored, and any earlier domain value stays
			// in place.
			if (domain.startsWith("localhost")) {
				return;
			}
			boolean abort = false;
			int len = domain.length();
			for (int i = 0; i < len; i++) {
				char c = domain.charAt(i);
				if (!(c == '.' || c == ':' || ( c >= '0' && c <= '9' ))) {
					abort = true;
					break;
				}
			}
			if (!abort) {
				return;
			}
			// Names of 500 or more characters are cut to their first 499. A null domain skips
			// every check above and clears the stored value.
			if (len >= 500) {
				LogUtil.logThrottledErrorMessage(logger, Level.WARNING, throttleCounter,
						"Application " + domain + " is too long and will be truncated.");
				domain = domain.substring(0, 499);
			}
		}
		domainApplication = domain;
	}

	/**
	 * True even for an empty string, unlike the non-empty checks in applyDetectedApplicationName
	 * and updateAutoDetectionCache.
	 */
	boolean hasAppIdApplication() {
        return appIdApplication != null;
	}

	void setAppIdApplication(String appId) {
		appIdApplication = appId;
	}

	void setAdkApplication(String adk) {
		adkApplication = adk;
	}

	/**
	 * Each non-empty candidate is registered under the given web server with its own detection
	 * type, so one call can add up to three entries.
	 */
	void updateAutoDetectionCache(AutoDetectedApplicationCacheInterface appDetectCache, String webServer) {
		// register detected applications to autoDetector cache
		if (appDetectCache == null) {
			logger.warning("RootExecPath::updateApplicationAutoDetectionCache - missing AutoDetectedApplicationCacheInterface");
            return;
		}
        if (appIdApplication != null && !appIdApplication.isEmpty()) {
            appDetectCache.addAutodetectedApplication(webServer, appIdApplication, Application.AutoDetectType.byAppId);
        }
        if (domainApplication != null && !domainApplication.isEmpty()) {
            appDetectCache.addAutodetectedApplication(webServer, domainApplication, Application.AutoDetectType.byDomain);
        }
        if (adkApplication != null && !adkApplication.isEmpty()) {
            appDetectCache.addAutodetectedApplication(webServer, adkApplication, Application.AutoDetectType.byADK);
        }
	}
}

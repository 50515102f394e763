/*
 * Tracks the latest export status per system profile plus an overall active flag, and forwards
 * enable and disable transitions to registered listeners. Enabling, disabling, profile renames and
 * removals, and the final check in tryToEndCasUemIntegration hold the instance lock, while
 * isActive(String) reads and prunes the map without it. A profile whose status is no longer active
 * is dropped on its next isActive query; once the map is empty, tryToEndCasUemIntegration switches
 * the whole integration off and tells the listeners.
 */
package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.global.CasUemDataExportStatus;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.sdk.time.Duration;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This bean is responsible for monitoring of the CAS UEM integration, i.e. if at least one
 * {@link CasUemDataExportStatus} is available with active status, the overall status will be active.
 *
 */
public class CasUemIntegrationStatusWatcher implements CasUemIntegrationStatus, CasUemStatusListener {

	private static final Logger logger = Logger.getLogger(CasUemIntegrationStatusWatcher.class.getName());
	private static final DebugLogger debugLogger = DebugLogger.useLogger(logger).logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics.debugCasUemIntegration");

	/**
	 * Copy-on-write iteration works on a snapshot, so a listener added during a notification
	 * neither breaks the loop nor receives that notification; adding the same listener twice keeps
	 * one entry.
	 */
	private final CopyOnWriteArraySet<CasUemStatusListener> listeners = new CopyOnWriteArraySet<CasUemStatusListener>();
	private final ConcurrentHashMap<String, CasUemDataExportStatus> statuses = new ConcurrentHashMap<>(1);
	private volatile boolean active;

	public void addCasUemStatusListener(CasUemStatusListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public synchronized void notifyCasUemIntegrationEnabled(String systemProfile, CasUemDataExportStatus status) {
		// Listeners hear only the switch from inactive to active, and they hear it before the
		// status is stored.
		if(!active) {
			notifyListenersEnabled();
		}
		// put returns the previous status, which chooses between the "Activated" and "Updated" log
		// line.
		logActivation(systemProfile, status, statuses.put(systemProfile, status));
		
		active = true;
	}

	private void logActivation(String systemProfile, CasUemDataExportStatus status, Object oldIfReplaced) {
		if(oldIfReplaced == null) {
			debugLogger.debugLogFormat(Level.INFO, "Activated CAS UEM data integration for system profile '%s' - properties are: %s", systemProfile, status);
		} else {
			debugLogger.debugLogFormat(Level.INFO, "Updated CAS UEM data integration for system profile '%s' - new properties are: %s", systemProfile, status);
		}
	}

	private void notifyListenersEnabled() {
		for (CasUemStatusListener casUemStatusListener : listeners) {
			casUemStatusListener.notifyCasUemIntegrationEnabled(this);
		}
	}

	private boolean removeIfTimedOut(String systemProfile, CasUemDataExportStatus status) {
		// Two-argument remove succeeds only if the profile still maps to this exact status, so a
		// status replaced by a concurrent enable call is kept and false is returned.
		if(statuses.remove(systemProfile, status)) {
			Duration timeout = status.getTimeout();
			debugLogger.debugLog(Level.INFO, String.format("The CAS UEM integration for system profile '%s' timed out after %d %s without request", systemProfile, timeout.getValue(), timeout.getUnit().toString().toLowerCase()));
			return true;			
		}
		return false;
	}

	@Override
	public boolean tryToEndCasUemIntegration() {
		
		// The unlocked check avoids locking when profiles remain; the repeat under the lock rules
		// out an enable call slipping in between, since enabling holds the same lock.
		if(statuses.isEmpty()) {
			synchronized (this) {

				if(statuses.isEmpty()) {
					active = false;
					notifyCasUemIntegrationDisabled();
					return true;
				}
			}
		}
		
		return false;
	}

	@Override
	public synchronized void systemProfileRenamed(String oldSysProfileName, ApplicationConfig newAppCfg) {
		if(statuses == null) {
			return;
		}
		CasUemDataExportStatus status = statuses.remove(oldSysProfileName);
		if(status != null) {
			statuses.put(newAppCfg.getName(), status);
		}
		
	}

	@Override
	public synchronized void systemProfileRemoved(ApplicationConfig removedAppCfg) {
		if(statuses == null) {
			return;
		}
		CasUemDataExportStatus oldStatus = statuses.remove(removedAppCfg.getName());
		if(oldStatus != null) {
			debugLogger.debugLogFormat(Level.INFO, "The writing for system profile '%s' was stopped, because the system profile was removed", removedAppCfg.getName());
		}
		
	}

	@Override
	public Iterable<String> getSystemProfiles() {
		// Returns the map's live key view, so callers see later additions and removals.
		return statuses.keySet();
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public synchronized void disable() {
		active = false;
		notifyCasUemIntegrationDisabled();
		statuses.clear();
	}

	@Override
	public void systemProfileActivated(ApplicationConfig appCfg) {
		//nothing to do
	}

	@Override
	public void systemProfileDeactivated(ApplicationConfig appCfg) {
		//nothing to do
	}

	@Override
	public void activeProfileConfigurationChanged(ApplicationConfig appCfg) {
		//nothing to do
	}

	@Override
	public void systemProfileChanged(ApplicationConfig origAppCfg, ApplicationConfig newAppCfg) {
		//nothing to do
	}

	@Override
	public boolean isActive(String systemProfile) {
		CasUemDataExportStatus status = statuses.get(systemProfile);
		if(status == null){
			return false;
		}
		if(status.isActive()){
			return true;
		}
		// An inactive status still counts as active only when the conditional removal above fails.
		return !removeIfTimedOut(systemProfile, status);
	}

	@Override
	public void notifyCasUemIntegrationDisabled() {
		for (CasUemStatusListener casUemStatusListener : listeners) {
			casUemStatusListener.notifyCasUemIntegrationDisabled();
		}
	}

	@Override
	public void notifyCasUemIntegrationEnabled(CasUemIntegrationStatus casUemIntegrationStatus) {
		// This instance raises this event itself, in notifyListenersEnabled, instead of receiving
		// it.
		throw new UnsupportedOperationException();
	}

}

/*
 * Tracks the set of open unhealthy incidents for each infrastructure alert id and reports when an
 * alert's health flips. Adding the first incident or removing the last one returns true. The add,
 * remove and clear methods are synchronized on the instance because they share one map. A change
 * notification for an alert component clears that alert's incidents. Boolean debug flags turn on
 * logging of each change and a dump of the whole map.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponent;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Logger;

public class GroupedHostIncidents implements GroupedIncidentsInterface {
	private static DebugFlag addOrRemoveDebug = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.debugIncidents.smartAlert.addOrRemove", false);
	private static DebugFlag dumpDebug = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.debugIncidents.smartAlert.dump", false);

	/**
	 * Caps the number of incidents per alert at 256 by default; the cap is read on each add, not
	 * cached.
	 */
	private static IntegerDebugProperty maxIncidents = DebugFlagUtils.getIntegerProperty(
			"com.dynatrace.diagnostics.debugIncidents.smartAlert.maxIncidents", 256);

	private static String logPrefix = "[INFRASTRUCTURE SMART ALERT] ";
	private static Logger logger = LoggerFactory.make();
	/**
	 * Keyed by alert id. An entry is created on the first add and removed only by the clear
	 * methods, so an emptied set can stay in the map.
	 */
	private HashMap<String, HashSet<IncidentRecord>> incidentsByAlert = new HashMap<String, HashSet<IncidentRecord>>();

	@Override
	public synchronized boolean addUnhealthyIncidentForAlert(InfrastructureAlert alert, IncidentRecord incident) {
		HashSet<IncidentRecord> incidents = this.incidentsByAlert.get(alert.getId());
		if (incidents == null) {
			incidents = new HashSet<IncidentRecord>();
		}

		// health of alert changes with its first unhealthy incident
		boolean healthChangeForAlert = false;
		// An empty set, whether new or left by earlier removals, means this incident is the
		// alert's first.
		if (incidents.isEmpty()) {
			healthChangeForAlert = true;
		}

		// At the cap the incident is dropped and false is returned, the same as unchanged health;
		// for example, with 256 stored the 257th add is rejected.
		if (incidents.size() >= maxIncidents.getValue()) {
			logger.warning(logPrefix + "maximum size (" + maxIncidents.getValue() + ") of incidents for alert reached : "
					+ alert.getName());
			return false;
		}

		// A duplicate incident, judged by IncidentRecord equality, is not stored twice. The put is
		// needed because a newly created set is not in the map yet.
		incidents.add(incident);
		this.incidentsByAlert.put(alert.getId(), incidents);

		if (addOrRemoveDebug.getValue()) {

			logger.info(logPrefix + (healthChangeForAlert ? "[health changed]" : "[health NOT changed]") + " ADD unhealthy incident "
							+ incident.getMessage() + " for alert " + alert.getName()
					);
		}

		if (dumpDebug.getValue()) {
			dumpAll();
		}

		return healthChangeForAlert;
	}

	@Override
	public synchronized boolean removeUnhealthyIncidentForAlert(InfrastructureAlert alert, IncidentRecord incident) {
		HashSet<IncidentRecord> incidents = this.incidentsByAlert.get(alert.getId());
		// With no entry for the alert, true is returned and the alert is treated as healthy.
		if (incidents == null) {
			if (addOrRemoveDebug.getValue()) {
				logger.info(logPrefix + "[health changed] no incidents for alert " + alert.getName());
			}
			return true;
		} else {
			incidents.remove(incident);

			if (addOrRemoveDebug.getValue())

			{
				logger.info(logPrefix + (incidents.isEmpty() ? "[health changed]" : "[health NOT changed]") + " REMOVE unhealthy incident "
								+ incident.getMessage() + " for alert " + alert.getName()
						);
			}

			if (dumpDebug.getValue()) {
				dumpAll();
			}
			// True whenever the set is now empty, even if this removal found nothing to remove.
			return incidents.isEmpty();
		}
	}

	@Override
	public synchronized void clearUnhealthyIncidentForAlert(InfrastructureAlert alert) {
		if (addOrRemoveDebug.getValue()) {
			logger.info(logPrefix + "CLEAR unhealthy incidents for alert " + alert.getName());

		}
		if (dumpDebug.getValue()) {
			dumpAll();
		}
		this.incidentsByAlert.remove(alert.getId());

	}

	@Override
	public synchronized void clearAll() {
		if (addOrRemoveDebug.getValue()) {
			logger.info(logPrefix + "CLEAR ALL");
		}
		if (dumpDebug.getValue()) {
			dumpAll();
		}
		this.incidentsByAlert.clear();
	}

	private void dumpAll() {
		logger.info(logPrefix + "dumpAll:");
		for (Map.Entry<String, HashSet<IncidentRecord>> entry : this.incidentsByAlert.entrySet()) {
			logger.info(logPrefix + "  " + entry.getKey());
			for (IncidentRecord incident : entry.getValue()) {
				logger.info(logPrefix + "     " + incident.getMessage());
			}
		}

	}

	@Override
	public void notifiyInfrastructureComponentChanged(InfrastructureComponent component, InfrastructureComponent changedSerializableObject, InfrastructureType type) {
		// Only alert components are cleared and other infrastructure types are ignored; the cast
		// relies on the type being Alert.
		if (component != null && type.equals(InfrastructureType.Alert)) {
			// clear unhealthy alert stuff on changed alert
			clearUnhealthyIncidentForAlert((InfrastructureAlert) component);
		}
	}

	@Override
	public void notifyConfigChanged(ConfigCenterInterface configCenter) {
		// does nothing.
	}
}

/*
 * Contract for tracking unhealthy incidents per infrastructure alert: add and remove return a
 * boolean, and one alert's incidents or all of them can be cleared. It also extends the
 * infrastructure component listener.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureComponentListener;

public interface GroupedIncidentsInterface extends InfrastructureComponentListener {
	boolean addUnhealthyIncidentForAlert(InfrastructureAlert alert, IncidentRecord incident);

	boolean removeUnhealthyIncidentForAlert(InfrastructureAlert alert, IncidentRecord incidentPattern);

	void clearUnhealthyIncidentForAlert(InfrastructureAlert alert);

	void clearAll();
}

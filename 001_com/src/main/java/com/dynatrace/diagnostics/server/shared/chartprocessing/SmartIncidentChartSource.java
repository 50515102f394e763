/*
 * Chart source for smart incidents that holds a session reference set once at construction and
 * four independent boolean flags, all false until set. Its other properties are constants: a fixed
 * type, name, colour, state and display name, with null returned for system id, system profile
 * name and tags.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.Map;
import java.util.UUID;

/**
 * Represents a smart incident source in the client and timeframe computing logic serverside
 */
@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class SmartIncidentChartSource extends AbstractChartSource {

	/**
	 * smart incidents from server
	 */
	private boolean serverIncidents;

	/**
	 * smart incidents from measures chart sources
	 */
	private boolean measuresIncidents;

	/**
	 * smart incidents from custom chart sources
	 */
	private boolean customIncidents;

	/**
	 * smart incidents from monitor or dashlet deployments
	 */
	private boolean deploymentIncidents;

	private final SessionReference sessionReference;

	/**
	 * create new smart incident source for the given session
	 */
	public SmartIncidentChartSource(SessionReference sessionReference) {
		super();
		this.sessionReference = sessionReference;
	}

	@Override
	public ChartSourceType getChartSourceType() {
		return ChartSourceType.SMART_INCIDENTS;
	}

	@Override
	public String getName() {
		return "Smart Incident Source";
	}

	@Override
	public UUID getParentConfigurationId() {
		// A new UUID instance is built on each call, so results must be compared with equals
		// rather than ==.
		return new UUID(0, 0);
	}

	@Override
	public SessionReference getSessionReference() {
		return this.sessionReference;
	}

	@Override
	public ChartSource.ChartSourceState getState() {
		return ChartSource.ChartSourceState.ok;
	}

	@Override
	public String getSystemId() {
		// Returns null, as do getSystemProfileName and getTags, so code reading these from any
		// ChartSource must handle null.
		return null;
	}

	@Override
	public String getSystemProfileName() {
		return null;
	}

	@Override
	public RgbColor getRgbColor() {
		return RgbColors.BLACK;
	}

	@Override
	public SmartIncidentChartSource clone() {
		// Narrows the return type of the inherited clone; the copy itself comes from
		// AbstractChartSource via super.clone().
		return (SmartIncidentChartSource) super.clone();
	}

	public boolean isServerIncidents() {
		return this.serverIncidents;
	}

	public void setServerIncidents(boolean serverIncidents) {
		this.serverIncidents = serverIncidents;
	}

	public boolean isMeasuresIncidents() {
		return this.measuresIncidents;
	}

	public void setMeasuresIncidents(boolean measuresIncidents) {
		this.measuresIncidents = measuresIncidents;
	}

	public boolean isCustomIncidents() {
		return this.customIncidents;
	}

	public void setCustomIncidents(boolean customIncidents) {
		this.customIncidents = customIncidents;
	}

	@Override
	public Map<String, Object> getTags() {
		return null;
	}

	@Override
	public String getDisplayName() {
		// Unlike getName, which returns a fixed string, the display name is read from Messages.
		return Messages.SmartIncidentChartSource_smartIncidentSourceName;
	}

	public boolean isDeploymentIncidents() {
		return this.deploymentIncidents;
	}

	public void setDeploymentIncidents(boolean deploymentIncidents) {
		this.deploymentIncidents = deploymentIncidents;
	}
}

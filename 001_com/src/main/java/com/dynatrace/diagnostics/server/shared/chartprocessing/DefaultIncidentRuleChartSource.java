/*
 * Describes an incident rule within a session as a chart source: its name is the rule reference's
 * key id, the system profile name is the session alias, the system id is the session's unique id,
 * the colour is always grey and the display name comes from Localizer. The state defaults to ok
 * and can be changed with setState. Because state takes part in equals and hashCode, changing it
 * while the object is held in a hash-based collection changes its hash. Instances are handled by
 * the two serialization factories named in the annotation.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.Map;
import java.util.UUID;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class DefaultIncidentRuleChartSource extends AbstractChartSource {

	private RuleConfigReference ruleConfigReference;
	private SessionReference sessionReference;
	private UUID parentConfigurationId;
	// Starts as ok, so a freshly built source counts as healthy and is equal to other fresh
	// sources with the same references.
	private ChartSource.ChartSourceState state = ChartSource.ChartSourceState.ok;

	public DefaultIncidentRuleChartSource(RuleConfigReference ruleConfigReference, SessionReference sessionReference, UUID parentConfigurationId) {
		this.ruleConfigReference = ruleConfigReference;
		this.sessionReference = sessionReference;
		this.parentConfigurationId = parentConfigurationId;
	}

	@Override
	public ChartSourceType getChartSourceType() {
		return ChartSourceType.INCIDENT_RULE;
	}

	@Override
	public String getName() {
		// Dereferences the rule reference without a null check, while equals and hashCode allow it
		// to be null; a source built with a null rule reference fails here.
		return ruleConfigReference.getKeyId();
	}

	@Override
	public String getSystemProfileName() {
		return sessionReference.getAlias();
	}

	@Override
	public String getSystemId() {
		return this.getSessionReference().getUniqueSessionId();
	}

	public RuleConfigReference getRuleConfigReference() {
		return ruleConfigReference;
	}

	@Override
	public RgbColor getRgbColor() {
		return RgbColors.GREY;
	}

	@Override
	public SessionReference getSessionReference() {
		return this.sessionReference;
	}

	@Override
	public UUID getParentConfigurationId() {
		return this.parentConfigurationId;
	}
	
	@Override
	public ChartSource.ChartSourceState getState() {
		return this.state;
	}
	
	public void setState(ChartSource.ChartSourceState state) {
		this.state = state;
	}

	// Combines the same four fields that equals compares, so equal sources hash alike.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((parentConfigurationId == null) ? 0 : parentConfigurationId.hashCode());
		result = prime * result + ((ruleConfigReference == null) ? 0 : ruleConfigReference.hashCode());
		result = prime * result + ((sessionReference== null) ? 0 : sessionReference.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultIncidentRuleChartSource other = (DefaultIncidentRuleChartSource) obj;
		if (parentConfigurationId == null) {
			if (other.parentConfigurationId != null)
				return false;
		} else if (!parentConfigurationId.equals(other.parentConfigurationId))
			return false;
		if (ruleConfigReference == null) {
			if (other.ruleConfigReference != null)
				return false;
		} else if (!ruleConfigReference.equals(other.ruleConfigReference))
			return false;
		if (sessionReference == null) {
			if (other.sessionReference != null)
				return false;
		} else if (!sessionReference.equals(other.sessionReference))
			return false;
		if (state == null) {
			if (other.state != null)
				return false;
		} else if (!state.equals(other.state))
			return false;
		return true;
	}

	@Override
	public DefaultIncidentRuleChartSource clone() {
		// Starts from super.clone() and then replaces only the rule reference with its own clone;
		// the session reference, parent configuration id and state stay as super.clone() left
		// them.
		DefaultIncidentRuleChartSource cloned = (DefaultIncidentRuleChartSource) super.clone();
		if (this.ruleConfigReference != null) {
			cloned.ruleConfigReference = ruleConfigReference.clone();
		}
		return cloned;
	}

	@Override
	public Map<String, Object> getTags() {
		// Returns null, not an empty map, so callers reading tags must handle null for this source
		// type.
		return null;
	}

	@Override
	public String getDisplayName() {
		return Localizer.getLocalizedIncidentRuleName(ruleConfigReference);
	}

}

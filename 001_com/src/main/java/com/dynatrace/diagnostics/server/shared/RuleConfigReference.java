/*
 * A named reference to a RuleConfig, stored under the incidentrule memento type and reported as an
 * incident rule reference. It creates an empty RuleConfig to restore into, gets its display name
 * through Localizer and takes its severity from the rule's first action.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.DisplayableObject;

import java.util.Collection;
import java.util.logging.Logger;

@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
public class RuleConfigReference extends ReferenceObject<RuleConfig> implements DisplayableObject {

	private static final Logger logger = Logger.getLogger(RuleConfigReference.class.getName());

	// A shared default reference named Server Incident around a new RuleConfig with no actions, so
	// its getSeverity logs a warning and returns informational.
	public static RuleConfigReference EMPTY_RULECONFIGREFERENCE = new RuleConfigReference("Server Incident", new RuleConfig());
	
	public RuleConfigReference() {

	}

	public RuleConfigReference(RuleConfig config) {
		// The one-argument form uses an empty name.
		super("", config);
	}

	public RuleConfigReference(String name, RuleConfig config) {
		super(name, config);
	}

	@Override
	protected RuleConfig createDataObjectInstance(MementoInterface mi) {
		return new RuleConfig();
	}

	@Override
	public String getMementoTypeId() {
		return "incidentrule";
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public RuleConfigReference clone() {
		return (RuleConfigReference) super.clone();
	}
	
	@Override
	public ReferenceObjectInterface.ReferenceObjectType getReferenceObjectType() {
		return ReferenceObjectInterface.ReferenceObjectType.incidentRule;
	}
	
	@Override
	public String toString() {
		// The key id is also what the log messages in getSeverity print.
		return getKeyId();
	}

	/** Whether this reference names the rule with the given key id. */
	public boolean hasKeyId(String keyId) {
		// The argument must not be null, since equals is called on it.
		return keyId.equals(getKeyId());
	}

	public String getDisplayName() {
		return Localizer.getLocalizedIncidentRuleName(this);
	}

	public ClientServerConstants.Severity getSeverity() {
		// severity of the first action config; informational if there is none, warning if the rule is unresolved
		RuleConfig rc = this.getDataObjectReadOnly();
		if (rc != null) {
			Collection<RuleActionConfig> actions = rc.getRuleActionConfigs();
			if (actions.isEmpty()) {
				logger.warning("No actionconfig defined for rule: " + this);
				return ClientServerConstants.Severity.informational;
			}
			// First in the order of the action list, which is the order in which the actions were
			// added.
			return actions.iterator().next().getSeverity();
		} else {
			logger.warning("Could not resolve severity for rule '" + this.getKeyId() + "' - dataobject was null.");
			return ClientServerConstants.Severity.warning;
		}
	}

}

/*
 * Builds and fires a CI incident from violated test measures, using the system profile's "Test
 * Violation" rule. It collects the agents referenced by the measures and, when assignees are
 * given, rewrites the email action recipients on a clone of the rule reference before the
 * descriptor is fired.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.ci.dto.TestMeasureDTO;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.sdk.UserPluginManager;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.email.EmailActionHelper;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.ReadOnlyConfigCenterInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CiIncidentFactoryImpl extends IncidentFactoryImpl implements CiIncidentFactory {

	private final Logger logger = Logger.getLogger(CiIncidentFactoryImpl.class.getName());

	public CiIncidentFactoryImpl(IncidentCenterInterface incidentCenter, UserPluginManager userPluginManager,
			ServerInterface serverInterface, ReadOnlyConfigCenterInterface readOnlyConfigCenter,
			IncidentMailSenderInterface incidentMailSender, AvailabilityCenterInterface availabilityCenter,
			ConfigCenterInterface configCenter) {
		super(incidentCenter, userPluginManager, serverInterface, readOnlyConfigCenter, incidentMailSender, availabilityCenter, configCenter);
	}

	@Override
	public void createCiIncident(String systemProfileName, String message, String description, List<ResolvedEmailAddress> assignees, long time, Set<TestMeasureDTO> violations) {
		// These preconditions are checked only when the JVM runs with assertions enabled.
		assert systemProfileName != null;
		assert message != null;
		assert description != null;
		assert time > 0;
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Creating CI incident: systemProfileName="+systemProfileName+", message:"+message+", description:"+description+",assignees:"+(assignees != null ? Arrays.toString(assignees.toArray()) : "null")); //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-2$
		}

		// If the profile has no "Test Violation" rule, nothing is fired and the call returns
		// silently.
		RuleConfigReference ruleConfigReference = getSystemProfileRule(systemProfileName,"Test Violation"); //$NON-NLS-1$
		if(ruleConfigReference == null) {
			return;
		}

		IncidentRecordDescriptor descriptor = new IncidentRecordDescriptor();
		descriptor.setIncidentType(IncidentType.CI);
		descriptor.setTestMeasures(violations);

		// A measure adds an agent only when it has an identifier, a measure reference, an agent
		// name and an agent host. The host is lowercased before the reference is built.
		Set<AgentReference> relatedAgents = new HashSet<>();
		for(TestMeasureDTO ci : violations) {
			if(ci == null) {
				continue;
			}
			UniqueMeasureIdentifierInterface umi = ci.getUmi();
			if(umi == null) {
				continue;
			}
			MeasureReferenceInterface mr = umi.getMeasureReference();
			if(mr == null) {
				continue;
			}

			if(mr.getAgentName() != null && mr.getAgentHost() != null) {
				relatedAgents.add(new AgentReference(mr.getAgentName(), mr.getAgentHost().toLowerCase()));
			}
		}
		descriptor.setAgents(relatedAgents);

		RuleConfigReference ruleConfigReferenceWithAssignees;
		if(assignees != null && !assignees.isEmpty()) {
			// Assignees replace the "to" property of the email notification action on the cloned
			// reference. With no assignees, the rule reference is used unchanged.
			ruleConfigReferenceWithAssignees = ruleConfigReference.clone();

			RuleConfig readOnlyRuleConfig = ruleConfigReferenceWithAssignees.getDataObjectReadOnly();
			
			if (readOnlyRuleConfig == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Incident Rule with key id: " + "Test Violation" + " of System Profile: " //$NON-NLS-1$ //$NON-NLS-2$
							+ systemProfileName + " has null read-only data object"); //$NON-NLS-1$
				}
				// A missing read-only rule object aborts creation after logging a warning, so no
				// incident is fired.
				return;
			}

			RuleActionConfig emailAction = readOnlyRuleConfig.getRuleActionConfigByKey("com.dynatrace.diagnostics.plugins.EmailNotification"); //$NON-NLS-1$
			// When the rule has no email action, the cloned reference is used without any
			// recipient change.
			if(emailAction != null) {
				PluginPropertyInstanceConfig ppic = emailAction.getPluginPropertyConfig("to"); //$NON-NLS-1$
				ppic.setValue(EmailActionHelper.generateRecipientsStringWithTokens(assignees));
			}
		} else {
			ruleConfigReferenceWithAssignees = ruleConfigReference;
		}

		descriptor.setRuleConfigReference(ruleConfigReferenceWithAssignees);

		// The severity comes from whichever rule reference was chosen, either the clone or the
		// original.
		descriptor.setSeverity(descriptor.getRuleConfigReference().getSeverity());
		descriptor.setMessage(message);
		descriptor.setDescription(description);

		// Start and end are both the given time, so the incident has zero duration.
		fireIncidentWithDuration(descriptor, time, time, createSessionReference(systemProfileName));
	}
}

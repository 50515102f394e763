/*
 * Groups rule config references into host infrastructure alerts for one system profile. Each
 * reference passed to addReference is checked first against a built-in default alert, then against
 * the custom groups already collected; the reference joins the first group it matches, or else
 * starts a new group keyed on itself. buildAlerts turns each group into one InfrastructureAlert,
 * and collectReferences returns every reference that was grouped. Both read the collected groups,
 * so all addReference calls must come first.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.sdk.email.EmailActionHelper;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

class InfrastructureAlertMigrator {

	/**
	 * Membership is by identity, since CustomSystemProfileAlert does not override equals or
	 * hashCode; re-adding defaultAlert for every matching reference therefore keeps a single
	 * entry.
	 */
	private final Collection<CustomSystemProfileAlert> customAlerts = new HashSet<>();
	/**
	 * Always created, but it only produces an alert once some reference matches it and it is put
	 * into customAlerts.
	 */
	private final DefaultSystemProfileAlert defaultAlert = new DefaultSystemProfileAlert();
	private final String systemProfile;

	InfrastructureAlertMigrator(String systemProfile) {
		this.systemProfile = systemProfile;
	}

	void addReference(RuleConfigReference ref) {
		// The default alert is checked before any custom group, so a reference matching both goes
		// to the default.
		if (defaultAlert.matchesReference(ref)) {
			defaultAlert.addReference(ref);
			customAlerts.add(defaultAlert);
		} else {
			boolean found = false;
			// Stops at the first matching group; HashSet iteration order is not defined, so which
			// group is tried first is not fixed.
			for (CustomSystemProfileAlert alert : customAlerts) {
				if (alert.matchesReference(ref)) {
					alert.addReference(ref);
					found = true;
					break;
				}
			}
			if (!found) {
				// create makes the reference both the comparison basis of the new group and its
				// first member.
				CustomSystemProfileAlert alert = CustomSystemProfileAlert.create(ref);
				customAlerts.add(alert);
			}
		}
	}

	/**
	 * One alert per group, collected into an immutable set by Guava's toSet.
	 */
	Collection<InfrastructureAlert> buildAlerts() {
		return FluentIterable.from(customAlerts)
			.transform(new Function<CustomSystemProfileAlert, InfrastructureAlert>() {
				@Override
				public InfrastructureAlert apply(CustomSystemProfileAlert from) {
					return from.buildAlert(systemProfile);
				}
			})
			.toSet();
	}

	/**
	 * Flattens each group's reference list into a new mutable HashSet, so equal references from
	 * different groups collapse into one entry.
	 */
	Collection<RuleConfigReference> collectReferences() {
		return Sets.newHashSet(Iterables.concat(FluentIterable.from(customAlerts).transform(new Function<CustomSystemProfileAlert, Collection<RuleConfigReference>>() {
			@Override
			public Collection<RuleConfigReference> apply(CustomSystemProfileAlert input) {
				return input.getReferences();
			}
		}).toSet()));
	}

	/**
	 * A group of references whose rules match the first reference added; that first reference
	 * supplies the action configs of the built alert.
	 */
	private static class CustomSystemProfileAlert {

		static CustomSystemProfileAlert create(RuleConfigReference ref) {
			CustomSystemProfileAlert alert = new CustomSystemProfileAlert(ref);
			alert.addReference(ref);
			return alert;
		}

		private final Collection<RuleConfigReference> references = new ArrayList<>();
		/**
		 * Every later candidate is compared with this reference; protected so the default subclass
		 * can read it when building.
		 */
		protected final RuleConfigReference originalConfigRef;

		private CustomSystemProfileAlert(RuleConfigReference ref) {
			this.originalConfigRef = ref;
		}

		void addReference(RuleConfigReference ref) {
			references.add(ref);
		}

		Collection<RuleConfigReference> getReferences() {
			return references;
		}

		/**
		 * Two references pointing at the same RuleConfig object always match; otherwise the
		 * incident dashboard names must be equal (null-safe) and hasSameRules must agree.
		 */
		boolean matchesReference(RuleConfigReference ref) {
			RuleConfig original = originalConfigRef.getDataObjectReadOnly();
			RuleConfig newRule = ref.getDataObjectReadOnly();
			if (original == newRule) {
				return true;
			} else {
				if (!Objects.equals(original.getIncidentDashboardName(), newRule.getIncidentDashboardName())) {
					return false;
				}
				return hasSameRules(newRule);
			}
		}

		/**
		 * The size check is needed because the comparison below is on sets: without it [A] and [A,
		 * A] would both become {A} and match. The set comparison also makes the order of actions
		 * irrelevant.
		 */
		boolean hasSameRules(RuleConfig config) {
			RuleConfig original = originalConfigRef.getDataObjectReadOnly();
			if (original.getRuleActionConfigs().size() != config.getRuleActionConfigs().size()) {
				return false;
			} else {
				return Objects.equals(toEqualityActionConfigs(original), toEqualityActionConfigs(config));
			}
		}

		/**
		 * Wraps each action so set membership uses the value-based equals and hashCode of
		 * EqualityRuleActionConfig.
		 */
		private Collection<EqualityRuleActionConfig> toEqualityActionConfigs(RuleConfig config) {
			return FluentIterable.from(config.getRuleActionConfigs())
				.transform(new Function<RuleActionConfig, EqualityRuleActionConfig>() {
					@Override
					public EqualityRuleActionConfig apply(RuleActionConfig config) {
						return new EqualityRuleActionConfig(config);
					}
				})
				.toSet();
		}

		/**
		 * The name fills the system-profile pattern with the profile and the enumerated display
		 * names of all grouped references; the alert targets all hosts, filtered by system
		 * profile, and takes its actions from the original reference's rule.
		 */
		InfrastructureAlert buildAlert(String systemProfile) {
			InfrastructureAlertBuilder b = InfrastructureAlert.builder()
				.withSystemProfile(systemProfile)
				.withName(
					TextUtils.merge(Messages.HostIncidentMigrator_GENERAL_HOST_INCIDENT_RULE_NAME_SYSTEM_PROFILE_PATTERN,
						new Object[]{systemProfile,
						TextUtils.enumerate(getDisplayNames())}))
				.withFilterBySystemProfile()
				.withType(InfrastructureType.Host)
				.withTargetId(InfrastructureConstants.ALL_HOSTS.getId())
				.withSelectAllTargets()
				.withRuleActionConfigs(originalConfigRef.getNewDataObjectForModification().getRuleActionConfigs());
			// Must run before build so the alerting categories of every grouped reference are set
			// on the builder.
			applyReferenceKeys(b);
			return b.build();
		}

		private void applyReferenceKeys(InfrastructureAlertBuilder builder) {
			for (RuleConfigReference ref : references){
				applyAlertingType(builder, ref.getKeyId());
			}
		}

		private String[] getDisplayNames() {
			return FluentIterable.from(references).transform(new Function<RuleConfigReference, String>() {
				@Override
				public String apply(RuleConfigReference input) {
					return input.getDisplayName();
				}
			}).toArray(String.class);
		}

		private void applyAlertingType(InfrastructureAlertBuilder builder, String keyId) {
			// A key not listed here enables no category, so a group made only of such keys gets
			// none of the four set by this method.
			switch(keyId) {
				case "Host CPU Unhealthy":
					builder.withCpuAlerting();
					break;
				case "Host Memory Unhealthy":
					builder.withMemoryAlerting();
					break;
				case "Host Network Unhealthy":
					builder.withNetworkAlerting();
					break;
				case "Host Disk Unhealthy":
					builder.withDiskAlerting();
					break;
				default:
					break;
				}
		}
	}

	/**
	 * Matches references against a fixed default rule rather than a first-added reference, and
	 * builds one fixed alert for all hosts.
	 */
	private static class DefaultSystemProfileAlert extends CustomSystemProfileAlert {

		/**
		 * Built once when the class loads and shared by every instance.
		 */
		private static final RuleConfigReference defaultReference = createDefaultReference();

		/**
		 * The default rule: immediate sensitivity, default incident dashboard enabled, a severe
		 * action and the default email action; matchesReference compares candidates' dashboard
		 * names against this rule's.
		 */
		private static RuleConfigReference createDefaultReference() {
			RuleConfig config = new RuleConfig();
			RuleIntervalConfig intervalConfig = new RuleIntervalConfig();
			intervalConfig.setSensitivityType(RuleIntervalConfig.SensitivityType.immediate);
			config.setRuleIntervalConfig(intervalConfig);
			config.enableDefaultIncidentZeroDashboard(true);
			config.addRuleActionConfig(createDefaultActionConfig());
			config.addRuleActionConfig(ServerIncidentRuleFactory.createDefaultEmailRuleActionCfg());
			return new RuleConfigReference(config);
		}

		private static RuleActionConfig createDefaultActionConfig() {
			RuleActionConfig cfg = new RuleActionConfig();
			cfg.setSeverity(ClientServerConstants.Severity.severe);
			// Role key and key are both set to whatever name the fresh RuleActionConfig reports.
			cfg.setRoleKey(cfg.getName());
			cfg.setKey(cfg.getName());
			return cfg;
		}

		DefaultSystemProfileAlert() {
			super(defaultReference);
		}

		@Override
		boolean hasSameRules(RuleConfig config) {
			if (!hasDefaultEmailAction(config)) {
				return false;
			}
			return config.getRuleActionConfigs().size() == 1 || hasLoggingAction(config);
		}

		/**
		 * The email action counts as default only with empty cc and bcc and a "to" equal to the
		 * user group token for "Incident Email Group".
		 */
		private boolean hasDefaultEmailAction(RuleConfig config) {
			RuleActionConfig emailActionConfig = config.getRuleActionConfigByKey("com.dynatrace.diagnostics.plugins.EmailNotification");
			if (emailActionConfig == null) {
				return false;
			}
			if (!Strings.isNullOrEmpty(emailActionConfig.getPluginPropertyConfig("cc").getValue())) {
				return false;
			}
			if (!Strings.isNullOrEmpty(emailActionConfig.getPluginPropertyConfig("bcc").getValue())) {
				return false;
			}
			String to = emailActionConfig.getPluginPropertyConfig("to").getValue();
			if (Strings.isNullOrEmpty(to)) {
				return false;
			}
			return to.equals(EmailActionHelper.createUserGroupToken("Incident Email Group"));
		}

		private boolean hasLoggingAction(RuleConfig config) {
			return config.getRuleActionConfigs().size() == 2 && config.getRuleActionConfigByKey("com.dynatrace.diagnostics.logging") != null;
		}

		@Override
		InfrastructureAlert buildAlert(String systemProfile) {
			return InfrastructureAlert.builder()
				.withName(Messages.InfrastructureAlertMigrator_DEFAULT_HOST_ALERT_NAME)
				.withType(InfrastructureType.Host)
				.withTargetId(InfrastructureConstants.ALL_HOSTS.getId())
				.withSelectAllTargets()
				.withCpuAlerting()
				.withDiskAlerting()
				.withMemoryAlerting()
				.withNetworkAlerting()
				.withRuleActionConfigs(originalConfigRef.getNewDataObjectForModification().getRuleActionConfigs())
				.build();
		}
	}

	/**
	 * A value copy of a rule action used only for set comparison; the smart-alert flag is copied
	 * but left out of equals and hashCode.
	 */
	private static class EqualityRuleActionConfig extends RuleActionConfig {

		EqualityRuleActionConfig(RuleActionConfig config) {
			setKey(config.getKey());
			setRaisePoint(config.getRaisePoint());
			setName(config.getName());
			setType(config.getType());
			setSeverity(config.getSeverity());
			setSmartAlert(config.isSmartAlert());
			// Double cast through the raw Collection to iterate the properties as
			// PluginPropertyInstanceConfig.
			for (PluginPropertyInstanceConfig prop : (Collection<PluginPropertyInstanceConfig>) (Collection) config.getPluginPropertyConfigs()) {
				addPluginPropertyConfig(prop);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (this == obj) {
				return true;
			}
			// Requires the exact same class, so a plain RuleActionConfig never equals a wrapper
			// and equals stays symmetric.
			if (getClass() != obj.getClass()) {
				return false;
			}
			RuleActionConfig other = (RuleActionConfig) obj;
			if (!Objects.equals(getKey(), other.getKey())) {
				return false;
			}
			if (!Objects.equals(getName(), other.getName())) {
				return false;
			}
			if (!Objects.equals(getType(), other.getType())) {
				return false;
			}
			if (!Objects.equals(getSeverity(), other.getSeverity())) {
				return false;
			}
			if (!Objects.equals(getRaisePoint(), other.getRaisePoint())) {
				return false;
			}
			// smart alert is not compared
			if (!hasSamePluginProperties(other)) {
				return false;
			}
			return true;
		}

		private boolean hasSamePluginProperties(RuleActionConfig other) {
			// After the property collections compare equal as a whole, each property's value is
			// checked against the other's property of the same key.
			if (!Objects.equals(getPluginPropertyConfigs(), other.getPluginPropertyConfigs())) {
				return false;
			}
			for (PluginPropertyInstanceConfig prop : (Collection<PluginPropertyInstanceConfig>) (Collection) getPluginPropertyConfigs()) {
				if (!Objects.equals(prop.getValue(), other.getPluginPropertyConfig(prop.getKey()).getValue())) {
					return false;
				}
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Uses the same fields as equals, without smart alert, so objects that are equal also
			// hash alike.
			return Objects.hash(getKey(), getName(), getType(), getSeverity(), getRaisePoint(), getPluginPropertyConfigs());
		}
	}
}

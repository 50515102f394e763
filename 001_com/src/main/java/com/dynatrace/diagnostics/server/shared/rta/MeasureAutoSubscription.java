package com.dynatrace.diagnostics.server.shared.rta;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.StringDebugProperty;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility to deal with situation that some {@link UniqueMeasureIdentifierInterface unique measure identifiers} does not
 * make sense without their counterpart identifiers.
 * <p>
 * Take as an example visit action measures. If one is interested in visit response time measure - it makes sense to
 * expose the emitter id and number of invocations since the visit response time is avarage based on these two values
 * (#VRT = SUM(VRT)/#VRI).
 * <p>
 * This limitation is documented as requires-auto-subscription aspect of the dynamic measure id.
 * <p>
 * Introduction into the policy of Subscription Handling description:
 * <p>
 * After arranging the agent measures to a standard set of measures (see above) the description of subscriptions needs
 * to be traversed. To determine correct subscriptions, the following steps need to be taken:
 * <p>
 * 1. All unique measure identifiers need to be extracted from all subscription descriptions 2. Duplicates need to be
 * removed 3. Each measure needs to be checked for its dynamic state and whether it requires auto-subscription 4. If a
 * measure requires auto-subscription, the policy expects that each concurrent value of the measure is available and
 * will be attached to measure as concurrent subscription. 4. Resulting unique measure identifier is added into one set
 * of updated measure
 * <p>
 *
 */
public final class MeasureAutoSubscription {

	/**
	 * equals and hashCode use only id, so two registrations with the same id but different filters
	 * compare equal.
	 */
	public static final class AutoSubscriptionRegistration {

		public interface AutoSubscriptionFilter {
			/**
			 * Check whether the auto subscription is enabled for provided group and metric key identifiers.
			 *
			 * @param metricKeyId
			 * @param groupKeyId
			 * @return
			 */
			boolean isEnabledFor(String metricKeyId, String groupKeyId);
		}

		private final String id;
		private final AutoSubscriptionFilter filter;
		private final boolean enabledByDefault;

		/**
		 * Private. Instances come only from register, which also creates the matching feature
		 * flag.
		 */
		private AutoSubscriptionRegistration(String id, AutoSubscriptionFilter filter, boolean enabledByDefault) {
			this.id = id;
			this.filter = filter;
			this.enabledByDefault = enabledByDefault;
		}

		public String getId() {
			return id;
		}

		public boolean requiresAutoSubscription(String metricKeyId, String groupKeyId) {
			return filter.isEnabledFor(metricKeyId, groupKeyId);
		}

		public boolean isEnabledByDefault() {
			return enabledByDefault;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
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
			AutoSubscriptionRegistration other = (AutoSubscriptionRegistration) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}

	}

	/**
	 * Keeps the registration default next to the current value, so clearing the debug flag can
	 * return to that default.
	 */
	private static class FeatureFlag {

		private final boolean enabledByDefault;
		private final AtomicBoolean value = new AtomicBoolean();

		public FeatureFlag(boolean enabledByDefault) {
			this.enabledByDefault = enabledByDefault;
			this.value.set(enabledByDefault);
		}

		public boolean isSet() {
			return value.get();
		}

		public void set(boolean value) {
			this.value.set(value);
		}

		public void restoreDefault() {
			this.value.set(enabledByDefault);
		}

	}

	/**
	 * For debugging purposes only.
	 */
	public static final String ID_DEBUG_FLAG = "com.dynatrace.diagnostics.featureflag.rta.disableAutosubscribe";
	public static final String FEATURE_FLAG_DISABLE_ALL = "all";

	private static final StringDebugProperty debugFlag = DebugFlagUtils.getStringProperty(
			ID_DEBUG_FLAG, null);

	/**
	 * Keyed by registration id, with one flag per registration. It is written by register and by
	 * debug flag changes.
	 */
	private static ConcurrentHashMap<String, FeatureFlag> featureFlags = new ConcurrentHashMap<>(16, 0.75f, 1);
	private static final PropertyChangeListener debugFlagListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			applyDebugFlag(evt.getNewValue());
		}

	};

	static {
		// From now on, every change of the debug property is reapplied to all flags.
		debugFlag.addChangeListener(debugFlagListener);
	}

	/**
	 * Copy-on-write: register replaces the whole list, so requiresAutoSubscription can iterate
	 * without locking while registrations are added.
	 */
	private static volatile List<AutoSubscriptionRegistration> registrations = new ArrayList<>();
	/**
	 * Cached OR of all flags, recomputed by every applyDebugFlag call. It stays false until the
	 * first registration.
	 */
	private static volatile boolean autoSubscriptionEnabled;

	public static AutoSubscriptionRegistration register(String id, AutoSubscriptionRegistration.AutoSubscriptionFilter filter, boolean enabledByDefault) {
		AutoSubscriptionRegistration registration = new AutoSubscriptionRegistration(id, filter, enabledByDefault);
		List<AutoSubscriptionRegistration> newRegistrations = new ArrayList<>(registrations);
		newRegistrations.add(registration);
		registrations = newRegistrations;
		// put returns the earlier flag when an id repeats. Only the assertion reports this, and
		// the new flag replaces the old one either way.
		FeatureFlag oldFlag = featureFlags.put(registration.getId(), new FeatureFlag(registration.enabledByDefault));
		assert oldFlag == null : "Multiple registrations for dynamic measure auto subscription with the identifier '" + id + "' detected.";
		// Reapply the current debug value so a newly registered flag honors it and
		// autoSubscriptionEnabled takes it into account.
		applyDebugFlag(debugFlag.getValue());
		return registration;
	}

	public static void removeAllRegistrations() {
		registrations = new ArrayList<>();
		featureFlags.clear();
		autoSubscriptionEnabled = false;
	}

	private static void applyDebugFlag(Object debugFlagValue) {
		// null means there is no debug value, so every flag returns to its registration default.
		if (debugFlagValue == null) {
			for (FeatureFlag flag : featureFlags.values()) {
				flag.restoreDefault();
			}
		} else {
			String stringValue = debugFlagValue.toString();
			// The match is by substring, not equality, so any value that contains "all" disables
			// every flag.
			if (stringValue.contains(FEATURE_FLAG_DISABLE_ALL)) {
				for (FeatureFlag flag : featureFlags.values()) {
					flag.set(false);
				}
			} else {
				for (Map.Entry<String, FeatureFlag> flag : featureFlags.entrySet()) {
					// An id is disabled if it appears anywhere in the value. For example,
					// "visit,api" disables ids "visit" and "api", and every other id goes back to
					// its default.
					if (stringValue.contains(flag.getKey())) {
						flag.getValue().set(false);
					} else {
						flag.getValue().restoreDefault();
					}
				}
			}
		}
		//Ideally this should be an OR method, but we don't have one. So, recalculate the global use flag here manually
		boolean anyEnabled = false;
		// Stops at the first flag that is set. With no flags at all, the result is false.
		for (FeatureFlag featureFlag : featureFlags.values()) {
			if (anyEnabled) {
				// if we already have at least one use, we can stop checking
				break;
			}
			anyEnabled = featureFlag.isSet();
		}
		autoSubscriptionEnabled = anyEnabled;
	}

	public static boolean isEnabledFor(AutoSubscriptionRegistration registration) {
		// Only ids added through register have a flag. Ids dropped by removeAllRegistrations
		// have none and count as disabled.
		FeatureFlag flag = featureFlags.get(registration.getId());
		return flag != null && flag.isSet();
	}

	public static boolean isAutoSubscriptionEnabled() {
		return autoSubscriptionEnabled;
	}

	public static boolean requiresAutoSubscription(UniqueMeasureIdentifierInterface umii) {
		MeasureReferenceInterface measureReference = umii.getMeasureReference();
		// Non-dynamic measures never need auto-subscription. A dynamic one needs it if any
		// registration's filter accepts its metric and group key. Feature flags are not consulted
		// here.
		if (measureReference.isDynamic()) {
			String group = measureReference.getMetricGroupKeyId();
			String metric = measureReference.getMetricKeyId();
			for (AutoSubscriptionRegistration registration : registrations) {
				if (registration.requiresAutoSubscription(metric, group)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Disable the autosubscription
	 */
	public static void disableAutoSubscription() {
		// Goes through the debug flag with the value "all", which applyDebugFlag turns into every
		// flag false.
		DebugFlagUtils.updateDebugFlag(ID_DEBUG_FLAG, FEATURE_FLAG_DISABLE_ALL);
	}

	/**
	 * Restore the default, i.e. clear the debug flag value
	 */
	public static void restoreDefault() {
		// Sets the flag to null. applyDebugFlag treats null as restoring every flag to its
		// default.
		DebugFlagUtils.updateDebugFlag(ID_DEBUG_FLAG, null);
	}

}

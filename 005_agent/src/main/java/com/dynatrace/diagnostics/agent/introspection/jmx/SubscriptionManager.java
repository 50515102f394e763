/*
 * Keeps the agent's registry of JMX and PMI measurement subscriptions in static maps and
 * aggregates the sampled values of each subscription. JMX subscriptions are stored by object-name
 * pattern, then by attribute key, as lists of JMXSubscription; PMI ones are stored by module path,
 * then by attribute key. Adding or removing a JMX pattern also updates jmxObjectNameWrappers and
 * MBeanCache, and PMI changes drop the cached stat specs and descriptors of the module path. Each
 * JMXSubscription owns a JMXMeasureRawValue fed through addValue; getCapturedData collects those
 * holding a typed value, and clearCapturedData resets them. Each map is guarded by synchronizing
 * on itself, and no method here holds two of these locks at once.
 */
package com.dynatrace.diagnostics.agent.introspection.jmx;

import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.shared.TypedMeasureValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscriptionManager {

	/**
	 * Accumulates one subscription's samples according to its aggregation type: 1 sums, 2 sums and
	 * counts so that aggregateRawValues can turn the sum into a mean, 3 keeps the largest and 4
	 * the smallest. Only the branch for the type set through setType (4 floating, 7 integral) is
	 * used.
	 */
	public static class JMXMeasureRawValue {

		private short jmxMeasureAggregationType;
		private int nrOfValues;
		private TypedMeasureValue aggregatedValue;

		public JMXMeasureRawValue(short aJmxMeasureAggregationType) {
			jmxMeasureAggregationType = aJmxMeasureAggregationType;
			setNrOfValues(0);
			aggregatedValue = new TypedMeasureValue((byte) 0);

			// Min aggregation starts at the largest representable values, so the first accepted
			// sample always replaces them; addValue rejects MAX_VALUE itself, so the value stays
			// MAX_VALUE only when no sample was accepted.
			if (jmxMeasureAggregationType == 4) {
				aggregatedValue.setDoubleValue(Double.MAX_VALUE);
				aggregatedValue.setLongValue(Long.MAX_VALUE);
			}
		}

		public void reset() {
			setNrOfValues(0);

			// Combined with the min start values below, this brings the object back to the same
			// starting state the constructor sets up.
			aggregatedValue.reset();

			if (jmxMeasureAggregationType == 4) {
				aggregatedValue.setDoubleValue(Double.MAX_VALUE);
				aggregatedValue.setLongValue(Long.MAX_VALUE);
			}
		}

		public void setType(byte type) {
			aggregatedValue.setType(type);
		}

		public byte getType() {
			return aggregatedValue.getType();
		}

		// 7 = integral value, 4 = floating point value, 0 = unsupported
		public static byte getTypeFromNumber(Number value) {
			if (value instanceof Long || value instanceof Integer || value instanceof Short)
				return 7;

			if (value instanceof Float || value instanceof Double)
				return 4;

			return 0;
		}

		/**
		 * Returns -1 for non-integral input; addValue's check for values of zero or less then
		 * discards it.
		 */
		private static long getLongValue(Number value) {
			if (value instanceof Long)
				return ((Long) value).longValue();

			if (value instanceof Integer)
				return ((Integer) value).intValue();

			if (value instanceof Short)
				return ((Short) value).shortValue();

			return -1;
		}

		/**
		 * Returns NaN for non-floating input, which addValue discards through its isNaN check.
		 */
		private static double getDoubleValue(Number value) {
			if (value instanceof Float)
				return ((Float) value).floatValue();

			if (value instanceof Double)
				return ((Double) value).doubleValue();

			return Double.NaN;
		}

		public void addValue(Number value) {
			// The branch is chosen by the type stored in aggregatedValue, not by the runtime class
			// of value, so a Double passed to an integral subscription goes through getLongValue,
			// yields -1 and is dropped.
			byte type = aggregatedValue.getType();
			switch (jmxMeasureAggregationType) {
				// No break here: type 2 raises the count and then falls into the summing code of
				// type 1.
				case 2:
					setNrOfValues(getNrOfValues() + 1);
				case 1:
					switch (type) {
						case 4:
							double newValue = getDoubleValue(value);
							// Double.MIN_VALUE is the smallest positive double, so this drops
							// zero, negatives, NaN and the MAX_VALUE start value; only strictly
							// positive samples are aggregated.
							if (Double.isNaN(newValue) || newValue <= Double.MIN_VALUE || newValue == Double.MAX_VALUE)
								break;
							aggregatedValue.setDoubleValue(newValue + aggregatedValue.getDoubleValue());
							break;
						case 7:
							long newLongValue = getLongValue(value);
							// Drops zero, negatives, the -1 returned by getLongValue for
							// unsupported input, and Long.MAX_VALUE.
							if (newLongValue <= 0 || newLongValue == Long.MAX_VALUE)
								break;
							aggregatedValue.setLongValue(newLongValue + aggregatedValue.getLongValue());
							break;
						default:
					}
					break;
				// Type 3 keeps the largest accepted sample; the same positivity filter applies as
				// in the sum branch.
				case 3:
					switch (type) {
						case 4:
							double newValue = getDoubleValue(value);
							if (Double.isNaN(newValue) || newValue <= Double.MIN_VALUE || newValue == Double.MAX_VALUE)
								break;
							if (newValue > aggregatedValue.getDoubleValue())
								aggregatedValue.setDoubleValue(newValue);
							break;
						case 7:
							long newLongValue = getLongValue(value);
							if (newLongValue <= 0 || newLongValue == Long.MAX_VALUE)
								break;
							if (newLongValue > aggregatedValue.getLongValue())
								aggregatedValue.setLongValue(newLongValue);
							break;
						default:
					}
					break;
				// Type 4 keeps the smallest accepted sample, compared against the MAX_VALUE start
				// set in the constructor and reset.
				case 4:
					switch (type) {
						case 4:
							double newValue = getDoubleValue(value);
							if (Double.isNaN(newValue) || newValue <= Double.MIN_VALUE || newValue == Double.MAX_VALUE)
								break;
							if (newValue < aggregatedValue.getDoubleValue())
								aggregatedValue.setDoubleValue(newValue);
							break;
						case 7:
							long newLongValue = getLongValue(value);
							if (newLongValue <= 0 || newLongValue == Long.MAX_VALUE)
								break;
							if (newLongValue < aggregatedValue.getLongValue())
								aggregatedValue.setLongValue(newLongValue);
							break;
						default:
					}
					break;
				default:
			}
		}

		public int getAggregationType() {
			return jmxMeasureAggregationType;
		}

		public TypedMeasureValue getAggregatedValue() {
			return aggregatedValue;
		}

		public void setNrOfValues(int aNrOfValues) {
			nrOfValues = aNrOfValues;
		}

		public int getNrOfValues() {
			return nrOfValues;
		}

		/**
		 * Turns the sum of type 2 into a mean. Example: integral samples 7 and 8 give sum 15 and
		 * count 2, so the result is 15 / 2 = 7 by integer division. Each call divides again, so it
		 * must run only once per accumulated set; a count of zero leaves the value unchanged.
		 */
		public void aggregateRawValues() {
			if ((jmxMeasureAggregationType == 2) && (getNrOfValues() > 0)) {
				if (aggregatedValue.getType() == 4) {
					aggregatedValue.setDoubleValue(aggregatedValue.getDoubleValue() / (double) getNrOfValues());
				}
				if (aggregatedValue.getType() == 7) {
					aggregatedValue.setLongValue(aggregatedValue.getLongValue() / (long) getNrOfValues());
				}
			}
		}
	}

	/**
	 * Equality and hashCode use only runtimeId, so list lookups find the entry with the same
	 * runtime id whatever its aggregation type.
	 */
	public static class JMXSubscription {

		private int runtimeId;
		private short aggregationType;
		private JMXMeasureRawValue rawMeasureValue;

		public JMXSubscription(int runtimeId, short anAggregationType) {
			this.runtimeId = runtimeId;
			this.aggregationType = anAggregationType;
			rawMeasureValue = new JMXMeasureRawValue(anAggregationType);
		}

		public boolean equals(Object anObject) {
			if (this == anObject) {
				return true;
			}

			if (anObject instanceof JMXSubscription) {
				JMXSubscription aSubscription = (JMXSubscription)anObject;
				if (runtimeId == aSubscription.getRuntimeId()) {
					return true;
				}
			}

			return false;
		}

		public int hashCode() {
			return runtimeId;
		}

        /**
         * True once the raw value has a nonzero type; getCapturedData uses this as its filter.
         */
        public boolean hasMeasurementValue() {
            return rawMeasureValue.getType() != 0;
        }

		public int getRuntimeId() {
			return runtimeId;
		}

		public short getAggregationType() {
			return aggregationType;
		}

		public JMXMeasureRawValue getRawMeasureValue() {
			return rawMeasureValue;
		}
	}

	/**
	 * Maps each object-name pattern to a HashMap from attribute key to an ArrayList of
	 * JMXSubscription; lookups use ObjectNameWrapper's equals and hashCode.
	 */
	static Map jmxSubscriptions = new HashMap();
	/**
	 * Holds the same patterns as the keys of jmxSubscriptions under its own lock, so pattern
	 * matching can run without taking the subscription lock.
	 */
	static Set jmxObjectNameWrappers = new HashSet();
	/**
	 * Maps each module path to a HashMap from PMI attribute key to an ArrayList of
	 * JMXSubscription.
	 */
	static Map pmiSubscriptions = new HashMap();
	/**
	 * Caches keyed by module path; both are dropped for a path whenever its PMI subscriptions
	 * change, and cleared with all subscriptions.
	 */
	static Map pmiStatLevelSpecCache = new HashMap();
	static Map pmiStatDescriptorCache = new HashMap();

	private static boolean objectNameMatch(ObjectNameWrapper pattern, ObjectNameWrapper matchCandidate) {
		String domainPattern = pattern.getDomain();
		// A domain holding * or ? is matched as a wildcard pattern; any other domain must equal
		// the candidate's exactly.
		if((domainPattern.indexOf("*") != -1) || (domainPattern.indexOf("?") != -1)) {
			if(!JMXManagementUtil.wildmatch(matchCandidate.getDomain(), domainPattern)) {
				return false;
			}
		} else {
			if(!domainPattern.equals(matchCandidate.getDomain())) {
				return false;
			}
		}
		Iterator keyIt = pattern.getKeyProperties().keySet().iterator();
		Map patternProperties = pattern.getKeyProperties();
		Map matchKeyProperties = matchCandidate.getKeyProperties();

		while (keyIt.hasNext()) {
			Object key = keyIt.next();

			String value = (String) patternProperties.get(key);
			// A "*" key marks a property pattern and is skipped rather than required on the
			// candidate.
			if (key.equals("*"))
				continue; // this is a pattern key - we can't match this
			if (!matchKeyProperties.containsKey(key)) {
				return false;
			}
			// An empty or null pattern value only requires the key to exist on the candidate.
			if ((value == null) || (value.length() == 0)) {
				// no value to compare - the key being present is enough
				continue;
			}
			if (!value.equals(matchKeyProperties.get(key))) {
				return false;
			}
		}

		// A candidate carrying any exclude key of the pattern is rejected even when everything
		// else matched.
		for (Iterator patternExcludeKeyIt = pattern.getExcludeKeys().iterator(); patternExcludeKeyIt.hasNext()
				;) {
			String excludeKey = (String) patternExcludeKeyIt.next();
			if (matchKeyProperties.containsKey(excludeKey))
				return false;
		}

		return true;
	}

	/**
	 * Returns true on the first pattern that matches the given name, checked under the
	 * jmxSubscriptions lock.
	 */
	public static boolean matchingSubscriptionAvailable(ObjectNameWrapper anObjectName) {
		synchronized (jmxSubscriptions) {
			for (Iterator it = jmxSubscriptions.keySet().iterator(); it.hasNext();) {
				if (objectNameMatch((ObjectNameWrapper) it.next(), anObjectName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Appends every matching pattern to the caller's list without clearing it first, so the caller
	 * controls its starting contents.
	 */
	public static void getMatchingJMXObjectNamePatterns(ObjectNameWrapper anObjectName, List matchingObjectNamePatterns) {
		synchronized (jmxObjectNameWrappers) {
			for (Iterator it = jmxObjectNameWrappers.iterator(); it.hasNext();) {
				ObjectNameWrapper pattern = (ObjectNameWrapper) it.next();
				if (objectNameMatch(pattern, anObjectName)) {
					matchingObjectNamePatterns.add(pattern);
				}
			}
		}
	}

	/**
	 * Returns the live map; callers that iterate it should synchronize on it as the methods here
	 * do.
	 */
	public static Map getPMISubscriptions() {
		return pmiSubscriptions;
	}

	public static Map getJMXSubscriptions() {
		return jmxSubscriptions;
	}

	/**
	 * Finds or creates the entry for the pattern and attribute, then adds or replaces the
	 * subscription for the runtime id.
	 */
	public static void addJMXSubscription(JmxSubscription jmxSubscription) {
		ObjectNameWrapper objectNameProxy =
				new ObjectNameWrapper(jmxSubscription.getDomain(), jmxSubscription.getPropertyKeys(), jmxSubscription.getExcludeKeys());
		ObjectNameWrapper addedObjectName = null;
		synchronized (jmxSubscriptions) {
			HashMap attributeSubscriptions =
				(HashMap) jmxSubscriptions.get(objectNameProxy);
			// A new pattern is remembered so that jmxObjectNameWrappers and MBeanCache are updated
			// after the jmxSubscriptions lock is released.
			if (attributeSubscriptions == null) {
				attributeSubscriptions = new HashMap();
				jmxSubscriptions.put(objectNameProxy, attributeSubscriptions);
				addedObjectName = objectNameProxy;
			}

			JMXManagementUtil.JMXAttributeSubscriptionKey attributeSubscriptionKey =
				new JMXManagementUtil.JMXAttributeSubscriptionKey(jmxSubscription.getAttributeName(), jmxSubscription.getAttributePath());
			ArrayList subscriptions =
				(ArrayList) attributeSubscriptions.get(attributeSubscriptionKey);

			if (subscriptions == null) {
				subscriptions = new ArrayList();
				attributeSubscriptions.put(attributeSubscriptionKey, subscriptions);
			}

			JMXSubscription subscription =
				new JMXSubscription(
					jmxSubscription.getRuntimeId(),
					(short) jmxSubscription.getAggregationType());

			// A subscription with the same runtime id is replaced by the new object, which takes
			// the new aggregation type and discards any value accumulated in the old entry.
			if (subscriptions.indexOf(subscription) == -1) {
				subscriptions.add(subscription);
			} else {
				subscriptions.set(subscriptions.indexOf(subscription),
						subscription);
			}
		}
		// Only a pattern seen for the first time is added to the set and used to register matching
		// MBeans.
		if(addedObjectName != null) {
			synchronized (jmxObjectNameWrappers) {
				jmxObjectNameWrappers.add(addedObjectName);
			}
			MBeanCache.addMatchingMBeans(addedObjectName);
		}
	}

	/**
	 * Registers a PMI statistic for a module path; the statistic id is resolved only when a
	 * WebSphere PMI MBean and its server are already available.
	 */
	public static void addPmiSubscription(List modulePath, String dataName, String statisticValue, int runtimeId) {
		synchronized (pmiSubscriptions) {
			// get or create the attribute subscriptions of the module path
			HashMap attributeSubscriptions =
				(HashMap) pmiSubscriptions.get(modulePath);
			if (attributeSubscriptions == null) {
				attributeSubscriptions = new HashMap();
				pmiSubscriptions.put(modulePath, attributeSubscriptions);
			}

			// Stays -1 when the platform is not WebSphere PMI, the MBean is not yet present, or
			// the lookup throws; the value is part of the attribute key.
			int statisticId = -1;
			if (JMXPlatformManager.isWebSpherePmiPlatform()) {
				MBeanCache.MBeanMBeanServerPair pmiInterface = JMXPlatformManager.getWebSpherePmiInterface();
				if(pmiInterface.getMBean() == null || pmiInterface.getMBeanServerProxy().getMBeanServer() == null) {
					// we don't have a mbean yet - so no pmi data available so far - just add the subscription
				} else {
					// The first element of the module path serves as the module short name, so the
					// path must not be empty on this branch.
					String moduleShortName = (String) modulePath.get(0);
					try {
						statisticId = PMIDataReader.getDataId(pmiInterface, moduleShortName, dataName);
					} catch (Exception e) {
						// The lookup failure is logged at level 2 as a message and at level 0 with
						// its stack trace; the subscription is still added.
						if (Logger.getInstance().isLoggable(2))
							Logger.getInstance().log(2, "Getting statisticId for statistic " + dataName + " in module " + moduleShortName + "caused an exception: " + ExceptionHelper.getMessage(e));
						if (Logger.getInstance().isLoggable(0))
							Logger.getInstance().log(0, ExceptionHelper.stackTraceToString(e));
					}
				}
			}

			JMXManagementUtil.PmiAttributeSubscriptionKey attributeSubscriptionKey =
				new JMXManagementUtil.PmiAttributeSubscriptionKey(dataName, statisticValue, statisticId);
			ArrayList subscriptions =
				(ArrayList) attributeSubscriptions.get(attributeSubscriptionKey);
			if (subscriptions == null) {
				subscriptions = new ArrayList();
				attributeSubscriptions.put(attributeSubscriptionKey, subscriptions);
			}

			// PMI subscriptions always use aggregation type 2, so their values are summed and
			// counted for averaging.
			JMXSubscription subscription =
				new JMXSubscription(
					runtimeId,
					(short) 2);

			if (subscriptions.indexOf(subscription) == -1) {
				subscriptions.add(subscription);
			} else {
				subscriptions.set(subscriptions.indexOf(subscription),
						subscription);
			}

			// Drops cached data for this path so the next read rebuilds it with the new
			// subscription.
			pmiStatLevelSpecCache.remove(modulePath);
			pmiStatDescriptorCache.remove(modulePath);
		}

	}

	/**
	 * The cache accessors take no lock themselves, unlike addPmiSubscription and
	 * removeSubscription, which touch the caches under the pmiSubscriptions lock.
	 */
	public static Object getCachedPmiStatLevelSpec(ArrayList key) {
		return pmiStatLevelSpecCache.get(key);
	}

	public static void cachePmiStatLevelSpec(ArrayList key, Object statLevelSpec) {
		pmiStatLevelSpecCache.put(key, statLevelSpec);
	}

	public static Object getCachedPmiStatDescriptor(ArrayList key) {
		return pmiStatDescriptorCache.get(key);
	}

	public static void cachePmiStatDescriptor(ArrayList key, Object statDescriptor) {
		pmiStatDescriptorCache.put(key, statDescriptor);
	}

	/**
	 * The probe's aggregation type is irrelevant because equality compares only the runtime id.
	 */
	public static void removeSubscription(int runtimeId) {
		JMXSubscription subscription = new JMXSubscription(runtimeId, (short)1);
		ObjectNameWrapper removedObjectName = null;
		synchronized (jmxSubscriptions) {
			Iterator mBeanSubscriptionIt = jmxSubscriptions.keySet().iterator();
			while (mBeanSubscriptionIt.hasNext()) {
				ObjectNameWrapper objectNameProxy = (ObjectNameWrapper) mBeanSubscriptionIt.next();
				HashMap attributeSubscriptions =
					(HashMap) jmxSubscriptions.get(objectNameProxy);

				Iterator attributeSubscriptionsIt =
					attributeSubscriptions.keySet().iterator();

				while (attributeSubscriptionsIt.hasNext()) {
					ArrayList subscriptions =
					(ArrayList) attributeSubscriptions.get(attributeSubscriptionsIt.next());

					if (subscriptions.indexOf(subscription) != -1) {
						subscriptions.remove(subscriptions.indexOf(subscription));
					}

					if (subscriptions.size() == 0) {
						// Removing through the iterator drops emptied attribute keys without a
						// ConcurrentModificationException.
						attributeSubscriptionsIt.remove();
					}
				}

				if (attributeSubscriptions.size() == 0) {
					removedObjectName = objectNameProxy;
					mBeanSubscriptionIt.remove();
				}
			}
		}
		// The pattern set and MBeanCache are updated outside the jmxSubscriptions lock, following
		// the same order as addJMXSubscription.
		if(removedObjectName != null) {
			synchronized (jmxObjectNameWrappers) {
				jmxObjectNameWrappers.remove(removedObjectName);
			}
			MBeanCache.removeMatchingMBeans(removedObjectName);
		}

		synchronized (pmiSubscriptions) {
			Iterator moduleIt = pmiSubscriptions.keySet().iterator();
			ArrayList modifiedModulePath = null;
			while (moduleIt.hasNext()) {
				ArrayList currentModulePath = (ArrayList)moduleIt.next();
				HashMap attributeSubscriptions =
					(HashMap) pmiSubscriptions.get(currentModulePath);

				Iterator attributeSubscriptionsIt =
					attributeSubscriptions.keySet().iterator();

				while (attributeSubscriptionsIt.hasNext()) {
					ArrayList subscriptions =
						(ArrayList) attributeSubscriptions.get(attributeSubscriptionsIt.next());

					// Only paths where a subscription was actually removed are recorded for cache
					// invalidation.
					if(subscriptions.indexOf(subscription) != -1) {
						subscriptions.remove(subscriptions.indexOf(subscription));
						modifiedModulePath = currentModulePath;
					}

					if(subscriptions.size() == 0) {
						attributeSubscriptionsIt.remove();
					}
				}

				if(attributeSubscriptions.size() == 0) {
					moduleIt.remove();
				}
			}

			// The stat level spec and descriptor caches are dropped for the recorded module path
			// so the next read rebuilds them.
			if(modifiedModulePath != null) {
				pmiStatLevelSpecCache.remove(modifiedModulePath);
				pmiStatDescriptorCache.remove(modifiedModulePath);
			}
		}
	}

	/**
	 * Also clears PMIDataReader's problem-logged flag, so a later PMI query problem is logged
	 * again.
	 */
	public static void removeAllSubscriptions() {
		PMIDataReader.setPmiQueryProblemLogged(false);

		synchronized (jmxSubscriptions) {
			jmxSubscriptions.clear();
		}
		synchronized (jmxObjectNameWrappers) {
			jmxObjectNameWrappers.clear();
		}

		synchronized (pmiSubscriptions) {
			pmiSubscriptions.clear();
			pmiStatLevelSpecCache.clear();
			pmiStatDescriptorCache.clear();
		}
		// Clears MBeanCache after every subscription map has been emptied.
		MBeanCache.clear();
	}

	/**
	 * Fills the caller's list with the live subscription objects, PMI first and then JMX, keeping
	 * only those with a typed value; a null list is ignored. Because they are not copies, a later
	 * clearCapturedData also resets the entries already in the list.
	 */
	public static void getCapturedData(ArrayList capturedData) {
		if(capturedData == null)
			return;

		capturedData.clear();

		synchronized (pmiSubscriptions) {
			Iterator moduleIt = pmiSubscriptions.keySet().iterator();

			while (moduleIt.hasNext()) {
				HashMap attributeSubscriptions =
					(HashMap) pmiSubscriptions.get(moduleIt.next());

				Iterator attributeSubscriptionsIt =
					attributeSubscriptions.keySet().iterator();

				while (attributeSubscriptionsIt.hasNext()) {
					ArrayList subscriptions =
						(ArrayList) attributeSubscriptions.get(attributeSubscriptionsIt.next());

					Iterator subscriptionsIt = subscriptions.iterator();

					while (subscriptionsIt.hasNext()) {
						JMXSubscription subscription =
							(JMXSubscription)subscriptionsIt.next();

						if(subscription.hasMeasurementValue()) {
							capturedData.add(subscription);
						}
					}
				}
			}
		}

		synchronized (jmxSubscriptions) {
			Iterator mBeanSubscriptionIt = jmxSubscriptions.keySet().iterator();
			while (mBeanSubscriptionIt.hasNext()) {
				ObjectNameWrapper objectNameProxy = (ObjectNameWrapper) mBeanSubscriptionIt.next();
				HashMap attributeSubscriptions =
					(HashMap) jmxSubscriptions.get(objectNameProxy);

				Iterator attributeSubscriptionsIt =
					attributeSubscriptions.keySet().iterator();

				while (attributeSubscriptionsIt.hasNext()) {
					ArrayList subscriptions =
					(ArrayList) attributeSubscriptions.get(attributeSubscriptionsIt.next());

					Iterator subscriptionsIt = subscriptions.iterator();

					while (subscriptionsIt.hasNext()) {
                        JMXSubscription subscription =
                            (JMXSubscription)subscriptionsIt.next();

						if(subscription.hasMeasurementValue()) {
							capturedData.add(subscription);
						}
					}
				}
			}
		}
	}

	/**
	 * Resets the raw value of every PMI and JMX subscription, including those without a typed
	 * value, so accumulation starts again from the constructor's state.
	 */
	public static void clearCapturedData() {

		synchronized (pmiSubscriptions) {
			Iterator moduleIt = pmiSubscriptions.keySet().iterator();

			while (moduleIt.hasNext()) {
				HashMap attributeSubscriptions =
					(HashMap) pmiSubscriptions.get(moduleIt.next());

				Iterator attributeSubscriptionsIt =
					attributeSubscriptions.keySet().iterator();

				while (attributeSubscriptionsIt.hasNext()) {
					ArrayList subscriptions =
						(ArrayList) attributeSubscriptions.get(attributeSubscriptionsIt.next());

					Iterator subscriptionsIt = subscriptions.iterator();

					while (subscriptionsIt.hasNext()) {
						JMXSubscription subscription =
							(JMXSubscription)subscriptionsIt.next();

						subscription.getRawMeasureValue().reset();
					}
				}
			}
		}

		synchronized (jmxSubscriptions) {
			Iterator mBeanSubscriptionIt = jmxSubscriptions.keySet().iterator();
			while (mBeanSubscriptionIt.hasNext()) {
				ObjectNameWrapper objectNameProxy = (ObjectNameWrapper) mBeanSubscriptionIt.next();
				HashMap attributeSubscriptions =
					(HashMap) jmxSubscriptions.get(objectNameProxy);

				Iterator attributeSubscriptionsIt =
					attributeSubscriptions.keySet().iterator();

				while (attributeSubscriptionsIt.hasNext()) {
					ArrayList subscriptions =
					(ArrayList) attributeSubscriptions.get(attributeSubscriptionsIt.next());

					Iterator subscriptionsIt = subscriptions.iterator();

					while (subscriptionsIt.hasNext()) {
						JMXSubscription subscription =
							(JMXSubscription)subscriptionsIt.next();

						subscription.getRawMeasureValue().reset();
					}
				}
			}
		}
	}
}

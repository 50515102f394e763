/*
 * Holds the settings for one scheduled monitor plugin run and writes them to and reads them back
 * from a memento tree. The settings are a description, a timeout, a pause flag, a service name, a
 * schedule, the plugin instance settings, a host expression, a target expression and an execution
 * strategy. A host expression nests partial expressions, which hold typed terms. A target
 * expression holds typed terms that are tested against a collector, and it matches when any one
 * term matches. Each nested type has save and restore methods that mirror each other under the key
 * constants below, and clone copies every nested part deeply except a shared public schedule.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.config.MasterMonitorConfigurable;
import com.dynatrace.diagnostics.scheduling.api.config.TimeTableProvider;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class MasterMonitorConfig implements MasterMonitorConfigurable, DataObjectInterface, StatefulObjectInterface {

	// These are attribute and child names in the memento tree, and saveState and restoreState must
	// use the same ones. Renaming a key leaves data written under the old name unread, so restore
	// falls back to defaults.
	private static final String DESCRIPTION_KEY = "desc";
	private static final String SCHEDULE_REF_KEY = "scheduleref";
	private static final String PAUSED_KEY = "paused";
	private static final String HOST_EXPRESSION_KEY = "hostexpr";
	private static final String PART_HOST_EXPRESSION_KEY = "parthostexpr";
	private static final String HOST_TERM_KEY = "hostterm";
	private static final String TARGET_EXPRESSION_KEY = "targetexpr";
	private static final String TARGET_TERM_KEY = "targetterm";
	// Host terms and target terms both use TYPE_KEY and VALUE_KEY, but each term writes into its
	// own child node, so the names do not collide.
	private static final String TYPE_KEY = "type";
	private static final String VALUE_KEY = "value";
	private static final String TIMEOUT_KEY = "timeout";
	private static final String SERVICE_NAME_KEY = "servicename";
	private static final String EXECUTION_STRATEGY_KEY = "executionstrategy";
	private static final String STRATEGY_KEY = "strategy";
	private static final String WORKER_SIZE_KEY = "workersize";

	// A host expression is saved as one HOST_EXPRESSION_KEY child under the config root, with one
	// PART_HOST_EXPRESSION_KEY child for each partial expression.
	@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
	public static class HostExpression implements Cloneable {

		// The list starts empty rather than null because restoreHostExpressionState appends to it.
		private List<PartialHostExpression> partialHostExpressions = new ArrayList<MasterMonitorConfig.PartialHostExpression>();

		public HostExpression() {
		}

		// Stores the caller's list itself, so later changes by the caller show up here. Null is
		// allowed, and clone, save, equals and hashCode treat it as absent.
		public void setPartialHostExpressions(
		    List<PartialHostExpression> partialHostExpressions) {
			this.partialHostExpressions = partialHostExpressions;
		}

		public List<PartialHostExpression> getPartialHostExpressions() {
			return partialHostExpressions;
		}

		// Gives the copy a new list of cloned partial expressions, so editing terms in the copy
		// leaves the original unchanged.
		@Override
		public HostExpression clone() {
			HostExpression result;
			try {
				result = (HostExpression) super.clone();
			} catch (CloneNotSupportedException e) {
				// cannot happen
				throw new UnsupportedOperationException(e);
			}
			if (partialHostExpressions != null) {
				result.partialHostExpressions = new ArrayList<MasterMonitorConfig.PartialHostExpression>(partialHostExpressions.size());
				for (PartialHostExpression partialHostExpression : partialHostExpressions) {
					result.partialHostExpressions.add(partialHostExpression.clone());
				}
			}
			return result;
		}

		// Writes nothing for a null or empty list, so a restored config gets an empty list, not
		// null. Null entries in the list are skipped.
		private void saveHostExpressionState(MementoInterface mi, MementoCacheInterface mci) {
			if (partialHostExpressions == null
			    || partialHostExpressions.isEmpty()) {
				return;
			}
			MementoInterface partialHostExpressionsMI = mi.createChild(HOST_EXPRESSION_KEY);
			for (PartialHostExpression partialHostExpression : partialHostExpressions) {
				if (partialHostExpression != null) {
					partialHostExpression.savePartialState(partialHostExpressionsMI, mci);
				}
			}
		}

		// Appends to the current list and never clears it; MasterMonitorConfig.restoreState calls
		// this on a fresh instance, so the result holds exactly the saved partial expressions. If
		// the child is missing, the list is left unchanged.
		private void restoreHostExpressionState(MementoInterface mi, StatefulObjectCacheInterface soci) {
			MementoInterface partialHostExpressionsMI = mi.getChild(HOST_EXPRESSION_KEY);
			if (partialHostExpressionsMI == null) {
				return;
			}

			// A partial expression with no terms was never written. For example, saving [empty
			// partial, partial with one term] restores as a single partial with one term.
			MementoInterface[] partialHostExpressionRoots = partialHostExpressionsMI.getChildren(PART_HOST_EXPRESSION_KEY);
			if (partialHostExpressionRoots != null) {
				for (MementoInterface partialHostExpressionRoot : partialHostExpressionRoots) {
					PartialHostExpression partialHostExpression = new PartialHostExpression();
					partialHostExpression.restorePartialState(partialHostExpressionRoot, soci);
					this.partialHostExpressions.add(partialHostExpression);
				}
			}
		}

		// Hash and equality depend only on the list, so order matters and each element's own
		// equals decides.
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
			    * result
			    + ((partialHostExpressions == null) ? 0
			        : partialHostExpressions.hashCode());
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
			HostExpression other = (HostExpression) obj;
			if (partialHostExpressions == null) {
				if (other.partialHostExpressions != null)
					return false;
			} else if (!partialHostExpressions
			    .equals(other.partialHostExpressions))
				return false;
			return true;
		}
	}

	// A partial expression is an ordered list of typed host terms, saved as one
	// PART_HOST_EXPRESSION_KEY child with one HOST_TERM_KEY child for each term.
	@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
	public static class PartialHostExpression implements Cloneable {

		private List<HostExpressionTerm> hostExpressionTerms = new ArrayList<MasterMonitorConfig.HostExpressionTerm>();

		public void setHostExpressionTerms(
		    List<HostExpressionTerm> hostExpressionTerms) {
			this.hostExpressionTerms = hostExpressionTerms;
		}

		public List<HostExpressionTerm> getHostExpressionTerms() {
			return hostExpressionTerms;
		}

		@Override
		public PartialHostExpression clone() {
			PartialHostExpression result;
			try {
				result = (PartialHostExpression) super.clone();
			} catch (CloneNotSupportedException e) {
				// cannot happen
				throw new UnsupportedOperationException(e);
			}
			if (hostExpressionTerms != null) {
				result.hostExpressionTerms = new ArrayList<MasterMonitorConfig.HostExpressionTerm>(hostExpressionTerms.size());
				for (HostExpressionTerm hostExpressionTerm : hostExpressionTerms) {
					result.hostExpressionTerms.add(hostExpressionTerm.clone());
				}
			}
			return result;
		}

		// An empty or null term list writes no child, so this partial expression disappears after
		// a save and restore. Null terms are skipped.
		private void savePartialState(MementoInterface mi, MementoCacheInterface mci) {
			if (hostExpressionTerms == null || hostExpressionTerms.isEmpty()) {
				return;
			}
			MementoInterface hostExpressionsMI = mi.createChild(PART_HOST_EXPRESSION_KEY);
			for (HostExpressionTerm hostExpressionTerm : hostExpressionTerms) {
				if (hostExpressionTerm != null) {
					hostExpressionTerm.saveState(hostExpressionsMI, mci);
				}
			}
		}

		// Reads the HOST_TERM_KEY children straight from the given node, which is one
		// PART_HOST_EXPRESSION_KEY child, and appends a new term for each.
		private void restorePartialState(MementoInterface mi, StatefulObjectCacheInterface soci) {
			MementoInterface[] hostExpressionTermsMI = mi.getChildren(HOST_TERM_KEY);
			if (hostExpressionTermsMI != null) {
				for (MementoInterface hostExpressionTermMI : hostExpressionTermsMI) {
					HostExpressionTerm hostExpressionTerm = new HostExpressionTerm();
					hostExpressionTerm.restoreState(hostExpressionTermMI, soci);
					this.hostExpressionTerms.add(hostExpressionTerm);
				}
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
			    * result
			    + ((hostExpressionTerms == null) ? 0 : hostExpressionTerms
			        .hashCode());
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
			PartialHostExpression other = (PartialHostExpression) obj;
			if (hostExpressionTerms == null) {
				if (other.hostExpressionTerms != null)
					return false;
			} else if (!hostExpressionTerms.equals(other.hostExpressionTerms))
				return false;
			return true;
		}

		// Joins the terms' strings with no separator between them. The term list must not be null
		// here.
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("PartialHostExpression{");
			for (HostExpressionTerm hostExpressionTerm : hostExpressionTerms) {
				sb.append(hostExpressionTerm.toString());
			}
			sb.append('}');
			return sb.toString();
		}
	}

	@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
	public static class HostExpressionTerm implements Cloneable {

		// The ordinal of each constant is what gets saved. Reordering the constants, or inserting
		// one before the end, changes what stored data means.
		public enum HostExpressionTermType {
			site, hostGroup, host, query, none;

			/**
			 * Returns null for an out-of-range ordinal instead of throwing. With five constants,
			 * fromOrd(4) gives none, while fromOrd(5) and fromOrd(-1) give null.
			 */
			public static HostExpressionTermType fromOrd(int n) {
				if (n < 0 || n >= values().length) {
					return null;
				}
				return values()[n];
			}
		}

		// A new term has type none and an empty term string.
		private HostExpressionTermType type = HostExpressionTermType.none;
		private String expressionTerm = "";

		public HostExpressionTerm() {
		}

		public HostExpressionTerm(HostExpressionTermType type, String expressionTerm) {
			this.type = type;
			this.expressionTerm = expressionTerm;
		}

		public void setType(HostExpressionTermType type) {
			this.type = type;
		}

		public HostExpressionTermType getType() {
			return type;
		}

		public void setExpressionTerm(String expressionTerm) {
			this.expressionTerm = expressionTerm;
		}

		public String getExpressionTerm() {
			return expressionTerm;
		}

		@Override
		public HostExpressionTerm clone() {
			try {
				return (HostExpressionTerm) super.clone();
			} catch (CloneNotSupportedException e) {
				// cannot happen
				throw new UnsupportedOperationException(e);
			}
		}

		// A missing value keeps the current term string, and a missing type falls back to the
		// ordinal of none. A stored ordinal with no matching constant leaves the type null.
		public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) {
			this.expressionTerm = mi.getString(VALUE_KEY, this.expressionTerm);
			this.type = HostExpressionTermType.fromOrd(mi.getInteger(TYPE_KEY, HostExpressionTermType.none.ordinal()));
		}

		// Adds its own HOST_TERM_KEY child under the given node. The type must be non-null because
		// its ordinal is written.
		public void saveState(MementoInterface mi, MementoCacheInterface mci) {
			MementoInterface result1 = mi.createChild(HOST_TERM_KEY);
			result1.putString(VALUE_KEY, this.expressionTerm);
			result1.putInteger(TYPE_KEY, type.ordinal());
		}

		// Both fields may be null, and equals and hashCode handle that case.
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
			    * result
			    + ((expressionTerm == null) ? 0 : expressionTerm.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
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
			HostExpressionTerm other = (HostExpressionTerm) obj;
			if (expressionTerm == null) {
				if (other.expressionTerm != null)
					return false;
			} else if (!expressionTerm.equals(other.expressionTerm))
				return false;
			if (type == null) {
				if (other.type != null)
					return false;
			} else if (!type.equals(other.type))
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "HostExpressionTerm{" +
					"type=" + type +
					", expressionTerm='" + expressionTerm + '\'' +
					'}';
		}
	}

	// A target expression is the list of terms that decides which collectors a monitor runs on.
	@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
	public static class TargetExpression implements Cloneable {

		private List<TargetExpressionTerm> targetExpressionTerms = new ArrayList<MasterMonitorConfig.TargetExpressionTerm>();

		public void setTargetExpressionTerms(
		    List<TargetExpressionTerm> targetExpressionTerms) {
			this.targetExpressionTerms = targetExpressionTerms;
		}

		public List<TargetExpressionTerm> getTargetExpressionTerms() {
			return targetExpressionTerms;
		}

		// An OR over the terms: the first term that matches returns true. A null or empty list
		// matches no collector at all.
		public boolean matches(CollectorInfoInterface cii) {
			if (this.targetExpressionTerms == null
			    || this.targetExpressionTerms.isEmpty()) {
				return false;
			}
			for (TargetExpressionTerm targetExpressionTerm : this.targetExpressionTerms) {
				if (targetExpressionTerm.matches(cii)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public TargetExpression clone() {
			TargetExpression result;
			try {
				result = (TargetExpression) super.clone();
			} catch (CloneNotSupportedException e) {
				// cannot happen
				throw new UnsupportedOperationException(e);
			}
			if (targetExpressionTerms != null) {
				result.targetExpressionTerms = new ArrayList<MasterMonitorConfig.TargetExpressionTerm>(targetExpressionTerms.size());
				for (TargetExpressionTerm targetExpressionTerm : targetExpressionTerms) {
					result.targetExpressionTerms.add(targetExpressionTerm.clone());
				}
			}
			return result;
		}

		// Writes one TARGET_EXPRESSION_KEY child with a TARGET_TERM_KEY child for each non-null
		// term. It writes nothing when the list is null or empty.
		private void saveTargetExpressionState(MementoInterface mi, MementoCacheInterface mci) {
			if (targetExpressionTerms == null || targetExpressionTerms.isEmpty()) {
				return;
			}
			MementoInterface partialHostExpressionsMI = mi.createChild(TARGET_EXPRESSION_KEY);
			for (TargetExpressionTerm targetExpressionTerm : targetExpressionTerms) {
				if (targetExpressionTerm != null) {
					targetExpressionTerm.saveState(partialHostExpressionsMI, mci);
				}
			}
		}

		// Expects the config root, not the TARGET_EXPRESSION_KEY child, and looks that child up
		// itself. New terms are appended to the current list, and a missing child leaves the list
		// unchanged.
		public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) {
			MementoInterface taretExpressionBlob = mi.getChild(TARGET_EXPRESSION_KEY);
			if (taretExpressionBlob == null) {
				return;
			}
			MementoInterface[] targetExpressionTermsMI = taretExpressionBlob.getChildren(TARGET_TERM_KEY);
			if (targetExpressionTermsMI != null) {
				for (MementoInterface targetExpressionTermMI : targetExpressionTermsMI) {
					TargetExpressionTerm targetExpressionTerm = new TargetExpressionTerm();
					targetExpressionTerm.restoreState(targetExpressionTermMI, soci);
					this.targetExpressionTerms.add(targetExpressionTerm);
				}
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
			    * result
			    + ((targetExpressionTerms == null) ? 0 : targetExpressionTerms
			        .hashCode());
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
			TargetExpression other = (TargetExpression) obj;
			if (targetExpressionTerms == null) {
				if (other.targetExpressionTerms != null)
					return false;
			} else if (!targetExpressionTerms.equals(other.targetExpressionTerms))
				return false;
			return true;
		}
	}

	@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
	public static class TargetExpressionTerm implements Cloneable {

		// The ordinals are saved, so the order of these constants is part of the stored format.
		public enum TargetExpressionTermType {
			collectorGroup, collectorInstance, collectorName, none;

			public static TargetExpressionTermType fromOrd(int n) {
				if (n < 0 || n >= values().length) {
					return null;
				}
				return values()[n];
			}
		}

		private TargetExpressionTermType type = TargetExpressionTermType.none;
		private String expressionTerm = "";

		public void setType(TargetExpressionTermType type) {
			this.type = type;
		}

		// A null type, or a null or empty term, never matches. For collectorInstance, an instance
		// named "Coll1" matches the term "coll1" at the first check. Otherwise the result depends
		// on whether the collector is local.
		public boolean matches(CollectorInfoInterface cii) {
			if (this.type == null)
				return false;
			if (this.expressionTerm == null || this.expressionTerm.isEmpty()) {
				return false;
			}
			// collectorGroup terms and none terms always return false, so only instance and name
			// terms can select a collector.
			switch (this.type) {
				case collectorGroup:
					return false; //collector groups never match
				case collectorInstance:
					//case-insensitive check for instance name; otherwise remote collectors match the short hostname of an FQDN instance name, local ones the collector name
					if (cii.getInstanceName().equalsIgnoreCase(this.expressionTerm)) {
						return true;
					} else {
						if (!cii.isLocal())
							return simpleHostConfigMatchesFQDNCollectorName(cii.getInstanceName(), this.expressionTerm);
						else
							return cii.getName().equals(this.expressionTerm);
					}
				case collectorName:
					// Compares the collector name exactly, including case, unlike the first
					// instance-name check above.
					return cii.getName().equals(this.expressionTerm);
				case none:
				default:
					return false;
			}
		}

		public TargetExpressionTermType getType() {
			return type;
		}

		public void setExpressionTerm(String expressionTerm) {
			this.expressionTerm = expressionTerm;
		}

		public String getExpressionTerm() {
			return expressionTerm;
		}

		@Override
		public TargetExpressionTerm clone() {
			try {
				return (TargetExpressionTerm) super.clone();
			} catch (CloneNotSupportedException e) {
				// cannot happen
				throw new UnsupportedOperationException(e);
			}
		}

		// Follows the same fallback rules as HostExpressionTerm.restoreState, so an unknown
		// ordinal leaves the type null and that term then never matches.
		public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) {
			this.expressionTerm = mi.getString(VALUE_KEY,
					this.expressionTerm);
			this.type = TargetExpressionTermType.fromOrd(mi.getInteger(TYPE_KEY,
					TargetExpressionTermType.none.ordinal()));
		}

		// Adds its own TARGET_TERM_KEY child. The type must be non-null because its ordinal is
		// written.
		public void saveState(MementoInterface mi, MementoCacheInterface mci) {
			MementoInterface result1 = mi.createChild(TARGET_TERM_KEY);
			result1.putString(VALUE_KEY, this.expressionTerm);
			result1.putInteger(TYPE_KEY, type.ordinal());
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
			    * result
			    + ((expressionTerm == null) ? 0 : expressionTerm.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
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
			TargetExpressionTerm other = (TargetExpressionTerm) obj;
			if (expressionTerm == null) {
				if (other.expressionTerm != null)
					return false;
			} else if (!expressionTerm.equals(other.expressionTerm))
				return false;
			if (type == null) {
				if (other.type != null)
					return false;
			} else if (!type.equals(other.type))
				return false;
			return true;
		}

		// Returns true only when all three hold: TaskSchedule says the instance name is in FQDN
		// form, TaskSchedule says the config term is not, and the term equals the host name
		// TaskSchedule derives from the instance name. A null argument on either side gives false.
		public boolean simpleHostConfigMatchesFQDNCollectorName(String instanceName, String configTerm) {
			if (configTerm == null)
				return false;
			if (instanceName == null)
				return false;
			return TaskSchedule.isFQDNCollectorInstanceName(instanceName)
					&& !TaskSchedule.isFQDNCollectorInstanceName(configTerm)
					&& configTerm.equals(TaskSchedule.getHostCollectorInstanceNameFromFQDNCollectorInstanceName(instanceName));
		}

	}

	@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
	public static class ExecutionStrategy implements Cloneable {

		// The ordinal is saved under STRATEGY_KEY, so the order of these constants must stay
		// fixed.
		public enum StrategyType {
			oneWorker, oneWorkerPerHost, oneWorkerMultipleHosts, optimized;

			public static StrategyType fromOrd(int n) {
				if (n < 0 || n >= values().length) {
					return null;
				}
				return values()[n];
			}
		}

		// A new strategy is oneWorkerPerHost with zero workers.
		private StrategyType strategyType = StrategyType.oneWorkerPerHost;
		private int nrOfWorkers = 0;

		public void setStategyType(StrategyType strategyType) {
			this.strategyType = strategyType;
		}

		public StrategyType getStategyType() {
			return strategyType;
		}

		public void setNrOfWorkers(int nrOfWorkers) {
			this.nrOfWorkers = nrOfWorkers;
		}

		public int getNrOfWorkers() {
			return nrOfWorkers;
		}

		@Override
		public ExecutionStrategy clone() {
			try {
				return (ExecutionStrategy) super.clone();
			} catch (CloneNotSupportedException e) {
				// cannot happen
				throw new UnsupportedOperationException(e);
			}
		}

		// If the EXECUTION_STRATEGY_KEY child is missing, the defaults oneWorkerPerHost and 0
		// stay. If the child exists but has no strategy entry, the type becomes optimized instead,
		// and an unknown ordinal leaves it null.
		public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) {
			MementoInterface exMI = mi.getChild(EXECUTION_STRATEGY_KEY);
			if (exMI == null) {
				return;
			}
			this.nrOfWorkers = exMI.getInteger(WORKER_SIZE_KEY, this.nrOfWorkers);
			this.strategyType = StrategyType.fromOrd(exMI.getInteger(STRATEGY_KEY, StrategyType.optimized.ordinal()));
		}

		// Always writes its child under the given node. The strategy type must be non-null because
		// its ordinal is written.
		public void saveState(MementoInterface mi, MementoCacheInterface mci) {
			MementoInterface exMI = mi.createChild(EXECUTION_STRATEGY_KEY);
			exMI.putInteger(WORKER_SIZE_KEY, nrOfWorkers);
			exMI.putInteger(STRATEGY_KEY, strategyType.ordinal());
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + nrOfWorkers;
			result = prime * result
			    + ((strategyType == null) ? 0 : strategyType.hashCode());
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
			ExecutionStrategy other = (ExecutionStrategy) obj;
			if (nrOfWorkers != other.nrOfWorkers)
				return false;
			if (strategyType == null) {
				if (other.strategyType != null)
					return false;
			} else if (!strategyType.equals(other.strategyType))
				return false;
			return true;
		}
	}

	// Null fields mean the part is absent. saveState skips them, and restoreState replaces most of
	// them with fresh, non-null instances.
	private String description = null;
	private long maxExecutionTime = 0;
	private PluginInstanceConfig monitorInstanceConfig = null;
	private HostExpression hostExpression = null;
	private TargetExpression targetExpression = null;
	private String serviceName = null;
	private ScheduleReference scheduleReference = null;
	// Decides whether saveState embeds the whole schedule or writes only its key id. It also
	// decides whether clone copies the schedule or shares it.
	private boolean privateSchedule;
	private boolean paused;
	private ExecutionStrategy executionStrategy = null;

	// Leaves every field null, zero or false. restoreState or the setters fill them in.
	public MasterMonitorConfig() {
	}

	public void setMonitorInstanceConfig(PluginInstanceConfig monitorInstanceConfig) {
		this.monitorInstanceConfig = monitorInstanceConfig;
	}

	public PluginInstanceConfig getMonitorInstanceConfig() {
		return monitorInstanceConfig;
	}

	public void setHostExpression(HostExpression hostExpression) {
		this.hostExpression = hostExpression;
	}

	public HostExpression getHostExpression() {
		return hostExpression;
	}

	public void setTargetExpression(TargetExpression targetExpression) {
		this.targetExpression = targetExpression;
	}

	public TargetExpression getTargetExpression() {
		return targetExpression;
	}

	public void setScheduleReference(ScheduleReference scheduleReference) {
		this.scheduleReference = scheduleReference;
	}

	public ScheduleReference getScheduleReference() {
		return scheduleReference;
	}

	public void setExecutionStrategy(ExecutionStrategy executionStrategy) {
		this.executionStrategy = executionStrategy;
	}

	public ExecutionStrategy getExecutionStrategy() {
		return executionStrategy;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setMaxExecutionTime(long maxExecutionTime) {
		this.maxExecutionTime = maxExecutionTime;
	}

	public long getMaxExecutionTime() {
		return maxExecutionTime;
	}

	public void setPrivateSchedule(boolean privateSchedule) {
		this.privateSchedule = privateSchedule;
	}

	public boolean isSchedulePrivate() {
		return privateSchedule;
	}
	
	/**
	 * Sets the value of the paused flag.
	 * 
	 * @param paused
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	/**
	 * Returns the value of the paused flag.
	 * 
	 * @return the paused flag
	 */
	public boolean isPaused() {
		return paused;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	// restoreState looks under this name for the root child, and saveState creates the root child
	// with it.
	@Override
	public String getMementoTypeId() {
		return "mastermonitorconfig";
	}

	// Reads everything from the child named by getMementoTypeId. If that child is missing, the
	// object is left exactly as it was.
	@Override
	public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) throws IllegalArgumentException {
		MementoInterface root = mi.getChild(this.getMementoTypeId());
		if (root == null) {
			return;
		}

		this.description = root.getString(DESCRIPTION_KEY, this.description);
		// Unlike the other fields, a missing timeout resets to 0 instead of keeping the current
		// value.
		this.maxExecutionTime = root.getLong(TIMEOUT_KEY, 0);
		this.paused = root.getBoolean(PAUSED_KEY, this.paused);
		this.serviceName = root.getString(SERVICE_NAME_KEY, this.serviceName);
		// The key id is checked first, so a saved public reference wins over an embedded schedule.
		String scheduleReferenceKeyId = root.getString(SCHEDULE_REF_KEY, null);
		if (scheduleReferenceKeyId != null) {
			// The public schedule is looked up by key id through a TimeTableProvider held in the
			// cache. With no provider, both scheduleReference and privateSchedule keep their
			// previous values.
			TimeTableProvider ttp = soci.getAttribute(TimeTableProvider.class);
			if (ttp != null) {
				this.scheduleReference = ttp.getTimeTable(scheduleReferenceKeyId);
			}
		} else {
			// With no key id, the schedule is taken to be private. It is marked private even when
			// no embedded schedule child exists, and then it is a fresh ScheduleReference.
			ScheduleReference scheduelReference = new ScheduleReference();
			MementoInterface scheduleReferenceRoot = root.getChild(scheduelReference.getMementoTypeId());
			if (scheduleReferenceRoot != null) {
				scheduelReference.restoreState(scheduleReferenceRoot, soci);
			}
			this.privateSchedule = true;
			this.scheduleReference = scheduelReference;
		}

		// Host, target, plugin settings and strategy are always replaced by new instances, so
		// earlier values are dropped. They come back empty or defaulted, never null, even when the
		// memento holds nothing for them.
		this.hostExpression = new HostExpression();
		this.hostExpression.restoreHostExpressionState(root, soci);

		this.targetExpression = new TargetExpression();
		this.targetExpression.restoreState(root, soci);

		this.monitorInstanceConfig = new PluginInstanceConfig();
		MementoInterface pluginInstanceConfigRoot = root.getChild(this.monitorInstanceConfig.getMementoTypeId());
		if (pluginInstanceConfigRoot != null) {
			this.monitorInstanceConfig.restoreState(pluginInstanceConfigRoot, soci);
		}

		this.executionStrategy = new ExecutionStrategy();
		this.executionStrategy.restoreState(root, soci);
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		MementoInterface root = mi.createChild(this.getMementoTypeId());
		root.putString(DESCRIPTION_KEY, this.description);
		root.putBoolean(PAUSED_KEY, this.paused);
		root.putLong(TIMEOUT_KEY, this.maxExecutionTime);
		root.putString(SERVICE_NAME_KEY, this.serviceName);
		// A null schedule writes neither form, so restoreState takes its private branch. For
		// example, a config saved with no schedule comes back private with an empty
		// ScheduleReference.
		if (this.scheduleReference != null) {
			if (this.privateSchedule) {
				// The private schedule goes through the cache and is added as a child.
				// restoreState looks it up under the schedule's own memento type id.
				root.addChild(mci.saveObjectState(scheduleReference));
			} else {
				root.putString(SCHEDULE_REF_KEY, this.scheduleReference.getKeyId());
			}
		}

		if (this.hostExpression != null) {
			hostExpression.saveHostExpressionState(root, mci);
		}

		if (this.targetExpression != null) {
			this.targetExpression.saveTargetExpressionState(root, mci);

		}

		if (this.monitorInstanceConfig != null) {
			// The plugin settings are saved under a child named by their memento type id, the same
			// name restoreState looks for.
			MementoInterface monitorInstanceConfigMI = root.createChild(this.monitorInstanceConfig.getMementoTypeId());
			monitorInstanceConfig.saveState(monitorInstanceConfigMI, mci);
		}

		if (this.executionStrategy != null) {
			executionStrategy.saveState(root, mci);
		}
	}

	@Override
	public Copyable deepCopy() throws ObjectCopyException {
		return clone();
	}

	@Override
	public Copyable shallowCopy() throws ObjectCopyException {
		throw new ObjectCopyException(new UnsupportedOperationException(), "shallow copy not supported for master monitor configs");
	}

	public MasterMonitorConfig createInstanceForCopy() {
		return new MasterMonitorConfig();
	}

	// super.clone copies every field, then each nested mutable part is replaced by its own clone.
	// Strings and primitives are shared between the copies.
	public MasterMonitorConfig clone() {
		MasterMonitorConfig result;
		try {
			result = (MasterMonitorConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			// cannot happen
			throw new UnsupportedOperationException(e);
		}
		if (hostExpression != null) {
			result.hostExpression = this.hostExpression.clone();
		}
		if (targetExpression != null) {
			result.targetExpression = this.targetExpression.clone();
		}
		// A public schedule is kept by reference, so both copies point to the same shared
		// schedule. Only a private schedule gets its own clone.
		if (scheduleReference != null && privateSchedule) {
			result.scheduleReference = this.scheduleReference.clone();
		}
		if (monitorInstanceConfig != null) {
			result.monitorInstanceConfig = this.monitorInstanceConfig.clone();
		}

		if (executionStrategy != null) {
			result.executionStrategy = this.executionStrategy.clone();
		}
		return result;
	}

	/**
	 * Says which executor should execute the given schedule.
	 */
	public String getExecutorId() {
		return "MonitorPluginExecutor";
	}

	// Builds a new object on each call around the current plugin settings object itself, with null
	// as the second argument.
	public MonitorPluginScheduleConfig getParam() {
		return new MonitorPluginScheduleConfig(getMonitorInstanceConfig(), null);
	}

	public boolean isBuiltIn() {
		return false;
	}

	// Stores the given schedule and marks it private, so saveState embeds it and clone copies it.
	public void setPrivateSchedule(ScheduleReference schedule) {
		this.scheduleReference = schedule;
		this.setPrivateSchedule(true);
	}

	// Stores the reference and marks it public, so saveState writes only its key id and clone
	// shares it.
	public void setPublicScheduleReference(ScheduleReference scheduleReference) {
		this.scheduleReference = scheduleReference;
		this.setPrivateSchedule(false);
	}

	// Returns "-" for a private schedule. In the public case, scheduleReference must be non-null.
	public String getScheduleTemplateName() {
		if (isSchedulePrivate()) {
			return "-";
		} else {
			return this.scheduleReference.getKeyId();
		}
	}

	public TaskScheduleInterface.ScheduleType getType() {
		return TaskScheduleInterface.ScheduleType.pluginmonitor;
	}

	/**
	 * Returns the target of the first collector instance term in targetExpression.
	 * 
	 * @return target of the first collector instance term in targetExpression
	 */
	public String getTarget() {
		// Returns the first collectorInstance term and skips terms of any other type. Comparing
		// from the enum constant also works when a term's type is null.
		if (targetExpression == null || targetExpression.getTargetExpressionTerms() == null)
			return null;
		for (TargetExpressionTerm term : targetExpression.getTargetExpressionTerms())
			if (TargetExpressionTerm.TargetExpressionTermType.collectorInstance.equals(term.type))
				return term.expressionTerm;
		return null;
	}

	/**
	 * Replaces the target expression by one collector instance term with the given target.
	 * 
	 * @param target the target to be set
	 */
	public void setTarget(String target) {
		// Replaces the whole target expression and drops any collectorName or other terms. A null
		// or empty target gives a term that matches no collector.
		targetExpression = new TargetExpression();
		TargetExpressionTerm targetTerm = new TargetExpressionTerm();
		targetTerm.setType(TargetExpressionTerm.TargetExpressionTermType.collectorInstance);
		targetTerm.setExpressionTerm(target);
		targetExpression.getTargetExpressionTerms().add(targetTerm);
	}

}

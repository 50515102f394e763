/*
 * A measure tied to another measure, held as an optional source measure reference, plus a
 * threshold severity that defaults to severe. Matching needs an identical class and then equal
 * source references through isSameReference. Source-group matching also needs the inherited group
 * check. The reference is saved as a nested child memento and rebuilt on restore from its stored
 * measure type, and clone deep-copies it. As a referrer it exposes the reference, drops it when
 * told it is invalid, and swaps it for an equal shared instance when synchronizing. Its key, and
 * for transaction sources its group aggregation setting, come from the referenced measure.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ViolationMeasure extends Measure<MeasureConfig> implements ConstructedMeasureInterface, MeasureReferenceReferrer {
	
	/**
	 * May be null. Matching, the key, toString and the referrer methods all handle the null case.
	 */
	private MeasureReferenceInterface<?> sourceMeasureReference;
	
	/**
	 * Persisted under THRESHOLD_SEVERITY_KEY. It keeps this default when the memento has no entry.
	 */
	private RuleConditionConfig.ThresholdSeverityType thresholdSeverity = RuleConditionConfig.ThresholdSeverityType.severe;
	
	private final static String THRESHOLD_SEVERITY_KEY = "thresholdseverity";

	public ViolationMeasure() {
		super();
	}
	
	public ViolationMeasure(MetricReferenceInterface parentMetricRef) {
		super(parentMetricRef);
	}

	public ViolationMeasure(MetricReferenceInterface parentMetricRef, MeasureReferenceInterface<?> sourceMeasureReference) {
		super(parentMetricRef);
		this.sourceMeasureReference = sourceMeasureReference;
	}

	public ViolationMeasure(MetricReferenceInterface parentMetricRef, MeasureReferenceInterface<?> sourceMeasureReference, AgentGroupReference firstSourceGroupId) {
		this(parentMetricRef, sourceMeasureReference);
		// A null group leaves the superclass's first source group unchanged.
		if (firstSourceGroupId != null) {
			setFirstSourceGroupId(firstSourceGroupId);
		}
	}	

	/**
	 * Sets no parent metric reference; only the source reference is stored.
	 */
	public ViolationMeasure(MeasureReferenceInterface<?> sourceMeasureReference) {
		this.sourceMeasureReference = sourceMeasureReference;
	}

	public MeasureType getInitialMeasureType() {
		return MeasureType.ViolationMeasure;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.ConstructedMeasureInterface#getSourceMeasureReference()
	 */
	public MeasureReferenceInterface<?> getSourceMeasureReference() {
		return sourceMeasureReference;
	}
	
	public void setSourceMeasureReference(MeasureReferenceInterface<?> sourceMeasureReference) {
		this.sourceMeasureReference = sourceMeasureReference;
	}
	
	public RuleConditionConfig.ThresholdSeverityType getThresholdSeverity() {
		return thresholdSeverity;
	}
	
	public void setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType thresholdSeverity) {
		this.thresholdSeverity = thresholdSeverity;
	}

	public boolean matchesConfig(MeasureInterface<?> measure) {
		// Exact class equality makes the following cast safe to perform and rejects subclasses.
		if (measure.getClass() != this.getClass()) {
			return false;
		}
		
		if (!this.matchesSourceMeasureReference((ViolationMeasure) measure)) {
			return false;
		}
		
		return true;
	}
		
	private boolean matchesSourceMeasureReference(ViolationMeasure otherMeasure) {
		// Two null references match. Exactly one null fails. Two set references are compared by
		// isSameReference.
		if (this.getSourceMeasureReference() != null || otherMeasure.getSourceMeasureReference() != null) {
			// we only match, if both source maesure references are equal. If at least
			// one is not set, they do not match
			if (this.getSourceMeasureReference() == null) {
				return false;
			} else if (otherMeasure.getSourceMeasureReference() == null) {
				return false;
			} else if (!isSameReference(this.getSourceMeasureReference(), otherMeasure.getSourceMeasureReference())) {
				return false;
			}
		}
		return true;
	}

	public boolean matchesSourceGroup(MeasureInterface<?> measure) {
		if (measure.getClass() != this.getClass()) {
			return false;
		}
		ViolationMeasure otherMeasure = (ViolationMeasure) measure;
		
		if (!this.matchesSourceMeasureReference(otherMeasure)) {
			return false;
		}
		
		// The source reference check runs first, so the inherited group check is reached only for
		// matching references.
		if (!super.matchesSourceGroup(otherMeasure)) {
			return false;
		}
		
		return true;
	}

	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("Violation measure, ");
		sb.append("sourceMeasureReference=");
		// "-" stands in for an absent reference in the text.
		if (sourceMeasureReference == null) {
			sb.append("-");
		} else {
			sb.append(sourceMeasureReference.stringify());			
		}
		return sb.toString();
	}
	
	public ViolationMeasure clone() {
		ViolationMeasure clone = (ViolationMeasure) super.clone();
		// The copy gets its own reference. The cast requires the stored reference to be a
		// MeasureReference and throws ClassCastException for any other implementation.
		if (sourceMeasureReference != null) {
			clone.sourceMeasureReference = ((MeasureReference) sourceMeasureReference).clone();
		}
		return clone;
	}

	@Override
	public String getKey() {
		// Falls back to "" when either the reference or its resolved measure is absent.
		if (getSourceMeasureReference() != null
				&& getSourceMeasureReference().getMeasure() != null) {
			return getSourceMeasureReference().getMeasure().getKey();
		}
		return "";
	}
	
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		super.restoreState(memento, objectCache);
		// Expects the nesting "sourcemeasure" then "measure". If either child is missing, the
		// current reference is kept unchanged.
		MementoInterface childMemento = memento.getChild("sourcemeasure");
		if (childMemento != null) {
			childMemento = childMemento.getChild("measure");
			if (childMemento != null) {
				
				// The lowercase key is used when present. Otherwise the alternative spelling is
				// read, and both default to MeasureType.Measure when unset.
				if (childMemento.getString("measuretype", null) != null) {
					sourceMeasureReference = MeasureSubscription.createMeasureStatic(childMemento.getEnum("measuretype", MeasureType.Measure));
				} else {
					// older mementos spell the key differently
					sourceMeasureReference = MeasureSubscription.createMeasureStatic(childMemento.getEnum("measureType", MeasureType.Measure));
				}
				// The object returned by the cache replaces the freshly created one, so the field
				// holds whatever restoreObjectState hands back.
				sourceMeasureReference = objectCache.restoreObjectState(childMemento, sourceMeasureReference);
			}
		}
		// The current severity is the default, so a missing key keeps it.
		thresholdSeverity = memento.getEnum(THRESHOLD_SEVERITY_KEY, thresholdSeverity);
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		if (sourceMeasureReference != null) {
			// Written only when a reference exists. restoreState looks for a "measure" child
			// inside this "sourcemeasure" node.
			GenericMemento child = new GenericMemento("sourcemeasure");
			memento.addChild(child);
			mementoCache.addMementoChild(child, sourceMeasureReference);
		}
		memento.putEnum(THRESHOLD_SEVERITY_KEY, thresholdSeverity);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.MeasureReferenceReferrer#getReferredMeasureReferences()
	 */
	public Collection<MeasureReferenceInterface<?>> getReferredMeasureReferences() {
		// Returns a new list on each call: empty without a reference, one element otherwise.
		Collection<MeasureReferenceInterface<?>> references = new ArrayList<MeasureReferenceInterface<?>>(1);
		if (sourceMeasureReference != null) {
			references.add(sourceMeasureReference);
		}
		return references;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.MeasureReferenceReferrer#removeInvalidMeasureReference(com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface)
	 */
	public boolean removeInvalidMeasureReference(MeasureReferenceInterface<?> invalidMeasureReference) {
		// equals is called on the argument, so a null field is handled. Returns true only when the
		// reference was cleared.
		if (invalidMeasureReference.equals(sourceMeasureReference)) {
			sourceMeasureReference = null;
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.MeasureReferenceReferrer#synchronizeMeasureReferences(java.util.Collection)
	 */
	public void synchronizeMeasureReferences(Collection<MeasureReferenceInterface<?>> referencedMeasures) {
		// An empty or null collection clears the reference, even when it was set.
		if (referencedMeasures == null || referencedMeasures.isEmpty()) {
			sourceMeasureReference = null;
			return;
		}
		
		if (sourceMeasureReference != null) {
			for (MeasureReferenceInterface<?> mri : referencedMeasures) {
				// Replaces the reference only with an equal but distinct instance, so this measure
				// shares the collection's object. The first such entry wins. No equal entry, or
				// the same instance, leaves it unchanged.
				if (sourceMeasureReference.equals(mri) && sourceMeasureReference != mri) {
					sourceMeasureReference = mri;
					break;
				}
			}
		}		
	}
	
	/**
	 * Two references that are both dynamic (or both dynamic config) match via equals().
	 * Otherwise they match if parent, metric group, metric and collector ids are equal.
	 */
	private boolean isSameReference(MeasureReferenceInterface<?> mriA, MeasureReferenceInterface<?> mriB) {
		if ((mriA.isDynamicConfig() && mriB.isDynamicConfig())
				|| (mriA.isDynamic() && mriB.isDynamic())) {
			return mriA.equals(mriB);
		} else {
			// For each of the four ids, null matches only null, and otherwise equals decides.
			if (mriA.getParentKeyId() == null) {
				if (mriB.getParentKeyId() != null) {
					return false;
				}
			} else if (!mriA.getParentKeyId().equals(mriB.getParentKeyId())) {
				return false;
			}

			if (mriA.getMetricGroupKeyId() == null) {
				if (mriB.getMetricGroupKeyId() != null) {
					return false;
				}
			} else if (!mriA.getMetricGroupKeyId().equals(mriB.getMetricGroupKeyId())) {
				return false;
			}

			if (mriA.getMetricKeyId() == null) {
				if (mriB.getMetricKeyId() != null) {
					return false;
				}
			} else if (!mriA.getMetricKeyId().equals(mriB.getMetricKeyId())) {
				return false;
			}
			
			if (mriA.getCollectorId() == null) {
				if (mriB.getCollectorId() != null) {
					return false;
				}
			} else if (!mriA.getCollectorId().equals(mriB.getCollectorId())) {
				return false;
			}

			return true;
		}
	}

	@Override
	public boolean isAggregateGroups() {
		// inherit the sub measure's aggregation setting, if it's a transaction measure.
		MeasureReferenceInterface<?> sub = getSourceMeasureReference();
		// Only transaction sources with a resolved measure pass their setting through. All other
		// cases use the inherited value.
		if (sub!= null && sub.getMeasureType() == MeasureType.TransactionMeasure) {
			MeasureInterface<?> subMeasure = sub.getMeasure();
			if (subMeasure != null) {
				return subMeasure.isAggregateGroups();
			}
		}
		return super.isAggregateGroups();
	}

	@Override
	public EnumSet<ServiceContext> getSupportedServiceContexts() {
		// Builds a new set on each call, holding END_USER and SERVER.
		return EnumSet.of(ServiceContext.END_USER, ServiceContext.SERVER);
	}
}

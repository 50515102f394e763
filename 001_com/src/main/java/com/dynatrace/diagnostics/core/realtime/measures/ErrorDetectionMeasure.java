package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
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

/**
 * A measure to represent error detection.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ErrorDetectionMeasure  extends Measure<MeasureConfig> implements ConstructedMeasureInterface, MeasureReferenceReferrer {

    /**
     * If this is a constructed measure, this indicates what type we're constructing from.
     */
    private MeasureReferenceInterface<?> sourceMeasureReference;

    /**
     * For Error measure represents the threshold severity (warn/severe) to detect error.
     */
    private RuleConditionConfig.ThresholdSeverityType thresholdSeverity = RuleConditionConfig.ThresholdSeverityType.severe; 
    /**
     * Memento key for the thresholdSeverity member.
     */
    private final static String KEY_THRESHOLD_SEVERITY = "thresholdseverity";

    /**
     * Default constructor.
     */
    public ErrorDetectionMeasure() {
    }

    /**
     * Constructor with a single parameter.
     * 
     * @param metricReference metric reference
     */
    public ErrorDetectionMeasure(MetricReferenceInterface metricReference) {
        super(metricReference);
    }

    /**
     * Constructor with parameters.
     * 
     * @param metricReference metric reference
     * @param sourceMeasureReference validated source measure reference
     */
    public ErrorDetectionMeasure(MetricReferenceInterface metricReference, MeasureReferenceInterface<?> sourceMeasureReference) {
        super(metricReference);
        this.sourceMeasureReference = sourceMeasureReference;
    }

    /**
     * Constructor with parameters.
     * 
     * @param metricReference metric reference
     * @param sourceMeasureReference validated source measure reference
     * @param groupReference group reference
     */
    public ErrorDetectionMeasure(MetricReference metricReference, MeasureReferenceInterface<?> sourceMeasureReference, AgentGroupReference groupReference) {
        // A null group reference leaves the source group unset rather than passing null on to
        // setFirstSourceGroupId.
        this(metricReference, sourceMeasureReference);
        if (groupReference != null) {
            setFirstSourceGroupId(groupReference);
        }
    }

    /**
     * Constructor with parameters.
     * 
     * @param measureReference source measure reference
     */
    public ErrorDetectionMeasure(MeasureReferenceInterface<?> measureReference) {
        // Only the source reference is set here; the metric reference is left as the superclass
        // default constructor sets it.
        this.sourceMeasureReference = measureReference;
    }

    /**
     * @return the initial measure type of this measure.
     */
    @Override
    public MeasureType getInitialMeasureType() {
        return MeasureType.ErrorDetectionMeasure;
    }

    /**
     * @return the source measure reference for this measure.
     */
    @Override
    public MeasureReferenceInterface<?> getSourceMeasureReference() {
        return this.sourceMeasureReference;
    }

    /**
     * @param sourceMeasureReference the source measure reference for this measure.
     */
    public void setSourceMeasureReference(MeasureReferenceInterface<?> sourceMeasureReference) {
        this.sourceMeasureReference = sourceMeasureReference;
    }
    
    
    /**
     * @return the threshold severity
     */
    public RuleConditionConfig.ThresholdSeverityType getThresholdSeverity() {
    	return this.thresholdSeverity;
    }
    
    /**
     * @param thresholdSeverity the threshold severity to set
     */
    public void setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType thresholdSeverity) {
    	this.thresholdSeverity = thresholdSeverity;
    }

    /**
     * @param measure the Measure to compare
     * @return true if this Error measure matches.
     */
    @Override
	public boolean matchesConfig(MeasureInterface<?> measure) {
        // Exact class comparison: a subclass instance never matches, and this check is what makes
        // the cast below safe.
        if (measure.getClass() != this.getClass()) {
            return false;
        }
        // Only the source reference is compared here, so two measures that differ only in
        // threshold severity or metric still match.
        ErrorDetectionMeasure edm = (ErrorDetectionMeasure)measure;
        // check if the source measure is the same
        if (!this.matchesSourceReference(edm)) {
            return false;
        }

        return true;
    }

    /**
     * @param m The measure to compare.
     * @return true if the parameter measure has the same source measure.
     */
	private boolean matchesSourceReference(ErrorDetectionMeasure m) {
        // Two null source references match each other, but a null never matches a non-null
        // reference.
        if (this.getSourceMeasureReference() == null && m.getSourceMeasureReference() == null) {
        	// ok, both are null
        } else if (this.getSourceMeasureReference() == null) {
        	return false;
        } else if (m.getSourceMeasureReference() == null) {
        	return false;
        } else if (m.getSourceMeasureReference().getMeasureType() == MeasureType.TransactionMeasure) { // special handling type "Transaction"
        	if (!matchesMeasureReference(this.getSourceMeasureReference(),
        								 m.getSourceMeasureReference())) {
        		return false;
        	}
        } else if (!this.getSourceMeasureReference().equals(m.getSourceMeasureReference())) {
        	return false;
        }
		return true;
	}

    /**
     * Check for source group and measure validity
     * 
     * @param measure the measure to compare with
     * 
     * @return boolean
     */
	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> measure) {
        if (measure.getClass() != this.getClass()) {
            return false;
        }
        
        ErrorDetectionMeasure edm = (ErrorDetectionMeasure) measure;
        
        // The source reference is checked before the superclass group check, so the group check
        // runs only for measures with a matching source.
        if (!matchesSourceReference(edm)) {
            return false;
        }

        if (!super.matchesSourceGroup(edm)) {
            return false;
        }

        return true;
	}

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(",sourceMeasureReference=");
        // A null source reference prints as "-".
        if (this.sourceMeasureReference == null) {
            sb.append("-");
        } else {
            sb.append(this.sourceMeasureReference.stringify());
        }
        return sb.toString();
    }

	@Override
	public ErrorDetectionMeasure clone() {
		ErrorDetectionMeasure oMeasure = (ErrorDetectionMeasure)super.clone();
		
		if (this.sourceMeasureReference != null) {
			// This cast requires the source reference to be a MeasureReference; any other
			// implementation of the interface throws ClassCastException here.
			oMeasure.sourceMeasureReference = ((MeasureReference) this.sourceMeasureReference).clone();
		}
		return oMeasure;
	}

    /**
     * Returns the key to construct the descriptionBuilder of this measure.
     * 
     * @return name in client format
     */
	@Override
	public String getKey() {
		// Returns the empty string when there is no source reference or it has no resolved
		// measure. Otherwise the key comes from the source measure.
		if (this.getSourceMeasureReference() == null) {
			return "";
		}

		if (this.getSourceMeasureReference().getMeasure() == null) {
			return "";
		}

		return getSourceMeasureReference().getMeasure().getKey();
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface ref) throws IllegalArgumentException {
		super.restoreState(memento, ref);
		MementoInterface sourceMeasureMemento = memento.getChild("sourcemeasure");
		if (sourceMeasureMemento != null) {
			MementoInterface measureMemento = sourceMeasureMemento.getChild("measure");
			if (measureMemento != null) {
				// Saved state may spell the type key as "measuretype" or "measureType"; the
				// lower-case spelling is tried first. If the key is missing, the type defaults to
				// MeasureType.Measure.
				if (measureMemento.getString("measuretype", null) != null) {
					// new measureType
					MeasureType initialType = MeasureType.Measure;
					initialType = measureMemento.getEnum("measuretype", initialType);
					// A new instance of the stored type is created first, so restoreObjectState
					// has an object of the right type to fill.
					this.sourceMeasureReference = MeasureSubscription.createMeasureStatic(initialType);
				} else {
					// older key spelling
					MeasureType initialType = MeasureType.Measure;
					initialType = measureMemento.getEnum("measureType", initialType);
					this.sourceMeasureReference = MeasureSubscription.createMeasureStatic(initialType);
				}
				// The object returned by the cache replaces the freshly created instance.
				this.sourceMeasureReference = (MeasureReferenceInterface)ref.restoreObjectState(measureMemento, this.sourceMeasureReference);				
			}
		}
		// If the key is missing, the current value is kept, which is severe by default.
		thresholdSeverity = memento.getEnum(KEY_THRESHOLD_SEVERITY, thresholdSeverity);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		// A null source reference writes no "sourcemeasure" child, and restoreState then leaves
		// the field as it is. restoreState reads the reference back from a "measure" child under
		// this node.
		if (this.sourceMeasureReference != null) {
			GenericMemento sourceMeasureMemento = new GenericMemento("sourcemeasure");
			memento.addChild(sourceMeasureMemento);
			cache.addMementoChild(sourceMeasureMemento, this.sourceMeasureReference);
		}
		memento.putEnum(KEY_THRESHOLD_SEVERITY, thresholdSeverity);
	}

	/**
	 * @return list of measure references.
	 */
	@Override
	public Collection<MeasureReferenceInterface<?>> getReferredMeasureReferences() {
		// This measure holds at most one reference, so the capacity is 1. The list is empty when
		// there is no source.
		Collection<MeasureReferenceInterface<?>> measureReferences = new ArrayList<MeasureReferenceInterface<?>>(1);
		if (this.sourceMeasureReference != null) {
			measureReferences.add(this.sourceMeasureReference);
		}
		return measureReferences;
	}

	/**
	 * Removes invalid measure references previously set on this class.
	 * 
	 * @param measureReference The measure reference to be removed if found.
	 * @return true if measureReference was found and removed
	 */
	@Override
	public boolean removeInvalidMeasureReference(MeasureReferenceInterface<?> measureReference) {
		// Matching uses equals, not identity. The argument must not be null, because equals is
		// called on it.
		if (measureReference.equals(this.sourceMeasureReference)) {
			this.sourceMeasureReference = null;
			return true;
		}
		return false;
	}

	/**
	 * Replaces the measure references previously set on this class with equal
	 * (i.e. not identical objects, which do not actually need synchronizing)
	 * ones from the passed Collection (if found), ensuring measure references
	 * are synchronized throughout all existing references.
	 * 
	 * @param measureReferences a collection of measure references, no need to be in any order
	 */
	@Override
	public void synchronizeMeasureReferences(Collection<MeasureReferenceInterface<?>> measureReferences) {
		// A null or empty collection clears the source reference.
		if (measureReferences == null || measureReferences.isEmpty()) {
			this.sourceMeasureReference = null;
			return;
		}
		if (this.sourceMeasureReference != null) {
			for (MeasureReferenceInterface<?> measureReference : measureReferences) {
				if (this.sourceMeasureReference.equals(measureReference)) {
					// The reference is swapped only for an equal but distinct object, and the
					// first such swap ends the search. An identical object needs no change.
					if (this.sourceMeasureReference != measureReference) {
						this.sourceMeasureReference = measureReference;
						return; // no need to continue
					}
				}
			}
		}
	}
	
    /**
     * @param ref1 first measure reference
     * @param ref2 second measure reference
     * @return true if the 2 given MR represents equal measure.
     */
    private boolean matchesMeasureReference(MeasureReferenceInterface<?> ref1, MeasureReferenceInterface<?> ref2) {

        // If both references are dynamic config, or both are dynamic, equals decides. Otherwise
        // parent key, metric group key, metric key and collector id must all match, and a null
        // matches only a null.
        if ((ref1.isDynamicConfig() && ref2.isDynamicConfig()) || (ref1.isDynamic() && ref2.isDynamic())) {
            return ref1.equals(ref2);
        }

        // check parent key
        if (ref1.getParentKeyId() == null) {
            if (ref2.getParentKeyId() != null) {
                return false;
            }
        } else {
            if (!ref1.getParentKeyId().equals(ref2.getParentKeyId())) {
                return false;
            }
        }

        // check metric group key
        if (ref1.getMetricGroupKeyId() == null) {
            if (ref2.getMetricGroupKeyId() != null) {
                return false;
            }
        } else {
            if (!ref1.getMetricGroupKeyId().equals(ref2.getMetricGroupKeyId())) {
                return false;
            }
        }

        // check metric key
        if (ref1.getMetricKeyId() == null) {
            if (ref2.getMetricKeyId() != null) {
                return false;
            }
        } else {
            if (!ref1.getMetricKeyId().equals(ref2.getMetricKeyId())) {
                return false;
            }
        }

        // check collector id
        if (ref1.getCollectorId() == null) {
            if (ref2.getCollectorId() != null) {
                return false;
            }
        } else {
            if (!ref1.getCollectorId().equals(ref2.getCollectorId())) {
                return false;
            }
        }

        return true;
    }

	/**
	 * @return the aggregation flag of a source transaction measure, true otherwise.
	 */
    @Override
    public boolean isAggregateGroups() {
    	// Only a transaction source with a resolved measure passes on its aggregation flag. Every
    	// other case returns true.
    	MeasureReferenceInterface initMr = getSourceMeasureReference();
    	if (initMr != null && initMr.getMeasureType() == MeasureType.TransactionMeasure) {
    		MeasureInterface<?> userAction = initMr.getMeasure();
    		if (userAction != null) {
    			return userAction.isAggregateGroups();
    		}
    	}    	
        return true;
    }

    /**
     * @return true if the metric counts failed transactions or page actions.
     */
    public boolean isCount() {
        // A null metric reference gives false. The match is on the exact metric key strings.
        if (metricReference != null) {
            return "Failed Transaction Count".equals(metricReference.getKeyId())
                    || "Failed Page Action Count".equals(metricReference.getKeyId());
        }
        return false;
    }

    /**
     * @return true if the metric is a percentage of failed transactions or page actions.
     */
    public boolean isPercentage() {
        if (metricReference != null) {
            return "Failed Transaction Percentage".equals(metricReference.getKeyId())
                    || "Failed Page Action Percentage".equals(metricReference.getKeyId());
        }
        return false;
    }

    /**
     * @return true if the metric is the failed transaction percentage.
     */
    public boolean isFailedTransactionPercentage() {
        if (metricReference != null) {
            return "Failed Transaction Percentage".equals(metricReference.getKeyId());
        }
        return false;
    }

    /**
     * @return true if the metric is the failed page action percentage.
     */
    public boolean isFailedUemActionPercentage() {
        if (metricReference != null) {
            return "Failed Page Action Percentage".equals(metricReference.getKeyId());
        }
        return false;
    }
}

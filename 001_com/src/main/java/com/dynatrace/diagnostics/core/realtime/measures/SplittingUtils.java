/*
 * Works out which splitting dimensions can be offered for a measure. getDefaultSplittings builds
 * the standard set from the measure type, the aggregation flags, two group checks and any metric
 * descriptor. getAdditionalSplittings adds fixed dimensions for particular metric key ids.
 * getBtSplittings lists business-transaction splittings from the group-type data configs of the
 * measure's transaction configuration. Every result is a LinkedHashSet, so entries keep the order
 * they were added in and repeats are dropped; for rate measures the BT splittings are those
 * offered by both dividend and divisor.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class SplittingUtils {

    /**
     * Value object for one BT splitting: the tag name for its index, plus the key id and display
     * name of the measure behind it.
     */
    public static class BtSplitting {

        private final String key;
        private final String keyId;
        private final String displayName;

        public BtSplitting(@Nonnull String key, @Nonnull String keyId, @Nonnull String displayName) {
            super();
            this.key = key;
            this.keyId = keyId;
            this.displayName = displayName;
        }

        @Nonnull
        public String getKey() {
            return key;
        }

        @Nonnull
        public String getKeyId() {
            return keyId;
        }

        @Nonnull
        public String getDisplayName() {
            return displayName;
        }

        /**
         * equals and hashCode use all three fields, so the retainAll in getBtSplittings keeps a
         * splitting only when tag, key id and display name all match.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
            result = prime * result + ((key == null) ? 0 : key.hashCode());
            result = prime * result + ((keyId == null) ? 0 : keyId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            BtSplitting other = (BtSplitting) obj;
            if (displayName == null) {
                if (other.displayName != null) {
                    return false;
                }
            } else if (!displayName.equals(other.displayName)) {
                return false;
            }
            if (key == null) {
                if (other.key != null) {
                    return false;
                }
            } else if (!key.equals(other.key)) {
                return false;
            }
            if (keyId == null) {
                if (other.keyId != null) {
                    return false;
                }
            } else if (!keyId.equals(other.keyId)) {
                return false;
            }
            return true;
        }

    }

    @Nonnull
    public static Set<String> getDefaultSplittings(@Nonnull MeasureReferenceInterface<?> mReference) {
        // Insertion order is kept, so "NoSplitting" always comes first.
        Set<String> ret = new LinkedHashSet<String>();
        ret.add("NoSplitting");
		// Monitor, host and the three database performance types get fixed agent entries
		// regardless of aggregation; other types get them only when not aggregated and agent
		// splitting is allowed. Example: a non-aggregated, non-application-aggregated measure of
		// an ordinary group with no descriptor yields NoSplitting, AgentOrMonitor, AgentName,
		// AgentHost, Application.
		if (mReference.getMeasureType() == MeasureType.MonitorMeasure) {
			ret.add("AgentOrMonitor");
			ret.add("AgentName");
			ret.add("AgentHost");
		} else if (mReference.getMeasureType() == MeasureType.HostPerformanceMeasure) {
			ret.add("AgentHost");			
		} else if ((mReference.getMeasureType() == MeasureType.DbOraclePerformanceMeasure)
				|| (mReference.getMeasureType() == MeasureType.DbSqlServerPerformanceMeasure)
				|| (mReference.getMeasureType() == MeasureType.DbMySQLPerformanceMeasure)  ) {
			ret.add("AgentOrMonitor");
		} else {
	        if (!mReference.isAggregated() && canSplitByAgent(mReference)) {
	            ret.add("AgentOrMonitor");
	            ret.add("AgentName");
	            ret.add("AgentHost");
	        }
		}
        // Checked for every measure type, including the fixed ones above.
        if (canSplitByApplication(mReference)) {
            ret.add("Application");
        }
        // Descriptor splittings are appended last, and ones already present are not repeated; a
        // missing descriptor adds nothing.
        MetricDescriptor mDescr = MetricDescriptor.get(mReference.getMetricGroupKeyId(), mReference.getMetricKeyId());
        if (mDescr != null) {
            for (String splitting : mDescr.getSplittings()) {
                ret.add(splitting);
            }
        }
        return ret;
    }

	@Nonnull
	public static Set<BtSplitting> getBtSplittings(
			@Nonnull MeasureReferenceInterface<?> mReference,
			@Nonnull TransactionConfigContainer transactionConfigContainer
			) {
		Set<BtSplitting> result = new LinkedHashSet<>();

		// Each type resolves its transaction configuration its own way; types not listed here get
		// an empty set.
		if (mReference.getMeasureType() == MeasureType.TransactionMeasure) {
			TransactionConfigReference transactionConfigRef = TransactionConfigurationUtils
					.getTransactionConfig(transactionConfigContainer, mReference);
			addBtSplittings(result, transactionConfigRef);
		}
		if (mReference.getMeasureType() == MeasureType.ErrorDetectionMeasure){
			TransactionConfigReference transactionConfigRef = TransactionConfigurationUtils.resolveTransactionConfigForErrorDetectionMeasure(transactionConfigContainer, mReference);
			addBtSplittings(result, transactionConfigRef);
		}
		if (mReference.getMeasureType() == MeasureType.ViolationMeasure){
			TransactionConfigReference transactionConfigRef = TransactionConfigurationUtils.resolveTransactionConfigForViolationMeasure(transactionConfigContainer, mReference);
			addBtSplittings(result, transactionConfigRef);
		}
        if (mReference.getMeasureType() == MeasureType.RateMeasure){
        
            CoreMeasureInterface coreMeasure = mReference.getDataObjectReadOnly();
            // The assert runs only when assertions are enabled; the cast below needs the measure
            // data to be a RateMeasure either way.
            assert coreMeasure instanceof RateMeasure : "coreMeasure of MeasureType.RateMeasure must be instance of RateMeasure "+ mReference + " " + coreMeasure;
        
            RateMeasure rateMeasure = (RateMeasure) coreMeasure;
        
            // Recursive: each operand is resolved according to its own type. Each call returns a
            // new set, so firstSet can be narrowed in place. Example: dividend offers A and B,
            // divisor offers B and C, and the result holds only B.
            Collection<BtSplitting> firstSet = getBtSplittings(rateMeasure.getDividend(), transactionConfigContainer);
            firstSet.retainAll(getBtSplittings(rateMeasure.getDivisor(), transactionConfigContainer));
        
            result.addAll(firstSet);
        }
        
		return result;
	}

	private static void addBtSplittings(Collection<BtSplitting> destination, TransactionConfigReference transactionConfigRef) {
		// Add BT splittings
		if (transactionConfigRef != null && transactionConfigRef.getDataObjectReadOnly() != null) {
			TransactionConfigInterface transactionConfig = transactionConfigRef.getDataObjectReadOnly();
			// Tag indexes start at 1 and rise by one per group-type data config, in the order the
			// configuration returns them; the first config gets the tag name for index 1, the
			// second for index 2.
			int tagId = 1;
			for (TransactionDataConfigInterface transactionDataConfig : (List<TransactionDataConfigInterface>) (List) transactionConfig.getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.group)) {
				String measureKeyId = transactionDataConfig.getMeasureReference().getKeyId();
				String measureDisplayName = transactionDataConfig.getMeasureReference().getDisplayName();
				String tagName = TransactionConfigurationUtils.getTagNameForSplittingIndex(tagId);
				++tagId;
				destination.add(new BtSplitting(tagName, measureKeyId, measureDisplayName));
			}
		}
	}

	@Nonnull
	public static Set<String> getAdditionalSplittings(@Nonnull MeasureReferenceInterface<?> mReference) {
    	Set<String> ret = new LinkedHashSet<String>();
    	// The measure must have a non-null metric key id, since equals is called on it.
    	String metricKeyId = mReference.getMetricKeyId();
        // The tests are independent, so one key id can collect several entries; they keep the
        // order of the tests below.
        if (metricKeyId.equals("Network Bytes Received per Second") 
        		|| metricKeyId.equals("Network Bytes Sent per Second")) {
			ret.add("nic");
    	}
        if (metricKeyId.equals("Disk Storage Available")
    			|| metricKeyId.equals("Disk Storage Utilization")
    			|| metricKeyId.equals("Disk Storage Usable") 
    			|| metricKeyId.equals("Disk Storage Used") 
    			|| metricKeyId.equals("Disk I/O Bytes Written per Second") 
    			|| metricKeyId.equals("Disk I/O Bytes Read per Second") 
    			|| metricKeyId.equals("Disk I/O Write Operations per Second") 
    			|| metricKeyId.equals("Disk I/O Read Operations per Second")) {
			ret.add("disk");
    	}
        if (metricKeyId.equals("Memory Pool Usage Used") 
    			|| metricKeyId.equals("Memory Pool Usage Committed")) {
			ret.add("pool");
    	}
        if (metricKeyId.equals("GC Collection Young Gen Time") 
    			|| metricKeyId.equals("GC Collection Old Gen Time")) {
			ret.add("garbage collector");
    	}
		if (metricKeyId.equals("Business Transaction Measure Count")){
			ret.add("Profile Name");
			ret.add("BT Name");
		}
		if (metricKeyId.equals("Non Business Transaction Measure Count")){
			ret.add("Profile Name");
			ret.add("Topic");
		}
		
		if (metricKeyId.equals("Baselining Delayed Queue Size")) {
			ret.add("Thread Name");
		}

		// The context and channel checks are delegated to MetricGroups and add to whatever the
		// fixed names above produced.
		if (MetricGroups.isContextRelevantSelfMonitoringMetric(metricKeyId)) {
			ret.add("Context");
		}

		if (MetricGroups.isChannelRelevantSelfMonitoringMetric(metricKeyId)) {
			ret.add("Channel");
		}

    	return ret;
    }
	
	public static boolean canSplitByAgent(@Nonnull MeasureReferenceInterface<?> mReference) {
		// Only the one group key checked here turns agent splitting off; every other key,
		// including null, gives true.
		return !"dynaTrace Frontend Process Statistics".equals(mReference.getMetricGroupKeyId());
	}

    public static boolean canSplitByApplication(@Nonnull MeasureReferenceInterface<?> mReference) {
		// The same group blocks application splitting; otherwise it is allowed exactly when the
		// measure is not application-aggregated.
		if ("dynaTrace Frontend Process Statistics".equals(mReference.getMetricGroupKeyId())) {
			return false;
		}
    	return !(mReference.isApplicationAggregated());
	}

}

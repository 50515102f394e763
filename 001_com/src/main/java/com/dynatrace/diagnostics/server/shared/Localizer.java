package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.IncidentRuleDisplayNames;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.builtins.BusinessTransactionDisplayNames;
import com.dynatrace.diagnostics.server.shared.builtins.MeasureDisplayNames;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

import java.util.Set;

public class Localizer {
	
	/**
	 * Only getLocalizedIncidentRuleName consults this; null means the built-in display names are
	 * used.
	 */
	private static LocalizerOverride override = null;
	
	/**
	 * Use this method to inject a custom override facade for the Localizer.
	 * 
	 * @param localizerOverride The new override or null
	 */
	public static void setOverride(LocalizerOverride localizerOverride) {
		override = localizerOverride;
	}
	
	/**
	 * @param identifier the lightweight measure identifier storing the implicit localization parameters
	 * @return the localized measure name
	 * 
	 * @see #getLocalizedMeasureName(MeasureReferenceInterface)
	 */
	public static String getLocalizedMeasureName(LightweightUniqueMeasureIdentifier identifier) {
		return getLocalizedMeasureName(identifier.getKeyId(), 
				identifier.getMetricKeyId(), 
				identifier.getMetricSimpleDisplayName(), 
				identifier.getMetricGroupKeyId());
	}
    
	/**
	 * Returns localized name of a measure. 
	 * If exact localized text cannot be generated, this method return best text based on the
	 * given reference.
	 * @param mri a reference to the measure in question
	 * @return localized name or null 
	 */
    public static String getLocalizedMeasureName(MeasureReferenceInterface<?> mri) {
    	if (mri == null) return null;
		return getLocalizedMeasureName(
				mri.getKeyId(), 
				mri.getMetricKeyId(), 
				mri.getMetricSimpleDisplayName(), 
				mri.getMetricGroupKeyId());
    }
    
    /**
     * Returns localized name of a measure. 
     * If exact localized text cannot be generated, this method will return best text based on other data provided.
     * 
     * @param keyId The measure keyId
     * @param metricKeyId The metric keyId
     * @param simpleDisplayName The fallback measure display name
     * @param metricGroupKeyId The metric group keyId
     * @return The localized name, either the metric name if the measure keyId equals to metric keyId, or any constructed measure name
     */
    public static String getLocalizedMeasureName(String keyId, String metricKeyId, String simpleDisplayName, String metricGroupKeyId) {
    	
    	// simpleDisplayName may be null, but if any of the three ids is null the result is null.
    	if (keyId == null || metricKeyId == null || metricGroupKeyId == null) return null;
    	
    	// A measure whose keyId equals its metric keyId is the metric itself, so the metric name
    	// is returned.
    	if (keyId.equals(metricKeyId)) {
    		// Metric
    		return getLocalizedMetricName(metricKeyId, simpleDisplayName, metricGroupKeyId);
    	} else {
    		//Measure, need to parse
    		if (hasMeasuresWithConstructedKeyIDs(metricGroupKeyId)) {
    			String metricLocalized = getLocalizedMetricName(metricKeyId, simpleDisplayName, metricGroupKeyId);
    			// Every occurrence of the metric keyId inside the measure keyId is replaced by the
    			// localized metric name. For example, metric "Count" in measure "Count - Tier A"
    			// gives the localized name followed by " - Tier A".
    			return keyId.replace(metricKeyId, metricLocalized);
    		} else if ("Error Detection".equals(metricGroupKeyId)) {
    			return getLocalizedErrorDetectionMeasureName(keyId);
    		} else if ("Threshold Violations".equals(metricGroupKeyId) && "Count".equals(metricKeyId)) {
    			String pattern = "";
    			
    			// Pattern without transaction
    			// Will be used as predictor if measure is without transaction
    			pattern = getLocalizedViolationMeasureName(keyId);
    			
    			// If id produced by getLocalizedViolationMeasureName is same as keyId, so it didn't contain transaction, thus violated transaction does not exist
    			if (keyId.equals(pattern)) {
    				// This is not a transaction violation, so the generic measure name lookup
    				// applies.
    				pattern = MeasureDisplayNames.getLocalizedString(keyId);
    			}
    			
    			return pattern;
    		} else if ("Business Transaction Results".equals(metricGroupKeyId) 
    				&& "Value".equals(metricKeyId)) {
    			// tx group
    			return TransactionConfigurationUtils.extractDisplayName(keyId);
    		} else {
    			// In any other group, the full keyId is looked up in MeasureDisplayNames.
    			return MeasureDisplayNames.getLocalizedString(keyId);
    		}
    		
    	}
    }
    
    /**
     * These groups build their measure keyIds by embedding the metric keyId. metricGroupKeyId must
     * not be null.
     */
    public static boolean hasMeasuresWithConstructedKeyIDs(String metricGroupKeyId) {
    	return metricGroupKeyId.equals("API Breakdown") 
    			|| metricGroupKeyId.equals("API") 
    			|| metricGroupKeyId.equals("Tier Subpaths");
    }
    
    /**
     * Returns localized name of a metric from metric group
     * 
     * @param metricKeyId The metric keyId
     * @param simpleDisplayName The fallback metric display name
     * @param metricGroupKeyId The metric group keyId
     * @return Localized metric name from metric group or given metricKeyID, null if metricKeyId or metricGroupKeyId param is null
     */
    public static String getLocalizedMetricName(String metricKeyId, String simpleDisplayName, String metricGroupKeyId) {
    	if (metricKeyId == null || metricGroupKeyId == null) return null;
    	
    	// Lookup order is the metric library's localizer name, then the given simpleDisplayName,
    	// then metricKeyId itself. The result is therefore non-null once both ids are non-null.
    	MetricGroupReferenceInterface mgri = MetricGroupFactory.instance().getMetricGroupProvider().getMetricGroup(metricGroupKeyId);
		if (mgri != null) {
			MetricReferenceInterface mri = mgri.get(metricKeyId);
			if (mri != null) {
				String simpleDisplayNameForLocalizer = mri.getSimpleDisplayNameForLocalizer();	
				if (simpleDisplayNameForLocalizer != null) return simpleDisplayNameForLocalizer;
			}
		}
    	
    	
    	// An empty fallback name counts as missing.
    	if (simpleDisplayName == null || simpleDisplayName.isEmpty()) {
    		return metricKeyId;
    	} else {
    		return simpleDisplayName;
    	}
    }
    
    /**
     * 
     * @param metricGroup The metricgroup reference
     * @return Localized metric group name, or the keyId of metricgroup itself
     */
    public static String getLocalizedMetricGroupName(MetricGroupReference metricGroup) {
    	if (metricGroup == null) return null;
    	// An unregistered group yields its keyId.
    	MetricGroupReferenceInterface mgri = MetricGroupFactory.instance().getMetricGroupProvider().getMetricGroup(metricGroup.getKeyId());
    	if (mgri == null) {
    		return metricGroup.getKeyId();
    	} else {
    		// This is an identity comparison. When the provider returns this same instance, the
    		// keyId is returned instead of a display name.
    		if (mgri == metricGroup) {
    			return metricGroup.getKeyId();
    		} else {
    			return mgri.getDisplayName();
    		}
    	}
    }
    
    public static String getLocalizedIncidentRuleName(RuleConfigReference ruleConfig) {
    	// An override, once set, takes over entirely, including the handling of a null ruleConfig.
    	if (override != null) {
    		return override.getLocalizedIncidentRuleName(ruleConfig);
    	} else {
    		if (ruleConfig == null) return null;
    		return IncidentRuleDisplayNames.getLocalizedString(ruleConfig.getKeyId());
    	}
	}
    
    public static String getLocalizedBusinessTransactionName(TransactionConfigReference transactionConfig) {
    	if (transactionConfig == null) return null;
    	return BusinessTransactionDisplayNames.getLocalizedString(transactionConfig.getKeyId());
	}
    
    public static String getLocalizedBusinessTransactionName(String transactionConfigKeyId) {
    	// There is no null check here; the key is passed to the display-name lookup as is.
    	return BusinessTransactionDisplayNames.getLocalizedString(transactionConfigKeyId);
	}
    
    public static String getLocalizedMeasureName(String measureConfigKeyId) {
    	if (measureConfigKeyId == null) return null;
    	
    	String localizedFromSarts = MeasureDisplayNames.getLocalizedString(measureConfigKeyId);
    	
    	// MeasureDisplayNames returns the key unchanged when it has no entry. Only then is the
    	// metric library searched, and the first group that contains the key wins.
    	if (measureConfigKeyId.equals(localizedFromSarts)) {
    		// If not found (keyID returned) then lookup in metric library
	    	for (MetricGroupReferenceInterface mgri : MetricGroupFactory.instance().getAllMetricGroups()) {
	    		MetricReferenceInterface mri = mgri.get(measureConfigKeyId);
	    		
	    		if (mri != null) return mri.getDisplayName(); // This is metric library, so there is localized DisplayName-s
	    	}
    	}
    	
    	return localizedFromSarts;
	}
    
    public static String getLocalizedViolationMeasureName(String measureConfigKeyId) {
    	if (measureConfigKeyId == null) return null;
    	// Violation of Response Time - Median (Login Transaction) -> Response Time - Median - Login Transaction
    	// Return localized string
    	final String prefix = "Violation of ";
    	
    	// Only ids shaped "Violation of ... )" are parsed. Anything else comes back unchanged, and
    	// getLocalizedMeasureName relies on that as its not-a-violation signal.
    	if (!measureConfigKeyId.startsWith(prefix) || !measureConfigKeyId.endsWith(")")) {
    		return measureConfigKeyId;
    	}
    	
    	// "Violation of Request Count (Login Transaction)" -> "Request Count (Login Transaction)"
    	String violationMeasureId = measureConfigKeyId.substring(prefix.length());
    	// "Request Count (Login Transaction)" -> "Login Transaction"
    	String transactionName = TransactionConfigurationUtils.extractTransactionName(violationMeasureId);

    	// Merge violation key format and formatted parts (goal is to keep formatting)
    	return TextUtils.merge(TransactionConfigurationUtils.LOCALIZED_VIOLATION_MEASURE_PREFIX,
    			new Object[]{TransactionConfigurationUtils.extractResultMeasureDisplayName(violationMeasureId) + " - " + getLocalizedBusinessTransactionName(transactionName)});
    }
    
    @SuppressWarnings("unchecked")
    public static String getLocalizedErrorDetectionMeasureName(String measureConfigKeyId) {
    	if (measureConfigKeyId == null) return null;
    	
    	MetricGroupReferenceInterface mgri = MetricGroupFactory.instance().getMetricGroupProvider().getMetricGroup("Error Detection");
    	
    	// The Error Detection group is used without a null check, so it must be registered with
    	// the provider.
    	MetricReferenceInterface mri = mgri.get(measureConfigKeyId);
    	
    	if (mri != null) return mri.getDisplayName(); // This is metric library, so there is localized DisplayName-s
    	
    	// Exception Count (/some/url)
    	// Try to find a matching metric id for ErrorDetection id
    	
    	for (String metricId : (Set<String>) (Set) mgri.keySet()) {
    		if (measureConfigKeyId.startsWith(metricId)) {
    			// Possible solution
    			String rest = measureConfigKeyId.substring(metricId.length());
    			// A matching prefix counts only when " of " follows it. For example, "Exception
    			// Count of /some/url" splits into "Exception Count" and "/some/url". The first
    			// match in key-set order wins.
    			if (!rest.startsWith(" of ")) continue;
    			String transactionName = rest.substring(" of ".length());
    			
    			// +metricId = Exception Count, +transactionName = /some/url
    			String localizedMetricName = mgri.get(metricId).getDisplayName();
    			String localizedTransactionName = getLocalizedBusinessTransactionName(transactionName);

    			return TextUtils.merge(TransactionConfigurationUtils.LOCALIZED_ERROR_DETECTION_MEASURE_NAME_PATTERN, new Object[]{localizedMetricName, localizedTransactionName});
    		}
    	}
    	
    	// No metric id matched, so the raw id is returned.
    	return measureConfigKeyId;
    }
    
    public static String getLocalizedPurePathNodeMethodName(NodeInfoInterface nii, boolean apiDetailsEnabled) {
    	// Without a special name the plain method name is used. Parameters are applied only when
    	// present.
    	if(nii.getSpecialMethodName().isNull())
    		return nii.getMethodName(apiDetailsEnabled);
    	if(nii.getSpecialMethodNameParameters() != null)
    		return nii.getSpecialMethodName().getLocalizedStringWithParams(apiDetailsEnabled, nii.getSpecialMethodNameParameters());
    	else
    		return nii.getSpecialMethodName().getLocalizedString(apiDetailsEnabled);
	}
    
    public static String getLocalizedPurePathNodeMethodName(NodeInfoInterface nii) {
    	// apiDetailsEnabled defaults to true.
    	return getLocalizedPurePathNodeMethodName(nii, true);
	}
    
    public interface LocalizerOverride {
    	public String getLocalizedIncidentRuleName(RuleConfigReference ruleConfig);
    }
}

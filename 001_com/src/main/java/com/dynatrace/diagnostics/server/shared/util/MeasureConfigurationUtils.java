package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.core.common.GroupingUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReferenceReferrer;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupUtils;
import com.dynatrace.diagnostics.core.realtime.measures.RateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ViolationMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.CoreMeasureReferenceInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Utility class for managing measure reference resolving within an 
 * {@link ApplicationConfig} object.
 * 
 *
 */
public class MeasureConfigurationUtils {

	/**
	 * Static utility class; not meant to be instantiated.
	 */
	private MeasureConfigurationUtils() {
	}
	
	/**
	 * Updates the specified MeasureReference within the given ApplicationConfig.
	 * 
	 * <p>The update ensures that a {@link MeasureReference}s reference agent
	 * groups that are valid within the ApplicationConfig.</p>
	 *  
	 * @param mri The MeasureReference to update
	 * @param appConfig The ApplicationConfig used to update the MeasureReference
	 */
	public static void consolidateMeasure(MeasureReferenceInterface<?> mri, 
			ApplicationConfig appConfig) {

		// A reference whose data object is not available is left unchanged.
		CoreMeasureInterface sourceMeasure = (CoreMeasureInterface) mri.getDataObjectReadOnly();
		
		if(sourceMeasure == null) {
			return;
		}
		
		Set<AgentGroupReference> sourceGroupReferences = sourceMeasure.getSourceGroupReferences();
		
		if(sourceGroupReferences != null) {
			// Loop over a copy, because the body removes from and adds to the live set. Changing a
			// standard set while iterating it directly fails.
			Set<AgentGroupReference> temp = new HashSet<AgentGroupReference>(sourceGroupReferences);			
			AgentGroupReference agentGroup;

			for (AgentGroupReference sourceGroupReference : temp) {
				// Null entries are skipped and stay in the live set.
				if (sourceGroupReference == null) {
					continue;
				}
				
				// Remove, then add the shared constant, so the set holds that instance rather than
				// an equal copy.
				if (sourceGroupReference.equals(ClientServerConstants.ALL_AGENT_GROUPS)) {
					sourceGroupReferences.remove(sourceGroupReference);
					sourceGroupReferences.add(ClientServerConstants.ALL_AGENT_GROUPS);
				} else { 
					// Other references are swapped for the application's own agent group with the
					// same key id. A reference with no match is dropped.
					agentGroup = appConfig.getAgentGroup(sourceGroupReference.getKeyId());
					
					sourceGroupReferences.remove(sourceGroupReference);
					
					if (agentGroup != null) {
						sourceGroupReferences.add(agentGroup);
					}
				}
			}
		
			// fall back to all agent groups if no valid group remains
			if (sourceGroupReferences.isEmpty()) {
				sourceGroupReferences.add(ClientServerConstants.ALL_AGENT_GROUPS);
			}

			// The set was changed in place; this writes it back to the measure. A null set means
			// nothing is changed.
			sourceMeasure.setSourceGroupIds(sourceGroupReferences);
		}
	}
	
	/**
	 * Checks if the MeasureReference is preconfigured.
	 * 
	 * @param mri The MeasureReference to check
	 * @return null if the MeasureConfig can be modified; otherwise, a (localized)
	 * status message as String
	 */
	public static String checkPreconfiguredMeasure(MeasureReferenceInterface<?> mri) {
		
		// A null reference counts as modifiable. The error detection check comes first, so such a
		// measure gets that message even when it is not user-defined.
		if(mri == null) {
			return null;
		}
		
		if(mri.isErrorDetection()) {
			return TextUtils.merge(Messages.MeasureConfigurationUtils_PRECONFIGURED_MEASURE_ERROR_DETETECTION_STATUS_MESSAGE,
							new Object[] { mri.getKeyId() });
		} else if (!mri.isUserdefined()) {
			return TextUtils.merge(Messages.MeasureConfigurationUtils_PRECONFIGURED_MEASURE_STATUS_MESSAGE,
							new Object[] { mri.getKeyId() });
		} 
		
		return null;
	}
	
	/**
	 * Checks if a {@link TransactionConfigReference} is preconfigured.
	 * 
	 * @param mri The TransactionConfigReference to check
	 * @return null if the TransactionConfig can be modified; otherwise, a (localized)
	 * status message as String
	 */
	public static String checkPreconfiguredTransaction(TransactionConfigReference mri) {
		
		// Same rules as for measures: null is modifiable, and the error detection message wins
		// over the not-user-defined one.
		String sMessage = null;
		
		if(mri == null) {
			return null;
		}
		
		
		if(mri.isErrorDetection()) {
			sMessage = TextUtils.merge(Messages.MeasureConfigurationUtils_PRECONFIGURED_BUSINESS_TRANSACTION_ERROR_DETETECTION_STATUS_MESSAGE, new Object[] { mri.getKeyId() });
		} else if (!mri.isUserdefined()) {
			sMessage = TextUtils.merge(Messages.MeasureConfigurationUtils_PRECONFIGURED_BUSINESS_TRANSACTION_STATUS_MESSAGE, new Object[] { mri.getKeyId() });
		} 
		
		return sMessage;
	}

	/**
	 * Checks if the referential integrity for a given {@link MeasureReference} 
	 * within the passed {@link ApplicationConfig} is still intact.
	 *  
	 * @param mri The MeasureReference to check
	 * @param aConfig The ApplicationConfig to check
	 * @return Returns a localized list (as String) of objects within the 
	 *         ApplicationConfig that still links to the given MeasureReference,
	 *         including Rules, Transactions and (aggregated) Measures.
	 */
	public static String referentialIntegrityCheck(MeasureReferenceInterface<?> mri, ApplicationConfig aConfig) {
		// Checks incident rules, transactions and the measure subscription.
		return referentialIntegrityCheck(mri, aConfig, true, true, true);
	}
	
	/**
	 * Checks if the referential integrity for a given {@link MeasureReference} 
	 * within the passed {@link ApplicationConfig} is still intact.
	 *  
	 * @param mri The MeasureReference to check.
	 * @param aConfig The ApplicationConfig to check.
	 * @param checkIncidentRules Should we check the {@link ApplicationConfig#getIncidentRuleConfigs()}?
	 * @param checkTransactions Should we check the {@link ApplicationConfig#getTransactionConfigs()}?
	 * @param checkMeasureSubscription Should we check the {@link ApplicationConfig#getMeasureSubscription()}?
	 * @return Returns a localized list (as String) of objects within the 
	 *         ApplicationConfig that still links to the given MeasureReference,
	 *         including Rules, Transactions and (aggregated) Measures.
	 */
	public static String referentialIntegrityCheck(MeasureReferenceInterface<?> mri, ApplicationConfig aConfig,
			boolean checkIncidentRules, boolean checkTransactions, boolean checkMeasureSubscription) {
		
		// Each section header is appended once, before its first hit. Every hit adds one
		// tab-indented line with a key id.
		StringBuilder sb = new StringBuilder();
		boolean firstIncident = true;
		boolean firstTransaction = true;
		boolean firstMeasure = true;
		
		if (checkIncidentRules) {
			// Rules
			for(RuleConfigReference ref : aConfig.getIncidentRuleConfigs()) {
				RuleConfig rule = ref.getDataObjectReadOnly();	
				
				if(rule == null) {
					continue;
				}
				
				for(RuleConditionConfig condition : rule.getRuleConditionConfigs()) {
					// A rule is listed once for each condition that uses the measure.
					if(condition.getMeasureReference().equals(mri)) {
						if(firstIncident) {
							sb.append(Messages.MeasureConfigurationUtils_INCIDENT_RULES_LABEL);
							firstIncident = false;
						}
						
						sb.append("\t").append(ref.getKeyId()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		
		if (checkTransactions) {
			// Transactions
			for(TransactionConfigReference ref : aConfig.getTransactionConfigs()) {
				TransactionConfigInterface transaction = ref.getDataObjectReadOnly();
				
				if(transaction == null) {
					continue;
				}
				
				// Error detection measures
				List<MeasureReferenceInterface<?>> lMeasureRefs = (List<MeasureReferenceInterface<?>>) (List) transaction.getMeasureReferences();
				
				if(lMeasureRefs != null) {
					// Measure references and transaction data configs share one transaction
					// header. A transaction can be listed once from each.
					for(MeasureReferenceInterface<?> errorMri : lMeasureRefs) {
						
						if(errorMri == null) {
							continue;
						}
						
						if(errorMri.equals(mri)) {
							if(firstTransaction) {
								sb.append(Messages.MeasureConfigurationUtils_BUSINESS_TRANSACTIONS_RULES);
								firstTransaction = false;
							}
							
							sb.append("\t").append(ref.getKeyId()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
				
				// Other measures
				for(TransactionDataConfigInterface mci : (List<TransactionDataConfigInterface>) (List) transaction.getTransactionDataConfigs()) {
					if(mci.getMeasureReference().equals(mri)) {
						if(firstTransaction) {
							sb.append(Messages.MeasureConfigurationUtils_BUSINESS_TRANSACTIONS_RULES);
							firstTransaction = false;
						}
							
						sb.append("\t").append(ref.getKeyId()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		
		if (checkMeasureSubscription) {
			// Measures
			for(Iterator iter = aConfig.getMeasureSubscription().iterator(); 
				iter.hasNext();) {
				MeasureReferenceInterface<?> measureRef = (MeasureReferenceInterface<?>) iter.next();
				
				// Only measures that refer to other measures are checked. A hit lists the
				// referring measure's key id, not the checked one.
				if(measureRef.getDataObjectReadOnly() instanceof MeasureReferenceReferrer) {
					Collection<MeasureReferenceInterface<?>> ratioRefs = 
						(Collection<MeasureReferenceInterface<?>>) (Collection) ((MeasureReferenceReferrer)measureRef.getDataObjectReadOnly()).getReferredMeasureReferences();
						
					if(ratioRefs != null && !ratioRefs.isEmpty()) {
						if(ratioRefs.contains(mri)) {
							if(firstMeasure) {
								sb.append(Messages.MeasureConfigurationUtils_MEASURES_LABEL);
								firstMeasure = false;
							}
							
							sb.append("\t").append(measureRef.getKeyId()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ 
						}
					}
				}
			}
		}
		// Returns null, never an empty string, when nothing references the measure.
		return sb.length() > 0 ? sb.toString() : null;
	}
	
	/**
	 * Checks if the referential integrity for a given {@link MeasureReference} 
	 * referenced by a List within the passed {@link ApplicationConfig} is still intact.
	 *  
	 * @param listMRI A list of MeasureReferences to check
	 * @param aConfig The ApplicationConfig to check
	 * @return Returns a localized list (as String) of objects within the 
	 *         ApplicationConfig that still links to the given MeasureReference,
	 *         including Rules, Transactions and (aggregated) Measures.
	 */
	public static String referentialIntegrityCheck(List<MeasureReferenceInterface<?>> listMRI, ApplicationConfig aConfig) {
		
		// Results are concatenated per measure, so section headers repeat for each measure that
		// has references.
		if(listMRI == null) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		
		for(MeasureReferenceInterface<?> mri : listMRI) {
			if(mri == null) {
				continue;
			}
			
			String sReturn = referentialIntegrityCheck(mri, aConfig);
			
			if(sReturn != null) {
				sb.append(sReturn);
			}
		}
		
		return sb.length() > 0 ? sb.toString() : null;
	}
	
	/**
	 * Deletes, via {@link ApplicationConfig#deleteCascade}, everything within
	 * the ApplicationConfig that is associated with the measure references
	 * contained in the passed list.
	 * 
	 * @param listMRI A list of MeasureReferences to delete
	 * @param aConfig The ApplicationConfig to delete from
	 */
	public static void deleteCascade(List<MeasureReferenceInterface<?>> listMRI, ApplicationConfig aConfig) {
		
		if(listMRI == null || listMRI.isEmpty()) {
			return;
		}
		
		// Iterate a copy so that changes to the passed list during the cascade do not disturb the
		// loop. Null entries are skipped.
		List<MeasureReferenceInterface<?>> measureRefs = new ArrayList<MeasureReferenceInterface<?>>(listMRI);
		
		for(MeasureReferenceInterface<?> mri : measureRefs) {
			if(mri == null) {
				continue;
			}
			
			aConfig.deleteCascade(mri);
		}
	}
	
	/**
	 * Checks if a {@link ErrorDetectionMeasure} is specified to be a percentage
	 * based measure.
	 *  
	 * @param mri {@link ErrorDetectionMeasure}
	 * @return Returns true if the referenced measure is an
	 * ErrorDetectionMeasure flagged as percentage.
	 */
	public static boolean isErrorDetectionPercentage(MeasureReference<?> mri) {

		if(mri == null) {
			return false;
		}
		
		Measure m = mri.getMeasure();

		if(m == null) {
			return false;
		}
		
		// The reference's measure type decides before the cast. If the type says error detection
		// but the object is not one, the cast throws ClassCastException.
		if (mri.getMeasureType() == MeasureType.ErrorDetectionMeasure) {
			ErrorDetectionMeasure edm = (ErrorDetectionMeasure)m;
			return edm.isPercentage();
		}
		
		return false;
	}
	
	/**
	 * Checks if a {@link ErrorDetectionMeasure} is specified to be a count based measure.
	 *  
	 * @param mri {@link ErrorDetectionMeasure}
	 * @return Returns true if the referenced measure is a server side
	 * ErrorDetectionMeasure flagged as count.
	 */
	public static boolean isErrorDetectionCount(MeasureReferenceInterface<?> mri) {
		if(mri == null) {
			return false;
		}
		
		MeasureInterface m = mri.getMeasure();
		// Only measures in the server service context qualify.
		if(m == null || m.getServiceContext() != ServiceContext.SERVER) {
			return false;
		}
		
		if (mri.getMeasureType() == MeasureType.ErrorDetectionMeasure) {
			ErrorDetectionMeasure edm = (ErrorDetectionMeasure)m;
			return edm.isCount();
		}
		
		return false;
	}
	
	/**
	 * Resolves the appropriate {@link BaselineTestMethod} for the passed {@link UniqueMeasureIdentifierInterface}.
	 * <br/>
	 * Returns {@link BaselineTestMethod#NONE} if the measure does not calculate baselines,
	 * otherwise the metric's test method, falling back to error detection.<br/>
	 */
	public static BaselineTestMethod resolveBaselineTestMethod(UniqueMeasureIdentifierInterface umii) {
		// Order matters: calculateBaselines false gives NONE before the metric is consulted. Next
		// comes the metric's own method. Without a measure or metric, error detection count values
		// use BINOM and everything else uses KS. umii must not be null.
		MeasureInterface measure = umii.getMeasure();
		if (measure != null) {
			if (!measure.isCalculateBaselines())
				return BaselineTestMethod.NONE; 
			
			MetricInterface metric = measure.getMetric(); 
			if (metric != null) {
				return metric.getBaselineTestMethod();
			}
		}
		
		return umii.isErrorDetectionCountValue() ? BaselineTestMethod.BINOM : BaselineTestMethod.KS;
	}
	
	/**
	 * Resolves the appropriate {@link BaselineTestMethod} for the passed {@link UniqueMeasureIdentifierInterface}.<br/>
	 * Like the above {@link #resolveBaselineTestMethod(UniqueMeasureIdentifierInterface)}, but ignores any attribute
	 * from the measure (e.g. calculateBaselines), it only looks at the metric or falls back to error detection. Thus, it
	 * ignores any special treatment.<br/>
	 */
	public static BaselineTestMethod resolveMetricBaselineTestMethod(UniqueMeasureIdentifierInterface umii) {
		// Same fallback as resolveBaselineTestMethod, but calculateBaselines is never consulted.
		MeasureInterface measure = umii.getMeasure();
		if (measure != null) {
			MetricInterface metric = measure.getMetric(); 
			if (metric != null) {
				return metric.getBaselineTestMethod();
			}
		}
		
		return umii.isErrorDetectionCountValue() ? BaselineTestMethod.BINOM : BaselineTestMethod.KS;
	}
	
	public static boolean isBaseliningUmi(UniqueMeasureIdentifierInterface umii) {
		// Exact class comparison, so subclasses of GroupingUniqueMeasureIdentifier still count as
		// baselining. A null measure reference or a dynamic configuration excludes the identifier.
		return umii.getClass() != GroupingUniqueMeasureIdentifier.class
				&& !umii.isSelfMonitoring() 
				&& umii.getMeasureReference() != null 
				&& !umii.getMeasureReference().isDynamicConfig() 
				&& !"dynaTrace Self-Monitoring".equals(umii.getSystemId()); //$NON-NLS-1$
	}

	/**
	 * Consolidate possible references for renamed measure keys.
	 *	<p>This is only useful for non-aggregated measure keys.</p>
	 *  
	 * @param appConfig The app config to update references for
	 * @param oldMeasureRef The old non-aggregated measure reference
	 * @param oldExtension The extension used for the name of the old 
	 * measure reference
	 * @param newMeasureRef The new non-aggregated measure reference
	 * @param newExtension The extension used for the name of the new 
	 * measure reference
	 * @see StaticMeasureKey
	 * @see MeasureConfigurationUtils#lookUpMeasure(ApplicationConfig, StaticMeasureKey)
	 */
	public static void consolidateRenamedMeasureKeyId(ApplicationConfig appConfig, 
			MeasureReferenceInterface<?> oldMeasureRef, String oldExtension, StaticMeasureKey oldAggregateRef, 
			MeasureReferenceInterface<?> newMeasureRef, String newExtension) {
		
		if(appConfig == null) {
			return;
		}
		
		// Transaction measures are matched by the key "<transaction name> (<old key ext>)". They
		// are renamed by swapping only the extension passed to oldMeasureRef.getKeyIdExt. Key and
		// parent key get the same value.
		if(appConfig.getMeasureSubscription() != null) {
			// Change aggregate measure references
			for(Iterator iter = appConfig.getMeasureSubscription().iterator(); iter.hasNext();) {
				MeasureReferenceInterface<?> measureRef = (MeasureReferenceInterface<?>) iter.next();
				MeasureInterface m = measureRef.getMeasure();
				if(m == null) {
					continue;
				}
				if (measureRef.getMeasureType() == MeasureType.TransactionMeasure) {
					TransactionMeasure tm = (TransactionMeasure)measureRef.getMeasure();
					if(tm.getTransactionName() == null) {
						continue;
					}
					
					String tempExt = tm.getTransactionName() + " (" + oldMeasureRef.getKeyIdExt(oldExtension) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
					if (measureRef.getKeyId().equals(tempExt)) {
						tempExt = tm.getTransactionName() + " (" + oldMeasureRef.getKeyIdExt(newExtension) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
						
						measureRef.setKeyId(tempExt);
						measureRef.setParentKeyId(tempExt);
					}							
				}  else if (m instanceof MeasureReferenceReferrer) {
					MeasureReferenceReferrer mrr = (MeasureReferenceReferrer)m; 
					Collection<MeasureReferenceInterface<?>> refs2 = (Collection<MeasureReferenceInterface<?>>) (Collection) mrr.getReferredMeasureReferences();
					for(MeasureReferenceInterface<?> ref : refs2) {
						if(ref == null || ref.getMeasure() == null) {
							continue;
						}
						
						// References equal to newMeasureRef get both key id and parent key id set
						// to newExtension itself.
						if (ref.equals(newMeasureRef)) {
							ref.setKeyId(newExtension);
							ref.setParentKeyId(newExtension);
						} 
					}
				}
			}
		}
		
		//Change UemConfig keys
		UEMConfig uemConfig = appConfig.getUEMConfig();
		if (uemConfig != null) {
			// The UEM key oldAggregateRef is replaced by a key built from oldMeasureRef.
			uemConfig.replaceMeasureKey(oldAggregateRef, new StaticMeasureKey((CoreMeasureReferenceInterface) oldMeasureRef));
		}
	}
	
	/**
	 * Look up a measure within an app config.
	 * 
	 * @param aConfig The app config to examine
	 * @param smKey The StaticKeyKey to use for the look up
	 * @return The non-aggregated MeasureReference specified by the key
	 * @see StaticMeasureKey
	 */
	public static MeasureReferenceInterface<?> lookUpMeasure(ApplicationConfig aConfig, StaticMeasureKey smKey) {
		
		if(smKey == null) {
			return null;
		}
		
		// Builds a probe reference from the key parts, used only to look up the subscribed
		// measure.
		MeasureReference mr = new MeasureReference(smKey.getMeasureKeyId(),
				smKey.getParentKeyId(), smKey.getMetricKeyId(), smKey.getMetricGroupKeyId());
		
		// normalize the parent key and the metric group key
		mr.syncParentKeyId();
		// Normalize parent key and metric group key so the probe matches the form stored in the
		// subscription. aConfig must not be null.
		mr.setMetricGroupKeyId(MetricGroupUtils.checkMetricGroupKeyId(mr.getMetricGroupKeyId(), mr.getMetricKeyId()));
		
		return aConfig.getMeasureSubscription().getMeasureByReference(mr);
	}
		
	/**
	 * Gets the MeasureReference of the measure that the passed measure 
	 * aggregates (divisor of a rate measure, source of a violation or error 
	 * detection measure).
	 * 
	 * @param measureRef The non or/and a aggregated measure reference
	 * @return The measure reference for the aggregated measure, or null.
	 */
	public static MeasureReferenceInterface<?> getAggregatedMeasure(MeasureReferenceInterface<?> measureRef) {
		
		// measureRef must not be null. A rate divisor is followed recursively: rate A with divisor
		// rate B, whose divisor is C, gives C. Violation and error detection measures resolve one
		// level only. Other types give null.
		MeasureType mt = measureRef.getMeasureType();
		Measure measure = (Measure)measureRef.getDataObjectReadOnly();
		MeasureReferenceInterface<?> aggregateRef = null;
		
		if (MeasureType.RateMeasure.equals(mt)) {
			aggregateRef = ((RateMeasure)measure).getDivisor();
			if (aggregateRef != null) {
				MeasureReferenceInterface<?> tmp = getAggregatedMeasure(aggregateRef);
				aggregateRef = tmp != null ? tmp : aggregateRef;
			}
		} 
		else if (MeasureType.ViolationMeasure.equals(mt)) {
			aggregateRef = ((ViolationMeasure)measure).getSourceMeasureReference();
		}
		else if (MeasureType.ErrorDetectionMeasure.equals(mt)) {
			aggregateRef = ((ErrorDetectionMeasure)measure).getSourceMeasureReference();
		}
		
		return aggregateRef;
	}
	
	/**
	 * Returns a Set of measure keys that are used for error detection.
	 */
	public static Set<String> getErrorDetectionKeyIds(ApplicationConfig aConfig) {
		// Never returns null. A null config gives an empty set.
		Set<String> errorDetectionKeyIds = new HashSet<String>();
		
		if (aConfig == null)
			return errorDetectionKeyIds;
		
		Collection<TransactionConfigReference> transactions = aConfig.getTransactionConfigs();
		
		for (TransactionConfigReference transactionRef : transactions) {
			// Only error detection transactions whose data object is available contribute keys.
			if (transactionRef == null || transactionRef.getDataObjectReadOnly() == null || !transactionRef.isErrorDetection())
				continue;
			
			TransactionConfigInterface transaction = transactionRef.getDataObjectReadOnly();
			List<TransactionDataConfigInterface> mciList = (List<TransactionDataConfigInterface>) (List) transaction.getTransactionDataConfigs();
			
			for(TransactionDataConfigInterface mci : mciList) {
				if(mci == null)
					continue;
				
				MeasureReferenceInterface<?> measureRef = mci.getMeasureReference();
				
				if (measureRef == null)
					continue;
				
				errorDetectionKeyIds.add(measureRef.getKeyId());
			}
		}
		return errorDetectionKeyIds;
	}
	
	/**
	 * This method determines whether a MeasureReference represents an Error 
	 * Detection measure.
	 * 
	 * <p>If <code>errorDetectionKeyIds</code> is not <code>null</code> this set of 
	 * measure keys is used to determine whether particular measure is used for 
	 * error detection.</p>
	 * 
	 * @param measureRef the measure reference
	 * @param errorDetectionKeyIds a set of key ids, used for error detection
	 * 
	 * @return <code>true</code> if a given measure key represents error detection ,<code>false</code> otherwise
	 */
	public static boolean isErrorDetectionMeasure(MeasureReferenceInterface<?> measureRef, Set<String> errorDetectionKeyIds) {
		
		boolean isErrorDetection = false;

		// Without both a metric group key and a metric key the result is false, even for an
		// ErrorDetectionMeasure type.
		if (measureRef.getMetricGroupKeyId() == null || measureRef.getMetricKeyId() == null)
			return isErrorDetection;
		
		String keyId = measureRef.getParentKeyId();
		String mgKeyId = measureRef.getMetricGroupKeyId();
		String mKeyId = measureRef.getMetricKeyId();
		Measure measure = (Measure) measureRef.getDataObjectReadOnly();
		
		// Response status code measures count only when their metric group passes ifBTSplitting.
		if (measure != null && measure.getMetricReference() != null && measure.getMetricReference().getMetricGroupReference() != null
				&& "Web Requests - Response Status Code".equals(mKeyId)) { //$NON-NLS-1$
					
			isErrorDetection = TransactionConfigurationUtils.ifBTSplitting(measure.getMetricReference().getMetricGroupReference());
				
		} else if ("Count".equals(mKeyId) //$NON-NLS-1$
				&& "Exceptions".equals(mgKeyId)) { //$NON-NLS-1$
				
			isErrorDetection = true;

		} else if ("Count".equals(mKeyId) //$NON-NLS-1$
				&& "Logging".equals(mgKeyId)) { //$NON-NLS-1$
				
			isErrorDetection = true;

		}

		// When a key set is given, a candidate must also appear in it, matched by parent key id.
		if (isErrorDetection && errorDetectionKeyIds != null) {
			isErrorDetection = errorDetectionKeyIds.contains(keyId); 
		}
		// A measure of type ErrorDetectionMeasure is always reported once past the early return.
		return isErrorDetection || measureRef.getMeasureType() == MeasureType.ErrorDetectionMeasure;
	}
	
}

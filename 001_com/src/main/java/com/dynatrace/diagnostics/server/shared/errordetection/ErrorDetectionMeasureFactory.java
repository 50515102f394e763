/*
 * Builds error detection measures for each supported error type and wires them into an
 * application's measure subscription and its error transaction configs. A caller passes either a
 * metric group factory, from which getErrorDetectionMetric picks the matching metric by its key id
 * and its group's key id, or a metric reference directly. createMeasure builds and configures the
 * type-specific measure, and registerErrorDetectionMeasure adds its reference to the subscription
 * and to each transaction config as one evaluate entry and one filter entry, adjusting the
 * config's counters. deleteAndUnregisterErrorDetectionMeasure undoes those entries and counters,
 * and relinkFilterConcatenators keeps the filter chain's concatenators consistent after both. All
 * methods are static and change the passed config objects in place.
 */
package com.dynatrace.diagnostics.server.shared.errordetection;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorEvaluationSeverity;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.LoggingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MobileErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PhpErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteUtils;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;
import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.SubscriptionType;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ErrorDetectionMeasureFactory {
	
    /**
     * Creates an error detection measure and registers the measure reference -
     * furthermore it creates, initializes and registers an error detection measure
     * reference to a local transaction.
     * 
     * @return
     * 		null: if no clientMeasure could be found or if no transaction config has been passed
     */
	public static MeasureReferenceInterface<?> createAndRegisterErrorDetectionMeasure(String name, 
			MetricGroupFactory measureGroupFactory, 
			ErrorTransactionType errorType, 
			Collection<TransactionConfigReference> transactionConfigs,
			ErrorEvaluationSeverity severity,
			boolean copyOnConflict, ApplicationConfig app, boolean silent) {
		// retrieve client measure
		MetricReferenceInterface mri = getErrorDetectionMetric(measureGroupFactory, errorType);
		// if no client measure could be found return null
		return createAndRegisterErrorDetectionMeasure(name, mri, errorType, transactionConfigs, severity, copyOnConflict, app, silent);
	}
	
    /**
     * Creates an error detection measure and registers the measure reference -
     * furthermore it creates, initializes and registers an error detection measure
     * reference to a local transaction.
     * 
     * @return
     * 		null: if no transaction config has been passed
     */
	public static MeasureReferenceInterface<?> createAndRegisterErrorDetectionMeasure(String name, 
			MetricReferenceInterface mri, 
			ErrorTransactionType errorType, 
			Collection<TransactionConfigReference> transactionConfigs,
			ErrorEvaluationSeverity severity,
			boolean copyOnConflict, ApplicationConfig app, boolean silent) {
		// create measure reference
		MeasureInterface<?> measure = ErrorDetectionMeasureFactory.createMeasure(mri, errorType, severity);
		// register measure
		return registerErrorDetectionMeasure(name, measure, errorType, transactionConfigs, copyOnConflict, app, silent);
	}
	
    /**
     * Deletes an error detection measure reference from a main / local transaction.
     * 
     * @param measureReference the measure reference to delete
     * @param transactionConfigs the transaction configs from which the measure reference should be deleted
     * @return 
     * 		true: if measure reference was registered and has now been removed from the measure subscription.
     * 		false: measure has not been registered in the specified measure subscription
     */
	public static boolean deleteAndUnregisterErrorDetectionMeasure(MeasureReferenceInterface<?> measureReference,
			Collection<TransactionConfigReference> transactionConfigs,
			ProcessibleMeasureSubscription measureSubscription) {
		
        // Returns false without touching the subscription when there is no reference to remove or
        // no config to clean up.
        if (measureReference == null || transactionConfigs == null || transactionConfigs.isEmpty()) {
        	return false;
        }

        // The configs are edited only when the subscription really held the reference; otherwise
        // they stay as they are and false is returned.
        boolean success = measureSubscription.remove(measureReference);
        
        if (success) {
        	// relink filters in configs
			for (TransactionConfigReference tcr : transactionConfigs) {
				TransactionConfigInterface tci = tcr.getDataObjectReadOnly();

				// delete transaction data configs that are linked to the measure reference
				for (Iterator<?> tdcIt = tci.getTransactionDataConfigs().iterator(); tdcIt.hasNext();) {
					TransactionDataConfigInterface t = (TransactionDataConfigInterface) tdcIt.next();
					// Each data config that points at this reference is removed and the counter
					// for its function is decremented, mirroring registration; one evaluate entry
					// plus one filter entry lowers nrOfEvals and nrOfFilters by one each.
					if (t.getMeasureReference().equals(measureReference)) {
						// Any function other than evaluate, filter or group has no case here, so
						// such an entry is removed without changing a counter.
						switch (t.getFunction()) {
							case evaluate:
								tci.setNrOfEvals(tci.getNrOfEvals() - 1);
								break;
							case filter:
								tci.setNrOfFilters(tci.getNrOfFilters() - 1);
								break;
							case group:
								tci.setNrOfGroups(tci.getNrOfGroups() - 1);
								break;
						}
						tdcIt.remove();
					}
				}

				// relink filter concatenators
				relinkFilterConcatenators(tcr);
			}

			// set measure reference info to "none"
			((CoreMeasureInterface) measureReference.getDataObjectReadOnly()).setErrorDetectType(ErrorTransactionType.none);
        }
        
        
        return success;
	}
	
    /**
     * Registers an error detection measure reference based on the passed {@link MeasureInterface} reference.
     * 
     * @return the {@link MeasureReferenceInterface} to the error detection measure reference that has been registered to
     * the applications measure subscription (may be the referenced measure, may be a copy). <code>null</code> if no transaction 
     * config has been passed.
     */
	public static MeasureReferenceInterface<?> registerErrorDetectionMeasure(String name, 
			MeasureInterface<?> measure, 
			ErrorTransactionType errorType, 
			Collection<TransactionConfigReference> transactionConfigs,
			boolean copyOnConflict, ApplicationConfig app, boolean silent) {
        // A null measure or an empty config list returns null before the application check, so a
        // null app does not throw in that case.
        if (measure == null || transactionConfigs == null || transactionConfigs.isEmpty()) {
        	return null;
        }

        if (app == null) {
        	throw new IllegalArgumentException("Application config is not allowed to be null!");
        }
        
        // Every config is validated before anything is changed, so a type mismatch throws while
        // the subscription and all configs are still untouched.
        for (TransactionConfigReference tcr : transactionConfigs) {
        	if (tcr.getDataObjectReadOnly().getErrorTransactionType() != errorType) {
        		throw new IllegalArgumentException("Unable to register measure to transaction " + tcr.getKeyId() + " as it is not of error transaction type " + errorType);
        	}
        }
        
        MeasureReferenceInterface<?> measureReference = null;

        ProcessibleMeasureSubscription msub = app.getMeasureSubscription();
    		// A null or empty name falls back to the fixed label for the error type, for example
    		// logging becomes "Logging Rule".
    		if (name == null || name.isEmpty()) {
    			name = getErrorTypeName(errorType);
    		}
    		MeasureReference mr = new MeasureReference(name, (Measure) measure);
    		mr.syncParentKeyId();
    		// Looks for an equal reference already held by the subscription; a non-null result is
    		// a clash.
    		measureReference = msub.getMeasureByReference(mr);
    		if (measureReference == null) {
    			measureReference = mr;
    			msub.add(measureReference);
    		} else {
    			// clash
    			if (copyOnConflict == true) {
    				// AllMatcher selects every reference in the subscription, so the copy name is
    				// checked against all of them.
    				String measureName = PasteUtils.findUniqueCopyNameForReferenceObject(name, msub.getMatchingMeasureReferences((Predicate) new Predicate.AllMatcher()));
    				measureReference = new MeasureReference(measureName, (Measure) measure);
    				measureReference.syncParentKeyId();
    				msub.add(measureReference);
    			}
    		}
        
        /*
         * iterate through all passed transaction configs and add create new transaction config measure references
         */
		for (TransactionConfigReference tcr : transactionConfigs) {
			// retrieve transaction config from reference
			TransactionConfigInterface tci = tcr.getDataObjectReadOnly();
			
			// connect measure reference to measure
			((CoreMeasureInterface) measureReference.getDataObjectReadOnly()).setErrorDetectType(tci.getErrorTransactionType());
			
			{
				// add measure reference to eval/filter in transaction config reference
				TransactionDataConfig tDataConfig = new TransactionDataConfig();
				// The evaluate entry sums the measure's values and raises nrOfEvals, which
				// deleteAndUnregisterErrorDetectionMeasure lowers again.
				tDataConfig.setMeasureReference(measureReference);
				tDataConfig.setFunction(TransactionDataConfigInterface.FunctionType.evaluate);
				tDataConfig.setAggregation(AggregatorType.sum);
				tcr.getDataObjectReadOnly().getTransactionDataConfigs().add(tDataConfig);
				tci.setNrOfEvals(tci.getNrOfEvals() + 1);
			}
			
			{
				// add measure reference to eval/filter in transaction config reference
				TransactionDataConfig tDataConfig = new TransactionDataConfig();
				tDataConfig.setMeasureReference(measureReference);
				tDataConfig.setFunction(TransactionDataConfigInterface.FunctionType.filter);
				tDataConfig.setAggregation(AggregatorType.avg);
				// The or set here is provisional: relinkFilterConcatenators runs right after and,
				// since this filter was just appended last, turns it into and.
				tDataConfig.setConcatenator(ConcatenatorType.or);
				tcr.getDataObjectReadOnly().getTransactionDataConfigs().add(tDataConfig);
				tci.setNrOfFilters(tci.getNrOfFilters() + 1);
				
				// relink filter concatenators according to position in filter list
				relinkFilterConcatenators(tcr);
			}
			
            /*
             * update transaction's measures: remove measures that refer to measures which no longer exist - add
             * missing alert measures
             */
            List<MeasureReferenceInterface<?>> tmrNew = new ArrayList<MeasureReferenceInterface<?>>();
            
            // Snapshot of the config's previous measure references, checked one by one against the
            // application below.
            List<MeasureReferenceInterface<?>> tmrList = new ArrayList<MeasureReferenceInterface<?>>();
            if (tci.getMeasureReferences() != null) {
            	tmrList.addAll(tci.getMeasureReferences());
            }

            // Regenerates the transaction's measures from every metric group known to the
            // MetricGroupFactory singleton, using the app's subscription.
            tmrNew.addAll(TransactionConfigurationUtils.generateTransactionMeasures(
    				tcr, 
    				MetricGroupFactory.instance().getAllMetricGroups(),
    				false,
    				app,
    				msub,
    				silent));
		    
            // An old reference whose referential integrity check returns null is removed from the
            // application; a surviving one is carried over only in silent mode and only when the
            // regenerated list lacks it.
            for (Iterator<MeasureReferenceInterface<?>> iter = tmrList.iterator(); iter.hasNext();) {
            	MeasureReferenceInterface<?> mref = iter.next();
            	if( MeasureConfigurationUtils.referentialIntegrityCheck(mref, app) == null) {
					app.removeMeasure(mref);
            	} else {
                	if (silent && !tmrNew.contains(mref)) {
                		tmrNew.add(mref);
    				}
            	}
            }
            
            // The list returned by addOrReplaceMeasures, not tmrNew itself, becomes the config's
            // measure references.
            tci.setMeasureReferences(app.addOrReplaceMeasures(tmrNew));
		}
		

		// This is the newly added reference, the added copy, or, on a clash without
		// copyOnConflict, the reference that was already in the subscription.
		return measureReference;
		
	}
	
	
	/**
	 * Rewrites the concatenator of every filter entry by list position: each filter but the last
	 * gets or and the last gets and, so three filters become or, or, and. With no filters, or a
	 * null data object, nothing changes.
	 */
	private static void relinkFilterConcatenators(TransactionConfigReference tcr) {
		if (tcr.getDataObjectReadOnly() != null) {
			List<TransactionDataConfigInterface> tdcFilters = tcr.getDataObjectReadOnly().getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.filter);
			for (int i=0; i < tdcFilters.size(); i++) {
				TransactionDataConfigInterface tdc = tdcFilters.get(i);
				if (i == tdcFilters.size()-1) {
					tdc.setConcatenator(ConcatenatorType.and);
				} else {
					tdc.setConcatenator(ConcatenatorType.or);
				}
				
			}
		}
	}

	/**
	 * Scans every metric of the factory with the type's predicate; if several match, the last one
	 * iterated is kept, and null is returned when none match. An unsupported type throws from
	 * createMetricPredicate.
	 */
	public static MetricReferenceInterface getErrorDetectionMetric(MetricGroupFactory measureGroupFactory,
			ErrorTransactionType errorType) {
		MetricReferenceInterface mri = null;
		Predicate<MetricReferenceInterface> p = createMetricPredicate(errorType);
		
		for (MetricReferenceInterface m : measureGroupFactory.getMetrics().values()) {
			if (p.eval(m)) {
				mri = m;
			}
		}
		return mri;
	}
	
	public static MeasureInterface<MeasureConfig> createMeasure(MetricGroupFactory measureGroupFactory, ErrorTransactionType errorType, ErrorEvaluationSeverity severity) {
		return createMeasure(getErrorDetectionMetric(measureGroupFactory, errorType), errorType, severity);
	}
	
	/**
	 * Creates a MeasureInterface for the specified error type and sets severity as well.
	 * 
	 * @return the created MeasureInterface, or <code>null</code> if mri is <code>null</code>
	 */
	public static MeasureInterface<MeasureConfig> createMeasure(MetricReferenceInterface mri, ErrorTransactionType errorType, ErrorEvaluationSeverity severity) {
		if (mri == null) {
			return null;
		}
		// Held as a raw MeasureInterface so the shared setters below can be called whatever
		// concrete measure type was built.
		MeasureInterface measure = createConfiguredMeasure(errorType, mri);
		// Marks the measure as not user-defined.
		measure.setUserdefined(false);
		measure.setErrorDetectType(errorType);
		measure.setErrorEvaluationSeverity(severity);
		
		// set severe threshold to one violation
		measure.setThresholdUpperSevere(1);
		
		return measure;			
	}
	
	/**
	 * Any type without a case here, such as none, returns "Unknown Error Type" instead of
	 * throwing.
	 */
	public static String getErrorTypeName(ErrorTransactionType errorType) {
		switch (errorType) {
			case http_response_code : return "HTTP Response Code Rule";
			case exceptions : return "Java/.NET Exception Rule";
			case logging : return "Logging Rule";
			case browser_error: return "Browser Errors";
			case mobile_error: return "Mobile Errors"; 
			case php_error: return "PHP Exception/Error Rule";
		}
		
		return "Unknown Error Type";
	}
	
	/**
	 * Each supported type matches exactly one metric key id within one metric group key id, and
	 * both strings must be equal; any other type throws.
	 */
	private static Predicate<MetricReferenceInterface> createMetricPredicate(final ErrorTransactionType errorType) {
		switch (errorType) {
			case http_response_code: 
				return new Predicate<MetricReferenceInterface>() {
					@Override
					public boolean eval(MetricReferenceInterface m) {
						return "Web Requests - Response Status Code".equals(m.getKeyId()) && 
							"Business Transaction Evaluation/Filter/Grouping Values".equals(m.getMetricGroupReference().getKeyId());
					}
				};
			case exceptions:
				return new Predicate<MetricReferenceInterface>() {
					@Override
					public boolean eval(MetricReferenceInterface m) {
						return "Count".equals(m.getKeyId()) && 
							"Exceptions".equals(m.getMetricGroupReference().getKeyId());
					}
				};
			case logging:
				return new Predicate<MetricReferenceInterface>() {
					@Override
					public boolean eval(MetricReferenceInterface m) {
						return "Count".equals(m.getKeyId()) && 
							"Logging".equals(m.getMetricGroupReference().getKeyId());
					}
				};
			case browser_error:
				return new Predicate<MetricReferenceInterface>() {
					@Override
					public boolean eval(MetricReferenceInterface m) {
						return "Count".equals(m.getKeyId()) && 
							"Browser Errors".equals(m.getMetricGroupReference().getKeyId());
					}
				};
			case mobile_error:
				return new Predicate<MetricReferenceInterface>() {
					@Override
					public boolean eval(MetricReferenceInterface m) {
						return "Mobile Error Count".equals(m.getKeyId()) && 
							"Mobile Errors".equals(m.getMetricGroupReference().getKeyId());
					}
				};
			case php_error:
				return new Predicate<MetricReferenceInterface>() {
					@Override
					public boolean eval(MetricReferenceInterface m) {
						return "Php Error Count".equals(m.getKeyId()) && 
							"PHP Errors".equals(m.getMetricGroupReference().getKeyId());
					}
				};
		}
		
		throw new IllegalArgumentException("Error type " + errorType + " not supported");

	}

	/**
	 * Covers the same six types as createMetricPredicate, and each concrete measure gets its own
	 * defaults from its configure method.
	 */
	private static Measure<MeasureConfig> createConfiguredMeasure(ErrorTransactionType errorType, MetricReferenceInterface metricRef) {
		switch (errorType) {
			case http_response_code: return configureWebrequestMeasure(new WebrequestMeasure(metricRef));
			case exceptions: return configureExceptionMeasure(new ExceptionMeasure(metricRef));
			case logging: return configureLoggingMeasure(new LoggingMeasure(metricRef));
			case browser_error: return configureEndUserErrorMeasure(new EndUserErrorMeasure(metricRef));
			case mobile_error: return configureMobileErrorMeasure(new MobileErrorMeasure(metricRef));
			case php_error: return configurePhpErrorMeasure(new PhpErrorMeasure(metricRef));
		}
		
		throw new IllegalArgumentException("Error type " + errorType + " not supported");
	}
	
	/**
	 * PHP error measures run in the SERVER service context.
	 */
	private static PhpErrorMeasure configurePhpErrorMeasure(PhpErrorMeasure measure) {
		measure.setServiceContext(ServiceContext.SERVER);
		return measure;
	}

	/**
	 * Mobile error measures run in the END_USER service context, like browser errors.
	 */
	private static MobileErrorMeasure configureMobileErrorMeasure(MobileErrorMeasure measure) {
		measure.setServiceContext(ServiceContext.END_USER);
		return measure;
	}

	/**
	 * Exception measures are set to the captured_exception type.
	 */
	private static ExceptionMeasure configureExceptionMeasure(ExceptionMeasure measure) {
		measure.setExceptionType(ExceptionMeasure.ExceptionType.captured_exception);
		return measure;
	}
	
	/**
	 * Logging measures keep the defaults their constructor sets.
	 */
	private static LoggingMeasure configureLoggingMeasure(LoggingMeasure measure) {
		return measure;
	}
	
	/**
	 * URI and query both use starts matching, and the measure's value match is starts with the
	 * string "5", evaluated by occurrence.
	 */
	private static WebrequestMeasure configureWebrequestMeasure(WebrequestMeasure measure) {
		measure.setUriMatch(StringMatch.starts);
		measure.setQueryMatch(StringMatch.starts);
		measure.setMatch(Measure.Match.starts);
		measure.setValueToMatch("5");
		measure.setEvaluation(Measure.Evaluation.occurrence);
		return measure;
	}
	
	private static EndUserErrorMeasure configureEndUserErrorMeasure(EndUserErrorMeasure measure) {
		measure.setServiceContext(ServiceContext.END_USER);
		return measure;
	}	
	
	/**
	 * Builds a fresh config for the error type, in the END_USER context for browser and mobile
	 * errors and otherwise with the TransactionConfig default context, with mode all, no group
	 * aggregation and autosubscription. Its error type is the one registerErrorDetectionMeasure
	 * later checks each config against.
	 */
	public static TransactionConfig createPredefinedErrorDetectionTransactionConfig(ErrorTransactionType errorType) {
		TransactionConfig tc = new TransactionConfig();	
		tc.setErrorTransactionType(errorType);
		if (errorType == ErrorTransactionType.browser_error ||
				errorType == ErrorTransactionType.mobile_error) {
			tc.setServiceContext(ServiceContext.END_USER);
		}
		tc.setMode(TransactionConfigInterface.Mode.all);
		tc.setAggregateGroups(false);
		tc.setSubscriptionType(SubscriptionType.autosubscription);
		return tc;
	}

}

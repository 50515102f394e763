package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.SubscriptionType;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;

import java.util.List;

/**
 * Builder class to assist in the many-step creation of a Business Transaction.
 */
public class BusinessTransactionBuilder {
	private final ApplicationConfig applicationConfig;
	private final ProcessibleMeasureSubscription subscription;
	private final TransactionConfigContainer configContainer;
	private final List<MeasureReferenceInterface<?>> measureReferences;
	public TransactionConfig transactionConfig;
	private int nrOfEvals;
	private int nrOfFilters;
	private int nrOfGroups;
	private String name;

	private static final BusinessTransactionConfigBuilder NULL_CONFIG_BUILDER = new BusinessTransactionConfigBuilder(null);

	public BusinessTransactionBuilder(ApplicationConfig applicationConfig, ProcessibleMeasureSubscription subscription,
		TransactionConfigContainer configContainer, List<MeasureReferenceInterface<?>> measureReferences) {
		this.applicationConfig = applicationConfig;
		this.subscription = subscription;
		this.configContainer = configContainer;
		this.measureReferences = measureReferences;
	}

	/**
	 * Initializes the builder for the transaction-to-be-built, giving it the proposedTransactionName. The BusinessTransaction
	* is created with auto-subscription enabled.
	 */
	public void init(String proposedTransactionName) {
		init(proposedTransactionName, SubscriptionType.autosubscription);
	}

	/**
	 * Initializes the builder for the transaction-to-be-built, giving it the proposedTransactionName and the given subscription type.
	 */
	public void init(String proposedTransactionName, SubscriptionType subscriptionType) {
		this.name = proposedTransactionName;
		transactionConfig = new TransactionConfig();
		transactionConfig.setAggregateGroups(true);
		transactionConfig.setSubscriptionType(subscriptionType);
		nrOfEvals = 0;
		nrOfFilters = 0;
		nrOfGroups = 0;
	}

	/**
	 * Sets the given context to the BusinessTransaction
	 */
	public void context(ServiceContext serviceContext) {
		transactionConfig.setServiceContext(serviceContext);
	}
	
	/**
	 * Adds a <b>group</b> measureReference to the transaction.
	 * Use the returned TransactionConfigBuilder (e.g. for filters) to configure the measure further.
	 * Don't forget to call {@link #build()} to finish the transaction.
	 */
	public BusinessTransactionConfigBuilder group(MeasureReferenceInterface<?> measureReference) {
		if (measureReference != null) {
			final TransactionDataConfig transactionDataConfig = new TransactionDataConfig();
			transactionDataConfig.setMeasureReference(measureReference);
			transactionDataConfig.setFunction(TransactionDataConfigInterface.FunctionType.group);
			transactionConfig.getTransactionDataConfigs().add(transactionDataConfig);
			nrOfGroups++;
			return new BusinessTransactionConfigBuilder(transactionDataConfig);
		} else {
			return NULL_CONFIG_BUILDER;
		}
	}

	/**
	 * Finishes the transaction creation.
	 * @return a TransactionConfigReference to the built transaction
	 */
	public TransactionConfigReference build() {
		return build(null);
	}

	/**
	 * Finishes the transaction creation.
	 * @param base is the measureReference the new transaction's measure will be based on (if it was created).
	 * @return a TransactionConfigReference to the built transaction
	 */
	public TransactionConfigReference build(MeasureReferenceInterface<?> base) {
		transactionConfig.setNrOfEvals(nrOfEvals);
		transactionConfig.setNrOfFilters(nrOfFilters);
		transactionConfig.setNrOfGroups(nrOfGroups);
		
		final TransactionConfigReference tcr = new TransactionConfigReference(name, transactionConfig);
		configContainer.add(tcr);

		final List<MeasureReferenceInterface<?>> generateTransactionMeasures = TransactionConfigurationUtils.generateTransactionMeasures(tcr, MetricGroupFactory.instance().getAllMetricGroups(), false, applicationConfig, subscription, false, base);
		if (generateTransactionMeasures != null && !generateTransactionMeasures.isEmpty()) {
			measureReferences.addAll(generateTransactionMeasures);
		}
		
		return tcr;
	}

	/**
	 * Adds an <b>evaluate</b> measureReference to the builder.<br>
	 * Use the returned BusinessTransactionConfigBuilder for further configuring the data measure settings.
	 * Don't forget to call {@link #build()} to finish the transaction.
	 * @param measureReference the measure reference for this data measure
	 * @param aggregatorType the aggregator for this data measure. can be <code>null</code> to defer selection
	 * @return BusinessTransactionConfigBuilder to further configure the data measure
	 */

	public BusinessTransactionConfigBuilder eval(MeasureReferenceInterface<?> measureReference, AggregatorType aggregatorType) {
		if (measureReference != null) {
			final TransactionDataConfig transactionDataConfig = new TransactionDataConfig();
			transactionDataConfig.setMeasureReference(measureReference);
			transactionDataConfig.setFunction(TransactionDataConfigInterface.FunctionType.evaluate);
			if(aggregatorType != null){
				transactionDataConfig.setAggregation(aggregatorType);
			}
			transactionConfig.getTransactionDataConfigs().add(transactionDataConfig);
			nrOfEvals++;
			return new BusinessTransactionConfigBuilder(transactionDataConfig);
		} else {
			return NULL_CONFIG_BUILDER;
		}
	}
	
	/**
	 * Adds an <b>evaluate</b> measureReference to the transaction.
	 * Use the returned TransactionConfigBuilder for further configuring the data measure settings.
	 * Don't forget to call {@link #build()} to finish the transaction.
	 * @param measureReference the measure reference for this data measure
	 * @return TransactionConfigBuilder to further configure the data measure
	 */
	public BusinessTransactionConfigBuilder eval(MeasureReferenceInterface<?> measureReference) {
		return eval(measureReference, null);
	}

	/**
	 * Adds a <b>filter</b> measureReference to the transaction.
	 * Use the returned BusinessTransactionConfigBuilder for further configuring the data measure settings.
	 * Don't forget to call {@link #build()} to finish the transaction.
	 * @param measureReference the measure reference for this data measure
	 * @return TransactionConfigBuilder to further configure the data measure
	 */
	public BusinessTransactionConfigBuilder filter(MeasureReferenceInterface<?> measureReference) {
		if (measureReference != null) {
			final TransactionDataConfig transactionDataConfig = new TransactionDataConfig();
			transactionDataConfig.setMeasureReference(measureReference);
			transactionDataConfig.setFunction(TransactionDataConfigInterface.FunctionType.filter);
			transactionConfig.getTransactionDataConfigs().add(transactionDataConfig);
			nrOfFilters++;
			return new BusinessTransactionConfigBuilder(transactionDataConfig);
		} else {
			return NULL_CONFIG_BUILDER;
		}
	}

}

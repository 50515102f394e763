package com.dynatrace.diagnostics.measurefilter;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BasicMeasureKey;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * A MeasureFilter that filters on the following bases:
 * </p>
 * 
 * <ul>
 * <li>The measure is used on a transaction that has a certain service
 * context</li>
 * <li>The measure has a certain service context</li>
 * </ul>
 * 
 * <p>
 * The filtering happens on the basis of {@link BasicMeasureKey}s.
 * </p>
 */
public class ServiceContextMeasureFilter extends BaseMeasureFilter
{
	private Set<ServiceContext> transactionContexts;
	private Set<ServiceContext> measureContexts;
	/**
	 * This field starts empty, so appliesTo is false until keys are loaded. loadMeasureKeys swaps
	 * in a fully built set with a single volatile write, so readers see either the old set or the
	 * new one, never a half-filled set.
	 */
	private volatile Set<BasicMeasureKey> measureKeys = New.HashSet();

	/**
	 * Create a new filter dealing with the given service contexts
	 * 
	 * @param transactionContexts
	 * @param measureContexts
	 */
	public ServiceContextMeasureFilter(ServiceContext[] transactionContexts, ServiceContext[] measureContexts) {
		// The arrays are copied into hash sets, so duplicate contexts collapse. A null array
		// throws NullPointerException from Arrays.asList.
		this.transactionContexts = new HashSet<>(Arrays.asList(transactionContexts));
		this.measureContexts = new HashSet<>(Arrays.asList(measureContexts));
	}

	/**
	 * Load measure information from an application configuration.
	 * 
	 * @param app
	 */
	public void loadMeasureKeys(ApplicationConfig app)
	{
		// Keys are collected in a local set and published only at the end.
		Set<BasicMeasureKey> measureKeys = New.HashSet();

		// Find all transactions that measure measures that use the correct service context
		// and are being measured on a source that has the correct service context
		for (TransactionConfigReference transactionRef : app.getTransactionConfigs()) {
			TransactionConfigInterface transactionConfig = transactionRef.getDataObjectReadOnly();
			// A disabled transaction contributes no keys, even when its context matches.
			if (transactionConfig.isEnabled() == false) {
				continue;
			}
			ServiceContext sourceServiceContext = transactionConfig.getServiceContext();
			// A key is added only when both conditions hold: the transaction's context is in
			// transactionContexts and the measure's context is in measureContexts.
			if (transactionContexts.contains(sourceServiceContext) == false) {
				continue;
			}
			for (TransactionDataConfigInterface tdc : transactionConfig.getTransactionDataConfigs()) {
				ServiceContext measureContext = tdc.getMeasure().getServiceContext();
				if (measureContexts.contains(measureContext)) {
					// The same measure used by several transactions yields a single key.
					measureKeys.add(tdc.getMeasureReference().createBasicMeasureKey());
				}
			}
		}

		// Also add measures that are used for UEM or are mapped to the service context
		ApplicationUEMConfiguration globalUEMConfig = app.getUEMConfig().getDefaultApplicationUEMConfig();
		// UEM lookup measures of the default config are added regardless of service context or
		// transaction state.
		for (StaticMeasureKey msm : globalUEMConfig.getConversionLookupMeasureKeys()) {
			if (msm != null) {
				measureKeys.add(toMeasureKey(msm));
			}
		}

		StaticMeasureKey visitorMeasure = globalUEMConfig.getVisitorNameLookupMeasureKey();
		if (visitorMeasure != null) {
			measureKeys.add(toMeasureKey(visitorMeasure));
		}

		for (StaticMeasureKey measure : globalUEMConfig.getVisitTagMeasures()) {
			measureKeys.add(toMeasureKey(measure));
		}

		StaticMeasureKey versionMeasure = globalUEMConfig.getAppVersionLookupMeasureKey();
		if (versionMeasure != null) {
			measureKeys.add(toMeasureKey(versionMeasure));
		}

		// Also add measures that are used for Application UEM or are mapped to the service context for each application
		for (Application application : app.getUEMConfig().getApplications()) {
			// Applications without their own UEM config are skipped. For the others, the same four
			// kinds of lookup measure as in the default config are added.
			if (application.getAppUEMConfig() == null)
				continue;
			for (StaticMeasureKey msm : application.getAppUEMConfig().getConversionLookupMeasureKeys()) {
				if (msm != null) {
					measureKeys.add(toMeasureKey(msm));
				}
			}

			visitorMeasure = application.getAppUEMConfig().getVisitorNameLookupMeasureKey();
			if (visitorMeasure != null) {
				measureKeys.add(toMeasureKey(visitorMeasure));
			}

			for (StaticMeasureKey measure : application.getAppUEMConfig().getVisitTagMeasures()) {
				measureKeys.add(toMeasureKey(measure));
			}

			versionMeasure = application.getAppUEMConfig().getAppVersionLookupMeasureKey();
			if (versionMeasure != null) {
				measureKeys.add(toMeasureKey(versionMeasure));
			}
		}

		// A single volatile write publishes the complete set.
		this.measureKeys = measureKeys;
	}

	/**
	 * Applies whenever at least one measure key has been loaded.
	 */
	@Override
	public boolean appliesTo(ApplicationConfig app) {
		// Only the loaded keys decide the result; app is not consulted.
		return measureKeys.size() > 0;
	}

	@Override
	protected boolean isExcluded(UniqueMeasureIdentifierInterface umii) {
		// There is no per-identifier exclusion: every entry whose key is in the set qualifies.
		return false;
	}

	@Override
	protected Set<BasicMeasureKey> getMeasureKeys() {
		return measureKeys;
	}

	private BasicMeasureKey toMeasureKey(StaticMeasureKey key) {
		// The key is built from the measure, metric and metric group ids, in that constructor
		// order.
		return new BasicMeasureKey(key.getMeasureKeyId(), key.getMetricKeyId(), key.getMetricGroupKeyId());
	}
}

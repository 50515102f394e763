/*
 * Copies measures, monitors, incident rules and business transactions from a source
 * ApplicationConfig into a destination one. Any item whose key already exists in the target is
 * skipped, and the rest are cloned with a runtime id of 0. copyData runs the four copy steps in a
 * fixed order: measures first, then monitors, incidents and transactions, whose measure references
 * are remapped through addMeasure so they point at instances in the destination subscription. Each
 * added item is recorded as a "label: key" line in configChanges or measureChanges, and getChanges
 * joins the two into the summary. Those builders are never cleared, so reusing one instance also
 * reports earlier copies. Static helpers load an ApplicationConfig from a stream with a
 * sensor-list ruleset provider and format lists of changes.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorDescriptor;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.resources.global.GlobalMessageConstants;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** This class is used to copy measures, monitors, incidents and business transactions
 * from one ApplicationConfig to another. Configuration of the target system profile
 * is preserved. Objects which exist will not be overwritten.
 */
public class MonitoringSetupHelper {
	private static final Logger logger = Logger.getLogger(MonitoringSetupHelper.class.getName());
	/**
	 * Newline-separated record of the monitors, schedules, incident rules and business
	 * transactions added by this instance; every copy method appends to it and nothing resets it.
	 */
	private final StringBuilder configChanges = new StringBuilder();
	/**
	 * Same kind of record for measures, written only by addMeasure.
	 */
	private final StringBuilder measureChanges = new StringBuilder();
		
	/**
	 * Returns a new builder, so callers cannot alter the internal records; the newline goes in
	 * only when both parts are non-empty, e.g. "Monitor: A" and "Measure: M" give "Monitor:
	 * A\nMeasure: M", while an empty part leaves the other unchanged.
	 */
	public StringBuilder getChanges() {
		StringBuilder ret = new StringBuilder(configChanges); 
		if (configChanges.length() > 0 && measureChanges.length() > 0) ret.append("\n");
		ret.append(measureChanges);
		return ret;
	}
	
	/**
	 * Each source measure goes through addMeasure with cloning, so measures that findMeasureExt
	 * already locates in the destination are left as they are and only the missing ones are cloned
	 * in.
	 */
	public void copyMeasures(ProcessibleMeasureSubscription srcMeasureSubscroption, ProcessibleMeasureSubscription destMeasureSubscroption) {
		for (Iterator iterator = srcMeasureSubscroption.iterator(); iterator.hasNext();) {
			MeasureReferenceInterface item = (MeasureReferenceInterface) iterator.next();
			addMeasure(destMeasureSubscroption, item, true);
		}
	}

	/**
	 * Monitors are matched by key; a copied monitor is a clone with runtime id 0 that is bound to
	 * the given destination session and listed in configChanges.
	 */
	public void copyMonitors(final SessionReference sessionReference, final MasterMonitorConfigReferenceContainer srcMonitors, final MasterMonitorConfigReferenceContainer destMonitors, final SchedulerConfig destSchedules) {

		for (MasterMonitorConfigReference monitor : srcMonitors) {
			if (destMonitors.get(monitor.getKeyId()) !=null){
				logger.info("Not copying monitor '" + monitor.getKeyId() + "', it already exists in the target sytem profile.");
				continue;
			}
			logger.info("Copying monitor '" + monitor.getKeyId() + "' to the target system profile");
			MasterMonitorConfigReference clonedMonitor = monitor.clone();
			clonedMonitor.setRuntimeId(0);
			clonedMonitor.setSessionReference(sessionReference);
			
			// The schedule is looked up by key in the destination scheduler config, so the added
			// monitor ends up referring to a destination schedule instance rather than the source
			// one.
			MasterMonitorConfig data = clonedMonitor.getDataObjectReadOnly();
			if (data.getScheduleReference() != null) {
				// make sure we have global ScheduleReference
				ScheduleReference scheduleReference = destSchedules.get(data.getScheduleReference().getKeyId());
				// When the destination has no schedule with that key, a clone with runtime id 0 is
				// added and recorded as well, so later monitors that share the schedule find it
				// and reuse it.
				if (scheduleReference == null) {
					scheduleReference = data.getScheduleReference().clone();
					scheduleReference.setRuntimeId(0);
					destSchedules.add(scheduleReference);
					if(configChanges.length() > 0) configChanges.append("\n");
					configChanges.append(GlobalMessageConstants.STRING_SCHEDULE).append(": ").append(scheduleReference.getKeyId());
				}

				data.setScheduleReference(scheduleReference);
			}
			destMonitors.add(clonedMonitor);
			// general message
			if(configChanges.length() > 0) configChanges.append("\n");
			configChanges.append(GlobalMessageConstants.STRING_MONITOR).append(": ").append(clonedMonitor.getKeyId());
		}
	}

	/**
	 * Incident rules missing from the destination are cloned with runtime id 0, and each rule
	 * condition's measure reference is replaced by the destination's matching measure, which is
	 * added first if absent.
	 */
	public void copyIncidents(final IncidentRuleConfigContainer srcIncidents, final IncidentRuleConfigContainer destIncidents, final ProcessibleMeasureSubscription destMeasureSubscroption) {
		for (RuleConfigReference rule: srcIncidents) {
			if (destIncidents.get(rule.getKeyId()) != null) {
				logger.info("Not copying incident '" + rule.getKeyId() + "', it already exists in the target sytem profile.");
				continue;
			}
			logger.info("Copying incident '" + rule.getKeyId() + "' to the target system profile");
			RuleConfigReference clonedRule = rule.clone();
			clonedRule.setRuntimeId(0);
			for (RuleConditionConfig ruleCondition : clonedRule.getDataObjectReadOnly().getRuleConditionConfigs()) {
				ruleCondition.setMeasureReference(addMeasure(destMeasureSubscroption, ruleCondition.getMeasureReference(), true));
			}

			destIncidents.add(clonedRule);
			if(configChanges.length() > 0) configChanges.append("\n");
			configChanges.append(GlobalMessageConstants.STRING_INCIDENT).append(": ").append(clonedRule.getKeyId());
		}
	}

	/**
	 * Business transactions missing from the target are cloned with runtime id 0. Their measure
	 * references and data-capture measures are remapped into destMeasureSubscription, and any
	 * transaction that lacks measures gets generated ones, using the metric groups of appConifg.
	 */
	public void copyBusinessTransactions(final TransactionConfigContainer container, final TransactionConfigContainer target, final ApplicationConfig appConifg,
			final ProcessibleMeasureSubscription destMeasureSubscription) {
		
		for (TransactionConfigReference transactionConfigReference : container) {
			if(target.get(transactionConfigReference.getKeyId()) != null){
				logger.info("Not copying business transaction '" + transactionConfigReference.getKeyId() + "', it already exists in the target sytem profile.");
				continue;
			}
			
			logger.info("Copying business transaction '" + transactionConfigReference.getKeyId() + "'.");
			TransactionConfigReference clonedTrancationReference = transactionConfigReference.clone();
			// The clone is null if the source transaction holds no data
			if(clonedTrancationReference == null) {
				if(logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, TextUtils.merge("{0} does not contain any data. Transaction will not be pasted.",transactionConfigReference));
				continue;
			}
			// reset runtimeID
			clonedTrancationReference.setRuntimeId(0);
			
			// When transaction is to be copied, set measureReference
			// or generate measure if source transaction does not have one
			List<MeasureReferenceInterface<?>> trxMeasureReferences = clonedTrancationReference.getDataObjectReadOnly().getMeasureReferences();
			// Null entries in the measure list are dropped; every other entry is replaced by its
			// destination equivalent, so the new list can be shorter than the source list.
			if(trxMeasureReferences != null && !trxMeasureReferences.isEmpty()) {
				List<MeasureReferenceInterface<?>> measureReferences = new ArrayList<MeasureReferenceInterface<?>>();
				// get reference for copied transaction
				for (MeasureReferenceInterface measureReference : trxMeasureReferences) {
					// Make sure we have a valid Measure
					if(measureReference == null) continue;
					measureReference = addMeasure(destMeasureSubscription, measureReference,true);
					measureReferences.add(measureReference);
				}
				// set new measureReference
				clonedTrancationReference.getDataObjectReadOnly().setMeasureReferences(measureReferences);
			} else {
				if(logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, TextUtils.merge("{0} does bring a valid Measure. Generating new one.",transactionConfigReference));
				// if source transaction does not have measure - generate new one
				List<MeasureReferenceInterface<?>> generatedMeasures = TransactionConfigurationUtils.generateTransactionMeasures(clonedTrancationReference,appConifg.getMetricGroupFactory().getAllMetricGroups(),true,appConifg,destMeasureSubscription,true);
				// if no measures could be generated - log it and continue
				if(generatedMeasures == null) {
					if(logger.isLoggable(Level.WARNING))
						logger.log(Level.WARNING, TextUtils.merge("Unable to generate a valid Measure for {0}. Transaction will not be pasted",transactionConfigReference));
					continue;
				} else {
					// consolidate and add generated measures to current subscription
					for (MeasureReferenceInterface generatedMeasure : generatedMeasures) {
						// Generated measures are consolidated against appConifg and then added
						// without cloning, so the subscription holds these same instances.
						if(generatedMeasure == null)continue;
						MeasureConfigurationUtils.consolidateMeasure(generatedMeasure, appConifg);
						addMeasure(destMeasureSubscription, generatedMeasure,false);
					}
				}
			}


			// Data-capture remapping and insertion happen only while the target still has no
			// transaction under this key.
			if(null == target.get(transactionConfigReference.getKeyId())) {
				// Now we handle defined Transaction Conditions!
				List<TransactionDataConfigInterface> transactionDataConfigs = clonedTrancationReference.getDataObjectReadOnly().getTransactionDataConfigs();
				// Iterate through all tasks, remap measures in Data Captures
				if(transactionDataConfigs != null && !transactionDataConfigs.isEmpty()) {
					// Each data capture that carries a measure has it swapped for the destination
					// instance; captures without a measure stay as they are.
					for (TransactionDataConfigInterface transactionDataConfig : transactionDataConfigs) {
						MeasureReferenceInterface srcMeasureReference = transactionDataConfig.getMeasureReference();
						if(srcMeasureReference != null) {
							MeasureReferenceInterface dstMeasureReference = addMeasure(destMeasureSubscription, srcMeasureReference, true);
							transactionDataConfig.setMeasureReference(dstMeasureReference);
						}
					}
				}
				// And now we add the transaction.
				target.add(clonedTrancationReference);
				// general message
				if(configChanges.length() > 0) configChanges.append("\n");
				configChanges.append(GlobalMessageConstants.STRING_BUSINESS_TRANSACTION).append(": ").append(transactionConfigReference.getKeyId());
			}
		}
		
	}
	
	/**
	 * Copying measures first means that incident conditions and transaction measures matching an
	 * already copied measure resolve to that instance. The returned text covers everything this
	 * instance has added so far, including changes from earlier calls.
	 */
	public String copyData(final SessionReference destSessionReference, final ApplicationConfig src, final ApplicationConfig dest) {
		final ProcessibleMeasureSubscription srcMeasureSubscroption = src.getMeasureSubscription();
		final ProcessibleMeasureSubscription destMeasureSubscroption = dest.getMeasureSubscription();

		copyMeasures(srcMeasureSubscroption, destMeasureSubscroption);
		copyMonitors(destSessionReference, src.getMasterMonitorConfigs(), dest.getMasterMonitorConfigs(), dest.getSchedulerConfig());
		copyIncidents(src.getIncidentRuleConfigs(), dest.getIncidentRuleConfigs(), destMeasureSubscroption);
		copyBusinessTransactions(src.getTransactionConfigs(), dest.getTransactionConfigs(), dest, destMeasureSubscroption);
		return getChanges().toString();
	}
	
	
	
	/**
	 * Finds an equivalent measure in the subscription via findMeasureExt and returns it, recording
	 * nothing when one exists. Otherwise the given measure is added and recorded as "Measure:
	 * key", either as a clone with runtime id 0 (which requires it to be a MeasureReference, or
	 * the cast fails) or as the same instance when cloneMeasure is false.
	 */
	private MeasureReferenceInterface<?> addMeasure(ProcessibleMeasureSubscription destMeasureSubscroptions, MeasureReferenceInterface<?> measureReference, final boolean cloneMeasure) {
		MeasureReferenceInterface<?> ret = destMeasureSubscroptions.findMeasureExt(measureReference);
		
		if(ret == null) {
			logger.info("Adding measure: " + measureReference.toString());
			if(cloneMeasure) {
				ret = ((MeasureReference)measureReference).clone();
				ret.setRuntimeId(0);
			} else {
				ret = measureReference;
			}
			
			destMeasureSubscroptions.add(ret);
			if(measureChanges.length() > 0) measureChanges.append("\n");
			measureChanges.append(GlobalMessageConstants.STRING_MEASURE).append(": ").append(ret.getKeyId());
		}
		return ret;
	}
		
	/** load application config from URI
	 * @return ApplicationConfig loaded from Uri, or null if loading failed
	 */
	public static ApplicationConfig loadApplicationConfig(String name, final List<Sensor> sensors, final MetricGroupFactory metricGroupFactory, final URL uri, InputStream is) {
		// The provider resolves sensors only from the given list.
		RulesetProvider rulesetProvider = new LocalRulesetProvider(sensors);
		ApplicationConfig applicationConfig = null;
		// Any exception, including one from a null uri, is logged at WARNING level, and the method
		// then returns null.
		try {
			applicationConfig = XMLConfig.loadApplicationConfig(name, is, uri.getPath(), false, rulesetProvider, metricGroupFactory);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Cannot import System Profile '" + uri + "'", e);
		}
		if (applicationConfig ==null) return null;
		// Clean up Application - Configuration
		applicationConfig.verifyIntegrity();
		return applicationConfig;
	}
	
	/**
	 * Answers ruleset queries from an in-memory sensor list; both path queries throw
	 * IllegalAccessError.
	 */
	private static final class LocalRulesetProvider implements RulesetProvider {
		private final List<Sensor> sensors;

		private LocalRulesetProvider(List<Sensor> sensors) {
			this.sensors = sensors;
		}

		@Override
		public SensorDescriptor getSensorDescriptor(String key) {
			// A null key, a null list and null list entries all lead to null rather than an
			// exception; if several sensors share a key, the first in list order wins.
			if (key == null)
				return null;
			if (sensors == null)
				return null;
			for (Sensor sensor : sensors) {
				if(sensor == null)
					continue;
				String sensorKey = sensor.getKey();
				if (sensorKey != null && sensorKey.equals(key))
					return sensor;
			}
			return null;
		}
		
		@Override
		public File getDefaultSensorsPath() {
			throw new IllegalAccessError();
		}
		@Override
		public File getFixpackSensorsPath() {
			throw new IllegalAccessError();
		}

		@Override
		public List<Sensor> provideRulesets() {
			// Returns the list given at construction, which may be null.
			return sensors;
		}

	}

	/**
	 * Helper routine to create a message of changed configurations
	 * @param measures A list of measure names
	 * @param transactions A list of transaction names
	 * @return A newline separated message containing the given transaction and measure names
	 */
	public static String createChangesMessage(final List<String> measures, final List<String> transactions) {
		// Same output as the three-list form without any monitor lines.
		return createChangesMessage(null, measures, transactions);
	}
	/**
	 * Helper routine to create a message of changed configurations
	 * @param monitors A list of monitor names
	 * @param measures A list of measure names
	 * @param transactions A list of transaction names
	 * @return A newline separated message containing the given config- and measure names
	 */
	public static String createChangesMessage(final List<String> monitors, final List<String> measures, final List<String> transactions) {
		// Lines are written in the order monitors, transactions, measures, which differs from the
		// parameter order. Each line ends with a newline, including the last one; null lists are
		// skipped, so three null lists give an empty string.
		final StringBuilder builder = new StringBuilder();
		if (monitors!=null) {
			for(String monitor : monitors) {
				// Monitor names are labelled with the monitor text.
				builder.append(GlobalMessageConstants.STRING_MONITOR).append(": ").append(monitor).append("\n");
			}
		}
		if (transactions!=null) {
			for(String transaction : transactions) {
				builder.append(GlobalMessageConstants.STRING_BUSINESS_TRANSACTION).append(": ").append(transaction).append("\n");
			}
		}
		if (measures!=null) {
			for(String measure: measures) {
				builder.append(GlobalMessageConstants.STRING_MEASURE).append(": ").append(measure).append("\n");
			}
		}
		return builder.toString();

	}
}

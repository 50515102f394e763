/*
 * Configures a transaction measure, taking the unit used for formatting and for the data-point
 * unit combo from a related evaluation measure when one can be found. setRealtimeSessionData
 * supplies the application configuration needed for that lookup, and it must be called before any
 * unit is formatted for the lookup to use it. Without that configuration, or for non-transaction
 * measures, the measure's own metric unit is used instead. validate checks the upper and lower
 * thresholds before deferring to the superclass checks.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;

import org.eclipse.swt.widgets.Composite;

/**
 * Concrete implementation of transaction measures.
 */
public class TransactionMeasureConfigurationComponent extends MeasureConfigurationComponent {

	/**
	 * Stays null until setRealtimeSessionData is called; while null, unit lookup falls back to the
	 * measure's own metric.
	 */
	private ApplicationConfig applicationConfig = null;
	
	
	protected TransactionMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> measureReference, MetricReference metricReference) {
		super(configDialog, measureReference, metricReference);
	}

	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		super.initTabs(parent, contextHelp);
		
		return parent;
	}

	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		createThresholdsContent(parent, contextHelp);
		createDisplayContent(parent, contextHelp);
	}
	
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		super.createMeasureContent(parent, contextHelp);
		
		return parent;
	}
	
	public void setRealtimeSessionData(ApplicationConfig applicationConfig) {
		this.applicationConfig = applicationConfig;
	}

	
	@Override
	protected void updateDpUnitCombo(Unit unit, Unit displayUnit) {
		// The unit argument passed in is ignored and replaced by the looked-up unit; only
		// displayUnit is forwarded as given.
		super.updateDpUnitCombo(findEvaluationMeasureMetricUnit(), displayUnit);
	}
	
	@Override
	protected String formatUnitDependent(double value) {
		// Units with fractional values keep full decimal output, for example 1.5 in ms gives
		// "1.5". Count-like units go through the integer table format.
		switch (findEvaluationMeasureMetricUnit()) {
		case kilobytes:
		case percent:
		case ms:
			return Double.toString(value);
		case bytes:
		case number:
		case occurrences:
		case ns:
			return VirtualTableComponent.FORMAT_INTEGER.format(value);
		}

		// Any unit not listed above falls through to plain decimal output.
		return Double.toString(value);
	}
	
	/**
	 * Tries, in order, the evaluation measure's metric unit, then the measure's own metric unit.
	 * It returns Unit.number when there is no measure at all.
	 */
	private Unit findEvaluationMeasureMetricUnit() {
		if (measure != null) {
			// The evaluation lookup needs a TransactionMeasure, a session configuration and an
			// active profile; if any is missing it skips straight to the measure's own unit.
			if ( (measure instanceof TransactionMeasure)
					&& (applicationConfig != null) 
					&& (applicationConfig.getActiveProfileConfig() != null) ) {			
				Measure<?> evaluationMeasure = (Measure<?>)
					TransactionConfigurationUtils.getEvaluationMeasureForTransactionMeasure(measureReference
							, applicationConfig.getTransactionConfigs());
						
				// A lookup that finds no evaluation measure, or one without a metric, also falls
				// back to the measure's own unit.
				if (evaluationMeasure != null && evaluationMeasure.getMetric() != null) {
					return evaluationMeasure.getMetric().getUnit(); 
				}
			}
			
			return measure.getMetric().getUnit();
		}
		
		return Unit.number;
	}
	
	@Override
	public String validate() {
		if (measure != null) {
			// check measure thresholds validity
			if (!Measure.checkMeasureThresholdsValidity(measure)) {
				return "Please enter valid upper and lower thresholds";
			}
		}
		
		return super.validate();
		
	}

    protected Class<?> getConfigClass() {
	    return Measure.class;
    }

}

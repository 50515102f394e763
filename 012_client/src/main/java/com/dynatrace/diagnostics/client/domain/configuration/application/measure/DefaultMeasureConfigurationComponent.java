/*
 * Offers the measure settings UI with no type-specific fields, for measures handled by neither the
 * API nor the database component. It shows tabs with thresholds and display settings and a
 * configuration page built only from the shared fields of the base class.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import org.eclipse.swt.widgets.Composite;

public class DefaultMeasureConfigurationComponent extends MeasureConfigurationComponent {

	protected DefaultMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> measureReference, MetricReference metricReference) {
		super(configDialog, measureReference, metricReference);
	}
  
	
	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		super.initTabs(parent,contextHelp);
		return parent;
	}
	
	@Override
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.createThresholdsContent(parent, contextHelp);
		this.createDisplayContent(parent, contextHelp);
	}
	

	@Override
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Only the shared measure fields are built; the container the base call returns is not
		// used, and the parent is returned instead.
		super.createMeasureContent(parent,contextHelp);
		return parent;
	}

	@Override
	protected Class<?> getConfigClass() {
		// Reports the general Measure class, as no more specific type is required.
		return Measure.class;
	}

}

/*
 * Builds the configuration page for a plain Measure by handing nearly all work to
 * MeasureConfigurationComponent. The overridden createMeasureContent only calls initTabs on the
 * parent. The public createDetailsContent and createConfigurationContent each fill one section.
 * The second reaches the inherited createMeasureContent explicitly through super.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import org.eclipse.swt.widgets.Composite;

/**
 * Concrete implementation of pure path transaction measures.
 */
public class PurePathMeasureConfigurationComponent extends MeasureConfigurationComponent {
	
	protected PurePathMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> measureReference, MetricReference metricReference) {
		super(configDialog, measureReference, metricReference);
	}
	
	@Override
	public Measure<?> getMeasure() {
		// Narrows the inherited result to Measure<?>; a value of any other type would raise
		// ClassCastException here.
		return (Measure<?>) super.getMeasure();
	}

	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		return super.createContent(parent, contextHelp);
	}
	

	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		super.initTabs(parent, contextHelp);
		
		// Returns the parent unchanged, so any further widgets go into the same composite initTabs
		// worked on.
		return parent;
	}

	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Thresholds are built before display settings, so they appear in that order in the
		// parent.
		createThresholdsContent(parent, contextHelp);
		createDisplayContent(parent, contextHelp);
	}

	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// The super qualifier matters: an unqualified call would dispatch to the override above
		// and run initTabs again instead of the inherited content.
		super.createMeasureContent(parent, contextHelp);
		
		return parent;
	}

    protected Class<?> getConfigClass() {
	    return Measure.class;
    }

}

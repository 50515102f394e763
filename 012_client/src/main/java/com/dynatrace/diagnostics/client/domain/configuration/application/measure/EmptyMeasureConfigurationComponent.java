/*
 * Fills the configuration dialog when no metric is selected: instead of measure settings it shows
 * a single centred prompt, and on focus it puts the same prompt into the dialog's hint box. The
 * configuration and details hooks build nothing, and getConfigClass reports the general Measure
 * type.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

// class that is displayed in the config dialog when no focused metric is selected in the metric tree
public class EmptyMeasureConfigurationComponent extends MeasureConfigurationComponent {

	/**
	 * Built from the dialog alone, with no measure or metric reference.
	 */
	protected EmptyMeasureConfigurationComponent(ConfigurationDialog configDialog) {
		super(configDialog);
	}
	
	/**
	 * Overrides the base content so that no tabs or settings appear, only a group that fills the
	 * parent.
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Label label = new Label(group, SWT.NONE);
        label.setText("Please choose a metric to subscribe.");
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.horizontalAlignment = GridData.CENTER;
        label.setLayoutData(gridData);
        return group;
	}

	@Override
	public void setFocus() {
		configDialog.setHintBoxText("Please choose a metric to subscribe.");
	}
	

	protected Class<?> getConfigClass() {
		return Measure.class;
	}

	@Override
	Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Returns null because this component has no configuration area, so callers of this hook
		// get no composite back.
		return null; // does nothing
	}
	@Override
	void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// does nothing
	}


}

/*
 * Modal, resizable dialog for editing the properties of a single measure. Callers use openContent,
 * which stores the communication manager, application config, measure reference and agent groups
 * and then opens the dialog. initContent reads those fields, picks the configuration component
 * that matches the measure's metric, falls back to an empty component when none matches, builds it
 * in edit mode and validates it. validateAllComponents marks the input valid only when that single
 * component passes.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.application.DialogMode;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class MeasurePropertiesDialog extends ConfigurationDialog {

	protected MeasureConfigurationComponent currentMeasureConfigComponent;
	private MeasureReference<?> measureReference;
	private Measure<?> measure;
	private Collection<AgentGroupReference> agentGroups;
	private CommunicationManagerInterface communicationManager;
	private ApplicationConfig applicationConfig;


	public MeasurePropertiesDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.RESIZE);
	}

	/**
	 * Initial dialog size of 530 by 575 pixels.
	 */
	protected Point getDefaultShellSize() {
		return new Point(530, 575);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/measuresheader.gif");
	}	

	@Override
	protected String getTitleText() {
		return "Measure Properties";
	}
	
	protected void initContent(Composite _parent) {
		// this.measure is set only by openContent, so if the dialog is opened any other way this
		// line throws a NullPointerException.
		this.currentMeasureConfigComponent = MeasureConfigurationComponent.getMeasureConfigurationComponentForMetric(this, this.measureReference, this.measure.getMetricReference(), communicationManager, this.applicationConfig, true);
		if(this.currentMeasureConfigComponent == null) {
			this.currentMeasureConfigComponent = new EmptyMeasureConfigurationComponent(this);
		}
		String profileName = null;
		// The profile name is passed on only when the config has an active profile; otherwise the
		// component receives null.
		if( this.applicationConfig != null && this.applicationConfig.getActiveProfileConfig() != null) {
			profileName = this.applicationConfig.getName();
		} 

		// Edit mode is set before setInput and createContent so that both run with it.
		this.currentMeasureConfigComponent.dialogMode = DialogMode.EDIT;

		this.currentMeasureConfigComponent.setInput(communicationManager, this.applicationConfig, this.agentGroups, profileName);
		this.currentMeasureConfigComponent.createContent(_parent, this.getContextHelpAreaComponent());
		this.currentMeasureConfigComponent.setFocus();

		this.setTitle("Edit the properties of this measure");

		this.validateAllComponents();
	}	
	
	@Override
	public void validateAllComponents() {
		boolean isValid = true;

		//first check for valid values in the composite
		if( !this.isComponentValid(this.currentMeasureConfigComponent) ) {
			isValid = false;
		}
		
		//all validations passed - mark the input as valid
		if( isValid ) {
			// A failing component leads to no call here, so no invalid state is set by this
			// method.
			this.setValidInput(null);
		}
	}
	
	public int openContent(CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig, MeasureReference<?> measureReference, Collection<AgentGroupReference> agentGroups) {
		this.communicationManager = communicationManager;
		this.applicationConfig = applicationConfig;
		this.measureReference = measureReference;
		// measureReference must be non-null; the measure is resolved once here and reused by
		// initContent.
		this.measure = measureReference.getMeasure();
		this.agentGroups = agentGroups;

		return this.open();
	}
	
}

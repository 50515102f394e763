package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasurePropertiesDialog;
import com.dynatrace.diagnostics.client.util.OnFinish;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;

/**
 * Edits a measure through a properties dialog. The dialog only ever receives a clone, never the
 * original measure, so the caller decides in onFinish whether to apply the clone.
 */
public class EditMeasureAction extends AbstractAction {
	private MeasureReference<?> measure;
	private MeasureReference<?> clone;
	private OnFinish<EditMeasureActionOnFinishData> onFinish;
	private CommunicationManagerInterface communicationManager;
	private ApplicationConfig applicationConfig;
	
	/**
	 * Class to wrap result data of the dialog that gets returned by EditMeasureAction
	 *
	 */
	public static class EditMeasureActionOnFinishData {
		private Integer returnVal;
		private MeasureReference<?> clone;
		
		/**
		 * Constructor for EditMeasureActionOnFinishData
		 * @param returnVal Return value of the dialog box.
		 * @param clone Clone of the measure that has been edited.
		 */
		public EditMeasureActionOnFinishData(Integer returnVal, MeasureReference<?> clone){
			this.returnVal = returnVal;
			this.clone = clone;
		}
		public Integer getReturnVal() {
			return returnVal;
		}
		public void setReturnVal(Integer returnVal) {
			this.returnVal = returnVal;
		}
		public MeasureReference<?> getClone() {
			return clone;
		}
		public void setClone(MeasureReference<?> clone) {
			this.clone = clone;
		}
	}

	/**
	 * controller for editing an existing measure. Shows a properties dialog to add necessary information
	 * @param measure the measure that is to be edited
	 * @param onFinish callback which is called after the run() has been completed
	 * @param communicationManager communication manager which will be used by the properties dialog
	 * @param applicationConfig the systemprofile to which the measure belongs.
	 */
	public EditMeasureAction(MeasureReference<?> measure, OnFinish<EditMeasureActionOnFinishData> onFinish, CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig) {
		super("Edit Measure...");
		// Null is rejected before any field is set, so run() can use measure without a check.
		// onFinish, communicationManager and applicationConfig may all be null.
		failOnNullMeasure(measure);
		this.measure = measure;
		this.onFinish = onFinish;
		this.applicationConfig = applicationConfig;
		this.communicationManager = communicationManager;
		setId(getClass().getName());
	}

	/**
	 * @return the cloned measure
	 */
	public MeasureReference<?> getClone() {
		// Null until run() has executed; after that, the clone from the latest run.
		return clone;
	}

	private void failOnNullMeasure(MeasureReference<?> measure) {
		if(measure == null){
			throw new IllegalArgumentException("measure must not be null");
		}
	}

	@Override
	public void run() {
		// Stays null when no system profile was given, and the dialog then gets null agent groups.
		Collection<AgentGroupReference> agentGroupConfigs = null;
		if (applicationConfig != null) {
			agentGroupConfigs = applicationConfig.getAgentGroups();
		}
		// A new clone is made on every run, so each run starts again from the unchanged original.
		clone = measure.clone();
		
		MeasurePropertiesDialog measurePropertiesDialog = new MeasurePropertiesDialog(Client.getShell());
		int returnVal = measurePropertiesDialog.openContent(communicationManager, applicationConfig, clone, agentGroupConfigs);
		// The callback is optional. It gets the dialog's return value and the clone whether the
		// dialog was confirmed or cancelled.
		if(onFinish != null){
			onFinish.onFinish(new EditMeasureActionOnFinishData(returnVal, clone));
		}
	}
}

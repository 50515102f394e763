/*
 * A picker dialog for choosing incident rules for a dashlet. It builds one
 * IncidentOnlyPickerSection for each available session source, and on every tree selection it
 * rewrites the hint box and the OK button state. The button with id 101 goes to a create flow,
 * which opens the add-rule dialog with data from the active section, appends the new rule to the
 * application config's incident rules and has that section store the profile.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.domain.configuration.application.IncidentRuleEditDialog;
import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class IncidentPicker extends MeasurePicker {
	
	public IncidentPicker(Shell parentShell, MeasurePickerMode measurePickerMode,
			MeasurePickerState state) {
		super(parentShell, measurePickerMode, state);
	}
	
	@Override
	protected String getDefaultHintBoxText() {
		return "Select incidents for the dashlet."; 
	}
	
	@Override
	protected String getTitleText() {
		return "Incident Picker";
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Id 101 triggers rule creation; any other id falls through to the inherited handling.
		if(buttonId==101) { // Button ID for "Create Incidentrule"
			createIncidentRule();
		}
		else {
			super.buttonPressed(buttonId);
		}
	}
	
	@Override
	protected void handleTreeSelectionChanged(Collection<Object> selection) {
		// OK is disabled on every change and re-enabled only for one rule or for several items, so
		// a lone severity node or an empty selection cannot be confirmed; a null selection leaves
		// the hint text unchanged.
		if(okButton!=null && !okButton.isDisposed()) {
			okButton.setEnabled(false);
		}
		if (selection != null) {
			// A lone severity node only changes the hint; selecting the warning node, for example,
			// shows Incidents with severity set to warning.
			if(selection.size()==1 && selection.iterator().next() instanceof Severity) {
				Severity severity=(Severity) selection.iterator().next();
				StringBuilder sb=new StringBuilder("Incidents with severity set to ");
				switch (severity) {
				case informational:
					sb.append("informational.");
					break;
				case severe:
					sb.append("severe.");
					break;
				case warning:
					sb.append("warning.");
					break;
				default:
					sb.append("unknown.");
				}
				setHintBoxText(sb.toString());
			}
			else if(selection.size()==1 && selection.iterator().next() instanceof RuleConfigReference) {
				RuleConfigReference ruleConfigReference = (RuleConfigReference) selection.iterator().next();
				// A rule whose config object is not loaded gets a fixed fallback text instead of
				// its description.
				if(ruleConfigReference.getDataObjectReadOnly()!=null) {
					setHintBoxText(ruleConfigReference.getDataObjectReadOnly().getDescription());
				}
				else {
					setHintBoxText("No attached description for this incidentrule can be found.");
				}
				if(okButton!=null && !okButton.isDisposed()) {
					okButton.setEnabled(true);
				}
			}
			else if(selection.size()>1) {
				setHintBoxText("Add the selected incidents to the dashlet.");
				if(okButton!=null && !okButton.isDisposed()) {
					okButton.setEnabled(true);
				}
			}
			else {
				setHintBoxText(getDefaultHintBoxText());
			}
		}
	}
	
	private void createIncidentRule() {
		SystemProfilePreferencesSet systemProfilePreferencesSet=getActiveMeasurePickerSection().getSystemProfilePreferencesSet();
		SessionReference selectedSessionReference=getActiveMeasurePickerSection().getSelectedSessionReference();
		// With no selected session the new rule is treated as realtime; otherwise only a live
		// session counts as realtime.
		boolean isRealtime=true;
		if(selectedSessionReference!=null) {
			isRealtime = selectedSessionReference.getType()==SessionType.live;
		}
		ApplicationConfig applicationConfig = systemProfilePreferencesSet.getApplicationConfig();
		RuleConfigReference openAddRule = IncidentRuleEditDialog.openAddRule(getMeasurePickerListener().getCommunicationManager(),
				systemProfilePreferencesSet, applicationConfig, applicationConfig.getMetricGroupFactory().getAllMetricGroups(), applicationConfig.getAgentGroups(),
				applicationConfig.getActiveProfileConfig(), isRealtime);
		
		// A null result leaves the profile untouched; otherwise the rule is appended to the
		// incident rules before the active section stores the config.
		if(openAddRule!=null) { // If we have a new incident rule then we have to add it to the system profile
			applicationConfig.getIncidentRuleConfigs().add(openAddRule);
			getActiveMeasurePickerSection().storeUpdatedSystemProfile(applicationConfig);
		}
	}
	
	@Override
	protected String getCreateButtonLabel() {
		return "Create Incidentrule";	//TODO-localize
	}
	
	@Override
	protected void addPickerSections(final TabFolder tabFolder,
			CommunicationManagerInterface communicationManager,
			Collection<MeasurePickerSection> measurePickerSections, boolean hasPermssion) {
		// A local manager gives one Offline section over stored sessions with no session listener;
		// otherwise there is a Live section and, with ReadStoredSession permission, a Stored
		// section, all sharing the same state and listeners.
		if (communicationManager.isLocal()) { //offline mode
			IncidentOnlyPickerSection pickerSection = new IncidentOnlyPickerSection(getShell(), tabFolder, "Offline",
					"sessions_off.gif", SessionType.stored, getMeasurePickerState(), getMeasurePickerListener(),
					getTreeControllerListener(), null, hasPermssion);
			measurePickerSections.add(pickerSection);
		}
		else {
			IncidentOnlyPickerSection pickerSection = new IncidentOnlyPickerSection(getShell(), tabFolder, "Live", "sessions_li.gif", SessionType.live, getMeasurePickerState(),
					getMeasurePickerListener(), getTreeControllerListener(), getSessionSelectionListener(), hasPermssion);
			measurePickerSections.add(pickerSection);
			
			if (communicationManager.hasPermission(new Permission[]{Permission.ReadStoredSession})) {
				pickerSection = new IncidentOnlyPickerSection(getShell(), tabFolder, "Stored",
						"sessions_st.gif", SessionType.stored, getMeasurePickerState(),
						getMeasurePickerListener(), getTreeControllerListener(), null, hasPermssion);
				measurePickerSections.add(pickerSection);
			}
		}
	}

}

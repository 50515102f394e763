/*
 * Builds the measures page of a configuration dialog for either a server system profile or a
 * client/agent profile by placing a BaseMeasurePickerSection inside an SWT group. Callers first
 * supply data through a constructor, the setters or setInput. createContent then reads those
 * fields once to build the group and configure the picker, so setter calls made afterwards change
 * only the fields and not the picker. In server mode, isServerMetricsSupported switches the
 * required permissions, the hint texts and the picker's server-metrics flag, and setInput fills
 * the available metric groups with two server metric groups taken from the profile's factory.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker.BaseMeasurePickerSection;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker.MeasurePickerState;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfigManager;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentGroupContainer;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * This class displays the measure configuration for server system profiles as well as
 * client/agent system profiles
 */
public class MeasureEditorComponent extends AbstractServerConfigurationComponent {

	private Group measuresGroup = null;
	private ApplicationConfig applicationConfig = null;
	private ApplicationProfileConfig profileConfig = null;
	private Collection<MetricGroupReference> availableMetricGroups = null;
	private Collection<AgentGroupReference> agentGroups = null;
	private AgentGroupReference activeAgentGroupReference = null;
	private CommunicationManagerInterface communicationManager;
	/**
	 * Handed to the picker section in createContent; the client constructor creates it itself
	 * around the given ApplicationConfig.
	 */
	private SystemProfilePreferencesSet systemProfilePreferencesSet;	
	/**
	 * Set for server system profiles; it selects the server permissions and hint texts and is
	 * forwarded to the picker.
	 */
	private boolean isServerMetricsSupported = false;
	private BaseMeasurePickerSection measurePickerSection;
	private SessionReference sessionReference;
	
	/**
	 * Base constructor, also used by the server variant; it leaves isServerMetricsSupported false
	 * and applicationConfig null until later calls set them.
	 */
	public MeasureEditorComponent(ConfigurationDialog _parent, CommunicationManagerInterface communicationManager, SystemProfilePreferencesSet systemProfilePreferencesSet, boolean _isEnabled, boolean _permissionGranted, SessionReference sessionReference) {
		super(_parent, _isEnabled, _permissionGranted);
		this.communicationManager = communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
		this.sessionReference = sessionReference;
	}

	/**
	 * Creates an MeasureEditorComponent editor for client system profiles
	 * 
	 * @param _parent
	 * @param communicationManager
	 * @param _isEnabled
	 * @param _permissionGranted
	 * @param sessionReference
	 * @param applicationConfig
	 * @param isServerMetricsSupported
	 */
	public MeasureEditorComponent(ConfigurationDialog _parent, CommunicationManagerInterface communicationManager, boolean _isEnabled, boolean _permissionGranted, SessionReference sessionReference, ApplicationConfig applicationConfig, boolean isServerMetricsSupported) {
		super(_parent, _isEnabled, _permissionGranted);
		this.communicationManager = communicationManager;
		// The client variant builds its own preferences set so the picker can see the profile, but
		// the applicationConfig field stays null until setApplicationConfig or
		// setApplicationConfigData runs, and until then createContent disables the measures group.
		this.systemProfilePreferencesSet = new SystemProfilePreferencesSet();
		this.systemProfilePreferencesSet.setApplicationConfig(applicationConfig);
		this.sessionReference = sessionReference;
		this.isServerMetricsSupported = isServerMetricsSupported;
	}
	
	/**
	 * Creates an MeasureEditorComponent editor for server system profiles
	 * 
	 * @param _parent
	 * @param communicationManager
	 * @param systemProfilePreferencesSet
	 * @param _isEnabled
	 * @param _permissionGranted
	 * @param _isServerConfigComponent
	 * @param sessionReference
	 */
	public MeasureEditorComponent(ConfigurationDialog _parent, CommunicationManagerInterface communicationManager, SystemProfilePreferencesSet systemProfilePreferencesSet, boolean _isEnabled, boolean _permissionGranted, boolean _isServerConfigComponent, SessionReference sessionReference) {
		// Delegates to the base constructor, then records the server flag that switches
		// permissions and hints to server mode.
		this(_parent, communicationManager, systemProfilePreferencesSet, _isEnabled, _permissionGranted, sessionReference);
		this.isServerMetricsSupported = _isServerConfigComponent;
	}

	public void setApplicationConfigData(ApplicationConfig applicationConfig, ApplicationProfileConfig profileConfig) {
		this.applicationConfig = applicationConfig;
		this.profileConfig = profileConfig;
	}

	public void setApplicationConfig(ApplicationConfig applicationDialogData) {
		this.applicationConfig = applicationDialogData;
	}

	public void setAvailableMetricGroups(Collection<MetricGroupReference> availableMetricGroups) {
		this.availableMetricGroups = availableMetricGroups;
	}

	/**
	 * The container is stored directly as the collection of agent group references.
	 */
	public void setAgentGroups(AgentGroupContainer agentGroups) {
		this.agentGroups = agentGroups;
	}

	/**
	 * A non-null reference set before createContent makes the group title read Measure
	 * Subscription and is passed on to the picker.
	 */
	public void setActiveAgentGroupConfig(AgentGroupReference agentGroupConfig) {
		this.activeAgentGroupReference = agentGroupConfig;
	}

	@Override
	public Composite createContent(Composite _parent, ContextHelpAreaComponent contextHelpAreaComponent) {
		// Marks the current input as having opened the server system profile page; this is skipped
		// when no input has been set.
		if(this.getInput() != null) {
			this.getInput().setAccessedServerSystemProfile(true);
		}
		GridLayout parentLayout = null;

		// The outer composite returned to the dialog holds only the measures group.
		Composite measuresContent = UiUtils.createComposite(_parent, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);

		this.measuresGroup = new Group(measuresContent, SWT.SHADOW_ETCHED_IN);

		if( this.activeAgentGroupReference != null ) {
			this.measuresGroup.setText("Measure Subscription");
		} else {
			this.measuresGroup.setText("Measures");
		}

		parentLayout = new GridLayout(1,  false);
		parentLayout.marginHeight = 8;
		parentLayout.marginWidth = 8;
		parentLayout.verticalSpacing = 10;
		parentLayout.horizontalSpacing = 0;
		this.measuresGroup.setLayout(parentLayout);
		this.measuresGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The group is enabled only when the component is enabled and editable and has an
		// application config, so a client editor whose config setter was never called stays
		// disabled.
		this.measuresGroup.setEnabled(this.isEnabled && this.isEditable && (this.applicationConfig != null));

		ClientConfigManager instance = ClientConfigManager.getInstance();
		MeasurePickerState measurePickerState = instance.getClientConfig().getMeasurePickerState();
		// Falls back to a fresh picker state when the client configuration has none stored; this
		// fresh state is not written back here.
		if( measurePickerState == null ) {
			measurePickerState = new MeasurePickerState();
		}
		
		measurePickerSection = new BaseMeasurePickerSection(measurePickerState, communicationManager, systemProfilePreferencesSet, sessionReference);
		// The agent group is set before createControl, while the metric groups, the server flag
		// and the enabled state are set after it, and refresh runs last so it runs after all of
		// them.
		measurePickerSection.setActiveAgentGroupReference(this.activeAgentGroupReference);
		measurePickerSection.createControl(this.measuresGroup, measurePickerState, getConfigurationDialog().getShell());
		measurePickerSection.createButtonBar();
		measurePickerSection.setAvailableMetricGroups(this.availableMetricGroups);
		measurePickerSection.setServerMetricsSupported(isServerMetricsSupported);
		// The picker checks permissionGranted instead of isEditable, so its enabled state can
		// differ from the group's.
		measurePickerSection.setEnabled(this.isEnabled && this.permissionGranted);
		measurePickerSection.refresh();

		return measuresContent;
	}

	@Override
	protected Permission[] getRequiredPermissions() {
		// Server mode needs both the server and the self-monitoring write permissions; otherwise
		// the inherited requirement applies.
		if(isServerMetricsSupported) {
			return new Permission[]{Permission.WriteServerConfig, Permission.WriteSelfMonitoringConfig};
		} else {
			return super.getRequiredPermissions();
		}
	}

	@Override
	public void setFocus() {
		// A missing permission takes precedence over a disconnected state, and the connect hint
		// appears only in server mode; a disabled client editor that has permission falls through
		// to the generic text.
		if( !this.permissionGranted ) {
			if(isServerMetricsSupported) {
				setHintBoxText("Sorry, you don't have the permission to change Server Measure settings.");
			} else {
				setHintBoxText("Sorry, you don't have the permission to change Measure settings.");
			}
		} else if( !this.isEnabled && isServerMetricsSupported ) {
			setHintBoxText(TextUtils.merge("Please connect to {0}.", new Object[]{Version.getServerName()}));
		} else {			
			this.configDialog.setHintBoxText("Configure measures settings.");
		}
	}

	protected Class<?> getConfigClass() {
		return null;
	}

	@Override
	public void setInput(ServerPreferencesSet serverPreferencesData) {
		ApplicationConfig serverSystemProfile = null;
		ApplicationProfileConfig profileConfig = null;
		AgentGroupContainer agentGroupConfigs = null;
		
		// A null preferences set leaves everything unchanged, including the input held by the
		// superclass.
		if( serverPreferencesData != null ) {
			super.setInput(serverPreferencesData);
			serverSystemProfile = serverPreferencesData.getServerSystemProfile();
			// Replaces the manager given to the constructor; createContent passes whichever
			// manager is current when it runs.
			this.communicationManager = serverPreferencesData.getServerCommunicationManager();
		}
		
		if( serverSystemProfile != null ) {
			profileConfig = serverSystemProfile.getActiveProfileConfig();
			agentGroupConfigs = serverSystemProfile.getAgentGroups();

			// Enabling also requires an active profile config, so a profile without one disables
			// the component even when permission is granted.
			setEnabled(this.isEnabled && this.permissionGranted && (profileConfig != null));
		
			this.setApplicationConfigData(serverSystemProfile, profileConfig);
			this.setAgentGroups(agentGroupConfigs);
			
			// The available groups are replaced by exactly two server groups, the DTD server group
			// and the server performance group; the capacity of 2 matches that count.
			Collection<MetricGroupReference> serverMetricGroups = new ArrayList<MetricGroupReference>(2);

			serverMetricGroups.add(serverSystemProfile.getMetricGroupFactory().createDtdServerMetricGroup());
			serverMetricGroups.add(serverSystemProfile.getMetricGroupFactory().createServerPerformanceMetricGroup());
			
			setAvailableMetricGroups(serverMetricGroups);
		}
	}

}

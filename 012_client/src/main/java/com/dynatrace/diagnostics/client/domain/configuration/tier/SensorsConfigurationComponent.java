/*
 * Provides the shared state and helpers for client components that edit the sensor configuration
 * of an agent group. Callers inject the application config, the agent settings and the
 * communication manager through setters. setAgentSettingsConfig immediately builds sensorRules,
 * the sorted and filtered list of rules the user may edit, and setApplicationConfig copies the
 * sensor group configs. Subclasses can turn a sensor group into a new rule with
 * generateSensorConfigFromSensorGroup, then call updateSensorConfigOrder to make the order values
 * unique again. Static helpers map a sensor type to the image shown for it.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.swt.graphics.Image;

/**
 * Base class for all visual components used for editing a {@link Sensor} configuration
 */
public abstract class SensorsConfigurationComponent extends ConfigurationComponentWithLicense {
	
	/**
	 * Stays null until setCommunicationManager is called.
	 */
	protected CommunicationManagerInterface communicationManager = null;
	protected ApplicationConfig applicationConfig = null;
	protected AgentSettingsConfig agentSettingsConfig = null;
	/**
	 * Sorted, filtered list of the rules the user can edit; it is null until
	 * setAgentSettingsConfig runs, and it holds the same SensorConfig objects as the agent
	 * settings.
	 */
	protected ArrayList<SensorConfig> sensorRules = null;
	/**
	 * A separate list from the application config's collection, so adding or removing entries here
	 * leaves that collection unchanged; null until setApplicationConfig runs.
	 */
	protected ArrayList<SensorGroupConfig> sensorGroupConfigs = null;
	protected AgentGroupReference agentGroup;
	/**
	 * A Boolean, so it can be null; handleHelpRequested treats null the same as enabled.
	 */
	protected Boolean isFeatureEnabled = true;
	
	/**
	 * Constructor
	 * 
	 * @param configDialog The dialog the component is placed on
	 * @param isEditable True, if the configuration is also editable, false otherwise
	 */
	protected SensorsConfigurationComponent(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted, LicenseResult licenseResult) {
		super(configDialog, isEditable, permissionGranted, licenseResult);
		// When a license status exists, the component is enabled only if permission is granted and
		// the feature is enabled; otherwise permission alone decides.
		if (licenseStatus != null) {
			isFeatureEnabled = true;
			setEnabled(permissionGranted && isFeatureEnabled);
		} else {
			setEnabled(permissionGranted);
		}
	}
	
	public void setApplicationConfig(ApplicationConfig applicationConfig) {
		this.applicationConfig = applicationConfig;
		
		// initially update the sensorGroupConfigs collection
		this.sensorGroupConfigs = new ArrayList<SensorGroupConfig>(this.applicationConfig.getSensorGroupConfigs());
	}
	
	public void setCommunicationManager(CommunicationManagerInterface communicationManager) {
		this.communicationManager = communicationManager;
	}
	
	public void setAgentGroup(AgentGroupReference agentGroup) {
		this.agentGroup = agentGroup;
	}
	
	public void setAgentSettingsConfig(AgentSettingsConfig agentSettingsConfig) {
		this.agentSettingsConfig = agentSettingsConfig;
		// Rebuilds sensorRules right away, so agentSettingsConfig must not be null.
		updateSensorRules();
	}
	
	public void updateSensorRules() {
		sensorRules = new ArrayList<SensorConfig>(agentSettingsConfig.getSensorConfigurations().getSensorConfigurations());
		// Sorting first lets the loop below renumber the rules in their current order.
		Collections.sort(sensorRules, SensorConfig.ORDER_COMPARATOR);
		int localOrder = 0;

		for (Iterator<SensorConfig> iterator = sensorRules.iterator(); iterator.hasNext();) {
			SensorConfig rule = iterator.next();

			//recondition the order by traversing through the list from start to end
			rule.setOrder(localOrder++);
			
			// only show sensors that can be configured graphically on the client (b/c of pre-defined sensors)
			if (!SensorConfig.isEditableSensorRule(rule.getSensorType())) {
				iterator.remove();
				continue;
			}
			// Java/.NET rules stay in the list only when they are user-defined.
			if (rule.getSensorType() == Sensor.SensorType.javadotnet && !rule.isUserDefined()) {
				iterator.remove();
				continue;
			}
			
			if (!SensorConfig.isEditableSensor(rule)) {
				iterator.remove();
				continue;
			}
			
			// do not show Java & .NET agent overhead sensors - unless client is in DEBUG mode
			if (rule.getSensorType() == Sensor.SensorType.javaagentoverhead || rule.getSensorType() == Sensor.SensorType.dotnetagentoverhead) {
				if (!ClientUtils.isDebugMode()) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Returns an image that graphically represents the given {@link SensorConfig}
	 * 
	 * @param sensorRule A {@link SensorConfig} that should used to determine what Image to return
	 * @return An {@link Image} that fits the current {@link SensorConfig}
	 */
	public static Image getSensorImage(SensorConfig sensorRule) {
		
		return getSensorImage(sensorRule.getSensorType(), sensorRule.isUserDefined());
	}
	
	public static Image getSensorImage(final Sensor.SensorType sensorType, final boolean isUserDefined) {
		
		// Any user-defined rule gets the export image, whatever its type.
		if (isUserDefined) {
			return ImageManager.instance().getImage("export.gif");
		}
		
		switch (sensorType) {
			case java:
				return ImageManager.instance().getImage("java.gif");
			case dotnet:
				return ImageManager.instance().getImage("dotnet.gif");
			case dotnetcomponent:
			case ejb:
				return ImageManager.instance().getImage("framework.gif");
			case aspdotnet:
			case servlet:
				return ImageManager.instance().getImage("snap.gif");
			case adodotnet:
			case jdbc:
				return ImageManager.instance().getImage("database.gif");
			case tibcotagging:
			case tibco:
			case jmsreceiveentrypoint:
			case jmstagging:
			case jms:
			case dotnetmessaging:
			case dotnetmessagingreceiveentrypoint:
				return ImageManager.instance().getImage("jms.gif");
			case dotnetwcf:
			case dotnetwcftagging:
			case dotnettagging:
			case dotnetremoting:
			case dynatraceremote:
			case dynatraceremotetagging:
			case rmitagging:
			case rmi:
				return ImageManager.instance().getImage("remoting.gif");
			case jndi:
				return ImageManager.instance().getImage("jndi.gif");
			case dotnethttptagging:
			case http:
				return ImageManager.instance().getImage("webpage.gif");
			case dotnetlogging:
			case logger:
				return ImageManager.instance().getImage("logger.gif");
			case dotnetwebservicetagging:
			case dotnetwebservice:
			case webservice:
				return ImageManager.instance().getImage("web.gif");
			case threadstart:
			case executor:
				return ImageManager.instance().getImage("thread.gif");
			case heap:
				return ImageManager.instance().getImage("java.gif");
			case dotnetheap:
				return ImageManager.instance().getImage("dotnet.gif");
			case dotnetexception:
			case exception:
				return ImageManager.instance().getImage("exception.gif");
			case dotnetwinforms:
			case dotnetwpf:
				return ImageManager.instance().getImage("gui_click.gif");
			case jmx:
				return ImageManager.instance().getImage("java.gif");
			case awt:
				return ImageManager.instance().getImage("java.gif");
			case jta:
				return ImageManager.instance().getImage("transactions.gif");
			case xa:
				return ImageManager.instance().getImage("transactions.gif");
			case hibernate:
				return ImageManager.instance().getImage("hibernate.gif");
			// Any type not listed above falls back to the clock image.
			default:
				return ImageManager.instance().getImage("clock.gif");
		}
	}
	
	/**
	 * Builds a new rule from a sensor group, with capture on and the rule disabled.
	 */
	protected SensorConfig generateSensorConfigFromSensorGroup(SensorGroupConfig cfg) {
		// initialize the ruleset with the default values		
		cfg.syncInstrumentationRuleset();
		
		Sensor sensor = cfg.getInstrumentationRuleset();
		
		SensorConfig sensorConfig = new SensorConfig(sensor.getSensorType());
		sensorConfig.setCapture(true);
		sensorConfig.setEnabled(false);
		sensorConfig.setEntryPoint(false);
		sensorConfig.getSensorDescriptor().setDescription(sensor.getDescription());
		// An order of -1 never exceeds the starting counter in updateSensorConfigOrder, so that
		// method always gives this rule a real order value.
		sensorConfig.setOrder(-1);
		sensorConfig.getSensorDescriptor().setKey(sensor.getKey());
		sensorConfig.getSensorDescriptor().setGroup(sensor.getGroup());
		
		// The plain descriptor made here is never user-defined (see SensorConfig.isUserDefined).
		
		return sensorConfig;
	}
	
	protected void updateSensorConfigOrder() {
		// sync orders
		int i = -1;
		// Sorts the list, then walks it once; any order that is not greater than the last one kept
		// is raised to that value plus one. For example, orders -1, 0, 0, 2, 2 become 0, 1, 2, 3,
		// 4, while orders 0, 5 are left as they are, because gaps are kept.
		Collections.sort(this.sensorRules, SensorConfig.ORDER_COMPARATOR);
		for (SensorConfig conf : sensorRules) {
			if (conf.getOrder() <= i) {
				i++;
				conf.setOrder(i);
			} else
				i = conf.getOrder();
		}
	}

	/**
	 * Returns true if the component handled the help request.
	 */
	@Override
	public boolean handleHelpRequested() {
		// Handles the request only when the feature is explicitly disabled. It then shows the
		// enable-feature info and returns true, so the caller does not show its own help.
		if (isFeatureEnabled != null && !isFeatureEnabled) {
			DialogCenter.showEnableFeatureInfo(getConfigurationDialog().getShell(), "FEATURE_CUSTOM_SENSORS");
			return true;
		}
		return false;
	}
}

package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentDataModelConfig;
import com.dynatrace.diagnostics.portlets.scheduling.SchedulesDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This is the SystemDataProvider. It also forwards responses and refreshes to a schedules data provider.
 * 
 * The following methods are needed to be used in planes:
 * <ul>
 * <li>{@link #refreshAll()}</li>
 * <li>{@link #getSystemDataModel()}</li>
 * </ul>
 * 
 * @see BasicSystemDataProvider which is extended by this data provider.
 */
public class SystemDataProvider extends BasicSystemDataProvider {


	/**
	 * Property change listener key for the system data when a paste was triggered
	 */
	public static final String PROPERTY_SYSTEM_DATA_MODEL_TRIGGER_PASTE = "systemDataModelTriggerPaste";


	/**
	 * Field initializers run after super(portletConfig), so getPortletConfig() already returns the
	 * config here. This provider is handed over before its own constructor finishes.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private SchedulesDataProvider schedulesDataProvider = new SchedulesDataProvider((PortletConfig) getPortletConfig(), this);


	/**
	 * One-shot flag, cleared by the next model change.
	 */
	private boolean triggerPaste = false;


	/**
	 * Constructor.
	 * @param portletConfig Portlet configuration.
	 */
	public SystemDataProvider(PortletConfig<GlobalAgentDataModelConfig> portletConfig) {
		super(portletConfig);
	}


	public SchedulesDataProvider getSchedulesDataProvider() {
		return this.schedulesDataProvider;
	}


	/**
	 * Internal responses are passed to the scheduling provider first and then processed by this provider as well.
	 */
	@Override
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		if (portletResponse == null) {
			return;
		}
		// only internal portlet responses are passed to the scheduling provider
		if (portletResponse.getResponseType() != RequestResponseType.Internal) {
			super.notifyResponseReceived(portletResponse);
			return;
		}

		InternalPortletResponse internalPortletResponse = (InternalPortletResponse) portletResponse;
		// The schedules provider sees every internal response before the system profile handling
		// runs.
		this.schedulesDataProvider.notifyResponseReceived(internalPortletResponse);
		super.notifyResponseReceived(portletResponse);
	}


	@Override
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		super.createRefreshRequest(refreshEvent);
		// Tasks are refreshed after the profile and agent refresh requests are posted.
		this.schedulesDataProvider.refreshTasksModel();
	}


	@Override
	public void refreshAll() {
		super.refreshAll();
		this.schedulesDataProvider.refreshTasksModel();
	}


	/**
	 * Sets the trigger paste flag. If it is set, the next system data model change is reported as a paste event.
	 * 
	 * @param triggerPaste
	 */
	public void setTriggerPaste(boolean triggerPaste) {
		this.triggerPaste = triggerPaste;
	}


	/**
	 * This handles the changed system data model - response received from server.
	 * 
	 * @param applicationConfigs application configuration
	 */
	@Override
	protected void handleChangedSystemDataModel(Collection<ApplicationConfig> applicationConfigs) {
		// Any profile response clears the flag, including a store response.
		if (this.triggerPaste) {
			this.triggerPaste = false;
			// The paste path fires only the paste event, not PROPERTY_SYSTEM_DATA_MODEL, and does
			// not refresh the tasks model.
			SystemDataModel newModel = getSystemDataModel();
			newModel.setData(new ArrayList<ApplicationConfig>(applicationConfigs));
			// report this to the listeners
			firePropertyChange(PROPERTY_SYSTEM_DATA_MODEL_TRIGGER_PASTE, null, newModel);
		}
		else {
			super.handleChangedSystemDataModel(applicationConfigs);
			this.schedulesDataProvider.refreshTasksModel();
		}
	}

}

package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentDataModelConfig;
import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.EditSystemProfileRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.InternalSessionBasedRequest;
import com.dynatrace.diagnostics.server.shared.request.SaveSystemProfileRequest;
import com.dynatrace.diagnostics.server.shared.request.SystemProfileResponse;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This is a basic data provider class for the system portlets. It extends the GlobalAgentDataProvider with some system relevant logic like the notification mechanisms.
 * 
 * @see SystemDataProvider which extends this provider.
 */
public class BasicSystemDataProvider extends GlobalAgentDataProvider {


	/**
	 * Property change listener key for the system data
	 */
	public static final String PROPERTY_SYSTEM_DATA_MODEL = "systemDataModel";

	public static final String KEY_INSTANCE = "instance.";

	public static final String KEY_GROUP = "group.";


	/**
	 * While set, outgoing posts go to this parent, and profile refreshes use its session
	 * reference.
	 */
	private AbstractDataProvider<?, ?> parentDataProvider = null;


	private SystemDataModel systemDataModel = new SystemDataModel();


	/**
	 * Constructor.
	 * @param portletConfig Portlet configuration.
	 */
	public BasicSystemDataProvider(PortletConfig<GlobalAgentDataModelConfig> portletConfig) {
		super(portletConfig);
	}


	/**
	 * This specifies the parent data provider. While the parent data provider is set, outgoing request posts will be forwarded to the parent data provider.
	 * 
	 * @param parentDataProvider parent data provider
	 */
	public void setParentDataProvider(AbstractDataProvider<?, ?> parentDataProvider) {
		this.parentDataProvider = parentDataProvider;
	}


	@Override
	public void postRequest(PortletRequestInterface portletRequest, String description) {
		if (this.parentDataProvider != null) {
			// Adopts the parent's delegator on every forwarded post, so this provider keeps using
			// the same delegator as the parent.
			setPortletRequestDelegator(this.parentDataProvider.getPortletRequestDelegator());
			this.parentDataProvider.postRequest(portletRequest, description);
		}
		else {
			super.postRequest(portletRequest, description);
		}
	}


	/**
	 * Forwards a request.
	 * 
	 * @param portletRequest portlet request
	 * @param description description for the user
	 */
	public void forwardPostRequest(PortletRequestInterface portletRequest, String description) {
		// Goes through postRequest, so forwarding to a parent applies here as well.
		postRequest(portletRequest, description);
	}


	@Override
	protected GlobalAgentDataModelConfig createDefaultDataModelConfig() {
		return new GlobalAgentDataModelConfig();
	}


	/**
	 * Gets the system data model.
	 * 
	 * @return system data model
	 */
	public SystemDataModel getSystemDataModel() {
		return systemDataModel;
	}


	@Override
	@SuppressWarnings("null")
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		// A null response is ignored.
		if (portletResponse == null) {
			return;
		}
		// only internal portlet responses are handled here
		if (portletResponse.getResponseType() != RequestResponseType.Internal) {
			super.notifyResponseReceived(portletResponse);
			return;
		}

		InternalPortletResponse internalPortletResponse = (InternalPortletResponse) portletResponse;
		InternalRequestResponseIdentifier identifier = internalPortletResponse.getInternalRequestResponseIdentifier();
		// Holds at most the single profile from the response.
		Collection<ApplicationConfig> applicationConfig = new ArrayList<ApplicationConfig>(1);
		switch (identifier) {
			// A load and a store both answer with a SystemProfileResponse. A null profile leaves
			// the model unchanged and fires no event.
			case SystemProfile:
			case StoreSystemProfile:
				SystemProfileResponse systemProfileResponse = (SystemProfileResponse) internalPortletResponse;
				if (systemProfileResponse.getSystemProfile() != null) {
					applicationConfig.add(systemProfileResponse.getSystemProfile());
					handleChangedSystemDataModel(applicationConfig);
				}
				break;
			default:
				super.notifyResponseReceived(portletResponse);
				break;
		}
	}


	@Override
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		// The profile request is posted before the requests of the superclass refresh.
		refreshApplicationConfig();
		super.createRefreshRequest(refreshEvent);
	}


	/**
	 * Refreshes all relevant data, this is the application config and the agent model.
	 */
	public void refreshAll() {
		refreshApplicationConfig();
		refreshAgentModel();
	}


	/**
	 * Request for application configuration.
	 */
	public void refreshApplicationConfig() {
		SessionReference sessionReference = getPortletConfig().getSessionReference();
		// A parent's session reference overrides this provider's own.
		if (this.parentDataProvider != null) {
			sessionReference = this.parentDataProvider.getPortletConfig().getSessionReference();
		}
		// there must be a session reference
		if (sessionReference == null) {
			return;
		}
		// A request created for SystemProfile is an InternalSessionBasedRequest.
		InternalSessionBasedRequest request = (InternalSessionBasedRequest) createInternalRequest(InternalRequestResponseIdentifier.SystemProfile);
		request.setSessionReference(sessionReference);
		postRequest(request, "Requesting system profile");
	}


	/**
	 * This handles the changed system data model - response received from server.
	 * 
	 * @param applicationConfigs application configurations
	 */
	protected void handleChangedSystemDataModel(Collection<ApplicationConfig> applicationConfigs) {
		// The same model instance is kept and only its data is replaced with a copy, so earlier
		// holders of the model see the new data. Because the old value is null, listeners are
		// notified every time even though the object is the same.
		SystemDataModel newModel = getSystemDataModel();
		newModel.setData(new ArrayList<ApplicationConfig>(applicationConfigs));
		this.systemDataModel = newModel;
		// report this to the listeners
		firePropertyChange(PROPERTY_SYSTEM_DATA_MODEL, null, newModel);
	}


	/**
	 * This saves the system profile on the server.
	 */
	public void saveSystemProfile() {
		SaveSystemProfileRequest request = (SaveSystemProfileRequest) createInternalRequest(InternalRequestResponseIdentifier.StoreSystemProfile);
		request.setSessionReference(getPortletConfig().getSessionReference());
		// Only the first configuration is saved. The model must hold at least one, or this throws
		// ArrayIndexOutOfBoundsException.
		request.setApplicationConfig((ApplicationConfig) getSystemDataModel().getDataObjects()[0]);
		postRequest(request, "Saving System Profile");
	}


	/**
	 * This requests editing the system profile preference.
	 * 
	 * @param agentGroupName agent group name
	 */
	public void editSystemProfilePreferences(String agentGroupName) {
		EditSystemProfileRequest request = (EditSystemProfileRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.EditSystemProfile);
		request.setSessionReference(getPortletConfig().getSessionReference());
		request.setAgentGroupName(agentGroupName);
		// This interactive request is posted without a description.
		postRequest(request, null);
	}

}

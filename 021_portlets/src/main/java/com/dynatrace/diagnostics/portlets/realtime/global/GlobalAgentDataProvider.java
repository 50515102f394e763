/*
 * Drives the global agent portlet. It turns UI actions into portlet requests posted to the server
 * and applies the responses to two filtered table models: the agent model created through the base
 * class, and a deployed-sensors model held here. Custom requests and responses share the integer
 * codes below, so createCustomRequest, createCustomResponse and notifyResponseReceived must be
 * kept in step when a code is added. Responses update the models and then notify
 * ModelChangeListeners or the base class's data-model listeners; a license toggle response starts
 * a new agent refresh. The remaining actions build instrumentation, method-view and IDE requests
 * from TransformationInfo selections and post them with a null status text.
 */
package com.dynatrace.diagnostics.portlets.realtime.global;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.portlets.realtime.DeployedSensorsModel;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentModelRequest;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentModelRequestResponse;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentToggleLicenseActionRequest;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentToggleLicenseRequestResponse;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.MethodModelRequest;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.MethodModelRequestResponse;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.ShutdownAgentsRequest;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.ShutdownAgentsRequestResponse;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentModel;
import com.dynatrace.diagnostics.portlets.realtime.model.PerformanceMeasurementMap;
import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.AgentTableConfig;
import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.DeployedSensorTableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceDetails;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.request.DecompileMethodRequest;
import com.dynatrace.diagnostics.server.shared.request.HotSensorPlacementResponse;
import com.dynatrace.diagnostics.server.shared.request.InstrumentationWizardRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.OpenInIdeRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalAgentDataProvider extends InternalDataProvider<GlobalAgentDataModelConfig, AgentModel> {

	/**
	 * Callbacks for changes that the agent data-model event does not cover. They run while the
	 * listener list lock is held, on the thread that called notifyResponseReceived or a filter
	 * method.
	 */
	public interface ModelChangeListener {
		void deployedSensorsChanged();

		void agentsRemoved(List<String> removedAgentNames);

		void hotSensorPlacementFinished(HotSensorPlacementResult serverResult);
	}

	/**
	 * These values serve both as request codes and as response IDs, and 3 is not used.
	 * createCustomRequest and createCustomResponse return null for any other value, and callers
	 * cast that result and use it straight away, so only these constants may be passed.
	 */
	static final public int REQUEST_REFRESH_AGENTS_MODEL = 0;
	static final public int REQUEST_REFRESH_METHOD_MODEL = 1;
	static final public int REQUEST_SHUTDOWN_AGENT_ACTION = 2;
	static final public int REQUEST_AGENT_TOGGLE_LICENSE_ACTION = 4;

	/**
	 * Access is guarded by synchronizing on the list itself. The fire methods iterate the list
	 * under that lock, so a listener must not add or remove listeners from inside a callback,
	 * because that would change the list during iteration.
	 */
	private List<ModelChangeListener> listeners = new ArrayList<ModelChangeListener>(1);
	/**
	 * Created once with the provider. Its filter overrides re-filter the rows with the
	 * deployed-sensor table configuration and then notify the listeners.
	 */
	private DeployedSensorsModel deployedSensorsModel = new DeployedSensorsModel() {
		@Override
		public void applyFilter(String filterText) {
			// If the filter text is the same as before, both the re-filtering and the change event
			// are skipped.
			if (hasEqualFilter(filterText)) {
				return;
			}
			super.applyFilter(filterText);
			TableConfiguration<?> tableConfiguration = getDeployedSensorTableConfig();
			// Without a table configuration, nothing is re-filtered and no event fires.
			if (tableConfiguration != null) {
				filter(tableConfiguration);
				fireDeployedSensorsChanged();
			}
		}

		@Override
		public void clearFilter() {
			super.clearFilter();

			// Clearing always notifies, even when no filter was set.
			fireDeployedSensorsChanged();
		}
	};

	private AbstractSourceDetails sourceDetails;

	public GlobalAgentDataProvider(PortletConfig<GlobalAgentDataModelConfig> config) {
		super(config);
	}

	@Override
	protected AgentModel createDefaultDataModel(String sessionName) {
		// Uses the same filter handling as the deployed-sensors model, but filters with the agent
		// table configuration and reports through the base class's data-model event, passing a
		// null first argument.
		return new AgentModel() {
			@Override
			public void applyFilter(String filterText) {
				if (hasEqualFilter(filterText)) {
					return;
				}
				super.applyFilter(filterText);
				TableConfiguration<?> tableConfiguration = getDataModelConfig().getAgentTableConfiguration();
				if (tableConfiguration != null) {
					filter(tableConfiguration);
					fireDataModelChanged(null, this);
				}
			}

			@Override
			public void clearFilter() {
				super.clearFilter();
				fireDataModelChanged(null, this);
			}
		};
	}

	@Override
	protected GlobalAgentDataModelConfig createDefaultDataModelConfig() {
		return new GlobalAgentDataModelConfig();
	}

	public DeployedSensorTableConfig getDeployedSensorTableConfig() {
		return getDataModelConfig().getDeployedSensorTableConfig();
	}

	@Override
	protected CustomPortletRequest createCustomRequest(int requestCode) {

		switch (requestCode) {
		case REQUEST_REFRESH_AGENTS_MODEL:
			return new AgentModelRequest(getPortletId(), requestCode);
		case REQUEST_REFRESH_METHOD_MODEL:
			return new MethodModelRequest(getPortletId(), requestCode);
		case REQUEST_SHUTDOWN_AGENT_ACTION:
			return new ShutdownAgentsRequest(getPortletId(), requestCode);
		case REQUEST_AGENT_TOGGLE_LICENSE_ACTION: 
			return new AgentToggleLicenseActionRequest(getPortletId(), requestCode);
		}
		return null;
	}

	@Override
	protected CustomPortletResponse createCustomResponse(int responseId) {
		// Each response ID maps to the response type of the request with the same code;
		// notifyResponseReceived relies on this when it casts by ID.
		switch (responseId) {
		case REQUEST_REFRESH_AGENTS_MODEL:
			return new AgentModelRequestResponse(responseId);
		case REQUEST_REFRESH_METHOD_MODEL:
			return new MethodModelRequestResponse(responseId);
		case REQUEST_SHUTDOWN_AGENT_ACTION:
			return new ShutdownAgentsRequestResponse(responseId);
		case REQUEST_AGENT_TOGGLE_LICENSE_ACTION:
			return new AgentToggleLicenseRequestResponse(responseId);
		}

		return null;
	}

	/**
	 * Posts an agent refresh scoped to the portlet's current session; the result comes back
	 * through notifyResponseReceived under REQUEST_REFRESH_AGENTS_MODEL.
	 */
	public void refreshAgentModel() {
		AgentModelRequest request = (AgentModelRequest) createCustomRequest(REQUEST_REFRESH_AGENTS_MODEL);
		// add session
		request.setSessionReference(getPortletConfig().getSessionReference());
		postRequest(request, "Refreshing Agents model");
	}

	public void refreshSessionReferences() {
		// The response arrives in notifyResponseReceived as an InternalPortletResponse, where the
		// only thing taken from it is sourceDetails.
		InternalPortletRequest request = createInternalRequest(InternalRequestResponseIdentifier.SessionReferences);

		postRequest(request, "Loading Sessions");
	}

	/**
	 * The response replaces the whole deployed-sensors model with the data for this one agent.
	 */
	public void requestDeployedSensorsModelRefresh(AgentInfo agentInfo) {
		MethodModelRequest request = (MethodModelRequest) createCustomRequest(REQUEST_REFRESH_METHOD_MODEL);
		request.setAgentInfo(agentInfo);
		postRequest(request, "Refreshing Deployed Sensors");
	}

	/**
	 * Listeners hear the outcome through agentsRemoved, using the names in the server's response
	 * rather than the infos passed in here.
	 */
	public void shutdownAgents(Collection<AgentInfo> agentInfos) {
		ShutdownAgentsRequest request = (ShutdownAgentsRequest) createCustomRequest(REQUEST_SHUTDOWN_AGENT_ACTION);
		request.setAgentInfos(agentInfos);
		postRequest(request, "Shutting down Agents");
	}
	
	public void toggleLicense(AgentInfo agentInfo, boolean checked) {
		AgentToggleLicenseActionRequest request = (AgentToggleLicenseActionRequest) createCustomRequest(REQUEST_AGENT_TOGGLE_LICENSE_ACTION);
		request.setAgentInfo(agentInfo);
		request.setLicenseOk(checked);
		// agentInfo must not be null, because its instance name is read to build the status text.
		postRequest(request, TextUtils.merge("Toggling License for agent ''{0}''", agentInfo.getInstanceName()));
	}

	/**
	 * Source details of the most recent non-null response of any kind, or null before the first
	 * response arrives.
	 */
	public AbstractSourceDetails getSourceDetails() {
		return sourceDetails;
	}

	@Override
	public void notifyResponseReceived(PortletResponseInterface response) {
		if (response == null) {
			return;
		}

		// Recorded before dispatch, so it follows every non-null response, internal ones included.
		sourceDetails = response.getSourceDetails();
		if (response instanceof InternalPortletResponse) {
			InternalPortletResponse internalResponse = (InternalPortletResponse) response;

			// Among internal responses, only hot sensor placement results are acted on; the cast
			// assumes that a response with this identifier is a HotSensorPlacementResponse.
			if (internalResponse.getInternalRequestResponseIdentifier() == InternalRequestResponseIdentifier.HotSensorPlacement) {
				HotSensorPlacementResponse placementResponse = (HotSensorPlacementResponse) response;
				fireHotSensorPlacementFinished(placementResponse.getResult());
			}
		} else {

			switch (response.getResponseId()) {

			case REQUEST_REFRESH_AGENTS_MODEL:

				AgentModelRequestResponse agentsModelResponse = (AgentModelRequestResponse) response;
				AgentModel dataModel = getDataModel();
				Collection<AgentInfo> newData = agentsModelResponse.getData();

				// A null payload is treated as "no agents", which empties the model and, further
				// down, clears the deployed-sensors model.
				if (newData == null) {
					newData = Collections.<AgentInfo> emptySet();
				}

				PerformanceMeasurementMap serverPerformanceMap = agentsModelResponse.getPerformanceMeasurementMap();

				// The same performance map goes to the model and to the agent table configuration
				// before filtering, so the filter works with the measurements that belong to the
				// new rows.
				dataModel.setPerformanceMeasureMap(serverPerformanceMap);

				dataModel.setData(newData);

				AgentTableConfig tableConfiguration = getDataModelConfig().getAgentTableConfiguration();

				tableConfiguration.setPerformanceMeasurementMap(serverPerformanceMap);
				dataModel.filter(tableConfiguration);

				fireDataModelChanged(null, getDataModel());
				// With no agents left, sensor rows loaded for an earlier agent are cleared and the
				// listeners are told. For example, a null payload becomes an empty set, setData
				// stores it, and this branch runs.
				if (dataModel.getData().isEmpty()) {
					deployedSensorsModel.clear();
					fireDeployedSensorsChanged();
				}
				break;
			case REQUEST_REFRESH_METHOD_MODEL:
				MethodModelRequestResponse methodModelResponse = (MethodModelRequestResponse) response;
				// The data is replaced first and then filtered with the current deployed-sensor
				// configuration, before listeners are told.
				deployedSensorsModel.setData(methodModelResponse.getData());
				deployedSensorsModel.filter(getDeployedSensorTableConfig());
				fireDeployedSensorsChanged();
				break;
			case REQUEST_SHUTDOWN_AGENT_ACTION:
				ShutdownAgentsRequestResponse agentActionResponse = (ShutdownAgentsRequestResponse) response;
				// A shutdown result only notifies listeners; the agent model is not refreshed
				// here.
				handleRemovedAgents(agentActionResponse.getRemovedAgentNames());
				break;
			case REQUEST_AGENT_TOGGLE_LICENSE_ACTION:
				AgentToggleLicenseRequestResponse agentToggleLicenseRequestResponse = (AgentToggleLicenseRequestResponse) response;
				handleAgentToggledLicense(agentToggleLicenseRequestResponse.isLicensed());
			}
		}
	}

	public AgentModel getAgentModel() {
		return getDataModel();
	}

	public DeployedSensorsModel getDeployedSensorsModel() {
		return deployedSensorsModel;
	}
	
	/**
	 * Fetches the agent list again, so the changed license state reaches the model through the
	 * normal refresh path.
	 */
	private void handleAgentToggledLicense(boolean licensed) {
		refreshAgentModel();
	}

	/**
	 * Delivered under the listener lock, in registration order.
	 */
	private void fireHotSensorPlacementFinished(HotSensorPlacementResult serverResult) {
		synchronized (listeners) {
			for (ModelChangeListener listener : listeners) {
				listener.hotSensorPlacementFinished(serverResult);
			}
		}
	}

	private void fireDeployedSensorsChanged() {
		synchronized (listeners) {
			for (ModelChangeListener listener : listeners) {
				listener.deployedSensorsChanged();
			}
		}
	}

	/**
	 * Passes the server's list of removed agent names unchanged to each listener.
	 */
	private void handleRemovedAgents(List<String> removedAgentNames) {
		synchronized (listeners) {
			for (ModelChangeListener listener : listeners) {
				listener.agentsRemoved(removedAgentNames);
			}
		}
	}

	/**
	 * Duplicates are allowed, so a listener added twice is called twice; removeListener drops one
	 * occurrence per call.
	 */
	public void addListener(ModelChangeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(ModelChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Builds the same session-scoped agent refresh request as refreshAgentModel, but attaches it
	 * to the event instead of posting it.
	 */
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		AgentModelRequest request = (AgentModelRequest) createCustomRequest(REQUEST_REFRESH_AGENTS_MODEL);

		// add session

		request.setSessionReference(getPortletConfig().getSessionReference());

		refreshEvent.setPortletRequest(request);
	}

	/**
	 * Groups the meta methods of the given transformation infos by their API.
	 */
	private Map<String, List<MetaMethod>> getMetaMethodsMap(Collection<TransformationInfo> methods) {
		// Example: infos with APIs A, B, A give {A=[m1, m3], B=[m2]}. Order within each list
		// follows the input, and a null API becomes a null key, which HashMap accepts.
		Map<String, List<MetaMethod>> metaMethods = new HashMap<String, List<MetaMethod>>();

		for (TransformationInfo method : methods) {
			String api = method.getApi();
			List<MetaMethod> list = metaMethods.get(api);
			if (list == null) {
				list = new ArrayList<MetaMethod>();
			}
			list.add(method.getMetaMethod());
			// Putting the list back is only needed when it was just created; for an existing list
			// it stores the same reference again.
			metaMethods.put(api, list);
		}
		return metaMethods;
	}

	/**
	 * Returns one meta method per info, in input order, so the result lines up with the list it
	 * came from; saveByteCode sends both lists together.
	 */
	private Collection<MetaMethod> getMetaMethods(Collection<TransformationInfo> methods) {
		Collection<MetaMethod> metaMethods = new ArrayList<MetaMethod>();
		for (TransformationInfo method : methods) {
			metaMethods.add(method.getMetaMethod());
		}
		return metaMethods;
	}

	/**
	 * Sends an instrumentation wizard request that refines the given methods
	 * with their callees.
	 * 
	 * @param methods
	 *            The selected methods.
	 * @param agent
	 *            The agent whose system profile is used, may be null.
	 */
	public void refineWithCallees(List<TransformationInfo> methods, AgentInfo agent) {
		InstrumentationWizardRequest request = new InstrumentationWizardRequest(getPortletConfig().getId());
		request.setSessionReference(getPortletConfig().getSessionReference());
		request.setMetaMethodsMap(getMetaMethodsMap(methods));

		// Without an agent, the request carries no system profile name.
		if (agent != null) {
			request.setSystemProfileName(agent.getSystemProfileName());
		}

		// refineWithCallees, excludeMethods and includeMethods build the same request and differ
		// only in this mode value: 0, 1 and 2 respectively.
		request.setMode((byte) 0);
		postRequest(request, null);
	}

	/**
	 * Same request as refineWithCallees, but with mode 1; the methods are grouped by API before
	 * sending.
	 */
	public void excludeMethods(List<TransformationInfo> methods, AgentInfo agent) {
		InstrumentationWizardRequest request = new InstrumentationWizardRequest(getPortletConfig().getId());
		request.setSessionReference(getPortletConfig().getSessionReference());
		request.setMetaMethodsMap(getMetaMethodsMap(methods));

		if (agent != null) {
			request.setSystemProfileName(agent.getSystemProfileName());
		}

		request.setMode((byte) 1);
		postRequest(request, null);
	}

	/**
	 * Same request as refineWithCallees, but with mode 2; the methods are grouped by API before
	 * sending.
	 */
	public void includeMethods(List<TransformationInfo> methods, AgentInfo agent) {
		InstrumentationWizardRequest request = new InstrumentationWizardRequest(getPortletConfig().getId());
		request.setSessionReference(getPortletConfig().getSessionReference());
		request.setMetaMethodsMap(getMetaMethodsMap(methods));

		if (agent != null) {
			request.setSystemProfileName(agent.getSystemProfileName());
		}

		request.setMode((byte) 2);
		postRequest(request, null);
	}

	/**
	 * Requests the class file of a reflected method to be shown as assembly.
	 * 
	 * @param agentInfo
	 *            The descriptor of the agent the class was reflected from.
	 * @param transformationInfo
	 *            Class file and meta method infos.
	 * @param instrumented
	 *            Whether to show the instrumented version of the method.
	 */
	public void decompileAssemblyInReflector(AgentInfo agentInfo, TransformationInfo transformationInfo,
			boolean instrumented) {
		// A null selection is ignored and nothing is posted; agentInfo is passed through without a
		// check.
		if (transformationInfo == null) {
			return;
		}
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		request.setAgentInfo(agentInfo);
		request.setTransformationInfo(transformationInfo);
		// The meta method is taken from the transformation info and set as its own field on the
		// request.
		request.setMetaMethod(transformationInfo.getMetaMethod());
		request.setInstrumented(instrumented);

		// This method and the next three build the same single-method request and differ only in
		// the mode value: 10 here, then 0, 1 and 2.
		request.setMode((byte) 10);

		postRequest(request, null);
	}

	/**
	 * Decompiles class file of a reflected method.
	 * 
	 * @param agentInfo
	 *            The descriptor of the agent the class was reflected from.
	 * @param transformationInfo
	 *            Class file and meta method infos.
	 * @param instrumented
	 *            Whether to show the instrumented version of the method.
	 */
	public void decompileByteCode(AgentInfo agentInfo, TransformationInfo transformationInfo, boolean instrumented) {
		// Same null guard and request as the assembly view above, with mode 0.
		if (transformationInfo == null) {
			return;
		}
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		request.setAgentInfo(agentInfo);
		request.setTransformationInfo(transformationInfo);
		request.setMetaMethod(transformationInfo.getMetaMethod());
		request.setInstrumented(instrumented);

		request.setMode((byte) 0);

		postRequest(request, null);
	}

	/**
	 * Decompiles class file of a reflected method.
	 * 
	 * @param agentInfo
	 *            The descriptor of the agent the class was reflected from.
	 * @param transformationInfo
	 *            Class file and meta method infos.
	 * @param instrumented
	 *            Whether to show the instrumented version of the method.
	 */
	public void decompileSourceCode(AgentInfo agentInfo, TransformationInfo transformationInfo, boolean instrumented) {
		// Same null guard and request as the assembly view above, with mode 1.
		if (transformationInfo == null) {
			return;
		}
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		request.setAgentInfo(agentInfo);
		request.setTransformationInfo(transformationInfo);
		request.setMetaMethod(transformationInfo.getMetaMethod());
		request.setInstrumented(instrumented);

		request.setMode((byte) 1);

		postRequest(request, null);
	}

	/**
	 * Decompiles class file of a reflected method.
	 * 
	 * @param agentInfo
	 *            The descriptor of the agent the class was reflected from.
	 * @param transformationInfo
	 *            Class file and meta method infos.
	 * @param instrumented
	 *            Whether to show the instrumented version of the method.
	 */
	public void decompileMixed(AgentInfo agentInfo, TransformationInfo transformationInfo, boolean instrumented) {
		// Same null guard and request as the assembly view above, with mode 2.
		if (transformationInfo == null) {
			return;
		}
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		request.setAgentInfo(agentInfo);
		request.setTransformationInfo(transformationInfo);
		request.setMetaMethod(transformationInfo.getMetaMethod());
		request.setInstrumented(instrumented);

		request.setMode((byte) 2);

		postRequest(request, null);
	}

	/**
	 * Saves the byte code of reflected methods.
	 * 
	 * @param agentInfo
	 *            The descriptor of the agent the classes were reflected from.
	 * @param transformationInfos
	 *            Class file and meta method infos.
	 * @param instrumented
	 *            Whether to save the instrumented version of the methods.
	 */
	public void saveByteCode(AgentInfo agentInfo, List<TransformationInfo> transformationInfos, boolean instrumented) {
		// There is no null guard on the list here, so a null list makes getMetaMethods throw
		// before anything is posted.
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		request.setAgentInfo(agentInfo);
		request.setTransformationInfos(transformationInfos);
		request.setMetaMethods(getMetaMethods(transformationInfos));
		request.setInstrumented(instrumented);

		// Mode 3 appears only here, and it carries the whole selection instead of a single method.
		request.setMode((byte) 3);

		postRequest(request, null);
	}

	public void openInIde(TransformationInfo info) {
		if (info == null) {
			return;
		}
		// Only the meta method is sent; the agent is not part of this request.
		OpenInIdeRequest request = new OpenInIdeRequest(getPortletId(), info.getMetaMethod());
		postRequest(request, null);
	}

	@Override
	public Permission[] getRequiredManagementPermissions(PortletRequestInterface portletRequest) {
		// Both permission checks require AnalyzeSystem, whatever request is being checked.
		return new Permission[] { Permission.AnalyzeSystem };
	}

	@Override
	public Permission[] getRequiredSystemPermissions(PortletRequestInterface portletRequest,
			SessionReference sessionReference) {
		return new Permission[] { Permission.AnalyzeSystem };
	}

	@Override
	protected boolean shouldHandleAsMajorPermissionDeniedResponse(PortletResponseInterface response) {
		// Only a denied agent refresh counts as major, since that request loads the portlet's main
		// agent table; every other denied response returns false here.
		return response.getResponseId() == REQUEST_REFRESH_AGENTS_MODEL;
	}

}

/*
 * Drives a resource-dump portlet. It builds and posts requests for dumps, the system profile,
 * deletion, editing, download and export of stored sessions, and method-level actions. Refresh
 * requests combine the data model config's external session references with the portlet's own
 * session. Each full refresh also asks the nested schedules provider to refresh tasks and, for
 * live sessions, requests the system profile. Internal responses trigger another dump refresh,
 * then either update the cached system profile and fire a property change or go to the schedules
 * provider. Subclasses supply dump creation, display, comparison and required permissions.
 */
package com.dynatrace.diagnostics.portlets.resourcedump;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.metadata.BcelHelper;
import com.dynatrace.diagnostics.metadata.CiliciumHelper;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MethodDescription;
import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.portlets.scheduling.SchedulesDataModelConfig;
import com.dynatrace.diagnostics.portlets.scheduling.SchedulesOverviewDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.SourceType;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionsBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.request.DecompileMethodRequest;
import com.dynatrace.diagnostics.server.shared.request.EditStoredSessionRequest;
import com.dynatrace.diagnostics.server.shared.request.InstrumentationWizardRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.InternalSessionBasedRequest;
import com.dynatrace.diagnostics.server.shared.request.OpenInIdeRequest;
import com.dynatrace.diagnostics.server.shared.request.ResourceDumpDeleteRequest;
import com.dynatrace.diagnostics.server.shared.request.ResourceDumpDeleteResponse;
import com.dynatrace.diagnostics.server.shared.request.SaveSystemProfileRequest;
import com.dynatrace.diagnostics.server.shared.request.SystemProfileResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ResourceDumpDataProvider<DMC extends ResourceDumpDataModelConfig, DM extends ResourceDumpDataModel>
    extends InternalDataProvider<DMC, DM> {

	/**
	 * Id shared by createCustomRequest and createCustomResponse; delete relies on it producing a
	 * ResourceDumpDeleteRequest.
	 */
	public static final int REQUEST_RESOURCE_DUMP_DELETE = 10;
	public static final String PROPERTY_DUMP_DATA_CHANGED = "dumpDataChanged";
	public static final String PROPERTY_SYSTEM_PROFILE_CHANGED = "systemProfileChanged";
	public static final String PROPERTY_SYSTEM_PROFILE_CHANGED_TRIGGER_PASTE = "systemProfileChangedTriggerPaste";
	/**
	 * Shared empty array returned by the default getCustomMatches, so no array is allocated per
	 * call.
	 */
	private static final String[] NOMATCHES = new String[0];

	protected abstract void createDump(AgentInfo agentInfo);

	protected abstract void showDumpContent(DumpSessionInfo dumpSessionInfo);

	protected abstract void showDumpContent(final List<DumpSessionInfo> dumpSessionInfoList);

	protected abstract void compareDumpContents(List<DumpSessionInfo> dumps);

	protected abstract Permission[] getRequiredPermissionsForDump();

	/**
	 * Subclasses may override to supply extra matches; the default has none.
	 */
	protected String[] getCustomMatches() {
		return NOMATCHES;
	}

	/**
	 * Last system profile received in a SystemProfile or StoreSystemProfile response; it is null
	 * until one arrives, and it is what saveSystemProfile sends back.
	 */
	private ApplicationConfig systemProfile;
	/**
	 * One-shot flag: when set, the next system profile response fires the paste property and
	 * clears the flag, instead of firing the normal change and refreshing tasks.
	 */
	private boolean triggerPaste = false;
	/**
	 * Nested provider for scheduling; this class forwards requests, responses and task refreshes
	 * to it.
	 */
	private SchedulesOverviewDataProvider schedulesOverviewDataProvider;

	protected ResourceDumpDataProvider(final PortletConfig<DMC> portletConfig) {
		this(portletConfig, null);
	}

	protected ResourceDumpDataProvider(final PortletConfig<DMC> portletConfig, final DM dataModel) {
		super(portletConfig, dataModel);
		// Built through an overridable factory so subclasses can supply a different schedules
		// provider.
		this.schedulesOverviewDataProvider = createSchedulesOverviewDataProvider(portletConfig);
	}

	public void forwardPostRequest(final PortletRequestInterface portletRequest, String description) {
		// The schedules provider gets this provider's current delegators before the request is
		// posted, so both use the same request and event channels.
		this.schedulesOverviewDataProvider.setPortletRequestDelegator(getPortletRequestDelegator());
		this.schedulesOverviewDataProvider.setDashboardEventDelegator(getDashboardEventDelegator());
		postRequest(portletRequest, description);
	}

	public InternalPortletResponse forwardCreateResponse(final InternalRequestResponseIdentifier requestIdentifier) {
		return this.schedulesOverviewDataProvider.forwardCreateInternalResponse(requestIdentifier);
	}

	protected SchedulesOverviewDataProvider createSchedulesOverviewDataProvider(
	    final PortletConfig<DMC> portletConfig) {
		// Casting through the raw PortletConfig type lets the same config object be handed to the
		// schedules provider, whose generic type differs.
		return new SchedulesOverviewDataProvider((PortletConfig<SchedulesDataModelConfig>)(PortletConfig)portletConfig);
	}

	public SchedulesOverviewDataProvider getSchedulesOverviewDataProvider() {
		return schedulesOverviewDataProvider;
	}

	@Override
	public void setInitialParameters(final Object[] parameters) {
		// Anything other than exactly one parameter is ignored and leaves the external session
		// references unchanged.
		if (parameters == null || parameters.length != 1) {
			// There are no initial parameters or too much initial parameters.
			return;
		}

		// The single parameter is taken to be a list of session references; the cast is unchecked.
		getDataModelConfig().setExternalSessionReferences((List<SessionReference>)parameters[0]);
	}

	protected CustomPortletRequest createCustomRequest(final int customRequestId) {
		switch (customRequestId) {
			case REQUEST_RESOURCE_DUMP_DELETE: {
				return new ResourceDumpDeleteRequest(getPortletId(), customRequestId);
			}
		}

		// Unknown ids yield null, so callers must only pass ids handled above.
		return null;
	}

	public CustomPortletResponse createCustomResponse(final int customRequestId) {
		switch (customRequestId) {
			case REQUEST_RESOURCE_DUMP_DELETE: {
				return new ResourceDumpDeleteResponse(customRequestId);
			}
		}

		// Unknown ids yield null, matching createCustomRequest.
		return null;
	}

	public void createRefreshRequest(final PortletRequestEvent refreshEvent) {
		// The default refresh request must be a CustomSessionBasedRequest so that session
		// references can be attached to it.
		CustomSessionBasedRequest mainRequest = (CustomSessionBasedRequest)createDefaultRefreshRequest();

		addSessionReferencesToRequest(mainRequest);

		refreshEvent.setPortletRequest(mainRequest);

		// Additionally, an request for the system profile and an scheduling request are fired.
		refreshTasksModel();
		refreshSystemProfile();
	}

	public void refreshTasksModel() {
		schedulesOverviewDataProvider.refreshTasksModel();
	}

	@Override
	public SessionReference getSessionReference() {
		return getPortletConfig().getSessionReference();
	}

	public void refreshSystemProfile() {
		// system profile for stored sessions does not exist yet
		if (isWorkingOnLiveSession()) {
			InternalSessionBasedRequest request = (InternalSessionBasedRequest)createInternalRequest(
			    InternalRequestResponseIdentifier.SystemProfile);
			// Targets the portlet's own session; the response comes back through
			// notifyResponseReceived into handleChangedSystemProfile.
			request.setSessionReference(getSessionReference());
			postRequest(request, "Requesting system profile");
		}
	}

	protected void fireDumpDataModelChanged() {
		firePropertyChange(PROPERTY_DUMP_DATA_CHANGED, getDataModel(), null);
	}

	public void notifyResponseReceived(final PortletResponseInterface portletResponse) {
		// Null responses are ignored.
		if (portletResponse == null) {
			return;
		}

		RequestResponseType responseType = portletResponse.getResponseType();

		// Only Internal responses are handled; every other response type falls through the switch
		// and is dropped.
		switch (responseType) {
			case Internal: {
				InternalPortletResponse internalPortletResponse = (InternalPortletResponse)portletResponse;
				InternalRequestResponseIdentifier identifier =
				    internalPortletResponse.getInternalRequestResponseIdentifier();

				// Every internal response, including system profile and scheduling ones, posts a
				// fresh dump refresh before it is dispatched.
				refreshDumps();

				switch (identifier) {
					case SystemProfile:
					case StoreSystemProfile: {
						SystemProfileResponse applicationConfigResponse =
						    (SystemProfileResponse)internalPortletResponse;
						handleChangedSystemProfile(applicationConfigResponse.getSystemProfile());
						break;
					}
					// Any other internal identifier is forwarded to the schedules provider.
					default:
						schedulesOverviewDataProvider.notifyResponseReceived(internalPortletResponse);
						return;
				}
			}
		}
	}

	private void handleChangedSystemProfile(final ApplicationConfig systemProfile) {
		// The previous value is kept so listeners get both the old and the new profile.
		ApplicationConfig oldValue = this.systemProfile;
		this.systemProfile = systemProfile;

		// Example: after setTriggerPaste(true), the next profile fires
		// systemProfileChangedTriggerPaste, resets the flag and skips the task refresh; the
		// profile after that fires systemProfileChanged and refreshes tasks again.
		if (triggerPaste) {
			triggerPaste = false;
			firePropertyChange(PROPERTY_SYSTEM_PROFILE_CHANGED_TRIGGER_PASTE, oldValue, systemProfile);
		} else {
			firePropertyChange(PROPERTY_SYSTEM_PROFILE_CHANGED, oldValue, systemProfile);
			getSchedulesOverviewDataProvider().refreshTasksModel();
		}
	}

	public void setTriggerPaste(final boolean triggerPaste) {
		this.triggerPaste = triggerPaste;
	}

	public ApplicationConfig getSystemProfile() {
		return systemProfile;
	}

	public void saveSystemProfile() {
		SaveSystemProfileRequest request;
		// Sends the cached systemProfile, which is still null if no profile response has arrived;
		// the StoreSystemProfile response returns through handleChangedSystemProfile.
		request = (SaveSystemProfileRequest)createInternalRequest(
		    InternalRequestResponseIdentifier.StoreSystemProfile);
		request.setSessionReference(getPortletConfig().getSessionReference());
		request.setApplicationConfig(systemProfile);
		postRequest(request, "Saving System Profile");
	}

	protected void refreshDumps() {
		String portletName = getPortletConfig().getName();
		CustomSessionBasedRequest mainRequest = (CustomSessionBasedRequest)createDefaultRefreshRequest();

		addSessionReferencesToRequest(mainRequest);

		// Same request as createRefreshRequest builds, but without the system profile and task
		// refreshes.
		postRequest(mainRequest, "Refreshing " + portletName);
	}

	private void addSessionReferencesToRequest(final CustomSessionBasedRequest request) {
		List<SessionReference> externalSessionReferences =
		    getDataModelConfig().getExternalSessionReferences();

		// A non-null external list replaces the request's references, and the portlet's own
		// session is then added. For example, externals A and B with own session S leave the
		// request holding A, B and S.
		if (externalSessionReferences != null) {
			request.setSessionReferences(externalSessionReferences);
		}

		request.addSessionReference(getSessionReference());
	}

	protected DumpSessionInfo getDumpMainInfo(final String dumpId) {
    // Returns the model's current dump only if its id equals dumpId; a missing dump or a different
    // id gives null.
    DumpSessionInfo dumpMainInfo = getCurrentDumpMainInfo();
    if (dumpMainInfo == null) {
      return null;
    }

    if (!dumpMainInfo.getDumpId().equals(dumpId)) {
      return null;
    }

    return dumpMainInfo;
  }

	public DumpSessionInfo getCurrentDumpMainInfo() {
		return getDataModel().getDumpMainInfo();
	}

	protected boolean isMultiDumpMode() {
		return getDataModel().isMultiDumpMode();
	}

	List<AgentInfo> getAgentInfosForDump(final Collection<Object> selection) {
		List<AgentInfo> agentInfos = new ArrayList<AgentInfo>();

		for (Object object : selection) {
			// Exact class comparison skips subclasses of AgentInfo, and only agents that report
			// connected are kept.
			if (object.getClass() == AgentInfo.class) {
				AgentInfo agentInfo = (AgentInfo)object;
				if (agentInfo.getConnected()) {
					agentInfos.add(agentInfo);
				}
			}
		}

		return agentInfos;
	}

	/**
	 * Gets a list of live session references for a dump. One session reference for each profile among the selected agent infos is
	 * returned by this method.
	 * 
	 * @param selection
	 *            list of selected AgentInfo-Objects.
	 * @return a collection of session references representing the system-profiles of the agent infos.
	 */
	List<SessionReference> getSessionReferencesForDump(final Collection<Object> selection) {
		Map<String, SessionReference> sessionReferences = new HashMap<String, SessionReference>();

		for (Object object : selection) {
			if (object.getClass() == AgentInfo.class) {
				AgentInfo agentInfo = (AgentInfo)object;
				String systemProfileName = agentInfo.getSystemProfileName();
				// Agents are grouped by system profile name. Agents in profiles P, P and Q yield
				// two live references, one for P and one for Q. The result order follows the
				// HashMap and is not defined.
				if (!sessionReferences.containsKey(systemProfileName)) {
					SessionReference sessionReference = new LiveSessionReference(systemProfileName);
					sessionReferences.put(systemProfileName, sessionReference);
				}
			}
		}

		return new ArrayList<SessionReference>(sessionReferences.values());
	}

	List<DumpSessionInfo> getDumpMainInfos(final Collection<Object> selection) {
		// An empty selection, or one without any DumpSessionInfo, gives null rather than an empty
		// list.
		if (selection.isEmpty()) {
			return null;
		}

		List<DumpSessionInfo> dumpMainInfos = new ArrayList<DumpSessionInfo>();

		for (Object object : selection) {
			// instanceof accepts subclasses, unlike the exact AgentInfo class checks above.
			if (object instanceof DumpSessionInfo) {
				dumpMainInfos.add((DumpSessionInfo)object);
			}
		}

		if (dumpMainInfos.isEmpty()) {
			return null;
		}

		return dumpMainInfos;
	}

	List<SessionReference> getDumpReferences(final Collection<Object> selection) {
		// Same null rules as getDumpMainInfos, but it collects each dump's session reference
		// instead of the dump itself.
		if (selection.isEmpty()) {
			return null;
		}

		List<SessionReference> references = new ArrayList<SessionReference>();

		for (Object object : selection) {
			if (object instanceof DumpSessionInfo) {
				references.add(((DumpSessionInfo)object).getSessionReference());
			}
		}

		if (references.isEmpty()) {
			return null;
		}

		return references;
	}

	void delete(final List<DumpSessionInfo> dumpsToDelete) {
		// Null or empty input posts nothing.
		if (dumpsToDelete == null || dumpsToDelete.isEmpty()) {
			return;
		}

		List<StoredSessionReference> dumps = new ArrayList<StoredSessionReference>(dumpsToDelete.size());

		for (DumpSessionInfo dumpInfo : dumpsToDelete) {
			dumps.add(dumpInfo.getSessionReference());
		}

		// The request targets the portlet's session and carries the stored reference of every dump
		// to remove.
		SessionReference sessionReference = getPortletConfig().getSessionReference();

		ResourceDumpDeleteRequest request = (ResourceDumpDeleteRequest)createCustomRequest(
		    REQUEST_RESOURCE_DUMP_DELETE);
		request.setSessionReference(sessionReference);
		request.setDumps(dumps);
		postRequest(request, "Deleting Dumps");
	}

	String getDeleteMessage(final List<DumpSessionInfo> dumpsToDelete) {
		if (dumpsToDelete == null || dumpsToDelete.isEmpty()) {
			return null;
		}

		// Example: one dump titled D1 from agent instance A gives "Dump 'D1' of 'A'"; three dumps
		// give "3 Dumps".
		if (dumpsToDelete.size() == 1) {
			DumpSessionInfo dumpMainInfo = dumpsToDelete.get(0);
			AgentInfo agentInfo = dumpMainInfo.getAgentInfo();
			String agentInstanceName = agentInfo.getInstanceName();

			return "Dump '" + getDumpTitle(dumpMainInfo) + "' " + "of" + " '"
			    + agentInstanceName + "'";
		}

		return dumpsToDelete.size() + " " + "Dumps";
	}

	public String getDumpTitle(final DumpSessionInfo dumpMainInfo) {
		// Subclasses may override to show another title; getDeleteMessage uses this value.
		return dumpMainInfo.getName();
	}

	public void decompileByteCode(MethodDescription frame, int techType) {
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		MetaMethod metaMethod = metaMethodForMethodDescription(frame, techType);
		request.setMetaMethod(metaMethod);
		request.setMode((byte) 0);
		postRequest(request, null);
	}

	public void decompileILCode(MethodDescription frame, int techType) {
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		MetaMethod metaMethod = metaMethodForMethodDescription(frame, techType);
		request.setMetaMethod(metaMethod);
		request.setMode((byte) 4);
		postRequest(request, null);
	}

	public void decompileSourceCode(MethodDescription frame, int techType) {
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		MetaMethod metaMethod = metaMethodForMethodDescription(frame, techType);
		request.setMetaMethod(metaMethod);
		request.setMode((byte) 1);
		postRequest(request, null);
	}

	public void decompileMixed(MethodDescription frame, int techType) {
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		MetaMethod metaMethod = metaMethodForMethodDescription(frame, techType);
		request.setMetaMethod(metaMethod);
		request.setMode((byte) 2);
		postRequest(request, null);
	}

	public void saveByteCode(MethodDescription frame, int techType) {
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		MetaMethod metaMethod = metaMethodForMethodDescription(frame, techType);
		request.setMetaMethod(metaMethod);
		request.setMode((byte) 3);
		postRequest(request, null);
	}

	public void decompileInReflector(MethodDescription methodDescription, int selectedTechType) {
		DecompileMethodRequest request = new DecompileMethodRequest(getPortletConfig().getId());
		MetaMethod metaMethod = metaMethodForMethodDescription(methodDescription, selectedTechType);
		request.setMetaMethod(metaMethod);
		request.setMode((byte) 10);
		postRequest(request, null);
	}

  public void openInIde(MethodDescription frame, int techType) {
	  // Uses its own request type with the meta method instead of a mode byte.
	  OpenInIdeRequest request = new OpenInIdeRequest(getPortletId(), metaMethodForMethodDescription(frame, techType));
	  postRequest(request, null);
  }

	/**
	 * The three instrumentation methods share getWizardRequest and differ only in the mode byte.
	 */
	public void includeMethods(List<? extends MethodDescription> frames, int techType) {
		InstrumentationWizardRequest request = getWizardRequest(frames, techType);
		request.setMode((byte) 2);
		postRequest(request, null);
	}

	public void refineWithCallees(List<? extends MethodDescription> frames, int techType) {
		InstrumentationWizardRequest request = getWizardRequest(frames, techType);
		request.setMode((byte) 0);
		postRequest(request, null);
	}

	public void excludeMethods(List<? extends MethodDescription> frames, int techType) {
		InstrumentationWizardRequest request = getWizardRequest(frames, techType);
		request.setMode((byte) 1);
		postRequest(request, null);
	}

	protected MetaMethod metaMethodForMethodDescription(MethodDescription description, int techType) {
		// type, byte code hash and class name are kept by the method's meta class
		MetaMethod method = new MetaMethod(new MetaClass(description.getClassName(), description.getMd5Sum(), (byte) (techType == 1 ? 1 : 2)));
		if (techType == 1) {
			method.setAccessFlags(BcelHelper.getPrivateAccessFlag());
		} else {
			method.setAccessFlags(CiliciumHelper.getPrivateAccessFlag());
		}
		// The method name must contain '('. The name is the text before it, so "run(int)" becomes
		// "run". Arguments are parsed from the full text with BcelHelper for every techType.
		method.setName(description.getMethodName().substring(0,
		    description.getMethodName().indexOf('(')));
		method.setArguments(BcelHelper.parseArguments(description.getMethodName()));
		return method;
	}

	protected InstrumentationWizardRequest getWizardRequest(
	    List<? extends MethodDescription> descriptions, int techType) {
		InstrumentationWizardRequest request =
		    new InstrumentationWizardRequest(getPortletConfig().getId());
		request.setSessionReference(getPortletConfig().getSessionReference());

		// All meta methods go into one list under the single key "App".
		Map<String, List<MetaMethod>> methodMap = new HashMap<String, List<MetaMethod>>();
		List<MetaMethod> metaMethods = new ArrayList<MetaMethod>();
		for (MethodDescription description : descriptions) {
			MetaMethod method = metaMethodForMethodDescription(description, techType);
			metaMethods.add(method);
		}
		methodMap.put("App", metaMethods);
		request.setMetaMethodsMap(methodMap);
		return request;
	}

	void downloadSessions(final Collection<SessionReference> sessionReferences) {
		postInteractiveSessionsBasedPortletRequest(InteractiveRequestResponseIdentifier.DownloadSession,
			sessionReferences);
	}

	void exportSessions(final Collection<SessionReference> sessionReferences) {
		postInteractiveSessionsBasedPortletRequest(InteractiveRequestResponseIdentifier.ExportSession,
			sessionReferences);
	}

	void editDump(final DumpSessionInfo dump) {
		EditStoredSessionRequest request = new EditStoredSessionRequest(getPortletId(),
			InteractiveRequestResponseIdentifier.EditSession);

		// The dump itself is attached as the reference's session metadata before the request is
		// posted.
		StoredSessionReference reference = dump.getSessionReference();
		reference.setSessionMetaData(dump);

		request.setSessionReference(reference);

		// Name and description may always be edited.
		request.setEditingNamePermission(true);
		request.setEditingDescriptionPermission(true);

		// we may only lock stored sessions we wrote onto the server
		AbstractSourceReference sourceRef = getPortletConfig().getSourceReference();
		request.setEditingDeletionLockPermission(sourceRef != null && SourceType.server.equals(sourceRef.getType()));

		postRequest(request, null);
	}

	private void postInteractiveSessionsBasedPortletRequest(
	    final InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier,
	    final Collection<SessionReference> sessionReferences) {
		InteractiveSessionsBasedRequest request = (InteractiveSessionsBasedRequest)createInteractiveRequest(
		    interactiveRequestResponseIdentifier);
		request.setSessionReferences(sessionReferences);
		// Confidential string checks are turned off for both download and export.
		request.setCheckConfidentialStrings(false);
		postRequest(request, null);
	}
}

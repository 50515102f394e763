/*
 * Drives memory dump portlets by building custom requests for dump content, objects of a class,
 * dynamic sizes, class comparison and root paths, and by turning the matching responses into data
 * model updates and property-change events. Requests and responses come from two factories keyed
 * by the same integer ids, so notifyResponseReceived can cast each response by its id. Ids and
 * response types without a case here pass on to ResourceDumpDataProvider. Most user actions read
 * the current dump from getCurrentDumpMainInfo, then either post a request or open another portlet
 * through an AddPortlet interactive request. A nested text filter narrows the loaded class list in
 * the data model and announces each change with PROPERTY_CLASS_DATA_CHANGED.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultAndFilter;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.portlets.memory.reference.MemoryDumpReferencePortletConfig;
import com.dynatrace.diagnostics.portlets.memory.rootPath.MemoryDumpRootPathPortletConfig;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpDataProvider;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTasksOverviewDataProvider;
import com.dynatrace.diagnostics.portlets.scheduling.SchedulesOverviewDataProvider;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.filter.DefaultFilterProvider;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.server.shared.request.CreateMemoryDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.InstrumentationWizardRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpClassComparisonRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpClassComparisonResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpComparisonResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpContentRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpContentResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpObjectsRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpObjectsResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpReferencesRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpReferencesResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpRootPathRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpRootPathResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses pick the dump type by overriding getMemoryDumpType; in this class it returns null, so
 * createMemoryDump returns before posting anything.
 */
public abstract class MemoryDumpDataProvider<DMC extends MemoryDumpDataModelConfig, DM extends MemoryDumpDataModel> extends
	ResourceDumpDataProvider<DMC, DM> {

	/* Requests */
	public static final int REQUEST_MEMORY_DUMP_CONTENT = 1;
	/**
	 * Each id is used three ways: as the custom request id in createCustomRequest, as the response
	 * id in createCustomResponse, and as the switch key in notifyResponseReceived. All three must
	 * stay in step. Ids 1, 5 and 7 all build a MemoryDumpContentRequest but get different response
	 * types.
	 */
	public static final int REQUEST_MEMORY_DUMP_OBJECTS = 2;
	public static final int REQUEST_MEMORY_REFERENCES = 3;
	public static final int REQUEST_MEMORY_DUMP_DYNAMIC_SIZE = 4;
	public static final int REQUEST_MEMORY_DUMP_CONTENT_COMPARISON = 5;
	public static final int REQUEST_MEMORY_DUMP_CLASS_COMPARISON = 6;
	public static final int REQUEST_MEMORY_DUMP_CONTENT_OPTIMIZATION = 7;
	public static final int REQUEST_MEMORY_ROOT_PATHS = 8;

	/* Events */
	public static final String PROPERTY_CLASS_DATA_CHANGED = "classDataChanged";
	/**
	 * For the class and object events fired here, listeners get the data model as the old value
	 * and null as the new one. PROPERTY_DYNAMIC_SIZE_RESULT instead carries null as old and a
	 * two-element array as new.
	 */
	public static final String PROPERTY_CLASS_COMPARISON_DATA_CHANGED = "objCompDataChanged";
	public static final String PROPERTY_OBJECT_DATA_CHANGED = "objDataChanged";
	public static final String PROPERTY_DYNAMIC_SIZE_RESULT = "DSResult";

	/* Portlet names */
	private static final String PORTLET_TYPE_REFERENCES = "com.dynatrace.diagnostics.portlets.memory.reference.MemoryDumpReference";
	/**
	 * Type ids looked up in PortletTypeRegistry when a selection opens a reference, root path or
	 * compare portlet on the dashboard.
	 */
	private static final String PORTLET_TYPE_ROOTPATHS = "com.dynatrace.diagnostics.portlets.memory.rootPath.MemoryDumpRootPath";
	private static final String PORTLET_TYPE_COMPARE = "com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpCompare";

	/**
	 * Travels with every request that showMemoryDumpContent posts. After it changes,
	 * memoryDumpContentFilterChanged re-requests the current dump's content.
	 */
	private MemoryDumpContentFilter memoryDumpContentFilter = new MemoryDumpContentFilter();
	// text filter for the memory dump content
	private MemoryDumpContentDataFilter memoryDumpContentDataFilter = new MemoryDumpContentDataFilter();


	/**
	 * Passes no data model to the superclass.
	 */
	protected MemoryDumpDataProvider(PortletConfig<DMC> portletConfig) {
		this(portletConfig, null);
	}

	protected MemoryDumpDataProvider(PortletConfig<DMC> portletConfig, DM dataModel) {
		super(portletConfig, dataModel);
	}

	@Override
	protected SchedulesOverviewDataProvider createSchedulesOverviewDataProvider(
		PortletConfig<DMC> portletConfig) {
		// Dump tasks shown in the schedule overview are limited to the memdump schedule type and
		// linked back to this provider.
		return new ResourceDumpTasksOverviewDataProvider<DMC>(portletConfig, TaskScheduleInterface.ScheduleType.memdump, this);
	}
	
	@Override
	protected InteractivePortletRequest createInteractiveRequest(
		InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier) {
		switch (interactiveRequestResponseIdentifier) {
		case AddPortlet:
			// Needed by compareDumpContents, analyzeRootPaths and analyzeReferences, which cast
			// the result to AddPortletToDashboardRequest. The request is tagged with this
			// portlet's config id.
			return new AddPortletToDashboardRequest(this.getPortletConfig().getId(),
				interactiveRequestResponseIdentifier);
		default:
			return super.createInteractiveRequest(interactiveRequestResponseIdentifier);
		}
	}

	@Override
	protected CustomPortletRequest createCustomRequest(int customRequestId) {
		switch (customRequestId) {
		case REQUEST_MEMORY_DUMP_CONTENT:
		// The content, comparison and optimization ids share one request class. The id it carries
		// is what later selects the response type and the handler branch.
		case REQUEST_MEMORY_DUMP_CONTENT_COMPARISON:
		case REQUEST_MEMORY_DUMP_CONTENT_OPTIMIZATION:
			return new MemoryDumpContentRequest(this.getPortletId(), customRequestId);
		case REQUEST_MEMORY_DUMP_OBJECTS:
			return new MemoryDumpObjectsRequest(this.getPortletId(), customRequestId);
		case REQUEST_MEMORY_REFERENCES:
			return new MemoryDumpReferencesRequest(this.getPortletId(), customRequestId);
		case REQUEST_MEMORY_DUMP_DYNAMIC_SIZE:
			return new MemoryDumpDynamicSizeRequest(this.getPortletId(), customRequestId);
		case REQUEST_MEMORY_DUMP_CLASS_COMPARISON:
			return new MemoryDumpClassComparisonRequest(this.getPortletId(), customRequestId);
		case REQUEST_MEMORY_ROOT_PATHS:
			return new MemoryDumpRootPathRequest(this.getPortletId(), customRequestId);
		// Id -1 is a session-based request whose answer, built below, is a
		// ResourceDumpRefreshResponse handled as a full refresh.
		case -1:
			return new CustomSessionBasedRequest(this.getPortletId(), customRequestId);
		default:
			return super.createCustomRequest(customRequestId);
		}
	}

	@Override
	public CustomPortletResponse createCustomResponse(int customRequestId) {
		switch (customRequestId) {
		// Must mirror createCustomRequest, because notifyResponseReceived casts each response to
		// the type built here for its id.
		case REQUEST_MEMORY_DUMP_CONTENT:
			return new MemoryDumpContentResponse(customRequestId);
		case REQUEST_MEMORY_DUMP_OBJECTS:
			return new MemoryDumpObjectsResponse(customRequestId);
		case REQUEST_MEMORY_REFERENCES:
			return new MemoryDumpReferencesResponse(customRequestId);
		case REQUEST_MEMORY_DUMP_DYNAMIC_SIZE:
			return new MemoryDumpDynamicSizeResponse(customRequestId);
		case REQUEST_MEMORY_DUMP_CONTENT_COMPARISON:
			return new MemoryDumpComparisonResponse(customRequestId);
		case REQUEST_MEMORY_DUMP_CLASS_COMPARISON:
			return new MemoryDumpClassComparisonResponse(customRequestId);
		case REQUEST_MEMORY_ROOT_PATHS:
			return new MemoryDumpRootPathResponse(customRequestId);
		// Optimization and the -1 refresh both answer with a ResourceDumpRefreshResponse that
		// carries the list of available dumps.
		case REQUEST_MEMORY_DUMP_CONTENT_OPTIMIZATION:
			return new ResourceDumpRefreshResponse(customRequestId);
		case -1:
			return new ResourceDumpRefreshResponse(customRequestId);
		default:
			return super.createCustomResponse(customRequestId);
		}
	}

	@Override
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		// A null response is ignored, so no event fires.
		if (portletResponse == null) {
			return;
		}

		RequestResponseType responseType = portletResponse.getResponseType();
		switch (responseType) {
		// Only Custom responses are handled here; Internal and every other type go to the
		// superclass unchanged.
		case Internal:
			super.notifyResponseReceived(portletResponse);
			break;
		case Custom:
			CustomPortletResponse customPortletResponse = (CustomPortletResponse)portletResponse;
			// All branches below write into the same data model instance before firing events, so
			// listeners read the updated state.
			MemoryDumpDataModel dataModel2Update = this.getDataModel();
			switch (customPortletResponse.getResponseId()) {
			case REQUEST_MEMORY_DUMP_CONTENT:
				MemoryDumpContentResponse memoryDumpContentResonse = (MemoryDumpContentResponse)portletResponse;
				String dumpId = memoryDumpContentResonse.getDumpId();
				List<DumpClassInfo> dumpClassInfos = memoryDumpContentResonse.getDumpClassInfos();
				dataModel2Update.setMemoryDumpContent(dumpId, dumpClassInfos);
				// Uses the overload that takes a model, which filters without firing. Only the
				// single class-data event below reaches listeners.
				memoryDumpContentDataFilter.forceFilter(dataModel2Update);
				this.firePropertyChange(PROPERTY_CLASS_DATA_CHANGED, dataModel2Update, null);
				break;
			case REQUEST_MEMORY_DUMP_OBJECTS:
				MemoryDumpObjectsResponse memoryDumpObjectsResponse = (MemoryDumpObjectsResponse)portletResponse;
				dumpId = memoryDumpObjectsResponse.getDumpId();
				int classId = memoryDumpObjectsResponse.getClassId();
				List<DumpObjectInfo> dumpObjectInfos = memoryDumpObjectsResponse.getDumpObjectInfos();
				dataModel2Update.setObjectsForClass(dumpId, classId, dumpObjectInfos);
				this.firePropertyChange(PROPERTY_OBJECT_DATA_CHANGED, dataModel2Update, null);
				break;
			// The dynamic size answer is stored even when it has no records. The event fires only
			// when at least one record exists.
			case REQUEST_MEMORY_DUMP_DYNAMIC_SIZE:
				MemoryDumpDynamicSizeResponse memoryDumpDynamicSizeResponse = (MemoryDumpDynamicSizeResponse)portletResponse;
				DynamicSizeResult result = memoryDumpDynamicSizeResponse.getDynamicSizeResult();

				if (result == null) {
					break;
				}
				dataModel2Update.setDynamicSizeResult(result);

				if ((result.getResponseRecords() == null) || (result.getResponseRecords().isEmpty())) {
					break;
				}
				// Only the first record decides which dump's info goes into the event. For
				// example, a result for dump A with two records yields params = {info of A,
				// result}.
				MemoryDumpSizeRequestResponseRecord firstSizeRequestResponseRecord = result.getResponseRecords().get(0);
				DumpMainIdRecord mainRec = firstSizeRequestResponseRecord.getDumpMainIdRecord();
				DumpSessionInfo dumpMainInfo = getDumpMainInfo(mainRec.getDumpId());
				Object params[] = new Object[2];

				params[0] = dumpMainInfo;
				params[1] = memoryDumpDynamicSizeResponse.getDynamicSizeResult();

				this.firePropertyChange(PROPERTY_DYNAMIC_SIZE_RESULT, null, params);
				break;
			/*
			 * The dump has been optimized; the list of dump main infos is updated.
			 */
			case REQUEST_MEMORY_DUMP_CONTENT_OPTIMIZATION:
				// Optimization changes dump status, so only the list of dump infos is updated,
				// then refiltered and announced; class content is left as it is.
				ResourceDumpRefreshResponse memoryDumpMainResponse = (ResourceDumpRefreshResponse)portletResponse;
				List<DumpSessionInfo> availableMemoryDumpInfos = memoryDumpMainResponse.getAvailableDumpInfos();

				dataModel2Update.updateDumpMainInfos(availableMemoryDumpInfos);
				forceFilter();
				fireDumpDataModelChanged();
				break;
			/*
			 * Reload the list of dumps
			 */
			case 10:
				this.refreshDumps();
				break;
			/*
			 * Full refresh of connected agents and available dumps
			 */
			case -1:
				// Reuses the variable declared in the optimization branch, since switch cases
				// share one scope.
				memoryDumpMainResponse = (ResourceDumpRefreshResponse)portletResponse;
				List<AgentInfo> connectedAgentInfos = memoryDumpMainResponse.getConnectedAgentInfos();
				availableMemoryDumpInfos = memoryDumpMainResponse.getAvailableDumpInfos();

				dataModel2Update.setDumpMainInfos(connectedAgentInfos, availableMemoryDumpInfos);
				forceFilter();
				this.fireDumpDataModelChanged();

				// reset the current dump if it is no longer available
				DumpSessionInfo currentDumpMainInfo = getCurrentDumpMainInfo();
				// Checked after setDumpMainInfos, so the current dump is compared against the
				// fresh list, not the old one.
				boolean containsDump = dataModel2Update.containsDump(currentDumpMainInfo);
				if (!containsDump) {
					dataModel2Update.resetCurrentDumpMainInfo();
					this.firePropertyChange(PROPERTY_CLASS_DATA_CHANGED, dataModel2Update, null);
				}
				break;
			// Reference, root path and both comparison responses have no case here and go to the
			// superclass, as do all other ids.
			default:
				super.notifyResponseReceived(portletResponse);
			}
			break;
		default:
			super.notifyResponseReceived(portletResponse);
		}
	}

	public MemoryDumpContentFilter getMemoryDumpContentFilter() {
		return memoryDumpContentFilter;
	}

	public MemoryDumpContentDataFilter getMemoryDumpContentDataFilter() {
		return memoryDumpContentDataFilter;
	}

	/**
	 * Empties the loaded class list and fires the class-data event so views drop their content.
	 */
	public void clearMemoryDumpContent() {
		MemoryDumpDataModel dataModel2Update = this.getDataModel();
		dataModel2Update.clearMemoryDumpContent();
		
		MemoryDumpDataModel dataModel = getDataModel();
		firePropertyChange(PROPERTY_CLASS_DATA_CHANGED, dataModel, null);
	}

	@Override
	protected void createDump(AgentInfo agentInfo) {
		// Dumps started through the generic path always ask for the extended form.
		createMemoryDump(agentInfo, true);
	}

	public void createMemoryDump(AgentInfo agentInfo, boolean isExtended) {
		if (agentInfo == null) {
			return;
		}

		MemoryDumpType memoryDumpType = getMemoryDumpType();
		if (memoryDumpType == null) {
			return;
		}
		// Only Total is upgraded: with isExtended true it becomes TotalWithReferences, while any
		// other type is sent as it is.
		if (memoryDumpType == MemoryDumpType.Total) { // take extended dump if possible
			if (isExtended) {
				memoryDumpType = MemoryDumpType.TotalWithReferences;
			}
		}

		CreateMemoryDumpRequest request = createMemoryDumpRequest(memoryDumpType, agentInfo);
		postRequest(request, "Create Memory Dump");
	}

	/**
	 * The internal request is filled from the portlet's session reference and from three flags in
	 * the memory dump portlet config. That config must be a MemoryDumpPortletConfig or the cast in
	 * getMemoryDumpPortletConfig fails.
	 */
	protected CreateMemoryDumpRequest createMemoryDumpRequest(MemoryDumpType memoryDumpType, AgentInfo agentInfo) {
		SessionReference sessionReference = getPortletConfig().getSessionReference();
		CreateMemoryDumpRequest request = (CreateMemoryDumpRequest)createInternalRequest(InternalRequestResponseIdentifier.CreateMemoryDump);
		request.setSessionReference(sessionReference);
		request.setMemoryDumpType(memoryDumpType);
		request.setAgentInfo(agentInfo);
		request.setForceGC(getMemoryDumpPortletConfig().isForceGC());
		request.setRemoveRawFileAfterOptimization(getMemoryDumpPortletConfig().isRemoveRawFileAfterOptimization());
		request.setAutoCalculateBasics(getMemoryDumpPortletConfig().isAutoCalcPrimitivesNumbersAndString());
		return request;
	}

	protected MemoryDumpPortletConfig< ? > getMemoryDumpPortletConfig() {
		// Narrows the generic portlet config. Every portlet using this provider is expected to
		// carry a MemoryDumpPortletConfig.
		return (MemoryDumpPortletConfig< ? >)this.getPortletConfig();
	}

	protected MemoryDumpType getMemoryDumpType() {
		return null;
	}

	public void requestObjectsOfClass(DumpClassObjectTreeNode classTreeNode, boolean limitNumberOfObjects,
		int maxNumberOfObjects, boolean onlyDynSizeCalculatedObjects) {
		if (classTreeNode == null) {
			return;
		}

		// The selected tree node's record id is sent as the class id, always against the current
		// dump.
		requestObjectsOfClass(getCurrentDumpMainInfo(), classTreeNode.getDumpRecordInfo().getId(),
			limitNumberOfObjects, maxNumberOfObjects, onlyDynSizeCalculatedObjects);
	}

	protected void requestObjectsOfClass(DumpSessionInfo dumpMainInfo, int classId, boolean limitNumberOfObjects,
		int maxNumberOfObjects, boolean onlyDynSizeCalculatedObjects) {
		SessionReference sessionReference = getPortletConfig().getSessionReference();
		MemoryDumpObjectsRequest request = (MemoryDumpObjectsRequest)this.createCustomRequest(REQUEST_MEMORY_DUMP_OBJECTS);
		request.setSessionReference(sessionReference);
		// The dump is identified to the server by its dump id plus system profile id, so
		// dumpMainInfo must not be null.
		DumpMainIdRecord dumpMainIdRecord = new DumpMainIdRecord(dumpMainInfo.getDumpId(),
			dumpMainInfo.getSystemProfileId());
		request.addDumpMainIdRecord(dumpMainIdRecord);
		request.setId(classId);
		request.setLimitNumberOfObjects(limitNumberOfObjects);
		request.setMaxNumberOfObjects(maxNumberOfObjects);
		request.setOnlyDynSizeCalculatedObjects(onlyDynSizeCalculatedObjects);
		postRequest(request, "Requesting Objects");
	}

	public void memoryDumpContentFilterChanged() {
		// Re-requests the content of the current dump so the new content filter takes effect.
		showMemoryDumpContent();
	}

	@Override
	protected void compareDumpContents(List<DumpSessionInfo> dumpMainInfos) {
		PortletTypeRegistry portletTypeRegistry = PortletTypeRegistry.getInstance();
		PortletTypeInterface referencesType = portletTypeRegistry.getPortletType(PORTLET_TYPE_COMPARE);

		// The compare portlet receives the whole list of dumps as its only initial value.
		Object initData[] = new Object[1];
		initData[0] = dumpMainInfos;

		AddPortletToDashboardRequest request = (AddPortletToDashboardRequest)this
			.createInteractiveRequest(InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(referencesType);
		request.setInitialData(initData);
		request.setSourceReference(getPortletConfig().getSourceReference());
		request.setPortletConfigInitializer(new AddPortletToDashboardRequest.PortletConfigInitializer() {
			@Override
			public void initialize(PortletConfig< ? > config) {
				MemoryDumpPortletConfig< ? > conf = (MemoryDumpPortletConfig< ? >)config;
				// The compare portlet is set up without a session reference, unlike the root path
				// and reference portlets, which copy this portlet's setting.
				conf.setRequiresSessionReference(false);
			}
		});
		postRequest(request, null);
	}

	@Override
	public void showDumpContent(DumpSessionInfo dumpMainInfo) {
		// Wraps the single dump in a list so one code path serves both overloads.
		List<DumpSessionInfo> dumps = new ArrayList<DumpSessionInfo>();
		dumps.add(dumpMainInfo);
		showMemoryDumpContent(dumps);
	}

	@Override
	public void showDumpContent(List<DumpSessionInfo> dumpMainInfos) {
		showMemoryDumpContent(dumpMainInfos);
	}

	public void showMemoryDumpContent() {
		List<DumpSessionInfo> dumps = new ArrayList<DumpSessionInfo>();
		// With no current dump the list holds one null, and the overload below returns without
		// posting.
		dumps.add(getCurrentDumpMainInfo());
		showMemoryDumpContent(dumps);
	}

	public void showMemoryDumpContent(List<DumpSessionInfo> dumpInfos) {
		if ((dumpInfos == null) || (dumpInfos.size() == 0)) {
			return;
		}

		MemoryDumpContentRequest request = null;
		String message = null;
		DumpSessionInfo firstDumpInfo = dumpInfos.get(0);
		// The first entry decides the request type; a null or non-memory dump info stops here.
		if ((firstDumpInfo == null) || !(firstDumpInfo instanceof MemoryDumpSessionInfo)) {
			return;
		}
		MemoryDumpSessionInfo firstMemDumpInfo = (MemoryDumpSessionInfo)firstDumpInfo;

		List<DumpMainIdRecord> requestDumps = new ArrayList<DumpMainIdRecord>();

		// When the first dump is still raw, every raw or corrupted dump in the list is sent for
		// optimization and the rest are skipped. For example, [raw A, optimized B, corrupted C]
		// sends A and C.
		if (firstMemDumpInfo.isRawStatus()) {
			request = (MemoryDumpContentRequest)this.createCustomRequest(REQUEST_MEMORY_DUMP_CONTENT_OPTIMIZATION);
			message = "Optimizing Memory Dump Content";
			for (DumpSessionInfo cur : dumpInfos) {
				MemoryDumpSessionInfo memDumpInfo = (MemoryDumpSessionInfo)cur;
				if (!memDumpInfo.isRawStatus() && !memDumpInfo.isCorruptedStatus()) {
					continue;
				}
				requestDumps.add(memDumpInfo.getDumpMainIdRecord());
			}
		} else {
			// Otherwise only the first dump's content is requested, even when more dumps were
			// passed.
			request = (MemoryDumpContentRequest)this.createCustomRequest(REQUEST_MEMORY_DUMP_CONTENT);
			message = "Requesting Memory Dump Content";
			requestDumps.add(firstDumpInfo.getDumpMainIdRecord());
		}

		if (request != null) {
			SessionReference sessionReference = getPortletConfig().getSessionReference();
			request.setSessionReference(sessionReference);
			request.setDumpMainIdRecords(requestDumps);
			// The shared content filter goes along so that every content request uses the current
			// filter settings.
			request.setMemoryDumpContentFilter(getMemoryDumpContentFilter());

			postRequest(request, message);
		}
	}


	public void analyzeRootPaths(Collection<TreeNodeInterface> selectedNodes) {
		DumpSessionInfo currentDumpMainInfo = getCurrentDumpMainInfo();
		if (currentDumpMainInfo == null) {
			return;
		}

		// Root paths are traced for exactly one selected node; zero or several nodes post nothing.
		if (selectedNodes == null || selectedNodes.size() != 1) {
			return;
		}

		ArrayList<DumpRecordInfo> dumpRecordInfos = new ArrayList<DumpRecordInfo>();
		for (TreeNodeInterface treeNodeInterface : selectedNodes) {
			// Each selected node is assumed to be a DumpClassObjectTreeNode; any other node type
			// throws on the cast.
			DumpClassObjectTreeNode dumpNode = (DumpClassObjectTreeNode)treeNodeInterface;
			DumpRecordInfo dumpRecordInfo = dumpNode.getDumpRecordInfo();
			dumpRecordInfos.add(dumpRecordInfo);
		}

		PortletTypeRegistry portletTypeRegistry = PortletTypeRegistry.getInstance();
		PortletTypeInterface rootPathType = portletTypeRegistry.getPortletType(PORTLET_TYPE_ROOTPATHS);

		SessionReference sessionReference = getPortletConfig().getSessionReference();

		// The root path portlet receives the current dump and the selected records, in that order.
		Object initialData[] = new Object[] {currentDumpMainInfo, dumpRecordInfos};

		AddPortletToDashboardRequest request = (AddPortletToDashboardRequest)this
			.createInteractiveRequest(InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(rootPathType);
		// Copied into a final local so the anonymous initializer can use it when the new portlet's
		// config is created.
		final boolean requiresSessionReference = getPortletConfig().requiresSessionReference();
		request.setPortletConfigInitializer(new AddPortletToDashboardRequest.PortletConfigInitializer() {
			@Override
			public void initialize(PortletConfig< ? > config) {
				// Only checked when assertions are enabled; the cast on the next line still fails
				// on any other config type.
				assert config.getClass() == MemoryDumpRootPathPortletConfig.class;
				((MemoryDumpRootPathPortletConfig)config).setRequiresSessionReference(requiresSessionReference);
			}
		});

		// The session reference is attached only when this portlet itself requires one, which
		// keeps the new portlet's setting consistent with it.
		if (requiresSessionReference) {
			request.setSessionReference(sessionReference);
		}
		request.setInitialData(initialData);
		postRequest(request, null);
	}



	public void analyzeReferences(Collection<TreeNodeInterface> selectedNodes) {
		DumpSessionInfo currentDumpMainInfo = getCurrentDumpMainInfo();
		if (currentDumpMainInfo == null) {
			return;
		}

		// Unlike root paths, references accept any number of selected nodes, but at least one.
		if ((selectedNodes == null) || selectedNodes.isEmpty()) {
			return;
		}

		ArrayList<DumpRecordInfo> dumpRecordInfos = new ArrayList<DumpRecordInfo>();
		for (TreeNodeInterface treeNodeInterface : selectedNodes) {
			DumpClassObjectTreeNode dumpNode = (DumpClassObjectTreeNode)treeNodeInterface;
			DumpRecordInfo dumpRecordInfo = dumpNode.getDumpRecordInfo();
			dumpRecordInfos.add(dumpRecordInfo);
		}

		PortletTypeRegistry portletTypeRegistry = PortletTypeRegistry.getInstance();
		PortletTypeInterface referencesType = portletTypeRegistry.getPortletType(PORTLET_TYPE_REFERENCES);

		SessionReference sessionReference = getPortletConfig().getSessionReference();

		// The reference portlet receives the current dump and all selected records, in that order.
		Object initialData[] = new Object[] {currentDumpMainInfo, dumpRecordInfos};

		AddPortletToDashboardRequest request = (AddPortletToDashboardRequest)this
			.createInteractiveRequest(InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(referencesType);
		final boolean requiresSessionReference = getPortletConfig().requiresSessionReference();
		request.setPortletConfigInitializer(new AddPortletToDashboardRequest.PortletConfigInitializer() {
			@Override
			public void initialize(PortletConfig< ? > config) {
				// Evaluated only when assertions are enabled; the cast below enforces the config
				// type regardless.
				assert config.getClass().equals(MemoryDumpReferencePortletConfig.class);
				((MemoryDumpReferencePortletConfig)config).setRequiresSessionReference(requiresSessionReference);
			}
		});
		// As with root paths, the session reference travels only if this portlet requires one.
		if (requiresSessionReference) {
			request.setSessionReference(sessionReference);
		}
		request.setInitialData(initialData);
		postRequest(request, null);
	}

	public void createMemorySensorRule(CreateMemorySensorRuleAction.RuleType ruleType,
		Collection<TreeNodeInterface> selectedNodes) {
		// A set, so selecting several objects of one class produces one class name.
		Set<String> toGenerate = new HashSet<String>();
		for (TreeNodeInterface cur : selectedNodes) {
			Object data = cur.getData();
			// Compares exact classes, so nodes whose data is neither type, or a subclass of
			// either, add nothing.
			if (data.getClass() == DumpObjectInfo.class) {
				DumpObjectInfo obj = (DumpObjectInfo)data;				
				toGenerate.add(obj.getClassName());
			} else if (data.getClass() == DumpClassInfo.class) {
				DumpClassInfo cls = (DumpClassInfo)data;
				toGenerate.add(cls.getClassName());
			}
		}

		// Java is the default technology; the check below switches to .NET based on the current
		// dump's agent.
		InstrumentationWizardRequest request = new InstrumentationWizardRequest(getPortletConfig().getId());
		request.setSessionReference(getPortletConfig().getSessionReference());
		request.setTechnologyType(ClientServerConstants.ClassTechnologyType.java);
		// agent technology 2 is .NET
		if (getCurrentDumpMainInfo().getAgentInfo().getAgentTechnology() == 2) {
			request.setTechnologyType(ClientServerConstants.ClassTechnologyType.dotnet);
		}
		// Include maps to mode 2; every other rule type maps to mode 1.
		if (ruleType == CreateMemorySensorRuleAction.RuleType.Include) {
			request.setMode((byte) 2);
		} else {
			request.setMode((byte) 1);
		}
		request.setRuleType(InstrumentationWizardRequest.RuleType.Memory);
		request.setMemoryRuleClassNames(toGenerate);

		postRequest(request, null);
	}

	public void calculateDynamicSize(List<TreeNodeInterface> selection, boolean calculateDynamicSize,
		boolean calculateGCSize) {
		DumpSessionInfo currentDumpMainInfo = getCurrentDumpMainInfo();
		if (currentDumpMainInfo == null) {
			return;
		}
		if ((selection == null) || selection.isEmpty()) {
			return;
		}
		DumpMainIdRecord dumpMainIdRecord = new DumpMainIdRecord(currentDumpMainInfo.getDumpId(),
			currentDumpMainInfo.getSystemProfileId());
		MemoryDumpSizeRequestResponseRecord sizeRequestRecord = new MemoryDumpSizeRequestResponseRecord(
			dumpMainIdRecord);

		// Only DumpClassObjectTreeNode nodes contribute records; other selected nodes are skipped
		// silently.
		for (TreeNodeInterface node : selection) {
			if (node instanceof DumpClassObjectTreeNode) {
				DumpClassObjectTreeNode dumpClassObjectTreeNode = (DumpClassObjectTreeNode)node;
				sizeRequestRecord.addDumpRecord(dumpClassObjectTreeNode.getDumpRecordInfo());
			}
		}
		// When nothing usable was selected, no request is posted.
		if (sizeRequestRecord.getDumpRecords().isEmpty()) {
			return;
		}

		SessionReference sessionReference = getPortletConfig().getSessionReference();
		MemoryDumpDynamicSizeRequest request = (MemoryDumpDynamicSizeRequest)this
			.createCustomRequest(REQUEST_MEMORY_DUMP_DYNAMIC_SIZE);
		// only the GC size flag is passed on; calculateDynamicSize is not used
		DynamicSizeCalculationParams params = new DynamicSizeCalculationParams();
		params.setSimulateGCSize(calculateGCSize);
		request.setDynamicSizeCalculationParams(params);
		request.setSessionReference(sessionReference);
		request.addSizeRequestRecord(sizeRequestRecord);

		String msg = "Calculating Dynamic Size";
		// The progress message reflects the GC flag: "Calculating All Sizes" when it is set,
		// otherwise "Calculating Dynamic Size".
		if (calculateGCSize) {
			msg = "Calculating All Sizes";
		}

		postRequest(request, msg);
	}

	List<DumpClassObjectTreeNode> getDumpClassTreeNodes(List<TreeNodeInterface> selection) {
		List<DumpClassObjectTreeNode> classTreeNodes = new ArrayList<DumpClassObjectTreeNode>();
		for (TreeNodeInterface treeNode : selection) {
			// Requires the exact node class and a class node, so object nodes and subclasses are
			// left out. The result may be empty but never null.
			if (treeNode.getClass() == DumpClassObjectTreeNode.class) {
				DumpClassObjectTreeNode classObjectTreeNode = (DumpClassObjectTreeNode)treeNode;
				if (classObjectTreeNode.isClass()) {
					classTreeNodes.add(classObjectTreeNode);
				}
			}
		}

		return classTreeNodes;
	}


	public Permission[] getRequiredManagementPermissions(PortletRequestInterface portletRequest) {
		// On a live session no management permission is asked for; AnalyzeMemoryDump is required
		// as a system permission instead.
		if (this.isWorkingOnLiveSession()) {
			return null;
		} else {
			return new Permission[] {Permission.AnalyzeMemoryDump};
		}
	}

	public Permission[] getRequiredSystemPermissions(PortletRequestInterface portletRequest,
		SessionReference sessionReference) {
		// Mirror of the management check: on a live session the permission is demanded for the
		// system, otherwise for management.
		if (this.isWorkingOnLiveSession()) {
			return new Permission[] {Permission.AnalyzeMemoryDump};
		} else {
			return null;
		}
	}

	@Override
	protected Permission[] getRequiredPermissionsForDump() {
		// Creating a dump needs CreateMemoryDump, independent of the live-session check used for
		// analysis.
		return new Permission[] {Permission.CreateMemoryDump};

	}

	/**
	 * Filters the memory dump content based upon the filter text that is supplied.
	 */
	private class MemoryDumpContentDataFilter extends DefaultFilterProvider {

		@Override
		public void applyFilter(String filter) {
			// An unchanged filter text causes no refiltering and no event.
			if (hasEqualFilter(filter)) {
				return;
			}

			super.applyFilter(filter);
			// Resolves to this nested class's forceFilter, which filters the model and fires the
			// class-data event.
			forceFilter();
		}

		@Override
		public void clearFilter() {
			// Clears the stored text and the model's content filter, then fires the class-data
			// event so views show the full list.
			MemoryDumpDataModel dataModel2Update = MemoryDumpDataProvider.this.getDataModel();
			clearFilter(dataModel2Update);

			MemoryDumpDataProvider.this.firePropertyChange(PROPERTY_CLASS_DATA_CHANGED, dataModel2Update, null);
		}
		
		/**
		 * Does not fire any event; callers that need listeners notified use the no-argument
		 * clearFilter.
		 */
		public void clearFilter(MemoryDumpDataModel dataModel) {
			super.clearFilter();
			dataModel.clearContentFiler();
		}

		public void forceFilter() {
			// Filters the provider's own model with the current text and then announces the
			// change.
			MemoryDumpDataModel dataModel2Update = MemoryDumpDataProvider.this.getDataModel();
			forceFilter(dataModel2Update);

			MemoryDumpDataProvider.this.firePropertyChange(PROPERTY_CLASS_DATA_CHANGED, dataModel2Update, null);
		}

		public void forceFilter(MemoryDumpDataModel dataModel) {
			// the filter text as words that a class name must all contain
			DefaultAndFilter filter = new DefaultAndFilter();
			// The current filter text becomes the single entry of an AND filter that the model
			// applies to its class list.
			filter.addFilter(getCurrentFilter());
			dataModel.filterContent(filter);
		}
	}

}

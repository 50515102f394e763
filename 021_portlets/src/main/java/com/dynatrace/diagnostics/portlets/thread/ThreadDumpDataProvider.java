/*
 * Drives a thread dump view. It turns user actions into server requests (create a dump on an
 * agent, load one dump's threads, compare several dumps) and routes the replies into a
 * ThreadDumpDataModel, firing named property changes so views can refresh. Custom request ids pick
 * the request and response classes in createCustomRequest and createCustomResponse.
 * notifyResponseReceived switches on the same ids, so a new id must be added in all three places.
 * Replies it does not handle fall through to the inherited handler. It also chooses which
 * permission applies, depending on whether the view works on a live session.
 */
package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.memory.ResourceDumpRefreshResponse;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpDataProvider;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTasksOverviewDataProvider;
import com.dynatrace.diagnostics.portlets.scheduling.SchedulesOverviewDataProvider;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.shared.request.CreateThreadDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpComparisonRequest;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpComparisonResponse;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpContentRequest;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpContentResponse;

import java.util.ArrayList;
import java.util.List;

public class ThreadDumpDataProvider extends ResourceDumpDataProvider<ThreadDumpDataModelConfig, ThreadDumpDataModel> {

	/**
	 * Custom request ids. Each is also the response id that notifyResponseReceived uses to
	 * dispatch the reply.
	 */
	public static final int REQUEST_THREAD_DUMP_CONTENT = 1;
	public static final int REQUEST_THREAD_DUMP_CONTENT_COMPARISON = 2;

	/**
	 * Property names fired to listeners. Single-dump content and comparison content use different
	 * names, so views can tell the two kinds of load apart.
	 */
	public static final String PROPERTY_THREAD_DUMP_CONTENT_CHANGED = "contentChanged";
	public static final String PROPERTY_THREAD_DUMP_COMPARISON_CONTENT_CHANGED = "comparisonContentChanged";
	public static final String PROPERTY_THREAD_DUMP_STACKTRACE_CHANGED = "stackTraceChanged";
	public static final String PROPERTY_THREAD_DUMP_MONITORS_CHANGED = "monitorsChanged";

	/**
	 * Volatile so a value set on one thread is seen by reads on another. It starts as true.
	 */
	private volatile boolean searchAll = true;

	public ThreadDumpDataProvider(PortletConfig<ThreadDumpDataModelConfig> portletConfig) {
		this(portletConfig, null);
	}

	public ThreadDumpDataProvider(PortletConfig<ThreadDumpDataModelConfig> portletConfig, ThreadDumpDataModel dataModel) {
		super(portletConfig, dataModel);
	}

	@Override
	protected SchedulesOverviewDataProvider createSchedulesOverviewDataProvider(PortletConfig<ThreadDumpDataModelConfig> portletConfig) {
		return new ResourceDumpTasksOverviewDataProvider<ThreadDumpDataModelConfig>(portletConfig, TaskScheduleInterface.ScheduleType.threaddump, this);
	}

	@Override
	protected ThreadDumpDataModelConfig createDefaultDataModelConfig() {
		return new ThreadDumpDataModelConfig(new ThreadDumpTableConfig());
	}

	/**
	 * The dump list model is subclassed so that filtering uses the resource dump table config and
	 * is reported through fireDumpDataModelChanged. An equal filter string returns early, so it
	 * fires no repeat event.
	 */
	@Override
	protected ThreadDumpDataModel createDefaultDataModel(String identifier) {
		return new ThreadDumpDataModel(this) {
			@Override
			public void applyFilter(String filter) {
				if (hasEqualFilter(filter))
					return;
				super.applyFilter(filter);
				ResourceDumpTableConfig tableConfiguration = ThreadDumpDataProvider.this.getDataModelConfig().getResourceDumpTableConfig();
				filter(tableConfiguration);
				ThreadDumpDataProvider.this.fireDumpDataModelChanged();
			}

			@Override
			public void clearFilter() {
				super.clearFilter();
				ThreadDumpDataProvider.this.fireDumpDataModelChanged();
			}
		};
	}

	@Override
	protected CustomPortletRequest createCustomRequest(int customRequestId) {
		// Id -1 gets a generic session-based request, whose reply is built as a
		// ResourceDumpRefreshResponse in createCustomResponse. Ids not listed go to the inherited
		// factory.
		switch (customRequestId) {
			case -1:
				return new CustomSessionBasedRequest(getPortletId(), customRequestId);

			case REQUEST_THREAD_DUMP_CONTENT:
				return new ThreadDumpContentRequest(getPortletId(), customRequestId);

			case REQUEST_THREAD_DUMP_CONTENT_COMPARISON:
				return new ThreadDumpComparisonRequest(getPortletId(), customRequestId);

			default:
				break;
		}
		return super.createCustomRequest(customRequestId);
	}

	@Override
	public CustomPortletResponse createCustomResponse(int customRequestId) {
		switch (customRequestId) {
			case -1:
				return new ResourceDumpRefreshResponse(customRequestId);

			case REQUEST_THREAD_DUMP_CONTENT:
				return new ThreadDumpContentResponse(customRequestId);

			case REQUEST_THREAD_DUMP_CONTENT_COMPARISON:
				return new ThreadDumpComparisonResponse(customRequestId);

			default:
				break;
		}
		return super.createCustomResponse(customRequestId);
	}

	/**
	 * These fire with the data model as old value and null as new value. They are package-private
	 * so the sub-models built in ThreadDumpDataModel can call them.
	 */
	void fireContentDataModelChanged() {
		firePropertyChange(PROPERTY_THREAD_DUMP_CONTENT_CHANGED, getDataModel(), null);
	}

	void fireStackTraceChanged() {
		firePropertyChange(PROPERTY_THREAD_DUMP_STACKTRACE_CHANGED, getDataModel(), null);
	}

	void fireMonitorsChanged() {
		firePropertyChange(PROPERTY_THREAD_DUMP_MONITORS_CHANGED, getDataModel(), null);
	}

	@Override
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		if (portletResponse==null) {
			return;
		}

		RequestResponseType responseType = portletResponse.getResponseType();
		switch(responseType) {
			case Custom: {
				CustomPortletResponse customPortletResponse = (CustomPortletResponse)portletResponse;
				ThreadDumpDataModel dataModel = getDataModel();
				int responseId = customPortletResponse.getResponseId();
				switch(responseId) {
					// Refresh reply. The dump list and connected agents are replaced, refiltered
					// and announced first. Then, if the dump whose content is shown is missing
					// from the new list, the content is reset and content listeners are told, so a
					// removed dump does not stay on screen.
					case -1: {
						ResourceDumpRefreshResponse threadDumpMainResponse = (ResourceDumpRefreshResponse) portletResponse;
						List<AgentInfo> connectedAgentInfos = threadDumpMainResponse.getConnectedAgentInfos();
						List<DumpSessionInfo> availablethreadDumpInfos = threadDumpMainResponse.getAvailableDumpInfos();
						dataModel.setDumpMainInfos(connectedAgentInfos, availablethreadDumpInfos);
						forceFilter();
						fireDumpDataModelChanged();

						DumpSessionInfo currentDumpMainInfo = this.getCurrentDumpMainInfo();
						boolean containsDump = dataModel.containsDump(currentDumpMainInfo);
						if (!containsDump) {
							dataModel.resetCurrentDumpMainInfo();
							dataModel.getContentModel().forceFilter();
							fireContentDataModelChanged();
						}
						return;
					}

					case REQUEST_THREAD_DUMP_CONTENT: {
						ThreadDumpContentResponse threadDumpContentResonse = (ThreadDumpContentResponse)portletResponse;
						String dumpId = threadDumpContentResonse.getDumpId();
						List<ThreadInfo> threadInfos = threadDumpContentResonse.getThreadInfos();
						// setThreadDumpContent clears the model when the dump id does not resolve.
						// The content model is refiltered either way, so the table matches the
						// current filter before listeners are notified.
						dataModel.setThreadDumpContent(dumpId, threadInfos);
						dataModel.getContentModel().forceFilter();
						fireContentDataModelChanged();
						return;
					}

					case REQUEST_THREAD_DUMP_CONTENT_COMPARISON: {
						ThreadDumpComparisonResponse threadDumpComparisonResponse = (ThreadDumpComparisonResponse)portletResponse;
						List<DumpMainIdRecord> dumpMainIdRecords = threadDumpComparisonResponse.getDumpMainIdRecords();
						List<ThreadCompareInfo> threadInfos = threadDumpComparisonResponse.getThreadCompareInfos();
						dataModel.setThreadDumpComparisonContent(dumpMainIdRecords, threadInfos);
						dataModel.getContentModel().forceFilter();
						// Comparison results are announced under their own property name instead
						// of through fireContentDataModelChanged.
						firePropertyChange(PROPERTY_THREAD_DUMP_COMPARISON_CONTENT_CHANGED, dataModel, null);
						return;
					}
					// A response with id 10 only triggers refreshDumps and is not passed on to the
					// superclass.
					case 10:
						refreshDumps();
						return;
				}
				// Custom ids not listed above leave the switch and reach the inherited handler
				// below, like all non-custom responses.
				break;
			}
		}

		super.notifyResponseReceived(portletResponse);
	}

	@Override
	public void createDump(AgentInfo agentInfo) {
		createThreadDump(agentInfo);
	}

	/**
	 * A null agent sends nothing. Otherwise an internal create request bound to this view's
	 * session is posted; no reply for it is handled in this class.
	 */
	public void createThreadDump(AgentInfo agentInfo) {
		if (agentInfo == null) {
			return;
		}

		SessionReference sessionReference = getPortletConfig().getSessionReference();

		CreateThreadDumpRequest request = (CreateThreadDumpRequest) createInternalRequest(
				InternalRequestResponseIdentifier.CreateThreadDump);
		request.setSessionReference(sessionReference);
		request.setAgentInfo(agentInfo);

		postRequest(request, "Creating Thread Dump");
	}

	@Override
	protected void compareDumpContents(List<DumpSessionInfo> dumpMainInfos) {
		if ((dumpMainInfos == null) || dumpMainInfos.isEmpty()) {
			return;
		}

		// Each selected dump becomes a record of dump id, system profile id and begin timestamp.
		// The single-dump request in showThreadDumpContent sends no timestamp.
		ArrayList<DumpMainIdRecord> dumpMainIdRecords = new ArrayList<DumpMainIdRecord>(dumpMainInfos.size());
		for (DumpSessionInfo dumpInfo : dumpMainInfos) {
			DumpMainIdRecord record = new DumpMainIdRecord(dumpInfo.getDumpId(), dumpInfo.getSystemProfileId(), dumpInfo.getBeginTimestamp());
			dumpMainIdRecords.add(record);
		}

		if (dumpMainIdRecords.isEmpty()) {
			return;
		}

		SessionReference sessionReference = getPortletConfig().getSessionReference();

		// The reply comes back under REQUEST_THREAD_DUMP_CONTENT_COMPARISON and is stored through
		// setThreadDumpComparisonContent.
		ThreadDumpContentRequest request = (ThreadDumpContentRequest)createCustomRequest(REQUEST_THREAD_DUMP_CONTENT_COMPARISON);
		request.setSessionReference(sessionReference);
		request.setDumpMainIdRecords(dumpMainIdRecords);

		ThreadDumpContentFilter filter = new ThreadDumpContentFilter();
		filter.setUnionComparison(false, false);
		request.setThreadDumpContentFilter(filter);

		postRequest(request, "Comparing Thread Dump Contents");
	}

	@Override
	public void showDumpContent(DumpSessionInfo dumpMainInfo) {
		showThreadDumpContent(dumpMainInfo);
	}

	/* Please note that multi snapshot show operation is not implemented */
	@Override
	public void showDumpContent(List<DumpSessionInfo> dumpMainInfos) {
		// Only the first dump of the list is shown. An empty list or a null first entry sends
		// nothing.
		if ((dumpMainInfos == null) || dumpMainInfos.isEmpty() || (dumpMainInfos.get(0) == null)) {
			return;
		}

		showThreadDumpContent(dumpMainInfos.get(0));
	}

	/**
	 * Reloads the content of the dump currently selected. Nothing is sent when no dump is current.
	 */
	public void showThreadDumpContent() {
		DumpSessionInfo currentDumpMainInfo = getCurrentDumpMainInfo();
		showThreadDumpContent(currentDumpMainInfo);
	}

	/**
	 * Sends one record of dump id and system profile id. The reply is handled under
	 * REQUEST_THREAD_DUMP_CONTENT, which loads it into the data model.
	 */
	public void showThreadDumpContent(DumpSessionInfo dumpInfo) {
		if (dumpInfo==null) {
			return;
		}

		SessionReference sessionReference = getPortletConfig().getSessionReference();

		ThreadDumpContentRequest request = (ThreadDumpContentRequest)createCustomRequest(REQUEST_THREAD_DUMP_CONTENT);
		request.setSessionReference(sessionReference);
		request.addDumpMainIdRecord(new DumpMainIdRecord(dumpInfo.getDumpId(), dumpInfo.getSystemProfileId()));

		postRequest(request, "Requesting Thread Dump Content");
	}


	@Override
	public String getDumpTitle(DumpSessionInfo dumpMainInfo) {
		// The title is the dump's formatted value in column 0 of the dump list table, so it
		// follows that column's formatting.
		ResourceDumpTableConfig resourceDumpTableConfig = getDataModelConfig().getResourceDumpTableConfig();
		return resourceDumpTableConfig.getFormattedValueForColumn(dumpMainInfo, 0);
	}

	/**
	 * The two permission methods mirror each other. On a live session, AnalyzeThreadDump is
	 * required as a system permission and this method returns null. Otherwise it is required here
	 * and the system method returns null.
	 */
	public Permission[] getRequiredManagementPermissions(PortletRequestInterface portletRequest) {
		if (!isWorkingOnLiveSession()) {
			return new Permission[] { Permission.AnalyzeThreadDump };
		}
		return null;
	}

	public Permission[] getRequiredSystemPermissions(PortletRequestInterface portletRequest, SessionReference sessionReference) {
		if (isWorkingOnLiveSession()) {
			return new Permission[] { Permission.AnalyzeThreadDump };
		} else {
			return null;
		}
	}

	@Override
	protected Permission[] getRequiredPermissionsForDump() {
		// Creating a dump needs CreateThreadDump, which is separate from the AnalyzeThreadDump
		// permission needed to view dumps.
		return new Permission[] { Permission.CreateThreadDump };
	}

	protected void setSearchAll(boolean searchAll) {
		this.searchAll = searchAll;
	}

	protected boolean isSearchAll() {
		return searchAll;
	}

}

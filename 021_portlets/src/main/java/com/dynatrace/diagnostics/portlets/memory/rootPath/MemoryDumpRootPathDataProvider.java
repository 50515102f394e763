/*
 * Feeds the root path data model. Initial parameters set the dump and the selected records, and a
 * refresh sends one root path request (id 8) for their ids. Responses fill in root paths or
 * dynamic sizes, and then the model listeners are told of the change. Two flags limit this to one
 * request: one blocks while a request is outstanding, and the other stops all later refreshes once
 * paths arrive or there is nothing to ask for.
 */
package com.dynatrace.diagnostics.portlets.memory.rootPath;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpRootPathRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpRootPathResponse;

import java.util.List;
import java.util.logging.Logger;

public class MemoryDumpRootPathDataProvider extends MemoryDumpDataProvider<MemoryDumpRootPathDataModelConfig, MemoryDumpRootPathDataModel>
{

	static Logger logger = Logger.getLogger(MemoryDumpRootPathDataProvider.class.getName());
	/**
	 * Set once root paths arrive or there are no records, and never reset here, so later refreshes
	 * do nothing.
	 */
	private boolean dataReceived = false;
	/**
	 * True from sending a request until any response arrives, including a null one.
	 */
	private boolean currentlyWorking = false;

	public MemoryDumpRootPathDataProvider(PortletConfig<MemoryDumpRootPathDataModelConfig> config)
	{
		super(config, null);
	}

	@Override
	protected MemoryDumpRootPathDataModelConfig createDefaultDataModelConfig()
	{
		return new MemoryDumpRootPathDataModelConfig(new MemoryDumpRootPathTableConfig());
	}

	@Override
	protected MemoryDumpRootPathDataModel createDefaultDataModel(String identifier)
	{
		return new MemoryDumpRootPathDataModel();
	}

	@Override
	public void setInitialParameters(Object[] parameters)
	{
		// Expects exactly two values: the dump session info and the list of selected records. Any
		// other shape is ignored and changes nothing.
		if ((parameters != null) && (parameters.length == 2))
		{
			DumpSessionInfo dumpMainInfo = (DumpSessionInfo) parameters[0];
			@SuppressWarnings("unchecked")
			List<DumpRecordInfo> dumpRecordInfos = (List<DumpRecordInfo>) parameters[1];
			MemoryDumpRootPathDataModel dataModel = getDataModel();
			dataModel.setDumpMainInfo(dumpMainInfo);
			dataModel.setDumpRecordInfos(dumpRecordInfos);
			fireDataModelChanged(dataModel, null);
		}
	}

	@Override
	public void createRefreshRequest(PortletRequestEvent refreshEvent)
	{
		if (this.dataReceived)
		{
			return;
		}
		if (this.currentlyWorking)
		{
			return;
		}
		List<DumpRecordInfo> dumpRecordInfos = getDataModel().getDumpRecordInfos();
		// With no records there is nothing to ask for, so the provider marks itself done instead
		// of sending an empty request.
		if ((dumpRecordInfos == null) || (dumpRecordInfos.isEmpty()))
		{
			this.dataReceived = true;
			return;
		}

		this.currentlyWorking = true;

		// Collects record ids in list order; records with ids 12 and 40 give {12, 40}.
		int[] objectIds = new int[dumpRecordInfos.size()];
		for (int i = 0; i < objectIds.length; i++)
		{
			objectIds[i] = dumpRecordInfos.get(i).getId();
		}

		DumpSessionInfo dumpMainInfo = getDataModel().getDumpMainInfo();
		SessionReference sessionReference = getPortletConfig().getSessionReference();
		// Custom request 8 pairs with response case 8 below.
		MemoryDumpRootPathRequest request = (MemoryDumpRootPathRequest) createCustomRequest(8);
		request.setSessionReference(sessionReference);

		DumpMainIdRecord dumpMainIdRecord = new DumpMainIdRecord(dumpMainInfo.getDumpId(), dumpMainInfo.getSystemProfileId());
		request.addDumpMainIdRecord(dumpMainIdRecord);

		request.setObjectIds(objectIds);

		refreshEvent.setEventDescription("Requesting root paths");
		refreshEvent.setPortletRequest(request);
	}

	@Override
	public void notifyResponseReceived(PortletResponseInterface portletResponse)
	{
		this.currentlyWorking = false;
		// A null response drops the placeholders by rebuilding the tree from the stored records,
		// and leaves dataReceived unset.
		if (portletResponse == null)
		{
			MemoryDumpRootPathDataModel dataModel = getDataModel();
			dataModel.clearRootPaths();
			fireDataModelChanged(dataModel, null);
			return;
		}
		MemoryDumpRootPathDataModel dataModel = getDataModel();
		RequestResponseType responseType = portletResponse.getResponseType();
		// Non-custom responses are ignored and not passed to the superclass.
		if (responseType != RequestResponseType.Custom)
		{
			return;
		}
		int responseId = portletResponse.getResponseId();
		switch (responseId)
		{
			case 4:
				// Dynamic size results update only nodes already in the tree, and dataReceived
				// stays as it was.
				MemoryDumpDynamicSizeResponse dynSizeResponse = (MemoryDumpDynamicSizeResponse) portletResponse;

				dataModel.setDynamicSize(dynSizeResponse.getDynamicSizeResult());
				fireDataModelChanged(dataModel, null);
				return;
			case 8:
				MemoryDumpRootPathResponse response = (MemoryDumpRootPathResponse) portletResponse;
				String dumpId = response.getDumpId();
				List<MemoryDumpRootPath> rootPaths = response.getRootPaths();

				dataModel.setRootPaths(dumpId, rootPaths);
				// Completion is marked only after the paths are stored, which blocks any further
				// refresh.
				this.dataReceived = true;

				fireDataModelChanged(dataModel, null);
				return;
		}
		// Any other custom response id is logged and handed to the superclass.
		logger.warning("unknown response:" + responseId);
		super.notifyResponseReceived(portletResponse);
	}

	@Override
	protected DumpSessionInfo getDumpMainInfo(String dumpId)
	{
		// Returns the current dump info only when its id matches; otherwise returns null,
		// including when no dump is current.
		DumpSessionInfo dumpMainInfo = getCurrentDumpMainInfo();
		if (dumpMainInfo == null)
		{
			return null;
		}
		else if (!dumpMainInfo.getDumpId().equals(dumpId))
		{
			return null;
		}
		return dumpMainInfo;
	}

	@Override
	protected String[] getCustomMatches()
	{
		// No custom matches are offered.
		return new String[0];
	}
}

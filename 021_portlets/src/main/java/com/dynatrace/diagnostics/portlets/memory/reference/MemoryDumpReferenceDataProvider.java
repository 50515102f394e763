/*
 * Connects the reference portlet to the server. It seeds the data model from the starting dump and
 * record list, posts a reference request when a tree node needs its children, and routes custom
 * responses back into the model. A reference request carries a UUID from
 * registerReferenceNodeRequest, which the response returns so that setReferences can find the
 * node. Each handled response fires a model change so the views refresh. A size result is also
 * passed on to listeners as a DSResult property change.
 */
package com.dynatrace.diagnostics.portlets.memory.reference;

import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpReferencesRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpReferencesResponse;

import java.util.List;
import java.util.UUID;

public class MemoryDumpReferenceDataProvider extends MemoryDumpDataProvider<MemoryDumpReferenceDataModelConfig, MemoryDumpReferenceDataModel> {

	public MemoryDumpReferenceDataProvider(PortletConfig<MemoryDumpReferenceDataModelConfig> config) {
		super(config, null);
	}

	protected MemoryDumpReferenceDataModelConfig createDefaultDataModelConfig() {
		return new MemoryDumpReferenceDataModelConfig(	new MemoryDumpReferrersTableConfig(),
				new MemoryDumpRefereesTableConfig());
	}

	protected MemoryDumpReferenceDataModel createDefaultDataModel(String identifier) {
		return new MemoryDumpReferenceDataModel();
	}

	/**
	 * Expects exactly two parameters, a DumpSessionInfo followed by a list of records; any other
	 * count is silently ignored. The static-reference flag is cleared on every record before both
	 * trees are built from them.
	 */
	public void setInitialParameters(Object[] parameters) {
		if (parameters == null || parameters.length != 2) {
			return;
		}

		DumpSessionInfo dumpMainInfo = (DumpSessionInfo) parameters[0];
		@SuppressWarnings("unchecked")
		List<DumpRecordInfo> dumpRecordInfos = (List<DumpRecordInfo>) parameters[1];

		MemoryDumpReferenceDataModel dataModel = getDataModel();
		dataModel.setDumpMainInfo(dumpMainInfo);
		for (DumpRecordInfo cur : dumpRecordInfos) {
			cur.setStaticReference(false);
		}
		dataModel.setDumpRecordInfos(dumpRecordInfos);

		fireDataModelChanged(dataModel, null);
	}

	/**
	 * A refresh sends nothing. Reference data is fetched only on demand, through
	 * requestReferences.
	 */
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		// nothing to do
	}

	@Override
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		if (portletResponse == null) return;
		MemoryDumpReferenceDataModel dataModel = getDataModel();

		RequestResponseType responseType = portletResponse.getResponseType();
		// Responses that are not custom return here and never reach the base class.
		if (responseType != RequestResponseType.Custom) {
			return;
		}

		int responseId = portletResponse.getResponseId();
		switch (responseId) {
		// Id 3 must match createCustomRequest(3) in requestReferences.
		case 3: // references response
			MemoryDumpReferencesResponse response = (MemoryDumpReferencesResponse) portletResponse;
			String dumpId = response.getDumpId();
			UUID referenceNodeId = response.getReferenceNodeId();
			boolean forObjects = response.isForObjects();
			List<DumpRecordInfo> dumpRecordInfos = response.getDumpRecordInfos();
			dataModel.setReferences(dumpId, referenceNodeId, forObjects, dumpRecordInfos);
			fireDataModelChanged(dataModel, null);
			break;
		// The model is updated and views notified before listeners get DSResult. The info passed
		// along is null when the response belongs to a dump other than the current one.
		case 4: // dynamic size response
			MemoryDumpDynamicSizeResponse dynSizeResponse = (MemoryDumpDynamicSizeResponse) portletResponse;
			dataModel.setDynamicSize(dynSizeResponse.getDynamicSizeResult());
			fireDataModelChanged(dataModel, null);
			// notify listeners of the dynamic size result
			DumpSessionInfo info = getDumpMainInfo(dynSizeResponse.getDumpId());
			Object[] params = new Object[]{info, dynSizeResponse.getDynamicSizeResult()};
			this.firePropertyChange("DSResult", null, params);
			break;
		// Every other custom id is passed to the base class.
		default:
			super.notifyResponseReceived(portletResponse);
			break;
		}
	}

	/*
	 * Returns the current dump info only if it matches the given dump id.
	 */
	protected DumpSessionInfo getDumpMainInfo(String dumpId) {
		DumpSessionInfo dumpMainInfo = getCurrentDumpMainInfo();
		if (dumpMainInfo == null)
			return null;

		if (!dumpMainInfo.getDumpId().equals(dumpId))
			return null;

		return dumpMainInfo;
	}

	/**
	 * Skips null nodes and analyzed ones. A node that is still pending can be requested again, and
	 * each request gets a new UUID. The node is registered before posting, so the response can
	 * find it. The dump info must already be set through setInitialParameters.
	 */
	void requestReferences(DumpClassObjectTreeNode classObjectTreeNode, boolean useReferrers) {
		if (classObjectTreeNode == null) {
			return;
		}
		if (classObjectTreeNode.isAnalyzed()) {
			return;
		}
		DumpRecordInfo dumpRecordInfo = classObjectTreeNode.getDumpRecordInfo();
		// Any record that is not exactly DumpObjectInfo is requested as a class.
		boolean isForObjects = dumpRecordInfo.getClass() == DumpObjectInfo.class;
		int id = dumpRecordInfo.getId();

		DumpSessionInfo dumpMainInfo = getDataModel().getDumpMainInfo();

		UUID referenceNodeId = getDataModel().registerReferenceNodeRequest(classObjectTreeNode);

		SessionReference sessionReference = getPortletConfig().getSessionReference();
		MemoryDumpReferencesRequest request = (MemoryDumpReferencesRequest)createCustomRequest(3);
		request.setSessionReference(sessionReference);
		DumpMainIdRecord dumpMainIdRecord = new DumpMainIdRecord(dumpMainInfo.getDumpId(), dumpMainInfo.getSystemProfileId());  
		request.addDumpMainIdRecord(dumpMainIdRecord);
		request.setId(id);
		request.setReferenceNodeId(referenceNodeId);
		request.setUseReferrers(useReferrers);
		request.setForObjects(isForObjects);
		// For an ExtendedDumpClassInfo, the request also carries its object ids;
		// resolveClassTreeNode matches these records by the same ids.
		if (!isForObjects && (dumpRecordInfo instanceof ExtendedDumpClassInfo)) {
			// Special treatment of ExtendedDumpClassInfo
			ExtendedDumpClassInfo extendedDumpClassInfo = (ExtendedDumpClassInfo) dumpRecordInfo;
			request.setObjectIds(extendedDumpClassInfo.getObjectIds());				
		}
		postRequest(request, "Requesting References");
	}

	/**
	 * No custom match strings are declared; a new empty array is returned on each call.
	 */
	protected String[] getCustomMatches() {
		return new String []{};
	}
}

/*
 * Drives the dump comparison view. It turns lists of dump session infos into dump id records and
 * posts custom requests to the server under numeric ids 4 (dynamic size), 5 (dump content
 * comparison) and 6 (single class comparison). The responses come back through
 * notifyResponseReceived under the same ids, are written into the shared data model, and are
 * announced to the view with property change events. The data model config holds the list of
 * compared dumps, which setInitialParameters fills; the class comparison and dynamic size paths
 * both read that list, so it has to be set before they run. A dynamic size answer in turn starts a
 * new content comparison that is restricted to the classes found in its result.
 */
package com.dynatrace.diagnostics.portlets.memory.compare;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.memory.DumpClassComparisonRecord;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataProvider;
import com.dynatrace.diagnostics.portlets.memory.MultiDumpMainInfo;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.server.shared.request.CreateMemoryDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpClassComparisonRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpClassComparisonResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpComparisonResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpContentRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data provider for the memory dumps comparison.
 */
public class MemoryDumpCompareDataProvider extends MemoryDumpDataProvider<MemoryDumpCompareDataModelConfig, MemoryDumpCompareDataModel> {

    /**
     * Constructor
     *
     * @param config the portlet config
     */
    public MemoryDumpCompareDataProvider(PortletConfig<MemoryDumpCompareDataModelConfig> config) {
        super(config, null);
    }

    /**
     * Casts the generic portlet config to the comparison config, so a provider built with any
     * other config type fails here with a ClassCastException.
     */
    protected MemoryDumpComparePortletConfig getMemoryDumpMainPortletConfig() {
        return (MemoryDumpComparePortletConfig) getPortletConfig();
    }

    @Override
    protected MemoryDumpCompareDataModelConfig createDefaultDataModelConfig() {
        // The default config pairs a fresh table config and chart config with a content filter
        // that keeps its default flags.
        return new MemoryDumpCompareDataModelConfig(new MemoryDumpCompareTableConfig(),
                new MemoryDumpCompareChartConfig(), new MemoryDumpContentFilter());
    }

    @Override
    protected MemoryDumpCompareDataModel createDefaultDataModel(String identifier) {
        // The model is subclassed anonymously so that filter changes made on it reach this
        // provider's listeners through fireDumpDataModelChanged.
        return new MemoryDumpCompareDataModel() {

            @Override
            public void applyFilter(String filter) {
                // Applying the same filter text again returns before refiltering and before any
                // event, so repeated input does not rebuild the table.
                if (hasEqualFilter(filter)) {
                    return;
                }
                super.applyFilter(filter);

                // Filtering runs against the provider's current table config, so it follows
                // whatever columns are configured there at the moment of the call.
                MemoryDumpCompareDataModelConfig config = MemoryDumpCompareDataProvider.this.getDataModelConfig();
                ResourceDumpTableConfig tableConfiguration = config.getResourceDumpTableConfig();
                filter(tableConfiguration);

                // The change event is fired only after filtering, so listeners already see the
                // filtered rows.
                MemoryDumpCompareDataProvider.this.fireDumpDataModelChanged();
            }

            @Override
            public void clearFilter() {
                // Clearing also fires the change event, so the view redraws without the filter.
                super.clearFilter();
                MemoryDumpCompareDataProvider.this.fireDumpDataModelChanged();
            }

        };
    }

    @Override
    public void setInitialParameters(Object[] parameters) {
        // Exactly one parameter is expected. A null array or any other count leaves the config
        // untouched and fires no event.
        if (null == parameters || parameters.length != 1) {
            return;
        }

        MemoryDumpCompareDataModelConfig dmc = getDataModelConfig();

        // The cast is unchecked, so a list holding a different element type is only detected
        // later, when its elements are read as DumpSessionInfo.
        @SuppressWarnings("unchecked") // We know that we put a list of DumpMainInfo in this provider
                List<DumpSessionInfo> mainInfos = (List<DumpSessionInfo>) parameters[0];

        dmc.setDumpMainInfos(mainInfos);
        // The event is fired with the model after the dump list is stored, so listeners rebuilding
        // from the config see the new dumps.
        fireDataModelChanged(getDataModel(), null);
    }

    @Override
    protected MemoryDumpType getMemoryDumpType() {
        return MemoryDumpType.Total;
    }

    @Override
    protected CreateMemoryDumpRequest createMemoryDumpRequest(MemoryDumpType memoryDumpType, AgentInfo agentInfo) {
        CreateMemoryDumpRequest request = super.createMemoryDumpRequest(memoryDumpType, agentInfo);
        // Copies the optimize flag from the comparison portlet config onto the request that the
        // base class built.
        request.setOptimize(getMemoryDumpMainPortletConfig().isOptimize());
        return request;
    }

    @Override
    public String getDumpTitle(DumpSessionInfo dumpMainInfo) {
        MemoryDumpCompareDataModelConfig config = getDataModelConfig();
        ResourceDumpTableConfig resourceDumpTableConfig = config.getResourceDumpTableConfig();
        // The title is the formatted text of the first table column (index 0) for that dump, so
        // changing the column order changes the titles.
        return resourceDumpTableConfig.getFormattedValueForColumn(dumpMainInfo, 0);
    }

    @Override
    protected String[] getCustomMatches() {
        // Both total dump kinds count as matches, with or without references.
        return new String[]{MemoryDumpType.Total.toString(), MemoryDumpType.TotalWithReferences.toString()};
    }

    /**
     * Compares the memory dumps of the current selected session.
     * The session can contain multiple dumps of different time ranges
     *
     * @param dumpMainInfos all memory dumps for a session
     * @param filter        the content filter to apply
     */
    protected void compareDumpContents(List<DumpSessionInfo> dumpMainInfos, MemoryDumpContentFilter filter) {
        // A null or empty list sends nothing and leaves the model's initial-request flag
        // unchanged.
        if (dumpMainInfos == null || dumpMainInfos.isEmpty()) {
            return;
        }

        // Each session info becomes an id record made of its dump id, system profile id and begin
        // timestamp, in the order of the input list.
        ArrayList<DumpMainIdRecord> dumpMainIdRecords = new ArrayList<DumpMainIdRecord>(dumpMainInfos.size());
        for (DumpSessionInfo dumpInfo : dumpMainInfos) {
            DumpMainIdRecord record =
                    new DumpMainIdRecord(dumpInfo.getDumpId(), dumpInfo.getSystemProfileId(), dumpInfo.getBeginTimestamp());
            dumpMainIdRecords.add(record);
        }

        compareDumpMainIdRecordContents(dumpMainIdRecords, filter);
    }

    /**
     * Compares the memory dump content of a list of memory dumps.
     *
     * @param dumpMainInfos the memory dump infos of the dumps to compare
     */
    protected void compareDumpMainInfoContents(List<DumpSessionInfo> dumpMainInfos) {
        if (dumpMainInfos == null || dumpMainInfos.isEmpty()) {
            return;
        }

        ArrayList<DumpMainIdRecord> dumpMainIdRecords = new ArrayList<DumpMainIdRecord>(dumpMainInfos.size());
        for (DumpSessionInfo dumpMainInfo : dumpMainInfos) {
            DumpMainIdRecord record =
                    new DumpMainIdRecord(dumpMainInfo.getDumpId(), dumpMainInfo.getSystemProfileId(),
                            dumpMainInfo.getBeginTimestamp());
            dumpMainIdRecords.add(record);
        }

        // Uses the provider's current content filter, whereas compareDumpContents takes the filter
        // as an argument.
        compareDumpMainIdRecordContents(dumpMainIdRecords, getMemoryDumpContentFilter());
    }

    /**
     * Compares the memory dump content of a list of memory dumps.
     *
     * @param dumpMainIdRecords the list of dump main ids for dump contents
     * @param filter            the memory dump content filter
     */
    protected void compareDumpMainIdRecordContents(List<DumpMainIdRecord> dumpMainIdRecords,
                                                   MemoryDumpContentFilter filter) {
        if (dumpMainIdRecords == null || dumpMainIdRecords.isEmpty()) {
            return;
        }

        // Request id 5 must match case 5 in notifyResponseReceived, where the comparison result is
        // written into the model.
        SessionReference sessionReference = getPortletConfig().getSessionReference();
        // 5: memory dump content request
        MemoryDumpContentRequest request = (MemoryDumpContentRequest)
                createCustomRequest(5);
        request.setSessionReference(sessionReference);
        request.setDumpMainIdRecords(dumpMainIdRecords);
        request.setMemoryDumpContentFilter(filter);

        MemoryDumpCompareDataModel dataModel = getDataModel();
        // The model is marked as having requested its initial comparison data before the request
        // is posted.
        dataModel.setInitialCompareDataRequested(true);

        postRequest(request, "Comparing Memory Dump Contents");
    }

    @Override
    public void showMemoryDumpContent() {
        // The current dump info is cast to MultiDumpMainInfo; the dumps it holds are the ones
        // compared.
        DumpSessionInfo currentDumpMainInfo = getCurrentDumpMainInfo();
        MultiDumpMainInfo multiDumpMainInfo = (MultiDumpMainInfo) currentDumpMainInfo;
        compareDumpMainInfoContents(multiDumpMainInfo.getDumpMainInfos());
    }

    /**
     * Builds two parallel lists in the order of the config's dumps: a dump id record and the class
     * id the class has in that dump, or -1 when the class is absent. For example, config dumps A,
     * B, C and class records A→17 and C→42 give records [A, B, C] and class ids [17, -1, 42]. A
     * dump id that matches several records adds that dump once per match.
     */
    void requestComparisonOfClass(DumpClassCompareInfo dumpClassCompareInfo) {
        List<DumpClassCompareInfo.InternalDumpIdClassIdRecord> dumpIdClassIdRecords =
                dumpClassCompareInfo.getDumpIdClassIdRecords();

        List<DumpMainIdRecord> dumpMainIdRecords = new ArrayList<DumpMainIdRecord>();
        List<Integer> classIds = new ArrayList<Integer>();
        MemoryDumpCompareDataModelConfig dataModelConfig = getDataModelConfig();
        List<DumpSessionInfo> dumpMainInfos = dataModelConfig.getDumpMainInfos();
        for (DumpSessionInfo curDump : dumpMainInfos) {
            boolean found = false;
            for (int t = 0; t < dumpIdClassIdRecords.size(); t++) {

                DumpClassCompareInfo.InternalDumpIdClassIdRecord curDumpIdClassId = dumpIdClassIdRecords.get(t);
                if (curDumpIdClassId.getDumpId().equals(curDump.getDumpId())) {
                    found = true;
                    dumpMainIdRecords.add(curDump.getDumpMainIdRecord());
                    classIds.add(curDumpIdClassId.getClassId());
                }
            }
            if (!found) {
                dumpMainIdRecords.add(curDump.getDumpMainIdRecord());
                classIds.add(-1); // The class is not contained
            }
        }

        // The boxed class ids are unboxed into an int array at the same positions as the dump
        // records.
        int[] classIdArray = new int[classIds.size()];
        int i = 0;
        for (Integer classId : classIds) {
            classIdArray[i++] = classId;
        }

        SessionReference sessionReference = getPortletConfig().getSessionReference();
        // 6: class comparison request
        MemoryDumpClassComparisonRequest request = (MemoryDumpClassComparisonRequest)
                createCustomRequest(6);

        // Request id 6 must match case 6 in notifyResponseReceived.
        request.setSessionReference(sessionReference);
        request.setDumpMainIdRecords(dumpMainIdRecords);
        // The compared class id is echoed back in the response and used there to find the model
        // entry to update.
        request.setComparedClassId(dumpClassCompareInfo.getClassID());
        request.setClassIds(classIdArray);

        postRequest(request, "Requesting Class Comparison");
    }

    /**
     * Calculates the dynamic size for the current selection.
     *
     * @param selection            the selection
     * @param calculateDynamicSize boolean value to determine whether the dynamic size calculation has to be performed.
     * @param calculateGCSize      boolean value to determine whether the dynamic size calculation simulate the garbage collector or not.
     */
    @Override
    public void calculateDynamicSize(List<TreeNodeInterface> selection, boolean calculateDynamicSize, boolean calculateGCSize) {

        // Indexes the config's dumps by dump id, so class compare records, which carry only dump
        // ids, can be mapped back to their session info.
        MemoryDumpCompareDataModelConfig dataModelConfig = getDataModelConfig();
        List<DumpSessionInfo> dumpMainInfos = dataModelConfig.getDumpMainInfos();

        HashMap<String, DumpSessionInfo> dumps = new HashMap<String, DumpSessionInfo>(dumpMainInfos.size());
        for (DumpSessionInfo cur : dumpMainInfos) {
            dumps.put(cur.getDumpId(), cur);
        }

        // Holds one size request record per dump, which collects all the selected classes of that
        // dump.
        HashMap<DumpSessionInfo, MemoryDumpSizeRequestResponseRecord> requestRecords = new HashMap<DumpSessionInfo, MemoryDumpSizeRequestResponseRecord>(dumpMainInfos.size());

        for (TreeNodeInterface curSel : selection) {
            Object data = curSel.getData();
            // The exact class check means nodes holding subclasses of these types, or any other
            // data, are ignored.
            if (data.getClass() == DumpClassComparisonRecord.class) {
				DumpClassComparisonRecord compareRecord = (DumpClassComparisonRecord) data;
                // A negative class id marks a class absent from that dump, as with the -1 entries
                // sent for class comparisons, so there is nothing to size.
                if (compareRecord.getClassID() < 0) {
                    continue;
                }
				DumpSessionInfo mainInfo = compareRecord.getDumpMainInfo();
				MemoryDumpSizeRequestResponseRecord requestRecord = requestRecords.get(mainInfo);
				if (null == requestRecord) {
					DumpMainIdRecord dumpMainIdRecord = new DumpMainIdRecord(mainInfo.getDumpId(), mainInfo.getSystemProfileId());
					requestRecord = new MemoryDumpSizeRequestResponseRecord(dumpMainIdRecord);
					requestRecords.put(mainInfo, requestRecord);
				}
				requestRecord.addDumpRecord(compareRecord);
                // Continues so that the same node is not also checked as a class compare info.
                continue;
            }

            // A class compare node stands for the class in every dump that contains it, so it adds
            // one class entry per dump.
            if (data.getClass() == DumpClassCompareInfo.class) {
				DumpClassCompareInfo compareInfo = (DumpClassCompareInfo) data;
				List<DumpClassCompareInfo.InternalDumpIdClassIdRecord> dumpIdClassIdRecords = compareInfo.getDumpIdClassIdRecords();

				for (DumpClassCompareInfo.InternalDumpIdClassIdRecord curDumpIdClassIdRecord : dumpIdClassIdRecords) {
					int classId = curDumpIdClassIdRecord.getClassId();

					String dumpId = curDumpIdClassIdRecord.getDumpId();
					DumpSessionInfo mainInfo = dumps.get(dumpId);
					// Only dumps of type TotalWithReferences are sized; the cast assumes every
					// config dump is a MemoryDumpSessionInfo.
					if (((MemoryDumpSessionInfo) mainInfo).getMemoryDumpType() != MemoryDumpType.TotalWithReferences) {
						continue;
					}
					MemoryDumpSizeRequestResponseRecord requestRecord = requestRecords.get(mainInfo);
					if (requestRecord == null) {
						DumpMainIdRecord dumpMainIdRecord = new DumpMainIdRecord(mainInfo.getDumpId(), mainInfo.getSystemProfileId());
						requestRecord = new MemoryDumpSizeRequestResponseRecord(dumpMainIdRecord);
						requestRecords.put(mainInfo, requestRecord);
					}
					// A bare class info that has only its class id set is enough to name the class
					// in the size request.
					DumpClassInfo classInfo = new DumpClassInfo();
					classInfo.setClassID(classId);
					requestRecord.addDumpRecord(classInfo);
				}
            }
        }

        // If no selected node qualified, no request is posted and no progress message is shown.
        if (requestRecords.size() == 0) {
            return;
        }

        SessionReference sessionReference = getPortletConfig().getSessionReference();
        // 4: dynamic size calculation request
        MemoryDumpDynamicSizeRequest request = (MemoryDumpDynamicSizeRequest)
                createCustomRequest(4);

        // The GC simulation flag is passed as given and also picks the progress message below.
        DynamicSizeCalculationParams params = new DynamicSizeCalculationParams();
        params.setSimulateGCSize(calculateGCSize);
		request.setDynamicSizeCalculationParams(params);
        request.setSessionReference(sessionReference);
        // Sends one record per dump, each carrying that dump's collected classes.
        request.addSizeRequestRecords(requestRecords.values());

		String msg = "Calculating Dynamic Size";
		if (calculateGCSize) {
			msg = "Calculating All Sizes";
		}
		postRequest(request, msg);
    }

    @Override
    public void notifyResponseReceived(PortletResponseInterface portletResponse) {
        if (null == portletResponse) {
            return;
        }

        RequestResponseType responseType = portletResponse.getResponseType();
        switch (responseType) {
            // Internal responses are handled entirely by the base class.
            case Internal:
                super.notifyResponseReceived(portletResponse);
                break;

            case Custom:
                CustomPortletResponse customPortletResponse = (CustomPortletResponse) portletResponse;
 
                MemoryDumpCompareDataModel dataModel = getDataModel();
                int responseId = customPortletResponse.getResponseId();
                switch (responseId) {

                    // Stores the size result in the model, then starts a new comparison that shows
                    // only the sized classes and their sizes.
                    case 4: { // dynamic size calculation

                        MemoryDumpDynamicSizeResponse memoryDumpDynamicSizeResponse = (MemoryDumpDynamicSizeResponse) portletResponse;
                        DynamicSizeResult result = memoryDumpDynamicSizeResponse.getDynamicSizeResult();
                        dataModel.setDynamicSizeResult(result);

                        // Compare only the classes contained in the size calculation result
                        MemoryDumpContentFilter filter = new MemoryDumpContentFilter();
                        // With include-only set and all classes, maps and collections turned off,
                        // only the class names added below pass the filter.
                        filter.setIncludeOnlyFilterClasses(true);
                        filter.setShowAllClasses(false);
                        filter.setShowMaps(false);
                        filter.setShowCollections(false);

                        List<MemoryDumpSizeRequestResponseRecord> responseRecords = result.getResponseRecords();
                        for (MemoryDumpSizeRequestResponseRecord cur : responseRecords) {
                            List<DumpClassInfo> dumpClassInfos = cur.getDumpClassInfos();
                            for (DumpClassInfo curClass : dumpClassInfos) {
                                // Each sized (dump id, class id) pair is looked up in the model to
                                // get its class name; a pair that has no compare entry adds no
                                // name.
                                DumpClassCompareInfo record = dataModel.resolveComparInfoByDumpIdClassId(cur.getDumpMainIdRecord().getDumpId(), curClass.getClassID());
                                if (null == record) {
                                    continue;
                                }
                                filter.addClassFilter(record.getClassName());
                            }
                        }

                        MemoryDumpCompareDataModelConfig dmc = getDataModelConfig();
                        // Compares all the config's dumps again with this filter, which leads to
                        // another response under id 5.
                        compareDumpContents(dmc.getDumpMainInfos(), filter);

                        // The dump of the first response record becomes the dump reported in the
                        // DSResult event, whose value is the pair [dump info, size result].
                        DumpMainIdRecord mainRec = result.getResponseRecords().get(0).getDumpMainIdRecord();
                        DumpSessionInfo dumpMainInfo = getDumpMainInfo(mainRec.getDumpId());
                        Object parameters[] = {dumpMainInfo, memoryDumpDynamicSizeResponse.getDynamicSizeResult()};
                        firePropertyChange("DSResult", null, parameters);
                        break;
                    }

                    case 5: { // memory dump content
                        MemoryDumpComparisonResponse memoryDumpComparisonResponse = (MemoryDumpComparisonResponse) portletResponse;

                        List<DumpMainIdRecord> dumpMainIdRecords = memoryDumpComparisonResponse.getDumpMainIdRecords();
                        List<DumpClassCompareInfo> dumpClassCompareInfos = memoryDumpComparisonResponse.getDumpClassCompareInfos();

                        // Replaces the model's comparison content with the returned dump ids and
                        // per-class compare infos, then sends the model itself as the event value.
                        dataModel.setMemoryDumpComparisonContent(dumpMainIdRecords, dumpClassCompareInfos);
                        firePropertyChange("classDataChanged", null, dataModel);
                        break;
                    }

                    case 6: { // class comparison
                        MemoryDumpClassComparisonResponse memoryDumpClassComparisonResponse = (MemoryDumpClassComparisonResponse) portletResponse;

                        List<DumpMainIdRecord> dumpMainIdRecords = memoryDumpClassComparisonResponse.getDumpMainIdRecords();
                        List<DumpClassInfo> dumpClassInfos = memoryDumpClassComparisonResponse.getDumpClassInfos();
                        int comparedClassId = memoryDumpClassComparisonResponse.getComparedClassId();
                        MemoryDumpCompareDataModelConfig dataModelConfig = getDataModelConfig();
                        // The model merges the per-dump details into the entry for the compared
                        // class; the event fires only when it returns the entry it changed.
                        DumpClassCompareInfo changedCompareInfo = dataModel.setComparisonDetailsForClass(comparedClassId, dumpMainIdRecords,
                                dumpClassInfos, dataModelConfig);
                        if (null != changedCompareInfo) {
                            firePropertyChange("objCompDataChanged", null, changedCompareInfo);
                        }
                        break;
                    }

                    default:
                        // Custom ids other than 4, 5 and 6 are passed to the base class.
                        super.notifyResponseReceived(portletResponse);
                        break;
                }
            default:
                break;
        }
    }
}

/*
 * Groups memory allocation events from transaction paths into HeapRecord rows, one row per
 * allocation site, agent and calling method. Only analyzeExecPathNode does any work. It reads the
 * node's heap attachment, builds a composite lookup key, and then either creates a record or
 * raises the counters of an existing one. The path and subpath hooks do no work. All records live
 * in one HashMap, which getRecords and getCurrentNumberOfResultRecords read directly, and
 * getAnalyzerFilters limits the input to the memory allocation API category.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APISubPathFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.compatible.Strings;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

public class HeapAnalyzer extends AbstractPurePathBasedAnalyzer {

	/**
	 * Lookup keys reused across calls of analyzeExecPathNode(); the holder is
	 * only replaced after its key has been stored in the record map.
	 */
	private static class KeyHolder{
		private final GenericKeyProvider.GenericKey genericKey = new GenericKeyProvider.GenericKey();
		private final GenericKeyProvider.IntKey intKey = new GenericKeyProvider.IntKey();
	}
	/**
	 * The key is built from allocation class, allocation method, file, agent name, deserialize
	 * flag, line number and calling method identity; nodes that repeat that combination share one
	 * record.
	 */
	private HashMap<GenericKeyProvider.GenericKey, HeapRecord> records = new HashMap<GenericKeyProvider.GenericKey, HeapRecord>();
	/**
	 * The holder's key objects are filled for each lookup, and after an insert the map holds the
	 * holder's generic key object itself, which is why the holder is swapped at that point.
	 */
	private KeyHolder keyHolder = new KeyHolder();

	public HeapAnalyzer(AnalyzerParameters params) {
		super(params);
	}

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface epi,
			ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeData,
			boolean isTrivial) {
		return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface epi,
			ExecPathNodeInterface epniArg, SessionBasedNodeDataProvider dataProv) {}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface repi,
			SessionBasedPurePathDataProvider dataProv,
			SessionBasedPurePathDataUpdater dataUpdater) {}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface repi,
			SessionBasedPurePathDataProvider dataProv) {
		return false;
	}
	
	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface epni,
			SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		// Nodes without a meta method are skipped before any attachment is read.
		final MetaMethod currentMethod = epni.getMetaMethod();
		if (currentMethod == null) {
			return;
		}
		// Runs before getFirstNodeAttachment, which looks for the heap attachment among the node's
		// attachments.
		nodeDataProvider.readNodeAttachments();
		HeapNodeAttachment heapAtt = epni.getFirstNodeAttachment(HeapNodeAttachment.TYPE);
		if(heapAtt == null){
			/* if there is no heap node attachment available we return. */
			return;
		}
		String agentName;
		// A missing tag agent becomes the fixed name "<unknown>", so all such nodes share one
		// agent slot in the key.
		if (epni.getExecPath().getTagAgent() == null) {
			agentName = "<unknown>";
		} else {
			agentName = epni.getExecPath().getTagAgent().toString();
		}
		HeapRecord record = records.get(
				keyHolder.genericKey.with(
						heapAtt.getAllocClassName(),
						heapAtt.getAllocMethodName(),
						heapAtt.getFileName(),
						agentName, 
						keyHolder.intKey.with(
								heapAtt.isDeserialize() ? 0x1 : 0x0,
								heapAtt.getLineNumber(),
								currentMethod.getIdentity()) ));
		// On the first sighting the record starts at one instance and copies the site fields; the
		// stored allocation class name is passed through Strings.formatSignature, while the key
		// uses the raw name.
		if (record == null) {
			record = new HeapRecord();
			record.setClassName(currentMethod.getClassName());
			record.setMethodName(currentMethod.toString());
			record.setNumberOfInstances(1);
			record.setDeserialize(heapAtt.isDeserialize());
			record.setAllocClassName(Strings.formatSignature(heapAtt.getAllocClassName()));
			record.setAllocMethodName(heapAtt.getAllocMethodName());
			record.setFileName(heapAtt.getFileName());
			record.setLineNumber(heapAtt.getLineNumber());
			record.setAgentName(agentName);
			// The map keeps this key object, so a fresh holder stops later with() calls from
			// writing into a key the map already stores.
			records.put(keyHolder.genericKey, record);
			/* if we insert a new record this key should NEVER be used again. 
			 * so we can get a new instance. */
			this.keyHolder = new KeyHolder();
		} else {
			record.setNumberOfInstances(record.getNumberOfInstances() + 1);
		}
		// Runs for new and existing records alike: drilldown data from the root path is added,
		// update() adds 1.0 to the counter, and the agent technology type is overwritten with the
		// current node's value.
		this.addDrilldownDataToRecord(record, epni.getExecPath().getRootPath());
		record.update();
		record.setAgentTechType(epni.getAgentTechnologyType());
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return records.size();
	}

	@Override
	public Collection<HeapRecord> getRecords() {
		// HashMap.values() is a live view, so records added after this call also appear in the
		// returned collection.
		return records.values();
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		// All three criteria target APICategory.MemoryAllocations, one each at path meta info,
		// subpath and node meta info level.
		AbstractFilterCriterion[] fcs = { new APIExecPathMetaInfoFilterCriterion(
				APICategory.MemoryAllocations),
				new APISubPathFilterCriterion(APICategory.MemoryAllocations),
				new APIExecPathNodeMetaInfoFilterCriterion(
						APICategory.MemoryAllocations) };
		return AbstractFilterCriterion.list(fcs);
	}

}

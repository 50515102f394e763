/*
 * Groups GUI control nodes from PurePaths into one record per distinct control and adds up their
 * timings. analyzeExecPathNode looks for a GUI control attachment with a label on each node. It
 * builds a string key from control type, label and, depending on the grouping parameter, control
 * class, and uses that key to find or create a GUIControlRecord in recordsByKey. The record then
 * receives drilldown data from the node's root path and the node's total, execution and CPU times.
 * The path and sub-path start and end hooks do no work, and getRecords and
 * getCurrentNumberOfResultRecords both read the same map.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.core.datacenter.shared.GUIControlNodeAttachment;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APISubPathFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

public class GUIControlAnalyzer extends AbstractPurePathBasedAnalyzer {

	public GUIControlAnalyzer(AnalyzerParameters parameters) {
		super(parameters);
	}

	/**
	 * Attribute to store all GUIControlRecord instances accessible by key
	 */
	private HashMap<String, GUIControlRecord> recordsByKey = new HashMap<String, GUIControlRecord>();

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface epi,
			ExecPathNodeInterface epni, SessionBasedNodeDataProvider dp,
			boolean filterResult) {
		// ignore sub paths
		return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface epi,
			ExecPathNodeInterface epni, SessionBasedNodeDataProvider dp) {
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface repi,
			SessionBasedPurePathDataProvider pp,
			SessionBasedPurePathDataUpdater ppu) {
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface repi,
			SessionBasedPurePathDataProvider pp) {
		return false;
	}

	/**
	 * Casts to GUIControlAnalyzerParameters, so parameters of any other type throw
	 * ClassCastException here, while null passes through.
	 */
	@Override
	public GUIControlAnalyzerParameters getAnalyzerParameters() {
		return (GUIControlAnalyzerParameters) super.getAnalyzerParameters();
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface epni,
			SessionBasedNodeDataProvider dp) throws IOException {

		GUIControlAnalyzerParameters analyzerParams = getAnalyzerParameters();

		dp.readNodeAttachments();
		GUIControlNodeAttachment na = epni
				.getFirstNodeAttachment(GUIControlNodeAttachment.TYPE);
		if (na == null) {
			return;
		}

		final String controlLabel = na.getControlLabel();
		final String controlClass = na.getControlClass();

		// A node whose control has no label is skipped and never creates or updates a record. A
		// null class alone does not skip the node.
		if (controlLabel == null) {
			return;
		}

		// without parameters the control class is always part of the key
		final boolean usingClass = analyzerParams == null
				|| (analyzerParams.getGrouping() == GUIControlAnalyzerParameters.GroupingType.controlCaptionControlClass && controlClass != null);
		// set the key for the record
		String key = null;
		// The parts are joined with the label length as a prefix: type 3, label "OK", class "Btn" gives
		// "3:2:OK:Btn". When grouping by class but the class is null, the label-only key is used.
		if (usingClass) {
			// With null parameters and a null class, the key ends in ":null", because string
			// concatenation writes null as that text.
			key = Short.toString(na.getControlType()) + ":" + controlLabel.length() + ":" + controlLabel
					+ ":" + controlClass;
		} else {
			key = Short.toString(na.getControlType()) + ":" + controlLabel.length() + ":" + controlLabel;
		}

		// get the record
		GUIControlRecord record = recordsByKey.get(key);

		// Type, label and agent technology are copied only the first time a key is seen; later
		// nodes with the same key add only timings and drilldown data. The class is stored only
		// when it is part of the key, so under caption grouping all classes share one record whose
		// class is null.
		if (record == null) {
			// create the new record if not found
			recordsByKey.put(key, record = new GUIControlRecord());
			record.setAgentTechType(epni.getAgentTechnologyType());
			record.setControlType(na.getControlType());
			record.setControlLabel(controlLabel);
			if (usingClass) {
				record.setControlClass(controlClass);
			}
		}

		addDrilldownDataToRecord(record, epni.getExecPath().getRootPath());

		// update the record
		record.update(epni.getTotalTime(), epni.getCachedExeTime(),
				epni.getTotalCPUTime());
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return recordsByKey.size();
	}

	@Override
	public Collection<GUIControlRecord> getRecords() {
		// Returns the map's live values view, so callers see later updates, and its size equals
		// getCurrentNumberOfResultRecords.
		return recordsByKey.values();
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list(new APIExecPathMetaInfoFilterCriterion(APICategory.GUIControls), new APISubPathFilterCriterion(APICategory.GUIControls), new APIExecPathNodeMetaInfoFilterCriterion(APICategory.GUIControls));
	}

}

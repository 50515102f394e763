/*
 * Groups JNDI lookups by method, agent tag and lookup name, keeping one JNDIRecord per distinct
 * combination. Only analyzeExecPathNode does real work; the path and sub-path hooks do nothing and
 * return false. For each node with a method and a JNDI attachment it finds or creates the matching
 * record, adds drilldown data and folds in the node's timings. getRecords returns the live value
 * view of the map, and the filters limit input to the NamingServices API category.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.metadata.MetaMethod;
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

public class JNDIAnalyzer extends AbstractPurePathBasedAnalyzer {

	/**
	 * Holds one record per distinct key; its size is what getCurrentNumberOfResultRecords reports.
	 */
	private HashMap<JNDIKey, JNDIRecord> recordsByKey = new HashMap<JNDIKey, JNDIRecord>();
	/**
	 * A reusable probe key, refilled for each node so a lookup that finds a record allocates
	 * nothing.
	 */
	private JNDIKey lookupKey = new JNDIKey();

	public JNDIAnalyzer(AnalyzerParameters parameters) {
		super(parameters);
	}

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface execPath, ExecPathNodeInterface execPathNode, SessionBasedNodeDataProvider nodeDataProvider, boolean isExitNode) {
		return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface execPath, ExecPathNodeInterface execPathNode, SessionBasedNodeDataProvider nodeDataProvider) {

	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface rootExecPath, SessionBasedPurePathDataProvider pathDataProvider, SessionBasedPurePathDataUpdater pathUpdater) {

	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface rootExecPath, SessionBasedPurePathDataProvider pathDataProvider) {
		return false;
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface execPathNode, SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		// No method means no grouping. If you have no Grouping it makes no sense to show the results.
		if (execPathNode.getMetaMethod() == null) {
			return;
		}

		// Attachments are loaded before getFirstNodeAttachment queries them.
		nodeDataProvider.readNodeAttachments();
		JNDINodeAttachment nodeAttachment = execPathNode.getFirstNodeAttachment(JNDINodeAttachment.TYPE);
		if (nodeAttachment == null) {
			return;
		}

		String agentTag;
		if (execPathNode.getExecPath().getTagAgent() == null) {
			// A missing agent tag becomes "<unknown>", so every such node shares one key per
			// method and lookup name.
			agentTag = "<unknown>";
		} else {
			agentTag = execPathNode.getExecPath().getTagAgent().toString();
		}

		this.lookupKey.updateKey(execPathNode.getMetaMethod(), agentTag, nodeAttachment.getLookupName());
		JNDIRecord record = this.recordsByKey.get(this.lookupKey);
		if (record == null) {
			record = new JNDIRecord(execPathNode.getMetaMethod(), agentTag, nodeAttachment.getLookupName());
			// The probe key itself becomes the map key, so a fresh probe replaces it. Refilling a
			// key that is already stored would change its contents while it sits in the map.
			this.recordsByKey.put(this.lookupKey, record);
			this.lookupKey = new JNDIKey();
		}

		// Drilldown is added for every matching node, whether its record is new or old.
		addDrilldownDataToRecord(record, execPathNode.getExecPath().getRootPath());

		record.update(execPathNode.getTotalTime(), execPathNode.getTotalCPUTime(), execPathNode.getCachedExeTime(), execPathNode.getCachedExeCPUTime());
		int t = execPathNode.getAgentTechnologyType();
		// Overwritten on every update, so the record keeps the technology type of the last node it
		// saw.
		record.setAgentTechType(t);
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return this.recordsByKey.size();
	}

	@Override
	public Collection<JNDIRecord> getRecords() {
		return this.recordsByKey.values();
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list(new AbstractFilterCriterion[] { new APIExecPathMetaInfoFilterCriterion(APICategory.NamingServices),
				new APISubPathFilterCriterion(APICategory.NamingServices), new APIExecPathNodeMetaInfoFilterCriterion(APICategory.NamingServices) });
	}

	@Override
	public SessionReadingOptions getDeserializationOptions() {
		SessionReadingOptions options = new SessionReadingOptions();
		// The analyzer uses only methods, attachments and timings, so exceptions, SQL and
		// arguments are not read.
		options.readExceptions = false;
		options.readSql = false;
		options.readArguments = false;
		return options;
	}

	/**
	 * A mutable key that adds agent tag and lookup name to the method key held by MetaMethodKey.
	 */
	protected class JNDIKey extends MetaMethodKey {

		private String agentTag = "";
		private String lookupName = "";

		public JNDIKey() {
		}

		private void setKeyValues(MetaMethod aMethod, String aAgentTag, String aLookup) {
			this.metaMethod = aMethod;

			if (aAgentTag != null) {
				// Non-null strings are interned; a null argument leaves the previous value in
				// place.
				this.agentTag = aAgentTag.intern();
			}
			if (aLookup != null) {
				this.lookupName = aLookup.intern();
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (!super.equals(obj)) {
				return false;
			}

			JNDIKey other = (JNDIKey) obj;
			if (!this.agentTag.equals(other.agentTag)) {
				return false;
			}
			if (!this.lookupName.equals(other.lookupName)) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			int hashCode = super.hashCode();
			// Only the agent tag is mixed into the base hash. Keys that differ only in lookup name
			// therefore share a hash and are told apart by equals.
			hashCode = 31 * hashCode + this.agentTag.hashCode();
			return hashCode;
		}

		public void updateKey(MetaMethod aMethod, String aAgentTag, String aLookup) {
			setKeyValues(aMethod, aAgentTag, aLookup);
		}

	}

}

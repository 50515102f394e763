/*
 * Builds one aggregate record per distinct pair of meta method and EJB type byte from PurePath
 * nodes that carry an EJB node attachment. Only analyzeExecPathNode does work; the sub-path and
 * exec-path hooks are empty, and the start hooks return false without reading their arguments. For
 * each matching node it looks up or creates an EJBRecord in a hash map, adds drilldown data from
 * the node's root path, and then accumulates the node's timings. Filters limit input to the
 * Components API category, and session reading skips exceptions, SQL and arguments.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.core.datacenter.shared.EJBNodeAttachment;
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

public class EJBAnalyzer extends AbstractPurePathBasedAnalyzer {
	
	public EJBAnalyzer(AnalyzerParameters params) {
		super(params);
	}
	
	/**
	 * One entry per distinct method and type pair; the map's size is the result count, and its
	 * values are handed out directly by getRecords.
	 */
	private final HashMap<EJBKey, EJBRecord> records = new HashMap<EJBKey, EJBRecord>();
	/**
	 * Scratch key that assign overwrites for each lookup, so a node whose pair is already stored
	 * allocates no new key; the instance initializer below supplies the first one.
	 */
	private EJBKey currentKey;
	{
		currentKey = new EJBKey();
	}
	
	@Override
	public boolean analyzeSubPathStart(ExecPathInterface rootPath,
			ExecPathNodeInterface subPathRoot, SessionBasedNodeDataProvider headRoot,
			boolean branching) {
		return false;
	}
	
	@Override
	public void analyzeSubPathEnd(ExecPathInterface rootPath,
			ExecPathNodeInterface subPathRoot, SessionBasedNodeDataProvider headRoot) {

	}
	
	@Override
	public void analyzeExecPathEnd(RootExecPathInterface purePath,
			SessionBasedPurePathDataProvider dataProvider, SessionBasedPurePathDataUpdater dataUpdater) {
	}
	
	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface purePath,
			SessionBasedPurePathDataProvider dataProvider) {
		return false;
	}
	
	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeDataProvider)
			throws IOException {
		
		// Nodes without a meta method are skipped before their attachments are read, so they cost
		// no attachment reading.
		if (node.getMetaMethod() == null) return;
		
		// Attachments are loaded through the provider before the next statement asks the node for
		// its EJB attachment.
		nodeDataProvider.readNodeAttachments();
		
		EJBNodeAttachment attachment = node.getFirstNodeAttachment(EJBNodeAttachment.TYPE);
		if (attachment == null) { 
			return;
		}
		
		// the key is reused for lookups and only replaced once it has been stored in the map
		currentKey.assign(node.getMetaMethod(), attachment.getEJBType());
		// The lookup hashes and compares the scratch key by meta method and type byte, so nodes of
		// the same method seen with different EJB types get separate records.
		EJBRecord result = records.get(currentKey);
		if (result == null) {
			result = new EJBRecord(node.getMetaMethod(), attachment.getEJBType());
			records.put(currentKey, result);
			// The scratch key object is now a key inside the map, so a fresh one is needed;
			// reusing it would let the next assign change a stored key and break later lookups.
			currentKey = new EJBKey();
		}
		
		// Drilldown data is added for every matching node, including the first one that created
		// the record, before its timings are counted.
		addDrilldownDataToRecord(result, node.getExecPath().getRootPath());
		result.accumulate(node);
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return records.size();
	}

	@Override
	public Collection<EJBRecord> getRecords() {
		return records.values();
	}
	
	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		// Restricts input to the Components category at three levels: the whole path's meta info,
		// sub-paths, and single nodes.
		return AbstractFilterCriterion.list(
			new APIExecPathMetaInfoFilterCriterion(APICategory.Components),
			new APISubPathFilterCriterion(APICategory.Components),
			new APIExecPathNodeMetaInfoFilterCriterion(APICategory.Components)
		);
	}
	
	@Override
	public SessionReadingOptions getDeserializationOptions() {
		// Only exceptions, SQL and arguments are switched off, since this analyzer uses node
		// timings and EJB attachments; all other options keep their defaults.
		SessionReadingOptions options = new SessionReadingOptions();
		options.readExceptions = false;
		options.readSql = false;
		options.readArguments = false;
		return options;
	}

	//
	//------------------------------------------------------------------------------
	// Inner class
	
	private static final class EJBKey extends MetaMethodKey {
		
		/**
		 * EJB type byte taken from the node attachment; together with the inherited meta method it
		 * forms the key.
		 */
		private byte type;
		
		void assign(MetaMethod metaMethod, byte type) {
			super.metaMethod = metaMethod;
			this.type = type;
		}
		
		/**
		 * Adds the type to the inherited hash with factor 31, so it stays consistent with equals,
		 * which also compares the type.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + this.type;
			return result;
		}
	
		@Override
		public boolean equals(Object obj) {
			if(this == obj)
				return true;
			// The inherited check runs first; the class check then ensures the cast below can only
			// see an EJBKey.
			if(!super.equals(obj))
				return false;
			if(getClass() != obj.getClass())
				return false;
			EJBKey other = (EJBKey) obj;
			if(this.type != other.type)
				return false;
			return true;
		}
		
	}
	
}

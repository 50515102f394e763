/*
 * Folds each analyzed PurePath node into one MethodCallRecord per distinct method and DOM node
 * attachment, merging agent names and APIs as the same method recurs. A node is skipped unless it
 * has a meta method with a class name and passes MethodUtils.shouldAnalyzeMethod. It is also
 * skipped if it is a logging, exception or heap node, or if it carries none of the APIs collected
 * by applyExternalFilters. One mutable MethodCallKey is reused for lookups and replaced only after
 * it becomes a map key. The required APIs taken from the parameters turn into filter criteria in
 * getAnalyzerFilters.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.DomNodeAttachment;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.MethodUtils;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIReference;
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
import java.util.HashSet;

/**
 * Aggregates the analyzed PurePath nodes into method call records, keyed by the called method
 * and its DOM node attachment.
 */

public class MethodCallAnalyzer extends AbstractAnalyzerWithStack {

	/**
	 * Scratch lookup key overwritten for every node; once stored in records it must never be
	 * updated again, which is why it is swapped for a fresh instance after each put.
	 */
	private MethodCallKey metaMethodKey = new MethodCallKey();
	private final HashMap<MethodCallKey, MethodCallRecord> records = new HashMap<MethodCallKey, MethodCallRecord>();
	/**
	 * Stays null when the parameters are not MethodCallAnalyzerParameters; getAnalyzerFilters
	 * treats null and empty the same.
	 */
	private HashSet<String> requiredApis;
	/**
	 * Empty means no API restriction in analyzeExecPathNode.
	 */
	private final HashSet<String> selectedApiNames = new HashSet<>();
	
	public MethodCallAnalyzer(AnalyzerParameters parameters) {
		super(parameters);

		if (parameters instanceof MethodCallAnalyzerParameters) {
			this.requiredApis = ((MethodCallAnalyzerParameters) parameters).getRequiredApis();
		}
	}
	
	@Override
	public void applyExternalFilters(FilterConfigInterface fci) {
		addApiFilters(fci);
	}

	/**
	 * Adds the names of the APIs selected in the external filter; repeated calls only add, nothing
	 * is cleared.
	 */
	private void addApiFilters(FilterConfigInterface filterConfig) {
		APIFilterCriterion c = filterConfig.getCriterion(APIFilterCriterion.class);
		if (c != null) {
			for (APIReference api : c.getSelectedAPIs()) {
				selectedApiNames.add(api.getName());
			}
		}
	}

	@Override
	protected boolean analyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface epni,
			SessionBasedNodeDataProvider nodeDataProvider, boolean hasAsyncPart) {
		// not used / not necessary
		return false;
	}

	@Override
	protected void analyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface epni,
			SessionBasedNodeDataProvider nodeDataProvider) {
		// not used / not necessary
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface repi, SessionBasedPurePathDataProvider pathDataProvider, SessionBasedPurePathDataUpdater updater) {
		// not used / not necessary
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider pathDataProvider) {
		// not used / not necessary
		return false;
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		// The null check must come first because the next guard dereferences the meta method.
		if (epni.getMetaMethod() == null == true) return;
		if (epni.getMetaMethod().getClassName() == null == true) return;
		if (MethodUtils.shouldAnalyzeMethod((byte)epni.getTechnologyType(), epni.getMetaMethod()) == false) return;
		if (epni.isLoggingNode() == true) return;
		if (epni.isExceptionNode() == true) return;
		if (epni.isHeapNode() == true) return;

		// A node passes if any one of its API strings is selected, e.g. selected {A} and node APIs
		// {B, A} passes, node APIs {B} returns early.
		if (!selectedApiNames.isEmpty()) {
			boolean shouldAnalyze = false;
			for (String apiName : epni.getApiStrings()) {
				if (selectedApiNames.contains(apiName)) {
					shouldAnalyze = true;
					break;
				}
			}
			if (!shouldAnalyze) {
				return;
			}
		}
		
		// Falls back to the literal "<unknown>" when the exec path has no tag agent, so records
		// always get a non-null agent name.
		String tagAgentName = "<unknown>";
		if (epni.getExecPath().getTagAgent() != null) {
			tagAgentName = epni.getExecPath().getTagAgent().toString();
		}

		// Attachments are read before the DOM node attachment is looked up below.
		nodeDataProvider.readNodeAttachments();

		DomNodeAttachment special = epni.getFirstNodeAttachment(DomNodeAttachment.TYPE);
		MethodCallRecord record;
		String mostSignificantApi = epni.getMostSignificantApi();

		// A null attachment clears the key's special call part.
		metaMethodKey.updateKey(epni.getMetaMethod(), special);
		// Equality combines the method and the attachment name and kind, so the same method under
		// two different DOM attachment names yields two separate records.
		record = records.get(metaMethodKey);

		// record is already available
		// just update agent name and most significant api
		if (record != null) {
			record.addAgentName(tagAgentName);
			record.mergeApi(mostSignificantApi);
			
		} else {
		
			// no record found
			// need to create new one and add it to local map 
			if (special == null) {
				// Without an attachment a plain record is made; with one, the overload also sets
				// special info from the attachment.
				record = createMethodCallRecord(epni, tagAgentName, epni.getSortedApiStrings(), mostSignificantApi);
			} else {
				record = createMethodCallRecord(epni, tagAgentName, epni.getSortedApiStrings(), mostSignificantApi, special);
			}
			record.setAgentTechType(epni.getAgentTechnologyType());
			records.put(metaMethodKey, record);
			// Without this replacement the next updateKey would mutate a key already inside the
			// map and break its hash lookup.
			this.metaMethodKey = new MethodCallKey();
		}

		// now update the record with this node
		if (epni.getLastEventType() == 3) {
			addDrilldownDataToRecord(record, epni.getExecPath().getRootPath());
			record.update(epni, 1);
		} else {
			addDrilldownDataToRecord(record, epni.getExecPath().getRootPath());
			record.update(epni, 0);
		}
	}

	/**
	 * The attachment-aware overload delegates here, so overriding this one also changes records
	 * built for DOM attachments.
	 */
	protected MethodCallRecord createMethodCallRecord(ExecPathNodeInterface epni, String tagAgentName, String[] sortedApis, String mostSignificantApi) {
		return new MethodCallRecord(tagAgentName, epni.getMetaMethod(), mostSignificantApi, sortedApis);
	}

	protected MethodCallRecord createMethodCallRecord(ExecPathNodeInterface epni, String tagAgentName, String[] sortedApis, String mostSignificantApi, DomNodeAttachment domNodeAttachment) {
		MethodCallRecord record = createMethodCallRecord(epni, tagAgentName, sortedApis, mostSignificantApi);
		// The key matches on getName, while the record stores getPrettyName with the kind.
		record.setSpecialInfo(domNodeAttachment.getPrettyName(), domNodeAttachment.getKind());
		return record;
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return records.size();
	}

	@Override
	public Collection<MethodCallRecord> getRecords() {
		// HashMap.values() is a live view, so records added after this call still show up in it.
		return records.values();
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		// Null or empty requiredApis makes all three criteria null; otherwise each is built from
		// the same set.
		boolean isApisNonEmpty = (requiredApis == null || requiredApis.isEmpty() ? false : true);

		return AbstractFilterCriterion.list(
				isApisNonEmpty ? new APIExecPathMetaInfoFilterCriterion(requiredApis) : null,
				isApisNonEmpty ? new APISubPathFilterCriterion(requiredApis) : null,
				isApisNonEmpty ? new APIExecPathNodeMetaInfoFilterCriterion(requiredApis) : null);
	}

	public static class MethodCallKey {
		private MetaMethod metaMethod;
		private MethodCallRecord.SpecialMethodCall specialMethodCall;

		public void updateKey(MetaMethod metaMethod, MethodCallRecord.SpecialMethodCall specialMethodCall) {
			this.metaMethod = metaMethod;
			this.specialMethodCall = specialMethodCall;
		}

		/**
		 * An existing SpecialMethodCall is overwritten in place rather than reallocated; a null
		 * attachment drops it so the key matches only plain calls.
		 */
		public void updateKey(MetaMethod metaMethod, DomNodeAttachment domNodeAttachment) {
			if (domNodeAttachment != null) {
				if (this.specialMethodCall != null) {
					this.specialMethodCall.name = domNodeAttachment.getName();
					this.specialMethodCall.kind = domNodeAttachment.getKind();
				} else {
					this.specialMethodCall = new MethodCallRecord.SpecialMethodCall(domNodeAttachment.getName(), domNodeAttachment.getKind());
				}
			} else {
				this.specialMethodCall = null;
			}
			this.metaMethod = metaMethod;
		}

		@Override
		public boolean equals(Object obj) {
			// A key without a meta method equals nothing, not even itself.
			if (this.metaMethod == null) {
				return false;
			}
			MethodCallKey other = (MethodCallKey) obj;
			// Requires matching special parts, equal meta methods and equal class names; source
			// file names are compared only when both sides have one, so a null source file acts as
			// a wildcard.
			return MethodCallRecord.SpecialMethodCall.matches(this.specialMethodCall, other.specialMethodCall) && this.metaMethod.equals(other.metaMethod)
					&& this.metaMethod.getMetaClass().getName().equals(other.metaMethod.getMetaClass().getName())
					&& (this.metaMethod.getMetaClass().getSourceFileName() == null || other.metaMethod.getMetaClass().getSourceFileName() == null ? true
							: this.metaMethod.getMetaClass().getSourceFileName().equals(other.metaMethod.getMetaClass().getSourceFileName()));
		}

		@Override
		public int hashCode() {
			// Hashes method identity and special kind and name but not the source file, consistent
			// with equals; e.g. identity 5 and no special part gives 31*7+5 = 222.
			int hash = 7;
			hash = this.metaMethod != null ? 31 * hash + this.metaMethod.getIdentity() : hash;
			hash = this.specialMethodCall != null ? 31 * (31 * hash + this.specialMethodCall.kind) + this.specialMethodCall.name.hashCode() : hash;
			return hash;
		}
	}

	@Override
	public SessionReadingOptions getDeserializationOptions() {
		// Sessions are read without exceptions, arguments or SQL.
		SessionReadingOptions pathFilter = new SessionReadingOptions();
		pathFilter.readExceptions = false;
		pathFilter.readArguments = false;
		pathFilter.readSql = false;
		return pathFilter;
	}
}

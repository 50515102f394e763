/*
 * Holds the connected agents and the available dump sessions for a resource dump view, plus the
 * dump currently selected for a dialog. setDumpMainInfos and updateDumpMainInfos fill the lists.
 * filter() builds filtered lists, which the getters return in preference to the full lists.
 * clearFilter and clearDumps drop the filtered lists, and clearDumps also drops the full ones.
 * Lookups by dump id search only the full, unfiltered dump list.
 */
package com.dynatrace.diagnostics.portlets.resourcedump;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.memory.MultiDumpMainInfo;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsDataModel;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.Filter;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRootNode;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ResourceDumpDataModel extends DiagnosticsDataModel<DumpSessionInfo> {
	
	/**
	 * Holds the dump selected for the dialog; a MultiDumpMainInfo here makes isMultiDumpMode true.
	 */
	protected DumpSessionInfo currentDumpMainInfo = null;
	
	@Deprecated
	protected VirtualRootNode						dumpsRootNode = new VirtualRootNode();
	
	/**
	 * Full lists; each filtered* field is null while no filter is applied, and the getters use
	 * that null to choose which list to return.
	 */
	protected volatile List<AgentInfo>				connectedAgentInfos;
	protected volatile List<AgentInfo>				filteredConnectedAgentInfos;
	protected volatile List<DumpSessionInfo>		availableDumpSessionInfos;
	protected volatile List<DumpSessionInfo>		filteredAvailableDumpSessionInfos;

	// ------------------------------------------------------------------------------------------------------------------------
	//dialog data

	public void setDumpMainInfo(DumpSessionInfo dumpMainInfo) {
		this.currentDumpMainInfo = dumpMainInfo;
	}

	public DumpSessionInfo getDumpMainInfo() {
		return currentDumpMainInfo;
	}
	
	public boolean isMultiDumpMode() {
		return currentDumpMainInfo instanceof MultiDumpMainInfo;
	}

	public void resetCurrentDumpMainInfo() {
		this.currentDumpMainInfo = null;
	}
	
	/**
	 * Returns the full list, which is null before setDumpMainInfos and after clearDumps, unless a
	 * filter has been applied.
	 */
	public List<AgentInfo> getConnectedAgentInfos() {
		if (filteredConnectedAgentInfos == null) {
			return connectedAgentInfos;
		}
		return filteredConnectedAgentInfos;
	}
	
	public List<DumpSessionInfo> getAvailableDumpSessionInfos() {
		if (filteredAvailableDumpSessionInfos == null) {
			return availableDumpSessionInfos;
		}
		return filteredAvailableDumpSessionInfos;
	}
	
	public synchronized void clearDumps() {
		connectedAgentInfos = null;
		filteredConnectedAgentInfos = null;
		availableDumpSessionInfos = null;
		filteredAvailableDumpSessionInfos = null;
	}
	
	/**
	 * The lists are adopted as passed; later updateDumpMainInfos calls modify availableDumpInfos
	 * in place, so it must be modifiable.
	 */
	public synchronized void setDumpMainInfos(List<AgentInfo> connectedAgentInfos, List<DumpSessionInfo> availableDumpInfos) { 
		this.connectedAgentInfos = connectedAgentInfos;
		this.availableDumpSessionInfos = availableDumpInfos;
	}

	public void filter(TableConfiguration<?> tableConfiguration) {
		filter(tableConfiguration, getFilter());
	}

	/**
	 * A null configuration clears the filter. Otherwise each item's visible-column labels are
	 * tested by the filter, and both full lists must be non-null because they are iterated
	 * directly.
	 */
	public void filter(TableConfiguration<?> tableConfiguration, Filter filter) {

		if (tableConfiguration == null) {
			clearFilter();
		} else {	
			ArrayList<AgentInfo> filteredAgentData = new ArrayList<AgentInfo>();
			for (AgentInfo agentInfo : connectedAgentInfos) {
				List<String> itemTextTokens = tableConfiguration.getLabelsOfVisibleColumnsUntyped(agentInfo);
				boolean isMatching = filter.accepts(itemTextTokens);
				if (isMatching == true) {
					filteredAgentData.add(agentInfo);
				}
			}
			filteredConnectedAgentInfos = filteredAgentData;
			
			ArrayList<DumpSessionInfo> filteredDumpData = new ArrayList<DumpSessionInfo>();
			// The dump list is read under the model lock because updateDumpMainInfos modifies that
			// list in place.
			synchronized (this) {
				for (DumpSessionInfo dumpMainInfo : availableDumpSessionInfos) {
					List<String> itemTextTokens = tableConfiguration.getLabelsOfVisibleColumnsUntyped(dumpMainInfo);
					boolean isMatching = filter.accepts(itemTextTokens);
					if (isMatching == true) {
						filteredDumpData.add(dumpMainInfo);
					}
				}
			}
			// Assigns a whole new list, so a concurrent getter sees either the old filtered list
			// or the new one.
			filteredAvailableDumpSessionInfos = filteredDumpData;
		}
	}
	
	@Override
	public void clearFilter() {
		super.clearFilter();
		filteredConnectedAgentInfos = null;
		filteredAvailableDumpSessionInfos = null;
	}
	
	/**
	 * Merges by dump id. Each incoming dump removes the first existing entry with the same id,
	 * then all incoming dumps are appended; e.g. existing [A, B] with incoming [B', C] gives [A,
	 * B', C]. Filtered lists are not refreshed here.
	 */
	public synchronized void updateDumpMainInfos(List<DumpSessionInfo> availableDumpInfos) {
		if (availableDumpSessionInfos == null) {
			availableDumpSessionInfos = availableDumpInfos;
		} else {
			for (DumpSessionInfo curNew : availableDumpInfos) {
				Iterator<DumpSessionInfo> existingIt = availableDumpSessionInfos.iterator();
				boolean found = false;
				while (!found && existingIt != null && existingIt.hasNext()) {
					DumpSessionInfo curExisting = existingIt.next();
					if (curExisting.getDumpId().equals(curNew.getDumpId())) {
						found = true;
						// Only the first matching entry is removed, so earlier duplicates of an id
						// stay in the list.
						existingIt.remove(); // one remove is enough
					}
				}					
			}
			availableDumpSessionInfos.addAll(availableDumpInfos);
		}
	}

	/**
	 * Ids that cannot be resolved are dropped, so the result can be shorter than dumpIds.
	 */
	protected synchronized List<DumpSessionInfo> resolveDumpMainInfos(List<DumpMainIdRecord> dumpIds) {

		ArrayList<DumpSessionInfo> resolvedDumpMainInfos = new ArrayList<DumpSessionInfo>(dumpIds.size());

		for (DumpMainIdRecord dumpMainIdRecord : dumpIds) {
			DumpSessionInfo resolvedDumpMainInfo = resolveDumpMainInfo(dumpMainIdRecord.getDumpId());
			if (resolvedDumpMainInfo != null) {
				resolvedDumpMainInfos.add(resolvedDumpMainInfo);
			}
		}

		return resolvedDumpMainInfos;
	}

	protected synchronized DumpSessionInfo resolveDumpMainInfo(String dumpId) {

		// Linear search over the full list, first match wins; the list must be non-null.
		for (DumpSessionInfo dumpInfo : availableDumpSessionInfos) {
			String dumpInfoId = dumpInfo.getDumpId();
			if (dumpInfoId.equals(dumpId)) {
				return dumpInfo;
			}
		}
		return null;
	}

	public boolean containsDump(DumpSessionInfo dumpMainInfo) {

		if (dumpMainInfo == null) {
			return false;
		}
		
		DumpSessionInfo resolvedDumpMainInfo = null;
		// Every contained dump must resolve. An empty MultiDumpMainInfo leaves
		// resolvedDumpMainInfo null, so it reports false.
		if(dumpMainInfo instanceof MultiDumpMainInfo) {
			MultiDumpMainInfo info = (MultiDumpMainInfo) dumpMainInfo;
			for (DumpSessionInfo singleDumpMainInfo : info.getDumpMainInfos()) {
				resolvedDumpMainInfo = resolveDumpMainInfo(singleDumpMainInfo.getDumpId());
				if (resolvedDumpMainInfo == null) {
					return false; // in case a single dump can't be resolved, fail the whole check
				}
			}
		} else {
			resolvedDumpMainInfo = resolveDumpMainInfo(dumpMainInfo.getDumpId());
		}
		
		return resolvedDumpMainInfo != null;
	}
}

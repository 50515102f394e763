/*
 * Base class for analyzer result records that holds three pieces of drilldown state: a
 * technology-type byte, a lazily created set of path identifiers, and a collection of visit IDs.
 * The visit-ID collection grows from an immutable empty set, to a singleton, to a HashSet. The two
 * addDrilldownData overloads merge paths and visit IDs either from another record or from a root
 * path. Equality and hash code look only at the class and the tech type, so records with different
 * paths or visit IDs can still be equal.
 */
package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.TechTypeConstrainedInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class BaseRecord implements Record, TechTypeConstrainedInterface, AnalyzerResultRecordInterface {


	private byte techType = 0;


	public void reset() {
	}


	public void setTechType(byte techType) {
		// Zero clears the stored type. The first non-zero value is stored as given, and later
		// values are combined with the stored one through TechnologyType.set.
		if (techType == 0)
			this.techType = 0;
		else if (this.techType == 0)
			this.techType = techType;
		else
			this.techType = TechnologyType.set(this.techType, techType);
	}


	public byte getTechType() {
		return techType;
	}


	public void setAgentTechType(int agentTechType) {
		// The int is narrowed to a byte, so only the low 8 bits survive; for example 0x101 becomes
		// 1.
		setTechType((byte) agentTechType);
	}


	/**
	 * Stays null until a path is added or set, and every getter returns that null as is.
	 */
	private Collection<ExtendedPathIdentifier> execPaths;
	/**
	 * Starts as the shared immutable empty set, so adding must replace the collection rather than
	 * insert into it.
	 */
	Collection<Long> visitIds = Collections.emptySet();


	public Collection<? extends PathIdentifier> getPathIdentifiers() {
		return execPaths;
	}


	final protected void addExecPath(final ExtendedPathIdentifier epi) {

		if (epi == null)
			return;

		if (execPaths == null)
			execPaths = New.HashSet();

		execPaths.add(epi);

	}


	final protected boolean addExecPaths(final Collection<ExtendedPathIdentifier> newExecPathInfos) {

		if (newExecPathInfos == null || newExecPathInfos.isEmpty())
			return false;

		if (execPaths == null)
			execPaths = new HashSet<ExtendedPathIdentifier>((int) Math.max(16, newExecPathInfos.size() * 1.3));

		boolean changed = false;

		for (ExtendedPathIdentifier epi : newExecPathInfos)
			if (epi != null)
				changed |= execPaths.add(epi);

		return changed;

	}


	public void setExecPaths(Collection<ExtendedPathIdentifier> execPaths) {
		if (execPaths == null)
			return;
		this.execPaths = execPaths;
	}


	public void setExecPaths(BaseRecord baseRecord) {
		if (baseRecord == null)
			return;
		// Shares the other record's collection rather than copying it, so later additions through
		// either record are seen by both.
		this.execPaths = baseRecord.execPaths;
	}


	public Collection<ExtendedPathIdentifier> getExecPathInfos() {
		return execPaths;
	}


	public Collection<ExtendedPathIdentifier> getExecPathInfosSerializer() {
		return execPaths;
	}


	public Collection<ExtendedPathIdentifier> getExtendedPathIdentifiers() {
		return execPaths;
	}


	final public AnalyzerResultType getAnalyzerResultType() {
		return AnalyzerResultType.Record;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BaseRecord other = (BaseRecord) obj;
		// Only the class and techType decide equality; paths and visit IDs are ignored, which
		// matches hashCode.
		if (techType != other.techType)
			return false;
		return true;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + techType;
		return result;
	}


	public void addVisitId(final long visitId) {

		// Negative IDs are dropped, so -1 never enters the collection.
		if(visitId < 0)
			return;

		if(visitIds.size() == 0) {
			visitIds = Collections.singleton(Long.valueOf(visitId));
		}

		else {
			// A singleton set cannot take more elements, so its single ID is moved into a mutable
			// HashSet before the new ID is added.
			if(visitIds.size() == 1) {
				final long previousVisitId = visitIds.iterator().next();
				visitIds = new HashSet<Long>(2);
				visitIds.add(Long.valueOf(previousVisitId));
			}

			visitIds.add(Long.valueOf(visitId));
		}

	}


	public void addVisitIds(final Collection<Long> newQueryVisitIds) {

		// With two or more IDs it switches straight to a HashSet sized for them; one ID goes
		// through addVisitId; an empty collection changes nothing, and a null one throws on
		// size().
		if(newQueryVisitIds.size() > 1) {
			if(visitIds.size() == 0) {
				visitIds = new HashSet<Long>(newQueryVisitIds.size());
			}

			else if(visitIds.size() == 1) {
				final long previousVisitId = visitIds.iterator().next();
				visitIds = new HashSet<Long>(newQueryVisitIds.size()+1);
				visitIds.add(Long.valueOf(previousVisitId));
			}

			visitIds.addAll(newQueryVisitIds);
		}

		else if(!newQueryVisitIds.isEmpty())
			addVisitId(newQueryVisitIds.iterator().next());

	}


	public void setVisitIds(final List<Long> aVisitIds) {
		// The caller's list is used directly without copying, and it may contain duplicates.
		visitIds = aVisitIds;
	}


	public long getFirstVisitId() {
		// Intended for records holding at most one ID; returns -1 when there is none.
		assert visitIds.size() <= 1;
		if(visitIds.isEmpty())
			return -1;
		final Long[] visitIdsArray = visitIds.toArray(new Long[visitIds.size()]);
		return visitIdsArray[0].longValue();
	}


	public List<Long> visitIdsAsList() {
		// Returns a fresh copy, so the caller's changes do not reach the record.
		final List<Long> result = new ArrayList<Long>(visitIds.size());
		result.addAll(visitIds);
		return result;
	}


	/**
	 * Merges given's drilldown data in this.
	 * 
	 * Override if your record keeps additional drilldown data that needs to be merged.
	 */
	protected void addDrilldownData(final BaseRecord other) {
		// Null or empty path collections are ignored by addExecPaths, so a record without paths
		// merges without effect.
		addExecPaths(other.getExtendedPathIdentifiers());
		addVisitIds(other.visitIds);
	}


	protected void addDrilldownData(final RootExecPathInterface repi) {
		// A null identifier is skipped by addExecPath, and a negative visit ID is skipped by
		// addVisitId.
		addExecPath(repi.getExtendedPathIdentifierWithApiStrings());
		addVisitId(repi.getVisitId());
	}


	public RecordType getRecordType() {
		// The base defaults are no record type and no node match.
		return null;
	}


	public boolean matchesNode(NodeInfoInterface nii) {
		return false;
	}

}

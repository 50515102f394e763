/*
 * Presents a resolved root exec path as ExecPathMetaInfo by forwarding most queries to the wrapped
 * RootExecPathInterface. The RIA flags are fixed at false, the client-error flag is derived from
 * the PurePath state, and the application name comes from ApplicationNameBeautifier. Involved
 * tiers and the categorization bitmask are read from transaction attachments, with defaults when
 * the attachment is missing. Equality and hash code depend only on the wrapped path, so two
 * wrappers around equal paths behave as the same key in sets and maps.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.core.datacenter.transactionattachments.PathCategorizationAttachment;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ResolvedPathExecPathMetaInfo implements ExecPathMetaInfo {
	/**
	 * Set once; Objects.requireNonNull in the constructor rejects null with a
	 * NullPointerException.
	 */
	private final RootExecPathInterface rootExecPath;

	public ResolvedPathExecPathMetaInfo(RootExecPathInterface repi) {
		this.rootExecPath = Objects.requireNonNull(repi);
	}

	@Override
	public int getAgentId() {
		return rootExecPath.getAgentId();
	}

	@Override
	public int getTagId() {
		return rootExecPath.getTagId();
	}

	@Override
	public int getId() {
		return rootExecPath.getId();
	}

	@Override
	public String getUri() {
		return rootExecPath.getUri();
	}

	@Override
	public String getQuery() {
		return rootExecPath.getQuery();
	}

	@Override
	public String getHttpTag() {
		return rootExecPath.getHttpTag();
	}

	@Override
	public long getVisitId() {
		return rootExecPath.getVisitId();
	}

	/**
	 * All three RIA flags are constant false for a resolved path, and the wrapped path is not
	 * consulted.
	 */
	@Override
	public boolean isRiaPath() {
		return false;
	}

	@Override
	public boolean isRiaSpecial() {
		return false;
	}

	@Override
	public boolean isRiaIgnore() {
		return false;
	}

	@Override
	public boolean isEndUserPath() {
		return rootExecPath.isEndUserPath();
	}

	@Override
	public boolean isCustomTagged() {
		return rootExecPath.isCustomTagged();
	}

	@Override
	public boolean isPurePathErrorDetected() {
		return rootExecPath.isPurePathErrorDetected();
	}

	@Override
	public boolean isPurePathErrorFailingTransactionDetected() {
		return rootExecPath.isPurePathErrorFailingTransactionDetected();
	}

	@Override
	public boolean isPurePathErrorFailingUEMActionDetected() {
		return rootExecPath.isPurePathErrorFailingUEMActionDetected();
	}

	/**
	 * Derived from the state bits returned by getPurePathState through PurePathState, not asked of
	 * the wrapped path.
	 */
	@Override
	public boolean isClientErrorDetected() {
		return PurePathState.isPurePathContainsClientError(getPurePathState());
	}

	@Override
	public AnalyzableAgentRecord[] getInvolvedAgents() {
		return rootExecPath.getInvolvedAgents();
	}

	@Override
	public ThreadRecord[] getInvolvedThreads() {
		return rootExecPath.getInvolvedThreads();
	}

	@Override
	public long getPurePathStartTime() {
		return rootExecPath.getPurePathStartTime();
	}

	@Override
	public long getPurePathEndTime() {
		return rootExecPath.getPurePathEndTime();
	}

	@Override
	public boolean hasUplink() {
		return rootExecPath.hasUplink();
	}

	@Override
	public PathIdentifier getUplinkPathIdentifier() {
		return rootExecPath.getUplinkPathIdentifier();
	}

	@Override
	public int getPurePathState() {
		return rootExecPath.getPurePathState();
	}

	@Override
	public boolean isFinished() {
		return rootExecPath.isFinished();
	}

	/**
	 * Returns the tag agent of the entry path rather than a property of the root path itself; a
	 * null entry path leads to a NullPointerException.
	 */
	@Override
	public AnalyzableAgentRecord getAgent() {
		return rootExecPath.getEntryPath().getTagAgent();
	}

	@Override
	public List<BusinessTransactionData> getBusinessTransactions() {
		return rootExecPath.getBusinessTransactions();
	}

	@Override
	public List<PathIdentifier> getLinkedPaths() {
		return rootExecPath.getLinkedPaths();
	}

	/**
	 * The visit is cast to VisitMetadataProvider: a null visit is returned as null, and a visit of
	 * another type causes a ClassCastException.
	 */
	@Override
	public VisitMetadataProvider getVisitMetaIndex() {
		return (VisitMetadataProvider) rootExecPath.getVisit();
	}

	@Override
	public SessionReference getSessionReference() {
		return rootExecPath.getSessionReference();
	}

	@Override
	public boolean originsFromStoredSession() {
		return rootExecPath.originsFromStoredSession();
	}

	/**
	 * Computed from the whole root path by ApplicationNameBeautifier instead of being read as a
	 * stored field.
	 */
	@Override
	public String getApplicationName() {
		return ApplicationNameBeautifier.getApplicationName(rootExecPath);
	}

	@Override
	public boolean hasAnyPurePathApi(Set<String> apiSet) {
		return rootExecPath.hasAnyPurePathApi(apiSet);
	}

	@Override
	public String getPurePathIdentity() {
		return rootExecPath.getPurePathIdentity();
	}

	@Override
	public String getTagValue() {
		return rootExecPath.getTagValue();
	}

	@Override
	public double getDuration() {
		return rootExecPath.getDuration();
	}

	@Override
	public PathIdentifier getPathIdentifier() {
		return rootExecPath.getPathIdentifier();
	}

	/**
	 * A missing attachment yields InvolvedTiers.NONE instead of null, so callers need no null
	 * check.
	 */
	@Override
	public InvolvedTiers getInvolvedTiers() throws SerializationException {
		InvolvedTiers involvedTiers = rootExecPath.getTransactionAttachment(InvolvedTiers.class);
		if (involvedTiers == null) {
			return InvolvedTiers.NONE;
        }
        return involvedTiers;
	}

	/**
	 * Uses only the wrapped path, matching equals: the result is 31 plus its hash, so a path hash
	 * of 10 gives 41.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((rootExecPath == null) ? 0 : rootExecPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so an instance of a subclass never equals an instance of this
		// class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ResolvedPathExecPathMetaInfo other = (ResolvedPathExecPathMetaInfo) obj;
		if (rootExecPath == null) {
			if (other.rootExecPath != null) {
				return false;
			}
		} else if (!rootExecPath.equals(other.rootExecPath)) {
			return false;
		}
		return true;
	}

	/**
	 * A missing categorization attachment gives 0, meaning no category bits are set; otherwise the
	 * attachment's bitmask is returned boxed.
	 */
	@Override
	public Long getCategorizationBitmask() {
		PathCategorizationAttachment pathCategorization = rootExecPath.getTransactionAttachment(PathCategorizationAttachment.class);
		if (pathCategorization == null) {
			return 0L;
		}
		return pathCategorization.getBitmask();
	}
}

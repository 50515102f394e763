package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.core.datacenter.access.SessionLocationProvider;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Collection;

/**
 * A link from a node of one PurePath (the uplink) to another PurePath it called (the downlink),
 * e.g. a remoting call to another tier.
 */
public interface ProcessibleRootExecPathLink extends SessionLocationProvider {

	LinkIdentifier getUplinkIdentifier();

	ProcessibleRootExecPath getDownlinkRootPath();

	PathIdentifier getDownlinkPathIdentifier();

	int getStoredSessionPathId();

	int getPurePathState();

	void setDownlinkPurePathState(int downlinkPurePathState);

	ProcessibleRootExecPathWithLinks getUplinkRootPath();

	void setMissingUplinkData(int agentId, int customTagId, int tagHopCount, ProcessibleRootExecPathWithLinks uplinkRootPath);

	double getDownlinkPathStartTime();

	void setHasUplink();

	void setVisitAndAddBtData(VisitInterface visit, Collection<BusinessTransactionData> btDataSet);

	long getVisitId();

	Collection<StoredSessionReference> getStoredSessionReferences();

	PathIdentifier getUplinkPathIdentifier();
}

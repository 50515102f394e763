/*
 * Filter criterion that accepts a path only when its metadata reports no uplink; the session data
 * provider is not consulted. It holds no settings, so the memento save and restore hooks have no
 * state to write or read. The remaining overrides return fixed values: no type id, summary or copy
 * instance; inactive; not applicable to dashboards; and no property change alters its summary or
 * state. PureModelAnalyzer lists it among its analyzer filters.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ExecPathMetaInfoFilterCriterion;

import java.beans.PropertyChangeEvent;

/**
 * Filter criterion that only matches paths without an uplink.
 */
class PathWithoutUplinkFilterCriterion extends ExecPathMetaInfoFilterCriterion {

	public PathWithoutUplinkFilterCriterion() {
	}

	@Override
	public boolean matches(ExecPathMetaInfo meta, SessionBasedPurePathMetadataDataProvider spp) throws SerializationException {
		// meta is dereferenced directly, so it must not be null.
		return !meta.hasUplink();
	}

	protected void restoreConfiguration(MementoInterface rMemento, StatefulObjectCacheInterface cache) {
	}

	protected void saveConfiguration(MementoInterface wMemento, MementoCacheInterface cache) {
	}

	@Override
	public String getTypeId() {
		return null;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public String getSummary() {
		return null;
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent evt) {
		return false;
	}

	@Override
	public boolean changesState(PropertyChangeEvent evt) {
		return false;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return null;
	}

	@Override
	public boolean isApplicableForDashboards() {
		return false;
	}
}

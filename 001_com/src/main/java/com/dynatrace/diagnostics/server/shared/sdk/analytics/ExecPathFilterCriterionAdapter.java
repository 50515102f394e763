/*
 * Narrows the exec-path criterion so a subclass supplies only the matches test on a root exec
 * path. Copying, summary text, change checks and dashboard applicability all throw
 * UnsupportedOperationException, so callers must not invoke them; the criterion always reports
 * active, every subclass shares one fixed type id, and nothing is saved or restored through the
 * memento.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.beans.PropertyChangeEvent;
import java.io.IOException;

/**
 * Super class for filter criteria that operate with exec paths.
 */
public abstract class ExecPathFilterCriterionAdapter extends ExecPathFilterCriterion {

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getSummary() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getTypeId() {
		return "execPathFilterAdapter";
	}

	/**
	 * Redeclared abstract so each concrete subclass must supply the test.
	 */
	@Override
	public abstract boolean matches(RootExecPathInterface info, SessionBasedPurePathDataProvider dataProvider) throws IOException;

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isApplicableForDashboards() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Left empty, so a restore leaves subclass fields at their constructed values.
	 */
	@Override
	protected void restoreConfiguration(MementoInterface theMemento,
			StatefulObjectCacheInterface theCache) {
	}

	@Override
	protected void saveConfiguration(MementoInterface theMemento,
			MementoCacheInterface theCache) {
	}

}

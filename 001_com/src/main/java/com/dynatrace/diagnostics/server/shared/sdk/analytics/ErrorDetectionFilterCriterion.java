package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.beans.PropertyChangeEvent;

/**
 * This class represents a data filter criterion based on the is error flag. From the
 * user point of view, it lets filtering data in a dashboard to only consider invocations
 * for which "is error" = true.
 * 
 */

public class ErrorDetectionFilterCriterion extends ExecPathMetaInfoFilterCriterion {

	private final static String TYPE_ID = "errordetection"; //$NON-NLS-1$

	@Override
	public boolean matches(ExecPathMetaInfo info,
			SessionBasedPurePathMetadataDataProvider dataProvider) {
		// Matches on the PurePath-level error flag of the meta info only; the data provider is not
		// consulted.
		return info.isPurePathErrorDetected();
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// There is no configuration to carry over, so a fresh instance is a full copy.
		return new ErrorDetectionFilterCriterion();
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	protected void saveConfiguration(MementoInterface theMemento,
			MementoCacheInterface theCache) {
		// nothing to do here
	}

	@Override
	protected void restoreConfiguration(MementoInterface theMemento,
			StatefulObjectCacheInterface theCache) {
		// nothing to do here
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		return false;
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return false;
	}

	/**
	 * Always active; there is no setter that can switch it off.
	 */
	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String getSummary() {
		return Messages.ErrorDetectionFilterCriterion_SUMMARY;
	}

	/**
	 * Not offered for dashboards, although it still reports HIGH_PRIORITY for grouping.
	 */
	@Override
	public boolean isApplicableForDashboards() {
		return false;
	}

	@Override
	public int getPriority() {
		return HIGH_PRIORITY;
	}


}

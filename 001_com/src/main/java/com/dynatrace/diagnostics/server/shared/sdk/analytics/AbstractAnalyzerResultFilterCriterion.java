package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;

/**
 * Filter criterion for analyzer results
 */
public abstract class AbstractAnalyzerResultFilterCriterion extends AbstractFilterCriterion {
	/**
	 * Thrown by applyFilter implementations to report a failure together with its cause.
	 */
	public static class AnalyzerResultFilterApplicationException extends Exception {
		private static final long serialVersionUID = -8797182840870085523L;

		public AnalyzerResultFilterApplicationException(AbstractAnalyzerResultFilterCriterion abstractAnalyzerResultFilterCriterion, Throwable cause) {
			// The message names the failing criterion by its type id, so the criterion passed in
			// must not be null.
			super(TextUtils.merge("Failed to apply analyzer result filter of type: {0}", new Object[]{abstractAnalyzerResultFilterCriterion.getTypeId()}), cause);
		}
	}

	/**
	 * Applies this filter to a collection of analyzer result records.
	 * @param portletType The PortletTypeInterface that this filter should be applied for.
	 * @return the filtered records
	 */
	public abstract Collection<? extends AnalyzerResultRecordInterface> applyFilter(Collection<? extends AnalyzerResultRecordInterface> records, PortletTypeInterface portletType) throws AnalyzerResultFilterApplicationException;

	/** {@inheritDoc} */
	@Override
	public boolean renameHost(final String oldHostname, final String newHostname) {
		// Nothing to do here, since filter doesn't contain any references to hosts
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean renameHostGroup(final String oldHostGroupname, final String newHostGroupname) {
		// Nothing to do here, since filter doesn't contain any references to host groups
		return false;
	}
}

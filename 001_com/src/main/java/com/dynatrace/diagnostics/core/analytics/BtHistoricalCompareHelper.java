/*
 * Two static checks over a loosely typed collection of items decide whether historical-compare
 * data depends on visit business transactions. Each check walks the collection and skips anything
 * that is not BtHistoricalCompareAware or has no BT chart source or config. It returns true at the
 * first match. A null or empty collection, or one with no match, gives false.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.BusinessTransactionChartSource;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;

import java.util.Collection;

public final class BtHistoricalCompareHelper {
	
	/**
	 * True if one of the items' BT chartsource is based on a visit transaction.
	 */
	public static boolean isTransactionFilterCriterionBasedOnVisitBT(final Collection<?> items) {
		if (items != null) {
			for (final Object item : items) {
				// Elements of any type are accepted, and those that are not aware of historical
				// compare are passed over rather than failing the cast.
				if (!(item instanceof BtHistoricalCompareAware)) continue;
				final BusinessTransactionChartSource chartSource = ((BtHistoricalCompareAware) item).getBTSource();
	
				if (chartSource != null) {
					final TransactionConfigReference transactionRef = chartSource.getConfig();
					// Only the reference's service context is compared here, so the referenced
					// configuration object is never read.
					if (transactionRef != null && transactionRef.getContext() == ServiceContext.VISIT) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * True if one of the items' BT uses the "Visits - Landing Page" measure.
	 */
	public static boolean isLandingPagesVisitBTBasedDrilldown(final Collection<?> items) {
		if (items != null) {
			for (final Object item : items) {
				if (!(item instanceof BtHistoricalCompareAware)) continue;
				
				final BusinessTransactionChartSource chartSource = ((BtHistoricalCompareAware) item).getBTSource();
				if (chartSource == null) continue;

				final TransactionConfigReference transactionRef = chartSource.getConfig();
				if (transactionRef == null) continue;
				
				// Unlike the visit check, this one reads the referenced transaction's data
				// configs, skips configs without a measure and matches on each measure's metric
				// key.
				for (final TransactionDataConfigInterface tdci : transactionRef.getDataObjectReadOnly().getTransactionDataConfigs()) {
					final MeasureReferenceInterface measureRef = tdci.getMeasureReference();
					if (measureRef == null) continue;
					
					if ("Visits - Landing Page".equals(measureRef.getMetricKeyId())) return true;
				}
				
			}
		}
		return false;
	}
}

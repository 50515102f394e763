package com.dynatrace.diagnostics.core.analytics.puremodel;

/**
 * Merges records per edge. Times and errors are summed. For an aggregated target the transaction
 * count stays -1 and the failed count is -1 if any failure was seen, else 0.
 */
public class AggregationAwarePureModelAnalyzerRecordCollector
		extends AbstractPureModelAnalyzerRecordCollector {

	@Override
	public void collectEdge(PureModelAnalyzerRecord rec) {
		PureModelAnalyzerRecord old = edges.get(rec.getTiers());
		if (old == null) {
			// first occurrence
			if (rec.isTargetAggregated()) {
				// we don't know the number of transactions in the aggregate
				rec.setTransactionCount(-1);
				// but we know if there are some failed ones
				if (rec.getFailedTransactionCount() != 0) {
					rec.setFailedTransactionCount(-1);
				}
			}
			// The first record is stored as given, so later merges mutate the caller's instance.
			edges.put(rec.getTiers(), rec);
		} else {
			// map-reduce

			// (1) merge simple aggregatable attributes
			old.getResponseTime().add(rec.getResponseTime());
			old.getExecTime().add(rec.getExecTime());
			old.setErrorCount(old.getErrorCount() + rec.getErrorCount());

			// (2) aggregate redundant aggregated pseudotiers
			if (old.isTargetAggregated()) {
				// Holds because the first occurrence of an aggregated target was set to -1 above.
				assert old.getTransactionCount() == -1;
				if (rec.getFailedTransactionCount() != 0) {
					// note: no guarantee that this is really an aggregated
					// record,
					// but we can be sure that it has failed
					// transactions in it...
					old.setFailedTransactionCount(-1);
				}
			} else {
				// ordinary tiers are counted IN ADDITION
				old.setTransactionCount(
						old.getTransactionCount() + rec.getTransactionCount());
				old.setFailedTransactionCount(old.getFailedTransactionCount()
						+ rec.getFailedTransactionCount());
			}
		}
	}
}

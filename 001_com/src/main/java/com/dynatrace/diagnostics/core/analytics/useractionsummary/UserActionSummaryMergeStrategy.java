/*
 * Merges user action summary records into one map keyed by UserActionSummaryRecordKey, summing
 * every counter of records that share a key.
 */
package com.dynatrace.diagnostics.core.analytics.useractionsummary;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.HashMapCollectionProvider;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;

import java.util.Collection;

public class UserActionSummaryMergeStrategy implements
		MergeStrategy<
		      HashMapCollectionProvider<UserActionSummaryRecordKey,
		                                UserActionSummaryRecord>,
		      				UserActionSummaryRecord,
		      				AnalyzerResultDescriptionInterface> {
	@Override
	public AnalyzerResultDescriptionInterface merge(
			AnalyzerResultDescriptionInterface target,
			AnalyzerResultDescriptionInterface part) {
		// Result descriptions are not combined; the target is returned unchanged and part is
		// ignored.
		return target;
	}

	@Override
	public HashMapCollectionProvider<UserActionSummaryRecordKey,
	                                 UserActionSummaryRecord> merge(
			HashMapCollectionProvider<UserActionSummaryRecordKey,
			                          UserActionSummaryRecord> target,
			Collection<UserActionSummaryRecord> part) {

		// With no target yet, part's record objects themselves become the map's values, and no
		// zero-count check is made in this branch.
		if (target == null) {
			target = new HashMapCollectionProvider<UserActionSummaryRecordKey, UserActionSummaryRecord>();

			for(UserActionSummaryRecord curr : part) {
				target.put(curr.getKey(), curr);
			}

		} else {
			for(UserActionSummaryRecord curr : part) {
				UserActionSummaryRecord currRec = target.get(curr.getKey());

				// An unseen key adopts the incoming record object itself, so later merges into
				// this target will modify that object.
				if (currRec == null) {
					currRec = curr;
					target.put(curr.getKey(), currRec);
				} else {
					// Sums every field, e.g. counts 3 and 2 give 5, and response time sums 600 and
					// 400 give 1000.
					currRec.incBy(curr.getCount(),
							  curr.getWithErrorCount(),
							  curr.getResponseTime(),
							  curr.getThirdPartyTime(),
							  curr.getCdnTime(),
							  curr.getApdex(),
							  curr.getApdexCount());
				      }

				// A key whose merged count is zero is removed from the target.
				if (currRec.getCount() == 0) {
					target.remove(curr.getKey());
				}
			}
		}

		return target;
	}

}

/*
 * Sums time per Api over trees of activities, with a strategy choosing between each activity's
 * duration and internal duration. Records are kept both in the list data, for ordered output, and
 * in dataMap, for lookup during analysis, and every add or remove changes both. Activities of the
 * kinds in IGNORED_ACTIVITIES, or with Api.NONE, add nothing, though their children are still
 * visited when child analysis is on. mergeOthers can later fold small records into a single
 * "others" record, moving the originals to othersData so a later call can undo the merge first.
 */
package com.dynatrace.diagnostics.browser.server.statistics;

import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ApiStatistics {
	
    /**
     * Represents a single record in {@link ApiStatistics} object.
     */
	public static class ApiStatisticsRecord implements Comparable<ApiStatisticsRecord> {
		
		private Api api;
		private long duration;

		public Api getApi() {
			return this.api;
		}

		public void setApi(Api api) {
			this.api = api;
		}

		public long getDuration() {
			return this.duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}
		
		public void addDuration(long duration) {
			this.duration += duration;
		}

		@Override
		public int compareTo(ApiStatisticsRecord o)
		{
		    // Ordering depends only on the Api, so records with the same Api compare equal
		    // whatever their durations.
		    return this.api.compareTo(o.api);
		}
	}
	
	private final List<ApiStatisticsRecord> data;
	private final Map<Api, ApiStatisticsRecord> dataMap;
	private final List<ApiStatisticsRecord> othersData;
	/**
	 * The others record added by the last merge, kept so the next mergeOthers call can remove it.
	 */
	private ApiStatisticsRecord prevOthersApi;

	/**
	 * With records of 70, 20 and 10 and percentage 0.15, the total is 100 and the threshold 15, so
	 * only the 10 moves into an others record of 10, while 20 stays since the test is strictly
	 * less than.
	 */
	public void mergeOthers(Api api, double percentage)
	{
		// revert changes from previous runs
		if (othersData.size() > 0)
		{
			// Restored records are appended at the end of data, so list order can differ after
			// repeated merges.
			data.addAll(othersData);
			othersData.clear();
			if (prevOthersApi != null)
			{
				data.remove(prevOthersApi);
				dataMap.remove(prevOthersApi.getApi());
				prevOthersApi = null;
			}
		}

		// merges APIs smaller than percentage * total duration
		long totalDuration = 0;
		// The total is taken after the revert, so the previous others record is not counted twice.
		for (ApiStatisticsRecord r : this.getData()) totalDuration += r.getDuration();
		ApiStatisticsRecord othersRecord = null;
		// The cast truncates, so with a total of 99 and percentage 0.15 the threshold is 14, not
		// 14.85.
		long durationThreshold = (long) (totalDuration * percentage);
		for (Iterator<ApiStatisticsRecord> i = data.iterator(); i.hasNext(); )
		{
			ApiStatisticsRecord r = i.next();
			if (r.getDuration() < durationThreshold)
			{
				i.remove();
				othersData.add(r);
				if (othersRecord == null)
				{
					othersRecord = new ApiStatisticsRecord();
					othersRecord.setApi(api);
				}
				othersRecord.addDuration(r.getDuration());
			}
		}
		
		if (othersRecord != null)
		{
			data.add(othersRecord);
			dataMap.put(othersRecord.getApi(), othersRecord);
			prevOthersApi = othersRecord;
		}

	}

	public List<ApiStatisticsRecord> getData() {
		return this.data;
	}

    /**
     * Returns the records merged into the others record by {@link #mergeOthers(Api, double)},
     * or an empty list if none were merged.
     */
	public List<ApiStatisticsRecord> getOthersData() {
		return this.othersData;
	}

	/**
	 * Private, so instances come only from the static analyze methods.
	 */
	private ApiStatistics() {
		this.data = new ArrayList<ApiStatistics.ApiStatisticsRecord>();
		this.dataMap = new HashMap<Api, ApiStatistics.ApiStatisticsRecord>();
		this.othersData = new ArrayList<ApiStatistics.ApiStatisticsRecord>();
		this.prevOthersApi = null;
	}
	
	/**
	 * Recursion follows the children only when activityChildren is true, and then reaches every
	 * level of the tree.
	 */
	private void analyzeActivity(Activity a, RecordUpdateStrategy strategy, boolean 
	activityChildren) {
		Api api;
		api = a.getAPI();
		ApiStatisticsRecord record;
		if (!IGNORED_ACTIVITIES.contains(a.getKind()) && !api.equals(Api.NONE)) {
			if ((record = dataMap.get(api)) != null) {
				strategy.updateRecord(record, a);
			} else {
				record = strategy.createRecord(a);
				data.add(record);
				dataMap.put(api, record);
			}
		}
		if (activityChildren) {
			for (Activity child : a.getChildren()) {
				analyzeActivity(child, strategy, activityChildren);
			}
		}
	}
	
	private static final EnumSet<ActivityKind> IGNORED_ACTIVITIES = EnumSet.of(
		ActivityKind.NETWORK,
		ActivityKind.JAVASCRIPT_INSTRUMENTATION,
		ActivityKind.RENDERING
	);
	
	/**
	 * A new instance is built per call, so results from separate calls never share records.
	 */
	private static ApiStatistics analyze(Collection<Activity> activities, RecordUpdateStrategy strategy, boolean analyzeChildren) {
		ApiStatistics apiStatistics = new ApiStatistics();
		for (Activity a : activities) {
			apiStatistics.analyzeActivity(a, strategy, analyzeChildren);	
		}
		return apiStatistics;
	}
	
	protected static ApiStatistics analyzeByDuration(Collection<Activity> activities, boolean analyzeChildren) {
		return analyze(activities, new DurationRecordUpdateStrategy(), analyzeChildren);
	}
	
	public static ApiStatistics analyzeByInternalDuration(Collection<Activity> activities, boolean analyzeChildren) {
		return analyze(activities, new InternalDurationRecordUpdateStrategy(), analyzeChildren);
	}

	/**
	 * Selects which duration of an activity is summed; createRecord is used for the first activity
	 * of an Api and updateRecord for later ones.
	 */
	private static interface RecordUpdateStrategy {
		void updateRecord(ApiStatisticsRecord record, Activity a);
		ApiStatisticsRecord createRecord(Activity a);
	}
	
	private static class DurationRecordUpdateStrategy implements
			RecordUpdateStrategy {

		public void updateRecord(ApiStatisticsRecord record, Activity a) {
			record.addDuration(a.getDuration());
		}

		public ApiStatisticsRecord createRecord(Activity a) {
			ApiStatisticsRecord record = new ApiStatisticsRecord();
			record.setApi(a.getAPI());
			record.setDuration(a.getDuration());
			return record;
		}

	}
	
	private static class InternalDurationRecordUpdateStrategy implements
			RecordUpdateStrategy {

		public void updateRecord(ApiStatisticsRecord record, Activity a) {
			record.addDuration(a.getInternalDuration());
		}

		public ApiStatisticsRecord createRecord(Activity a) {
			ApiStatisticsRecord record = new ApiStatisticsRecord();
			record.setApi(a.getAPI());
			record.setDuration(a.getInternalDuration());
			return record;
		}

	}

}

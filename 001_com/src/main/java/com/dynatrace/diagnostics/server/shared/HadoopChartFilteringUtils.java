/*
 * Builds Hadoop-specific transaction filter criteria for chart measures and checks measure
 * references against them. extractHadoopTransactionFilterCriterion derives a pattern from a chart
 * source's tags: monitor measures use the JobId tag, and other applicable measures use every
 * mapped tag. It then merges that pattern with the Hadoop-named patterns of the portlet filter
 * configuration. matchesHadoopTransactionFilter later tests a measure reference's tags against
 * such a criterion. Both directions share one lazily built bidirectional map. Its forward lookup
 * turns a tag name into a split-pattern measure name, and its reverse lookup turns a measure name
 * back into the tag to read.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionSplitPattern;
import com.dynatrace.diagnostics.server.shared.util.SharedMeasureTopicEnums;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

public class HadoopChartFilteringUtils {

	/**
	 * One of the two transaction names isHadoopTransactionName accepts;
	 * createHadoopTransactionPatternFromTags writes the same text as a literal, so the two must
	 * stay equal.
	 */
	public static final String TRANSACTION_FILTER_BT = "Hadoop MapReduce Job by Job ID and Job Name";

	/**
	 * A MonitorMeasure in this metric group is filtered only by its JobId tag, not by its other
	 * tags.
	 */
	public static final String HADOOP_MONITOR_METRIC_GROUP_ID = "Apache Hadoop Jobs";

	/**
	 * Tag key read from monitor sources; its value becomes a split on the HadoopJobId mapping.
	 */
	public static final String HADOOP_MONITOR_JOB_ID_TAG = "JobId";

	// Hadoop transaction patterns are named using "Hadoop " prefix.
	// These names are also used to distinguish them (in matching) from user-created patterns,
	// so should be changed very carefully!

	private static BidiMap tagToMeasuresMap = null;

	/**
	 * Keys are tag names and values are the measure names used in split patterns; tagsMatchPattern
	 * relies on getKey for the reverse direction. The values must therefore stay unique, because a
	 * BidiMap drops an older entry that shares a value. Synchronizing on the class makes all
	 * concurrent first callers get the same map.
	 */
	public static synchronized BidiMap getTagToMeasuresMap() {
		if(tagToMeasuresMap == null) {
			tagToMeasuresMap = new DualHashBidiMap();
			tagToMeasuresMap.put("HadoopJobId", "MapReduce Job ID");
			tagToMeasuresMap.put("HadoopJobName", "MapReduce Job Name");
			tagToMeasuresMap.put("HadoopPhase", "MapReduce Phase");
			tagToMeasuresMap.put("HadoopUser", "MapReduce User Name");
			tagToMeasuresMap.put("HadoopPool", "MapReduce Pool");
			tagToMeasuresMap.put("HadoopQueue", "MapReduce Queue");
		}
		return tagToMeasuresMap;
	}
	
	/**
	 * Only static members exist, so no instance is ever created.
	 */
	private HadoopChartFilteringUtils(){
		/* util class */
	}

	public static boolean isHadoopMeasureApplicableForBTFilter(UmiChartSource source) {
		return isHadoopMeasureApplicableForBTFilter(source.getLightweightUniqueMeasureIdentifier());
	}
	
	public static boolean isHadoopMeasureApplicableForBTFilter(LightweightUniqueMeasureIdentifier idendifier) {
		return isHadoopMeasureApplicable(idendifier.getMetricGroupKeyId(), idendifier.getMetricKeyId(), idendifier.getMeasureType());
	}
	
	/**
	 * The three tests are independent. A MonitorMeasure in group "Apache Hadoop Jobs" passes, as
	 * does any type in group "Hadoop Process Performance" and any metric key "Hadoop Cluster
	 * Utilization" regardless of group; everything else fails.
	 */
	private static boolean isHadoopMeasureApplicable(String metricGroupKeyId, String metricKeyId, MeasureType type) {
		// JobId tag only applies to Hadoop monitor jobs
		if( (type == MeasureType.MonitorMeasure) && HADOOP_MONITOR_METRIC_GROUP_ID.equals(metricGroupKeyId) ) {
			return true;
		}
		
		// transaction tags only apply to Hadoop core measures
		if("Hadoop Process Performance".equals(metricGroupKeyId)) {
			return true;
		}
		
		// hw tags only apply to Hadoop core CPU Utilization measure
		if("Hadoop Cluster Utilization".equals(metricKeyId)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * @return true if none of the criterion's patterns is a non-Hadoop pattern (also when it has no patterns)
	 */
	public static boolean isHadoopOnlyBTFilter(TransactionMetaInfoFilterCriterion criterion) {
		// Returns false at the first non-Hadoop name. A null name also counts as non-Hadoop,
		// because the check compares constants with equals.
		for (TransactionPattern pattern : criterion.getPatterns()) {
			String name = pattern.getTransactionName();
			if( !isHadoopTransactionName(name) ) {
				return false;				
			}
		}
		
		return true;
	}
	
	/**
	 * Only the JobId tag is used. For example, JobId="job_1" becomes the split "MapReduce Job ID"
	 * equals "job_1". A non-String value yields a pattern without splits, so the result is null.
	 */
	private static TransactionMetaInfoFilterCriterion criterionFromJobIdTag(UmiChartSource source) {
		// check if we have only JobId tag
		if(source.getTags() != null) {
			Object jobId = source.getTag(HADOOP_MONITOR_JOB_ID_TAG);
			if(jobId != null) {
				return criterionFromTags(Collections.singletonMap("HadoopJobId", jobId));
			}
		}
		return null;
	}
	
	private static TransactionMetaInfoFilterCriterion criterionFromSource(UmiChartSource source) {
		// The assert runs only with assertions enabled. The caller must check applicability first,
		// because otherwise a non-Hadoop source falls through to the tag path.
		assert isHadoopMeasureApplicableForBTFilter(source);
		LightweightUniqueMeasureIdentifier idendifier = source.getLightweightUniqueMeasureIdentifier();
		// JobId tag only applies to Hadoop monitor jobs
		if( (idendifier.getMeasureType() == MeasureType.MonitorMeasure) && HADOOP_MONITOR_METRIC_GROUP_ID.equals(idendifier.getMetricGroupKeyId()) ) {
			return criterionFromJobIdTag(source);
		}
		
		// we can use tags of some core measures to split Hadoop performance measure
		return criterionFromTags(source.getTags());
	}
	
	/**
	 * Generates a new Hadoop specific criterion.
	 *
	 * @param source chart model
	 * @param filterConfig portlet filter configuration
	 */
	public static TransactionMetaInfoFilterCriterion extractHadoopTransactionFilterCriterion(UmiChartSource source, PortletFilterConfig filterConfig) {
		// Only patterns with one of the two Hadoop transaction names are taken from the
		// configuration; the list is empty when there are none.
		Collection<TransactionPattern> patterns = getHadoopPatternsFromConfig(filterConfig);
		
		TransactionMetaInfoFilterCriterion criterion = criterionFromSource(source);
		// A null criterion (no usable tags) is returned unchanged to the caller.
		if(criterion != null) {
			Set<TransactionPattern> srcPatterns = criterion.getPatterns();
			// Without configured Hadoop patterns, the criterion keeps only its source-derived
			// pattern. Otherwise, each source pattern is merged with every configured pattern.
			if( !patterns.isEmpty() ) {
				Set<TransactionPattern> targetPatterns = new HashSet<TransactionPattern>();
				for (TransactionPattern src: srcPatterns) {
					targetPatterns.addAll(mergeSplitPatterns(src, patterns) );
				}
				criterion.setPatterns(targetPatterns);
			}
		}
		
		return criterion;
	}
	

	/**
	 * For each target, builds a copy of the source's name and context. It adds the target's splits
	 * whose measure name the source lacks, then all the source's splits, so the source wins on
	 * shared measure names. Example: source {Job ID=j1}, target {Job ID=j2, User=bob} gives
	 * {User=bob, Job ID=j1}.
	 */
	private static Collection<? extends TransactionPattern> mergeSplitPatterns(TransactionPattern src, Collection<TransactionPattern> targets) {
		Set<TransactionPattern> rv = new HashSet<TransactionPattern>();
		Set<String> targetSplitMeasureNames = new HashSet<String>();
		for (TransactionSplitPattern targetSplit : src.getSplitPatterns()) {
			targetSplitMeasureNames.add( targetSplit.getMeasureName() );
		}
		
		for (TransactionPattern target : targets) {
			TransactionPattern cloned = new TransactionPattern(src.getTransactionName(), src.getContext());
			
			for (TransactionSplitPattern targetSplit : target.getSplitPatterns()) {
				if( !targetSplitMeasureNames.contains( targetSplit.getMeasureName() ) ) {
					cloned.addSplitPattern(targetSplit);
				}
			}
			
			for (TransactionSplitPattern sourceSplit : src.getSplitPatterns()) {
				cloned.addSplitPattern(sourceSplit);
			}
			
			rv.add(cloned);
		}
		
		return rv;
	}

	/**
	 * Returns an empty list when the configuration has no transaction criterion.
	 */
	private static Collection<TransactionPattern> getHadoopPatternsFromConfig(PortletFilterConfig filterConfig) {
		List<TransactionPattern> rv = new ArrayList<TransactionPattern>();
		
		TransactionMetaInfoFilterCriterion criterion = filterConfig.getCriterion(TransactionMetaInfoFilterCriterion.class);
		if(criterion != null) {
			for (TransactionPattern pattern: criterion.getPatterns() ) {
				String transactionName = pattern.getTransactionName();
				if (TRANSACTION_FILTER_BT.equals(transactionName) ||
						"Hadoop MapReduce Job by Job Name".equals(transactionName)) {
					rv.add(pattern);
				}
			}
		}
		return rv;
	}
	
	
	/**
	 * Returns null when tags are null or none of them yields a split. Callers treat null as "no
	 * Hadoop filter from this source".
	 */
	private static TransactionMetaInfoFilterCriterion criterionFromTags(Map<String, Object> tags) {
		if(tags != null) {
			TransactionPattern pattern = createHadoopTransactionPatternFromTags(tags);
			if( !pattern.getSplitPatterns().isEmpty() ) {
				TransactionMetaInfoFilterCriterion rv = new TransactionMetaInfoFilterCriterion();
				rv.setPatterns( Collections.singleton(pattern) );
				return rv;
			}
		}
		
		return null;
	}

	/**
	 * Creates new Hadoop BT pattern based on tags provided.
	 * Only tags defined in getTagToMeasuresMap() are taken into account.
	 *
	 * @param tags
	 * @return the new pattern.
	 */
	public static TransactionPattern createHadoopTransactionPatternFromTags(Map<String, Object> tags) {
		// Context is always SERVER, and every split uses exact equals matching.
		BidiMap tagToMeasuresMap = getTagToMeasuresMap();
		TransactionPattern pattern = new TransactionPattern("Hadoop MapReduce Job by Job ID and Job Name", ServiceContext.SERVER);

		for(Map.Entry<String, Object> tag: tags.entrySet()) {
			String name = tag.getKey();
			Object value = tag.getValue();

			// A tag becomes a split only when its name is non-null, it is known to the map and its
			// value is a String. Example: {HadoopUser:"bob", HadoopPhase:3, Foo:"x"} gives only
			// "MapReduce User Name" equals "bob".
			if(name != null && value instanceof String) {
				Object measureName = tagToMeasuresMap.get(name);
				if(measureName instanceof String) {
					TransactionSplitPattern splitPattern = new TransactionSplitPattern(measureName.toString(), value.toString(), StringMatch.equals);
					pattern.addSplitPattern(splitPattern);
				}
			}
		}

		return pattern;
	}


	/**
	 * @return true if a Hadoop measure matches the criterion,
	 * or if the measure is not subject to transaction filtering
	 */
	public static boolean matchesHadoopTransactionFilter(MeasureReference<?> ref, TransactionMetaInfoFilterCriterion criterion) {
		// A null reference never passes.
		if(ref == null) {
			return false;
		}

		MeasureType measureType = ref.getMeasureType();
		// Applicable Hadoop measures must match the criterion. Among the rest, a null type or a
		// transaction-based, associated or BT measure type is rejected, and all other measures
		// pass unfiltered.
		if(isHadoopMeasureApplicable(ref.getMetricGroupKeyId(), ref.getMetricKeyId(), ref.getMeasureType())) {
			return matchesCriterion(ref, criterion);
		} else {
			// transaction based measures are filtered out
			if (measureType == null || SharedMeasureTopicEnums.TransactionbasedServerSideMeasureTypes.contains(measureType) ||
			    SharedMeasureTopicEnums.AssociatedMeasures.contains(measureType) ||
			    SharedMeasureTopicEnums.BTMeasureTypes.contains(measureType)) {
				return false;
			}
			
			// other created measures are just passed without filtering
			return true;			
		}
	}
	
	/**
	 * Caller must check if Hadoop BT filter is applicable (see {@link #isHadoopMeasureApplicableForBTFilter(UmiChartSource)})
	 */
	private static boolean matchesCriterion(MeasureReference<?> ref, TransactionMetaInfoFilterCriterion criterion) {
		// An OR across Hadoop-named patterns, with non-Hadoop patterns skipped. A criterion with
		// no Hadoop patterns, or a reference without tags, gives false.
		boolean matches = false;
		for(TransactionPattern pattern: criterion.getPatterns()) {
			String name = pattern.getTransactionName();
			if( !isHadoopTransactionName(name) ) {
				continue;
			}
			
			Map<String, Object> refTags = ref.getTags();
			if(refTags != null && tagsMatchPattern(refTags, pattern)) {
				matches = true;
			}
		}
		
		return matches;
	}

	private static boolean isHadoopTransactionName(String name) {
		if ("Hadoop MapReduce Job by Job Name".equals(name)) {
			return true;
		}
		if (TRANSACTION_FILTER_BT.equals(name)) {
			return true;
		}
		
		return false;
	}

	/**
	 * An AND across the pattern's splits. Each split's measure name is mapped back to a tag name,
	 * and an unknown name, a missing or non-String tag value, or a text mismatch fails the whole
	 * pattern. A pattern with no splits matches any tags.
	 */
	private static boolean tagsMatchPattern(Map<String, Object> tags, TransactionPattern pattern) {
		for (TransactionSplitPattern split : pattern.getSplitPatterns()) {
			String measureName = split.getMeasureName();
			String textPattern = split.getTextPattern();
			// A new matcher is built per split from its text pattern and match mode.
			StringMatcher matcher = new StringMatcher(textPattern, split.getStringMatch());
			
			Object tagName = getTagToMeasuresMap().getKey(measureName);
			if(tagName == null) {
				return false;
			}
				
			Object value = tags.get(tagName);
			if(!(value instanceof String)) {
				return false;
			}
			
			if( !matcher.matches(value.toString()) ) {
				return false;
			}
		}
		
		return true;
	}

}

package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Defines how records and result descriptions of an analyzer are merged.
 * 
 * @param <MergeResult> the collection type where the merged result is stored.
 * @param <Record> the record type, implementing {@link AnalyzerResultRecordInterface}.
 * @param <Description> the result description type.
 */
public interface MergeStrategy<MergeResult extends CollectionProvider<Record>, Record extends AnalyzerResultRecordInterface, Description extends AnalyzerResultDescriptionInterface> {

	/**
	 * Merges newRecords into result and returns the container. When result is null, the
	 * implementation has to create one.
	 */
	MergeResult merge(@Nullable MergeResult result, Collection<Record> newRecords);


	/**
	 * Merges the result description.
	 * 
	 * @param description can be null.
	 * @param newDescription can be null.
	 * 
	 * @return the merged description, may be null.
	 */
	@Nullable
	Description merge(@Nullable Description description, @Nullable Description newDescription);

}

package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;

import java.util.Collection;

/**
 * Base implementation for PurePath based analyzers.
 * 
 * Path identifiers of analyzed execution paths are added to the record
 * as additional information for drill down.
 *
 */
public abstract class BasicAnalyzer <RecordType extends BaseRecord> extends AbstractPurePathBasedAnalyzer {

	

	public BasicAnalyzer(AnalyzerParameters parameters) {
		super(parameters);
	}

	/**
	 * @return the results
	 */
	@Override
	public abstract Collection<RecordType> getRecords();

	/**
	 * Attaches the path identifier to the record so results can drill down to the analyzed paths.
	 */
	protected void addExecPathForDrillDown(RecordType record, ExtendedPathIdentifier identifier) {
		addPathIdentifiersToRecord(record, identifier);
	}

}

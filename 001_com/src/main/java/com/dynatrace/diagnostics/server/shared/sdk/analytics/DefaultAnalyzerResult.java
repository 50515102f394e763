/*
 * Carries the outcome of one analyzer run: the result records and their description, an optional
 * error, the diagnosed timeframe, path counts, preview state and analysis-cache information. It is
 * filled through setters or copied field by field from another result. The SerializedBy annotation
 * names the factory used to serialize it. Most accessors are plain reads and writes; the rules
 * worth knowing sit in setRecords, setError, hasError and the copy constructor.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.serializer.SupportedTypes;

import java.util.Collection;

@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DefaultAnalyzerResult implements AnalyzerResultInterface {
	/**
	 * Stays null until setRecords receives a non-null collection or the copy constructor assigns
	 * one.
	 */
	@SupportedTypes(identicalTypeForCollection = true)
	private Collection<? extends AnalyzerResultRecordInterface> records;

	private AnalyzerResultDescriptionInterface resultDescription;

	/**
	 * hasError checks only this field; an error message without a type does not count as an error.
	 */
	private ErrorType errorType = null;

	private String errorMessage = null;

	/**
	 * Start and end are set independently through their setters, or taken from another result by
	 * the copy constructor.
	 */
	private long diagnoseTimeframeStart;
	private long diagnoseTimeframeEnd;
	private long serverTimestamp;
	private boolean reanalysisRequired;
	private AnalyzerType analyzerType;
	/**
	 * Stays -1 until setRecordLimit is called or a copy brings another value.
	 */
	private int recordLimit = -1;
	private int numberOfAnalyzedPaths = 0;
	
	private int numberOfIgnoredReadErrors = 0;
	/**
	 * analysisPreview, totalNumberOfMatchingPaths and expectedTimeForExactAnalysis start as false
	 * and 0 and change only through their setters or the copy constructor.
	 */
	private boolean analysisPreview = false;
	private long totalNumberOfMatchingPaths = 0;
	private int expectedTimeForExactAnalysis = 0;
	/**
	 * Created once and never replaced; setAnalysisCacheResultInfo and the copy constructor
	 * overwrite its two fields in place.
	 */
	private final AnalysisCacheInfo analysisCacheInfo = new AnalysisCacheInfo(); 
	
	private DbAgentsConfig availableDbAgents;
	
	/**
	 * Groups the cache state with the valid-data percentage, and the outer class reads and writes
	 * these private fields directly. Before any update the state is AC_NOT_AVAILABLE and the
	 * percentage is 0.
	 */
	public static class AnalysisCacheInfo {
		private float validDataPercentage = 0;
		private AnalysisCacheResultState resultState = AnalysisCacheResultState.AC_NOT_AVAILABLE; 
	}
	
	public DefaultAnalyzerResult() {
	
	}
	
	
	public DefaultAnalyzerResult(AnalyzerType type) {
		this.analyzerType = type;
	}
	
	/**
	 * Builds a failed result; hasError returns true as soon as errorType is non-null.
	 */
	public DefaultAnalyzerResult(AnalyzerType type, ErrorType errorType,
			String errorMessage) {
		this(type);
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}
	
	
	/*
	 * copy constructor
	 */
	public DefaultAnalyzerResult(AnalyzerResultInterface copy) {
		// Stores whatever collection copy.getResult returns, without making its own copy.
		// numberOfIgnoredReadErrors and availableDbAgents are not read from copy and keep their
		// defaults of 0 and null.
		this.records = copy.getResult();
		this.errorType = copy.getErrorType();
		this.errorMessage = copy.getErrorMessage();
		this.diagnoseTimeframeStart = copy.getDiagnoseTimeframeStart();
		this.diagnoseTimeframeEnd = copy.getDiagnoseTimeframeEnd();
		this.serverTimestamp = copy.getServerTimestamp();
		this.reanalysisRequired = copy.isReanalysisRequired();
		this.analyzerType = copy.getAnalyzerType();
		this.resultDescription = copy.getResultDescription();
		this.recordLimit = copy.getRecordLimit();
		this.analysisPreview = copy.isAnalysisPreview();
		this.totalNumberOfMatchingPaths = copy.getTotalNumberOfMatchingPaths();
		this.expectedTimeForExactAnalysis = copy.getExpectedTimeForExactAnalysis();
		this.numberOfAnalyzedPaths = copy.getNumberOfAnalyzedPaths();
		this.analysisCacheInfo.resultState = copy.getAnalysisCacheResultState();
		this.analysisCacheInfo.validDataPercentage = copy.getAnalysisCacheValidDataPercentage();
	}
	
	public boolean isReanalysisRequired() {
		return reanalysisRequired;
	}

	public void setReanalysisRequired(boolean reanalysisRequired) {
		this.reanalysisRequired = reanalysisRequired;
	}

	/**
	 * Sets type and message together; a null type makes hasError return false even when a message
	 * is given.
	 */
	public void setError(ErrorType errorType, String displayMessage) {
		this.errorType = errorType;
		this.errorMessage = displayMessage;
	}

	public void setRecords(Collection<? extends AnalyzerResultRecordInterface> records) {
		// A null argument is ignored, so the earlier records are kept. For example,
		// setRecords(list) followed by setRecords(null) leaves list in place.
		if (records == null) {
			return;
		}
		
		this.records = records;
	}

	public Collection<? extends AnalyzerResultRecordInterface> getResult() {
		return records;
	}

	public AnalyzerResultDescriptionInterface getResultDescription() {
		return resultDescription;
	}

	public void setResultDescription(AnalyzerResultDescriptionInterface resultDescription) {
		this.resultDescription = resultDescription;
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public boolean hasError() {
		return errorType != null ;
	}
	
	public void setDiagnoseTimeframeStart(long diagnoseTimeframeStart) {
		this.diagnoseTimeframeStart = diagnoseTimeframeStart;
	}

	public void setDiagnoseTimeframeEnd(long diagnoseTimeframeEnd) {
		this.diagnoseTimeframeEnd = diagnoseTimeframeEnd;
	}

	public long getDiagnoseTimeframeEnd() {
		return diagnoseTimeframeEnd;
	}

	public long getDiagnoseTimeframeStart() {
		return diagnoseTimeframeStart;
	}

	public long getServerTimestamp() {
		return serverTimestamp;
	}

	public void setServerTimestamp(long serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}

	public AnalyzerType getAnalyzerType() {
		return analyzerType;
	}

	public void setAnalyzerType(AnalyzerType analyzerType) {
		this.analyzerType = analyzerType;
	}
	
	public void setRecordLimit(int recordLimit) {
		this.recordLimit = recordLimit;
	}

	public void setNumberOfIgnoredReadErrors(int numberOfIgnoredReadErrors) {
		this.numberOfIgnoredReadErrors = numberOfIgnoredReadErrors;
	}
	
	public int getNumberOfIgnoredReadErrors() {
		return numberOfIgnoredReadErrors;
	}
	

	public int getRecordLimit() {
		return recordLimit;
	}

	public void setNumberOfAnalyzedPaths(int numberOfAnalyzedPaths) {
		this.numberOfAnalyzedPaths = numberOfAnalyzedPaths;
	}
	
	@Override
	public int getNumberOfAnalyzedPaths() {
		return this.numberOfAnalyzedPaths;
	}
	
	public void setAnalysisPreview(boolean analysisPreview) {
		this.analysisPreview = analysisPreview;
	}
	
	@Override
	public boolean isAnalysisPreview() {
		return analysisPreview;
	}
	
	public void setTotalNumberOfMatchingPaths(long totalNumberOfMatchingPaths) {
		this.totalNumberOfMatchingPaths = totalNumberOfMatchingPaths;
	}
	
	@Override
	public long getTotalNumberOfMatchingPaths() {
		return totalNumberOfMatchingPaths;
	}
	
	public void setExpectedTimeForExactAnalysis(int expectedTimeForExactAnalysisMillis) {
		this.expectedTimeForExactAnalysis = expectedTimeForExactAnalysisMillis;
	}
	
	@Override
	public int getExpectedTimeForExactAnalysis() {
		return expectedTimeForExactAnalysis;
	}
	
	/**
	 * Replaces state and percentage in one call on the holder object, and the two getters below
	 * read them back from it.
	 */
	@Override
	public void setAnalysisCacheResultInfo(AnalysisCacheResultState resultState, float validDataPercentage) {
		analysisCacheInfo.resultState = resultState;
		analysisCacheInfo.validDataPercentage = validDataPercentage;
	}
	
	@Override
	public float getAnalysisCacheValidDataPercentage() {
		return analysisCacheInfo.validDataPercentage;
	}
	
	@Override
	public AnalysisCacheResultState getAnalysisCacheResultState() {
		return analysisCacheInfo.resultState;
	}

	public void setAvailableDbAgents(DbAgentsConfig availableDBAgents) {
		this.availableDbAgents = availableDBAgents;
		
	}
	
	public DbAgentsConfig getAvailableDbAgents() {
		return this.availableDbAgents;
	}

}

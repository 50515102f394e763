package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;

/**
 * Carries the result of an analyzer run back to the dashlet, with the analyzer type and the data
 * model id of the request. Its record provider, if set, reads the result's records under memory
 * control.
 */
public class AnalyzerResponse extends CustomPortletResponse {

	private AnalyzerType analyzerType;
	private int dataModelId;
	private AnalyzerResultInterface analyzerResult;
	private AnalyzerResultRecordProvider responseObjectProvider;
	private String errorMessage;

	public AnalyzerResponse(int customRequestId) {
		super(customRequestId);
	}

	public AnalyzerType getAnalyzerType() {
		return analyzerType;
	}

	public void setAnalyzerType(AnalyzerType analyzerType) {
		this.analyzerType = analyzerType;
	}

	public int getDataModelId() {
		return dataModelId;
	}

	public void setDataModelId(int dataModelId) {
		this.dataModelId = dataModelId;
	}

	public AnalyzerResultInterface getAnalyzerResult() {
		return analyzerResult;
	}

	public void setAnalyzerResult(AnalyzerResultInterface analyzerResult) {
		this.analyzerResult = analyzerResult;
	}

	public void setResponseObjectProvider(AnalyzerResultRecordProvider responseObjectProvider) {
		this.responseObjectProvider = responseObjectProvider;
	}

	/** The record provider reading the result under memory control; null if there is none. */
	@Override
	public AnalyzerResultRecordProvider isMemoryUsageControlled() {
		return responseObjectProvider;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}

package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpAnalysisResult;

public class OOPAnalyzerResult {

    /**
     * Only CODE_SUCCESS makes isSuccessful() true. These values differ from those in
     * OOPAnalyzerPostProcessMemDumpResponse.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR_UNKNOWN = 1;
    public static final int CODE_COMMUNICATION_ERROR = 2;
    public static final int CODE_CANCELED = 3;
    public final static int CODE_DATA_MISSING = 4;
    public final static int CODE_NOT_ENOUGH_MEMORY = 5;
    public final static int CODE_OK_ENQUEUED = 6;
    
    /**
     * Starts at 0, which equals CODE_SUCCESS, so a fresh result reports success until an error
     * code is set.
     */
    private int errorCode = 0;
    private String errorMessage = null;
    private MemoryDumpAnalysisResult analysisResult;
    
    /**
     * Create a new AnalysisResult
     */
    public OOPAnalyzerResult() {
    }

    /**
     * @param code error code. should be one of the CODE_* variables in this class
     */
    public void setErrorCode(int code){
        this.errorCode = code;
    }

    /**
     * @return the error code
     */
    public int getErrorCode(){
        return errorCode;
    }
    
    /**
     * Was the analysis successful?
     * @return true when the analysis was successful
     */
    public boolean isSuccessful(){
        // Every other code counts as unsuccessful, including CODE_OK_ENQUEUED.
        return (errorCode == CODE_SUCCESS);
    }
    
    /**
     * @param msg the error message
     */
    public void setErrorMessage(String msg) {
        this.errorMessage = msg;
    }
    
    /**
     * @return the error message if isSuccessful() == false, otherwise null;
     */
    public String getErrorMessage(){
        return errorMessage;
    }

	/**
	 * @return the analysisResult
	 */

	public MemoryDumpAnalysisResult getAnalysisResult() {
		return analysisResult;
	}

	/**
	 * @param analysisResult
	 *            the analysisResult to set
	 */
	public void setAnalysisResult(MemoryDumpAnalysisResult analysisResult) {
		this.analysisResult = analysisResult;
	}

}

package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.CallerCalleeRecord;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.AnalyticsPortletMetaMethodRecordSupportDataProvider;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig.DisplayMode;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResponse;

import java.util.ArrayList;

/**
 * Supplies the method portlet with its main method table through the base class, plus separate
 * caller and callee tables for the focused method that are refreshed on their own request.
 */
public class MethodDataProvider extends AnalyticsPortletMetaMethodRecordSupportDataProvider<MethodCallRecord, MethodDataModelConfig, MethodModel> {

	/**
	 * The property key for the caller callee model update event.
	 */
	static final String PROPERTY_CALLER_CALLEE_MODEL_CHANGED = "callerCalleeModelChanged";
	
	/**
	 * data model for the callers table of the currently focused method
	 */
	private MethodModel callerDataModel = new MethodModel();
	
	/**
	 * data model for the callees table of the currently focused method
	 */
	private MethodModel calleeDataModel = new MethodModel();
	
	
	/**
	 * Constructor.
	 * 
	 * @param portletConfig
	 *            The method portlet configuration.
	 */
	public MethodDataProvider(PortletConfig<MethodDataModelConfig> portletConfig) {
		super(portletConfig);
	}

	@Override
	protected MethodModel createDefaultDataModel(String dataModelId) {
		return new MethodModel();
	}

	@Override
	protected MethodDataModelConfig createDefaultDataModelConfig() {
		return new MethodDataModelConfig(new MethodTableConfig());
	}
	
	/**
	 * Getter for the caller data model.
	 * 
	 * @return The caller data model - not null
	 */
	public MethodModel getCallerDataModel() {
		return callerDataModel;
	}
	
	/**
	 * Getter for the callee data model.
	 * 
	 * @return The callee data model - not null
	 */
	public MethodModel getCalleeDataModel() {
		return calleeDataModel;
	}
	
	/**
	 * Refreshes the caller callee data model for the currently focused method.
	 */
	public void refreshCallerCalleeModel() {
		
		// The portlet config must be a MethodPortletConfig, or the cast below throws a
		// ClassCastException.
		AnalyzerRequest analyzerRequest = (AnalyzerRequest)createDefaultRefreshRequest();
		// the filter configuration travels with the request, as with the dashlet's other analyses
		attachFilter(analyzerRequest, DisplayMode.Base);
		analyzerRequest.setFilter(new DefaultExecPathSelector());
		analyzerRequest.setSessionReference(getSessionReference());
		analyzerRequest.setAnalyzerType(AnalyzerType.callerCallee);
		MethodPortletConfig config = (MethodPortletConfig) getPortletConfig();
		analyzerRequest.setAnalyzerParameters(config.getCallerCalleeAnalyzerParamters());
		postRequest(analyzerRequest, "Refreshing callers and callees");
		
	}
	
	/**
	 * Clears the caller and callee model data.
	 */
	public void clearCallerCalleeDataModel() {
		
		// Both tables are emptied before the single event fires, so listeners never see one table
		// cleared and the other stale.
		callerDataModel.clear();
		calleeDataModel.clear();
		
		fireCallerCalleeModelChanged();
	}
	
	@Override
	protected void handleAnalyzerResult(AnalyzerResponse analyzerResponse, AnalyzerResultInterface analyzerResult) {
		
		// The base class handles the response first; the caller/callee split below runs only for
		// callerCallee results.
		super.handleAnalyzerResult(analyzerResponse, analyzerResult);
		
		if (analyzerResponse.getAnalyzerType() == AnalyzerType.callerCallee) {
			Object[] records = getResultRecords(analyzerResult);		
			updateCallerCalleModels(records);
		}
	}
	
	@Override
	protected void applyMemoryManagementToResponse(PortletRequestInterface portletRequest, PortletResponseInterface portletResponse) {
	}
	
	/**
	 * Updates the caller callee models from the current resultset.
	 * 
	 * @param records
	 *            The resultset - not null but possibly empty
	 */
	private void updateCallerCalleModels(Object[] records) {
		
		ArrayList<MethodCallRecord> callers = new ArrayList<>();
		ArrayList<MethodCallRecord> callees = new ArrayList<>();
		
		// Each record must be a CallerCalleeRecord; any other type throws a ClassCastException,
		// and a null record fails on getType.
		for (Object record : records) {

			CallerCalleeRecord callerCalleeRecord = (CallerCalleeRecord) record;
			
			// These are two separate checks, so a record of any other type lands in neither list
			// and is dropped.
			if (callerCalleeRecord.getType() == CallerCalleeRecord.Type.caller) {
				callers.add(callerCalleeRecord);
			}
			if (callerCalleeRecord.getType() == CallerCalleeRecord.Type.callee) {
				callees.add(callerCalleeRecord);
			}
		}
		// Both tables are replaced, not appended to, so an empty result set empties both.
		callerDataModel.setData(callers);
		calleeDataModel.setData(callees);
		
		// One event covers both tables, so listeners refresh callers and callees together.
		fireCallerCalleeModelChanged();
	}
	
	/**
	 * Fires a caller callee model changed event.
	 */
	private void fireCallerCalleeModelChanged() {
		// The two arguments carry the caller and callee models, not an old and a new value, so
		// listeners must not read them as before and after.
		firePropertyChange(PROPERTY_CALLER_CALLEE_MODEL_CHANGED, callerDataModel, calleeDataModel);
	}

}

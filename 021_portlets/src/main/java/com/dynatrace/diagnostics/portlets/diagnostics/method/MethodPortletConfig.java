package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.CallerCalleeAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.CompoundContentConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

/**
 * Holds the method portlet's caller/callee analyzer parameters and two nested layouts: the overall
 * split and the split of the right-hand side.
 */
public class MethodPortletConfig extends AnalyticsPortletConfig<MethodCallRecord, MethodDataModelConfig> {

	/**
	 * The caller/callee analyzer parameters.
	 */
	private CallerCalleeAnalyzerParameters callerCalleeAnalyzerParamaters = new CallerCalleeAnalyzerParameters(0);
	
	/**
	 * The subconfiguration representing the overall content layout.
	 */
	private CompoundContentConfig contentConfig = new CompoundContentConfig(0.666f, CompoundContentConfig.EnabledContentMode.first);
	
	/**
	 * The subconfiguration representing the content layout of the method portlet's right-hand-side sub components.
	 */
	private CompoundContentConfig calleeAndMethodsContentConfig;
	
	/**
	 * Constructor.
	 */
	public MethodPortletConfig(PortletTypeInterface portletType) {
		super(portletType);
		// Both layouts are registered as sub-configurations; the right-hand layout is created
		// after the call to the super constructor.
		addSubConfig(contentConfig);

		calleeAndMethodsContentConfig = new CompoundContentConfig(0.5f, CompoundContentConfig.EnabledContentMode.second);
		addSubConfig(calleeAndMethodsContentConfig);
	}

	/**
	 * Getter for the caller/callee analyzer parameters.
	 * 
	 * @return The analyzer parameters - not null.
	 */
	public CallerCalleeAnalyzerParameters getCallerCalleeAnalyzerParamters() {
		return callerCalleeAnalyzerParamaters;
	}

	/**
	 * Sets the caller/callee analyzer parameters.
	 * @param callerCalleeAnalyzerParamaters
	 *            The analyzer parameters to set.
	 */
	public void setCallerCalleeAnalyzerParamters(CallerCalleeAnalyzerParameters callerCalleeAnalyzerParamaters) {
		this.callerCalleeAnalyzerParamaters = callerCalleeAnalyzerParamaters;
	}

	/**
	 * Getter for the content configuration.
	 * 
	 * @return The content configuration. Not null.
	 */
	public CompoundContentConfig getContentConfig() {
		return contentConfig;
	}
	
	/**
	 * Getter for the callee and methods configuration.
	 * 
	 * @return The content configuration. Not null.
	 */
	public CompoundContentConfig getCalleeAndMethodsContentConfig() {
		return calleeAndMethodsContentConfig;
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		MementoInterface contentMemento = contentConfig.saveState();
		memento.addChild(contentMemento);
		// The right-hand layout is stored inside the content memento, not beside it, and
		// restoreValidatedState reads it from that same nesting.
		contentMemento.addChild(calleeAndMethodsContentConfig.saveState());
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		super.restoreValidatedState(memento, statefulObjectCache);
		// Both levels are looked up under the same child name "ccontent", so any change to the
		// nesting or the name must be made in saveState too.
		MementoInterface contentMemento = memento.getChild("ccontent");
		// If there is no content memento, both layouts keep their constructor defaults. If only
		// the nested memento is missing, just the right-hand layout keeps its default.
		if (contentMemento != null) { 
			contentConfig.restoreState(contentMemento);
			MementoInterface calleeAndMethodsMemento = contentMemento.getChild("ccontent");
			if (calleeAndMethodsMemento != null) {
				calleeAndMethodsContentConfig.restoreState(calleeAndMethodsMemento);
			}
		}
	}
	
}

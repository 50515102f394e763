/*
 * JavaScript call activity whose transformation number selects a MetaFunction from the session
 * metadata. That function gives the activity its name, and its API is looked up again each time it
 * is asked for.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.instrumentation.rules.InstrumentationRule;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.InstrumentationRulesetManager;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.metadata.ApiHost;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;

public class FunctionCall extends ActivityWithArguments {
	
	private final int transformation;
	private final MetaFunction metaFunction;
	private ApiHost apiHost;
	
	public FunctionCall(SessionMetadata metadata, long start, int transformation, String[] args) {
		
		super(ActivityKind.JAVASCRIPT_CALL, null, args);
		
		setStart(start);
		
		this.transformation = transformation;
		this.metaFunction =  metadata.getFunction(transformation);
		
		setStart(start);
		
		this.apiHost = metadata.getApiHost();
	}
	
	@Override
	public MetaFunction getFunction() {
		return metaFunction;
	}
	
	@Override
	public int getTransformation() {
		return transformation;
	}

	@Override
	public Api getAPI() {

		// A rule matching this function that names an API makes the session's ApiHost resolve that
		// API by name; otherwise the API of the function's script is used.
		InstrumentationRule rule = InstrumentationRulesetManager.match(metaFunction);
		if (rule != null) {
			// check for specific rule api
			Api ruleApi = rule.getApi();
			if (ruleApi != null) {
				return apiHost.get(ruleApi.getName());
			}
		}
		
		return metaFunction.getScript().getAPI();
	}

	
	@Override
	public String getActivityName() {
		return metaFunction.getName();
	}
	
}

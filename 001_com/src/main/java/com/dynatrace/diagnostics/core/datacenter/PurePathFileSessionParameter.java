/*
 * Supplies a file-based PurePath session with its collaborators: a simple-data cache invalidation
 * listener, the application config (whose retrieval may throw IOException), the global
 * instrumentation ruleset provider and a visit store.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.io.IOException;

public interface PurePathFileSessionParameter {
	PurePathSessionSimpleDataCacheInvalidateListener getSimpleDataCacheInvalidateListener();
	ApplicationConfig getApplicationConfig() throws IOException;
	/**
	 * Provides the instrumentation global ruleset provider.
	 * 
	 * @see RulesetProvider
	 * @return a RulesetProvider.
	 */
	RulesetProvider getInstrumentationGlobalRuleSetProvider();
	VisitStore getVisitStore();
}

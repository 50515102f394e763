/*
 * Supplies the collaborators a PurePath file session needs on the frontend. The application config
 * is fetched from the stored provider on each call, and the ruleset provider is handed back as
 * given. Both the cache-invalidate listener and the visit store are returned as null.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.common.ApplicationConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSessionParameter;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCacheInvalidateListener;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.io.IOException;

/**
 * Class containing all classes which need to be injected for a {@link com.dynatrace.diagnostics.core.datacenter.PurePathFileSession}
 * 
 */
public class FrontendPurePathFileSessionParameter implements PurePathFileSessionParameter {
	private final ApplicationConfigProvider applicationConfigProvider;
	private final RulesetProvider rulesetProvider;

	/**
	 * @param applicationConfigProvider
	 *            See field
	 * @param rulesetProvider
	 *            See field
	 */
	public FrontendPurePathFileSessionParameter(ApplicationConfigProvider applicationConfigProvider, RulesetProvider rulesetProvider) {
		this.applicationConfigProvider = applicationConfigProvider;
		this.rulesetProvider = rulesetProvider;
	}

	/**
	 * Returns null, so when PathSessionManagementHandler builds a shared simple data cache for a
	 * session that is still being written, that cache receives a null listener.
	 */
	@Override
	public PurePathSessionSimpleDataCacheInvalidateListener getSimpleDataCacheInvalidateListener() {
		//Intentionally left blank
		return null;
	}

	@Override
	public ApplicationConfig getApplicationConfig() throws IOException {
		// Delegates on every call instead of keeping the config, and any IOException from the
		// provider passes straight to the caller.
		return applicationConfigProvider.getApplicationConfig();
	}

	@Override
	public RulesetProvider getInstrumentationGlobalRuleSetProvider() {
		return rulesetProvider;
	}

	@Override
	public VisitStore getVisitStore() {
		// Intentionally left blank
		return null;
	}
}

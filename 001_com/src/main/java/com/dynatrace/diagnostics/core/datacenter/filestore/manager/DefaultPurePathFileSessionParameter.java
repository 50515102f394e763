/*
 * Supplies per-application context to a PurePath file session. It stores an application name and a
 * resolver. Each getter resolves the application session by that name anew on every call and
 * returns its config, instrumentation ruleset provider or visit store. A getter returns null when
 * there is no resolver or no session is found for the name. The cache-invalidate listener is
 * returned exactly as it was passed in.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.common.ApplicationSessionResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSessionParameter;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCacheInvalidateListener;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.io.IOException;

import javax.annotation.Nullable;

public class DefaultPurePathFileSessionParameter implements PurePathFileSessionParameter {

	private final String applicationName;
	private final ApplicationSessionResolverInterface applicationSessionResolver;
	private final PurePathSessionSimpleDataCacheInvalidateListener simpleDataCacheInvalidateListener;

	public DefaultPurePathFileSessionParameter(String applicationName,
			ApplicationSessionResolverInterface applicationSessionResolver,
			PurePathSessionSimpleDataCacheInvalidateListener simpleDataCacheInvalidateListener) {
		this.applicationName = applicationName;
		this.applicationSessionResolver = applicationSessionResolver;
		this.simpleDataCacheInvalidateListener = simpleDataCacheInvalidateListener;
	}

	@Override
	public PurePathSessionSimpleDataCacheInvalidateListener getSimpleDataCacheInvalidateListener() {
		return simpleDataCacheInvalidateListener;
	}

	@Nullable
	private ApplicationSessionInterface resolveApplicationSession() {
		if (applicationSessionResolver == null) {
			return null;
		}
		return applicationSessionResolver.getApplicationSession(applicationName);
	}

	@Override
	public ApplicationConfig getApplicationConfig() throws IOException {
		ApplicationSessionInterface asi = resolveApplicationSession();
		if (asi == null) {
			return null;
		}
		return asi.getApplicationConfig();
	}

	@Override
	public RulesetProvider getInstrumentationGlobalRuleSetProvider() {
		ApplicationSessionInterface asi = resolveApplicationSession();
		if (asi == null) {
			return null;
		}
		return asi.getInstrumentationGlobalRulesetStorage();
	}

	@Override
	public VisitStore getVisitStore() {
		ApplicationSessionInterface asi = resolveApplicationSession();
		if (asi == null) {
			return null;
		}
		return asi.getVisitStore();
	}

}

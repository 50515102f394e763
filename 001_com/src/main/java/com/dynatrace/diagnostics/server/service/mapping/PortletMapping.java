/*
 * Maps a dashboard portlet into the Dashlet REST object: its id, type, primary and comparison data
 * sources, primary and comparison filter strings, and init parameters. convert drives the process
 * and delegates data-source and filter building to toDataSource and toFilters. Unlike the other
 * mappers it rejects a null portlet with an exception, and a portlet without configuration yields
 * a dashlet carrying only its id. Filter criteria without a REST translation are dropped and
 * logged through a throttled logger.
 */
package com.dynatrace.diagnostics.server.service.mapping;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.SourceType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.ExternalFilterStringTranslation;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.service.data.Dashlet;
import com.dynatrace.diagnostics.server.service.data.DataSource;
import com.dynatrace.diagnostics.server.service.data.Filters;
import com.dynatrace.diagnostics.server.service.data.InitParam;
import com.dynatrace.diagnostics.server.service.data.InitParams;
import com.dynatrace.diagnostics.server.service.data.Server;
import com.dynatrace.diagnostics.server.service.data.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class PortletMapping extends BaseMapping<PortletInterface, Dashlet> {

	// CHECKSTYLE IGNORE MethodLength FOR NEXT 1 LINES
	@Override
	public Dashlet convert(PortletInterface portlet) {
		if (portlet == null) {
			throw new IllegalArgumentException("Portlet to be converted may not be null!");
		}
		Dashlet dashlet = new Dashlet();
		dashlet.setId(portlet.getId());

		PortletConfig<?> portletConfig = portlet.getConfig();
		if (portletConfig == null) {
			return dashlet;
		}

		dashlet.setTypeid(portletConfig.getType().getId());

		// The primary data source is mapped even without a session; toDataSource returns null only
		// when the source reference itself is null.
		dashlet.setDataSource(toDataSource(portletConfig.getSourceReference(), portletConfig.getSessionReference()));
		// A comparison data source is set only when both its source and its session references
		// exist.
		if (portletConfig.getCompareSourceReference() != null && portletConfig.getCompareSessionReference() != null) {
			dashlet.setCompareDataSource(toDataSource(portletConfig.getCompareSourceReference(), portletConfig.getCompareSessionReference()));
		}

		PortletFilterConfig filterConfig = portletConfig.getFilterConfig();
		if (filterConfig != null) {
			dashlet.setFilter(toFilters(filterConfig));
		}

		PortletFilterConfig compareFilterConfig = portletConfig.getCompareFilterConfig();
		if (compareFilterConfig != null) {
			dashlet.setCompareFilter(toFilters(compareFilterConfig));
		}

		// Parameters from the portlet are added first, then those from its configuration; both are
		// appended, so a key present in both appears twice.
		InitParams initParams = new InitParams();
		if (portlet.getInitialParametersMap() != null && !portlet.getInitialParametersMap().isEmpty()) {
			for (Map.Entry<String, Object> initParameter : portlet.getInitialParametersMap().entrySet()) {
				InitParam initParam = new InitParam();
				initParam.setKey(initParameter.getKey());
				initParam.setValue(initParameter.getValue().toString());
				initParams.getInitParams().add(initParam);
			}
		}
		if (portletConfig.getInitialParametersMap() != null && !portletConfig.getInitialParametersMap().isEmpty()) {
			for (Map.Entry<String, Object> initParameter : portletConfig.getInitialParametersMap().entrySet()) {
				InitParam initParam = new InitParam();
				initParam.setKey(initParameter.getKey());
				initParam.setValue(initParameter.getValue().toString());
				initParams.getInitParams().add(initParam);
			}
		}

		// InitParams are attached only when at least one parameter was added, so dashlets with no
		// parameters get none set.
		if (initParams.getInitParams() != null && !initParams.getInitParams().isEmpty()) {
			dashlet.setInitParams(initParams);
		}
		return dashlet;
	}

	private DataSource toDataSource(AbstractSourceReference sourceReference, SessionReference sessionReference) {
		if (sourceReference == null) {
			return null;
		}
		DataSource ds = new DataSource();
		Server server = new Server();
		server.setHost(sourceReference.getId());
		ds.setServer(server);
		// A source counts as online whenever its type is anything other than SourceType.local.
		ds.setOnline(SourceType.local != sourceReference.getType());
		if (sessionReference != null) {
			Session session = new Session();
			session.id = sessionReference.getUniqueSessionId();
			session.type = sessionReference.getType().getExternalId();
			ds.setSession(session);
		}
		return ds;
	}

	/**
	 * Each active criterion expands into zero or more filter strings, collected in one flat list;
	 * the Filters object is handed that list even when it is empty, never null.
	 */
	private Filters toFilters(FilterConfigInterface filterConfig) {
		Filters filters = new Filters();
		List<String> result = new ArrayList<String>();
		Collection<AbstractFilterCriterion> activeCriteria = filterConfig.getActiveCriteria();
		if (activeCriteria != null && !activeCriteria.isEmpty()) {
			for (AbstractFilterCriterion criterion : activeCriteria) {
				ExternalFilterStringTranslation externalFilterStringTranslation = criterion.createExternalFilterStringTranslation();
				if (externalFilterStringTranslation != null) {
					result.addAll(externalFilterStringTranslation.createFilterStrings());
				} else {
					// Unsupported criteria are skipped instead of failing the whole conversion.
					logger.info("Omitted filter of type " + criterion.getTypeId() + " because it is not supported via REST (This log message will be ommited for the next 10 minutes)");
				}
			}
		}
		filters.setFilter(result);
		return filters;
	}

	/**
	 * Built with throttling for WARNING level and for messages matching the omitted-filter text,
	 * at a ten-minute log interval.
	 */
	private static final Logger logger = ThrottledLogger.builder(PortletMapping.class.getName()).
		throttle(Level.WARNING).throttle(Pattern.compile("Omitted filter of type.*")).logInterval(10, TimeUnit.MINUTES).build();
}

/*
 * Serves chart refresh requests: it turns the portlet request into a server chart request and
 * drops the sources the caller may not read. It then asks the chart processor for the data and
 * adds one empty "no permission" series for each dropped source. Other request ids get null. The
 * base server interface and chart processor come from adapters. Progress is started before the
 * work and marked done only on the success path.
 */
package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.interfaces.BaseServerInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartProcessorInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartProcessorUtil;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRequest;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ServerChartRequest;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ServerChartResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class handles requests from the ChartPortletDataProvider.
 */
public class ChartRequestResponseHandler extends AbstractRequestResponseHandler {

	private final static Logger logger = Logger.getLogger(ChartRequestResponseHandler.class.getName());


	public PortletResponseInterface handlePortletRequest(
			ProgressInfoInterface progressInfo,
			PortletTypeInterface portletType,
			PortletRequestInterface portletRequest,
			PortletResponseInterface portletResponse) {
		int requestId = portletRequest.getRequestId();
		// Only the default refresh id is handled; every other request falls through to the null
		// return, so the casts below rely on this check.
		if (ChartPortletDataProvider.isDefaultRefreshRequest(requestId)) {
			ChartRefreshRequest chartRefreshRequest = (ChartRefreshRequest) portletRequest;
			ChartRefreshResponse chartRefreshResponse = (ChartRefreshResponse) portletResponse;

			progressInfo.startProgress(100);

			ServerChartRequest serverChartRequest = convert(chartRefreshRequest);

			// check permissions
			SystemPermissionChecker permissionChecker = getBaseServerInterface();
			List<ChartSource> noPermissionSources = new ArrayList<ChartSource>();

			boolean readStoredSession;
			// The stored-session permission is computed once outside the loop, since it does not
			// depend on the source; it needs both chart data and stored session read rights.
			readStoredSession = permissionChecker.hasPermission(
					new Permission[] { Permission.ReadChartData, Permission.ReadStoredSession });
			
			List<ChartSource> sources = serverChartRequest.getSources();
			for (ChartSource chartSource : sources) {
				SessionReference sessionReference = chartSource.getSessionReference();

				boolean hasPermission = false;
				// Stored sessions use the shared flag; every other session type is checked against
				// its own session reference, so live and stored sources can get different results.
				if (SessionType.stored == sessionReference.getType()) {
					hasPermission = readStoredSession;
				} else {
					hasPermission = permissionChecker.hasSystemPermission(sessionReference,
							new Permission[] { Permission.ReadChartData });
				}

				if (!hasPermission)
					noPermissionSources.add(chartSource);
			}

			// Unreadable sources are removed from the request's source list before the processor
			// sees it. For example, three sources with one unreadable stored session send two to
			// the processor and later gain one empty series.
			sources.removeAll(noPermissionSources);
			
			// get the response
			ChartProcessorInterface chartProcessor = getChartProcessor(); 
			ServerChartResponse chartResponse = null; 

			// A processor failure is logged and leaves chartResponse null, so the reply still
			// carries the no-permission series instead of failing the whole request.
			try {
				chartResponse = chartProcessor.getChartResponse(serverChartRequest);
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage(), e);
			} 

			chartRefreshResponse.setKey("test chart resonse");

			if(chartResponse!=null){
				chartRefreshResponse = convert(chartResponse, chartRefreshResponse);
			}

			List<ChartSeries<?>> seriesList = new ArrayList<ChartSeries<?>>();

			// The series list can be null when the processor failed or returned none, hence the
			// guard before copying.
			if (chartRefreshResponse.getChartSeries() != null)
				seriesList.addAll(chartRefreshResponse.getChartSeries());

			// Each source removed above gets a placeholder series, so every requested source still
			// shows up in the reply.
			for (ChartSource noPermissionSource : noPermissionSources) {
				ChartSeries<Object> noPermissionEmptySeries = ChartProcessorUtil.createNoPermissionEmptySeries(noPermissionSource);
				seriesList.add(noPermissionEmptySeries);
			}
			
			chartRefreshResponse.setChartSeries(seriesList);

			progressInfo.done();

			return chartRefreshResponse;

		}

		return null;

	}

	/**
	 * Copies resolution, timeframe, sources and the expand-timeframe flag into a fresh
	 * DefaultChartRequest; nothing else from the portlet request is passed on.
	 */
	private ServerChartRequest convert(ChartRefreshRequest chartRefreshRequest) {
		ServerChartRequest serverChartRequest = new DefaultChartRequest();

		serverChartRequest.setChartResolution(chartRefreshRequest.getChartResolution());
		serverChartRequest.setTimeframe(chartRefreshRequest.getTimeframe());
		serverChartRequest.setSources(chartRefreshRequest.getChartSources());

		serverChartRequest.setExpandTimeframe(chartRefreshRequest.isExpandTimeframe());

		return serverChartRequest;
	}

	/**
	 * Overwrites series, server timestamp and resolution on the given response and returns that
	 * same object.
	 */
	private ChartRefreshResponse convert(ServerChartResponse serverChartResponse, ChartRefreshResponse chartRefreshResponse) {

		chartRefreshResponse.setChartSeries(serverChartResponse.getChartSeries());
		chartRefreshResponse.setServerTimeStamp(serverChartResponse.getServerTimeStamp());
		chartRefreshResponse.setChartResolution(serverChartResponse.getChartResolution());

		return chartRefreshResponse;
	}

	private ChartProcessorInterface getChartProcessor() {
		return (ChartProcessorInterface) getAdapter("chartProcessor");
	}

	private BaseServerInterface getBaseServerInterface() {
		return (BaseServerInterface) getAdapter("baseServerInterface");
	}
}

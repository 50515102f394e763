/*
 * Generates report files for a list of dashboards named in ReportingTaskParams. report looks up
 * each dashboard's configuration through ServerInterface, builds a Dashboard, attaches an
 * InternalEventDelegator, refreshes the data and has ServerReportManager write a file named by
 * timestamp and report type into the given directory. The delegator handles the request events a
 * dashboard posts: for custom requests on known portlets it creates the portlet type's handler,
 * gives it adapters taken from ServerInterface, runs it and passes the response back to the
 * portlet. Registration of this component is gated by a system property read once at class load
 * together with a license property read on each check.
 */
package com.dynatrace.diagnostics.server.shared.reporting.job;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.RequestResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.SimpleProgressInfoStub;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardEventPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Dashboard;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseCreatorInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.reporting.ServerReportManager;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskHandler;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of ReportManagerInterface
 */
public class ScheduledReportManager implements ReportManagerInterface {

	/**
	 * Set once in the static block below; it stays false unless the register property is present
	 * and equals "true" ignoring case, as Boolean.valueOf requires.
	 */
	private static boolean SHOULD_BE_REGISTERED = false;
	private static final String PROPERTY_NAME_REGISTER = "com.dynatrace.diagnostics.scheduler.reportmanager.register";
	
	static {
		final String proptertyRegister = System.getProperty(PROPERTY_NAME_REGISTER);
		if(proptertyRegister != null) {
			SHOULD_BE_REGISTERED = Boolean.valueOf(proptertyRegister);
		}
	}
	
	/**
	 * 
	 * is controlled by set java system property {@link #PROPERTY_NAME_REGISTER} and the license
	 * (license property is {@code com.dynatrace.diagnostics.enableScheduling.license})
	 * 
	 * @return true if the component {@link ScheduledReportManager} should be registered.
	 */
	public static boolean isAllowedToBeRegistered() {
		// The license property defaults to "true" when unset, so for example register=true with no
		// license property gives true, while license=false gives false whatever register says.
		final boolean isSupportedByLicense = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.enableScheduling.license", "true"));

		return SHOULD_BE_REGISTERED && isSupportedByLicense;
	}
	
	
	private static final class InternalEventDelegator implements DashboardEventPostInterface<DashboardRequestEvent> {
		
		private DashboardInterface dashboard;
		private ServerInterface serverInterface;
		
		public InternalEventDelegator(ServerInterface serverInterface, Dashboard dashboard) {
			this.dashboard = dashboard;
			this.serverInterface = serverInterface;
		}
		
		@Override
		public void postEvent(DashboardRequestEvent dashboardEvent) {
			// Wraps the single event in a one-element list so both entry points share the loop in
			// postEvents.
			postEvents(Arrays.asList(dashboardEvent));
		}

		public void postEvents(List<DashboardRequestEvent> dashboardEvents) {
			for (DashboardRequestEvent dashboardRequestEvent : dashboardEvents) {
				List<PortletRequestEvent> portletRefreshEvents = dashboardRequestEvent.getPortletRefreshEvents();
				
				for (PortletRequestEvent portletRequestEvent : portletRefreshEvents) {
					final RequestResponseCreatorInterface requestResponseCreator = portletRequestEvent.getRequestResponseCreator();
		
					final PortletRequestInterface portletRequest = portletRequestEvent.getPortletRequest();
					// A response is created for every request, but only custom requests whose
					// portlet is found on the dashboard are processed and notified; the responses
					// for all other requests are dropped.
					final PortletResponseInterface portletResponse = requestResponseCreator.createPortletResponse(portletRequest);
					
					PortletInterface portletInterface = this.dashboard.getPortletById(portletRequest.getPortletId().toString());
					if(portletInterface != null && RequestResponseType.Custom == portletRequest.getRequestType()) {
						// do custom processing
						try {
							final PortletTypeInterface portletType = portletInterface.getConfig().getType();
							
							// A fresh handler is created for each custom request, and all adapters
							// are set under fixed string keys before handlePortletRequest is
							// called.
							final RequestResponseHandlerInterface requestResponseHandler = portletType.createRequestResponseHandler();
							requestResponseHandler.setAdapter("chartProcessor", this.serverInterface.getChartProcessor());
							requestResponseHandler.setAdapter("resourceDumpAccess", this.serverInterface);
							requestResponseHandler.setAdapter("analyzerInterface", new AnalyzerTaskHandler(this.serverInterface,
									this.serverInterface.getSessionManager(),
									null,
									this.serverInterface.getUserPermissionInfo(),
									this.serverInterface.getLicenseStatus(),
									this.serverInterface.getAnalyzerFactory()));
							requestResponseHandler.setAdapter("serverInterface", this.serverInterface);
							
							requestResponseHandler.handlePortletRequest(
									new SimpleProgressInfoStub(),
									portletInterface.getConfig().getType(),
									portletRequest, 
									portletResponse);
						} catch (PortletInitializationException e) {
							// Only PortletInitializationException is caught; after logging it, the
							// portlet is still notified with the response as it stands, while
							// other exceptions propagate out of postEvents.
							if(log.isLoggable(Level.SEVERE)) {
								log.log(Level.SEVERE, e.toString(), e);
							}
						}
						// notify portlet about the available response
						portletInterface.notifyResponseReceived(portletResponse);
					}
				}
			}
		}
		
		@Override
		public boolean hasPermission(AbstractSourceReference sourceReference, Permission[] permission) {
			// Permission checks are answered by the dashboard this delegator was built with.
			return this.dashboard.hasPermission(sourceReference, permission);
		}
		
		public boolean hasSystemPermission(AbstractSourceReference sourceReference, SessionReference sessionReference, Permission[] permission) {
			return this.dashboard.hasSystemPermission(sourceReference, sessionReference, permission);
		}
	}
	
	
	private static final Logger log = LoggerFactory.make();

	private final ServerInterface serverInterface;
	
	public ScheduledReportManager(ServerInterface serverInterface) {
		this.serverInterface = serverInterface;
	}
	
	
	@Override
	public void report(ReportingTaskParams params) {
		// try to find every dashboard
		// generate reports for each dashboard
		// store them at given directory
		
		List<DashboardReportDescriptor> list = params.getDashboardReportDescriptors();
		for (DashboardReportDescriptor dashboardReportDescriptor : list) {
			// The name can be null for a descriptor built with the no-argument constructor; when
			// the lookup returns no configuration, the else branch logs a warning and moves on to
			// the next descriptor.
			final DashboardConfig dashboardConfig = this.serverInterface.getDashboardConfiguration(dashboardReportDescriptor.getDashboardName());
			if(dashboardConfig != null) {
				final Dashboard dashboard = new Dashboard(dashboardConfig);
				// The delegator is attached before refreshData so that request events posted
				// during the refresh reach InternalEventDelegator.
				dashboard.setDashboardEventDelegator(new InternalEventDelegator(this.serverInterface, dashboard));

				final RefreshEvent refreshEvent = new RefreshEvent();
				dashboard.refreshData(refreshEvent);
				
				// The name is the current millisecond count, a dot and the report type's string
				// form, for example 1000 and type X give "1000.X"; a null path makes java.io.File
				// resolve the name against the working directory, and two dashboards of the same
				// type reported within one millisecond get the same file name.
				File outputFile = new File(params.getPath(),
						String.valueOf(System.currentTimeMillis())
								+ "." + (dashboard.getConfig()).getReportConfig().getReportType().toString()
				);
				
				final ServerReportManager drm = new ServerReportManager();
				try {
					if(log.isLoggable(Level.INFO)) {
						log.info("reporting dashboard: " + dashboard.getName());
						// getCanonicalPath can throw IOException, and only when INFO is loggable;
						// that exception is caught below and skips this dashboard's report.
						log.info("output file: " + outputFile.getCanonicalPath());
					}
					// Any exception here is logged at WARNING by the catch below and the loop
					// continues with the next dashboard, so one failing dashboard does not stop
					// the others.
					drm.reportDashboard(dashboard, dashboardConfig, null, outputFile);
				}
				catch(Exception e) {
					if(log.isLoggable(Level.WARNING)) {
						log.log(Level.WARNING, e.toString(), e);
					}
				}
			}
			else {
				if(log.isLoggable(Level.WARNING)) {
					log.warning("dashboard: '" + dashboardReportDescriptor.getDashboardName() + "' not found.");
				}
			}
		}

		
	}

}

/*
 * Exposes client functions as a JAX-RS resource under /management. The OpenPurePath endpoints,
 * reachable by GET and POST, answer with a fixed success text. Report/{reporttype} picks a
 * dashboard by name or takes the active one, refreshes it, checks the license through the
 * communication manager behind the dashboard's data source, and then writes a timestamped report
 * file with ServerReportManager. The response carries the report's absolute path, or a 404, 403 or
 * 500 status with a short message.
 */
package com.dynatrace.diagnostics.client.webservices;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.local.LocalCommunicationManager;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportRenderException;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XMLReportResult;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.reporting.ServerReportManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/management" )
public class ClientRESTManagement {	
  
	@POST	
	@Path("OpenPurePath")	
	@Produces("text/plain")
	public Response openPurePathPOST(@FormParam("Server") String server,
			@FormParam("ServerPort") int serverport,
			@FormParam("PurePathCount") int count) {		
		// The form parameters are forwarded to the query-parameter variant, so both verbs produce
		// the same response.
		return openPurePath(server, serverport, count);
	}
	
	@GET
	@Path("OpenPurePath")	
	@Produces("text/plain")
	public Response openPurePath(@QueryParam("Server") String server,
			@QueryParam("ServerPort") int serverport,
			@QueryParam("PurePathCount") int count) {	
		
		Response.ResponseBuilder builder = null;
		
		builder = Response.ok("PurePath Service Request successful");			
		
		return builder.build();
	}	
	
	@GET
	@Path("Report/{reporttype}")	
	@Produces("text/plain")
	public Response generateReport(@PathParam("reporttype") String reportType, 
			@QueryParam("dashboardname") String dashboardname) {
		// The builder starts as 200 OK; the branches below either return early with another status
		// or change the status on failure.
		Response.ResponseBuilder builder = Response.ok();

		String userId = null;
		DashboardInterface activeDashboard = null;
		// Names are compared exactly and case-sensitively, and the first opened dashboard that
		// matches wins; without a name the active dashboard is used.
		if (dashboardname != null) {
			for (DashboardInterface opendDashboard : Client.getDashboardManager().getOpenedDashboards()) {
				if (opendDashboard.getName().equals(dashboardname)) {
					activeDashboard = opendDashboard;
					break;
				}
			}
		} else {
			activeDashboard = Client.getDashboardManager().getActiveDashboard();
		}

		if (activeDashboard == null) {
			builder.status(Response.Status.NOT_FOUND);
			builder.entity("Dashboard could not be found");
			return builder.build();
		} else {
			// The dashboard is refreshed, with a user trigger, before the report is produced.
			activeDashboard.refreshData(new RefreshEvent(RefreshEvent.RefreshEventTrigger.User));	
		}
			
		// The user ID becomes the logged-in user for a server manager, "<local>" for a local
		// manager, and stays null for anything else.
		CommunicationManagerInterface managerInterface = CommunicationRegistry
				.getInstance().getCommunicationManager(
						activeDashboard.getConfig().getSourceReference());
		if (managerInterface instanceof ServerCommunicationManager) {
			userId = ((ServerCommunicationManager) managerInterface)
					.getLoggedUserId();
		} else if (managerInterface instanceof LocalCommunicationManager) {
			userId = "<local>";
		}
		
		
		// The license is checked only when a manager and a license result both exist; a license
		// without dashboard reporting yields 403 with the edition name in the message.
		if (managerInterface != null) {
			LicenseResult licenseResult = managerInterface.getLicenseStatus();
			if (licenseResult != null
					&& !licenseResult.isReportingDashboardsSupported()) {
				// report that the license does not allow dashboard reporting
				String message = "Sorry, your license '"
						+ licenseResult.getEditionName() + "'" + " does not allow to "
						+ "report dashboards." + " ";
				
				builder = Response.status(Response.Status.FORBIDDEN);
				builder.entity(message);
				return builder.build();
			}
		}
		
		Map<String, Object> headers = new LinkedHashMap<String, Object>();
		builder.entity(new XMLReportResult(activeDashboard, headers));		

		final ServerReportManager reportManager = new ServerReportManager();
		try {			
			final DashboardConfig dashboardConfig = activeDashboard.getConfig();
			// The path segment is upper-cased to find the enum constant, so "pdf" selects PDF; an
			// unknown name makes valueOf throw IllegalArgumentException, which the generic catch
			// turns into a 500 carrying the exception class name.
			if( reportType != null )
				dashboardConfig.getReportConfig().setReportType(ReportType.valueOf(reportType.toUpperCase()));
			
			// Only a directory is kept here: the parent of the configured output file if it has
			// one, otherwise the client's report directory. The file name itself is replaced
			// below.
			File outputFile = dashboardConfig.getReportConfig().getOutputFile();
			if(outputFile == null) {
				outputFile = Client.getClientConfig().getDirectoryReport();
			} else {
				if(outputFile.getParent() != null) {
					outputFile = outputFile.getParentFile();
				} else {
					outputFile = Client.getClientConfig().getDirectoryReport();
				}
			}
			
			/* build a timestamped report file name */
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			// The name is "report_", then the timestamp in yyyy-MM-dd_HH-mm-ss, then a dot and the
			// lower-case report type, so a PDF report gets report_<timestamp>.pdf; two requests
			// within the same second produce the same name.
			final String uniqueName = sdf.format(new Date());
			final StringBuilder fileName = new StringBuilder();
			fileName.append("report_");
			fileName.append(uniqueName);
			fileName.append(".");
			fileName.append(dashboardConfig.getReportConfig().getReportType().name().toLowerCase());			
			File reportFile = new File(outputFile, fileName.toString());			
			// dashboardConfig is the dashboard's own config, so the new output file stays set on
			// the dashboard, and that same value is read back below for the response.
			dashboardConfig.getReportConfig().setOutputFile(reportFile);
			reportManager.reportDashboard(activeDashboard, dashboardConfig, userId); 
			builder.entity(activeDashboard.getConfig().getReportConfig().getOutputFile().getAbsolutePath());								
		} catch (ReportRenderException e) {
			e.printStackTrace();
			builder.entity(e.getMessage());
			builder.status(Response.Status.INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			builder.entity(e.getClass().getName());
			builder.status(Response.Status.INTERNAL_SERVER_ERROR);
		}
		
		return builder.build();
	}
}

/*
 * Prepares dashboard configurations for reporting and hands them to a renderer chosen by report
 * type and format. The static pruning methods edit the configuration in place.
 * removeNonReportableDashlets and removeNotYetShownDashlets drop dashlets and report or record the
 * dropped names. throttleNumberOfDashlets cuts the enabled dashlets that remain to a configurable
 * cap. Every public reportDashboard overload ends in one private method, which checks the target
 * file, creates its parent directory and delegates rendering. The three limits are static debug
 * properties created at class load and logged when they differ from their defaults.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportFileUtil;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerReportManager {
	
	private static final Logger logger = Logger.getLogger(ServerReportManager.class.getName());

	private static final String MAX_DASHLETS_PROPERTY = "com.dynatrace.diagnostics.reporting.maxDashlets";
	private static final String MAX_IMAGES_PROPERTY = "com.dynatrace.diagnostics.reporting.maxImages";
	private static final String MAX_TABLE_ROWS_PROPERTY = "com.dynatrace.diagnostics.reporting.maxTableRows";

	private static final int DEFAULT_DASHLETS_LIMIT = 50;
	private static final int DEFAULT_IMAGES_LIMIT = 100;
	private static final int DEFAULT_TABLE_ROWS_LIMIT = 5000;
	
	/**
	 * Cap on reportable, enabled dashlets per non-XML report, enforced by
	 * throttleNumberOfDashlets; the default is 50, and 10 and Integer.MAX_VALUE are passed as the
	 * lower and upper bounds.
	 */
	public static IntegerDebugProperty REPORT_LIMIT_NUMBER_OF_DASHLETS = DebugFlagUtils.getIntegerProperty(
			MAX_DASHLETS_PROPERTY, DEFAULT_DASHLETS_LIMIT, 10, Integer.MAX_VALUE);
	
	/**
	 * Per-report image limit; the default is 100, and 10 is passed as the lower bound.
	 */
	public static IntegerDebugProperty REPORT_LIMIT_NUMBER_OF_IMAGES = DebugFlagUtils.getIntegerProperty(
			MAX_IMAGES_PROPERTY, DEFAULT_IMAGES_LIMIT, 10, Integer.MAX_VALUE);
	
	/**
	 * Per-report table row limit; the default is 5000, and 500 is passed as the lower bound.
	 */
	public static IntegerDebugProperty REPORT_LIMIT_NUMBER_OF_TABLE_ROWS = DebugFlagUtils.getIntegerProperty(
			MAX_TABLE_ROWS_PROPERTY, DEFAULT_TABLE_ROWS_LIMIT, 500, Integer.MAX_VALUE);
	
	static {
		// Only overridden values are logged, so a default setup writes nothing at INFO level.
		if(REPORT_LIMIT_NUMBER_OF_DASHLETS.getValue() != DEFAULT_DASHLETS_LIMIT) {
			logger.info("Using non-default limit of Dashlets per report: '" + REPORT_LIMIT_NUMBER_OF_DASHLETS.getValue() + "'");
		}
		
		if(REPORT_LIMIT_NUMBER_OF_IMAGES.getValue() != DEFAULT_IMAGES_LIMIT) {
			logger.info("Using non-default limit of images per report: '" + REPORT_LIMIT_NUMBER_OF_IMAGES.getValue() + "'");
		}
		
		if(REPORT_LIMIT_NUMBER_OF_TABLE_ROWS.getValue() != DEFAULT_TABLE_ROWS_LIMIT) {
			logger.info("Using non-default limit of table rows per report: '" + REPORT_LIMIT_NUMBER_OF_TABLE_ROWS.getValue() + "'");
		}
	}

	/**
	 * Writes to the output file taken from the dashboard's report config; if that file is null,
	 * the private overload throws ReportException.
	 */
	public void reportDashboard(DashboardInterface dashboard, DashboardConfig dashboardConfig, String timeframe,
			Collection<String> dashletsWithNotInitializedViewer) throws ReportException {

		reportDashboard(dashboard, dashboardConfig, timeframe, dashboardConfig.getReportConfig().getOutputFile(), dashletsWithNotInitializedViewer);
	}

	/**
	 * Reports the dashboard to the given file instead of the output file of its report config.
	 */
	public void reportDashboard(DashboardInterface dashboard, DashboardConfig dashboardConfig, String timeframe, File reportFile)
			throws ReportException {
		reportDashboard(dashboard, dashboardConfig, timeframe, reportFile, Collections.<String> emptySet());
	}

	/**
	 * Shared target of the public overloads; dashletsWithNotInitializedViewer is passed unchanged
	 * to the renderer.
	 */
	private void reportDashboard(DashboardInterface dashboard, DashboardConfig dashboardConfig, String timeframe, File reportFile,
			Collection<String> dashletsWithNotInitializedViewer) throws ReportException {
		/* check if the file path is set */
		// Checked before any directory is created or a renderer is looked up.
		if (reportFile == null) {
			throw new ReportException("Cannot report dashboard, output file is not set.");
		}

		/* make sure that directory to report to exists */
		ReportType reportType = dashboardConfig.getReportConfig().getReportType();
		// The format is looked up per report type, so the type has to be read first.
		String reportFormat = dashboardConfig.getReportConfig().getReportFormat(reportType);
		// getParentFile returns null for a bare name such as "report.pdf"; no directory is created
		// then, and the path is resolved against the working directory.
		File directory = reportFile.getParentFile();

		// exists is checked before mkdirs because mkdirs returns false for a directory that is
		// already there, which would otherwise raise the exception.
		if (directory != null && !directory.exists() && !directory.mkdirs()) {
			throw new ReportException("Failed to create output Directory \"" + directory.getAbsolutePath() + "\"!");
		}

		// If rendering fails, the directory created above is left in place.
		ReportRendererFactory.getInstance().getRenderer(reportType, reportFormat)
				.reportDashboard(dashboard, dashboardConfig, timeframe, reportFile, reportType,
						dashletsWithNotInitializedViewer);
	}

	/**
	 * Maps each format key to its description, either for one report type or, when the argument is
	 * null or empty, for all types.
	 */
	public Map<String, String> getReportFormats(String stringReportType) {
		Map<String, ReportRendererDescription> formats;

		if (stringReportType != null && !stringReportType.isEmpty()) {
			// valueOf is case-sensitive and throws IllegalArgumentException for a name that
			// matches no ReportType constant.
			ReportType reportType = ReportType.valueOf(stringReportType);
			formats = ReportRendererFactory.getInstance().getRenderFormats(reportType);
		} else {
			formats = ReportRendererFactory.getInstance().getAllRenderFormats();
		}

		// Puts default formats first and sorts alphabetically within each group; for example, keys
		// b (default), a and c iterate as b, a, c. The comparator looks keys up in formats, so
		// only keys of that map may be inserted, as the loop below does.
		Map<String, String> result = new TreeMap<>(new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				if (formats.get(o1).isDefault() && formats.get(o2).isDefault()) {
					return o1.compareTo(o2);
				}

				if (formats.get(o1).isDefault()) {
					return -1;
				} else if (formats.get(o2).isDefault()) {
					return 1;
				}

				return o1.compareTo(o2);
			}
		});

		for (Map.Entry<String, ReportRendererDescription> entry : formats.entrySet()) {
			result.put(entry.getKey(), entry.getValue().getDescription());
		}

		return result;
	}
	
	/**
	 * Delegates naming to ReportFileUtil and passes the report type's enum name in lower case, so
	 * XML becomes "xml".
	 */
	public static File getNextFilename(DashboardConfig dc, File folder) {
        return ReportFileUtil.createFileRegardingExt(
                dc.getReportConfig().getReportType().name().toLowerCase(), null, folder);
    }

	/**
	 * Removes dashlets from the dashboard which exceed the maxDashlets value.
	 * 
	 * @param dashboard
	 *            dashboard, which will be modified
	 */
	public static void throttleNumberOfDashlets(DashboardConfig dashboard) {
		if (ReportType.XML.equals(dashboard.getReportConfig().getReportType())) {
			return; // nothing to throttle in xml-report
		}

		int enabledDashlets = 0;
		List<PortletConfig<?>> removeDashlets = new ArrayList<>();
		Collection<PortletConfig<?>> dashlets = dashboard.getPortletConfigs();
		// Sorting a copied array leaves the configuration's own collection in its order and lets
		// the removals below happen outside any iteration over it.
		PortletConfig<?>[] dashletArr = dashlets.toArray(new PortletConfig[dashlets.size()]);
		Arrays.sort(dashletArr, new Comparator<PortletConfig<?>>() {

			@Override
			public int compare(PortletConfig<?> o1, PortletConfig<?> o2) {
				// Ascending report position, so the dashlets placed last in the report are the
				// ones removed.
				return o1.getReportConfig().getReportPosition() - o2.getReportConfig().getReportPosition();
			}
		});

		for (PortletConfig<?> d : dashletArr) {
			// Only reportable, enabled dashlets count toward the limit; the others are neither
			// counted nor removed. With a limit of 50 and 53 counted dashlets, the 51st to 53rd by
			// position are removed.
			if (d.getType().supportsReporting() && d.getReportConfig().isEnabled()) {
				enabledDashlets++;
				if (enabledDashlets > REPORT_LIMIT_NUMBER_OF_DASHLETS.getValue()) {
					removeDashlets.add(d);
				}
			}
		}

		// Removed names are recorded through setRemovedDashlets in report-position order; nothing
		// is recorded when the limit is not exceeded.
		if (removeDashlets.size() > 0) {
			List<String> dashletNames = new ArrayList<>(removeDashlets.size());
			for (PortletConfig<?> dashlet : removeDashlets) {
				dashboard.removePortletConfig(dashlet);
				dashletNames.add(dashlet.getName());
			}

			if(logger.isLoggable(Level.WARNING))
				logger.warning("Removed " + removeDashlets.size() + " Dashlet configurations from reporting because " +
					"the limit for the number of Dashlets in one report, " + REPORT_LIMIT_NUMBER_OF_DASHLETS + 
					", was exceeded.");
			
			dashboard.getReportConfig().setRemovedDashlets(dashletNames.toArray(new String[removeDashlets.size()]));
		}
	}

	/**
	 * removes all dashlets to report which do not support reporting or are
	 * disabled for reporting.
	 * 
	 * @param dashboardConfig
	 * 
	 * @return names of dashlets that are enabled for reporting but do not support it
	 */
	public static Collection<String> removeNonReportableDashlets(DashboardConfig dashboardConfig) {

		// Removals are collected first and applied afterwards, so the configuration's collection
		// is not changed while it is being iterated.
		List<PortletConfig<?>> removeList = new ArrayList<>();
		// TreeSet keeps the names sorted and drops duplicates, so two unsupported dashlets with
		// the same name give one entry.
		Set<String> dashletsWithoutReportSupport = new TreeSet<>();

		for (PortletConfig<?> dashlet : dashboardConfig.getPortletConfigs()) {
			// Every unsupported dashlet is removed, but only the ones enabled for reporting are
			// returned; supported but disabled dashlets are removed through the else branch.
			if (!dashlet.getType().supportsReporting()) {
				removeList.add(dashlet);
				if (dashlet.getReportConfig().isEnabled()) {
					dashletsWithoutReportSupport.add(dashlet.getName());
				}
			} else if (!dashlet.getReportConfig().isEnabled()) {
				removeList.add(dashlet);
			}
		}

		for (PortletConfig<?> dashlet : removeList) {
			dashboardConfig.removePortletConfig(dashlet);
		}
		
		// Both messages are built only when FINE is enabled, which avoids the string work
		// otherwise.
		if(logger.isLoggable(Level.FINE)) {
			if(removeList.size() > 0)
				logger.fine("Removed " + removeList.size() + " Dashlet configurations before reporting as they are not reportable " +
					"or not selected for reporting in the Dashboard configuration.");
			
			if(!dashletsWithoutReportSupport.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				builder.append("Found ");
				builder.append(dashletsWithoutReportSupport.size());
				builder.append(" dashlets in dashboard that do not support reporting: ");
				for(String str : dashletsWithoutReportSupport) {
					builder.append("\n");
					builder.append(str);
				}
				
				logger.fine(builder.toString());
			}
				
		}
		
		// return the dashlets not supporting the reporting
		return dashletsWithoutReportSupport;
	}
	
	/**
	 * removes all dashlets to report which have not been initialized yet,
	 * as they could not show any data yet.
	 * 
	 * @param dashboardConfig
	 * 
	 */
	public static void removeNotYetShownDashlets(DashboardConfig dashboardConfig) {
		
		// Disabled dashlets are skipped and stay in the configuration; only enabled ones are
		// checked for a shown viewer.
		List<PortletConfig<?>> removeList = new ArrayList<>();
		
		for(PortletConfig<?> config : dashboardConfig.getPortletConfigs()) {
			if(!config.getReportConfig().isEnabled()) {
				continue;
			}
			
			AbstractPortletViewer viewer = AbstractPortletViewer.getViewer(config);
			// A missing viewer is treated the same as one that is not initialized.
			if(viewer == null || !viewer.isInitialized()) {
				removeList.add(config);
			}
		}
		
		if(removeList.size() > 0) {
			List<String> dashletNames = new ArrayList<>(removeList.size());
			for (PortletConfig<?> dashlet : removeList) {
				dashboardConfig.removePortletConfig(dashlet);
				dashletNames.add(dashlet.getName());
			}
			
			if(logger.isLoggable(Level.FINE) && removeList.size() > 0)
				logger.fine("Removed " + removeList.size() + " dashlet configurations before reporting as they were " +
					"not shown before and therefore would have had no data in the reports.");
			
			// Recorded through setEmptyRemovedDashlets, separately from the names that throttling
			// records.
			dashboardConfig.getReportConfig().setEmptyRemovedDashlets(dashletNames.toArray(new String[removeList.size()]));
		}
		
	}

	/**
	 * Writes to the report config's output file and passes an empty set of dashlet names with
	 * uninitialized viewers.
	 */
	public void reportDashboard(DashboardInterface dashboard, DashboardConfig dashboardConfig, String timeframe)
			throws ReportException {
		reportDashboard(dashboard, dashboardConfig, timeframe, Collections.<String> emptySet());
	}
}

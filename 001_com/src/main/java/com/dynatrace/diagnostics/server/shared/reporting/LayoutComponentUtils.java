/*
 * Turns a dashboard into an ordered list of report layout components and adds small helpers for
 * unit conversion, image encoding, text cleanup and image grids. createLayoutComponents sorts the
 * portlets by report position and asks each portlet's reporter for a component. It wraps that
 * component in a two-row grid under a dashlet header, and drops grids once the running table-row
 * or image totals pass the server limits. Names of dropped, empty and unreportable dashlets are
 * then gathered into a notice at the end. A final depth-first pass attaches anchors to dashlet
 * headers and links tables to their dashlet's sessions and filters; for PDF it rejects any
 * component used twice.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletReporterInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.ExternalFilterStringTranslation;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportDashletComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportImageComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLabelComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSize;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSpacerComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTableComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportUnit;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.MarkupTextRangesProvider;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.MarkupTextRangesProvider.MarkupRange;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.MarkupUtils;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.MatchHandlerProviderInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.uri.ReportUriUtils;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Utility class for report components
 */
public class LayoutComponentUtils {

	/**
	 * Logs failed report-config copies, reporter exceptions and anchors with no dashlet header to
	 * attach to.
	 */
	private static final Logger LOGGER = Logger.getLogger(LayoutComponentUtils.class.getName());
	/**
	    * Millimeter per Point.
	    */
	private static final float MM_PER_POINT = 0.353F;

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private LayoutComponentUtils() {
	}

	/**
	 * Leaves out the chart data tables; the same as passing includeChartTable false.
	 */
	public static List<ReportLayoutComponentInterface> createLayoutComponents(DashboardInterface dashboard, DashboardConfig dc, Collection<String> unreportableDashlets) {
		return createLayoutComponents(dashboard, dc, false, unreportableDashlets);
	}

	

	/**
	 * Passes an empty set, so the closing notice lists no unreportable dashlets and only appears
	 * if config-removed, empty or limit-dropped dashlets exist.
	 */
	public static List<ReportLayoutComponentInterface> createLayoutComponents(DashboardInterface aDashboard, DashboardConfig dashboardConfig) {
		return createLayoutComponents(aDashboard, dashboardConfig, Collections.<String> emptySet());
	}

	/**
	 * Creates a List of ReportLayoutComponentInterface for given dashboard. Including limitations to z.B. Longer PDF reports. 
	 * If Limits are reached, the removed dashlets are listed inside a "missing Dashlets" Element.
	 * <br>
	 * <br>
	 * 
	 * This method considers several settings for the report:<br>
	 * - Portlet Position<br>
	 * - {@link ServerReportManager#REPORT_LIMIT_NUMBER_OF_DASHLETS}<br>
	 * - {@link ServerReportManager#REPORT_LIMIT_NUMBER_OF_IMAGES}<br>
	 * - {@link ServerReportManager#REPORT_LIMIT_NUMBER_OF_TABLE_ROWS}<br>
	 * 
	 * The {@link PortletInterface#getReporter()} decides, which portlet type can be reported.<br>
	 * 
	 * @param dashboard to report on
	 * @param dc configuration of the dashboard
	 * @param includeChartTable should the Dashlet-Table (with data values of the chart) be included
	 * @param unreportableDashlets names of Dashlets that could not be reported
	 * @return layout components. Is never null.
	 */
	public static List<ReportLayoutComponentInterface> createLayoutComponents(DashboardInterface dashboard, DashboardConfig dc, boolean includeChartTable,
			Collection<String> unreportableDashlets) {
		
		PortletInterface[] portlets = dashboard.getPortlets();
		// Sorts the array from getPortlets in place, ascending by report position; Arrays.sort on
		// objects is stable, so equal positions keep the dashboard's order.
		Arrays.sort(portlets, new Comparator<PortletInterface>() {

			public int compare(PortletInterface o1, PortletInterface o2) {
				return o1.getConfig().getReportConfig().getReportPosition() - o2.getConfig().getReportConfig().getReportPosition();
			}
		});

		// sum up number of rows and images of the report
		final AtomicInteger numberOfRows = new AtomicInteger();
		// AtomicInteger serves as a mutable counter that countTableRowsAndImages updates through
		// its parameters; the totals keep growing over all portlets, including dropped ones.
		final AtomicInteger numberOfImages = new AtomicInteger();

		// Seeded with the names already removed in the dashboard's report config; names dropped
		// for limits are appended to this same list.
		List<String> dashletsNotInserted = getRemovedDashlets2(dc);
		List<String> emptyDashletsNotInserted = getEmptyRemovedDashlets2(dc);

		// Taken before the loop, so it counts only the config-removed names; it picks the
		// dashlet-limit sentence in the notice.
		int alreadyInserted = dashletsNotInserted.size();
		int rowsExceeded = 0;
		int imagesExceeded = 0;

		List<ReportLayoutComponentInterface> layoutComponents = new ArrayList<ReportLayoutComponentInterface>(portlets.length);
		for (PortletInterface portletInterface : portlets) {
			PortletReporterInterface pr = portletInterface.getReporter();
			// Settings are looked up in dc by portlet id, so a portlet with no matching config in
			// dc is skipped.
			PortletConfig<?> portletConfig = dc.getPortletConfigById(portletInterface.getId());

			if (pr == null || portletConfig == null) {
				// cannot report that Dashlet
				continue;
			} else if (!portletConfig.getReportConfig().isEnabled()) {
				// reporting is disabled for this Dashlet
				continue;
			}

			// must copy
			try {
				// The portlet's report config is replaced by a copy that carries the dashboard's
				// orientation and page size, so the object it held before is not altered; dirty is
				// set false after the two setters.
				ReportConfig copiedReport = (ReportConfig) portletInterface.getConfig().getReportConfig().copy();
				copiedReport.setOrientation(dc.getReportConfig().getOrientation());
				copiedReport.setPageSize(dc.getReportConfig().getPageSize());
				copiedReport.setDirty(false);
				portletInterface.getConfig().setReportConfig(copiedReport);
			} catch (ObjectCopyException e) {
				// On copy failure the portlet keeps its own orientation and page size, and the
				// loop goes on.
				LOGGER.warning("Could not copy report config, cannot adjust orientation/page size!");
			}
			
			// Runs even when the copy failed, so the parent link is then set on the uncopied
			// config.
			portletInterface.getConfig().getReportConfig().setParent(dc.getReportConfig());
			
			// Any exception from the reporter or from building the grid is logged, and only this
			// dashlet is skipped; it then appears neither in the report nor in the removed list.
			try {
				// get Dashlet Layout Component from the portlet's reporter
				ReportLayoutComponentInterface componentForPortlet = pr.createPortletReportComponent(portletInterface);

				// A null component means the reporter produced nothing, and the dashlet is left
				// out without a note.
				if (componentForPortlet != null) {
					// build Grid with one column: the Dashlet header above the reported component
					ReportGridComponent grid = new ReportGridComponent(1, 2);
					// The chart table is only requested from the reporter when includeChartTable
					// is true.
					ReportDashletComponent dashletComp =
							new ReportDashletComponent(portletInterface.getName(), buildFilterSummary(portletInterface), portletInterface.getDescription(),
									includeChartTable ? pr.getChartAsTable(portletInterface) : null, ReportUriUtils.getDashletDrillDown(portletInterface),
									portletInterface.getConfig());
					dashletComp.setKeepWithPrevious(false);
					grid.setItem(dashletComp, 1, 1, ReportAlign.left);
					grid.setItem(componentForPortlet, 1, 2, ReportAlign.left);

					// number of rows and images may not exceed a given limit. 
					// real grid structure is resolved later. For now sum up the required rows and images
					countTableRowsAndImages(grid, numberOfRows, numberOfImages);

					// do not add next component, if images or rows exceeds limit
					if (numberOfRows.get() > ServerReportManager.REPORT_LIMIT_NUMBER_OF_TABLE_ROWS.getValue()
							|| numberOfImages.get() > ServerReportManager.REPORT_LIMIT_NUMBER_OF_IMAGES.getValue()) {

						// if the limit is reached, it is too late to abort generating the report.
						// therefore the generation of the report is already done
						// the component is not passed to the report renderer
						dashletsNotInserted.add(portletInterface.getName());
						// Rows are checked first, so a dashlet that pushes both totals over counts
						// only as rows exceeded. The totals never shrink, so once a limit is
						// passed every later dashlet with a component is dropped too. Example:
						// with a row limit of 1000, dashlets of 600 and 500 rows give 1100, so the
						// second and every later one are dropped.
						if (numberOfRows.get() > ServerReportManager.REPORT_LIMIT_NUMBER_OF_TABLE_ROWS.getValue()) {
							rowsExceeded++;
						} else {
							imagesExceeded++;
						}
					} else {
						layoutComponents.add(grid);
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Could not report Dashlet '" + portletInterface.getName() + "'", e);
			}

		}

		// Called after all dashlet grids, so the notice and the name labels come last and still
		// take part in the anchor pass below.
		appendRemovedDashletsMessage(numberOfRows, numberOfImages, dashletsNotInserted, 
				alreadyInserted, rowsExceeded, imagesExceeded, layoutComponents, emptyDashletsNotInserted, unreportableDashlets);
			
		// Each kept component is walked depth first. currentDashlet carries the latest dashlet
		// header from one top-level component to the next, and anchors met since that header wait
		// in the list.
		final HashSet<Long> usedComponentIds = new HashSet<Long>();
		ReportDashletComponent currentDashlet = null;
		final List<ReportLayoutComponentInterface.Anchor> anchors = new ArrayList<ReportLayoutComponentInterface.Anchor>();
		for (final ReportLayoutComponentInterface currentComponent : layoutComponents) {
			currentDashlet = processComponentAnchors(currentComponent, anchors, currentDashlet, usedComponentIds, 
					dc.getReportConfig().getReportType());
		}
		// Anchors still pending after the last component go to the last header seen; if no header
		// was ever seen, they stay unattached.
		if (!anchors.isEmpty() && currentDashlet != null) {
			currentDashlet.addAnchors(anchors);
			anchors.clear();
		}
		
		return layoutComponents;
	}

	/**
	 * Builds one notice text from up to four parts, each choosing a singular or plural message. It
	 * then appends a header component with that text, followed by one label per name. Nothing is
	 * added when all three name sources are empty.
	 */
	private static void appendRemovedDashletsMessage(AtomicInteger numberOfRows, AtomicInteger numberOfImages, List<String> dashletsNotInserted,
			int alreadyInserted, int rowsExceeded, int imagesExceeded, List<ReportLayoutComponentInterface> layoutComponents, List<String> emptyDashletsNotInserted, 
			Collection<String> unreportableDashlets) {
		// add note to the report, to which dashlets will not given in
		int numberDashletsNotInserted = emptyDashletsNotInserted.size();
		if (dashletsNotInserted.size() > 0 || numberDashletsNotInserted > 0 || !unreportableDashlets.isEmpty()) { 
			StringBuilder sb = new StringBuilder();
			sb.append(Messages.LayoutComponentUtils_DASHLETS_WERE_REMOVED);
                        
                        //empty Dashlets
                        if (numberDashletsNotInserted > 0){
	                        // One empty dashlet uses the fixed singular text; more fill the count
	                        // into the plural pattern, e.g. 3 merges 3 into it.
	                        if (numberDashletsNotInserted == 1) {
	                                sb.append(Messages.LayoutComponentUtils_REMOVED_EMPTY_DASHLETS_SINGULAR);
	                        } else {
	    				sb.append(TextUtils.merge(Messages.LayoutComponentUtils_REMOVED_EMPTY_DASHLETS_PLURAL, numberDashletsNotInserted));
	                        }
                        }           

                        if (dashletsNotInserted.size() > 0) {
				// alreadyInserted is the count of config-removed names; zero adds no dashlet-limit
				// sentence, even when limit-dropped names exist.
				if (alreadyInserted == 1) {
					sb.append(TextUtils.merge(Messages.LayoutComponentUtils_CANNOT_REPORT_MORE_DASHLETS, ServerReportManager.REPORT_LIMIT_NUMBER_OF_DASHLETS.getValue()));
				} else if (alreadyInserted > 0) {
					sb.append(TextUtils.merge(Messages.LayoutComponentUtils_CANNOT_REPORT_MORE_DASHLETS_MULTIPLE, ServerReportManager.REPORT_LIMIT_NUMBER_OF_DASHLETS
	                                                .getValue(), alreadyInserted));
				}
				// The row and image sentences report the configured limit and the final running
				// total, which includes the rows or images of dropped dashlets.
				if (rowsExceeded == 1) {
					sb.append(TextUtils.merge(Messages.LayoutComponentUtils_CANNOT_REPORT_MORE_TABLE_ROWS, ServerReportManager.REPORT_LIMIT_NUMBER_OF_TABLE_ROWS.getValue(), numberOfRows.get()));
				} else if (rowsExceeded > 0) {
					sb.append(TextUtils.merge(Messages.LayoutComponentUtils_CANNOT_REPORT_MORE_TABLE_ROWS_MULTIPLE, ServerReportManager.REPORT_LIMIT_NUMBER_OF_TABLE_ROWS.getValue(),
	                        					numberOfRows.get(), rowsExceeded));
				}
				if (imagesExceeded == 1) {
					sb.append(TextUtils.merge(Messages.LayoutComponentUtils_CANNOT_REPORT_MORE_IMAGES, ServerReportManager.REPORT_LIMIT_NUMBER_OF_IMAGES.getValue(), numberOfImages.get()));
				} else if (imagesExceeded > 0) {
					sb.append(TextUtils.merge(Messages.LayoutComponentUtils_CANNOT_REPORT_MORE_IMAGES_MULTIPLE, ServerReportManager.REPORT_LIMIT_NUMBER_OF_IMAGES.getValue(), 
	                        					numberOfImages.get(), imagesExceeded));	
				}
                        }
			
				// Unreportable names are counted here but not merged into dashletsNotInserted, so
				// each source gets its own labels below.
				if (!unreportableDashlets.isEmpty()) {
					int numberOfUnreportableDashlets = unreportableDashlets.size();
					if (numberOfUnreportableDashlets == 1) {
						sb.append(Messages.LayoutComponentUtils_REMOVED_UNREPORTABLE_DASHLET_SINGULAR);
					} else if (numberOfUnreportableDashlets > 1) {
						sb.append(TextUtils.merge(Messages.LayoutComponentUtils_REMOVED_UNREPORTABLE_DASHLETS_PLURAL, numberOfUnreportableDashlets));						
					}
				}		
			layoutComponents.add(new ReportDashletComponent(Messages.LayoutComponentUtils_REMOVED_DASHLETS, "", sb.toString())); //$NON-NLS-1$
			
			// Empty dashlets already in dashletsNotInserted are skipped so a name is not labelled
			// twice; unreportable names are not checked against the other lists.
			for (String dashletName : emptyDashletsNotInserted) {
				if (!dashletsNotInserted.contains(dashletName)) {
					layoutComponents.add(new ReportLabelComponent(dashletName));
				}
			}
			for (String removedDashletName : dashletsNotInserted) {
				layoutComponents.add(new ReportLabelComponent(removedDashletName));
			}			
			for (String removedDashletName : unreportableDashlets) {
				layoutComponents.add(new ReportLabelComponent(removedDashletName));
			}			
		}
	}
	/**
	 * Visits one component, recursing into grid cells row by row, and returns the dashlet header
	 * that is current afterwards, so callers can thread that state through sibling components.
	 */
	private static ReportDashletComponent processComponentAnchors(final ReportLayoutComponentInterface comp, final List<ReportLayoutComponentInterface.Anchor> anchors,
			ReportDashletComponent currentDashlet, final Set<Long> usedComponentIds, ReportType reportType) {
		if (ReportType.PDF.equals(reportType)) {
			// Set.add returns false on a repeated id. The exception is not caught in
			// createLayoutComponents, so one reused component fails the whole PDF layout build.
			if (!usedComponentIds.add(comp.getReportComponentId())) {
				throw new IllegalStateException("A reporting component was used twice in one report. This is not allowed for PDF reporting, anchor: " + comp.getAnchorName()
						+ " to " + (currentDashlet != null ? currentDashlet.getName() : "unknown") + ". Reporting component of type: " + comp.getType());
			}
		}
		if (comp instanceof ReportDashletComponent) {
			// Anchors collected since the previous header are handed to that header before the new
			// one becomes current. A component's own anchor is added further down, so a header's
			// anchor waits and is attached to that header itself later.
			if (!anchors.isEmpty()) {
				// add collected anchors to the last Dashlet component 
				// so that the anchor points to the dashlet of the parent dashlet container component
				// and not to the first child
				if (currentDashlet == null) {
					LOGGER.warning("Cannot set list of anchors for report because there was no related Dashlet-component found.");
				} else {
					currentDashlet.addAnchors(anchors);
				}
				anchors.clear();
			}
			currentDashlet = (ReportDashletComponent) comp;
		} else if (comp instanceof ReportTableComponent && currentDashlet != null) {
			// A table takes the session references and active filter strings of the nearest
			// preceding header's portlet config, so its links open with that dashlet's context;
			// tables seen before any header are left unchanged.
			final ReportTableComponent reportTableComponent = (ReportTableComponent) comp;
			final PortletConfig portletConfig = currentDashlet.getPortletConfig();
			if (portletConfig != null) {
				reportTableComponent.getDataTable().setSessionReferencesForLink(portletConfig.getSessionReference(), portletConfig.getCompareSessionReference(),
						getActiveFilterStrings(portletConfig));
				// When equal-column optimization is off for that dashlet, the table's equal-column
				// data is cleared.
				if (!portletConfig.getReportConfig().isOptimimizeEqualColumns()) {
					reportTableComponent.getDataTable().clearEqualColumns();
				}
			}
		}
		final String anchorName = comp.getAnchorName();
		// Null or empty names add no anchor.
		if (anchorName != null && !anchorName.isEmpty()) {
			anchors.add(new ReportLayoutComponentInterface.Anchor(anchorName, comp));
		}
		// A grid's own anchor is recorded before its children are visited. For the dashlet grids
		// built above, that anchor is therefore handed to the previous header when the child
		// header is reached.
		if (comp instanceof ReportGridComponent) {
			final ReportGridComponent grid = (ReportGridComponent) comp;
			for (int rowNo = 0; rowNo < grid.getRowCount(); ++rowNo) {
				for (int colNo = 0; colNo < grid.getColCount(); ++colNo) {
					// Cell indices are 1-based, column first, then row.
					final ReportLayoutComponentInterface childComp = grid.getItem(colNo + 1, rowNo + 1).getComponent();
					currentDashlet = processComponentAnchors(childComp, anchors, currentDashlet, usedComponentIds, reportType);
				}
			}
		}
		return currentDashlet;
	}

	/**
	 * Any null along the chain of config, filter config, criteria, criterion, translation or
	 * strings is skipped, so the result is never null but may be empty.
	 */
	private static ArrayList<String> getActiveFilterStrings(final PortletConfig<?> config) {
		final ArrayList<String> result = new ArrayList<String>();
		if (config == null) {
			return result;
		}
		final PortletFilterConfig filterConfig = config.getFilterConfig();
		if (filterConfig == null) {
			return result;
		}
		final Collection<AbstractFilterCriterion> activeFilterCriteria = filterConfig.getActiveCriteria();
		if (activeFilterCriteria == null) {
			return result;
		}
		for (final AbstractFilterCriterion cr : activeFilterCriteria) {
			if (cr == null) {
				continue;
			}
			final ExternalFilterStringTranslation translation = cr.createExternalFilterStringTranslation();
			if (translation == null) {
				continue;
			}
			final Collection<String> strings = translation.createFilterStrings();
			if (strings == null) {
				continue;
			}
			result.addAll(strings);
		}
		return result;
	}

	/**
	 * Returns a new modifiable list because the caller appends limit-dropped names to it; a null
	 * array gives an empty list.
	 */
	private static List<String> getRemovedDashlets2(DashboardConfig dc) {
		String[] removedPortlets = dc.getReportConfig().getRemovedDashlets();
		if (removedPortlets != null) {
			return new ArrayList<String>(Arrays.asList(removedPortlets));
		} else {
			return new ArrayList<String>();
		}
	}

	/**
	 * Same as above, for the names removed as empty.
	 */
	private static List<String> getEmptyRemovedDashlets2(DashboardConfig dc) {
		String[] removedPortlets = dc.getReportConfig().getEmptyRemovedDashlets();
		if (removedPortlets != null) {
			return new ArrayList<String>(Arrays.asList(removedPortlets));
		} else {
			return new ArrayList<String>();
		}
	}

	/**
	 * Recursively sums up the table rows and images contained in the grid. 
	 *
	 * @param gridComp - The grid component.
	 * @param numberOfTableRows - Counter for the table rows.
	 * @param numberOfImages - Counter for the images.
	 */
	private static void countTableRowsAndImages(ReportGridComponent gridComp, AtomicInteger numberOfTableRows, AtomicInteger numberOfImages) {
		// Nested grids are counted recursively; each table adds its data row count and each image
		// adds one. Other component types add nothing.
		for (int rowNo = 0; rowNo < gridComp.getRowCount(); ++rowNo) {
			for (int colNo = 0; colNo < gridComp.getColCount(); ++colNo) {

				ReportLayoutComponentInterface childComp = gridComp.getItem(colNo + 1, rowNo + 1).getComponent();
				if (childComp instanceof ReportGridComponent) {
					countTableRowsAndImages((ReportGridComponent) childComp, numberOfTableRows, numberOfImages);
				}
				if (childComp instanceof ReportTableComponent) {
					ReportTableComponent tableComp = (ReportTableComponent) childComp;
					int rows = tableComp.getDataTable().getRowCount();
					numberOfTableRows.addAndGet(rows);
				}
				if (childComp instanceof ReportImageComponent) {
					numberOfImages.incrementAndGet();
				}
			}
		}
	}

	/**
	 * Joins the summaries of the portlet's non-inherited active criteria with ", ". Expects a
	 * non-null filter config and criteria collection, as neither is checked.
	 */
	private static String buildFilterSummary(PortletInterface pd) {
		PortletFilterConfig filterConfig = pd.getConfig().getFilterConfig();
		Collection<AbstractFilterCriterion> acol = filterConfig.getActiveCriteria();

		StringBuffer summary = new StringBuffer();
		for (AbstractFilterCriterion afc : acol) {

			// add only none inherited criteria
			if (PortletFilterConfig.supportsInheritanceAndIsInherited(filterConfig, afc.getClass()))
				continue;

			// The separator goes before a criterion's text, so the first entry has none.
			if (summary.length() > 0) {
				summary.append(", ");
			}
			// A "timeframe" type id is cast to TimeframeFilterCriterion; custom timeframes show
			// the criterion summary, other timeframes their instance name.
			if (afc.getTypeId().equals("timeframe")) {
				TimeframeFilterCriterion tfc = (TimeframeFilterCriterion) afc;
				if (tfc.getTimeframe() instanceof CustomTimeframe) {
					summary.append(afc.getSummary());
				} else {
					summary.append(tfc.getTimeframe().getInstanceName());
				}
			} else {
				// no timeframe
				String portletType = pd.getConfig().getType().getId();

				// For these two portlet types only timeframe criteria appear. Example: summary "T"
				// plus a second criterion appends ", " to give "T, ", and setLength cuts it back
				// to "T".
				if ("com.dynatrace.diagnostics.portlets.Process".equals(portletType) || "com.dynatrace.diagnostics.portlets.Host".equals(portletType)) {

					// process or host portlet need no filter summary in the report
					// drop the separator appended above for this criterion
					if (summary.length() > 0) {
						summary.setLength(summary.length() - 2);
					}
					continue;
				} else {
					summary.append(afc.getSummary());
				}
			}

		}

		return summary.toString();
	}

	/**
	 * Encodes into memory with ImageIO. ImageIO.write returns false and writes nothing when no
	 * writer exists for formatName, and the returned array is then empty.
	 */
	public static byte[] createByteArrayFromImage(RenderedImage image, String formatName) throws IOException {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, formatName, byteArrayOutputStream);
			return byteArrayOutputStream.toByteArray();
		} finally {
			byteArrayOutputStream.close();
		}
	}

	/**
	 * cm is first turned into mm, so 1 cm gives 10 / 0.353 ≈ 28.33 pt; units other than mm, cm and
	 * pt throw IllegalArgumentException.
	 */
	public static float getSizeInPoint(ReportSize size) {
		float value = size.getValue();
		switch (size.getUnit()) {
		case mm:
			return value / MM_PER_POINT;
		case cm:
			return 10 * value / MM_PER_POINT;
		case pt:
			return value;
		}
		throw new IllegalArgumentException("Conversion for unit '" + size.getUnit() + "' not supported.");
	}

	/**
	 * Only px passes through; any other unit, mm and pt included, throws.
	 */
	public static int getSizeInPixel(ReportSize size) {
		int value = size.getValue();
		switch (size.getUnit()) {
		case px:
			return value;
		}
		throw new IllegalArgumentException("Conversion for unit '" + size.getUnit() + "' not supported.");
	}

	/**
	 * Example: 10 pt * 0.353 = 3.53 mm; px and percent throw.
	 */
	public static float getSizeInMM(ReportSize size) {
		float value = size.getValue();
		switch (size.getUnit()) {
		case mm:
			return value;
		case cm:
			return 10 * value;
		case pt:
			return value * MM_PER_POINT;
		}
		throw new IllegalArgumentException("Conversion for unit '" + size.getUnit() + "' not supported.");
	}

	/**
	 * px gives the bare number, e.g. "200"; percent adds a sign, e.g. "50%"; other units throw.
	 */
	public static String getHTMLSize(ReportSize size) {
		float value = size.getValue();
		switch (size.getUnit()) {
		case px:
			return "" + Math.round(value);
		case percent:
			return "" + Math.round(value) + "%";
		}
		throw new IllegalArgumentException("Conversion for unit '" + size.getUnit() + "' not supported.");
	}

	/**
	 * Replaces null or empty values in place through Entry.setValue, so the map must allow value
	 * updates; keys are untouched.
	 */
	public static void checkEmpty(Map<String, String> tableConfig) {
		Iterator<Entry<String, String>> it = tableConfig.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			entry.setValue(checkEmpty(entry.getValue()));
		}
	}

	/**
	 * Only null and the zero-length string are replaced; whitespace-only text is kept.
	 */
	public static String checkEmpty(String value) {
		if (value == null || value.length() == 0) {
			return Messages.LayoutComponentUtils_EMPTY;
		}
		return value;
	}

	/**
	 * Only "\n" is replaced, so "a\r\nb" with "<br>" becomes "a\r<br>b".
	 */
	public static String replaceNewline(String htmlString, String newLineStr) {
		return htmlString.replace("\n", newLineStr);
	}

	/**
	 * Marks hyperlinks, e-mail addresses and config-parameter patterns in the text, then rebuilds
	 * it range by range. Plain ranges are copied; link ranges go into linkPattern with #{link} set
	 * to the target and #{name} to the matched text. A null config passes a null parameter map to
	 * the matcher.
	 */
	public static String prepareDashletHeaderLinks(String text, String linkPattern, PortletConfig<?> config) {
		MarkupTextRangesProvider markupTextRanges = MarkupUtils.markupText(text, new MatchHandlerProviderInterface[] { MarkupUtils.MARKUP_PATTERN_MATCHHANDLER_PROVIDER_HYPERLINK, 
				MarkupUtils.MARKUP_PATTERN_MATCHHANDLER_PROVIDER_EMAIL, new MarkupUtils.ConfigMarkupPatternMatchHandlerProvider((config == null) ? null : config.getInitialParametersMap()) });
		StringBuilder resultBuilder = new StringBuilder();
		int currentPos = 0;
		// Ranges follow each other without gaps; currentPos is the running offset into the
		// marked-up text and grows by each range's length.
		for (MarkupRange markupRange : markupTextRanges.getRanges()) {
			if (markupRange.isText()) {
				resultBuilder.append(markupTextRanges.getText().substring(currentPos, currentPos + markupRange.getLength()));
			} else {
				String link = markupRange.getLink();
				String name = markupTextRanges.getText().substring(currentPos, currentPos + markupRange.getLength());
				// Example: pattern "<a href='#{link}'>#{name}</a>" with a matched address gives an
				// anchor tag whose text is that address.
				resultBuilder.append(linkPattern.replace("#{link}", link).replace("#{name}", name));
			}
			currentPos += markupRange.getLength();
		}
	
		return resultBuilder.toString();
	}

	/**
	 * Ceiling division: 5 images in 2 columns need 3 rows, and 4 need 2; 0 columns throws
	 * ArithmeticException.
	 */
	public static int getRowsForGrid(int numberOfImages, int columns) {
		if (numberOfImages%columns == 0) {
			return numberOfImages/columns;
		} else {
			return numberOfImages/columns+1;
		}
	}

	/**
	 * Builds an empty grid for the given image count; with one row the width shrinks to the image
	 * count, e.g. 2 images at 3 columns give a 2 x 1 grid.
	 */
	public static ReportGridComponent getMultiImageGrid(int numberOfImages, int columns) {
		int rows = getRowsForGrid(numberOfImages, columns);
		
		
		int colCount = columns;
		// a single row only needs as many columns as there are images
		if (rows == 1)
			colCount = numberOfImages;
		
		ReportGridComponent chartGrid = new ReportGridComponent(colCount, rows);
	
		// With several rows, each cell of the last row gets a 0 mm spacer; e.g. 5 images in 2
		// columns give a 2 x 3 grid with spacers at (1,3) and (2,3).
		if (rows > 1) {
			for (int i = 1; i <= columns; i++) {
				chartGrid.setItem(new ReportSpacerComponent(0, ReportUnit.mm), i, rows, ReportAlign.left);
			}
		}
		
		return chartGrid;
	}

	/**
	 * Setting an element writes through to the shared array; add or remove throws
	 * UnsupportedOperationException.
	 */
	public static List<LocationIndependentTimeframe> getTimeframeFilters() {
		// A fixed-size view of the shared predefined timeframes, not a copy.
		return java.util.Arrays.asList(Timeframes.PREDEFINED_TIMEFRAMES);
	}
	
	/**
	 * Same as the four-argument version, with no unreportable dashlets.
	 */
	public static List<ReportLayoutComponentInterface> createLayoutComponents(
			DashboardInterface dashboard, DashboardConfig dashboardConfig, boolean includeChartTable) {
		return createLayoutComponents(dashboard, dashboardConfig, includeChartTable, Collections.<String> emptySet());
	}
}

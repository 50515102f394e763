/*
 * Renders the PurePath hot spot view into a 500 by 500 PNG and adds a table of the nodes that the
 * rendering marked as hot spot contributors, with the image in cell (1,1) and the table in cell
 * (1,2). A HotSpotHintRenderer is put into the view in place of its scaling renderer, so it
 * collects the contributors and their values while the view draws. The table is therefore built
 * from the renderer only after render has run. The table starts from the saved state of the
 * portlet's PurePath node table and is sorted by a column chosen from the view's display value.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathView;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.ValueRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.HotSpotHintRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.ScalingValueRenderer;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportImageSection;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPartFactory;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelSorter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class HotSpotReporter {
	private static final Logger log = Logger.getLogger(HotSpotReporter.class.getName());

	ReportLayoutComponentInterface createReport(PortletInterface portlet) {
		PurePathPortletConfig config = (PurePathPortletConfig)portlet.getConfig();
		ReportConfig reportConfig = config.getReportConfig();
		PurePathDataProvider dataProvider = (PurePathDataProvider)portlet.getDataProvider();
		
		// copy the current configuration, adapting for the report
		PurePathViewConfiguration viewConfig = config.getHotSpotViewConfiguration();
		// Works on a copy so the minimum cell height of 7 applies to the report alone and the live
		// hot spot view keeps its settings; if copying fails, the live configuration is used
		// without that change.
		try {
			viewConfig = viewConfig.copy();
			viewConfig.setMinCellHeight(7);
		} catch (ObjectCopyException e) {
			// fall back to livemode
			log.warning(String.format("Failed to copy HotSpot ViewConfiguration (%s), skipping reporting-specific configuration.", e.getMessage()));
			viewConfig = config.getHotSpotViewConfiguration();
		}
		
		// The view draws into this offscreen SWT image through the GC; both are disposed once the
		// PNG bytes have been taken.
		Image image = new Image(null, 500, 500);
		GC gc = new GC(image);
		
		final HotSpotHintRenderer hintRenderer = new HotSpotHintRenderer();
		
		PurePathView view = new PurePathView() {
			@Override
			protected void changeValueRenderer(ValueRenderer newRenderer) {
				if (newRenderer instanceof ScalingValueRenderer) {
					hintRenderer.setRenderImplementation((ScalingValueRenderer)newRenderer);
					newRenderer = hintRenderer;
				}
				super.changeValueRenderer(newRenderer);
			}
		};
		view.create(viewConfig);
		
		// The view is filled with the original nodes and an empty parent path.
		view.initialize(dataProvider.getPureNodeDataModel().getOriginalNodes(), new ArrayList<>(0) /* no parent-path*/);
		view.setBounds(image.getBounds());
		view.render(gc);

		// ImageLoader encodes the image data as PNG into memory for the report section.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		org.eclipse.swt.graphics.ImageLoader imageLoader = new ImageLoader();
		imageLoader.data = new ImageData[] {image.getImageData()};
		imageLoader.save(bout, SWT.IMAGE_PNG);
		byte[] imgData = bout.toByteArray();
		ReportLayoutComponentInterface reportImage = new ReportImageSection("PurePath Hot Spots", imgData);
		hintRenderer.dispose();
		view.dispose();
		gc.dispose();
		image.dispose();
		
		// The map read here was filled by the hint renderer during the render call above.
		HashMap<NodeInfo, Integer> hotspotContributors = hintRenderer.getHotSpotHintContributors();
		
		// Starts from the saved state of the portlet's node table, so the report table takes on
		// that table's stored settings.
		MementoInterface contributorsConfig = config.getDataModelConfig().getPureNodeTableConfig().saveState();
		final HotSpotContributorsTableConfig hotSpotsTableConfig = new HotSpotContributorsTableConfig(hotspotContributors, contributorsConfig);

		int columnIndex;
		// Picks the sort column from the display value; Exec and any value not listed fall back to
		// 8.
		switch (viewConfig.getDisplayValue()) {
			case ExecCPU:
				columnIndex = 11;
				break;
			case Sync:
				columnIndex = 14;
				break;
			case Wait:
				columnIndex = 17;
				break;
			case Suspension:
				columnIndex = 20;
				break;
			case Descheduled:
				columnIndex = 23;
				break;
			default:
				columnIndex = 8;
		}
		hotSpotsTableConfig.setColumnIndexToSort(columnIndex);
		hotSpotsTableConfig.setColumnSortDirection(TableColumnComponent.SortDirection.Down);
		
		// Each key of the contributor map becomes one row.
		final AnalyticsDataModel<NodeInfo> contributors = new AnalyticsDataModel<NodeInfo>();
		contributors.setData(new ArrayList<NodeInfo>(hotspotContributors.keySet()));
	
		// sort the table
		AnalyticsDataModelSorter<NodeInfo> sorter = new AnalyticsDataModelSorter<NodeInfo>(null) {
			private static final long serialVersionUID = 1L;
			protected TableConfiguration<?> getTableConfiguration() {
				return hotSpotsTableConfig;
			}
			@Override
			protected DataModelInterface<?> getDataModel() {
				return contributors;
			}
		};
		sorter.sort(columnIndex, 1);
		
		// The per-table line setting of the report configuration is passed along with the sorted
		// rows.
		ReportLayoutComponentInterface reportTable = 
			ReportPartFactory.createTable(hotSpotsTableConfig, 
				                          contributors.getData(), 
				                          reportConfig.getNrLinesPerTable(),
				                          "Hot Spot Contributors");
		
		ReportGridComponent report = new ReportGridComponent(1, 2);
		report.setItem(reportImage, 1, 1, ReportAlign.center);
		report.setItem(reportTable, 1, 2, ReportAlign.left);
		return report;
	}

}

package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.report.ReportDocument;
import com.dynatrace.diagnostics.report.ReportManager;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportDashletComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportImageComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLabelComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLineComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSpacerComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTableComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTreeTableComponent;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportException;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportRenderException;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Renders a dashboard as a document of the report type (PDF, HTML or CSV) through a report
 * document of {@link ReportManager}: the walk of the dashboard's layout components adds each
 * dashlet header, label, text, table, image, line and spacer to the document in report order;
 * grids and sections are walked into, so their parts follow one another.
 */
public class DocumentReportRenderer extends AbstractCodedReportRenderer implements ReportRenderer {

	private final ComponentAdapter adapter = new ComponentAdapter();
	private byte[] brandingLogo;
	private byte[] backgroundImage;
	/** The document of the report being rendered. */
	private ReportDocument document;

	@Override
	public synchronized void reportDashboard(DashboardInterface dashboard, DashboardConfig dashboardConfig, String reportFormat,
			File renderedReport, ReportType type, Collection<String> reportIgnoreDashletIds) throws ReportException {
		ReportConfig reportConfig = dashboardConfig.getReportConfig();
		try {
			ReportManager.startPlatform();
			document = new ReportManager().createDefaultReportDocument();
			document.setOrientation(ComponentAdapter.convertDocumentOrientationToPageOrientation(reportConfig.getOrientation()));
			String title = reportConfig.getReportTitle();
			document.setHeaderText(title != null && !title.isEmpty() ? title : dashboardConfig.getName());
			byte[] header = reportConfig.getHeaderImage() != null ? reportConfig.getHeaderImage() : brandingLogo;
			if (header != null) {
				document.setHeaderImage(header);
			}
			if (backgroundImage != null) {
				document.setFooterImage(backgroundImage);
			}
			String delimiter = reportConfig.getCsvDelimiter();
			if (delimiter != null && !delimiter.isEmpty()) {
				document.setCsvDelimiter(delimiter.charAt(0));
			}
			String description = reportConfig.getReportDescription();
			if (description != null && !description.isEmpty()) {
				document.addReportComponent(document.getComponentFactory().newText(description));
			}
			ReportLayoutComponentHandlerUtils.walkDocument(dashboard, dashboardConfig, this, reportIgnoreDashletIds);
			document.createReport(renderedReport, ComponentAdapter.convertReportTypeToEmitterType(type));
		} catch (ReportException e) {
			throw e;
		} catch (Exception e) {
			throw new ReportRenderException("Cannot render the report of dashboard '" + dashboardConfig.getName() + "'", e);
		} finally {
			if (document != null) {
				document.close();
				document = null;
			}
		}
	}

	@Override
	public void setDefaultImages(byte[] brandingLogo, byte[] backgroundImage) {
		this.brandingLogo = brandingLogo;
		this.backgroundImage = backgroundImage;
	}

	/** The document is built in code; there is no template. */
	@Override
	public void setTemplate(String templateName) {
	}

	/** The document takes no advanced parameters. */
	@Override
	public void setParameters(Map<String, String> parameter) {
	}

	/** Each report's document is closed when it is written; nothing stays. */
	@Override
	public void cleanup() {
	}

	@Override
	public void handleDocumentBegin() {
	}

	/** The dashlet's name as a label, its description and filter summary as text, then its chart's data. */
	@Override
	public void handleDashlet(ReportDashletComponent component) {
		document.addReportComponent(document.getComponentFactory().newLabel(component.getName()));
		for (String text : new String[] { component.getDescription(), component.getFilterSummary() }) {
			if (text != null && !text.isEmpty()) {
				document.addReportComponent(document.getComponentFactory().newText(text));
			}
		}
		if (component.getChartTable() != null) {
			handleTableBegin(component.getChartTable());
		}
	}

	@Override
	public void handleLabel(ReportLabelComponent component) {
		document.addReportComponent(adapter.adaptReportLayoutComponent(document, component));
	}

	@Override
	public void handleText(String text) {
		document.addReportComponent(document.getComponentFactory().newText(text));
	}

	/** The table carries its rows; they are not added one by one. */
	@Override
	public void handleTableBegin(DataTableInterface dataTable) {
		document.addReportComponent(adapter.adaptTable(document, new ReportTableComponent(dataTable)));
	}

	@Override
	public void handleTreeTableBegin(DataTableInterface dataTable) {
		document.addReportComponent(adapter.adaptTreeTable(document, new ReportTreeTableComponent(dataTable)));
	}

	@Override
	public void handleTableEntry(int column, int row, String entry) {
	}

	@Override
	public void handleImage(ReportImageComponent image) {
		document.addReportComponent(adapter.adaptImage(document, image));
	}

	@Override
	public void handleLine(ReportLineComponent line) {
		document.addReportComponent(adapter.adaptLine(document, line));
	}

	@Override
	public void handleSpacer(ReportSpacerComponent spacer) {
		document.addReportComponent(adapter.adaptReportLayoutComponent(document, spacer));
	}
}

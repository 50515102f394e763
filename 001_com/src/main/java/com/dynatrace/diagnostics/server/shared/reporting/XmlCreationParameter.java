/*
 * Bundles the XML stream writer, the report and table configurations, the tree root and the layout
 * flag for XML report part creation. All of these are fixed at construction. The table callback is
 * the exception: it is set afterwards and stays null until setCallback is called.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import javax.xml.stream.XMLStreamWriter;

public class XmlCreationParameter {
	private final XMLStreamWriter writer;
	private final ReportConfig reportConfig;
	private final TableConfiguration<?> tableConfig;
	private final boolean includeLayout;
	
	private PortletXMLReportPartFactory.TableCallback<?> callback;
	private final TreeNodeInterface rootNode;
	
	/**
	 * No argument is null-checked here, unlike in XsdCreationParameter.
	 */
	public XmlCreationParameter(XMLStreamWriter writer, ReportConfig reportConfig, TableConfiguration<?> tableConfig, TreeNodeInterface rootNode, boolean includeLayout) {
		this.writer = writer;
		this.reportConfig = reportConfig;
		this.tableConfig = tableConfig;
		this.rootNode = rootNode;
		this.includeLayout = includeLayout;
	}
	
	public XMLStreamWriter getWriter() {
		return writer;
	}
	
	public ReportConfig getReportConfig() {
		return reportConfig;
	}
	
	public TableConfiguration<?> getTableConfig() {
		return tableConfig;
	}
	
	public TreeNodeInterface getRootNode() {
		return rootNode;
	}
	
	public boolean isIncludeLayout() {
		return includeLayout;
	}

	public void setCallback(PortletXMLReportPartFactory.TableCallback<?> callback) {
		this.callback = callback;
	}
	
	public PortletXMLReportPartFactory.TableCallback<?> getCallback() {
		return callback;
	}
}

/*
 * Base for on-demand exporters. It keeps the export connector given at construction in a
 * package-visible field for subclasses to use.
 */
package com.dynatrace.diagnostics.server.dataexport;

import com.dynatrace.diagnostics.analysisstream.api.AnalysisStreamConnectorDataExportInterface;

public abstract class AbstractOnDemandExporter implements OnDemandExporter {
	
	AnalysisStreamConnectorDataExportInterface exportConnector;

	public AbstractOnDemandExporter(AnalysisStreamConnectorDataExportInterface exportConnector) {
		this.exportConnector = exportConnector;
	}


}

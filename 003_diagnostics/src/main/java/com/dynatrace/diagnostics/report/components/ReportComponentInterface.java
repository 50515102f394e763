/*
 * Contract that each report component fulfils: expose its BIRT item, accept size and margin
 * settings, name its kind, and export itself as CSV or XML.
 */
package com.dynatrace.diagnostics.report.components;

import java.io.IOException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.eclipse.birt.report.model.api.ReportItemHandle;

/**
 * Defines element interface in report component hierarchy.
 *
 */
public interface ReportComponentInterface {

    /**
     * The components built here return the element made in createHandle, and composite sections
     * return their grid's handle.
     */
    public ReportItemHandle getHandle();

    public void setWidth(int width, ReportComponentConstants.Unit dimensionType);

    public void setHeight(int height, ReportComponentConstants.Unit dimensionType);

    public void setMargin(int width, ReportComponentConstants.Unit dimensionType, ReportComponentConstants.Orientation orientation);

    public ReportComponentType getType();

    public String toCSV(char delim);

    void setCSVOverride(String csv);

    public void writeXML(XMLStreamWriter xmlStreamWriter, Map<String, Object> parameters) throws XMLStreamException, IOException;
}

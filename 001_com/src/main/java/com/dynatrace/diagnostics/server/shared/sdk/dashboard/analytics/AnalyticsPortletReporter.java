package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletReporter;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.DashboardXMLReportPartFactory;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XSDUtilities;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.reporting.PortletXMLReportPartFactory;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPartFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Base implementation of the {@link PortletReporterInterface} for
 * analytics portlet&acute;s data showing in the pdf file instead of
 * diagnostics content.
 */
public class AnalyticsPortletReporter extends DiagnosticsPortletReporter
{
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet)
	{
		PortletConfig<?> config = portlet.getConfig();
		ReportConfig reportConfig = config.getReportConfig();
		
		DataModelInterface<?> model = getDataModel(portlet.getDataProvider()); 
		// The data model's object array is wrapped as a fixed-size list.
		List<?> content = Arrays.asList(model.getDataObjects());
		
		int maxNumberOfRows = reportConfig.getNrLinesPerTable();
		// The table is cut to the per-table line count from the report configuration.
		return ReportPartFactory.createTable(getTableConfig(config), content, maxNumberOfRows, portlet.getName());
	}
	
	/**
	 * Checks whether the given filter configuration contains a criterion that is not inherited.
	 * @param filterConfig A filter configuration
	 * @return <code>true</code> if <code>filterConfig</code> contains at least one
	 * active criterion that is not inherited.
	 */
    @SuppressWarnings("unchecked")
    protected static boolean hasSpecificFilter(PortletFilterConfig filterConfig)
    {
        // The double cast through raw Collection gives typed access to the criteria. An empty
        // criteria collection yields false.
        for (AbstractFilterCriterion criterion : (Collection<AbstractFilterCriterion>) (Collection) filterConfig.getActiveCriteria())
        {
            if (!filterConfig.isInheritedCriterion(criterion.getClass()))
            {
                return true;
            }
        }
        return false;
    }
	  
	public void createXMLReport(PortletInterface portlet, XMLStreamWriter streamWriter, Map<String,Object> parametersMap)
		throws XMLStreamException
	{
		PortletConfig<?> config = portlet.getConfig();
		
		String tagName = config.getType().getXmlTagName();
		// A null tag name means this type writes no XML. createXMLSchema skips it the same way, so
		// report and schema stay in step.
		if (tagName == null) {	 // Don't create anything here.
			return;
		}
		
		streamWriter.writeStartElement(tagName);
		// StAX attributes must be written right after the start element and before any child. So
		// the header attributes must come before the source elements.
		createXMLHeaderAttributes(portlet, streamWriter, parametersMap);
    	
		// write data source configuration only if it differs from the dashboard defaults
		boolean isSessionSpecific = !config.getUseDashboardSourceReference();
		boolean hasSpecificFilter = hasSpecificFilter(config.getFilterConfig());
		
		if (isSessionSpecific || hasSpecificFilter) {
			DashboardXMLReportPartFactory.createDataSourceReport(streamWriter, "source",
					isSessionSpecific ? config.getSessionReference() : null,
					hasSpecificFilter ? config.getFilterConfig() : null);
		}
		
		// The same rule applies to the compare data source: the element is written only when it
		// differs from the dashboard defaults.
		isSessionSpecific = !config.getUseDashboardCompareDataSource();
		hasSpecificFilter = hasSpecificFilter(config.getCompareFilterConfig());

		if (isSessionSpecific || hasSpecificFilter) {
			DashboardXMLReportPartFactory.createDataSourceReport(streamWriter, "comparesource",
					isSessionSpecific ? config.getCompareSessionReference() : null,
					hasSpecificFilter ? config.getCompareFilterConfig() : null);
		}

		// Content follows the source elements, matching the sequence order declared in
		// createXMLSchema.
		createXMLReportContent(portlet, streamWriter, parametersMap);
		
		streamWriter.writeEndElement();
	}
	
	/**
	 * Creates the header attributes of portlet's XML report part.
	 * 
	 * @param portlet Portlet to report
	 * @param streamWriter for PDF file
	 * @param parametersMap a map of parameters, that are not equals with defaults.
	 * @throws XMLStreamException if there is a problem with stream
	 */
	protected void createXMLHeaderAttributes(PortletInterface portlet, XMLStreamWriter streamWriter, Map<String,Object> parametersMap)
		throws XMLStreamException {
		streamWriter.writeAttribute("name", portlet.getName());
		streamWriter.writeAttribute("description", portlet.getDescription());
		
		// displaysource is written only for analytics configs. The schema marks it required under
		// the same condition, so both checks must stay aligned.
		if(portlet.getConfig() instanceof AnalyticsPortletConfig<?, ?>)
			streamWriter.writeAttribute("displaysource", ((AnalyticsPortletConfig<?,?>)portlet.getConfig()).getDisplayMode().toString());
	}
	
	/**
	 * Create XML-PDF report content in specific of the portlet type.
	 * 
	 * @param portlet
	 * @param streamWriter
	 * @param parametersMap
	 * @throws XMLStreamException
	 */
	protected void createXMLReportContent(PortletInterface portlet, XMLStreamWriter streamWriter, Map<String,Object> parametersMap)
			throws XMLStreamException
	{
		PortletConfig<?> config = portlet.getConfig();
		DataProviderInterface provider = portlet.getDataProvider();
		
		//create data table
		TableConfiguration<?> tableConfig = getTableConfig(config);
		PortletXMLReportPartFactory.createDatasetTable(streamWriter, config.getReportConfig(), tableConfig, 
				Arrays.asList(getDataModel(provider).getDataObjects()), isIncludeLayoutParamSet(parametersMap)); 	
	}
	
	public void createXMLSchema(PortletConfig<?> config, XMLStreamWriter streamWriter, Map<String,Object> parametersMap)
		throws XMLStreamException
	{
		String tagName = config.getType().getXmlTagName();
		if (tagName == null) {	 // Don't create anything here.
			return;
		}
		
		streamWriter.writeStartElement("xsd:element");
		{
			streamWriter.writeAttribute("name", tagName);
			XSDUtilities.createSchemaDocumentation(streamWriter, config.getType().getDescription());
			streamWriter.writeStartElement("xsd:complexType");
			{
				streamWriter.writeStartElement("xsd:sequence");
				{	//--- Sequence
					// Both source elements are optional and occur at most once, because
					// createXMLReport writes them only when they differ from the dashboard
					// defaults. Their order must match the report.
					XSDUtilities.createSchemaElement(streamWriter, "source", "sourceType", "0", "1");
					XSDUtilities.createSchemaElement(streamWriter, "comparesource", "sourceType", "0", "1");
					createXMLContentSchema(config, streamWriter, parametersMap);
				}
				streamWriter.writeEndElement();
				
				// XSD requires attribute declarations after the sequence inside a complexType, so
				// this call must follow the closed sequence.
				createXMLHeaderAttributesSchema(config, streamWriter);
			}	//--- ComplexType
			streamWriter.writeEndElement();
		}	//--- Element
		streamWriter.writeEndElement();
		
		// Written after the element is closed, so additions become siblings of the portlet element
		// rather than children.
		createXMLSchemaAddition(config, streamWriter, parametersMap);
	}
	
	/**
	 * Creates header attributes of the portlet´s PDF report XML schema.
	 * 
	 * @param config configuration of the portlet
	 * @param streamWriter for XML file
	 * @throws XMLStreamException if there is a problem with stream
	 */
	protected void createXMLHeaderAttributesSchema(PortletConfig<?> config, XMLStreamWriter streamWriter)
		throws XMLStreamException
	{
		XSDUtilities.createSchemaAttribute(streamWriter, "name", "xsd:string", "required");
		XSDUtilities.createSchemaAttribute(streamWriter, "description", "xsd:string", "optional");
		if(config instanceof AnalyticsPortletConfig<?, ?>)
			XSDUtilities.createSchemaAttribute(streamWriter, "displaysource", "xsd:string", "required");
	}

	/**
	 * Creates the portlet´s specific XML schema to create PDF reports.
	 * 
	 * @param config portlet configuration
	 * @param streamWriter for PDF file
	 * @param parametersMap a map of parameters, that are not equals with defaults.
	 * @throws XMLStreamException if there is a problem with stream
	 */
	protected void createXMLContentSchema(PortletConfig<?> config, XMLStreamWriter streamWriter, Map<String,Object> parametersMap)
		throws XMLStreamException
	{
		//create data table
		PortletXMLReportPartFactory.createDatasetTableSchema(streamWriter, config.getReportConfig(), getTableConfig(config), isIncludeLayoutParamSet(parametersMap));
	}
	
	/**
	 * An additional XML schema for the element in streamWriter to create PDF reports
	 * 
	 * @param config portlet config
	 * @param streamWriter for XML file
	 * @param parametersMap a map of parameters, that are not equals with defaults.
	 * @throws XMLStreamException if there is a problem with stream
	 */
	protected void createXMLSchemaAddition(PortletConfig<?> config, XMLStreamWriter streamWriter, Map<String,Object> parametersMap)
		throws XMLStreamException
	{
	}
	
	/**
	 * Gets access to the table config of the portlet
	 * 
	 * @param config
	 * @return table configuration
	 */
	protected TableConfiguration<?> getTableConfig(PortletConfig<?> config){
		// Precondition: the config is an AnalyticsPortletConfig whose data model config is an
		// AnalyticsDataModelConfig. Otherwise this throws ClassCastException.
		AnalyticsPortletConfig<?, ?> analyticsConfig = (AnalyticsPortletConfig<?, ?>)config; 
		return ((AnalyticsDataModelConfig<?>)analyticsConfig.getDataModelConfig()).getTableConfiguration();
	}
	
	/**
	 * Gets access to the data model.
	 * Added to avoid generic in methods's signatures
	 * 
	 * @param provider
	 * @return portlet´s data model
	 */
	protected DataModelInterface<?> getDataModel(DataProviderInterface provider){
		return provider.getDataModel(); 
	}
}

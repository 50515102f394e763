package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.analytics.AnalyticsDescriptorInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DiagnosticsCategory;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import java.util.Set;

/**
 * A kind of portlet (dashlet), known by its id, e.g. "com.dynatrace.diagnostics.portlets.chart.Chart".
 * It names and creates the parts of its portlets.
 */
public interface PortletTypeInterface {

	String getId();

	String getName();

	String getDescription();

	/** The name of the element a dashlet of this type is written as in an XML report; null if it is not written to XML. */
	String getXmlTagName();

	ImageReference getIcon();

	/** Whether users may add portlets of this type themselves. */
	boolean isUserType();

	/** Whether portlets of this type need a session as data source. */
	boolean requiresSessionReference();

	/** Whether the data of two sessions can be compared. */
	boolean isComparable();

	boolean supportsReporting();

	boolean supportsServerSessions();

	boolean isAvailableInDrillDownMenu();

	PortletConfig<?> createPortletConfig() throws PortletInitializationException;

	DataProviderInterface createDataProvider(PortletConfig<?> config) throws PortletInitializationException;

	RequestResponseHandlerInterface createRequestResponseHandler() throws PortletInitializationException;

	/** Makes the viewer that shows the dashlet, under the controller. */
	AbstractPortletViewer<?, ?> createViewer(PortletInterface portlet, ViewerControllerInterface controller) throws PortletInitializationException;

	/** Makes the requests and responses of the type read from the wire (a data provider of a new configuration). */
	com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseCreatorInterface createRequestResponseCreator() throws PortletInitializationException;

	/** The serializer space the type's requests and responses are written in; null for the default one. */
	String getPluginSerializerSpaceID();

	TableConfiguration<?> createTableConfig() throws PortletInitializationException;

	SummaryDetailsProvider<?> createSummaryContentProvider() throws PortletInitializationException;

	/** Whether a dashboard may hold more than one dashlet of the type. */
	boolean getAllowMultipleInstances();

	/** The name of the bundle that contributed the type; null where it came from no bundle. */
	String getContributor();

	/** The name of the class of the type's data provider. */
	String getDataProviderClassName();

	/** The group the type is listed under in the cockpit; null for none. */
	DiagnosticsCategory getDiagnosticsCategory();

	/** The analyzer whose results the type shows; null if it shows none. */
	AnalyzerType getAnalyzerType();

	/** What the type's analysis supports and its default parameters; null if it has no analysis. */
	AnalyticsDescriptorInterface getAnalyticsDescriptor();

	/** The kinds of filter criteria the type's data can be filtered by. */
	Set<Class<? extends AbstractFilterCriterion>> getSupportedFilterCriterionTypes();
}

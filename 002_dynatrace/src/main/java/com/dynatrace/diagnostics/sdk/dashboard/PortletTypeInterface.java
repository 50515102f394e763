package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * A kind of portlet (dashlet), known by its id, e.g. "com.dynatrace.diagnostics.portlets.chart.Chart".
 * It names and creates the parts of its portlets.
 */
public interface PortletTypeInterface {

	String getId();

	String getName();

	String getDescription();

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

	TableConfiguration<?> createTableConfig() throws PortletInitializationException;

	SummaryDetailsProvider<?> createSummaryContentProvider() throws PortletInitializationException;

	/** Whether a dashboard may hold more than one dashlet of the type. */
	boolean getAllowMultipleInstances();

	/** The name of the bundle that contributed the type; null where it came from no bundle. */
	String getContributor();

	/** The name of the class of the type's data provider. */
	String getDataProviderClassName();
}

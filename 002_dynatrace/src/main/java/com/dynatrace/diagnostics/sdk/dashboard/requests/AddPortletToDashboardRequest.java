package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.UUID;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Asks the client to open a dashlet of a type (e.g. to drill down): on which data source and
 * session, with which filter and initial data, in which folder of the dashboard or in a new
 * dashboard.
 */
public class AddPortletToDashboardRequest extends InteractiveSessionBasedRequest {

	/** Sets up the new dashlet's settings before the dashlet is opened. */
	public interface PortletConfigInitializer {
		void initialize(PortletConfig<?> config);
	}

	private PortletTypeInterface portletType;
	private boolean openInNewDashboard;
	private AbstractSourceReference sourceReference;
	private AbstractSourceReference compareSourceReference;
	private SessionReference compareSessionReference;
	private FilterConfigInterface filterConfig;
	private PortletConfigInitializer portletConfigInitializer;
	private String portletName;
	private ImageReference portletImage;
	private Object[] initialData;
	private PortletFolder folder;

	public AddPortletToDashboardRequest(UUID portletId, InteractiveRequestResponseIdentifier identifier) {
		super(portletId, identifier);
	}

	public PortletTypeInterface getPortletType() {
		return portletType;
	}

	public void setPortletType(PortletTypeInterface portletType) {
		this.portletType = portletType;
	}

	public boolean isOpenInNewDashboard() {
		return openInNewDashboard;
	}

	public void setOpenInNewDashboard(boolean openInNewDashboard) {
		this.openInNewDashboard = openInNewDashboard;
	}

	/** The data source of the new dashlet; null for the dashboard's. */
	public AbstractSourceReference getSourceReference() {
		return sourceReference;
	}

	public void setSourceReference(AbstractSourceReference sourceReference) {
		this.sourceReference = sourceReference;
	}

	public AbstractSourceReference getCompareSourceReference() {
		return compareSourceReference;
	}

	public void setCompareSourceReference(AbstractSourceReference compareSourceReference) {
		this.compareSourceReference = compareSourceReference;
	}

	public SessionReference getCompareSessionReference() {
		return compareSessionReference;
	}

	public void setCompareSessionReference(SessionReference compareSessionReference) {
		this.compareSessionReference = compareSessionReference;
	}

	/** The filter criteria the new dashlet starts with; null for none. */
	public FilterConfigInterface getFilterConfig() {
		return filterConfig;
	}

	public void setFilterConfig(FilterConfigInterface filterConfig) {
		this.filterConfig = filterConfig;
	}

	public PortletConfigInitializer getPortletConfigInitializer() {
		return portletConfigInitializer;
	}

	public void setPortletConfigInitializer(PortletConfigInitializer portletConfigInitializer) {
		this.portletConfigInitializer = portletConfigInitializer;
	}

	/** The name of the new dashlet; null for its type's. */
	public String getPortletName() {
		return portletName;
	}

	public void setPortletName(String portletName) {
		this.portletName = portletName;
	}

	public ImageReference getPortletImage() {
		return portletImage;
	}

	public void setPortletImage(ImageReference portletImage) {
		this.portletImage = portletImage;
	}

	/** The data the new dashlet is opened with; null for none. */
	public Object[] getInitialData() {
		return initialData;
	}

	public void setInitialData(Object[] initialData) {
		this.initialData = initialData;
	}

	/** The folder the dashlet is added to; null for the dashboard's choice. */
	public PortletFolder getFolder() {
		return folder;
	}

	public void setFolder(PortletFolder folder) {
		this.folder = folder;
	}
}

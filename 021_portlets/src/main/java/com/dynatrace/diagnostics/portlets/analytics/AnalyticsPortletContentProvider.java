package com.dynatrace.diagnostics.portlets.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Base class for a {@link IStructuredContentProvider} for analytics
 * portlets that takes its elements from the data model of an {@link AbstractDataProvider}.
 * 
 */
public class AnalyticsPortletContentProvider implements IStructuredContentProvider {

	/**
	 * Stays null with the no-argument constructor; a subclass using it must override getDataModel,
	 * otherwise getElements throws a NullPointerException.
	 */
	private AbstractDataProvider<?, ?> dataProvider = null;

	public AnalyticsPortletContentProvider() {
		super();
	}

	public AnalyticsPortletContentProvider(AbstractDataProvider<?, ?> dataProvider) {
		super();
		this.dataProvider = dataProvider;
	}

	protected DataModelInterface<?> getDataModel() {
		return this.dataProvider.getDataModel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object parent) {
		// The viewer input is ignored; the elements are read from the data model on every call.
		DataModelInterface<?> dataModel = this.getDataModel();
		return dataModel.getDataObjects();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}
}

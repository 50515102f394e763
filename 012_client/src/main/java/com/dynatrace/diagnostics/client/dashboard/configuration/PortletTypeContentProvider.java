package com.dynatrace.diagnostics.client.dashboard.configuration;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistryInterface;

/**
 * Content provider for a list of dashlet types: the input is the type registry, the elements are
 * the types a user may add.
 */
public class PortletTypeContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof PortletTypeRegistryInterface)) {
			return new Object[0];
		}
		return ((PortletTypeRegistryInterface) inputElement).getUserPortletTypes().toArray();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}

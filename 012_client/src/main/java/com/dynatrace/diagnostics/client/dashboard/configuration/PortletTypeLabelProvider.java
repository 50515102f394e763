package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Label provider for portlet types.
 * 
 */
public class PortletTypeLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider {

	private Set<PortletTypeInterface> disabledTypes = new HashSet<PortletTypeInterface>();
	/**
	 * A set, so each icon reference is recorded once and released once in dispose, however often
	 * getImage is called for it.
	 */
	private Set<ImageReference> createdImages = new HashSet<ImageReference>();
	
	/**
	 * Creates a new portlet type label provider instance.
	 * 
	 * @param disabledTypes A collection of portlet types that should be displayed as disabled.
	 */
	public PortletTypeLabelProvider(Collection<PortletTypeInterface> disabledTypes) {
		setDisabledTypes(disabledTypes);
	}
	
	/**
	 * Changes the disabled portlet types. This method doesn't remove already disabled types.
	 * 
	 * @param disabledTypes A collection of portlet types that should be displayed as disabled.
	 */
	public void setDisabledTypes(Collection<PortletTypeInterface> disabledTypes) {
		// Adds to the current set, so an empty collection changes nothing. A null collection makes
		// addAll throw a NullPointerException.
		this.disabledTypes.addAll(disabledTypes);
	}

		
	@Override
	public final Image getImage(Object element) {
		if (element instanceof PortletTypeInterface) {
			PortletTypeInterface type = (PortletTypeInterface)element;
			ImageReference imageRef = type.getIcon();
			
			// Recorded before the image is created, so dispose releases every reference this
			// provider asked for.
			createdImages.add(imageRef);
			return ImageManager.instance().createImage(imageRef);
		}

		return null;
	}
	
	@Override
	public final void dispose() {
		// image disposal
		for (ImageReference imageRef : createdImages) {
			ImageManager.instance().releaseImage(imageRef);
		}
	}

	@Override
	public final String getText(Object element) {
		if (element instanceof PortletTypeInterface) {
			return ((PortletTypeInterface)element).getName();
		}
		
		return "Unknown";
	}

	@Override
	public final Image getColumnImage(Object element, int columnIndex) {
		// The column index is ignored, so every column shows the same icon.
		return getImage(element);
	}
	
	@Override
	public final String getColumnText(Object element, int columnIndex) {
		// The column index is ignored, so every column shows the type name.
		return getText(element);
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}

	@Override
	public Color getForeground(Object element) {
		if (element instanceof PortletTypeInterface) {
			PortletTypeInterface type = (PortletTypeInterface)element;

			// Membership depends on the portlet type's equals and hashCode.
			if (disabledTypes.contains(type)) {
				// Display.getCurrent() returns null off the UI thread, so this must run on the UI
				// thread. System colors are not disposed here.
				return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
			}
		}

		return null;
	}
}

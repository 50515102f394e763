/*
 * Declares how UI code turns an ImageReference or OverlayImageReference, or a path, into an SWT
 * Image or a JFace ImageDescriptor and gives images back. A local manager groups images so they
 * can be released together.
 */
package com.dynatrace.diagnostics.sdk.resources.images;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * Loads images by reference and counts them; see {@link ImageManager}.
 */
public interface ImageManagerInterface {

	Image createImage(ImageReference imgRef);

	Image createImage(OverlayImageReference overlayImageRef);

	Image getImage(String path);

	ImageDescriptor getImageDescriptor(String path);

	ImageDescriptor getImageDescriptor(ImageReference ref);

	ImageDescriptor getImageDescriptor(OverlayImageReference overlayRef);

	void releaseImage(ImageReference imgRef);

	void releaseAllImages();

	ImageManagerInterface createLocalManager();

	ImageManagerInterface createLocalManager(Control c);
}

package com.dynatrace.diagnostics.sdk.resources.images;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * Constants of the images the client works with.
 */
public final class ImageConstants {

	/**
	 * Filter extensions of the image files a user may choose (e.g. as an agent symbol), paired by
	 * index with {@link #SUPPORTED_IMAGEFORMATS_NAMES}.
	 */
	public static final String[] SUPPORTED_IMAGEFORMATS_EXTENSIONS = { "*.png;*.gif;*.jpg;*.jpeg;*.bmp", "*.png", "*.gif",
			"*.jpg;*.jpeg", "*.bmp", "*.*" };

	/** Display names of {@link #SUPPORTED_IMAGEFORMATS_EXTENSIONS}, in the same order. */
	public static final String[] SUPPORTED_IMAGEFORMATS_NAMES = { "All Images", "*.png", "*.gif", "*.jpg", "*.bmp",
			"All Files" };

	/** The analysis icon of the SDK (icons/analyse.gif), loaded when first drawn. */
	public static final ImageDescriptor ANALYSIS = ImageDescriptor.createFromFile(ImageConstants.class, "/icons/analyse.gif");

	/** {@link #ANALYSIS} greyed out, for a disabled action. */
	public static final ImageDescriptor ANALYSIS_DISABLED = ImageDescriptor.createWithFlags(ANALYSIS, SWT.IMAGE_DISABLE);

	private ImageConstants() {
	}
}

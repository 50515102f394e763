package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

/**
 * The child a tree node shows while its children are being fetched: a "Loading..." row with the
 * loading image; it is replaced by the real children once they have arrived.
 */
public class ReloadingTreeNode extends VirtualTreeNode<Object> {

	public static final ImageReference reloadingImage = BaseImageManager.instance().getImageReference("progress.gif"); //$NON-NLS-1$

	public ReloadingTreeNode() {
		setName("Loading..."); //$NON-NLS-1$
		setImage(reloadingImage);
	}

	@Override
	public boolean isCheckable() {
		return false;
	}
}

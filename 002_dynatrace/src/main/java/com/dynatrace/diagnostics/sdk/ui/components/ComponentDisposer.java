package com.dynatrace.diagnostics.sdk.ui.components;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Control;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

/**
 * Disposes the graphic resources a component made once the component's control is disposed,
 * and releases the images it took from the {@link ImageManager}.
 */
public class ComponentDisposer implements DisposeListener {

	private final List<Resource> resources = new ArrayList<Resource>();
	private final List<ImageReference> imageReferences = new ArrayList<ImageReference>();

	public ComponentDisposer(Control control) {
		control.addDisposeListener(this);
	}

	/** Registers the color for disposal and returns it. */
	public Color addColor(Color color) {
		if (color != null) {
			resources.add(color);
		}
		return color;
	}

	/** Registers the font for disposal and returns it. */
	public Font addFont(Font font) {
		if (font != null) {
			resources.add(font);
		}
		return font;
	}

	/** Releases the image of the reference (made by the image manager) with the component. */
	public void add(ImageReference imageReference) {
		if (imageReference != null) {
			imageReferences.add(imageReference);
		}
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		for (Resource resource : resources) {
			if (!resource.isDisposed()) {
				resource.dispose();
			}
		}
		resources.clear();
		for (ImageReference reference : imageReferences) {
			ImageManager.instance().releaseImage(reference);
		}
		imageReferences.clear();
	}
}

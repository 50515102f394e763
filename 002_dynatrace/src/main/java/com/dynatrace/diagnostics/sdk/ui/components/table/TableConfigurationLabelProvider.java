/*
 * Supplies JFace viewers with per-cell text, images and colours, all read from a
 * TableConfiguration. Each call fetches the configuration through getTableConfiguration, so a
 * setter call or a subclass override takes effect on the next refresh. Image and colour managers
 * are created on first need and released in dispose.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * Labels the rows of a table or tree viewer by a {@link TableConfiguration}: the text and image
 * of each column and the background and text colours of each cell. The images and colours it makes are
 * released when the provider is disposed.
 */
public class TableConfigurationLabelProvider<T> extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

	/**
	 * Null after the no-argument constructor; until it is set, every cell gets empty text and no
	 * image or colour.
	 */
	private TableConfiguration<T> tableConfiguration;
	private ImageManager imageManager;
	private ColorManager colorManager;

	public TableConfigurationLabelProvider() {
	}

	public TableConfigurationLabelProvider(TableConfiguration<T> tableConfiguration) {
		this.tableConfiguration = tableConfiguration;
	}

	public TableConfiguration<T> getTableConfiguration() {
		return tableConfiguration;
	}

	public void setTableConfiguration(TableConfiguration<T> tableConfiguration) {
		this.tableConfiguration = tableConfiguration;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// a subclass may name its configuration by overriding getTableConfiguration
		TableConfiguration<T> tableConfiguration = getTableConfiguration();
		if (tableConfiguration == null || element == null) {
			return ""; //$NON-NLS-1$
		}
		// The untyped lookup accepts the raw element, since the viewer hands over plain Objects.
		String text = tableConfiguration.getTextForColumnUntyped(element, columnIndex);
		return text == null ? "" : text; //$NON-NLS-1$
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		TableConfiguration<T> tableConfiguration = getTableConfiguration();
		if (tableConfiguration == null || element == null) {
			return null;
		}
		ImageReference reference = tableConfiguration.getImageReferenceForColumnUntyped(element, columnIndex);
		if (reference == null) {
			return null;
		}
		// Created lazily, so a table without images never makes an image manager.
		if (imageManager == null) {
			imageManager = ImageManager.instance().createLocalManager();
		}
		return imageManager.createImage(reference);
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		// Both colour callbacks share one lookup, and the flag chooses background or foreground.
		return getColor(element, columnIndex, true);
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		return getColor(element, columnIndex, false);
	}

	@SuppressWarnings("unchecked")
	private Color getColor(Object element, int columnIndex, boolean background) {
		TableConfiguration<T> tableConfiguration = getTableConfiguration();
		if (tableConfiguration == null || element == null) {
			return null;
		}
		RgbColor color;
		// The cast to T is unchecked, so an element of the wrong type only fails inside the
		// configuration; that failure is caught and the cell falls back to the viewer's default
		// colour.
		try {
			color = background ? tableConfiguration.getBackgroundColor((T) element, columnIndex)
					: tableConfiguration.getForegroundColor((T) element, columnIndex);
		} catch (ClassCastException e) {
			return null;
		}
		if (color == null) {
			return null;
		}
		if (colorManager == null) {
			colorManager = ColorManager.getInstance().createLocalManager();
		}
		// The colour belongs to this provider's local manager and stays valid until dispose.
		return colorManager.getSwtColor(color);
	}

	@Override
	public void dispose() {
		if (imageManager != null) {
			imageManager.releaseAllImages();
			// Clearing the field makes a later lookup create a new manager instead of reusing a
			// released one.
			imageManager = null;
		}
		if (colorManager != null) {
			colorManager.releaseAllColors();
			colorManager = null;
		}
		// Runs only after this provider's own resources are released.
		super.dispose();
	}
}

package com.dynatrace.diagnostics.sdk.ui.components.tree;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontManager;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontUtil;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * Labels a tree of {@link TreeNodeInterface} nodes: the first column shows the name and image of
 * the node, the other columns stay empty. Subclasses give nodes their own font
 * ({@link #getFontDescripter(TreeNodeInterface)}) and text colour
 * ({@link #getForeground(TreeNodeInterface)}). Images and colours are released on dispose.
 */
public class DefaultTreeLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {

	private ImageManager imageManager;
	private ColorManager colorManager;

	/** The font of the node; null for the font of the tree. */
	protected FontDescriptor getFontDescripter(TreeNodeInterface node) {
		return null;
	}

	/** The text colour of the node; null for the colour of the tree. */
	protected RgbColor getForeground(TreeNodeInterface node) {
		return null;
	}

	/** The background colour of the node; null for the colour of the tree. */
	protected RgbColor getBackground(TreeNodeInterface node) {
		return null;
	}

	@Override
	public String getText(Object element) {
		return getColumnText(element, 0);
	}

	@Override
	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex != 0 || !(element instanceof TreeNodeInterface)) {
			return columnIndex == 0 && element != null ? String.valueOf(element) : ""; //$NON-NLS-1$
		}
		String name = ((TreeNodeInterface) element).getName();
		return name == null ? "" : name; //$NON-NLS-1$
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex != 0 || !(element instanceof TreeNodeInterface)) {
			return null;
		}
		ImageReference reference = ((TreeNodeInterface) element).getImage();
		if (reference == null) {
			return null;
		}
		if (imageManager == null) {
			imageManager = ImageManager.instance().createLocalManager();
		}
		return imageManager.createImage(reference);
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		return element instanceof TreeNodeInterface ? toColor(getForeground((TreeNodeInterface) element)) : null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		return element instanceof TreeNodeInterface ? toColor(getBackground((TreeNodeInterface) element)) : null;
	}

	@Override
	public Font getFont(Object element, int columnIndex) {
		if (!(element instanceof TreeNodeInterface)) {
			return null;
		}
		FontDescriptor descriptor = getFontDescripter((TreeNodeInterface) element);
		return descriptor == null ? null : FontManager.getInstance().getFont(FontUtil.getFontData(descriptor));
	}

	private Color toColor(RgbColor color) {
		if (color == null) {
			return null;
		}
		if (colorManager == null) {
			colorManager = ColorManager.getInstance().createLocalManager();
		}
		return colorManager.getSwtColor(color);
	}

	@Override
	public void dispose() {
		if (imageManager != null) {
			imageManager.releaseAllImages();
			imageManager = null;
		}
		if (colorManager != null) {
			colorManager.releaseAllColors();
			colorManager = null;
		}
		super.dispose();
	}
}

/*
 * Holds the shared font and color for category nodes, a bold system font and RGB(35, 60, 150) by
 * default, while every other node supplies its own through getFont and getColor.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConstants;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontStyle;
import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * Configures the font and color used for category nodes in the cockpit.
 */
@SuppressWarnings("restriction")
public class CockpitNewDataModelConfig extends DataModelConfig {

	public final static RgbColor DEFAULT_CATEGORY_COLOR = new RgbColor(35, 60, 150);

	/**
	 * Built once when the class loads, from the system font and size reported by
	 * DashboardConstants.
	 */
	public final static FontDescriptor SYSTEM_FONT_BOLT = new FontDescriptor(DashboardConstants.getInstance().getSystemFont(), DashboardConstants
			.getInstance().getSystemFontSize(), FontStyle.BOLD);

	private FontDescriptor categoryFont = SYSTEM_FONT_BOLT;
	private RgbColor categoryColor = DEFAULT_CATEGORY_COLOR;

	FontDescriptor getCategoryFont() {
		return categoryFont;
	}

	void setCategoryFont(FontDescriptor categoryFont) {
		this.categoryFont = categoryFont;
	}

	RgbColor getCategoryColor() {
		return categoryColor;
	}

	void setCategoryColor(RgbColor categoryColor) {
		this.categoryColor = categoryColor;
	}

	public FontDescriptor getFontDescriptor(CockpitNewTreeNodeInterface node) {
		// Uses exact class equality, so a subclass of CockpitNewCategoryTreeNode would use its own
		// font and color.
		if (CockpitNewCategoryTreeNode.class.equals(node.getClass())) {
			return categoryFont;
		} else {
			return node.getFont();
		}
	}

	public RgbColor getRgbColor(CockpitNewTreeNodeInterface node) {
		if (CockpitNewCategoryTreeNode.class.equals(node.getClass())) {
			return categoryColor;
		} else {
			return node.getColor();
		}
	}
}

package com.dynatrace.diagnostics.portlets.text;

import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontManager;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontUtil;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.FontData;

/**
 * This class maps the high level style range config object on the
 * style range low level eclipse representation of GUI objects. To
 * hide style range conversion complexity.
 */
public class StyleUtil {

	/**
	 * Method which maps the high level style range config object on the
	 * style range low level eclipse representation of GUI objects. 
	 * 
	 * @param styleRangeConfig the style range config which should be converted to a style range for the GUI.
	 * @param fontManager the font manager which provides the font.
	 * @param colorManager the color manager which provides the foreground color.
	 * @return the style range for the GUI.
	 */
	public static StyleRange getStyleRange(StyleRangeConfig styleRangeConfig, FontManager fontManager, ColorManager colorManager) {
		// A null font or foreground is left unset on the range, so the widget's defaults apply.
		StyleRange styleRange = new StyleRange();

		// The config offset becomes the StyleRange start index.
		styleRange.start = styleRangeConfig.getOffset();
		styleRange.length = styleRangeConfig.getLength();

		FontDescriptor fontDescriptor = styleRangeConfig.getFont();
		if (fontDescriptor != null) {
			FontData fontData = FontUtil.getFontData(fontDescriptor);
			styleRange.font = fontManager.getFont(fontData);
		}

		RgbColor foreground = styleRangeConfig.getForeground();
		if (foreground != null) {
			styleRange.foreground = colorManager.getSwtColor(styleRangeConfig.getForeground());
		}
		return styleRange;
	}
}

/*
 * Lets the user pick a font and color for the selected range of a StyledText through the platform
 * font dialog, then turns the choice into a StyleRangeConfig. run() seeds the dialog from the
 * styles already in the selection and falls back to the widget's own font and foreground. It then
 * hands the result to onAfterRun, which is empty here, so the choice only takes effect where a
 * subclass overrides that hook.
 */
package com.dynatrace.diagnostics.portlets.text.actions;

import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.text.StyleRangeConfig;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is responsible for the font settings functionality of the text
 * portlet.
 * 
 */
public class SetFontAction extends AbstractAction {

    private final static String TITLE = "Font...";
    private static final String IMAGE_PATH = "icons/font.png";
    private static final ImageReference IMAGE_REF = new ImageReference(
            PortletsActivator.getDefault().getBundle(), IMAGE_PATH);

    /**
     * Parent shell for the font dialog, taken from the text widget when the action is built.
     */
    private Shell shell;
    private StyledText text;

    /**
     * Constructs the set font action for the given text.
     * 
     * @param text
     *            the text to execute the set font action on
     */
    public SetFontAction(StyledText text) {
        super(TITLE, IMAGE_REF);
        this.shell = text.getShell();
        this.text = text;
    }

    @Override
    public void run() {
        // The selection is a point whose x is the start offset and whose y is the end offset. For
        // example, (5, 12) gives start 5 and a length of 7 for both the style lookup and the
        // resulting config.
        Point selection = text.getSelection();
        int offsetStart = selection.x;
        int offsetEnd = selection.y;

        Font initFont = null;
        RGB initColor = null;
        if (offsetEnd - offsetStart >= 0) {
            StyleRange[] styleRanges = text.getStyleRanges(offsetStart,
                    offsetEnd - offsetStart);
            if (styleRanges.length > 0) {
                // The first range's font seeds the dialog. It may be null, in which case the
                // widget's default font is used below.
                initFont = styleRanges[0].font;

                // if multiple colors found, just take the last one
                for (StyleRange styleRange : styleRanges) {
                    if (styleRange.foreground != null) {
                        initColor = styleRange.foreground.getRGB();
                    }
                }
            }
        }

        // When no range has a font or a foreground, the dialog falls back to the widget's current
        // font and foreground color.
        FontDialog dialog = new FontDialog(shell);
        if (initFont != null) {
            dialog.setFontList(initFont.getFontData());
        } else {
            dialog.setFontList(text.getFont().getFontData());
        }
        if (initColor != null) {
            dialog.setRGB(initColor);
        } else {
            dialog.setRGB(text.getForeground().getRGB());
        }

        // open() returns null when the dialog is cancelled. In that case no config is built and
        // onAfterRun is not called.
        FontData fontData = dialog.open();
        if (fontData != null) {
            // FontUtil converts the SWT style bits from the dialog into the style value
            // FontDescriptor expects.
            FontDescriptor fontDescriptor = new FontDescriptor(
                    fontData.getName(), fontData.getHeight(),
                    FontUtil.getFontStyle(fontData.getStyle()));
            org.eclipse.swt.graphics.RGB rgb = dialog.getRGB();
            RgbColor rgbColor = new RgbColor(rgb.red, rgb.green, rgb.blue);
            // The config covers the same start and length that were read before the dialog opened,
            // even if the selection changed while it was shown.
            StyleRangeConfig styleRangeConfig = new StyleRangeConfig(
                    offsetStart, offsetEnd - offsetStart, fontDescriptor,
                    rgbColor, false, false);
            onAfterRun(styleRangeConfig);
        }
    }

    /**
     * Hook that receives the chosen font, color and range. It is empty here, so run() has no
     * visible effect unless this is overridden.
     */
    public void onAfterRun(StyleRangeConfig styleRangeConfig) {
    }

}

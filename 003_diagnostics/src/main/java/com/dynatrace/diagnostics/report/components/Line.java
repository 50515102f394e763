/*
 * Draws a horizontal rule as an empty BIRT label: the thickness argument becomes the label's font
 * size and the color fills its background, so the label's box shows as a colored bar.
 */
package com.dynatrace.diagnostics.report.components;

import java.awt.Color;
import java.util.UUID;

import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Class that implements a line element in report component hierarchy.
 *
 */
public class Line extends AbstractReportComponent {

    private LabelHandle labelHandle;

    public Line(ReportDesignHandle designHandle, int width, ReportComponentConstants.Unit dimensionType, Color color) {
        super(designHandle, width, dimensionType, color);
    }

    @Override
    protected ReportElementHandle createHandle(Object... data) throws SemanticException {
        int width = (Integer) data[0];
        ReportComponentConstants.Unit dimensionType = (ReportComponentConstants.Unit) data[1];
        Color color = (Color) data[2];

        // Unlike the other components, the name has no prefix, only a random UUID.
        labelHandle = getElementFactory().newLabel(UUID.randomUUID().toString());
        // Number and unit join with no space, e.g. 2 and Unit.px give "2px".
        labelHandle.getPrivateStyle().getFontSize().setStringValue(width + dimensionType.toString());
        // The java.awt.Color is written as an RGB() string from its components, e.g. pure red
        // yields "RGB(255,0,0)"; alpha is dropped.
        labelHandle.getPrivateStyle().getBackgroundColor().setStringValue("RGB("
                + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")");

        return labelHandle;
    }

    @Override
    public ReportItemHandle getHandle() {
        return labelHandle;
    }

    @Override
    public ReportComponentType getType() {
        return ReportComponentType.LINE;
    }
}

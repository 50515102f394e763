/*
 * Wraps a BIRT label element that holds one piece of text. createHandle builds the label with a
 * random unique name and a default font size of 10mm, and keeps it in the label field. Every
 * setter then edits that element's text or private style. A setter that hits a SemanticException
 * logs it at WARNING and returns normally, so a rejected value leaves the previous one in place.
 * toCSV exports only the text.
 */
package com.dynatrace.diagnostics.report.components;

import java.util.UUID;
import java.util.logging.Level;

import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Class that implements a text label element in report component hierarchy.
 *
 */
public class Label extends AbstractReportComponent {

    /**
     * BIRT label element created by createHandle; the setters, getHandle and toCSV all read it, so
     * they need createHandle to have run first.
     */
    private LabelHandle label;

    public Label(ReportDesignHandle designHandle, String text) {
        super(designHandle, text);
    }

    @Override
    protected ReportElementHandle createHandle(Object... data) throws SemanticException {
        // The text is the only value the constructor passes up to the superclass.
        String text = (String) data[0];

        // A random UUID suffix keeps element names unique when many labels sit in one design.
        label = getElementFactory().newLabel("label_" + UUID.randomUUID().toString());
        // Unit.mm renders as "mm", so the default size string is "10mm".
        label.getPrivateStyle().getFontSize().setStringValue("10" + ReportComponentConstants.Unit.mm);
        label.setText(text);

        return label;
    }

    /**
     * Assigns string to this Label.
     *
     * @param text
     */
    public void setText(String text) {
        // Replaces the text; on failure the old text stays and only a warning is logged.
        try {
            label.setText(text);
        } catch (SemanticException e) {
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting text of report component.", e);
            }
        }
    }

    /**
     * Sets FontFamily for this Label.
     *
     * @param font
     */
    public void setFontFamily(ReportComponentConstants.Fonts font) {
        try {
            label.getPrivateStyle().getFontFamilyHandle().setStringValue(font.toString());
        } catch (SemanticException e) {
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting font family of report component.", e);
            }
        }
    }

    /**
     * Sets the color for this Label.
     *
     * @param color
     */
    public void setColor(String color) {
        try {
            // The color string goes into the style unchanged, so it must be in a format BIRT
            // accepts.
            label.getPrivateStyle().getColor().setStringValue(color);
        } catch (SemanticException e) {
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting color of report component.", e);
            }
        }
    }

    /**
     * Sets the font size for this Label.
     *
     * @param fontSize
     * @param dimensionType
     */
    public void setFontSize(int fontSize, ReportComponentConstants.Unit dimensionType) {
        try {
            // The number and unit are joined with no space, e.g. 12 and Unit.pt give "12pt".
            label.getPrivateStyle().getFontSize().setStringValue(fontSize + dimensionType.toString());
        } catch (SemanticException e) {
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting font size of report component.", e);
            }
        }
    }

    /**
     * Sets the font size type for this Label.
     *
     * @param fontSize
     */
    public void setFontSize(ReportComponentConstants.FontSize fontSize) {
        try {
            // Named sizes such as FontSize.x_small are written as their CSS keyword, here
            // "x-small".
            label.getPrivateStyle().getFontSize().setStringValue(fontSize.toString());
        } catch (SemanticException e) {
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting font size of report component.", e);
            }
        }
    }

    /**
     * Sets the font variant type for this Label. 
     *
     * @param variant
     */
    public void setFontVariant(ReportComponentConstants.FontVariant variant) {
        try {
            label.getPrivateStyle().setFontVariant(variant.toString());
        } catch (SemanticException e) {
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting font variant of report component.", e);
            }
        }
    }

    /**
     * Sets the font weight type for this Label.
     *
     * @param weight
     */
    public void setFontWeight(ReportComponentConstants.FontWeight weight) {
        try {
            label.getPrivateStyle().setFontWeight(weight.toString());
        } catch (SemanticException e) {
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting font weight of report component.", e);
            }
        }
    }

    @Override
    public ReportItemHandle getHandle() {
        return label;
    }

    @Override
    public ReportComponentType getType() {
        return ReportComponentType.LABEL;
    }

    @Override
    public String toCSV(char delim) {
        // The delimiter is not used because a label yields a single value; a label with no text
        // exports as an empty string rather than "null".
        String text = label.getText();
        if (text == null) {
            text = ReportComponentConstants.EMPTY_STRING;
        }
        return text;
    }
}

/*
 * Adds vertical space as an empty BIRT label whose font size sets how tall it is. The size comes
 * in through the constructor and can be changed later with setHeight, which rewrites that same
 * font size rather than a height property.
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
 * Class that implements a spacer element in report component hierarchy.
 *
 */
public class Spacer extends AbstractReportComponent {

    private LabelHandle spacer;

    public Spacer(ReportDesignHandle designHandle, int size, ReportComponentConstants.Unit dimension) {
        super(designHandle, size, dimension);
    }

    @Override
    protected ReportElementHandle createHandle(Object... data) throws SemanticException {
        // The int passed to the constructor arrives boxed, so it is cast to Integer and unboxed
        // here.
        int size = (Integer) data[0];
        ReportComponentConstants.Unit dimension = (ReportComponentConstants.Unit) data[1];

        spacer = getElementFactory().newLabel("spacer_" + UUID.randomUUID().toString());
        // For example, 5 with Unit.mm gives a font size of "5mm".
        spacer.getPrivateStyle().getFontSize().setStringValue(size + dimension.toString());

        return spacer;
    }

    @Override
    public void setHeight(int size, ReportComponentConstants.Unit type) {
        // A failed update is logged at WARNING and the earlier size stays.
        try {
            spacer.getPrivateStyle().getFontSize().setStringValue(size + type.toString());
        } catch (SemanticException e) {
            if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting height of report component.", e);
            }
        }
    }

    @Override
    public ReportItemHandle getHandle() {
        return spacer;
    }

    @Override
    public ReportComponentType getType() {
        return ReportComponentType.SPACER;
    }
}

/*
 * Inserts an empty BIRT label whose style sets page-break-after to always, so whatever follows it
 * in the report starts on a new page.
 */
package com.dynatrace.diagnostics.report.components;

import java.util.UUID;

import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Class that implements a page break element.
 *
 */
public class PageBreak extends AbstractReportComponent {

    /**
     * Set by createHandle; getHandle returns null until then.
     */
    private LabelHandle pageBreak;

    public PageBreak(ReportDesignHandle designHandle) {
        super(designHandle);
    }

    @Override
    public ReportItemHandle getHandle() {
        return pageBreak;
    }

    @Override
    protected ReportElementHandle createHandle(Object... data) throws SemanticException {
        // No text is set, so the label adds nothing visible besides the break.
        pageBreak = getElementFactory().newLabel("pagebreak_" + UUID.randomUUID().toString());
        pageBreak.getPrivateStyle().setPageBreakAfter("always");

        return pageBreak;
    }

    @Override
    public ReportComponentType getType() {
        return ReportComponentType.PAGE_BREAK;
    }

}

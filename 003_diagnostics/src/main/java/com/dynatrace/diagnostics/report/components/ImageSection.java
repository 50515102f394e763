package com.dynatrace.diagnostics.report.components;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Class that creates a Grid containing an image with the label at the bottom
 * of the image.
 *
 */
public class ImageSection extends AbstractReportComponent {

    /**
     * All four parts are created in createHandle, not in the constructor, so the getters return
     * null and getHandle throws until it has run.
     */
    private Image image;
    private Label label;
    private Spacer spacer;
    private Grid grid;

    public ImageSection(ReportDesignHandle designHandle, byte[] imageBytes, String imageDesc) {
        super(designHandle, imageBytes, imageDesc);
    }

    @Override
    protected ReportElementHandle createHandle(Object... data) throws SemanticException {
        // The casts expect the order the constructor passes to super: image bytes first, then the
        // description.
        byte[] imageData = (byte[]) data[0];
        String description = (String) data[1];

        ReportDesignHandle designHandle = getDesignHandle();

        grid = new Grid(designHandle, 1, 3);
        image = new Image(designHandle, imageData);
        label = new Label(designHandle, description);
        spacer = new Spacer(designHandle, 5, ReportComponentConstants.Unit.mm);

        // The grid has one column; rows 1 to 3 stack the image, a 5 mm spacer and the label, all
        // centred.
        grid.addReportComponent(image, ReportComponentConstants.Align.center, 1, 1);
        grid.addReportComponent(spacer, ReportComponentConstants.Align.center, 1, 2);
        grid.addReportComponent(label, ReportComponentConstants.Align.center, 1, 3);

        return grid.getHandle();
    }

    /**
     * Returns the spacer in the Grid.
     *
     * @return
     */
    public Spacer getSpacer() {
        return spacer;
    }

    /**
     * Returns the Image of this ImageSection.
     *
     * @return
     */
    public Image getImage() {
        return image;
    }

    /**
     * Returns the Label containing a description of this ImageSection.
     *
     * @return
     */
    public Label getLabel() {
        return label;
    }

    @Override
    public ReportItemHandle getHandle() {
        return grid.getHandle();
    }

    @Override
    public ReportComponentType getType() {
        return ReportComponentType.IMAGE_SECTION;
    }
}

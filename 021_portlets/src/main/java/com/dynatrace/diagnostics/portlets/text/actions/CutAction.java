package com.dynatrace.diagnostics.portlets.text.actions;

import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.text.StyleRangeConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

/**
 * This class is responsible for the cut functionality of the text portlet.
 * 
 */
public class CutAction extends AbstractAction {

    private static final String IMAGE_PATH = "icons/cut.gif";
    /**
     * Loaded once when the class initializes, so the portlets bundle's default activator must
     * already exist by then.
     */
    private static final ImageReference IMAGE_REF = new ImageReference(
            PortletsActivator.getDefault().getBundle(), IMAGE_PATH);

    private StyledText text;

    /**
     * Constructs the cut action for the given text.
     * 
     * @param text
     *            the text to execute the cut action on
     */
    public CutAction(StyledText text) {
        super("Cut", IMAGE_REF);
        this.text = text;
    }

    @Override
    public void run() {
        // Delegates to the StyledText's built-in cut, which works on the widget's current
        // selection and the system clipboard.
        text.invokeAction(ST.CUT);
    }

    /**
     * Does nothing here, and run in this class never calls it.
     */
    public void onAfterRun(StyleRangeConfig styleRangeConfig) {
    }

}

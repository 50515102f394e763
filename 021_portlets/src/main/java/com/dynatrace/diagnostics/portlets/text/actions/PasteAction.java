package com.dynatrace.diagnostics.portlets.text.actions;

import com.dynatrace.diagnostics.portlets.text.StyleRangeConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

/**
 * This class is responsible for the paste functionality of the text portlet.
 * 
 */
public class PasteAction extends AbstractAction {

    private StyledText text;

    /**
     * Constructs the paste action for the given text.
     * 
     * @param text
     *            the text to execute the paste action on
     */
    public PasteAction(StyledText text) {
        // Unlike the cut action, the icon comes from the shared image manager rather than this
        // bundle's icons folder.
        super("Paste", ImageManager.instance().getImageReference("paste.gif"));
        this.text = text;
    }

    @Override
    public void run() {
        // Delegates to the StyledText's built-in paste at the caret.
        text.invokeAction(ST.PASTE);
    }

    /**
     * Does nothing here, and run in this class never calls it.
     */
    public void onAfterRun(StyleRangeConfig styleRangeConfig) {
    }

}

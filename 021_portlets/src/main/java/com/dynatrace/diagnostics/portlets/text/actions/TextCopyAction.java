package com.dynatrace.diagnostics.portlets.text.actions;

import com.dynatrace.diagnostics.portlets.text.StyleRangeConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

/**
 * This class is responsible for the copy functionality of the text portlet.
 * 
 */
public class TextCopyAction extends AbstractAction {

    private StyledText text;

    /**
     * Constructs the copy action for the given text.
     * 
     * @param text
     *            the text to execute the copy action on
     */
    public TextCopyAction(StyledText text) {
        // The icon comes from the shared image manager rather than this bundle's icons folder.
        super("Copy", ImageManager.instance().getImageReference("copy.gif"));
        this.text = text;
    }

    @Override
    public void run() {
        // Delegates to the StyledText's built-in copy of the current selection to the clipboard.
        text.invokeAction(ST.COPY);
    }

    /**
     * Does nothing here, and run in this class never calls it.
     */
    public void onAfterRun(StyleRangeConfig styleRangeConfig) {
    }

}

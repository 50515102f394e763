package com.dynatrace.diagnostics.portlets.text.actions;

import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.text.Alignment;
import com.dynatrace.diagnostics.portlets.text.TextLineStyle;
import com.dynatrace.diagnostics.portlets.text.TextPortletConfig;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.jface.action.IAction;

/**
 * An action which toggles the alignment of text paragraphs.
 * 
 */
public class TextAlignAction extends AbstractAction {

    private static final String ALIGN_LEFT_IMAGE = "icons/text_align_left.png";
    private static final String ALIGN_CENTER_IMAGE = "icons/text_align_center.png";
    private static final String ALIGN_RIGHT_IMAGE = "icons/text_align_right.png";

    private TextPortletConfig config;
    private Alignment alignment;

    private int firstSelectedLine = 0;
    private int lastSelectedLine = 0;

    /**
     * Constructs a new action to toggle text alignment of paragraphs.
     * 
     * @param config
     *            the text portlet configuration
     * @param alignment
     *            the alignment variant of this action
     */
    public TextAlignAction(TextPortletConfig config, Alignment alignment) {
        // Check-box style lets the checked state show whether every selected line already has this
        // alignment.
        super(null, IAction.AS_CHECK_BOX);

        this.config = config;
        String imagePath;
        String text;
        switch (alignment) {
        case LEFT:
            imagePath = ALIGN_LEFT_IMAGE;
            text = "Left";
            break;
        case RIGHT:
            imagePath = ALIGN_RIGHT_IMAGE;
            text = "Right";
            break;
        case CENTER:
            imagePath = ALIGN_CENTER_IMAGE;
            text = "Center";
            break;
        // Only the three known alignments are accepted; any other value makes construction fail.
        default:
            throw new IllegalArgumentException();
        }
        setText(text);
        setImageReference(new ImageReference(PortletsActivator.getDefault()
                .getBundle(), imagePath));
        this.alignment = alignment;
        // The selection starts as lines 0 to 0, so the initial state reflects line 0 only.
        updateState();
    }

    /**
     * Updates the state of this action (checked or unchecked) so that it
     * reflects the alignments of currently selected paragraphs.
     */
    public void updateState() {
        // The state starts checked and is cleared at the first line with a different alignment. An
        // empty range (first > last) leaves it checked.
        boolean checked = true;
        for (int lineNr = firstSelectedLine; lineNr <= lastSelectedLine; lineNr++) {
            // Once the state is unchecked, the remaining lines are no longer examined.
            if (checked) {
                TextLineStyle lineStyle = config.getLineStyle(lineNr);
                Alignment currentAlignment;
                // A line without a stored style counts as having the default alignment.
                if (lineStyle == null) {
                    currentAlignment = TextLineStyle.DEFAULT_ALIGNMENT;
                } else {
                    currentAlignment = lineStyle.getAlignment();
                }
                if (currentAlignment != alignment) {
                    checked = false;
                }
            }
        }
        setChecked(checked);
    }

    /**
     * Updates the first and last selected line which are used to apply the
     * alignment to the currently selected paragraphs.
     * 
     * @param firstSelectedLine
     *            1st selected line
     * @param lastSelectedLine
     *            last selected line
     */
    public void updateSelectedLines(int firstSelectedLine, int lastSelectedLine) {
        // Both bounds are inclusive. For example, 2 and 4 cover lines 2, 3 and 4.
        this.firstSelectedLine = firstSelectedLine;
        this.lastSelectedLine = lastSelectedLine;
        updateState();
    }

    @Override
    public void run() {
        Alignment newAlignment = alignment;
        // Clicking an already checked alignment resets the lines to LEFT, so LEFT itself cannot be
        // toggled off.
        if (isChecked()) {
            newAlignment = Alignment.LEFT;
        }
        for (int i = firstSelectedLine; i <= lastSelectedLine; i++) {
            TextLineStyle newLineStyle;
            TextLineStyle oldLineStyle = config.getLineStyle(i);
            if (oldLineStyle == null) {
                // no old configuration, create a new one
                newLineStyle = new TextLineStyle(i);
            } else {
                try {
                    // The action works on a copy, so the stored style object is not changed in
                    // place.
                    newLineStyle = (TextLineStyle) oldLineStyle.shallowCopy();
                } catch (ObjectCopyException e) {
                    // If copying fails, the line's other style settings are lost and only the new
                    // alignment is kept.
                    newLineStyle = new TextLineStyle(i);
                }
            }
            newLineStyle.setAlignment(newAlignment);
            config.setLineStyle(newLineStyle);
        }
        // For example, unchecking Center sets the lines to LEFT, so Center becomes unchecked
        // afterwards.
        updateState();
    }

}

/*
 * Fills the base container with an optional image label and a read-only StyledText showing the
 * item's text. A mouse down on the container or the image reports a selection, and a mouse enter
 * reports a hover. Colours are picked once, at creation, from the item's hover flag, so a hover
 * change is only shown by a newly built component. Each match range of the item is drawn in bold
 * on the highlight background.
 */
package com.dynatrace.diagnostics.sdk.ui.components.dropdown.item;

import com.dynatrace.diagnostics.sdk.ui.components.dropdown.DropdownItem;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class DropdownItemDataDefaultComponent<T> extends AbstractDropdownItemDataComponent<T> {

	private static final Logger logger = Logger.getLogger(DropdownItemDataDefaultComponent.class.getName());

	public DropdownItemDataDefaultComponent(Composite parent, DropdownItem<T> item) {
		super(parent, item);
	}

	@Override
	protected void createContent(Composite container) {
		if (!UiUtils.check(container)) {
			logger.severe("Default item data component could no be instantiated because its parent Composite is either null or already disposed.");
			throw new IllegalArgumentException();
		}

		// create label for optional image
		final Label image = new Label(container, SWT.NONE);
		image.setLayoutData(GridDataFactory.swtDefaults().create());
		// If there is no usable image, the label is hidden and excluded from the layout, so the
		// text moves into the first column.
		if (UiUtils.check(getItem().getImage())) {
			image.setImage(getItem().getImage());
		} else {
			image.setLayoutData(GridDataFactory.swtDefaults().exclude(true).create());
			image.setVisible(false);
		}

		// create styled text for item content
		final StyledText text = new StyledText(container, SWT.NONE);
		text.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());
		// The text gets no mouse listeners of its own; clicks and hovers are wired only to the
		// container and the image label.
		text.setEnabled(false);
		text.setEditable(false);
		// A null cursor makes the text use the default cursor instead of a text cursor.
		text.setCursor(null);
		text.setText(getItem().getText());

		// select item on mouse down event
		MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				notifySelected();
			}
		};
		container.addMouseListener(mouseListener);
		image.addMouseListener(mouseListener);

		// hover item on mouse enter event
		MouseTrackAdapter mouseTrackListener = new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent event) {
				// Skips the notification when the item is already hovered, so moving over the
				// current row does not report it again.
				if (!getItem().getHover()) {
					notifyHovered();
				}
			}
		};
		container.addMouseTrackListener(mouseTrackListener);
		image.addMouseTrackListener(mouseTrackListener);

		// toggle item colors
		if (getItem().getHover()) {
			text.setForeground(COLOR_FOREGROUND_HOVER);
			container.setBackground(COLOR_BACKGROUND_HOVER);
		} else {
			text.setForeground(COLOR_FOREGROUND);
			// Null clears any background set on the container, so it no longer shows the hover
			// colour.
			container.setBackground(null);
		}

		// highlight matching ranges
		Set<Point> ranges = getItem().getMatchRanges();
		if (!ranges.isEmpty()) {
			for (Point range : ranges) {
				// create style range for match range
				StyleRange currentRange = new StyleRange();
				// The point's x is the start offset and its y is a length, not an end; for example
				// Point(2, 3) bolds characters 2 to 4.
				currentRange.start = range.x;
				currentRange.length = range.y;
				currentRange.fontStyle = SWT.BOLD;
				currentRange.background = COLOR_BACKGROUND_HIGHLIGHT;
				currentRange.foreground = COLOR_FOREGROUND;

				// apply style range to item
				text.setStyleRange(currentRange);
			}
		}
	}
}

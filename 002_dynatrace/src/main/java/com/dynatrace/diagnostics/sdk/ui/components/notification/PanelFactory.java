/*
 * Builds a notification panel as nested SWT composites: a bordered outer Group, an inner composite
 * with an optional icon column, and a two-column main area with the title and subclass content on
 * the left and a row of push buttons on the right. create starts a chain of create/init pairs,
 * each protected so subclasses can replace one level of the tree while the rest still runs in the
 * same order. The title, button labels and listener come from the constructor. Button clicks reach
 * the listener as InteractionEvents that carry the button's index and label.
 */
package com.dynatrace.diagnostics.sdk.ui.components.notification;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.components.ComponentDisposer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public abstract class PanelFactory {

	protected String title;
	protected String[] buttonLabels;
	protected int overrideFontStyle = SWT.NONE;
	private InteractionListener listener;
	/**
	 * Made anew on each create call and bound to that call's outer composite; null until create
	 * has run.
	 */
	private ComponentDisposer disposer;

	public PanelFactory(String title, String[] buttonLabels, InteractionListener listener) {
		this.title = title;
		this.buttonLabels = buttonLabels;
		this.listener = listener;
	}

	/**
	 * Leaves title, buttonLabels and listener null: with null buttonLabels the panel gets no
	 * buttons, and with a null listener button clicks are not reported.
	 */
	protected PanelFactory() {
		// do nothing
	}

	public void overrideFontStyle(int overrideFontStyle) {
		this.overrideFontStyle = overrideFontStyle;
	}

	/**
	 * Both flags only choose resources: smallIcon picks getSmallImage over getImage, and
	 * smallTitle picks the smaller bold title font.
	 */
	public Composite create(Composite parentComposite, boolean smallIcon, boolean smallTitle) {
		Composite composite = createOuterFrameComposite(parentComposite);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 10;
		composite.setLayoutData(gridData);
		// Set before initOuterFrameComposite so that subclass build steps calling getDisposer get
		// this panel's disposer rather than null or one from an earlier create.
		disposer = new ComponentDisposer(composite);
		initOuterFrameComposite(composite, listener, smallIcon, smallTitle);
		return composite;
	}

	protected ComponentDisposer getDisposer() {
		return disposer;
	}

	protected Composite createOuterFrameComposite(Composite composite) {
		// The Group draws a border around the whole panel; the default layout's zero margins are
		// then opened to a 5 pixel left margin and 5 pixel vertical spacing.
		Composite result = new Group(composite, SWT.NONE);
		GridLayout layout = createDefaultLayout();
		layout.marginLeft = 5;
		layout.verticalSpacing = 5;
		result.setLayout(layout);
		return result;
	}

	protected void initOuterFrameComposite(Composite composite, InteractionListener listener, boolean smallIcon,
			boolean smallTitle) {
		// Both image getters return null here, so no icon column is made unless a subclass
		// overrides them.
		Composite mainComposite = smallIcon ? createInnerFrameComposite(composite, getSmallImage())
				: createInnerFrameComposite(composite, getImage());
		GridData innerGridData = new GridData(GridData.FILL_HORIZONTAL);
		innerGridData.grabExcessHorizontalSpace = true;
		mainComposite.setLayoutData(innerGridData);
		initInnerFrameComposite(mainComposite, smallTitle);
	}

	protected Image getImage() {
		return null;
	}

	protected Image getSmallImage() {
		return null;
	}

	protected Composite createInnerFrameComposite(Composite composite, Image image) {
		Composite result = new Composite(composite, SWT.NONE);
		// An extra column is reserved for the icon label that comes first: 3 columns with an image
		// and 2 without, with the main composite in the next cell.
		result.setLayout(createDefaultLayout(image != null ? 3 : 2));
		if (image != null) {
			Label label = new Label(result, SWT.NONE);
			GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
			gridData.verticalIndent = 5;
			gridData.horizontalIndent = 5;
			label.setLayoutData(gridData);
			label.setImage(image);
		}
		return result;
	}

	protected void initInnerFrameComposite(Composite composite, boolean smallTitle) {
		Composite mainComposite = createMainComposite(composite);
		// Stretches to the available width but keeps its natural height, pinned to the top.
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		initMainComposite(mainComposite, smallTitle);
	}

	protected Composite createMainComposite(Composite composite) {
		Composite result = new Composite(composite, SWT.NONE);
		// Two columns: the left one holds the title and content, the right one the buttons.
		GridLayout layout = createDefaultLayout(2);
		layout.marginLeft = 7;
		layout.marginRight = 5;
		layout.marginBottom = 7;
		result.setLayout(layout);
		return result;
	}

	protected void initMainComposite(Composite composite, boolean smallTitle) {
		// create main left composite
		Composite mainLeftComposite = createMainLeftComposite(composite);
		mainLeftComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		initMainLeftComposite(mainLeftComposite, smallTitle);

		// create main right composite
		Composite mainRightComposite = createMainRightComposite(composite, listener);
		// The button column keeps its natural size in the bottom right corner, so the buttons sit
		// level with the end of the content while the left column takes the spare width.
		mainRightComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
		initMainRightComposite(mainRightComposite, listener);
	}

	protected Composite createMainLeftComposite(Composite composite) {
		Composite result = new Composite(composite, SWT.NONE);
		result.setLayout(createDefaultLayout());

		return result;
	}

	protected void initMainLeftComposite(Composite composite, boolean smallTitle) {
		// The title is added before the content, so in the one-column left layout it sits above
		// everything setUpContent creates.
		addTitle(title, composite, smallTitle);
		setUpContent(composite, listener);
	}

	protected void addTitle(String title, Composite composite, boolean smallTitle) {
		CLabel titleCLabel = new CLabel(composite, SWT.NONE);
		GridLayout layout = createDefaultLayout();
		titleCLabel.setLayout(layout);
		GridData layoutData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		titleCLabel.setLayoutData(layoutData);
		titleCLabel.setText(title);
		// smallTitle picks system size plus 2 bold, otherwise plus 4 bold.
		titleCLabel
				.setFont(smallTitle ? ClientConstants.FONT_SYSTEM_PLUS_2_BOLD : ClientConstants.FONT_SYSTEM_PLUS_4_BOLD);
	}

	/**
	 * Package-private abstract, so only subclasses in this package can implement it; it fills the
	 * left column under the title and gets the same listener the buttons use.
	 */
	abstract void setUpContent(Composite parentComposite, InteractionListener listener);

	protected Composite createMainRightComposite(Composite composite, InteractionListener listener) {
		Composite result = new Composite(composite, SWT.NONE);
		// One column per label puts all buttons in a single row, e.g. 3 labels give 3 columns;
		// null labels give 0 columns.
		result.setLayout(createDefaultLayout(buttonLabels != null ? buttonLabels.length : 0));

		return result;
	}

	protected void initMainRightComposite(Composite mainRightComposite, InteractionListener listener) {
		if (buttonLabels == null) {
			return;
		}
		createButtons(buttonLabels, mainRightComposite, listener);
	}

	protected void createButtons(final String[] buttonLabels, Composite mainRightComposite,
			final InteractionListener listener) {
		if (buttonLabels == null) {
			return;
		}

		for (int buttonIndex = 0; buttonIndex < buttonLabels.length; buttonIndex++) {
			Button button = createButton(mainRightComposite, buttonLabels[buttonIndex], buttonIndex);
			// A null from an overridden createButton skips that label, but the index still
			// advances, so reported indices keep matching positions in buttonLabels; e.g. with
			// {"OK", "Cancel"} and the first skipped, Cancel still reports index 1.
			if (button == null) {
				continue;
			}
			initButton(button);
			if (listener != null) {
				// The loop index is copied into a final local because the anonymous handler needs
				// an effectively final value; each handler reports its own index and label.
				final int finalButtonIndex = buttonIndex;
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						listener.handleEvent(new NotificationComponent.InteractionEvent(
								NotificationComponent.InteractionSourceType.button, finalButtonIndex,
								buttonLabels[finalButtonIndex]));
					}
				});
			}
		}
	}

	protected Button createButton(Composite mainRightComposite, String buttonLabel, int buttonIndex) {
		Button result = new Button(mainRightComposite, SWT.PUSH | SWT.CENTER);
		result.setText(buttonLabel);
		return result;
	}

	/**
	 * defines layout and position of buttons
	 */
	protected void initButton(Button button) {
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.horizontalIndent = 10;
		button.setLayoutData(gridData);
	}

	protected static final GridLayout createDefaultLayout() {
		return createDefaultLayout(1);
	}

	protected static final GridLayout createDefaultLayout(int numberOfColumns) {
		// Zero margins and spacing, with columns not forced to equal width, so nested composites
		// add no padding of their own; callers then set only the margins they need.
		GridLayout result = new GridLayout(numberOfColumns, false);
		result.marginHeight = 0;
		result.marginWidth = 0;
		result.verticalSpacing = 0;
		result.horizontalSpacing = 0;
		return result;
	}

}

package com.dynatrace.diagnostics.sdk.ui.components;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.utils.BytesFormatter;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.Arrays;
import java.util.logging.Logger;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Two-column composite: a banner image on the left; on the right a title row, a ruled line, then
 * the detail composites from the subclass.
 */
public abstract class OverviewComponent extends Composite {

	/** 
	 * use this integer value as parameter in the constructor in order to avoid changing the title color.
	 */
	public static final int DEFAULT_TITLE_COLOR = -1;

	protected static final String DEFAULT_FONT = ClientConstants.FONT_SYSTEM_NAME;
	protected static final Logger logger = Logger.getLogger(OverviewComponent.class.getName());

	/**
	 * Passed on to createDetailsComposites as detailStyle; this class does not read them.
	 */
	public static final int DETAIL_NONE = 0;
	public static final int DETAIL_NAME_ENABLED = 1;
	public static final int DETAIL_ANALYSIS_RATE_ENABLED = 2;

	/**
	 * Margin if left details is disabled.
	 */
	private static final int NO_DETAIL_MARGIN = 0;
	
	/**
	 * Margin for left details to the border of widget.
	 */
	private static final int SIDE_MARGIN = 8;

	/**
	 * Padding for left details.
	 */
	private static final int PADDING = 8;

	/**
	 * Represents an invalid value in the Validated-Methods.
	 */
	public static final String INVALID_VALUE = "-";

	protected static final BytesFormatter FORMAT_BYTES = new BytesFormatter(INVALID_VALUE);

	protected static final Formatter FORMAT_INTEGER = new Formatter(BaseConstants.FORMAT_INTERNAL_INTEGER, true, INVALID_VALUE);

	protected static final Formatter FORMAT_PERCENTAGE = new Formatter(BaseConstants.FORMAT_INTERNAL_PERCENTAGE, true, INVALID_VALUE);

	protected StyledText titleLabel = null;

	/**
	 * Used as the ruled line's height in pixels; 1 by default.
	 */
	private final short style;

	public OverviewComponent(Composite parent, ImageReference imageReference, int detailStyle) {
		this(parent, imageReference, detailStyle, DEFAULT_TITLE_COLOR);
	}
	
	/**
	 * @param parent The parent Composite.
	 * @param imageReference A reference to the image to be used as a banner image.
	 * @param detailStyle The style in which the details columns should be painted.
	 * @param titleColor The text color of the title; or -1 to use the standard color.
	 */
	public OverviewComponent(Composite parent, ImageReference imageReference, int detailStyle, int titleColor) {
		this(parent, imageReference, detailStyle, titleColor, (short) 1);
	}
	
	/**
	 * initLayout calls the abstract methods from this constructor, so they run before any subclass
	 * field initializers.
	 */
	public OverviewComponent(Composite parent, ImageReference imageReference, int detailStyle, int titleColor, short style) {
		super(parent, SWT.NONE);

		this.style = style;
		
		initLayout(imageReference, detailStyle, titleColor);
	}

	/**
	 * Set the title displayed by this overview.
	 * 
	 * @param newTitle The new title to set
	 */
	public void setTitle(final String newTitle) {
		// No-op before the label exists or after it is disposed.
		if(titleLabel == null || titleLabel.isDisposed()) {
			return;
		}
		
		titleLabel.setText(newTitle);
		// Re-lays out all descendants so the new title's width takes effect.
		layout(true, true);
	}

	private void initLayout(ImageReference imageReference, int detailStyle,  int titleColor) {
		// Forces children to draw with this composite's background.
		setBackgroundMode(SWT.INHERIT_FORCE);

		ComponentDisposer disposer = new ComponentDisposer(this);
		final Display display = ClientUtils.getClientShell().getDisplay();

		Color titleColorObject;
		
		// -1 selects a fixed gray registered for disposal. Any other value is an SWT system color
		// constant, owned by the display, so it is not registered.
		if (titleColor == DEFAULT_TITLE_COLOR) {
			titleColorObject = ColorManager.getInstance().getSwtColor(new RGB(96, 96, 96));
			disposer.addColor(titleColorObject);
		} else {
			titleColorObject = display.getSystemColor(titleColor);
		}
		
		GridLayout layout = new GridLayout(2, false);
		resetLayoutMargins(layout);
		setLayout(layout);
		
		// Without an image the minimums stay 0 and the left column shrinks to its side margins.
		Image image = null;
		if (imageReference != null) {
			image = ImageManager.instance().createImage(imageReference);
			disposer.add(imageReference);
		}

		Composite imageComposite = new Composite(this, SWT.NONE);

		GridLayout allLayout = new GridLayout(1, false);
		resetLayoutMargins(allLayout);
		allLayout.marginLeft = SIDE_MARGIN;
		allLayout.marginRight = SIDE_MARGIN;
		allLayout.marginTop = 0;
		imageComposite.setLayout(allLayout);
		
		// main image composite data
		GridData imageSizeData = new GridData(SWT.NONE, SWT.NONE);

		// create an image
		Label label = new Label(imageComposite, SWT.NONE);

		// the 'real' image data, without margins, paddings etc.
		GridData imageData = new GridData(SWT.NONE, SWT.NONE);

		// it is possible that the width of the image is specified as well as setting the minimum height.
		if (image != null) {
			label.setImage(image);

			ImageData data = image.getImageData();
			
			// Example: a 32x32 image gives a minimum of 8 + 32 + 8 = 48 wide, 32 high.
			imageSizeData.minimumWidth = PADDING + data.width + PADDING;
			imageSizeData.minimumHeight = NO_DETAIL_MARGIN + data.height;
			
			imageData.minimumWidth = data.width;
			imageData.minimumHeight = data.height;
		}

		// Hints equal the minimums, so the image column keeps a fixed size.
		imageSizeData.widthHint = imageSizeData.minimumWidth;
		imageSizeData.heightHint = imageSizeData.minimumHeight;
		imageSizeData.verticalAlignment = SWT.BEGINNING;

		imageComposite.setLayoutData(imageSizeData);

		imageData.widthHint = imageData.minimumWidth;
		imageData.heightHint = imageData.minimumHeight;

		label.setLayoutData(imageData);

		Composite rightComposite = new Composite(this, SWT.NONE);

		rightComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		layout = new GridLayout(1, false);
		resetLayoutMargins(layout);
		layout.verticalSpacing = 2;
		rightComposite.setLayout(layout);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		Composite titleComposite = new Composite(rightComposite, SWT.NONE);
		titleComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		layout = new GridLayout(2, false);
		resetLayoutMargins(layout);
		titleComposite.setLayout(layout);

		//Draw a ruled line here 
		new Separator(rightComposite, style, titleColorObject).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// Runs before titleLabel is created, so setTitle and setToolTipText do nothing from inside
		// it.
		createDetailsComposites(rightComposite, detailStyle);

		titleLabel = new ColoredLabel(titleComposite, SWT.NONE, titleColorObject);

		FontData titleFontData = getTitleFont();
		// One font per instance, released through the disposer.
		Font titleFont = new Font(display, titleFontData);
		titleLabel.setFont(titleFont);
		titleLabel.setEnabled(true);
		disposer.addFont(titleFont);
		titleLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// composite to avoid the title column to be forced to that width if details icons are added
		Composite globalRightComposite = new Composite(titleComposite, SWT.NONE);
		globalRightComposite.setLayout(new GridLayout());
		globalRightComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.BOTTOM).grab(false, true).create());

		initIconsComposite(globalRightComposite);
	}

	protected FontData getTitleFont() {
		return new FontData(DEFAULT_FONT, 14, SWT.BOLD);
	}
	
	protected abstract void createDetailsComposites(Composite parent, int style);
	protected abstract void initIconsComposite(Composite parent);
	
	/**
	 * Zeroes every margin and spacing; callers then set only the ones they need.
	 */
	private static void resetLayoutMargins(GridLayout layout) {			
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
	}

	private class Separator extends Composite {

		/**
		 * Fills the top height rows with color, or with the current foreground if color is null,
		 * then restores the foreground.
		 */
		public Separator(Composite parent, final int height, final Color color) {
			super(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginHeight = 1; // almost no space between the ruled line and the title
			setLayout(layout);

			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					final Color fgColor = e.gc.getForeground();
					final Color toUse = color == null ? fgColor : color;
					e.gc.setBackground(toUse);
					e.gc.setForeground(toUse);
					e.gc.fillRectangle(0, 0, getSize().x, height);
					e.gc.setForeground(fgColor);
				}
			});
		}
	}

	/**
	 * Checks whether the given value is valid. All bad values get mapped to
	 * {@link #INVALID_VALUE} and the string to pass on is returned.
	 * 
	 * Checks:
	 * - not null
	 * - not empty
	 */
	protected static String getValidatedString(String value) {
		if (value == null || value.length() == 0) {
			return INVALID_VALUE;
		} else {
			return value;
		}
	}

	/**
	 * Checks whether the given array has valid elements. If not the
	 * {@link #INVALID_VALUE} is returned, otherwise toString() of the array is
	 * called and the value returned, with all brackets being stripped.
	 * 
	 * Checks:
	 * - array not null
	 * - array not length 0
	 * - toString() not null
	 * - toString() minimum length of 2 ("[]")
	 * - result of removing brackets has more than 0 character
	 */
	protected static String getValidatedArray(Object[] array) {
		// Example: {"a", "b"} gives "[a, b]", then "a, b". {""} gives "[]", then "", so
		// INVALID_VALUE.
		if (array == null || array.length == 0) {
			return INVALID_VALUE;
		} else {
			String str = Arrays.toString(array);
			if (str == null || str.length() < 2) {
				return INVALID_VALUE;
			} else {
				str = str.substring(1, str.length() - 1);

				if (str.length() == 0) {
					return INVALID_VALUE;
				} else {
					return str;
				}
			}
		}
	}
	
	/**
	 * The tooltip goes only to the title label; the composite's own tooltip stays unset.
	 */
	@Override
	public void setToolTipText(String string) {
		if (UiUtils.check(titleLabel)) {
			titleLabel.setToolTipText(string);
		}
	}
}

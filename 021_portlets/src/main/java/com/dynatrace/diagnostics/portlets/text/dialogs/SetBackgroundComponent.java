/*
 * Builds the settings panel for the text portlet's background: a color chooser, image browse and
 * unset buttons, an image style combo, and two previews, one plain and one night mode. Each change
 * is written straight into the shared TextPortletConfig, then updatePreview re-renders both
 * previews and re-enables the controls that depend on an image. The previews, the combo, the color
 * chooser and the local color manager exist only after createContents, so updatePreview and the
 * getters that rely on them are meaningful only after that call. Dispose listeners on the previews
 * free their generated background images and unregister the config listener.
 */
package com.dynatrace.diagnostics.portlets.text.dialogs;

import com.dynatrace.diagnostics.portlets.text.BackgroundImageStyle;
import com.dynatrace.diagnostics.portlets.text.ImageDataConfig;
import com.dynatrace.diagnostics.portlets.text.ImageUtil;
import com.dynatrace.diagnostics.portlets.text.TextPortletConfig;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.components.ColorChangeListener;
import com.dynatrace.diagnostics.sdk.ui.components.ColorChooser;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * This panel composite manages UI elements to specify the wallpaper and
 * background colors of the text inputs.
 * 
 */
public class SetBackgroundComponent {

	/**
	 * Relative path, so it resolves against the process working directory. It is only the starting
	 * folder of the file dialog until a file has been chosen.
	 */
	private static final String BACKGROUNDS_IMG_RELATIVE_PATH = "images/backgrounds";

	/**
	 * Height and width together set the pixel size of the generated background images and the size
	 * of the plain preview widget.
	 */
	private static final int PREVIEW_HEIGHT = 100;

	private static final int PREVIEW_WIDTH = 200;

	private static final Logger log = Logger.getLogger(SetBackgroundComponent.class.getName());

	/**
	 * Parallel to SUPPORTED_IMAGE_TYPE_NAMES. Entry i of the names labels extension i in the file
	 * dialog, so both arrays must keep the same order and length.
	 */
	private static final String[] SUPPORTED_IMAGE_TYPES = { "*.*",
			"*.png",
			"*.jpg",
			"*.gif",
	};

	private static final String[] SUPPORTED_IMAGE_TYPE_NAMES = { "All Files",
			"*.png",
			"*.jpg",
			"*.gif",
	};

	private static final int PREVIEW_INDENT = 3;

	private String imageFilename;
	private TextPortletConfig config;

	private Button[] backgroundStyleOptions;

	/**
	 * Current image style. Its ordinal doubles as the index of its entry in the style combo.
	 */
	private BackgroundImageStyle backgroundStyleOption;
	private RgbColor backgroundColor;
	/**
	 * Raw bytes of the chosen background image, or null when none is set. They are decoded again
	 * on every updatePreview.
	 */
	private byte[] imageData;
	private StyledText preview = null;
	private StyledText nightModePreview = null;
	private ColorChooser colorChooser;
	private Button invertColorButton = null;
	private Combo backgroundStyleList;
	private Button delImgButton;
	private Label imageStyleLabel;

	private File backgroundsBaseDir;

	/**
	 * Color manager created for the preview composite. It converts between RgbColor and SWT colors
	 * for both previews.
	 */
	private ColorManager previewColorManager;

	/**
	 * Creates a new component to change the background colors and wallpapers of
	 * the text portlet.
	 * 
	 * @param config
	 *            the text portlet configuration
	 */
	public SetBackgroundComponent(TextPortletConfig config) {
		this.config = config;

		this.backgroundsBaseDir = new File(BACKGROUNDS_IMG_RELATIVE_PATH);
	}

	/**
	 * Creates the contents of the dialog.
	 * 
	 * @param parent
	 *            the parent composite to draw into
	 * @return the component composite
	 */
	public Composite createContents(Composite parent) {
		return createDialogArea(parent);
	}

	/**
	 * Creates the part of the dialog which allows the user to change background
	 * mechanisms.
	 * 
	 * @param parent
	 *            the parent composite to draw into
	 * @return the created work area composite
	 */
	protected Composite createDialogArea(Composite parent) {

		Composite workArea = new Composite(parent, SWT.NONE);
		GridLayout workLayout = new GridLayout();
		workArea.setLayout(workLayout);
		// The minimum width of 300 keeps the two-column settings group from being squeezed.
		GridData tableLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableLayoutData.minimumWidth = 300;
		workArea.setLayoutData(tableLayoutData);

		Composite top = UiUtils.createComposite(workArea, 0, 1, 8, 8, 0, 0,
				GridData.FILL_BOTH);

		/** ---------- TOP COLUMN --------------- **/
		GridLayout layout = new GridLayout(1, true);
		top.setLayout(layout);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));

		Group optionsGroup = new Group(top, SWT.NONE);
		optionsGroup.setText("Settings");
		GridLayout lay1 = new GridLayout(2, false);
		optionsGroup.setLayout(lay1);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		optionsGroup.setLayoutData(gd);

		Label l2 = new Label(optionsGroup, 0);
		l2.setText("Background Color:");
		createColorSelector(optionsGroup);

		Label label = new Label(optionsGroup, 0);
		label.setText("Background Image:");

		// Style and image bytes are loaded from config before the controls exist, so the
		// updatePreview at the end of this method renders them.
		backgroundStyleOption = config.getBackgroundImageStyle();
		if (config.getBackgroundImage() != null) {
			imageData = config.getBackgroundImage().getData();
		}

		final Composite imgButtons = UiUtils.createComposite(optionsGroup, 0, 2, 0, 0, 0, 8,
				1);
		createSelectImageButton(imgButtons);
		createDelImageButton(imgButtons);

		imageStyleLabel = new Label(optionsGroup, 0);
		imageStyleLabel.setText("Image Style:");
		backgroundStyleList = new Combo(optionsGroup, SWT.READ_ONLY | SWT.DROP_DOWN);

		backgroundStyleList.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Maps the combo index back to the enum through values(). This works because the
				// loop below adds each item at its ordinal.
				backgroundStyleOption = BackgroundImageStyle.values()[((Combo) e.getSource())
						.getSelectionIndex()];
				updatePreview();
			}
		});

		backgroundStyleOptions = new Button[BackgroundImageStyle.values().length];

		for (BackgroundImageStyle backgroundMode : BackgroundImageStyle.values()) {
			// Iterating values() in order and inserting at each ordinal puts item i at index i.
			// The combo index and the ordinal stay equal.
			backgroundStyleList.add(backgroundMode.getText(), backgroundMode.ordinal());
		}

		Composite previewComposite = UiUtils.createComposite(top, 0, 2, 0, 0, 0, 8,
				GridData.FILL_HORIZONTAL);
		previewColorManager = ColorManager.getInstance().createLocalManager(previewComposite);
		/** ---------- PREVIEW --------------- **/
		Group previewGroup = new Group(previewComposite, SWT.NONE);
		previewGroup.setText("Preview");
		previewGroup.setLayout(layout);
		previewGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Both previews are disabled and read-only, so they only display the rendered background
		// and sample text.
		preview = new StyledText(previewGroup, SWT.BORDER);
		preview.setEditable(false);
		preview.setEnabled(false);
		preview.setIndent(PREVIEW_INDENT);
		preview.setLayoutData(new GridData(PREVIEW_WIDTH, PREVIEW_HEIGHT));
		preview.setText("Text");

		Group nightModePreviewGroup = new Group(previewComposite, SWT.NONE);
		nightModePreviewGroup.setText("Night Mode Preview");
		nightModePreviewGroup.setLayout(layout);
		nightModePreviewGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		invertColorButton = new Button(nightModePreviewGroup, SWT.CHECK);
		invertColorButton.setText("Invert Background / Text Color");
		invertColorButton.setSelection(config.isInvertColors());
		invertColorButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				config.setInvertColors(invertColorButton.getSelection());
				updatePreview();
				updatePreviewText();
			}
		});

		nightModePreview = new StyledText(nightModePreviewGroup, SWT.BORDER);
		// the night mode preview shares the preview height with the invert check box
		GridData nightModePreviewLayoutData = new GridData(PREVIEW_WIDTH, PREVIEW_HEIGHT
				- invertColorButton.computeSize(-1, -1).y - layout.verticalSpacing);
		nightModePreview.setLayoutData(nightModePreviewLayoutData);
		nightModePreview.setEditable(false);
		nightModePreview.setEnabled(false);
		nightModePreview.setIndent(PREVIEW_INDENT);
		nightModePreview.setText("Text");

		updatePreviewText();

		// Reacts only to changes of the default font or default foreground color. Any other config
		// property is ignored.
		PropertyChangeListener foregroundColorListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				if (TextPortletConfig.PROPERTY_DEFAULT_FONT.equals(propertyName)
						|| TextPortletConfig.PROPERTY_DEFAULT_FOREGROUND_COLOR
								.equals(propertyName)) {
					updatePreviewText();
					updatePreview();
				}
			}
		};

		config.addPropertyChangeListener(foregroundColorListener);
		// This listener is registered on the long-lived config, so it is removed when the night
		// mode preview goes away. That disposal also frees the preview's generated image.
		nightModePreview.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				config.removePropertyChangeListener(foregroundColorListener);
				disposeBackgroundImage(nightModePreview);
			}
		});
		preview.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				disposeBackgroundImage(preview);
			}
		});

		updatePreview();
		updateControlsOnImageSelected();
		return workArea;
	}

	/**
	 * Background images are created by this component, so the old one is disposed before it is
	 * replaced or when the widget is disposed.
	 */
	private void disposeBackgroundImage(StyledText text) {
		Image image = text.getBackgroundImage();
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
	}

	protected void updatePreviewText() {
		// Skips the update until both previews exist and while either is disposed, since the
		// config listener can fire at either time.
		if (nightModePreview != null && !nightModePreview.isDisposed() && preview != null
				&& !preview.isDisposed()) {
			RgbColor defaultForegroundColor = config.getDefaultForegroundColor();
			// The night mode text uses the inverted default foreground only when inversion is on.
			// The plain preview always uses the default foreground.
			if (config.isInvertColors()) {
				nightModePreview.setForeground(previewColorManager.getSwtColor(defaultForegroundColor.invert()));
			} else {
				nightModePreview.setForeground(previewColorManager.getSwtColor(defaultForegroundColor));
			}
			preview.setForeground(previewColorManager.getSwtColor(defaultForegroundColor));
		}

	}

	private void updateControlsOnImageSelected() {
		// Unset, the style combo and its label are enabled only while the config holds an image.
		// The null check skips this before the buttons exist.
		boolean enabled = config.getBackgroundImage() != null;
		if (delImgButton != null) {
			delImgButton.setEnabled(enabled);
			backgroundStyleList.setEnabled(enabled);
			imageStyleLabel.setEnabled(enabled);
		}
	}

	private void createColorSelector(Composite basicOptions) {
		final Composite colorsComposite = UiUtils.createComposite(basicOptions, 0, 2, 0, 0, 0, 8,
				1);

		// Seeds backgroundColor with the configured wallpaper color. The chooser receives a null
		// RGB when the config has none.
		setBackgroundColor(config.getWallpaperColor());
		RgbColor color = config.getWallpaperColor();
		RGB rgb = null;
		if (color != null) {
			rgb = new RGB(color.getRed(), color.getGreen(), color.getBlue());
		}
		this.colorChooser = new ColorChooser(rgb, colorsComposite);
		// Each color change runs updatePreview, which reads the chooser and writes its color into
		// the config immediately.
		colorChooser.addColorChangeListener(new ColorChangeListener() {

			@Override
			public void colorChanged(RGB color) {
				updatePreview();
			}
		});
	}

	private void createDelImageButton(Composite comp) {
		delImgButton = new Button(comp, SWT.NONE);
		delImgButton.setText("Unset Image");
		delImgButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing both the local bytes and the config image makes updatePreview render
				// color only and disable the image controls.
				imageData = null;
				config.setBackgroundImage(null);
				updatePreview();
			}
		});
	}

	private void createSelectImageButton(Composite comp) {

		Button selectImgButton = new Button(comp, SWT.NONE);
		selectImgButton.setText("Browse...");
		selectImgButton.addSelectionListener(new SelectionAdapter() {

			// The path is kept across clicks so the next dialog starts in its folder, even if
			// loading that file failed.
			private String selectedFile;

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN);

				System.out.println("SEL " + selectedFile);
				// The next dialog starts in the folder of the last chosen file, otherwise in the
				// absolute path of the backgrounds folder.
				if (selectedFile != null) {
					dialog.setFilterPath(new File(selectedFile).getParent());
				} else {
					dialog.setFilterPath(backgroundsBaseDir.getAbsolutePath());
				}
				dialog.setText("Choose Image...");
				dialog.setFilterExtensions(SUPPORTED_IMAGE_TYPES);
				dialog.setFilterNames(SUPPORTED_IMAGE_TYPE_NAMES);
				String chosenFile = dialog.open();
				// A cancelled dialog returns null and leaves the image, the config and the
				// remembered path unchanged.
				if (chosenFile == null) {
					return;
				}
				selectedFile = chosenFile;
				boolean error = true;

				File file = new File(selectedFile);
				// Only an existing regular file is read. Anything else is logged at FINER and
				// nothing changes.
				if (file.isFile() && file.exists()) {
					String image = selectedFile;
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(image);
						byte[] tmpImageData = ImageUtil.readFromStreamFully(fis);
						// The bytes replace the current image only if they form a valid image.
						// Invalid data leaves the previous image and config untouched.
						if (ImageUtil.isValidImage(Display.getDefault(), tmpImageData)) {
							imageData = tmpImageData;
							ImageDataConfig imageDataConfig = new ImageDataConfig(imageData);
							config.setBackgroundImage(imageDataConfig);
							updatePreview();
							error = false;
						}
					} catch (Exception e2) {
						log.log(Level.WARNING, TextUtils.merge(
								"Error while reading image {0}", new Object[] { selectedFile }), e2);
					} finally {
						// The stream is closed whether reading succeeded or failed. A failure to
						// close is only logged.
						try {
							if (fis != null) {
								fis.close();
							}
						} catch (Exception e2) {
							log.log(Level.WARNING, "Error while closing stream", e2);
						}
					}
				} else {
					log.log(Level.FINER, TextUtils.merge(
							"User selected a non-existing or non-file={0}",
							new Object[] { selectedFile }));
				}
			}
		});
	}

	/**
	 * Re-renders both previews and writes the chooser color and the image style into the config.
	 * The image bytes are decoded once, a background of PREVIEW_WIDTH by PREVIEW_HEIGHT is built
	 * for each preview, and the decoded image is disposed once both are built.
	 */
	protected void updatePreview() {
		updateBackgroundStyle();
		Image img = null;
		if (imageData != null) {
			img = ImageUtil.createImage(Display.getDefault(), imageData);
		}
		// Converts the chooser's SWT RGB through the local color manager. The value is stored here
		// so getBackgroundColor reports what was last shown.
		backgroundColor = previewColorManager.getRgbColor(colorChooser.getRGB());
		config.setWallpaperColor(backgroundColor);
		config.setBackgroundImageStyle(backgroundStyleOption);
		Image background = ImageUtil.createBackgroundImage(backgroundColor, img,
				backgroundStyleOption, new Rectangle(0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT));

		// The old background is disposed before the new one is set so that each regeneration does
		// not leave an image behind.
		disposeBackgroundImage(preview);
		preview.setBackgroundImage(background);
		RgbColor nightModeBackgroundColor = backgroundColor;
		// With inversion on, the night mode preview is rendered on the inverted color over the
		// same image and style.
		if (config.isInvertColors()) {
			nightModeBackgroundColor = backgroundColor.invert();
		}
		Image nightModeBackground = ImageUtil.createBackgroundImage(nightModeBackgroundColor,
				img, backgroundStyleOption, new Rectangle(0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT));
		disposeBackgroundImage(nightModePreview);
		nightModePreview.setBackgroundImage(nightModeBackground);
		// The decoded source image is only needed to render the two backgrounds, so it is released
		// here.
		if (img != null && !img.isDisposed()) {
			img.dispose();
		}
		updateControlsOnImageSelected();
	}

	/**
	 * Selects the current background style in the image style combo.
	 */
	private void updateBackgroundStyle() {
		// Relies on combo item i matching ordinal i, as set up when the items were added.
		backgroundStyleList.select(backgroundStyleOption.ordinal());
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}

	public BackgroundImageStyle getBackgroundStyleOption() {
		return backgroundStyleOption;
	}

	/**
	 * Returns the field array itself, or null when no image is set.
	 */
	public byte[] getBackgroundImageData() {
		return imageData;
	}

	/**
	 * Holds the configured wallpaper color until the first updatePreview, and the chooser's color
	 * from then on.
	 */
	public RgbColor getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(RgbColor backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}

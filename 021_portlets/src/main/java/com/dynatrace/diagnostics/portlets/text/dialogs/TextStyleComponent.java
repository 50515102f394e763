/*
 * Builds a font, size, style, colour and alignment editor for a TextPortletConfig's default text
 * style, with a read-only preview. Combo selections, typed sizes, colour changes and config
 * changes to "invertcolors" or the wallpaper background colour all lead into fontChanged.
 * fontChanged rebuilds a FontDescriptor from the combo texts, stores it in the config and restyles
 * the preview. Style labels are translated to and from FontStyle through two lazily built static
 * maps shared by every instance. The alignment combo writes to the config on its own and only
 * realigns the preview.
 */
package com.dynatrace.diagnostics.portlets.text.dialogs;

import com.dynatrace.diagnostics.portlets.text.Alignment;
import com.dynatrace.diagnostics.portlets.text.TextPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontManager;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontStyle;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontUtil;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.components.ColorChangeListener;
import com.dynatrace.diagnostics.sdk.ui.components.ColorChooser;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class TextStyleComponent {

	private TextPortletConfig configuration;
	private ColorChooser colorChooser;

	/**
	 * Preset sizes for the size combo; that combo is not read-only, so other whole numbers can
	 * still be typed.
	 */
	private static int[] fontSizes = new int[] { 8, 9, 10, 11, 12, 14, 16, 18,
			20, 22, 24, 26, 28, 36, 48, 72 };

	private Combo stylesCombo;
	private Combo sizesCombo;
	private Combo fontsCombo;

	/**
	 * Both maps are static and built on first use; their labels must match the stylesCombo items
	 * exactly, because fontChanged looks up the combo text.
	 */
	private static Map<FontStyle, String> fontStyleReverseMapping;
	private static Map<String, FontStyle> fontStyleMapping;
	private StyledText preview;
	private Composite control;

	private static final Object fontStyleMutex = new Object();
	private static final Object fontStyleReverseMutex = new Object();

	public TextStyleComponent(Composite parent, TextPortletConfig configuration) {
		this.configuration = configuration;

		// Only these two property names refresh the preview; every other config change is ignored.
		final PropertyChangeListener configListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("invertcolors"
						.equals(evt.getPropertyName())
						|| TextPortletConfig.PROPERTY_WALLPAPER_BACKGROUND_COLOR
								.equals(evt.getPropertyName()))
					fontChanged();
			}
		};
		this.configuration.addPropertyChangeListener(configListener);

		control = createContents(parent);
		// Unregistering on dispose keeps the config from calling fontChanged on disposed widgets.
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				TextStyleComponent.this.configuration.removePropertyChangeListener(configListener);
			}
		});
	}

	private Composite createContents(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1, false));
		main.setLayoutData(new GridData(GridData.FILL_BOTH));

		SelectionAdapter fontChangeListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fontChanged();
			}
		};

		Group basic = new Group(main, 1);
		basic.setText("Settings");
		basic.setLayout(new GridLayout(2, false));
		basic.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label fontLabel = new Label(basic, SWT.NONE);
		fontLabel.setText("Font:");
		fontsCombo = new Combo(basic, SWT.DROP_DOWN | SWT.READ_ONLY);
		String[] envfonts = getAvailableFontFamilies();
		for (String s : envfonts)
			fontsCombo.add(s);

		// If the stored font family isn't installed, indexOf returns -1, and SWT ignores an
		// out-of-range select, so no font is selected.
		if (configuration.getDefaultFont() != null)
			fontsCombo.select(fontsCombo.indexOf(configuration
					.getDefaultFont().getName()));

		Label sizesLabel = new Label(basic, SWT.NONE);
		sizesLabel.setText("Size:");
		sizesCombo = new Combo(basic, SWT.DROP_DOWN);
		for (int i : fontSizes)
			sizesCombo.add(Integer.toString(i));
		// setText is used rather than select, so a stored size that isn't in fontSizes still
		// shows.
		sizesCombo.setText(Integer.toString(configuration.getDefaultFont()
				.getSize()));

		Label styleLabel = new Label(basic, SWT.NONE);
		styleLabel.setText("Style:");
		stylesCombo = new Combo(basic, SWT.READ_ONLY | 1);
		stylesCombo.add("Regular");
		stylesCombo.add("Bold");
		stylesCombo.add("Italic");
		stylesCombo.add("Bold Italic");
		stylesCombo.setText(getFontStyleReverseMapping().get(
				configuration.getDefaultFont().getStyle()));

		fontsCombo.addSelectionListener(fontChangeListener);
		sizesCombo.addSelectionListener(fontChangeListener);
		// The modify listener applies typed sizes on each keystroke; a list pick fires both
		// listeners, which only repeats the same update.
		sizesCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				fontChanged();
			}
		});

		// only digits and navigation/editing keys are accepted in the size field
		sizesCombo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The typed character is parsed as a one-character string, so only digits count as
				// integers; any other key not in the list below is cancelled through e.doit.
				boolean isInteger;
				try {
					Integer.parseInt(String.valueOf(e.character));
					isInteger = true;
				} catch (NumberFormatException err) {
					isInteger = false;
				}
				if (!isInteger && (e.keyCode != SWT.BS) && (e.keyCode != SWT.DEL)
						&& (e.keyCode != SWT.HOME) && (e.keyCode != SWT.END)
						&& (e.keyCode != SWT.ARROW_LEFT)
						&& (e.keyCode != SWT.ARROW_RIGHT)
						&& (e.keyCode != SWT.ARROW_UP)
						&& (e.keyCode != SWT.ARROW_DOWN)
						&& (e.keyCode != SWT.PAGE_UP)
						&& (e.keyCode != SWT.PAGE_DOWN)
						&& (e.keyCode != SWT.CR)
						&& (e.keyCode != SWT.ESC)
						&& (e.keyCode != SWT.KEYPAD_CR)) {
					e.doit = false;
				}
			}
		});

		stylesCombo.addSelectionListener(fontChangeListener);

		Label colorLabel = new Label(basic, SWT.NONE);
		colorLabel.setText("Color:");
		createColorSelector(basic);

		Group previewGroup = new Group(main, SWT.NONE);
		previewGroup.setLayout(new GridLayout(2, true));
		previewGroup.setText("Preview");
		previewGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridData l;
		l = new GridData(GridData.FILL_HORIZONTAL);
		l.heightHint = 60;
		l.horizontalSpan = 2;

		preview = new StyledText(previewGroup, SWT.MULTI | SWT.WRAP
				| SWT.BORDER);
		preview.setEditable(false);
		// Disabled as well as non-editable, so the preview works purely as a display.
		preview.setEnabled(false);
		preview.setLayoutData(l);

		updatePreviewAlignment();

		// The width is measured before the alignment row exists and before the preview has text,
		// so the hint fixes the preview to the settings' width and long text wraps instead of
		// widening the dialog.
		Point size = main.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		l.widthHint = size.x;

		Label alignmentLabel = new Label(basic, SWT.NONE);
		alignmentLabel.setText("Alignment:");

		Combo alignmentCombo = new Combo(basic, SWT.DROP_DOWN | SWT.READ_ONLY);
		alignmentCombo.add("Left");
		alignmentCombo.add("Centered");
		alignmentCombo.add("Right");

		// This relies on the combo items being in the same order as Alignment.values(), which the
		// selection handler also indexes.
		alignmentCombo.select(configuration.getAlignment().ordinal());

		alignmentCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int idx = ((Combo) e.getSource()).getSelectionIndex();
				configuration.setAlignment(Alignment.values()[idx]);
				updatePreviewAlignment();
			}
		});

		// The initial call shows the stored style in the preview and writes the font read back
		// from the combos into the config.
		fontChanged();

		return main;
	}

	private void updatePreviewAlignment() {
		if (preview != null && !preview.isDisposed()) {
			// -1 is passed on only if the alignment matches none of the three cases.
			int translatedAlignment = -1;
			switch (configuration.getAlignment()) {
			case LEFT:
				translatedAlignment = SWT.LEFT;
				break;
			case CENTER:
				translatedAlignment = SWT.CENTER;
				break;
			case RIGHT:
				translatedAlignment = SWT.RIGHT;
			}
			preview.setAlignment(translatedAlignment);
		}
	}

	public TextPortletConfig getConfiguration() {
		return configuration;
	}

	private String[] getAvailableFontFamilies() {
		GraphicsEnvironment gEnv = GraphicsEnvironment
				.getLocalGraphicsEnvironment();

		return gEnv.getAvailableFontFamilyNames();
	}

	private void createColorSelector(Composite basicOptions) {
		Composite colorsComposite = UiUtils.createComposite(basicOptions,
				SWT.NONE, 2, 0, 0, 0, 8, 1);

		// A missing foreground colour reaches the chooser as a null RGB.
		RgbColor color = getConfiguration().getDefaultForegroundColor();
		RGB rgb = null;
		if (color != null)
			rgb = new RGB(color.getRed(), color.getGreen(), color.getBlue());

		colorChooser = new ColorChooser(rgb, colorsComposite);

		colorChooser.addColorChangeListener(new ColorChangeListener() {

			@Override
			public void colorChanged(RGB color) {
				// The new colour is taken from the chooser and converted through ColorManager
				// before it is stored, then the preview is refreshed.
				RgbColor newColor = ColorManager.getInstance().getRgbColor(
						colorChooser.getRGB());
				getConfiguration().setDefaultForegroundColor(newColor);
				fontChanged();
			}

		});
	}

	private void fontChanged() {
		// The font is rebuilt from the widget texts, not from the config, so the combos are the
		// source of truth here.
		String fontName = fontsCombo.getText();
		String fontSize = sizesCombo.getText();
		String fontStyle = stylesCombo.getText();
		FontStyle style = null;
		// style is null when the combo text is none of the four labels.
		style = getFontStyleMapping().get(fontStyle);

		// An empty or non-numeric size field, for example while the user clears it, skips the
		// update. The config then keeps its previous font.
		if (fontSize != null && fontSize.length() > 0) {
			int parsedSize;
			try {
				parsedSize = Integer.parseInt(fontSize);
			} catch (NumberFormatException e) {
				return;
			}
			// For example, "Arial", "12" and "Bold" give FontDescriptor("Arial", 12,
			// FontStyle.BOLD).
			FontDescriptor font = new FontDescriptor(fontName,
					parsedSize, style);
			configuration.setDefaultFont(font);

			// The preview background follows the config's wallpaper colour, so the text is
			// previewed against that colour.
			RgbColor backgroundColor = configuration.getWallpaperColor();

			FontData fontData = FontUtil.getFontData(font);
			Font newFont = FontManager.getInstance().getFont(fontData);

			preview.setText(fontName);
			preview.setFont(newFont);

			// The foreground comes from the chooser's current RGB rather than the config.
			Color col = ColorManager.getInstance().getSwtColor(colorChooser.getRGB());
			preview.setForeground(col);
			
			Color bgCol = ColorManager.getInstance().getSwtColor(
					backgroundColor);
			preview.setBackground(bgCol);
		}
	}

	/**
	 * The first caller builds the map under the lock, and later callers get the same instance; the
	 * reverse map uses its own lock the same way.
	 */
	private Map<String, FontStyle> getFontStyleMapping() {
		synchronized (fontStyleMutex) {
			if (null != fontStyleMapping)
				return fontStyleMapping;

			fontStyleMapping = new HashMap<String, FontStyle>();
			fontStyleMapping.put("Regular", FontStyle.NORMAL);
			fontStyleMapping.put("Bold", FontStyle.BOLD);
			fontStyleMapping.put("Italic", FontStyle.ITALIC);
			fontStyleMapping.put("Bold Italic", FontStyle.BOLD_ITALIC);

			return fontStyleMapping;
		}
	}

	private Map<FontStyle, String> getFontStyleReverseMapping() {
		synchronized(fontStyleReverseMutex) {
			if (null != fontStyleReverseMapping)
				return fontStyleReverseMapping;

			fontStyleReverseMapping = new HashMap<FontStyle, String>();
			fontStyleReverseMapping.put(FontStyle.NORMAL, "Regular");
			fontStyleReverseMapping.put(FontStyle.BOLD, "Bold");
			fontStyleReverseMapping.put(FontStyle.ITALIC, "Italic");
			fontStyleReverseMapping.put(FontStyle.BOLD_ITALIC,
					"Bold Italic");

			return fontStyleReverseMapping;
		}
	}

	public Composite getControl() {
		return control;
	}
}

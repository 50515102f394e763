/*
 * Shows and edits a rich-text dashlet: a wrapping StyledText fills a composite whose background
 * image and colour come from the portlet configuration. Data moves both ways. updateTextControl
 * and configChanged push config values into the control, and the modify and verify listeners run
 * updateStyledTextConfig to write the control's text and style ranges back into the config. The
 * ignoreTextChangeEvent flag keeps either direction from echoing into the other. When the applied
 * theme is dark and the config asks for inverted colours, the default text colour and the
 * wallpaper colour are inverted. The preferred height is recomputed from the configured height
 * mode.
 */
package com.dynatrace.diagnostics.portlets.text;

import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.text.actions.CutAction;
import com.dynatrace.diagnostics.portlets.text.actions.PasteAction;
import com.dynatrace.diagnostics.portlets.text.actions.TextCopyAction;
import com.dynatrace.diagnostics.portlets.text.dialogs.SetBackgroundComponent;
import com.dynatrace.diagnostics.portlets.text.dialogs.SizeConfigurationComponent;
import com.dynatrace.diagnostics.portlets.text.dialogs.TextStyleComponent;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardMode;
import com.dynatrace.diagnostics.sdk.dashboard.NullDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerStateListener;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontManager;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontUtil;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * createContent must run before any other member that touches textControl or main, since both are
 * null until then.
 */
public class TextPortletViewer extends AbstractPortletViewer<TextPortletConfig, NullDataProvider> {

	private StyledText textControl;
	private VerifyListener verifyListener;
	private Composite main;
	private Action copyAction;
	private Action pasteAction;
	private Action cutAction;
	/**
	 * Set only by applyTheme and read by updateTextControl and updateBackground, so a theme must
	 * be applied before inversion takes effect.
	 */
	private boolean darkMode;
	/**
	 * True only while this class itself writes text into the control or the config.
	 * updateStyledTextConfig returns at once while it is set, and configChanged skips text events,
	 * so a change made in one place is not copied back into the other.
	 */
	private boolean ignoreTextChangeEvent = false;

	public TextPortletViewer(PortletInterface portlet,
			ViewerControllerInterface controller) {
		super(portlet, controller);

	}

	@Override
	public void dashboardModeChanged(DashboardMode newMode) {
		// Presentation mode makes the text both read-only and disabled. Every other mode
		// re-enables editing.
		if (newMode == DashboardMode.PRESENTATION) {
			textControl.setEditable(false);
			textControl.setEnabled(false);
		} else {
			textControl.setEditable(true);
			textControl.setEnabled(true);
		}

	}

	@Override
	public void createContent(Composite parent) {
		parent.addHelpListener(new HelpListener() {

			@Override
			public void helpRequested(HelpEvent e) {
				PortletsActivator
						.getActionService()
						.getShowManualAction(
								getPortlet().getConfig().getType().getId())
						.run();

			}
		});
		// FillLayout lets the single text child take the whole area. INHERIT_FORCE makes the
		// children draw main's background image and colour instead of their own.
		main = new Composite(parent, SWT.NONE);
		main.setLayout(new FillLayout());
		main.setBackgroundMode(SWT.INHERIT_FORCE);

		// let's use AutoWrap always
		textControl = new StyledText(main, SWT.MULTI | SWT.WRAP);
		textControl.setBackgroundMode(SWT.INHERIT_FORCE);
		// Filled before the listeners below are added, so loading the initial text does not write
		// it back into the config.
		updateTextControl();

		textControl.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent modifyEvent) {
				updateStyledTextConfig();
			}

		});
		// SWT calls verify listeners before an edit is applied, so the config is also updated with
		// the state just before each change. The modify listener then records the result.
		textControl.addVerifyListener(getVerifyListener());
		controller.addStateListener(new ViewerStateListener() {

			@Override
			public void activated() {
			}

			@Override
			public void deactivated() {
				// Clears the selection, and repaints to remove its highlight, only when the
				// controller reports itself no longer active.
				if (!controller.isActivated()) {
					textControl.setSelection(0, 0);
					textControl.redraw();
				}
			}

		});
		main.addControlListener(new ControlListener() {

			@Override
			public void controlResized(ControlEvent e) {
				// The background image is composed against main's bounds, so it is rebuilt only
				// once main has a non-empty area.
				if (TextPortletViewer.this.main.getBounds().height > 0
						&& TextPortletViewer.this.main.getBounds().width > 0) {
					updateBackground();
				}
			}

			@Override
			public void controlMoved(ControlEvent e) {
			}
		});
		main.pack();
		// updateBackground creates a new Image on every call, and SWT controls do not dispose
		// images set on them. The last one is freed here.
		main.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				Image backgroundImage = TextPortletViewer.this.main
						.getBackgroundImage();
				if (backgroundImage != null && !backgroundImage.isDisposed()) {
					backgroundImage.dispose();
				}
			}
		});
		updateBackground();

		final TextPortletConfig config = getPortletConfig();
		// Computed once now, then again whenever a property that can change the result fires the
		// listener below.
		updatePreferredHeight(config);
		final PropertyChangeListener configListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				// The font matters for AdjustToFontSize because the line height depends on it. The
				// image matters for UseBackgroundImageHeight.
				if ("heightmode".equals(propertyName)
						|| TextPortletConfig.PROPERTY_DEFAULT_FONT
								.equals(propertyName)
						|| "BGImage".equals(propertyName)) { // IMAGE changed
					updatePreferredHeight(config);
				}
			}
		};
		config.addPropertyChangeListener(configListener);
		// Unregisters from the config when the control goes away, so config changes no longer
		// reach a disposed widget.
		textControl.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				config.removePropertyChangeListener(configListener);
			}
		});
	}

	/**
	 * Maps the height mode to a pixel height, where -1 means no fixed height. Manual gives -1 and
	 * AdjustToFontSize gives the control's current line height. UseBackgroundImageHeight decodes
	 * the stored image only to read its height, then disposes it. With no image, or an image that
	 * fails to decode, the value stays -1.
	 */
	private void updatePreferredHeight(TextPortletConfig config) {
		TextPortletConfig.HeightMode newMode = config.getHeightMode();
		int newPreferredHeight = -1;
		switch (newMode) {
		case Manual:
			newPreferredHeight = -1;
			break;
		case AdjustToFontSize:
			newPreferredHeight = textControl.getLineHeight();
			break;
		case UseBackgroundImageHeight:
			ImageDataConfig imageConfig = getPortletConfig()
					.getBackgroundImage();
			if (imageConfig != null) {
				Image image = ImageUtil.createImage(
						Display.getDefault(), imageConfig.getData());
				if (image != null) {
					newPreferredHeight = image.getBounds().height;
					image.dispose();
				}
			}
			break;
		}
		config.setPreferredHeight(newPreferredHeight);
	}

	/**
	 * Rebuilds the config's style-range list from scratch. It is cleared, then refilled with one
	 * StyleRangeConfig per control range that has no glyph metrics. For example, a range with
	 * start 4, length 3 and foreground (255,0,0) becomes StyleRangeConfig(4, 3,
	 * descriptor-or-null, RgbColor(255,0,0), underline, strikeout). Only these six properties are
	 * carried over. A null font or colour stays null, so the range uses the defaults.
	 */
	private void updateStyledTextConfig() {
		if (ignoreTextChangeEvent) {
			return;
		}
		StyleRange[] styleRanges = textControl.getStyleRanges();
		getPortletConfig().getStyleRangeConfigs().clear();
		for (int i = 0; i < styleRanges.length; i++) {
			StyleRange styleRange = styleRanges[i];
			if (styleRange.metrics == null) {
				int offset = styleRange.start;
				int length = styleRange.length;
				Font font = styleRange.font;
				Color foreground = styleRange.foreground;
				boolean underline = styleRange.underline;
				boolean strikeout = styleRange.strikeout;
				StyleRangeConfig styleRangeConfig = new StyleRangeConfig(offset,
						length, (font != null ? FontUtil
								.getFontDescriptor(font.getFontData()[0])
								: null), (foreground != null ? new RgbColor(
								foreground.getRed(), foreground.getGreen(),
								foreground.getBlue()) : null), underline,
						strikeout);
				getPortletConfig().getStyleRangeConfigs()
						.add(styleRangeConfig);
			}
		}
		// The flag makes configChanged ignore the text event raised by this write, so the control
		// is not reset to its own text.
		ignoreTextChangeEvent = true;
		getPortletConfig().setText(textControl.getText());
		ignoreTextChangeEvent = false;
	}

	/**
	 * Order matters. Defaults are applied first, then the text, and only then the style ranges and
	 * per-line alignments. This is because StyledText.setText discards existing styles and line
	 * alignment.
	 */
	public void updateTextControl() {
		TextPortletConfig config = getPortletConfig();
		setFont(config.getDefaultFont());
		RgbColor textColor = config.getDefaultForegroundColor();
		// Only the default colour is inverted. Per-range foreground colours are applied unchanged.
		if (isDarkMode() && config.isInvertColors()) {
			textColor = textColor.invert();
		}
		setColor(textColor);
		setAlignment(config.getAlignment());
		// Suppresses the write-back that the modify listener would otherwise trigger for text that
		// came from the config.
		ignoreTextChangeEvent = true;
		setText(config.getText());
		ignoreTextChangeEvent = false;
		List<StyleRangeConfig> styleRangeConfigs = config
				.getStyleRangeConfigs();
		for (StyleRangeConfig styleRangeConfig : styleRangeConfigs) {
			setStyleRangeConfig(styleRangeConfig);
		}
		List<TextLineStyle> lineStyles = config.getLineStyles();
		for (TextLineStyle textLineStyle : lineStyles) {
			setLineAlignment(textLineStyle.getLineNr(),
					textLineStyle.getAlignment());
		}
	}

	/**
	 * Unless ignoreTextChangeEvent is set, the resulting modify event also updates the config's
	 * text and style ranges.
	 */
	public void setText(String text) {
		textControl.setText(text);
	}

	@Override
	public void createContextMenu(MenuManager menuManager) {
		menuManager.add(getCutAction());
		menuManager.add(getCopyAction());
		menuManager.add(getPasteAction());
		menuManager.add(new Separator("additions"));
		// The menu is attached to the text control, so it appears when right-clicking the text,
		// not the surrounding composite.
		Menu contextMenu = menuManager.createContextMenu(textControl);
		textControl.setMenu(contextMenu);

	}

	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		super.createContextMenus(factory);
	}

	/**
	 * Each action is created on first use and bound to textControl as it is at that moment.
	 * Calling it before createContent binds the action to null.
	 */
	public Action getCutAction() {
		if (cutAction == null) {
			cutAction = new CutAction(textControl);
		}
		return cutAction;
	}

	public Action getCopyAction() {
		if (copyAction == null) {
			copyAction = new TextCopyAction(textControl);
		}
		return copyAction;
	}

	public Action getPasteAction() {
		if (pasteAction == null) {
			pasteAction = new PasteAction(textControl);
		}
		return pasteAction;
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return null;
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		super.dispose();
		// The text control is disposed explicitly after the base class has done its own cleanup.
		textControl.dispose();
	}

	/**
	 * The font comes from the shared FontManager by its FontData rather than being created here.
	 */
	private void setFont(FontDescriptor descriptor) {
		FontData fontData = FontUtil.getFontData(descriptor);
		Font newFont = FontManager.getInstance().getFont(fontData);
		textControl.setFont(newFont);
	}

	private void setColor(RgbColor newColor) {
		textControl.setForeground(ColorManager.getInstance().getSwtColor(
				newColor));
	}

	/**
	 * Translates the config alignment into the SWT constant applied to the whole control. Per-line
	 * alignments set later take precedence for their lines.
	 */
	private void setAlignment(Alignment alignment) {
		int translatedAlignment = -1;
		switch (alignment) {
		case LEFT:
			translatedAlignment = SWT.LEFT;
			break;
		case CENTER:
			translatedAlignment = SWT.CENTER;
			break;
		case RIGHT:
			translatedAlignment = SWT.RIGHT;
			break;
		}
		textControl.setAlignment(translatedAlignment);
	}

	/**
	 * Dispatches on the property name, and only the first matching branch runs. Font, colour and
	 * alignment use the event's new value directly instead of rereading the config.
	 */
	@Override
	protected void configChanged(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		if (propertyName.equals(TextPortletConfig.PROPERTY_DEFAULT_FONT)) {
			setFont((FontDescriptor) event.getNewValue());
		} else if (propertyName
				.equals(TextPortletConfig.PROPERTY_DEFAULT_FOREGROUND_COLOR)) {
			setColor((RgbColor) event.getNewValue());
		} else if (propertyName.equals(TextPortletConfig.PROPERTY_DEFAULT_FONT)) {
			setFont((FontDescriptor) event.getNewValue());
		} else if (propertyName.equals(TextPortletConfig.PROPERTY_ALIGNMENT)) {
			setAlignment((Alignment) event.getNewValue());
		} else if (propertyName.equals(TextPortletConfig.PROPERTY_LINE_STYLES)) {
			// Line-style events are indexed property events, and the index is the line number
			// whose alignment changed.
			int lineNr = ((IndexedPropertyChangeEvent) event).getIndex();
			setLineAlignment(lineNr,
					((TextLineStyle) event.getNewValue()).getAlignment());
		} else if (!ignoreTextChangeEvent
				&& propertyName.equals(TextPortletConfig.PROPERTY_TEXT)) {
			String newText = (String) event.getNewValue();
			setText(newText);
		} else if (TextPortletConfig.PROPERTY_STYLE_RANGE_CONFIG
				.equals(propertyName)) {
			StyleRangeConfig styleRangeConfig = (StyleRangeConfig) event
					.getNewValue();
			setStyleRangeConfig(styleRangeConfig);
		} else if ("BGImage".equals(propertyName)) {
			updateBackground();
		} else if (TextPortletConfig.PROPERTY_BACKGROUND_STYLE
				.equals(propertyName)) {
			updateBackground();
		} else if (TextPortletConfig.PROPERTY_WALLPAPER_BACKGROUND_COLOR
				.equals(propertyName)) {
			updateBackground();
		} else if ("invertcolors".equals(propertyName)) {
			// Inversion affects both the text colour and the wallpaper, so both are redone.
			updateTextControl();
			updateBackground();
		}
	}

	/**
	 * StyleUtil may return null for a config it cannot convert. Such a config is skipped and the
	 * control's styles stay unchanged.
	 */
	private void setStyleRangeConfig(StyleRangeConfig styleRangeConfig) {
		StyleRange styleRange = StyleUtil.getStyleRange(styleRangeConfig,
				FontManager.getInstance(), ColorManager.getInstance());
		if (styleRange == null) {
			return;
		}
		textControl.setStyleRange(styleRange);
	}

	/**
	 * Changes the alignment of exactly one line, lineNr, and then repaints.
	 */
	private void setLineAlignment(int lineNr, Alignment alignment) {
		switch (alignment) {
		case LEFT:
			textControl.setLineAlignment(lineNr, 1, SWT.LEFT);
			break;
		case CENTER:
			textControl.setLineAlignment(lineNr, 1, SWT.CENTER);
			break;
		case RIGHT:
			textControl.setLineAlignment(lineNr, 1, SWT.RIGHT);
			break;
		}
		textControl.redraw();
	}

	@Override
	protected void dataModelChanged() {
	}

	/**
	 * Created lazily and kept in a field, so the listener registered is always the same instance.
	 */
	private VerifyListener getVerifyListener() {
		if (verifyListener == null) {
			verifyListener = new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					updateStyledTextConfig();
				}
			};
		}
		return verifyListener;
	}

	/**
	 * Disposes the previous background image first, then builds a new one from the current bounds.
	 * This is why a resize calls it again.
	 */
	protected void updateBackground() {
		Image bg = (main.getBackgroundImage());
		if (bg != null) {
			bg.dispose();
		}
		RgbColor wallpaperColor = getPortletConfig()
				.getWallpaperColor();
		// The wallpaper is inverted only in dark mode and only when the config asks for it. A null
		// wallpaper stays null.
		if (wallpaperColor != null && isDarkMode()
				&& getPortletConfig().isInvertColors()) {
			wallpaperColor = wallpaperColor.invert();
		}

		if (getPortletConfig().getBackgroundImage() != null) {
			Image img = ImageUtil.createImage(Display.getDefault(),
					getPortletConfig()
							.getBackgroundImage().getData());
			Image backgroundImage = ImageUtil.createBackgroundImage(
					wallpaperColor, img,
					getPortletConfig()
							.getBackgroundImageStyle(), main.getBounds());
			// The decoded source image is needed only to compose the background and is freed right
			// after.
			if (img != null) {
				img.dispose();
			}
			main.setBackgroundImage(backgroundImage);
		} else {
			main.setBackgroundImage(null);
		}
		if (wallpaperColor != null) {
			main.setBackground(ColorManager.getInstance().getSwtColor(
					wallpaperColor));
		} else {
			// A null background makes the control fall back to its default colour.
			main.setBackground(null);
		}
	}

	@Override
	public Composite createCustomizeControls(String pageName, Composite parent,
			TextPortletConfig configuration, ContextHelpAreaComponent contextHelp) {
		// Page names must match those returned by getCustomizePageNames. Any other name returns
		// null.
		if (pageName.equals("Background")) {
			return new SetBackgroundComponent(configuration)
					.createContents(parent);
		}
		if (pageName.equals("Text Style")) {
			TextStyleComponent textStyleComponent = new TextStyleComponent(
					parent, configuration);
			return textStyleComponent.getControl();
		}
		if (pageName.equals("Size")) {
			SizeConfigurationComponent sizeComponent = new SizeConfigurationComponent(
					parent, configuration);
			return sizeComponent.getControl();
		}
		return null;

	}

	@Override
	public String getCustomizePageHintText(String pageName) {
		if ("Text Style".equals(pageName)) {
			return "Try to avoid exotic fonts if you want to share your Dashboard with other users. The fonts may not be available on other computers.";
		}
		if ("Background".equals(pageName)) {
			return "The background image is stored as a copy within the Dashboard. To apply subsequent changes in the local image file you have to unset and reselect the image.";
		}
		if ("Size".equals(pageName)) {
			return "For Text Dashlets which are used as headers we recommend to fix the Dashlet's height either to the font size or the background image.";
		}
		return super.getCustomizePageHintText(pageName);
	}

	@Override
	public String[] getCustomizePageNames() {
		// The order of this array is the order in which the customize pages are offered.
		return new String[] { "Text Style", "Background", "Size" };
	}

	@Override
	public String getCustomizePageTitle(String pageName) {
		if ("Text Style".equals(pageName)) {
			return "Customize the text style";
		}
		if ("Background".equals(pageName)) {
			return "Customize the Dashlet's background";
		}
		if ("Size".equals(pageName)) {
			return "Define how the Dashlet's size is specified";
		}
		return super.getCustomizePageHintText(pageName);
	}

	@Override
	public void applyTheme(AbstractTheme theme) {
		// Dark mode is stored before the refresh calls so that both of them read the new value.
		setDarkMode(theme.isDarkMode());
		/*
		 * Enforce that background is updated even when invert colors is
		 * disabled
		 */
		updateTextControl();
		updateBackground();
	}

	private void setDarkMode(boolean darkMode) {
		this.darkMode = darkMode;
	}

	private boolean isDarkMode() {
		return darkMode;
	}

}

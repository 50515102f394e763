/*
 * Builds a scrollable start page for a dashboard portlet with a banner, two header images, a block
 * of help and community links (or, for one client edition, a block of support contact texts) and
 * two hint rows that open help pages. The banner and header images depend on a license edition id.
 * The constructor picks an initial image set, createContent asks the data provider for the id, and
 * the callback swaps in the matching images on the display thread when the id has changed. Clicks
 * go through openUrl and runShowHelpContentsAction, which fall back to the community portal action
 * when no URL is given. applyTheme recolors every control but keeps link colors fixed to a day or
 * night value.
 */
package com.dynatrace.diagnostics.portlets.welcome;

import com.dynatrace.diagnostics.global.LicenseEditionIdCallbackInterface;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ThemeProvider;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.ActionService;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * Viewer for the WelcomePortlet.
 */
public class WelcomePortletViewer extends AbstractPortletViewer<WelcomePortletConfig, WelcomePortletDataProvider> {

	/**
	 * Link colors for the default (day) theme and for any other theme, taken from the shared
	 * ColorManager; both are handed back to it in the dispose listener of main.
	 */
	private final Color foregroundColorLinkDay = ColorManager.getInstance().getSwtColor(new RgbColor(0, 0, 128));
	private final Color foregroundColorLinkNight = ColorManager.getInstance().getSwtColor(new RgbColor(255, 255, 255));

	/**
	 * These three references are reassigned each time the license edition changes, so they are not
	 * final; they stay null if no image set could be chosen yet.
	 */
	private ImageReference imageReferenceBanner;
	private ImageReference imageReferenceHeaderCommunity;
	private ImageReference imageReferenceHeaderDidYouKnow;
	/**
	 * Edition-independent icons, loaded through the shared ImageManager and released one by one
	 * when main is disposed.
	 */
	private final ImageReference imageReferenceIconCommunityPortal;
	private final ImageReference imageReferenceIconKeyboard;
	private final ImageReference imageReferenceIconMouse;

	private Display display;

	/**
	 * Created in createContent before any StyledTextLink, because the link constructor only sets
	 * the hand cursor when this is already non-null and undisposed; disposed together with main.
	 */
	private Cursor cursorHand;
	private Composite main;
	private AbstractTheme theme;
	/**
	 * Texts whose bold headline range carries its own colors, copied when the range was made.
	 * applyThemeRecursively rewrites those range colors, which the theme would otherwise leave at
	 * their creation values.
	 */
	private Set<StyledText> styledTextsWithRangeStyles = new HashSet<StyledText>();
	/**
	 * Each label is only created when its image was non-null in createContent, so it may stay
	 * null; the license callback then has no label to update.
	 */
	private Label bannerLabel;
	private Label communityLabel;
	private Label didYouKnowLabel;

	/**
	 * Private image manager for the license-dependent images, so that a single releaseAllImages
	 * call frees the whole previous set on an edition change and on dispose.
	 */
	private final ImageManager licenseDependingImageManager = ImageManager.instance().createLocalManager();

	/**
	 * Fires when the portlet's "source" property changes and asks again for the license edition id
	 * of the new source.
	 */
	private final PropertyChangeListener sourceChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			updateLicenseEditionId();
		}
	};

	/**
	 * Receives the license edition id from the data provider, stores it in the dashboard config
	 * and reloads the three license-dependent images if it differs from the stored one.
	 */
	private final LicenseEditionIdCallbackInterface licenseEditionIdCallback = new LicenseEditionIdCallbackInterface() {
		public void setLicenseEditionId(String newLicenseEditionId) {
			DashboardConfig dashboardConfig = getPortletConfig().getDashboardConfig();
			if (dashboardConfig != null) {
				String oldLicenseEditionId = dashboardConfig.getLicenseEditionId();
				// Null-aware comparison: null to null is no change, null to an id or an id to null
				// is a change, and two equal strings are no change, so nothing is reloaded.
				final boolean licenseEditionIdChanged = (oldLicenseEditionId == null && newLicenseEditionId != null) ||
						(oldLicenseEditionId != null && !oldLicenseEditionId.equals(newLicenseEditionId));
				if (licenseEditionIdChanged) {
					dashboardConfig.setLicenseEditionId(newLicenseEditionId);
					// Image references are chosen before the display-thread job is scheduled, so
					// the job reads the new references.
					updateLicenseDependingImageReferences();
					// SWT widgets may only be touched on the display thread, so all label updates
					// run through the controller's display-thread runner.
					getController().runInDisplayThread(new Runnable() {
						@Override
						public void run() {
							// Skips the update if createContent has not run yet or the content has
							// already been disposed.
							if (main != null && !main.isDisposed()) {
								// avoid any flickering
								main.setRedraw(false);

								// Frees the previous edition's images before the new ones are
								// created; redraw stays off until every label holds its new image.
								licenseDependingImageManager.releaseAllImages();

								Image bannerImage = licenseDependingImageManager.createImage(imageReferenceBanner);
								if (bannerImage != null && bannerLabel != null && !bannerLabel.isDisposed()) {
									bannerLabel.setImage(bannerImage);
								}

								Image communityImage = licenseDependingImageManager
										.createImage(imageReferenceHeaderCommunity);
								if (communityImage != null && communityLabel != null && !communityLabel.isDisposed()) {
									communityLabel.setImage(communityImage);
								}

								Image didYouKnowImage = licenseDependingImageManager
										.createImage(imageReferenceHeaderDidYouKnow);
								if (didYouKnowImage != null && didYouKnowLabel != null && !didYouKnowLabel.isDisposed()) {
									didYouKnowLabel.setImage(didYouKnowImage);
								}

								// re-enable redraw
								main.setRedraw(true);
							}
						}
					}, true);
				}
			}
		};
	};

	/**
	 * Constructs the portlet viewer.
	 *
	 * @param portlet
	 *            The PortletInterface of the portlet instance.
	 * @param viewerControllerInterface
	 *            The viewer controller for the running viewer.
	 */
	public WelcomePortletViewer(PortletInterface portlet, ViewerControllerInterface viewerControllerInterface) {
		// The base constructor has to run first, since getPortletConfig is used below for the
		// image choice and the listener registration.
		super(portlet, viewerControllerInterface);

		imageReferenceIconCommunityPortal = new ImageReference(PortletsActivator.getDefault().getBundle(),
				"icons/welcome/icon_communityportal.png");
		imageReferenceIconKeyboard = new ImageReference(PortletsActivator.getDefault().getBundle(),
				"icons/welcome/icon_keyboard.png");
		imageReferenceIconMouse = new ImageReference(PortletsActivator.getDefault().getBundle(),
				"icons/welcome/icon_mouse.png");

		// Picks the initial banner and header set before createContent loads them. If no dashboard
		// config exists yet outside viewer mode, the references stay null.
		updateLicenseDependingImageReferences();
		// Registration is undone in dispose.
		getPortletConfig().addPropertyChangeListener("source", sourceChangeListener);
	}

	@Override
	public void dispose() {
		// Removes the source listener after the base disposal, so a later source change no longer
		// triggers a license request for this viewer.
		super.dispose();
		getPortletConfig().removePropertyChangeListener("source",
				sourceChangeListener);
	}

	/**
	 * Config changes need no handling here; source changes are handled by sourceChangeListener
	 * instead.
	 */
	@Override
	protected void configChanged(PropertyChangeEvent event) {
	}

	/**
	 * @return <code>true</code> if the Start Page should be displayed with edition specific support content
	 */
	private boolean showCoradiantSpecificContent() {
		// Reads a client-wide edition flag on every call; createContent checks it three times
		// while building the community block.
		return ClientUtils.isEditionCoradiant();
	}

	/**
	 * Builds the support contact texts shown in place of the community icon and links. Each block
	 * fills the width of the parent and does not grab extra height.
	 */
	private void createCoradiantTextBlock(Composite parent) {
		// First block: body text only, with no headline and no link.
		Composite supportTextBlock = createTextPanelWithLink(parent, null,
				"If you need assistance, check the Example Care Support Portal or\n"
						+ "contact your Example Care Support representative by email or telephone.\n", null, null,
				false);
		supportTextBlock.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		supportTextBlock = createTextPanelWithLink(parent, "Example Care Support Portal",
				"The Example Care Support Portal is your primary means of opening and tracking support requests:",
				"support.vendor.example", "https://support.vendor.example/appvis/", false);
		supportTextBlock.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		supportTextBlock = createTextPanelWithLink(parent, "Email",
				"Contact Example Care Support representatives by email:", "support@vendor.example",
				"mailto:support@vendor.example", false);
		supportTextBlock.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// The telephone block has no link and is the only block built with text selection enabled.
		supportTextBlock = createTextPanelWithLink(parent, "Telephone",
				"Contact Example Care Support representatives by telephone:\n"
						+ "1-800-555-0100 (Monday to Friday: 8:00 A.M. to 8:00 P.M. eastern time)", null, null, true);
		supportTextBlock.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	@Override
	public void createContent(Composite parent) {
		// Help Listener
		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(HelpEvent e) {
				PortletsActivator.getActionService()
						.getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});

		ThemeProvider themeProvider = ClientUtils.getThemeProvider();

		// The main composite is placed inside a scroller; its minimum size is set once at the end
		// of this method, after all children exist.
		final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);

		// Main Composite
		main = new Composite(scrolledComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.verticalSpacing = 15;
		gridLayout.horizontalSpacing = 15;
		main.setLayout(gridLayout);
		// Children draw with main's background, so a theme background set on main also shows
		// behind labels and texts.
		main.setBackgroundMode(SWT.INHERIT_FORCE);

		// Without a ThemeProvider the links default to the day color, as in applyThemeRecursively.
		Color foregroundColorLink = foregroundColorLinkDay;
		// With a provider, the default theme maps to the day link color and any other theme maps
		// to the night color.
		if (themeProvider != null) {
			this.main.setBackground(themeProvider.getBackgroundColor());
			if (themeProvider.isDefaultThemeApplied()) {
				foregroundColorLink = foregroundColorLinkDay;
			} else {
				foregroundColorLink = foregroundColorLinkNight;
			}
		}
		// The display is only needed to create the hand cursor below.
		this.display = this.main.getDisplay();

		this.cursorHand = new Cursor(display, SWT.CURSOR_HAND);

		// Community Banner
		Image bannerImage = licenseDependingImageManager.createImage(imageReferenceBanner);
		if (bannerImage != null) {
			this.bannerLabel = new Label(main, SWT.NONE);
			this.bannerLabel.setImage(bannerImage);
		}

		// Community Header
		Image communityImage = licenseDependingImageManager.createImage(imageReferenceHeaderCommunity);
		if (communityImage != null) {
			this.communityLabel = new Label(main, SWT.NONE);
			this.communityLabel.setImage(communityImage);
		}

		// Community Block
		Composite communityComposite = new Composite(main, SWT.NONE);
		// Each block builds a new GridLayout instance; the variable is only reused for
		// convenience.
		gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 1;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginLeft = 20;
		gridLayout.marginBottom = 20;
		communityComposite.setLayout(gridLayout);
		communityComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		// In the edition-specific case the portal icon and the six community links are left out
		// and the support text block is built instead.
		if (!showCoradiantSpecificContent()) {
			// Community Portal Icon Link
			Image communityportalImage = ImageManager.instance().createImage(imageReferenceIconCommunityPortal);
			if (communityportalImage != null) {
				Label communityportalLabel = new Label(communityComposite, SWT.NONE);
				communityportalLabel.setImage(communityportalImage);
				communityportalLabel.setCursor(cursorHand);
				communityportalLabel.addMouseListener(new MouseAdapter() {
					public void mouseDown(MouseEvent event) {
						runCommunityPortalAction();
					}
				});
			}
		}

		if (showCoradiantSpecificContent()) {
			createCoradiantTextBlock(communityComposite);
		}

		if (!showCoradiantSpecificContent()) {
			// Community Links
			StyledTextLink documentationhowtosLink = new StyledTextLink(communityComposite, new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
					openUrl(BaseConstants.URL_ONLINE_HELP);
				}
			});
			GridData gridData = new GridData();
			// Only the first link is indented, which leaves a gap between the portal icon and the
			// link list.
			gridData.verticalIndent = 9;
			documentationhowtosLink.setLayoutData(gridData);
			documentationhowtosLink.setText("Documentation & How-Tos");
			documentationhowtosLink.setForeground(foregroundColorLink);

			StyledTextLink knowledgebaseLink = new StyledTextLink(communityComposite, new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
					openUrl("http://kb.vendor.example");
				}
			});
			knowledgebaseLink.setText("Knowledge Base");
			knowledgebaseLink.setForeground(foregroundColorLink);

			StyledTextLink technologysamplesLink = new StyledTextLink(communityComposite, new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
					openUrl("http://community.vendor.example/technologysamples");
				}
			});
			technologysamplesLink.setText("Technology Samples");
			technologysamplesLink.setForeground(foregroundColorLink);

			StyledTextLink trainingsLink = new StyledTextLink(communityComposite, new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
					openUrl("http://community.vendor.example/trainings");
				}
			});
			trainingsLink.setText("Trainings");
			trainingsLink.setForeground(foregroundColorLink);

			StyledTextLink videotutorialsLink = new StyledTextLink(communityComposite, new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
					openUrl("http://community.vendor.example/tutorials");
				}
			});
			videotutorialsLink.setText("Video Tutorials");
			videotutorialsLink.setForeground(foregroundColorLink);

			StyledTextLink communitydownloadsLink = new StyledTextLink(communityComposite, new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
					openUrl("http://community.vendor.example/downloads");
				}
			});
			communitydownloadsLink.setText("Community Downloads");
			communitydownloadsLink.setForeground(foregroundColorLink);
		}

		// Did You Know Header
		Image didyouknowImage = licenseDependingImageManager.createImage(imageReferenceHeaderDidYouKnow);
		if (didyouknowImage != null) {
			this.didYouKnowLabel = new Label(main, SWT.NONE);
			this.didYouKnowLabel.setImage(didyouknowImage);
		}

		// Did You Know Block
		Composite didyouknowComposite = new Composite(main, SWT.NONE);
		// Four columns hold icon, text column, icon, text column. If an icon image is null, its
		// label is missing and the following cells move one column to the left.
		gridLayout = new GridLayout(4, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 15;
		gridLayout.horizontalSpacing = 15;
		gridLayout.marginLeft = 20;
		gridLayout.marginBottom = 20;
		didyouknowComposite.setLayout(gridLayout);

		// Keyboard Icon Link
		Image keyboardImage = ImageManager.instance().createImage(imageReferenceIconKeyboard);
		if (keyboardImage != null) {
			Label keyboardLabel = new Label(didyouknowComposite, SWT.NONE);
			keyboardLabel.setImage(keyboardImage);
			keyboardLabel.setCursor(cursorHand);
			keyboardLabel.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
					// The icon and the text link below open the same help page, either locally or
					// online.
					runShowHelpContentsAction("/com.dynatrace.diagnostics.client/html/Keyboard Shortcuts.html",
							BaseConstants.URL_ONLINE_HELP_KEYBOARD_SHORTCUTS);
				}
			});
		}

		// Keyboard Link
		Composite keyboardComposite = new Composite(didyouknowComposite, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 1;
		gridLayout.horizontalSpacing = 0;
		keyboardComposite.setLayout(gridLayout);

		Label keyboardLabel = new Label(keyboardComposite, SWT.NONE);
		keyboardLabel.setText("Speed up your work with");

		StyledTextLink keyboardLink = new StyledTextLink(keyboardComposite, new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				runShowHelpContentsAction("/com.dynatrace.diagnostics.client/html/Keyboard Shortcuts.html",
						BaseConstants.URL_ONLINE_HELP_KEYBOARD_SHORTCUTS);
			}
		});
		keyboardLink.setText("Keyboard Shortcuts");
		keyboardLink.setForeground(foregroundColorLink);

		// Mouse Icon Link
		Image mouseImage = ImageManager.instance().createImage(imageReferenceIconMouse);
		if (mouseImage != null) {
			Label mouseLabel = new Label(didyouknowComposite, SWT.NONE);
			GridData gridData = new GridData();
			// Indents the mouse pair away from the keyboard pair in the same row.
			gridData.horizontalIndent = 20;
			mouseLabel.setLayoutData(gridData);
			mouseLabel.setImage(mouseImage);
			mouseLabel.setCursor(cursorHand);
			mouseLabel.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
					runShowHelpContentsAction("/com.dynatrace.diagnostics.client/html/Contextmenus for Drill-Downs.html",
							BaseConstants.URL_ONLINE_HELP_CONTEXT_MENUS_FOR_DRILLDOWNS);
				}
			});
		}

		// Mouse Link
		Composite mouseComposite = new Composite(didyouknowComposite, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 1;
		gridLayout.horizontalSpacing = 0;
		mouseComposite.setLayout(gridLayout);

		Label mouseLabel = new Label(mouseComposite, SWT.NONE);
		mouseLabel.setText("Drill Down works best with");

		StyledTextLink mouseLink = new StyledTextLink(mouseComposite, new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				runShowHelpContentsAction("/com.dynatrace.diagnostics.client/html/Contextmenus for Drill-Downs.html",
						BaseConstants.URL_ONLINE_HELP_CONTEXT_MENUS_FOR_DRILLDOWNS);
			}
		});
		mouseLink.setText("the right mouse button");
		mouseLink.setForeground(foregroundColorLink);

		// Frees everything this viewer acquired for the content: the cursor, both link colors, the
		// license-dependent images and the three shared icons.
		main.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// release resources
				cursorHand.dispose();
				ColorManager.getInstance().releaseColor(foregroundColorLinkDay);
				ColorManager.getInstance().releaseColor(foregroundColorLinkNight);
				licenseDependingImageManager.releaseAllImages();
				ImageManager imageManager = ImageManager.instance();
				imageManager.releaseImage(imageReferenceIconCommunityPortal);
				imageManager.releaseImage(imageReferenceIconKeyboard);
				imageManager.releaseImage(imageReferenceIconMouse);
			}
		});

		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setContent(main);
		// The preferred size of the fully built content becomes the minimum, so scrollbars appear
		// once the viewport is smaller than that.
		scrolledComposite.setMinSize(main.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Runs last, because the callback updates the labels created above.
		updateLicenseEditionId();
	}

	/**
	 * Creates a generic block text with an optional headline, main text and an
	 * optional link with a label and URL.
	 *
	 * @param parent
	 *            The parent for this composite
	 * @param headline
	 *            The headline text for the block or <code>null</code> if no
	 *            headline is required.
	 * @param bodyText
	 *            The main text of the block.
	 * @param linkLabel
	 *            A link label text, or <code>null</code> if there should be
	 *            no link.
	 * @param linkURL
	 *            A link URL text, or <code>null</code> if there should be no
	 *            link.
	 * @param allowTextSelection
	 *            <code>true</code> if the text should allow text selection
	 * @return The created composite
	 */
	private Composite createTextPanelWithLink(Composite parent, String headline, String bodyText, String linkLabel,
			final String linkURL, boolean allowTextSelection) {
		// Builds a one-column block with an optional bold headline, the body text and an optional
		// link. Example: the headline "Email" gives the text "Email\n\n" followed by the body,
		// with characters 0 to 4 set in bold.
		Composite block = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		block.setLayout(gridLayout);
		// Changing the layout after setLayout still takes effect, because the block holds this
		// same GridLayout instance.
		gridLayout.verticalSpacing = 1;
		gridLayout.marginBottom = 10;

		StyledText styledText = new StyledText(block, SWT.MULTI | SWT.WRAP);
		styledText.setEditable(false);
		// A disabled StyledText cannot be selected, so only blocks built with allowTextSelection
		// set to true allow copying text.
		styledText.setEnabled(allowTextSelection);

		StringBuilder builder = new StringBuilder();
		if (headline != null) {
			builder.append(headline);
			builder.append("\n");
			builder.append("\n");
		}
		builder.append(bodyText);
		styledText.setText(builder.toString());

		// A style range can only cover text that already exists, so it is applied after setText.
		if (headline != null) {
			// set the headline style range after setting the text for
			// the whole StyledText
			StyleRange headlineStyleRange = new StyleRange(0, headline.length(), styledText.getForeground(),
					styledText.getBackground(), SWT.BOLD);
			styledText.setStyleRange(headlineStyleRange);
			// Recorded so that the headline range colors follow later theme changes.
			styledTextsWithRangeStyles.add(styledText);
		}

		// A link is only added when both label and URL are given; the first and last support
		// blocks pass null for both.
		if (linkLabel != null && linkURL != null) {
			StyledTextLink link = new StyledTextLink(block, new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					openUrl(linkURL);
				}
			});
			GridData linkLayoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
			link.setLayoutData(linkLayoutData);
			link.setText(linkLabel);
		}

		return block;
	}

	@Override
	public void createContextMenus(ContextMenuFactory contextMenuFactory) {
		super.createContextMenus(contextMenuFactory);
		// main is only assigned in createContent, so this depends on being called after it.
		contextMenuFactory.createContextMenu(main, true);
	}

	@Override
	public Composite createCustomizeControls(String id, Composite parent, WelcomePortletConfig portletConfig,
			ContextHelpAreaComponent contextHelp) {
		// The portlet offers no customize controls and no selection provider.
		return null;
	}

	@Override
	protected void dataModelChanged() {
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return null;
	}

	@Override
	public void setFocus() {
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * {@link AbstractTheme#applyTo(org.eclipse.swt.widgets.Control)} is
	 * called recursively on all controls in the <code>main</code> composite to apply the
	 * fore- and background color.
	 * </p>
	 */
	@Override
	public void applyTheme(AbstractTheme theme) {
		// Stored because applyThemeRecursively reads the theme from this field rather than from a
		// parameter.
		this.theme = theme;
		// avoid any flickering
		main.setRedraw(false);

		// apply the theme to the whole <code>main</code> composite
		applyThemeRecursively(main);

		// re-enable redrawing of the <code>main</code> composite
		main.setRedraw(true);
		// now force a redraw and update of the whole widget
		// after disabling and re-enabling redraw
		main.redraw();
		// Forces the repaint after the colors were changed while redraw was off.
		main.update();
	}

	/**
	 * Walks the control tree depth first. Link controls get the fixed day or night link color with
	 * the theme background; every other control gets the full theme.
	 */
	private void applyThemeRecursively(Control control) {
		// The link color is computed again from the current provider on each call, with the same
		// rule as createContent: no provider or the default theme gives day, anything else gives
		// night.
		Color linkForegroundColor = foregroundColorLinkDay;
		ThemeProvider themeProvider = ClientUtils.getThemeProvider();
		if (themeProvider != null) {
			if (themeProvider.isDefaultThemeApplied()) {
				linkForegroundColor = foregroundColorLinkDay;
			} else {
				linkForegroundColor = foregroundColorLinkNight;
			}
		}

		if (control instanceof StyledTextLink) {
			// a StyledTextLink must not be rendered with a color
			// set in a custom theme
			theme.applyTo(control, linkForegroundColor, theme.getBackgroundColor());
		} else {
			theme.applyTo(control);
		}

		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				applyThemeRecursively(child);
			}
		}

		// This loop runs on every recursive call, not only at the root. Each pass writes the same
		// theme colors into the recorded headline ranges and keeps their bold style, because the
		// existing ranges are changed and set back.
		for (StyledText st : styledTextsWithRangeStyles) {
			StyleRange[] ranges = st.getStyleRanges();
			for (StyleRange range : ranges) {
				range.background = theme.getBackgroundColor();
				range.foreground = theme.getForegroundColor();
			}
			st.setStyleRanges(ranges);
		}
	}

	/**
	 * With local help, opens the given help resource, or the help overview when the path is null.
	 * Without local help, opens the online URL, or the community portal action when that URL is
	 * null.
	 */
	private void runShowHelpContentsAction(String offlineUrl, String onlineUrl) {
		if (ClientUtils.isLocalHelpAvailable()) {
			if (offlineUrl == null) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp();
			} else {
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(offlineUrl);
			}
		} else {
			if (onlineUrl == null) {
				runCommunityPortalAction();
			} else {
				openUrl(onlineUrl);
			}
		}
	}

	private void runCommunityPortalAction() {
		ActionService actionService = PortletsActivator.getActionService();
		// Does nothing when no action service is available.
		if (actionService != null) {
			actionService.getCommunityPortalAction().run();
		}
	}

	/**
	 * A null URL falls back to the community portal. Both failure cases, a browser that cannot be
	 * created and a malformed URL, show the same error through the controller.
	 */
	private void openUrl(String url) {
		if (url == null) {
			runCommunityPortalAction();
		} else {
			try {
				// The fixed browser id lets the workbench reuse one browser instance for every
				// link click.
				IWebBrowser webBrowser = PlatformUI.getWorkbench().getBrowserSupport()
						.createBrowser("diagnosticsBrowser");
				webBrowser.openURL(new URL(url));
			} catch (PartInitException e) {
				getController().showError("Problem while opening a web browser");
			} catch (MalformedURLException e) {
				getController().showError("Problem while opening a web browser");
			}
		}
	}

	private void updateLicenseEditionId() {
		// Asks for the edition id of the currently configured source; the answer arrives through
		// licenseEditionIdCallback.
		getDataProvider().requestLicenseEditionId(getPortletConfig().getSourceReference(), licenseEditionIdCallback);
	}

	/**
	 * Chooses the image folder for the banner and both headers: the viewer set in viewer mode;
	 * otherwise, when a dashboard config exists, a folder picked from the client edition and the
	 * stored edition id. Without a dashboard config the references stay unchanged.
	 */
	private void updateLicenseDependingImageReferences() {
		if (ClientUtils.isViewerMode()) {
			// no license information available from the stored StartPage/Dashboard -> use viewer images
			imageReferenceBanner = new ImageReference(PortletsActivator.getDefault().getBundle(),
					"icons/welcome/viewer/banner.png");
			imageReferenceHeaderCommunity = new ImageReference(PortletsActivator.getDefault().getBundle(),
					"icons/welcome/viewer/header_community.png");
			imageReferenceHeaderDidYouKnow = new ImageReference(PortletsActivator.getDefault().getBundle(),
					"icons/welcome/viewer/header_didyouknow.png");
		} else {
			// use license information of the stored StartPage/Dashboard
			DashboardConfig dashboardConfig = getPortletConfig().getDashboardConfig();
			if (dashboardConfig != null) {
				// license information is available from the stored StartPage/Dashboard
				String licenseEditionId = dashboardConfig.getLicenseEditionId();
				// The client edition check comes before the stored id, so that edition always gets
				// its own set whatever id is stored.
				if (ClientUtils.isEditionCoradiant() || "DYNATRACE_CORADIANT".equals(licenseEditionId)) {
					imageReferenceBanner = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/coradiant/banner.png");
					imageReferenceHeaderCommunity = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/coradiant/header_community.png");
					imageReferenceHeaderDidYouKnow = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/coradiant/header_didyouknow.png");
				} else if ("DYNATRACE_DEMO".equals(licenseEditionId)) {
					imageReferenceBanner = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/demo/banner.png");
					imageReferenceHeaderCommunity = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/demo/header_community.png");
					imageReferenceHeaderDidYouKnow = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/demo/header_didyouknow.png");
				} else if ("DYNATRACE_DEVELOPMENT".equals(licenseEditionId)) {
					imageReferenceBanner = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/development/banner.png");
					imageReferenceHeaderCommunity = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/development/header_community.png");
					imageReferenceHeaderDidYouKnow = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/development/header_didyouknow.png");
				} else if ("DYNATRACE_LOADTESTING".equals(licenseEditionId) ||
						"DYNATRACE_LOADTESTING_MEM".equals(licenseEditionId)) {
					imageReferenceBanner = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/loadtest/banner.png");
					imageReferenceHeaderCommunity = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/loadtest/header_community.png");
					imageReferenceHeaderDidYouKnow = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/loadtest/header_didyouknow.png");
				} else if ("DYNATRACE_PRODUCTION".equals(licenseEditionId)) {
					imageReferenceBanner = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/production/banner.png");
					imageReferenceHeaderCommunity = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/production/header_community.png");
					imageReferenceHeaderDidYouKnow = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/production/header_didyouknow.png");
				} else if ("DYNATRACE_TESTCENTER".equals(licenseEditionId)) {
					imageReferenceBanner = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/testcenter/banner.png");
					imageReferenceHeaderCommunity = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/testcenter/header_community.png");
					imageReferenceHeaderDidYouKnow = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/testcenter/header_didyouknow.png");
				} else if ("DYNATRACE_WORKSTATION".equals(licenseEditionId)) {
					imageReferenceBanner = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/workstation/banner.png");
					imageReferenceHeaderCommunity = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/workstation/header_community.png");
					imageReferenceHeaderDidYouKnow = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/workstation/header_didyouknow.png");
				} else {
					imageReferenceBanner = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/neutral/banner.png");
					imageReferenceHeaderCommunity = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/neutral/header_community.png");
					imageReferenceHeaderDidYouKnow = new ImageReference(PortletsActivator.getDefault().getBundle(),
							"icons/welcome/neutral/header_didyouknow.png");
				}
			}
		}
	}

	/**
	 * <code>StyledText</code> with a link style.
	 * <p>
	 * It is essentially a <code>StyledText</code> with a {@link StyleRange}
	 * which always covers all text of this
	 * <code>StyledText</code>.
	 * </p>
	 */
	private class StyledTextLink extends StyledText {

		/** covers the whole text of the link */
		private final StyleRange hoverStyle;

		/**
		 * Constructor.
		 *
		 * @param parent
		 *            the widget's parent; must not be <code>null</code>
		 * @param mouseListener
		 *            the mouse listener
		 * @see StyledText#StyledText(org.eclipse.swt.widgets.Composite, int)
		 */
		public StyledTextLink(Composite parent, MouseListener mouseListener) {
			super(parent, SWT.READ_ONLY);
			// Starts with length 0 and is stretched to cover the whole text in setText.
			hoverStyle = new StyleRange(0, 0, null, null, SWT.NORMAL);
			hoverStyle.underline = true;

			// Hides the caret, the selection background and, through the paint listener, any
			// selection, so the read-only text looks like a plain link and not an input field.
			getCaret().setVisible(false);
			setSelectionBackground(getBackground());
			setAlignment(SWT.LEFT);
			// Relies on createContent having made cursorHand before any link is built; otherwise
			// the default cursor stays.
			if (cursorHand != null && !cursorHand.isDisposed()) {
				setCursor(cursorHand);
			}
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					// Clears any selection, such as one made by a drag, each time the widget
					// paints.
					setSelection(0, 0);
				}
			});
			addMouseListener(mouseListener);
		}

		@Override
		public void setText(String text) {
			super.setText(text);
			// Resizes the underline range to the new text, for example 9 characters for
			// "Trainings", so the whole label is underlined.
			hoverStyle.length = text.length();
			setStyleRange(hoverStyle);
		}
	}
}

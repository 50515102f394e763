package com.dynatrace.diagnostics.sdk.ui.components.notification;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * The part for displaying a notification box: the static factory methods build a panel in one
 * go; an instance is a banner (image of its type, title, detail text with links, and a composite
 * below for further content) that can be updated and, if made expandable, expanded and collapsed.
 */
public class NotificationComponent {

  private final int titleSize;
  private final int leftIndent;
  private LinkListener linkListener;

  private Composite mainComposite;
  private Label imageLabel;
  private Label titleLabel;
  private Button toggle;
  private Composite client;
  private FormText detailText;
  private Composite controlComposite;

  /**
   * @param titleSize  the font height of the title, in points
   * @param leftIndent the indent of the banner from the left of its parent, in pixels
   */
  public NotificationComponent(int titleSize, int leftIndent) {
    this.titleSize = titleSize;
    this.leftIndent = leftIndent;
  }

  /** Told of the links of the detail text the user selects. */
  public void setLinkListener(LinkListener linkListener) {
    this.linkListener = linkListener;
  }

  /**
   * Makes the banner in the parent.
   *
   * @param expandable whether the user can collapse the detail text and the control composite
   * @param expanded   whether they are shown at first
   */
  public void createControl(Composite parent, String title, String details, NotificationType notificationType, boolean expandable, boolean expanded) {
    mainComposite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    mainComposite.setLayout(layout);
    GridData mainData = new GridData(SWT.FILL, SWT.TOP, true, false);
    mainData.horizontalIndent = leftIndent;
    mainComposite.setLayoutData(mainData);

    imageLabel = new Label(mainComposite, SWT.NONE);
    imageLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

    Composite content = new Composite(mainComposite, SWT.NONE);
    GridLayout contentLayout = new GridLayout(1, false);
    contentLayout.marginWidth = 0;
    contentLayout.marginHeight = 0;
    content.setLayout(contentLayout);
    content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite header = new Composite(content, SWT.NONE);
    GridLayout headerLayout = new GridLayout(2, false);
    headerLayout.marginWidth = 0;
    headerLayout.marginHeight = 0;
    header.setLayout(headerLayout);
    header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    if (expandable) {
      // the arrow points down while the banner is expanded
      toggle = new Button(header, SWT.ARROW | (expanded ? SWT.DOWN : SWT.RIGHT));
      toggle.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          expandBar(!isExpanded());
        }
      });
    }
    titleLabel = new Label(header, SWT.NONE);
    titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, expandable ? 1 : 2, 1));
    FontData[] fontData = titleLabel.getFont().getFontData();
    for (FontData data : fontData) {
      data.setHeight(titleSize);
      data.setStyle(SWT.BOLD);
    }
    final Font titleFont = new Font(titleLabel.getDisplay(), fontData);
    titleLabel.setFont(titleFont);
    titleLabel.addDisposeListener(e -> titleFont.dispose());

    client = new Composite(content, SWT.NONE);
    GridLayout clientLayout = new GridLayout(1, false);
    clientLayout.marginWidth = 0;
    client.setLayout(clientLayout);
    client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    detailText = new FormText(client, SWT.WRAP);
    detailText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    detailText.addHyperlinkListener(new HyperlinkAdapter() {
      @Override
      public void linkActivated(HyperlinkEvent e) {
        if (linkListener != null && e.getHref() != null) {
          linkListener.notifySelected(e.getHref().toString());
        }
      }
    });
    controlComposite = new Composite(client, SWT.NONE);
    GridLayout controlLayout = new GridLayout(1, false);
    controlLayout.marginWidth = 0;
    controlComposite.setLayout(controlLayout);
    controlComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    setClientShown(expanded || !expandable);

    updateNotification(title, details, notificationType);
  }

  /** Shows another title, detail text and type in the banner made by createControl. */
  public void updateNotification(String title, String details, NotificationType notificationType) {
    Image image = notificationType != null && notificationType.getImage() != null ? ImageManager.instance().getImage(notificationType.getImage()) : null;
    imageLabel.setImage(image);
    titleLabel.setText(title == null ? "" : title); //$NON-NLS-1$
    String text = details == null ? "" : details.replace("&", "&amp;").replace("\n", "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$
    try {
      detailText.setText("<form><p>" + text + "</p></form>", true, false); //$NON-NLS-1$ //$NON-NLS-2$
    } catch (IllegalArgumentException e) {
      // not well-formed markup is shown as it stands
      detailText.setText(details == null ? "" : details, false, false); //$NON-NLS-1$
    }
    mainComposite.layout(true, true);
  }

  /** The title shown. */
  public String getTitle() {
    return titleLabel.getText();
  }

  /** The composite below the detail text, for the content of the banner. */
  public Composite getControlComposite() {
    return controlComposite;
  }

  /** Whether the detail text and the control composite are shown. */
  public boolean isExpanded() {
    return client.getVisible();
  }

  /** Expands (shows the detail text and the control composite) or collapses the banner. */
  public void expandBar(boolean expand) {
    if (isExpanded() != expand) {
      setClientShown(expand);
      if (toggle != null) {
        toggle.setAlignment(expand ? SWT.DOWN : SWT.RIGHT);
      }
      expansionStateChanged();
    }
  }

  private void setClientShown(boolean shown) {
    client.setVisible(shown);
    ((GridData) client.getLayoutData()).exclude = !shown;
  }

  /** Called when the banner was expanded or collapsed; lays the parent out anew. */
  protected void expansionStateChanged() {
    mainComposite.getParent().layout(true, true);
  }

  public enum InteractionSourceType {
    link,
    button
  }

  /**
   * Immutable. For links, index is -1, tag holds the href and label holds the link text. The
   * three-argument constructor leaves label null.
   */
  public static final class InteractionEvent {

    private InteractionSourceType sourceType = null;

    private int index = 0;

    private String tag = null;

    private String label = null;

    public InteractionEvent(InteractionSourceType sourceType, int index, String tag, String label) {
      this.sourceType = sourceType;
      this.index = index;
      this.tag = tag;
      this.label = label;
    }

    public InteractionEvent(InteractionSourceType sourceType, int index, String tag) {
      this(sourceType, index, tag, null);
    }

    public InteractionSourceType getSourceType() {
      return sourceType;
    }

    public int getIndex() {
      return index;
    }

    public String getTag() {
      return tag;
    }

    public String getLabel() {
      return label;
    }

  }

  /**
   * Makes a UI widget displaying a message in a notification box.
   *
   * @param parent  The parent composite.
   * @param title   Title of notification
   * @param message The message. Can be multi-line.
   */
  public static void createControl(Composite parent, String title, String message, NotificationType notificationType) {
    // Creates the box with no listener and no buttons, so any interaction goes unreported.
    createControl(parent, title, message, notificationType, null, null);
  }

  /**
   * Makes a UI widget displaying a message in a notification box.
   *
   * @param parent              The parent composite.
   * @param title               Title of notification
   * @param message             The message. Can be multi-line.
   * @param interactionListener reciever of notification events
   */
  public static void createControl(Composite parent, String title, String message, NotificationType notificationType, InteractionListener interactionListener) {
    createControl(parent, title, message, notificationType, interactionListener, null);
  }

  /**
   * Makes a UI widget displaying a message in a notification box.
   *
   * @param parent              The parent composite.
   * @param title               Title of notification
   * @param message             The message. Can be multi-line.
   * @param interactionListener reciever of notification events
   * @param buttons             The button labels.
   */
  public static void createControl(Composite parent, String title, String message, NotificationType notificationType, InteractionListener interactionListener,
                                   String[] buttons) {
    // A null buttons array is passed on to the panel factory unchanged.
    createControl(parent, new NotificationPanelFactory(title, message, notificationType, buttons, interactionListener));
  }

  /**
   * Makes a UI widget with possibility of customization the buttons and the notification box
   *
   * @param parent              The parent composite.
   * @param title               Title of notification
   * @param contentCreator      creator of controls subcontent
   * @param generalImage        image for the fixed logo place in panel
   * @param interactionListener reciever of notification events
   */
  public static void createControl(Composite parent, String title, NotificationContentCreator contentCreator, Image generalImage, InteractionListener interactionListener) {
    createControl(parent, new CustomizablePanelFactory(title, contentCreator, generalImage, interactionListener));
  }

  public static void createControl(Composite parent, PanelFactory panelFactory) {

    // A null parent or factory creates nothing and raises no error.
    if (parent == null || panelFactory == null) {
      return;
    }

    panelFactory.create(parent, false, false);
  }

  public static void createControlWithSmallIconAndSmallHeader(Composite parent, PanelFactory panelFactory) {

    if (parent == null || panelFactory == null) {
      return;
    }

    // Same as createControl, but both create flags are true, which gives the small icon and small
    // header the method name refers to.
    panelFactory.create(parent, true, true);
  }

  public interface NotificationContentCreator {

    void initMainControls(Composite notificationPanel);

    String[] getButtonLabels();

    /**
     * buttonIndex matches the position in getButtonLabels. Returning null adds nothing below the
     * button.
     */
    Control createButtonSubscription(Composite buttonArea, int buttonIndex);
  }

}

/*
 * Builds a notification panel from a title, a message and an optional NotificationType. The type
 * picks the large and small images and, when it has a color, adds a colored strip at the left of
 * the frame. The message is escaped into form markup and shown in a scrolled form text, and its
 * links reach the interaction listener as link events. Subclasses can swap the text widget, fix
 * its height or change the message cleanup.
 */
package com.dynatrace.diagnostics.sdk.ui.components.notification;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * Builds a notification panel that contains fixed logo, textbox and optional a series of buttons.
 *
 */
class NotificationPanelFactory extends PanelFactory {

  private Logger logger = LoggerFactory.make();

  private final NotificationType notificationType;
  protected String message = null;
  /**
   * True only when a type with a color was given; it picks both the frame widget and its column
   * count.
   */
  private final boolean colorBarEnabled;

  /**
   * @param title               Label for content panel
   * @param message             Message for the text box
   * @param buttonLabels        labels for buttons(if has)
   * @param interactionListener notification events listener
   */
  public NotificationPanelFactory(String title, String message, NotificationType notificationType, String[] buttonLabels, InteractionListener interactionListener) {
    super(title, buttonLabels, interactionListener);
    this.message = message;
    this.notificationType = notificationType;
    colorBarEnabled = notificationType != null && notificationType.getColor() != null;
  }

  /**
   * Turns the color bar off; message stays null unless a subclass sets it, and cleanUpMessage
   * turns null into empty text.
   */
  protected NotificationPanelFactory() {
    notificationType = null;
    colorBarEnabled = false;
  }

  @Override
  protected Image getImage() {
    // Falls back to the base image when there is no type or it names no image.
    if (notificationType != null && notificationType.getImage() != null) {
      return ImageManager.instance().getImage(notificationType.getImage());
    }
    return super.getImage();
  }

  @Override
  protected Image getSmallImage() {
    if (notificationType != null && notificationType.getSmallImage() != null) {
      return ImageManager.instance().getImage(notificationType.getSmallImage());
    }
    return super.getSmallImage();
  }

  protected String getMessage() {
    return message;
  }

  @Override
  protected Composite createOuterFrameComposite(Composite parent) {
    Composite panelArea;
    // With a color bar the frame is a plain composite with two columns, strip then content;
    // otherwise a Group with one column.
    if (colorBarEnabled) {
      panelArea = new Composite(parent, 32);
    } else {
      panelArea = new Group(parent, SWT.NONE);
    }
    {
      GridLayout contLay = new GridLayout(colorBarEnabled ? 2 : 1, false);
      contLay.marginHeight = 0;
      contLay.marginWidth = 0;
      contLay.marginLeft = 5;
      contLay.marginRight = 0;
      contLay.verticalSpacing = 5;
      contLay.horizontalSpacing = 0;
      panelArea.setLayout(contLay);

      GridData configGd = new GridData(GridData.FILL_HORIZONTAL);
      configGd.horizontalIndent = 10;
      panelArea.setLayoutData(configGd);
    }
    return panelArea;
  }

  @Override
  protected void initOuterFrameComposite(Composite logoArea, InteractionListener interactionListener, boolean addTitleBar, boolean createSmallUi) {
    // The strip is added before the base content so it takes the first grid column; the 10-pixel
    // hint and minimum keep it narrow while VERTICAL_ALIGN_FILL stretches it to full height.
    if (colorBarEnabled) {
      Composite bgArea = new Composite(logoArea, SWT.NONE);
      Color color = ColorManager.getInstance().getSwtColor(notificationType.getColor());
      bgArea.setBackground(color);
      GridData gdButton = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_FILL);
      gdButton.widthHint = 10;
      gdButton.minimumWidth = 10;
      bgArea.setLayoutData(gdButton);
      getDisposer().addColor(color);
    }
    super.initOuterFrameComposite(logoArea, interactionListener, addTitleBar, createSmallUi);
  }

  protected Composite createTextComposite(Composite parent) {
    // create the text box showing the message
    ScrolledFormText dbBox = new ScrolledFormText(parent, SWT.WRAP, true);
    dbBox.getFormText().marginHeight = 5;
    dbBox.getFormText().marginWidth = 5;

    dbBox.setSize(dbBox.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, dbBox.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    return dbBox;
  }

  @Override
  public void setUpContent(Composite parent, final InteractionListener interactionListener) {
    Composite textArea = new Composite(parent, SWT.NONE);
    // contLay is declared outside the block because the fallback branch below changes its left
    // margin later.
    GridLayout contLay = new GridLayout(1, false);
    {
      contLay.marginLeft = 0;
      contLay.marginTop = 0;
      contLay.marginRight = 10;
      contLay.marginBottom = 0;
      contLay.verticalSpacing = 0;
      contLay.horizontalSpacing = 0;
      textArea.setLayout(contLay);

      GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
      textArea.setLayoutData(gridData);
    }

    {
      GridData gd;
      gd = new GridData(SWT.FILL, SWT.TOP, true, false);
      // A height is fixed only when getTextBoxHeight returns 0 or more; the default -1 leaves the
      // text its natural height.
      gd.widthHint = 380;
      if (getTextBoxHeight() > -1) {
        gd.heightHint = getTextBoxHeight();
      }
      Composite dbBox = createTextComposite(textArea);
      // A subclass may return another composite from createTextComposite; then no message is set
      // here, only the grid data and a 5-pixel left margin.
      if (dbBox instanceof ScrolledFormText) {
        ScrolledFormText sfText = (ScrolledFormText) dbBox;
        sfText.setLayoutData(gd);
        try {
          sfText.setText("<form><p>" + cleanUpMessage(message) + "</p></form>");
        } catch (IllegalArgumentException iae) {
          logger.log(Level.INFO, "Invalid formatted fix-pack description. Couldn't transform it to be shown properly\n<form><p>" + cleanUpMessage(message) + "</p></form>");
          sfText.setText("<form><p>Invalid formatted fix-pack description. Couldn't transform it to be shown properly</p></form>");
        }

        HyperlinkAdapter hyperlinkAdapter;
        if (interactionListener != null) {
          hyperlinkAdapter = new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
              // Link events carry index -1, the href text as tag and the link's label.
              interactionListener.handleEvent(new NotificationComponent.InteractionEvent(NotificationComponent.InteractionSourceType.link, -1, e.getHref().toString(), e.getLabel()));
            }
          };
          sfText.getFormText().addHyperlinkListener(hyperlinkAdapter);
        }
      } else {
        contLay.marginLeft = 5;
        dbBox.setLayoutData(gd);
      }
    }
  }

  protected String cleanUpMessage(String message) {
    if (message == null) {
      return "";
    }
    // Replacements run in order with '&' escaped last; the tags added before contain no '&'.
    // Example: "a & b\n<A HREF=\"x\">x</A>" becomes "a &amp; b<br/><a href=\"x\">x</a>".
    return message
        // newlines would be ignored by the form, so they become <br/> tags
        .replace("\n", "<br/>")
        // form is kinda picky in parsing html <a> links
        .replace("<A HREF", "<a href")
        .replace("</A>", "</a>")
        .replace("&", "&amp;");
  }

  /**
   * Subclasses return a pixel height to fix the text box; -1 means no height hint.
   */
  protected int getTextBoxHeight() {
    return -1;
  }

  public boolean isColorBarEnabled() {
    return colorBarEnabled;
  }
}

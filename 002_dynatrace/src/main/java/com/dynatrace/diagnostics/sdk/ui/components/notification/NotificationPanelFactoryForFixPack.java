package com.dynatrace.diagnostics.sdk.ui.components.notification;

import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelListener;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CompositeProgressInfo;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ClientAccessor;
import com.dynatrace.diagnostics.sdk.ui.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.sdk.ui.components.bigbutton.BigButton;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Notification panel factory for the fix pack notification. 
 */
public class NotificationPanelFactoryForFixPack extends NotificationPanelFactoryWithClose implements DialogBehaviorContributionComponent {

  /** Fix pack tips and notes */
  private String fixPackNotes;

  /** Layout data for progress composite. */
  private GridData progressLayoutData;

  /** Progress control. */
  private EmbeddedProgressControl progressControl;

  /** Client accessor. */
  private ClientAccessor clientAccessor;

  /** Progress information. */
  private CompositeProgressInfo progressInfo;

  /** Label of the button that shows the progress bar. */
  private final String progressButtonLabel;

  /** Progress bar composite. */
  private Composite progressComposite;

  /** Layout data for buttons. */
  private GridData buttonsLayoutData;

  /** Buttons composite. */
  private Composite installButtonsComposite;

  /** The action to run when install button is selected. */
  private Runnable installAction;

  /** The action to run when download button is selected. */
  private Runnable downloadAction;

  /** Whether an installation is currently running. */
  private boolean installing = false;

  /**
   * Creates the notification.
   * 
   * @param title the title to show
   * @param text the text to show
   * @param type the type of the notification
   * @param buttonLabels the labels of buttons (not used, a single empty label is passed on)
   * @param listener the interaction listener
   * @param closeImageName the image of the close button
   * @param closeTooltip the tooltip of the close button
   * @param closeLinkTarget the link target sent when the close button is clicked
   * @param fixPackNotes the fix pack notes
   * @param clientAccessor the client accessor
   * @param progressButtonLabel the label of the button that shows the progress bar
   * @param progressInfo the progress information
   * @param installAction the action run by the install button
   * @param downloadAction the action run by the download button
   */
  public NotificationPanelFactoryForFixPack(String title, String text, NotificationType type, 
      String[] buttonLabels, InteractionListener listener, String closeImageName, String closeTooltip, 
      String closeLinkTarget, String fixPackNotes, ClientAccessor clientAccessor, String progressButtonLabel,
      CompositeProgressInfo progressInfo, Runnable installAction, Runnable downloadAction) {
    // Passes exactly one empty label, so the base class sees a non-null array of length 1. The
    // close-button column count in NotificationPanelFactoryWithClose is then 1, and createButtons
    // does not return early on null.
    super(title, text, type, new String[]{ "" }, listener, closeImageName, closeTooltip, closeLinkTarget);
    this.fixPackNotes = fixPackNotes;
    this.clientAccessor = clientAccessor;
    this.progressButtonLabel = progressButtonLabel;
    this.progressInfo = progressInfo;
    this.installAction = installAction;
    this.downloadAction = downloadAction;
  }

  /** {@inheritDoc} */
  @Override
  protected Composite createTextComposite(Composite parent) {
    // Title text
    Label label = new Label(parent, SWT.NONE);
    // The title comes from a fixed message key; the title passed to the constructor is not shown
    // here.
    label.setText(Messages.NotificationPanelFactoryForFixPack_NEW_FIXPACK_AVAILABLE_LABEL_TEXT);
    
    // Space between
    UiUtils.createCompositeSpace(parent, 16, 1);
    
    // Body text + scrolled composite as container
    ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER);
    scrolledComposite.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
    scrolledComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    // The box is at least getTextBoxHeight() pixels tall; longer messages scroll inside it.
    scrolledComposite.setMinHeight(getTextBoxHeight());
    Composite messageComposite = new Composite(scrolledComposite, SWT.NONE);
    messageComposite.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
    FormText text = new FormText(messageComposite, SWT.WRAP);
    text.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    // `message` is the raw base-class text; cleanUpMessage turns it into form markup.
    text.setText("<form><p>" + cleanUpMessage(message) + "</p></form>", true, false);
    text.setFont(JFaceResources.getTextFont());
    messageComposite.setSize(messageComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, 
        messageComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    scrolledComposite.setSize(scrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, 
        scrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    // Both composites are sized before setContent, so the scrolled area starts at the content's
    // preferred size.
    scrolledComposite.setContent(messageComposite);
    
    return scrolledComposite;
  }

  /**
   * @return height for text box, used when message is long
   */
  @Override
  protected int getTextBoxHeight() {
    // 50 * 3 + 10 = 160 pixels.
    return 50 * 3 + 10;
  }

  @Override
  protected String cleanUpMessage(String message) {
    // The message is shown as markup, so it is escaped first and only the known link and break
    // tags are restored.
    return convertHrefTags(message);
  }
  
  /**
   * Escapes the message as HTML and turns the escaped upper case href tags
   * and line breaks back into lower case markup.
   * @param message see {@link #cleanUpMessage(String)}
   * @return the converted message
   */
  static String convertHrefTags(String message) {
    // split and replaceFirst take regular expressions. In this pattern \" matches a plain quote,
    // so it finds an escaped <A HREF=" opening. Only the upper-case form is recognised; a
    // lower-case <a href stays escaped text.
    final String start = "&lt;A HREF=\\\"";
    final String end = "\"&gt;" ;
    // & must be escaped first; otherwise the &lt; and &gt; produced next would become &amp;lt; and
    // &amp;gt;. A null message throws NullPointerException here.
    message = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    message = message.replace("&lt;/A&gt;", "</a>");
    message = message.replace("&lt;br/&gt;", "<br/>");
    message = message.replace("\r\n", "<br/>");
    message = message.replace("\n", "<br/>");
    // Example: <A HREF="x">y</A> becomes &lt;A HREF="x"&gt;y</a>. It splits into "" and
    // x"&gt;y</a>, then joins as <a href="x">y</a>.
    String[] pieces = message.split(start);
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < pieces.length; i++) {
      if (i >= 1) {
        // Only the first "&gt; after each link start is turned back into ">; any later ones stay
        // escaped.
        pieces[i] = pieces[i].replaceFirst(end, "\\\">");
      }
      buffer.append(pieces[i]);
      if (i < pieces.length - 1) {
        // The link start is re-added between pieces, never after the last one.
        buffer.append("<a href=\"");
      }
    }
    return buffer.toString();
  }

  /** {@inheritDoc} */
  @Override
  public void setUpContent(Composite outerComposite, final InteractionListener listener) {
    // First set up the main content composite, containing icon,
    // title, text and buttons.
    super.setUpContent(outerComposite, listener);

    // Check if fix pack notes and actions are available
    if (StringUtils.isBlank(fixPackNotes) || progressInfo == null || installAction == null || downloadAction == null) {
      // Without notes, progress info or both actions, only the base content is built. The progress
      // control is then never created.
      return;
    }

    // Hyperlinks composite
    Composite hyperlinksComposite = new Composite(outerComposite, SWT.NONE);
    GridLayout linksLayout = new GridLayout(1, false);
    linksLayout.marginLeft = 0;
    linksLayout.marginTop = 0;
    linksLayout.marginRight = 10;
    linksLayout.marginBottom = 0;
    linksLayout.verticalSpacing = 0;
    linksLayout.horizontalSpacing = 0;
    hyperlinksComposite.setLayout(linksLayout);
    hyperlinksComposite.setLayoutData(new GridData (SWT.FILL, SWT.TOP, true, false));
    
    // Create links with notes
    FormText formLinkLabel = new FormText(outerComposite, SWT.NONE);
    formLinkLabel.marginHeight = 0;
    formLinkLabel.marginWidth = 10;
    GridData linkdata = new GridData(SWT.FILL, SWT.TOP, true, false);
    // The width hint of 380 lets the notes wrap instead of widening the shell.
    linkdata.widthHint = 380;
    formLinkLabel.setLayoutData(linkdata);
    if (fixPackNotes != null) {
      formLinkLabel.setText("<form><p>" + 
          fixPackNotes.replace("\n", "<br/>").replace("<A HREF", "<a href").replace("</A>", "</a>").replace("&", "&amp;") +
          "</p></form>", true, false);
    }
    if (listener != null) {
      formLinkLabel.addHyperlinkListener(new HyperlinkAdapter() {
        @Override
        public void linkActivated(HyperlinkEvent e) {
          // Link clicks go to the listener as link events with index -1 and the link's href.
          listener.handleEvent(new NotificationComponent.InteractionEvent(NotificationComponent.InteractionSourceType.link, -1, 
              e.getHref().toString(), e.getLabel()));
        }
      });
    }
    
    // Buttons composite
    installButtonsComposite = UiUtils.createComposite(outerComposite, SWT.NONE, 2, true, 8, 8, 8, 8, 0);
    // Calls createButtons directly with the stored labels; the single empty label is only a
    // non-null marker.
    createButtons(buttonLabels, installButtonsComposite, listener);
    buttonsLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
    installButtonsComposite.setLayoutData(buttonsLayoutData);
    
    // Progress bar composite, initially excluded from the layout
    progressComposite = new Composite(outerComposite, SWT.NONE);
    progressComposite.setLayout(GridLayoutFactory.fillDefaults().create());
    progressLayoutData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(
        true, false).exclude(true).create();
    progressComposite.setLayoutData(progressLayoutData);
    progressComposite.setLayout(GridLayoutFactory.fillDefaults().margins(8, 16).spacing(8, 8).create());
    
    // Progress bar - group border
    Group progressBarGroup = new Group(progressComposite, SWT.NONE);
    progressBarGroup.setText(Messages.NotificationPanelFactoryForFixPack_FIXPACK_INSTALLATION_PROGRESS_BAR_TITLE);
    progressBarGroup.setLayout(GridLayoutFactory.fillDefaults().create());
    progressBarGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    
    // Progress bar
    progressControl = new EmbeddedProgressControl(clientAccessor) {
      @Override
      public void error(String errorMessage) {
        // The flag is cleared before anything else, so closing and refreshing work again even if
        // the UI update below never runs.
        installing = false;
        super.error(errorMessage);
        // Enable buttons again
        clientAccessor.runInDisplayThread(new Runnable() {
          @Override
          public void run() {
            // The panel can be disposed before this runnable runs; touching its composites then
            // would fail.
            if (UiUtils.isDisposed(outerComposite)) return;
            UiUtils.hide(progressComposite);
            UiUtils.show(installButtonsComposite);
            // The layout is redone on the whole shell because swapping areas changes the panel's
            // height.
            outerComposite.getShell().layout(true, true);
          }
        }, true);
      }
      @Override
      public void done() {
        // Only the flag is reset; the progress bar stays visible after success.
        installing = false;
        super.done();
      }
    };
    progressControl.createContent(progressBarGroup);
    // Registers the control to receive updates from the shared progress info.
    progressInfo.addProgressInfo(progressControl);
    progressControl.getCancelButton().setVisible(true);
    progressControl.setVisible(true);
    progressControl.addCancelListener(new CancelListener() {
      @Override
      public void notifyCancel(boolean automaticCancel, int itemIndex) {
        if (!automaticCancel) {
          // A cancel that is not automatic returns at once, leaving the progress bar shown and the
          // flag unchanged.
          return;
        }
        // Hide progress bar and show buttons
        UiUtils.hide(progressComposite);
        UiUtils.show(installButtonsComposite);
        outerComposite.getShell().layout(true, true);
        installing = false;
      }
    });
    
  }

  /** {@inheritDoc} */
  @Override
  protected void createButtons(String[] buttonLabels, final Composite buttonsComposite, final InteractionListener listener) {
    if (buttonLabels == null) {
      return;
    }

    // Big buttons
    BigButton button1 = new BigButton(buttonsComposite, 
        Messages.NotificationPanelFactoryForFixPack_INSTALL_FIXPACK_BUTTON_TEXT, 
        TextUtils.merge(Messages.NotificationPanelFactoryForFixPack_INSTALL_FIXPACK_BUTTON_DESCRIPTION,
            Version.getProductName()), 
        ImageManager.instance().getImage("notification/install_fixpack.png"));
    button1.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The flag is set before the action runs, so a close attempt during installation asks for
        // confirmation.
        installing = true;
        installAction.run();
        // Hide buttons and show progress bar
        UiUtils.hide(installButtonsComposite);
        UiUtils.show(progressComposite);
        buttonsComposite.getShell().layout(true, true);
      }
    });
    button1.getControl().setLayoutData(
        GridDataFactory.fillDefaults().hint(340, SWT.DEFAULT).create());
    
    BigButton button2 = new BigButton(buttonsComposite, 
        Messages.NotificationPanelFactoryForFixPack_DOWNLOAD_FIXPACK_BUTTON_TEXT, 
        Messages.NotificationPanelFactoryForFixPack_DOWNLOAD_FIXPACK_BUTTON_DESCRIPTION, 
        ImageManager.instance().getImage("notification/download_fixpack.png"));
    button2.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Download does not touch the installing flag or the layout.
        downloadAction.run();
      }
    });
    button2.getControl().setLayoutData(
        GridDataFactory.fillDefaults().hint(340, SWT.DEFAULT).create());
  }

  /** {@inheritDoc} */
  @Override
  protected Button createButton(Composite parent, String text, final int width) {
    Button button = super.createButton(parent, text, width);
    // A null text throws here. Only the button whose label equals progressButtonLabel switches to
    // the progress view.
    if (text.equals(progressButtonLabel)) {
      // Show progress only for this (known) button
      button.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          // Hide buttons and show progress bar
          UiUtils.hide(installButtonsComposite);
          UiUtils.show(progressComposite);
          parent.getShell().layout(true, true);
        }
      });
    }
    return button;
  }

  /** {@inheritDoc} */
  @Override
  protected void initMainRightComposite(Composite composite, final InteractionListener listener) {
    // NOTE: Does not call the super class method, only the layout data is set.
    composite.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
  }

  /** {@inheritDoc} */
  @Override
  public boolean canBeClosed() {
    // While installing, closing needs the user's consent; a yes also requests cancellation of the
    // running progress.
    if (installing) {
      // Ask for confirmation to cancel the installation
      boolean cancel = clientAccessor.openQuestionDialog(
          Messages.NotificationPanelFactoryForFixPack_CANCEL_FIXPACK_INSTALLATION_DIALOG_TITLE, 
          Messages.NotificationPanelFactoryForFixPack_CANCEL_FIXPACK_INSTALLATION_DIALOG_QUESTION);
      if (cancel) {
        progressControl.cancel();
      }
      return cancel;
    } else {
      return true;
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean canBeRefreshed() {
    // The panel is not rebuilt while an installation is running, which would drop the progress
    // view.
    return !installing;
  }

}

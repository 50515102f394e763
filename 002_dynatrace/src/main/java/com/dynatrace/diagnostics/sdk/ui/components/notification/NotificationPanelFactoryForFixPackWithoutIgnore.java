package com.dynatrace.diagnostics.sdk.ui.components.notification;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/** 
 * Component factory used for fix pack notification panel. 
 */
public class NotificationPanelFactoryForFixPackWithoutIgnore extends NotificationPanelFactoryWithoutBorder {

  /** Fix pack tips and notes */
  private String fixPackNotes;
  
  /**
   * Creates notification object.
   * 
   * @param title the title to show
   * @param text the text to show
   * @param type the type of the notification
   * @param buttonLabels the labels of buttons
   * @param listener the interaction listener
   * @param fixPackNotes the fix pack notes
   */
  public NotificationPanelFactoryForFixPackWithoutIgnore(String title, String text, NotificationType type, 
      String[] buttonLabels, InteractionListener listener, String fixPackNotes) {
    // Unlike the close variant, the button labels are passed through unchanged.
    super(title, text, type, buttonLabels, listener);
    this.fixPackNotes = fixPackNotes;
  }

  /** {@inheritDoc} */
  @Override
  protected Composite createTextComposite(Composite parent) {
    // Body text + scrolled composite as container
    ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER);
    scrolledComposite.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
    scrolledComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    // At least getTextBoxHeight() pixels tall; longer text scrolls.
    scrolledComposite.setMinHeight(getTextBoxHeight());
    Composite messageComposite = new Composite(scrolledComposite, SWT.NONE);
    messageComposite.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
    FormText text = new FormText(messageComposite, SWT.WRAP);
    text.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    // Unlike NotificationPanelFactoryForFixPack, this keeps the default font rather than the text
    // font.
    text.setText("<form><p>" + cleanUpMessage(message) + "</p></form>", true, false);
    messageComposite.setSize(messageComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, 
        messageComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    scrolledComposite.setSize(scrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, 
        scrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    scrolledComposite.setContent(messageComposite);
    
    return scrolledComposite;
  }

  /**
   * @return height for text box, used when message is long
   */
  @Override
  protected int getTextBoxHeight() {
    return 50 * 3 + 10;
  }

  /** {@inheritDoc} */
  @Override
  protected String cleanUpMessage(String message) {
    // Same conversion as NotificationPanelFactoryForFixPack.convertHrefTags; both must change
    // together. The start pattern is a regex in which \" matches a plain quote.
    final String start = "&lt;A HREF=\\\"";
    final String end = "\"&gt;" ;
    // & is escaped first so the entities made next are not escaped again.
    message = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    message = message.replace("&lt;/A&gt;", "</a>");
    message = message.replace("&lt;br/&gt;", "<br/>");
    message = message.replace("\r\n", "<br/>");
    message = message.replace("\n", "<br/>");
    String[] pieces = message.split(start);
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < pieces.length; i++) {
      if (i >= 1) {
        // Only the first "&gt; after each link start becomes ">.
        pieces[i] = pieces[i].replaceFirst(end, "\\\">");
      }
      buffer.append(pieces[i]);
      if (i < pieces.length - 1) {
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

    // Check if fix pack notes are available
    if (fixPackNotes == null) {
      // Only a null check is made here: empty notes still create an empty notes area. Blank notes
      // and missing actions are not checked, unlike the install variant.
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
    // The width hint of 380 makes the notes wrap.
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
          // Notes links reach the listener as link events with index -1.
          listener.handleEvent(new NotificationComponent.InteractionEvent(NotificationComponent.InteractionSourceType.link, -1, 
              e.getHref().toString(), e.getLabel()));
        }
      });
    }
  }

}

/*
 * Adds a clickable close icon to the right side of a borderless notification panel.
 * createMainRightComposite builds a grid with one column per button label, puts the close icon in
 * a top-right cell that spans every column, and adds a zero-height filler under it. Clicking the
 * icon reports a link interaction carrying the close link target to the listener. The three close
 * settings come only from the public constructor; the protected no-argument one leaves them null.
 */
package com.dynatrace.diagnostics.sdk.ui.components.notification;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NotificationPanelFactoryWithClose extends NotificationPanelFactoryWithoutBorder {
  /**
   * Width and height of the close icon's cell, in pixels, used as both the size hint and the
   * minimum size so the layout never shrinks it.
   */
  private static final int CLOSE_ICON_SIZE = 24;

  private String closeImageName;
  private String closeTooltip;
  private String closeLinkTarget;
  
  public NotificationPanelFactoryWithClose(String title, String text, NotificationType type, 
      String[] buttonLabels, InteractionListener listener, String closeImageName, String closeTooltip, String closeLinkTarget)
  {
    super(title, text, type, buttonLabels, listener);
    this.closeImageName = closeImageName;
    this.closeTooltip = closeTooltip;
    this.closeLinkTarget = closeLinkTarget;
  }

  protected NotificationPanelFactoryWithClose()
  {    
  }
  
  @Override
  protected Composite createMainRightComposite(Composite parentComposite, final InteractionListener listener)
  {
    // Composite holding the close button and a vertical filler.
    Composite buttonsMainComposite = new Composite(parentComposite, SWT.NONE);
    // Example: three button labels give three columns, while null or empty labels give one. Both
    // child composites span all columns, so they cover the full width whatever the count.
    int columnCount = buttonLabels != null && buttonLabels.length > 0 ? buttonLabels.length : 1;
    buttonsMainComposite.setLayout(createDefaultLayout(columnCount));
    
    Composite closeComposite = new Composite(buttonsMainComposite, SWT.NONE);
    closeComposite.setLayout(createDefaultLayout());
    GridData closeCompositeLayoutData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
    closeCompositeLayoutData.horizontalSpan = columnCount;
    closeComposite.setLayoutData(closeCompositeLayoutData);
    addCloseButton(closeComposite, listener);
    
    Composite fillComposite = new Composite(buttonsMainComposite, SWT.NONE);
    fillComposite.setLayout(createDefaultLayout());
    // The filler grabs the extra vertical space but has a height hint and minimum of 0. This keeps
    // the close icon pinned to the top without the filler asking for any height of its own.
    GridData fillCompositeLayoutData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
    fillCompositeLayoutData.horizontalSpan = columnCount;
    fillCompositeLayoutData.heightHint = 0;
    fillCompositeLayoutData.minimumHeight = 0;
    fillComposite.setLayoutData(fillCompositeLayoutData);
    
    return buttonsMainComposite;
  }

  @Override
  protected void initMainRightComposite(Composite buttonsMainComposite, final InteractionListener listener) {
    // The layout data is set before the superclass method runs, so the superclass sees it already
    // in place.
    buttonsMainComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
    super.initMainRightComposite(buttonsMainComposite, listener);
  }

  private void addCloseButton(final Composite parentComposite, final InteractionListener listener)
  {
    Label closeClickable = new Label(parentComposite, SWT.NONE);
    
    closeClickable.setImage(ImageManager.instance().getImage(closeImageName));
    closeClickable.setToolTipText(closeTooltip);
    // The hand cursor is an operating-system resource created for each close label. The dispose
    // listener frees it together with the label, so rebuilding the panel does not leave cursors
    // behind.
    final Cursor closeCursor = new Cursor(parentComposite.getDisplay(), SWT.CURSOR_HAND);
    closeClickable.setCursor(closeCursor);
    closeClickable.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent arg0) {
        closeCursor.dispose();
      }
    });
    
    GridData buttonsLayoutData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
    buttonsLayoutData.heightHint = CLOSE_ICON_SIZE;
    buttonsLayoutData.minimumHeight = CLOSE_ICON_SIZE;
    buttonsLayoutData.widthHint = CLOSE_ICON_SIZE;
    buttonsLayoutData.minimumWidth = CLOSE_ICON_SIZE;
    buttonsLayoutData.verticalIndent = 0;
    closeClickable.setLayoutData(buttonsLayoutData);
    
    // The event fires on mouse press rather than release. It uses index -1 and closeLinkTarget as
    // the href; without a listener the click does nothing.
    closeClickable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        if (listener != null) {
          listener.handleEvent(new NotificationComponent.InteractionEvent(NotificationComponent.InteractionSourceType.link, -1, closeLinkTarget));
        }
      }
    });
  }
}

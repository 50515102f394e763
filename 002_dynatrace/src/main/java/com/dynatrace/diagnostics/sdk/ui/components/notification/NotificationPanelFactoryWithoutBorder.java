/*
 * Gives the notification an outer frame with no border shadow. Its grid layout has no margins
 * except 5 pixels on the left, 5 pixels between rows and none between columns. A second column is
 * added only when the color bar is enabled.
 */
package com.dynatrace.diagnostics.sdk.ui.components.notification;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NotificationPanelFactoryWithoutBorder extends NotificationPanelFactory {
 
  public NotificationPanelFactoryWithoutBorder(String title, String text,
      NotificationType type, String[] buttonLabels,
      InteractionListener listener) {
    super(title, text, type, buttonLabels, listener);
  }
  
  /**
   * Implicitly calls the superclass's no-argument constructor and sets no title, text, type,
   * buttons or listener here.
   */
  protected NotificationPanelFactoryWithoutBorder()
  {
    
  }

  @Override
  protected Composite createOuterFrameComposite(Composite parent) {
    Composite outerFrameComposite = new Composite(parent, SWT.SHADOW_NONE);
    // Two columns when the color bar is on, otherwise one.
    int columnCount = isColorBarEnabled() ? 2 : 1;
    GridLayout outerFrameLayout = new GridLayout(columnCount, false);
    outerFrameLayout.marginHeight = 0;
    outerFrameLayout.marginWidth = 0;
    outerFrameLayout.marginLeft = 5;
    outerFrameLayout.marginRight = 0;
    outerFrameLayout.verticalSpacing = 5;
    outerFrameLayout.horizontalSpacing = 0;
    outerFrameComposite.setLayout(outerFrameLayout);
    return outerFrameComposite;
  }

}

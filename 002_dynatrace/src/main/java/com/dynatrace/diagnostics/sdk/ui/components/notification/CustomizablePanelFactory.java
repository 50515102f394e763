/*
 * Builds a notification panel whose main content and per-button extras come from a
 * NotificationContentCreator, with a caller-supplied image in the logo place. The creator gives
 * the button labels at construction and fills the content area in setUpContent. In createButton it
 * may add a control under each button, which is why each button sits in its own grey one-column
 * composite.
 */
package com.dynatrace.diagnostics.sdk.ui.components.notification;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Builds a customizable panel that contains a content which could be customized
 */
class CustomizablePanelFactory extends PanelFactory {

  protected Image image = null;
  protected NotificationComponent.NotificationContentCreator contentCreator = null;

  /**
   * contentCreator is used here for the button labels before it is stored, so the constructor
   * needs a non-null creator.
   */
  public CustomizablePanelFactory(String title, NotificationComponent.NotificationContentCreator contentCreator, Image image, InteractionListener interactionListener) {
    super(title, contentCreator.getButtonLabels(), interactionListener);
    this.contentCreator = contentCreator;
    this.image = image;
  }

  /**
   * The notification panel use general image for the fixed logo place in panel
   */
  @Override
  protected Image getImage() {
    // Returns the image given to the constructor, which may be null.
    return image;
  }

  @Override
  void setUpContent(Composite parent, InteractionListener interactionListener) {
    contentCreator.initMainControls(parent);
  }

  @Override
  protected Button createButton(Composite parent, String buttonText, int index) {

    // The button and the creator's optional control share this one-column area, so that control is
    // laid out beneath the button.
    Composite buttonArea = new Composite(parent, SWT.NONE);
    {
      GridLayout contLay = new GridLayout(1, false);
      contLay.marginHeight = 0;
      contLay.marginWidth = 0;
      contLay.horizontalSpacing = 0;
      contLay.marginBottom = 0;
      buttonArea.setLayout(contLay);
      //Setting the background for button area
      buttonArea.setBackground(ColorManager.getInstance().getSwtColor(RgbColors.GREY));
    }

    Button button = new Button(buttonArea, SWT.CENTER | SWT.PUSH);
    {
      button.setText(buttonText);
    }
    if (contentCreator == null) {
      return button;
    }

    // The index lets the creator choose a control for each button; a null result adds nothing
    // under it.
    Control buttonSubControl = contentCreator.createButtonSubscription(buttonArea, index);
    if (buttonSubControl != null) {
      buttonSubControl.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, false));
    }
    return button;
  }

  @Override
  protected void initButton(Button button) {
    // Centres the button horizontally inside its button area, with no indent.
    GridData gdButton = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
    gdButton.horizontalIndent = 0;
    button.setLayoutData(gdButton);
  }

}

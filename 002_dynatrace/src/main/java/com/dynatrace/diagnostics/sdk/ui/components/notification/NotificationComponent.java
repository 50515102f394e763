package com.dynatrace.diagnostics.sdk.ui.components.notification;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The part for displaying a notification box
 *
 */
public class NotificationComponent {

  /**
   * This class holds only static factory methods and nested types.
   */
  private NotificationComponent() {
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

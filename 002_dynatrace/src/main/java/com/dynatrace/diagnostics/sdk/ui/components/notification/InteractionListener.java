package com.dynatrace.diagnostics.sdk.ui.components.notification;

/**
 * Declares an interaction listener which allows react on interaction with notification component.
 */
public interface InteractionListener {

  /**
   * Called once for each activated link or button, with its source, index and tag.
   */
  void handleEvent(NotificationComponent.InteractionEvent e);
}

/*
 * Lets a component say whether its dialog may be refreshed or closed;
 * NIL_BEHAVIOR_CONTRIBUTION_COMPONENT allows both.
 */
package com.dynatrace.diagnostics.sdk.ui.components.notification;

public interface DialogBehaviorContributionComponent {

  static DialogBehaviorContributionComponent NIL_BEHAVIOR_CONTRIBUTION_COMPONENT = new DialogBehaviorContributionComponent() {

    @Override
    public boolean canBeRefreshed() {
      return true;
    }

    @Override
    public boolean canBeClosed() {
      return true;
    }
  };

  boolean canBeRefreshed();

  boolean canBeClosed();
}

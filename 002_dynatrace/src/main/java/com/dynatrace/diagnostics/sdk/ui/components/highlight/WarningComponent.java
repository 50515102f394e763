/*
 * Chooses its gradient from the severity: low uses the info message colors, any other value uses
 * the warning colors, and the text is in ClientConstants.BLACK. setSeverity triggers a repaint
 * only when the value changes.
 */
package com.dynatrace.diagnostics.sdk.ui.components.highlight;

import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.AbstractDashletWarning;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColorFactory;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * displays a message to the user.
 * 
 * the colors that are used for this can be configured via the severity property
 * 
 */
public final class WarningComponent extends AbstractComponent {
  /**
   * This local manager has no owner and holds all four colors; the dispose listener releases them.
   */
  private final ColorManager colorManager4 = ColorManager.getInstance().createLocalManager();
  private final Color warningDarkColor = colorManager4
      .getSwtColor(RgbColorFactory.createInstance(242, 177, 0));
  private final Color warningLightColor = colorManager4
      .getSwtColor(RgbColorFactory.createInstance(255, 206, 73));
  private final Color infoDarkColor = colorManager4
      .getSwtColor(ClientConstants.INFOMESSAGE_COLOR_DARK);
  private final Color infoLightColor = colorManager4
      .getSwtColor(ClientConstants.INFOMESSAGE_COLOR_LIGHT);
  /**
   * Stays null until setSeverity runs. Both color getters switch on it, and a switch on a null
   * enum throws NullPointerException, so it must be set before a repaint.
   */
  private AbstractDashletWarning.Severity severity;

  public WarningComponent(Composite parent, int style) {
    super(parent, style);
    addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
        colorManager4.releaseAllColors();
      }
    });

  }

  @Override
  public Color getForeground() {
    return ClientConstants.BLACK;
  }

  @Override
  protected Color getBackgroundDark() {
    // Only low selects the info colors; every other constant falls through to default.
    switch (severity) {
    case low:
      return infoDarkColor;
    default:
      return warningDarkColor;
    }
  }

  @Override
  protected Color getbackgroundLight() {
    switch (severity) {
    case low:
      return infoLightColor;
    default:
      return warningLightColor;
    }
  }

  /**
   * sets the severity of the displayed warning/information that is used to
   * determine the colours which are used.
   * 
   * @param severity
   *          the severity to set.
   */
  public void setSeverity(AbstractDashletWarning.Severity severity) {
    // Reference comparison is enough for enum constants; for example, setting low twice repaints
    // only on the first call.
    boolean draw = this.severity != severity;
    this.severity = severity;
    if (draw) {
      updateBackground();
    }
  }
}

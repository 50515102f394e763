package com.dynatrace.diagnostics.sdk.ui.components.highlight;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * shows an informational message without needing any further interaction.
 * 
 * this is a system message that always has the same styling. it can be used for
 * informational purposes but not to ask the user for any kind of input.
 * 
 */
public final class InfoMessageComponent extends AbstractComponent {

  /**
   * These colour constants are also used by WarningComponent for low severity, so both show the
   * same styling. They are released on dispose.
   */
  private final ColorManager colorManager3 = ColorManager.getInstance().createLocalManager();
  private final Color darkColor = colorManager3
      .getSwtColor(ClientConstants.INFOMESSAGE_COLOR_DARK);
  private final Color lightColor = colorManager3
      .getSwtColor(ClientConstants.INFOMESSAGE_COLOR_LIGHT);

  public InfoMessageComponent(Composite parent, int style) {
    super(parent, style);
    addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
        colorManager3.releaseAllColors();
      }
    });
  }

  /**
   * Black text is used on the informational gradient; the styled text reads it through its
   * setForeground override.
   */
  @Override
  public Color getForeground() {
    return ClientConstants.BLACK;
  }

  @Override
  protected Color getBackgroundDark() {
    return darkColor;
  }

  @Override
  protected Color getbackgroundLight() {
    return lightColor;
  }

}

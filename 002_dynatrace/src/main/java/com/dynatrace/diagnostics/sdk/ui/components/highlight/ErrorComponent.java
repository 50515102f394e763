/*
 * Fixed-color variant of AbstractComponent: text in ClientConstants.WHITE over a gradient between
 * the light and dark color fields below.
 */
package com.dynatrace.diagnostics.sdk.ui.components.highlight;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public final class ErrorComponent extends AbstractComponent {
  /**
   * This local manager is created without an owner, so the dispose listener releases its colors
   * explicitly.
   */
  private final ColorManager colorManager2 = ColorManager.getInstance().createLocalManager();
  private final Color darkColor = colorManager2.getSwtColor(new RgbColor(172, 0, 0));
  private final Color lightColor = colorManager2.getSwtColor(new RgbColor(227, 0, 0));

  public ErrorComponent(Composite parent, int style) {
    super(parent, style);
    addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
        colorManager2.releaseAllColors();
      }
    });

  }

  @Override
  public Color getForeground() {
    // The StyledText foreground override in AbstractComponent reads this value, so it fixes the
    // text color.
    return ClientConstants.WHITE;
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

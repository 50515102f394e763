/*
 * Paints a gradient background image behind one read-only, wrapping StyledText, using the colors
 * that subclasses return from getForeground, getBackgroundDark and getbackgroundLight. The public
 * color setters are ignored, so those methods are the only way to set colors. Each resize or
 * border change repaints the image at the client area's size and disposes the one it replaces, and
 * disposal of the widget frees the last one.
 */
package com.dynatrace.diagnostics.sdk.ui.components.highlight;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColorFactory;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Super class for all decorating components that have a message or component
 * placed onto them.
 * 
 * The layout is adjusted to display a single multi-line label
 * 
 */
abstract class AbstractComponent extends Composite {

  private final StyledText styledText;
  private Image backgroundImage;
  private final ColorManager colorManager = ColorManager.getInstance().createLocalManager(this);
  private boolean showBorder = true;

  public AbstractComponent(Composite parent, int style) {
    super(parent, style);
    // Regenerates the image so the gradient always matches the current client area size.
    addListener(SWT.Resize, new Listener() {

      @Override
      public void handleEvent(Event event) {
        updateBackground();
      }
    });

    addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
        if (backgroundImage != null && !backgroundImage.isDisposed()) {
          backgroundImage.dispose();
        }
      }
    });
    // Children inherit the background image, so the StyledText shows the gradient instead of its
    // own fill.
    setBackgroundMode(SWT.INHERIT_DEFAULT);

    setLayout(GridLayoutFactory.swtDefaults().create());

    // The text colors are pinned: any foreground set on the text is replaced with the component's
    // getForeground, and background calls are dropped so the inherited image shows through.
    styledText = new StyledText(this,  SWT.MULTI | SWT.READ_ONLY | SWT.WRAP) {
      @Override
      public void setForeground(Color color) {
        super.setForeground(AbstractComponent.this.getForeground());
      }
      
      @Override
      public void setBackground(Color color) {
        // ignore
      }
    };
    styledText.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(true, true)
        .create());
    styledText.setEnabled(false);
    // Passing null only triggers the override above, which applies the subclass foreground.
    styledText.setForeground(null);
  }

  @Override
  public final void setForeground(Color color) {
    // ignore
  }

  @Override
  public final void setBackground(Color color) {
    // ignore
  }

  
  public String getText() {
    return styledText.getText();
  }

  /**
   * sets the text of this component. the text from the last new line
   * character up to the end is rendered in a smaller font
   */
  public void setText(String text) {
    if (isDisposed()) {
      return;
    }
    
    // reset styles
    styledText.setStyleRange(null);
    
    if (text == null) {
      styledText.setText("");
    } else {
      styledText.setText(text); // and set the complete new text
  
      // and check for the last return character
      int lastReturnIndex = text.lastIndexOf("\n");
      if (lastReturnIndex >= 0) {
        StyleRange style = new StyleRange();
        // Example: for the text "Failed\nRetry later", lastIndexOf gives 6 and the length is 18,
        // so the range starts at 6 with length 12 and covers the line break and the final line.
        style.start = lastReturnIndex; // from the return character
        style.length = text.length() - lastReturnIndex; // until the end
        style.font = ClientConstants.FONT_SYSTEM_MINUS_1_NORMAL;
        styledText.setStyleRange(style);
      }
    }
    layout();
  }

  /**
   * Creates a new background-image that resembles the background of this
   * component.
   */
  protected final void updateBackground() {
    if (isDisposed()) {
      return;
    }
    Image oldImage = backgroundImage;
    Display display = getDisplay();
    Rectangle clientArea = getClientArea();
    // An SWT Image cannot be created with zero or negative size, so a hidden or collapsed widget
    // keeps its old image.
    if (clientArea.width <= 0 || clientArea.height <= 0) {
      return;
    }
    backgroundImage = new Image(display, clientArea.width, clientArea.height);
    GC gc = new GC(backgroundImage);
    try {
      Color backgroundDark = getBackgroundDark();
      // fillGradientRectangle blends from the GC foreground to its background, and with vertical
      // true the light color is at the top and the dark one at the bottom.
      gc.setForeground(getbackgroundLight());
      gc.setBackground(backgroundDark);

      gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height,
          true);
      
      if (showBorder) {
        // The border is the dark color with 10 subtracted from each channel, floored at 0; for
        // example (172, 0, 0) becomes (162, 0, 0).
        gc.setForeground(colorManager.getSwtColor(RgbColorFactory.createInstance(Math.max(backgroundDark.getRed() - 10, 0),
                Math.max(backgroundDark.getGreen() - 10, 0),
                Math.max(backgroundDark.getBlue() - 10, 0))));
        // drawRectangle covers width + 1 by height + 1 pixels, so subtracting 1 keeps the right
        // and bottom edges inside the image.
        gc.drawRectangle(clientArea.x, clientArea.y, clientArea.width - 1, clientArea.height - 1);
      }
    } finally {
      gc.dispose();
    }
    // The old image is disposed only after the new one is installed, so the widget never paints
    // with a disposed image.
    setBackgroundImage(backgroundImage);
    if (oldImage != null) {
      oldImage.dispose();
    }
  }

  abstract protected Color getBackgroundDark();
  abstract protected Color getbackgroundLight();
  
  public void setShowBorder(boolean showBorder) {
    this.showBorder = showBorder;
    updateBackground();
  }
}

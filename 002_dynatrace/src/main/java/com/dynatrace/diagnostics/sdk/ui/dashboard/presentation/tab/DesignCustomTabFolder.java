/*
 * A tab folder that switches between the inherited tab header and a custom header chosen by a
 * design configuration, and keeps a floating context toolbar placed over its top-right corner.
 * notifyDesignChanged stores the configuration. It forces a fixed, margin-free layout for custom
 * headers, or restores saved layout values otherwise, passes the configuration on to design tab
 * items and recomputes the tab height. Shell and folder moves and resizes, tab folder events, item
 * creation, selection, background and item updates each end in updateToolbarLocation, which works
 * in display coordinates. In custom header mode the folder paints, sizes and supplies tooltips
 * itself, and reports height changes to registered size listeners on the UI thread.
 */
package com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.ContextToolbar;
import com.dynatrace.diagnostics.sdk.dashboard.SizeListenerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.PortletFolderDesignConfig;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolderHeaderType;
import com.dynatrace.diagnostics.portlets.resources.MessageConstants;
import com.dynatrace.diagnostics.portlets.text.Alignment;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public class DesignCustomTabFolder extends CustomTabFolder {
   // ------------------------------- class fields -------------------------------
   private boolean savedSingle;
   /**
    * The saved values hold the layout to restore when the header is not custom. The constructor
    * fills them from the inherited fields and each Internal setter override keeps them current, so
    * notifyDesignChanged can overwrite the live fields for custom headers without losing them.
    */
   private boolean savedSimple;
   private int savedMarginWidth;
   private int savedMarginHeight;
   private int savedHighlightHeader;
   private int savedHighlightMargin;
   /**
    * Width seen by the last setBounds call in custom header mode; starts at 0, so the first sizing
    * with a nonzero width always recomputes the tab height.
    */
   private int lastBoundsWidth;
   /**
    * Null until notifyDesignChanged receives a non-null configuration; while null,
    * isCustomHeaderType is false and the inherited behaviour applies throughout.
    */
   private PortletFolderDesignConfig designConfig;
   /**
    * Stays null until setTheme gets a non-null value; onPaint then uses the parent's background
    * instead.
    */
   private AbstractTheme theme;
   private ContextToolbar contextToolbar;
   /**
    * Read and changed only inside blocks synchronized on the list itself.
    */
   @IgnoredBySerializers("ANY")
   private List<SizeListenerInterface> sizeListeners = new ArrayList<SizeListenerInterface>(1);

   // ------------------------------ constructor -------------------------------
   public DesignCustomTabFolder(Composite parent, int style) {
      super(parent, style);
      // save original settings
      savedSingle = single;
      savedSimple = simple;
      savedMarginWidth = marginWidth;
      savedMarginHeight = marginHeight;
      savedHighlightHeader = highlightHeader;
      savedHighlightMargin = highlightMargin;

      // add listener to main window to track move and resize
      final ControlListener listener = new ControlListener() {

         public void controlMoved(ControlEvent e) {
            updateToolbarLocation();
         }

         public void controlResized(ControlEvent e) {
            updateToolbarLocation();
         }
      };
      // The toolbar is positioned in display coordinates, so moving the top-level shell moves this
      // folder on screen without any move event on the folder itself.
      getShell().addControlListener(listener);

      // remove the listener on dispose
      addDisposeListener(new DisposeListener() {

         public void widgetDisposed(DisposeEvent e) {
            // The shell outlives this folder, so its listener must be removed here or the shell
            // keeps a reference to the disposed folder; the context toolbar is disposed together
            // with the folder.
            getShell().removeControlListener(listener);
            ContextToolbar toolbar = getContextToolbar();
            if (toolbar != null && !toolbar.isDisposed()) {
               toolbar.dispose();
            }
         }
      });
      // Header state changes such as restore, minimize, maximize, close and pinning can shift the
      // header area, so each repositions the toolbar; menu and list events do not.
      addTabFolderListener(new CustomTabFolderExListener() {

         @Override
         public void showMenu(CustomTabFolderEvent event) {
            // not used
         }

         @Override
         public void showList(CustomTabFolderEvent event) {
            // not used
         }

         @Override
         public void restore(CustomTabFolderEvent event) {
            updateToolbarLocation();
         }

         @Override
         public void minimize(CustomTabFolderEvent event) {
            updateToolbarLocation();
         }

         @Override
         public void maximize(CustomTabFolderEvent event) {
            updateToolbarLocation();
         }

         @Override
         public void close(CustomTabFolderEvent event) {
            updateToolbarLocation();
         }

         @Override
         public void pinnedOn(CustomTabFolderEvent event) {
            updateToolbarLocation();
         }

         @Override
         public void pinnedOff(CustomTabFolderEvent event) {
            updateToolbarLocation();
         }
      });

      // add listener for composite size
      addControlListener(new ControlListener() {

         public void controlMoved(ControlEvent e) {
            updateToolbarLocation();
         }

         public void controlResized(ControlEvent e) {
            updateToolbarLocation();
         }
      });
   }

   public ContextToolbar getContextToolbar() {
      return contextToolbar;
   }

   /**
    * Passing null only clears the field, because updateToolbarLocation returns early on a null
    * toolbar. A toolbar replaced later is not disposed here, and its resize listener stays
    * attached but does nothing once it is no longer the current toolbar.
    */
   public void setContextToolbar(ContextToolbar toolbar) {
      this.contextToolbar = toolbar;
      updateToolbarLocation();

      if (this.contextToolbar != null && this.contextToolbar.getToolBarControl() != null) {
         final ContextToolbar ownToolbar = this.contextToolbar;
         this.contextToolbar.setHideOnResize(true);
         this.contextToolbar.getToolBarControl().addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent e) {
               // Guards listeners left on earlier toolbars: only the toolbar still installed in
               // the folder is repositioned and shown.
               if (ownToolbar != contextToolbar) {
                  return;
               }
               updateToolbarLocation();
               ownToolbar.show();
            }
         });
      }
   }

   @Override
   protected void createItem(CustomTabItem item, int index) {
      super.createItem(item, index);
      updateToolbarLocation();
   }

   @Override
   void onSelectionChanged(int oldSelectedIndex, boolean isNewSelection) {
      super.onSelectionChanged(oldSelectedIndex, isNewSelection);
      if (isNewSelection) {
         updateToolbarLocation();
      }
   }

   /**
    * Right-aligns the toolbar with the folder after mapping the folder bounds from parent to
    * display coordinates. Example with display rectangle (100,50,400,300) and toolbar 80x20: a
    * custom header with selected item height 30 gives (420,60), so the toolbar's bottom meets the
    * header's bottom. A default header with nonzero tab height gives (398,48). Otherwise the
    * toolbar sits just above the folder at (420,29).
    */
   private void updateToolbarLocation() {
      if (contextToolbar == null || contextToolbar.isDisposed() || isDisposed()) {
         return;
      }

      // calculate location
      Rectangle mainShellRect = getBounds();
      Rectangle compRect = getDisplay().map(getParent(), null, mainShellRect);
      Point tbSize = contextToolbar.getSize();
      Control topRightControl = getTopRight();
      if (isCustomHeaderType()) {
         final CustomTabItem item = getSelection();
         // With no selected item there is no header to anchor to, so the toolbar is hidden instead
         // of moved.
         if (item == null) {
            contextToolbar.hide();
         } else {
            int locX = compRect.x + compRect.width - tbSize.x;
            int locY = compRect.y + (item.getBounds().height - tbSize.y);
            // Cannot be null here, because isCustomHeaderType is true only when a configuration is
            // stored.
            PortletFolderDesignConfig config = getDesignConfig();
            // Right-aligned header text would sit under the toolbar, so the toolbar is lifted
            // above the folder; with the example numbers y becomes 30.
            if (config.getCustomHeaderDescriptionAlignment() == Alignment.RIGHT
                  || config.getCustomHeaderNameAlignment() == Alignment.RIGHT) {
               locY = compRect.y - tbSize.y;
            }
            if (intersectsAnyTextBounds(item.getTextBounds(), new Rectangle(locX, locY, tbSize.x, tbSize.y))) {
               // move context toolbar one line higher
               locY = compRect.y - tbSize.y;
            }
            contextToolbar.setLocation(locX, locY);
         }
      } else if ((getTabHeight() != 0)
            && !(topRightControl != null && !topRightControl.isDisposed() && topRightControl.getBounds().width < tbSize.x)) {
         contextToolbar.setLocation(compRect.x + compRect.width - tbSize.x - 22, compRect.y - 2);
      } else {
         contextToolbar.setLocation(compRect.x + compRect.width - tbSize.x, compRect.y - tbSize.y - 1);
      }
   }

   /**
    * Text bounds are in folder coordinates, so each is mapped to display coordinates before the
    * test; an empty list gives false.
    */
   private boolean intersectsAnyTextBounds(List<Rectangle> textBounds, Rectangle rectangle) {
      for (Rectangle textBound : textBounds) {
         Rectangle textRectangle = getDisplay().map(this, null, textBound);
         if (textRectangle.intersects(rectangle)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public void setBackground(Color color) {
      super.setBackground(color);
      updateToolbarLocation();
   }

   /**
    * Each Internal setter override records the value first, so a later switch back from a custom
    * header restores the most recent explicit setting rather than the constructor's value.
    */
   @Override
   protected void setSingleInternal(boolean single) {
      savedSingle = single;
      super.setSingleInternal(single);
   }

   @Override
   protected void setSimpleInternal(boolean simple) {
      savedSimple = simple;
      super.setSimpleInternal(simple);
   }

   @Override
   protected void setMarginWidthInternal(int marginWidth) {
      savedMarginWidth = marginWidth;
      super.setMarginWidthInternal(marginWidth);
   }

   @Override
   protected void setMarginHeightInternal(int marginHeight) {
      savedMarginHeight = marginHeight;
      super.setMarginHeightInternal(marginHeight);
   }

   @Override
   protected void setHighlightHeaderInternal(int highlight_header) {
      savedHighlightHeader = highlight_header;
      super.setHighlightHeaderInternal(highlight_header);
   }

   @Override
   protected void setHighlightMarginInternal(int highlight_margin) {
      savedHighlightMargin = highlight_margin;
      super.setHighlightMarginInternal(highlight_margin);
   }

   /**
    * Both setBounds overloads recompute the tab height in custom mode only when the width changes,
    * never for height or position alone; notify is false, so listeners hear only of an actual
    * height change.
    */
   @Override
   public void setBounds(Rectangle r) {
      super.setBounds(r);
      if (isCustomHeaderType() && lastBoundsWidth != r.width) {
         lastBoundsWidth = r.width;
         updateTabHeight(false);
      }
   }

   @Override
   public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
      if (isCustomHeaderType() && lastBoundsWidth != width) {
         lastBoundsWidth = width;
         updateTabHeight(false);
      }
   }

   /**
    * In custom mode the height is the selected item's preferred height, or the measured text
    * height of a fixed message plus 4 pixels when there are no items or no selection. Returns true
    * when notify is set or the height changed, after posting listener notification to the UI
    * thread; returns false when it is unchanged. Other modes delegate entirely to the superclass.
    */
   @Override
   protected boolean updateTabHeight(boolean notify) {
      if (isCustomHeaderType()) {
         // check custom header height
         int oldTabHeight = tabHeight;
         int newTabHeight = 0;
         int oldSelectedIndex = selectedIndex;
         // The GC holds a native resource and is disposed before tabHeight is assigned.
         GC gc = new GC(this);
         if (items.length > 0 && oldSelectedIndex != -1) {
            newTabHeight = items[oldSelectedIndex].preferredHeight(gc);
         } else {
            Point p = gc.textExtent(MessageConstants.STRING_DASHLET, 9);
            newTabHeight = p.y + 2 + 2;
         }
         gc.dispose();

         tabHeight = newTabHeight;

         if (notify || tabHeight != oldTabHeight) {
            ClientUtils.runInUIThread(new Runnable() {

               @Override
               public void run() {
                  notifySizeListeners();
               }
            }, true);
            return true;
         }
      } else {
         return super.updateTabHeight(notify);
      }
      return false;
   }

   /**
    * Items are laid out first, so the toolbar is placed against the updated header.
    */
   @Override
   protected boolean updateItems(int oldSelectedIndex) {
      boolean changed = super.updateItems(oldSelectedIndex);
      updateToolbarLocation();
      return changed;
   }

   /**
    * Custom mode fills the whole widget with the theme's header background, or the parent's
    * background without a theme, then paints only the selected item. The event GC's font and
    * colors are restored afterwards because the event's GC is passed on to whatever else handles
    * the same paint.
    */
   @Override
   void onPaint(Event event) {
      if (isCustomHeaderType()) {
         if (paintDisabled) {
            return;
         }
         GC gc = event.gc;
         Font oldFont = gc.getFont();
         Color oldBackground = gc.getBackground();
         Color oldForeground = gc.getForeground();
         Point dimension = getSize();
         if (theme != null) {
            gc.setBackground(theme.getDesignHeaderBackground());
         } else {
            gc.setBackground(getParent().getBackground());
         }
         gc.fillRectangle(0, 0, dimension.x, dimension.y);
         if (items.length > 0 && selectedIndex != -1) {
            items[selectedIndex].onPaint(gc, true);
         }
         gc.setFont(oldFont);
         gc.setForeground(oldForeground);
         gc.setBackground(oldBackground);
      } else {
         super.onPaint(event);
      }
   }

   // ------------------------------- public methods -------------------------------
   /**
    * Notification about design change.
    */
   public void notifyDesignChanged(PortletFolderDesignConfig config) {
      checkWidget();

      // setup custom or default tab header
      if (config != null) {
         // A custom header is drawn by the selected item alone, so the folder shows a single,
         // simple tab with no margins or highlight space.
         if (hasCustomHeader(config)) {
            // setup for fixed size
            single = true;
            simple = true;
            marginHeight = 0;
            marginWidth = 0;
            highlightHeader = 0;
            highlightMargin = 0;
         } else {
            // setup for default size
            single = savedSingle;
            simple = savedSimple;
            marginWidth = savedMarginWidth;
            marginHeight = savedMarginHeight;
            highlightHeader = savedHighlightHeader;
            highlightMargin = savedHighlightMargin;
         }
      }

      if (items.length > 0) {
         for (CustomTabItem customTabItem : items) {
            if (customTabItem instanceof DesignCustomTabItem) {
               DesignCustomTabItem designTabItem = (DesignCustomTabItem) customTabItem;
               designTabItem.notifyDesignChanged(config);
            }
         }
      }
      if (config != null) {
         // remember folder design configuration
         designConfig = config;
         // refresh widget settings
         setBorderVisible(config.getHeaderType() == PortletFolderHeaderType.DEFAULT);
         // When the height is unchanged, updateTabHeight returns false and triggers no relayout,
         // so items are laid out and repainted explicitly.
         if (!updateTabHeight(false)) {
            updateItems();
            redraw();
         }
      }
   }

   public final boolean isCustomHeaderType() {
      if (designConfig != null) {
         return designConfig.getHeaderType() == PortletFolderHeaderType.CUSTOM;
      }
      return false;
   }

   // ------------------------------- private methods -------------------------------
   private boolean hasCustomHeader(PortletFolderDesignConfig config) {
      if (config != null) {
         return (config.getHeaderType() == PortletFolderHeaderType.CUSTOM);
      }
      return false;
   }

   /**
    * @return the designConfig
    */
   public final PortletFolderDesignConfig getDesignConfig() {
      return designConfig;
   }

   /**
    * Custom mode returns the tooltip of the item under the point only when that item is showing,
    * otherwise null.
    */
   @Override
   protected String _getToolTip(int x, int y) {
      if (isCustomHeaderType()) {
         // find tab item for given point
         CustomTabItem item = getItem(new Point(x, y));
         if (item == null) {
            // no tab item for this position so return
            return null;
         }
         if (!item.showing) {
            // item is not shown
            return null;
         }

         return item.getToolTipText();
      } else {
         return super._getToolTip(x, y);
      }
   }

   @Override
   int getContentWidth() {
      if (isCustomHeaderType()) {
         // The custom header spans the whole widget width, clamped so it is never negative.
         return Math.max(0, getSize().x);
      } else {
         return super.getContentWidth();
      }
   }

   /**
    * No redraw is requested here, so the color appears on the next paint.
    */
   public void setBorderColor(Color color) {
      borderColor = color;
   }

   // -------------------------------- getter/setter --------------------------------
   public void setTheme(AbstractTheme theme) {
      // Null is ignored and keeps the current theme, so once set, a theme cannot be cleared back
      // to the parent background.
      if (theme == null) {
         return;
      }
      this.theme = theme;
   }

   /**
    * Invoked from the runnable posted by updateTabHeight; every listener gets -1 for both
    * arguments rather than actual sizes.
    */
   private final void notifySizeListeners() {
      synchronized (sizeListeners) {
         for (SizeListenerInterface listener : sizeListeners) {
            listener.preferredHeightChanged(-1, -1);
         }
      }
   }

   /**
    * Null is ignored; the list does not check for duplicates, so adding a listener twice makes it
    * notified twice.
    */
   public final void addSizeListener(SizeListenerInterface listener) {
      if (listener != null) {
         synchronized (sizeListeners) {
            sizeListeners.add(listener);
         }
      }
   }

   /**
    * Null is ignored; removes one registration, matching by equals.
    */
   public final void removeSizeListener(SizeListenerInterface listener) {
      if (listener != null) {
         synchronized (sizeListeners) {
            sizeListeners.remove(listener);
         }
      }
   }

}

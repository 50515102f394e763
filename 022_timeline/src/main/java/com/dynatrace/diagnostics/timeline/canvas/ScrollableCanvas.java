/*
 * Wraps an SWT Canvas with a two-level paint cache: a full paint is drawn into an offscreen image
 * and reused, while overlays are drawn fresh on top at every paint. redraw marks the cache dirty
 * so the next paint runs majorRepaint, which rebuilds the annotation list and calls the paint
 * hook; redrawOverlay and system paints run minorRepaint, which only copies the image and calls
 * the overlay hook. Scrolling works through the shared origin Point, whose x the horizontal bar
 * sets to the negative selection, and both hooks receive it. Annotations registered during paint
 * drive hit-testing for tooltips and selection.
 */
package com.dynatrace.diagnostics.timeline.canvas;

import com.dynatrace.diagnostics.browser.util.NanoTimer;
import com.dynatrace.diagnostics.timeline.component.TimelineColors;
import com.dynatrace.diagnostics.timeline.util.Functional;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public class ScrollableCanvas {

    private Canvas canvas;

    protected UserInteractionListener userInteractionListener;

    /**
     * Offscreen copy of the last full paint; it only grows, and is disposed together with imageGc.
     */
    private Image image;

    private GC imageGc;

    /**
     * Starts true so the first paint is a major one, which also creates the image that
     * minorRepaint copies.
     */
    private boolean dirty = true;

    protected ScrollBar vBar;

    protected ScrollBar hBar;

    /**
     * The Point belongs to the caller and is changed in place, so anyone holding it sees the
     * scroll offset.
     */
    protected Point origin; // x is negative width scrolled, y is positives height scrolled

    /**
     * Kept through setWidth, setHeight and getWidth only; painting here doesn't read them.
     */
    protected int width, height;

    /**
     * Null until the first major repaint, then replaced by a new empty list at the start of each
     * one, so only annotations added during that paint survive.
     */
    protected List<CanvasAnnotation> overlays;

    private NanoTimer performanceTimer;

    private Functional.Procedure1<NanoTimer> performanceCallback;

    /**
     * -1 means no performance test is running.
     */
    private int performanceCountdown = -1;

    public ScrollableCanvas(Composite parent, int style, Point origin) {
        canvas = new Canvas(parent, style | SWT.DOUBLE_BUFFERED);
        canvas.setBackground(TimelineColors.WHITE);
        this.origin = origin;

        // A resize makes the next paint a major one, so the cache is rebuilt for the new client
        // area.
        canvas.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event e) {
                dirty = true;
            }
        });

        canvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                if (dirty) {
                    majorRepaint(e);
                } else {
                    minorRepaint(e);
                }

                checkPerformance();
            }

            private void checkPerformance() {
                // Trace for runPerformanceTest(3): the countdown goes 3, 2, 1, 0 with a redraw
                // after each step, and at 0 it drops to -1, stops the timer and runs the callback,
                // so four paints are timed; each redraw marks the cache dirty, so every timed
                // paint is a major one.
                if (performanceCountdown > 0) {
                    performanceCountdown--;
                    redraw();
                } else
                    if (performanceCountdown == 0) {
                        performanceCountdown--;
                        if (performanceCallback != null) {
                            performanceTimer.stop();
                            performanceCallback.run(performanceTimer);
                        }
                    }
            }
        });

        // One listener instance is registered for all six mouse event types.
        userInteractionListener = new UserInteractionListener();
        addListener(SWT.MouseDown, userInteractionListener);
        addListener(SWT.MouseUp, userInteractionListener);
        addListener(SWT.MouseMove, userInteractionListener);
        addListener(SWT.MouseDoubleClick, userInteractionListener);
        addListener(SWT.MouseEnter, userInteractionListener);
        addListener(SWT.MouseExit, userInteractionListener);

        // Frees the cached image and its GC together with the widget.
        canvas.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                if (imageGc != null) {
                    imageGc.dispose();
                }
                if (image != null) {
                    image.dispose();
                }
            }
        });
    }

    private void majorRepaint(PaintEvent e) {
        // Annotations from the previous paint are dropped here; paint registers the current ones
        // again through addAnnotation.
        overlays = new ArrayList<CanvasAnnotation>();

        Rectangle canvasSize = canvas.getClientArea();
        Rectangle imageSize = image == null ? null : image.getBounds();

        // The image is reallocated only when missing or smaller than the client area in either
        // dimension, so it never shrinks: an 800x600 image survives a resize to 700x500, but a
        // resize to 900x500 replaces it with a 900x500 one.
        if (image == null || imageSize.width < canvasSize.width || imageSize.height < canvasSize.height) {
            if (image != null) {
                imageGc.dispose();
                image.dispose();
            }
            image = new Image(Display.getCurrent(), canvasSize.width, canvasSize.height);
            imageGc = new GC(image);
        }

        LazyGC gc = new LazyGC(imageGc, canvasSize);
        // Only the visible part is cleared and later copied, so a larger leftover image does no
        // harm.
        imageGc.setBackground(TimelineColors.WHITE);
        imageGc.fillRectangle(0, 0, canvasSize.width, canvasSize.height);
        // The paint hook draws into the cache; the overlay hook draws straight onto the screen GC
        // after the copy, so overlays never enter the cache and minorRepaint can redraw them over
        // the same image.
        paint(gc, origin.x, origin.y);
        e.gc.drawImage(image, 0, 0, canvasSize.width, canvasSize.height, 0, 0, canvasSize.width, canvasSize.height);
        paintOverlay(new LazyGC(e.gc, canvasSize), origin.x, origin.y);
        // Cleared only after painting succeeds, so an exception in paint leaves the cache dirty
        // and the next paint retries the full repaint.
        dirty = false;
    }

    /**
     * Do no recalculating but restore previous paint from image cache
     */
    private void minorRepaint(PaintEvent e) {
        try {
            Rectangle canvasSize = canvas.getClientArea();
            e.gc.drawImage(image, 0, 0, canvasSize.width, canvasSize.height, 0, 0, canvasSize.width, canvasSize.height);
            paintOverlay(new LazyGC(e.gc, canvasSize), origin.x, origin.y);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hook for the cached content, drawn with the origin offset (x, y); empty here.
     */
    protected void paint(LazyGC gc, int x, int y) {

    }

    /**
     * Hook for content drawn over the cached image at every paint; empty here.
     */
    protected void paintOverlay(LazyGC gc, int x, int y) {

    }

    /**
     * Add a 'tooltip' that will appear when you hover the mouse over an object.
     * 
     * @param tooltip
     */
    public void setTooltipProvider(final Tooltip tooltip) {
        Listener mouseListener = new Listener() {
            public void handleEvent(Event e) {
                // Leaving the canvas, pressing a button, or holding Ctrl or Alt hides the tooltip.
                if (e.type == SWT.MouseExit || e.type == SWT.MouseDown || (e.stateMask & SWT.CTRL) != 0
                        || (e.stateMask & SWT.ALT) != 0) {
                    tooltip.hide();
                } else
                    if (e.type == SWT.MouseMove || e.type == SWT.MouseDoubleClick) {
                        // Before the first major repaint there are no annotations, so moves are
                        // ignored.
                        if (overlays != null) {
                            List<CanvasAnnotation> data = new ArrayList<CanvasAnnotation>();
                            for (CanvasAnnotation area : overlays) {
                                if (area.contains(e.x, e.y)) {
                                    data.add(area);
                                }
                            }

                            // The tooltip is shown on every move at the pointer's display
                            // coordinates, even when no annotation lies under the pointer.
                            if (e.type == SWT.MouseMove) {
                                Point display = canvas.toDisplay(e.x, e.y);
                                tooltip.show(data, display.x, display.y);
                            }
                        }
                    }
            }
        };

        // These listeners are added beside the UserInteractionListener, so both receive the same
        // mouse events.
        canvas.addListener(SWT.MouseMove, mouseListener);
        canvas.addListener(SWT.MouseExit, mouseListener);
        canvas.addListener(SWT.MouseDown, mouseListener);
        canvas.addListener(SWT.MouseUp, mouseListener);
    }

    /**
     * Set where the origin of the set of shapes is to be drawn. Sets the left-most position
     * 
     * @param x
     */
    public void setOriginX(int x) {
        origin.x = x;
    }

    public ScrollBar getHorizontalBar() {
        return hBar;
    }

    /**
     * Sets the width when the horizontal scroll bar is hidden or unused.
     * 
     * @param width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setVerticalBar(ScrollBar vBar) {
        this.vBar = vBar;
    }

    /**
     * Sets the horizontal scroll bar which can be used to scroll the canvas when zoomed past view.
     * 
     * @param bar
     */
    public void setHorizontalBar(ScrollBar bar) {
        this.hBar = bar;
        if (hBar != null) {
            hBar.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event e) {
                    // Scrolling right by 250 pixels sets origin.x to -250, and redraw repaints the
                    // cache at the new offset.
                    int vSelection = hBar.getSelection();
                    origin.x = -vSelection;
                    redraw();
                }
            });
        }
    }

    public Display getDisplay() {
        return canvas.getDisplay();
    }

    /**
     * Set cursor for this node.
     * 
     * @param cursor
     */
    public void setCursor(Cursor cursor) {
        canvas.setCursor(cursor);
    }

    /**
     * Get viewable area.
     */
    public Rectangle getClientArea() {
        return canvas.getClientArea();
    }

    /**
     * Ask for a scheduled full redraw.
     */
    public final void redraw() {
        dirty = true;
        canvas.redraw();
    }

    /**
     * Ask for a scheduled partial redraw (does not update cached image). Use this for overlays.
     */
    public final void redrawOverlay() {
        canvas.redraw();
    }

    public void addMouseListener(MouseListener listener) {
        canvas.addMouseListener(listener);
    }

    public void addPaintListener(PaintListener listener) {
        canvas.addPaintListener(listener);
    }

    public Control getControl() {
        return canvas;
    }

    public void addListener(int eventType, Listener listener) {
        canvas.addListener(eventType, listener);
    }

    public void removeListener(int eventType, Listener listener) {
        canvas.removeListener(eventType, listener);
    }

    public void setLayout(Layout layout) {
        canvas.setLayout(layout);
    }

    public void setLayoutData(Object layoutData) {
        canvas.setLayoutData(layoutData);
    }

    public void runPerformanceTest(int numRedraws, Functional.Procedure1<NanoTimer> callback) {
        performanceCountdown = numRedraws;
        performanceCallback = callback;
        // The timer starts before the first redraw is requested, so the measured time includes
        // waiting for each paint to be scheduled.
        performanceTimer = new NanoTimer().start();
        redraw();
    }

    /**
     * Convert coordinates in view space to coordinates in pixels.
     * 
     * @param view
     * @param origin
     */
    public static int viewToPixel(int view, int origin) {
        // origin.x is zero or negative when scrolled, so view 300 with origin -250 lands at pixel
        // 50.
        return view + origin;
    }

    /**
     * Convert coordinates in pixels to coordinates in view space.
     * 
     * @param view
     * @param origin
     */
    protected static int pixelToView(int view, int origin) {
        // Inverse of viewToPixel: pixel 50 with origin -250 gives view 300.
        return view - origin;
    }

    /**
     * Get annotation elements at a given point (in canvas coordinates).
     * 
     * @param x
     * @param y
     */
    public List<Object> getSelection(int x, int y) {
        //Extract selection.x and selection.y to make this faster?

        List<Object> selection = new ArrayList<Object>();
        // Uses each annotation's containment test at one point and returns matches in registration
        // order; overlays must already be set by a major repaint.
        for (CanvasAnnotation annotation : overlays) {
            if (annotation.contains(x, y)) {
                selection.add(annotation.data);
            }
        }

        return selection;
    }

    /**
     * Get annotation elements that are touched by area (in canvas coordinates).
     * 
     * @param area
     */
    public List<Object> getSelection(Rectangle area) {
        List<Object> selection = new ArrayList<Object>();
        for (CanvasAnnotation annotation : overlays) {
            // Unlike the point lookup, any overlap counts, so an annotation only partly inside the
            // area is returned.
            if (area.intersects(annotation.x, annotation.y, annotation.width, annotation.height)) {
                selection.add(annotation.data);
            }
        }

        return selection;
    }

    /**
     * Register an annotated area as an overlay. The overlay will be kept stored in the overlays array list.
     * 
     * @param annotation
     */
    public void addAnnotation(CanvasAnnotation annotation) {
        // Goes into the current paint's list; an annotation added outside paint is dropped at the
        // next major repaint, and none can be added before the first major repaint creates the
        // list.
        overlays.add(annotation);
    }

}

/*
 * Records mouse enter, move and exit events into a MousePosition supplied by the caller, and keeps
 * a separate entered flag for this tracker alone, so trackers given the same MousePosition can
 * tell the shared state from their own.
 */
package com.dynatrace.diagnostics.timeline.canvas;

public class MouseTracker implements UserInteractionListener.MouseListener {

    public static class MousePosition {

        public boolean entered;

        public int x;

        public int y;

    }

    protected MousePosition mousePosition;

    private boolean entered;

    public MouseTracker(MousePosition mousePosition) {
        this.mousePosition = mousePosition;
    }

    public void enter() {
        mousePosition.entered = true;
        entered = true;
    }

    public void move(int x, int y) {
        this.mousePosition.x = x;
        this.mousePosition.y = y;
        trackMouse();
    }

    public void exit() {
        mousePosition.entered = false;
        entered = false;
        trackMouse();
    }

    public void doubleClick(int x, int y) {}

    /**
     * Hook run after each move and exit, but not after enter; empty here.
     */
    protected void trackMouse() {}

    public boolean isSharedEntered() {
        return mousePosition.entered;
    }

    public boolean isEntered() {
        return entered;
    }

    public int getX() {
        return mousePosition.x;
    }

    public int getY() {
        return mousePosition.y;
    }

}
